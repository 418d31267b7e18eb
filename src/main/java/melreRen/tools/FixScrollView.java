/*
 * Lets a ScrollView scroll and also feed a GestureDetector. setGestureDetector stores the
 * detector, and dispatchTouchEvent shows it every touch before the normal dispatch.
 */
package melreRen.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that also hands its touches to a gesture detector, so a page inside it can still
 * react to flings while it scrolls.
 */
public class FixScrollView extends ScrollView {

    private GestureDetector gestureDetector = null;

    public FixScrollView(Context context) {
        super(context);
    }

    public FixScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored and the event always goes on to the normal
        // dispatch, so the detector only observes and can never stop scrolling or child clicks.
        // With no detector set, the view behaves as a plain ScrollView.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
