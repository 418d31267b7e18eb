package wellaBex.activity.stockManage.edit;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l_2;

/**
 * Drag-and-drop callback for the stock edit list; it only reports moves, swipe starts and clears
 * to the listener and does no list work itself.
 */
public class StockEditTouchCallback extends l_2.e {

    private final ItemTouchListener listener;

    public StockEditTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void A(RecyclerView.b0_2 viewHolder, int i) {
        // A state of 0 means idle, so the listener is told only when a drag or swipe begins, not
        // when it ends.
        if (i != 0) {
            listener.onItemSwiped(viewHolder);
        }
        super.A(viewHolder, i);
    }

    @Override
    public void B(RecyclerView.b0_2 viewHolder, int i) {

    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder) {
        super.c(recyclerView, viewHolder);
        listener.onItemCleared(viewHolder);
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder) {
        // Flags 3 with no swipe flags allow only vertical dragging and no swiping.
        return l_2.e.t(3, 0);
    }

    @Override
    public boolean q() {
        // Returning false here stops long-press from starting a drag, so drags start only through
        // the order icon.
        return false;
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder, RecyclerView.b0_2 target) {
        // Returning true tells the RecyclerView the move was applied, so the adapter must update
        // its data and notify it.
        listener.onItemMoved(viewHolder.s(), target.s());
        return true;
    }

    public interface ItemTouchListener {
        void onItemMoved(int oldIndex, int newIndex);
        void onItemSwiped(RecyclerView.b0_2 viewHolder);
        void onItemCleared(RecyclerView.b0_2 viewHolder);
    }
}
