/*
 * Receives a Disposable when subscribed, and failures through onError.
 */
package rx.core;

public interface SingleObserver<T> {

    void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d);


    void onError(Throwable e);
}
