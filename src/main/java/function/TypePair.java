package function;

/**
 * Type marker with two type parameters and no methods.
 */
@FunctionalInterface
public interface TypePair <T1, T2> 
{
}
