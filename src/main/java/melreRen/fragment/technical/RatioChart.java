/*
 * Draws a chart from a second data set, id 1719, against getValue with period 2 of the quote. Mode
 * 0 draws the raw values as coloured bars with no decimals; mode 1 draws each raw value divided by
 * that quote value as a yellow step line with three decimals. setData resets state and subscribes
 * to the data set. onReady waits until that set has entries, builds closes once, computes both
 * series and then the limit. The draw and axis methods all use that limit.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.math.BigDecimal;
import java.util.ArrayList;

import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;

public class RatioChart extends IndicatorChart {

    protected int lineWidth = 5;

    /**
     * Both series are indexed like the quote: raw values from closes, and each divided by
     * getValue(i, period).
     */
    private ValueSeries seriesRaw = new ValueSeries();
    private ValueSeries seriesRatio = new ValueSeries();
    /**
     * limit is the top of the vertical scale; computeLimit always sets the bottom, limitOffset, to
     * 0.
     */
    private double limit = 0, limitOffset = 0;
    private int period = 2;
    private int mode = 0, decimals2 = 0;

    /**
     * Built from data set 1719 on the first onReady after setData, then reused until setData
     * clears it.
     */
    private ArrayList<Double> closes = null;

    public RatioChart(Context context, String key) {
        super(context, "", "");

        String tag = "";
        // Only this key selects mode 0 with whole-number output; any other key gives mode 1 with
        // three decimals.
        if (key.equals("TA_IDCT_OFS_CHART")) {
            decimals2 = 0;
            mode = 0;
            tag = "當沖張數";
        } else {
            decimals2 = 3;
            mode = 1;
            tag = "當沖比";
        }
        this.setDecimals(decimals2);
        this.setLabels(key, tag);
    }

    private void computeLimit() {

        // check range
        int len = quote.getCount() - 1;
        // If either visible index lies outside the quote, the previous limit is kept.
        if (startIndex > len || startIndex < 0)
            return;
        if (endIndex > len || endIndex < 0)
            return;

        double tmp = 0;
        // Mode 0 adds 0.1 below 1 and 10% otherwise, so 0.5 becomes 0.6 and 50 becomes 55; mode 1
        // scales the ratio peak by 1.05, so 0.4 becomes 0.42.
        if (mode == 0) {
            tmp = ChartMath.maxOf(seriesRaw, startIndex, endIndex);
            if (tmp < 1)
                tmp = tmp + 0.1;
            else
                tmp = tmp * 1.1;
        } else {
            tmp = ChartMath.maxOf(seriesRatio, startIndex, endIndex);
            tmp = tmp * 1.05;
        }
        tmp = 1 * tmp;

        limit = tmp;
        limitOffset = 0;
    }

    private void computeSeries() {

        seriesRaw.clear();
        seriesRatio.clear();
        int len = quote.getCount();
        for (int i = 0; i < len; i++) {
            // closes must hold at least as many entries as the quote, since it is read at every
            // quote index.
            double tmp1 = closes.get(i);
            seriesRaw.add(tmp1);
            double tmp2 = getValue(i, period);
            // A zero divisor yields 0, keeping one entry per bar; otherwise 300 over 1200 gives
            // 0.25.
            if (tmp2 != 0)
                seriesRatio.add(tmp1 / tmp2);
            else
                seriesRatio.add(0);
        }
    }

    @Override
    public void setData(QuoteSeries series, QuoteHistory history, Subscription sub) {

        super.setData(series, history, sub);
        // The cached list is dropped so the next onReady rebuilds it for the new data.
        if (closes != null) {
            closes.clear();
            closes = null;
        }
        seriesRaw.clear();
        seriesRatio.clear();
        unsupported = false;
        if (history != null) {
            // Only a history that is not realtime and is supported subscribes and stays usable; a
            // realtime or unsupported history, or none, marks the chart unsupported.
            if (!history.isRealtime() && history.isSupported()) {
                dataSource.requestSubscribe(1719);
                return;
            }
            unsupported = true;
            return;
        }
        unsupported = true;
    }

    @Override
    protected void onReady() {

        if (unsupported)
            return;
        if (quote.getCount() == 0)
            return;

        int id = 1719;
        // Nothing is computed until the subscribed data set has entries.
        if (dataSource.getCount(id) == 0) {
            return;
        }
        if (values == null || values.size() == 0)
            return;

        if (closes == null)
            closes = buildSeries(id, true, true);

        computeSeries();
        computeLimit();
    }

    @Override
    protected void onReadyCount(int index) {

        if (unsupported)
            return;
        // Only the scale is recomputed here; the series keep what onReady last computed.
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

        Rect bounds = getBounds();

        // The mode picks the drawing, and both drawings share the limit scale.
        if (mode == 0) {
            ChartPainter.drawColoredBarsWithSeries(canvas, paint, values, startIndex, endIndex, bounds, limit, limitOffset, seriesRaw, quote, isSettingsEnabled());
        } else {
            ChartPainter.drawStepLine(canvas, paint, TaChartConstants.yellowColor, bounds, values, startIndex, endIndex, limit, limitOffset, seriesRatio, 2.6f);
        }
    }

    @Override
    public void drawTooltip(Canvas canvas, int index) {

        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;

        if (seriesRatio.size() == 0)
            return;

        float x = getTextX() + 10;
        float y = getTextY();
        String str = null;
        float width = 0;
        StringBuffer sb = new StringBuffer();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(11));

        // 當沖
        double value = seriesRaw.get(startIndex + index);
        // The raw value is rounded half up to a whole number and the ratio below to three places,
        // whatever the mode.
        BigDecimal bd1 = new BigDecimal(value).setScale(0, java.math.BigDecimal.ROUND_HALF_UP);
        sb.setLength(0);
        sb.append("當沖:");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(sb.toString(), 0 + x, y + dpToPx(11), paint);
        width = paint.measureText(sb.toString());
        x = x + width;

        sb.setLength(0);
        sb.append(bd1.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(sb.toString(), 0 + x, y + dpToPx(11), paint);
        width = paint.measureText(sb.toString());
        x = x + width;


        // 比
        sb.setLength(0);
        sb.append("比:");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(sb.toString(), x, y + dpToPx(11), paint);
        width = paint.measureText(sb.toString());
        x = x + width;

        value = seriesRatio.get(startIndex + index);
        bd1 = new BigDecimal(value).setScale(3, java.math.BigDecimal.ROUND_HALF_UP);

        sb.setLength(0);
        sb.append(bd1.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(sb.toString(), x, y + dpToPx(11), paint);
        width = paint.measureText(sb.toString());
        x = x + width;

        // 總量
        sb.setLength(0);
        sb.append("總量:");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(sb.toString(), x, y + dpToPx(11), paint);
        width = paint.measureText(sb.toString());
        x = x + width;

        // The third figure is the text for the same period argument used as the ratio's divisor.
        str = getValueString(startIndex + index, 2);
        sb.setLength(0);
        sb.append(str);
        paint.setColor(Color.WHITE);
        canvas.drawText(sb.toString(), x, y + dpToPx(11), paint);
    }

    @Override
    public void drawPointLabel(Canvas canvas, int index, float pointRadius) {

        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;

        float x = 0;
        int top = getTop();
        int bottom = getBottom();

        double size = 0;
        // The tag follows the mode, showing the series drawMain draws, rounded to decimals2.
        if (mode == 0)
            size = seriesRaw.get(startIndex + index);
        else
            size = seriesRatio.get(startIndex + index);
        BigDecimal bd = new BigDecimal(size).setScale(decimals2, java.math.BigDecimal.ROUND_HALF_UP);
        String str = bd.toString();
        x = ChartMath.interpolateX(top, bottom, limit, limitOffset, size);

        drawTag(canvas, values.elementAt(index), x, str);
    }

    @Override
    public void drawAxis(Canvas canvas) {

        if (quote.getCount() == 0)
            return;
        if (values == null || values.size() == 0)
            return;

        drawGuideLabels(canvas, false, false, false, limit, limitOffset, lineWidth);
    }
}
