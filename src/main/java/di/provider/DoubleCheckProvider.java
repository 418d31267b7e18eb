/*
 * Memoizing Provider that calls its delegate at most once. It uses double-checked locking on
 * volatile fields and a sentinel object that marks the "not yet computed" state. wrapProvider
 * skips wrapping when it is given a DoubleCheckProvider, so these are never stacked.
 */
package di.provider;

import inject.Provider;

public final class DoubleCheckProvider<T> implements Provider<T> {
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> delegate;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheckProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  public static <P extends Provider<T>, T> Provider<T> wrapProvider(P delegate) {
    Preconditions.checkNotNull(delegate);
    if (delegate instanceof DoubleCheckProvider) {
      return delegate;
    }
    return new DoubleCheckProvider<>(delegate);
  }

  /**
   * If a re-entrant get stored a value while the delegate was running, the new value must be that
   * same object. Otherwise it throws, which exposes a circular dependency.
   */
  public static Object resolveScopedInstance(Object currentInstance, Object newInstance) {
    if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". This is likely due to a circular dependency.");
    }

    return newInstance;
  }

  @Override
  public T get() {
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          // The delegate is dropped after its single use, so it can never run again and can be
          // garbage collected.
          instance = resolveScopedInstance(instance, result = delegate.get());
          delegate = null;
        }
      }
    }
    // This cast is safe as the delegate returns the correct type.
    @SuppressWarnings("unchecked")
    T typedResult = (T) result;
    return typedResult;
  }
}
