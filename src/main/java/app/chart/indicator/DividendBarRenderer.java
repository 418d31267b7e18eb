/*
 * Draws a candlestick panel with dividend icons along its bottom edge. loadSettings rebuilds
 * markerMap from marketInfo's snapshot, but only when the symbol's period is 0. drawOverlay draws
 * each visible bar and tracks the highest high and lowest low for text labels. It also copies each
 * marker whose key matches a bar's field 32 into markers, with that bar's x and low y.
 * drawYAxisLabels then calls drawMarkers to draw those icons and any open bubble, canScrollTo
 * toggles a bubble when a touch lands on an icon, and computeRange with updateRange reserves the
 * labelHeight band the icons sit in.
 */
package app.chart.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.chart.ChartSettings;
import app.chart2.Panel;
import app.colors.SymbolColors;
import app.model.Slot;
import com.midero.wellaBex.R;
import melreRen.fragment.MBkTa.AbstractChart;
import melreRen.fragment.MBkTa.IndicatorConfig;

public class DividendBarRenderer extends  AbstractChart{
    
    /**
     * Per-dividend state kept between frames. The icon's bounds, set in drawMarkers, are what
     * canScrollTo hit-tests, and hasDividend, flipped there, decides whether drawMarkers adds the
     * bubble. drawOverlay overwrites xPos and yPos each frame for markers that match a visible
     * bar.
     */
    class DividendMarker{
        public int key;
        public Drawable icon;
        public float xPos;
        public int yPos;
        public Slot dividend;
        public boolean hasDividend;
        DividendMarker(int key, Drawable icon, Slot dividend){
            this.key = key;
            this.icon = icon;
            this.dividend = dividend;
        }

        public void setXPos(float x){
            this.xPos = x;
        }
        public void setYPos(int y){
            this.yPos = y;
        }
    }

    public final int paddingX = 2;
    public final int paddingY = 2;
    
    /**
     * Pixel height of the band along the bottom edge reserved for the icons; while it is still 0,
     * drawMarkers computes an icon side of -10.
     */
    protected int labelHeight = 0;

    /**
     * All markers from the last loadMarkers, keyed like marketInfo's snapshot; markers holds only
     * those matched to a visible bar in the latest drawOverlay, in bar order.
     */
    private HashMap<Integer, DividendMarker> markerMap;
    ArrayList<DividendMarker> markers;

    /**
     * Period seen at the last loadSettings; -1 before the first call.
     */
    private int symbolType = -1;
    
    public DividendBarRenderer(Canvas canvas,Canvas overlayCanvas, Context context) {
        super(canvas,overlayCanvas, context);
        markers = new ArrayList<DividendMarker>();
        markerMap = new HashMap<Integer, DividendMarker>();
    }

    /**
     * For any period other than 0 the map stays empty, so drawOverlay collects no markers and
     * canScrollTo never hits. Each marker gets its own Drawable from getDrawable, so setting one
     * icon's bounds leaves the others unchanged.
     */
    private void loadMarkers(){
        markerMap.clear();
        if (symbolData.getPeriod() != 0 ){
            return;
        }
        for( Map.Entry<Integer,Slot> item: marketInfo.snapshot().entrySet()){
            markerMap.put(item.getKey(), new DividendMarker(item.getKey(), context.getDrawable(R.drawable.dividendMarker), item.getValue()));
        }
    }

    /**
     * Measures minPrice's text at the current label size and adds 20 px to get labelHeight; for
     * example, 14 px of text gives 34. That pixel height is turned into a value with yToValue,
     * which is added to minPrice and subtracted from maxPrice, so this must run after both are
     * set, as computeRange does.
     */
    protected void updateRange() {
        Rect minRect = new Rect();
        String minStr = String.valueOf(minPrice);

        this.paint.setTextSize(compactMode ?footerTextSize:labelTextSize);
        this.paint.getTextBounds(minStr, 0, minStr.length(), minRect);

        labelHeight = minRect.height() + 20;
        // convert labelheight to value

        double v = yToValue(labelHeight, minPrice, maxPrice);

        minPrice = minPrice + v;
        maxPrice = maxPrice - v;
    }

    /**
     * Draws only what drawOverlay collected this frame. The icon is a square of side labelHeight -
     * 10, centred on the bar's x and resting on bottom: with labelHeight 34 it spans xPos-12 to
     * xPos+12 and bottom-24 to bottom. A white line joins a point 5 px below the bar's low to the
     * icon's top.
     */
    protected void drawMarkers(){
        for(DividendMarker marker: markers){
            Drawable icon = marker.icon;
            int size = labelHeight-paddingY*5;
            icon.setBounds((int)(marker.xPos - (float)(size/2)),
                           bottom - size,
                           (int)(marker.xPos + (float)(size/2)),
                           bottom);
            icon.draw(canvas);
            paint.reset();
            paint.setColor(Color.WHITE);
            canvas.drawLine(marker.xPos,marker.yPos+5,marker.xPos,bottom - size,paint);
            if(true == marker.hasDividend){
                paint.setColor(IndicatorConfig.colorBlue);
                Rect rect = marker.icon.getBounds();
                // The bubble keeps its intrinsic size, centred on the icon's centre x, with its
                // bottom edge on the icon's top.
                Drawable d = context.getDrawable(R.drawable.dividendBubble);
                int left = (rect.left + rect.right)/2;
                int right = d.getIntrinsicWidth()/2;
                int top = d.getIntrinsicHeight();
                int ll = left - right; //upper left x
                int rr = left + right; //bottom right x
                int tt = rect.top - top; //upper left y
                int bb = rect.top; // bottom right y
                // From here top is a fifth of the bubble height and serves as line spacing; the
                // bubble's bounds already used the full height.
                top /= 5;
                d.setBounds(ll,tt,rr,bb);
                d.draw(canvas);

                // Integer division comes first: a 130 px wide bubble gives 20, leaving 110 px for
                // each text line.
                int wPadding = d.getIntrinsicWidth()/13*2;
                int hPadding = top;
                int wLimit = d.getIntrinsicWidth();
                String str = "\u9664\u6b0a\u606f\uff1a" + marker.key;
                String dStr = "\u6bcf\u80a1\u5206\u7d05\uff1a" + marker.dividend.value;
                Rect strRect = new Rect();

                // The font shrinks one step at a time from 12 until text plus padding fits the
                // bubble width; the second line restarts at 12 and is sized on its own.
                double fontSize = 12;
                paint.setTextSize(scaleFontSize(fontSize));
                paint.getTextBounds(str, 0, str.length(), strRect);
                while (wLimit < strRect.width() + wPadding){
                    paint.setTextSize(scaleFontSize(--fontSize));
                    paint.getTextBounds(str, 0, str.length(), strRect);
                }
                // Baselines sit 3 and 2 spacings above the bubble's bottom: a 100 px tall bubble
                // puts them 60 and 40 px above the icon.
                canvas.drawText(str, ll + wPadding/2 , bb - 3*hPadding,paint);
                Rect dRect = new Rect();
                fontSize = 12;
                paint.setTextSize(scaleFontSize(fontSize));
                paint.getTextBounds(dStr, 0, dStr.length(), dRect);
                while (wLimit < dRect.width() + wPadding){
                    paint.setTextSize(scaleFontSize(--fontSize));
                    paint.getTextBounds(dStr, 0, dStr.length(), dRect);
                }
                canvas.drawText(dStr, ll + wPadding/2, bb - 2*hPadding,paint);
            }
        }
    }

    @Override
    public ChartSettings createAxisConfig() {
        ChartSettings config=new ChartSettings();
        config.precision=5;
        config.lineStyle=1;
        return config;
    }

    @Override
    public void applySettings(Panel controller) {
    }

    /**
     * Field 3 is the value drawOverlay treats as the close.
     */
    @Override
    public double getValueAt(int index) {
        return  getValue(index,3);
    }

    /**
     * Checks every marker in markerMap, visible or not, against its icon's last drawn bounds and
     * stops at the first hit; true reports the touch as consumed. A marker with no dividend Slot
     * can never show a bubble.
     */
    @Override
    public boolean canScrollTo(int x, int y) {
        Rect rect;
        for(Map.Entry<Integer,DividendMarker> item: markerMap.entrySet()){
            rect = item.getValue().icon.getBounds();
            if(rect.contains(x, y)) {
                // A touch on a dividend icon shows or hides its bubble; the view then redraws.
                item.getValue().hasDividend = !item.getValue().hasDividend && item.getValue().dividend != null;
                return true;
            }
        }
        return false;
    }

    @Override
    public SpannableStringBuilder buildInfoText() {
        return null;
    }

    @Override
    public SpannableStringBuilder buildValueText(int index) {
        return null;
    }

    /**
     * Returns early without symbol data. Otherwise it records the period and rebuilds the markers
     * on each call; the new markers start with hasDividend false, so every open bubble closes.
     */
    @Override
    public void loadSettings() {
        if(symbolData == null)
            return;

        symbolType = symbolData.getPeriod();
        loadMarkers();

        if (symbolData.getPeriod() != symbolType){
            symbolType = symbolData.getPeriod();
            loadMarkers();
        }
    }

    /**
     * Takes the visible maximum of field 10 as minPrice and the visible minimum of field 11 as
     * maxPrice, then lets updateRange move both by the value span of labelHeight.
     */
    @Override
    public void computeRange() {
        //generate minrange/maxrange.
        minPrice = visibleFieldMax(10);
        maxPrice = visibleFieldMin(11);
        updateRange();  //change minrange/maxrange;
    }

    /**
     * Clips to the chart rect and maps offset j to bar startIndex + j, stopping past endIndex or
     * the last bar and skipping negative indices. A body runs from the slot's left x to x +
     * slotWidth - barWidth, with the wick at its centre; both ends are clamped to 0 and right.
     */
    @Override
    public void drawOverlay() {
        Rect r = getRect();
        float slotWid=(slotWidth-barWidth)/2.0F ;
        float wd=slotWid;
        int yPos=r.bottom;

        RectF rect=new RectF();
        canvas.save();

        canvas.clipRect(r);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        markers.clear();

        // The running extremes start at -99.9 and 99999.99, and strict comparisons keep the first
        // of tied bars. An index left at -1 means that label is not drawn.
        int highestIndex = -1,lowestIndex = -1;
        double maxp=-99.9, minp=99999.99;
        float maxpx = 1, maxpy = 1, minpx = 1, minpy=1;
        for (int j = 0; j<xOffsets.size(); j++) {
            int i = (int)startIndex+j;
            if(i > endIndex || i > symbolData.getCount()-1)
                break;
            if(i<0)
                continue;

            float x = r.left + xOffsets.get(j);
            float mid = x + slotWid;
            float barRight = mid + wd;
            x = x<0?0:x;
            barRight = barRight > right? right:barRight;

            double open=getValue(i, 9);
            double hi=getValue(i, 10);
            double lo=getValue(i, 11);
            double close=getValue(i, 3);

            int yOpen= yOfPrice(open);
            int yHigh= yOfPrice(hi);
            int yLow= yOfPrice(lo);
            int yClose= yOfPrice(close);
            if(maxp < hi){
                maxp = hi; maxpx = mid; maxpy = yHigh; highestIndex = i;
            }
            if(minp > lo){
                minp = lo; minpx = mid ; minpy = yLow; lowestIndex = i;
            }
            // Falling bar: a green body between open and close, and a lower wick only when the low
            // is under the close.
            if(close < open){
                paint.setColor(Color.GREEN);
                rect.set(x, yOpen, barRight, yClose);
                canvas.drawRoundRect(rect, 2,2,paint);
                paint.setShader(null);
                paint.setColor(Color.WHITE);

                //up
                canvas.drawLine(mid, yHigh, mid, yOpen, paint);

                //down
                if(lo < close){
                    canvas.drawLine(mid, yClose, mid, yLow, paint);
                }
            }else if(close > open){
                // Rising bar: a red body, an upper wick only when the high exceeds the close, and
                // a lower wick from open to low every time.
                paint.setColor(Color.RED);
                rect.set(x, yClose, barRight, yOpen);
                canvas.drawRoundRect(rect, 2,2,paint);
                paint.setShader(null);

                paint.setColor(Color.WHITE);
                if(hi > close){
                    canvas.drawLine(mid, yHigh, mid, yClose, paint);
                }
                canvas.drawLine(mid, yOpen, mid, yLow, paint);
            }else{
                // Unchanged bar: a flat tick at the open plus one line from high to low.
                paint.setColor(Color.WHITE);
                canvas.drawLine(x, yOpen, barRight, yOpen, paint);

                canvas.drawLine(mid, yHigh, mid, yLow, paint);
            }

            
            // True only when markerMap has entries. Field 32 of bar i, cast to int, is the lookup
            // key. If a later bar matches the same key, the marker is added again and keeps the
            // later position.
            if (true == markerMap.isEmpty() == false) {
                int ptDiv = (int)symbolData.getNumericValue(i, 32);
                if(markerMap.containsKey(ptDiv)){
                    DividendMarker marker = markerMap.get(ptDiv);
                    marker.setXPos(mid);
                    marker.setYPos(yLow);
                    markers.add(marker);
                }
            }
        }

        int ts=compactMode?footerTextSize:labelTextSize;
        // draw max
        if(highestIndex != -1){
            String maxStr = formatItem(highestIndex, 10);
            Rect maxRect = new Rect();
            paint.setColor(SymbolColors.colorRed);
            paint.setTextSize(ts);
            paint.getTextBounds(maxStr, 0, maxStr.length(), maxRect);

            int paddingx = 3;
            int paddingy = 2;
            // Centres the label on the bar, then pulls it inside the rect: left overflow moves it
            // to r.left + 3, right overflow to r.right - width - 6. Example: width 40 at bar x 10
            // with r.left 0 gives -10, so x becomes 3.
            maxpx = maxpx - (float) maxRect.width() / 2;
            maxpx = maxpx < r.left ? r.left + paddingx:(maxpx + maxRect.width() > r.right ?r.right - maxRect.width() - 2*paddingx:maxpx);
            // The baseline sits 2 px above the highest high.
            maxpy = maxpy - paddingy;
            canvas.drawText(maxStr, maxpx, maxpy, paint);
        }

        // draw min
        if(lowestIndex != -1) {
            String minStr = formatItem(lowestIndex, 11);
            Rect minRect = new Rect();
            paint.setColor(SymbolColors.colorBrightGreen);
            paint.setTextSize(ts);
            paint.getTextBounds(minStr, 0, minStr.length(), minRect);

            int paddingx = 3;
            int paddingy = 2;
            minpx = minpx - (float)minRect.width()/2;
            minpx = minpx < r.left ? r.left + paddingx:(minpx + minRect.width() > r.right ?r.right - minRect.width() - 2*paddingx:minpx);
            // Places the label below the lowest low by the text height plus 2 px, capped at the
            // rect's bottom so it stays inside the clip.
            minpy =  minpy + minRect.height() + paddingy ;
            minpy = minpy > yPos ? yPos:minpy;
            canvas.drawText(minStr , minpx, minpy , paint);
        }

        paint.setAntiAlias(false);
        canvas.restore();
    }
    // draws the dividend markers before the axis labels
    @Override
    protected void drawYAxisLabels(){
        drawMarkers();
        super.drawYAxisLabels();
    }
}
