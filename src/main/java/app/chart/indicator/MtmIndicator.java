/*
 * Computes and draws a momentum panel: the percent change of field 3 against the bar a period
 * earlier, shown as bars around 0, plus a trailing average of that momentum drawn as a line.
 * loadSettings fills series[0] for all bars before series[1], because each average reads momentum
 * values up to its own bar. computeRange sets a symmetric scale from the momentum's visible
 * extremes, and drawOverlay uses that scale for both the bars and the line. buildValueText formats
 * both values at one bar as percentages.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class MtmIndicator extends AbstractChart {
    protected double upperBound = 100D;
    protected double lowerBound = 0;

    private DoubleSeries[] series = null; //MTM,AvMTM
    /**
     * Index 0 is the momentum lookback and index 1 the averaging window; applySettings sets both.
     */
    private int[] periods = { 10, 10 };
    private int averageColor = IndicatorConfig.colorYellow;

    public MtmIndicator(Canvas canvas, Canvas overlay, Context context) {
        super(canvas, overlay, context);
        series = new DoubleSeries[periods.length];
        for (int i = 0; i < series.length; i++) {
            series[i] = new DoubleSeries();
        }
    }

    @Override
    public ChartSettings createAxisConfig() {
        ChartSettings axisConfig = new ChartSettings();
        axisConfig.precision = 3;
        axisConfig.showGrid = true;
        return axisConfig;
    }

    @Override
    public double getValueAt(int i) {
        // The average, not the raw momentum, is the value reported for a bar.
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

        final int decDigit = axisConfig.precision;
        double value = series[0].get(i);
        BigDecimal rounded = new BigDecimal(value).setScale(decDigit, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder sub = new SpannableStringBuilder("MTM");
        sub.append(String.valueOf(periods[0])).append(":");
        // valueStart splits the label from the number, so the label stays white while the number
        // is red above 0, green below 0 and white at 0.
        int valueStart = sub.length();
        sub.append(rounded.toString()).append("% ");

        int color = Color.WHITE;
        if (value > 0) {
            color = Color.RED;
        }
        else if (value < 0) {
            color = Color.GREEN;
        }
        sub.setSpan(new ForegroundColorSpan(Color.WHITE), 0, valueStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sub.setSpan(new ForegroundColorSpan(color), valueStart, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.append(sub);

        value = series[1].get(i);
        rounded = new BigDecimal(value).setScale(decDigit, BigDecimal.ROUND_HALF_UP);
        sub = new SpannableStringBuilder("MTM_MA");
        sub.append(String.valueOf(periods[1])).append(":");
        valueStart = sub.length();
        sub.append(rounded.toString()).append("% ");
        sub.setSpan(new ForegroundColorSpan(Color.WHITE), 0, valueStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The average's number takes averageColor instead of a colour based on its sign.
        sub.setSpan(new ForegroundColorSpan(averageColor), valueStart, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.append(sub);
        return s;
    }

    @Override
    public void loadSettings() {
        int size = periods.length;
        int len = symbolData.getCount();
        for (int i = 0; i < size; i++) {
            // Both series are cleared so that each load rebuilds them from bar 0.
            series[i].clear();
        }

        //MTM
        for (int i = 0; i < len; i++) {
            computeMomentum(i);
        }

        //MTMMA
        for (int i = 0; i < len; i++) {
            computeMovingAverage(i);
        }
    }

    @Override
    public void computeRange() {
        // The defaults are always replaced below. Only series[0] sets the range, and the average
        // line is drawn on the same bounds.
        upperBound = 100D;
        lowerBound = 0;
        double maxValue = visibleMax(series[0]);
        double minValue = visibleMin(series[0]);

        if (maxValue < 0) {
            // Both extremes are compared by magnitude, and the larger gives bounds of ±max. If
            // visibleMax is -3 and visibleMin is 2, the bounds are ±3.
            maxValue *= -1.0f;
        }
        if (minValue < 0) {
            minValue *= -1.0f;
        }
        if (maxValue > minValue) {
            upperBound = maxValue * 1;
            lowerBound = upperBound * -1;
        }
        else {
            upperBound = minValue * 1;
            lowerBound = upperBound * -1;
        }

        minPrice = upperBound;
        maxPrice = lowerBound;
    }

    @Override
    public void drawOverlay() {
        final double base = 0;
        // minPrice and maxPrice hold the upper and lower bounds from computeRange, so the bars get
        // the same scale and bound order as the line.
        drawBars(base, minPrice, maxPrice, series[0]);

        final float width = 1.8f;
        drawLines(series[1], averageColor, width, upperBound, lowerBound);
    }

    @Override
    public void applySettings(Panel panel) {
        // Style keys mtm and mtmma set the lookback and the averaging window, and a missing value
        // keeps the current one.
        Style mtmStyle = panel.getStyle("mtm");
        periods[0] = intOrDefault(mtmStyle.getValue(), periods[0]);

        Style mtmmaStyle = panel.getStyle("mtmma");
        periods[1] = intOrDefault(mtmmaStyle.getValue(), periods[1]);
    }

    //區段移動平均
    private void computeMovingAverage(int i) {
        // Near the start the window is cut back at index 0 and divided by the real count windowSize. At i =
        // 2 with period 10 that averages 3 values.
        int index = Math.max(i - periods[1] + 1, 0);
        int windowSize = i - index + 1;
        double sum = 0;
        for (; index <= i; index++) {
            sum += series[0].get(index);
        }
        // series[1] grows by one entry per call, so calls must go in bar order from 0 for its
        // indexes to line up with series[0].
        series[1].add(sum / (double) windowSize);
    }

    //動能指標
    private void computeMomentum(int i) {
        double momentum = 0;
        // Until i reaches the period, the base is bar 0, so early values compare against the first
        // bar and i = 0 gives 0.
        final int baseIndex = Math.max(i - periods[0], 0);
        final double nM = getValue(baseIndex, 3);
        // A zero base value leaves that bar's momentum at 0. Otherwise, for example, a base of 50
        // and a current value of 55 give (55 - 50) * 100 / 50 = 10.
        if (nM != 0) {
            final double nC = getValue(i, 3);
            momentum = (nC - nM) * 100.0f / nM;
            series[0].add(momentum);
        }
        else {
            series[0].add(momentum);
        }
    }
}
