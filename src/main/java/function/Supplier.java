/*
 * A functional interface that produces a value of type T from no arguments.
 */
package function;

@FunctionalInterface
public interface Supplier<T> {
	public T get();
}
