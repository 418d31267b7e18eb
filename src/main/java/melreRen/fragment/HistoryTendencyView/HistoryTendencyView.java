/*
 * Shows a tendency chart of one symbol's tick history. loadData fetches the quote, tick history,
 * market status and session times from the QuoteRequestQueue. It then builds a fresh
 * HistoryTendencyTextureView in the chart container and hands it that data along with computed
 * segment marks. A thread started by startRefresh keeps asking the texture view to redraw while
 * holding this view's monitor, until stopRefresh clears the flag. refreshData and onQuoteUpdate
 * act only on pushes for the symbol the DataSource names. Three anonymous adapters route chart and
 * helper queries back to the DataSource and ViewCallback, so bindSources has to run before
 * loadData.
 */
package melreRen.fragment.HistoryTendencyView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import app.model.OffsetTable;
import app.model.ToggleState;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIView;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.QuotePageViewFragment;

/**
 * Container view that owns the chart, its helper and the header and bottom text views, and
 * synchronizes on itself to coordinate with its refresh thread.
 */
public class HistoryTendencyView extends MBkUIView {

    /**
     * Host-supplied settings; the market code and symbol code returned here decide which pushed
     * updates refreshData and onQuoteUpdate accept.
     */
    public interface DataSource {
        byte getMarketCode();

        String getSymbolCode();

        int getMarketType();

        OffsetTable getSessionRanges();

        boolean isZoomed();

        boolean isLocked();

        boolean isReady();

        QuotePageViewFragment.PageInfo getTickInfo(boolean isTickX);

        int[] getGridSize();

        boolean hasPendingData();

        double getBottomMargin();

        double getTextSize();
    }

    /**
     * Host notifications: onRefresh comes through the handler's MSG_REFRESH case, onReset and
     * onDrawStateChanged come from the texture view callback below.
     */
    public interface ViewCallback {
        void onReset();

        void onRefresh();

        void onDrawStateChanged(boolean isActive);
    }

    /**
     * The only message code the handler acts on; any other code goes to the default Handler
     * handling.
     */
    private static final int MSG_REFRESH = 6005;
    private Context context = null;
    private  QuoteRequestQueue quoteProvider = null;
    private  SymbolQuote currentQuote = null;
    private QuoteSeries tickHistory = null;
    private ToggleState marketState = null;

    /**
     * sessionRanges is the full session table from the provider, while tradingTimes is the table
     * the chart and the minute sum use, narrowed by applySessionRange.
     */
    private OffsetTable sessionRanges;
    private OffsetTable tradingTimes = null;
    private RelativeLayout tipLayout = null;
    private TextView highText = null;
    private TextView lowText = null;
    private TextView openText = null;
    private TextView closeText = null;
    private ConstraintLayout bottomPanel = null;
    private TextView volumeText = null;
    private TextView valueText = null;
    private TextView rateText = null;
    private LinearLayout chartContainer = null;
    private HistoryTendencyTextureView chartView = null;
    private HistoryTendencyView2 chartHelper = null;
    /**
     * lastClose, refPrice, symbolName and statusFlag cache the last values read so refreshData can
     * tell whether the market state counter moved.
     */
    private double lastClose = 0;
    private double refPrice;
    private String symbolName = "";
    private int statusFlag = 0;

    private boolean running = false;

    private DataSource dataSource = null;
    private ViewCallback viewCallback = null;

    private int viewMode = 0;
    /**
     * Index 2 falls to the else branch of applySessionRange, so by default every session is kept.
     */
    private int sessionIndex = 2;
    private TendencyMarks segmentList = new TendencyMarks();

    /**
     * Reused across getBitmap calls; each call recycles the previous bitmap first.
     */
    private Bitmap snapshot = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    if (viewCallback != null) {
                        viewCallback.onRefresh();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * The helper is created once here and shared with every chart view that rebuildChart creates
     * later.
     */
    public HistoryTendencyView(Context context, QuoteRequestQueue provider) {
        super(context);
        this.context = context;
        this.quoteProvider = provider;

        chartHelper = new HistoryTendencyView2(context);

        init();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.historyTendencyView;
    }

    // Extracts the segment key from an encoded time value, depending on the market type.
    private int toMinuteKey(long timeVal) {
        // Example: for market type 0, 1234567 / 10000 gives 123; for type 6, 1234567890 / 1000000
        // is 1234 and % 100 gives 34. Any other market type returns 0, so all ticks share one key.
        switch (dataSource.getMarketType()) {
            case 0:
                return (int) (timeVal / 10000L);
            case 6:
                return (int) ((timeVal / 1000000L) % 100L);
        }
        return 0;
    }

    /**
     * Number of ticks in the visible window. Type 0 uses the grid cell count; type 6 multiplies it
     * by whole session hours, e.g. grid 4x6 = 24 and 330 minutes gives 330 / 60 = 5, so 120. Other
     * types give 0.
     */
    private int computeTickCount() {
        int tts = dataSource.getGridSize()[0] * dataSource.getGridSize()[1];
        int fc = dataSource.getMarketType();
        int tm = totalSessionMinutes();
        switch (fc) {
            case 0:
                return tts;
            case 6:
                return tm / 60 * tts;
        }
        return 0;
    }

    /**
     * Adds up session lengths in minutes from tradingTimes, which loadData must have set. Example:
     * on 1260, off 150 becomes 1590, adding 330.
     */
    private int totalSessionMinutes() {
        int sum = 0;
        for (int i = 0; i < tradingTimes.count; i++) {
            int on = tradingTimes.keys[i];
            int off = tradingTimes.values[i];
            // a session ending past midnight wraps into the next day
            if (off < on) {
                off += 1440;
            }
            sum += off - on;
        }
        return sum;
    }

    /**
     * Narrows tradingTimes to the chosen session before replacing any previous chart view with a
     * new one wired to this view's display options and callback.
     */
    private void rebuildChart() {
        applySessionRange( sessionIndex);

        chartContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        chartView = new HistoryTendencyTextureView(context,  chartHelper, quoteProvider);
        chartView.setListeners(textureDataSource, textureCallback);
        chartContainer.addView(chartView,  params);
    }

    /**
     * For index 0 or 1, keeps only that one session when the table has at least two; with fewer
     * sessions, or any other index, the whole table is copied. Returns without change if the
     * provider gave no sessions.
     */
    private void applySessionRange(int rangeIdx) {
        if (sessionRanges == null) {
            return;
        }
        int[] newKeys = new int[1];
        int[] newValues = new int[1];
        if (rangeIdx == 0) {
            if (sessionRanges.count < 2) {
                tradingTimes.copyFrom(sessionRanges);
                return;
            }
            newKeys[0] = sessionRanges.keys[rangeIdx];
            newValues[0] = sessionRanges.values[rangeIdx];
            tradingTimes.setEntries( 1, newKeys, newValues);
        } else if (rangeIdx == 1) {
            if (sessionRanges.count < 2) {
                tradingTimes.copyFrom(sessionRanges);
                return;
            }
            newKeys[0] = sessionRanges.keys[rangeIdx];
            newValues[0] = sessionRanges.values[rangeIdx];
            tradingTimes.setEntries( 1, newKeys, newValues);
        } else {
            tradingTimes.copyFrom(sessionRanges);
        }
    }

    /**
     * Rebuilds segment marks over the last computeTickCount ticks under the same lock as the
     * refresh thread. Example: 300 ticks and span 120 give start 180 and end 299.
     */
    private void updateSegments() {
        int start;
        int end;
        synchronized (this) {
            if (dataSource == null) {
                return;
            }
            if (tickHistory == null) {
                return;
            }
            int span = computeTickCount();
            int total = tickHistory.getCount();
            start = total - span;
            end = total - 1;
            segmentList.clear();
            segmentList.setRange(start, end);
            for (int i = start; i < end; i++) {
                // Field 32 of each tick holds the encoded time. Comparing tick i+1 with tick i
                // marks index i whenever the key changes, and the first index is always marked.
                // The label is the later tick's key.
                int curMinute = toMinuteKey((long) tickHistory.getNumericValue(i + 1, 32));
                int prevMinute = toMinuteKey((long) tickHistory.getNumericValue(i, 32));
                if (curMinute != prevMinute || i == start) {
                    TendencyItem mark = new TendencyItem();
                    mark.index = i;
                    mark.label = String.valueOf(curMinute);
                    segmentList.addMark(mark);
                }
            }
        }
    }

    /**
     * Ignores pushes for any other market or symbol. Under the lock it rereads the cached quote
     * values and the market phase, and passes true to updateDrawer only when the status counter
     * changed. chartView must already exist, so loadData has to have run.
     */
    public void refreshData(byte marketCode, String symbolCode) {
        boolean stateChanged = false;
        if (dataSource == null) {
            return;
        }
        if (marketCode != dataSource.getMarketCode() || !symbolCode.equals(dataSource.getSymbolCode())) {
            return;
        }
        synchronized (this) {
            if (currentQuote != null) {
                double newClose = currentQuote.getValue(43);
                if (lastClose != newClose) {
                    lastClose = newClose;
                }
                String newName = currentQuote.getNoTradeMessage();
                if (!symbolName.equals(newName)) {
                    symbolName = newName;
                }
                double refVal = currentQuote.getValue(3);
                // When field 3 is below 0.001, that is zero or unset, the reference price falls
                // back to field 9.
                if (refVal < 0.001D) {
                    refVal = currentQuote.getValue(9);
                }
                if (refPrice != refVal) {
                    refPrice = refVal;
                }
            }
            if (marketState != null) {
                if (chartView.drawMode != marketState.phase) {
                    chartView.drawMode = marketState.phase;
                }
                if (statusFlag != marketState.counter) {
                    stateChanged = true;
                    statusFlag = marketState.counter;
                }
            }
            chartView.updateDrawer(stateChanged);
        }
    }

    /**
     * Order matters here: the session tables must be fetched before rebuildChart, the chart must
     * exist before drawMode is set, and segments need tickHistory and tradingTimes before setData.
     * The bottom padding is the scaled margin plus 10 pixels.
     */
    public void loadData() {
        if (dataSource != null || chartView != null) {
            bottomPanel.setPadding(0, 0, 0, ScreenAdapter.getInstance(context).scaleY(dataSource.getBottomMargin()) + 10);
            currentQuote = quoteProvider.getData(dataSource.getMarketCode(), dataSource.getSymbolCode());
            tickHistory = quoteProvider.getHistory(dataSource.getMarketCode(), dataSource.getSymbolCode(), dataSource.getMarketType());
            marketState = quoteProvider.getMarketStatus(dataSource.getMarketCode(), dataSource.getSymbolCode());
            sessionRanges = quoteProvider.getSectionTime(dataSource.getMarketCode(), dataSource.getSymbolCode());
            tradingTimes = dataSource.getSessionRanges();

            rebuildChart();

            if (currentQuote != null) {
                lastClose = currentQuote.getValue(43);
                refPrice = currentQuote.getValue(3);
                symbolName = currentQuote.getNoTradeMessage();
            }
            if (marketState != null) {
                statusFlag = marketState.counter;
                chartView.drawMode = marketState.phase;
            }
            updateSegments();
            chartView.setData(currentQuote, tickHistory, marketState, tradingTimes, segmentList);
            startRefresh();
        }
    }

    /**
     * Each call starts another loop thread. It draws while holding the monitor, then waits 50 ms
     * after a draw, 500 ms for market code 1, and otherwise 200 ms. wait releases the monitor, so
     * updateSegments and refreshData can run in between. Exceptions are logged and the loop
     * continues.
     */
    public void startRefresh() {
        running = true;
        chartView.updateSize();
        new Thread() {
            public void run() {
                while (running) {
                    synchronized (HistoryTendencyView.this) {
                        try {
                            boolean isDrawn = chartView.refreshIfReady();
                            int sleepMs;
                            if (isDrawn) {
                                sleepMs = 50;
                            } else if (dataSource != null
                                    && (dataSource.getMarketCode() == 1
                                    || dataSource.getMarketCode() == 1)) {
                                sleepMs = 500;
                            } else {
                                sleepMs = 200;
                            }
                            HistoryTendencyView.this.wait(sleepMs);
                        } catch (Exception e) {
                            DebugLog.logException("RDLog:", e);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * The loop only sees the cleared flag after its current wait ends, which takes at most 500 ms.
     */
    public void stopRefresh() {
        running = false;
        chartView.stopDrawing();
    }

    /**
     * Must precede loadData, which reads dataSource. This also gives the helper its callback so it
     * can query tick count and text size.
     */
    public void bindSources(DataSource ds, ViewCallback vc) {
        this.dataSource = ds;
        this.viewCallback = vc;
        this.chartHelper.setConfig(helperCallback);
    }

    /**
     * Segments are recomputed before the chart refreshes so that new ticks get their marks;
     * eventType is not consulted.
     */
    public void onQuoteUpdate(byte marketCode, String symbolCode, int eventType) {
        if (dataSource != null) {
            if (marketCode != dataSource.getMarketCode() ||
                    !symbolCode.equals(dataSource.getSymbolCode())) {
                return;
            }
            updateSegments();
            chartView.refreshData();
        }
    }

    /**
     * Each chart query is answered by a DataSource method taken in order: long-press follows
     * isZoomed, pinch follows isLocked, and the default font size returns getBottomMargin.
     */
    HistoryTendencyTextureView.DisplayOptions textureDataSource = new HistoryTendencyTextureView.DisplayOptions() {
        @Override
        public boolean isReady() {
            return dataSource.isReady();
        }

        @Override
        public boolean isLongPressEnabled() {
            return dataSource.isZoomed();
        }

        @Override
        public boolean isPinchEnabled() {
            return dataSource.isLocked();
        }

        @Override
        public double getDefaultFontSize() {
            return dataSource.getBottomMargin();
        }
    };

    /**
     * Forwards chart events to the host. onInvalidate refreshes the value, volume and rate texts
     * through the helper, and selection fills the high, low, open and close texts.
     */
    HistoryTendencyTextureView.Callback2 textureCallback = new HistoryTendencyTextureView.Callback2() {
        @Override
        public void onRefresh() {
            viewCallback.onReset();
        }

        @Override
        public void onCrosshairChanged(boolean isActive) {
            viewCallback.onDrawStateChanged(isActive);
        }

        @Override
        public void onInvalidate() {
            if (chartHelper != null) {
                chartHelper.showRange( valueText, volumeText, rateText);
            }
        }

        @Override
        public void onPointSelected(int idx, boolean selected) {
            if (chartHelper != null) {
                chartHelper.bindQuoteHeader(idx, highText, lowText, openText, closeText, selected);
            }
            if (selected) {
                // The extra header fields are fetched only while a point is selected, and the
                // value passed in that branch is therefore always true.
                QuotePageViewFragment.PageInfo info = dataSource.getTickInfo(selected);
                if (chartHelper != null && info != null) {
                    chartHelper.bindHeader(idx, info.firstText, info.secondText, info.thirdText, info.fourthText, info.fifthText);
                }
            }
        }
    };

    /**
     * The helper sees data as ready when ticks exist or more are pending. Its last index equals
     * the window tick count, and text size falls back to 12 before bindSources sets a DataSource.
     */
    private HistoryTendencyView2.TendencyConfig helperCallback = new HistoryTendencyView2.TendencyConfig() {
        @Override
        public boolean isReady() {
            return tickHistory != null
                    && (tickHistory.getCount() > 0 || dataSource.hasPendingData());
        }

        @Override
        public int getLastIndex() {
            return computeTickCount();
        }

        @Override
        public double getTextSize() {
            if (dataSource == null) {
                return 12.0D;
            }
            return dataSource.getTextSize();
        }
    };

    /**
     * Renders the current frame into a bitmap the size of this view. The previous snapshot is
     * recycled first, so a bitmap returned earlier must not be used after the next call.
     */
    public Bitmap getBitmap() {
        if (snapshot != null) {
            snapshot.recycle();
        }
        try {
            snapshot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            DebugLog.error("RDLOG", "e=" + e.toString());
        }
        chartView.drawFrame(true, snapshot);
        return snapshot;
    }

    /**
     * Login and connection events need no handling here; data arrives through loadData and the
     * push methods.
     */
    @Override
    protected void onLoggedIn() {
    }

    @Override
    protected void onLoginReset() {
    }

    @Override
    protected void onConnected() {
    }

    /**
     * The adapter passed in is replaced by the scaled instance. The tip layout is sized and then
     * hidden.
     */
    @Override
    protected void setTextSizeAndLayoutParams(ScreenAdapter adapter) {
        adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptView(tipLayout);
        adapter.adaptTextView((TextView) findViewById(R.id.tipTitleText));
        adapter.adaptTextView((TextView) findViewById(R.id.tipNoteText));
        tipLayout.setVisibility(View.GONE);
        adapter.adaptTextView(highText);
        adapter.adaptTextView(lowText);
        adapter.adaptTextView(openText);
        adapter.adaptTextView(closeText);
        adapter.adaptTextView(volumeText);
        adapter.adaptTextView(valueText);
        adapter.adaptTextView(rateText);
    }

    /**
     * Binds the layout's child views. Fields read by setTextSizeAndLayoutParams, loadData and the
     * callbacks stay null until this runs.
     */
    @Override
    protected void initViews(LayoutInflater inflater) {
        this.tipLayout = ((RelativeLayout) this.findViewById(R.id.tipLayout));
        this.highText = ((TextView) this.findViewById(R.id.highText));
        this.lowText = ((TextView) this.findViewById(R.id.lowText));
        this.openText = ((TextView) this.findViewById(R.id.openText));
        this.closeText = ((TextView) this.findViewById(R.id.closeText));
        this.bottomPanel = ((ConstraintLayout) this.findViewById(R.id.bottomPanel));
        this.volumeText = ((TextView) this.findViewById(R.id.volumeText));
        this.valueText = ((TextView) this.findViewById(R.id.valueText));
        this.rateText = ((TextView) this.findViewById(R.id.rateText));
        this.chartContainer = ((LinearLayout) this.findViewById(R.id.chartContainer));
    }

    /**
     * Nothing to wire; listeners are attached to each chart view in rebuildChart.
     */
    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
    }
}
