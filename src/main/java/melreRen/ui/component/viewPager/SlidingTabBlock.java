/*
 * A LinearLayout that draws a stroked rounded rectangle around each child. The child at
 * selectedIndex uses BarTabBlockShowInfo.selectedColor and the others use
 * BarTabBlockShowInfo.defaultSize. setSelectedPage stores the index and a fraction, then redraws;
 * while the fraction is above zero, the selected rectangle's horizontal edges slide toward the
 * next child.
 */
package melreRen.ui.component.viewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws a rounded outline around each tab, highlighting the selected one
 */
public class SlidingTabBlock extends LinearLayout {

    private int selectedIndex;
    private float selectionOffset;
    private final Paint paint;

    public SlidingTabBlock(Context context) {
        this(context, null);
    }

    SlidingTabBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; this turns it on.
        setWillNotDraw(false);

        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, value, true);

        paint = new Paint();
    }

    public void setSelectedPage(int position, float y) {
        this.selectedIndex = position;
        this.selectionOffset = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // height holds the child count here. Further down, x1 and x2 hold each child's top and
        // bottom, and y1 and y2 hold its left and right.
        final int height = this.getChildCount();

        float x1, y1, x2, y2;
        int color;
        if (height > 0) {

            for (int i = 0; i < height; i++) {
                View selectedLine = getChildAt(i);
                x1 = selectedLine.getTop();
                x2 = selectedLine.getBottom();
                y1 = selectedLine.getLeft();
                y2 = selectedLine.getRight();
                color = i != selectedIndex ? BarTabBlockShowInfo.defaultSize : BarTabBlockShowInfo.selectedColor;

                if (selectionOffset > 0 && i == selectedIndex && i < getChildCount() - 1) {
                    View nextLine = getChildAt(selectedIndex + 1);
                    // Linear blend, e.g. fraction 0.5 with left edges 0 and 120 gives 60. The last
                    // child never slides because it has no next child.
                    y1 = (int) (selectionOffset * nextLine.getLeft() + (1f - selectionOffset) * y1);
                    y2 = (int) (selectionOffset * nextLine.getRight() + (1f - selectionOffset) * y2);
                }

                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);

                // Inset 0.1 px on each side, with a 10 px corner radius.
                canvas.drawRoundRect(y1 + 0.1F, x1 + 0.1F, y2 - 0.1F, x2 - 0.1F, 10.0F, 10.0F, paint);
            }
        }
    }


}
