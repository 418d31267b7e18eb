/*
 * A functional interface that maps two arguments of independent types to one result.
 */
package function;

@FunctionalInterface
public interface BiFunction<T1, T2, R> {
	public R apply(T1 arg1, T2 arg2);
}
