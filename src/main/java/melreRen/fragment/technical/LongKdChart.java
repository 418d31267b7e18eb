/*
 * Reuses the KD computation with a fixed long setup, a 20-bar RSV window and smoothing of 10 and
 * 5, with J and 3K-2D switched off so the scale stays at 0..100. Its drawing shades the area
 * between K and D beneath the two lines, and its tooltip shows K then D, both under the same
 * label, in the default font size.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.math.BigDecimal;

public class LongKdChart extends KdChart {
    public LongKdChart(Context context, SharedPreferences preferences) {
        super(context, "TA_IDCT_EVERUNION_KD_LONG_CHART", "長線波動", preferences);
        // Assigned after super returns, so it replaces whatever onInit read from preferences;
        // series built during construction used the earlier periods until the next onReady or
        // onReadyCount.
        periods   = new int[]{20, 10, 5, 0, 0};
    }

    @Override
    public void drawMain(Canvas canvas) {

        //無報價時不繪製
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不繪製
        if(this.values == null || this.values.size() == 0 || kSeries.size() == 0 || dSeries.size() == 0 || tripleKMinusDSeries.size() == 0 || jSeries.size() == 0) {
            return;
        }

        Rect bound = this.getBounds();

        //繪製KD線
        ChartPainter.drawBandFill(canvas, paint, bound, this.values, startIndex, endIndex, yMax, yMin, kSeries, dSeries);
        ChartPainter.drawLineSeries(canvas, paint, lineColors[0], bound, this.values, startIndex, endIndex, yMax, yMin, kSeries, -1f);
        ChartPainter.drawLineSeries(canvas, paint, lineColors[1], bound, this.values, startIndex, endIndex, yMax, yMin, dSeries, -1f);

    }

    @Override
    public void drawTooltip(Canvas canvas, int index) {

        //無報價時不繪製
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不繪製
        if(this.values == null || this.values.size() == 0 || kSeries.size() == 0 || dSeries.size() == 0 || tripleKMinusDSeries.size() == 0 || jSeries.size() == 0) {
            return;
        }

        float x = getTextX() + 10;
        float y = getTextY();

        //準備資訊
        StringBuffer info = new StringBuffer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(TaChartConstants.getDefaultFontSize());

        //繪製K
        double k = kSeries.get(startIndex + index);
        // K and D share one label text and are told apart by label color, yellow for K and orange
        // for D.
        BigDecimal kBd = new BigDecimal(k).setScale(2, BigDecimal.ROUND_HALF_UP);
        info.setLength(0);
        info.append("長線波動");
        info.append(":");
        paint.setColor(TaChartConstants.yellowColor);
        // The baseline sits one default font size below the text origin.
        canvas.drawText(info.toString(), x, y + TaChartConstants.getDefaultFontSize(), paint);
        x += paint.measureText(info.toString());
        info.setLength(0);
        info.append(kBd.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(info.toString(), x, y + TaChartConstants.getDefaultFontSize(), paint);
        x += paint.measureText(info.toString()) + 10;

        //繪製D
        double d = dSeries.get(startIndex + index);
        BigDecimal dBd = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP);
        info.setLength(0);
        info.append("長線波動");
        info.append(":");
        paint.setColor(TaChartConstants.orangeColor);
        canvas.drawText(info.toString(), x, y + TaChartConstants.getDefaultFontSize(), paint);
        x += paint.measureText(info.toString());
        info.setLength(0);
        info.append(dBd.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(info.toString(), x, y + TaChartConstants.getDefaultFontSize(), paint);
        x += paint.measureText(info.toString()) + 10;

    }
}
