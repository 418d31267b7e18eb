/*
 * Computes two CR lines, over 13 and 26 bars, from bar prices read through getValue. For each bar
 * it takes two gaps: the bar's high minus the previous bar's weighted price, and that weighted
 * price minus the bar's low. Each gap is summed over a sliding window, and the line value is the
 * first sum divided by the second. loadSettings builds both series, computeRange spans both, and
 * the text and drawing methods walk them in the same order as periods and colors.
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

public class CrIndicator extends AbstractChart {

    private final int[] periods = {13, 26};
    private final int[] colors = {IndicatorConfig.colorYellow, IndicatorConfig.colorCyan};
    private final int periodCount = periods.length;
    /**
     * The slots are filled in loadSettings; slot i pairs with periods[i] and colors[i].
     */
    private final DoubleSeries[] crSeries = new DoubleSeries[periodCount];

    public CrIndicator(Canvas canvas, Canvas overlay, Context context) {
        super(canvas, overlay, context);
    }

    // (high + low + 2 * close) / 4 of the previous bar; columns 10, 11 and 3
    private double weightedPrice(int index) {
        // Bar 0 has no previous bar, so it gets 0.
        if (index - 1 < 0 || index - 1 > symbolData.getCount() - 1) {
            return 0;
        } else {
            return (getValue(index - 1, 10) + getValue(index - 1, 11) + getValue(index - 1, 3) * 2) / 4;
        }
    }

    @Override
    public ChartSettings createAxisConfig() {
        ChartSettings settings = new ChartSettings();
        settings.precision = 3;
        return settings;
    }

    @Override
    public double getValueAt(int i) {
        return crSeries[0].get(i);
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

        double value;
        int precision = axisConfig.precision;
        int end;
        BigDecimal toTwoDigits;
        SpannableStringBuilder ssb2;

        for (int i = 0; i < periodCount; i++) {
            int color = colors[i];
            value = crSeries[i].get(index);

            ssb2 = new SpannableStringBuilder("CR");
            ssb2.append(String.valueOf(periods[i]));
            ssb2.append(":");
            // A window whose low-side sum is zero produces NaN or infinity from the division, and
            // that is shown as --.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                ssb2.append("--").append(" ");
            } else {
                toTwoDigits = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
                ssb2.append(toTwoDigits.toString()).append(" ");
            }
            end = ssb2.length();
            ssb2.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ssb2);
        }

        return ssb;
    }

    @Override
    public void loadSettings() {
        for (int i = 0; i < periodCount; i++) {
            if (crSeries[i] == null) {
                crSeries[i] = new DoubleSeries();
            } else {
                crSeries[i].clear();
            }

            int m = periods[i];
            double totalP = 0;
            double totalM = 0;
            double yearP[] = new double[m];
            double yearM[] = new double[m];

            // Bar 0 gets a placeholder so that series index j matches bar j.
            crSeries[i].add(Double.MIN_VALUE);
            for (int j = 1; j < symbolData.getCount(); j++) {
                double tpv = weightedPrice(j);
                double p = getValue(j, 10) - tpv;
                double m2 = tpv - getValue(j, 11);
                totalP += p;
                totalM += m2;
                // yearP and yearM are ring buffers of the last m gaps. Slot j % m still holds the
                // gap from bar j - m, so subtracting it before overwriting keeps exactly m bars in
                // the sums. With m = 13, the gap from bar 1 leaves at j = 14. Before that point
                // the sums cover every bar from 1 onward.
                if (j > m - 1) {
                    // drop the value that left the window
                    totalP -= yearP[j % m];
                    totalM -= yearM[j % m];
                }

                crSeries[i].add(totalP / totalM);
                yearP[j % m] = p;
                yearM[j % m] = m2;
            }
        }

    }

    @Override
    public void computeRange() {
        // The axis spans the visible part of both lines so neither is clipped.
        maxPrice = visibleMax(crSeries[0]);
        maxPrice = Math.max(maxPrice, visibleMax(crSeries[1]));
        minPrice = visibleMin(crSeries[0]);
        minPrice = Math.min(minPrice, visibleMin(crSeries[1]));
    }

    // 畫指標線
    @Override
    public void drawOverlay() {
        for (int i = 0; i < periodCount; i++) {
            drawSeriesLine(crSeries[i], colors[i], 1.6f);
        }
    }

    @Override
    public void applySettings(Panel style) {

    }

}
