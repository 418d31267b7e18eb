/*
 * Draws a stock trend chart on a SurfaceView from a background thread, in one of two layouts
 * chosen by setMode. Mode 2 draws a closing-price polyline between startDate and endDate. Mode 3
 * draws a price outline in an upper panel and, in a lower panel, monthly revenue bars or one of
 * three rate curves, cycled by tapping that panel. Calls must go setMode, then start6 (which
 * stores the controller and starts the drawing thread), then setData, because reload dereferences
 * controller and setData branches on mode. Builders and touch handlers set needReDraw, and the
 * worker loop polls it every 100 ms; items and selected are shared with the drawing thread under
 * the view's own lock.
 */
package melreRen.fragment.tendencyview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.midero.aBkManager.symbol.QuoteSeries;

import app.log.DebugLog;
import app.stock.query.CalendarData;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.QuoteRequestQueue;

@SuppressLint("DefaultLocale")
public class Guli_ChartView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	
	
	/**
	 * One plotted period; point is its position in the price chart, while drawPoint, allocated
	 * lazily by the layout methods, is its position in the lower panel of mode 3.
	 */
	class TrendItem {
		int code;
		String label;
		PointF point;
		PointF drawPoint;
		double price; 	//收盤價
		double yoyRate; //年增率
		double monthRate; //月增率
		double accumRate; //累積年增率
		int volume; 	//單月營收
		public TrendItem() {
			point = new PointF();
			drawPoint = null;
		}
	}
	
	/**
	 * Three-stop vertical gradients passed to LinearGradient with null positions, so the colours
	 * are spread evenly from top to bottom.
	 */
	private final static int backgroundColors[] = {
		Color.rgb(90,  90, 90),
		Color.rgb(60, 60, 60),
		Color.rgb(30, 30, 30)
	};
	private final static int curveColors[] = {
		Color.rgb(  0, 180, 255),
		Color.rgb(  0, 120, 170),
		Color.rgb(  0,  60, 100)
	};
	private final static int barColors[] = {
		Color.rgb(255, 128,   0),
		Color.rgb(120,  60,   0),
		Color.rgb( 80,  50,  20)
	};
	private final static int axisColors[] = {
		Color.rgb(255, 128,   0),
		Color.rgb(180,  90,   0),
		Color.rgb(180,  60,   0)
	};
	
	private SurfaceHolder holder = null;
	private Thread  worker;
	private boolean running = false;
	/**
	 * Set by data builders, touch and layout changes; run() clears it and draws one frame.
	 */
	private boolean needReDraw = false;

	private byte    kind;
	private String  code;
	private CalendarData dataSet;
	
	private int width, height;
	/**
	 * splitY is the bottom of the upper panel in mode 3; panelTop is the top of the lower panel,
	 * equal to height in mode 2 so the lower panel is empty there.
	 */
	private float splitY, left, right, top, gridTop, axisBottom, chartBottom, panelTop;
	
	private QuoteSeries quoteData = null;
	private ArrayList<TrendItem> items = null;
	
	private final float padding = 6.0f; //周邊的填補空間
	private final int spacing = 7;
	private final int strokeUnit = 2;
	/**
	 * 2 selects the price chart and 3 the ratio chart; other values make drawFrame and loadData do
	 * nothing.
	 */
	private byte mode = 1;
	/**
	 * Passed to getHistory; setMode sets it to 0 for mode 2 and 2 for mode 3, and reload ignores
	 * calls with any other level.
	 */
	private int  level = 0;
	/**
	 * In mode 3 this holds the quoteType given to setData, and buildRatioItems preselects the item
	 * whose code equals it.
	 */
	private int  startDate;
	private int  endDate;
	ScreenAdapter metrics;
	
	private int smallTextSize = 20;
	private int textSize      = 30;
	
	private Handler handler = null;
	/**
	 * Index into items of the cursor, or -1 for none.
	 */
	private int     selected = -1;
	/**
	 * Lower-panel content in mode 3: 1 revenue bars, 2 yoyRate, 3 monthRate, 4 accumRate curves.
	 */
	private byte    viewMode = 1;
	private QuoteRequestQueue controller = null;


    public Guli_ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Puts the surface above the window and makes it transparent, so only what the drawing
		// methods paint is visible.
		setZOrderOnTop(true);
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		
		metrics = ScreenAdapter.getInstance(context);
		textSize      = metrics.scaleFontSize(13.0);
		smallTextSize = metrics.scaleFontSize(13.0);
	}

	/**
	 * Places each item's drawPoint in the lower panel, scaled between the smallest and largest
	 * selected rate. For example, values 5, -5 and 0 with panelTop 200 and chartBottom 300 land at
	 * y 200, 300 and 250.
	 */
	private void layoutPercent(ArrayList<TrendItem> items,  byte rateType) {

		if (items == null)
    		return;
    	// Equal-width slots with each point centred in its slot: left 26, right 326 and 3 items
    	// give unitx 100 and x at 76, 176 and 276.
    	double unitx = (double)(right - left) / (items.size());
		double minY = 999999.99;
		double maxY = -999999.99;
		double value = 0.0;
		for(int i=0; i<items.size(); i++) {
			TrendItem pitem = items.get(i);
			
			if (rateType == 2)
				value = pitem.yoyRate;
			else if (rateType == 3)
				value = pitem.monthRate;
			else if (rateType == 4)
				value = pitem.accumRate;
			
			if (value > maxY)
				maxY = value; 
			
			if (value < minY)
				minY = value;
		}
		
		for(int i=0; i<items.size(); i++) {
			TrendItem pitem = items.get(i);
			if (rateType == 2)
				value = pitem.yoyRate;
			else if (rateType == 3)
				value = pitem.monthRate;
			else if (rateType == 4)
				value = pitem.accumRate;
			if (pitem.drawPoint == null)
				pitem.drawPoint = new PointF();
			pitem.drawPoint.x = (float)(left + i * unitx + unitx / 2);
			pitem.drawPoint.y = (float)(panelTop + (chartBottom - panelTop) * (float)(maxY - value) / (maxY - minY));
		}
	}
	
	/**
	 * Places drawPoints for revenue bars scaled from zero to the largest volume, so the largest
	 * reaches panelTop and zero sits at chartBottom; with maxVolume 1000, a volume of 250 sits
	 * three quarters of the way down the panel.
	 */
	private void layoutByValue(ArrayList<TrendItem> items) {
		if (items == null)
			return;
    	double unitx = (double)(right - left) / (items.size());
		int maxVolume = 0;
		for(int i=0; i<items.size(); i++) {
			TrendItem pitem = items.get(i);
			if (pitem.volume > maxVolume)
				maxVolume = pitem.volume;
		}
		
		for(int i=0; i<items.size(); i++) {
			TrendItem pitem = items.get(i);
			if (pitem.drawPoint == null)
				pitem.drawPoint = new PointF();
			pitem.drawPoint.x = (float)(left + i * unitx + unitx / 2);
			pitem.drawPoint.y = panelTop + (chartBottom - panelTop) * (float)(maxVolume - pitem.volume) / maxVolume;
		}
	}
	
	/**
	 * Draws the selection cursor: a yellow vertical line broken around the date text at txtTop,
	 * the date centred on x, and the value label. The label moves to the left of the line when
	 * within three text widths of the right edge and is kept at least textSize from the top so it
	 * is not clipped. The paint is left black.
	 */
	private void drawCursor(float left, float y, float txtTop,
			String szVolume, String szDate, Paint mPaint, Canvas canvas) {
		mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
		mPaint.setColor(Color.rgb(255, 255, 0));
		canvas.drawLine(left, gridTop, left, txtTop - smallTextSize, mPaint);
		// In mode 2 txtTop is axisBottom, so only the upper segment is drawn there.
		if (txtTop + smallTextSize < axisBottom)
			canvas.drawLine(left, txtTop + 2.0f, left, axisBottom, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(smallTextSize);
		
		Rect boundsRect = new Rect();
		mPaint.getTextBounds(szDate, 0, szDate.length(), boundsRect);
		canvas.drawText(szDate, left - boundsRect.width()/ 2, txtTop, mPaint);
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.argb(128, 255, 255, 0));
		canvas.drawText(szVolume, left > right - textSize * 3 ? left - textSize * 3 : left + 3.0f, y < textSize ? textSize : y, mPaint);
		mPaint.setColor(Color.BLACK);
	}

	/**
	 * Maps a touch x to the item whose slot starts at its point and ends before the next point; x
	 * past the last point picks the last item and x before the first picks none. Returns true
	 * whenever items exists, even with no match, so a redraw clears the old cursor.
	 */
	private boolean selectAt(float x) {
		synchronized (this) {
			selected = -1;
			if (items != null) {
				int len = items.size();
				
				if (len > 0 && x >= items.get(len - 1).point.x)
					selected = len - 1;  
				else {
					for(int i=0; i<len-1; i++) {
						if (x >= items.get(i).point.x &&
							x <  items.get(i + 1).point.x) { //在其間
							selected = i;
							break;
						}
					}
				}

				if (selected != -1) {
					if (handler != null) {
						Message msg = new Message();
						// The handler receives the selected item's code as the message's what
						// field.
						msg.what = items.get(selected).code;
						handler.sendMessage(msg);
					}
				}
				return true;
			}
			return false;
		}
	}
	
	private void drawFrame() {	
		if (mode == 2)
			drawPriceChart();
		else if (mode == 3)
			drawRatioChart();
	}
	
	@SuppressLint("DefaultLocale")
	private void drawRatioChart() {
		synchronized (this) {
			synchronized (holder) {
				// lockCanvas returns null while the surface is not ready; the frame is then
				// skipped without posting.
				Canvas mCanvas = holder.lockCanvas(null);
				if (mCanvas == null)
					return;
				
				Paint   mPaint = new Paint();
				mPaint.setAntiAlias(true);

				Shader backGradient = new LinearGradient(0, 0, 0, height, backgroundColors, null, Shader.TileMode.CLAMP);
				Path backPath = new Path();
				backPath.moveTo(0, 0);
				backPath.lineTo(width, 0);
				backPath.lineTo(width, height);
				backPath.lineTo(0, height);
				backPath.lineTo(0, 0);
				mPaint.setShader(backGradient);
				mPaint.setStyle(Paint.Style.FILL);
				mCanvas.drawPath(backPath, mPaint);
				
				// Axis lines: the baseline, the line under the upper panel, and left axes for the
				// upper and lower panels.
				backGradient = new LinearGradient(0, height, 0, 0, axisColors, null, Shader.TileMode.CLAMP);
				mPaint.setShader(backGradient);
				mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
				mCanvas.drawLine(padding, axisBottom, width - padding, axisBottom, mPaint);
				mCanvas.drawLine(padding, splitY + padding, width - padding, splitY + padding, mPaint);
				mCanvas.drawLine(padding, padding, padding, splitY + padding, mPaint);
				mCanvas.drawLine(padding, panelTop - padding, padding, axisBottom, mPaint);
				mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));	
				mPaint.setStyle(Paint.Style.STROKE);

				if (items != null) {
					drawOutline(mCanvas, mPaint);
					
			    	//畫分隔線與日期
			        mPaint.setAntiAlias(true);
			        int lastDate = 0;
			        int count = items.size();
			        // Stops before the last item, so it never gets a separator. The first item
			        // gets none either; a change in code / 100 % 100 from the previous item gives
			        // a light line, and month 7 within the same group a darker one. Code 11307
			        // after 11306 gives a darker line labelled 13/7.
			        for(int i=0; i<count-1; i++) {
			        	int drawYear = 0;
			        	if (i == 0) {
			        		int month = items.get(i).code % 100;
			        		drawYear = 0;
			        	}
			        	else if ((items.get(i).code / 100 % 100) != (lastDate / 100 % 100))
			        		drawYear = 1;
			        	else if ((items.get(i).code % 100) == 7) //在7月份
			        		drawYear = 2;
			    		
			    		if (drawYear != 0) { 
			    			mPaint.setColor(drawYear == 1 ? Color.rgb(200, 200, 200) : Color.rgb(120, 120, 120));
			    			mPaint.setStyle(Paint.Style.STROKE);
			    			mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
			    			drawDashedLine(items.get(i).point.x, gridTop, items.get(i).point.x, axisBottom, mCanvas, mPaint);
			    			mPaint.setStyle(Paint.Style.FILL);
			    	        mPaint.setTextSize(smallTextSize);
			    	        String szTemp = String.format("%d/%d", items.get(i).code / 100 % 100, items.get(i).code % 100);
			    	        mCanvas.drawText(szTemp, items.get(i).point.x - smallTextSize, splitY + padding + smallTextSize, mPaint);   
			    		}   			    	        
			        	
						lastDate = items.get(i).code;
			        }	        
					
			    	//畫值
					if (selected != -1) {
						mPaint.setShader(null);
						drawCursor(items.get(selected).point.x, items.get(selected).point.y, splitY + padding + smallTextSize,
							items.get(selected).label,
							"" + (items.get(selected).code % 100) , mPaint, mCanvas);
					}
				}
				mPaint.setStyle(Paint.Style.FILL);
		        mPaint.setTextSize(textSize);
		        mPaint.setColor(Color.argb(170, 255, 255, 255));
		        // The lower-panel content is drawn after the upper panel so its caption sits over
		        // the bars or curve.
		        if (viewMode == 1) {
		        	drawVerticalLines(mCanvas, mPaint);
		        	mPaint.setColor(Color.argb(170, 255, 255, 255));
		        	mCanvas.drawText("單月營收", left, chartBottom - 3, mPaint);
		        }
		        else if (viewMode == 2) {
		        	drawCurve(mCanvas, mPaint, viewMode);
		        	mPaint.setColor(Color.argb(170, 255, 255, 255));
		   	        mPaint.setStyle(Paint.Style.FILL);
		        	mCanvas.drawText("單月月增率", left, chartBottom - 3, mPaint);
		        }
		        else if (viewMode == 3) {
		        	drawCurve(mCanvas, mPaint, viewMode);
		        	mPaint.setColor(Color.argb(170, 255, 255, 255));
		   	        mPaint.setStyle(Paint.Style.FILL);
		        	mCanvas.drawText("年增率", left, chartBottom - 3, mPaint);
		        }
		        else if (viewMode == 4) {
		        	drawCurve(mCanvas, mPaint, viewMode);
		        	mPaint.setColor(Color.argb(170, 255, 255, 255));
		   	        mPaint.setStyle(Paint.Style.FILL);
		        	mCanvas.drawText("累積年增率", left, chartBottom - 3, mPaint);
		        }	

				// Posting inside both locks means surfaceDestroyed, which also takes the holder
				// lock, waits for a frame in progress to finish.
				holder.unlockCanvasAndPost(mCanvas);
			}
		}			
	}
	
	@SuppressLint("DefaultLocale")
	private void drawCurve(Canvas mCanvas, Paint mPaint, byte type) {
		if (items == null)
			return;
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		Shader backGradient = new LinearGradient(0, panelTop, 0, chartBottom, curveColors, null, Shader.TileMode.CLAMP);
		mPaint.setShader(backGradient);
		Path lastPath = new Path();	
		int len = items.size(); 
		mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
		for(int i=0; i<len; i++) {		      				
			float x = items.get(i).drawPoint.x;
			float y = items.get(i).drawPoint.y;
			if (i == 0) 
	    		lastPath.moveTo(x, y);
	    	else {
	    		lastPath.lineTo(x, y);
	    	}
		}
		mPaint.setShadowLayer(3, 3, 1, Color.BLACK);
		mCanvas.drawPath(lastPath, mPaint);  
		mPaint.setShader(null);
		
		if (selected != -1) {
			// Reset clears the gradient and shadow so the rate text is drawn in plain translucent
			// yellow.
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(textSize);
			mPaint.setColor(Color.argb(128, 255, 255, 0));
        
			TrendItem pitem = items.get(selected);
			float x = pitem.drawPoint.x;
			float y = pitem.drawPoint.y;
			if (x > right - textSize * 3)
				x -= textSize * 3;
			else 
				x += 3.0f;
			if (y < textSize)
				y = textSize;	

			String szRate = "";
			if (type == 2)
				szRate = String.format("%.2f%%", pitem.yoyRate);
			else if (type == 3)
				szRate = String.format("%.2f%%", pitem.monthRate);
			else if (type == 4)
				szRate = String.format("%.2f%%", pitem.accumRate);
			mCanvas.drawText(szRate, x, y, mPaint);
		}
	}
	
	/**
	 * Draws the price line through each item's point in translucent white with a shadow, then
	 * resets the paint, so callers must set style, colour and anti-aliasing again.
	 */
	private void drawOutline(Canvas mCanvas, Paint mPaint) {
		if (items == null)
			return;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShader(null);
        mPaint.setColor(Color.argb(200, 255, 255, 255));

        Path lastPath = new Path();
        int len = items.size();
        mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
	    for(int i=0; i<len; i++) {
	    	float x = items.get(i).point.x;
	    	float y = items.get(i).point.y;
			if (i == 0) 
	    		lastPath.moveTo(x, y);
	    	else {
	    		lastPath.lineTo(x, y);
	    	}
	    }
	    mPaint.setShadowLayer(3, 3, 3, Color.BLACK);
	    mCanvas.drawPath(lastPath, mPaint);
	    mPaint.reset();    				
	}
	
	/**
	 * Draws one gradient bar per item from its drawPoint down to two pixels above axisBottom.
	 */
	private void drawVerticalLines(Canvas mCanvas, Paint mPaint) {
		if (items == null)
			return;
        mPaint.setColor(Color.BLACK);
 
        Shader backGradient = new LinearGradient(0, panelTop, 0, chartBottom, curveColors, null, Shader.TileMode.CLAMP);
		mPaint.setShader(backGradient);
		int len = items.size(); 
		mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
		for(int i=0; i<len; i++) {		      				
			float x = items.get(i).drawPoint.x;
			mCanvas.drawLine(x, items.get(i).drawPoint.y, x, axisBottom - 2, mPaint);
		}
		mPaint.setShader(null);
	}
	
	@SuppressLint("DefaultLocale")
	private void drawPriceChart() {		
		synchronized (this) {
			synchronized (holder) {
				Canvas mCanvas = holder.lockCanvas(null);
				if (mCanvas == null)
					return;
				Paint mPaint = new Paint();
				mPaint.setAntiAlias(true);
				
				Shader backGradient = new LinearGradient(0, 0, 0, height, backgroundColors, null, Shader.TileMode.CLAMP);
				Path backPath = new Path();
				backPath.moveTo(0, 0);
				backPath.lineTo(width, 0);
				backPath.lineTo(width, height);
				backPath.lineTo(0, height);
				backPath.lineTo(0, 0);
				mPaint.setShader(backGradient);
				mPaint.setStyle(Paint.Style.FILL);
				mCanvas.drawPath(backPath, mPaint);
				
				// The bar gradient stays on the paint, so the axes, year separators and price
				// segments below share it.
				backGradient = new LinearGradient(0, height, 0, 0, barColors, null, Shader.TileMode.CLAMP);
				mPaint.setShader(backGradient);
				mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
				mCanvas.drawLine(padding, axisBottom, width - padding, axisBottom, mPaint);
				mCanvas.drawLine(padding, padding , padding, axisBottom, mPaint);
				mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));	
				mPaint.setStyle(Paint.Style.STROKE);

		    	//畫趨勢線
		        int lastDate = 0;
				if (items != null) {	        
			        int count = items.size();
			        // Draws count-1 segments from each point to the next; a dashed separator goes
			        // at the first item and wherever code / 100 % 100 changes from the previous
			        // item.
			        for(int i=0; i<count-1; i++) {
			        	boolean isYearChg = false;
			        	if (i == 0)
			        		isYearChg = true;
			        	else if ((items.get(i).code / 100 % 100) != (lastDate / 100 % 100))
			        		isYearChg = true;

			        	if (isYearChg) {
							mPaint.setStyle(Paint.Style.STROKE);
			    			mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
			    			drawDashedLine(items.get(i).point.x, gridTop, items.get(i).point.x, axisBottom, mCanvas, mPaint);
			        	}

			        	mPaint.setStyle(Paint.Style.STROKE);
			    		mPaint.setStrokeWidth(metrics.scaleX(strokeUnit));
			    		mCanvas.drawLine(items.get(i).point.x, items.get(i).point.y, items.get(i+1).point.x, items.get(i+1).point.y,  mPaint);
			    	        
						lastDate = items.get(i).code;
			        }			        
			        
			        // An empty range shows the no-data caption instead of a line.
			        if (count <= 0) {
						mPaint.setStyle(Paint.Style.FILL);
						mPaint.setShader(null);
				        mPaint.setColor(Color.argb(170, 255, 255, 255));
				        mPaint.setTextSize(textSize);
			        	mCanvas.drawText("無資料", left, chartBottom - 3, mPaint);
			        }
			        
			    	//畫選定值
					if (selected != -1) {
						mPaint.setShader(null);
						// The cursor date is code / 100 % 100 and code % 100, so 1130715 shows as
						// "7/15".
						String szTemp = String.format("%d/%d", items.get(selected).code / 100 % 100, items.get(selected).code % 100);
						drawCursor(items.get(selected).point.x, items.get(selected).point.y, 
								   axisBottom,
								   items.get(selected).label, szTemp, mPaint, mCanvas);
					}
				}				
				holder.unlockCanvasAndPost(mCanvas);
			}			
		}		
	}
	
	private void loadData() {
		if (mode == 2)
			buildPriceItems();
		else if (mode == 3) {
			buildRatioItems();			
		}
	}

	/**
	 * Builds mode 3 items by merging dataSet groups with quote rows, both ascending. Each group
	 * scans rows from stkNo: a row whose column-32 value / 100 equals the group's slots[0] makes
	 * an item labelled with that row's price and moves the scan past it. A later row makes an item
	 * labelled "-" and leaves the scan on that row, so it can still match the next group. Groups
	 * 11305, 11306 and 11307 against rows 11305 and 11307 give three items, the middle one "-". A
	 * group with no row at or after it gives no item.
	 */
	private void buildRatioItems() {
		if (quoteData == null)
			return;
        ArrayList<TrendItem>mItems = new ArrayList<TrendItem>();		
        int  quoteCount = quoteData.getCount();
		int avRevenueCount = dataSet.groupValues.size();
	    double minPriceY = 99999.99, maxPriceY = -99999.99;
	    int priceNo = 0;
	    int stkNo = 0;
	    for(int l=0; l<avRevenueCount; l++) {
			int date1 = (int) dataSet.groupValues.get(l).slots[0].value;
			priceNo = stkNo;
	    	for (int i=priceNo; i<quoteCount; i++) {
				TrendItem item = null;
	    		int date2 = (int) quoteData.getNumericValue(i, 32) / 100;
	    		if (date1 == date2) {
					item = new TrendItem();
	    		    item.label = quoteData.formatValue(i, 3);
	    		    stkNo = i+1;
				}
				else if (date1 < date2) {
					item = new TrendItem();
				    item.label = "-";
				    stkNo = i;
				}
				if (item != null) {
					item.code = date1;
				    item.volume = (int)dataSet.groupValues.get(l).slots[1].value;
				    item.yoyRate = dataSet.groupValues.get(l).slots[2].value;
				    item.monthRate = dataSet.groupValues.get(l).slots[3].value;
				    item.accumRate = dataSet.groupValues.get(l).slots[5].value;
	    		    // The price comes from row i even for a "-" item, so that item is plotted at
	    		    // the next row's price.
	    		    item.price = quoteData.getNumericValue(i, 3);
				    mItems.add(item);
					if (item.price < minPriceY)
						minPriceY = item.price;
					if (item.price > maxPriceY)
						maxPriceY = item.price;
				    break;
				}
	    	}
		}

	    double unitx = (double)(right - left) / (mItems.size());   
	    // The upper panel spans top to splitY, highest price at top.
	    double unity = (splitY - top) / (double)(maxPriceY - minPriceY);
	    for(int i=0; i<mItems.size(); i++) {
		    TrendItem pitem = mItems.get(i);
	        pitem.point.x = (float)(left + i * unitx + unitx / 2);
	        quoteData.getNumericValue(i, 3);
			pitem.point.y = (float)(top + (maxPriceY - pitem.price) * unity);
			if (startDate == pitem.code)
				selected = i;
	    }		    
	    if (viewMode == 1)
	    	layoutByValue(mItems);
	    else
	    	layoutPercent(mItems, viewMode);
	    synchronized (this) {
	    	// A shallow copy is published under the lock, so the drawing thread never iterates a
	    	// list still being filled.
	    	items = (ArrayList<TrendItem>) mItems.clone();
	    }

        needReDraw = true;
	}

	
	/**
	 * Builds mode 2 items from the rows between startDate and endDate, scaling each price so the
	 * range maximum sits at top and the minimum at chartBottom. With top 10, chartBottom 210 and
	 * prices from 40 to 50, unity is 20 and a price of 45 lands at y 110.
	 */
	private void buildPriceItems() {
		if (quoteData == null)
			return;
        int  quoteCount   = quoteData.getCount();
        // toIdx starts one below fromIdx, so when no row falls on or before endDate, both
        // loops below run zero times and items ends up empty.
        int fromIdx = 0, toIdx = -1;
	    for(int i=0; i<quoteCount; i++) {
	    	int tmpDate = (int) quoteData.getNumericValue(i, 32);
	    	// Rows are taken as ascending by date. fromIdx ends at the last row on or before
	    	// startDate (the first row when none is), and toIdx at the last row on or before endDate.
	    	if (tmpDate <= startDate) {
	    		fromIdx = i;
	    	}
	    	if (tmpDate <= endDate)
	    		toIdx = i;
	    }
	    
        //尋找最大與最小值
        double maxY = -99999.99, minY = 99999.99;
        double priceY = 0.0;
	    for(int i=fromIdx; i<=toIdx; i++) {
	        priceY = quoteData.getNumericValue(i, 3);
	    	if (priceY < minY)
	    		minY = priceY;     	
	    	if (priceY > maxY)
	    		maxY = priceY;     	
	    }
	    
        //建立項目
        ArrayList<TrendItem> mItems = new ArrayList<TrendItem>();
	    double unitx = (double)(right - left) / (toIdx - fromIdx + 1);
	    double unity = (chartBottom - top) / (double)(maxY - minY);
	    TrendItem pitem;
	    for(int i=fromIdx; i<=toIdx; i++) {
	        pitem = new TrendItem();	
	        pitem.point.x = (float)(left + (i - fromIdx)* unitx + unitx / 2);
	        double closePrice = quoteData.getNumericValue(i, 3);
			pitem.point.y = (float)(top + (maxY - closePrice) * unity);			
			mItems.add(pitem);
	        pitem.code = (int) quoteData.getNumericValue(i, 32);
	        pitem.label = quoteData.formatValue(i, 3);
	    }
	    
	    synchronized (this) {
	    	items = (ArrayList<TrendItem>) mItems.clone();
			// The most recent item starts selected so the cursor shows the latest value.
			if (items.isEmpty() == false)
				selected = items.size() - 1;
			else
				selected = -1;
	    }
	    
        needReDraw = true;
	}
	
    /**
     * Draws a 2-on, 3-off dashed segment, then restores the previous path effect so later strokes
     * stay solid.
     */
    private void drawDashedLine(float left, float top, float right, float bottom, Canvas mCanvas, Paint mPaint) {
    	
    	Path path = new Path();
		PathEffect effects = new DashPathEffect(new float[]{2,3,2,3}, 1);
    	path.moveTo(left, top);
    	path.lineTo(right, bottom);
    	PathEffect temp = mPaint.getPathEffect();
    	mPaint.setPathEffect(effects);
    	mCanvas.drawPath(path, mPaint);
    	mPaint.setPathEffect(temp);
    	path.reset();
	}    
    
    public void setData(byte kind, String code, CalendarData dataSet, int quoteType) {
		
    	this.dataSet = dataSet;
    	// A null dataSet is kept but nothing is reloaded.
    	if (dataSet == null)
    		return;
    	this.kind  = kind;
		this.code  = code;
		if (mode == 2) {
    	    // Mode 2 reads the date range from slots 6 and 7 of the first group, so dataSet needs
    	    // at least one group.
    	    this.startDate = (int) dataSet.groupValues.get(0).slots[6].value; //起
    	    this.endDate   = (int) this.dataSet.groupValues.get(0).slots[7].value; //迄
    	}
    	else if (mode == 3) {//設定顯示項目
    		startDate = quoteType;
    	}
    	
        // Passes the view's own kind, code and level, so reload's filters always accept this call.
        reload(this.kind, this.code, this.level);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// In mode 3 a tap below panelTop cycles viewMode 1, 2, 3, 4, 1 and re-lays out the
			// lower panel under the lock; such a tap does not change the selection.
			if (mode == 3 && event.getY() > panelTop) {
				viewMode++;
				if (viewMode > 4)
					viewMode = 1;
				synchronized (this) {
					if (viewMode == 1)
						layoutByValue(items);
					else if (viewMode == 2 || viewMode == 3 || viewMode == 4)
						layoutPercent(items, viewMode);
				}
				result = true;
			}			
			if (result == false)
			    result = selectAt(event.getX());
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Drags move the cursor only over the upper panel, or anywhere in mode 2.
			if (event.getY() < panelTop || mode == 2) //只在此區域內移動
			    result = selectAt(event.getX());
		}
		if (result)
			needReDraw = true;
		// Always consumes the event so later move events of the gesture keep arriving.
		return true;
	}

	/**
	 * Ignores calls whose level, kind or code differ from the view's current ones; otherwise it
	 * fetches that history from the controller and rebuilds the items for the current mode.
	 */
	public void reload(byte kind, String code, int level) {
		if (this.level != level)
			return;
		
		if (this.kind != kind || this.code.equals(code) == false)
			return;

		quoteData = controller.getHistory(this.kind, this.code, this.level);
		loadData();
		
	}
	
	public void stop() { //取消要求
    	controller.unRegSymbol(kind, code);
		// The worker loop sees running false and exits after its current sleep or frame.
		running = false;
	}
	
	/**
	 * Needs kind and code already set for the registration; each call starts a new worker thread.
	 */
	public void start6(QuoteRequestQueue controller) { //啟動要求
        this.controller = controller;
    	controller.regSymbol(kind, code);
    	
		running = true;
		worker = new Thread(this);
		worker.start();	
	}

	@Override
	public void run() {

		while(running) {
			if(needReDraw) {
				// The flag is cleared before drawing, so a request made during the frame triggers
				// another one.
				needReDraw = false;
				drawFrame();
			}
			else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					DebugLog.logException("RDLog:", e);
				}
			}
		}
	}

	//顯示模式
	public void setMode(byte mode, Handler handler) {

		this.mode = mode;
		this.handler = handler;
		
		// Layout for the chosen mode from the current size. In mode 3 with scaleY(spacing) at 7
		// and smallTextSize 20, height 400 gives splitY 193 and panelTop 220; height / 2 is
		// integer division, so 401 gives the same.
		left = padding;  
		right = width;
		top = gridTop = metrics.scaleY(spacing);
		
		if (mode == 2) {
			left += smallTextSize; //預留字的空間
			right -= smallTextSize;//預留字的空間
			this.level = 0;
			chartBottom = height - smallTextSize - metrics.scaleY(spacing); //預留字的空間
			axisBottom = height - smallTextSize;
			// Putting panelTop at the bottom leaves no lower panel, so move events select
			// anywhere.
			panelTop = height;
		}
		else if (mode == 3) {
			this.level = 2;
			chartBottom = height - metrics.scaleY(spacing) - metrics.scaleY(2);
			axisBottom = height - metrics.scaleY(spacing);
			splitY = (float)(height / 2) - metrics.scaleY(spacing);
			panelTop = splitY + metrics.scaleY(spacing) + smallTextSize;
		}
		else
			return;
		
		needReDraw = true;
	}
	
	//表面尺寸改變
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,	int height) {
		// Repeats setMode's layout only when the size actually changes.
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;

			left = padding;
			right = width;
			top = gridTop = metrics.scaleY(spacing);
			if (mode == 2) {
			    left += smallTextSize; //預留字的空間
			    right -= smallTextSize;//預留字的空間
				this.level = 0;
				chartBottom = height - smallTextSize - metrics.scaleY(spacing); //預留字的空間
				axisBottom = height - smallTextSize;
			}
			else if (mode == 3) {
				this.level = 2;
				chartBottom = height - metrics.scaleY(spacing) - metrics.scaleY(2);
				axisBottom = height - metrics.scaleY(spacing);
				splitY = (float)(height / 2) - metrics.scaleY(spacing);
				panelTop = splitY + metrics.scaleY(spacing) + smallTextSize;
			}
			else
				return;
			
			needReDraw = true;
		}
	}

	//生成時
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
	}

	//毀滅時
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		
		// Taking the holder lock first makes stop wait for any frame being drawn.
		synchronized (holder) {
			
			stop();
		}
	}
}
