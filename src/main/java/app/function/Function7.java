/*
 * Names a seven-parameter function type over Descriptor<R>, declaring no invoke method itself.
 */
package app.function;

import app.common2.Descriptor;

public interface Function7<P1, P2, P3, P4, P5, P6, P7, R> extends Descriptor<R> {
}
