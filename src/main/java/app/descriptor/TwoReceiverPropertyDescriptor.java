/*
 * Property descriptor that is also a Function2 over D and E; getDelegate takes one value of each.
 */
package app.descriptor;

import app.function.Function2;

public interface TwoReceiverPropertyDescriptor<D, E, V> extends PropertyDescriptor<V>, Function2<D, E, V> {
    public interface TwoReceiverPropertyAccessor<D, E, V> extends PropertyAccessor<V>, Function2<D, E, V> {

    }

    TwoReceiverPropertyAccessor<D, E, V> getGetter();

    Object getDelegate(D d, E e);
}
