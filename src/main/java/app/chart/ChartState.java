/*
 * Shared scroll and zoom state for a chart bound to one quote series. bind swaps in a series and
 * sets scrollState, which decides how applyScroll restores the visible range. applyScroll,
 * scrollBy and applyZoom each end in setVisibleRange, where recalcScale rebuilds the pixel scale
 * and the per-bar offsets. Observers receive eventData when bars or the bound series change, and
 * eventView when only the visible range moves. Calling clearCache or markStale before bind chooses
 * between jumping to the newest bars and keeping the current zoom.
 */
package app.chart;

import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.SymbolInfo;

import java.util.Observable;
import java.util.Vector;

import app.market.QuoteManager;

import app.model.ToggleState;

public class ChartState extends Observable {
	public static int eventData = 0x01;
	public static int eventView = 0x00;

	private static final ChartState instance = new ChartState();

	/**
	 * Index of the last bar seen; refresh compares it with visibleEnd to tell whether the view
	 * follows the newest bar.
	 */
	private int lastIndex = 0;
	/**
	 * Read only by hasValidSymbol, where zero lets a non-index symbol count as valid.
	 */
	private int lockedIndex = -1;
	/**
	 * Distance from the old series' end value to visibleEnd, taken at rebinding and replayed by
	 * scrollBy; NaN when the previous series was absent or empty.
	 */
	private float lastOffset = 0;

	public QuoteSeries symbol;
	public SymbolInfo dataFeed;
	public ToggleState indicator;
	public QuoteHistory chartStyle;
	public Subscription template;
	public DetailDataCache tradeInfo;

	public int viewHeight;
	public boolean reversed;
	public float visibleStart;
	public float visibleEnd;

	// how the visible range is restored on the next resize: stateNone, stateSkip or stateSync
	private byte scrollState = -1;
	final private byte stateNone = -1;
	final private byte stateSkip = -2;
	final private byte stateSync = -3;
	/**
	 * Holds the bound category, or -1 or stateSkip after clearCache or markStale; bind reads those
	 * two values to pick the scroll mode.
	 */
	private byte lastType = stateNone;
	private String lastCode = "";
	private int lastPeriod = stateNone;

	/**
	 * Pixel offset of each whole index from (int) visibleStart to (int) visibleEnd, rebuilt by
	 * recalcScale.
	 */
	public Vector<Float> pointOffsets = new Vector<Float>();
	public float pixelsPerUnit = 0;
	public float paddingRatio = 0;
	public float barSize = 0;

	public ChartState() {
	}

	public static ChartState getInstance() {
		return instance;
	}

	public void refresh() {
		if (symbol == null) return;   // no series bound yet (bind was given none), as applyZoom/applyScroll
		int lastCount = symbol.getCount() - 1;
		int lastVisible = (int) visibleEnd;
		// Example: 101 bars, lastIndex 99 and visibleEnd 99.6 mean the view ends on the old last
		// bar, so it is stretched to the new end value 100.8 and lastIndex becomes 100.
		if (lastCount > lastIndex) {
			if (lastVisible == lastIndex) {
				lastIndex = symbol.getCount() - 1;
				this.setVisibleRange(visibleStart, this.getEndValue());
				return;
			} else if (lastVisible < lastIndex) {
				synchronized (this) {
					if (lastIndex < lastCount) {
						lastIndex = lastCount;
						setChanged();
						notifyObservers(eventData);
					}
					return;
				}
			}
		}
		// Reached when no bars were added or visibleEnd lies past lastIndex; lastIndex is still
		// resynchronised, and it drops if the series shrank.
		lastIndex = symbol.getCount() - 1;
		setChanged();
		notifyObservers(eventData);
	}

	public void clearCache() {
		lastType = -1;
		lastCode = "";
		lastPeriod = -1;
	}

	public void bind(QuoteSeries symbol, SymbolInfo dataFeed,
			ToggleState indicator, QuoteHistory chartStyle,
			Subscription template, DetailDataCache tradeInfo, int lockedIndex) {
		// Nothing is rebound and nothing is flagged as changed here.
		if (symbol == null) {
			notifyObservers(eventData);
			return;
		}
		// Rebinds only when nothing was bound or the category, code or period differs; otherwise
		// observers get only a data event that is still pending.
		if (this.symbol == null || lastType != symbol.getCategory()
				|| !lastCode.equals(symbol.getCode())
				|| lastPeriod != symbol.getPeriod()) {
			lastPeriod = symbol.getPeriod();
			// Example: an old series of 100 bars (end 99.8) with visibleEnd 89.8 gives lastOffset
			// 10, so the new view ends 10 units before its own end.
			lastOffset = (this.symbol == null || this.symbol.getCount() <= 0) ? Float.NaN
					: this.getEndValue() - visibleEnd;

			this.symbol = symbol;
			this.dataFeed = dataFeed;
			this.indicator = indicator;
			this.chartStyle = chartStyle;
			this.template = template;
			this.tradeInfo = tradeInfo;
			this.lockedIndex = lockedIndex;

			// -1 comes from clearCache (show the newest bars) and stateSkip from markStale (keep
			// the zoom); a real category keeps the old distance from the end.
			if (lastType == -1) {
				scrollState = stateNone;
			} else if (lastType == stateSkip) {
				applyZoom(this.viewHeight);
				scrollState = stateSkip;
			} else {
				scrollState = stateSync;
			}
			// Uses the previous viewHeight; a height of 0 leaves the range unchanged until a later
			// applyScroll call.
			this.applyScroll(this.viewHeight);
			lastType = this.symbol.getCategory();
			lastCode = this.symbol.getCode();
			lastIndex = this.symbol.getCount() - 1;
			this.setChanged();
		}
		this.notifyObservers(eventData);
	}

	public void markStale() {
		lastType = stateSkip;
		lastCode = "";
		lastPeriod = stateSkip;
	}

	public boolean isNearEnd() {
		// Integer division comes first: a viewHeight of 700 gives 700 / 35 = 20, times 1.2 = 24
		// units, so 24 or fewer bars count as near the end.
		float size = viewHeight / 35 * 1.2F;
		return getEndValue() < size;
	}

	public boolean hasValidSymbol() {
		return this.symbol != null
				&& (QuoteManager.isIndexSymbol(symbol.getCategory(),
						symbol.getCode()) || lockedIndex == 0);
	}

	public void scrollBy(float offset) {
		// Expects a bound series; an empty series leaves the range untouched.
		if (this.symbol.getCount() == 0)
			return;
		final float end = getEndValue() - offset;
		// Keeps the current width in units, viewHeight / pixelsPerUnit, so the zoom level is
		// unchanged.
		final float start = end - viewHeight / pixelsPerUnit;
		// Falls back to showing the newest bars when there is no offset to keep (NaN: the series
		// bound before had no bars) or the shifted range would fall completely outside the data.
		if (Float.isNaN(offset) || end < 0 || start > getEndValue()) {
			scrollState = stateNone;
			this.applyScroll(this.viewHeight);
		} else {
			this.setVisibleRange(start, end);
		}
	}

	public void applyScroll(int height) {
		this.viewHeight = height;
		if (this.symbol == null || height == 0)
			return;
		// Shows the newest bars, then switches to stateSync so that later calls replay lastOffset.
		if (scrollState == stateNone) {
			lastIndex = this.symbol.getCount() - 1;
			final float size = viewHeight / 35 * 1.2F;
			// Example: viewHeight 700 with 100 bars shows 75.8 to 99.8.
			this.setVisibleRange(getEndValue() - size, getEndValue());
			scrollState = stateSync;
		} else if (scrollState == stateSkip) {
			this.applyZoom(height);
		} else if (scrollState == stateSync) {
			this.scrollBy(lastOffset);
		}
	}

	public void applyZoom(int height) {
		viewHeight = height;
		if (this.symbol == null || pixelsPerUnit == 0 || height == 0)
			return;
		lastIndex = this.symbol.getCount() - 1;
		float endVal = visibleEnd;
		// The width follows the new height at the old scale with visibleEnd pinned, so a resize
		// extends or trims the start.
		float startVal = endVal - viewHeight / pixelsPerUnit;
		if (endVal > getEndValue()) { // 仅在超出可見區域(終端時)縮放圖表
			// Keeps the same fraction of the view past the last bar: visible 80 to 110 at end 99.8
			// is 34% past it; at a 45-unit width the end becomes 45 × 0.34 + 99.8 = 115.1 and the
			// start 70.1.
			endVal = (endVal - startVal)
					* ((visibleEnd - getEndValue()) / (visibleEnd - visibleStart))
					+ getEndValue();
			startVal = endVal - viewHeight / pixelsPerUnit;
		}
		this.setVisibleRange(startVal, endVal);
	}

	public void setReversed(boolean reversed) {
		if (this.reversed != reversed) {
			this.reversed = reversed;
			this.setChanged();
		}
		this.notifyObservers(eventData);
	}

	public void setVisibleRange(float startVal, float endVal) {
		// Only a real change recomputes the scale and flags observers, but notify is always called
		// with eventView.
		if (this.visibleStart != startVal || this.visibleEnd != endVal) {
			this.visibleStart = startVal;
			this.visibleEnd = endVal;
			recalcScale();
			this.setChanged();
		}
		this.notifyObservers(eventView);
	}

	public void setLockedIndex(int lockedIndex) {
		this.lockedIndex = lockedIndex;
	}

	// Pages that share this state set it back to false when they resume.
	public boolean paused;

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	protected void recalcScale() {
		float visibleRange = visibleEnd - visibleStart;
		// Example: height 600 over 80.5 to 110.5 gives 20 px per unit, padding 4 and barSize 16.
		this.pixelsPerUnit = (float) this.viewHeight / visibleRange;
		this.paddingRatio = (float) 0.2 * this.pixelsPerUnit;
		this.barSize = this.pixelsPerUnit - this.paddingRatio;
		this.pointOffsets.clear();
		int iStart = (int) visibleStart;
		int iEnd = (int) visibleEnd;
		// This reduces to -barSize times the fraction of visibleStart, which shifts the first bar
		// left: 80.5 gives -8, then 12, 32, and so on, 31 entries in all.
		float offset = (float) 0.0 - this.barSize
				* (1 - (1 - (visibleStart - iStart)));
		for (int i = iStart; i <= iEnd; ++i) {
			this.pointOffsets.addElement(offset);
			offset += this.pixelsPerUnit;
		}
	}

	public float getEndValue() {
		// The last bar index plus 0.8: 100 bars give 99.8; with no series it is 0.
		return (symbol != null) ? symbol.getCount() - (float) 0.2 : 0;
	}

}
