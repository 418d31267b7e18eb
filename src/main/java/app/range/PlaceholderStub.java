/*
 * Declares one empty package-private class with no fields or methods.
 */
package app.range;

class PlaceholderStub {
}
