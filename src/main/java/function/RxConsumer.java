/*
 * A functional interface that accepts one value and returns nothing at all.
 */
package function;

@FunctionalInterface
public interface RxConsumer<T> {
	public void accept(T state);
}
