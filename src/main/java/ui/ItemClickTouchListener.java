/*
 * Turns touches on a RecyclerView into item click and long-press callbacks, each given the item
 * view and its adapter position. The gesture detector decides what counts as a tap or a long
 * press. This listener never intercepts, so the RecyclerView keeps delivering events to its
 * children and still scrolls.
 */
package ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {
	
    private ItemClickCallback listener;
    GestureDetector gestureDetector;

    public ItemClickTouchListener(Context context,final RecyclerView recyclerView, ItemClickCallback listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the up event of a tap as handled, which
                // onInterceptTouchEvent turns into a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if(recyclerView == null) {
                    return;
                }
                // The child is looked up at the long-press position, so a press over empty space
                // gives no callback.
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view != null && ItemClickTouchListener.this.listener != null) {
                    ItemClickTouchListener.this.listener.onItemLongClick(view, recyclerView.getChildAdapterPosition(view));
                }
            }
        });
    }


    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // The detector is fed only while a child lies under the touch and a listener is set. It
        // returns true on the up event of a tap, and that fires onItemClick.
        if(view != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(view, recyclerView.getChildAdapterPosition(view));
        }

        // Always false, so the event still flows to the children and to scrolling.
        return false;
    }

    public interface ItemClickCallback {

        public void onItemClick(View v, int position);
        public void onItemLongClick(View v, int position);
    }
}
