/*
 * Abstract base for technical indicator sub-charts drawn on an Android Canvas. The host sets
 * ChartSettings, the bounds, the x-coordinate vector and the marker labels, then calls setData
 * with the quote series and history source. applyRange stores the visible index window and calls
 * onReady, onReadyCount or onNoData, where subclasses compute and scale their series. Subclasses
 * supply drawMain, drawTooltip and drawAxis and draw with the shared Paint, using helpers for
 * header-aware bounds, guide lines, tag boxes, value formatting and dp scaling. buildSeries aligns
 * a timed history to the quote series by matching time keys.
 */
package melreRen.fragment.technical;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.TimedRecord;

import app.AppSettings;
import app.fraction.FractionFormatter;
import layout.ScreenAdapter;

public abstract class IndicatorChart
{
	/**
	 * Host display options. getTop, getBounds, getValue, the guide helpers and isSettingsEnabled
	 * call into it without a null check, so setSettings must come before drawing or reading
	 * values.
	 */
	public static interface ChartSettings
	{
		boolean hasHeader();//宿主是否有Header

		boolean isLive();

		/**
		 * When true, getValue and getValueString read rate values instead of raw values.
		 */
		boolean isAdjusted();
		boolean isReversed();

		//顏色Map表
		int[] getDefaultColors();
		int[] getLineColors();
		int[] getVolumeColors();
		int[] getBarColors();
		
		/**
		 * 1 draws axis labels at the left edge and 0 draws them right-aligned at the right edge;
		 * any other value leaves guide lines unlabelled.
		 */
		int getAlignment();
	}
	
	//繪圖用的字串標籤
	protected String key = null, label = null;
	
	//繪圖用的報價與指標來源
	protected QuoteSeries quote = null;
	protected QuoteHistory dataSource = null;
	protected Subscription info = null;
	
	//不支援此指標
	protected boolean unsupported = false;
	
	//副圖是否顯示交易金額
	protected boolean amount = false;
	/**
	 * Set from the quote type in setData; getColors maps 16, 122 and 22 to palettes and any other
	 * value to the defaults.
	 */
	protected Byte colorMode = (byte)16;
	
	//繪圖範圍參數
	protected int startIndex = -1, endIndex = -1, range = -1;
	
	//界限框的位置與大小
	protected int left = 0, top = 0, right = 0, bottom = 0;
	
	//顯示小數位數
	protected int decimals = 2;
	/**
	 * Shared by all drawing, and the helpers here reset it first so earlier styles do not leak
	 * into them.
	 */
	protected Paint paint = new Paint();
	
	//X軸座標配對
	protected Vector<Float> values = null;
	/**
	 * Marker keys are positions relative to startIndex, written as decimal strings.
	 */
	protected HashMap<String, String> labels = null;
	
	//是否開啟
	protected boolean enabled = false;
	
	protected Context context;
	
	protected ChartSettings settings = null;
	
	public IndicatorChart(Context context, String key, String label)
	{
		this.context = context;
		this.key = key;
		this.label = label;
	}
	
	//繪圖區域的左緣
	public int getLeft()
	{
		return left;
	}
	
	//繪圖區域的右緣
	public int getRight()
	{
		return right;
	}
	
	//繪圖區域的下緣
	public int getBottom()
	{
		return bottom;
	}
	
	//繪圖區域的上緣，有Header時保留一行文字的高度
	public int getTop()
	{
		// With a header, one dpToPx(11) text line is kept above the plot; getBounds, contains and
		// the guide helpers all use this top edge.
		return (true == settings.hasHeader()?top+dpToPx(11):top);
	}
	
	/**
	 * Gives the y that centres text vertically: the midpoint plus half the text's bound height.
	 * Top 100, bottom 140 and text 12 high give 120 + 6 = 126.
	 */
	private float baseline(float top, float bottom, String text, Paint paint)
	{
		Rect bounds = new Rect();

		paint.getTextBounds(text, 0, text.length(), bounds);

		return (top+(bottom-top)/2)+(bounds.bottom-bounds.top)/2;
	}
	
	protected Rect getBounds()
	{
		return
		(true == settings.hasHeader()?
		new Rect(left, top+dpToPx(11), right, bottom)
		:new Rect(left, top, right, bottom));
	}
	
	protected float getTextY()
	{
		// With a header, text sits on the raw top, inside the reserved strip; without one,
		// getTop() equals top.
		return (true == settings.hasHeader()?top:getTop())+1;
	}
	
	protected float getTextX()
	{
		return getLeft()+1;
	}
	
	/**
	 * Strict comparisons leave the edges and the header strip outside.
	 */
	public boolean contains(float x, float y)
	{
		return
		x > getLeft() && x < getRight() && y > getTop() &&
		y < getBottom();
	}
	
	public void setData(QuoteSeries quote, QuoteHistory dataSource, Subscription info)
	{
		this.quote = quote;
		// amount follows isExtended, and the VOL/AMT swap below keeps the label in step with it.
		amount = quote.isExtended();
		this.colorMode = this.quote.getType();
		this.dataSource = dataSource;
		this.info = info;
		
		if(0 == label.compareToIgnoreCase("VOL"))
		{
			if(amount)label = "AMT";
		}
		else if(0 == label.compareToIgnoreCase("AMT"))
		{
			if(!amount)label = "VOL";
		}
	}
	
	protected void setDecimals(int decimals)
	{
		this.decimals = decimals;
	}
	
	public void setLabels(String key, String labelString)
	{
		this.key = key;
		label = labelString;
	}
	
	public void setRange(int first, int last, int count)
	{
		// A plain range change takes the onNoData path, so subclasses only rescale.
		applyRange(first, last, count, false, false);
	}
	
	public void applyRange(int first, int last, int count, boolean ready, boolean notify)
	{
		// The window is stored before any hook runs, so each hook sees the new indices.
		startIndex = first;
		
		endIndex = last;
		
		range = count;
		
		// ready picks onReady, or onReadyCount(count) when notify is set; otherwise onNoData runs.
		if(ready)
		{
			if(notify)
			{
				onReadyCount(count);
			}
			else
			{
				onReady();
			}
		}
		else
		{
			onNoData();
		}
	}
	
	public void setBounds(float left, float top, float right, float bottom)
	{
		// Fractions are cut off by the int casts.
		this.left = (int)left;
		
		this.top = (int)top;
		
		this.right = (int)right;
		
		this.bottom = (int)bottom;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public void setValues(Vector<Float> values, HashMap<String, String> labels)
	{
		// References are stored as given; drawing methods read values by position relative to
		// startIndex.
		this.values = values;
		
		this.labels = labels;
	}
	
	public void onInit()
	{
	}
	
	//依時間將歷史資料對齊到報價序列，缺值依參數補0或補前值
	protected ArrayList<Double> buildSeries(int type, boolean isHistory, boolean useLastValue)
	{
		// Returns null when the source has no list for type. Otherwise it walks quote positions
		// and records together, comparing quote field 32 at index with the record's index: on a
		// match it adds the value and advances both, a smaller record key skips the record, and a
		// larger one adds a filler and advances index. For quote keys 10, 20, 30, 40, records at
		// 5, 20, 40 with values b and c at 20 and 40 give 0, b, 0, c.
		ArrayList<Double> series = null;
		
		ArrayList<TimedRecord> history = dataSource.getHistory(type);
		
		if(null != history)
		{
			series = new ArrayList<Double>();
			
			int seriesSize = quote.getCount();
			
			int historySize = history.size();
			
			// If both sides are empty, an empty list is returned.
			if(!(0 == seriesSize && 0 == historySize))
			{
				int historyIndex = 0, i;
				
				int index = 0;
				
				double lastValue = 0;
				
				while(0 < historySize)
				{
					int leftSecond = (int)getValue(index, 32);
					
					// The walk runs only when the history has records; an empty history goes
					// straight to the padding below.
					int rightSecond = history.get(i=historyIndex).index;
					
					if(leftSecond == rightSecond)
					{
						historyIndex++;
						
						index++;
						
						lastValue = history.get(i).slot.value;
						
						series.add(lastValue);
					}
					else
					if(leftSecond > rightSecond)
					{
						historyIndex++;
					}
					else
					{
						index++;
						
						// useLastValue sets the filler for gaps inside the walk; isHistory sets
						// the filler for the tail below.
						if(useLastValue)
						{
							series.add(lastValue);
						}
						else
						{
							series.add(0d);
						}
					}
					
					// The walk ends once either side runs out, because the while condition itself
					// never changes.
					if(historyIndex >= history.size())
					{
						break;
					}
					else
					if(index >= seriesSize)
					{
						break;
					}
				}
				
				// Quote positions left after the walk are padded up to quote.getCount(): with 0
				// when isHistory, else with the last matched value.
				seriesSize = quote.getCount() - series.size();
				
				for(i=0; i<seriesSize; i++)
				{
					if(isHistory)
					{
						series.add(0d);
					}
					else
					{
						series.add(lastValue);
					}
				}
			}
		}
		
		return series;
	}
	
	protected void onReady()
	{
		
	}
	
	protected void onReadyCount(int updateScale)
	{
		
	}
	
	protected void onNoData()
	{
		
	}
	
	public void setSettings(ChartSettings settings)
	{
		this.settings = settings;
	}
	
	protected int[] getColors()
	{
		// Without settings, blueShadeColors is returned; type 16 further chooses between volume
		// and default colors by amount.
		int[] colors = TaChartConstants.blueShadeColors;
		
		if(null == settings)return colors;
		
		if(colorMode == 16)
		{
			if(amount)
			{
				colors = settings.getVolumeColors();
			}
			else
			{
				colors = settings.getDefaultColors();
			}
		}
		else
		if(colorMode == 122)
		{
			colors = settings.getLineColors();
		}
		else
		if(colorMode == 22)
		{
			colors = settings.getBarColors();
		}
		else
		{
			colors = settings.getDefaultColors();
		}
		
		return colors;
	}
	
	public abstract void drawMain(Canvas canvas);
	
	//繪製附圖底圖
	public void drawBackground(Canvas canvas)
	{
		
	}
	
	//繪製附圖前圖
	public void drawForeground(Canvas canvas)
	{
		
	}
	
	public abstract void drawTooltip(Canvas canvas, int index);
	
	public void drawCursorLine(Canvas canvas, int index)
	{
		if(null == values)return;
		
		// index is relative to startIndex, as in values.
		float xValue = values.elementAt(index);
		
		paint.reset();
		paint.setColor(Color.WHITE);
		canvas.drawLine(xValue, getTop(), xValue, getBottom(), paint);
	}
	
	/**
	 * Draws a white line across the plot at y = value and a gradient box holding yValue. A "-"
	 * string draws nothing.
	 */
	protected void drawTag(Canvas canvas, float index, float value, String yValue)
	{
		if(null != yValue)
		{
			if(yValue.equals("-"))
			{
				return;
			}
		}
		
		int left = getLeft();
		int right = getRight();
		int top = getTop();
		int bottom = getBottom();
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawLine(left, value, right, value, paint);
		
		// The cast requires context to be an Activity, or a ClassCastException is thrown.
		int fontSize = ScreenAdapter.getInstance((Activity)context).scaleFontSize(10.0);
		paint.setTextSize(fontSize);
		float textSize = paint.measureText(yValue);
		float posX = index;
		float posY = value;
		float descent = 0;
		float ascent = 0;
		int centerX = (left+right)/2;
		int centerY = (top+bottom)/2;
		float boxLeft = left;
		float boxRight = right;
		
		//標籤放在游標的另一側
		if(posX < centerX)
		{
			boxLeft = boxRight-textSize-40;
		}
		else
		{
			boxRight = textSize+boxLeft+40;
		}
		
		// In the upper half the box hangs below the line, otherwise it sits above it, with a
		// height of fontSize + 20.
		if(posY < centerY)
		{
			descent = fontSize+posY+20;
			ascent = posY;
		}
		else
		{
			descent = posY;
			ascent = posY-fontSize-20;
		}
		LinearGradient fadeGradient = new LinearGradient(boxLeft, ascent, boxRight, descent, TaChartConstants.blueFillColors, null, Shader.TileMode.CLAMP);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(fadeGradient);
		canvas.drawRect(boxLeft, ascent, boxRight, descent, paint);
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// Text starts inside the left padding and is centred vertically by baseline.
		canvas.drawText(yValue, boxLeft+20, baseline(ascent, descent, yValue, paint),paint);
	}
	
	public void drawPointLabel(Canvas canvas, int index, float value)
	{
		
	}
	
	public abstract void drawAxis(Canvas canvas);
	
	//繪製格線
	protected void drawHorizontalGuides(Canvas canvas, Boolean bBoolZero, double dMaxValue, double dMinValue, int nPartitions, int top, int bottom, int left, int right)
	{
		if(unsupported)return;
		
		String strValue = null;
		
		int i, y, gap = 0;
		
		// Partitions shrink until each gap fits a label plus 2 pixels, stopping at 2. Height 100
		// with 30-pixel text turns 5 into 3 (gap 33); then nPartitions becomes 2 and lines fall at
		// the bottom, the middle and the top.
		while(nPartitions > 2)
		{
			gap = (bottom-top)/nPartitions;
			
			if(gap < dpToPx(11)+2)
			{
				nPartitions--;
			}
			else
			{
				break;
			}
		}
		
		nPartitions -= 1;
		
		gap = (bottom-top)/nPartitions;
		
		int defFontSize = dpToPx(11);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(defFontSize);
		
		for(i=0; i<nPartitions+1; i++)
		{
			// The last line is pinned to top so integer rounding of gap cannot leave it short.
			if(i == nPartitions)
				y = top;
			else
				y = bottom-i*gap;
			paint.setColor(Color.WHITE);
			for(int partX=left; partX<right; partX+=10)
				canvas.drawPoint(partX, y, paint);
			
			strValue = formatValue(top, bottom, y, dMaxValue, dMinValue);
			// With bBoolZero, each label here becomes 0, or 0.00 when the formatted value has a
			// decimal point.
			if(bBoolZero)
				if(strValue.contains("."))
					strValue = "0.00";
				else
					strValue = "0";
			float textSize = paint.measureText(strValue);
			paint.setColor(Color.WHITE);
			int alignment = settings.getAlignment();
			if(alignment==1)
			{
				canvas.drawText(strValue, left, y+defFontSize+2, paint);
			}
			else if(alignment==0)
			{
				canvas.drawText(strValue, right-textSize-1, y+defFontSize+2, paint);
			}
		}
	}
	
	//顯示端點值
	protected void drawGuideLabels(Canvas canvas, boolean bShowTopLabel, boolean bShowBottomLabel, Boolean bBoolZero, double dMaxValue, double dMinValue, int nPartitions)
	{
		if(unsupported)return;

		String strValue = null;
		
		int i, y, gap = 0;
		
		int top = getTop();
		int bottom = getBottom();
		int left = getLeft();
		int right = getRight();
		
		while(nPartitions > 2)
		{
			gap = (bottom-top)/nPartitions;
			
			if(gap < dpToPx(11)+2)
			{
				nPartitions--;
			}
			else
			{
				break;
			}
		}
		
		nPartitions -= 1;
		
		gap = (bottom-top)/nPartitions;
		
		int defFontSize = dpToPx(11);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(defFontSize);
		
		int alignment = settings.getAlignment();
		for(i=0; i<nPartitions+1; i++)
		{
			if(i == 0)
			{
				if(bShowBottomLabel == false)continue;
				
				y = bottom;
				
				strValue = formatValue(top, bottom, y, dMaxValue, dMinValue);
				
				float textSize = paint.measureText(strValue);
				paint.setColor(Color.WHITE);
				if(alignment==1)
				{
					canvas.drawText(strValue, left, y-2, paint);
				}
				else if(alignment==0)
				{
					canvas.drawText(strValue, right-textSize-1, y-2, paint);
				}
			}
			else
			if(i == nPartitions)
			{
				if(bShowTopLabel == false)continue;
				
				y = top;
				
				strValue = formatValue(top, bottom, y, dMaxValue, dMinValue);
				
				float textSize = paint.measureText(strValue);
				paint.setColor(Color.WHITE);
				if(alignment==1)
				{
					canvas.drawText(strValue, left, y+defFontSize+2, paint);
				}
				else if(alignment==0)
				{
					canvas.drawText(strValue, right-textSize-1, y+defFontSize+2, paint);
				}
			}
			else
			{
				y = bottom-i*gap;
				
				paint.setColor(Color.WHITE);
				for(int partX=left; partX<right; partX+=10)
					canvas.drawPoint(partX, y, paint);
				
				strValue = formatValue(top, bottom, y, dMaxValue, dMinValue);
				
				if(bBoolZero)
					if(strValue.contains("."))
						strValue = "0.00";
					else
						strValue = "0";
				float textSize = paint.measureText(strValue);
				paint.setColor(Color.WHITE);
				if(alignment==1)
				{
					canvas.drawText(strValue, left, y+defFontSize+2, paint);
				}
				else if(alignment==0)
				{
					canvas.drawText(strValue, right-textSize-1, y+defFontSize+2, paint);
				}
			}
		}
	}
	
	public void drawOverlay(Canvas canvas)
	{
		// The unsupported message is centred on the plot below the header.
		if(unsupported)
		{
			String strValue = 
			"此指標不支援此商品或計算週期 。";

			int width = getRight()-getLeft();
			int height = getBottom()-getTop();
			
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(dpToPx(11));
			paint.setColor(Color.WHITE);
			float textSize = paint.measureText(strValue);
			canvas.drawText(strValue, getLeft()+width/2-textSize/2, getTop()+height/2+dpToPx(11)/2, paint);
		}
		else
		if(quote.getCount() == 0)
		{
			int width = getRight()-getLeft();
			int height = getBottom()-getTop();
			
			int defFontSize = dpToPx(11);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(defFontSize);
			paint.setColor(Color.WHITE);
			//無資料時只算出置中位置，不繪製文字
			int centerX = getLeft()+width/2;
			int centerY = getTop()+height/2+defFontSize/2;
		}
	}
	
	/**
	 * Draws a dotted vertical line, one dot every 10 pixels, at each visible position whose
	 * relative index is a key in labels.
	 */
	public void drawMarkers(Canvas canvas)
	{
		String value = null;
		
		if(quote.getCount() == 0)return;
		
		if(null == values)return;
		
		HashMap<String, String> markers = labels;
		
		int top = getTop();
		int bottom = getBottom();
		
		paint.reset();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		
		for(int i=startIndex; i<=endIndex; i++)
		{
			if((value = markers.get(""+(i-startIndex))) != null)
			{
				float x = values.get(i-startIndex);
				
				for(int y=top; y<bottom; y+=10)
				{
					canvas.drawPoint(x, y, paint);
				}
			}
		}
	}
	
	public int getBottomValue()
	{
		return bottom;
	}
	
	/**
	 * Maps pixel y back to a value with ChartMath.interpolateY and rounds it half up to decimals
	 * places. new BigDecimal(double) keeps the exact binary value, so 1.005 at two decimals rounds
	 * to 1.00.
	 */
	protected String formatValue(int top, int bottom, int y, double dMaxValue, double dMinValue)
	{
		double dValue = ChartMath.interpolateY(top, bottom, dMaxValue, dMinValue, y);
		return new BigDecimal(dValue).setScale(decimals, BigDecimal.ROUND_HALF_UP).toString();
	}
	
	protected String getValueString(int index, int field)
	{
		if(quote != null)
		{
			if(settings.isAdjusted())
			{
				return quote.formatRate(index, field);
			}
			
			return quote.formatValue(index, field);
		}
		
		// drawTag treats "-" as "nothing to draw".
		return "-";
	}
	
	protected double getValue(int index, int field)
	{
		if(quote != null)
		{
			if(settings.isAdjusted())
			{
				return quote.getNumericRate(index, field);
			}
			
			return quote.getNumericValue(index, field);
		}
		
		// With no quote, 0 is returned.
		return 0;
	}
	
	protected boolean isSettingsEnabled()
	{
		return settings.isAdjusted();
	}
	
	//商品以分數報價且設定開啟分數顯示
	protected boolean isFractionDisplay()
	{
		if(quote == null || context == null)return false;
		
		return FractionFormatter.isFractionCode((short)quote.getUnit()) && AppSettings.getInstance2(context).isFraction();
	}
	
	//像素單位
	public int dpToPx(double number)
	{
		// Without a context, TaChartConstants.getDefaultFontSize is returned instead.
		if(context == null)
		{
			return TaChartConstants.getDefaultFontSize();
		}
		
		// The cast requires context to be an Activity.
		return TaChartConstants.scaleFontSize((Activity)context, number);
	}
}
