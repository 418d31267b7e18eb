/*
 * Computes two BR lines, for periods 13 and 26, each the ratio of two rolling sums over the last
 * period bars. The upper sum adds field 10 minus the previous bar's field 3, and the lower sum
 * adds the previous bar's field 3 minus field 11. loadSettings fills each line with one value per
 * bar, and computeRange takes the vertical range from both lines. drawOverlay and buildValueText
 * draw and format the same values, while applySettings is empty, so periods and colours stay at
 * their defaults.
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
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;

public class BrIndicator extends AbstractChart {

    private final int[] periods;
    private final int[] colors;
    private final int count;
    private final DoubleSeries[] brLines;

    public BrIndicator(Canvas canvas, Canvas indicatorCanvas, Context context) {
        super(canvas, indicatorCanvas, context);
        this.periods = new int[] { 13, 26};
        this.colors = new int[] { IndicatorConfig.colorYellow, IndicatorConfig.colorCyan};
        this.count = this.periods.length;
        this.brLines = new DoubleSeries[this.count];
    }

    @Override
    public ChartSettings createAxisConfig() {
        final ChartSettings axisConfig = new ChartSettings();
        axisConfig.precision = 3;
        return axisConfig;
    }

    @Override
    public double getValueAt(int selectedPoint) {
        return this.brLines[0].get(selectedPoint);
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        final int selectedPoint = symbolData.getCount() - 1;
        return this.buildValueText(selectedPoint);
    }

    @Override
    public SpannableStringBuilder buildValueText(final int selectedPoint) {
        if (selectedPoint == -1) {
            return null;
        }
        SpannableStringBuilder valueText = new SpannableStringBuilder("");
        final int scale = DecimalConfig.decimalPlaces;
        for (int i = 0; i < this.count; i++) {
            int textColor = this.colors[i];
            final double br = this.brLines[i].get(selectedPoint);
            SpannableStringBuilder brText = new SpannableStringBuilder("BR");
            brText.append(String.valueOf(this.periods[i]));
            brText.append(":");
            brText.append(new BigDecimal(br).setScale(scale, BigDecimal.ROUND_HALF_UP).toString()).append(" ");
            brText.setSpan(new ForegroundColorSpan(textColor), 0, brText.length(), 33);
            valueText.append(brText);
        }
        return valueText;
    }

    @Override
    public void loadSettings() {
        for (int i = 0; i < this.count; i++) {
            // Series are created on the first load and cleared on later ones, so each load
            // rebuilds from scratch.
            if (this.brLines[i] == null) {
                this.brLines[i] = new DoubleSeries();
            }
            else {
                this.brLines[i].clear();
            }
            final int period = this.periods[i];
            // ring buffers holding the last period's terms of the running sums
            final double[] up = new double[period];
            final double[] down = new double[period];
            // Bar 0 has no previous bar, so it holds Double.MIN_VALUE, keeping each series
            // position equal to its bar index.
            this.brLines[i].add(Double.MIN_VALUE);
            double totalUp = 0.0;
            double totalDown = 0.0;
            for (int j = 1; j < symbolData.getCount(); j++) {
                final double delta0 = this.getValue(j, 10) - this.getValue(j - 1, 3);
                final double delta2 = this.getValue(j - 1, 3) - this.getValue(j, 11);
                totalUp += delta0;
                totalDown += delta2;
                // Slot j % period still holds the term from bar j - period, removed once the
                // window is full. Slot 0 is never written because j starts at 1, so at j = period
                // the subtraction removes 0.0: with period 13, bar 13 sums terms 1 through 13 and
                // bar 14 drops term 1.
                if (j > period - 1) {
                    totalUp -= up[j % period];
                    totalDown -= down[j % period];
                }
                // If the down sum is zero, the Double.MIN_VALUE placeholder is stored instead.
                this.brLines[i].add(totalDown == 0.0 ? Double.MIN_VALUE : totalUp / totalDown);
                // Overwriting only after the subtraction keeps the old term available for removal.
                up[j % period] = delta0;
                down[j % period] = delta2;
            }
        }
    }

    @Override
    public void computeRange() {
        final double max = Math.max(this.visibleMax(this.brLines[0]), this.visibleMax(this.brLines[1]));
        final double min = Math.min(this.visibleMin(this.brLines[0]), this.visibleMin(this.brLines[1]));
        // No padding is added; minPrice takes the highest visible value of both lines and maxPrice
        // the lowest.
        this.minPrice = max;
        this.maxPrice = min;
    }

    @Override
    public void drawOverlay() {
        for (int i = 0; i < this.count; i++) {
            this.drawSeriesLine(this.brLines[i], this.colors[i], 1.6f);
        }
    }

    @Override
    public void applySettings(Panel panel)
    {
    }
}
