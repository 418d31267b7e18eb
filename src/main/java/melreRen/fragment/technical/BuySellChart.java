/*
 * Draws a sub-chart of net buying (buy minus sell) as bars around a zero baseline, with the
 * running cumulative net drawn as a yellow line over the bars. The constructor picks a pair of
 * history ids and a label from the chart key. setData resets every cached series and subscribes
 * both ids on the QuoteHistory, or marks the chart unsupported. When the base class calls onReady,
 * buildSeries aligns both histories to the quote series, computeSeries combines them and
 * updateScale sets the bounds. The draw methods then read the four ValueSeries between startIndex
 * and endIndex.
 */
package melreRen.fragment.technical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.log.DebugLog;

public class BuySellChart extends IndicatorChart
{
	/**
	 * History type ids passed to requestSubscribe and buildSeries; the constructor sets them once
	 * from the chart key.
	 */
	private int buyId, sellId;
	
	/**
	 * Partition count passed to drawGuideLabels, which lowers it when the plot is too short for a
	 * label per guide line.
	 */
	protected int gridLines = 3;
	
	/**
	 * Symmetric bounds: the daily pair scales the net bars and the cumulative pair scales the
	 * line, and updateScale sets each min to the negative of its max.
	 */
	protected double maxDaily = 0, minDaily = 0, maxCumulative = 1, minCumulative = 0;
	
	/**
	 * The four series are cleared and refilled together, so at any index they describe the same
	 * quote position.
	 */
	private ValueSeries netSeries = new ValueSeries(),
	buySeries = new ValueSeries(), sellSeries = new ValueSeries(),
	cumulativeSeries = new ValueSeries();
	
	/**
	 * Buy and sell values aligned to the quote series. Null means not built yet, so setData drops
	 * them and onReady builds them once.
	 */
	private ArrayList<Double> buyValues = null, sellValues = null;
	
	public BuySellChart(Context context, String chartKey)
	{
		// Key and label start empty and are set by setLabels at the end, once the key has chosen
		// the ids.
		super(context, "", "");
		
		String chartLabel = "";
		
		// Zero decimals make formatValue give whole-number axis labels.
		setDecimals(0);
		
		if(chartKey.equals("TA_IDCT_FOREIGN_BUY_SELL_CHART"))
		{ 
			buyId = 1769;
			
			sellId = 1770;
			
			chartLabel = "外資買賣";
		}
		else
		if(chartKey.equals("TA_IDCT_INVESTMENT_BUY_SELL_CHART"))
		{ 
			buyId = 1784;
			
			sellId = 1785;
			
			chartLabel = "投信買賣";
		}
		else
		if(chartKey.equals("TA_IDCT_DEALER_BUY_SELL_CHART"))
		{ 
			buyId = 1780;
			
			sellId = 1781;
			
			chartLabel = "自營商買賣";
		}
		else if(chartKey.equals("TA_IDCT_FINANCE_BUY_SELL_CHART"))
		{ 
			buyId = 1728;
			
			sellId = 1729;
			
			chartLabel = "融資買賣";
		}
		else
		{ 
			// Any key not matched above, including an unknown one, gets this pair of ids.
			buyId = 1733;
			
			sellId = 1734;
			
			chartLabel = "融券買賣";
		}
		
		setLabels(chartKey, chartLabel);
	}
	
	//從買賣量產生區間序列和累計值序列
	private void computeSeries()
	{
		netSeries.clear();
		
		cumulativeSeries.clear();
		
		buySeries.clear();
		
		sellSeries.clear();
		
		// dSeries carries the running total into the cumulative series.
		double dBuy = 0, dSell = 0, dSeries = 0;
		
		// onReady calls this only after checking that both value lists hold exactly
		// quote.getCount() entries, so every get(i) is in range.
		int count = quote.getCount();
		
		for(int i=0; i<count; i++)
		{
			dBuy = buyValues.get(i);
			
			dSell = sellValues.get(i);
			
			// For buys 500, 400, 300 and sells 300, 450, 200, the nets are 200, -50, 100 and the
			// cumulative values are 200, 150, 250.
			double dNet = dBuy-dSell;
			
			DebugLog.error("RDLog", "[dBuy]"+dBuy+" [dSell]"+dSell);
			
			//區間序列
			netSeries.add(dNet);
			
			//累計序列
			dSeries += dNet;
			
			cumulativeSeries.add(dSeries);
			
			buySeries.add(dBuy);
			
			sellSeries.add(dSell);
		}
	}
	
	//依據區間序列和累計值序列設定繪圖上下界
	private void updateScale()
	{
		if(unsupported)return;
		
		if(netSeries.size() == 0)return;
		
		// If the visible window falls outside the quote data, the old bounds are kept unchanged.
		if(startIndex > quote.getCount()-1 ||
		startIndex < 0)
		{
			return;
		}
		
		if(endIndex > quote.getCount()-1 ||
		endIndex < 0)
		{
			return;
		}
		
		double value = ChartMath.maxOf(netSeries, startIndex, endIndex);
		double value2 = ChartMath.minOf(netSeries, startIndex, endIndex);
		
		// The larger magnitude sets a scale symmetric around zero; a max of 80 and a min of -120
		// give 120.
		if(Math.abs(value2) > value)value = Math.abs(value2);
		
		// Under 1 the scale gets 0.1 of headroom, otherwise 10 percent: 120 becomes 132, so the
		// bars span -132 to 132, and 0.5 becomes 0.6.
		if(value < 1)value+=0.1;
		else
		value = 1.1*value;
		maxDaily = 1*value;
		minDaily = -1*value;
		
		// The cumulative line is scaled the same way on its own values, so it and the bars share
		// the plot area but not a scale.
		value = ChartMath.maxOf(cumulativeSeries, startIndex, endIndex);
		value2 = ChartMath.minOf(cumulativeSeries, startIndex, endIndex);
		
		if(Math.abs(value2) > value)value = Math.abs(value2);
		
		if(value < 1)value+=0.1;
		else
		value = 1.1*value;
		maxCumulative = 1*value;
		minCumulative = -1*value;
	}
	
	@Override
	public void setData(com.midero.aBkManager.symbol.QuoteSeries quote, com.midero.aBkManager.symbol.QuoteHistory dataSource, com.midero.aBkManager.symbol.Subscription info)
	{
		// The base class stores quote, dataSource and info and dereferences quote, so quote must
		// not be null.
		super.setData(quote, dataSource, info);
		
		// Dropping the lists forces onReady to rebuild them from the new source.
		if(null != buyValues)
		{
			buyValues.clear(); buyValues = null;
		}
		
		if(null != sellValues)
		{
			sellValues.clear(); sellValues = null;
		}
		
		netSeries.clear();
		
		cumulativeSeries.clear();
		
		buySeries.clear();
		
		sellSeries.clear();
		
		unsupported = false;
		
		if(dataSource != null)
		{
			// Both ids are subscribed only for a source that is not realtime and reports support;
			// otherwise drawOverlay shows the unsupported message.
			if(!dataSource.isRealtime() &&
			dataSource.isSupported())
			{
				this.dataSource.requestSubscribe(buyId);
				
				this.dataSource.requestSubscribe(sellId);
			}
			else
			{
				unsupported = true;
			}
		}
		else
		{
			unsupported = true;
		}
	}
	
	@Override
	protected void onReady()
	{
		if(unsupported)return;
		
		// Each early return leaves the series as they are until a later onReady finds both
		// histories and the x coordinates present.
		if(quote.getCount() == 0)return;
		
		if(dataSource.getCount(buyId) == 0
		|| dataSource.getCount(sellId) == 0)
		{
			return;
		}
		else
		{
			if(values == null || values.size() == 0)return;
			
			// A null result from buildSeries means the history has no list for that id, and the
			// check below stops there.
			if(null == buyValues)buyValues = buildSeries(buyId, true, false);
			
			if(null == sellValues)sellValues = buildSeries(sellId, true, false);
			
			if(buyValues == null || sellValues == null)
			{
				return;
			}
			
			int nQuoneSeriesCount = quote.getCount();
			
			// When either list's size differs from the quote count, nothing is computed and the
			// series keep their current contents.
			if(nQuoneSeriesCount != buyValues.size() ||
			nQuoneSeriesCount != sellValues.size())
			{
				return;
			}
			
			computeSeries();
			
			updateScale();
		}
	}
	
	@Override
	protected void onNoData()
	{
		// With no new data, only the bounds are recomputed from the existing series for the new
		// startIndex and endIndex.
		updateScale();
	}
	
	@Override
	public void drawMain(Canvas canvas)
	{
		if(unsupported)return;
		
		if(netSeries.size() == 0)return;
		
		if(values == null || values.size() == 0)return;
		
		Rect bounds = getBounds();
		
		// The bars rise from 0.0 within the daily bounds; the line is drawn afterwards, so it sits
		// on top of the bars.
		ChartPainter.drawRangeBars(canvas, paint, 0.0, bounds, values, startIndex, endIndex, maxDaily, minDaily, netSeries);
		
		ChartPainter.drawLineSeries(canvas, paint, TaChartConstants.yellowColor, bounds, values, startIndex, endIndex, maxCumulative, minCumulative, cumulativeSeries, 1.8f);
	}
	
	@Override
	public void drawTooltip(Canvas canvas, int index)
	{
		String buyString = "", sellString = "";
		
		BigDecimal buyValue, sellValue;
		
		if(quote.getCount() == 0)return;
		
		if(values == null || values.size() == 0)return;
		
		if(netSeries.size() == 0)return;
		
		float startX = getTextX()+10;
		
		float startY = getTextY();
		
		StringBuffer sbContents = new StringBuffer();
		
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(dpToPx(11));
		
		// index is relative to the visible window, so startIndex is added to it; ValueSeries.get
		// returns 0 past the end.
		double dValue = buySeries.get(startIndex+index);
		
		// Rounded half up to a whole number, so 1234.5 shows as 1235.
		buyValue = (new BigDecimal(dValue)).setScale(0, BigDecimal.ROUND_HALF_UP);
		
		sbContents.setLength(0);
		
		sbContents.append("買進").append(":");
		
		buyString = sbContents.toString();
		
		// Each piece is drawn, then startX moves by its measured width, so label and value run
		// along one line: red buy label, white value, green sell label, white value.
		paint.setColor(Color.RED);
		canvas.drawText(buyString, startX, dpToPx(11)+startY, paint);
		startX+=paint.measureText(buyString);
		
		sbContents.setLength(0);
		
		sbContents.append(buyValue.toString());
		
		buyString = sbContents.toString();
		
		paint.setColor(Color.WHITE);
		canvas.drawText(buyString, startX, dpToPx(11)+startY, paint);
		startX+=paint.measureText(buyString);
		
		dValue = sellSeries.get(startIndex+index);
		
		sellValue = (new BigDecimal(dValue)).setScale(0, BigDecimal.ROUND_HALF_UP);
		
		sbContents.setLength(0);
		
		sbContents.append("賣出").append(":");
		
		sellString = sbContents.toString();
		
		paint.setColor(Color.GREEN);
		canvas.drawText(sellString, startX, dpToPx(11)+startY, paint);
		startX+=paint.measureText(sellString);
		
		sbContents.setLength(0);
		
		sbContents.append(sellValue.toString());
		
		sellString = sbContents.toString();
		
		paint.setColor(Color.WHITE);
		canvas.drawText(sellString, startX, startY+dpToPx(11), paint);
	}
	
	@Override
	public void drawPointLabel(Canvas canvas, int index, float value)
	{
		if(quote.getCount() == 0)return;
		
		if(values == null || values.size() == 0)return;
		
		if(netSeries.size() == 0)return;
		
		int top = getTop();
		int bottom = getBottom();
		
		// The tag shows the net value at the height of its bar, using the daily bounds.
		double dValue = netSeries.get(startIndex+index);
		String strValue = new BigDecimal(dValue).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
		
		float ypos = ChartMath.interpolateX(top, bottom, maxDaily, minDaily, dValue);
		drawTag(canvas, values.elementAt(index), ypos, strValue);		
	}
	
	@Override
	public void drawAxis(Canvas canvas)
	{
		if(quote.getCount() == 0)return;
		
		if(values == null || values.size() == 0)return;
		
		// With gridLines 3 and enough height, nPartitions drops to 2 and the one middle line lies
		// at the centre, which the symmetric scale puts at zero, so bBoolZero labels it 0.
		drawGuideLabels(canvas, true, true, true, maxDaily, minDaily, gridLines);
	}
}
