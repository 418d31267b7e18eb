/*
 * Turns per-minute quote records into screen coordinates and paints an intraday chart on an
 * Android Canvas. The chart's height is split into three equal bands: prices use the upper two,
 * centred on a reference price, and volume uses the bottom one. setData supplies the quote, the
 * minute table and the session ranges, and setSize/setPadding fix the drawing rectangle. update
 * then rebuilds the bar list if asked, recomputes the price range and scales, and caches each
 * visible bar's Y positions. The draw methods read those cached values and the shared range
 * fields, and all of them reuse one Paint that each resets before use.
 */
package melreRen.fragment.TextureTendencyview;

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

import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.aBkManager.symbol.MinData;

import ui.AuctionChecker;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import com.midero.wellaBex.R;
import app.colors.SymbolColors;
import layout.ScreenAdapter;

import java.util.ArrayList;

import app.model.OffsetTable;
import app.model.MixedNumber;
import app.model.ToggleState;

import app.market.model.Accumulator;
import app.market.model.PriceRange;
import app.market.model.Tick;

public class TrendPainter
{
	/**
	 * Supplied through setConfig; updateRange returns early while it is unset, and most draw
	 * methods read it on every call.
	 */
	public interface ChartConfig
    {
		// 是否採取固定區間
		public boolean isCustomRange();

		// 是否採取 logarithm 的計算方式
		public boolean isLogScale();

		// 是否以詳細格式顯示價格
		public boolean isDetailMode();

		// 價格文字高度（單位 dp）
		public double getPriceTextSize();
		
		// 是否顯示價格範圍標籤
		public boolean isShowPriceLabels();

		// 日期文字高度（單位 dp）
		public double getDateTextSize();

		// 圖表漸層顏色
		public int[] getGradientColors();
	}
	
	/**
	 * Three translucent grey stops (alpha 170) for the tooltip box, spread diagonally from its
	 * top-left to its bottom-right corner.
	 */
	public static final int BOX_GRADIENT_COLORS[] = {
		Color.argb(170, 100, 100, 120),
		Color.argb(170, 60, 60, 70),
		Color.argb(170, 20, 20, 30)
	};
	
	private int width = 0;
	private int height = 0;
	private float paddingLeft = 0;
	private float paddingTop = 0;
	private float paddingRight = 0;
	private float paddingBottom = 0;
	private float chartLeft = 0;
	private float chartTop = 0;
	private float chartRight = 0;
	private float chartBottom = 0;
	/**
	 * One third of the chart height; the price trace fills the top two thirds and volume fills the
	 * bottom third, whose top edge is chartBottom - bandHeight.
	 */
	private float bandHeight = 0;
	private Context context = null;
	private ChartConfig config = null;
	private Accumulator events = null;
	/**
	 * Refilled by buildBars; updateBarPositions writes the cached Y values into these same
	 * objects, and getBars hands out this live list.
	 */
	private ArrayList<PriceRange> bars = new ArrayList<PriceRange>();

	// 一般行情資訊
	private SymbolQuote quote = null;
	private MinData table = null;
	private ToggleState tradingSession = null;
	private OffsetTable timeRanges = null;
	
	// 圖表資料範圍屬性
	private int firstIndex = 0;
	/**
	 * firstIndex and lastIndex bound the visible slot window inclusively; every loop over bars or
	 * ticks skips entries outside it.
	 */
	private int lastIndex = 0;
	private float barWidth = 0;
	/**
	 * Pixels per price unit above the reference price; lowerScale is the same for prices below it,
	 * and both are zero when the range collapses.
	 */
	private double upperScale = 0;
	private double referencePrice = 0;
	private double topPrice = 0;
	/**
	 * Format flags passed to the table formatters for the top and bottom price labels; updateRange
	 * assigns both on every path that reaches the range choice.
	 */
	private byte upperFormat = 0;
	private double bottomPrice = 0;
	private byte lowerFormat = 0;	
	private double lowerScale;
	/**
	 * Largest visible volume, used as the square-root denominator in volumeToY.
	 */
	private double maxVolume = 0;

	// 圖表顯示內容
	private boolean useBoxes = false;
	private boolean dirty = false;
	private Paint paint = new Paint();
	private Path linePath = new Path();
	/**
	 * Dash pattern of 2 pixels drawn and 3 skipped, starting at phase 1; it is swapped in only for
	 * the length of drawDashedLine.
	 */
	private PathEffect dashEffect = new DashPathEffect(new float[] { 2, 3, 2, 3 }, 1);
	private PathEffect savedEffect = null;
	
	public TrendPainter(Context context)
	{
		this.context = context;
	}

	// 取得報價欄位的顯示數值
	private MixedNumber getRecord(int fieldKey)
	{
		MixedNumber value = null;
		if (null != quote)
		{
			value = quote.getDisplayField(fieldKey);
		}
		return value;
	}
	
	// 透過成交量數值計算對應的 Y 坐標
	private float volumeToY(double volume)
	{
		// Square-root scaling lets small volumes stay visible. Example: maxVolume 400, volume 100,
		// bandHeight 90, chartBottom 300 gives 300 - 90 * 10 / 20 = 255.
		double uv = Math.pow(volume, 0.5);
		double lv = Math.pow(maxVolume, 0.5);
		return (float)(chartBottom - bandHeight * uv / lv);
	}
	
	// 將分鐘數換算為交易時段內的序號
	private int minuteToIndex(int minutes)
	{
		// Counts every minute of every session range in order, so the index is the slot's position
		// on a continuous axis with the gaps between sessions removed.
		int index = 0;
		for (int item = 0; item < timeRanges.count; ++item)
		{
			int left = timeRanges.keys[item];
			int right = timeRanges.values[item];
			// For an overnight session, a minute after midnight is moved into the next day, and
			// right is stretched past 1440 to match. Example: ranges 525..825 and 900..300 with
			// minute 60. The first range counts 301 slots without a match. In the second, minute
			// 60 becomes 1500 and right becomes 1740, so the match is 600 slots in, giving index
			// 901.
			if (true == (minutes <= right && minutes < left))
				minutes += (24 * 60);
			if (right < left)
				right += (24 * 60);
			else if (minutes >= 24 * 60)
				minutes -= (24 * 60);
			// The shifted minutes value carries into the next range's checks; the else branch
			// brings it back below 1440 for a range that does not wrap.
			for (int cell = left; cell <= right; ++cell)
			{
				if (cell == minutes)
				{
					return index;
				}
				++index;
			}
		}
		// A minute outside every range gets the total slot count, one past the last valid index.
		return index;
	}
	
	// 更新圖表各種座標比例
	private void updateLayout()
	{
		// Called from both setPadding and setSize, so the rectangle is correct only after both
		// width/height and padding have been set.
		chartLeft = this.paddingLeft;
		chartRight = this.width - this.paddingRight;
		chartTop = this.paddingTop;
		chartBottom = this.height - this.paddingBottom;
		bandHeight = (chartBottom - chartTop) / 3;
	}
	
	// 更新資料範圍, 以獲得允許的圖表範圍大小
	private void updateRange()
	{
		double top;
		double bottom;

		// Without config or events, the range and scales keep their previous values.
		if (null == config)
		{
			return;
		}
		if (null == events)
		{
			return;
		}
		
		// The quote's own high/low fields are the fallback range when no bar is visible. The
		// reference price falls back to field 9 when field 3 is effectively zero.
		top = getQuoteValue(10);
		bottom = getQuoteValue(11);
		referencePrice = getQuoteValue(3);
        if (referencePrice < 0.001)
        {
        	referencePrice = getQuoteValue(9);
        	upperFormat = getFieldFlag(9);
        	lowerFormat = getFieldFlag(9);
        }
		if (null != quote && quote.getMarketType() == 1) {
			String s = quote.getSymbolCode();
			if (s.contains("WTX") || s.contains("WMT") || s.contains("WTM") || s.contains("WXI") || s.contains("WT5") || s.contains("WTF")) {
		        upperFormat = getFieldFlag(36);
		        lowerFormat = getFieldFlag(36);
			}
		}else if (null != quote && (quote.getMarketType() == 16 ||quote.getMarketType() == 122 || quote.getMarketType() == 17)) {
	        upperFormat = getFieldFlag(36);
	        lowerFormat = getFieldFlag(36);
		}
		double up = getQuoteValue(4);
		double down = getQuoteValue(5);
		boolean firstPrint = true;
		// Boxes are used only if the config asks for a fixed range and at least one of limit
		// fields 4 and 5 is non-zero; otherwise the else branch clears the flag.
		useBoxes = config.isCustomRange();

		// 找出可視範圍內的最高價、最低價與最大成交量
		this.maxVolume = 0;
		// The first visible bar seeds top, bottom and maxVolume, replacing the quote values; later
		// bars only widen them.
		for (PriceRange bar : bars)
		{
			if (bar.index < firstIndex || bar.index > lastIndex)
				continue;

			double maxPrice = bar.maxPrice();
			double minPrice = bar.minPrice();
			// The volume for a bar is stored in limitPrice by buildBars (table field 2).
			double maxVolume = bar.limitPrice;
			if (true == firstPrint)
			{
				firstPrint = false;
				top = maxPrice;
				bottom = minPrice;
				this.maxVolume = maxVolume;
			}
			else
			{
				if (maxPrice > top)
				{
					top = maxPrice;
				}
				if (minPrice < bottom)
				{
					bottom = minPrice;
				}
				if (maxVolume > this.maxVolume)
				{
					this.maxVolume = maxVolume;
				}
			}
		}

		// Fixed range: the limit fields become the chart bounds, and the labels get those fields'
		// formats.
		if (true == useBoxes && (up != 0 || down != 0))
		{
			topPrice = up;
			bottomPrice = down;
			upperFormat = getFieldFlag(4);
			lowerFormat = getFieldFlag(5);
		}
		else
		{
			// Auto range: the larger distance from the reference is mirrored to the other side, so
			// the reference always sits on the line between the top two bands.
			useBoxes = false;

			// 不允許顯示固定範圍，則自行計算
			float upDiff = (float)(top - referencePrice);
			float downDiff = (float)(referencePrice - bottom);
			if (upDiff == 0 && downDiff == 0)
			{
				topPrice = referencePrice;
				bottomPrice = referencePrice;
				upperFormat = lowerFormat = getFieldFlag(36);
			}
			else if (upDiff > downDiff)
			{
				// Example: ref 100, top 103, bottom 99 gives upDiff 3, so topPrice 103 and
				// bottomPrice 97, raised to the lower limit if 97 is under it and to 0.01 in log
				// mode.
				topPrice = top;
				bottomPrice = referencePrice - upDiff;
				bottomPrice = (bottomPrice < down) ? down : bottomPrice;
				if ((true == config.isLogScale()) && (bottomPrice < 0.01))
					bottomPrice = 0.01;
				upperFormat = lowerFormat = getFieldFlag(36);
			}
			else
			{
				// Also covers equal distances: bottom stays at the true low, and the top is
				// mirrored above the reference.
				topPrice = referencePrice + downDiff;
				bottomPrice = bottom;
				upperFormat = lowerFormat = getFieldFlag(36);
			}
		}
		
        // Each scale maps its half of the range onto one band height.
        if ( topPrice != bottomPrice )
        {
            upperScale = bandHeight / (topPrice - referencePrice);
            lowerScale = bandHeight / (referencePrice - bottomPrice);
        }
        else if ( topPrice == bottomPrice )
        {
            // Zero scales put every price above the reference at chartTop and every price below it
            // at the bottom of the price area.
            upperScale = lowerScale = 0;
        }
	}
	
	// 依交易時段將資料表的記錄轉為圖表資料點
	private void buildBars()
	{
		int count = 0;

		if (table == null)
		{
			return;
		}

		count = table.getCount();
		// With no session ranges the old bars are left untouched, not cleared.
		if (0 == timeRanges.count)
		{
			return;
		}
		else if (timeRanges.count > 0)
		{
			bars.clear();
		}
		// Sessions form the outer loop, so bars are grouped by session order, not by table row
		// order. A row that falls in two ranges is added once per range.
		for (int item = 0; item < timeRanges.count; ++item)
		{
			for (int cell = 0; cell < count; ++cell)
			{
				int curIndex = (int)table.getValue(cell, 32);
				// Field 32 holds time as HHMMSS; example 134500 gives 13 * 60 + 45 = 825 minutes.
				int minutes = (curIndex / 10000) * 60 + (curIndex % 10000) / 100;
				int time = minutes;

				int left = timeRanges.keys[item];
				int right = timeRanges.values[item];
				// Same overnight shift as minuteToIndex, applied to a copy so that the unshifted
				// minutes still go to minuteToIndex.
				if (true == (time <= right && time < left))
					time += (24 * 60);
				if (right < left)
					right += (24 * 60);
				else if (time >= 24 * 60)
					time -= (24 * 60);
				if ((time >= left) && (time <= right))
				{
					PriceRange bar = new PriceRange();
					// count keeps the source table row of this bar; index is its slot on the
					// session axis.
					bar.count = cell;
					bar.index = minuteToIndex(minutes);
					bar.bidPrice = table.getValue(cell, 9);
					bar.askPrice = table.getValue(cell, 10);
					bar.lastPrice = table.getValue(cell, 11);
					bar.markPrice = table.getValue(cell, 3);
					bar.limitPrice = table.getValue(cell, 2);
					bars.add(bar);
				}
			}
		}
	}

	// 根據圖表縮放大小重新建立座標點位置等資訊
	private void updateBarPositions()
	{
		if (events == null)
		{
			return;
		}
		
		// Holds this painter's monitor while the cached Y values are rewritten. Bars outside the
		// window keep whatever positions they had before.
		synchronized (this)
		{
			if (bars.isEmpty() == true)
			{
				return;
			}
			for (int iter = 0; iter < bars.size(); ++iter)
			{
				PriceRange bar = bars.get(iter);
				if (bar.index < firstIndex || bar.index > lastIndex)
					continue;
	
				bar.bidSpread = priceToY(bar.bidPrice);
				bar.askSpread = priceToY(bar.askPrice);
				bar.lastSpread = priceToY(bar.lastPrice);
				bar.markSpread = priceToY(bar.markPrice);
				bar.limitSpread = volumeToY(bar.limitPrice);
			}
		}
	}

	// 將價格數值轉換成對應的 Y 坐標
	private float priceToY(double price)
	{
		float yy = 0;
		// Example: chartTop 0, bandHeight 100, ref 50, top 55, bottom 45, so both scales are 20;
		// price 52 maps to (55 - 52) * 20 = 60, and price 48 maps to 200 - 3 * 20 = 140.
		if (price > referencePrice)
		{
			yy = (float)(chartTop + (topPrice - price) * upperScale);
		}
		else if (price == referencePrice)
		{
			yy = chartTop + bandHeight;
		}
		else
		{
			yy = (float)(chartTop + bandHeight * 2 - (price - bottomPrice) * lowerScale);
		}
		return yy;
	}
	
	// 將單位時間換算成對應的 X 坐標
	public float indexToX(int index)
	{
		// Example: chartLeft 10, barWidth 2, firstIndex 0 and index 50 give x = 110.
		float gap = chartLeft + (index - firstIndex) * barWidth;
		// chartRight + paddingRight equals the view width, so x is clamped to one pixel inside the
		// right edge.
		return (gap >= chartRight + paddingRight) ? chartRight + paddingRight - 1 : gap;
	}
	
	// 設定繪圖所需的行情資料
	public void setData(SymbolQuote quote, MinData table, ToggleState tradingSession, OffsetTable timeRanges)
	{
		// Only stores references; nothing is recomputed until the next update.
		this.quote = quote;
		this.table = table;
		this.tradingSession = tradingSession;
		this.timeRanges = timeRanges;
	}
	
	// 更新繪圖所需的各種座標點資訊
	public void update(Accumulator events, int firstIndex, int lastIndex,
			float barWidth, boolean rebuild)
	{
		// A non-null events object also marks the painter as having data; drawLoadingText shows
		// its message only while it is null.
		this.events = events;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
		this.barWidth = barWidth;
		// Order matters: updateRange scans the bars that buildBars produces, and
		// updateBarPositions needs the scales that updateRange sets.
		if (true == rebuild)
		{
			buildBars();
		}
		updateRange();
		updateBarPositions();
	}
	
	// 設定邊距大小
	public void setPadding(float left, float top, float right, float bottom)
	{
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
		updateLayout();
	}
	
	// 設定相關尺寸大小
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		updateLayout();
	}
	
	// 取得所有的集合點資訊
	public ArrayList<PriceRange> getBars()
	{
		// Returns the internal list itself, which update can clear and refill.
		return bars;
	}

	// 設定繪圖相關設定項目
	public void setConfig(ChartConfig config)
	{
		this.config = config;
	}

	// 以螢幕解析度爲準的倍率計算文字尺寸
	public int dpToPx(double dp)
	{
		// Yields 0 without a context, which makes text invisible.
		if (context == null) return 0;
		return ScreenAdapter.getInstance(context).scaleFontSize(dp);
	}
	
	// 尚無資料時顯示處理中提示
	public void drawLoadingText(Canvas paperObj)
	{
		if (events != null)
		{
			return;
		}

		float width = (chartRight - chartLeft);
		float height = (chartBottom - chartTop);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(dpToPx(11));
		paint.setColor(Color.WHITE);
		String text = "資料處理中，請稍候。";
		float textWidth = paint.measureText(text);
		// Horizontally centred; the baseline is moved down by half the text size to roughly centre
		// the text vertically.
		paperObj.drawText(text, chartLeft + width / 2 - textWidth / 2, chartTop + height / 2 + dpToPx(11) / 2, paint);
	}

	// 收市競價期間顯示提示文字
	public void drawAuctionLabel(Canvas paperObj)
	{
		if (true == (new AuctionChecker(quote, tradingSession)).isEligible())
		{
			String text = "收市競價";
			float textWidth = 0;
	
			paint.reset();
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(dpToPx(config.getPriceTextSize()));
			paint.setShader(null);
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			textWidth = paint.measureText(text);
			// Centred in the middle of the volume band.
			paperObj.drawText(text, chartLeft + (chartRight - chartLeft) / 2 - textWidth / 2, chartBottom - bandHeight / 2, paint);
		}
	}

	// 繪製價格走勢線
	public void drawPriceLine(Canvas paperObj)
	{
		if (config == null)
		{
			return;
		}

		if (events == null)
		{
			return;
		}
		
		if (bars.isEmpty() == true)
		{
			return;
		}

		// For each visible bar, a vertical stroke at its x passes through the bid, last, ask and
		// mark Y values; joining these gives the trace. The first bar's stroke starts at the
		// chart's left edge at its bid level.
		Path borderLines = new Path();
		boolean fromLeft = true;
		float quality = 0;
		for (PriceRange bar : bars)
		{
			if (bar.index < firstIndex || bar.index > lastIndex)
				continue;

			quality = indexToX(bar.index);
			if (1 == (fromLeft ? 1 : 0))
			{
				fromLeft = false;
				borderLines.moveTo(chartLeft, bar.bidSpread);
				borderLines.lineTo(quality, bar.bidSpread);
				borderLines.lineTo(quality, bar.lastSpread);
				borderLines.lineTo(quality, bar.askSpread);
				borderLines.lineTo(quality, bar.markSpread);
			}
			else
			{
				borderLines.lineTo(quality, bar.bidSpread);
				borderLines.lineTo(quality, bar.lastSpread);
				borderLines.lineTo(quality, bar.askSpread);
				borderLines.lineTo(quality, bar.markSpread);
			}
		}
		
		if (fromLeft == false)
		{
			paint.reset();
			// The line uses the first colour of the configured gradient, drawn without a shader.
			int tcx = config.getGradientColors()[0];
			paint.setColor(tcx);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setShader(null);
			paperObj.drawPath(borderLines, paint);
		}
	}

	public void drawVolumeGradient(Canvas paperObj)
	{
		if (config == null)
		{
			return;
		}
		if (events == null)
		{
			return;
		}
		if (bars.isEmpty() == true)
		{
			return;
		}

		// Fills the area under the bid/mark path down to the top of the volume band, y1.
		float bw = bandHeight;
		float y1 = chartBottom - bw;
		Path borderLines = new Path();
		float quality = 0;
		boolean fromLeft = true;
        // 漸層起點取可視範圍內的最高位置
        float paintTop = y1;
        for (PriceRange bar : bars)
        {
			if (bar.index < firstIndex || bar.index > lastIndex)
				continue;

			quality = indexToX(bar.index);
            // Smallest ask Y means the highest point, where the gradient begins.
            if (bar.askSpread < paintTop)
            {
                paintTop = bar.askSpread;
            }
            if (1 == (fromLeft ? 1 : 0))
	        {
	            fromLeft = false;
	            borderLines.moveTo(chartLeft, bar.bidSpread);
	            borderLines.lineTo(quality, bar.bidSpread);
	            borderLines.lineTo(quality, bar.markSpread);
	        }
	        else
	        {
	            borderLines.lineTo(quality, bar.bidSpread);
	            borderLines.lineTo(quality, bar.markSpread);
	        }
		}
		if (fromLeft == false)
		{
	        // 封閉路徑以填滿下方區域
			borderLines.lineTo(quality, y1);
			borderLines.lineTo(chartLeft, y1);
			// The path closes back at the left edge at the mark level of the list's first bar.
			borderLines.lineTo(chartLeft, bars.get(0).markSpread);
	        
	        paint.reset();
			int[] tickColors = config.getGradientColors();
	        // Vertical gradient from the highest point down to y1, clamped outside that span.
	        LinearGradient tickGradients = new LinearGradient(0, paintTop, 0, y1, tickColors, null, Shader.TileMode.CLAMP);
	        int tcx = tickColors[0];
	        paint.setColor(tcx);
	        paint.setShader(tickGradients);
	        paint.setStyle(Paint.Style.FILL);
	        paperObj.drawPath(borderLines, paint);
		}
	}

	// 繪製標題文字
	public void drawHeaderText(Canvas paperObj)
	{
		// Drawn in the middle of the volume band, at the same spot used by the auction, message
		// and change texts.
		String text = (new BidAskPresenter(quote, tradingSession)).getBidAskText();
		if (text != null)
		{
			float width = paint.measureText(text);
			float left = chartLeft + (chartRight - chartLeft) / 2 - width / 2;

			paint.reset();
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(dpToPx(config.getPriceTextSize()));
			paint.setShader(null);
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paperObj.drawText(text, left, chartBottom - bandHeight / 2, paint);
		}
	}
	
	// 若報價帶有訊息文字則繪製於圖表中央
	public boolean drawTitle(Canvas paperObj)
	{
		if (null != quote)
		{
			String text = quote.getNoTradeMessage();
			// The return value tells the caller whether a message was painted.
			if (false == text.isEmpty())
			{
				float width = paint.measureText(text);
				float left = chartLeft + (chartRight - chartLeft) / 2 - width / 2;
				paint.reset();
				paint.setStrokeWidth(1);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(dpToPx(config.getPriceTextSize()));
				paint.setShader(null);
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				paperObj.drawText(text, left, chartBottom - bandHeight / 2, paint);
				return true;
			}
		}
		return false;
	}

	// 繪製浮動提示文字
	public void drawTooltip(Canvas paperObj, int barIndex, int cellIndex, float baseX)
	{
		if (config == null)
		{
			return;
		}

		// barIndex addresses the bars list; cellIndex addresses table rows and is range-checked
		// separately by getCellText and getCellRecord, which give empty results when it is out of
		// range.
		if (barIndex < 0 || barIndex >= bars.size())
			return;

		boolean detail = config.isDetailMode();
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dpToPx(9));

		// 設定提示文字內容
		String time = getCellText(cellIndex, 32);
		String price = getCellText(cellIndex, 3);
		String chg = getCellText(cellIndex, 2);
		if (true == detail)
		{
			// Detail mode replaces the price text with the display value's own text when one
			// exists.
			MixedNumber value = getCellRecord(cellIndex, 3);
			if (value != null)
				price = value.toDisplayText();
		}
		float timeLength = paint.measureText(time);
		float priceLength = paint.measureText(price);
		float chgLength = paint.measureText(chg);

		// 設定提示文字容器
		float textSize = paint.getTextSize();
		// Three text lines plus spacing; the box always hangs from the top of the canvas.
		float boxHeight = textSize * 3 + 10;
		float boxWidth = Math.max(chgLength, Math.max(timeLength, priceLength));
		float boxLeft;
		// The box is centred on baseX with 6 px margins. Example: baseX 100, text width 40 gives
		// 74..126. It is pinned to chartRight or chartLeft when it would overflow that side.
		float boxRight = baseX + boxWidth / 2 + 6;
	    if ( boxRight > chartRight )
	    {
	    	boxLeft = chartRight - boxWidth - 12;
	    	boxRight = chartRight;
	    }
	    else
	    {
	    	boxLeft = baseX - boxWidth / 2 - 6;
	    	if ( boxLeft < chartLeft )
	    	{
	    		boxLeft = chartLeft;
	    		boxRight = boxWidth + chartLeft + 12;
	    	}
	    }
		LinearGradient boxGradients = new LinearGradient(boxLeft, 0, boxRight, boxHeight, BOX_GRADIENT_COLORS, null, Shader.TileMode.CLAMP);
	    
	    // 繪製提示文字容器
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(boxGradients);
        paperObj.drawRect(boxLeft, 0, boxRight, boxHeight, paint);

        // Same rectangle again as a 1 px white outline over the gradient fill.
        paint.setShader(null);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
        paperObj.drawRect(boxLeft, 0, boxRight, boxHeight, paint);
		paint.setShader(null);

        // 繪製提示文字
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.YELLOW);
        paint.setTextAlign(Paint.Align.RIGHT);
        paperObj.drawText(time, boxRight - 5, textSize + 2, paint);
        paint.setColor(Color.WHITE);
        paperObj.drawText(price, boxRight - 5, textSize * 2 + 4, paint);
        paint.setColor(Color.rgb(0, 255, 255));
        paperObj.drawText(chg, boxRight - 5, textSize * 3 + 6, paint);

		// 繪製目標點
		paperObj.drawLine(baseX, this.chartBottom, baseX, boxHeight, paint);
		// The guide line just above uses the cyan colour left from the change text; the gold 5 px
		// point then marks the bar's mark price.
		paint.setColor(Color.rgb(255, 215, 0));
		paint.setStrokeWidth(5);
		paperObj.drawPoint(baseX, bars.get(barIndex).markSpread, paint);
	}
	
	// 繪製參考線
	public void drawReferenceLines(Canvas paperObj)
	{
		String text;
		// Recomputes the range so the level lines use current scales; cached bar positions are not
		// refreshed here.
		updateRange();
		if (null != quote)
		{
			ChangeFormatter formatter = new ChangeFormatter(quote);
			text = formatter.format();
			if (text != null)
			{
		        float width = 0;
		        
		        paint.reset();
		 		paint.setStrokeWidth(1);
		 		paint.setStyle(Paint.Style.FILL);
		 		paint.setTextSize(dpToPx(config.getPriceTextSize()));
		 		paint.setShader(null);
		 		paint.setAntiAlias(true);
			    paint.setColor(Color.WHITE);
			    width = paint.measureText(text);
			    paperObj.drawText(text, chartLeft + (chartRight - chartLeft) / 2 - width / 2, chartBottom - bandHeight / 2, paint);
		
				// Quote fields 114 and 115 become yellow horizontal lines across the chart, each
				// labelled 5 px above it at the left edge.
				float particular = priceToY(quote.getValue(114));
				float exert = priceToY(quote.getValue(115));
				paint.setColor(Color.YELLOW);
				
				paperObj.drawText(quote.getDisplayText(114), chartLeft, particular - 5, paint);
				paperObj.drawLine(chartLeft, particular, chartRight, particular, paint);
		
				paperObj.drawText(quote.getDisplayText(115), chartLeft, exert - 5, paint);
				paperObj.drawLine(chartLeft, exert, chartRight, exert, paint);
			}
		}
	}

	// 繪製圖表外框與格線
	public void drawCrosshair(Canvas paperObj)
	{
		// Axis lines are shifted 3 px left of the chart so they do not cover the first bar.
		paint.reset();
		paint.setColor(Color.rgb(185, 245, 255));
		paint.setStrokeWidth(3);
		paperObj.drawLine(chartLeft - 3, chartBottom, chartRight + 1, chartBottom, paint);
		paperObj.drawLine(chartLeft - 3, chartBottom, chartLeft - 3, chartTop, paint);

		paint.setStrokeWidth(2);
		paint.setColor(Color.rgb(0, 163, 163));
        paint.setAlpha( 125 );
        float bw = bandHeight;
		// Solid translucent line at the reference level, one band below the top.
		paperObj.drawLine(chartLeft - 3, chartTop + bw, chartRight + 1, chartTop + bw, paint);
        // 以虛線繪製上下格線
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setStrokeWidth(1);
        // Dashed lines mark the top of the chart and the top of the volume band.
        drawDashedLine(chartLeft - 3, chartTop, chartRight + 1, chartTop, paperObj, paint);
        drawDashedLine(chartLeft - 3, chartBottom - bw, chartRight + 1, chartBottom - bw, paperObj, paint);
	}
	
	private void drawDashedLine(float startX, float startY, float endX, float endY,
			Canvas paperObj, Paint paint) 
	{
		// linePath is shared and reset after drawing, so each call draws only its own segment.
		linePath.moveTo(startX, startY);
		linePath.lineTo(endX, endY);
        savedEffect = paint.getPathEffect(); // Save the effect
        paint.setPathEffect(dashEffect);
        // setAlpha stays on the caller's paint after return, while the previous path effect is
        // restored.
        paint.setAlpha( 125 );
        paperObj.drawPath(linePath, paint);
        paint.setPathEffect(savedEffect); // Restore the old effect
        linePath.reset();
	}
	
	// 繪製成交量矩形
	public void drawVolumeBars(Canvas paperObj)
	{
		if (events == null)
		{
			return;
		}
		if (bars.isEmpty() == true)
		{
			return;
		}
		paint.reset();
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setShadowLayer(4, 2, 3, Color.BLACK);
		paint.setColor(Color.rgb(255, 255, 85));

		// Lines whose top would rise above the volume band are skipped; a NaN Y also fails the >=
		// test and is skipped.
		final float limitationSpread = chartBottom - bandHeight;
		for (PriceRange bar : bars)
		{
			if (bar.index < firstIndex)
				continue;
			if (bar.index > lastIndex)
				continue;
			// 略過超出成交量區的柱狀線
			if (!(bar.limitSpread >= limitationSpread))
				continue;

			float position = indexToX(bar.index);

			paperObj.drawLine(position, chartBottom, position, bar.limitSpread, paint);
		}
	}

	// 在底部繪製時間軸
	public void drawTimeAxis(Canvas paperObj)
	{
		if (events == null)
		{
			return;
		}
		
		ArrayList<Tick> ticks = events.getItems();
		if (ticks.isEmpty() == true)
		{
			return;
		}
		
		// 記錄已繪製時間文字的位置, 避免文字重疊
		ArrayList<Float> axis = new ArrayList<Float>();
		float now;
		boolean first = false, last = false;
		boolean show = true;
		// Walks ticks right to left, so axis holds the left edges of labels already drawn to the
		// right.
		for (int iter = ticks.size() - 1; iter >= 0; --iter)
		{
			Tick item = ticks.get(iter);
			if (item.code < firstIndex)
				continue;
			if (item.code > lastIndex)
				continue;

			if (item.code == firstIndex)
				first = true;
			if (item.code == lastIndex)
				last = true;
			// Reset on every pass because drawTimeLine resets the shared paint, which clears the
			// text size and colour.
			paint.reset();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(99, 99, 99));
			paint.setTextSize(dpToPx(config.getDateTextSize()));

	        float gap = indexToX(item.code);
	        String tags = item.label;
	        float width = paint.measureText(tags);
	        if (item.code == firstIndex)
	        {
	        	// 最舊時間文字需靠左繪圖
	        	now = gap;
	        }
	        else
	        {
	        	// 其餘時間文字置中繪圖
	        	now = gap - width / 2;
	        }
			// A label that would cross the view's right edge is right-aligned on its tick instead.
			if (now + width >= this.width)
			{
				// 超出畫面右側時改為靠右繪圖
				now = gap - width;
			}
			
			// 避免前後時間文字繪圖出現重疊
			show = !(axis.size() > 0 && axis.get(axis.size() - 1) - now < width);
			// A label is dropped when the gap to the previous label is smaller than its width.
			// Example: previous at 200, now at 170, width 40 gives 30 < 40, so it is skipped.
			if (false == show)
			{
				;  // 針對不需要繪製文字處理, 先行略過
			}
			else
			{
				// 依據繪圖座標點 (X, Y) 繪製底部時間字串
		        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		        float bottom = fontMetrics.bottom;
		        // Centres the text vertically within the bottom padding below chartBottom.
		        float baseline = (bottom - fontMetrics.top) / 2 - bottom;
				paperObj.drawText(tags, now, paddingBottom / 2 + chartBottom + baseline, paint);
				axis.add(now);
			}

			// Every visible tick gets a dashed line; enabled ticks also get a solid white line
			// drawn over it.
			drawTimeLine(paperObj, item.code);
			if (item.enabled == false)
			{
				continue;
			}

			// The solid line width is scaled from 1 unit through ScreenAdapter.
			float thickness = ScreenAdapter.getInstance(context).scaleX(1.0d);
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setStrokeWidth(thickness);
			paperObj.drawLine(gap, chartBottom, gap, chartTop, paint);
		}
		// Window edges without a tick of their own still get a dashed boundary line.
		if (first == false)
		{
			drawTimeLine(paperObj, firstIndex);
		}
		if (last == false)
		{
			drawTimeLine(paperObj, lastIndex);
		}
	}

	// 繪製垂直虛線時間線
	private void drawTimeLine(Canvas paperObj, int index)
	{
		// Resets the shared paint, so callers must restore any text settings afterwards.
		float gap = indexToX(index);
		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(255, 255, 255));
		drawDashedLine(gap, chartBottom, gap, chartTop, paperObj, paint);
	}

	// 在圖表右側繪製價格標籤
	public void drawPriceLabels(Canvas paperObj)
	{
		ChartConfig config = this.config;
		if (config == null)
		{
			return;
		}

		boolean detail = config.isDetailMode();

		paint.reset();
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(dpToPx(config.getPriceTextSize()));
		paint.setColor(Color.rgb(192, 192, 192));
		paint.setShader(null);
		paint.setAntiAlias(true);

		// 繪製參考價文字
		String basepoint = "";
		// The reference label falls back to field 9 when field 3 shows "-" or nothing, matching
		// the fallback in updateRange.
		if (true == detail)
		{
            MixedNumber value = getRecord(3);
            basepoint = (value != null) ? value.toDisplayText() : "";
			if (basepoint.equals("-") || basepoint.equals(""))
			{
				value = getRecord(9);
				basepoint = (value != null) ? value.toDisplayText() : "";
			}
		}
		else
		{
			basepoint = getQuoteText(3);
			if (basepoint.equals("-") || basepoint.equals(""))
			{
				basepoint = getQuoteText(9);
			}
		}
        float width = paint.measureText(basepoint);
        // Drawn right-aligned, just above the reference line.
        paperObj.drawText(basepoint, chartRight - width, chartTop + bandHeight - 5, paint);

		if (false == config.isShowPriceLabels())
		{
			return;
		}
		
		// The top label is drawn only when the range extends above the reference, and sits in the
		// top padding above chartTop.
		if (topPrice > referencePrice)
		{
			String text = "";
			// Detail mode formats through formatBottomPrice (the table's formatPrice), and the
			// other mode through formatTopPrice (formatValue).
			if (true == detail)
			{
				text = formatBottomPrice(topPrice, upperFormat);
			}
			else
				text = formatTopPrice(topPrice, upperFormat);

			float eyth = paint.measureText(text);
			float baseX = chartRight - eyth;
			// In fixed-range mode, a coloured box sized from the text bounds, with 6 px side
			// margins and 8 px extra height, sits behind white text.
			if (true == useBoxes)
			{
				Rect bounds = new Rect();
				float boxHeight = 0;
				int iup = context.getResources().getColor(R.color.trendUpBackground);
				paint.setColor(iup);
				paint.getTextBounds(text, 0, text.length(), bounds);
				boxHeight = bounds.bottom - bounds.top;
				paperObj.drawRect(baseX - 6, chartTop - boxHeight - 8,
						chartRight + 6, chartTop, paint);
				paint.setColor(Color.WHITE);
			}
			else
			{
				paint.setColor(SymbolColors.getTrendColor(0));
			}
			paperObj.drawText(text, baseX, chartTop - 5, paint);
		}
		// The bottom label sits just above the volume band, at the lower edge of the price area.
		if (bottomPrice < referencePrice)
		{
			String text = "";
			if (true == detail)
			{
				text = formatBottomPrice(bottomPrice, lowerFormat);
			}
			else
				text = formatTopPrice(bottomPrice, lowerFormat);

			float eyth = paint.measureText(text);
            float baseX = chartRight - eyth;
            if ( true == useBoxes )
            {
                int dn = context.getResources().getColor(R.color.trendDownBackground);
                paint.setColor( dn );
                Rect bounds = new Rect();
                float boxHeight = 0;
                paint.getTextBounds(text, 0, text.length(), bounds);
                boxHeight = bounds.bottom - bounds.top;
                paperObj.drawRect(baseX - 6, chartBottom - bandHeight - boxHeight - 8, chartRight + 6, chartBottom - bandHeight, paint);
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(SymbolColors.getTrendColor(1));
            }
            paperObj.drawText(text, baseX, chartBottom - bandHeight - 5, paint);
		}
	}

	/**
	 * Empty text when no table is set; the same holds for formatTopPrice.
	 */
	private String formatBottomPrice(double value, byte field)
	{
		return (null != table)
				? table.formatPrice(value, field) : "";
	}
	
	private String formatTopPrice(double value, byte field)
	{
		return (null != table)
				? table.formatValue(value, field) : "";
	}

	/**
	 * Empty text unless the table is ready and index is a valid row.
	 */
	private String getCellText(int index, int field)
	{
		String value = "";
		if (null != table && true == table.isReady())
		{
			if (index >= 0 && index < table.getCount())
			{
				value = table.getDisplayText(index, field);
			}
		}
		return value;
	}

	/**
	 * The quote helpers return 0, 0 or empty text without a quote, so updateRange then works with
	 * a reference price of 0.
	 */
	private byte getFieldFlag(int field)
	{
		return (null != quote)
				? quote.getFieldFlag(field) : 0;
	}

	private double getQuoteValue(int field)
	{
		return (null != quote)
				? quote.getValue(field) : 0;
	}
	
	private String getQuoteText(int field)
	{
		return (null != quote)
				? quote.getDisplayText(field) : "";
	}
	
	/**
	 * Null when the table is not ready or the row index is out of range.
	 */
	private MixedNumber getCellRecord(int index, int field)
	{
		MixedNumber cell = null;
		if (null != table && true == table.isReady())
		{
			if (index < 0 || index >= table.getCount())
				;
			else
			{
	            return table.getDisplayValue(index, field);
			}
		}
		return cell;
	}

}
