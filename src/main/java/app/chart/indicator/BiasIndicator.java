/*
 * Computes one BIAS line per configured period, each bar's percentage distance of field 3 from its
 * moving average over that period, plus a DIF line equal to the second BIAS line minus the first.
 * loadSettings rebuilds every series bar by bar through updateBias. computeRange then picks a
 * vertical range symmetric about zero, and drawOverlay draws DIF as bars from zero followed by the
 * BIAS lines. buildValueText formats the same values for one bar, and its colours follow the same
 * mapping as the drawing, with DIF taking the slot before the last BIAS line.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.chart.ChartSettings;
import app.chart.DecimalConfig;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.Style;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;

public class BiasIndicator extends AbstractChart {
    /**
     * Four colour slots serve three periods: slots 0 and 1 go to the first two BIAS lines, slot 2
     * to DIF and slot 3 to the last BIAS line.
     */
    protected int[] colors;
    private DoubleSeries[] biasLines;
    private int[] biasPeriods;
    private DoubleSeries difLine;

    public BiasIndicator(Canvas mainCanvas, Canvas overlayCanvas, Context context) {
        super(mainCanvas, overlayCanvas, context);
        this.colors = new int[] { IndicatorConfig.colorYellow, IndicatorConfig.colorOrange, IndicatorConfig.colorCyan, IndicatorConfig.colorMagenta };
        this.biasLines = null;
        this.biasPeriods = new int[] {5, 10, 20};
        this.difLine = null;
        final int length = this.biasPeriods.length;
        // Index i in biasLines and biasPeriods refers to the same line, so both arrays must keep
        // the same length.
        this.biasLines = new DoubleSeries[length];
        this.difLine = new DoubleSeries();
        for (int i = 0; i < length; i++) {
            this.biasLines[i] = new DoubleSeries();
        }
    }

    @Override
    public ChartSettings createAxisConfig() {
        final ChartSettings axisConfig = new ChartSettings();
        axisConfig.precision = 3;
        return axisConfig;
    }

    @Override
    public double getValueAt(final int pointIndex) {
        // Only the first BIAS line is exposed as the value at a point.
        return this.biasLines[0].get(pointIndex);
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        return buildValueText(symbolData.getCount() - 1);
    }

    @Override
    public SpannableStringBuilder buildValueText(final int selectedPoint) {
        // buildInfoText passes -1 when there are no bars.
        if (selectedPoint == -1) {
            return null;
        }
        SpannableStringBuilder valueText = new SpannableStringBuilder("");
        final int scale = DecimalConfig.decimalPlaces;
        for (int i = 0; i < this.biasLines.length; i++) {
            int textColor = this.colors[i];
            // DIF is shown before the last BIAS line and takes its colour slot
            if (i == this.biasLines.length - 1) {
                final double difValue = this.difLine.get(selectedPoint);
                SpannableStringBuilder difText = new SpannableStringBuilder("DIF:");
                difText.append(new BigDecimal(difValue).setScale(scale, BigDecimal.ROUND_HALF_UP).toString()).append(" ");
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the colour covers exactly the
                // text built here.
                difText.setSpan(new ForegroundColorSpan(textColor), 0, difText.length(), 33);
                valueText.append(difText);
                // The last BIAS line moves to the next colour slot; with the default periods the
                // text reads BIAS5, BIAS10, DIF, then BIAS20.
                textColor = this.colors[i + 1];
            }
            final double bias = this.biasLines[i].get(selectedPoint);
            SpannableStringBuilder biasText = new SpannableStringBuilder("BIAS");
            biasText.append(String.valueOf(this.biasPeriods[i]));
            biasText.append(":");
            biasText.append(new BigDecimal(bias).setScale(scale, BigDecimal.ROUND_HALF_UP).toString()).append(" ");
            biasText.setSpan(new ForegroundColorSpan(textColor), 0, biasText.length(), 33);
            valueText.append(biasText);
        }
        return valueText;
    }

    @Override
    public void loadSettings() {
        final int maCount = this.biasPeriods.length;
        int count = symbolData.getCount();
        // Clearing first keeps a repeated load from appending onto old values.
        for (int j = 0; j < maCount; j++) {
            this.biasLines[j].clear();
        }
        this.difLine.clear();
        // Bars must go in ascending order: each updateBias call appends exactly one value to every
        // line, so a series position equals its bar index, which updateBias relies on when it
        // reads back the values for the current bar.
        for (int cur = 0; cur < count; ++cur) {
            this.updateBias(cur);
        }
    }

    private void updateBias(final int index) {
        for (int i = 0; i < this.biasPeriods.length; i++) {
            final int period = this.biasPeriods[i];
            // Bars before a full window get 0; with period 5, bars 0 to 3 hold 0 and bar 4 is the
            // first averaged, over bars 0 through 4.
            if (index < period - 1) {
                this.biasLines[i].add(0);
            }
            else {
                final double ma = this.averageOver(3, index - period + 1, index);
                // Example: field 3 at 10.5 against an average of 10 gives (0.5 * 100) / 10 = 5.
                final double bias = (this.getValue(index, 3) - ma) * 100.0 / ma;
                this.biasLines[i].add(bias);
            }
        }
        // Reads the values just appended for this bar, so at least two periods are needed; with
        // the defaults DIF is BIAS10 minus BIAS5.
        final double dif = this.biasLines[1].get(index) - this.biasLines[0].get(index);
        this.difLine.add(dif);
    }

    @Override
    public void computeRange() {
        final int maCount = this.biasPeriods.length;
        double max0 = 0.0;
        double min0 = 0.0;
        // Takes the widest visible extent across all BIAS lines; DIF does not enter the range.
        for (int i = 0; i < maCount; i++) {
            double cur = visibleMax(this.biasLines[i]);
            double min_cur = visibleMin(this.biasLines[i]);
            if (i == 0) {
                max0 = cur;
                min0 = min_cur;
            }
            else {
                if (cur > max0) {
                    max0 = cur;
                }
                if (min_cur < min0) {
                    min0 = min_cur;
                }
            }
        }
        // When every visible value is zero the range falls back to -0.1 to 0.1.
        if (max0 == 0.0 && min0 == 0.0) {
            max0 = 0.1;
            min0 = -0.1;
        }
        // Each branch mirrors one end so the range is symmetric about zero at the larger
        // magnitude: max 4 and min 2 give -4 to 4, and max 3 and min -1 give -3 to 3.
        if (max0 > 0.0 && min0 > 0.0) {
            min0 = max0 * -1.0;
        }
        else if (max0 < 0.0 && min0 < 0.0) {
            max0 = min0 * -1.0;
        }
        else if (max0 > min0 * -1.0) {
            min0 = max0 * -1.0;
        }
        else {
            max0 = min0 * -1.0;
        }
        // Widens both ends by 1 percent, so 3 becomes 3.03 and -3 becomes -3.03; minPrice receives
        // the upper end and maxPrice the lower, as in the other indicators here.
        this.minPrice = max0 + Math.abs(max0 * 0.01);
        this.maxPrice = min0 - Math.abs(min0 * 0.01);
    }

    @Override
    public void drawOverlay() {
        DoubleSeries line = null;
        int color = 0;
        int maCount = this.biasPeriods.length;
        if (this.difLine != null) {
            this.drawBarsFrom(0.0, this.difLine);
        }
        for (int i = 0; i < maCount; i++) {
            // Same colour mapping as the text, with the last line skipping the DIF slot.
            if (i == this.biasPeriods.length - 1) {
                line = this.biasLines[i];
                color = this.colors[i + 1];
            }
            else {
                line = this.biasLines[i];
                color = this.colors[i];
            }
            this.drawSeriesLine(line, color, 2.0f);
        }
    }

    @Override
    public void applySettings(Panel panel)
    {
        Style ma1 = panel.getStyle("ma1");
        this.colors[0] = parseColorOrDefault(ma1.getColor(), this.colors[0]);
        // New periods reach the lines only when loadSettings next rebuilds them; colour slot 2,
        // used for DIF, is not read from the panel.
        this.biasPeriods[0] = intOrDefault(ma1.getValue(), this.biasPeriods[0]);

        Style ma2 = panel.getStyle("ma2");
        this.colors[1] = parseColorOrDefault(ma2.getColor(),this.colors[1]);
        this.biasPeriods[1] = intOrDefault(ma2.getValue(), this.biasPeriods[1]);

        Style ma3 = panel.getStyle("ma3");
        // ma3's colour goes to slot 3 because slot 2 belongs to DIF.
        this.colors[3] = parseColorOrDefault(ma3.getColor(), this.colors[3]);
        this.biasPeriods[2] = intOrDefault(ma3.getValue(), this.biasPeriods[2]);
    }
}
