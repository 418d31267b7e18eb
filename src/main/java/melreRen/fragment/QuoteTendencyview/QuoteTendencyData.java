/*
 * Collects TendencyItem entries with an up and a down count; the constructor calls reset, and
 * reset is the only step that clears both counts and the list under a lock on the object.
 */
package melreRen.fragment.QuoteTendencyview;

import java.util.ArrayList;

public class QuoteTendencyData {
    private int upCount = 0;
    private int downCount = 0;
    private ArrayList<TendencyItem> items = new ArrayList<TendencyItem>();

    public int getDownCount() {
        return downCount;
    }

    public int getUpCount() {
        return upCount;
    }

    /**
     * Returns the list field itself, so callers that change it change this object's items.
     */
    public ArrayList<TendencyItem> getItems() {
        return items;
    }

    public QuoteTendencyData() {
        reset();
    }

    /**
     * A null item is ignored rather than added.
     */
    public void addItem(TendencyItem object) {
        if( null==object )
            return;
        items.add(object);
    }

    public void reset() {
        synchronized (this) {
            upCount = 0;
            downCount = 0;
            items.clear();
        }
    }

    public void setCounts(int up, int down) {
        upCount = up;
        downCount = down;
    }
}
