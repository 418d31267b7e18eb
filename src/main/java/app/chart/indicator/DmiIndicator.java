/*
 * Computes the directional movement indicator from per-bar highs, lows and closes. +DI and -DI
 * come from Wilder-smoothed directional moves over true range, ADX is a smoothed average of their
 * normalized spread, and ADXR is the mean of ADX now and one period back. loadSettings builds all
 * four series in one pass and also fixes the vertical range over every bar, so computeRange does
 * nothing. drawGridLines places three horizontal levels and stores their y positions, which
 * drawYAxisLabels reads to place the max, middle and min labels, so the grid must be drawn first.
 * applySettings can change the period, which takes effect on the next loadSettings.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;

import app.chart.ChartSettings;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

/**
 * DMI 指數 - 趨向指數
 *
 */
public class DmiIndicator extends AbstractChart {

    private static final int plusDiColor = Color.rgb(242, 103, 0);
    private static final int minusDiColor = Color.rgb(31, 255, 2);
    private static final int adxColor = Color.rgb(34, 255, 255);
    private static final int adxrColor = Color.rgb(253, 0, 255);

    /**
     * Window length used by all the smoothing, replaced by applySettings and shown in the value
     * labels.
     */
    private int period = 14;
    private final DoubleSeries plusDi = new DoubleSeries();
    private final DoubleSeries minusDi = new DoubleSeries();
    private final DoubleSeries adx = new DoubleSeries();
    private final DoubleSeries adxr = new DoubleSeries();
    /**
     * Value labelled at the middle grid line; after loadSettings it is the midpoint of minPrice
     * and maxPrice.
     */
    private double midLevel = 50;

    /**
     * Y positions of the top, middle and bottom grid lines, set by drawGridLines.
     */
    private int[] levelYs;

    public DmiIndicator(Canvas canvas, Canvas overlay, Context context) {
        super(canvas, overlay, context);
    }

    /**
     * Weighted blend of the new value (weight m) and the previous average (weight period - m).
     * With period 14 and m 1 it is (value + 13 * preMa) / 14. A zero period returns 0.
     */
    private double wilderSmooth(double preMa, double value, int period, int m) {
        if (period == 0) {
            return 0;
        } else {
            return (value * m + (period - m) * preMa) / period;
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
        return adx.get(i);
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
        SpannableStringBuilder tmp;

        double value;
        int precision = axisConfig.precision;
        BigDecimal toTwoDigits;

        int color = plusDiColor;
        value = plusDi.get(index);
        toTwoDigits = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
        tmp = new SpannableStringBuilder("+DI").append(String.valueOf(period));
        tmp.append(":");
        tmp.append(toTwoDigits.toString()).append(" ");
        tmp.setSpan(new ForegroundColorSpan(color), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(tmp);

        color = minusDiColor;
        value = minusDi.get(index);
        toTwoDigits = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
        tmp = new SpannableStringBuilder("-DI").append(String.valueOf(period));
        tmp.append(":");
        tmp.append(toTwoDigits.toString()).append(" ");
        tmp.setSpan(new ForegroundColorSpan(color), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(tmp);

        color = adxColor;
        value = adx.get(index);
        toTwoDigits = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
        tmp = new SpannableStringBuilder("ADX").append(String.valueOf(period));
        tmp.append(":");
        tmp.append(toTwoDigits.toString()).append(" ");
        tmp.setSpan(new ForegroundColorSpan(color), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(tmp);

        color = adxrColor;
        value = adxr.get(index);
        toTwoDigits = new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP);
        tmp = new SpannableStringBuilder("ADXR").append(String.valueOf(period));
        tmp.append(":");
        tmp.append(toTwoDigits.toString()).append(" ");
        tmp.setSpan(new ForegroundColorSpan(color), 0, tmp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(tmp);

        return ssb;
    }

    @Override
    public void loadSettings() {
        plusDi.clear();
        minusDi.clear();
        adx.clear();
        adxr.clear();
        double max = 100;
        double min = 0;

        double yearTR = 0;
        double yearPDM = 0;
        double yearMDM = 0;
        double yearADX = 0;
        // columns: 10 high, 11 low, 3 close
        for (int i = 0; i < symbolData.getCount(); i++) {
            double currentHigh = getValue(i, 10);
            double currentLow = getValue(i, 11);
            // For bar 0 the previous-bar index is clamped to 0, so the bar is compared with itself
            // and both directional moves are 0.
            double currentClose = getValue(Math.max(i - 1, 0), 3);
            double tr = Math.max(Math.max(currentHigh - currentLow, Math.abs(currentHigh - currentClose)), Math.abs(currentLow - currentClose));
            double pdm = currentHigh - getValue(Math.max(i - 1, 0), 10);
            double mdm = getValue(Math.max(i - 1, 0), 11) - currentLow;
            // Only the larger positive move counts; a tie, or two non-positive moves, leaves both
            // at 0.
            double pv = (pdm > 0 && pdm > mdm) ? pdm : 0;
            double mv = (mdm > 0 && mdm > pdm) ? mdm : 0;

            // Each of the three sums is kept as period times its smoothed average, so each step
            // computes sum - sum / period + new value. A sum of 140 with period 14 and true range
            // 10 stays 140. With period 0 the sums stay 0.
            yearTR = wilderSmooth(yearTR / period, tr, period, 1);
            yearTR = yearTR * period;
            yearPDM = wilderSmooth(yearPDM / period, pv, period, 1);
            yearPDM = yearPDM * period;
            yearMDM = wilderSmooth(yearMDM / period, mv, period, 1);
            yearMDM = yearMDM * period;

            double pdi = 0;
            double mdi = 0;
            // A zero true-range sum, as on a flat first bar, leaves both lines at 0.
            if (yearTR != 0) {
                pdi = 100 * yearPDM / yearTR;
                mdi = 100 * yearMDM / yearTR;
            }
            plusDi.add(pdi);
            minusDi.add(mdi);

            double sumDi = Math.abs(pdi + mdi);
            double diffDi = Math.abs(pdi - mdi);
            double lastA = 0;
            // Spread of the two lines as a percentage of their total: +DI 30 and -DI 10 give 50.
            if (sumDi != 0) {
                lastA = 100 * diffDi / sumDi;
            }
            yearADX = wilderSmooth(yearADX, lastA, period, 1);
            adx.add(yearADX);

            // Averages the current ADX with the ADX from one period earlier, clamped to bar 0 for
            // early bars. At i = 0 it reads the value just added.
            lastA = adx.get(Math.max(i - period, 0));
            double adxrValue = (yearADX + lastA) / 2;
            adxr.add(adxrValue);

            double currentA = Math.max(pdi, mdi);
            currentA = Math.max(currentA, yearADX);
            currentA = Math.max(currentA, adxrValue);

            double temp = Math.min(pdi, mdi);
            temp = Math.min(temp, yearADX);
            temp = Math.min(temp, adxrValue);
            // The first bar replaces the initial 100/0 range outright, and later bars only widen
            // it. With no bars the range stays 0 to 100 and midLevel stays 50.
            if (i != 0) {
                max = Math.max(max, currentA);
                temp = Math.min(min, temp);
            } else {
                max = currentA;
            }
            min = temp;
        }
        maxPrice = max;
        minPrice = min;
        midLevel = (maxPrice + minPrice) / 2;
    }

    @Override
    public void computeRange() {
    }

    // 畫指標線
    @Override
    public void drawOverlay() {
        drawSeriesLine(plusDi, plusDiColor, 2f);
        drawSeriesLine(minusDi, minusDiColor, 2f);
        drawSeriesLine(adx, adxColor, 2f);
        drawSeriesLine(adxr, adxrColor, 2f);
    }

    @Override
    public void drawYAxisLabels() {
        final int keepLeft = this.left;
        // compactMode selects the smaller text size.
        final int textSize = compactMode == true ? compactTextSize : this.labelTextSize;
        final int top = levelYs[0];
        final int middle = levelYs[1];
        final int bottom = levelYs[2];
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        drawBackground();

        // max label
        String yLabel = String.valueOf(new BigDecimal(maxPrice).setScale(axisConfig.precision, BigDecimal.ROUND_HALF_UP).doubleValue());
        paint.setColor(Color.WHITE);
        // The baseline sits just below the top line so the text stays inside the panel. The value
        // is rounded to the axis precision and printed as a double, so 50.000 shows as 50.0.
        canvas.drawText(yLabel, keepLeft, top + textSize + 2, paint);

        // mid label
        yLabel = String.valueOf(new BigDecimal(midLevel).setScale(axisConfig.precision, BigDecimal.ROUND_HALF_UP).doubleValue());
        paint.setColor(Color.WHITE);
        // Offsetting by half the text size roughly centres the label on the middle line.
        canvas.drawText(yLabel, keepLeft, middle + (textSize / 2), paint);

        // min label
        yLabel = String.valueOf(new BigDecimal(minPrice).setScale(axisConfig.precision, BigDecimal.ROUND_HALF_UP).doubleValue());
        paint.setColor(Color.WHITE);
        canvas.drawText(yLabel, keepLeft, bottom - 2, paint);
    }

    @Override
    public void drawGridLines() {
        final int top = this.top;
        final int bottom = this.bottom;
        final int left = this.left;
        final int right = this.right;
        levelYs = new int[3];
        levelYs[0] = top;
        // Integer division: top 10 and bottom 111 give a middle of 60.
        levelYs[1] = ((bottom - top) / 2) + top;
        levelYs[2] = bottom;

        paint.reset();
        for (int i = 0; i < levelYs.length; i++) {
            int y = levelYs[i];
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(IndicatorConfig.gridColor);
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    @Override
    public void applySettings(Panel panel) {
        // The current period is passed as intOrDefault's default. The series are only recomputed
        // on the next loadSettings.
        period = intOrDefault(panel.getStyle("dmi").getValue(), period);
    }

}
