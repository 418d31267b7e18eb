/*
 * Builds one value per bar: the change of field 3 from the previous bar times that bar's field 2,
 * smoothed by exponentialMovingAverage over period, then divided by the bar's field 3. The type
 * passed in chooses the period and the label from IndicatorConfig.getIndicatorName. loadSettings
 * rebuilds the series, and computeRange sets a range symmetric about zero. drawOverlay draws the
 * series as bars from zero within that range.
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

public class RateIndicator extends AbstractChart {
    private int period;
    private int type;
    private DoubleSeries series;
    /**
     * Range ends handed to drawBars; computeRange overwrites both.
     */
    private double upperLimit;
    private double lowerLimit;

    public RateIndicator(final Canvas main, final Canvas overlay, final Context context, final int type) {
        super(main, overlay, context);
        this.period = 0;
        this.series = new DoubleSeries();
        this.upperLimit = 100.0;
        this.lowerLimit = 0.0;
        this.type = type;
        // Type 25 uses period 18 and type 26 period 5; any other type keeps period 0.
        switch (type) {
            case 25: {
                this.period = 18;
                break;
            }
            case 26: {
                this.period = 5;
                break;
            }
        }
    }

    private double weightedChange(final int index) {
        // Bar 0 has no previous bar, so its change is 0, keeping one entry per bar.
        if (index == 0) {
            return 0.0;
        }
        final double prevClose = this.getValue(index - 1, 3);
        final double currentClose = this.getValue(index, 3);
        final double cp_dif = currentClose - prevClose;
        final double volume = this.getValue(index, 2);
        // Example: field 3 moving from 10 to 12 with field 2 at 100 gives 2 * 100 = 200.
        return cp_dif * volume;
    }

    private DoubleSeries buildChangeSeries() {
        final int count = symbolData.getCount();
        final DoubleSeries series = new DoubleSeries();
        for (int index = 0; index < count; ++index) {
            series.add(this.weightedChange(index));
        }
        return series;
    }

    private void updateSeries(final int smoothingPeriod) {
        // Cleared so a reload does not append to the old series.
        this.series.clear();
        final DoubleSeries changes = this.buildChangeSeries();
        final DoubleSeries movingAverage = this.exponentialMovingAverage(changes, smoothingPeriod);
        final int count = symbolData.getCount();
        for (int index = 0; index < count; ++index) {
            final double closePrice = this.getValue(index, 3);
            final double value = movingAverage.get(index) / closePrice;
            // The division above is in doubles, so a zero divisor yields infinity or NaN instead
            // of throwing; that value is discarded and 0 stored.
            if (closePrice == 0.0) {
                this.series.add(0);
            }
            else {
                this.series.add(value);
            }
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
        return this.series.get(pointIndex);
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        return buildValueText(symbolData.getCount() - 1);
    }

    @Override
    public SpannableStringBuilder buildValueText(final int selectedPoint) {
        if (selectedPoint == -1) {
            return null;
        }
        SpannableStringBuilder valueString = new SpannableStringBuilder("");
        final int scale = DecimalConfig.decimalPlaces;
        final double value = this.series.get(selectedPoint);
        final BigDecimal valueDecimal = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder valueBuilder = new SpannableStringBuilder(IndicatorConfig.getIndicatorName(this.type, this.cached)).append(":");
        valueBuilder.append(valueDecimal.toString()).append(" ");
        valueBuilder.setSpan(new ForegroundColorSpan(IndicatorConfig.colorOrange), 0, valueBuilder.length(), 33);
        valueString.append(valueBuilder);
        return valueString;
    }

    @Override
    public void loadSettings() {
        this.updateSeries(this.period);
    }

    @Override
    public void computeRange() {
        final double max = this.visibleMax(this.series);
        final double min = this.visibleMin(this.series);
        double maxPrice;
        // Uses the larger of |min| and max so zero sits in the middle of the range.
        if (Math.abs(min) > max) {
            maxPrice = Math.abs(min);
        }
        else {
            maxPrice = max;
        }
        // Example: max 0.4 and min -0.7 give 0.7, padded to 0.8; max 5 and min -2 give 5 * 1.1 =
        // 5.5.
        maxPrice = (maxPrice < 1.0) ? (maxPrice + 0.1) : (maxPrice * 1.1);
        // minPrice receives the positive end and maxPrice the negative end, and both are copied to
        // upperLimit and lowerLimit for drawOverlay.
        this.minPrice = maxPrice * 1.0;
        this.maxPrice = maxPrice * -1.0;
        this.upperLimit = this.minPrice;
        this.lowerLimit = this.maxPrice;
    }

    @Override
    public void drawOverlay() {
        this.drawBars(0.0, this.upperLimit, this.lowerLimit, this.series);
    }

    @Override
    public void applySettings(Panel panel)
    {
    }
}
