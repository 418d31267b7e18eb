/*
 * Computes MACD from a weighted typical price and draws it as two lines over a histogram. onInit
 * loads the fast, slow and signal periods from preferences and raises any zero period to 1;
 * onReady then runs computeTypicalPrices, computeMacd and updateBounds in that order, because each
 * step reads the series the previous one filled. lines[0] holds fast EMA minus slow EMA, lines[1]
 * the signal EMA of lines[0], and lines[2] their difference. The two lines share a symmetric
 * upperBound/lowerBound, while the histogram uses its own histUpperBound/histLowerBound. fastEma
 * and slowEma are kept after computation so the tooltip can show them.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.math.BigDecimal;

public class MacdChart2 extends IndicatorChart
{
	/**
	 * Passed as the last argument of drawGuideLabels in drawAxis.
	 */
	protected int lineStyle = 3;
	/**
	 * Starting scales used until updateBounds has data; they are then replaced by values symmetric
	 * around zero.
	 */
	protected double upperBound = 100f;
	protected double lowerBound = 0;
	protected double histUpperBound = 100f;
	protected double histLowerBound = 0;
	
	protected int[] colors = new int[] { TaChartConstants.yellowColor, TaChartConstants.orangeColor };
	
    /**
     * Created in the constructor and refilled in place by computeMacd, one entry per quote bar.
     */
    private ValueSeries[] lines = null;
    private ValueSeries typicalPrice = new ValueSeries();
    private ValueSeries fastEma = new ValueSeries();
    private ValueSeries slowEma = new ValueSeries();
    /**
     * Fast EMA, slow EMA and signal periods, in that order.
     */
    private int[] periods = new int[] { 12, 26, 9 };
    
    protected SharedPreferences preferences;
    
	public MacdChart2(final Context context, SharedPreferences pref)
	{
		super(context, "TA_IDCT_MACD_CHART", "MACD");
		this.preferences = pref;
		// The series must exist before onInit, because onReady reaches computeMacd, which clears
		// and fills them.
		int lineCount = this.periods.length;
        lines = new ValueSeries[lineCount];
        for (int i = 0; i < lineCount; i++)
            lines[i] = new ValueSeries();
        onInit();
	}
	private void computeTypicalPrices()
    {
    	// Clearing first keeps index v equal to bar v on every recompute.
    	typicalPrice.clear();
    	for (int v = 0; v < quote.getCount(); ++v)
    		computeTypicalPrice(v);
    		
    }
    private void computeTypicalPrice(int v)
    {
    	// (close * 2 + high + low) / 4
    	double _value = (getValue(v, 3)*2.0 +
    			getValue(v, 10) +
    			getValue(v, 11))/4.0;
    	typicalPrice.add(_value);
    }
    /**
     * Sets two symmetric scales so that zero sits mid-chart. The line scale uses the largest
     * absolute max or min of all three series in the visible range. When either index is out of
     * range, the bounds are left unchanged.
     */
    private void updateBounds()
    {
    	if (quote == null)
            return;
        int l = quote.getCount();
        
        if (startIndex  > l - 1 || startIndex  < 0)
        	return;

        if (endIndex > l - 1 || endIndex < 0)
        	return;
        
        double v;
        double maxValue = 0;

        int lineCount = this.periods.length;
        for (int i = 0; i < lineCount; i++)
        {
        	if (lines[i] == null)
        		continue;
        	
            v = ChartMath.maxOf(lines[i], startIndex , endIndex);
            if (Math.abs(v) > maxValue)
            	maxValue = Math.abs(v);
            v = ChartMath.minOf(lines[i], startIndex , endIndex);
            if (Math.abs(v) > maxValue)
            	maxValue = Math.abs(v);            
        }

        // Padding: below 1 adds 0.1, otherwise adds 10%. Example: 2.5 becomes 2.75, giving ±2.75;
        // 0.4 becomes 0.5, giving ±0.5.
        if (maxValue < 1)
        	maxValue = maxValue + 0.1;
        else
        	maxValue = maxValue * 1.1;
        		

        this.upperBound = maxValue * 1;
        this.lowerBound = maxValue * -1;

        // The histogram scale uses only the difference series. It starts from the raw maximum, so
        // when all visible values are negative the minimum's magnitude wins: max -0.2 and min -0.8
        // give 0.8, padded to 0.9.
        v = ChartMath.maxOf(lines[2], startIndex , endIndex);
        maxValue = (double)v;
        
        v = ChartMath.minOf(lines[2], startIndex , endIndex);
        if (Math.abs(v) > maxValue)
        	maxValue = Math.abs(v);
       
        if (maxValue < 1)
        	maxValue = maxValue + 0.1;
        else
        	maxValue = maxValue * 1.1;
        	
        
        this.histUpperBound = maxValue * 1;
        this.histLowerBound = maxValue * -1;
    }

    
   	/**
   	 * Fills all five series in one pass over the bars. offset is taken from ChartMath.maxOfInts
   	 * over the periods up to index timeframe (1), and it marks where the EMAs start.
   	 */
   	public void computeMacd()
	{
		int vc = quote.getCount();
		int timeframe = this.periods.length -2;
		int offset =  ChartMath.maxOfInts(this.periods, 0, timeframe);
		int fastTimeframe = periods[0];
		int slowTimeframe = periods[1];
		int emaTimeframe = periods[2]; 
		
	    ValueSeries macdLine = lines[0];
	    ValueSeries signalLine = lines[1];
	    ValueSeries diffLine = lines[2];
	    macdLine.clear();
	    signalLine.clear();
	    diffLine.clear();
	    fastEma.clear();
	    slowEma.clear();
		
	    for (int i = 0; i < vc; ++i)
	    {
	    	// Calculate fastEma and slowEma values.
	    	if (i < offset - 1)
	    	{	    		
	    		fastEma.add(0.0);
	    		slowEma.add(0.0);
	        }
	    	else if (i == offset - 1)
	    	{	    		
	    		fastEma.add(ChartMath.averageOf(typicalPrice, i - fastTimeframe + 1, i));
	    		slowEma.add(ChartMath.averageOf(typicalPrice, i - slowTimeframe + 1, i));
	    	}
	        else
	        {
	        	fastEma.add( fastEma.get(i - 1) + (2.0 / (fastTimeframe + 1)) * (typicalPrice.get(i) - fastEma.get(i - 1)));
	        	slowEma.add( slowEma.get(i - 1) + (2.0 / (slowTimeframe + 1)) * (typicalPrice.get(i) - slowEma.get(i - 1)));
	        }

	       	// Calculate macdLine values.
	    	macdLine.add( fastEma.get(i) - slowEma.get(i));

			// Calculate signalLine values.
	    	double signalValue;
		    // The signal line starts emaTimeframe - 1 bars after the EMAs. Its seed averages the
		    // first emaTimeframe real MACD values.
		    if (i < offset + emaTimeframe - 2)			    
		    {
		    	signalLine.add(0.0);
			}
			else if (i == offset + emaTimeframe - 2)
			{
				signalValue = ChartMath.averageOf(macdLine, i - emaTimeframe + 1, i);
		    	signalLine.add( signalValue );
		    }
			else
			{
		   		// With period 9 the weight is 2/10 = 0.2.
		   		signalValue = signalLine.get(i-1) + (2.0 / (emaTimeframe + 1)) * (macdLine.get(i) - signalLine.get(i-1) );
		   		signalLine.add( signalValue );
			}
		    // Calculate diffLine values.
	   		diffLine.add( macdLine.get(i) -  signalLine.get(i) );
	   }
	}

	@Override
	public void onInit()
	{
							
		//Setting.
		if ( preferences != null )
		{
			// A missing key falls back to the standard 12, 26 and 9.
			periods[0] = this.preferences.getInt("TA_IDCT_MACD_CHART1", 12);
			periods[1] = this.preferences.getInt("TA_IDCT_MACD_CHART2", 26);
			periods[2] = this.preferences.getInt("TA_IDCT_MACD_CHART3", 9);			
		}
		
		//Ignore setting data, at least 1.
		for(int i = 0; i < periods.length; i++)
		{
			// Raising a zero to 1 gives a one-bar window and an EMA weight of 2/2 = 1, so that EMA
			// simply tracks the price. Negative values are not changed.
			if ( periods[i] == 0 )
			{
				periods[i] = 1;
			}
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
    	
    	computeTypicalPrices();
    	computeMacd();
        updateBounds();
    }
    
    @Override
    protected void onNoData()
    {    	
    	// Recomputes the scales from the series already held, without recomputing them.
    	updateBounds();
    }    

	@Override
	public void drawMain(Canvas canvas)
	{		
		if (quote.getCount() == 0) 
			return;

		if (values == null || values.size() == 0)
			return;

		// The last series is drawn as bars around 0.0 on the histogram scale, and the ones before
		// it as lines on the shared scale. The bars are drawn first, so the lines paint over them.
		int lineCount = lines.length - 1;
		int barIndex = lineCount;

		Rect rect = getBounds();
    	if (lines[barIndex] != null)
			{
    			//MACD Histogram bars.
 				ChartPainter.drawRangeBars( canvas, paint, 0.0, rect, values, startIndex, endIndex,  histUpperBound, histLowerBound, lines[barIndex]);
			}
    	
		for (int v = 0; v < (lineCount); ++v)
		{
			if (lines[v] == null)
				continue;
			ChartPainter.drawLineSeries(canvas, paint, colors[v], rect, values, startIndex, endIndex, upperBound, lowerBound, lines[v], 2.0f);
		}		
	}

	@Override
	public void drawTooltip(Canvas canvas, int xIndex)
	{
	    if (quote.getCount() == 0)
            return;

        if (values == null || values.size() == 0)
            return;

		float startX = getTextX() + 10f;
		float startY = getTextY();

		StringBuffer buffer = new StringBuffer();


	    paint.reset();
	    paint.setAntiAlias(true);
	    paint.setTextSize(dpToPx(11));
		
		//Draw MACD value. Orange
		double quoteValue = lines[1].get(startIndex + xIndex);
		BigDecimal bdQuote = new BigDecimal(quoteValue).setScale(2, BigDecimal.ROUND_HALF_UP);
		buffer.setLength(0);
		buffer.append("MACD:");
		paint.setColor(TaChartConstants.orangeColor);
		canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
		startX = startX + paint.measureText(buffer.toString());

		buffer.setLength(0);
		buffer.append(bdQuote.toString());
		paint.setColor(Color.WHITE);
		canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
		String quoteStr = buffer.toString();
		startX = startX + (paint.measureText(quoteStr) + 10f);

		//Draw DIF value. Yellow
		quoteValue = lines[0].get(startIndex + xIndex);
		bdQuote = new BigDecimal(quoteValue).setScale(2, BigDecimal.ROUND_HALF_UP);
		buffer.setLength(0);
		buffer.append("DIF:");
		paint.setColor(TaChartConstants.yellowColor);
		canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
		startX = startX + paint.measureText(buffer.toString());

		buffer.setLength(0);
		buffer.append(bdQuote.toString());
		paint.setColor(Color.WHITE);
		canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
		quoteStr = buffer.toString();
		startX = startX + (paint.measureText(quoteStr) + 10f);

		//Draw fast EMA value. Cyan
		quoteValue = fastEma.get(startIndex + xIndex);
		bdQuote = new BigDecimal(quoteValue).setScale(2, BigDecimal.ROUND_HALF_UP);
		buffer.setLength(0);
		buffer.append("EMA" + periods[0] + ":");
		paint.setColor(TaChartConstants.cyanColor);
		canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
		startX = startX + paint.measureText(buffer.toString());

		buffer.setLength(0);
		buffer.append(bdQuote.toString());
		paint.setColor(Color.WHITE);
		canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
		quoteStr = buffer.toString();
		startX = startX + (paint.measureText(quoteStr) + 10f);
		
		//Draw slow EMA value. Cyan.
		quoteValue = slowEma.get(startIndex + xIndex);
		bdQuote = new BigDecimal(quoteValue).setScale(2, BigDecimal.ROUND_HALF_UP);
		buffer.setLength(0);
		buffer.append("EMA" + periods[1] + ":");
		paint.setColor(TaChartConstants.cyanColor);
		canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
		startX = startX + paint.measureText(buffer.toString());

		buffer.setLength(0);
		buffer.append(bdQuote.toString());
		paint.setColor(Color.WHITE);
		canvas.drawText(buffer.toString(), startX, startY + dpToPx(11), paint);
		quoteStr = buffer.toString();
		startX = startX + (paint.measureText(quoteStr) + 10f);	
	}

    @Override
    public void drawPointLabel(Canvas canvas, int xIndex, float offset)
    {
	    if (quote.getCount() == 0)
            return;

        if (values == null || values.size() == 0)
            return;

        int startY = getTop();
        int endY = getBottom();

		// The series is read at startIndex + xIndex, while values is indexed by xIndex directly.
		// The y position maps lines[1]'s value between getTop and getBottom using the line scale.
		double quoteValue = lines[1].get(startIndex + xIndex);
		BigDecimal bdQuote = new BigDecimal(quoteValue).setScale(2, BigDecimal.ROUND_HALF_UP);
		String priceStr = bdQuote.toString();
		float y = ChartMath.interpolateX(startY, endY, upperBound, lowerBound, quoteValue);
		drawTag(canvas, values.elementAt(xIndex).floatValue(), y, priceStr);

    }

	@Override
	public void drawAxis(Canvas canvas)
	{
	    if (quote.getCount() == 0)
			return;

		if (values == null || values.size() == 0)
			return;

		// Axis labels follow the symmetric line scale, not the histogram scale.
		drawGuideLabels(canvas, false, false, Boolean.TRUE, upperBound, lowerBound, lineStyle);
	}

}
