/*
 * Shows a transparent touch overlay drawn above other views. Touches set a horizontal position
 * clamped to minX..maxX, and the time of the last press or move is recorded. The run loop, while
 * ourisrunning holds, redraws into a bitmap whenever dirty is set. Otherwise it sleeps and, if a
 * finger has stayed still past a time limit, flips search mode. In search mode, drawFrame asks
 * tendency for the entry under x and draws a tooltip with a marker line and point. The fields
 * dirty, x, touching and lastPressTime are shared between the UI thread and the loop thread.
 */
package melreRen.fragment.tendencyview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import layout.ScreenAdapter;
import app.log.DebugLog;
import app.quote.popup.QuoteSnapshot;

public class TendencyViewSearch extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	/**
	 * onFrameDrawn fires after every drawFrame that gets a canvas; onSearchModeChanged fires from
	 * the loop thread when a long press flips the mode.
	 */
	public interface SearchListener
	{
		void onFrameDrawn();
		void onSearchModeChanged(boolean isSearchMode);
	}
	public interface SearchCallback
	{
	}
	private TendencyViewTendency tendency;
	private SurfaceHolder ourholder;	
	private boolean ourisrunning = false;		
	/**
	 * Static, so every instance shares it; touch events set it, and the loop clears it after a
	 * toggle.
	 */
	public static boolean touching = false;
	private boolean dirty = false;
	private QuoteSnapshot info = null;
	private float x = 0;	
	private float minX;
	private float lineStartY;
	private float maxX;
	private long lastPressTime = 0; //time at which finger last pressed the screen, or moved its possition
	/**
	 * When set, the next drawFrame skips the overlay once and clears the flag.
	 */
	private boolean skipTouchHandling = false;
	private boolean isSearchModeOn=false;
	private int textSizeSym = 0;
	private Bitmap offScreenBitmap = null;
	private SearchListener searchListener = null;
	private SearchCallback searchCallback = null;
	/**
	 * Three dark shades at alpha 170 of 255 fill the tooltip gradient, so the chart below shows
	 * through.
	 */
	private static final int[] g_colors = new int[] {Color.argb(170,100,100,120),Color.argb(170,60,60,70), Color.argb(170,20,20,30)};
	public TendencyViewSearch(Context context) {
		super(context);

		init(context);
		setZOrderOnTop(true);		
	}

	public TendencyViewSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setZOrderOnTop(true);
	}

	/**
	 * Synchronized so that draws from different threads never overlap; when the surface canvas
	 * can't be locked, the method returns without drawing or notifying the listener.
	 */
	public synchronized void drawFrame(boolean offScreen, Bitmap offScreenBitmap) {
		Canvas c;
		Paint paint = new Paint();

		if (offScreen) {
			c = new Canvas();
			c.setBitmap(offScreenBitmap);
			// CLEAR wipes every bitmap pixel to transparent, then SRC makes later draws replace
			// pixels rather than blend.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			c.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			c.drawColor(Color.TRANSPARENT);

		} else {
			c = ourholder.lockCanvas(null);

			if (c == null)
				return;

			c.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		}

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSizeSym);

		if (skipTouchHandling) {
			skipTouchHandling = false;
		} else if (isSearchModeOn) {

			// A null result leaves the frame cleared, with no tooltip.
			info = tendency.findHoverInfo(x);
			if (info != null) {

				{
					float sLen, eLen, nLen, w;
					float h, h2, a, b1, b2;

					sLen = paint.measureText(info.symbol);
					eLen = paint.measureText(info.exchange);
					nLen = paint.measureText(info.displayName);

					w = sLen;
					if (w < eLen)
						w = eLen;
					if (w < nLen)
						w = nLen;

					h = paint.getTextSize();
					// three text lines plus padding
					h2 = h * 3 + 10;

					a = info.price;
					// The box is centred on info.price, used here as an x coordinate, with 6 px
					// padding per side; for example, price 100 and w 60 give b1 64 and b2 136.
					b1 = a - (w / 2) - 6;
					b2 = a + (w / 2) + 6;

					// The right edge is checked first and the left edge isn't rechecked; with maxX
					// 120 the example above becomes b1 48, b2 120.
					if (b2 > maxX) {
						b1 = maxX - w - 12;
						b2 = maxX;
					} else if (b1 < minX) {
						b1 = minX;
						b2 = minX + w + 12;
					}

					Shader shader = new LinearGradient(b1, 0, b2, h2, g_colors,null, Shader.TileMode.CLAMP);
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					paint.setShader(shader);
					c.drawRect(b1, 0, b2, h2, paint);
					paint.setShader(null);
					paint.setColor(Color.rgb(255, 255, 255));
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1);

					c.drawRect(b1, 0, b2, h2, paint);
					paint.setShader(null);
					paint.setStrokeWidth(1);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.YELLOW);
					paint.setTextAlign(Paint.Align.RIGHT);
					// Right-aligned text sits 5 px inside the box, with baselines at h+2, 2h+4 and
					// 3h+6, all within h2 = 3h+10.
					c.drawText(info.symbol, b2 - 5, h + 2, paint);
					paint.setColor(Color.WHITE);
					c.drawText(info.exchange, b2 - 5, h * 2 + 4, paint);
					paint.setColor(Color.rgb(0, 255, 255));
					c.drawText(info.displayName, b2 - 5, h * 3 + 6, paint);
					// A cyan line runs from lineStartY to the box bottom at the entry's x, and
					// info.change is used as the point's y.
					c.drawLine(info.price, lineStartY, info.price, h2, paint);
					paint.setColor(Color.rgb(255, 215, 0));
					paint.setStrokeWidth(5);
					c.drawPoint(info.price, info.change, paint);
				}
			}
		}
		// setListeners must run before the first frame, since the listener is called without a
		// null check.
		searchListener.onFrameDrawn();

		if (!offScreen){
			ourholder.unlockCanvasAndPost(c);
		}
	}

	/**
	 * The context must be an Activity for the cast to succeed; text is 16 scaled by density, e.g.
	 * density 2 gives 32 px, and stays 0 if no metrics are returned.
	 */
	public void init(Context context) {
		setDrawingCacheEnabled(true);
		ourholder = getHolder();
		ourholder.addCallback(this);
		ourholder.setFormat(PixelFormat.TRANSPARENT);
		setFocusable(true);

		ScreenAdapter sa = ScreenAdapter.getInstance((Activity) getContext());
		DisplayMetrics disp = sa.getMetrics();
		if (disp != null) {
			final float ratio = disp.density;
			textSizeSym = (int)(ratio * 16);
		}
	}

	/**
	 * Only marks the view; the run loop draws on its next pass.
	 */
	public void requestRedraw() {
		dirty = true;
	}
	
	public void stop() {
		ourisrunning = false;
		tendency= null;
	}

	public void setListeners(SearchCallback searchCallback, SearchListener searchListener)
	{
		this.searchCallback = searchCallback;
		this.searchListener = searchListener;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Two presses less than 200 ms apart count as a double tap; presses at 1000 and 1150 ms
		// give 150, which calls toggleMode.
		if (event.getAction() == MotionEvent.ACTION_DOWN) { 			
			x = event.getX();
			if (x < minX)
				x = minX;
			if (x > maxX)
				x = maxX;
			long nowTime = System.currentTimeMillis();
			if(nowTime - lastPressTime < 200){
				tendency.toggleMode();
			}
			lastPressTime = nowTime;
			dirty = true;
			touching = true;
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touching = false;
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (isSearchModeOn) {
				x = event.getX();
				if (x < minX)
					x = minX;
				if (x > maxX)
					x = maxX;
				dirty = true;
				lastPressTime = System.currentTimeMillis();
				return true;
			} else {
				lastPressTime = System.currentTimeMillis();
				return true;
			}
		} 
		return false;		
	}

	@Override
	public void run() {
		
		// Checks run every 100 ms, so a still press starting at 0 toggles at the first check past
		// 500 ms, around 600 ms; clearing touching limits it to one toggle per press.
		while (ourisrunning) {
			if (dirty) {
				dirty = false;
				drawFrame(true, offScreenBitmap);
			} else {				
				try {
					Thread.sleep(100);
					if(touching)
					{
						//a finger held still for more than half a second
						//toggles the search mode
				
						long nowTime = System.currentTimeMillis();
						if((nowTime - lastPressTime) > 500)
						{
							touching = false;
							isSearchModeOn = !isSearchModeOn;
							dirty = true;
							searchListener.onSearchModeChanged(isSearchModeOn);
						}
					}
				} catch (InterruptedException e) {

					DebugLog.logException("RDLog:",e);
				}
			}
		}

		ourthread = null;

	}
	private Thread ourthread;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Ends the run loop after its current pass once the surface goes away.
		stop();

	}

}
