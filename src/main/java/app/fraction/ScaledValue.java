/*
 * Package-private holder of two byte fields and an int count, without behavior.
 */
package app.fraction;

class ScaledValue {
    byte scale;
    byte rawCode;
    int count;
}
