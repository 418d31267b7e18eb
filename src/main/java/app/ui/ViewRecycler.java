/*
 * Pools detached views in one last-in, first-out stack per holder type, for reuse.
 */
package app.ui;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

public class ViewRecycler {
    private Stack<View> [] pools;
    public ViewRecycler(int size) {
        pools = new Stack[size];
        for (int idx=0; idx<size; ++idx) {
            pools[idx] = new Stack<>();
        }
    }

    public void recycle(View v, int holderType) {
        // holderType must lie within 0 to size-1, otherwise the array access throws.
        pools[holderType].push(v);
    }

    public View obtain(int holderType) {
        // 池中沒有可用的 View 時回傳 null
        try {
            return pools[holderType].pop();
        } catch (EmptyStackException ex) {
            return null;
        }
    }

}
