/*
 * The tab container used by both tab-row views. The parent adds tab views as children, and its
 * page listener calls setSelectedPage with the selected index and a 0 to 1 fraction toward the
 * next tab. onDraw then paints a bottom bar that interpolates between the current and next tab, a
 * full-width underline in the same colour, and vertical dividers between tabs. Colours and heights
 * are fixed at construction.
 */
package melreRen.ui.component.viewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private final int selectedIndicatorHeight;
    private final Paint selectedIndicatorPaint;
    private final Paint underlinePaint;
    private final Paint dividerPaint;
    private final int indicatorColor;
    private final int dividerColor;
    private int underlineHeight;
    private final float dividerHeightRatio;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        // Default colour, an indicator height of 4 (in dp) and a 1 px underline;
        // PagerSlidingTabStripInHomepage uses this constructor.
        this(context, -2321630, 4, 1);
    }

    SlidingTabStrip(Context context, int indicatorColor, int indicatorHeight, int underlineHeight) {
        this(context, null, indicatorColor, indicatorHeight, underlineHeight);
    }

    SlidingTabStrip(Context context, AttributeSet attrs, int indicatorColor, int indicatorHeight, int underlineHeight) {
        super(context, attrs);
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, value, true);
        final int colorForeground = value.data;
        // The divider colour is the theme's colorForeground with its alpha replaced.
        dividerColor = withAlpha(colorForeground, (byte) -1);

        this.indicatorColor = indicatorColor;
        // underlineHeight is used as raw pixels, while indicatorHeight is scaled by density, e.g.
        // 4 at density 2 gives an 8 px bar.
        this.underlineHeight = underlineHeight;

        underlinePaint = new Paint();
        underlinePaint.setColor(indicatorColor);

        selectedIndicatorHeight = (int) (indicatorHeight * density);
        selectedIndicatorPaint = new Paint();
        dividerHeightRatio = 0.0F;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1.0F * density));
    }

    /**
     * Per-channel weighted mix in which ratio weights color1, e.g. 0.25 takes a quarter of color1
     * and three quarters of color2. The result is opaque because alpha is dropped.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    void setSelectedPage(int position, float y) {
        selectedPosition = position;
        selectionOffset = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final int dividerHeightPx = (int) (Math.min(Math.max(0.0F, dividerHeightRatio), 1f) * height);

        // Selected page indicator
        if (childCount > 0) {
            // selectedPosition must be a valid child index; it starts at 0, and setSelectedPage
            // does not check it.
            final View selectedChild = getChildAt(selectedPosition);
            int left = selectedChild.getLeft();
            int right = selectedChild.getRight();
            int color = indicatorColor;
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                if (color != indicatorColor) {
                    color = blendColors(indicatorColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextChild = getChildAt(selectedPosition + 1);
                // Linear interpolation between the two tabs, e.g. offset 0.5 with edges 0–100 and
                // 100–250 gives 50–175.
                left = (int) (selectionOffset * nextChild.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextChild.getRight() + (1f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The bar fills the bottom selectedIndicatorHeight pixels; the underline drawn next
            // covers its lowest rows in the same colour.
            canvas.drawRect(left, height - selectedIndicatorHeight, right, height, selectedIndicatorPaint);//For bottom highlighter


        }

        // Default line
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, underlinePaint);


        // Dividers
        final int separatorTop = (height - dividerHeightPx) / 2;
        // Each divider sits at the right edge of every tab except the last, centred vertically.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(dividerColor);
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }
}
