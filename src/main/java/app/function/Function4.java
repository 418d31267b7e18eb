/*
 * Names a four-parameter function type over Descriptor<R>, declaring no invoke method itself.
 */
package app.function;

import app.common2.Descriptor;

public interface Function4<P1, P2, P3, P4, R> extends Descriptor<R> {
}
