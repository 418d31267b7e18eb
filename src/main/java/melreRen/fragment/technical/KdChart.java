/*
 * Computes the KD stochastic family for every quote bar and draws it as lines, a tooltip, a point
 * tag and axis labels. onInit reads three periods from preferences and calls onReady, which, like
 * onReadyCount, rebuilds all series with computeAll and then rescales with adjustBounds; onNoData
 * only rescales. The five series, the periods array and the yMax/yMin scale are shared state that
 * every draw method reads. Subclasses pass their own tag and label and can replace periods, whose
 * last two slots turn the J and 3K-2D outputs on when set to 1.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.math.BigDecimal;

public class KdChart extends IndicatorChart {

    /**
     * Passed to drawGuideLabels when the axis is drawn.
     */
    protected int lineWidth = 5;
    /**
     * Vertical scale shared by the lines, the point tag and the axis; adjustBounds keeps it at
     * 0..100 unless J or 3K-2D is switched on and leaves that range.
     */
    protected double yMax = 100;
    protected double yMin = 0;
    /**
     * drawMain takes the K, D and J line colors from slots 0, 1 and 2.
     */
    protected int[] lineColors = new int[]{
            TaChartConstants.yellowColor,
            TaChartConstants.orangeColor,
            TaChartConstants.cyanColor,
            Color.MAGENTA,
            TaChartConstants.periwinkleColor };

    /**
     * Rebuilt from scratch by computeAll with one entry per computed quote bar, so entry i belongs
     * to bar i and draw methods add startIndex to a window-relative index.
     */
    protected ValueSeries rsvSeries = new ValueSeries();
    protected ValueSeries kSeries = new ValueSeries();
    protected ValueSeries dSeries = new ValueSeries();
    protected ValueSeries jSeries = new ValueSeries();
    protected ValueSeries tripleKMinusDSeries = new ValueSeries();

    /**
     * Slot 0 is the RSV window, slots 1 and 2 the K and D smoothing divisors; slots 3 and 4 are
     * switches where 1 turns on J and 3K-2D respectively and any other value turns them off.
     */
    protected int[] periods   = new int[]{9, 3, 3, 1, 1};

    /**
     * When null, onInit leaves the periods array as it is.
     */
    protected SharedPreferences preferences;

    public KdChart(Context context, SharedPreferences preferences) {
        super(context, "TA_IDCT_KD_CHART","KD,J");
        this.preferences = preferences;

        onInit();
    }

    /**
     * Lets subclasses supply their own tag and label; onInit still runs with the inherited array
     * before a subclass constructor body can replace periods.
     */
    public KdChart(Context context, String tag, String label, SharedPreferences preferences) {
        super(context, tag,label);
        this.preferences = preferences;

        onInit();
    }


    /**
     * Bars must be computed in ascending order, because K and D at bar i are smoothed from the
     * entries at i-1.
     */
    private void computeAll() {

        rsvSeries.clear();
        kSeries.clear();
        dSeries.clear();
        jSeries.clear();
        tripleKMinusDSeries.clear();

        for(int i = 0; i < quote.getCount(); i++) {
            computeAt(i);
        }
    }

    private void adjustBounds() {

        // With both switches off only K and D are drawn, and they stay within 0..100 whenever each
        // RSV does, so a fixed scale is used.
        if(periods[periods.length - 1] != 1 && periods[periods.length - 2] != 1) {
            yMax = 100;
            yMin = 0;
        }
        else {
            yMax = 100;
            yMin = 0;
            // Example: if J and 3K-2D span -12..108 in the window, yMin becomes -13 and yMax 109;
            // a window that stays above 0 and below 100 keeps 0..100.
            double jMax = ChartMath.maxOf(jSeries, startIndex, endIndex);
            double jMin = ChartMath.minOf(jSeries, startIndex, endIndex);
            double tripleKMinusDMax = ChartMath.maxOf(tripleKMinusDSeries, startIndex, endIndex);
            double tripleKMinusDMin = ChartMath.minOf(tripleKMinusDSeries, startIndex, endIndex);
            double maxValue = tripleKMinusDMax > jMax ? tripleKMinusDMax : jMax;
            double minValue = tripleKMinusDMin < jMin ? tripleKMinusDMin : jMin;
            if(minValue > 0) {
                yMin = 0;
            }
            else
            {
                yMin = minValue - 1; //下緣多留一點空間
            }
            if(maxValue > yMax) {
                yMax = maxValue + 1; //上緣多留一點空間
            }
        }
    }

    /**
     * Appends bar atIndex to the series; the first n1-1 bars have no full window and get the
     * neutral 50 in all five series, which also seeds the K and D smoothing.
     */
    protected void computeAt(int atIndex) {
        int n1 = periods[0];
        int n2 = periods[1];
        int n3 = periods[2];
        if(atIndex < n1 - 1) {
            rsvSeries.add(50.0);
            kSeries.add(50.0);
            dSeries.add(50.0);
            jSeries.add(50.0);
            tripleKMinusDSeries.add(50.0);
            return;
        }

        // lowestValue holds the maximum of column 10 and highestValue the minimum of column 11
        // over the n1 bars ending at atIndex, so rsv places the close between that minimum (0) and
        // maximum (100). Example: minimum 20, maximum 30, close 25 gives (25-20)*100/(30-20) = 50.
        double lowestValue = ChartMath.maxOf(10, quote, atIndex - (n1 - 1), atIndex, isSettingsEnabled());
        double highestValue = ChartMath.minOf(11, quote, atIndex - (n1 - 1), atIndex, isSettingsEnabled());

        double closedValue = getValue(atIndex, 3);
        double rsv = 50;
        // A flat window would divide by zero, so rsv stays at 50.
        if(highestValue != lowestValue) {
            rsv = (closedValue - highestValue) * 100 / (lowestValue - highestValue);
        }
        rsvSeries.add(rsv);
        // K keeps (n2-1)/n2 of the previous K and adds 1/n2 of rsv: with n2 = 3, previous K 50 and
        // rsv 80 it becomes (50*2+80)/3 = 60. D smooths K the same way with n3.
        kSeries.add((kSeries.get(atIndex - 1) * (n2 - 1) + rsv) / n2);
        dSeries.add((dSeries.get(atIndex - 1) * (n3 - 1) + kSeries.get(atIndex)) / n3);
        // J and 3K-2D are appended only while their switch is 1, so with a switch off that series
        // holds just the warm-up entries.
        if(periods[periods.length - 2] == 1) {
            jSeries.add(3 * dSeries.get(atIndex) - 2 * kSeries.get(atIndex));
        }
        if(periods[periods.length - 1] == 1) {
            tripleKMinusDSeries.add(3 * kSeries.get(atIndex) - 2 * dSeries.get(atIndex));
        }
    }

    @Override
    public void onInit() {

        if(preferences != null) {
            periods[0] = preferences.getInt("TA_IDCT_KD_CHART1", 9);
            periods[1] = preferences.getInt("TA_IDCT_KD_CHART2", 3);
            periods[2] = preferences.getInt("TA_IDCT_KD_CHART3", 3);

            // A window of at least 2 makes bar 0 a warm-up bar, so every computed bar finds K and
            // D entries at atIndex-1.
            if(periods[0] <= 1) {
                periods[0] = 2;
            }
            // The smoothing periods are divisors in computeAt, so 0 is raised to 1, which makes K
            // equal rsv and D equal K.
            if(periods[1] == 0) {
                periods[1] = 1;
            }
            if(periods[2] == 0) {
                periods[2] = 1;
            }
        }

        // onInit runs from both constructors, so this call may find no quote yet; onReady then
        // returns without computing.
        onReady();
    }

    @Override
    protected void onReady() {

        //無報價時不計算
        if(quote == null) {
            return;
        }

        //無報價時不計算
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不計算
        if(this.values == null || this.values.size() == 0) {
            return;
        }

        computeAll();
        adjustBounds();
    }

    @Override
    protected void onReadyCount(int bars) {
        computeAll();
        adjustBounds();
    }

    @Override
    protected void onNoData() {
        adjustBounds();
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
        ChartPainter.drawLineSeries(canvas, paint, lineColors[0], bound, this.values, startIndex, endIndex, yMax, yMin, kSeries, 2f);
        ChartPainter.drawLineSeries(canvas, paint, lineColors[1], bound, this.values, startIndex, endIndex, yMax, yMin, dSeries, 2f);

        //繪製J
        if(periods[periods.length - 2] == 1) {
            ChartPainter.drawLineSeries(canvas, paint, lineColors[2], bound, this.values, startIndex, endIndex, yMax, yMin, jSeries, 2f);
        }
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

        // Items run left to right: each draws a colored label, then its value in white, and x
        // advances by both measured widths plus a 10 px gap.
        float x = getTextX() + 10;
        float y = getTextY();

        //準備資訊
        StringBuffer info = new StringBuffer();
        paint.reset();
        paint.setAntiAlias(true);
        // All text in this tooltip uses an 11dp size and baseline offset, unlike the subclasses,
        // which use TaChartConstants.getDefaultFontSize().
        paint.setTextSize(dpToPx(11));

        //繪製K
        double k = kSeries.get(startIndex + index);
        // BigDecimal(double) keeps the exact binary value before rounding half up to 2 places, so
        // a value written as 2.675, stored just below it, shows as 2.67.
        BigDecimal kBd = new BigDecimal(k).setScale(2, BigDecimal.ROUND_HALF_UP);
        info.setLength(0);
        info.append("K");
        info.append(periods[0]);
        info.append(":");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
        x += paint.measureText(info.toString());
        info.setLength(0);
        info.append(kBd.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
        x += paint.measureText(info.toString()) + 10;

        //繪製D
        double d = dSeries.get(startIndex + index);
        BigDecimal dBd = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP);
        info.setLength(0);
        info.append("D");
        info.append(periods[0]);
        info.append(":");
        paint.setColor(TaChartConstants.orangeColor);
        canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
        x += paint.measureText(info.toString());
        info.setLength(0);
        info.append(dBd.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
        x += paint.measureText(info.toString()) + 10;

        //繪製J或3K-2D
        if(periods[periods.length - 2] == 1) {
            double j = jSeries.get(startIndex + index);
            BigDecimal jBd = new BigDecimal(j).setScale(2, BigDecimal.ROUND_HALF_UP);
            info.setLength(0);
            info.append("J:");
            paint.setColor(TaChartConstants.cyanColor);
            canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
            x += paint.measureText(info.toString());
            info.setLength(0);
            info.append(jBd.toString());
            paint.setColor(Color.WHITE);
            canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
            x += paint.measureText(info.toString()) + 10;
        }
        if(periods[periods.length - 1] == 1) {
            double tripleKMinusD = tripleKMinusDSeries.get(startIndex + index);
            BigDecimal tripleKMinusDBd = new BigDecimal(tripleKMinusD).setScale(2, BigDecimal.ROUND_HALF_UP);
            info.setLength(0);
            info.append("3K-2D:");
            paint.setColor(TaChartConstants.cyanColor);
            canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
            x += paint.measureText(info.toString());
            info.setLength(0);
            info.append(tripleKMinusDBd.toString());
            paint.setColor(Color.WHITE);
            canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
            x += paint.measureText(info.toString()) + 10;
        }

        //繪製RSV
        double rsv = rsvSeries.get(startIndex + index);
        BigDecimal rsvBd = new BigDecimal(rsv).setScale(2, BigDecimal.ROUND_HALF_UP);
        info.setLength(0);
        info.append("RSV:");
        paint.setColor(TaChartConstants.cyanColor);
        canvas.drawText(info.toString(), x, y + dpToPx(11), paint);
        x += paint.measureText(info.toString());
        info.setLength(0);
        info.append(rsvBd.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(info.toString(), x, y + dpToPx(11), paint);

    }

    @Override
    public void drawPointLabel(Canvas canvas, int index, float x) {

        //無報價時不繪製
        if(quote.getCount() == 0) {
            return;
        }

        //無資料時不繪製
        if(this.values == null || this.values.size() == 0 || kSeries.size() == 0 || dSeries.size() == 0 || tripleKMinusDSeries.size() == 0 || jSeries.size() == 0) {
            return;
        }

        int top = getTop();
        // left receives the bottom edge; K is mapped between top and that bottom using the
        // yMax..yMin scale.
        int left = getBottom();
        double k = kSeries.get(startIndex + index);
        BigDecimal kBd = new BigDecimal(k).setScale(2, BigDecimal.ROUND_HALF_UP);
        String info = kBd.toString();
        float y = ChartMath.interpolateX(top, left, yMax, yMin, k);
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

        //繪製標籤
        drawGuideLabels(canvas, false, false, Boolean.FALSE, yMax, yMin, lineWidth);

    }

}
