/*
 * Marker subtype of Provider that adds no methods of its own.
 */
package di.provider;

import inject.Provider;

public interface LazyProvider<T> extends Provider<T> {}
