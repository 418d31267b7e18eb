/*
 * Records which labels in a list were seen as visible inside a window of 400 positions either side
 * of a center index. updateRange recenters and rescans only when the index moves more than 200
 * from the last center, or when nothing is recorded yet. Labels are only ever added, until reset
 * clears them and restores center 400.
 */
package ui;

import java.util.HashSet;
import java.util.Set;

public class GridSelectionHelper {
    public interface LabelProvider {
        String itemAt(int index);

        int count();
    }

    public interface SelectionCallback {
        boolean isVisible(int index);
    }

    private final int tolerance = 200;
    private int center = 400;
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private int prevStart = -1;
    private int prevEnd = -1;
    private SelectionCallback visibility = null;
    private LabelProvider source = null;

    private Set<String> loaded = new HashSet<String>();

    public GridSelectionHelper(LabelProvider provider,
                               SelectionCallback callback) {
        source = provider;
        visibility = callback;
    }

    private boolean isNearCenter(int index) {
        return Math.abs(center - index) <= tolerance;
    }

    private int clampStart(int index) {
        if (index - 400 < 0)
            return 0;
        else
            return index - 400;
    }

    private int clampEnd(int index) {
        int count = source.count();
        if (index + 400 >= count)
        	return count - 1;
        else
            return index + 400;
    }

    public void updateRange(int currentIndex) {
        // For example, with center 400, index 550 is 150 away, so the earlier scan stands. Index
        // 700 rescans 300 to 1100, clipped to the last index.
        if (isNearCenter(currentIndex) && loaded != null && !loaded.isEmpty()) {
            return;
        }
        center = currentIndex;
        rangeStart = clampStart(currentIndex);
        rangeEnd = clampEnd(currentIndex);

        // 只預加載可見模塊
        for (int i = rangeStart; i <= rangeEnd; i++) {
            String label = source.itemAt(i);
            if (label == null)
                continue;
            if (true == visibility.isVisible(i)) {
                loaded.add(label);
            }
        }
    }

    public boolean isLoaded(String label) {
        return loaded.contains(label);
    }

    public void reset() {
        center = 400;
        rangeStart = -1;
        rangeEnd = -1;
        loaded.clear();
    }
}
