package chart;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class ReorderCallback extends DefaultItemAnimator {
    @Override
    public boolean animateAdd( RecyclerView.ViewHolder viewHolder) {
        // Every holder this callback is asked about gets passed to dispatchAddFinished, and true is always returned.
        dispatchAddFinished( viewHolder );
        return true;
    }
}
