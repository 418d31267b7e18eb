/*
 * Charts two per-bar data columns against each other, labelled as buying and selling. The
 * constructor picks the pair of columns from the indicator id. loadSettings fetches both columns
 * as tick values, and when their lengths match the bar count, computeSeries builds per-bar buy,
 * sell, difference and running-total series. computeRange then sizes two ranges centred on zero,
 * one for the difference bars and one for the running total, and drawOverlay draws both against
 * them. clearNoData asks the tick provider to subscribe to the same two columns when live data is
 * supported but not yet flowing.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.chart.ChartSettings;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

/**
 * 买卖压力
 *
 */
public class BuySellPressure extends AbstractChart {

    // Maximum price in this view
    protected double maxValue = 0;
    // Minimum price in this view
    protected double minValue = 0;
    // Maximum scale in this view
    protected double maxScale = 1;
    // Minimum scale in this view
    protected double minScale = 0;

    /**
     * Buy minus sell for each bar; it feeds the bar drawing, getValueAt and the main vertical
     * range.
     */
    private DoubleSeries diffSeries = new DoubleSeries();
    private DoubleSeries buySeries = new DoubleSeries();
    private DoubleSeries sellSeries = new DoubleSeries();

    /**
     * Running sum of diffSeries: diffs 2 and then -3 give totals 2 and -1. It is drawn against
     * maxScale/minScale, not maxPrice/minPrice.
     */
    private DoubleSeries cumulativeSeries = new DoubleSeries();

    /**
     * Raw per-bar values set in loadSettings; null before the first call, or whenever
     * getTickValues returns null.
     */
    private ArrayList<Double> buyVolumes = null;
    private ArrayList<Double> sellVolumes = null;

    /**
     * Column ids passed to getTickValues and to the tick provider's subscribe requests. An
     * indicator id outside 15 to 19 leaves both at 0.
     */
    private int buyColumnId;
    private int sellColumnId;

    public BuySellPressure(Canvas canvas, Canvas overlay, Context context, int indicatorId) {
        super(canvas, overlay, context);
        // the indicator type selects the buy and sell data columns
        switch (indicatorId) {
            case 15:
                buyColumnId = 1769;
                sellColumnId = 1770;
                break;
            case 16:
                buyColumnId = 1784;
                sellColumnId = 1785;
                break;
            case 17:
                buyColumnId = 1780;
                sellColumnId = 1781;
                break;
            case 18:
                buyColumnId = 1728;
                sellColumnId = 1729;
                break;
            case 19:
                buyColumnId = 1733;
                sellColumnId = 1734;
                break;
        }
        if (sellVolumes != null) {
            sellVolumes.clear();
            sellVolumes = null;
        }
        // Starting with empty series makes computeRange return early until loadSettings has
        // produced data.
        diffSeries.clear();
        cumulativeSeries.clear();
        buySeries.clear();
        sellSeries.clear();
    }

    /**
     * All four series are cleared here, so their indices stay aligned across repeated calls.
     */
    private void computeSeries() {
        diffSeries.clear();
        cumulativeSeries.clear();
        buySeries.clear();
        sellSeries.clear();

        double cumulativeValue = 0, diff;
        int count = symbolData.getCount();
        for (int i = 0; i < count; i++) {
            // Index i must be valid in both lists; loadSettings only calls this when both sizes
            // equal symbolData.getCount().
            double buy = buyVolumes.get(i);
            double sell = sellVolumes.get(i);
            diff = buy - sell;
            diffSeries.add(diff);
            cumulativeValue += diff;
            cumulativeSeries.add(cumulativeValue);
            buySeries.add(buy);
            sellSeries.add(sell);
        }
    }

    @Override
    public ChartSettings createAxisConfig() {
        ChartSettings settings = new ChartSettings();
        // Three decimals are used when buildValueText rounds the buy and sell values.
        settings.precision = 3;
        settings.lineWidth = 0;
        return settings;
    }

    @Override
    public double getValueAt(int i) {
        // Reads the difference series, so i must be below the number of bars computed by the last
        // successful loadSettings.
        return diffSeries.get(i);
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        return buildValueText(symbolData.getCount() - 1);
    }

    @Override
    public SpannableStringBuilder buildValueText(int index) {
        // buildInfoText passes -1 when there are no bars, and that yields no text.
        if (index == -1) {
            return null;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        int precision = axisConfig.precision;
        SpannableStringBuilder ssb2;
        double value;
        int start;
        BigDecimal toTwoDigits;

        value = buySeries.get(index);
        toTwoDigits = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
        ssb2 = new SpannableStringBuilder("買進:");
        start = ssb2.length();
        ssb2.append(toTwoDigits.toString()).append(" ");
        // Only the label is coloured, because start marks the end of the label and the number
        // keeps the default colour. Values round half-up, so 12.3456 becomes 12.346 at precision
        // 3.
        ssb2.setSpan(new ForegroundColorSpan(Color.RED), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssb2);

        value = sellSeries.get(index);
        toTwoDigits = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
        ssb2 = new SpannableStringBuilder("賣出:");
        start = ssb2.length();
        ssb2.append(toTwoDigits.toString()).append(" ");
        ssb2.setSpan(new ForegroundColorSpan(Color.GREEN), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssb2);

        return ssb;
    }

    @Override
    public void loadSettings() {
        buyVolumes = getTickValues(buyColumnId, true, false);
        sellVolumes = getTickValues(sellColumnId, true, false);

        if (buyVolumes == null || sellVolumes == null) {
            return;
        }

        int count = symbolData.getCount();
        int size1 = buyVolumes.size();
        int size2 = sellVolumes.size();
        // When either fetched length differs from the bar count, the series keep what the previous
        // computation left, since they are neither rebuilt nor cleared.
        if (count == size1 && count == size2) {
            computeSeries();
        }
    }

    @Override
    public void computeRange() {
        // With no data the previously computed ranges stay in place.
        if (diffSeries.size() == 0) {
            return;
        }

        double max = visibleMax(diffSeries);
        double min = visibleMin(diffSeries);
        // Makes the range symmetric about zero and pads it. Visible diffs from -6 to 4 give 6,
        // padded to 6.6, so the range is -6.6 to 6.6. A peak of 0.5 instead gets 0.1 added, giving
        // ±0.6.
        if (Math.abs(min) > max) {
            max = Math.abs(min);
        }
        if (max < 1) {
            max += 0.1;
        } else {
            max *= 1.1;
        }
        this.maxValue = max * 1.0;
        this.minValue = max * -1.0;

        // The running total gets its own symmetric range in the same way, because it can grow far
        // beyond any single bar's difference.
        max = visibleMax(cumulativeSeries);
        min = visibleMin(cumulativeSeries);
        if (Math.abs(min) > max) {
            max = Math.abs(min);
        }
        if (max < 1) {
            max += 0.1;
        } else {
            max *= 1.1;
        }
        this.maxScale = max * 1.0;
        this.minScale = max * -1.0;

        // The base-class range follows the difference bars.
        this.maxPrice = maxValue;
        this.minPrice = minValue;
    }

    // 畫指標線
    @Override
    public void drawOverlay() {
        // 畫 zero-line
        drawBarsFrom(0, diffSeries);
        // 畫累積值線
        drawLines(cumulativeSeries, IndicatorConfig.colorYellow, 1.8f, maxScale, minScale);
    }

    @Override
    public void clearNoData() {
        noData = false;
        if (tickProvider != null) {
            // Subscribes only when the provider supports live data and is not already live. In
            // every other case, including a null provider, the indicator is flagged as having no
            // data.
            boolean subscribed = tickProvider.isRealtime();
            if (subscribed == false && tickProvider.isSupported() == true) {
                tickProvider.requestSubscribe(buyColumnId);
                tickProvider.requestSubscribe(sellColumnId);
            } else {
                noData = true;
            }
        } else {
            noData = true;
        }
    }

    @Override
    public void applySettings(Panel style) {

    }

}
