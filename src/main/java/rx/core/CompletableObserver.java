/*
 * Receives a Disposable on subscribe, then completion or an error.
 */
package rx.core;

public interface CompletableObserver {

    void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d);


    void onComplete();


    void onError(Throwable e);
}
