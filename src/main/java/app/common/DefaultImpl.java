/*
 * A final, package-private Behavior implementation that adds no members of its own.
 */
package app.common;

final class DefaultImpl implements Behavior {
}
