package app.queue;

/**
 * Minimal queue interface.
 *
 * @param <T> the value type
 */
public interface SimpleQueue<T> {
    /**
     * Enqueue the given value.
     * @param value the value to enqueue
     * @return true if successful
     */
    boolean offer(T value);
    /**
     * Poll a value from the queue.
     * @return the value
     */
    T poll();
    /**
     * Returns true if the queue is empty.
     * @return true if the queue is empty
     */
    boolean isEmpty();
    /**
     * Removes all elements from the queue.
     */
    void clear();
}
