/*
 * A generic interface with one type parameter and no members of its own.
 */
package function;

public interface TypeTag<T> {
	
}
