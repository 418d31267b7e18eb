/*
 * Draws open-interest style averages over the quote. Up to three lines are switched on by
 * preferences, each a trailing mean over its own period. Behind the lines, coloured bars are drawn
 * from the quote itself. setData rejects types and categories the chart does not accept by setting
 * unsupported, which the compute hooks and drawMain check first. When supported, onReady and
 * onReadyCount run computeSeries and then computeLimit, and the drawing reads series, rangeMax and
 * rangeMin.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;

public class OiChart extends IndicatorChart {

    protected SharedPreferences prefs;
    protected int lineWidth = 3;


    private int[] periods = {5, 10, 20};
    /**
     * A disabled line gets a null series and is skipped when drawing and in the tooltip.
     */
    private boolean[] enabled3 = {true, true, false};
    private int[] colors = {TaChartConstants.yellowColor, TaChartConstants.orangeColor, TaChartConstants.cyanColor};

    private ValueSeries[] series = null;
    private double rangeMax = 0, rangeMin = 0;
    /**
     * Passed with quote to every ChartMath helper and to getValue, so it selects which figure all
     * lines and bars use.
     */
    private int window = 51;

    public OiChart(Context context, SharedPreferences preferences) {
        super(context, "TA_IDCT_OI_CHART", "OI");
        this.prefs = preferences;

        this.setDecimals(0);
        onInit();
    }

    private void computeLimit() {

        // check range
        int len = quote.getCount() - 1;
        // If either visible index lies outside the quote, the previous scale is kept.
        if (startIndex > len || startIndex < 0)
            return;
        if (endIndex > len || endIndex < 0)
            return;

        double tmp = ChartMath.maxOf(window, quote, startIndex, endIndex, isSettingsEnabled());
        // The visible peak gets 10% headroom and the floor stays 0: a peak of 200 gives a range of
        // 0 to 220.
        tmp = tmp * 1.1;

        rangeMax = tmp;
        rangeMin = 0;
    }

    private void computeSeries() {

        double value = 0;
        int size = quote.getCount();
        int count = periods.length;
        // The array is rebuilt on every call, so a line switched off since the last run ends up
        // null.
        series = new ValueSeries[count];
        for (int k = 0; k < count; k++) {
            if (enabled3[k]) {
                series[k] = new ValueSeries();
                for (int k2 = 0; k2 < size; k2++) {
                    // Bars before a full window get 0; with a period of 5, indexes 0 to 3 are 0
                    // and index 4 is the first mean, over indexes 0 to 4.
                    if (k2 < periods[k] - 1)
                        value = 0;
                    else
                        value = ChartMath.averageOf(window, quote, k2 - periods[k] + 1, k2, isSettingsEnabled());
                    series[k].add( value );
                }
            } else {
                series[k] = null;
            }
        }
    }

    private void drawLines(Canvas canvas) {

        Rect bounds = getBounds();
        int count = periods.length;
        for (int i = 0; i < count; i++) {
            ValueSeries vs = series[i];
            if (vs == null)
                continue;
            ChartPainter.drawLineSeries(canvas, paint, colors[i], bounds, values, startIndex, endIndex, rangeMax, rangeMin, vs, 1.6f);
        }
    }

    private void drawBaseline(Canvas canvas) {

        Rect bounds = getBounds();
        ChartPainter.drawColoredBars(canvas, paint, values, startIndex, endIndex, bounds, rangeMax, rangeMin, window, quote, isSettingsEnabled());
    }

    @Override
    public void setData(QuoteSeries series, QuoteHistory history, Subscription sub) {

        // The parameter series shadows the field, so the field is reset through this.series; with
        // it null, drawMain and the tooltip draw nothing until onReady recomputes.
        super.setData(series, history, sub);
        unsupported = false;
        this.series = null;
        rangeMax = 0;
        rangeMin = 0;
        if (series != null) {
            int type = series.getType();
            // Only type 1 or the listed categories pass; any other, or a period above 2, sets
            // unsupported, and onReady, onReadyCount, onNoData and drawMain then return early.
            if (!(type == 1 || series.getCategory() == 109 || series.getCategory() == 106 || series.getCategory() == 8 || series.getCategory() == 14)) {
                unsupported = true;
                return;
            }
            if (series.getPeriod() > 2) {
                unsupported = true;
            }
        }
    }

    @Override
    public void onInit() {

        if (prefs != null) {
            // The default 110 turns on the first two lines and the third off; 101 would enable the
            // first and third.
            int val = prefs.getInt("TA_IDCT_OI_CHART_SWITCH", 110);

            for (int i = 1; i <= 3; i++) {
                int k = i - 1;
                // Keys are numbered 1 to 3 while the arrays start at 0, hence k = i - 1; the
                // current period is the default.
                periods[k] = prefs.getInt("TA_IDCT_OI_CHART_MA" + i, periods[k]);
            }
            // each decimal digit of the switch value turns one average line on or off
            enabled3[0] = (val / 100 != 0);
            enabled3[1] = (val / 10 % 10 != 0);
            enabled3[2] = (val % 10 != 0);
        }
        onReady();
    }

    @Override
    protected void onReady() {

        if (quote == null)
            return;
        if (unsupported)
            return;
        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;

        computeSeries();
        computeLimit();
    }

    @Override
    protected void onReadyCount(int index) {

        if (unsupported)
            return;
        computeSeries();
        computeLimit();
    }

    @Override
    protected void onNoData() {

        if (unsupported)
            return;
        computeLimit();
    }

    @Override
    public void drawMain(Canvas canvas) {

        if (unsupported)
            return;
        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;
        if (series == null)
            return;

        // Bars go first so the average lines are painted over them.
        drawBaseline(canvas);
        drawLines(canvas);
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
        float y = getTextY() - 2;
        String str = null;
        float width = 0;
        StringBuffer sb = new StringBuffer();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(11));

        for (int i = 0; i < series.length; i++) {

            if (series[i] == null)
                continue;

            // The mean is cast to int, dropping any fraction, so 123.7 shows as 123; each entry
            // then moves x on by its text width plus 10.
            int size = (int) series[i].get(startIndex + index);
            sb.setLength(0);
            sb.append("OI").append(periods[i]).append(":");
            str = "" + size;
            paint.setColor(colors[i]);
            canvas.drawText(sb.toString(), 0 + x, y + dpToPx(11), paint);
            width = paint.measureText(sb.toString());
            x = x + width;

            paint.setColor(Color.WHITE);
            canvas.drawText(str, 0 + x, y + dpToPx(11), paint);
            width = paint.measureText(str);

            // advance x
            x = x + (width + 10);
        }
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

        // The tag shows the quote's own value for this bar, not an average, placed by interpolateX
        // in the 0-based range.
        double size = getValue(startIndex + index, window);
        String str = getValueString(startIndex + index, window);
        x = ChartMath.interpolateX(top, bottom, rangeMax, rangeMin, size);

        drawTag(canvas, values.elementAt(index), x, str);
    }

    @Override
    public void drawAxis(Canvas canvas) {

        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;

        drawGuideLabels(canvas, true, false, false, rangeMax, rangeMin, lineWidth);
    }
}
