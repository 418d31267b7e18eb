/*
 * A generic interface with two type parameters and no members of its own.
 */
package function;

public interface TypePair <T1, T2> 
{
}
