/*
 * Computes an oscillator from closing prices. The close is smoothed by a 20-bar and then a 5-bar
 * exponential average into a signal line, and the close is expressed as a percentage of that
 * signal. The result is that percentage minus its own 30-bar exponential average. loadSettings
 * fills deviationSeries, computeRange derives a range symmetric about zero, and drawOverlay draws
 * the series as bars from zero within that range.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;

import app.chart.ChartSettings;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

public class DeviationIndicator extends AbstractChart {

    private DoubleSeries deviationSeries = new DoubleSeries();
    private double upperBound = 100;
    private double lowerBound = 0;

    public DeviationIndicator(Canvas canvas, Canvas overlay, Context context) {
        super(canvas, overlay, context);
    }

    /**
     * First smoothing stage: a 20-bar exponential average of every bar's close.
     */
    private DoubleSeries smoothedClose() {
        DoubleSeries series = closeSeries();
        return exponentialMovingAverage(series, 20);
    }

    // close values (column 3) of every bar
    private DoubleSeries closeSeries() {
        DoubleSeries series = new DoubleSeries();
        int count = symbolData.getCount();
        for (int i = 0; i < count; i++) {
            double close = getValue(i, 3);
            series.add(close);
        }
        return series;
    }

    private DoubleSeries smoothedDeviation() {
        DoubleSeries series = deviationRatio();
        return exponentialMovingAverage(series, 30);
    }

    private DoubleSeries deviationRatio() {
        DoubleSeries series = new DoubleSeries();
        // Each call rebuilds the whole smoothing chain from the current bars.
        DoubleSeries signalLine = signalLine();
        int count = symbolData.getCount();
        for (int i = 0; i < count; i++) {
            double close = getValue(i, 3);
            double signal = signalLine.get(i);
            // Close as a percentage of the signal: close 105 over signal 100 gives 105. A zero
            // signal yields 0 instead of dividing.
            double r = signal == 0 ? 0 : close / signal * 100;
            series.add(r);
        }
        return series;
    }

    private DoubleSeries signalLine() {
        DoubleSeries series = smoothedClose();
        return exponentialMovingAverage(series, 5);
    }

    @Override
    public ChartSettings createAxisConfig() {
        ChartSettings settings = new ChartSettings();
        settings.precision = 3;
        return settings;
    }

    @Override
    public double getValueAt(int i) {
        return deviationSeries.get(i);
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        return buildValueText(symbolData.getCount() - 1);
    }

    @Override
    public SpannableStringBuilder buildValueText(int index) {
        if (index == -1) {
            return null;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        SpannableStringBuilder ssb2;
        int precision = axisConfig.precision;
        double value;
        BigDecimal toTwoDigits;
        int end;

        final int color = IndicatorConfig.colorOrange;

        value = deviationSeries.get(index);
        toTwoDigits = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
        ssb2 = new SpannableStringBuilder("離動值:");
        ssb2.append(toTwoDigits.toString()).append(" ");
        end = ssb2.length();
        ssb2.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssb2);

        return ssb;
    }

    @Override
    public void loadSettings() {
        deviationSeries.clear();
        int count = symbolData.getCount();
        // valueSeries is the raw percentage and smoothedSeries its 30-bar average. Both are
        // rebuilt from every bar, so each has one entry per bar.
        DoubleSeries valueSeries = deviationRatio();
        DoubleSeries smoothedSeries = smoothedDeviation();
        for (int i = 0; i < count; i++) {
            // A percentage of 105 against an average of 103 gives 2, which is drawn above zero.
            double value = valueSeries.get(i) - smoothedSeries.get(i);
            deviationSeries.add(value);
        }
    }

    @Override
    public void computeRange() {
        double max = visibleMax(deviationSeries);
        double min = visibleMin(deviationSeries);
        // Uses the larger magnitude on both sides, padded by 0.1 below 1 and by 10% otherwise.
        // Visible values from -3 to 2 give ±3.3.
        if (Math.abs(min) > max) {
            max = Math.abs(min);
        }
        if (max < 1.0d) {
            max += 0.1;
        } else {
            max *= 1.1;
        }
        maxPrice = 1.0 * max;
        minPrice = -1.0 * max;

        // drawOverlay reads these copies, so the bars use the range computed here.
        upperBound = maxPrice;
        lowerBound = minPrice;
    }

    // 畫指標線
    @Override
    public void drawOverlay() {
        drawBars(0, upperBound, lowerBound, deviationSeries);
    }

    @Override
    public void applySettings(Panel style) {

    }

}
