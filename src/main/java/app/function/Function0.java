/*
 * Declares a zero-argument function type whose invoke returns R, extending Descriptor<R>.
 */
package app.function;

import app.common2.Descriptor;

public interface Function0<R> extends Descriptor<R> {
	R invoke();
}
