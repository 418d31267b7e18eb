/*
 * Configures ItemTouchHelper for the stock edit list so rows can only be dragged up or down, never
 * swiped and never started by long press, leaving the drag to be started from outside. Each step
 * of a drag reports the dragged and target adapter positions to ItemTouchListener.onItemMoved,
 * while selection and view clearing are forwarded as onItemSwiped and onItemCleared.
 */
package wellaBex.activity.stockManage.edit;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class StockEditTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchListener listener;

    public StockEditTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Runs when a row becomes selected for a drag; the idle state sent on release is skipped.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onItemSwiped(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        listener.onItemCleared(viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags 3 are ItemTouchHelper.UP | DOWN, and the swipe flags are 0.
        return makeMovementFlags(3, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
        // dragged row at its new position.
        return true;
    }

    public interface ItemTouchListener {
        void onItemMoved(int oldIndex, int newIndex);
        void onItemSwiped(RecyclerView.ViewHolder viewHolder);
        void onItemCleared(RecyclerView.ViewHolder viewHolder);
    }
}
