package chart;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g_2;

public class ReorderCallback extends g_2 {
    @Override
    public boolean x( RecyclerView.b0_2 viewHolder) {
        // Every holder this callback is asked about gets passed to B, and true is always returned.
        B( viewHolder );
        return true;
    }
}
