/*
 * Computes an oscillator from two smoothed averages of column 3 and draws it as bars plus a yellow
 * line on a scale symmetric around zero. onReady and onReadyCount rebuild macdSeries for every
 * quote bar with computeMacd and then set yMax/yMin with computeBounds; onNoData only rescales.
 * The tooltip, point tag and axis all read macdSeries and that shared scale, offsetting
 * window-relative indexes by startIndex.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import java.math.BigDecimal;

public class MacdChart extends IndicatorChart {

    /**
     * Passed to drawGuideLabels when the axis is drawn.
     */
    protected int lineWidth = 3;
    protected double yMax = 100;
    protected double yMin = 0;

    /**
     * One value per quote bar; the first three bars hold 0.
     */
    protected ValueSeries macdSeries = new ValueSeries();

    public MacdChart(Context context) {
        super(context, "TA_IDCT_EVERUNION_MACD_CHART", "法人");
    }

    private void computeMacd() {

        macdSeries.clear();
        // Double.MIN_VALUE is the smallest positive double, not the most negative; here it marks
        // that the two averages have not been seeded yet.
        double ema12 = Double.MIN_VALUE;
        double ema26 = Double.MIN_VALUE;
        for(int i = 0; i < quote.getCount(); i++) {
            if(i < 3) {
                macdSeries.add(0.0);
            }
            else {
                // The short average covers bars i-1..i and the long one i-3..i, so bars before 3
                // would have no full long range and get 0 instead.
                double ema12Value = ChartMath.averageOf(3, quote, i - 1, i, isSettingsEnabled());
                double ema26Value = ChartMath.averageOf(3, quote, i - 3, i, isSettingsEnabled());
                // The first computed bar seeds both smoothed values; later bars blend the new
                // average in with weight 1/2 for the short one and 1/4 for the long one. Example:
                // previous long 100 and new long 104 give (104 + 300) / 4 = 101.
                if((ema12 == Double.MIN_VALUE) && (ema26 == Double.MIN_VALUE)) {
                    ema12 = ema12Value;
                    ema26 = ema26Value;
                }
                else {
                    ema12 = (ema12Value + ema12) / 2;
                    ema26 = (ema26Value + (ema26 * 3)) / 4;
                }
                // The gap is expressed in ten-thousandths of the long value: short 101 and long
                // 100 give (101 - 100) / 100 * 10000 = 100.
                double macdValue = (ema12 - ema26) / ema26 * 10000;
                macdSeries.add(macdValue);
            }
        }
    }

    private void computeBounds() {

        // A window reaching outside the quote bars leaves the previous yMax/yMin in place.
        if((quote.getCount() - 1 < startIndex) || (startIndex < 0) || (quote.getCount() - 1 < endIndex) || (endIndex < 0)) {
            return;
        }

        double max = ChartMath.maxOf(macdSeries, startIndex, endIndex);
        double min = ChartMath.minOf(macdSeries, startIndex, endIndex);
        // The largest magnitude sets a symmetric scale with 10% headroom: max 40 and min -60 give
        // 60, so the scale runs from -66 to 66.
        max = Math.abs(min) > max ? Math.abs(min) : max;
        yMax = max * 1.1;
        yMin = yMax * -1;
    }

    @Override
    protected void onReady() {

        //無報價時不計算
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不計算
        if(this.values == null || this.values.size() == 0) {
            return;
        }

        computeMacd();
        computeBounds();
    }

    @Override
    protected void onReadyCount(int bars) {
        computeMacd();
        computeBounds();
    }

    @Override
    protected void onNoData() {
        computeBounds();
    }

    @Override
    public void drawMain(Canvas canvas) {

        //無報價時不繪製
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不繪製
        if(this.values == null || this.values.size() == 0) {
            return;
        }

        //繪製MACD
        ChartPainter.drawRangeBars(canvas, paint, 0, getBounds(), this.values, startIndex, endIndex, yMax, yMin, macdSeries);
        ChartPainter.drawLineSeries(canvas, paint, TaChartConstants.yellowColor, getBounds(), this.values, startIndex, endIndex, yMax, yMin, macdSeries, -1f);
    }

    @Override
    public void drawTooltip(Canvas canvas, int index) {

        //無報價時不繪製
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不繪製
        if(this.values == null || this.values.size() == 0) {
            return;
        }

        float x = getTextX() + 10;
        float y = getTextY();

        //準備資訊
        StringBuffer info = new StringBuffer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(TaChartConstants.getDefaultFontSize());

        //繪製MACD
        double macd = macdSeries.get(startIndex + index);
        BigDecimal macdBd = new BigDecimal(macd).setScale(2, BigDecimal.ROUND_HALF_UP);
        info.setLength(0);
        info.append("法人");
        info.append(":");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(info.toString(), x, y + TaChartConstants.getDefaultFontSize(), paint);
        x += paint.measureText(info.toString());
        info.setLength(0);
        info.append(macdBd.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(info.toString(), x, y + TaChartConstants.getDefaultFontSize(), paint);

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
        // left receives the bottom edge; the value is mapped between top and that bottom with the
        // symmetric scale.
        int left = getBottom();
        double macd = macdSeries.get(startIndex + index);
        BigDecimal macdBd = new BigDecimal(macd).setScale(2, BigDecimal.ROUND_HALF_UP);
        String info = macdBd.toString();
        float y = ChartMath.interpolateX(top, left, yMax, yMin, macd);
        drawTag(canvas, this.values.elementAt(index), y, info);
    }

    @Override
    public void drawAxis(Canvas canvas) {

        //無報價時不繪製
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不繪製
        if(this.values == null || this.values.size() == 0) {
            return;
        }

        //繪製框線
        drawGuideLabels(canvas, true, true, Boolean.FALSE, yMax, yMin, lineWidth);
    }

}
