/*
 * Computes and draws one oscillator line that places each bar's close within the highest high and
 * lowest low of the last period bars, scaled 0 to 100. onInit reads the period from
 * SharedPreferences. onReady and onReadyCount rebuild the series by clearing it and appending one
 * value per bar through computeAt, so a series index equals a bar index. drawMain paints a step
 * line on a fixed 0 to 100 scale, drawAxis adds dotted rows at 20, 50 and 80, and the tooltip and
 * point label print values rounded to two decimals.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.math.BigDecimal;

public class WmsrChart extends IndicatorChart {
	/**
	 * Fixed scale used by drawMain and drawPointLabel in place of a range found from the data.
	 */
	protected int upperBound = 100;
	protected int lowerBound = 0;
	/**
	 * One colour per period; drawMain and drawTooltip index it by series index, so its length must
	 * match periods.
	 */
	protected int[] lineColors = {
        TaChartConstants.yellowColor
    };
    
    private ValueSeries[] wmsrSeries = null;
    private int[] periods = new int[] { 9 };

	protected SharedPreferences prefs;
   
	/**
	 * Allocates one series per period once, before onInit reads the period, so later
	 * recomputations clear and refill these objects rather than replacing them.
	 */
	public WmsrChart(Context context, SharedPreferences prefs) {
		super(context, "TA_IDCT_WMSR_CHART", "WMSR");
		int i;
		
		this.prefs = prefs;
		int maCount = periods.length;
		wmsrSeries = new ValueSeries[maCount];
		for (i = 0; i < maCount; i++) {
			wmsrSeries[i] = new ValueSeries();
		}
		
		onInit();
	}
	
	private void updateOverlay() {
		
	}

	/**
	 * Clears every series and appends one value per bar, so each series length equals
	 * quote.getCount() and entry i belongs to bar i.
	 */
	private void computeSeries() {
		if (quote.getCount() == 0)
			return;
		
    	int i;
		int maCount = periods.length;
		int c = quote.getCount();
		
		for (i = 0; i < maCount; i++) {
			wmsrSeries[i].clear();
		}
		for (i = 0; i < c; i++)
			computeAt(i);
	}

	/**
	 * Appends exactly one value per period for bar w rather than writing at index w, so calls must
	 * run with w rising from 0, as computeSeries does.
	 */
	private void computeAt(int w) {
		if (quote.getCount() == 0)
			return;
		
    	int i;
		int maCount = periods.length;
	
		for (i = 0; i < maCount; i++) {
			// Bars up to and including index period - 1 get the neutral 50: with period 9, entries
			// 0 to 8 are 50 and entry 9 is the first computed one, over bars 1 to 9.
			if (w == periods[i] - 1) {
				wmsrSeries[i].add(50.0);
				continue;
			}
			if (w < periods[i] - 1) {
				wmsrSeries[i].add(50.0);
				continue;
			}
			// (highest high - close) * 100 / (highest high - lowest low) over the period
			double w1 = ChartMath.maxOf(10,
					quote, w - periods[i] + 1, w, isSettingsEnabled());
			double w2 = ChartMath.minOf(11,
					quote, w - periods[i] + 1, w, isSettingsEnabled());
			// getValue with type 3 supplies the close term of the formula for bar w.
			double w3 = getValue(w, 3);
			// When the highest high equals the lowest low the divisor is 0, so the value is
			// held at the midpoint 50.
			double val = (w1 == w2) ? 50.0 : (w1 - w3) * 100.0 / (w1 - w2);
			// For a highest high of 110, lowest low of 90 and close of 95, val is (110 - 95) * 100
			// / 20 = 75; a close at the high gives 0 and at the low gives 100.
			wmsrSeries[i].add(val);
		}
	}
	
	/**
	 * Draws three dotted rows, a point every 10 px, labelled right-aligned 1 px inside the right
	 * edge and 11 dp plus 2 px below the row. With a pane 200 px tall the rows fall 40, 100 and
	 * 160 px below the top. Returns at once when the inherited unsupported flag is set.
	 */
	protected void drawGuideLines(Canvas c) {
		if (unsupported)
			return;
		int i;
		int top = getTop();
		int bottom = getBottom();
		int left = getLeft();
		int right = getRight();
		int p;
		float q;
        int width = bottom - top;
        String s;
        
        // Guide rows are placed by pixel height from the top: the row labelled 20 sits one fifth
        // down, which is value 20, as the pane draws 0 at the top (lowerBound is the top value).
        int x20 = width / 5;
        int x50 = width / 2;
        int x80 = width * 4 / 5;

		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(dpToPx(11));

		p = x20 + top;
        paint.setColor(Color.WHITE);
        for (i = left; i < right; i += 10)
        	c.drawPoint(i, p, paint);
        s = "20";
        q = paint.measureText(s);
        paint.setColor(Color.WHITE);
		c.drawText(s, right - q - 1, p + dpToPx(11) + 2, paint);

		p = x50 + top;
        paint.setColor(Color.WHITE);
        for (i = left; i < right; i += 10)
        	c.drawPoint(i, p, paint);
        s = "50";
        q = paint.measureText(s);
        paint.setColor(Color.WHITE);
		c.drawText(s, right - q - 1, p + dpToPx(11) + 2, paint);

		p = x80 + top;
        paint.setColor(Color.WHITE);
        for (i = left; i < right; i += 10)
        	c.drawPoint(i, p, paint);
        s = "80";
        q = paint.measureText(s);
        paint.setColor(Color.WHITE);
		c.drawText(s, right - q - 1, p + dpToPx(11) + 2, paint);

	}

	@Override
	public void onInit() {
		if (prefs != null) {
			// The period is stored under the chart key TA_IDCT_WMSR_CHART with 9 as default;
			// without prefs the current period is kept.
			periods[0] = prefs.getInt("TA_IDCT_WMSR_CHART", 9);
		}
		// A period of 0 would make computeAt's window run from w + 1 to w, so it is raised to 1, a
		// one-bar window.
		if (periods[0] == 0)
			periods[0] = 1;
		onReady();
	}
	
	@Override
	protected void onReady() {
		if (quote == null) 
			return;
		
		if (quote.getCount() == 0)
			return;
		
		if (values == null) 
			return;
		if (values.size() == 0) 
			return;

		computeSeries();
		updateOverlay();
	}
	
	@Override
	protected void onReadyCount(int newCount) {
		// Recomputes every bar, not only new ones, because computeSeries clears each series first.
		computeSeries();
		updateOverlay();
	}	
	
	@Override
	protected void onNoData() {
		updateOverlay();
	}
	
	@Override
	public void drawMain(Canvas c) {
		if (quote.getCount() == 0)
			return;
		
		if (values == null) 
			return;
		if (values.size() == 0) 
			return;

		if (wmsrSeries == null) 
			return;

		int maCount = periods.length;
		Rect r = getBounds();
		
		for (int i = 0; i < maCount; i++) {
        	// The scale is always lowerBound to upperBound, so the line's height does not change
        	// with the visible bars.
        	ChartPainter.drawStepLine(c, paint, lineColors[i], r, values, 
        		startIndex, endIndex, lowerBound, upperBound, wmsrSeries[i], 2);
        }
	}

	@Override
	public void drawTooltip(Canvas c, int w) {
		if (quote.getCount() == 0)
			return;
		
		if (values == null) 
			return;
		if (values.size() == 0) 
			return;

		if (wmsrSeries == null) 
			return;

		float x = getTextX() + 10;
		float y = getTextY();
        StringBuffer sb = new StringBuffer();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(11));
        for (int i = 0; i < wmsrSeries.length; i++) {
		    // new BigDecimal(double) keeps the exact binary value and setScale rounds it half up
		    // to two places, so 66.666... prints as 66.67 and 50.0 as 50.00.
		    double v = wmsrSeries[i].get(startIndex + w);
			BigDecimal b = new BigDecimal(v);
	        b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
		        sb.setLength(0);
		        sb.append("WMSR");
        		sb.append(periods[i]);
		        sb.append(":");
        		String vS = b.toString();

        		paint.setColor(this.lineColors[i]);
        		c.drawText(sb.toString(), x, y + dpToPx(11), paint);
        		x += paint.measureText(sb.toString());
        		paint.setColor(Color.WHITE);
        		c.drawText(vS, x, y + dpToPx(11), paint);
        		x += paint.measureText(vS);
        		x += 10;
        }
	}
    
	@Override
	public void drawPointLabel(Canvas c, int w, float x){
		if (quote.getCount() == 0)
			return;
		
		if (values == null) 
			return;
		if (values.size() == 0) 
			return;
		
		if (wmsrSeries == null) 
			return;

		int top = getTop();
		int bottom = getBottom();
	    // Only the first series is labelled, which is the only one while periods has one entry.
	    double val = wmsrSeries[0].get(startIndex + w);
	    
		BigDecimal b = new BigDecimal(val);
		b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
	    String valS = b.toString();
	    
	    // Mapped on the fixed 0 to 100 scale from the pane's own top, with no 11 dp strip as in
	    // VolumeChart.
	    float y = ChartMath.interpolateX(top, bottom, 
	    		lowerBound, upperBound, val);
	    drawTag(c, values.elementAt(w).floatValue(), y, valS);
	}
	
    @Override
    public void drawAxis(Canvas c) {
    	if (quote.getCount() == 0)
			return;
		
		if (values == null) 
			return;
		if (values.size() == 0) 
			return;

        drawGuideLines(c);
    }
}
