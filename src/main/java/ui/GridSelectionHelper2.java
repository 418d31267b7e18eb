/*
 * Keeps a set of keys for list items seen as visible, filled in two ways. updateRange scans 40
 * positions either side of a center whenever the index moves more than 20 away. A timer from start
 * walks the whole list from a shared cursor, ten items per tick, and cancels itself past the end.
 * stop cancels the timer and, through reset, clears the cursor, the window and the set.
 */
package ui;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.log.DebugLog;
import app.quote2.StockItem;

public class GridSelectionHelper2 {
    public interface KeyProvider {
        String itemAt(int index);

        int count();
    }

    public interface GridItemUpdater {
        boolean isVisible(int index);
    }

    private final int tolerance = 20;
    private int center = 40;
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private GridItemUpdater visibility = null;
    private KeyProvider source = null;

    /**
     * The set is a synchronized wrapper, so getLoaded callers can read it during scans; iterating
     * it still needs the set's own lock.
     */
    private Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

    public GridSelectionHelper2(int size, KeyProvider provider,
                                GridItemUpdater callback) {
        batchSize = size;
        visibility = callback;
        source = provider;
    }

    public Set<String> getLoaded() {
        return loaded;
    }

    private boolean isNearCenter(int index) {
        return Math.abs(center - index) <= tolerance;
    }

    private int clampStart(int index) {
        if (index - 40 < 0)
            return 0;
        else
            return index - 40;
    }

    private int clampEnd(int index) {
        int count = source.count();
        if (index + 40 >= count)
            return count - 1;
        else
            return index + 40;
    }

    public synchronized void updateRange(int currentIndex) {
        // For example, with center 40, index 55 is 15 away, so there is no rescan. Index 70
        // rescans 30 to 110, clipped to the last index.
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

    public synchronized void reset() {
        cursor = 0;
        center = 40;
        rangeStart = -1;
        rangeEnd = -1;
        loaded.clear();
    }

    public String keyOf(StockItem item) {
        if (item == null) {
            return null;
        }
        // The key is the service id cast to int, an underscore, then the symbol id; service 3 and
        // symbol 2330 give "3_2330".
        return (int) item.serviceId + "_" + item.symbolId;
    }

    public synchronized boolean isLoaded(String label) {
        return loaded.contains(label);
    }

    public boolean isSubscribed(String label) {
        return isLoaded(label);
    }

    /** Stops the scan and forgets every key, when the helper's owner lets it go. */
    public void release() {
        stop();
    }

    private Timer timer = null;
    private int cursor = 0;
    private long interval = 100;
    private int batchSize = 0;
    private int times = 10;

    public void setIntervalMs(long interval) {
        this.interval = interval;
    }

    public synchronized void start() {
        // Any running timer is cancelled first, so only one feeds the set. The cursor is not reset
        // here, so a restart continues from where the last pass stopped.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new RefreshTask(), 0, interval);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Through reset this also zeroes the cursor and empties the set, so the next start scans
        // again from index 0.
        reset();
    }

    private class RefreshTask extends TimerTask {
        /**
         * start stores the new Timer before creating this task. A tick from an older, cancelled
         * timer therefore sees a mismatch and does nothing.
         */
        private final Timer owner = timer;

        @Override
        public void run() {
            synchronized (GridSelectionHelper2.this) {
            if (timer != owner)
                return;
            try {
                // For example, cursor 20 covers indexes 20 to 29 in one tick.
                int end = cursor + times;
                for (int i = cursor; i < end; i++) {
                    // This is checked before every read, so a list that shrinks between ticks also
                    // ends the pass cleanly.
                    if (cursor >= source.count()) {
                        // 已處理完所有項目
                        timer.cancel();
                        timer = null;
                        cursor = 0;
                        break;
                    }
                    String label = source.itemAt(i);
                    // The cursor advances before the null and visibility checks, so a skipped item
                    // is never revisited.
                    cursor++;
                    if (label == null)
                        continue;
                    if (true == visibility.isVisible(i)) {
                        loaded.add(label);
                    }
                }
            } catch (Exception err) {
                DebugLog.logException("RDLog", err);
            }
            }
        }
    }
}
