/*
 * Computes Bollinger bands over field 3 and up to two optional extra moving averages. The bands
 * are a middle moving average, a standard deviation over the same window, and upper and lower
 * bands at that deviation times integer multipliers. loadSettings builds every series after the
 * parent class's own loading, and drawOverlay draws them after the parent's overlay.
 * buildValueText formats one bar's values as fractions through FractionFormatter when visible is
 * true and as rounded decimals otherwise. applySettings only stores periods, multipliers, colours
 * and enable flags, which take effect on the next loadSettings; that call must run before drawing
 * or text building, because bandLines and maLines start null.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import app.chart.DecimalConfig;
import app.chart.DoubleSeries;
import app.chart2.Panel;
import app.chart2.Style;
import app.fraction.FractionFormatter;
import app.model.MixedNumber;
import melreRen.fragment.MBkTa.IndicatorConfig;

import java.math.BigDecimal;

public class BollingerBands extends DividendBarRenderer {
    private int period;
    /**
     * Integer multipliers of the standard deviation for the upper and lower bands.
     */
    private int upperMult;
    private int lowerMult;
    private DoubleSeries midLine;
    private DoubleSeries stdLine;
    private DoubleSeries[] bandLines;
    protected int midColor;
    protected int upperColor;
    protected int lowerColor;
    protected int stdColor;
    private DoubleSeries[] maLines;
    /**
     * The extra averages are off by default; a disabled slot leaves a null entry in maLines, which
     * both text and drawing skip.
     */
    private boolean[] maEnabled;
    private int[] maPeriods;
    private int[] maColors;

    public BollingerBands(Canvas mainCanvas, Canvas overlayCanvas, Context context) {
        super(mainCanvas, overlayCanvas, context);
        this.period = 20;
        this.upperMult = 2;
        this.lowerMult = 2;
        this.midLine = null;
        this.stdLine = null;
        this.bandLines = null;
        this.midColor = IndicatorConfig.BollingerColors.ma1Color;
        this.upperColor = IndicatorConfig.BollingerColors.ma2Color;
        this.lowerColor = IndicatorConfig.BollingerColors.ma3Color;
        this.stdColor = IndicatorConfig.colorMagenta;
        this.maLines = null;
        this.maEnabled = new boolean[] {false, false};
        this.maPeriods = new int[] {5, 10};
        this.maColors = new int[] {IndicatorConfig.BollingerColors.ma4Color, IndicatorConfig.BollingerColors.ma5Color};
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        return buildValueText(symbolData.getCount() - 1);
    }

    @Override
    public SpannableStringBuilder buildValueText(final int index) {
        // -1 means there is no point to show, for example when symbolData.getCount() is 0 and
        // buildInfoText passes count - 1.
        if (index == -1) {
            return null;
        }
        SpannableStringBuilder valueText = new SpannableStringBuilder("");
        final int scale = DecimalConfig.decimalPlaces;
        final double middle = this.midLine.get(index);
        final BigDecimal middleDecimal = new BigDecimal(middle).setScale(scale, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder middleBuilder = new SpannableStringBuilder("MA").append(String.valueOf(this.period));
        middleBuilder.append(":");
        String middleDisplay;
        // When visible is true the value goes through FractionFormatter with the symbol's unit
        // cast to short; a null result leaves only the label and colon, with no value or trailing
        // space.
        if (true == this.visible) {
            final MixedNumber fractionNumber = FractionFormatter.formatDouble(middle, (short)symbolData.getUnit());
            if (fractionNumber != null) {
                middleDisplay = fractionNumber.toDisplayText();
                middleBuilder.append(middleDisplay).append(" ");
            }
        }
        else {
            middleDisplay = middleDecimal.toString();
            middleBuilder.append(middleDisplay).append(" ");
        }
        // The colour span covers label and value together.
        middleBuilder.setSpan(new ForegroundColorSpan(this.midColor), 0, middleBuilder.length(), 33);
        valueText.append(middleBuilder);

        // Index 0 of bandLines is the upper band and index 1 the lower, as filled in loadSettings.
        final double upperBand = this.bandLines[0].get(index);
        final BigDecimal upperDecimal = new BigDecimal(upperBand).setScale(scale, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder upperBuilder = new SpannableStringBuilder("UB");
        upperBuilder.append(":");
        String upperDisplay;
        if (true == this.visible) {
            final MixedNumber fractionNumber = FractionFormatter.formatDouble(upperBand, (short)symbolData.getUnit());
            if (fractionNumber != null) {
                upperDisplay = fractionNumber.toDisplayText();
                upperBuilder.append(upperDisplay).append(" ");
            }
        }
        else {
            upperDisplay = upperDecimal.toString();
            upperBuilder.append(upperDisplay).append(" ");
        }
        upperBuilder.setSpan(new ForegroundColorSpan(this.upperColor), 0, upperBuilder.length(), 33);
        valueText.append(upperBuilder);

        final double lowerBand = this.bandLines[1].get(index);
        final BigDecimal lowerDecimal = new BigDecimal(lowerBand).setScale(scale, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder lowerBuilder = new SpannableStringBuilder("LB");
        lowerBuilder.append(":");
        String lowerDisplay;
        if (true == this.visible) {
            final MixedNumber fractionNumber = FractionFormatter.formatDouble(lowerBand, (short)symbolData.getUnit());
            if (fractionNumber != null) {
                lowerDisplay = fractionNumber.toDisplayText();
                lowerBuilder.append(lowerDisplay).append(" ");
            }
        }
        else {
            lowerDisplay = lowerDecimal.toString();
            lowerBuilder.append(lowerDisplay).append(" ");
        }
        lowerBuilder.setSpan(new ForegroundColorSpan(this.lowerColor), 0, lowerBuilder.length(), 33);
        valueText.append(lowerBuilder);

        final double stdDeviation = this.stdLine.get(index);
        final BigDecimal stdDecimal = new BigDecimal(stdDeviation).setScale(scale, BigDecimal.ROUND_HALF_UP);
        SpannableStringBuilder stdBuilder = new SpannableStringBuilder("STD");
        stdBuilder.append(":");
        // As with the lines above, a null fraction result appends nothing after the label.
        if (true == this.visible) {
            final MixedNumber fractionNumber = FractionFormatter.formatDouble(stdDeviation, (short)symbolData.getUnit());
            if (fractionNumber != null) {
                stdBuilder.append(fractionNumber.toDisplayText()).append(" ");
            }
        }
        else {
            stdBuilder.append(stdDecimal.toString()).append(" ");
        }
        stdBuilder.setSpan(new ForegroundColorSpan(this.stdColor), 0, stdBuilder.length(), 33);
        valueText.append(stdBuilder);

        for (int i = 0; i < this.maLines.length; i++) {
            if (this.maLines[i] != null) {
                final double maValue = this.maLines[i].get(index);
                final BigDecimal maDecimal = new BigDecimal(maValue).setScale(scale, BigDecimal.ROUND_HALF_UP);
                SpannableStringBuilder maBuilder = new SpannableStringBuilder("MA");
                maBuilder.append(String.valueOf(this.maPeriods[i]));
                maBuilder.append(":");
                String maDisplay;
                if (true == this.visible) {
                    final MixedNumber fractionNumber = FractionFormatter.formatDouble(maValue, (short)symbolData.getUnit());
                    if (fractionNumber != null) {
                        maDisplay = fractionNumber.toDisplayText();
                        // No space follows the value yet; it is appended after the optional trend
                        // arrow.
                        maBuilder.append(maDisplay);
                    }
                }
                else {
                    maDisplay = maDecimal.toString();
                    maBuilder.append(maDisplay);
                }
                // The arrow needs index > period, so this bar and the previous one both hold real
                // averages rather than the Double.MIN_VALUE placeholder; with period 5, bar 6 is
                // compared with bar 5, and bar 5 gets no arrow.
                if (index > this.maPeriods[i]) {
                    final double previousMaValue = this.maLines[i].get(index - 1);
                    if (previousMaValue > maValue) {
                        maBuilder.append("\u2193");
                    }
                    else if (previousMaValue < maValue) {
                        maBuilder.append("\u2191");
                    }
                }
                maBuilder.append(" ");
                maBuilder.setSpan(new ForegroundColorSpan(this.maColors[i]), 0, maBuilder.length(), 33);
                valueText.append(maBuilder);
            }
        }
        return valueText;
    }

    @Override
    public void loadSettings() {
        // The parent loads first, before this class reads symbolData.
        super.loadSettings();
        final int n = symbolData.getCount();
        // Fresh series on each call, so earlier results are replaced rather than appended to.
        this.midLine = new DoubleSeries();
        this.stdLine = new DoubleSeries();
        this.bandLines = new DoubleSeries[ 2 ];
        this.bandLines[0] = new DoubleSeries();
        this.bandLines[1] = new DoubleSeries();
        for (int i = 0; i < n; i++) {
            double value;
            // Before a full window the average uses every bar so far; with period 20, bar 4
            // averages bars 0 through 4, and from bar 19 on the window is exactly 20 bars.
            if (i < this.period - 1) {
                value = this.averageOver(3, 0, i);
            }
            else {
                value = this.averageOver(3, i - this.period + 1, i);
            }
            this.midLine.add(value);
            // Same window as the middle value, with from clamped at 0 to match the short windows
            // above.
            int from = i - this.period + 1;
            if (from < 0) {
                from = 0;
            }
            double sumSquares = 0.0;

            for (int j = from; j <= i; j++) {
                sumSquares += Math.pow(this.getValue(j, 3) - value, 2.0);
            }
            // Divides by the window size, not size minus one: bars of 10 and 12 around an average
            // of 11 give sqrt((1 + 1) / 2) = 1.
            final double std = Math.sqrt(sumSquares / (i - from + 1));
            this.stdLine.add(std);
            // With middle 10, deviation 0.5 and both multipliers 2, the bands are 11 and 9.
            bandLines[0].add(this.midLine.get(i) + this.upperMult * std);
            bandLines[1].add(this.midLine.get(i) - this.lowerMult * std);
        }
        this.maLines = new DoubleSeries[this.maPeriods.length];
        for (int k = 0; k < this.maLines.length; k++) {
            if (maEnabled[k] == false) {
                this.maLines[k] = null;
                continue;
            }
            this.maLines[k] = new DoubleSeries();
            for (int l = 0; l < n; l++) {
                // Bars before the period get Double.MIN_VALUE, the smallest positive double, and
                // not zero. These slots are still drawn by drawSeriesLine.
                if (l < this.maPeriods[k]) {
                    this.maLines[k].add(Double.MIN_VALUE);
                } else {
                    // Averages the maPeriods[k] bars ending at bar l; with period 5 the first real
                    // value is at bar 5, covering bars 1 through 5.
                    this.maLines[k].add(this.averageOver(3, l - this.maPeriods[k] + 1, l));
                }
            }
        }
    }

    @Override
    public void drawOverlay() {
        super.drawOverlay();
        // Only midLine is null-checked; bandLines and maLines are used directly, so loadSettings
        // must have run.
        if (this.midLine != null) {
            this.drawSeriesLine(this.midLine, this.midColor, 2.0f);
        }
        // Bands and extra averages use width 1.6, thinner than the 2.0 middle line.
        this.drawSeriesLine(this.bandLines[0], this.upperColor, 1.6f);
        this.drawSeriesLine(this.bandLines[1], this.lowerColor, 1.6f);
        for (int i = 0; i < this.maLines.length; i++) {
            if (this.maLines[i] != null) {
                this.drawSeriesLine(this.maLines[i], this.maColors[i], 1.6f);
            }
        }
    }

    @Override
    public void applySettings(Panel panel)
    {
        Style bb = panel.getStyle("bb");
        // Style keys are bb, ub, lb, ma1 and ma2; bb's value sets the window period, while the ub
        // and lb values set the multipliers.
        this.midColor = parseColorOrDefault(bb.getColor(),this.midColor);
        this.period = intOrDefault(bb.getValue(), this.period);

        Style ub = panel.getStyle("ub");
        this.upperColor = parseColorOrDefault(ub.getColor(), this.upperColor);
        this.upperMult = intOrDefault(ub.getValue(),this.upperMult);

        Style lb = panel.getStyle("lb");
        this.lowerColor = parseColorOrDefault(lb.getColor(), this.lowerColor);
        this.lowerMult = intOrDefault(lb.getValue(), this.lowerMult);

        Style ma1 = panel.getStyle("ma1");
        this.maColors[0] = parseColorOrDefault(ma1.getColor(), this.maColors[0]);
        this.maPeriods[0] = intOrDefault(ma1.getValue(),this.maPeriods[0]);
        // The enable flag decides whether loadSettings builds this average at all.
        this.maEnabled[0] = boolOrDefault(ma1.getEnabled(), this.maEnabled[0]);

        Style ma2 = panel.getStyle("ma2");
        this.maColors[1] = parseColorOrDefault(ma2.getColor(), this.maColors[1]);
        this.maPeriods[1] = intOrDefault(ma2.getValue(), this.maPeriods[1]);
        this.maEnabled[1] = boolOrDefault(ma2.getEnabled(), this.maEnabled[1]);
    }
}
