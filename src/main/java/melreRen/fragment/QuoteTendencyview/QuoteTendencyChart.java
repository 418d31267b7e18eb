/*
 * Draws an intraday price and volume chart on an Android Canvas and fills the text views around
 * it. bind() stores the quote and minute data sources, and setSize() and setPadding() fix the
 * chart rectangle through recalcLayout(). setData() sets the visible window of minute indices, can
 * rebuild the PriceStats items from the minute records, and then runs calcRange(), updateItems()
 * and buildAverages() in that order, so every item carries pixel coordinates before any draw
 * method reads them. setParameter() must come before setData() and setPulseStyle(), because
 * calcRange() returns early without a parameter. All draw methods share one Paint, and each of
 * them resets it before use.
 */
package melreRen.fragment.QuoteTendencyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import app.info.BaseAppInfo;
import app.colors.SymbolColors;

import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.util2.DateUtils;

import ui.AuctionChecker;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.model.OffsetTable;
import app.model.ToggleState;

import com.midero.wellaBex.R;

import app.util.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/**
 * Holds the chart's layout, range and per-item state between calls; the draw and bind methods read
 * whatever the last setData() call computed.
 */
public class QuoteTendencyChart
{
	///////////////////////////////////////////////////
	/// Parameters
	//////////////////////////////////////////////////
	public interface OnQuoteTendencyChartParameter
	{
		public boolean isShowValues();
		public boolean isShowDiff();
		public boolean isShowAverage();
		public boolean isShowBoxes();

		public double  getTextSize();
		public boolean isSkipCenterGuide();

		public double  getTooltipTextSize();
		public double  getLabelTextSize();

		public TrackingBoxSideType getBoxSide();
		/**
		 * Controls where drawTooltip places the callout box relative to the touch x position.
		 */
		public static enum TrackingBoxSideType
		{
			ALWAYS_RIGHT,
			CHANGE_SIDE_OVER_MID
		}

		/**
		 * In calcRange, a false isIgnoreMinBound lets the field 5 value raise the lower bound,
		 * isMinClamped floors that bound at 0.01, and isFixedRange forces the field 4 and 5 values
		 * as the range.
		 */
		public boolean isIgnoreMinBound();
		public boolean isMinClamped();
		public boolean isFixedRange();

		/**
		 * isLineOnly drops the vertical bid/high/ask strokes in drawLines; isAltLine picks
		 * altWhite over weakYellow in drawTrendLine.
		 */
		public boolean isLineOnly();
		public boolean isAltLine();

		/**
		 * setPulseStyle uses this value as an integer divisor for the pulse delay, so it has to be
		 * positive.
		 */
		public int getFrameCount(); //更新率期望值
	}

	////////////////////////////////////////////////////
	/// Fields
	////////////////////////////////////////////////////
	public static final int[] gradientColors = {
		Color.argb(170, 100, 100, 120),
		Color.argb(170,  60,  60,  70),
		Color.argb(170,  20,  20,  30) };
	/**
	 * Single-element arrays read through [0]. The strong colours use alpha 150 for line strokes
	 * and the pulse dot; the weak ones use alpha 80 for the area fill and the trend line.
	 */
	int[] strongRed   = { Color.argb(150, 235, 0, 0) } ;
	int[] strongGreen = { Color.argb(150, 0, 235, 0) } ;
	int[] strongWhite = { Color.argb(150, 255, 255, 255) };
	int[] altWhite    = { Color.argb(150, 255, 255, 255) };
	int[] weakRed     = { Color.argb(80, 235, 0, 0 ) } ;
	int[] weakGreen   = { Color.argb(80, 0, 235, 0 ) } ;
	int[] weakYellow  = { Color.argb(80, 255, 255, 0 ) } ;
	/**
	 * Whole view size from setSize; recalcLayout derives the chart box from it, and drawLines and
	 * drawAreaFill use it as the right and bottom clip edge.
	 */
	private int width = 0;
	private int height = 0;

	// the fixed rectangle coordinates of the painting regions
	private float paddingLeft = 0;
	private float paddingTop = 0;
	private float paddingRight = 0;
	private float paddingBottom = 0;
	/**
	 * Chart rectangle after padding; only recalcLayout writes these fields.
	 */
	protected float chartLeft = 0;
	protected float chartTop = 0;
	protected float chartRight = 0;
	protected float chartBottom = 0;
	/**
	 * upperHeight is half of the price area, so the reference line sits at chartTop + upperHeight;
	 * lowerHeight is the volume strip below the price area.
	 */
	protected float upperHeight = 0;
	protected float lowerHeight = 0;

	protected Context context = null;
	protected OnQuoteTendencyChartParameter parameter = null;
	private   QuoteTendencyData data = null;
	/**
	 * Items sorted by session minute index. buildItems replaces the whole list, and drawing
	 * iterates a copy-on-write snapshot, so a rebuild during a draw does not disturb that draw.
	 */
	private   CopyOnWriteArrayList<PriceStats> items = new CopyOnWriteArrayList<PriceStats>();
	protected SymbolQuote symbol = null;
	private MinData minData = null;
	private MinuteDataSeries minuteSeries = null;
	private ToggleState toggleState = null;
	private QuoteSeries quoteSeries = null;
	private OffsetTable offsetTable = null;
	private SymbolDataSet dataSet = null;
	/**
	 * Created only in bind and only when both symbol and toggleState are non-null; bindRowViews
	 * dereferences it without a null check.
	 */
	protected BidAskPresenter presenter = null;
	/**
	 * Inclusive window of minute indices on screen. Every loop over items skips entries whose
	 * volumeB falls outside it.
	 */
	private int startIndex = 0;
	private int endIndex = 0;

	/**
	 * Horizontal pixels per minute index, used by indexToX.
	 */
	protected float itemSpacing = 0;
	/**
	 * Pixels per price unit above the reference price; lowerScale is the same measure below it.
	 * calcRange sets both.
	 */
	private double upperScale = 0;
	private double referencePrice = 0;
	private double maxValue = 0;

	// box color of the upper value label
	protected int upperBoxColor = 0;
	// box color of the lower value label
	protected int lowerBoxColor = 0;

	private byte   upperDigits = 0;
	private double minValue = 0;
	private byte   lowerDigits = 0;
	private double maxVolume = 0;
	private double maxChange = 0;
	private double maxRatio = 0;
	private double lowerScale = 0;

	/**
	 * Set by calcRange. bindBoxViews and drawValueLabels read it to put a coloured box behind the
	 * range labels.
	 */
	private boolean useFixedRange = false;

	// temporary storage for drawing methods
	protected Paint pen = new Paint();
	/**
	 * Reused by drawTrackingLine, which resets it after each line so the segments do not pile up.
	 */
	private Path scratchPath = new Path();
	/**
	 * Dashes of 2 px on and 3 px off for the vertical tracking lines.
	 */
	private PathEffect dashEffect = new DashPathEffect(new float[] {2,3,2,3}, 1);
	private PathEffect savedEffect = null;

	// pulse animation
	private int     frameCount = 50;
	/**
	 * Stays null until setPulseStyle runs; drawLastPoint reads its mode in batch mode, so the
	 * style must be set before that draw.
	 */
	private PulseStyle   pulseStyle = null;
	private float   pulseRadius = 12.0f;
	private int pulseAlpha = 114;
	private int pulseDelay = 0;

	// for average
	private CopyOnWriteArrayList<Double> averages;


	////////////////////////////////////////////////////
	/// Methods
	////////////////////////////////////////////////////
	public QuoteTendencyChart(Context currentContext)
	{
		// Stores only the context. bind, setParameter, setSize or setPadding, and setData must
		// follow before any draw method produces output.
		context = currentContext;
	}

	// get digits from symbol
	private byte getDigits(int index)
	{
		if (null != symbol)
			return symbol.getFieldFlag(index);
		return 0;
	}

	// convert logical position to pixel position
	private float upperY(double value)
	{
		return (float)(upperHeight + (upperHeight / 2.0f) * (value / maxRatio));
	}

	/**
	 * Piecewise mapping around the reference line. maxValue maps to chartTop, the reference price
	 * to chartTop + upperHeight, and minValue to chartTop + 2 × upperHeight. Example: chartTop 10,
	 * upperHeight 150, reference 100, max 110, min 90 and both scales 15; 105 maps to 10 + 5 × 15
	 * = 85, and 95 maps to 310 − 5 × 15 = 235.
	 */
	private float priceToY(double value)
	{
		if (value > referencePrice)
		{
			return (float)(chartTop + (maxValue - value) * upperScale);
		}
		else if (value == referencePrice || (maxValue-minValue) == 0)
		{
			return chartTop + upperHeight;
		}
		return (float)(chartTop + (2 * upperHeight) - (value - minValue) * lowerScale);
	}

	/**
	 * 0 maps to upperHeight and maxChange to upperHeight / 2, with no chartTop offset.
	 */
	private  float lowerY(double value)
	{
		return (float)(upperHeight - (upperHeight/2.0f) * (value/maxChange));
	}

	// 下半部的長條圖(量能)高度換算
	private  float volumeY(double value)
	{
		double y = Math.pow(value, 0.5);
		double m = Math.pow(maxVolume, 0.5);
		return (float)(chartBottom - lowerHeight * y/m);
	}

	// index of a minute within the trading sessions
	private int minuteIdx(int key)
	{
		int index = 0;
		for (int di = 0; di < offsetTable.count; di++)
		{
			int oA = offsetTable.keys[di];
			int oB = offsetTable.values[di];
			// Minutes in a day; used to unroll sessions that run past midnight.
			int nilBreak = 60 * 24;

			// shift the key and the session end for sessions crossing 24:00
			if (key <= oB && key < oA)
				key += nilBreak;
			// Example: session 1320..120 becomes 1320..1560, and key 60 was already moved to 1500
			// above, so it falls inside the session.
			if (oB < oA)
				oB += nilBreak;
			else if (key >= nilBreak)
				key -= nilBreak;

			// Walks each minute of the session; the key is compared before the counter moves, so
			// the first minute gets the running index.
			for (; oA <= oB; oA++)
			{
				if (oA == key)
					return index;
				if (oA != oB)
					index++;
			}
		}
		return index;
	}

	/**
	 * Finds the visible price range and the vertical scales. It needs parameter and data, and
	 * since it reads upperHeight, the layout must already be set. maxChange and maxRatio are not
	 * reset here, so they keep the largest value seen across calls.
	 */
	private void calcRange()
	{
		if (parameter == null)
			return;

		if (null == data)
			return;

		// Fields 10 and 11 only seed the range; the first in-window item replaces them.
		double maxUpper = getValue(10);
		double maxLower = getValue(11);
		referencePrice = getValue(3);
		upperDigits = getDigits(36);
		lowerDigits = getDigits(36);

		// A reference below 0.001, for example an unset 0, falls back to field 9.
		if (referencePrice < 0.001)
			referencePrice = getValue(9);

		// digits depend on the market type
		if (null != symbol)
		{
			if (symbol.getMarketType() == 1 || symbol.getMarketType() == 8)
			{
				String symbolCode = symbol.getSymbolCode(); 
				if(  symbolCode.contains("WTX") || symbolCode.contains("WMT") || symbolCode.contains("WTM")
					|| symbolCode.contains("WXI") || symbolCode.contains("WT5") || symbolCode.contains("WTF") )
				{
					upperDigits = getDigits(36);
					lowerDigits = getDigits(36);
				}
			}
			else if (symbol.getMarketType() == 16|| symbol.getMarketType() == 122)
			{
				upperDigits = getDigits(36);
				lowerDigits = getDigits(36);
			}
			else if(symbol.getMarketType() == 21)
			{
				upperDigits = 25 ;
				lowerDigits = 25 ;
			}
		}

		double limitUpper = getValue(4);
		double limitLower = getValue(5);

		// The range is fixed when the parameter forces it, or when the symbol's high equals field
		// 4 or its low equals field 5.
		useFixedRange = parameter.isFixedRange() || limitUpper == maxUpper || maxLower == limitLower;

		boolean firstUpdate = true; 
		double dayMaxBatchMax = 0;
		// Scans only in-window items for the extremes; the largest openPrice becomes maxVolume for
		// volumeY.
		for (PriceStats item : items)
		{
			if (item.volumeB < startIndex || item.volumeB > endIndex)
				continue;

			double batchHigh = item.getHighestPrice();
			double batchLow = item.getLowestPrice();
			double batchMax  = item.openPrice;

			if (true == firstUpdate)
			{
				// the first item in range replaces the symbol's high and low
				firstUpdate = false; 
				dayMaxBatchMax = batchMax;
				maxUpper = batchHigh;
				maxLower = batchLow;
			}
			else
			{
				if (batchHigh > maxUpper)
					maxUpper = batchHigh;
				if (batchLow < maxLower)
					maxLower = batchLow;
				if (batchMax > dayMaxBatchMax)	dayMaxBatchMax = batchMax;
			}

			// Zero values are skipped, so missing optional values never lower or raise these
			// maxima.
			if (item.changePrice != 0 && item.changePrice > maxChange)
				maxChange= item.changePrice;
			if (item.averagePrice != 0 && item.averagePrice > maxChange)
				maxChange = item.averagePrice;
			if (item.totalValue != 0 && item.totalValue > maxRatio)
				maxRatio = item.totalValue;
			if (item.changeRate != 0 && item.changeRate > maxRatio)
				maxRatio = item.changeRate;
		}
		maxVolume = dayMaxBatchMax;

		// use the limits as range if fixed
		if (true == useFixedRange && (limitUpper != 0 || limitLower != 0))
		{
			maxValue = limitUpper;
			minValue = limitLower;
		}

		// calculate the range offsets
		else
		{
			useFixedRange = false;
			// Mirrors the larger deviation from the reference so the reference line stays centred.
			// Example: reference 100, high 106, low 97 gives an upper deviation of 6, so the range
			// is 94..106.
			float diffUpper = (float)(maxUpper - referencePrice);
			float diffLower = (float)(referencePrice - maxLower);

			if (diffUpper == 0 && diffLower == 0)
			{
				maxValue = referencePrice;
				minValue = referencePrice;
			}
			else if (diffUpper > diffLower)
			{
				maxValue = maxUpper;
				minValue = referencePrice - diffUpper;

				// keep the minimum inside the lower limit
				if (minValue < limitLower && true != parameter.isIgnoreMinBound())
					minValue = limitLower;

				if (true == parameter.isMinClamped() && minValue < 0.01)
				{
					minValue = 0.01;
				}
			}
			else
			{
				// Example: reference 100, high 102, low 95 gives a lower deviation of 5, so the
				// range is 95..105.
				maxValue = referencePrice + diffLower;
				minValue = maxLower;
			}
		}

		// Each half of the price area spans upperHeight pixels. Example: reference 100, max 106,
		// upperHeight 150 gives 25 px per unit. A clamped minimum makes the lower scale differ
		// from the upper one.
		if (maxValue != minValue)
		{
			upperScale = upperHeight / (maxValue - referencePrice);
			lowerScale = upperHeight / (referencePrice - minValue);
		}
		else
		{
			upperScale = lowerScale = 0;
		}
	} // calcRange()

	/**
	 * Turns minute records into PriceStats, keeping only records whose time falls inside a
	 * session. It returns when minData is null, and needs offsetTable once minData is present.
	 */
	private void buildItems()
	{
		if( null == minData )
			return;

		int count = minData.getCount();

		// sort the minutes by their index within the trading sessions
		TreeMap<Integer, PriceStats> tree = new TreeMap<Integer, PriceStats>();
		for (int di = 0; di < offsetTable.count; di++)
		{
			for (int targetIndex = 0; targetIndex < count; targetIndex++)
			{
				int minuteKey = (int)minData.getValue(targetIndex, 32);

				// HHmmss to minutes of the day
				minuteKey = minuteKey/10000*60 + (minuteKey%10000)/100;

				int oA = offsetTable.keys[di];
				int oB = offsetTable.values[di];
				int nilBreak = 60 * 24;

				// shift the key and the session end for sessions crossing 24:00
				int shiftedKey = (minuteKey <= oB && minuteKey < oA)? minuteKey + nilBreak : minuteKey;
				if (oB < oA)
					oB += nilBreak;
				else if (shiftedKey >= nilBreak)
					shiftedKey -= nilBreak;

				// Records outside this session are left for the other passes of the outer loop.
				if ( shiftedKey >= oA && shiftedKey <= oB )
				{
					PriceStats item =  new PriceStats() ;
					// volumeB holds the session minute index used for x positions and the window
					// checks; volumeC holds the record position in minData.
					item.volumeB = minuteIdx(minuteKey);
					item.volumeC = targetIndex;
					item.volumeA = item.volumeB - 1; //zero base
					// Fields 9, 10, 11 and 3 are later mapped through priceToY; field 2 is mapped
					// through volumeY and also feeds maxVolume.
					item.bidPrice = minData.getValue(targetIndex, 9);
					item.askPrice = minData.getValue(targetIndex, 10);
					item.highPrice = minData.getValue(targetIndex, 11);
					item.lowPrice = minData.getValue(targetIndex, 3);
					item.openPrice = minData.getValue(targetIndex, 2);
					tree.put(item.volumeB, item);
				}
			}
		}

		// Replaces the list reference instead of changing it in place, so a draw already iterating
		// the old list finishes on the old data.
		items = new CopyOnWriteArrayList<PriceStats>(tree.values());

		averages = buildAverages(items); 

	}

	/**
	 * Writes pixel coordinates into each in-window item from the current scales, so calcRange must
	 * run first. Items outside the window keep their previous coordinates, and optional values of
	 * zero leave their targets unchanged.
	 */
	private void updateItems()
	{
		if(null == data)
			return;
		synchronized (this)
		{
			// return only for empty items
			if (items.isEmpty())
				return;
			for (int i = 0; i < items.size(); i++)
			{
				PriceStats item = items.get(i);
				if (item.volumeB < startIndex || item.volumeB > endIndex)
					continue;
				// lowSize is the y position that the line, the area fill, the tooltip dot and the
				// last-point pulse all use.
				item.bidSize = priceToY(item.bidPrice);
				item.askSize = priceToY(item.askPrice);
				item.highSize = priceToY(item.highPrice);
				item.lowSize = priceToY(item.lowPrice);
				item.openSize = volumeY(item.openPrice);					
				if (item.changePrice != 0)
				{
					item.widthRatio = lowerY(item.changePrice);
				}
				if (item.totalValue != 0)
				{
					item.marginLeft = upperY(item.totalValue);
				}
				if (item.changeRate != 0)
				{
					item.heightRatio = upperY(item.changeRate);
				}
				if (item.averagePrice != 0)
				{
					item.marginRight = lowerY(item.averagePrice);
				}
				item.marginTop = volumeY(item.settlementPrice);

			}
		}
	}

	// running average of the prices, one value per item
	private CopyOnWriteArrayList<Double> buildAverages(CopyOnWriteArrayList<PriceStats> list)
	{
		CopyOnWriteArrayList<Double> result = new CopyOnWriteArrayList<Double>();
		double sum = 0;
		int counted = 0;
		boolean first = true;
		for (PriceStats item : list)
		{
			counted++;
			sum += item.lowPrice;
			if (item.volumeB < startIndex || item.volumeB > endIndex)
			{
				result.add(sum / counted);
				continue;
			}
			if (first)
			{
				result.add(item.lowPrice);
				first = false;
				continue;
			}
			result.add(sum / counted);
		}
		return result;
	}

	// running average of the pixel positions, one point per item in range
	private ArrayList<Pair<Float, Float>> buildPoints(CopyOnWriteArrayList<PriceStats> list)
	{
		ArrayList<Pair<Float, Float>> result = new ArrayList<Pair<Float, Float>>();
		float sum = 0;
		int counted = 0;
		boolean first = true;
		for (PriceStats item : list)
		{
			counted++;
			sum += priceToY(item.lowPrice);
			if (item.volumeB < startIndex || item.volumeB > endIndex)
				continue;
			float x = indexToX(item.volumeB);
			if (first)
			{
				result.add(new Pair<Float, Float>(x, item.lowSize));
				first = false;
				continue;
			}
			result.add(new Pair<Float, Float>(x, sum / counted));
		}
		return result;
	}


	// standard index to pixel position
	public float indexToX(int targetIndex)
	{
		BaseAppInfo.scale = itemSpacing;
		float result = chartLeft + (targetIndex - startIndex) * itemSpacing;
		if (result >= chartRight + paddingRight)
			return chartRight + paddingRight - 1;
		return result;
	}

	/**
	 * Must run before setData with rebuild set, because buildItems reads minData and offsetTable.
	 * Without both symbol and toggleState the presenter is not replaced.
	 */
	public void bind(SymbolQuote currentSymbol, 
		MinData currentMinData, ToggleState currentToggleState, 
		QuoteSeries currentQuoteSeries,	OffsetTable currentOffsetTable, 
		MinuteDataSeries currentMinuteSeries)
	{
		symbol = currentSymbol;
		minData = currentMinData;
		toggleState = currentToggleState;
		quoteSeries = currentQuoteSeries;
		offsetTable = currentOffsetTable;
		minuteSeries = currentMinuteSeries;
		// box colors of the upper and lower value labels
		upperBoxColor = context.getResources().getColor(R.color.box_color_upper);
		lowerBoxColor = context.getResources().getColor(R.color.box_color_lower);
		if(null != symbol && null != toggleState)
			presenter = new BidAskPresenter(symbol, toggleState);
	}

	/**
	 * The order matters: the range needs the current items, the pixel update needs the new scales,
	 * and the averages are rebuilt for the new window. Items stay empty until one call passes
	 * rebuild set to true.
	 */
	public void setData(QuoteTendencyData currentData, int fromIndex, int toIndex, float spacing, boolean rebuild)
	{
		data = currentData;
		startIndex = fromIndex;
		endIndex = toIndex;
		itemSpacing = spacing;

		// rebuild the items from the minute data
		if (true == rebuild)
			buildItems();

		calcRange();
		// update the dependent pixel positions and sizes
		updateItems();
		averages = buildAverages(items);
	}

	/**
	 * Requires setParameter first. The delay is turned into a frame count by integer division; for
	 * example 400 / 50 gives 8 frames.
	 */
	public void setPulseStyle(PulseStyle currentPulseStyle)
	{
		frameCount=parameter.getFrameCount();
		pulseStyle = currentPulseStyle;
		pulseRadius = pulseStyle.minRadius;
		pulseAlpha = pulseStyle.startAlpha;
		pulseDelay = pulseStyle.delay / frameCount;
	}

	public void setPadding(float left, float top, float right, float bottom)
	{
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		recalcLayout();
	}

	/**
	 * Fills the info row for a cursor position. selected is an item position used for averages;
	 * nByMoveCursorPointSelect is a minData record index. It returns if any view is null, and it
	 * dereferences symbol.
	 */
	public void bindInfoViews(int selected, int nByMoveCursorPointSelect, TextView timeView, TextView titleView, TextView diffView, TextView priceView, TextView volumeView, TextView averageView)
	{
		if (timeView == null || titleView == null || diffView == null)
			return; 
		if (priceView == null || volumeView == null)
			return;
		if (averageView == null)
			return;

		// bind current tooltip
		int fieldType = (symbol.getMarketType() == 17)? 148 : 2;

		String minuteText = getText(nByMoveCursorPointSelect, 32);
		String volumeText = getText(nByMoveCursorPointSelect, fieldType);
		String priceText = getText(nByMoveCursorPointSelect, 3);

		// default binding
		titleView.setBackgroundColor(Color.TRANSPARENT);
		titleView.setText(priceText);
		volumeView.setTextColor(SymbolColors.colorCyan);

		ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(this.context);

		TextSizer.fitTextSize(adapter, timeView,adapter.scaleX(35),15,8);	
		TextSizer.fitTextSize(adapter, titleView,adapter.scaleX(42),15,8);	
		// The fitted size returned for diffView is passed on to bindDiffText as a width.
		double diffViewWSize =  TextSizer.fitTextSize(adapter, diffView,adapter.scaleX(42),15,8);	
		TextSizer.fitTextSize(adapter, priceView,adapter.scaleX(42),15,8);	
		TextSizer.fitTextSize(adapter, volumeView,adapter.scaleX(42),15,8);	

		// A negative selection shows placeholders and skips the diff, volume and average binding.
		if (selected < 0)
		{
			timeView.setText("-:-");
			titleView.setText("-");
			diffView.setText("");
			diffView.setCompoundDrawables(null, null, null, null);
			priceView.setText("");
			volumeView.setText("-");
			averageView.setText("-");
			return;
		}

		// special binding
		priceText = getDiffText(selected);
		// getDiffText gives "-" when the record is missing; otherwise the sign of the difference
		// picks red, bright green, or grey with " -".
		if (false == priceText.equals("-"))
		{
			Double dValue = NumberUtil.getSymbol(priceText);
			PriceTextView.bindDiffText(diffView, dValue,priceText,context,(int)diffViewWSize,0,false);
			diffView.setVisibility(View.VISIBLE);

			// formatRatio drops the sign. Example: a diff of 2 with reference 100 shows " 2%".
			priceView.setText(" " + formatRatio(priceText));
			priceView.setVisibility(View.VISIBLE);

			int color;
			if (dValue > 0)
				color = SymbolColors.colorRed;
			else if (dValue < 0)
				color = SymbolColors.colorBrightGreen;
			else
			{
				priceView.setText(" -");
				color = SymbolColors.colorLightGray;
			}
			titleView.setTextColor(color);
			priceView.setTextColor(color);
		}
		if (false == symbol.isExtended())
		{
			VolumeTextUtil.setKMVolume(volumeView, volumeText);
		}
		else // integer part only
		{
			volumeView.setText(volumeText.contains(".") ? volumeText.substring(0, volumeText.indexOf('.')) : volumeText);
		}

		// averages holds one value per item, so a selection past its end shows "-".
		if (selected < averages.size())
		{
			double value = averages.get(selected);
			// Rounds to two decimals before formatting with Locale.TAIWAN.
			value = Math.round(value * 100.0) / 100.0;
			averageView.setText(String.format(Locale.TAIWAN, "%.2f", value));
		}
		else
		{
			averageView.setText("-");
		}
		timeView.setText(minuteText);
	} // end of bindInfoViews


	/**
	 * Fills the quote row. It dereferences presenter and symbol, so bind must have created the
	 * presenter.
	 */
	public void bindRowViews(int nByMoveCursorPointSelect, TextView timeView, TextView titleView, TextView priceView, TextView volumeView, boolean isShowKiraFlag)
	{
		if (timeView == null || titleView == null || priceView == null || volumeView == null)
			return;

		String minuteText;
		String volumeText;
		int fieldType;

		// an active presenter with a value in field 84 shows that value instead of the minute volume
		if (true == presenter.isActive() && 0 != symbol.getValue(84) && !isShowKiraFlag)
		{
			volumeView.setTextColor(SymbolColors.colorCyan);
			volumeText = getDisplayText(84);
			fieldType = 84;
		}else{
			fieldType = (symbol.getMarketType() == 17)? 148 : 2;
			volumeText = getText(nByMoveCursorPointSelect, fieldType);
			volumeView.setTextColor(SymbolColors.getStateColor((int) symbol.getValue(40)));
		}
		minuteText = getText(nByMoveCursorPointSelect, 32);

		if (isShowKiraFlag)
		{
			titleView.setText(getText(nByMoveCursorPointSelect, 3));
			titleView.setTextColor(Color.WHITE);
			titleView.setBackgroundColor(Color.TRANSPARENT);
			priceView.setVisibility(View.INVISIBLE);
			volumeView.setTextColor(Color.WHITE);
		}
		else{
			if (presenter.isActive() && 0 != symbol.getValue(83))
				PriceTextView.bindPriceDefault(titleView,  symbol, 83);
			else
				PriceTextView.bindPriceDefault(titleView,  symbol, 0);
			priceView.setVisibility(View.VISIBLE);

			if (presenter.isActive() && 0 != symbol.getValue(116))
				PriceTextView.bindPriceSigned(priceView, symbol, 116, context, (int) (ScreenAdapter.getInstance(context).getMetrics().heightPixels * 12.0 / 480.0), 0);
			else
				PriceTextView.bindPriceSigned(priceView, symbol, 6, context,(int) (ScreenAdapter.getInstance(context).getMetrics().heightPixels * 12.0 / 480.0), 0);

			volumeText = symbol.getDisplayText(fieldType);
		}
		// Field 83 overrides the title in both branches whenever the presenter is active and the
		// field is non-zero.
		if (true == presenter.isActive() && 0 != symbol.getValue(83))
		{
			titleView.setText(symbol.getDisplayText(83));
		}
		if (false == symbol.isExtended())
		{
			VolumeTextUtil.setKMVolume(volumeView, volumeText);
		}
		else // integer part only
		{
			volumeView.setText(volumeText.contains(".") ? volumeText.substring(0, volumeText.indexOf('.')) : volumeText);
		}

		// A "#" prefix marks a volume taken from field 84, unless the text is the "-" placeholder.
		if (true == presenter.isActive()  && !volumeView.getText().toString().equals("-") && 0 != symbol.getValue(84) && !isShowKiraFlag)
		{
			volumeView.setText("#"+volumeView.getText().toString());
		}
		//time
		timeView.setText(minuteText);

	}

	public void setSize(int currentWidth, int currentHeight)
	{
		width = currentWidth;
		height = currentHeight;
		recalcLayout();
	}

	/**
	 * First resets every view to the default string, then sets the title from field 3, or from
	 * field 9 when field 3 shows "-". The range labels are skipped when isShowValues is false.
	 */
	public void bindBoxViews(TextView title, TextView upper, TextView upperDiff, TextView lower, TextView lowerDiff)
	{
		// no binding for null parameter
		if (title == null || upper == null || upperDiff == null
			|| lower == null || lowerDiff == null || null == parameter)
			return;
		title.setText(context.getText(R.string.defaultText));
		title.setBackgroundColor(Color.TRANSPARENT);
		title.setTextColor(SymbolColors.colorLightGray);

		upper.setText(context.getText(R.string.defaultText));
		upper.setBackgroundColor(Color.TRANSPARENT);

		upperDiff.setText(context.getText(R.string.defaultText));
		title.setTextColor(SymbolColors.colorLightGray);

		lower.setText(context.getText(R.string.defaultText));
		lower.setBackgroundColor(Color.TRANSPARENT);

		lowerDiff.setText(context.getText(R.string.defaultText));
		title.setTextColor(SymbolColors.colorLightGray);

		String titleText = getDisplayText(3);
		titleText = (titleText.equals("-"))? getDisplayText(9) : titleText;

		title.setText(titleText);

		if (false == parameter.isShowValues())
			return;

		int color;
		int bgColor;
		String upperText = null;
		String lowerText;

		// Only a range that reaches above the reference gets an upper label; the fixed-range flag
		// adds the box colour and switches the trend colour index from 0 to 2.
		if (maxValue > referencePrice)
		{
			upperText = formatPrice(maxValue, upperDigits);
			String highText = formatPrice(getValue(4), upperDigits);

			if (true == useFixedRange)
			{
				bgColor = upperBoxColor;
				color = SymbolColors.getTrendColor(2);
			}
			else
			{
				bgColor = 0;
				color = SymbolColors.getTrendColor(0);
			}

			upper.setBackgroundColor(bgColor);
			upper.setTextColor(color);
			upper.setText(upperText);

			// The diff stays visible when isShowDiff is on, or when the label equals the field 4
			// text. Example: max 106, reference 100 gives "+6.0%".
			if (true != parameter.isShowDiff() && !upperText.equals(highText))
				upperDiff.setVisibility(View.GONE);
			else
			{
				String upperPriceDiffRatioText = formatSignedRatio(formatDiff(maxValue));
				color = SymbolColors.getTrendColor(0);
				upperDiff.setTextColor(color);
				upperDiff.setText(upperPriceDiffRatioText);
			} // end of else
		} // end of if (maxValue > referencePrice)

		// Mirrors the upper block for the lower bound, using field 5 and trend colour index 1.
		if (minValue < referencePrice)
		{
			lowerText = formatPrice(minValue, lowerDigits);
			String lowerPriceText = formatPrice(getValue(5), lowerDigits);

			if (true == useFixedRange)
			{
				bgColor = lowerBoxColor;
				color = SymbolColors.getTrendColor(2);
			}
			else
			{
				bgColor = 0;
				color = SymbolColors.getTrendColor(1);
			}

			lower.setBackgroundColor(bgColor);
			lower.setTextColor(color);
			lower.setText(lowerText);

			if (true != parameter.isShowDiff() && !lowerText.equals(lowerPriceText))
				lowerDiff.setVisibility(View.GONE);
			else
			{
				String lowerPriceDiffRatioText = formatSignedRatio(formatDiff(minValue));
				color = SymbolColors.getTrendColor(1);
				lowerDiff.setTextColor(color);
				lowerDiff.setText(lowerPriceDiffRatioText);
			}
		}

	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public CopyOnWriteArrayList<PriceStats> getItems()
	{
		return items;
	}

	/**
	 * Returns 0 without a context; otherwise scales a font size for the screen.
	 */
	public int scalePx(double value)
	{
		if( null == context)
			return 0;

		return ScaledScreenAdapter.getScaledInstance(context).scaleFontSize(value);
	}

	public void setParameter(OnQuoteTendencyChartParameter param)
	{
		parameter = param;
	}

	/**
	 * Advances the pulse by one frame. Example with the defaults (radius 12..24, alpha 114, 1500
	 * ms, 50 frames): divisor 30, the radius grows 0.4 per frame, and the int alpha drops by 3.8
	 * truncated, which is 4 per frame, reaching zero after 29 frames. The ring then holds at full
	 * radius for the delay frames and restarts.
	 */
	protected void updatePulse()
	{
		double divisor = (double)pulseStyle.duration / frameCount;
		pulseRadius += (pulseStyle.maxRadius - pulseStyle.minRadius) / divisor;
		pulseAlpha -= pulseStyle.startAlpha / divisor;
		if (pulseAlpha <= 0)
		{
			pulseRadius = pulseStyle.maxRadius;
			pulseAlpha = 0;
			if (pulseDelay <= 0)
			{
				pulseRadius = pulseStyle.minRadius;
				pulseAlpha = pulseStyle.startAlpha;
				pulseDelay = pulseStyle.delay / frameCount;
			}
			else
				-- pulseDelay;
		}
	}

	/**
	 * Batch mode is when the low two bits of primaryIndex equal 2; for example 6 qualifies and 7
	 * does not.
	 */
	protected boolean isBatchMode()
	{
		return (null != toggleState && 
			2 == (byte)(toggleState.primaryIndex & 3));
	}

	/**
	 * Draws only while no data is set, centring the message in the chart box.
	 */
	public void drawLoading(Canvas canvas)
	{                
		if(null == data)
		{
    		float width = chartRight - chartLeft;
    		float height = chartBottom - chartTop; 

    		// draw standard text
    		pen.reset();
    		pen.setAntiAlias(true);
    		pen.setTextSize(scalePx(11));
    		pen.setColor(Color.WHITE);

    		String tempAlertText = "資料處理中，請稍候。";
    		float tw = pen.measureText(tempAlertText);
    		float px = chartLeft + width / 2.0f - tw / 2.0f;
    		float py = chartTop + height / 2.0f + scalePx(11) / 2;

    		canvas.drawText(tempAlertText, px, py, pen);
		}
	}

	/** 交易訊息文字  **/
	public void drawAuctionLabel(Canvas canvas)
	{
		AuctionChecker test = new AuctionChecker(symbol , toggleState); 
		if (true == test.isEligible())
		{
			pen.reset();
			pen.setStrokeWidth(1);
			pen.setStyle(Paint.Style.FILL);
			pen.setTextSize(scalePx(parameter.getTextSize()));
			pen.setShader(null);
			pen.setAntiAlias(true);
			pen.setColor(Color.WHITE);

			String text = "收市競價";
			float textWidth = pen.measureText(text);
			float px = chartLeft + (chartRight - chartLeft) / 2.0f - textWidth / 2.0f;
			float py = chartBottom - lowerHeight / 2.0f;
			canvas.drawText(text, px, py, pen);
		}
	} //end of ..drawAuctionLabel

	/** 繪製CDP價  **/
	public void drawCdpLines(Canvas canvas)
	{
		if( null == quoteSeries || null == toggleState)
			return;

		for (int targetIndex = 0; targetIndex < quoteSeries.getCount(); ++targetIndex)
		{
			String srText="";
			// A counter of 0 gives an empty date; otherwise the yyyyMMdd counter is reformatted to
			// match the series' field 32 text.
			String todayText = toggleState.counter==0?"":DateUtils.reformatDate(String.valueOf(toggleState.counter), "yyyyMMdd", "yyyy/MM/dd");

			srText = quoteSeries.formatValue(targetIndex, 32);
			if( todayText.equals(srText) )
			{
				quoteSeries.getNumericValue(targetIndex-1, 10);
				quoteSeries.getNumericValue(targetIndex-1, 11);
				quoteSeries.getNumericValue(targetIndex-1, 3);
				break;
			}
		}
		double cdp_value =  symbol.getValue(162);
		if(cdp_value == -1)
			return;
		double AH_value = symbol.getValue(164);
		double NH_value = symbol.getValue(166);
		double NL_value = symbol.getValue(165);
		double AL_value = symbol.getValue(163);

		float AH = priceToY(AH_value);
		float NH = priceToY(NH_value);
		float CDP = priceToY(cdp_value);
		float NL = priceToY(NL_value);
		float AL = priceToY(AL_value);

		// The labels are offset left by the width of "CDP" under the pen's current settings, so
		// all five share one column.
		float x_add = pen.measureText("CDP");

		// Dashes of 20 px on and 5 px off.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 20, 5 }, 0);
		pen.setStrokeWidth(1);
		pen.setStyle(Paint.Style.FILL);
		pen.setShader(null);
		pen.setAntiAlias(true);
		pen.setColor(Color.rgb(131, 102, 60));
		pen.setPathEffect(dashPathEffect);
		pen.setAlpha(180);	
		pen.setStrokeWidth(2f);// 設置畫直線寬度
		pen.setTextAlign(Paint.Align.CENTER);
		pen.setTextSize(scalePx(12));
		canvas.drawLine(chartLeft-3,AH,chartRight + 3,AH,pen);
		canvas.drawText("AH", chartRight - x_add, AH + 8, pen);


		pen.reset();
		pen.setStyle(Paint.Style.FILL);
		pen.setShader(null);
		pen.setAntiAlias(true);

		pen.setColor(Color.rgb(131, 102, 60));
		pen.setPathEffect(dashPathEffect);
		pen.setAlpha(180);	
		pen.setStrokeWidth(2f);// 設置畫直線寬度
		pen.setTextAlign(Paint.Align.CENTER);
		pen.setTextSize(scalePx(12));
		canvas.drawLine(chartLeft-3,NH,chartRight + 3,NH,pen);
		canvas.drawText("NH", chartRight - x_add, NH + 8, pen);


		canvas.drawLine(chartLeft-3,CDP,chartRight + 3,CDP,pen);
		canvas.drawText("CDP", chartRight - x_add, CDP + 8, pen);

		canvas.drawLine(chartLeft-3,NL,chartRight + 3,NL,pen);
		canvas.drawText("NL", chartRight - x_add, NL + 8, pen);


		pen.reset();
		pen.setStyle(Paint.Style.FILL);
		pen.setShader(null);
		pen.setAntiAlias(true);

		pen.setColor(Color.rgb(131, 102, 60));
		pen.setPathEffect(dashPathEffect);
		pen.setAlpha(180);	
		pen.setStrokeWidth(2f);// 設置畫直線寬度
		pen.setTextAlign(Paint.Align.CENTER);
		pen.setTextSize(scalePx(12));
		canvas.drawLine(chartLeft-3,AL,chartRight + 3,AL,pen);
		canvas.drawText("AL", chartRight - x_add, AL + 8, pen);
	}


	// draw method: draw.

	public void drawLines(Canvas canvas)
	{
		if (parameter == null)
			return;

		if(null == data)
			return;

		// skip without items
		if (items.isEmpty())
			return;

		// special initialization
		Path path = new Path();
		// A set, so when the same item is both highest and lowest only one label is drawn.
		Set<PriceStats> marks = new HashSet<PriceStats>();
		float zeroY = chartTop + upperHeight;
		PriceStats highestItem = null, lowestItem = null;

		boolean skipped = true;
		for (PriceStats item : items)
		{
			if (item.volumeB < startIndex || item.volumeB > endIndex)
				continue;
			if (highestItem == null)
				highestItem = item;
			if (lowestItem == null)
				lowestItem = item;

			// add a point
			float x = indexToX(item.volumeB);
			float y = item.lowSize;

			if (true == skipped)
			{
				path.moveTo(chartLeft, item.bidSize);
				path.lineTo(x, y);
				if (true != parameter.isLineOnly())
				{
					path.lineTo(x, item.bidSize);
					path.lineTo(x, item.highSize);
					path.lineTo(x, item.askSize);
				}
				skipped = false;
			}
			else
			{
				path.lineTo(x, y);

				if (true != parameter.isLineOnly())
				{
					path.lineTo(x, item.bidSize);
					path.lineTo(x, item.highSize);
					path.lineTo(x, item.askSize);
				}
			}
			// Strict comparisons keep the first item on ties.
			if (item.lowPrice > highestItem.lowPrice)
				highestItem = item;
			if (item.lowPrice < lowestItem.lowPrice)
				lowestItem = item;
		}

		// draw actual lines
		if (false == skipped)
		{
			// Clipped above the reference line and stroked red, then below it in green, then in a
			// 1 px band at the line in white.
			canvas.save();
			canvas.clipRect(chartLeft, 0, width, zeroY - 0.5f);
			pen.reset();
			pen.setColor(strongRed[0]);
			pen.setStyle(Paint.Style.STROKE);
			pen.setStrokeWidth(3.0f);
			canvas.drawPath(path, pen);
			canvas.restore();

			canvas.save();
			canvas.clipRect(chartLeft, zeroY + 0.5f, width, height);
			pen.reset();
			pen.setColor(strongGreen[0]);
			pen.setStyle(Paint.Style.STROKE);
			pen.setStrokeWidth(3.0f);
			canvas.drawPath(path, pen);
			canvas.restore();

			canvas.save();
			canvas.clipRect(chartLeft, zeroY - 0.5f , width, zeroY + 0.5f);
			pen.reset();
			pen.setColor(strongWhite[0]);
			pen.setStyle(Paint.Style.STROKE);
			pen.setStrokeWidth(3.0f);
			canvas.drawPath(path, pen);
			canvas.restore();

			if (true != parameter.isShowBoxes())
				return;

			marks.add(highestItem);
			marks.add(lowestItem);


			int szLabel = ScaledScreenAdapter.getScaledInstance(context).scaleFontSize(parameter.getTextSize());

			for (PriceStats item : marks)
			{
				String priceText = formatPrice(item.lowPrice, upperDigits);
				Rect bounds = new Rect();

				pen.reset();

				pen.setColor(SymbolColors.colorLightGray);
				pen.setTextSize(szLabel);
				pen.getTextBounds(priceText, 0, priceText.length(), bounds);
				float border = 3.0f;

				// Centres the label on the point, then pulls it inside the chart. Example: a 40 px
				// label at x 10 with chartLeft 20 starts at −10, so it moves to 23.
				float px = indexToX(item.volumeB) - bounds.width() / 2.0f;
				if (px < chartLeft)
					px = chartLeft + border;
				else if (px + bounds.width() > chartRight)
					px = chartRight - bounds.width() - (2 * border);
				float py = item.lowSize;
				if (py < chartTop + szLabel)
					py = chartTop + szLabel;
				else if (py - bounds.height() > chartBottom - lowerHeight)
					py = chartBottom - lowerHeight;

				// keep the highest label above and the lowest label below the center line
				if ((item == highestItem && true != parameter.isSkipCenterGuide()) && py > chartTop + upperHeight)
					py = chartTop + upperHeight - bounds.height();
				else if ((item == lowestItem && true != parameter.isSkipCenterGuide()) && py - bounds.height() < chartTop + upperHeight)
					py = chartTop + upperHeight + bounds.height();

				canvas.drawText(priceText, px, py, pen);

				canvas.save();
				canvas.restore();
			} // end of for
		}
	}

	/**
	 * Draws one dashed line at alpha 125 and puts the pen's previous path effect back; the alpha
	 * change stays on pen1.
	 */
	protected void drawTrackingLine(float x1, float y1, float x2, float y2, Canvas canvas, Paint pen1)
	{
		scratchPath.moveTo(x1, y1);
		scratchPath.lineTo(x2, y2);
		savedEffect = pen1.getPathEffect();
		pen1.setPathEffect(dashEffect);
		pen1.setAlpha(125);
		canvas.drawPath(scratchPath, pen1);

		pen1.setPathEffect(savedEffect);
		scratchPath.reset();
	}

	// draw method: fill the shadow.
	public void drawAreaFill(Canvas canvas)
	{
		if (parameter == null)
			return;

		if(null == data)
			return;

		// skip without items
		if (items.isEmpty())
			return;

		// special initialization
		Path path = new Path();
		float px = 0;
		float zeroY = chartTop + upperHeight;
		float py = zeroY;
		float hpy = py;
		float lpy = py;

		boolean skipped = true;
		for (PriceStats item : items)
		{
			if (item.volumeB < startIndex || item.volumeB > endIndex)
				continue;

			px = indexToX(item.volumeB);
			py = item.lowSize;

			if (true == skipped)
			{
				path.moveTo(chartLeft, zeroY);
				path.lineTo(chartLeft, item.bidSize);
				path.lineTo(px, item.bidSize);
				path.lineTo(px, item.lowSize);
				skipped = false;
			}
			else
			{
				path.lineTo(px, py);
			}

			// lpy and hpy start at the reference line, so each fill rectangle reaches at least
			// that line.
			if (lpy > py)	lpy = py;
			if (hpy < py)	hpy = py;
		}
		if (false == skipped)
		{
			path.lineTo(px, zeroY);
			path.close();
			canvas.save();
			canvas.clipPath(path);
			// weak green
			pen.reset();
			pen.setColor(weakGreen[0]);
			pen.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, hpy, width, zeroY, pen);

			// weak red
			pen.reset();
			pen.setColor(weakRed[0]);
			pen.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, lpy, width, zeroY, pen);

			canvas.restore();
		}
	}

	// draw method: pulse on the last point.

	public void drawLastPoint(Canvas canvas)
	{     
		if( !isBatchMode() )
		{
			return;
		}

		// return only for empty items
		if (items.isEmpty())
			return;

		// set position of last point
		pen.reset();
		pen.setShader(null);
		PriceStats item = items.get(items.size()-1);
		int indexItem = item.volumeB;
		float pointerPx = indexToX(indexItem);
		float pointerPy = item.lowSize;

		// circle position and color of last point
		if (pulseStyle.mode == 1)
		{
			pen.setColor(Color.rgb(255, 255, 255));

			canvas.drawCircle(pointerPx, pointerPy, pulseStyle.minRadius, pen);
		}
		else if (pulseStyle.mode == 2)
		{
			int  strongColor;
			if (pointerPy > chartTop + upperHeight)
			{
				// light green
				strongColor = strongGreen[0];
			}
			else if (pointerPy < chartTop + upperHeight)
			{
				// fond red
				strongColor = strongRed[0];
			}
			else
			{
				// white
				strongColor = Color.rgb(255, 255, 255);
			}
			pen.setColor(strongColor);
			// Full alpha replaces the colour's own alpha of 150 for the solid dot.
			pen.setAlpha(255 );

			canvas.drawCircle(pointerPx, pointerPy, pulseStyle.minRadius, pen);
			pen.setAlpha(pulseAlpha );
			canvas.drawCircle(pointerPx, pointerPy, pulseRadius, pen);
			// The animation advances once per draw of this point, so its speed follows the redraw
			// rate.
			updatePulse();
		}
		else if (pulseStyle.mode == 3)
		{
			int  bigColor;
			if (pointerPy > chartTop + upperHeight)
			{
				// light green
				bigColor = strongGreen[0];
			}
			else if (pointerPy < chartTop + upperHeight)
			{
				// fond red
				bigColor = strongRed[0];
			}
			else
			{
				// white
				bigColor = Color.rgb(255, 255, 255);
			}
			pen.setColor(bigColor);
			pen.setAlpha(255 );

			canvas.drawCircle(pointerPx, pointerPy, pulseStyle.minRadius, pen);
		}
		else
		{
			pen.setColor(Color.rgb(255, 255, 255));
			canvas.drawCircle(pointerPx, pointerPy, pulseStyle.minRadius, pen);
			pen.setAlpha(pulseAlpha );
			//最後分時的白色圓圈
			canvas.drawCircle(pointerPx, pointerPy, pulseStyle.maxRadius, pen);
		} 
	}

	/**
	 * Starts at chartLeft on the reference line, runs level to the first point's x, then follows
	 * the running-average points from buildPoints.
	 */
	public void drawTrendLine(Canvas canvas)
	{
		if (parameter == null)
			return;

		if(null == data)
			return;

		// skip without items
		if (items.isEmpty())
			return;

		// special initialization
		Path path = new Path();
		float zeroY = chartTop + upperHeight;

		//趨勢線
		ArrayList<Pair<Float, Float>> points = buildPoints(items);
		if (points.isEmpty())
			return;

		path.moveTo(chartLeft, zeroY);
		path.lineTo(points.get(0).first, zeroY);
		for (Pair<Float, Float> point : points)
			path.lineTo(point.first, point.second);

		// draw actual lines
		canvas.save();

		pen.reset();
		int color = (parameter.isAltLine()? altWhite : weakYellow)[0];
		pen.setColor(color); // white or yellow
		pen.setStyle(Paint.Style.STROKE);
		pen.setStrokeWidth(2.0f);
		canvas.drawPath(path, pen);
		canvas.restore();
	}

	// draw method: draw the high marks.
	public void drawHighMarks(Canvas canvas)
	{
		if(null == data)
			return;

		// skip without items
		if (items.isEmpty())
			return;

		// set needed values
		pen.reset();
		pen.setShader(null);
		pen.setStyle(Paint.Style.STROKE);
		pen.setStrokeWidth(4.0f);
		pen.setColor(Color.rgb(255, 132, 69)); // 橘紅

		// draw the actual lines
		for (PriceStats item : items)
		{
			if (item.volumeB < startIndex || item.volumeB > endIndex)
				continue;

			if (item.marginTop < chartBottom - lowerHeight)
				continue;

			float px = indexToX(item.volumeB);

			canvas.drawLine(px, chartBottom, px, item.marginTop, pen);
		}
	}

	// draw method: draw the alert text in the center.
	public void drawCenterText(Canvas canvas)
	{
		BidAskPresenter presenter = new BidAskPresenter(symbol, toggleState);
		String alert = presenter.getAlertText();
		if (alert == null)
			return;

		float textWidth = pen.measureText(alert);
		float px = chartLeft + (chartRight - chartLeft) / 2.0f - textWidth / 2.0f;

		pen.reset();
		pen.setStrokeWidth(1);
		pen.setStyle(Paint.Style.FILL);
		pen.setTextSize(scalePx(parameter.getTextSize()));
		pen.setShader(null);
		pen.setAntiAlias(true);
		pen.setColor(Color.WHITE);

		canvas.drawText(alert, px, chartBottom - lowerHeight / 2.0f, pen);
	}

	// draw method: draw the no-trade message.

	public boolean drawStatusText(Canvas canvas)
	{
		// bind alert text
		String alert = (symbol == null)? "" : symbol.getNoTradeMessage();
		if (alert.isEmpty())
			return false;

		// draw the alert text
		float textWidth = pen.measureText(alert);
		float px = chartLeft + (chartRight - chartLeft) / 2.0f - textWidth / 2.0f;

		pen.reset();
		pen.setStrokeWidth(1);
		pen.setStyle(Paint.Style.FILL);
		pen.setTextSize(scalePx(parameter.getTextSize()));
		pen.setShader(null);
		pen.setAntiAlias(true);
		pen.setColor(Color.WHITE);
		canvas.drawText(alert, px, chartBottom - lowerHeight / 2.0f, pen);
		return true;
	}


	// draw method: draw Tooltip.
	public void drawTooltip(Canvas canvas, int selected, int uHighlightLineIndex, float pointLeft, boolean isShowTransactionInfo)
	{
		if (parameter == null)
			return;

		// draw the floating tooltip
		if (selected < 0 || selected >= items.size())
			return; 

		float border = 3f;
		float calloutHeight = 0f ;
		String sCalloutInfo = ""; 
		String sRemainTime = "" ;
		pen.reset();
		pen.setAntiAlias(true);
		pen.setStyle(Paint.Style.FILL);
		pen.setTextSize(scalePx(parameter.getTooltipTextSize()));

		boolean result = false ;
		if (  items.get(selected).suspended && isShowTransactionInfo )
		{
			sCalloutInfo = String.valueOf( (int) items.get(selected).referencePrice);
			sRemainTime = String.valueOf( (int) items.get(selected).settlementPrice );
			result = true ;  
		}else
		{
			sCalloutInfo = "-";
			sRemainTime =  "-"; 
			result = false ;  
		}
		if(result)
		{
			// 計算 tracker 大小
			float headerWidth = pen.measureText("主力動作：");
			float valueWidth = pen.measureText("主力成交：");
			// The box fits the wider of the two headers. Example: text size 20 gives a body height
			// of 40 and a box height of 40 + 31 = 71.
			headerWidth = headerWidth < valueWidth ? valueWidth  : headerWidth ;
			float textSize = pen.getTextSize();
			float calloutBodyHeight = textSize * 2  ;
			calloutHeight = calloutBodyHeight + 5 * 6 + 1 ;

			// 設定 tracker 區域
			float boxLeft = 0 ;
			float boxTop = 0 ;
			float boxRight = 0 ;
			float boxBottom = 0 ; 
			float calloutBodyLeft = 0;
			switch ( parameter.getBoxSide() )
			{
			case ALWAYS_RIGHT :
				// When the box would pass chartRight, it is pinned to the chart's right edge
				// instead.
				if ( (headerWidth * 1.5f + pointLeft + 12) > chartRight ) 
				{
					boxLeft = chartRight - headerWidth * 1.6f - 3 * 6;
					boxTop = items.get(selected).lowSize;
					boxRight = chartRight;
					boxBottom = items.get(selected).lowSize + calloutHeight;
					calloutBodyLeft = boxLeft ;
				} else 
				{
					boxLeft = pointLeft + border *2;
					boxTop = items.get(selected).lowSize;
					boxBottom = items.get(selected).lowSize + calloutHeight;
					boxRight = pointLeft + headerWidth * 1.6f + 3*6;
					calloutBodyLeft = boxLeft ;
				}	
				break ;
			case CHANGE_SIDE_OVER_MID :
				// Past half of chartRight the box extends left of the pointer, so boxRight is
				// smaller than boxLeft and the text starts from boxRight.
				if (  pointLeft > (chartRight / 2.0f))
				{
					boxLeft = pointLeft - border *2;
					boxTop = items.get(selected).lowSize;
					boxRight = pointLeft - headerWidth * 1.6f - 3 * 6;
					boxBottom = items.get(selected).lowSize + calloutHeight;
					calloutBodyLeft = boxRight ; //反向
				} else
				{
					boxLeft = pointLeft + border *2;
					boxTop = items.get(selected).lowSize;
					boxBottom = items.get(selected).lowSize + calloutHeight;
					boxRight = pointLeft + headerWidth * 1.6f + 3 * 6 ;
					calloutBodyLeft = boxLeft ;
				}	
				break ;
			} // end of parameter.getBoxSide()
			LinearGradient linearGradient = new LinearGradient(boxLeft,boxTop,boxRight,boxBottom,
				gradientColors,null,Shader.TileMode.CLAMP);

			pen.setColor(Color.rgb(29, 180, 230));
			pen.setStyle(Paint.Style.FILL);
			pen.setShader(linearGradient);
			// Filled with the gradient first, then outlined in cyan; both shapes extend 3 px below
			// boxBottom.
			canvas.drawRoundRect(boxLeft, boxTop,boxRight,boxBottom + 3, 5, 5, pen);
			pen.setShader(null);

			pen.setColor(Color.rgb(29, 180, 230));

			pen.setStyle(Paint.Style.STROKE);
			pen.setStrokeWidth(3.0f);
			canvas.drawRoundRect(boxLeft, boxTop,boxRight,boxBottom + 3, 5, 5, pen);
			pen.setShader(null);

			pen.setStrokeWidth(2);
			pen.setStyle(Paint.Style.FILL);
			pen.setColor(Color.WHITE);
			pen.setTextAlign(Paint.Align.LEFT);
			String headerText = "主力動作：";
			canvas.drawText(headerText, 3 * 5 + calloutBodyLeft, boxTop + 11.0f + textSize, pen);

			pen.setColor(Color.RED);
			pen.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(sCalloutInfo, pen.measureText(headerText) + 3 * 5 + calloutBodyLeft, boxTop + 11.0f + textSize, pen);

			pen.setColor(Color.WHITE);
			pen.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("主力成交：", 3 * 5 + calloutBodyLeft, boxTop + 8.0f + calloutBodyHeight, pen);

			pen.setColor(Color.GREEN);
			pen.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(sRemainTime, 3 * 5 + calloutBodyLeft + pen.measureText("主力成交："), boxTop + 8.0f + calloutBodyHeight, pen);

		} //end of if(result)

		pen.setStrokeWidth(2);
		pen.setStyle(Paint.Style.FILL);
		pen.setColor(Color.rgb(0, 255, 255));

		// 繪製tracker的動態竪線
		canvas.drawLine(pointLeft, chartBottom , pointLeft, chartTop,pen);

		// 繪製分時線上面的那一個大點
		pen.setColor( Color.rgb(255, 215, 0) );
		pen.setStyle(Paint.Style.FILL);
		pen.setStrokeWidth(5);
		canvas.drawPoint(pointLeft, items.get(selected).lowSize, pen);
	}

	/**
	 * Recomputes the range and scales on every call but does not run updateItems, so item pixels
	 * may lag until the next setData. It reads parameter without a check.
	 */
	public void drawSymbolTitle(Canvas canvas) {

		calcRange();
		if (null == symbol)
			return;

		ChangeFormatter fmt = new ChangeFormatter(symbol);
		String text = fmt.getTitleText();
		if(null == text)
			return;

		pen.reset();
		pen.setStrokeWidth(1);
		pen.setStyle(Paint.Style.FILL);
		pen.setTextSize(scalePx(parameter.getTextSize()));
		pen.setShader(null);
		pen.setAntiAlias(true);
		pen.setColor(Color.WHITE);

		// draw the standard text
		float textWidth = pen.measureText(text);
		float px = chartLeft + (chartRight - chartLeft) / 2.0f - textWidth / 2.0f;

		canvas.drawText(text, px, chartBottom - lowerHeight / 2.0f, pen);

		// Fields 114 and 115 are drawn as yellow price lines on the current scale, each with its
		// text 5 px above the line.
		float upperPriceLine = priceToY( symbol.getValue(114) );
		float lowerPriceLine = priceToY(  symbol.getValue(115) );

		pen.setColor( Color.YELLOW );
		canvas.drawText( symbol.getDisplayText(114), chartLeft, upperPriceLine - 5.0f, pen);
		canvas.drawLine(chartLeft, upperPriceLine, chartRight, upperPriceLine, pen);

		canvas.drawText( symbol.getDisplayText(115), chartLeft, lowerPriceLine - 5.0f, pen);
		canvas.drawLine(chartLeft, lowerPriceLine, chartRight, lowerPriceLine ,pen);

	} //end of ...drawSymbolTitle

	// draw method: draw Background.
	public void drawAxes(Canvas canvas)
	{
		// standard constants
		float lowerPriceLine = chartBottom - lowerHeight ;

		// draw the background
		pen.reset();
		pen.setColor(Color.rgb(43, 43, 43));
		pen.setStrokeWidth(3.0f);

		// bottom line
		canvas.drawLine(chartLeft -3, chartBottom,chartRight + 3 ,chartBottom,pen);

		// left vertical line
		canvas.drawLine(chartLeft -3, chartBottom,chartLeft -3, chartTop ,pen);

		// top line
		canvas.drawLine(chartLeft -3, chartTop, chartRight +1, chartTop, pen);

		// right line
		canvas.drawLine(chartRight -3, chartBottom, chartRight +3, chartTop, pen);

		// reference price line
		pen.setColor(Color.rgb(43, 43, 43));
		pen.setStrokeWidth(3.0f);

		canvas.drawLine(chartLeft -3, chartTop + upperHeight, chartRight +1,
			chartTop + upperHeight ,pen);

		pen.setColor(Color.rgb(43, 43, 43));
		pen.setStrokeWidth(3.0f);
		canvas.drawLine(chartLeft -3, chartTop ,chartRight +1, chartTop ,pen);

		float t_Height = this.upperHeight ;

		canvas.drawLine(chartLeft -3, lowerPriceLine, chartRight +1, lowerPriceLine ,pen);

		canvas.drawLine(chartLeft -3, lowerPriceLine - t_Height/2, chartRight +1, lowerPriceLine - t_Height/2 ,pen);

		float px = chartTop + t_Height / 2.0F;
		canvas.drawLine(chartLeft -3, chartTop + t_Height/2, chartRight +1, px ,pen);
	}


	//draw method: draw the low marks.
	public void drawLowMarks(Canvas canvas)
	{
		if(null == data)
			return;

		// skip without items
		if (items.isEmpty())
			return;

		// set needed values
		pen.reset();
		pen.setShader(null);
		pen.setStyle(Paint.Style.STROKE);
		pen.setStrokeWidth(4.0f);
		pen.setShadowLayer(4.0f, 2.0f, 3.0f, 0xFF000000);
		pen.setColor(Color.rgb(255, 255, 85)); // 橘黃

		// draw the actual lines
		for (PriceStats item : items)
		{
			if (item.volumeB < startIndex || item.volumeB > endIndex)
				continue;

			if (item.openSize < chartBottom - lowerHeight)
				continue;

			float px = indexToX(item.volumeB);

			canvas.drawLine(px, chartBottom, px, item.openSize, pen);
		}

	}

	// draw method: draw the time labels.
	public void drawTimeLabels(Canvas canvas)
	{
		if(null == data)
			return;

		ArrayList<TendencyItem> markedItems = data.getItems();
		if (markedItems.isEmpty())
			return;

		ArrayList<Float> posList = new ArrayList<Float>(); 
		int iTimeEnd = markedItems.size() - 1 ;
		boolean isEndPx = false;
		boolean isStartPx = false;

		for (int targetIndex = iTimeEnd; targetIndex >= 0; -- targetIndex)
		{
			// bind current item, skip outside
			TendencyItem item = markedItems.get(targetIndex);
			if (item.value < startIndex || item.value > endIndex)
				continue;

			if (item.value == startIndex)
			{
				isStartPx = true;
			}
			if (item.value == endIndex)
			{
				isEndPx = true;
			}

			// draw standard unselected text
			pen.reset();
			pen.setStyle(Paint.Style.FILL);
			pen.setColor(Color.WHITE);

			pen.setTextSize(scalePx(parameter.getLabelTextSize()));
			pen.setAntiAlias(true);

			float px = indexToX(item.value);
			String labelText = item.label;
			float labelWidth = pen.measureText(labelText);
			// A label at startIndex is left-aligned so it stays inside the chart; the others are
			// centred on their x.
			float textX = (item.value == startIndex)? px : px - labelWidth / 2.0f;

			if (textX + labelWidth >= width)
			{    
				textX = px - labelWidth;
			}
			// skip labels that overlap the previous one
			boolean drawItem = true;
			if( posList.size()>0 && (posList.get(posList.size()-1) - textX) < labelWidth)
				drawItem = false;

			Paint.FontMetrics fontMetrics = pen.getFontMetrics();
			float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
			// Shifts the baseline so the text is centred vertically on the middle of the bottom
			// padding.
			float offY = fontTotalHeight / 2 - fontMetrics.bottom;

			float tempY = paddingBottom/2 + chartBottom;
			if( drawItem )
			{
				canvas.drawText(labelText, textX, tempY+offY, pen);
				posList.add(textX);
			}

			// draw the tracking line
			drawVLine(canvas, item.value);

			// draw the selection
			if (item.selected)
			{
				ScreenAdapter adapter = ScreenAdapter.getInstance(context);
				float lineWidth = adapter.scaleX(1);
				pen.setStrokeWidth(lineWidth);
				canvas.drawLine(px, chartBottom, px, chartTop, pen);
			}
		}

		// require head border
		if (isStartPx == false)
			drawVLine(canvas, startIndex);

		// require tail border
		if (isEndPx == false)
			drawVLine(canvas, endIndex);

	} // end of drawTimeLabels

	// draw method: draw price text in the corner.
	public void drawValueLabels(Canvas canvas)
	{
		if (parameter == null)
			return;

		pen.reset();
		pen.setStrokeWidth(1);
		pen.setStyle(Paint.Style.FILL);
		pen.setTextSize(scalePx(parameter.getTextSize()));
		pen.setColor(Color.rgb(192, 192, 192));
		pen.setShader(null);
		pen.setAntiAlias(true);

		String priceText = getDisplayText(3);

		priceText = (priceText.equals("-"))? getDisplayText(9) : priceText;
		// This scaled size serves as the line height for positioning every label here.
		float height = ScaledScreenAdapter.getScaledInstance(context).scaleSizeLimited(parameter.getTextSize(),1);
		canvas.drawText(priceText, chartLeft, chartTop + upperHeight + height /3, pen);

		if (false == parameter.isShowValues())
			return;

		String upperPriceText = null;
		String lowerPriceText = null;

		pen.setColor(Color.rgb(192, 192, 192));
		// upper block
		if (maxValue > referencePrice)
		{
			upperPriceText = formatPrice(maxValue, upperDigits);
			String highText = formatPrice(getValue(4), upperDigits);
			// A box goes behind the label when the range is fixed, or when the bound equals the
			// field 4 text.
			if (true == useFixedRange || upperPriceText.equals(highText))
			{
				pen.setColor(upperBoxColor);
				Rect bounds = new Rect();
				pen.getTextBounds(upperPriceText, 0, upperPriceText.length(), bounds);
				canvas.drawRect(chartLeft, chartTop, bounds.right + 8, chartTop + height, pen);
				pen.setColor(Color.WHITE);
			}
			canvas.drawText(upperPriceText, chartLeft, chartTop +  height, pen);
		}

		// down block
		if (minValue < referencePrice)
		{
			lowerPriceText = formatPrice(minValue, lowerDigits);
			String tempText = formatPrice(getValue(5), lowerDigits);

			if (true == useFixedRange || lowerPriceText.equals(tempText))
			{
				pen.setColor(lowerBoxColor);
				Rect bounds = new Rect();
				pen.getTextBounds(lowerPriceText, 0, lowerPriceText.length(), bounds);
				int boundHeight = (bounds.bottom - bounds.top);
				canvas.drawRect(chartLeft, chartBottom - lowerHeight - boundHeight - 8, bounds.right + 8, chartBottom - lowerHeight, pen);
				pen.setColor(Color.WHITE);
			}

			canvas.drawText(lowerPriceText, chartLeft, chartBottom - lowerHeight, pen);

		}

		float lowLr = chartBottom - lowerHeight;

		// average 
		Double averageUpper = null;
		Double averageLower = null;

		byte digitUpperAverage = symbol.getField(10).kind;
		byte digitLowerAverage = symbol.getField(11).kind;
		pen.setColor(Color.rgb(192, 192, 192));
		if ( true == parameter.isShowAverage())
		{
			if (upperPriceText != null)
			{ 
				// Averages the displayed bound with the reference. Example: "106" and 100 give
				// 103, drawn on the upper quarter line that drawAxes uses.
				averageUpper = roundAverage(NumberUtil.getSymbol( upperPriceText), referencePrice, digitUpperAverage);
				canvas.drawText(formatPrice(averageUpper, upperDigits), chartLeft, chartTop +  upperHeight / 2.0F + height / 3, pen);
			}
			if (lowerPriceText != null)
			{ 
				averageLower = roundAverage( NumberUtil.getSymbol(lowerPriceText), referencePrice, digitLowerAverage);
				canvas.drawText(formatPrice(averageLower, lowerDigits), chartLeft, lowLr - upperHeight / 2.0F + height / 3, pen);
			}
		}


		// upper and lower difference
		if ( true == parameter.isShowDiff())
		{
			if (maxValue > referencePrice)
			{ 
				String  priceDiff = formatSignedRatio(formatDiff(maxValue));
				float textWidth = pen.measureText(priceDiff);
				// Right-aligned, leaving two item spacings of margin from chartRight.
				float px = chartRight - textWidth - itemSpacing * 2;
				canvas.drawText(priceDiff, px, chartTop +  height, pen);
			}
			if (minValue < referencePrice)
			{ 
				String  priceDiff = formatSignedRatio(formatDiff(minValue));

				float textWidth = pen.measureText(priceDiff);
				float px = chartRight - textWidth - itemSpacing * 2;
				canvas.drawText(priceDiff, px, chartBottom - lowerHeight , pen);
			}

			if ( true == parameter.isShowAverage())
			{ 
				String  zeroText = "0";
				float textWidth = pen.measureText(zeroText);

				float px = chartRight - textWidth  - itemSpacing * 2;
				canvas.drawText(zeroText, px, chartTop + upperHeight + height /3, pen);
				if (null != averageUpper)
				{
					String  doublePriceDiff = formatSignedRatio(formatDiff(averageUpper));
					float textWidth2 = pen.measureText(doublePriceDiff);
					px = chartRight - textWidth2 - itemSpacing * 2;
					float px2 = chartTop + upperHeight / 2.0F  + height / 3;
					canvas.drawText(doublePriceDiff, px, px2, pen);
				}
				if (null != averageLower)
				{
					String  doublePriceDiff = formatSignedRatio(formatDiff(averageLower));
					float textWidth2 = pen.measureText(doublePriceDiff);
					px = chartRight - textWidth2 - itemSpacing * 2;
					float px2 = lowLr - upperHeight / 2.0F + height / 3;
					canvas.drawText(doublePriceDiff, px, px2, pen);
				}
			}

		}

	}// end of drawValueLabels

	/**
	 * Dashed white vertical line at a minute index, across the full chart height.
	 */
	private void drawVLine(Canvas canvas, int idx)
	{
		float px = indexToX(idx);
		pen.reset();
		pen.setStyle(Paint.Style.STROKE);
		pen.setColor(Color.rgb(255, 255, 255));
		drawTrackingLine(px, chartBottom, px, chartTop, canvas, pen);
	}

	/**
	 * Example: view 480×400 with padding 10, 10, 40, 30 gives a chart from 10 to 370 (360 px), an
	 * upperHeight of 135, a reference line at 145, and a volume strip from 280 to 370.
	 */
	private void recalcLayout()
	{
		chartLeft = paddingLeft;
		chartRight = width - paddingRight;
		chartTop = paddingTop;
		chartBottom = height - paddingBottom;
		upperHeight = (chartBottom - chartTop) / 4 * 3 / 2;
		lowerHeight = (chartBottom - chartTop) / 4;
	}

	/**
	 * Returns "" when minData is not ready or the index is out of range.
	 */
	protected String getText(int index, int fieldIndex)
	{
		if (minData == null || minData.isReady() == false)
			return "";
		if (index < 0 || index >= minData.getCount())
			return "";
		return minData.getDisplayText(index, fieldIndex);
	}

	protected String getDisplayText(int fieldIndex)
	{
		if( null != symbol )
			return symbol.getDisplayText(fieldIndex);
		return "";
	}

	/**
	 * Returns 0 without a symbol.
	 */
	protected double getValue(int fieldIndex)
	{
		if (symbol != null)
			return symbol.getValue(fieldIndex);
		return 0;
	}

	/**
	 * Returns "" without minData.
	 */
	private String formatPrice(double price, byte digits)
	{
		if( null != minData ) 
			return minData.formatValue(price, digits);

		return "";
	}

	/**
	 * Example: "2" with reference 100 gives 0.02, formatted as "2%".
	 */
	protected String formatRatio(String text)
	{
		if (false == text.equals("-"))
		{
			return new DecimalFormat("##.##%").format(Math.abs( Double.valueOf( NumberUtil.getSymbol(text)) / referencePrice));
		}
		else  return "-";
	}

	/**
	 * Always shows a sign and exactly one decimal. Example: "-3" with reference 100 gives "-3.0%".
	 */
	protected String formatSignedRatio(String text)
	{
		if (false == text.equals("-"))
		{
			DecimalFormat format = new DecimalFormat("+##.#%;-##.#%");
			Double tempDiff =  Double.valueOf(NumberUtil.getSymbol(text)) / referencePrice;
			format.setMaximumFractionDigits(1);
			format.setMinimumFractionDigits(1);

			return format.format(tempDiff);
		}
		else  return "-";
	}

	/**
	 * Difference of record field 3 from the reference, formatted with upperDigits; "-" when the
	 * record is unavailable.
	 */
	protected String getDiffText(int index)
	{
		if (minData == null || minData.isReady() == false)
			return "-";
		if (index < 0 || index >= minData.getCount())
			return "-";
		double priceDiff = getNumericValue(index, 3) - referencePrice;
		return formatPrice(priceDiff, upperDigits);
	}

	/**
	 * Uses upperDigits even for the lower bound.
	 */
	protected String formatDiff(double price)
	{
		return formatPrice(price - referencePrice, upperDigits);
	}

	// average of both values, rounded half away from zero to the given digits
	protected Double roundAverage(Double value1, Double value2, byte digitPow)
	{
		Double pow  = Math.pow(10.0, digitPow);
		double fAverage = (value1+value2)/2;

		double dRound = (fAverage * pow) + 0.5D;
		if (fAverage * pow  > 0)
		{
			dRound = Math.floor(dRound);
		}
		else
		{
			dRound = Math.ceil(dRound) - 1.0d;
		}

		double fReturnValue = dRound / pow;
		return  fReturnValue;
	}

	/**
	 * Returns 0 when minData is not ready or the index is out of range.
	 */
	protected double getNumericValue(int index, int fieldIndex)
	{
		if (minData == null || minData.isReady() == false)
			return 0;
		if (index < 0 || index >= minData.getCount())
			return 0;
		return minData.getValue(index, fieldIndex);
	}

	////////////////////////////////////////////////////
	/// Classes
	////////////////////////////////////////////////////
	public static class PulseStyle
	{
		private int    mode;
		private int    minRadius, maxRadius;
		private int    startAlpha;
		private int    duration;
		private int    delay;

		public PulseStyle()
		{
			mode = 0;
			minRadius = 12;
			maxRadius = 24;
			startAlpha = 0x72;
			duration = 1500;
			delay = 400;
		}

		/**
		 * Sets only the mode and the minimum radius; the other values keep the defaults.
		 */
		public PulseStyle(int mode, int currentMinRadius)
		{
			this.mode = mode;
			minRadius = currentMinRadius;
			maxRadius = 24;
			startAlpha = 0x72;
			duration = 1500;
			delay = 400;
		}

	}

}
