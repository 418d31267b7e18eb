/*
 * Builds up to five simple moving-average series from the quote and draws them as lines, with a
 * tooltip row and axis labels. onInit reads each slot's period and an on/off switch from the
 * preferences, then calls onReady. onReady and onReadyCount run computeMovingAverages,
 * updateHighLow and adjustBounds in that order; onNoData runs only the last two. The draw methods
 * read the resulting maSeries and bounds and return early while maSeries is null. The tooltip can
 * show values as mixed fractions and can append the quote's scale text.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.fraction.FractionFormatter;
import app.model.MixedNumber;

import java.math.BigDecimal;

public class MovingAverageKChart extends IndicatorChart
{
    /**
     * Window length per slot, overwritten from the MA1..MA5 preference keys in onInit.
     */
    private int[] maPeriods = new int[] {5, 10, 20, 30, 60};
    /**
     * The first three slots start enabled, matching the switch default 11100 used when the key is
     * absent.
     */
    private boolean[] maEnabled = new boolean[] {true, true, true, false, false};    
	
	private ValueSeries[] maSeries = null;
	protected int[] maColors = new int[] {TaChartConstants.yellowColor, TaChartConstants.orangeColor, TaChartConstants.cyanColor,Color.MAGENTA, TaChartConstants.periwinkleColor};

	protected int paddingDivisor = 5;
	protected double highValue = 0.0;
	protected double lowValue = 0.0;
	protected double upperBound = 0.0;
	protected double lowerBound = 0.0;
	
    protected SharedPreferences prefs;
  
	public MovingAverageKChart(Context context, String chartTypeID, String chartName, SharedPreferences pref)
	{	
		super(context, chartTypeID, chartName);
		prefs = pref;
		onInit();		
	}

	/**
	 * Rebuilds maSeries on each call, with null for disabled slots. Bars before the period hold
	 * Double.MIN_VALUE, the smallest positive double, rather than an average. With period 5, bars
	 * 0 to 4 are placeholders and bar 5 averages bars 1..5.
	 */
	private void computeMovingAverages()
	{
		int vc = quote.getCount();
		int count = maPeriods.length;
		maSeries = new ValueSeries[count];

		for (int z = 0; z < count; ++z)
		{
			if (maEnabled[z] == false)
			{
				maSeries[z] = null;
				continue;
			}
			
			ValueSeries line = new ValueSeries();
			maSeries[z] = line;

			for (int v = 0; v < vc; ++v)
			{
				double average;
				if (v < maPeriods[z])
					average = Double.MIN_VALUE;
				else
				{
					average = ChartMath.averageOf(3, quote, v - maPeriods[z] + 1, v, isSettingsEnabled());
				}
				
				line.add(average);
			}
		}
	}

	private void updateHighLow()
	{
		// When either index is outside the quote, highValue and lowValue keep their previous
		// values.
		int vc = quote.getCount();

		if (startIndex > vc - 1 || startIndex < 0)
			return;

		if (endIndex > vc - 1 || endIndex < 0)
			return;

		// Highest and lowest values in the visible range.
		double highMax = ChartMath.maxOf(10, quote, startIndex, endIndex, isSettingsEnabled());
		double lowMin = ChartMath.minOf(11, quote, startIndex, endIndex, isSettingsEnabled());
		
		// Pads by a twentieth of the range without taking absolute values. Example: high 110 and
		// low 90 give 111 and 89.
		double addValue = (double)(highMax - lowMin);
		double allowance = addValue / 20;
		this.highValue = highMax + allowance;
		this.lowValue = lowMin - allowance;
	}

	/**
	 * Adds half of range/paddingDivisor on each side; 111 and 89 become 113.2 and 86.8. A flat
	 * nonzero range first lifts the top by 7% so the span is not zero.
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

	
	protected void drawBackground2(Canvas canvas)
	{
		// Always throws a NullPointerException.
		throw null;
	}

	@Override
	public void onInit()
	{		
		if (prefs != null)
		{	
			// Each decimal digit enables one slot, leftmost of five for slot 0; 11100 enables
			// slots 0 to 2. Slot 0 uses maSwitch/10000 with no modulo, so any value of 10000 or
			// more enables it.
			int maSwitch = prefs.getInt("TA_IDCT_K_CHART_SWITCH", 11100);
			for(int i = 1; i <= 5; i++)
			{
				maPeriods[i-1] = prefs.getInt("TA_IDCT_K_CHART_MA" + i, maPeriods[i - 1]);
			}
			maEnabled[0] = (int)( maSwitch/10000 ) == 0 ? false : true;
			maEnabled[1] = (int)( maSwitch/1000 ) % 10 == 0 ? false : true;
			maEnabled[2] = (int)( maSwitch/100 ) % 10 == 0 ? false : true;
			maEnabled[3] = (int)( maSwitch/10 ) % 10 == 0 ? false : true;
			maEnabled[4] = maSwitch % 10 == 0 ? false : true;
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
    	
		// The order matters, because adjustBounds reads the values that updateHighLow just set.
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

		drawBackground2(canvas);
		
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
		
		float startX = getTextX() + 10f;
		float startY = getTextY();
		
    	StringBuffer buffer = new StringBuffer();

    	
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(dpToPx(10));

		for (int z = 0; z < maSeries.length; ++z)
		{
			if (maSeries[z] == null)
			{
				continue;
			}
			// Read at startIndex + xIndex because xIndex counts from the first visible bar.
			// Placeholder entries round to 0.00.
			double quoteValue = maSeries[z].get(startIndex + xIndex);
			BigDecimal bdQuote = new BigDecimal(quoteValue).setScale(2, BigDecimal.ROUND_HALF_UP);

			buffer.setLength(0);
			buffer.append("MA");
			buffer.append(maPeriods[z]);
			buffer.append(":");

			String priceStr = bdQuote.toString();

			// In fraction mode, the quote's unit drives the mixed-number text. A null result keeps
			// the two-decimal string.
			if (true == isFractionDisplay())
			{
				MixedNumber mixNum = FractionFormatter.formatDouble(quoteValue, (short) this.quote.getUnit());
				if (mixNum != null)
				{
					priceStr = mixNum.toDisplayText();
				}
			}

			paint.setColor(maColors[z]);
			canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
			startX = startX + paint.measureText(buffer.toString());

			buffer.setLength(0);
			buffer.append(priceStr);
			paint.setColor(Color.WHITE);
			canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
			priceStr = buffer.toString();
			startX = startX + (paint.measureText(priceStr) + 10f);
		}

		// After the MA pairs, the scale text for the pointed bar is appended, or "1.0" when
		// settings are off, drawn with whatever colour the paint last had.
		if (true == settings.isReversed())
		{
			String strLabel = " 還原權值：";
			canvas.drawText(String.format("%s%s", strLabel, isSettingsEnabled() ? this.quote.getScaleText(startIndex + xIndex) : "1.0"), startX, startY + dpToPx(11), paint);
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
		
	    drawGuideLabels(canvas, false, false, Boolean.FALSE, upperBound, lowerBound, paddingDivisor);
	}


	private void drawMovingAverages(Canvas canvas)
	{
		Rect rect = getBounds();

		for (int z = 0; z < maSeries.length; ++z)
		{
			if (maSeries[z] == null)
				continue;

			// Each series is scaled to the padded bounds over startIndex..endIndex and drawn at
			// width 1.6.
			ChartPainter.drawLineSeries(canvas, paint, maColors[z], rect, values, startIndex, endIndex, upperBound, lowerBound, maSeries[z], 1.6f);
		}
	}


}
