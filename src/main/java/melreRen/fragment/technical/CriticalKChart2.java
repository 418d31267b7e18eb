/*
 * Builds up to five simple moving-average series from the quote and draws them as lines, with a
 * tooltip row and axis labels. onInit reads each slot's period and an on/off switch from the
 * preferences, then calls onReady. onReady and onReadyCount run computeMovingAverages,
 * updateHighLow and adjustBounds in that order; onNoData runs only the last two. Those steps leave
 * maSeries, highValue/lowValue and upperBound/lowerBound as shared state for drawMain, drawTooltip
 * and drawAxis, which return early while maSeries is null. Slot index z links periods, enabled2,
 * colors and maSeries.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.math.BigDecimal;

public class CriticalKChart2 extends IndicatorChart
{
    /**
     * Window length per slot. onInit overwrites it from preference keys ending in MA1..MA5, and a
     * missing key keeps the value shown here.
     */
    private int[] periods = new int[] {5, 10, 20, 30, 60};
    /**
     * Every slot starts disabled and is only switched on from the preference switch, so without
     * preferences no series is built.
     */
    private boolean[] enabled2 = new boolean[] {false, false, false, false, false};    
	
	private ValueSeries[] maSeries = null;
	private ValueSeries criticalSeries = null;
	
	protected int[] colors = new int[] {TaChartConstants.yellowColor, TaChartConstants.orangeColor, TaChartConstants.cyanColor,Color.MAGENTA, TaChartConstants.periwinkleColor};

	protected int paddingDivisor = 5;
	protected double highValue = 0.0;
	protected double lowValue = 0.0;
	protected double upperBound = 0.0;
	protected double lowerBound = 0.0;
	
    protected SharedPreferences prefs;
  
	public CriticalKChart2(Context context, String chartID, String chartName, SharedPreferences pref)
	{	
		super(context, chartID, chartName);
		prefs = pref;
		onInit();		
	}

	/**
	 * Rebuilds maSeries from scratch on each call. Disabled slots become null so the draw loops
	 * skip them. Each enabled series holds one entry per quote bar, which keeps index v aligned
	 * with bar v.
	 */
	private void computeMovingAverages()
	{
		int vc = quote.getCount();
		int count = periods.length;
		maSeries = new ValueSeries[count];

		for (int z = 0; z < count; ++z)
		{
			if (enabled2[z] == false)
			{
				maSeries[z] = null;
				continue;
			}
			
			ValueSeries line = new ValueSeries();
			maSeries[z] = line;

			for (int v = 0; v < vc; ++v)
			{
				double average;
				// With period 5, bars 0 to 3 get a 0 placeholder flagged not to draw, and bar 4 is
				// the first full window (bars 0..4).
				if (v < periods[z] - 1 )
				{
					average = 0f;
					line.add(average);
					line.addFlag(false);//Ignore draw.
				}
				else
				{
					average = ChartMath.averageOf(3, quote, v - periods[z] + 1, v, isSettingsEnabled());
					line.add(average);
					line.addFlag(true);//Draw flag.
				}

				
			}
		}
	}

	private void updateHighLow()
	{
		int vc = quote.getCount();

		// When either index falls outside the quote, highValue and lowValue keep their previous
		// values.
		if (startIndex > vc - 1 || startIndex < 0)
			return;

		if (endIndex > vc - 1 || endIndex < 0)
			return;

		// Highest and lowest values in the visible range.
		double highMax = ChartMath.maxOf(10, quote, startIndex, endIndex, isSettingsEnabled());
		double lowMin = ChartMath.minOf(11, quote, startIndex, endIndex, isSettingsEnabled());
		
		// Pads the visible range by a twentieth on each side. Example: high 110, low 90 gives
		// range 20 and allowance 1, so highValue 111 and lowValue 89. Math.abs makes both stored
		// values non-negative.
		double addValue = (double)(highMax - lowMin);
		double allowance = addValue / 20;
		this.highValue = Math.abs(highMax + allowance);
		this.lowValue = Math.abs(lowMin - allowance);
	}

	/**
	 * Adds half of range/paddingDivisor above and below. Example: 111 and 89 give range 22, 22/5 =
	 * 4.4, halved 2.2, so bounds 113.2 and 86.8. A flat nonzero range such as 100/100 first lifts
	 * the top to 107, giving 107.7 and 99.3; when both are 0 the bounds stay 0.
	 */
	public void adjustBounds()
	{
		upperBound = highValue;
		lowerBound = lowValue;

		if (highValue == lowValue && highValue != 0 && lowValue != 0)
			upperBound = highValue * 1.07;

		double allowance = (upperBound - lowerBound) / paddingDivisor;
		allowance /= 2;

		upperBound += allowance;
		lowerBound -= allowance;
	}
	
	protected void drawBackground2(Canvas canvas, ValueSeries line)
	{
		// Always throws a NullPointerException.
		throw null;
	}
	
	public ValueSeries getCriticalSeries()
	{
		return (criticalSeries != null)? criticalSeries :null;
	}

	@Override
	public void onInit()
	{		
		if (prefs != null)
		{	
			// Each decimal digit of the switch enables one slot, leftmost of five digits for slot
			// 0; 10100 enables slots 0 and 2. Slot 0 tests maSwitch/10000 with no modulo, so any
			// value of 10000 or more enables it.
			int maSwitch = prefs.getInt("TA_IDCT_CRITICAL_K_CHART_SWITCH", 0);
			for(int i = 1; i <= 5; i++)
			{
				this.periods[i-1] = prefs.getInt("TA_IDCT_CRITICAL_K_CHART_MA" + i, this.periods[i - 1]);
			}
			this.enabled2[0] = (int)( maSwitch/10000 ) == 0 ? false : true;
			this.enabled2[1] = (int)( maSwitch/1000 ) % 10 == 0 ? false : true;
			this.enabled2[2] = (int)( maSwitch/100 ) % 10 == 0 ? false : true;
			this.enabled2[3] = (int)( maSwitch/10 ) % 10 == 0 ? false : true;
			this.enabled2[4] = maSwitch % 10 == 0 ? false : true;
		}
		
		onReady();		
	}
	
	@Override
	protected void onReady()
	{
		if (quote == null)
    		return;
    	
    	if (quote.getCount() == 0)
    		return;
    	
    	if (values == null || values.size() == 0)
    		return;
    	
		// updateHighLow must run before adjustBounds, which reads the highValue and lowValue it
		// sets.
		computeMovingAverages();
		updateHighLow();
		adjustBounds();
	}

	@Override
	protected void onReadyCount(int count)
    {
		computeMovingAverages();
		updateHighLow();
		adjustBounds();
    }
	
	@Override
	protected void onNoData()
	{    	
		updateHighLow();
		adjustBounds();
	}	
		
	@Override
	public void drawMain(Canvas canvas)
	{
		if (quote.getCount() == 0) 
			return;

		if (values == null || values.size() == 0)
			return;

		if (maSeries == null)
			return;

		drawBackground2(canvas, this.getCriticalSeries());
		
		drawMovingAverages(canvas);
	}

	@Override
	public void drawTooltip(Canvas canvas, int xIndex)
	{
		if (this.quote.getCount() == 0) 
			return;

		if (values == null || values.size() == 0)
			return;

		if (maSeries == null)
			return;
		
		// Each enabled slot writes "MA<period>:" in its colour and then the value in white,
		// advancing startX by the measured text widths plus a 10px gap.
		float startX = getTextX() + 10f;
		float startY = getTextY();
		
    	StringBuffer buffer = new StringBuffer();

    	
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(dpToPx(11));

		for (int z = 0; z < maSeries.length; ++z)
		{
			if (maSeries[z] == null)
			{
				continue;
			}
			// xIndex counts from the first visible bar, so the series is read at startIndex +
			// xIndex. Placeholder entries show as 0.00.
			double quoteValue = maSeries[z].get(startIndex + xIndex);
			// Half-up rounding to two places, e.g. 12.3461 shows as 12.35.
			BigDecimal bdQuote = new BigDecimal(quoteValue).setScale(2, BigDecimal.ROUND_HALF_UP);

			buffer.setLength(0);
			buffer.append("MA");
			buffer.append(periods[z]);
			buffer.append(":");

			String priceStr = bdQuote.toString();

			paint.setColor(colors[z]);
			canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
			startX = startX + paint.measureText(buffer.toString());

			buffer.setLength(0);
			buffer.append(priceStr);
			paint.setColor(Color.WHITE);
			canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
			priceStr = buffer.toString();
			startX = startX + (paint.measureText(priceStr) + 10f);
		}
	}


	@Override
	public void drawAxis(Canvas canvas)
	{
		if (this.quote.getCount() == 0) 
			return;

		if (values == null || values.size() == 0)
			return;

		if (maSeries == null)
			return;
		
		// Labels use the same padded bounds and divisor that scale the lines.
		drawGuideLabels(canvas, false, false, Boolean.FALSE, upperBound, lowerBound, paddingDivisor);
	}


	private void drawMovingAverages(Canvas canvas)
	{
		Rect rect = getBounds();

		for (int z = 0; z < maSeries.length; ++z)
		{
			if (maSeries[z] == null)
				continue;

			// Each series is drawn over startIndex..endIndex, scaled between upperBound and
			// lowerBound, at width 1.6.
			ChartPainter.drawLineSeries(canvas, paint, colors[z], rect, values, startIndex, endIndex, upperBound, lowerBound, maSeries[z], 1.6f);
		}
	}


}
