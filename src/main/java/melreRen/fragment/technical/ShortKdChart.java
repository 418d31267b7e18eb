/*
 * Reuses the KD computation with a 30-bar RSV window and K and D smoothing of 8, with J and 3K-2D
 * switched off so the scale stays at 0..100. It draws the K and D lines and then arrow markers
 * that ChartPainter derives from both series, and its tooltip shows K then D under the same label
 * in the default font size.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.math.BigDecimal;

public class ShortKdChart extends KdChart {

    public ShortKdChart(Context context, SharedPreferences preferences) {
        super(context, "TA_IDCT_EVERUNION_KD_SHORT_CHART", "理財", preferences);
        // Set after super returns, replacing the periods onInit read from preferences; series
        // built during construction used the earlier periods until the next onReady or
        // onReadyCount.
        periods   = new int[]{30, 8, 8, 0, 0};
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
        ChartPainter.drawLineSeries(canvas, paint, lineColors[0], bound, this.values, startIndex, endIndex, yMax, yMin, kSeries, -1f);
        ChartPainter.drawLineSeries(canvas, paint, lineColors[1], bound, this.values, startIndex, endIndex, yMax, yMin, dSeries, -1f);
        // Markers come after the lines so they are painted over them.
        ChartPainter.drawArrowMarkers(canvas, paint, bound, this.values, startIndex, endIndex, yMax, yMin, kSeries, dSeries);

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

        // Items start 10 px right of the text origin, and each advances x by its label, its value
        // and a 10 px gap.
        float x = getTextX() + 10;
        float y = getTextY();

        //準備資訊
        StringBuffer info = new StringBuffer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(TaChartConstants.getDefaultFontSize());

        //繪製K
        double k = kSeries.get(startIndex + index);
        // Both items use one label text; the label color, yellow for K and orange for D, tells
        // them apart.
        BigDecimal kBd = new BigDecimal(k).setScale(2, BigDecimal.ROUND_HALF_UP);
        info.setLength(0);
        info.append("理財");
        info.append(":");
        paint.setColor(TaChartConstants.yellowColor);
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
        info.append("理財");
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
