package melreRen.fragment.StockOverview.Function.OriginalSignal;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds LiveData shared through the activity-scoped provider: width and measuredWidth size the
 * signal table, trackingRequested asks for tracking, trackingActive reports it, and trackingIndex
 * carries the selected point.
 */
public class OriginalSignalViewModel extends ViewModel {
    public MutableLiveData<Integer> width = new MutableLiveData<Integer>(0);
    public MutableLiveData<Integer> measuredWidth = new MutableLiveData<Integer>(0);
    public MutableLiveData<Boolean> trackingRequested = new MutableLiveData<Boolean>(false);
    public MutableLiveData<Boolean> trackingActive = new MutableLiveData<Boolean>(false);
    public MutableLiveData<Integer> trackingIndex = new MutableLiveData<Integer>(0);
}
