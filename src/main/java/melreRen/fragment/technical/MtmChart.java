/*
 * Builds a momentum indicator from the quote and draws it. For each bar it takes the percentage
 * change of getValue column 3 against the bar periods[0] steps earlier. It then takes a trailing
 * mean of those changes over periods[1] bars. The changes are drawn as range bars and the mean as
 * a yellow line. onInit reads both periods and calls onReady, which, once quote and values hold
 * data, runs computeSeries and then updateRange; onReadyCount repeats that pair, and the draw
 * methods read the shared series, range and startIndex.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.math.BigDecimal;

public class MtmChart extends IndicatorChart {

    protected SharedPreferences prefs;
    protected int lineWidth = 3;
    protected double rangeMax = 100, rangeMin = 0;

    /**
     * Index 0 holds the percentage changes and index 1 their trailing mean, one entry per quote
     * bar.
     */
    private ValueSeries[] series = null;
    /**
     * Index 0 is the look-back distance and index 1 the averaging length; onInit may replace both
     * and turns 0 into 1.
     */
    private int[] periods = {10, 10};

    public MtmChart(Context context, SharedPreferences preferences) {
        super(context, "TA_IDCT_MTM_CHART", "MTM");
        this.prefs = preferences;
        int count = periods.length;
        // The series exist before onInit runs, because onInit ends in onReady; onReady returns
        // early while quote is still null.
        series = new ValueSeries[count];
        for (int i = 0; i < count; i++) {
            series[i] = new ValueSeries();
        }
        onInit();
    }

    private void computeSeries() {

        if (quote.getCount() == 0)
            return;
        int count = periods.length;
        int total = quote.getCount();

        // Both series are emptied first because the compute steps append, so entry i lines up with
        // quote bar i only when filling starts from zero.
        for (int i = 0; i < count; i++) {
            series[i].clear();
        }
        for (int i = 0; i < total; i++) {
            computeMomentum(i);
        }
        // The means need a second pass since computeAverage reads series[0] up to index i.
        for (int i = 0; i < total; i++) {
            computeAverage(i);
        }
    }

    // percentage change against the value one period earlier
    private void computeMomentum(int index) {

        if (quote.getCount() == 0)
            return;
        // The look-back is clamped at 0: with periods[0] = 10 and index 3 the change is taken
        // against bar 0, and bar 0 against itself gives 0.
        int range = index - periods[0] < 0 ? 0 : index - periods[0];
        double value = 0;
        double prev = getValue(range, 3);
        // A zero earlier value yields 0 rather than a division, but one entry is still appended.
        // Example: 110 against 100 gives (110 - 100) * 100 / 100 = 10.
        if (prev != 0) {
            value = (getValue(index, 3) - prev) * 100 / prev;

            series[0].add(value);
        } else {
            series[0].add(value);
        }
    }

    private void computeAverage(int index) {

        if (quote.getCount() == 0)
            return;
        // The window is the last periods[1] entries up to index, clamped at 0, and len counts only
        // those. Example: periods[1] = 10 and index 3 give range 0 and len 4, averaging the first
        // four changes.
        int range = index - periods[1] + 1 < 0 ? 0 : index - periods[1] + 1;
        int len = index - range + 1;
        double sum = 0;
        for (int i = range; i <= index; i++) {
            sum += series[0].get(i);
        }
        series[1].add(sum / len);
    }

    private void updateRange() {

        rangeMax = 100;
        rangeMin = 0;
        // Only the visible change series sets the scale, and its larger absolute extreme becomes
        // both bounds: max 8 and min -12 give 12 and -12, so zero stays centred.
        double tmpMax = ChartMath.maxOf(series[0], startIndex, endIndex);
        double tmpMin = ChartMath.minOf(series[0], startIndex, endIndex);
        if (tmpMax < 0)
            tmpMax *= -1;
        if (tmpMin < 0)
            tmpMin *= -1;
        if (tmpMax > tmpMin) {
            rangeMax = tmpMax;
            rangeMin = -tmpMax;
        } else {
            rangeMax = tmpMin;
            rangeMin = -tmpMin;
        }
    }

    @Override
    public void onInit() {

        if (prefs != null) {
            periods[0] = prefs.getInt("TA_IDCT_MTM_CHART", 10);
            periods[1] = prefs.getInt("TA_IDCT_MTM_CHART_MA", 10);
        }
        if (periods[0] == 0)
            periods[0] = 1;
        if (periods[1] == 0)
            periods[1] = 1;
        onReady();
    }

    @Override
    protected void onReady() {

        if (quote == null)
            return;
        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;

        computeSeries();
        updateRange();
    }

    @Override
    protected void onReadyCount(int index) {

        computeSeries();
        updateRange();
    }

    @Override
    protected void onNoData() {

        updateRange();
    }

    @Override
    public void drawMain(Canvas canvas) {

        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;
        if (series == null)
            return;
        Rect bounds = getBounds();

        ChartPainter.drawRangeBars(canvas, paint, 0, bounds, values, startIndex, endIndex, rangeMax, rangeMin, series[0]);
        ChartPainter.drawLineSeries(canvas, paint, TaChartConstants.yellowColor, bounds, values, startIndex, endIndex, rangeMax, rangeMin, series[1], 1.8f);
    }

    @Override
    public void drawTooltip(Canvas canvas, int index) {

        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;
        if (series == null)
            return;

        float x = getTextX() + 10;
        float y = getTextY();
        float width = 0;
        StringBuffer sb = new StringBuffer();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(11));

        // MTM
        double value = series[0].get(startIndex + index);
        // BigDecimal takes the exact binary value of the double and rounds it half up to two
        // places, so 1.005 shows as 1.00.
        BigDecimal bd1 = new BigDecimal(value).setScale(2, java.math.BigDecimal.ROUND_HALF_UP);
        sb.setLength(0);
        sb.append("MTM").append(periods[0]).append(":");
        paint.setColor(Color.WHITE);
        canvas.drawText(sb.toString(), 0 + x, y + dpToPx(11), paint);
        width = paint.measureText(sb.toString());
        x = x + width;

        sb.setLength(0);
        sb.append(bd1.toString()).append("%");
        // A positive change is red, a negative one green and zero white.
        if (value > 0)
            paint.setColor(Color.RED);
        else if (value < 0)
            paint.setColor(Color.GREEN);
        else
            paint.setColor(Color.WHITE);
        canvas.drawText(sb.toString(), 0 + x, y + dpToPx(11), paint);
        width = paint.measureText(sb.toString());
        x = x + width;

        // MTM_MA
        sb.setLength(0);
        sb.append("MTM_MA").append(periods[1]).append(":");
        paint.setColor(Color.WHITE);
        canvas.drawText(sb.toString(), x, y + dpToPx(11), paint);
        width = paint.measureText(sb.toString());
        x = x + width;

        value = series[1].get(startIndex + index);
        bd1 = new BigDecimal(value).setScale(2, java.math.BigDecimal.ROUND_HALF_UP);
        sb.setLength(0);
        sb.append(bd1.toString()).append("%");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(sb.toString(), x, y + dpToPx(11), paint);
    }

    @Override
    public void drawPointLabel(Canvas canvas, int index, float pointRadius) {

        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;
        if (series == null)
            return;

        float x = 0;

        int top = getTop();
        int bottom = getBottom();
        // The tag shows the mean, not the change, placed by interpolateX within top and bottom for
        // the current range.
        double size = series[1].get(startIndex + index);
        BigDecimal bd = new BigDecimal(size).setScale(2, java.math.BigDecimal.ROUND_HALF_UP);
        String str = bd.toString();
        x = ChartMath.interpolateX(top, bottom, rangeMax, rangeMin, size);

        drawTag(canvas, values.elementAt(index), x, str);
    }

    @Override
    public void drawAxis(Canvas canvas) {

        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;

        drawGuideLabels(canvas, true, true, true, rangeMax, rangeMin, lineWidth);
    }
}
