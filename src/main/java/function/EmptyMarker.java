package function;

/**
 * Declares no members, so it carries only a type.
 */
@FunctionalInterface
public interface EmptyMarker {

}
