/*
 * Differs from AppCompatSpinner only in that the override is public; the override itself does
 * nothing beyond calling the superclass.
 */
package melreRen.fragment.taSetting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The indicator spinner of the TA settings page. TaSettingFragment closes its drop-down itself
 * when an alert takes over, so the detach call that dismisses the popup is open to it.
 */
public class TaSettingSpinner extends AppCompatSpinner {

    /**
     * Only the layout-inflation constructor is offered, so the spinner is created from XML.
     */
    public TaSettingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
