/*
 * Push sink: a Disposable, values through onNext, then an end signal.
 */
package rx.core;

public interface Emitter<T> {


    void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d);


    void onNext(T value);


    void onError(Throwable error);


    void onComplete();
}
