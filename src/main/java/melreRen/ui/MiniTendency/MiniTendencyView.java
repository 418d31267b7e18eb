/*
 * Draws a small intraday price line on a SurfaceView from a background thread. setData supplies a
 * quote, a per-minute series and a table of trading sessions. About every 100 ms the thread
 * started in surfaceCreated rebuilds the tick list under the view's lock, in the order
 * loadPriceRange, loadTicks, updateTickPositions. It then renders baseline, line and session
 * marker into an off-screen bitmap and copies that bitmap to the surface. Prices map to Y through
 * maxPrice and scaleY, and session-minute indexes map to X through leftX and scaleX.
 * surfaceDestroyed stops the loop and clears the ticks.
 */
package melreRen.ui.MiniTendency;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;
import app.market.model.PriceRange;
import app.model.OffsetTable;

import java.util.ArrayList;

import melreRen.fragment.technical.TaChartConstants;

public class MiniTendencyView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private Context context;

	/**
	 * Rebuilt on every refresh and read while rendering, so it is touched only under the lock on
	 * this.
	 */
	private final ArrayList<PriceRange> ticks;
	private SurfaceHolder holder = null;
	private Thread drawThread = null;
	private boolean running;
	private boolean needsRedraw;

	/**
	 * Each entry runs from keys[i] to values[i] in minutes of the day. An entry whose end is below
	 * its start wraps past midnight and gains 1440.
	 */
	private OffsetTable segments = new OffsetTable();
	private MinData tickSeries;
	private SymbolQuote quote;
	private Paint paint = new Paint();

	int[] redColors = { Color.argb(255, 220, 0, 0), Color.argb(150, 220, 0, 0), Color.argb(50, 235, 0, 0) };
	int[] greenColors = { Color.argb(255, 0, 220, 0), Color.argb(180, 0, 220, 0), Color.argb(30, 0, 235, 0) };
	int[] yellowColors = { Color.argb(255, 255, 255, 0) };

	private int viewWidth = 250, viewHeight = 150;
	/**
	 * Besides holding the frame, this object is the lock that run and drawFrame take first, and
	 * updateSize replaces it when the size changes.
	 */
	private Bitmap buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

	// 顯示範圍的時間段
	private int startIndex = 0;
	private int endIndex = 0;
	private int maxIndex = 0;
	/**
	 * volatile because the surface callbacks write it on the UI thread while the draw thread reads
	 * it.
	 */
	private volatile boolean surfaceInvalid = true;
	
	// 最多顯示的歷史資料
	private double tickRatio = 1;

	/**
	 * Only stored by setBackgroundColor; drawFrame erases the buffer with it before renderBuffer
	 * repaints it.
	 */
	private int backgroundColor = 0;

	private float leftX = 0, originX = 0, rightX = 0, originY = 0, scaleY = 1, scaleX = 1;

	/**
	 * minPrice is the quote's reference price and gives the baseline. maxPrice and lowestPrice
	 * start there and widen to the ticks' extremes, so the baseline is always inside the vertical
	 * range.
	 */
	private double minPrice = 0, maxPrice = 0, lowestPrice = 0, lastPrice = 0;

	public MiniTendencyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		ticks = new ArrayList<>();

		running = true;
		needsRedraw = true;
		initHolder();
	}

	/**
	 * 更新標記曲線的座標位置
	 */
	private void updateTickPositions() {
		for (int i = 0; i < ticks.size(); i++) {
			PriceRange aryItem = ticks.get(i);
			if (aryItem.index < startIndex || aryItem.index > endIndex) {
				continue;
			}
			aryItem.markSpread = priceToY(aryItem.markPrice);
		}
	}

	/**
	 * 是否有新的時間段? 設定資料時會用到
	 */
	private boolean hasNewSegments(OffsetTable _segments) {
		// Compares references, so the same table object passed again is not reloaded, while an
		// equal copy is.
		return (_segments != null && segments != _segments);
	}

	/**
	 * 更新顯示時間內的價格範圍，用做繪圖用
	 */
	private void updatePriceRange(PriceRange item) {
		if (lowestPrice > item.markPrice) {
			lowestPrice = item.markPrice;
		}

		if (maxPrice < item.markPrice) {
			maxPrice = item.markPrice;
		}
	}

	private void drawFrame() {
		Canvas canvas = null;

		// Locks are taken in the order buffer, holder, then this (through renderBuffer).
		// surfaceDestroyed takes holder before this, matching that order.
		if (surfaceInvalid) {
			return;
		}
		if (!holder.getSurface().isValid()) {
			return;
		}
		synchronized (buffer) {
			synchronized (holder) {
				try {
					canvas = holder.lockCanvas(null);

					if (canvas != null) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

						// clear canvas
						buffer.eraseColor(backgroundColor);

						// render buffer
						renderBuffer();

						// flush to screen
						paint.reset();
						canvas.drawBitmap(buffer, 0, 0, paint);
					}
				} catch (Exception e) {
					DebugLog.logException("RDLog", e);
				} finally {
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * 繪製分隔線
	 */
	private void drawTimeMarker(Canvas canvas) {
		// 少於2個時段，無法有分隔線
		if (segments.count < 2) {
			return;
		}
		canvas.save();

		paint.reset();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setShader(null);
		paint.setColor(Color.WHITE);

		// define dashed line
		paint.setPathEffect(new DashPathEffect(new float[] { 1, 2 }, 0));

		// Draw first time marker
		int value = segments.values[0];
		int key = segments.keys[0];
		if (value < key) {
			value += 1440;
		}
		int pos = Math.abs(value - key);
		float position = timeToX(pos);

		Path path = new Path();
		path.moveTo(position, 0);
		path.lineTo(position, viewHeight);

		canvas.restore();
		canvas.drawPath(path, paint);
	}

	/**
	 * One path starts at the baseline on the left, rises to lastPrice and then joins every visited
	 * tick. It is stroked red clipped above the baseline and green clipped below it, then closed
	 * back to the baseline to clip the gradient fills.
	 */
	private void drawTendency(Canvas canvas) {
		if (ticks.isEmpty()) {
			return;
		}

		float startX = leftX;

		// top: CEIL. bottom: FLOOR.
		float ceilHeight = (float) ((maxPrice - minPrice) * scaleY);
		// Y of the reference price minPrice, which is the baseline drawn by drawBaseline.
		float deadCapPrice = ceilHeight;

		// Both start at the baseline. Every visited tick updates them, including ticks outside the
		// shown index range, so they end as the largest and smallest Y of the line.
		float ceil = ceilHeight;
		float floor = ceilHeight;

		float spread = 0;
		// Stays 1 until the first visible tick, then becomes getTickGap. Near the end it is
		// shortened so the last tick is still visited: with 10 ticks, i = 7 and step 4, step
		// becomes 2 and i reaches 9.
		int step = 1;
		boolean firstPoint = true;

		Path path = new Path();
		for (int i = 0; i < ticks.size(); i += step) {
			PriceRange aryItem = ticks.get(i);
			if (aryItem.index < startIndex || aryItem.index > endIndex) {
				// 不在顯示範圍
			} else {
				spread = timeToX(aryItem.index);

				if (firstPoint) {
					// connect previous tick
					path.moveTo(startX, ceilHeight);
					path.lineTo(startX, priceToY(lastPrice));

					path.lineTo(spread, aryItem.markSpread);

					// update next step, first time on
					step = getTickGap();

					// reset flag
					firstPoint = false;
				} else {
					path.lineTo(spread, aryItem.markSpread);

					if (i != (ticks.size() - 1)) {
						if((i + step) >= ticks.size()){
							step = ticks.size() - 1 - i;
						}
					}
				}
			}

			if (floor > aryItem.markSpread) {
				floor = aryItem.markSpread; // 設定最小 Y 值
			}
			if (ceil < aryItem.markSpread) {
				ceil = aryItem.markSpread; // 設定最大 Y 值
			}
		}

		if (!firstPoint) {
			// draw red line
			canvas.save();
			canvas.clipRect(startX, 0, viewWidth, deadCapPrice);
			paint.reset();
			int redColor = redColors[0];
			paint.setColor(redColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);

			canvas.drawPath(path, paint);
			canvas.restore();

			// draw green line
			canvas.save();
			canvas.clipRect(startX, deadCapPrice, viewWidth, viewHeight);
			paint.reset();
			int greenColor = greenColors[0];
			paint.setColor(greenColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);

			canvas.drawPath(path, paint);
			canvas.restore();

			// draw yellow line
			canvas.save();
			canvas.clipRect(startX, deadCapPrice, viewWidth, deadCapPrice);
			paint.reset();
			int yellowColor = yellowColors[0];
			paint.setColor(yellowColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);

			canvas.drawPath(path, paint);
			canvas.restore();


			// draw green fill color
			path.lineTo(spread, deadCapPrice);
			path.close();

			canvas.save();
			canvas.clipPath(path);
			paint.reset();
			// The green gradient runs from the bottom up to the baseline and fills from ceil, the
			// lowest point of the line, to the baseline. The red gradient below does the same for
			// the area above the baseline, using floor.
			LinearGradient shader = new LinearGradient(0, viewHeight, 0, deadCapPrice, greenColors, null,
					Shader.TileMode.CLAMP);
			int fillColor = greenColors[0];
			paint.setColor(fillColor);
			paint.setShader(shader);
			paint.setStyle(Paint.Style.FILL);

			canvas.drawRect(0, ceil, viewWidth, deadCapPrice, paint);

			// draw red fill color
			paint.reset();
			shader = new LinearGradient(0, 0, 0, deadCapPrice, redColors, null, Shader.TileMode.CLAMP);
			fillColor = redColors[0];
			paint.setColor(fillColor);
			paint.setShader(shader);
			paint.setStyle(Paint.Style.FILL);

			canvas.drawRect(0, floor, viewWidth, deadCapPrice, paint);

			canvas.restore();
		}
	}

	/**
	 * Synchronized on this so refreshData cannot change ticks or the scales halfway through a
	 * frame. The marker is drawn last so it sits on top of the line.
	 */
	private synchronized void renderBuffer() {

		buffer.eraseColor(TaChartConstants.deepNavyColor);

		Canvas canvas = new Canvas(buffer);

		drawBaseline(canvas);
		drawTendency(canvas);

		drawTimeMarker(canvas);
	}

	/**
	 * 取得終點索引
	 */
	private int getMaxTimeViewIndex() {
		// Sums each session's length in minutes and adds one. For sessions 525 to 690 and 780 to
		// 825, that is 165 + 45 + 1 = 211. This equals minuteToIndex(825), the index of the last
		// minute, so maxIndex is at least 1.
		int index = 0;

		for (int i = 0; i < segments.count; i++) {
			int value = segments.values[i];
			int key = segments.keys[i];

			int offset = value - key;
			if (offset < 0) {
				offset += 1440;
			}

			index += offset;
		}
		index++;
		return index;
	}

	/**
	 * 取得取樣間隔
	 */
	private int getTickGap() {
		// Truncates 1 / tickRatio: a ratio of 0.3 gives a gap of 3, and 1 gives every tick.
		int gap = 1;
		// 顯示時間內分時次數超過 2
		if (ticks.size() > 2) {
			gap = (int) (1 / tickRatio);
		}
		return gap;
	}

	/**
	 * 繪製基線
	 */
	private void drawBaseline(Canvas canvas) {
		paint.reset();
		paint.setStrokeWidth(5);
		paint.setColor(Color.rgb(200, 200, 200));
		paint.setAlpha(125);

		float y = (float) ((maxPrice - minPrice) * scaleY);

		canvas.drawLine(leftX, y, rightX, y, paint);
	}

	/**
	 * 取得價格位置
	 */
	private float priceToY(double price) {
		// maxPrice maps to 0 and lower prices move down by scaleY pixels per price unit. With max
		// 105, lowest 95 and height 150, scaleY is 15 and 100 lands at y = 75.
		return (float) ((maxPrice - price) * scaleY);
	}

	/**
	 * 取得時間位置
	 */
	private float timeToX(int minute) {
		return leftX + scaleX * minute;
	}

	/**
	 * 取得時間段索引
	 */
	private int minuteToIndex(int _minute) {
		// Adds each whole session length (to - from + 1) until the minute falls inside a session,
		// then adds its offset there. With sessions 525 to 690 and 780 to 825, 800 gives 166 + 20
		// = 186. A minute outside every session gives a total past maxIndex, for example 700 gives
		// 212, so updateTickPositions skips it. For a wrapping session 1365 to 300, 60 becomes
		// 1500 and gives index 135.
		int index = 0;
		int minute = _minute;
		for (int i = 0; i < segments.count; i++) {
			int from = segments.keys[i];
			int to = segments.values[i];

			if (minute <= to) {
				if (minute < from) {
					minute += 1440;
				}
			}

			if (to < from) {
				to += 1440;
			} else {
				if (minute >= 1440) {
					minute -= 1440;
				}
			}

			if (from <= minute && minute <= to) {
				index += (minute - from);
				break;
			}

			index += (to - from + 1);
		}
		return index;
	}

	private void updateSize() {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) { // 避免被異常
			return;
		}
		if (viewWidth != width || viewHeight != height) {
			// update viewSize
			viewWidth = width;
			viewHeight = height;
			if (maxIndex != 0) {
				// Without sessions yet, scaleX is left unchanged; setSegments computes it from
				// viewWidth later.
				scaleX = (float) width / maxIndex;
			}

			// re-create bitmap
			synchronized (buffer) {
				buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			}
		}

		rightX = width;
	}

	private void initHolder() {
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
	}

	private boolean hasData() {
		return tickSeries != null && segments != null && quote != null && tickSeries.getCount() != 0;
	}

	private boolean hasTicks() {
		return !ticks.isEmpty();
	}

	/**
	 * Appends one tick per series row. The HHMMSS time is turned into minutes of the day, so 93500
	 * gives 9 * 60 + 35 = 575, and then into a session index.
	 */
	private void loadTicks() {
		if (tickSeries == null)
			return;
		// 設定參考價
		lastPrice = tickSeries.getValue(0, 9);
		int hhmmss, time;
		for (int i = 0; i < tickSeries.getCount(); i++) {
			// init
			PriceRange item = new PriceRange();
			item.count = i;
			//index(i) 取得Time(時間 HHMMSS)
			hhmmss = (int) tickSeries.getValue(i, 32);

			//算出時間 用轉換公式 = (1 * 小時) * 60分 + Min分
			time = (hhmmss / 10000) * 60 + (hhmmss % 10000) / 100;
			item.index = minuteToIndex(time);

			//設定報價
			item.markPrice = tickSeries.getValue(i, 3);
			//更新 設定 最高價跟最低價
			updatePriceRange(item);
			//加入新資料
			ticks.add(item);
		}

		// 計算距離Y座標比例
		// scaleY 為 高度 / (最高價-最低價)
		if (maxPrice > lowestPrice) {
			// Skipped when all prices are equal, which leaves the previous scaleY in place instead
			// of dividing by zero.
			scaleY = (float) (viewHeight / (maxPrice - lowestPrice));
		}
	}


	/**
	 * Must run before loadTicks, because it empties the list and resets both extremes to the
	 * reference price so each refresh recomputes them.
	 */
	private void loadPriceRange() {
		//重點!! 每次顯示要先clear
		ticks.clear();

		//價格小於 0.001 時改用另一個欄位
		minPrice = quote.getValue(3);
		if (minPrice < 0.001) {
			minPrice = quote.getValue(9);
		}

		lowestPrice = maxPrice = minPrice;
	}

	private void startThread() {
		// Stops any existing thread and waits for its run loop to clear drawThread before a new
		// one starts.
		Thread previous = drawThread;
		stopThread();
		if (previous != null) {
			try {
				previous.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		// After the join, run has set drawThread to null, so a fresh thread is always created
		// here.
		if (drawThread == null) {
			running = true;
			drawThread = new Thread(this);
			drawThread.start();
		}
	}

	private void stopThread() {
		if (drawThread != null) {
			running = false;
			drawThread.interrupt();
		}
	}

	private void refreshData() {
		loadPriceRange();
		loadTicks();
		updateTickPositions();
	}

	/**
	 * 設定最新的時間段
	 */
	private void setSegments(OffsetTable _segments) {
		// Sets the shown index range to the whole trading day, and scaleX to the current width
		// divided by maxIndex.
		if (_segments == null) {
			return;
		}

		if (segments == null) {
			segments = new OffsetTable();
		}
		segments.copyFrom(_segments);

		// update displayed index range
		maxIndex = getMaxTimeViewIndex();
		startIndex = 0;
		endIndex = maxIndex;

		// update x coordinate ratio
		scaleX = (float) viewWidth / maxIndex;
	}

	/*****
	 * External Methods
	 ****/
	public void setData(SymbolQuote _quote, MinData ticks, OffsetTable _segments) {
		// Takes no lock; the draw thread picks the new data up on its next cycle through hasData
		// and refreshData.
		quote = _quote;
		tickSeries = ticks;

		if (hasNewSegments(_segments)) {
			setSegments(_segments);
		}
	}

	/**
	 * needsRedraw makes run draw one empty frame even though the list now has no ticks.
	 */
	public void reset() {
		synchronized (this) {
			ticks.clear();
			minPrice = maxPrice = lowestPrice = lastPrice = 0;

			quote = null;
			tickSeries = null;
		}

		needsRedraw = true;
		running = true;
	}

	@Override
	public void run() {
		// Any exception ends the loop, including the InterruptedException that stopThread's
		// interrupt causes during sleep.
		while (running) {
			try {
				synchronized (buffer) {
					if (buffer != null) {
						synchronized (this) {
							if (hasData()) {
								refreshData();
							}
						}

						if (needsRedraw || hasTicks()) {
							drawFrame();

							if (needsRedraw)
								needsRedraw = false;
						}
					}
				}

				Thread.sleep(100);
			} catch (Exception e) {
				DebugLog.logException("RDLog:", e);
				break;
			}
		}

		// Clearing drawThread lets startThread create a new thread once its join returns.
		drawThread.interrupt();
		drawThread = null;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * 設定最大顯示比率
	 *
	 * @param timeRatio
	 *            比率
	 */
	public void setMaxDisplayTickRatio(double timeRatio) {
		// Values outside (0, 1] fall back to 1, so 0 or 2 both mean every tick is drawn.
		if ((timeRatio > 1) || (timeRatio <= 0)) {
			timeRatio = 1;
		}

		tickRatio = timeRatio;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		updateSize();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceInvalid = false;

		updateSize();
		startThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The flag is set first so drawFrame returns early. Holding holder waits for any frame
		// already being posted before the thread is stopped.
		surfaceInvalid = true;

		synchronized (this.holder) {
			stopThread();

			synchronized (this) {
				ticks.clear();
			}
		}
	}
}
