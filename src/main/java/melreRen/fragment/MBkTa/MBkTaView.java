/*
 * Draws one chart indicator on a SurfaceView, with the indicator chosen by an integer type. An
 * AbstractChart subclass paints into two off-screen bitmaps: a buffer filled with the background
 * colour and a transparent overlay. Each frame copies the buffer and then the overlay onto the
 * surface. Viewport and symbol data come from the ChartState singleton, and selection mode comes
 * from ChartOptions; when either one notifies, update refreshes the cached copies, rebinds the
 * drawer and redraws. The drawer is built only when a type has been bound through bindParameters
 * and the surface callbacks have made the bitmaps; until then update does nothing. An optional
 * listener decides whether values are shown and supplies the empty-chart message.
 */
package melreRen.fragment.MBkTa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import app.chart.ChartOptions;
import app.chart.ChartState;
import app.chart.indicator.AmplitudeIndicator;
import app.chart.indicator.ArIndicator;
import app.chart.indicator.BalanceDiffIndicator;
import app.chart.indicator.BiasIndicator;
import app.chart.indicator.BollingerBands;
import app.chart.indicator.BrIndicator;
import app.chart.indicator.BuySellIndicator;
import app.chart.indicator.BuySellPressure;
import app.chart.indicator.CrIndicator;
import app.chart.indicator.DeviationIndicator;
import app.chart.indicator.DividendBarRenderer;
import app.chart.indicator.DmiIndicator;
import app.chart.indicator.KdIndicator;
import app.chart.indicator.MacdIndicator;
import app.chart.indicator.MaIndicator;
import app.chart.indicator.MarginRatioIndicator;
import app.chart.indicator.MtmIndicator;
import app.chart.indicator.ObvIndicator;
import app.chart.indicator.OpenInterestIndicator;
import app.chart.indicator.ParabolicSarIndicator;
import app.chart.indicator.PriceLevelIndicator;
import app.chart.indicator.PsychologicalLineIndicator;
import app.chart.indicator.RateIndicator;
import app.chart.indicator.RsiIndicator;
import app.chart.indicator.RsvIndicatorRenderer;
import app.chart.indicator.VolumeRatioIndicator;
import app.chart.indicator.VolumeRatioIndicator2;
import app.chart.indicator.MovingAverageIndicator;

import app.log.DebugLog;

import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;

public class MBkTaView extends SurfaceView implements SurfaceHolder.Callback, Observer, AbstractChart.NoDataProvider {
    private final Context context;
    private SurfaceHolder holder;
    /**
     * Stays null until bindParameters runs; createDrawer returns early while it is null.
     */
    private Integer drawType = null;

    /**
     * The size of the current bitmaps. surfaceDestroyed sets it back to 0, so the next
     * resizeBuffers always allocates new bitmaps.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private final Paint paint = new Paint();

    private Bitmap bufferBitmap = null;         // 指標繪製緩衝層
    /**
     * Erased to fully transparent every frame and drawn above bufferBitmap.
     */
    private Bitmap overlayBitmap = null;
    private MBkTaSettingDataKeyRecorder settingRecorder = null;
    private AbstractChart drawer = null;
    private QuoteSeries symbolData = null;
    private com.midero.aBkManager.symbol.QuoteHistory symbolInfo = null;
    private Subscription symbolExtra = null;
    private DetailDataCache symbolQuote = null;
    /**
     * These five fields hold ChartState's visibleStart, visibleEnd, pixelsPerUnit, paddingRatio
     * and pointOffsets, and are refreshed on eventView. priceScale also offsets the period in
     * updateTimeText.
     */
    private float priceScale = 0;
    private float referencePrice = 0;
    private float lastPrice = 0;
    protected float highPrice = 0;
    private Vector<Float> priceList = null;
    private TextView timeText = null;
    private boolean drawTimeLineBar = false;

    private boolean chartFixTextSize = false;

    public MBkTaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFromData();
    }

    private void drawFrame() {
        // Locks the same holder that surfaceDestroyed locks, so a frame never draws while the
        // bitmaps are being recycled.
        synchronized (holder) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas(null);
                if (canvas != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    updateDrawer();
                    updateTimeText();
                    // The buffer is drawn before the overlay, so overlay marks sit on top of the
                    // indicator.
                    canvas.drawBitmap(bufferBitmap, 0, 0, paint);
                    canvas.drawBitmap(overlayBitmap, 0, 0, paint);
                    holder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                DebugLog.logException("RDLog", e);
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void updateDrawer() {
        // Both layers are reset before every draw: the buffer to the background colour and the
        // overlay to 0 (transparent). Otherwise the previous frame would show through.
        bufferBitmap.eraseColor(IndicatorConfig.backgroundColor);
        overlayBitmap.eraseColor(0);
        drawer.setLayout(priceScale, referencePrice, priceList, highPrice, lastPrice);
        // Only selection mode is set here; update clears it when ChartOptions leaves chartType 1.
        if (ChartOptions.getInstance().chartType == 1)
            drawer.setSelection(true, ChartOptions.getInstance().periodType);
        drawer.drawContent();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // createDrawer ends with update(..., eventView), so a size change also redraws once a type
        // is bound.
        resizeBuffers();
        createDrawer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        resizeBuffers();
        createDrawer();
        // Draws again after the redraw createDrawer already triggers through update.
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this.holder) {
            if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
                bufferBitmap.recycle();
            }

            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
            }

            // Zeroing the size makes resizeBuffers treat the next surface as new even if its size
            // matches.
            viewWidth = 0;
            viewHeight = 0;
        }
    }

    private void resizeBuffers() {
        int w = getWidth();
        int h = getHeight();
        // Bitmaps are only reallocated when the size changes; for example, 0x0 after
        // surfaceDestroyed compared with 720x300 forces new ones.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;

            // ARGB_8888 keeps the alpha channel that the transparent overlay depends on.
            bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
    }

    private void initFromData() {
        holder = getHolder();
        // Registers this view for the surface callbacks and takes a first snapshot of ChartState,
        // so fields are set before any event arrives.
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);
        this.setFocusable(true);

        ChartState data = ChartState.getInstance();
        symbolData = data.symbol;
        symbolInfo = data.chartStyle;
        symbolExtra = data.template;
        symbolQuote = data.tradeInfo;
        priceScale = data.visibleStart;
        referencePrice = data.visibleEnd;
        highPrice = data.pixelsPerUnit;
        lastPrice = data.paddingRatio;
        priceList = data.pointOffsets;
    }

    private void createDrawer() {
        // Needs both a bound type and live bitmaps; bindParameters and the surface callbacks set
        // these in either order, and whichever comes last builds the drawer.
        if (drawType == null || bufferBitmap == null || bufferBitmap.isRecycled())
            return;
        Canvas canvas = new Canvas(bufferBitmap);
        Canvas overlayCanvas = new Canvas(overlayBitmap);
        // 未對應到的類型使用預設繪製器
        drawer = new DividendBarRenderer(canvas, overlayCanvas, context);
        // Several types share one class: 4 and 5 both use AmplitudeIndicator, and 14/20/21, 15–19,
        // 23/24 and 25/26 pass drawType so that one class can draw each of its variants.
        switch (drawType) {
            case 1:
                drawer = new MaIndicator(canvas, overlayCanvas, context);
                break;
            case 2:
                drawer = new BollingerBands(canvas, overlayCanvas, context);
                break;
            case 3:
                drawer = new ParabolicSarIndicator(canvas, overlayCanvas, context);
                break;
            case 0:
                drawer = new KdIndicator(canvas, overlayCanvas, context);
                break;
            case 4:
            case 5:
                drawer = new AmplitudeIndicator(canvas, overlayCanvas, context);
                break;
            case 6:
                drawer = new RsvIndicatorRenderer(canvas, overlayCanvas, context);
                break;
            case 7:
                drawer = new MacdIndicator(canvas, overlayCanvas, context);
                break;
            case 8:
                drawer = new RsiIndicator(canvas, overlayCanvas, context);
                break;
            case 9:
                drawer = new BiasIndicator(canvas, overlayCanvas, context);
                break;
            case 10:
                drawer = new MovingAverageIndicator(canvas, overlayCanvas, context);
                break;
            case 11:
                drawer = new PsychologicalLineIndicator(canvas, overlayCanvas, context);
                break;
            case 12:
                drawer = new MtmIndicator(canvas, overlayCanvas, context);
                break;
            case 13:
                drawer = new OpenInterestIndicator(canvas, overlayCanvas, context);
                break;
            case 14:
            case 20:
            case 21:
                drawer = new BalanceDiffIndicator(canvas, overlayCanvas, context, drawType);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                drawer = new BuySellPressure(canvas, overlayCanvas, context, drawType);
                break;
            case 22:
                drawer = new MarginRatioIndicator(canvas, overlayCanvas, context);
                break;
            case 23:
            case 24:
                drawer = new VolumeRatioIndicator(canvas, overlayCanvas, context, drawType);
                break;
            case 25:
            case 26:
                drawer = new RateIndicator(canvas, overlayCanvas, context, drawType);
                break;
            case 27:
                drawer = new DeviationIndicator(canvas, overlayCanvas, context);
                break;
            case 28:
                drawer = new BuySellIndicator(canvas, overlayCanvas, context);
                break;
            case 29:
                drawer = new ObvIndicator(canvas, overlayCanvas, context);
                break;
            case 30:
                drawer = new PriceLevelIndicator(canvas, overlayCanvas, context);
                break;
            case 31:
                drawer = new DmiIndicator(canvas, overlayCanvas, context);
                break;
            case 32:
                drawer = new ArIndicator(canvas, overlayCanvas, context);
                break;
            case 33:
                drawer = new BrIndicator(canvas, overlayCanvas, context);
                break;
            case 34:
                drawer = new CrIndicator(canvas, overlayCanvas, context);
                break;
            case 35:
                drawer = new VolumeRatioIndicator2(canvas, overlayCanvas, context);
                break;
        }
        // Reads the symbol objects from the state again, so a newly built drawer binds the current
        // data rather than an older copy.
        ChartState state = ChartState.getInstance();
        symbolData = state.symbol;
        symbolInfo = state.chartStyle;
        symbolExtra = state.template;
        symbolQuote = state.tradeInfo;
        drawer.bindData(symbolData, symbolInfo, symbolExtra, symbolQuote,
                state.hasValidSymbol(), settingRecorder);
        drawer.setAdjusted(state.reversed);
        drawer.setEmptyMessageProvider(this);
        drawer.setShowValues(drawTimeLineBar);
        drawer.setCompactMode(chartFixTextSize);
        // Bounds come from the current bitmap size, and prepareLayout runs after every setting
        // above has been applied.
        drawer.setBounds(0, 0, viewWidth, viewHeight);
        drawer.prepareLayout();
        // the viewport the state moved to while there was no drawer (update ignored it): the offsets
        // are the state's own vector, the start and end the ones taken then
        update(ChartState.getInstance(), ChartState.eventView);
    }

    private void updateTimeText() {
        ChartOptions data = ChartOptions.getInstance();
        // Text is shown when the drawer has data and there is either no listener or the listener
        // allows this type. Note that hasData treats a missing listener as false.
        if (true != drawer.noData && (listener == null || listener.isDisplayEnabled(drawType))) {
            if (data.chartType == 1)
                timeText.setText(drawer.buildValueText(data.periodType + (int) priceScale));
            else
                timeText.setText(drawer.buildInfoText());
        } else
            timeText.setText("");
    }

    public interface MBkTaViewListener {
        boolean isDisplayEnabled(int drawType);

        String getDisplayText(int drawType);
    }

    private MBkTaViewListener listener = null;

    @Override
    public String getEmptyMessage() {
        // Returns an empty message when no listener is set.
        return (listener != null) ? listener.getDisplayText(drawType) : "";
    }

    @Override
    public boolean hasData() {
        // With no listener this always reports no data.
        return (listener != null) && listener.isDisplayEnabled(drawType);
    }

    /**
     * timeText is assigned before drawFrame runs, so the first call's updateTimeText has its
     * field. The type is also written
     * into the recorder's thirdKey.
     */
    public void bindParameters(int type, TextView time, MBkTaSettingDataKeyRecorder setting) {
        drawType = type;
        // The type is also written into the recorder before the drawer binds it.
        setting.thirdKey = type;
        settingRecorder = setting;
        timeText = time;
        // Builds the drawer now if the bitmaps already exist; otherwise surfaceCreated builds it
        // later.
        createDrawer();
        // If the surface isn't ready, lockCanvas returns null and this draws nothing.
        drawFrame();
    }

    public void registerObservers() {
        // Call this together with unregisterObservers; while registered, every notify from either
        // singleton reaches update.
        ChartState.getInstance().addObserver(this);
        ChartOptions.getInstance().addObserver(this);
    }

    public void unregisterObservers() {
        ChartState.getInstance().deleteObserver(this);
        ChartOptions.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only ACTION_DOWN is handled, and it redraws only when the drawer accepts the touch
        // point; the event is still passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN && drawer != null)
            if (drawer.canScrollTo(x, y))
                drawFrame();
        return super.onTouchEvent(event);
    }


    /**
     * Only read in createDrawer through setCompactMode, so it takes effect when the drawer is next
     * built.
     */
    public void setChartFixTextSize(boolean fixTextSize) {
        this.chartFixTextSize = fixTextSize;
    }

    /**
     * Like the text-size flag, this reaches the drawer only through setShowValues in createDrawer.
     */
    public void setDrawTimeLineBar(boolean show) {
        if (drawTimeLineBar == show)
            return;
        drawTimeLineBar = show;
    }

    public void setParemeterAndListener(MBkTaViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Events that arrive before the drawer exists are dropped; createDrawer catches up by
        // calling update itself.
        if (drawer == null)
            return;
        if (observable instanceof ChartState) {
            ChartState data = (ChartState) observable;
            int code = 0;
            // A null argument becomes code 0; whatever the code, this branch ends in a redraw.
            if (o != null)
                code = (Integer) o;
            // eventView copies only the viewport, while eventData rebinds the drawer with new
            // symbol objects and the reversed flag.
            if (code == ChartState.eventView) {
                priceScale = data.visibleStart;
                referencePrice = data.visibleEnd;
                highPrice = data.pixelsPerUnit;
                lastPrice = data.paddingRatio;
                priceList = data.pointOffsets;
            } else if (code == ChartState.eventData) {
                symbolData = data.symbol;
                symbolInfo = data.chartStyle;
                symbolExtra = data.template;
                symbolQuote = data.tradeInfo;
                drawer.bindData(symbolData, symbolInfo, symbolExtra,
                        symbolQuote, data.hasValidSymbol(), settingRecorder);
                drawer.setAdjusted(data.reversed);
            }
            drawFrame();
        } else if (observable instanceof ChartOptions) {
            ChartOptions data_0 = (ChartOptions) observable;
            // chartType 1 selects with periodType; any other type clears the selection with period
            // 0.
            if (data_0.chartType == 1)
                drawer.setSelection(true, data_0.periodType);
            else
                drawer.setSelection(false, 0);
            updateTimeText();
            drawFrame();
        }
    }
}
