/*
 * Provides a ConstraintLayout whose public clickListener passes the clicked view's id on to an
 * OnIntroductionClickListener, then records the click with the Sensors Data tracking helper.
 */
package melreRen.ui.component.MBkIntroductionView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

public class MBkIntroductionView extends ConstraintLayout {

    private OnIntroductionClickListener listener;


    public interface OnIntroductionClickListener{
        void onIntroductionClick(int id);
    }

    public MBkIntroductionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // The listener has no null check, so it must be set before the first click; otherwise
            // this line throws before the tracking call runs.
            listener.onIntroductionClick(view.getId());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

    };

    /**
     * Public field holding the introductionView layout resource id; nothing in this class inflates
     * it.
     */
    public int layoutId = R.layout.introductionView;
}
