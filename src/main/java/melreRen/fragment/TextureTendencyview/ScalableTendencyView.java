/*
 * Draws an intraday price and volume chart onto a TextureView, using a background thread that
 * composites a data layer and a crosshair layer. loadData pulls the quote snapshot, minute series
 * and market status from the QuoteRequestQueue, plus the time ranges from the data source. It
 * hands them to TrendPainter, builds a one-position-per-minute time axis and starts the draw
 * thread. Touch scrolling, pinch zoom, crosshair moves and quote events change the visible window
 * (startIndex, endIndex, tickWidth) and the cached snapshot values. Each window change is followed
 * by renderer.update, rebuildTickItems and a dirty flag, and the thread polls those flags every 50
 * ms. Shared state is guarded by synchronized(this), and setDataSource must be called before
 * loadData, reload or any touch.
 */
package melreRen.fragment.TextureTendencyview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.SymbolQuote;

import java.util.ArrayList;

import melreRen.base.QuoteRequestQueue;

import app.model.OffsetTable;
import app.model.ToggleState;

import app.market.model.Accumulator;
import app.market.model.PriceRange;
import app.market.model.Tick;

import app.log.DebugLog;

import layout.ScreenAdapter;

/**
 * Registers itself as its own surface listener and gesture listener in setup, so surface
 * lifecycle, taps, long presses and double taps all land on methods of this class.
 */
public class ScalableTendencyView extends TextureView implements TextureView.SurfaceTextureListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    private MinData priceSeries;//從quote provider取得的分線資訊,同時交給Renderer繪製
    private SymbolQuote quoteInfo;//從quote provider取得的快照資訊,同時交給Renderer繪製
    private ToggleState chartStyle;
    /**
     * Set in recomputeTickWidth to the usable width divided by the number of axis positions;
     * zoomIn and zoomOut keep tickWidth between 1x and 10x of it.
     */
    private float baseTickWidth=0;//一個value佔幾個pixel的寬度,基本寬度,會撐滿畫面
    //what==0 時通知外部需要重繪
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0 && listener != null) {
                listener.onRedrawNeeded();
            }
        }
    };
    /**
     * Each callback reads dataSource and the live fields when called, so the renderer sees
     * defaults until a data source is set and current values afterwards.
     */
    private TrendPainter.ChartConfig renderCallbacks;

    /**
     * Divisor for getTickCnt and for the scroll jump count, so it must stay above zero once the
     * axis is built.
     */
    private float tickWidth=0;//一個value佔幾個pixel的寬度,會根據手勢縮放
    private QuoteRequestQueue quoteProvider = null;//quote request provider
    private  double volume =0;//成交量快照資訊
    private String summary ="";//狀態描述快照資訊
    /**
     * styleType and styleFlags cache chartStyle.phase and chartStyle.counter. Only a counter
     * change makes onQuoteUpdated pass refreshStyle=true to the renderer; a phase change only
     * updates the cache.
     */
    private byte styleType =  0;
    private int styleFlags =  0;
    private OffsetTable timeRanges=null;//從dataSource取得的timeRange,用來產生時間軸刻度
    private TendencyDataSource dataSource = null;
    private TendencyListener listener = null;
    private double priceValue;

    private Paint paint = new Paint();

    /**
     * mainBitmap and crosshairBitmap are created at view size in updateBitmaps and recycled in
     * onSurfaceTextureDestroyed. drawFrame returns early while either is null.
     */
    private Bitmap mainBitmap = null;      // 主圖層：數據 + 背景
    private Bitmap crosshairBitmap = null; // 圖層 B：UI 交互 (十字線)
    private Bitmap snapshotBitmap = null;  // 快照

    /**
     * Zero means no layers exist yet; recomputeTickWidth returns early and updateBitmaps treats
     * any real size as a change.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Cleared by stopRendering. The draw loop also requires drawThread to still be its own thread,
     * so starting a new thread retires the old one.
     */
    private boolean running = false;//標記是否正在繪圖 lifeCycle
    /** The draw thread started last; an earlier one ends its loop once this is replaced. */
    private volatile Thread drawThread = null;
    private boolean initialized=true;
    /**
     * Both flags are read by drawFrame and cleared at the end of every frame it draws.
     */
    private boolean needsRedraw=false;//數據驅動:當有新數據進來時設為 true
    private boolean trendDirty=false;//十字線驅動:當手指觸碰移動時設為 true
    private boolean crosshairActive=false;
    /**
     * Set by onDoubleTap to the negation of isReadOnly; the renderer's isShowPriceLabels also
     * returns true when it is set, even before any series point exists.
     */
    private boolean doubleTapFlag=false;

    //線圖的滑動位置
    private  int startIndex=0;
    private  int endIndex=0;
    private  int maxIndex=0;
    /**
     * Reset to -1 on up and cancel; ACTION_MOVE looks it up with findPointerIndex and logs if the
     * pointer is gone.
     */
    private int activePointerId=0;//pointer id

    //線圖上的觸控模式
    private float touchX=0f;//gesture會傳值給他
    private float touchY=0f;//gesture會傳值給他
    private float pinchDistance=0f;
    /**
     * toggleCrosshair flips it between 0 and 1; a two-finger spread in tradable mode sets 2, and
     * ACTION_UP returns 2 to 0.
     */
    private int touchMode = 0;//觸控模式  0==移動線圖 1==移動十字線 2==放大或縮小線圖
    /**
     * Visible bars with their pixel x, rebuilt after each window change; findTickIndex maps touchX
     * into this list for the tooltip.
     */
    private ArrayList<TickItem >tickItems=new ArrayList<>();

    /**
     * Built with this as the OnGestureListener; setup adds this as the double-tap listener too.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);

    private Context context = null;
    private TrendPainter renderer = null; //繪圖委託


    /**
     * One position per minute across all time ranges, filled by buildTimeAxis; tick codes are
     * those positions.
     */
    private Accumulator timeAxis = new Accumulator();//時間刻度
    /**
     * Filled from ScreenAdapter in updateBitmaps. leftOffset plus bottomOffset is subtracted from
     * viewWidth to get the plot width used for tick sizing.
     */
    float leftOffset = 0;
    float labelSize = 0;
    float bottomOffset = 0;
    float labelHeight = 0;

    /**
     * The view uses getMinTickWidth as the date text size, getMaxTickWidth as the price text size
     * and getTickSpan as the label row height. isTradable selects the touch branch and whether the
     * window can scroll and zoom.
     */
    public interface TendencyDataSource {
        byte getChartType();
        String getQuoteCode();
        OffsetTable getTimeRanges();
        double getMinTickWidth();
        double getMaxTickWidth();
        double getTickSpan();
        int[] getColors();
        int getTickStep();
        boolean isReadOnly();
        boolean isTradable();
        boolean isAutoScaled();
        boolean isLongPressEnabled();
    }
    /**
     * onRedrawNeeded arrives through the handler during pinch zoom; the other two callbacks report
     * double-tap and crosshair mode changes.
     */
    public interface TendencyListener {
        void onRedrawNeeded();
        void onDoubleTapChanged(boolean isActive);
        void onCrosshairChanged(boolean isActive);
    }


    /**
     * The surface can arrive after layout, so the layers are sized here from the view's current
     * width and height.
     */
    @Override //TextureView.SurfaceTextureListener
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        updateBitmaps();
    }
    /**
     * The lock keeps the draw thread from compositing into a bitmap while it is recycled. Zeroing
     * the cached size makes the next updateBitmaps rebuild both layers, and returning true lets
     * TextureView release the surface texture.
     */
    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { // 釋放圖片記憶體
        synchronized (this) {
            if (mainBitmap != null && !mainBitmap.isRecycled()) mainBitmap.recycle();
            if (crosshairBitmap != null && !crosshairBitmap.isRecycled()) crosshairBitmap.recycle();
            mainBitmap = null;
            crosshairBitmap = null;
            viewWidth = 0;
            viewHeight = 0;
        }

        System.gc();
        return true;
    }
    /**
     * updateBitmaps rebuilds the layers only if the size really differs; refreshView then
     * recomputes the tick width for the new plot width.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        //大小改變時
        updateBitmaps(); // 通知 Renderer 新尺寸
        refreshView(); // 觸發一次重繪
    }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
    /**
     * Returning true keeps GestureDetector tracking the gesture, which it needs to report long
     * presses and double taps.
     */
    @Override //OnGestureListener

    public boolean onDown(MotionEvent e)
    {

        return true;
    }
    @Override

    public boolean onSingleTapConfirmed(MotionEvent e) {

        return false;
    }

    /**
     * Ignored while the crosshair is shown. Otherwise it re-derives startIndex from endIndex for
     * the current tick width, reports the new flag to the listener and pushes the window to the
     * renderer.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        synchronized (this){
            if (crosshairActive)return false;

            clampRange();
            doubleTapFlag=!dataSource.isReadOnly();
            listener.onDoubleTapChanged(doubleTapFlag);

            renderer.update(timeAxis,startIndex,endIndex,tickWidth,false);
            rebuildTickItems();
            needsRedraw = true;
        }
        return false;
    }
    @Override

    public boolean onDoubleTapEvent(MotionEvent e) {

        return false;
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
    /**
     * Long press is the gesture that enters and leaves crosshair mode, gated by the data source.
     */
    @Override
    public void onLongPress(MotionEvent e)
    {
        if(true ==dataSource.isLongPressEnabled())
        {
            toggleCrosshair();
        }
        return;

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * In crosshair mode the parent is told not to intercept, so a scrolling container does not
     * take the drag away from the crosshair. handleTouch runs before the detector so touch state
     * is current when gesture callbacks fire.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchMode == 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        handleTouch(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Same state handling as touch, but trackball events bypass the gesture detector.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (touchMode == 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        handleTouch(event);
        return true;
    }

    /**
     * The view holds no data until setDataSource and then loadData or reload are called.
     */
    public ScalableTendencyView(Context context, QuoteRequestQueue provider)
    {

        super(context);
        this.context=context;
        this.quoteProvider =provider;
        setup();
        initRenderer();
    }

    private void setup() //綁定listener
    {
        setSurfaceTextureListener(this);
        setFocusable(true);
        gestureDetector.setOnDoubleTapListener(this);
    }

    /**
     * position is the index in the renderer's full bar list, not in tickItems; drawTooltip
     * receives it together with count and x.
     */
    class TickItem
    {
        public int position;//在bars中的第幾筆
        public int index;//數據是整張圖的第幾筆
        public int count;
        public float x;//該筆index所對應的Pixel位置
        public TickItem(int position, int index, int count, float x)
        {
            this.position = position;
            this.index = index;
            this.count = count;
            this.x = x;
        }
    }

    /**
     * Creates the painter and the config it queries while drawing; each callback falls back to a
     * fixed default when no data source is set.
     */
    public void initRenderer() {
        renderer = new TrendPainter(context);
        renderCallbacks = new TrendPainter.ChartConfig() {
            @Override
            public boolean isCustomRange() {
                if (dataSource == null) {
                    return false;
                }
                return dataSource.isReadOnly();
            }

            @Override
            public boolean isLogScale() {
                if (dataSource == null) {
                    return false;
                }
                // True only for chart type 122.
                return (dataSource.getChartType() == 122);
            }

            @Override
            public double getDateTextSize() {
                if (dataSource == null) {
                    return 12;
                }
                // The data source's minimum tick width is reused here as the date text size, and
                // its maximum tick width below as the price text size.
                return dataSource.getMinTickWidth();
            }

            @Override
            public boolean isShowPriceLabels() {
                return (priceSeries != null)&&(priceSeries.getCount()>0 || doubleTapFlag);
            }

            @Override
            public double getPriceTextSize() {
                if (dataSource == null) {
                    return 16;
                }
                return dataSource.getMaxTickWidth();
            }

            @Override
            public int[] getGradientColors() {
                if (dataSource == null) {
                    return new int[]{Color.rgb(0, 130, 255), Color.rgb(0, 60, 100), Color.rgb(0, 30, 50)};
                }
                return dataSource.getColors();
            }

            @Override
            public boolean isDetailMode() {
                if (dataSource == null) {
                    return false;
                }

                byte type = dataSource.getChartType();
                // Detail mode needs one of chart types 1, 106, 8 or 14, quote text 118 not equal
                // to "0", and auto scaling enabled.
                if (type == 1 || type == 106 || type == 8 || type == 14) {
                    // 欄位118非"0"且設定為自動縮放
                    if (!quoteInfo.getText(118).equals("0") && true == dataSource.isAutoScaled()) {
                        return true;
                    }
                }
                return false;
            }
        };
        renderer.setConfig(renderCallbacks);
    }

    /**
     * Events for other chart types or quote codes are ignored; a match triggers a full window
     * recompute through refreshView.
     */
    public void onQuoteChanged(byte type, String symbolId) {
        if (dataSource == null){
            return;
        }

        if (type == dataSource.getChartType() && symbolId.equals(dataSource.getQuoteCode())) {
            refreshView();
        }
    }

    /**
     * The lighter update path: it refreshes cached snapshot values and market status, then redraws
     * the current window without recomputing tick width or indices.
     */
    public void onQuoteUpdated(byte type, String symbolId) {
        if (dataSource == null){
            return;
        }

        if (type == dataSource.getChartType() && symbolId.equals(dataSource.getQuoteCode())) {

            synchronized (this) {
                boolean refreshStyle = false;

                if (quoteInfo != null) {
                    //更新數據
                    double tmpVolume = quoteInfo.getValue(43);
                    if (volume != tmpVolume) {
                        volume = tmpVolume;
                    }

                    String tmpSummary = quoteInfo.getNoTradeMessage();
                    if (!summary.equals(tmpSummary)) {
                        summary = tmpSummary;
                    }

                    double tmpPrice = quoteInfo.getValue(3);
                    // Falls back to value 9 when value 3 is below 0.001; for example, a value 3 of
                    // 0 takes value 9 instead.
                    if (tmpPrice < 0.001) {
                        tmpPrice = quoteInfo.getValue(9);
                    }

                    if (priceValue != tmpPrice) {
                        priceValue = tmpPrice;
                    }
                }

                if (chartStyle != null) {// 更新狀態
                    if (styleType != chartStyle.phase) {
                        styleType = chartStyle.phase;
                    }

                    if (styleFlags != chartStyle.counter) {
                        styleFlags = chartStyle.counter;
                        refreshStyle = true;
                    }
                }

                // The window is pushed and the main layer marked dirty even when no cached value
                // changed.
                renderer.update(timeAxis, startIndex, endIndex, tickWidth, refreshStyle);
                rebuildTickItems();
                needsRedraw = true;
            }
        }
    }

    /**
     * Handled the same way as onQuoteChanged.
     */
    public void onQuoteRefresh(byte type, String symbolId) {
        if (dataSource == null){
            return;
        }

        if (type == dataSource.getChartType() && symbolId.equals(dataSource.getQuoteCode())) {
            refreshView();
        }
    }

    /**
     * Hands over the references loadData fetched, so the renderer sees whatever state those
     * objects hold at each draw.
     */
    private void notifyRenderer(){
        if (renderer != null) {
            renderer.setData(quoteInfo, priceSeries, chartStyle, timeRanges);
        }
    }

    /**
     * Tradable charts support scrolling, pinch zoom and crosshair tracking, while other charts
     * only track the crosshair. Most branches return early; only DOWN or MOVE in mode 1 reach the
     * end, which shows the crosshair at the touch point.
     */
    private void handleTouch(MotionEvent event) {
        int action = 0;
        int pointerIndex = 0;
        if (dataSource.isTradable()) {
            // ACTION_MASK strips the pointer-index bits, so second-finger events compare as
            // POINTER_DOWN and POINTER_UP.
            action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {//有手指壓下去
                float x = event.getX();
                float y = event.getY();
                activePointerId = event.getPointerId(0);
                touchX = x;
                touchY = y;
                crosshairActive = false;
                trendDirty = false;

                // In modes 0 and 2 a press only records the anchor point; in mode 1 it falls
                // through so the crosshair jumps to the finger.
                if (touchMode != 1){
                    return;
                }
            } else if (action == MotionEvent.ACTION_UP){//手指放開
                activePointerId = -1;
                if (touchMode == 2){
                    touchMode = 0;
                }
                return;
            } else if (action == MotionEvent.ACTION_CANCEL){// 有意外被觸發的事件
                activePointerId = -1;
                return;
            } else if (action == MotionEvent.ACTION_POINTER_DOWN){// 第n根手指壓下去
                // A pinch starts only with exactly two fingers more than 10 px apart, which keeps
                // the later distance ratio away from a near-zero divisor.
                if (event.getPointerCount() != 2) {
                    return;
                }

                pinchDistance = pointerSpacing(event);
                if (pinchDistance > 10f){//二指只判斷放大縮小
                    touchMode = 2;
                }
                return;
            } else if (action == MotionEvent.ACTION_POINTER_UP){// 第n根手指放開
                // get the index of the pointer leaving the screen
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // 放開的是目前追蹤的手指,改追蹤另一隻手指
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    touchX = event.getX(newPointerIndex);
                    touchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                // If two fingers remain after one lifts, the gesture continues as a pinch.
                if (event.getPointerCount() != 2) {
                    return;
                }
                touchMode = 2;
                return;
            } else if (action == MotionEvent.ACTION_MOVE){// 有手指已經壓下,並且移動中
                int findIt = event.findPointerIndex(activePointerId);
                if (findIt > -1) {
                    float x = event.getX(findIt);
                    float y = event.getY(findIt);
                    if (touchMode == 2) {
                        float distance = pointerSpacing(event);
                        //手指間距大於10時,依距離的增減判斷是縮小還是放大
                        if (distance > 10f) {
                            // Only the direction of change matters. Spreading from 100 to 110 px
                            // gives 1.1 and one zoomIn step of a tenth of the base width, whatever
                            // the size of the change.
                            float value = distance / pinchDistance;
                            if (value > 1.0f) {
                                zoomIn(0.1f);
                            } else if (value < 1.0f) {
                                zoomOut(0.1f);
                            }
                        }

                        // The baseline moves each event, so zooming follows incremental changes
                        // rather than the total spread.
                        pinchDistance = distance;
                        crosshairActive = false;
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        if (touchMode == 0) {
                            //移動整個畫面
                            if (x < touchX - 2) {//向前推
                                scrollLeft(touchX - x);
                            } else if (x > touchX + 2) {//向尾拉
                                scrollRight(x - touchX);
                            }

                            crosshairActive = false;
                            // The anchor moves to the current point on every event, so each delta
                            // is measured from the previous move event.
                            touchX = x;
                            touchY = y;
                            return;
                        } else if (touchMode != 1){
                            return;
                        }

                        touchX = x;
                        touchY = y;
                    }
                } else {
                    Log.e("ystock", "TaView MotionEvent.ACTION_MOVE there is no data available for that pointer identifier");
                    return;
                }
            } else {
                return;
            }
        } else {
            // Non-tradable charts have no scroll or zoom, so the window set by recomputeTickWidth
            // always shows the whole axis.
            action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {//有手指壓下去
                float x = event.getX();
                float y = event.getY();
                activePointerId = event.getPointerId(0);
                touchX = x;
                touchY = y;
                crosshairActive = false;
                trendDirty = false;

                if (touchMode != 1){
                    return;
                }
            } else if (action == MotionEvent.ACTION_UP){//手指放開
                activePointerId = -1;
                return;
            } else if (action == MotionEvent.ACTION_CANCEL){// 有意外被觸發的事件
                activePointerId = -1;
                return;
            } else if (action == MotionEvent.ACTION_POINTER_DOWN){// 第n根手指壓下去
                // Second-finger presses are ignored here, so touchMode never becomes 2 on this
                // branch.
                return;
            } else if (action == MotionEvent.ACTION_POINTER_UP){// 第n根手指放開
                // get the index of the pointer leaving the screen
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // 放開的是目前追蹤的手指,改追蹤另一隻手指
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    touchX = event.getX(newPointerIndex);
                    touchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                return;
            } else if (action == MotionEvent.ACTION_MOVE){// 有手指已經壓下,並且移動中
                int findIt = event.findPointerIndex(activePointerId);
                if (findIt > -1) {
                    float x = event.getX(findIt);
                    float y = event.getY(findIt);
                    if (touchMode == 0) {
                        crosshairActive = false;
                        touchX = x;
                        touchY = y;
                        return;
                    } else if (touchMode != 1) {
                        return;
                    }

                    //十字線模式時
                    touchX = x;
                    touchY = y;
                } else {
                    Log.e("RDLog", "TaView MotionEvent.ACTION_MOVE there is no data available for that pointer identifier");
                    return;
                }
            } else {
                return;
            }
        }

        // 十字線模式:顯示並重繪十字線
        crosshairActive = true;
        trendDirty = true;
    }
    /**
     * Each step adds scaleFactor times the base width, capped at 10x. With base 2 and step 0.1,
     * tickWidth goes 2, 2.2, 2.4, up to 20. clampRange keeps endIndex, so zoom anchors on the
     * right edge.
     */
    private void zoomIn(float scaleFactor) {
        //放大 最大放大到原本刻度的十倍
        synchronized (this) {
            tickWidth += baseTickWidth * scaleFactor;

            if (tickWidth > baseTickWidth * 10) {
                tickWidth = baseTickWidth * 10;
            }

            clampRange();
            renderer.update(timeAxis, startIndex, endIndex, tickWidth, false);
            rebuildTickItems();
            needsRedraw = true;
        }
    }

    /**
     * Floors at the base width, where the whole axis fits the plot.
     */
    private void zoomOut(float scaleFactor) {
        //縮小 最小為原本的刻度
        synchronized (this) {
            tickWidth -= baseTickWidth * scaleFactor;

            if (tickWidth < baseTickWidth * 1) {
                tickWidth = baseTickWidth * 1;
            }

            clampRange();
            renderer.update(timeAxis, startIndex, endIndex, tickWidth, false);
            rebuildTickItems();
            needsRedraw = true;
        }
    }
    /**
     * Moves the window toward later positions, one step per loop so it stops exactly at maxIndex.
     * A short drag still moves at least one position; x=25 with tickWidth 10 gives two.
     */
    private void scrollLeft(float x)//往右
    {
        if (endIndex == maxIndex) return;

        synchronized (this){
            int jump = (int) (x / tickWidth);
            jump = jump > 0 ? jump : 1;
            for (int i = 0 ; i < jump; i++){
                startIndex++;
                endIndex++;
                if (endIndex == maxIndex) break;
            }

            renderer.update(timeAxis, startIndex, endIndex, tickWidth, false);
            rebuildTickItems();
            needsRedraw = true;
        }
    }
    /**
     * Mirror of scrollLeft toward earlier positions, stopping when startIndex reaches 0.
     */
    private void scrollRight(float x)//向左歸零
    {
        if (startIndex == 0) return;

        synchronized (this){
            int jump = (int) (x / tickWidth);
            jump = jump > 0 ? jump : 1;
            for (int i = 0 ; i < jump; i++){
                startIndex--;
                endIndex--;
                if (startIndex == 0) break;
            }

            renderer.update(timeAxis, startIndex, endIndex, tickWidth, false);
            rebuildTickItems();
            needsRedraw = true;
        }
    }
    /**
     * Walks each time range minute by minute and adds a tick at the range start, the range end and
     * every full hour. position counts minutes across all ranges and becomes each tick's code, so
     * later ranges continue the numbering of earlier ones.
     */
    private void buildTimeAxis() {
        synchronized (this) {
            if (dataSource == null) {
                return;
            }

            if (timeRanges == null) {
                return;
            }

            timeAxis.reset();
            timeAxis.setRange(0, totalMinutes());


            int position = 0;
            int tickNum = 0;

            //逐分鐘走過每段timeRange,在整點與區段起訖加入刻度
            for (int i = 0; i < timeRanges.count; i++) {

                //-----------------------------------------------------------------------
                // the time in standard minute form. e.g. 9 am = 540;
                // 取得該timeRange的起始與終止
                //-----------------------------------------------------------------------
                int begin = timeRanges.keys[i];
                int end = timeRanges.values[i];
                // Ranges that cross midnight are unwrapped; 1260 to 300 becomes 1260 to 1740.
                if (end < begin) {
                    end += 1440;
                }

                for (int j = begin; j <= end; j++) {
                    if (j == end || j == begin || j % 60 == 0) {
                        String text = "";

                        //整點才標示文字,非最後一段的區段終點不標示
                        if (j % 60 == 0 && !(j == timeRanges.values[i] && i < timeRanges.count - 1)) {
                            // Chart types other than 1, 109, 106, 8 and 14 label every hour. Those
                            // five label every hour with one range, but only odd-numbered ticks
                            // when there are several; tickNum counts every tick added, labelled or
                            // not.
                            if (dataSource.getChartType() != 1
                                    && dataSource.getChartType() != 109
                                    && dataSource.getChartType() != 106
                                    && dataSource.getChartType() != 8
                                    && dataSource.getChartType() != 14) {
                                text = Integer.toString(((j / 60>= 24) ? j / 60-24 : j / 60));
                            } else if (timeRanges.count < 2) {
                                text = Integer.toString(((j / 60>= 24) ? j / 60-24 : j / 60));
                            } else if (tickNum % 2 != 0) {
                                //多段timeRange時隔一個刻度標示
                                text = Integer.toString(((j / 60>= 24? j / 60-24 : j / 60)));
                            }
                        }
                        tickNum++;

                        Tick tick = new Tick();
                        tick.code = position;
                        tick.label = text;

                        timeAxis.addItem(tick);

                        int tickStep = dataSource.getTickStep();
                        if (dataSource.getChartType() == 1
                                || dataSource.getChartType() == 109
                                || dataSource.getChartType() == 106
                                || dataSource.getChartType() == 8
                                || dataSource.getChartType() == 14) {
                            //兩段timeRange交界處額外加入一個標記刻度
                            if (timeRanges.count >= 2 && !timeRanges.flag && tickStep == 2) {
                                if ((1 == i && j == timeRanges.keys[i]) || (i == 0 && j == timeRanges.values[i])) {
                                    text = tick.label;
                                    Tick tempTick = new Tick();
                                    tempTick.code = position;
                                    tempTick.label = text;
                                    tempTick.enabled = true;
                                    timeAxis.addItem(tempTick);
                                }
                            }
                        }
                    }

                    // Advances for every minute, not just ticked ones, so codes equal minute
                    // offsets within the axis.
                    position++;
                }//next for j:
            }//next for i:
        }
    }

    /**
     * Whole ticks that fit the plot width; 400 px wide with offsets 4 and 1 at tickWidth 2.5 gives
     * 158.
     */
    private int getTickCnt() {
        return (int) ((viewWidth - leftOffset - bottomOffset) / tickWidth);
    }

    /**
     * Keeps endIndex and sets startIndex so the window holds getTickCnt ticks. If that start falls
     * below 0, start is pinned to 0 and end grows instead, capped at the axis end. For example
     * endIndex 100 with range 158 becomes 0..157, or less if the axis is shorter.
     */
    private void clampRange() {
        if (timeAxis == null) return;

        int range = getTickCnt();
        int end = timeAxis.getEnd();
        startIndex = endIndex - range + 1;
        //check edge 如果起始位置低於0
        if (startIndex < 0)
        {
            startIndex =0;
            endIndex = startIndex + range - 1;
            if (endIndex > end)
            {
                endIndex = end;
            }
        }
    }

    /**
     * The base width spreads every axis position across the plot; 395 px over positions 0..270
     * gives 395/271, about 1.46. Non-tradable charts always reset to the full axis. Tradable
     * charts reset only while both indices are still 0, so later calls keep the user's zoom and
     * scroll.
     */
    private void recomputeTickWidth() {
        if (dataSource == null) {
            return;
        }

        if (timeAxis == null) {
            return;
        }

        if (viewWidth == 0) {
            return;
        }

        // 基本寬度:整條時間軸撐滿畫面
        baseTickWidth = (viewWidth - leftOffset - bottomOffset) / (timeAxis.getEnd() - timeAxis.getStart() + 1);
        if (!dataSource.isTradable()) {
            tickWidth = baseTickWidth;
            endIndex = timeAxis.getEnd();
            startIndex = timeAxis.getStart();
        } else {
            if (endIndex == 0 && startIndex == 0){
                // 首次計算時,從最後一筆往前排滿畫面
                tickWidth = baseTickWidth;

                int range = getTickCnt();

                endIndex = timeAxis.getEnd();
                startIndex = endIndex - (range - 1);
            }
        }

        // Updated on every call that gets this far, so the scroll limit follows axis rebuilds.
        maxIndex = timeAxis.getEnd();
    }

    /**
     * Every caller runs it right after renderer.update, so getBars and indexToX already reflect
     * the new window. position keeps counting skipped bars, which makes it an index into the full
     * bar list.
     */
    private void rebuildTickItems(){
        tickItems.clear();
        if (renderer == null) {
            return;
        }
        ArrayList<PriceRange> bars = renderer.getBars();
        if (bars.isEmpty()) {
            return;
        }

        int position = 0;
        for (PriceRange bar: bars) {

            if (bar.index >= startIndex && bar.index <= endIndex)
            {
                tickItems.add(new TickItem(position, bar.index, bar.count, renderer.indexToX(bar.index)));
            }

            position++;
        }
        return;
    }

    /**
     * Distance between the first two pointers, or 0 with fewer than two; pointers at (0,0) and
     * (30,40) give 50.
     */
    private float pointerSpacing(MotionEvent evt){
        if (evt.getPointerCount() < 2) return 0;

        float deltaX = evt.getX(0) - evt.getX(1);
        float deltaY = evt.getY(0) - evt.getY(1);
        return (float)Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    }
    /**
     * In step mode it renders into the caller's bitmap on black and never touches the surface. In
     * live mode it returns when nothing is dirty and otherwise locks the surface canvas. In both
     * modes it re-renders only the dirty layers, composites main then crosshair, and clears both
     * flags.
     */
    private void drawFrame(boolean isStepMode, Bitmap bitmap){
        synchronized (this) {
            if (mainBitmap == null || crosshairBitmap == null) {
                return;
            }
            Canvas canvas;
            if (isStepMode) { // 截圖
                canvas = new Canvas();
                canvas.setBitmap(bitmap);
                canvas.drawColor(Color.BLACK);
            } else {
                if (!needsRedraw && !trendDirty) {// 如果沒有資料更新或外在主動點位碰動,就結束本次繪圖
                    return;
                }

                canvas = lockCanvas(null);
                if (canvas == null) {
                    return;
                }
                // Clears the locked canvas fully so no earlier frame shows through the composited
                // layers.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            if (needsRedraw) {
                renderMainLayer();
            }
            if (trendDirty) {
                renderCrosshairLayer();
            }

            paint.reset();
            paint.setColor(Color.BLACK);

            // 1. 畫主圖層
            canvas.drawBitmap(mainBitmap, 0, 0, paint);

            // The crosshair layer is composited only on frames where it was redrawn; refreshView
            // sets trendDirty again while the crosshair is active so it survives data redraws.
            if (trendDirty) {// 2. 畫十字線圖層
                canvas.drawBitmap(crosshairBitmap, 0, 0, paint);
            }

            if (!isStepMode) {
                unlockCanvasAndPost(canvas);
            }

            // Clearing both flags after compositing makes following loop passes return early until
            // a touch, quote or resize marks a layer dirty again.
            trendDirty = false;
            needsRedraw = false;
        }
    }
    /**
     * Draws in a fixed order on a black layer, so the crosshair and reference lines added last sit
     * on top of the data, axes and labels.
     */
    private void renderMainLayer(){
        mainBitmap.eraseColor(Color.BLACK);//每次都清回黑色
        Canvas canvas = new Canvas(mainBitmap);//繪製到mainBitmap上

        renderer.drawLoadingText(canvas);

        renderer.drawVolumeGradient(canvas);
        renderer.drawPriceLine(canvas);
        renderer.drawVolumeBars(canvas);
        renderer.drawTimeAxis(canvas);
        renderer.drawPriceLabels(canvas);

        // The header text is drawn only when drawTitle reports that it drew nothing.
        boolean isDraw = renderer.drawTitle(canvas); // 繪製標題
        if (!isDraw){
            renderer.drawHeaderText(canvas); // 繪製表頭數據和狀態
        }

        renderer.drawAuctionLabel(canvas); // 檢查並繪製試撮標籤
        // Updates the cached phase after drawing, when a market status is present.
        if (chartStyle != null && styleType != chartStyle.phase) {
            styleType = chartStyle.phase;
        }


        renderer.drawCrosshair(canvas);
        renderer.drawReferenceLines(canvas);
    }

    /**
     * Erased to transparent so only the tooltip covers the main layer when composited. With no
     * tick under touchX the layer stays empty.
     */
    private void renderCrosshairLayer(){
        crosshairBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(crosshairBitmap);

        int tickIndex = findTickIndex(touchX);
        if (tickIndex < 0) {
            return;
        }

        if (tickItems.isEmpty()){
            return;
        }

        renderer.drawTooltip(canvas, tickItems.get(tickIndex).position, tickItems.get(tickIndex).count, tickItems.get(tickIndex).x);
    }

    /**
     * Each item owns the span from half a tick before its x up to half a tick before the next
     * item's x. The first item also takes everything left of that, and the last everything right
     * of its own start. With x values 10, 20, 30 and tickWidth 10: x=12 gives 0, x=22 gives 1,
     * x=26 gives 2. A point exactly on an interior boundary such as 15 matches nothing and returns
     * -1.
     */
    private int findTickIndex(float x){//touchX
        if (tickItems.size() == 0) {
            return -1;
        }
        //半個tickWidth
        float byteAt = tickWidth / 2;
        if (tickItems.size() > 1){
            if (x < tickItems.get(1).x - byteAt) {
                return 0;
            }

            int tail = tickItems.size() - 1;
            if (x > tickItems.get(tail).x - byteAt){
                return tail;
            }

            //從第二個開始找x所在的區間
            for (int i = 1; i < tickItems.size() - 1;i++) {
                //一個區間的起始與終止
                float start = tickItems.get(i).x - byteAt;
                float end = tickItems.get(i + 1).x - byteAt;
                if (x > start && x < end) {
                    return i;
                }
            }
        } else{
            return 0;
        }

        return -1;
    }

    /**
     * Sums end minus begin per range after unwrapping midnight; 540–690 and 780–810 give 150 + 30
     * = 180.
     */
    private int totalMinutes() {
        int range = 0;
        for (int i = 0; i < timeRanges.count; i++)
        {
            //timeRange的時間(整數)
            int begin = timeRanges.keys[i];
            int end = timeRanges.values[i];
            if (end < begin)
            {
                end += 1440;
            }

            range += end - begin;
        }
        return range;
    }
    /**
     * Does nothing until the view has a positive size, and rebuilds the layers only when the size
     * differs from the cached one. The context is cast to Activity for ScreenAdapter. If no
     * adapter is returned, the new layers exist but padding and tick width are not recomputed.
     */
    private void updateBitmaps() {
        int newWidth = getWidth();
        int newheight = getHeight();
        if (newWidth <= 0 || newheight <= 0) {// 控制在合容許的大小
            return;
        }

        if (viewWidth != newWidth || viewHeight != newheight) {// 尺寸改變時,更新尺寸記錄與圖層
            viewWidth = newWidth;
            viewHeight = newheight;
            mainBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            crosshairBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

            ScreenAdapter adapter = ScreenAdapter.getInstance((Activity) context);
            if (adapter != null) {
                // The row height defaults to 18 without a data source; otherwise getTickSpan
                // supplies it.
                double rowHeight = 18;
                if (dataSource != null) {
                    rowHeight = dataSource.getTickSpan();
                }
                leftOffset = adapter.scaleY(0) + 3;
                labelSize = adapter.scaleY(rowHeight);
                bottomOffset = adapter.scaleY(0) + 1;
                labelHeight = adapter.scaleY(rowHeight);

                 // 更新 Renderer 的配置
                 renderer.setPadding(leftOffset, labelSize, bottomOffset, labelHeight);
                 renderer.setSize(viewWidth, viewHeight);// 更新 Renderer 的繪圖區尺寸記錄
                synchronized (this) {
                    // Runs after setSize and setPadding so the tick width and window match the new
                    // plot area.
                    recomputeTickWidth();
                    renderer.update(timeAxis, startIndex, endIndex, tickWidth, true);
                    rebuildTickItems();
                    needsRedraw = true;
                }
            }
        }
    }


    /**
     * loadData runs twice, and each call starts a draw thread that replaces the one before, so
     * one thread loops until stopRendering.
     */
    public void reload(){
        // refreshView between the two loads computes the window from the axis the first load
        // built, and updateBitmaps makes sure the layers exist before the final load.
        loadData();
        refreshView();
        updateBitmaps();
        loadData();
    }
    /**
     * Fetches everything by chart type and quote code, passes it to the renderer, caches snapshot
     * values, rebuilds the axis and starts drawing. It does nothing without a data source and does
     * not recompute the window, which is left to refreshView or updateBitmaps.
     */
    public void loadData(){
        if (dataSource == null) return;
        quoteInfo  = quoteProvider.getData(dataSource.getChartType(), dataSource.getQuoteCode());
        priceSeries = quoteProvider.getMinuteData(dataSource.getChartType(), dataSource.getQuoteCode());
        chartStyle = quoteProvider.getMarketStatus(dataSource.getChartType(), dataSource.getQuoteCode());
        timeRanges = dataSource.getTimeRanges();

        notifyRenderer();

        if (quoteInfo != null)
        {
            volume = quoteInfo.getValue(43);
            // Unlike onQuoteUpdated, no fallback to value 9 is applied here.
            priceValue = quoteInfo .getValue(3);
            summary = quoteInfo .getNoTradeMessage();
        }

        if (chartStyle != null)
        {
            styleFlags = chartStyle.counter;
            styleType =  chartStyle.phase ;
        }

        buildTimeAxis();//建立時間軸
        // Each call starts a new draw thread. A thread started earlier ends its loop on its next
        // pass.
        startRenderThread();
    }

    /**
     * Sets running, makes sure the layers exist, then starts a loop that calls drawFrame every 50
     * ms. While the layers are missing it waits 500 ms for chart types 1 and 8 and 200 ms
     * otherwise. Any exception, including an interrupt during sleep, is logged and ends that
     * thread.
     */
    public void startRenderThread(){
        //------------------------------------------------------------
        // Starting the drawing thread
        //------------------------------------------------------------
        running = true;
        updateBitmaps();

        drawThread = new Thread()
        {
            @Override
            public void run()
            {
                // Both conditions are rechecked each pass, so a stopped or replaced thread exits
                // after its current sleep.
                while (running && drawThread == this)
                {
                    try
                    {
                        // 如果 Bitmap 還沒準備好就跳過

                        if (mainBitmap == null || crosshairBitmap == null) {
                            // 降低重試頻率，避免空轉
                            if (dataSource != null && (dataSource.getChartType() == 1 || dataSource.getChartType() == 8)) {
                                sleep(500);
                            } else {
                                sleep(200);
                            }
                            continue;
                        }

                        // 核心繪圖動作：內部會根據 dirty flag 決定是否重繪 mainBitmap 或 crosshair
                        drawFrame(false, null);

                        // 每 50ms 檢查一次是否需要重繪
                        sleep(50);
                    }
                    catch (Exception ex)
                    {
                        DebugLog.logException("RDLog:",ex);
                        break;
                    }
                }
            }
        };
        drawThread.start();
    }

    /**
     * 停止繪圖執行緒,並清除待處理的重繪訊息。
     */
    public void stopRendering(){
        // Clearing the flags stops further frames even before the thread notices running is false;
        // removing what 0 drops queued redraw notices.
        running = false;
        needsRedraw = false;
        trendDirty = false;
        handler.removeMessages(0);
    }

    /**
     * handleTouch, onDoubleTap, onLongPress and toggleCrosshair use these without null checks.
     */
    public void setDataSource(TendencyDataSource dataSource, TendencyListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
    }

    /**
     * Switches between scroll mode 0 and crosshair mode 1; from pinch mode 2 it goes to 0. The
     * main layer and, when entering crosshair mode, the crosshair layer are marked for the next
     * frame.
     */
    public void toggleCrosshair(){
        // 1. 觸發繪圖
        needsRedraw = true;

        // 2. 設定模式
        // 十字線模式
        touchMode = (touchMode == 0) ? 1 : 0;
        trendDirty = (touchMode == 1);

        crosshairActive = (touchMode == 1);
        listener.onCrosshairChanged(crosshairActive);

    }

    /**
     * Replaces TextureView's surface copy with a fresh render into a new bitmap of the view's
     * size. The previous snapshot is recycled first, so a bitmap returned by an earlier call can
     * no longer be drawn.
     */
    @Override
    public Bitmap getBitmap(){
        if (snapshotBitmap !=null){
            snapshotBitmap.recycle();
        }
        try {
            snapshotBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error){
            DebugLog.error("RDLOG", "e=" + error.toString());
        }
        trendDirty = crosshairActive;// 截圖邏輯：
        //還原十字線狀態 (如果原本沒開，這張圖就會因為 trendDirty=false 而不畫上十字線，保持乾淨)
        drawFrame(true, snapshotBitmap);
        return snapshotBitmap;
    }

    /**
     * Recomputes the tick width and window, then pushes them with refreshStyle true. Keeping
     * trendDirty set while the crosshair is active stops the data redraw from dropping it.
     */
    public void refreshView(){
        synchronized (this) {
            if (dataSource == null){
                return;
            }

            recomputeTickWidth();
            renderer.update(timeAxis, startIndex, endIndex, tickWidth, true);
            rebuildTickItems();

            needsRedraw = true;//配置改變 tick要再排列
            if (crosshairActive) {
                trendDirty = true;
            }
        }
    }
}
