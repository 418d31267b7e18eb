package app.queue;

/**
 * An interface extending {@link SimpleQueue} and indicating the
 * implementor's queue-fusion capabilities.
 *
 * @param <T> the value type
 */
public interface QueueFuseable<T> extends SimpleQueue<T> {

    /**
     * Request a fusion mode.
     * @param requestedMode the requested fuse mode
     * @return the actual fusion mode
     */
    int requestFusion(int requestedMode);

}
