package app.chart;

import com.midero.aBkManager.symbol.QuoteSeries;

/**
 * What the indicators read of the series the chart shows now (ChartState's): its bar count, the
 * fraction unit its prices are written in (the series' unit) and whether it is a special series.
 */
public class ChartData {
    private static boolean special = false;

    public static int getCount() {
        QuoteSeries series = ChartState.getInstance().symbol;
        return (series == null) ? 0 : series.getCount();
    }

    public static int barCount() {
        return getCount();
    }

    public static int getFractionMode() {
        QuoteSeries series = ChartState.getInstance().symbol;
        return (series == null) ? 0 : series.getUnit();
    }

    public static int fractionCode() {
        return getFractionMode();
    }

    public static boolean isSpecial() {
        return special;
    }

    public static void setSpecial(boolean value) {
        special = value;
    }
}
