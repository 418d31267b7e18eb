/*
 * Declares a two-argument function type: invoke takes P1 and P2 and returns R.
 */
package app.function;

import app.common2.Descriptor;

public interface Function2<P1, P2, R> extends Descriptor<R> {
    R invoke(P1 p1, P2 p2);
}
