/*
 * A single mutable static field, shared by every indicator, that any code can change at run time.
 */
package app.chart;

/** Decimal places the indicators round their values to. */
public class DecimalConfig {
    public static int decimalPlaces = 2;
}
