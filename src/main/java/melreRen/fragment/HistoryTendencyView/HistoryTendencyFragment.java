/*
 * Shows a history chart for one symbol named by a ChartDataSource, which is taken from the parent
 * fragment or host context. onDataReady and onDataReset register the symbol with quoteRepository
 * and cache its quote and its tendency table. They then post refreshTask, which retries until the
 * root view has a size and the table has rows, and then replaces the chart view. Later updates for
 * the same symbol either refresh the chart in place or, when the quote text at 102 has changed,
 * send message 6005, which reaches the listener as onChartRefresh. The chart reads its settings
 * through chartDataSource and reports back through chartListener.
 */
package melreRen.fragment.HistoryTendencyView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.QuotePageViewFragment;

import app.model.OffsetTable;

public class HistoryTendencyFragment extends MBkUIFragment {
    /**
     * Most chartDataSource methods call this interface without a null check, so it must stay
     * attached while the chart is running.
     */
    public static interface ChartDataSource {
        public byte getQuoteType();

        public String getSymbol();

        public boolean isRealtime();

        public boolean isLoaded();

        public boolean isUseAlt();

        public QuotePageViewFragment.PageInfo getQuotePage(boolean ourCurrent);

        public PriceRange getRange();
    }

    /**
     * Defaults for the chart values read by getBottomMargin and getTextSize.
     */
    public static class PriceRange {
        public Double labelTextSize = 8.0;
        public Double textSize = 12.0;
    }

    /**
     * onChartRefresh is triggered both by the chart and by message 6005.
     */
    public static interface ChartListener {
        public void onChartVisibility(boolean visible);

        public void onChartLoading();

        public void onChartRefresh();
    }

    /**
     * Runs refreshTask; like messageHandler, it uses the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    private OffsetTable tendencyData;
    private byte quoteType;
    private String symbolKey = "";
    /**
     * Last text read at 102 from symbolDetail; rebindChild compares new text against it to choose
     * between sending a refresh message and updating the chart in place.
     */
    private String referencePrice = "";
    /**
     * Passed to the chart as its session ranges; this table is created with the fragment and never
     * reassigned here.
     */
    private OffsetTable series = new OffsetTable();
    private SymbolQuote symbolDetail;

    private LinearLayout container = null;
    private HistoryTendencyView chartView = null;

    private ChartDataSource dataSource = null;
    private ChartListener listener = null;
    private int indexValue;
    private int[] colorArray;

    /**
     * Each scheme has three colors; DEFAULT, BLUE and BLUE_ALT have the same values.
     */
    public static final int[] COLORS_DEFAULT = new int[]{Color.rgb(0, 0x82, 0xFF), Color.rgb(0, 0x3C, 100), Color.rgb(0, 0x1E, 0x32)};
    public static final int[] COLORS_BLUE = new int[]{Color.rgb(0, 0x82, 0xFF), Color.rgb(0, 0x3C, 100), Color.rgb(0, 0x1E, 0x32)};
    public static final int[] COLORS_TEAL = new int[]{Color.rgb(65, 193, 202), Color.rgb(46, 114, 119), Color.rgb(25, 25, 25)};
    public static final int[] COLORS_BLUE_ALT = new int[]{Color.rgb(0, 0x82, 0xFF), Color.rgb(0, 0x3C, 100), Color.rgb(0, 0x1E, 0x32)};

    /**
     * The stored values reach the chart through chartDataSource.getMarketType and getGridSize;
     * colorArray stays null until this is called.
     */
    public void setColorScheme(int index, int[] colors) {
        indexValue = index;
        colorArray = colors;
    }

    /**
     * Reposts itself every 5 ms until the fragment has a laid-out root view and a non-empty
     * tendency table, then builds the chart once.
     */
    private Runnable refreshTask = new Runnable() {
        int delay = 5;

        @Override
        public void run() {
            if ((rootView == null) || (rootView.getWidth() <= 0) || (rootView.getHeight() <= 0) || (tendencyData == null) || (tendencyData.count == 0)) {
                handler.postDelayed(this, delay);
                return;
            }

            // refreshData and onDataReady can both post this task, so other queued copies are
            // removed to keep the chart from being rebuilt twice.
            handler.removeCallbacks(this);

            rebuildView();
        }

        private void rebuildView() {
            // The old chart is stopped before it is discarded, so it does not keep refreshing
            // after removal.
            if (chartView != null) {
                chartView.stopRefresh();
                chartView = null;
            }

            container.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Each rebuild makes a fresh view, full width and wrap-content height, wired to this
            // fragment's data source and callbacks, and then starts its load.
            chartView = new HistoryTendencyView(getActivity(), quoteRepository);
            chartView.bindSources(chartDataSource, chartListener);
            container.addView(chartView, params);

            chartView.loadData();
        }
    };

    private void refreshData() {
        if (dataSource == null)
            return;

        // The previous type and key are kept so that the old symbol can be unregistered after the
        // fields switch to the new one.
        byte oldQuoteType = quoteType;
        String oldSymbolKey = symbolKey;
        quoteType = dataSource.getQuoteType();
        symbolKey = dataSource.getSymbol();
        // When the new symbol is null or empty, the fields are still overwritten but no
        // registration, cancellation or rebuild happens.
        if ((null != symbolKey) && (0 < symbolKey.length())) {
            if (chartView != null)
                chartView.stopRefresh();
            // Stopping the chart, unregistering and cancelling pending work come before the new
            // registration, so nothing queued for the old symbol runs afterwards.
            quoteRepository.unregisterSymbol(oldQuoteType, oldSymbolKey);
            messageHandler.removeMessages(6005);
            handler.removeCallbacks(refreshTask);

            quoteRepository.registerSymbol(quoteType, symbolKey);
            symbolDetail = quoteRepository.getSymbolQuote(quoteType, symbolKey);
            tendencyData = quoteRepository.getTendencyData(quoteType, symbolKey);
            if (symbolDetail != null)
                referencePrice = symbolDetail.getText(102);
            handler.post(refreshTask);
        }
    }

    private void rebindChild(byte marketType, String symbolId) {
        // Only updates for the symbol now shown are handled; the others are ignored.
        if (quoteType == marketType && symbolKey.equals(symbolId)) {
            // A changed price text triggers a refresh message rather than an in-place chart
            // update.
            if (symbolDetail != null && !TextUtils.equals(symbolDetail.getText(102), referencePrice)) {
                referencePrice = symbolDetail.getText(102);
                Message msg = new Message();
                msg.what = 6005;
                messageHandler.sendMessage(msg);
                DebugLog.error("RDLog", "MSG_RebindChildFragment");
                return;
            }

            // When the text at 102 is unchanged, the existing chart updates itself for the symbol.
            if (chartView != null)
                chartView.refreshData(marketType, symbolId);
        }
    }

    @Override
    public void onListUpdate(byte marketType, String symbolId, ArrayList<Integer> columns) {
        rebindChild(marketType, symbolId);
    }

    @Override
    public void onCodeResult(byte marketType, String symbolId, int columnCount) {
        // Column results for the current symbol go directly to the chart; a missing chart just
        // drops them.
        if (quoteType == marketType && symbolKey.equals(symbolId)) {
            if (chartView != null)
                chartView.onQuoteUpdate(marketType, symbolId, columnCount);
        }
    }

    @Override
    public void onSymbolUpdate(byte marketType, String symbolId, ArrayList<Integer> columns) {
        // Local handling runs before the base class sees the update.
        rebindChild(marketType, symbolId);

        super.onSymbolUpdate(marketType, symbolId, columns);
    }

    /**
     * Message 6005 reaches the listener as onChartRefresh; it is removed in onQuoteDisconnected and refreshData
     * so that nothing stale is delivered.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6005:
                    if (listener != null)
                        listener.onChartRefresh();
                    break;
                default:
                    // Other message codes go to the default Handler handling.
                    super.handleMessage(msg);
            }
        }
    };


    @Override
    public void onDataReset() {
        DebugLog.info("RDLog", "AA onF1NetServerIsConnect");
        // A reset uses refreshData, so the previously registered symbol is unregistered before the
        // current one is set up.
        refreshData();
    }

    @Override
    protected void onDataReady() {
        // Sets up like refreshData but unregisters nothing beforehand, so it expects no symbol to
        // be registered yet.
        if (dataSource == null)
            return;

        quoteType = dataSource.getQuoteType();
        symbolKey = dataSource.getSymbol();
        if ((null != symbolKey) && (0 < symbolKey.length())) {
            quoteRepository.registerSymbol(quoteType, symbolKey);
            symbolDetail = quoteRepository.getSymbolQuote(quoteType, symbolKey);
            tendencyData = quoteRepository.getTendencyData(quoteType, symbolKey);
            if (symbolDetail != null)
                referencePrice = symbolDetail.getText(102);

            // For quote types 16 and 122 the symbol is also requested from BrokerQuoteService.
            if ((16 == quoteType) || (122 == quoteType))
                BrokerQuoteService.requestSymbol(getActivity(), symbolKey);

            handler.post(refreshTask);
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // Mirrors onDataReady: stops the chart, unregisters the symbol and cancels pending messages and
        // retries.
        if (chartView != null)
            chartView.stopRefresh();
        quoteRepository.unregisterSymbol(quoteType, symbolKey);
        messageHandler.removeMessages(6005);
        handler.removeCallbacks(refreshTask);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_tendency;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Kept so refreshTask can wait until the root view has been measured.
        this.rootView = rootView;
        container = (LinearLayout) rootView.findViewById(R.id.history_tendency_container);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragMgr, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter scaling) {

    }

    private View rootView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is checked after the parent fragment, so the host's implementation is kept
        // when both implement an interface.
        Fragment f = getParentFragment();
        if (f instanceof ChartDataSource)
            dataSource = (ChartDataSource) f;
        if (f instanceof ChartListener)
            listener = (ChartListener) f;
        if (context instanceof ChartDataSource)
            dataSource = (ChartDataSource) context;
        if (context instanceof ChartListener)
            listener = (ChartListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach; the null checks in this class then treat the fragment as having no
        // source or listener.
        dataSource = null;
        listener = null;
    }

    /**
     * Supplies chart settings: the market code is the cached quoteType, while the symbol and the
     * flags are read fresh from dataSource on each call.
     */
    private HistoryTendencyView.DataSource chartDataSource = new HistoryTendencyView.DataSource() {
        @Override
        public byte getMarketCode() {
            return quoteType;
        }

        @Override
        public String getSymbolCode() {
            return dataSource.getSymbol();
        }

        @Override
        public boolean isReady() {
            return dataSource.isRealtime();
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public boolean hasPendingData() {
            return dataSource.isUseAlt();
        }

        @Override
        public QuotePageViewFragment.PageInfo getTickInfo(boolean ourCurrent) {
            return dataSource.getQuotePage(ourCurrent);
        }

        @Override
        public OffsetTable getSessionRanges() {
            return series;
        }

        @Override
        public int getMarketType() {
            return indexValue;
        }

        @Override
        public int[] getGridSize() {
            return colorArray;
        }

        @Override
        public double getBottomMargin() {
            if (dataSource == null)
                return 22;
            // The margin is the range's labelTextSize plus 6, e.g. 8.0 gives 14.0; 22 is used when no data
            // source is attached.
            return dataSource.getRange().labelTextSize + 6;
        }

        @Override
        public double getTextSize() {
            // 12 is used when no data source is attached; otherwise the range's textSize is
            // returned, 12.0 unless the range changes it.
            if (dataSource == null)
                return 12;
            return dataSource.getRange().textSize;
        }

        @Override
        public boolean isZoomed() {
            return dataSource.isLoaded();
        }
    };

    /**
     * Maps chart callbacks to the listener (onReset to onChartLoading, onRefresh to
     * onChartRefresh, onDrawStateChanged to onChartVisibility), skipping each one when no listener
     * is attached.
     */
    private HistoryTendencyView.ViewCallback chartListener = new HistoryTendencyView.ViewCallback() {
        @Override
        public void onReset() {
            if (listener != null)
                listener.onChartLoading();
        }

        @Override
        public void onRefresh() {
            if (listener != null)
                listener.onChartRefresh();
        }

        @Override
        public void onDrawStateChanged(boolean visible) {
            if (listener != null)
                listener.onChartVisibility(visible);
        }
    };
}
