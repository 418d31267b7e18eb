/*
 * Chart of a margin balance series and its day-over-day change. The constructor picks a data
 * source field id, decimal places and label from the indicator key; setData decides whether the
 * current symbol and history can show the chart and subscribes to that field; onReady builds the
 * balance list once subscribed data, quotes and x positions are all present. computeDiffs turns
 * that list into balanceValues and dailyDiffs, and computeBounds derives a symmetric range for the
 * diffs and a separate scale for the balance line over the visible startIndex..endIndex window.
 * drawMain paints diffs as bars and balances as a line, while drawTooltip, drawPointLabel and
 * drawAxis read the same two series and bounds.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RemainChart extends IndicatorChart {
    protected int lineWidth = 3;
    /**
     * Vertical range of the daily-difference bars; computeBounds sets lowerBound to the negative
     * of upperBound.
     */
    protected double upperBound = 0;
    protected double lowerBound = 0;
    /**
     * Vertical range of the balance line, kept separate from the bar range so the line is scaled
     * to the balances themselves rather than to their changes.
     */
    protected double scaleUpper = 1.0;
    protected double scaleLower = 0;

    /**
     * dailyDiffs[i] is balance[i] - balance[i-1], with 0 at index 0; both series are indexed like
     * the quote points.
     */
    private ValueSeries dailyDiffs = new ValueSeries();
    private ValueSeries balanceValues = new ValueSeries();

    /**
     * Balance per quote point from buildSeries; null until onReady builds it, and reset to null by
     * setData.
     */
    private ArrayList<Double> remainList = null;
    // data source field id of the balance series
    private int key;
    /**
     * Digits kept when the tooltip and point label round values.
     */
    private int decimalPlaces =0;

    /**
     * Any key other than the first two falls into the last branch, using its field id and 2
     * decimal places.
     */
    public RemainChart(Context context,String indicatorKey){
        super(context,"","");
        String label;
        if(indicatorKey.equals("TA_IDCT_FINANCE_REMAIN_CHART")) {
            this.key = 1736;
            this.decimalPlaces = 0;
            label = "融資餘額";
        }else if(indicatorKey.equals("TA_IDCT_FINANCEBILL_REMAIN_CHART")) {
            this.key = 1741;
            this.decimalPlaces = 0;
            label = "融券餘額";
        } else {
            this.key = 1790;
            this.decimalPlaces = 2;
            label = "大盤融資餘額";
        }
        this.setDecimals(this.decimalPlaces);
        setLabels(indicatorKey,label);
    }

    /**
     * Reads remainList by quote index, so it must only run when the list holds exactly
     * quote.getCount() entries, as onReady checks. Example: balances 100, 120, 90 give diffs 0,
     * 20, -30.
     */
    private void computeDiffs() {
        balanceValues.clear();
        dailyDiffs.clear();

        int count = this.quote.getCount();
        double last = 0;
        for(int i=0;i<count;++i){
            double f = this.remainList.get(i);
            balanceValues.add(f);
            if(i!=0) {
                dailyDiffs.add(f - last);
            }else {
                dailyDiffs.add(0.0);
            }
            last = f;
        }
    }

    private void computeBounds() {
        if(dailyDiffs.size()==0) return;

        // A visible window outside the quote points leaves the previous bounds unchanged.
        if(this.startIndex > this.quote.getCount()-1 || this.startIndex < 0 || endIndex > quote.getCount()-1 || endIndex < 0) return;
        double max = ChartMath.maxOf(this.dailyDiffs,this.startIndex,this.endIndex);
        double min = ChartMath.minOf(this.dailyDiffs,this.startIndex,this.endIndex);
        // The larger magnitude of max and min makes the bar range symmetric around zero. Example:
        // diffs from -30 to 20 give 30, grown by 10% to 33, so bars span -33..33.
        double offset = Math.abs(min) > max ? Math.abs(min) : max;

        // Small offsets get a fixed 0.1 margin and larger ones a 10% margin, so an all-zero window
        // still gets -0.1..0.1 instead of a zero span.
        if(offset < 1.0) offset += 0.1;
        else
            offset*=1.1;

        upperBound = offset * 1.0;
        lowerBound = offset * -1.0;

        max = ChartMath.maxOf(this.balanceValues,this.startIndex,this.endIndex);
        min = ChartMath.minOf(this.balanceValues,this.startIndex,this.endIndex);
        // Example: balances from 90 to 120 give offset 120, grown to 132; scaleLower becomes 90 -
        // 13.2 = 76.8, so the line spans 76.8..132.
        offset = Math.abs(min) > max ? Math.abs(min) : max;

        if(offset < 1.0) offset += 0.1;
        else
            offset*=1.1;

        scaleUpper = offset;
        scaleLower = min - offset * 0.1;
    }

    @Override
    public void setData(QuoteSeries quote, QuoteHistory history, Subscription subs) {
        super.setData(quote,history,subs);

        // Dropping the previous list makes onReady rebuild it for the new quote.
        if(this.remainList !=null){
            this.remainList.clear(); this.remainList = null;
        }
        dailyDiffs.clear();
        balanceValues.clear();

        // unsupported is recomputed on every call, and each rejecting branch returns before
        // subscribing.
        this.unsupported = false;
        if( history != null ) {
            if (!history.isSupported()) {
                unsupported = true;
                return;
            }

            // Non-realtime history rejects only the index key; realtime history is accepted only
            // for an index symbol showing the index key, and every other realtime case is
            // rejected.
            if (!history.isRealtime()) {
                // super.key is the indicator key string inherited from IndicatorChart, while
                // this.key is the numeric field id.
                if(super.key.equals("TA_IDCT_INDEX_MARGIN_REMAIN_CHART")) {
                    unsupported = true;
                    return;
                }
            }
            else if( quote.isIndexSymbol()) {
                if( !super.key.equals("TA_IDCT_INDEX_MARGIN_REMAIN_CHART")){
                    unsupported = true;
                    return;
                }
            }else {
                unsupported = true;
                return;
            }
            // The balance data arrives later; onReady checks dataSource.getCount(this.key) before
            // using it.
            this.dataSource.requestSubscribe(this.key);

        }else {
            unsupported = true;
        }
    }

    @Override
    protected void onReady() {
        // Any missing input returns early and leaves the series empty, so the draw methods return
        // without painting.
        if( unsupported) return;
        if(this.quote.getCount()==0) return;
        if(this.dataSource.getCount(this.key)==0) return;
        if(this.values ==null || values.size()==0) return;

        // Built once after each setData; later onReady calls reuse the list.
        if(this.remainList == null)
            this.remainList = buildSeries(key,false,true);

        if(this.remainList!=null) {
            int count = quote.getCount();
            // A list whose length differs from the quote count is not used, since computeDiffs
            // reads it by quote position.
            if(count == this.remainList.size()) {
                this.computeDiffs();
                this.computeBounds();
            }
        }
    }

    @Override
    protected void onNoData() {
        if( unsupported) return;
        // Recomputes bounds from the existing series; computeBounds returns at once when
        // dailyDiffs is empty.
        this.computeBounds();
    }

    @Override
    public void drawMain(Canvas canvas) {
        if( unsupported) return;
        if(this.dailyDiffs.size()==0) return;
        if(this.values ==null || values.size()==0) return;

        Rect bounds =this.getBounds();
        // Bars are drawn against zero in the symmetric diff range first, then the balance line
        // with its own scale, so the line is painted over the bars.
        ChartPainter.drawRangeBars(canvas, this.paint,  0.0, bounds,
                this.values, this.startIndex, this.endIndex,
                this.upperBound, this.lowerBound, this.dailyDiffs);

        ChartPainter.drawLineSeries(canvas, this.paint, TaChartConstants.yellowColor, bounds,
                this.values, this.startIndex, this.endIndex,
                this.scaleUpper, this.scaleLower, this.balanceValues,
                (float) 1.8);
    }

    @Override
    public void drawTooltip(Canvas canvas, int index) {
        if(this.quote.getCount()==0) return;
        if(this.values ==null || values.size()==0) return;
        if( this.dailyDiffs.size()==0) return;

        float fixedLeft = this.getTextX()+10;

        float fixedTop = this.getTextY();

        StringBuffer buffer = new StringBuffer();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(this.dpToPx(11));

        //header line
        float textHeight = this.dpToPx(11);
        float currentLeft =  fixedLeft;

        // index counts from the visible window's first point, so startIndex is added to reach the
        // series position.
        double dailyDiff = this.dailyDiffs.get(this.startIndex+index);
        // HALF_UP at decimalPlaces rounds the exact binary value, e.g. 1234.6 with 0 places shows
        // as 1235.
        BigDecimal diff = (new BigDecimal(dailyDiff)).setScale(this.decimalPlaces,BigDecimal.ROUND_HALF_UP);
        buffer.setLength(0);
        buffer.append("前日差額:");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);
        currentLeft += paint.measureText(buffer.toString());

        buffer.setLength(0);
        buffer.append(diff.toString());
        // Rises are colored red, falls green and no change white.
        if(dailyDiff>0)
            paint.setColor(Color.RED);
        else if(dailyDiff<0)
            paint.setColor(Color.GREEN);
        else
            paint.setColor(Color.WHITE);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);
        currentLeft += paint.measureText(buffer.toString());


        buffer.setLength(0);
        buffer.append("餘額:");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);
        currentLeft += paint.measureText(buffer.toString());

        double balance = this.balanceValues.get(this.startIndex+index);
        BigDecimal value = (new BigDecimal(balance)).setScale(this.decimalPlaces,BigDecimal.ROUND_HALF_UP);
        buffer.setLength(0);
        buffer.append(value.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);
    }

    @Override
    public void drawPointLabel(Canvas canvas, int index, float deltaX) {
        if(this.quote.getCount()==0) return;
        if(this.values ==null || values.size()==0) return;
        if(this.dailyDiffs.size()==0) return;

        int intervalTop = this.getTop();
        int intervalBottom = this.getBottom();
        double dailyDiff = this.dailyDiffs.get(this.startIndex+index);
        BigDecimal ratio = (new BigDecimal(dailyDiff)).setScale(this.decimalPlaces,BigDecimal.ROUND_HALF_UP);
        String text = ratio.toString();
        // The diff is mapped between upperBound at getTop() and lowerBound at getBottom() to get
        // the tag position, which drawTag uses together with values.elementAt(index).
        float fixedLeft = ChartMath.interpolateX(intervalTop,intervalBottom,this.upperBound,this.lowerBound,dailyDiff);
        drawTag(canvas, values.elementAt(index), fixedLeft, text);
    }

    @Override
    public void drawAxis(Canvas canvas) {
        if(this.quote.getCount()==0) return;
        if(this.values ==null || values.size()==0) return;
        // Axis labels come from the diff range, not the balance scale.
        drawGuideLabels(canvas,
                true, true,Boolean.TRUE,this.upperBound,this.lowerBound,this.lineWidth);
    }
}
