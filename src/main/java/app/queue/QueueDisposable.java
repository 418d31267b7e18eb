package app.queue;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * An {@link QueueFuseable} with a cancellation mechanism.
 *
 * @param <T> the value type
 */
public interface QueueDisposable<T> extends QueueFuseable<T>, Disposable {}
