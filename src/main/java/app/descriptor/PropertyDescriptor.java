package app.descriptor;

/**
 * @param <V> the value type
 */
public interface PropertyDescriptor<V> extends DeclarationDescriptor<V> {
    /**
     * A property descriptor adds property-only modifiers on top of the declaration view.
     */
    boolean isConst();
    boolean isLateinit();
    /**
     * An accessor is described as a function whose value type matches the property.
     */
    public interface PropertyAccessor<V> extends FunctionDescriptor<V> {
    }

}
