/*
 * Receives a Disposable on subscribe, then either an error or completion.
 */
package rx.core;

public interface MaybeObserver<T> {

    void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d);


    void onError(Throwable e);


    void onComplete();
}
