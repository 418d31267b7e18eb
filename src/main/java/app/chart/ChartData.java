package app.chart;

import com.midero.aBkManager.symbol.QuoteSeries;

/**
 * What the indicators read of the series the chart shows now (ChartState's): its bar count, the
 * fraction mode its prices are written in (0 = decimal) and whether it is a special series.
 */
public class ChartData {
    private static int fractionMode = 0;
    private static boolean special = false;

    public static int getCount() {
        QuoteSeries series = ChartState.getInstance().symbol;
        return (series == null) ? 0 : series.getCount();
    }

    public static int barCount() {
        return getCount();
    }

    public static int getFractionMode() {
        return fractionMode;
    }

    public static int fractionCode() {
        return fractionMode;
    }

    public static boolean isSpecial() {
        return special;
    }

    public static void setFractionMode(int mode) {
        fractionMode = mode;
    }

    public static void setSpecial(boolean value) {
        special = value;
    }
}
