/*
 * A ViewPager with three switches. Turning pagingEnabled off makes it ignore touches for swiping.
 * Turning parentPagingEnabled off asks the parent on each dispatch not to intercept, so a
 * scrolling ancestor does not take the gesture. Turning resizeEnabled on makes onMeasure size the
 * pager to its tallest child.
 */
package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager
{
    private boolean parentPagingEnabled = true;
    private boolean resizeEnabled       = false;
    private boolean pagingEnabled       = true;

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The request is repeated on every event because the framework resets the disallow flag
        // when a new gesture starts.
        if (!parentPagingEnabled)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false keeps the pager from claiming the gesture, so its children still receive
        // the touches.
        return this.pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (resizeEnabled)
        {
            // For example, a width of 300 with 10 of padding on each side measures the children at
            // 280, keeping the original mode.
            final int widthWithoutPadding = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            final int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthWithoutPadding, MeasureSpec.getMode(widthMeasureSpec));
            int maxHeight = 0;

            for (int i = 0, childCount = getChildCount(); i < childCount; ++i)
            {
                View child  = getChildAt(i);

                // A height spec of 0 is UNSPECIFIED with size 0, so each child reports the full
                // height it wants.
                child.measure(newWidthMeasureSpec, 0);

                int childHeight = child.getMeasuredHeight();

                if (childHeight > maxHeight)
                    maxHeight = childHeight;
            }

            // With no children, or with every child measured at height 0, the original height spec
            // is kept.
            if (maxHeight != 0)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return this.pagingEnabled ? super.onTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean enabled)
    {
        pagingEnabled = enabled;
    }

    public void setParentPagingEnabled(boolean enabled)
    {
        parentPagingEnabled = enabled;
    }

    public void setResizeEnabled(boolean enabled)
    {
        resizeEnabled = enabled;
    }

}
