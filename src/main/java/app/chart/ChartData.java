/*
 * Process-wide flag read and written through static methods, so every chart shares one value and
 * the last setSpecial call wins.
 */
package app.chart;

/**
 * Whether the series the chart shows now is a special one (realtime data of kind 14 is then
 * accepted by the balance-difference chart). No such series is known to this build, so it stays
 * false until the chart sets it.
 */
public class ChartData {
    private static boolean special = false;

    public static boolean isSpecial() {
        return special;
    }

    public static void setSpecial(boolean value) {
        special = value;
    }
}
