/*
 * A functional interface that maps one argument of type T to a result of type R.
 */
package function;

@FunctionalInterface
public interface Function<T, R> {
	public R apply(T t);
}
