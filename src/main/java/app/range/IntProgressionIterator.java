/*
 * Yields ints from first in fixed steps and stops after returning the value equal to last.
 * Iteration ends only on that exact value, so last must be first plus a whole number of steps:
 * first 1, last 7, step 3 gives 1, 4, 7.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {

    private final int end;
    private final int step;
    private boolean hasMore;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        // A positive step is empty when first exceeds last; a zero or negative step is empty when
        // first is below last.
        boolean isEmpty = this.step > 0 ? first > last : first < last;
        this.hasMore = !isEmpty;
        // Parking next at end makes nextInt throw once the iterator is empty.
        this.next = this.hasMore ? first : this.end;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public int nextInt() {
        int value = this.next;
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
