/*
 * Draws a candlestick price chart over the moving-average chart it extends, reusing the parent's
 * values list, startIndex/endIndex window and upperBound/lowerBound scale. The background pass
 * hands the bars and their labels to ChartPainter, the foreground pass lays a gradient fill over
 * the same window, and the point label tags the point at the given index with its column-3 value;
 * the last two draw nothing while the quote or values are empty.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;

public class CandlestickChart extends MovingAverageKChart {

    public CandlestickChart(Context context, SharedPreferences preferences) {
        super(context, "TA_IDCT_K_CHART", "K線圖", preferences);
    }

    @Override
    protected void drawBackground2(Canvas canvas) {

        Rect bound = this.getBounds();

        ChartPainter.drawBarsWithLabels(context, canvas, paint, bound, this.values, startIndex, endIndex, upperBound, lowerBound, quote, info, isSettingsEnabled());
    }

    @Override
    public void drawForeground(Canvas canvas) {
        //無報價時不繪製
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不繪製
        if(this.values == null || this.values.size() == 0) {
            return;
        }

        Rect bound = this.getBounds();

        int[] colors = getColors();
        ChartPainter.drawGradientFill(canvas, paint, colors, bound, this.values, startIndex, endIndex, upperBound, lowerBound, quote, isSettingsEnabled());
    }

    @Override
    public void drawPointLabel(Canvas canvas, int index, float x) {

        //無報價時不繪製
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不繪製
        if(this.values == null || this.values.size() == 0) {
            return;
        }

        int top = getTop();
        int left = getBottom();
        // index counts from the left edge of the visible window, so startIndex is added to reach
        // the bar in the full quote.
        double mFiveData = getValue(startIndex + index, 3);
        String info = getValueString(startIndex + index, 3);
        float y = ChartMath.interpolateX(top, left, upperBound, lowerBound, mFiveData);
        drawTag(canvas, this.values.elementAt(index), y, info);
    }
}
