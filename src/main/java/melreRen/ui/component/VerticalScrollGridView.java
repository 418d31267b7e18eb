/*
 * Each constructor turns nested scrolling on right after the GridView is built. The grid therefore
 * reports its scrolls to a nested-scrolling parent however it is created, from code or from a
 * layout.
 */
package melreRen.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of quote tiles that scrolls vertically by itself, also when it sits inside another
 * scrolling parent (nested scrolling on).
 */
public class VerticalScrollGridView extends GridView {

    public VerticalScrollGridView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public VerticalScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public VerticalScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }
}
