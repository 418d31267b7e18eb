/*
 * Chart of the ratio of the short-selling balance to the financing balance. setData subscribes to
 * both balance fields only for supported, non-realtime history; onReady builds both lists once
 * data, quotes and x positions are present; computeRatios fills three parallel series indexed like
 * the quote points. updateBounds sets the vertical range from the ratios in the visible
 * startIndex..endIndex window. drawMain draws the ratio as a step line, drawTooltip shows the
 * ratio and both balances for the pointed index, and drawPointLabel and drawAxis use the same
 * bounds.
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

public class TrustRatioChart extends IndicatorChart {
    protected int lineWidth = 4;
    /**
     * Vertical range of the ratio line, set by updateBounds and 0 until then.
     */
    protected double upperBound = 0;
    protected double lowerBound = 0;
    protected double scaleUpper = 1.0;
    protected double scaleLower = 0;

    /**
     * Parallel series: index i holds the financing balance, the short-selling balance and their
     * ratio for quote point i.
     */
    private ValueSeries financeValues = new ValueSeries();
    private ValueSeries securityValues = new ValueSeries();
    private ValueSeries ratioValues = new ValueSeries();

    /**
     * Lists from buildSeries; null until onReady builds them, and reset to null by setData.
     */
    private ArrayList<Double> financeList = null;
    private ArrayList<Double> securityList = null;

    public TrustRatioChart(Context context){
        super(context,"TA_IDCT_TRUST_RATIO_CHART","券資比");
        this.setDecimals(2);
    }

    /**
     * Example: ratios from 0.2 to 0.5 give offset 0.5, upperBound 0.525 and lowerBound 0.2 -
     * 0.02625 = 0.17375.
     */
    private void updateBounds(){
        if( unsupported) return;
        if(ratioValues.size() == 0) return;

        // A visible window outside the quote points keeps the previous bounds.
        if(this.startIndex > this.quote.getCount()-1 || this.startIndex < 0 || endIndex > quote.getCount()-1 || endIndex < 0) return;
        double max = ChartMath.maxOf(this.ratioValues,this.startIndex,this.endIndex);
        double min = ChartMath.minOf(this.ratioValues,this.startIndex,this.endIndex);

        double offset = Math.abs(min) > max ? Math.abs(min) : max;
        upperBound = offset *  1.05;
        lowerBound = min - upperBound * 0.05;
    }

    /**
     * Reads both lists by quote index, so it must only run when each holds quote.getCount()
     * entries, as onReady checks.
     */
    private void computeRatios() {
        financeValues.clear();
        securityValues.clear();
        ratioValues.clear();
        int count = this.quote.getCount();
        for(int i=0;i<count;++i){
            double f = this.financeList.get(i);
            financeValues.add(f);

            double s = this.securityList.get(i);
            securityValues.add(s);

            // A zero financing balance would divide by zero, so its ratio is stored as 0. Example:
            // short 300 and financing 1200 give 0.25.
            if(f!=0) {
                ratioValues.add(s/f);
            }else
                ratioValues.add(0.0);
        }
    }

    @Override
    public void setData(QuoteSeries quote, QuoteHistory history, Subscription subs) {
        super.setData(quote,history,subs);

        // Dropping the previous lists makes onReady rebuild them for the new quote.
        if(financeList!=null){
            financeList.clear(); financeList = null;
        }
        if(securityList!=null){
            securityList.clear(); securityList = null;
        }
        financeValues.clear();
        securityValues.clear();
        ratioValues.clear();

        this.unsupported = false;
        if( history != null ) {
            // Only supported, non-realtime history subscribes; everything else, including a null
            // history, sets unsupported.
            if( !history.isRealtime() && history.isSupported()) {
                // 1736: financing balance, 1741: short selling balance
                this.dataSource.requestSubscribe(1736);
                this.dataSource.requestSubscribe(1741);
            }else {
                this.unsupported =true;
            }
        }else {
            this.unsupported =true;
        }
    }

    @Override
    protected void onReady() {
        // Waits until both subscribed fields have data, then builds each list once after each
        // setData.
        if( unsupported) return;
        if(this.quote.getCount()==0) return;
        if(this.dataSource.getCount(1736)==0) return;
        if(this.dataSource.getCount(1741)==0) return;
        if(this.values ==null || values.size()==0) return;

        if(this.financeList == null)
            this.financeList = buildSeries(1736,true,true);

        if(this.securityList==null)
            this.securityList = buildSeries(1741,true,true);

        if(this.financeList!=null) {
            int count = quote.getCount();
            // The series are only rebuilt when both lists match the quote count.
            if(count == this.securityList.size() && count == this.financeList.size()) {
                this.computeRatios();
                this.updateBounds();
            }
        }
    }

    @Override
    protected void onNoData() {
        if( unsupported) return;
        // Recomputes bounds from the existing ratios; updateBounds returns at once when there are
        // none.
        this.updateBounds();
    }

    @Override
    public void drawMain(Canvas canvas) {
        if( unsupported) return;
        if(this.ratioValues.size()==0) return;
        if(this.values ==null || values.size()==0) return;
        Rect bounds =this.getBounds();
        // The ratio is drawn as a step line between upperBound and lowerBound.
        ChartPainter.drawStepLine(canvas, this.paint, TaChartConstants.yellowColor, bounds,
                this.values, this.startIndex, this.endIndex,
                this.upperBound, this.lowerBound, this.ratioValues,
                (float) 2.6);
    }

    @Override
    public void drawTooltip(Canvas canvas, int index) {
        if(this.quote.getCount()==0) return;
        if(this.values ==null || values.size()==0) return;
        if( this.ratioValues.size()==0) return;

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
        double rationValue = this.ratioValues.get(this.startIndex+index);
        // The ratio is always rounded to 2 places and the balances below to whole numbers, e.g.
        // 0.2549 shows as 0.25.
        BigDecimal ratio = (new BigDecimal(rationValue)).setScale(2,BigDecimal.ROUND_HALF_UP);
        buffer.setLength(0);
        buffer.append("券資比:");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);

        currentLeft += paint.measureText(buffer.toString());

        buffer.setLength(0);
        buffer.append(ratio.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);

        currentLeft += paint.measureText(buffer.toString());


        buffer.setLength(0);
        buffer.append("券:");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);

        currentLeft += paint.measureText(buffer.toString());

        double securityValue = this.securityValues.get(this.startIndex+index);
        BigDecimal security = (new BigDecimal(securityValue)).setScale(0,BigDecimal.ROUND_HALF_UP);
        buffer.setLength(0);
        buffer.append(security.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);

        currentLeft += paint.measureText(buffer.toString());

        buffer.setLength(0);
        buffer.append("資:");
        paint.setColor(TaChartConstants.yellowColor);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);

        currentLeft += paint.measureText(buffer.toString());

        double financeValue = this.financeValues.get(this.startIndex+index);
        BigDecimal finance = (new BigDecimal(financeValue)).setScale(0,BigDecimal.ROUND_HALF_UP);
        buffer.setLength(0);
        buffer.append(finance.toString());
        paint.setColor(Color.WHITE);
        canvas.drawText(buffer.toString(),currentLeft,fixedTop+textHeight,paint);

    }

    @Override
    public void drawPointLabel(Canvas canvas, int index, float deltaX) {
        if(this.quote.getCount()==0) return;
        if(this.values ==null || values.size()==0) return;
        if(this.ratioValues.size()==0) return;

        int intervalTop = this.getTop();
        int intervalBottom = this.getBottom();
        double rationValue = this.ratioValues.get(this.startIndex+index);
        BigDecimal ratio = (new BigDecimal(rationValue)).setScale(2,BigDecimal.ROUND_HALF_UP);
        String text = ratio.toString();
        // The ratio is mapped between upperBound at the top and lowerBound at the bottom to place
        // the tag.
        float fixedLeft = ChartMath.interpolateX(intervalTop,intervalBottom,this.upperBound,this.lowerBound,rationValue);
        drawTag(canvas, values.elementAt(index), fixedLeft, text);
    }

    @Override
    public void drawAxis(Canvas canvas) {
        if(this.quote.getCount()==0) return;
        if(this.values ==null || values.size()==0) return;
        // Axis labels use the same ratio bounds as the line.
        drawGuideLabels(canvas,
                false, false,Boolean.FALSE,this.upperBound,this.lowerBound,this.lineWidth);
    }
}
