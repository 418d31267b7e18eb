/*
 * Property descriptor that is also a Function1 from T to V; getDelegate takes one T argument.
 */
package app.descriptor;

import app.function.Function1;

public interface ExtensionPropertyDescriptor<T, V> extends PropertyDescriptor<V>, Function1<T, V> {
    public interface ExtensionPropertyAccessor<T, V> extends PropertyAccessor<V>, Function1<T, V> {

    }

    ExtensionPropertyAccessor<T, V> getGetter();

    Object getDelegate(T t);
}
