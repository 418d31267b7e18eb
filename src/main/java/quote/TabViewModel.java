/*
 * Shares the selected tab index through one MutableLiveData returned by getSelectedTab. onCleared
 * disposes the held RxJava disposables before calling the superclass cleanup.
 */
package quote;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Tab切換
 */
public class TabViewModel extends ViewModel
{
    private MutableLiveData<Integer> selectedTab = new MutableLiveData<>();
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCleared()
    {
        // 取消正在訂閱的事件
        disposables.dispose();
        super.onCleared();
    }

    public MutableLiveData<Integer> getSelectedTab()
    {
        return selectedTab;
    }
}
