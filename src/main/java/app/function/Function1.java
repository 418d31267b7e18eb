package app.function;

import app.common2.Descriptor;

/**
 * A function that takes 1 arguments.
 */
public interface Function1<P1, R> extends Descriptor<R> {
    /**
     * Applies the function to its one argument and returns the result.
     */
    R invoke(P1 p1);
}
