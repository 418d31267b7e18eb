/*
 * Turns raw touches on a DragSortListView into drags and click-removals, and draws the floating
 * row image the list shows while dragging. onTouch records the row under ACTION_DOWN and whether
 * the press hit that row's remove view. A hit on the drag handle starts listView.startDrag, on the
 * down or on a later move depending on dragInitMode. An ACTION_UP on the same row's remove view
 * calls listView.removeItem. The list calls onCreateFloatView when a drag starts and
 * onDestroyFloatView when it stops.
 */
package melreRen.ui.listView.DragSort;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts drags and click-removals of a DragSortListView from its touches: a press on the row's
 * drag handle starts a drag, a tap on its remove view removes the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private final DragSortListView listView;
    /**
     * Child view ids inside a row; 0 means the id is not set, and hitsView then never matches.
     */
    private int dragHandleId = 0;
    private int clickRemoveId = 0;
    private int dragInitMode = ON_DOWN;
    private int removeMode = CLICK_REMOVE;
    private boolean removeEnabled = false;
    private boolean sortEnabled = true;
    private int backgroundColor = 0;

    /**
     * Captured on ACTION_DOWN and read again on ACTION_MOVE and ACTION_UP, so all the touches of
     * one gesture share this row and remove-view state.
     */
    private int downPosition = AdapterView.INVALID_POSITION;
    private boolean downOnRemove = false;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    /**
     * Colour behind the floating row while it is dragged.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * True when (x, y) of the list lies on the child with id inside the row at position.
     */
    private boolean hitsView(int position, int id, int x, int y) {
        if (id == 0 || position == AdapterView.INVALID_POSITION) {
            return false;
        }
        // Adapter positions map to child indexes by subtracting the first visible position:
        // position 12 with first visible 10 is child 2. A row scrolled off screen gives null.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View target = (row == null) ? null : row.findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        target.getHitRect(rect);
        // getHitRect is in the parent's coordinates, so each ancestor's left and top is added up
        // to the row, and then the row's own offset moves the rect into list coordinates, where x
        // and y are. For example, a handle at left 5 inside a container at left 200 in a row at
        // top 300 ends at left 205 and top 300 plus its own top.
        View parent = (View) target.getParent();
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = (parent.getParent() instanceof View) ? (View) parent.getParent() : null;
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // While a drag runs the list handles the touches itself, so the controller stays out and
        // returns false.
        if (!listView.isDragEnabled() || listView.isDragging()) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = listView.pointToPosition(x, y);
                // This is only recorded, not acted on; the removal waits for the matching
                // ACTION_UP.
                downOnRemove = removeEnabled && removeMode == CLICK_REMOVE && hitsView(downPosition, clickRemoveId, x, y);
                if (sortEnabled && dragInitMode == ON_DOWN && hitsView(downPosition, dragHandleId, x, y)) {
                    return listView.startDrag(downPosition, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // In ON_DRAG mode the drag starts on the first move that is still over the handle
                // of the row pressed on down.
                if (sortEnabled && dragInitMode == ON_DRAG && hitsView(downPosition, dragHandleId, x, y)) {
                    return listView.startDrag(downPosition, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A removal needs the whole tap on one row's remove view: the up must land on the
                // row pressed at down and on its remove view again. The flag is cleared on every
                // up, so the next gesture starts fresh.
                if (downOnRemove && downPosition == listView.pointToPosition(x, y)
                        && hitsView(downPosition, clickRemoveId, x, y)) {
                    listView.removeItem(downPosition);
                    downOnRemove = false;
                    return true;
                }
                downOnRemove = false;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public Bitmap onCreateFloatView(int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // There is no image for an off-screen or unmeasured row, and startDrag then refuses the
        // drag.
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The colour is painted first so transparent parts of the row show it under the floating
        // image; with 0 they stay transparent.
        canvas.drawColor(backgroundColor);
        row.draw(canvas);
        return bitmap;
    }

    @Override
    public void onDestroyFloatView(Bitmap floatView) {
        // The list hands the bitmap back when the drag stops. Recycling frees its pixels, so the
        // bitmap must not be drawn after this.
        if (floatView != null) {
            floatView.recycle();
        }
    }
}
