/*
 * Computes Bollinger bands over quote field 3 and draws them on top of price bars, with a gradient
 * fill, a tooltip row, a point tag and axis labels. onInit loads the period and multipliers from
 * preferences and then calls onReady. onReady, and onReadyCount likewise, runs computeBands,
 * computeRange and adjustPlotRange in that order. Each step fills fields the next one reads,
 * ending in paddedHigh and paddedLow, the scale that every draw method uses. Draw methods return
 * early while maSeries is still null, which is the case until a first computation has run with
 * data.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import app.fraction.FractionFormatter;
import app.model.MixedNumber;

import java.math.BigDecimal;

public class BollingerBandChart extends IndicatorChart {

    /**
     * Window length for the average and deviation, loaded from preferences in onInit with 20 as
     * the default. With a period of 1 every window holds one point, so std is 0 and both bands lie
     * on the MA.
     */
    private int period = 20;
    /**
     * Integer multipliers of std, added above the MA for the upper band and subtracted below it
     * for the lower band. For example, MA 50, std 1.5 and multiplier 2 give UB 53 and LB 47.
     */
    private int upperMultiplier = 2;
    private int lowerMultiplier = 2;

    /**
     * maSeries, stdSeries and the two bandSeries entries each get one value per quote index, so
     * value i lines up with quote index i; computeBands replaces all of them on every run.
     */
    private ValueSeries maSeries = null;
    private ValueSeries stdSeries = null;
    private ValueSeries[] bandSeries = null;

    protected int maColor = TaChartConstants.yellowColor;
    protected int upperColor = TaChartConstants.orangeColor;
    protected int lowerColor = TaChartConstants.cyanColor;
    protected int stdColor = Color.MAGENTA;

    /**
     * Divides the span in adjustPlotRange and is passed to drawGuideLabels in drawAxis.
     */
    protected int paddingFactor = 5;                                    /** The padding/rangeFactor value. */

    /**
     * Range of the visible window from computeRange, already widened by a twentieth of its span on
     * each side.
     */
    protected double rangeHigh = 0;                                     /** The high bound. */
    protected double rangeLow = 0;                                      /** The low bound. */

    /**
     * Final plot scale after adjustPlotRange; bars, bands, fill, tag and axis labels are all
     * mapped against it so they line up.
     */
    protected double paddedHigh = 0;                                    /** The padded high bound. */
    protected double paddedLow = 0;                                     /** The padded low bound. */

    protected SharedPreferences preferences;

    /**
     * Instantiates a new chart.
     *
     * @param context     The current context.
     * @param preferences The current preferences.
     */
    public BollingerBandChart(Context context, SharedPreferences preferences) {
        super(context, "TA_IDCT_BBAND_CHART", "布林通道");
        this.preferences = preferences;

        // Runs after preferences is assigned, because onInit reads it.
        onInit();
    }

    /**
     * Reads quote with no null check of its own; onReady checks for a quote and data before
     * calling it, but onReadyCount does not.
     */
    private void computeBands() {

        int count = quote.getCount();

        maSeries = new ValueSeries();
        stdSeries = new ValueSeries();

        bandSeries = new ValueSeries[2];
        bandSeries[0] = new ValueSeries();
        bandSeries[1] = new ValueSeries();

        for (int i = 0; i < count; i++) {
            /*
             *  Moving average and population standard deviation of the
             *  closes in [i - period + 1, i]; fewer points at the start.
             */

            double avg = 0.0;

            // Before a full window exists, the average runs from index 0, so the series starts
            // with shorter windows instead of zeros; with period 20, i = 4 averages indices 0 to
            // 4. The two branches give the same window as leftIndex below.
            if (i < (period - 1)) {
                avg = ChartMath.averageOf(
                        3,
                        quote,
                        0,
                        i,
                        isSettingsEnabled());
            } else {
                avg = ChartMath.averageOf(
                        3,
                        quote,
                        i - period + 1,
                        i,
                        isSettingsEnabled());
            }

            maSeries.add(avg);

            // Clamped the same way as the averaging window, so the deviation is taken over exactly
            // the points that were averaged.
            int leftIndex = i - period + 1;

            if (leftIndex < 0) {
                leftIndex = 0;
            }

            double sum = 0.0;

            for (int j = leftIndex; j <= i; j++) {
                double closeValue = getValue(j, 3);
                double diff = closeValue - avg;
                sum += Math.pow(diff, 2);
            }

            // Divides by the number of points in the window, not by one less. Values 1, 2, 3 give
            // avg 2, squared differences summing to 2, and std sqrt(2/3), about 0.816.
            int currentPeriod = i - leftIndex + 1;
            double std = Math.sqrt(sum / currentPeriod);
            stdSeries.add(std);

            // maSeries.get(i) is the avg added just above, so each band is avg plus or minus its
            // multiplier times std.
            bandSeries[0].add(maSeries.get(i) + (upperMultiplier * std));
            bandSeries[1].add(maSeries.get(i) - (lowerMultiplier * std));
        }
    }

    /**
     * Leaves the previous range unchanged when startIndex or endIndex is outside 0 to count - 1,
     * which includes every index when count is 0.
     */
    private void computeRange() {

        int count = quote.getCount();

        /* start index */
        if (startIndex > (count - 1)
                || startIndex < 0) {
            return;
        }

        /* end index */
        if (endIndex > (count - 1)
                || endIndex < 0) {
            return;
        }

        /* get high/low bound */
        double highBound = ChartMath.maxOf(
                10,
                quote,
                startIndex,
                endIndex,
                isSettingsEnabled());

        // The range comes from quote fields 10 and 11 over the window, not from the band series,
        // so band values beyond them do not widen the scale.
        double lowBound = ChartMath.minOf(
                11,
                quote,
                startIndex,
                endIndex,
                isSettingsEnabled());

        /* compute padding value */
        double padding = (highBound - lowBound) / 20;

        /* compute high/low bound */
        rangeHigh = highBound + padding;
        // With high 110 and low 90 the padding is 1, giving 111 and 89.
        rangeLow = lowBound - padding;
    }

    /**
     * Draws the MA and band lines.
     *
     * @param c The canvas to draw on.
     */
    private void drawBands(Canvas c) {

        Rect bounds = this.getBounds();

        if (maSeries != null) {
            ChartPainter.drawLineSeries(
                    c,
                    this.paint,
                    maColor,
                    bounds,
                    values,
                    startIndex,
                    endIndex,
                    paddedHigh,
                    paddedLow,
                    maSeries, 2);
        }

        ChartPainter.drawLineSeries(
                c,
                this.paint,
                upperColor,
                bounds,
                values,
                startIndex,
                endIndex,
                paddedHigh,
                paddedLow,
                bandSeries[0], 1.6f);

        ChartPainter.drawLineSeries(
                c,
                this.paint,
                lowerColor,
                bounds,
                values,
                startIndex,
                endIndex,
                paddedHigh,
                paddedLow,
                bandSeries[1], 1.6f);
    }

    /**
     * Padding for the high/low bounds.
     */
    public void adjustPlotRange() {

        // Must run after computeRange, since it starts from rangeHigh and rangeLow.
        paddedHigh = rangeHigh;
        paddedLow = rangeLow;

        // A flat window, such as 50 and 50, would give a zero span, so the top is raised by 7% to
        // 53.5. A range of 0 and 0 is left flat.
        if (rangeHigh == rangeLow && rangeHigh != 0) {

            /* 7% upper threshold */
            paddedHigh = paddedHigh * 1.07;
        }

        /* compute padding value */
        double padding = (paddedHigh - paddedLow) / paddingFactor / 2;

        // With paddingFactor 5 each side grows by a tenth of the span: 111 and 89 (span 22) become
        // 113.2 and 86.8.
        paddedHigh = paddedHigh + padding;
        paddedLow = paddedLow - padding;
    }

    protected void drawPrices(Canvas c) {

        Rect bounds = this.getBounds();

        // Uses the same padded scale as the bands, so bars and lines share one vertical mapping.
        ChartPainter.drawBarsWithLabels(
                this.context,
                c,
                this.paint,
                bounds,
                values,
                startIndex,
                endIndex,
                paddedHigh,
                paddedLow,
                quote,
                info,
                isSettingsEnabled());
    }

    /**
     * Initializes the panel.
     */
    @Override
    public void onInit() {

        if (null != preferences) {
            // Defaults are the current field values, so a missing key keeps 20, 2 and 2, or
            // whatever an earlier onInit loaded.
            this.period = preferences.getInt("TA_IDCT_BBAND_CHART", this.period);
            this.upperMultiplier = preferences.getInt("TA_IDCT_BBAND_CHART_UB", this.upperMultiplier);
            this.lowerMultiplier = preferences.getInt("TA_IDCT_BBAND_CHART_LB", this.lowerMultiplier);
        }

        onReady();
    }

    /**
     * Handles the event when the preparation is ready.
     */
    @Override
    protected void onReady() {

        // Without a quote or displayed values nothing is computed, maSeries stays null and the
        // draw methods skip their work.
        if (null == quote) {
            return;
        }

        if (0 == quote.getCount()) {
            return;
        }

        if (null == values) {
            return;
        }

        if (0 == values.size()) {
            return;
        }

        computeBands();
        computeRange();
        adjustPlotRange();
    }

    /**
     * Handles the event when the preparation is ready.
     */
    @Override
    protected void onReadyCount(int count) {

        // The count argument is not used; everything is rebuilt for the whole quote.
        computeBands();
        computeRange();
        adjustPlotRange();
    }

    @Override
    protected void onNoData() {

        // Keeps the existing series and only recomputes the scale for the current window.
        computeRange();
        adjustPlotRange();
    }

    /**
     * Draws the price bars and the band lines.
     *
     * @param canvas The canvas on which the chart will be drawn.
     */
    @Override
    public void drawMain(Canvas canvas) {

        if (0 == quote.getCount()) {
            return;
        }

        if (null == values) {
            return;
        }

        if (0 == values.size()) {
            return;
        }

        if (null == maSeries) {
            return;
        }

        // Bars are drawn first so the band lines appear above them.
        this.drawPrices(canvas);
        this.drawBands(canvas);
    }

    /**
     * The panel foreground will be drawn here.
     *
     * @param canvas The canvas on which the foreground will be drawn.
     */
    @Override
    public void drawForeground(Canvas canvas) {

        if (0 == quote.getCount()) {
            return;
        }

        if (null == values) {
            return;
        }

        if (0 == values.size()) {
            return;
        }

        Rect bounds = this.getBounds();
        int[] colors = getColors();

        // The fill is mapped against the padded scale as well.
        ChartPainter.drawGradientFill(
                canvas,
                this.paint,
                colors,
                bounds,
                values,
                startIndex,
                endIndex,
                paddedHigh,
                paddedLow,
                quote,
                isSettingsEnabled());
    }

    /**
     * Draws a tooltip at the specified position.
     *
     * @param canvas      The canvas on which the tooltip will be drawn.
     * @param relPosition The x-position of the tooltip relative
     *                    to the beginning of the current window.
     */
    @Override
    public void drawTooltip(Canvas canvas, int relPosition) {

        if (0 == quote.getCount()) {
            return;
        }

        if (null == values) {
            return;
        }

        if (0 == values.size()) {
            return;
        }

        // The tooltip reads index startIndex + relPosition from every series, so that index must
        // lie within the computed data.
        if (null == maSeries) {
            return;
        }

        if (null == bandSeries) {
            return;
        }

        if (null == stdSeries) {
            return;
        }

        float startX = getTextX() + 10.0f;
        float startY = getTextY();

        StringBuffer buffer = new StringBuffer();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize((float) dpToPx(10.0f));

        /* MA */
        double value = maSeries.get(startIndex + relPosition);
        // new BigDecimal(double) keeps the exact binary value before rounding half-up to 2 places,
        // so a double shown as 2.345 can round to 2.34.
        BigDecimal valueBD = new BigDecimal(value);
        valueBD = valueBD.setScale(2, BigDecimal.ROUND_HALF_UP);

        buffer.setLength(0);
        buffer.append("MA");
        buffer.append(period + "");
        buffer.append(":");

        String strValue = valueBD.toString();
        // With fraction display on, the decimal text is replaced by the formatter's mixed-number
        // text for the quote unit; if the formatter returns null the decimal text stays.
        if (true == isFractionDisplay()) {
            MixedNumber mn = FractionFormatter.formatDouble(value, (short) quote.getUnit());
            if (mn != null) {
                strValue = mn.toDisplayText();
            }
        }

        paint.setColor(maColor);
        canvas.drawText(buffer.toString(), startX, startY + (float) dpToPx(11.0f), paint);
        startX = startX + paint.measureText(buffer.toString());

        paint.setColor(Color.WHITE);
        canvas.drawText(strValue, startX, startY + (float) dpToPx(11.0f), paint);
        // Each label and value pair moves startX by the measured text widths plus a 10-pixel gap,
        // so MA, UB, LB and STD follow one another along one row.
        startX = startX + (paint.measureText(strValue) + 10.0f);


        /* Upper band */
        double valueUB = bandSeries[0].get(startIndex + relPosition);
        // Same rounding and fraction handling as the MA value.
        BigDecimal valueUBD = new BigDecimal(valueUB);
        valueUBD = valueUBD.setScale(2, BigDecimal.ROUND_HALF_UP);

        buffer.setLength(0);
        buffer.append("UB");
        buffer.append(":");

        String strUB = valueUBD.toString();
        if (true == isFractionDisplay()) {
            MixedNumber mn = FractionFormatter.formatDouble(valueUB, (short) quote.getUnit());
            if (mn != null) {
                strUB = mn.toDisplayText();
            }
        }

        paint.setColor(upperColor);
        canvas.drawText(buffer.toString(), startX, startY + (float) dpToPx(11.0f), paint);
        startX = startX + paint.measureText(buffer.toString());

        paint.setColor(Color.WHITE);
        canvas.drawText(strUB, startX, startY + (float) dpToPx(11.0f), paint);
        startX = startX + (paint.measureText(strUB) + 10.0f);


        /* Lower band */
        double valueLB = bandSeries[1].get(startIndex + relPosition);
        // Same rounding and fraction handling as the MA value.
        BigDecimal valueLBD = new BigDecimal(valueLB);
        valueLBD = valueLBD.setScale(2, BigDecimal.ROUND_HALF_UP);

        buffer.setLength(0);
        buffer.append("LB");
        buffer.append(":");

        String strLB = valueLBD.toString();
        if (true == isFractionDisplay()) {
            MixedNumber mn = FractionFormatter.formatDouble(valueLB, (short) quote.getUnit());
            if (mn != null) {
                strLB = mn.toDisplayText();
            }
        }

        paint.setColor(lowerColor);
        canvas.drawText(buffer.toString(), startX, startY + (float) dpToPx(11.0f), paint);
        startX = startX + paint.measureText(buffer.toString());

        paint.setColor(Color.WHITE);
        canvas.drawText(strLB, startX, startY + (float) dpToPx(11.0f), paint);
        startX = startX + (paint.measureText(strLB) + 10.0f);


        /* Standard deviation */
        double valueSTD = stdSeries.get(startIndex + relPosition);
        // STD is always shown as a decimal and never as a fraction.
        BigDecimal valueSTDBD = new BigDecimal(valueSTD);
        valueSTDBD = valueSTDBD.setScale(2, BigDecimal.ROUND_HALF_UP);

        buffer.setLength(0);
        buffer.append("STD");
        buffer.append(":");

        String strSTD = valueSTDBD.toString();

        paint.setColor(stdColor);
        canvas.drawText(buffer.toString(), startX, startY + (float) dpToPx(11.0f), paint);
        startX = startX + paint.measureText(buffer.toString());

        paint.setColor(Color.WHITE);
        canvas.drawText(strSTD, startX, startY + (float) dpToPx(11.0f), paint);
        startX = startX + paint.measureText(strSTD);

    }

    /**
     * Draws a tag at the specified position.
     *
     * @param c            The canvas on which the tag will be drawn.
     * @param relPosition  The x-index value.
     * @param elementValue The element value.
     */
    @Override
    public void drawPointLabel(Canvas c, int relPosition, float elementValue) {

        if (0 == quote.getCount()) {
            return;
        }

        if (null == values) {
            return;
        }

        if (0 == values.size()) {
            return;
        }

        if (null == maSeries) {
            return;
        }

        int top = this.getTop();
        int bottom = this.getBottom();

        // The tag shows the quote field 3 value at this point, not a band value, and its y
        // position is interpolated against the padded scale.
        double v = this.getValue(startIndex + relPosition, 3);
        String text = getValueString(startIndex + relPosition, 3);

        float ly = ChartMath.interpolateX(top, bottom, paddedHigh, paddedLow, v);

        // values is indexed by the position relative to the window, while the quote value above is
        // read at the absolute index startIndex + relPosition.
        this.drawTag(c, values.elementAt(relPosition), ly, text);
    }

    /**
     * Draws the axis labels.
     *
     * @param canvas The canvas on which the labels will be drawn.
     */
    @Override
    public void drawAxis(Canvas canvas) {

        if (0 == quote.getCount()) {
            return;
        }

        if (null == values) {
            return;
        }

        if (0 == values.size()) {
            return;
        }

        // Axis labels wait for a band computation, so they use the same padded scale as the chart
        // body.
        if (null == maSeries) {
            return;
        }

        /* draw price labels */
        this.drawGuideLabels(
                canvas,
                false,
                false,
                Boolean.FALSE,
                paddedHigh,
                paddedLow,
                paddingFactor);
    }
}
