/*
 * Adds drag-to-reorder to ListView by drawing a bitmap of the dragged row over the list. startDrag
 * takes that bitmap from the FloatViewManager and hides the real row. While the bitmap exists, the
 * list takes every touch, moves the bitmap on ACTION_MOVE and ends the drag on ACTION_UP or
 * ACTION_CANCEL. stopDrag finds the target row, shows the real row again, hands the bitmap back
 * and tells the adapter through DragListener and DropListener. A non-null floatView is the only
 * flag for a running drag.
 */
package melreRen.ui.listView.DragSort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place and removed. A FloatViewManager (usually a
 * DragSortController) decides when a drag starts and what the floating row looks like; the
 * adapter hears of drops and removals when it is a DropListener or RemoveListener.
 */
public class DragSortListView extends ListView {

    public interface FloatViewManager {
        Bitmap onCreateFloatView(int position);

        void onDestroyFloatView(Bitmap floatView);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    private FloatViewManager floatViewManager = null;
    /**
     * Kept so that drops and removals can reach the adapter when it implements the listener
     * interfaces.
     */
    private ListAdapter adapter = null;
    private boolean dragEnabled = true;
    /**
     * Multiplied by 255 to give the paint alpha, so it is meant to lie in 0..1; 0.5 gives 127.
     */
    private float floatAlpha = 1.0f;
    private final Paint floatPaint = new Paint();

    /**
     * State of one drag: the bitmap, the adapter position being dragged, the bitmap's top in list
     * coordinates and the distance from the row's top to the finger.
     */
    private Bitmap floatView = null;
    private int dragFrom = INVALID_POSITION;
    private int floatTop = 0;
    private int touchOffsetY = 0;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        this.floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setFloatAlpha(float alpha) {
        this.floatAlpha = alpha;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Starts dragging the row at position; touchY is the touch's y within the list.
     */
    public boolean startDrag(int position, int touchY) {
        // Refuses a second drag while one runs, and any drag that has no manager to draw it.
        if (!dragEnabled || floatViewManager == null || isDragging()) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        // The manager may return null, for example for a row that is not laid out; no drag state
        // has been changed at that point.
        floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        dragFrom = position;
        floatTop = row.getTop();
        // Keeping the finger's offset lets the bitmap follow the finger without jumping. A touch
        // at y 130 on a row whose top is 100 keeps the bitmap's top 30 above the finger.
        touchOffsetY = touchY - row.getTop();
        // The real row is hidden so only the floating copy is seen; stopDrag shows it again.
        row.setVisibility(View.INVISIBLE);
        invalidate();
        return true;
    }

    /**
     * Removes the row at list position which through the adapter's RemoveListener.
     */
    public void removeItem(int which) {
        if (adapter instanceof RemoveListener) {
            ((RemoveListener) adapter).remove(which);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting during a drag takes the events from the children and sends every touch of
        // the drag to onTouchEvent.
        if (isDragging()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the drawing moves during a drag; the rows are not rearranged until the
                // drop.
                floatTop = y - touchOffsetY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(y, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(y, true);
                break;
            default:
                break;
        }
        return true;
    }

    private void stopDrag(int y, boolean cancelled) {
        int from = dragFrom;
        int to = from;
        if (!cancelled) {
            // The target is the row under the list's horizontal middle at the drop's y. Off any
            // row, it becomes the first visible row when y is above the list and the last visible
            // row otherwise. The result is then clamped to 0..count-1, so a drop below the last of
            // 8 rows gives 7.
            int position = pointToPosition(getWidth() / 2, y);
            if (position == INVALID_POSITION) {
                position = (y < 0) ? getFirstVisiblePosition() : getLastVisiblePosition();
            }
            int count = adapter == null ? 0 : adapter.getCount();
            to = Math.max(0, Math.min(position, count - 1));
        }
        // The hidden row is found by its old position before the adapter is told of the drop,
        // which may reorder the rows.
        View row = getChildAt(from - getFirstVisiblePosition());
        if (row != null) {
            row.setVisibility(View.VISIBLE);
        }
        if (floatViewManager != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        // Clearing floatView ends the drag before the listeners run, so isDragging is false inside
        // them.
        floatView = null;
        dragFrom = INVALID_POSITION;
        // A cancel or a drop onto the starting row tells the adapter nothing. Otherwise drag is
        // called before drop, with the same two positions.
        if (!cancelled && from != to && adapter instanceof DragListener) {
            ((DragListener) adapter).drag(from, to);
        }
        if (!cancelled && from != to && adapter instanceof DropListener) {
            ((DropListener) adapter).drop(from, to);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            // The bitmap is drawn after the children so that it sits on top, at x 0 and the
            // current floatTop.
            floatPaint.setAlpha((int) (255 * floatAlpha));
            canvas.drawBitmap(floatView, 0, floatTop, floatPaint);
        }
    }
}
