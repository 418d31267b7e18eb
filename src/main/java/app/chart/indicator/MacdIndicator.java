/*
 * Computes and draws a MACD panel from a weighted price: fast and slow exponential averages, their
 * difference DIF, a smoothed line of DIF labelled MACD, and a histogram of DIF minus that line.
 * applySettings sets the three periods, and loadSettings rebuilds every series from symbolData.
 * computeRange derives one symmetric scale for the two lines and another for the histogram, and
 * drawOverlay draws with both scales. The legend reads the same series at any given bar.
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
import app.chart2.Style;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

public class MacdIndicator extends AbstractChart {
    /**
     * Scale for the DIF and MACD lines; computeRange replaces it.
     */
    protected double upperBound = 100D;
    protected double lowerBound = 0;
    /**
     * Separate scale for the histogram bars; computeRange replaces it.
     */
    protected double histUpperBound = 100D;
    protected double histLowerBound = 0;

    protected int[] lineColors = { IndicatorConfig.colorYellow, IndicatorConfig.colorOrange, IndicatorConfig.colorCyan };
    /**
     * Index 0 is the fast EMA period, 1 the slow EMA period, and 2 the period for smoothing DIF.
     */
    private int[] periods = { 12, 26, 9 }; //最後一個是MACD

    private DoubleSeries[] series = null; //DIF,MACD,HISBAR
    /**
     * Work buffers that loadSettings refills with one entry per bar. fastEma and slowEma hold 0
     * before their seed bar.
     */
    private final DoubleSeries priceSeries, fastEma, slowEma;

    public MacdIndicator(Canvas canvas, Canvas overlay, Context context) {
        super(canvas, overlay, context);
        priceSeries = new DoubleSeries();
        fastEma = new DoubleSeries();
        slowEma = new DoubleSeries();
        series = new DoubleSeries[periods.length];
        for (int i = 0; i < series.length; i++) {
            series[i] = new DoubleSeries();
        }
    }

    @Override
    public ChartSettings createAxisConfig() {
        ChartSettings axis = new ChartSettings();
        axis.precision = 3;
        axis.lineStyle = 2;
        axis.showGrid = true;
        return axis;
    }

    @Override
    public double getValueAt(int i) {
        // The MACD line, not DIF, is the value reported for a bar.
        return series[1].get(i);
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        return buildValueText(symbolData.getCount() - 1);
    }

    @Override
    public SpannableStringBuilder buildValueText(int i) {
        if (i == -1) return null;
        SpannableStringBuilder s = new SpannableStringBuilder("");

        // The precision comes from createAxisConfig, 3 places, and values are rounded half-up.
        final int decDigit = axisConfig.precision;
        double value = series[0].get(i);
        BigDecimal rounded = new BigDecimal(value).setScale(decDigit, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder sub = new SpannableStringBuilder("DIF:");
        sub.append(rounded.toString()).append(" ");
        sub.setSpan(new ForegroundColorSpan(lineColors[0]), 0, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.append(sub);

        value = series[1].get(i);
        rounded = new BigDecimal(value).setScale(decDigit, BigDecimal.ROUND_HALF_UP);
        sub = new SpannableStringBuilder("MACD").append(": ");
        sub.append(rounded.toString()).append(" ");
        sub.setSpan(new ForegroundColorSpan(lineColors[1]), 0, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.append(sub);

        if (series[periods.length - 1] != null) {
            value = series[periods.length - 1].get(i);
            rounded = new BigDecimal(value).setScale(decDigit, BigDecimal.ROUND_HALF_UP);
            // The histogram entry comes last, so it has no trailing space.
            sub = new SpannableStringBuilder("D-M: ").append(rounded.toString());
            sub.setSpan(new ForegroundColorSpan(lineColors[periods.length - 1]), 0, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.append(sub);
        }
        return s;
    }

    @Override
    public void loadSettings() {
        priceSeries.clear();
        for (int i = 0; i < symbolData.getCount(); i++) {
            // The price for each bar weights field 3 twice and fields 10 and 11 once each, then
            // divides by 4.
            final double newValue = (getValue(i, 3) * 2 + getValue(i, 10) + getValue(i, 11)) / 4;
            priceSeries.add(newValue);
        }

        int size = symbolData.getCount();
        // maxP sets the seed bar maxP - 1 for both EMAs. The seeds average emaA and emaB prices
        // ending there, so maxP must be at least both EMA periods for the window starts to be
        // non-negative.
        int maxP = maxOfArray(periods, 0, periods.length - 2);
        int emaA = periods[0];
        int emaB = periods[1];
        int evp = periods[2];
        DoubleSeries dif = series[0];
        DoubleSeries macd = series[1];
        DoubleSeries hbar = series[2];
        // Every series is cleared so that repeated loads do not append to old data.
        dif.clear();
        macd.clear();
        hbar.clear();
        fastEma.clear();
        slowEma.clear();
        for (int i = 0; i < size; i++)
        {
            if (i < maxP - 1) {
                // Before the seed both EMAs are 0, and DIF stays 0 until the seed.
                fastEma.add(0D);
                slowEma.add(0D);
            }
            else if (i == maxP - 1) //初始值
            {
                fastEma.add(averageSeries(priceSeries, i - emaA + 1, i));
                slowEma.add(averageSeries(priceSeries, i - emaB + 1, i));
            }
            else //其他 遞迴運算
            {
                // This is the EMA step with weight 2/(n+1). With emaA 12, each new price moves the
                // fast average by 2/13, about 0.154, of the gap.
                fastEma.add(fastEma.get(i - 1) + 2D / (emaA + 1) * (priceSeries.get(i) - fastEma.get(i - 1)));
                slowEma.add(slowEma.get(i - 1) + 2D / (emaB + 1) * (priceSeries.get(i) - slowEma.get(i - 1)));
            }

            // DIF stays 0 until i reaches the seed at maxP - 1, where both EMAs first hold
            // values, so the seed bar itself shows the EMA difference.
            if (i >= maxP - 1) {
                dif.add(fastEma.get(i) - slowEma.get(i));
            }
            else {
                dif.add(0D);
            }

            // The signal line is seeded evp - 1 bars after the EMAs, at maxP + evp - 2. Its seed
            // averages the first evp real DIF values.
            if (i < maxP + evp - 2) {
                macd.add(0D);
            }
            else if (i == maxP + evp - 2) //初始值
            {
                macd.add(averageSeries(dif, i - evp + 1, i));
            }
            else //其他 遞迴運算
            {
                // The same recursion runs on DIF with weight 2/(evp+1), which is 0.2 for the
                // default of 9.
                macd.add(macd.get(i - 1) + 2D / (evp + 1) * (dif.get(i) - macd.get(i - 1)));
            }
            // The histogram is filled for every bar. Before the signal seed it equals DIF minus 0.
            hbar.add(dif.get(i) - macd.get(i));
        }
    }

    @Override
    public void computeRange() {
        double maxValue = 0;
        int size = periods.length;
        for (int i = 0; i < size; i++) {
            if (series[i] != null) {
                // visibleMax and visibleMin are both treated as magnitudes, and the largest absolute
                // value over DIF, MACD and the histogram sets a range symmetric around 0.
                if (Math.abs(visibleMax(series[i])) > maxValue) {
                    maxValue = Math.abs(visibleMax(series[i]));
                }
                if (Math.abs(visibleMin(series[i])) > maxValue) {
                    maxValue = Math.abs(visibleMin(series[i]));
                }
            }
        }
        // This pads the range. Below 1 it grows by a fixed 0.1, so 0.4 becomes 0.5; otherwise it
        // grows by 10%, so 5 becomes 5.5.
        if (maxValue < 1) {
            maxValue += 0.1;
        }
        else {
            maxValue *= 1.1;
        }
        upperBound = maxValue * 1;
        lowerBound = maxValue * -1;

        // The histogram gets its own symmetric range from series[2] alone, padded the same way, so
        // bars and lines can end up on different scales.
        maxValue = visibleMax(series[2]);
        if (Math.abs(visibleMin(series[2])) > maxValue) {
            maxValue = Math.abs(visibleMin(series[2]));
        }
        if (maxValue < 1) {
            maxValue += 0.1;
        }
        else {
            maxValue *= 1.1;
        }
        histUpperBound = maxValue * 1;
        histLowerBound = maxValue * -1;

        // minPrice receives the upper bound and maxPrice the lower bound.
        minPrice = upperBound;
        maxPrice = lowerBound;
    }

    @Override
    public void drawOverlay() {
        final int last = periods.length - 1;
        // The histogram bars are drawn first around 0 on their own scale. The loop then draws the
        // DIF and MACD lines and stops before the histogram slot.
        if (series[last] != null) {
            drawBars(0D, histUpperBound, histLowerBound, series[last]);
        }
        for (int i = 0; i < last; i++) {
            if (series[i] != null) {
                drawLines(series[i], lineColors[i], 2.0f, upperBound, lowerBound);
            }
        }
    }

    @Override
    public void applySettings(Panel panel) {
        // Style keys d1, ema1 and ema2 set the signal, fast and slow periods, and a missing value
        // keeps the current one. The series only change when loadSettings runs again.
        Style styleD = panel.getStyle("d1"); //D
        periods[2] = intOrDefault(styleD.getValue(), periods[2]);

        Style styleA = panel.getStyle("ema1"); //EMAA
        periods[0] = intOrDefault(styleA.getValue(), periods[0]);

        Style styleB = panel.getStyle("ema2"); //EMAB
        periods[1] = intOrDefault(styleB.getValue(), periods[1]);
    }
}
