package app.function;

import app.common2.Descriptor;

/**
 * A function that takes 3 arguments.
 */
public interface Function3<P1, P2, P3, R> extends Descriptor<R> {

    /**
     * Applies the function to its three arguments in order p1, p2, p3.
     */
    R invoke(P1 p1, P2 p2, P3 p3);
}
