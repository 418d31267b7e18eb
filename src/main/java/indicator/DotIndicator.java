/*
 * Builds one dot view per page in the given layout, then dims every dot except the selected one.
 * The constructor clears the layout, applies the style's gravity and padding, and creates each dot
 * with either the style's drawable or a coloured oval. It finishes with selectDot, so the initial
 * page shows at once. selectDot changes only alpha, so it can run on every page change without
 * rebuilding the views.
 */
package indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of page dots in a LinearLayout, one per page, the current page's dot drawn solid. The
 * style provider may give a dot drawable, spacing, gravity, colour and margin; 0 keeps the
 * default for each.
 */
public class DotIndicator {

    /**
     * In dp; the dot size is fixed and never taken from the style.
     */
    private static final int DEFAULT_DOT_SIZE = 8;
    private static final int DEFAULT_SPACING = 6;

    private final ArrayList<View> dots = new ArrayList<View>();
    private final DotStyleProvider style;

    public DotIndicator(Context context, LinearLayout layout, int count, int selected, DotStyleProvider style) {
        this.style = style;
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (DEFAULT_DOT_SIZE * density);
        // e.g. spacing 6 dp at density 2.0 gives 12 px, split as 6 px on each side of every dot.
        int spacing = (int) ((style.getDotSpacing() != 0 ? style.getDotSpacing() : DEFAULT_SPACING) * density);
        // Old children are removed first, so building a second indicator on the same layout
        // replaces the dots instead of adding to them.
        layout.removeAllViews();
        layout.setGravity(style.getDotGravity() != 0 ? style.getDotGravity() : Gravity.CENTER);
        // The margin is applied as raw pixel padding on all four sides, unlike size and spacing,
        // which are scaled by density.
        if (style.getDotMargin() != 0) {
            layout.setPadding(style.getDotMargin(), style.getDotMargin(), style.getDotMargin(), style.getDotMargin());
        }
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = spacing / 2;
            params.rightMargin = spacing / 2;
            dot.setLayoutParams(params);
            // A drawable id takes priority; the colour applies only to the default oval, which is
            // white when the colour is 0.
            if (style.getDotResId() != 0) {
                dot.setBackgroundResource(style.getDotResId());
            } else {
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(style.getDotColor() != 0 ? style.getDotColor() : Color.WHITE);
                dot.setBackground(shape);
            }
            layout.addView(dot);
            dots.add(dot);
        }
        selectDot(selected);
    }

    public void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // A position outside 0..count-1 leaves every dot at 0.35 alpha.
            dots.get(i).setAlpha(i == position ? 1.0f : 0.35f);
        }
    }

    public interface DotStyleProvider {
        int getDotResId();

        int getDotSpacing();

        int getDotGravity();

        int getDotColor();

        int getDotMargin();
    }
}
