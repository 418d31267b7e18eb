/*
 * Names a five-parameter function type over Descriptor<R>, declaring no invoke method itself.
 */
package app.function;

import app.common2.Descriptor;

public interface Function5<P1, P2, P3, P4, P5, R> extends Descriptor<R> {
}
