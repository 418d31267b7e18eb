/*
 * Draws a scrollable, zoomable quote trend chart on a SurfaceView and turns touch gestures into
 * panning, pinch zoom and a crosshair cursor. setData hands the data to the chart, and setSettings
 * supplies the display flags and the listener. setSettings must come before the surface callbacks,
 * because surfaceCreated reads the settings without a null check. resizeBitmaps and updateScale
 * derive the margins, the tick width and the visible index window. refreshChart pushes that window
 * to the chart and rebuilds the visible tick list. drawFrame composites a static, an overlay and a
 * cursor bitmap onto the surface, under a lock on this and then on the surface holder. Listener
 * callbacks are mostly sent through a main-looper Handler.
 */
package melreRen.fragment.QuoteTendencyview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolQuote;

import java.util.concurrent.CopyOnWriteArrayList;

import app.config.parser.SymbolManager;
import app.log.DebugLog;
import app.model.OffsetTable;
import app.model.ToggleState;
import layout.ScreenAdapter;
import melreRen.base.QuoteRequestQueue;

/**
 * Of the gesture callbacks, only onDoubleTap acts; the others return fixed values, and all real
 * touch handling is in handleTouch.
 */
public class QuoteTendencyTextureView extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    private QuoteRequestQueue chartHost = null;

    /**
     * Pixel width per tick when the whole range from tickRange's up count to its down count fits
     * the plot width; zooming keeps tickWidth between 1x and 10x of this.
     */
    private float baseTickWidth = 0.0f; //基本寬度
    /**
     * Current pixel width of one tick; getTickCnt divides the plot width by it, and scrolling
     * converts finger distance into tick counts with it.
     */
    private float tickWidth = 0.0f;//tick寬度
    private QuoteTendencyChart chart;
    private SymbolQuote dataSet;
    private MinData dataSource;

    private ToggleState chartStyle;
    private QuoteSeries indicatorSet;
    /**
     * Starts as an empty non-null instance, so clampRange and updateScale can run before setData
     * replaces it.
     */
    private QuoteTendencyData tickRange = new QuoteTendencyData();
    private SymbolDataSet marketInfo = null;
    private MinuteDataSeries quoteInfo = null;
    private OffsetTable timeSeries = null;

    public byte drawState = 0;

    /**
     * Set in resizeBitmaps from ScreenAdapter; the plot width is viewWidth minus leftMargin and
     * rightMargin.
     */
    float leftMargin = 0;
    float topMargin = 0;
    float rightMargin = 0;
    float bottomMargin = 0;

    private Paint paint;//畫筆
    /**
     * Holds axes, price lines, labels and marks; it is repainted only on frames where redrawCount
     * is above zero.
     */
    private Bitmap staticBitmap;
    /**
     * Holds only the last-point marker from drawOverlay, cleared to transparent each time it is
     * drawn.
     */
    private Bitmap overlayBitmap;
    /**
     * Holds the crosshair tooltip; it is composited only while cursorVisible is set.
     */
    private Bitmap cursorBitmap;
    private Bitmap spareBitmap;
    /**
     * A viewWidth of 0 means no size is known yet; updateScale then returns early, and
     * surfaceDestroyed resets it so the next resizeBitmaps reallocates even at the same size.
     */
    private int viewWidth;
    private int viewHeight;
    boolean enabled = true;
    private SurfaceHolder surfaceHolder;

    /**
     * Count of pending static redraws; refreshChart and toggleMode add one, and drawFrame repaints
     * staticBitmap and subtracts one per frame, so two refreshes between frames give static
     * redraws on the next two frames.
     */
    public int redrawCount;
    /**
     * cursorVisible decides whether the cursor layer is drawn; cursorActive suppresses the
     * auto-scroll message and the double-tap action, and it is passed to onCursorMoved and
     * onModeChanged.
     */
    public boolean cursorVisible;
    public boolean cursorActive;
    private boolean showIndicator = false;

    /**
     * firstIndex..lastIndex is the inclusive window of data indices shown; maxIndex is tickRange's
     * down count and bounds scrollForward.
     */
    private int firstIndex = 0;     // 第一個resource index
    private int lastIndex = 0;      // 最後一個resource index
    private int maxIndex = 0;
    /**
     * Id of the pointer being tracked for moves, or -1 after up or cancel.
     */
    private int activePointerId;
    /**
     * Ticks inside the current window, rebuilt by rebuildVisibleTicks; indexAtX and
     * positionOfIndex search it, and the copy-on-write list lets them iterate while it is being
     * rebuilt.
     */
    private final CopyOnWriteArrayList<TickItem> visibleTicks = new CopyOnWriteArrayList<>();
    /**
     * X of the last selectAtX call; move handling measures scroll distance and the long-press
     * cancel threshold against it before it is updated.
     */
    private float touchX = 0;
    private float touchY = 0;
    /**
     * Distance between the two pointers at the previous pinch step; each step compares against it
     * and then overwrites it.
     */
    private float pinchDistance = 0;
    /**
     * 0 pans, 1 is crosshair mode, 2 is pinch zoom, matching the case labels in handleTouch.
     */
    private int touchMode = 0;
    private GestureDetector gestureDetector;
    /**
     * A TickItem dataIndex value, or -1 when indexAtX finds no band for the touch x.
     */
    private int selectedIndex = 0;
    /**
     * Fill used to erase staticBitmap in drawFrame; only setSettings changes it.
     */
    private int backgroundColor = Color.BLACK;

    private Context context = null;
    /**
     * Display flags read on every static draw and touch event, so changes take effect on the next
     * frame or gesture.
     */
    public interface ChartSettings
    {

	    boolean isInvertedScale();

	    boolean isShowGrid();

	    QuoteTendencyChart.PulseStyle getPeriodType();


	    boolean isShowSubChart();

	    boolean isCrosshairEnabled();
        boolean isShowOverlay();
	    boolean isShowMovingAverage();
	    
	    boolean isHideCursor();
	    boolean isAutoScroll();
	    boolean isTouchEnabled();

	    double getFontSize();

	    byte getChartType();

	    int getBackgroundColor();

	    boolean isShowBackground();

	    boolean isShowSubIndicator();

    }

    /**
     * Callbacks from the view; onModeChanged and onZoomToggled are called directly on the calling
     * thread, while the others arrive on the main looper.
     */
    public interface ChartListener
    {
        void onRefresh();
        void onModeChanged(boolean active);
        void onCursorMoved(int selectedIndex, int index, boolean fromMove);
	    void onIndexSelected(int selectedIndex);
        void onCursorHidden();
	    void onZoomToggled(boolean isZoomed);
    }
    
    private QuoteTendencyTextureView.ChartSettings settings = null;
    private QuoteTendencyTextureView.ChartListener listener = null;
    /**
     * Starts true, so drawFrame does nothing until surfaceCreated; it is read without a lock at
     * the top of drawFrame, so volatile makes the write from surfaceDestroyed visible to whichever
     * thread draws.
     */
    private volatile boolean surfaceDestroyed = true;

    /**
     * init registers this view as the holder callback and gesture listener; no bitmaps exist until
     * resizeBitmaps runs from a surface callback.
     */
    public QuoteTendencyTextureView(Context context, QuoteTendencyChart _chart, QuoteRequestQueue quoteRequestQueue)
    {
        super(context);
        this.context = context;
        chart = _chart;
        chartHost = quoteRequestQueue;
        init();
    }

    /**
     * Narrows each tick by percent of the base width, with a floor of 1x base: base 4, tick 6 and
     * percent 0.1 give 5.6. clampRange then keeps lastIndex and recomputes firstIndex, so the zoom
     * stays anchored at the right edge.
     */
    private void zoomOut(float percent)
    {
        synchronized (this)
        {
            tickWidth -= (percent * baseTickWidth);
            if (tickWidth < (1.0f * baseTickWidth))
                tickWidth = (1.0f * baseTickWidth);
            clampRange();
            refreshChart(false);
        }
    }

    /**
     * Maps the x to a data index through the visible ticks; the posted runnable reads
     * selectedIndex when it runs, so a later selection made before it runs is the one reported.
     */
    private void selectAtX(float x)
    {
        touchX = x;
        selectedIndex = indexAtX(x);

        if (listener != null)
        {
            android.os.Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    listener.onIndexSelected(selectedIndex);
                }
            });
        }

    }


    /**
     * Codes are 0 refresh, 1 cursor hidden and 2 cursor moved; only code 2 carries arg1 and arg2.
     * The listener is captured in obj at send time.
     */
    private void sendMessage(int message, int selectedIndex, int currentIndex)
    {
        Message msg = new Message();
        msg.what = message;
        if (message == 2)
        {
            msg.arg1 = selectedIndex;
            msg.arg2 = currentIndex;
        }
        msg.obj = listener;

        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
	        // Codes 1 and 2 use the listener captured at send time, while code 0 uses the current
	        // field.
	        QuoteTendencyTextureView.ChartListener chartListener = (QuoteTendencyTextureView.ChartListener)msg.obj;
			switch (msg.what)
            {
				case 0:
					if (listener != null) listener.onRefresh();
					break;
				case 1:
					if (chartListener != null) chartListener.onCursorHidden();
					break;
				case 2:
					// cursorActive is read when the message is handled, not when it was sent.
					if (chartListener != null) 
						chartListener.onCursorMoved(msg.arg1, msg.arg2, cursorActive);
					break;
				default:
					break;
            }
        }
    };
    
	/**
	 * Posted on ACTION_DOWN when touch scrolling is disabled; if the finger has not moved more
	 * than 5 px per event by the long-press timeout, it toggles crosshair mode.
	 */
	Runnable longPressRunnable = new Runnable()
	{
		public void run()
		{
			if (true == settings.isCrosshairEnabled())
			{
				toggleMode();
			}
		}
	};
	
    /**
     * Keeps lastIndex and sets firstIndex so the window holds getTickCnt ticks. If that goes below
     * 0, the window is pinned at 0 and lastIndex is extended to size-1, capped at the down count:
     * size 50 and lastIndex 30 give firstIndex 0 and lastIndex 49, or 40 if the down count is 40.
     */
    private void clampRange()
    {
        if (tickRange == null)
        {
            return;
        }
        int size = getTickCnt();
        // This local maxIndex hides the field of the same name.
        int maxIndex = tickRange.getDownCount();
        int low = lastIndex - size + 1;
        firstIndex = low;
        if (firstIndex < 0)
        {
            int high = 0;
            firstIndex =0;
            high = firstIndex + size - 1;
            lastIndex = high;
            if (lastIndex > maxIndex)
                lastIndex = maxIndex;
        }
    }

    /**
     * Truncates toward zero: viewWidth 1080, margins 10 and 8, and tickWidth 4.25 give 1062 / 4.25
     * = 249.88, so 249.
     */
    private int getTickCnt()
    {
        return (int)((viewWidth - leftMargin - rightMargin) / tickWidth);
    }

    /**
     * Walks all chart items, keeps those whose volumeB falls in the window and records each one's
     * x from chart.indexToX. It must run after chart.setData, so the x positions match the new
     * window.
     */
    private void rebuildVisibleTicks()
    {
        visibleTicks.clear();
        if (chart == null)
            return;

        CopyOnWriteArrayList<PriceStats> _ticks = chart.getItems();
        if (_ticks.isEmpty())
            return;
        int i = 0;
        for (PriceStats tick : _ticks)
        {
            int tickIndex = tick.volumeB; //index
            if (tickIndex >= firstIndex && tickIndex <= lastIndex)
            {
                // i counts every chart item, including skipped ones, so position is the item's
                // place in chart.getItems(), not its place in visibleTicks.
                visibleTicks.add(new TickItem(i, tickIndex, tick.volumeA, tick.volumeC, chart.indexToX(tickIndex)));
            }
            i++;
        }
    }

    /**
     * Returns the Euclidean distance between pointers 0 and 1, or 0 with fewer than two pointers,
     * which keeps every pinch check below its 10 px threshold.
     */
    private float pointerDistance(MotionEvent event)
    {
        if (event.getPointerCount() < 2)
            return 0;
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Clears the overlay layer and redraws only the last-point marker, and only when the overlay
     * setting is on.
     */
    private void drawOverlay()
    {
        if (settings.isShowOverlay())
        {
            if (cursorBitmap.isRecycled())
            {
                return;
            }

            overlayBitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(overlayBitmap);
            chart.drawLastPoint(canvas);
        }
    }

    /**
     * Paints the static layer in layers; each later draw call paints over the earlier ones, so the
     * order of calls sets what shows on top.
     */
    private void drawStatic()
    {
        if (staticBitmap == null || staticBitmap.isRecycled())
        {
            return;
        }

        staticBitmap.eraseColor(Color.rgb(5, 17, 26));
        // The result gates drawTrendLine here and the last drawTooltip argument in drawCursor.
        boolean isVIP = SymbolManager.getInstance().checkPermission(
			settings.getChartType(), "01", "E8");
        
        Canvas canvas = new Canvas(staticBitmap);
        chart.drawAxes(canvas);  // 垂直直標尺
        chart.drawLines(canvas);  // 繪圖價線
        if (settings.isShowGrid())
            chart.drawCdpLines(canvas);
        chart.drawAreaFill(canvas);//繪制底線
        if (settings.isShowSubIndicator())
            chart.drawSymbolTitle(canvas);//繪制Bias等底線
        chart.drawHighMarks(canvas);  // 繪圖Bias等數值
        if (settings.isShowMovingAverage() && isVIP)
            chart.drawTrendLine(canvas);
        chart.drawValueLabels(canvas);  // 繪圖於右下角數值
        if (settings.isHideCursor() != true)
        {
            chart.drawLowMarks(canvas);
        }
        else
        {
			// With the cursor hidden, every static redraw tells the listener again that the cursor
			// is hidden.
			sendMessage(1, 0, 0);
        }
        if (true == settings.isAutoScroll() && false == cursorActive)
        {
			// While auto-scrolling without an active cursor, the newest point, count-1, is
			// reported as both arguments; an empty dataSource gives -1, and dataSource must
			// already be set by setData.
			sendMessage(2, dataSource.getCount() - 1, dataSource.getCount() - 1);
        }
        // Center text is drawn only when drawStatusText reports that it drew nothing.
        if (!chart.drawStatusText(canvas))
        {
            chart.drawCenterText(canvas);
        }
        // 繪圖詴搓金額等
        chart.drawAuctionLabel(canvas);
        // drawState follows the phase of chartStyle as of the last static redraw, when a market
        // status is present.
        if (chartStyle != null && drawState != chartStyle.phase)
            drawState = chartStyle.phase;
        //畫時間軸
        chart.drawTimeLabels(canvas);
        // Only turns showIndicator on; it is turned off only by onDoubleTap.
        if (settings.isShowSubChart())
        {
            showIndicator = settings.isShowSubChart();
            chart.drawLoading(canvas);//繪製外圍分時圖
        }
    }

    /**
     * Draws the tooltip for selectedIndex if it is among the visible ticks; otherwise the layer is
     * not cleared, and the previous cursor image stays.
     */
    private void drawCursor()
    {
        if (cursorBitmap.isRecycled())
        {
            return;
        }

        int position = positionOfIndex(selectedIndex);
        if (position >= 0)
            cursorBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(cursorBitmap);
        
        boolean isVIP = SymbolManager.getInstance().checkPermission(
				this.settings.getChartType(), "01", "E8");

        boolean bIsMovingAverage =
			this.settings != null ? this.settings.isShowMovingAverage() :
				false;
        
        // The position is looked up again under the lock, because visibleTicks can be rebuilt
        // between the first lookup and this draw.
        synchronized (this)
        {
            int itemCount = positionOfIndex(selectedIndex);
            if (!visibleTicks.isEmpty() && itemCount >= 0 && itemCount < visibleTicks.size())
            {
                TickItem tick = visibleTicks.get(itemCount);
                chart.drawTooltip(canvas, tick.position, tick.dataIndex, tick.xPosition, isVIP && bIsMovingAverage);  // 繪製游標
                // arg1 is the tick's place in visibleTicks and arg2 is its subIndex, not the data
                // index.
                sendMessage(2, itemCount, tick.subIndex);
            }
        }
    }

    /**
     * Each tick owns the band from its x minus half a tick to the next tick's x minus half a tick.
     * With ticks at 100, 110 and 120 and width 10: x=107 gives the second tick, x=90 the first,
     * and x=118 the last.
     */
    private int indexAtX(float x)
    {
        if (visibleTicks.size() == 0)
            return -1;
        float tickWidth = this.tickWidth / 2;
        if (visibleTicks.size() > 1)
        {
            if (x < visibleTicks.get(0).xPosition - tickWidth)
                return visibleTicks.get(0).dataIndex;
            if (x > visibleTicks.get(visibleTicks.size() - 1).xPosition - tickWidth)
                return visibleTicks.get(visibleTicks.size() - 1).dataIndex;

            for (int i = 0; i < visibleTicks.size() - 1; i++)
            {
                float x1 = visibleTicks.get(i).xPosition - tickWidth;
                float x2 = visibleTicks.get(i + 1).xPosition - tickWidth;
                // The comparisons are strict, so an x exactly on a band edge matches no band and
                // falls through to -1.
                if (x > x1 && x < x2)
                    return visibleTicks.get(i).dataIndex;
            }
            return -1;
        }
        // With a single visible tick, 0 is returned, not that tick's dataIndex.
        return 0;
    }


    /**
     * Linear search by dataIndex; it returns the place in visibleTicks, or -1 when the index is
     * outside the window.
     */
    private int positionOfIndex(int index)
    {
        synchronized (visibleTicks)
        {
            int i = 0;
            for (TickItem tick : visibleTicks)
            {
                if (tick.dataIndex == index)
                    return i;
                i = i + 1;
            }

            return -1;
        }
    }

    private void init()
    {
        paint = new Paint();    //獲取畫筆對象

        surfaceHolder = getHolder();//獲取holder
        surfaceHolder.addCallback(this);

        setFocusable(true); //把TextTure view设置可触
        gestureDetector = new GestureDetector(this); //注册touch事件
        gestureDetector.setOnDoubleTapListener(this);   // 處理雙擊事件
    }

    /**
     * When touch is disabled, touch only moves the selection, and a long press toggles crosshair
     * mode. Otherwise it pans, drives the crosshair and pinch zooms. Cases that break reach the
     * final lines, which turn the cursor on.
     */
    private void handleTouch(MotionEvent event)              // 處理觸控事件
    {
        int action = event.getAction();
        if (settings.isTouchEnabled() != true)
        {
            switch (action & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    float x = event.getX();
                    float y = event.getY();

                    activePointerId = event.getPointerId(0);
                    selectAtX(x);
                    touchY = y;
                    cursorActive = false;
                    cursorVisible = false;
                    // In crosshair mode, a new touch keeps the cursor shown and active.
                    if (touchMode == 1)
                    {
                        cursorVisible = true;
                        cursorActive = true;
                    }

                    handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                
                    break;
                }
                
                case MotionEvent.ACTION_UP:
                {
                    activePointerId = -1;

                    handler.removeCallbacks(longPressRunnable);
                    break;
                }
                
                case MotionEvent.ACTION_MOVE:
                {
                	final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex <= -1) {Log.e("RDLog", "TaView MotionEvent.ACTION_MOVE there is no data available for that pointer identifier");break;}
                    
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                   
                    // touchX still holds the previous event's x here, so the long press is
                    // cancelled when a single move step exceeds 5 px.
                    if (Math.abs(touchX - x) > 5)
                    {
                    	handler.removeCallbacks(longPressRunnable);
                    }
                    
                    
                    switch(touchMode)
                    {
	                    case 0: // cursorInactive
	                    {
		                    cursorActive = false;
				            selectAtX(x);
				            touchY = y;
				            return;
	                    }
 
	                    case 1: // cursorActive
	                    {
				            selectAtX(x);
				            touchY = y;
				            cursorVisible = true;
				            cursorActive = true;
	                    }
                    }
                    
                    
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                {
                	activePointerId = -1;
                	handler.removeCallbacks(longPressRunnable);


                    break;
                }

                case MotionEvent.ACTION_POINTER_UP:
                {
                    // ACTION_POINTER_UP carries the lifting pointer's index in these action bits.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId)
                    {
                        // When the tracked pointer lifts, tracking moves to pointer 0 or 1,
                        // whichever is the other of those two.
                        int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                        selectAtX(event.getX(newPointerIndex));
                        touchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    
                    break;
                }
            }
            return;
        }

        /**
         *   MotionEvent.ACTION_UP              0x0001
         *   MotionEvent.ACTION_DOWN            0x0000
         *   MotionEvent.ACTION_POINTER_UP      0x0006 == MotionEvent.ACTION_POINTER_1_UP
         *   MotionEvent.ACTION_POINTER_DOWN    0x0005 == MotionEvent.ACTION_POINTER_1_DOWN
         *   MotionEvent.ACTION_CANCEL          0x0003
         *   MotionEvent.ACTION_MOVE            0x0002
         */
        switch (action & MotionEvent.ACTION_MASK)   
        {
            case MotionEvent.ACTION_DOWN:
            {
                // 初始化游标
                float x = event.getX();
                float y = event.getY();

                activePointerId = event.getPointerId(0);
                selectAtX(x);
                touchY = y;
                cursorActive = false;
                cursorVisible = false;
                // Outside crosshair mode the cursor stays off; in crosshair mode the break reaches
                // the code that turns it on.
                if (touchMode != 1)
                    return;

                break;
            }
            
            case MotionEvent.ACTION_UP:
            {
                activePointerId = -1;
                // Lifting the last finger after a pinch returns to pan mode.
                if (touchMode == 2)
                {
                    touchMode = 0;
                }
                return;
            }
            
            case MotionEvent.ACTION_MOVE:
            {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex <= -1) {Log.e("ystock", "TaView MotionEvent.ACTION_MOVE there is no data available for that pointer identifier");return;}

                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);

                
                switch(touchMode)
                {
	                case 0: // cursorInactive
	                {
	                	// 當前x座標與上次x座標距離 >2px
	                    if(x < (touchX - 2))
				        {
				            scrollForward((touchX - x));
				        }
				        else if (x > (touchX + 2))
				        {
				            scrollBack((x - touchX));
				        }

				        cursorActive = false;
				        selectAtX(x);
				        touchY = y;
	                 
				        return;
					}

		            case 1: // cursorActive
		            {
			            selectAtX(x);
			            touchY = y;
                        break;
		            }

                    case 2: // pinchZoom(touchMode)
                    {
                        float distance = pointerDistance(event);
                        if (distance > 10f)
                        {
                            // Each move step zooms by a fixed 10% of base width, whatever the size
                            // of the change: 220 against a previous 200 gives a scale of 1.1 and
                            // one zoomIn(0.1).
                            float scale = distance / pinchDistance;
                            if (scale > 1)
                            {
                                zoomIn(0.1f);
                            }
                            else if (scale < 1)
                            {
                                zoomOut(0.1f);
                            }
                        }
                        pinchDistance = distance;
                        cursorActive = false;
                        // Code 0 asks the listener to refresh after each pinch step.
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    default:
                        return;
                }
                
                
                break;
            }
            
            case MotionEvent.ACTION_CANCEL:
            {
                activePointerId = -1;
                
                return;
            }
            
            case MotionEvent.ACTION_POINTER_UP:
            {
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId)
                {
                    int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                    selectAtX(event.getX(newPointerIndex));
                    touchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }

                // During ACTION_POINTER_UP the pointer count still includes the lifting pointer,
                // so this runs when two pointers were down and one lifts.
                if (event.getPointerCount() != 2) return;
                touchMode = 2;
                return;
            }
            
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // A pinch starts only with exactly two pointers more than 10 px apart.
                if (event.getPointerCount() != 2) return;
                
		        pinchDistance = pointerDistance(event);
		        if (pinchDistance > 10)
		            touchMode = 2;
		        return;
            }

            default:
            {
                return;
            }
        }
        // Reached only by ACTION_DOWN and ACTION_MOVE in crosshair mode.
        cursorVisible = true;
        cursorActive = true;
    }

    /**
     * Shifts the window toward earlier indices by width/tickWidth ticks, at least one, and stops
     * as soon as firstIndex reaches 0, so the window keeps its length.
     */
    private void scrollBack(float width)
    {
        if (firstIndex == 0)
            return;
        synchronized (this)
        {
            int lift = (int)(width / tickWidth);
            if (lift <= 0) lift = 1;
            for (int i = 0; i < lift; i++)
            {
                firstIndex--;
                lastIndex--;
                if (firstIndex == 0)
                    break;
            }
            refreshChart(false);
        }
    }

    /**
     * Shifts the window toward later indices by width/tickWidth ticks, at least one, and stops
     * once lastIndex equals maxIndex.
     */
    private void scrollForward(float width)
    {
        if (lastIndex == maxIndex)
            return;
        synchronized (this)
        {
            int lift = (int)(width / tickWidth);
            if (lift <= 0) lift = 1;
            for (int i = 0; i < lift; i++)
            {
                firstIndex++;
                lastIndex++;
                if (lastIndex == maxIndex)
                    break;
            }
            refreshChart(false);
        }
    }

    /**
     * Widens each tick by percent of the base width, capped at 10x base: base 2 and tick 19.9 with
     * percent 0.1 give 20.1, which is capped to 20. clampRange re-anchors at lastIndex.
     */
    private void zoomIn(float percent)
    {
        synchronized (this)
        {
            tickWidth += (percent * baseTickWidth);
            if (tickWidth > (10 * baseTickWidth))
                tickWidth = (10 * baseTickWidth);
            clampRange();
            refreshChart(false);
        }
    }

    /**
     * backgroundColor is read from the settings already held, before they are replaced, and a 0
     * color leaves it unchanged; the first call therefore keeps black.
     */
    public void setSettings(QuoteTendencyTextureView.ChartSettings settings, QuoteTendencyTextureView.ChartListener listener)
    {
        if(this.settings != null)
            if(this.settings.getBackgroundColor() == 0 ? false : true)
                backgroundColor = this.settings.getBackgroundColor();
        this.settings = settings;
        this.listener = listener;
    }

    /**
     * Order matters: the chart takes the new window first, so rebuildVisibleTicks reads x
     * positions for it, and then one static redraw is queued.
     */
    public void refreshChart(boolean refreshData)
    {
        chart.setData(tickRange, firstIndex, lastIndex, tickWidth, refreshData);
        rebuildVisibleTicks();
        redrawCount++;
    }

    public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
    }

    public boolean isCrosshairMode()
    {
        return (touchMode == 1);
    }

    /**
     * Switching to crosshair mode shows the cursor. Switching back hides it and sends a refresh
     * message. A listener must be set, since it is called without a null check.
     */
    public void toggleMode()
    {
        redrawCount++;
		if (touchMode == 0)
		{
			touchMode = 1;
			cursorVisible = true;
			cursorActive = true;
		}
		else
		{
			touchMode = 0;
			cursorVisible = false;
			cursorActive = false;

			handler.sendEmptyMessage(0);
		}
		listener.onModeChanged(cursorActive);
    }

    /**
     * Base width is the plot width over the inclusive tick range: plot 1000 with up count 0 and
     * down count 249 gives 4.0. With touch disabled, the whole range is always shown.
     */
    public void updateScale()
    {
        if (settings == null)
            return;
        if (tickRange == null)
            return;
        if (viewWidth == 0)
            return;

        baseTickWidth = (viewWidth - leftMargin - rightMargin) / (tickRange.getDownCount() - tickRange.getUpCount() + 1);

		if (settings.isTouchEnabled() != true)
		{
			tickWidth = baseTickWidth;
			lastIndex = tickRange.getDownCount();
			firstIndex = tickRange.getUpCount();
		}
		else if (lastIndex == 0 && firstIndex == 0)  //兩值都=0時重置到最後一根
		{
			tickWidth = baseTickWidth;
			int size = this.getTickCnt();
			lastIndex = tickRange.getDownCount();   //int 取最後一個index
			firstIndex = lastIndex - (size - 1);
		}
		maxIndex = tickRange.getDownCount();
    }

    /**
     * Returns false after release() or before resizeBitmaps has created the bitmaps; otherwise it
     * draws straight to the surface.
     */
    public boolean tryDrawCached()
    {
        if (enabled && staticBitmap != null && cursorBitmap != null)
        {
            drawFrame(false, null);
            return true;
        }
        return false;
    }

    public void redrawStatic()
    {
        synchronized (this)
        {
            if (settings == null)
                return;
            drawStatic();
        }
    }

    /**
     * Rescales, asks the chart to reload data and queues a static redraw under the view lock; an
     * active cursor is shown again.
     */
    public void refreshAll()
    {
        synchronized (this)
        {
            if (settings == null)
                return;
            updateScale();
            refreshChart(true);
            if (cursorActive)
                cursorVisible = true;
        }
    }

    /**
     * With useBitmap set, it renders into the given bitmap instead of locking the surface. Layers
     * are composited static, then overlay, then cursor. The lock on this is taken before the
     * holder lock, and surfaceDestroyed takes only the holder lock to recycle the bitmaps, so the
     * recycled checks sit inside it.
     */
    public void drawFrame(boolean useBitmap, Bitmap bitmap)
    {
        if (surfaceDestroyed || !surfaceHolder.getSurface().isValid())
            return;
        
        synchronized (this)
        {
	        synchronized(surfaceHolder)
	        {
	            if (staticBitmap.isRecycled() || overlayBitmap.isRecycled())
	                return;
	            
	            Canvas canvas;
	            if (useBitmap)	// 繪圖 canvas Bitmap
	            {
	                canvas = new Canvas();
	                canvas.setBitmap(bitmap);
	                canvas.drawColor(Color.BLACK);
	            }
	            else	// 繪圖 canvas
	            {
	                canvas = surfaceHolder.lockCanvas(null);
	                if (canvas == null)
	                    return;
	                // The locked surface canvas is cleared, since its earlier contents are not
	                // guaranteed to be kept.
	                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	            }
	
	            // Only one static redraw happens per frame, even when several are pending.
	            if (redrawCount > 0)
	            {
	                staticBitmap.eraseColor(backgroundColor);
	                drawStatic();
	                redrawCount--;
	            }
	            
	            if (cursorVisible)
	            {
	                drawCursor();
	            }
	            
	            if (settings.isShowOverlay())
	            {
	                drawOverlay();
	            }
	            
	            paint.reset();
	            
	            if (!staticBitmap.isRecycled())
	                canvas.drawBitmap(staticBitmap, 0, 0, paint);	// staticBitmap 繪圖
	            
	            if (!overlayBitmap.isRecycled())
	                canvas.drawBitmap(overlayBitmap, 0, 0, paint);
	            
	            if (cursorVisible)
	            {
	                canvas.drawBitmap(cursorBitmap, 0, 0, paint);
	            }
	            
	            if (!useBitmap)	// 解鎖canvas繪圖
	            {
	                surfaceHolder.unlockCanvasAndPost(canvas);
	            }
	        }
        }
    }

    /**
     * Acts only while the cursor is inactive: showIndicator becomes the opposite of
     * isInvertedScale, is reported to the listener, and the window is re-clamped and refreshed.
     */
    public boolean onDoubleTap(MotionEvent e)
    {
        synchronized (this)
        {
            if (!cursorActive)
            {
                clampRange();
                if (!settings.isInvertedScale())
                    showIndicator = true;
                else
                    showIndicator = false;
                listener.onZoomToggled(showIndicator);
                refreshChart(false);
            }
        }
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }


    public boolean onDown(MotionEvent event)
    {
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    public void onLongPress(MotionEvent arg0)
	{

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    public void onShowPress(MotionEvent arg0) { }

    public boolean onSingleTapConfirmed(MotionEvent arg0)
    {
        return false;
    }

    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }


    /**
     * In crosshair mode, the parent is told not to intercept, so drags move the cursor instead of
     * scrolling a parent. Every event goes to both handleTouch and the gesture detector, and it is
     * always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)	// 十字線
    {
        if (touchMode == 1)    
            getParent().requestDisallowInterceptTouchEvent(true);
        handleTouch(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Trackball events use the same handler but skip the gesture detector, so they never trigger a
     * double tap.
     */
    public boolean onTrackballEvent(MotionEvent event)
    {
        if (touchMode == 1)
            getParent().requestDisallowInterceptTouchEvent(true);
        handleTouch(event);
        return true;
    }

    /**
     * Reallocates the bitmaps and recomputes layout only when the size changed; on
     * OutOfMemoryError it logs and keeps the previous bitmaps. The context must be an Activity
     * because of the cast, and the font size falls back to 18 without settings.
     */
    public void resizeBitmaps()
    {
        final int width = getWidth();
        final int height = getHeight();

        if (width <= 0 || height <= 0)
            return;

        if (viewWidth != width || viewHeight != height)
        {
            viewWidth = width;
            viewHeight = height;

            if (width > 0 && height > 0)
            {
                try
                {
                    staticBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);	// 繪圖區
                    overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    cursorBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                }
                catch (OutOfMemoryError e)
                {
                    DebugLog.debug("RDLog", "e=" + e.toString());
                }
            }

            
            ScreenAdapter mScreenAdapter = ScreenAdapter.getInstance((Activity) context);
            if (mScreenAdapter != null)
            {
                double size;
                if (settings != null)
                    size = settings.getFontSize();
                else
                    size = 18;

                leftMargin = mScreenAdapter.scaleY(0) + 3;
                topMargin = 0;         
                rightMargin = mScreenAdapter.scaleY(0) + 1;     
                bottomMargin = mScreenAdapter.scaleY(size);
                chart.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
                chart.setSize(viewWidth, viewHeight);
                chart.setPulseStyle(settings.getPeriodType());
                synchronized (this)
                {
                    updateScale();
                    refreshChart(true);
                }
            }
        }
    }

    /**
     * Also runs refreshAll, so scale and data are refreshed even when the size did not change and
     * resizeBitmaps skipped its work.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        resizeBitmaps();
        refreshAll();
    }

    /**
     * Paints the background right away, when that setting is on, so the surface is not blank
     * before the first frame, then sizes the bitmaps.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        surfaceDestroyed = false;
        
        if (settings.isShowBackground())
        {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null)
            {
                canvas.drawColor(settings.getBackgroundColor());
                holder.unlockCanvasAndPost(canvas);
            }
        }
        resizeBitmaps();
    }

    /**
     * The flag is set before the lock, so new drawFrame calls return early, while one already
     * holding the holder lock finishes before the bitmaps are recycled. Zeroing the size forces
     * reallocation on the next resizeBitmaps.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        surfaceDestroyed = true;
        synchronized (surfaceHolder)
        {
            if (staticBitmap != null && !staticBitmap.isRecycled()) staticBitmap.recycle();
            if (cursorBitmap != null && !cursorBitmap.isRecycled()) cursorBitmap.recycle();
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) overlayBitmap.recycle();
            if (handler != null) handler.removeCallbacks(longPressRunnable);
            viewWidth = 0; viewHeight = 0;
            System.gc(); System.runFinalization();
        }
    }

    /**
     * Snapshot of one visible chart item: position is its place in chart.getItems(), index is
     * volumeB, dataIndex is volumeA, subIndex is volumeC, and xPosition is its screen x.
     */
    class TickItem
    {
        public int position;
        public int index;
        public int dataIndex;
        public int subIndex;
        public float xPosition;

        public TickItem(int _position, int _index, int _dataIndex, int _subIndex, float _xPosition)
        {
            position = _position;            
            index = _index;
            dataIndex = _dataIndex;
            subIndex = _subIndex;
            xPosition = _xPosition;
        }
    }

    /**
     * Only stores the references and binds them to the chart; updateScale and refreshChart, for
     * example through refreshAll, must run before the new tickRange takes effect.
     */
    public void setData(SymbolQuote dataBinder, MinData dataSource,
                        ToggleState chartStyle, QuoteSeries indicatorSet, OffsetTable timeSeries,
                        QuoteTendencyData tickRange, MinuteDataSeries quoteInfo)
    {
        this.dataSet = dataBinder;
        this.dataSource = dataSource;
        this.chartStyle = chartStyle;
        this.indicatorSet = indicatorSet;
        this.timeSeries = timeSeries;
        this.tickRange = tickRange;
        this.quoteInfo = quoteInfo;

        if (chart!= null) {
            chart.bind(dataBinder, dataSource, chartStyle, indicatorSet, timeSeries, quoteInfo);
        }
    }

    /**
     * Stops tryDrawCached, drops pending static redraws, hides the cursor and removes queued
     * messages 0 to 2 and the long-press runnable; the bitmaps are not recycled here.
     */
    public void release()
    {
        enabled = false;
        redrawCount = 0;
        cursorVisible = false;
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeCallbacks(longPressRunnable);
    }
}
