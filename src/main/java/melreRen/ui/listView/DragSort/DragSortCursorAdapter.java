/*
 * Keeps a list of cursor positions between the list and the cursor, so DragSortListView drops and
 * removals reorder or hide rows without changing the cursor. Every per-position adapter call is
 * translated through that list before it reaches CursorAdapter. swapCursor and changeCursor
 * rebuild the list as 0..count-1, which discards any reordering or removal.
 */
package melreRen.ui.listView.DragSort;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;

/**
 * A CursorAdapter whose rows can be reordered and removed by a DragSortListView without touching
 * the cursor: the list keeps its own order of cursor positions, which changeCursor resets.
 */
public abstract class DragSortCursorAdapter extends CursorAdapter implements DragSortListView.DragSortListener {

    /**
     * Both position lookups return -1 for a row that is not in the order.
     */
    public static final int REMOVED = -1;

    /**
     * List position -> cursor position.
     */
    private final ArrayList<Integer> order = new ArrayList<>();

    public DragSortCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // The superclass constructor has already set the cursor, so the identity order can be
        // built from its count here.
        resetOrder();
    }

    private void resetOrder() {
        order.clear();
        Cursor c = getCursor();
        // With a null cursor the order stays empty.
        int count = (c == null) ? 0 : c.getCount();
        for (int i = 0; i < count; i++) {
            order.add(i);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        resetOrder();
        return old;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        resetOrder();
    }

    @Override
    public int getCount() {
        // Counts the order entries, not the cursor rows, so removed rows no longer count; a null
        // cursor still gives 0.
        return getCursor() == null ? 0 : order.size();
    }

    @Override
    public Object getItem(int position) {
        // Maps the list position to a cursor position first. For example, after dragging row 0 to
        // 2 in [0,1,2], the order is [1,2,0] and list position 2 shows cursor row 0.
        return super.getItem(order.get(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(order.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(order.get(position), convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(order.get(position), convertView, parent);
    }

    /**
     * Moves the row at list position from to list position to.
     */
    @Override
    public void drop(int from, int to) {
        if (from != to) {
            // The entry is removed and then inserted at the target index, so moving 3 to 1 in
            // [0,1,2,3] gives [0,3,1,2].
            Integer cursorPos = order.remove(from);
            order.add(to, cursorPos);
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the row at list position which out of the list.
     */
    @Override
    public void remove(int which) {
        // Only the list entry goes; the cursor row stays, and getListPosition then returns REMOVED
        // for it.
        order.remove(which);
        notifyDataSetChanged();
    }

    /**
     * Nothing is done while dragging; the order changes only on drop.
     */
    @Override
    public void drag(int from, int to) {
    }

    /**
     * Cursor position of the row shown at list position, or REMOVED when out of range.
     */
    public int getCursorPosition(int position) {
        if (position < 0 || position >= order.size()) {
            return REMOVED;
        }
        return order.get(position);
    }

    /**
     * List position of the row at cursor position, or REMOVED when it was removed.
     */
    public int getListPosition(int cursorPosition) {
        // indexOf gives -1, which equals REMOVED, for a cursor position no longer in the order.
        return order.indexOf(cursorPosition);
    }
}
