/*
 * Plain mutable holder of five short fields, with no methods.
 */
package app.fraction;

class CodeSet {
    short limit;
    short precision;
    short denominatorCode;
    short numeratorCode;
    short whole;
}
