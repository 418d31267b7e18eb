/*
 * Draws a stack of indicator panels over one symbol's bar series and lets the user scroll it or
 * move a tracking cursor. The host pushes the symbol, data type and updates in; loadSeries fetches
 * the series, history and subscription from the QuoteRequestQueue and binds them to every
 * IndicatorChart. updateRange turns scrollOffset into the visible index window, bar x positions
 * and date markers that all panels share. onDraw runs each panel's drawing passes in a fixed
 * order, and touch handling changes scrollOffset or cursor before recomputing the range and
 * redrawing. Nothing loads until start5 or restart sets running.
 */
package melreRen.fragment.technical;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;

import java.util.HashMap;
import java.util.Vector;

import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.QuotePageViewFragment;
import request.ExtendedRequest;
import request.MapRequest;
import ui.ShareImageHelper;

/**
 * The technical chart of TaFragment: one symbol's bar series (day, week, month, minutes; types
 * 10 to 12 are the restored day, week and month series) drawn by a stack of indicator painters,
 * one per TaIdctSetting, each taking a share of the height by its weight. The newest bar sits at
 * the right edge; dragging scrolls back in time, and in tracking mode a touch moves a cursor
 * whose bar the painters describe in their tooltips.
 */
public class TaView extends View implements IndicatorChart.ChartSettings {

    /** Spacing of the bars in pixels; TaFragment sets it for every chart. */
    public static int tickThickness = 10;

    /** What the host decides for the chart: colours, style and the touch modes. */
    public interface TaViewProvider {
        /** Whether each panel keeps a header row for its values. */
        boolean isLabelVisible();

        /** Bar spacing the host asks for, in pixels; below tickThickness the default is kept. */
        int getTickWidth();

        /** Whether the tracking cursor also marks the value on every panel. */
        boolean isCrosshairEnabled();

        /** Whether the chart starts in tracking mode. */
        boolean isTrackingEnabled();

        /**
         * Handed to the painters through getLineColors.
         */
        int[] getUpColors();

        /** Whether a long press enters tracking mode. */
        boolean isLongPressTrackEnabled();

        /**
         * Handed to the painters through getBarColors.
         */
        int[] getDownColors();

        /** Whether the painters' foreground (the area under the close) is drawn. */
        boolean isDrawEnabled();

        /**
         * Its drawLogo is applied to the bitmap renderSnapshot returns; a null style means no logo
         * is drawn.
         */
        ShareImageHelper getBackgroundStyle();

        /**
         * Handed to the painters through getVolumeColors.
         */
        int[] getFlatColors();

        /**
         * Handed to the painters through getDefaultColors.
         */
        int[] getUnchangedColors();

        /**
         * Fills the whole view before any panel draws, and the snapshot's title row; black is used
         * when there is no provider.
         */
        int getBackgroundColor();

        /** Landscape layout: the value axes are labelled on the right. */
        boolean isOverlayEnabled();

        /** Whether new data brings the chart back to the newest bar. */
        boolean shouldClearSurface();
    }

    /**
     * Events the view reports to its host; every call is skipped while no listener is set.
     */
    public interface TaViewListener {
        /** The data type (period) now shown. */
        void setDataType(int index);

        /** A new series starts loading. */
        void onRefresh();

        /**
         * Called by loadSeries only when the queue returns a non-null series object different from
         * the one already shown.
         */
        void onSymbolChanged(QuoteSeries data);

        /** The tracking cursor is on bar position (series index); leftSide: in the left half. */
        void onCursorMoved(int position, boolean leftSide);

        /** A panel's header was tapped: panel index, its indicator key, its bounds on screen. */
        void onChartTapped(int childView, String text, Rect rect);

        /**
         * Receives SCROLL_START on the first whole-bar move of a drag, an edge state when the
         * window reaches either end, and SCROLL_END on release.
         */
        void onScrollState(ScrollType state);
    }

    /**
     * Cast from the constructor's context, so the view must be created with an Activity; it is
     * used to build painters and scale fonts.
     */
    private final Activity activity;
    private final QuoteRequestQueue dataManager;
    private final SharedPreferences prefs;
    /**
     * panels and weights are parallel: index i of one belongs to index i of the other, and setIdct
     * replaces a panel while keeping its weight.
     */
    private final Vector<IndicatorChart> panels = new Vector<IndicatorChart>();
    private final Vector<Integer> weights = new Vector<Integer>();

    private TaViewProvider provider = null;
    private TaViewListener listener = null;

    private byte productType = 0;
    private String productCode = null;
    private int dataType = 0;
    /**
     * Set by start5 and restart and cleared by stop; while false, the quote, symbol, price and
     * data callbacks do nothing and setDataType does not load.
     */
    private boolean running = false;

    /**
     * The three sources loadSeries fetches together and bindPanel hands to each painter; while
     * series is null, onDraw paints only the background.
     */
    private QuoteSeries series = null;
    private QuoteHistory history = null;
    private Subscription subscription = null;

    /**
     * Absolute series indices of the first and last visible bar; both are -1 when the series is
     * empty.
     */
    private int startIndex = -1, endIndex = -1;
    /** Bars hidden right of the view; 0 shows the newest bar at the right edge. */
    private int scrollOffset = 0;
    /**
     * When true, touches move the cursor instead of scrolling, and taps no longer report a panel
     * header.
     */
    private boolean tracking = false;
    /** Cursor position relative to startIndex, -1 when none. */
    private int cursor = -1;

    /**
     * Centre x of each visible bar, indexed relative to startIndex and shared with every painter.
     */
    private final Vector<Float> xPositions = new Vector<Float>();
    /**
     * Maps a relative bar position, as a string, to the formatted date of each bar whose date key
     * differs from the bar before it.
     */
    private final HashMap<String, String> markers = new HashMap<String, String>();
    private final Paint paint = new Paint();

    /**
     * While dragging, lastX advances only by whole bar spacings; downX and downY keep the press
     * point for tap detection.
     */
    private float lastX = 0, downX = 0, downY = 0;
    private boolean scrolling = false;
    private final GestureDetector gestures;

    /**
     * A null indicator vector leaves the chart with no panels, and onDraw then paints only the
     * background.
     */
    public TaView(Context context, Vector<TaIdctSetting> indicators, QuoteRequestQueue dataManager, SharedPreferences prefs) {
        super(context);
        this.activity = (Activity) context;
        this.dataManager = dataManager;
        this.prefs = prefs;
        if (indicators != null) {
            for (TaIdctSetting setting : indicators) {
                panels.add(createChart(setting.getName(), setting.getWeight()));
                weights.add(setting.getWeight());
            }
        }
        // Only long presses are taken from the detector; onTouchEvent feeds it every event before
        // its own handling.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press turns tracking on without consulting the provider's tracking mode,
                // and places the cursor at the press point.
                if (provider != null && provider.isLongPressTrackEnabled() && !tracking) {
                    tracking = true;
                    moveCursor(e.getX());
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // painters
    // ---------------------------------------------------------------------------------------

    /** The painter of an indicator key; keys without a painter here get the panel's default. */
    private IndicatorChart createChart(String key, int weight) {
        Context context = activity;
        IndicatorChart chart;
        if ("TA_IDCT_K_CHART".equals(key)) {
            chart = new CandlestickChart(context, prefs);
        } else if ("TA_IDCT_CRITICAL_K_CHART".equals(key)) {
            chart = new CriticalKChart(context, prefs);
        } else if ("TA_IDCT_BBAND_CHART".equals(key)) {
            chart = new BollingerBandChart(context, prefs);
        } else if ("TA_IDCT_VOL_CHART".equals(key)) {
            chart = new VolumeChart(context, prefs);
        } else if ("TA_IDCT_KD_CHART".equals(key)) {
            chart = new KdChart(context, prefs);
        } else if ("TA_IDCT_MACD_CHART".equals(key)) {
            chart = new MacdChart2(context, prefs);
        } else if ("TA_IDCT_BIAS_CHART".equals(key)) {
            chart = new BiasChart(context, prefs);
        } else if ("TA_IDCT_WMSR_CHART".equals(key)) {
            chart = new WmsrChart(context, prefs);
        } else if ("TA_IDCT_MTM_CHART".equals(key)) {
            chart = new MtmChart(context, prefs);
        } else if ("TA_IDCT_OI_CHART".equals(key)) {
            chart = new OiChart(context, prefs);
        } else if ("TA_IDCT_FOREIGN_BUY_SELL_CHART".equals(key) || "TA_IDCT_INVESTMENT_BUY_SELL_CHART".equals(key)
                || "TA_IDCT_DEALER_BUY_SELL_CHART".equals(key) || "TA_IDCT_FINANCE_BUY_SELL_CHART".equals(key)
                || "TA_IDCT_FINANCEBILL_BUY_SELL_CHART".equals(key)) {
            chart = new BuySellChart(context, key);
        } else if ("TA_IDCT_FINANCE_REMAIN_CHART".equals(key) || "TA_IDCT_FINANCEBILL_REMAIN_CHART".equals(key)
                || "TA_IDCT_INDEX_MARGIN_REMAIN_CHART".equals(key)) {
            chart = new RemainChart(context, key);
        } else if ("TA_IDCT_TRUST_RATIO_CHART".equals(key)) {
            chart = new TrustRatioChart(context);
        } else if ("TA_IDCT_OFS_CHART".equals(key) || "TA_IDCT_OFS_RATIO_CHART".equals(key)) {
            chart = new RatioChart(context, key);
        } else if ("TA_IDCT_EVERUNION_KD_LONG_CHART".equals(key)) {
            chart = new LongKdChart(context, prefs);
        } else if ("TA_IDCT_EVERUNION_KD_SHORT_CHART".equals(key)) {
            chart = new ShortKdChart(context, prefs);
        } else if ("TA_IDCT_EVERUNION_MACD_CHART".equals(key)) {
            chart = new MacdChart(context);
        } else if (weight >= 2) {
            chart = new CandlestickChart(context, prefs);
        } else {
            chart = new VolumeChart(context, prefs);
        }
        // Each painter reads colours, alignment and modes back from this view through
        // ChartSettings.
        chart.setSettings(this);
        return chart;
    }

    /**
     * Wires a painter to this view and, once a series is loaded, gives it the current series,
     * history and subscription; with no series it gets no data yet.
     */
    private void bindPanel(IndicatorChart chart) {
        chart.setSettings(this);
        if (series != null) {
            chart.setData(series, history, subscription);
        }
    }

    // ---------------------------------------------------------------------------------------
    // host calls
    // ---------------------------------------------------------------------------------------

    public void setCallbacks(TaViewProvider provider, TaViewListener listener) {
        // Either may be null; every use checks for this, and ChartSettings then falls back to
        // fixed colour sets and alignment 1.
        this.provider = provider;
        this.listener = listener;
    }

    /**
     * Forgets the shown series and resets scroll and cursor but loads nothing; start5, restart or
     * a later onSymbolUpdate loads the new symbol.
     */
    public void setSymbol(byte type, String code) {
        productType = type;
        productCode = code;
        scrollOffset = 0;
        cursor = -1;
        series = null;
    }

    /** Re-reads the host's modes and every painter's stored parameters. */
    public void reloadSettings() {
        // This overwrites any tracking state set by toggleTracking or a long press with the host's
        // setting.
        if (provider != null) {
            tracking = provider.isTrackingEnabled();
        }
        for (IndicatorChart chart : panels) {
            chart.setSettings(this);
            chart.onInit();
        }
        updateRange();
        postInvalidate();
    }

    /** Starts showing the symbol's series of the current data type. */
    public void start5() {
        // Unlike restart, this also tells the listener that a refresh started and which data type
        // is shown.
        running = true;
        if (listener != null) {
            listener.onRefresh();
            listener.setDataType(dataType);
        }
        loadSeries();
    }

    public void restart() {
        running = true;
        loadSeries();
    }

    public void stop() {
        running = false;
        if (series != null) {
            series.stop();
        }
    }

    public void setDataType(int index) {
        // Re-selecting the shown type does nothing once a series is loaded; before that, the same
        // type loads again.
        if (index == dataType && series != null) {
            return;
        }
        dataType = index;
        scrollOffset = 0;
        cursor = -1;
        // Clearing series makes the next loadSeries count as a change, so onSymbolChanged fires
        // for the new period.
        series = null;
        if (listener != null) {
            listener.onRefresh();
            listener.setDataType(index);
        }
        if (running) {
            loadSeries();
        }
    }

    /** Shows indicatorName on panel index. */
    public void setIdct(int index, String indicatorName) {
        // Panel indices out of range are ignored.
        if (index < 0 || index >= panels.size()) {
            return;
        }
        // The new painter inherits the panel's weight, so the height split stays the same;
        // layoutPanels then gives it its bounds.
        IndicatorChart chart = createChart(indicatorName, weights.get(index));
        bindPanel(chart);
        panels.set(index, chart);
        layoutPanels();
        updateRange();
        postInvalidate();
    }

    /**
     * Shows indicatorName on panel index; when another panel already shows it, the two panels
     * trade their indicators.
     */
    public void switchIdct(int index, String indicatorName) {
        if (index < 0 || index >= panels.size()) {
            return;
        }
        // If another panel already shows the indicator, that panel first takes this panel's
        // current key, then this panel takes the requested one; for example, panels A and B with B
        // requested on panel 0 become B and A. Only the first match is swapped.
        for (int i = 0; i < panels.size(); i++) {
            if (i != index && indicatorName.equals(panels.get(i).key)) {
                String current = panels.get(index).key;
                setIdct(i, current);
                break;
            }
        }
        setIdct(index, indicatorName);
    }

    /** Turns the tracking cursor on or off. */
    public void toggleTracking() {
        tracking = !tracking;
        if (!tracking) {
            // Leaving tracking drops the cursor, so onDraw goes back to describing the newest
            // visible bar.
            cursor = -1;
        }
        postInvalidate();
    }

    // ---------------------------------------------------------------------------------------
    // quote updates
    // ---------------------------------------------------------------------------------------

    public void onQuoteUpdate(MapRequest quote) {
        // The quote itself is not read; any update while running just recomputes the range and
        // redraws.
        if (running) {
            refreshData();
        }
    }

    public void onSymbolUpdate(byte type, String code) {
        if (!running) {
            return;
        }
        // Without a loaded series the update triggers a full load; otherwise it only refreshes the
        // range.
        if (series == null) {
            loadSeries();
        } else {
            refreshData();
        }
    }

    /** History of data type index arrived for the symbol. */
    public void onPriceUpdate(byte type, String code, int index) {
        // The arriving index is compared with the normalised data type, so restored type 11
        // reloads when history of type 1 arrives.
        if (running && index == normalizeIndex(dataType)) {
            loadSeries();
        }
    }

    public void onDataChanged(ExtendedRequest ext) {
        if (!running) {
            return;
        }
        // Rebinding hands every painter the current data again without fetching it from the queue.
        for (IndicatorChart chart : panels) {
            bindPanel(chart);
        }
        updateRange();
        postInvalidate();
    }

    private void refreshData() {
        // When the host asks, new data jumps back to the newest bar; otherwise the scroll position
        // is kept, as clamped by updateRange.
        if (provider != null && provider.shouldClearSurface()) {
            scrollOffset = 0;
        }
        updateRange();
        postInvalidate();
    }

    /**
     * Types above 9 are the restored series; isAdjusted uses the same test.
     */
    private static boolean isExtendedIndex(int index) {
        return index > 9;
    }

    /** Restored types 10 to 12 read the day, week and month series. */
    private static int normalizeIndex(int index) {
        return isExtendedIndex(index) ? index - 10 : index;
    }

    private void loadSeries() {
        // Nothing loads without a queue or before a symbol is set, and series then stays as it
        // was.
        if (dataManager == null || productCode == null) {
            return;
        }
        int period = normalizeIndex(dataType);
        // history and subscription are replaced on every load, but changed compares only the
        // series object, by reference.
        QuoteSeries loaded = dataManager.getHistory(productType, productCode, period);
        history = dataManager.getBasicInfo(productType, productCode, period);
        subscription = dataManager.getDividend(productType, productCode);
        boolean changed = loaded != series;
        series = loaded;
        // Painters get the new data before updateRange sends them the window over it.
        for (IndicatorChart chart : panels) {
            bindPanel(chart);
        }
        updateRange();
        if (changed && series != null && listener != null) {
            listener.onSymbolChanged(series);
        }
        postInvalidate();
    }

    // ---------------------------------------------------------------------------------------
    // layout and range
    // ---------------------------------------------------------------------------------------

    private int barSpacing() {
        // The shared tickThickness is a floor, and the provider's width wins only when it is
        // larger; with tickThickness 10, a provider width of 8 gives 10 and 14 gives 14.
        int spacing = tickThickness;
        if (provider != null && provider.getTickWidth() > spacing) {
            spacing = provider.getTickWidth();
        }
        // At least 1, because visibleCount, moveCursor and scrollBy divide by the spacing.
        return Math.max(1, spacing);
    }

    private int textSize() {
        return TaChartConstants.scaleFontSize(activity, 11);
    }

    /** Height of the date row under the panels. */
    private int dateRowHeight() {
        // Matches the height of the panel header row that tapAt tests.
        return textSize() + 6;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Panel bounds and the visible window both depend on the size, so both are rebuilt on
        // every resize.
        layoutPanels();
        updateRange();
    }

    /** Splits the height above the date row among the panels by weight. */
    private void layoutPanels() {
        int total = 0;
        for (Integer weight : weights) {
            // Weights below 1 count as 1, so total is 0 only with no panels; for example, weights
            // 3, 1 and 1 over 500 px give panels of 300, 100 and 100 px.
            total += Math.max(1, weight);
        }
        if (total == 0) {
            return;
        }
        int height = getHeight() - dateRowHeight();
        float top = 0;
        for (int i = 0; i < panels.size(); i++) {
            // top carries the previous bottom as a float, so rounding leaves no gap between
            // panels.
            float bottom = top + height * (float) Math.max(1, weights.get(i)) / total;
            panels.get(i).setBounds(0, top, getWidth(), bottom);
            top = bottom;
        }
    }

    private int visibleCount() {
        // The number of whole bars that fit the width, at least 1; for example, 1080 px at spacing
        // 10 gives 108.
        return Math.max(1, getWidth() / barSpacing());
    }

    /** Works out the visible bars, their x positions and the date-change markers. */
    private void updateRange() {
        int count = (series == null) ? 0 : series.getCount();
        xPositions.clear();
        markers.clear();
        if (count == 0) {
            startIndex = -1;
            endIndex = -1;
        } else {
            int visible = visibleCount();
            // Clamps scrollOffset so the window never runs past the oldest bar: with 500 bars and
            // 108 visible the offset is at most 392, and with fewer bars than fit, count - visible
            // is negative and the offset becomes 0.
            scrollOffset = Math.max(0, Math.min(scrollOffset, count - visible));
            // For example, 500 bars and 108 visible with offset 0 give endIndex 499 and startIndex
            // 392; offset 392 gives 107 and 0.
            endIndex = count - 1 - scrollOffset;
            startIndex = Math.max(0, endIndex - visible + 1);
            int spacing = barSpacing();
            long lastKey = -1;
            for (int i = startIndex; i <= endIndex; i++) {
                // Each bar sits at the centre of its slot: at spacing 10, relative position 0 is
                // at x 5 and position 1 at x 15.
                xPositions.add(spacing * (i - startIndex) + spacing / 2f);
                long key = dateKey(series.getNumericValue(i, 32));
                // The first visible bar is never marked, because lastKey starts at -1.
                if (lastKey != -1 && key != lastKey) {
                    markers.put("" + (i - startIndex), series.formatValue(i, 32));
                }
                lastKey = key;
            }
            // Keeps the tracking cursor on a visible bar after the window shrinks.
            if (cursor > endIndex - startIndex) {
                cursor = endIndex - startIndex;
            }
        }
        for (IndicatorChart chart : panels) {
            chart.setValues(xPositions, markers);
            if (series != null) {
                // applyRange runs only with a series; without one, painters still get the emptied
                // positions and markers.
                chart.applyRange(startIndex, endIndex, count, count > 0, false);
            }
        }
    }

    /** Bars with a time (yyyyMMddHHmmss) change day by day, day bars (yyyyMMdd) month by month. */
    static long dateKey(double value) {
        long v = (long) value;
        // Values with nine or more digits are treated as date and time and lose their last six
        // digits, while shorter ones lose their last two; equal keys therefore share a day or a
        // month.
        return (v >= 100000000L) ? v / 1000000L : v / 100L;
    }

    // ---------------------------------------------------------------------------------------
    // drawing
    // ---------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is painted even when there is nothing else to draw.
        canvas.drawColor(getBackgroundColor());
        if (series == null || panels.isEmpty()) {
            return;
        }
        boolean hasBars = series.getCount() > 0 && !xPositions.isEmpty();
        // Every panel draws its passes in this order, so later passes (axis, overlay, markers) sit
        // on top of the bars, and the grey line closes each panel at its bottom.
        for (IndicatorChart chart : panels) {
            chart.drawBackground(canvas);
            chart.drawMain(canvas);
            if (provider != null && provider.isDrawEnabled()) {
                chart.drawForeground(canvas);
            }
            chart.drawAxis(canvas);
            chart.drawOverlay(canvas);
            chart.drawMarkers(canvas);
            paint.reset();
            paint.setColor(Color.GRAY);
            canvas.drawLine(chart.getLeft(), chart.getBottomValue(), chart.getRight(), chart.getBottomValue(), paint);
        }
        // Tooltips, cursor and dates need at least one visible bar, since they index xPositions
        // and the series by relative position.
        if (!hasBars) {
            return;
        }
        // The described bar is the cursor's while tracking has one, otherwise the newest visible
        // bar; both are relative to startIndex.
        int shown = (tracking && cursor >= 0) ? cursor : endIndex - startIndex;
        for (IndicatorChart chart : panels) {
            chart.drawTooltip(canvas, shown);
        }
        if (tracking && cursor >= 0) {
            for (IndicatorChart chart : panels) {
                chart.drawCursorLine(canvas, cursor);
                // xPositions.get(cursor) stays in range because updateRange clamps cursor to the
                // visible window.
                if (provider != null && provider.isCrosshairEnabled()) {
                    chart.drawPointLabel(canvas, cursor, xPositions.get(cursor));
                }
            }
        }
        drawDates(canvas, shown);
    }

    /** The first visible bar's date on the left, the shown bar's date on the right. */
    private void drawDates(Canvas canvas, int shown) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize());
        float y = getHeight() - 3;
        canvas.drawText(series.formatValue(startIndex, 32), 2, y, paint);
        // shown is relative, so startIndex is added to reach the series row.
        String last = series.formatValue(startIndex + shown, 32);
        // Right-aligned with a 2 px margin by measuring the text first.
        canvas.drawText(last, getWidth() - paint.measureText(last) - 2, y, paint);
    }

    public Bitmap getBitmap() {
        // Both sizes are at least 1 because Bitmap.createBitmap rejects a zero width or height, as
        // a view has before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The chart under a title row, with the host style's logo. */
    public Bitmap renderSnapshot(String title) {
        // The title row is twice the text size high, and the title's baseline sits at 70 percent
        // of it.
        int titleHeight = textSize() * 2;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()) + titleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getBackgroundColor());
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize() * 1.2f);
        canvas.drawText(title == null ? "" : title, 4, titleHeight * 0.7f, paint);
        // The chart is drawn below the title row, and the style's logo is then drawn onto the
        // combined bitmap.
        canvas.drawBitmap(getBitmap(), 0, titleHeight, null);
        if (provider != null && provider.getBackgroundStyle() != null) {
            provider.getBackgroundStyle().drawLogo(getContext(), bitmap);
        }
        return bitmap;
    }

    /** Open, close, high, low and volume of bar position into the host's text views. */
    public void bindTrackDetail(QuotePageViewFragment.TaTrackDetailTextViewHolder holder, int position) {
        // position is an absolute series row, unlike cursor; rows outside the series are ignored.
        if (holder == null || series == null || position < 0 || position >= series.getCount()) {
            return;
        }
        // Restored types format prices through formatRate, other types through formatValue.
        boolean adjusted = isAdjusted();
        if (holder.m_tvOpen != null) holder.m_tvOpen.setText(format(position, 9, adjusted));
        if (holder.m_tvClose != null) holder.m_tvClose.setText(format(position, 3, adjusted));
        if (holder.m_tvHigh != null) holder.m_tvHigh.setText(format(position, 10, adjusted));
        if (holder.m_tvLow != null) holder.m_tvLow.setText(format(position, 11, adjusted));
        // Volume always goes through formatValue, with the field chosen by whether the series is
        // extended.
        if (holder.m_tvVol != null) holder.m_tvVol.setText(series.formatValue(position, series.isExtended() ? 34 : 2));
    }

    private String format(int row, int field, boolean adjusted) {
        return adjusted ? series.formatRate(row, field) : series.formatValue(row, field);
    }

    // ---------------------------------------------------------------------------------------
    // touch
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first, so a held press can become a long press.
        gestures.onTouchEvent(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = x;
                downY = event.getY();
                scrolling = false;
                // In tracking mode the press itself moves the cursor, and no scrolling happens for
                // the whole gesture.
                if (tracking) {
                    moveCursor(x);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    moveCursor(x);
                } else {
                    scrollBy(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    scrolling = false;
                    if (listener != null) {
                        listener.onScrollState(ScrollType.SCROLL_END);
                    }
                } else if (Math.abs(x - downX) < barSpacing() && !tracking) {
                    tapAt(downX, downY);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag clears scrolling without reporting SCROLL_END.
                scrolling = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Dragging right shows older bars, left newer ones, one bar per bar spacing moved. */
    private void scrollBy(float x) {
        if (series == null || series.getCount() == 0) {
            return;
        }
        int spacing = barSpacing();
        // Only whole bars count, and the cast truncates toward zero; with spacing 10, a 37 px move
        // scrolls 3 bars and lastX advances 30 px, keeping the 7 px for the next move.
        int bars = (int) ((x - lastX) / spacing);
        if (bars == 0) {
            return;
        }
        lastX += bars * spacing;
        // SCROLL_START is reported once per drag, even when the window is already at an edge and
        // cannot move.
        if (!scrolling) {
            scrolling = true;
            if (listener != null) {
                listener.onScrollState(ScrollType.SCROLL_START);
            }
        }
        int max = Math.max(0, series.getCount() - visibleCount());
        // Dragging right adds to the offset and so hides newer bars; the result is clamped between
        // 0 and the oldest full window.
        int offset = Math.max(0, Math.min(max, scrollOffset + bars));
        if (offset == scrollOffset) {
            return;
        }
        scrollOffset = offset;
        updateRange();
        if (listener != null) {
            // The left edge is the oldest window and the right edge the newest bar; each is
            // reported only when the offset actually moved onto it.
            if (offset == max) {
                listener.onScrollState(ScrollType.SCROLL_LEFT_EDGE);
            } else if (offset == 0) {
                listener.onScrollState(ScrollType.SCROLL_RIGHT_EDGE);
            }
        }
        postInvalidate();
    }

    private void moveCursor(float x) {
        if (xPositions.isEmpty()) {
            return;
        }
        // Picks the bar slot under x, clamped to the visible bars; at spacing 10, x 57 is slot 5,
        // and a touch right of the last bar picks the last one.
        int index = Math.max(0, Math.min(xPositions.size() - 1, (int) (x / barSpacing())));
        // The listener and the redraw fire only when the slot changes.
        if (index == cursor) {
            return;
        }
        cursor = index;
        if (listener != null) {
            // The listener gets the absolute series row and whether the touch lies in the left
            // half of the view.
            listener.onCursorMoved(startIndex + index, x < getWidth() / 2f);
        }
        postInvalidate();
    }

    /** A tap on a panel's header row asks the host to choose that panel's indicator. */
    private void tapAt(float x, float y) {
        for (int i = 0; i < panels.size(); i++) {
            IndicatorChart chart = panels.get(i);
            int top = chart.top;
            // The header row is the top textSize() + 6 pixels of a panel; the first matching panel
            // wins, and taps below the header do nothing.
            if (y >= top && y < top + textSize() + 6 && x >= chart.getLeft() && x <= chart.getRight()) {
                int[] location = new int[2];
                getLocationOnScreen(location);
                // Panel bounds are shifted by the view's position on screen, so the listener
                // receives screen coordinates.
                Rect rect = new Rect(chart.getLeft() + location[0], chart.top + location[1],
                        chart.getRight() + location[0], chart.getBottom() + location[1]);
                if (listener != null) {
                    listener.onChartTapped(i, chart.key, rect);
                }
                return;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // IndicatorChart.ChartSettings
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean hasHeader() {
        // Painters keep a header row only when the provider asks for labels; with no provider
        // there is none.
        return provider != null && provider.isLabelVisible();
    }

    @Override
    public boolean isLive() {
        // Live only when the loaded history reports real time; false before anything has loaded.
        return history != null && history.isRealtime();
    }

    @Override
    public boolean isAdjusted() {
        return isExtendedIndex(dataType);
    }

    /** Restore weights exist for the day, week and month series. */
    @Override
    public boolean isReversed() {
        // True for types 0 to 2 and, through normalisation, for the restored types 10 to 12.
        return normalizeIndex(dataType) <= 2;
    }

    @Override
    public int[] getDefaultColors() {
        // Each colour set maps to a differently named provider colour; without a provider, fixed
        // TaChartConstants sets are used.
        return provider != null ? provider.getUnchangedColors() : TaChartConstants.blueShadeColors;
    }

    @Override
    public int[] getLineColors() {
        return provider != null ? provider.getUpColors() : TaChartConstants.blueShadeColors;
    }

    @Override
    public int[] getVolumeColors() {
        return provider != null ? provider.getFlatColors() : TaChartConstants.navyColors;
    }

    @Override
    public int[] getBarColors() {
        return provider != null ? provider.getDownColors() : TaChartConstants.tealColors;
    }

    /** 0 labels the value axes at the right edge (landscape), 1 at the left edge. */
    @Override
    public int getAlignment() {
        return (provider != null && provider.isOverlayEnabled()) ? 0 : 1;
    }

    private int getBackgroundColor() {
        return provider != null ? provider.getBackgroundColor() : Color.BLACK;
    }
}
