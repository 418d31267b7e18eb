/*
 * Shows a rounded red label with white text over a corner of another view. For a non-null target,
 * the constructor puts the target into a new FrameLayout at the target's old place and adds the
 * badge above it, with a gravity taken from the position constant. show and hide only switch
 * visibility, and setBadgePosition moves the badge once it sits in the frame.
 */
package melreRen.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label ("new", a count) drawn over a corner of another view. The target is moved into a
 * frame that holds it and the badge; the badge starts hidden.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Read only by applyTo, which runs inside the constructor, so a new badge always starts in the
     * top-right corner.
     */
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // 3 dp in pixels: the horizontal padding is 6 dp and the corner radius 9 dp.
        int padding = (int) (3 * context.getResources().getDisplayMetrics().density);
        setPadding(padding * 2, 0, padding * 2, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(padding * 3);
        setBackground(background);
        setVisibility(View.GONE);
        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        if (parent != null) {
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // The frame takes the target's index and layout params, so siblings keep their order
            // and the frame fills the target's old slot.
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            parent.addView(container, index, lp);
        }
        // Without a parent, the frame is built but attached nowhere.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added after the target, so the badge draws above it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(badgePosition)));
    }

    private static int gravityOf(int position) {
        switch (position) {
            case POSITION_TOP_LEFT:
                return Gravity.START | Gravity.TOP;
            case POSITION_BOTTOM_LEFT:
                return Gravity.START | Gravity.BOTTOM;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.END | Gravity.BOTTOM;
            case POSITION_CENTER:
                return Gravity.CENTER;
            default:
                // Position values that are not recognised fall back to top right.
                return Gravity.END | Gravity.TOP;
        }
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only a badge inside a FrameLayout is moved; otherwise the new position is just stored.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravityOf(position);
            setLayoutParams(lp);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
