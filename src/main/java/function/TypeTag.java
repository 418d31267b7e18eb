package function;

/**
 * Declares no members; the type parameter T is its only content.
 */
@FunctionalInterface
public interface TypeTag<T> {
	
}
