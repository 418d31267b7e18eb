/*
 * Lambda-friendly callback that pushes values of T into a supplied Emitter.
 */
package rx.core;

@FunctionalInterface
public interface FlowableOnSubscribe<T> {
    void subscribe(Emitter<? super T> emitter);
}
