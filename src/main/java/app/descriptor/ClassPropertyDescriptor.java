/*
 * Describes a property that is also a Function0, exposing a getter accessor and a delegate object.
 */
package app.descriptor;

import app.function.Function0;

public interface ClassPropertyDescriptor<V> extends PropertyDescriptor<V>, Function0<V> {
    public interface ClassPropertyAccessor<V> extends PropertyAccessor<V>, Function0<V> {

    }

    ClassPropertyAccessor<V> getGetter();

    Object getDelegate();

}
