/*
 * Yields longs from first in fixed steps and ends after returning the value equal to last. last
 * must therefore be reachable by whole steps: first 10, last 0, step -5 gives 10, 5, 0.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {

    private final long end;
    private final long step;
    private boolean hasMore;
    private long next;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        // Positive steps are empty when first is above last; zero or negative steps are empty when
        // first is below last.
        boolean isEmpty = this.step > 0L ? first > last : first < last;
        this.hasMore = !isEmpty;
        // Setting next to end when empty makes nextLong throw straight away.
        this.next = this.hasMore ? first : this.end;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        if (value == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }

            this.hasMore = false;
        } else {
            this.next += this.step;
        }

        return value;
    }
}
