/*
 * Draws a pane of volume bars, or of traded amount when the inherited amount flag is set, with up
 * to three moving-average lines over the same quantity. onInit reads the MA periods and an on/off
 * switch from SharedPreferences. onReady then builds one averaged series per enabled period and a
 * vertical range from 0 to the visible maximum. The draw methods return early until quote data,
 * values and the series exist, then paint bars before lines so the lines sit on top.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;

public class VolumeChart extends IndicatorChart {
    private int[] maPeriods = new int[] {
    		5, 10, 20
    };
    private boolean[] maEnabled = new boolean[] {
    		true, true, false
    };
    /**
     * Indexed in step with maPeriods and maEnabled, so all three arrays need the same length.
     */
    private int[] maColors = new int[] {
    		TaChartConstants.yellowColor,
    		TaChartConstants.orangeColor,
    		TaChartConstants.cyanColor
    };
    /**
     * Rebuilt on each computeMaSeries call with one slot per period; a disabled slot stays null
     * and the drawing loops skip it.
     */
    private ValueSeries[] maSeries = null;
    /**
     * Not read by computeMaSeries, whose local of the same name shadows it; it only feeds drawAxis
     * as the count passed to drawHorizontalGuides.
     */
    protected int maCount = 3;
    private double maxValue = 0f;
    private double minValue = 0f;
    // price type code passed to ChartMath; 34 when showing amount, 2 otherwise
    private int priceType = 2;
    
	protected SharedPreferences prefs;
       
	public VolumeChart(Context context, SharedPreferences prefs) {
		super(context, "TA_IDCT_VOL_CHART", "VOL");
		this.prefs = prefs;
		setDecimals(0);
		onInit();
	}
	
	/**
	 * Sets the vertical scale from the visible bars. If either visible index lies outside 0 to
	 * count-1, for example startIndex 50 with 40 bars, it returns and keeps the previous maxValue
	 * and minValue. The floor is pinned at 0 so bars grow from the bottom edge.
	 */
	private void computeRange() {
		int c = quote.getCount();
		int w1 = c - 1;
		
		// first determine the maximum and minimum
	    if (startIndex > w1 || startIndex < 0 ||
	    	endIndex > w1 || endIndex < 0)
	    	return;
	    
	    int typ = amount ? 34 : 2;
	    this.maxValue = ChartMath.maxOf(typ, quote, startIndex, endIndex, isSettingsEnabled());	    	    
	    this.minValue = 0;
	}
	
	/**
	 * Builds each series with one entry per bar, so it is indexed by absolute bar number. Bars
	 * before a full window get 0.0: with period 5, entries 0 to 3 are 0.0 and entry 4 averages
	 * bars 0 to 4.
	 */
	private void computeMaSeries() {
		int c = quote.getCount();
		int maCount = maPeriods.length;
		
		maSeries = new ValueSeries[maCount];
		
		for (int i = 0; i < maCount; i++) {
			if (!maEnabled[i]) {
				maSeries[i] = null;
				continue;
			}
			ValueSeries series = new ValueSeries();
			maSeries[i] = series;
			for (int j = 0; j < c; j++) {
				double value = (j < maPeriods[i] - 1) ? 0.0 :
					ChartMath.averageOf(priceType, quote, j - maPeriods[i] + 1, j, isSettingsEnabled());
				series.add(value);
			}
		}
	}

	private void drawMaLines(Canvas c) {
		Rect r = getBounds();
		int n = maPeriods.length;
    	for (int i = 0; i < n; i++) {
        	if (maSeries[i] == null)
        		continue;
        	ChartPainter.drawLineSeries(c, paint, maColors[i], r, values,
        		startIndex, endIndex, maxValue, minValue, maSeries[i], 1.6f);
    	}
	}
	
	private void drawVolumeBars(Canvas c) {
		Rect r = getBounds();
		int typ = amount ? 34 : 2;
		ChartPainter.drawColoredBars(c, paint, values, startIndex,
			endIndex, r, maxValue, minValue, typ, quote, isSettingsEnabled());
	}
	
    @Override
    protected Rect getBounds() {
    	// Moves the plot top down 11 dp, leaving a strip for tooltip text; drawPointLabel and
    	// drawAxis use the same offset so their positions match the bars.
    	return new Rect(left, top + dpToPx(11), right, bottom);
    }
	@Override
	public void setData(QuoteSeries quote, QuoteHistory hist, Subscription sub) {
		super.setData(quote, hist, sub);
		// Refreshed after super.setData so later averages use the same quantity, volume or amount,
		// as the bars and range.
		priceType = amount ? 34 : 2;
	}
	
	@Override
	public void onInit() {
		int i;
		
		if (prefs != null) {
			// load volume switch
			int s = prefs.getInt("TA_IDCT_VOL_CHART_SWITCH", 110); // default 110
			// Keys TA_IDCT_VOL_CHART_MA1 to MA3 override the periods; a missing key keeps the
			// period already in the array.
			for (i = 1; i <= 3; i++) {
				this.maPeriods[i - 1] = prefs.getInt("TA_IDCT_VOL_CHART_MA" + i, this.maPeriods[i - 1]);
			}
		
			// each digit of the switch enables one moving average
			this.maEnabled[0] = (s / 100) != 0;
			this.maEnabled[1] = ((s / 10) % 10) != 0;
			this.maEnabled[2] = (s % 10) != 0;
		}
		// Runs even without prefs, so the chart still computes with the built-in periods and
		// switches.
		onReady();
	}
	
	@Override
	protected void onReady() {
		// onInit runs from the constructor, where quote may not be set yet, so these guards stop
		// the computation until data exists.
		if (quote == null) 
			return;
		
		if (quote.getCount() == 0)
			return;
		
		if (values == null) 
			return;
		if (values.size() == 0) 
			return;
		
		computeMaSeries();
		computeRange();
	}
	
	@Override
	protected void onReadyCount(int newCount) {
		// Skips onReady's null and empty checks, so quote must be non-null when this is called.
		computeMaSeries();
		computeRange();
	}
	
	@Override
	protected void onNoData() {
		computeRange();
	}
	
	@Override
	public void drawMain(Canvas c) {
		if (quote.getCount() == 0)
			return;
		
		if (values == null) 
			return;
		if (values.size() == 0) 
			return;

		// maSeries stays null until computeMaSeries first runs, which stops drawing before then.
		if (maSeries == null) 
			return;

        drawVolumeBars(c);
        drawMaLines(c);
        
	}
	
	@Override
	public void drawTooltip(Canvas c, int w) {
		if (quote.getCount() == 0)
			return;
		
		if (values == null) 
			return;
		if (values.size() == 0) 
			return;

		if (maSeries == null) 
			return;

		float x = getTextX() + 10;
		float y = getTextY() - 2;
        StringBuffer sb = new StringBuffer();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(11));
        for (int i = 0; i < maSeries.length; i++) {
        	if (maSeries[i] != null) {
        		// The average for bar startIndex + w is truncated to an int, so 1234.7 shows as
        		// 1234.
        		int val = (int)maSeries[i].get(startIndex + w);
        		
        		sb.setLength(0);
        		sb.append(amount ? "成交金" : "VOL");
        		sb.append(maPeriods[i]);
        		sb.append(":");
        		String valS = Integer.toString(val);
        		
        		paint.setColor(maColors[i]);
        		c.drawText(sb.toString(), x, y + dpToPx(11), paint);
        		// Each entry moves x by the measured label and value widths plus a 10 px gap,
        		// laying entries out left to right.
        		x += paint.measureText(sb.toString());
        		paint.setColor(Color.WHITE);
        		c.drawText(valS, x, y + dpToPx(11), paint);
        		x += paint.measureText(valS);
        		x += 10;
        	}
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

		if (maSeries == null) 
			return;

		int typ = amount ? 34 : 2;
		int top = getTop() + dpToPx(11);
		int bottom = getBottom();
		double val = getValue(startIndex + w, typ);
		String valS = getValueString(startIndex + w, typ);
		// Maps the bar's value into the shifted plot area with the bars' max and min; a value of
		// exactly 0 is pinned to the bottom edge.
		float y = ChartMath.interpolateX(top, bottom, maxValue, minValue, val);
		if (val == 0.0)
			y = bottom;
		// values gives the horizontal position of visible slot w, so the tag sits on that bar.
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

        int plotTop = getTop() + dpToPx(11);
        int plotBottom = getBottom();
        int plotLeft = getLeft();
        int plotRight = getRight();

        // Guides span 0 up to the maxValue from computeRange, within the plot area below the
        // tooltip strip.
        drawHorizontalGuides(c, false, maxValue, minValue, maCount, 
        		plotTop, plotBottom, plotLeft, plotRight);
    }
}
