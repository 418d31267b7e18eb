/*
 * Creates one dot view per page in the given layout, sized and spaced in dp from the style, and
 * marks the selected page by swapping background drawables. The constructor clears the layout
 * before adding dots and ends with setSelectedPage, so the first page shows without a separate
 * call.
 */
package indicator;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of page dots in a LinearLayout; the dot of the selected page uses the style's selected
 * drawable, the others the unselected one. Sizes are in dp.
 */
public class PageDotIndicator {

    public interface DotStyle {
        int getDotWidth();

        int getDotHeight();

        int getDotSpacing();

        int getSelectedDotDrawable();

        int getUnselectedDotDrawable();
    }

    private final ArrayList<View> dots = new ArrayList<>();
    /**
     * Kept because setSelectedPage asks it for both drawables on every page change.
     */
    private final DotStyle style;

    public PageDotIndicator(Context context, LinearLayout layout, int count, int selected, DotStyle style) {
        this.style = style;
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (style.getDotWidth() * density);
        int height = (int) (style.getDotHeight() * density);
        // e.g. width 8 and spacing 10 at density 1.5 give 12 px dots with 7 px on each side, since
        // 15/2 truncates.
        int spacing = (int) (style.getDotSpacing() * density);
        layout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.leftMargin = spacing / 2;
            params.rightMargin = spacing / 2;
            layout.addView(dot, params);
            dots.add(dot);
        }
        setSelectedPage(selected);
    }

    public void setSelectedPage(int page) {
        for (int i = 0; i < dots.size(); i++) {
            // Every dot's background is reset on each call; a page outside the range leaves all
            // dots with the unselected drawable.
            dots.get(i).setBackgroundResource(i == page ? style.getSelectedDotDrawable() : style.getUnselectedDotDrawable());
        }
    }
}
