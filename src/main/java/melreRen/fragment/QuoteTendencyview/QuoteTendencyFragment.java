/*
 * Shows a quote tendency chart for one symbol. At attach it takes a data provider and an event
 * listener from the parent fragment or the host context. onDataReady or reloadData then reads the
 * quote type and symbol from the provider, subscribes through quoteRepository, and caches the
 * quote, its offset table and text field 102. Finally it posts layoutWaiter, which builds a fresh
 * QuoteTendencyView once the root view has a size. Quote callbacks filtered by type and symbol go
 * to the chart; chartDataSource answers the view's queries with fallbacks, and viewListener relays
 * its events to the listener and the activity-shared OriginalSignalViewModel.
 */
package melreRen.fragment.QuoteTendencyview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;
import app.log.DebugLog;
import app.model.OffsetTable;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.Objects;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.QuotePageViewFragment.PageInfo;
import melreRen.fragment.StockOverview.Function.OriginalSignal.OriginalSignalViewModel;

public class QuoteTendencyFragment extends MBkUIFragment {
    // Quote Handler
    protected Handler handler = new Handler();

    // cache attribute
    protected byte quoteType;
    /**
     * Starts as an empty string rather than null so the equals checks in the update callbacks can
     * run before any symbol has been loaded.
     */
    protected String symbolCode = "";
    /**
     * Holds text field 102 of the quote as it was when the symbol was loaded; rebindChild compares
     * the live value against it to choose between a full refresh and an in-place chart update.
     */
    private String cachedText = "";
    /**
     * Null until onDataReady or reloadData resolves a quote from the repository; while it is null,
     * rebindChild drops every update.
     */
    private SymbolQuote symbolQuote;

    /**
     * Last value accepted by setRealtimeFlag; onDataReady forwards it to onTouchPressed after
     * loading a symbol.
     */
    private boolean realtimeFlag = false;

    // Root views
    protected LinearLayout container = null;
    /**
     * Replaced by a new view on every rebuildChart and null before the first build, so each caller
     * checks it before use.
     */
    protected QuoteTendencyView chartView = null;

    protected View rootView = null;

    // Data providers
    protected OffsetTable offsetTable;
    /**
     * Mode 2 is the default that rebuildChart restores before each build.
     */
    protected int displayMode = 2;
    /**
     * Built once with the no-argument constructor and handed to the chart by getTradingSessions,
     * independent of the repository's offsetTable.
     */
    private OffsetTable defaultOffsetTable = new OffsetTable();
    /**
     * Set in onAttach and cleared in onDetach; most chartDataSource getters fall back to fixed
     * defaults while it is null.
     */
    protected QuoteTendencyFragment.DataProvider dataProvider = null;
    private QuoteTendencyFragment.FragmentListener listener = null;

    // Waits until the root view is laid out and offset data is available, then builds the chart
    protected Runnable layoutWaiter = new Runnable() {
        // At 5 ms per retry the check runs about 200 times per second until the view and data are
        // ready.
        int retryDelay = 5; // retry delay in ms

        @Override
        public void run() {
            // Two things must both be ready before the chart is built: a root view with non-zero
            // size and an offset table with at least one entry. Until then this re-posts itself
            // every retryDelay ms, so it keeps polling until the view is laid out or
            // onQuoteDisconnected/reloadData removes it.
            if (rootView == null || rootView.getWidth() <= 0 || rootView.getHeight() <= 0 || offsetTable == null || offsetTable.count == 0) {
                // Re-posts this same Runnable instead of looping, so the main queue keeps running
                // while the view is laid out.
                handler.postDelayed(this, retryDelay);
                return;
            }
            // A second onDataReady or reloadData can queue another copy of this Runnable; removing
            // it here keeps two builds from running back to back.
            handler.removeCallbacks(this);
            // rebuildChart reads offsetTable.count, which is safe here because the checks above
            // guarantee a non-null table.
            rebuildChart();
        }
    };

    /**
     * Bound to the main looper, so the listener is called on the UI thread no matter which thread
     * sends the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Sent by rebindChild when the cached text changed; the parent then refreshes the
                // whole quote.
                case 6005:
                    if(listener != null)
                        listener.onQuoteRefresh();
                    break;

                // Removed together with 6005 in reloadData and onQuoteDisconnected so a queued
                // switch request does not fire after the symbol changes.
                case 7000:
                    if(listener != null)
                        listener.onSwitchRequested();
                    return;

                // Other codes go to Handler's default handleMessage, which does nothing.
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private ChartEvents emptyListener = new ChartEvents() {
    };

    /**
     * Each palette lists three RGB colors, from brightest to darkest.
     */
    public static final int[] BLUE_PALETTE = new int[] {
            Color.rgb( 0,130,255), Color.rgb( 0, 60,100), Color.rgb( 0, 30, 50)  };

    public static final int[] BLUE_PALETTE_2 = new int[] {
            Color.rgb( 0,130,255), Color.rgb( 0, 60,100), Color.rgb( 0, 30, 50)  };

    public static final int[] TEAL_PALETTE = new int[] {
            Color.rgb(65,193,202), Color.rgb(46,114,119), Color.rgb(25,25,25) };

    public static final int[] BLUE_PALETTE_3 = new int[] {
            Color.rgb( 0,130,255), Color.rgb( 0, 60,100), Color.rgb( 0, 30, 50)  };

    /**
     * The chartDataSource size getters read these values. Their defaults of 8, 10 and 11 differ
     * from the no-provider fallbacks of 9, 12 and 11. They are boxed Doubles that get unboxed to
     * double, so none may be set to null.
     */
    public static class ChartSizes {
        public Double labelTextSize = 8.0;
        public Double tooltipTextSize = 10.0;
        public Double textSize = 11.0;
    }

    // Line, bar and text sizes and side paddings a host activity asks the tendency chart for.
    public static class TendencyStyle {
        /**
         * All five values stay 0 until the host fills them in.
         */
        public int lineWidth = 0;
        public int barWidth = 0;
        public int textSize = 0;
        public int leftPadding = 0;
        public int rightPadding = 0;
    }

    // Interface for parent to provide data
    public interface DataProvider {
        PageInfo getPageInfo(boolean isTimeMode);
        int getPeriodType();
        byte getQuoteType();
        String getSymbolCode();
        boolean isRealtimeMode();
        int getDisplayMode();
        boolean isRefreshing();
        boolean isLandscape();
        boolean isSubscribed();
        boolean isCrosshairEnabled();
        boolean isTickInfoVisible();

        boolean isAutoScaleEnabled();
        boolean isMinuteChart();
        boolean isExtendedHours();
        boolean isBookTrade();
        boolean isDayChart();
        /**
         * With no provider, chartDataSource uses ALWAYS_RIGHT instead of calling this.
         */
        QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType getTrackingBoxSide();
        boolean isSwitchButtonVisible();

        /**
         * chartDataSource dereferences the result for every text size and for the bottom margin,
         * so it must not return null.
         */
        ChartSizes getChartSizes();

        boolean isOverlayShown();
        boolean isPriceLabelVisible();
        QuoteTendencyChart.PulseStyle getChartTrackingInfo();
        boolean isVolumeShown();
        boolean isTickTouchEnabled();

        /**
         * chartDataSource treats a missing provider as ready.
         */
        boolean isChartReady();
    }

    public interface ChartEvents {
    }

    /**
     * Receives the view events relayed by viewListener and the 6005 and 7000 messages; every call
     * site checks for a null listener first.
     */
    public interface FragmentListener {
        void onChartReset();
        void setMinuteButtonVisibility(int visibility);
        void onQuoteRefresh();
        void onLongPressed(boolean active);
        void onTouchPressed(boolean active);
        void onSwitchRequested();
        void onExpandRequested();
        void setSwitchLabel(String label);
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain a LinearLayout with id chart_container, because initViews casts
        // it.
        return R.layout.fragment_quote_tendency;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Kept so layoutWaiter can poll its width and height.
        this.rootView = rootView;
        container = (LinearLayout) rootView.findViewById(R.id.chart_container);

        // Scoped to the activity, so other fragments of the same activity get the same
        // OriginalSignalViewModel instance and its tracking state.
        viewModel = new ViewModelProvider(requireActivity()).get(OriginalSignalViewModel.class);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {

    }

    /**
     * Before the chart and provider exist the call is dropped entirely and the flag is not stored.
     * onTouchPressed is forwarded only when the flag is true and the provider reports realtime
     * mode.
     */
    public void setRealtimeFlag(boolean flag) {
        if(chartView == null || dataProvider == null)
            return;

        realtimeFlag = flag;
        if(realtimeFlag && dataProvider.isRealtimeMode())
            viewListener.onTouchPressed(realtimeFlag);
    }

    /**
     * Period type 0 clears the realtime flag and any other value sets it; for example,
     * refreshChart(1) calls setRealtimeFlag(true). Rendering stops before the data is rebound.
     */
    public void refreshChart(int periodType) {
        if(chartView!=null) {
            setRealtimeFlag(periodType != 0);
            chartView.stopRendering();
            chartView.bindData();
        }
    }

    /**
     * Reached from layoutWaiter once the root view has a size and offsetTable has entries.
     */
    protected void rebuildChart() {
        displayMode = 2;
        // Only types 1, 109, 8 and 14 with at least two offsets take the provider's mode; type 8
        // with one offset, or type 16 with any count, stays at 2.
        if ((quoteType == 1 ||
                quoteType == 109 ||
                quoteType == 8 ||
                quoteType == 14) && offsetTable.count >= 2) {
            displayMode = dataProvider.getDisplayMode();
        }

        // Clean up existing chart
        if(chartView != null) {
            // The old view stops rendering before the reference is dropped and it is removed from
            // the container.
            chartView.stopRendering();
            chartView = null;
        }
        // Clears the container so only the newly built chart is shown.
        container.removeAllViews();

        // Create chart view
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        chartView = new QuoteTendencyView(getActivity(), quoteRepository);
        // Data source and listener are bound before the view is added and asked for data, because
        // bindData and later layout query them.
        chartView.bind(chartDataSource, viewListener);
        container.addView(chartView, params);

        chartView.bindData();
        // post runs after the new view is attached, so the texture state is synced with the shared
        // view model once it can be read.
        chartView.post(new Runnable() {
            @Override
            public void run() {
                // trackingActive.getValue() is a Boolean, so a non-null value is unboxed before it
                // is compared with isTextureAvailable().
                if(chartView != null && viewModel.trackingActive.getValue() != null && viewModel.trackingActive.getValue() != chartView.isTextureAvailable()) {
                    chartView.releaseTexture();
                    if(viewModel.trackingIndex.getValue() != null)
                        chartView.setTextureScale(viewModel.trackingIndex.getValue());
                }
            }
        });
    }

    private void rebindChild(byte quoteType, String symbol) {
        // Updates are ignored unless a quote was resolved in onDataReady/reloadData and the
        // incoming type and symbol match the cached ones. Callbacks for other subscribed symbols
        // therefore never reach this chart.
        if (this.symbolQuote == null || this.quoteType != quoteType ||
                !this.symbolCode.equals(symbol)) {
            return;
        }

        // This compares the text by content, so a text equal in content but returned as a new
        // String object does not count as changed. A change posts 6005 so the
        // parent refreshes the whole quote instead of updating the chart in place.
        if (!Objects.equals(this.symbolQuote.getText(102), cachedText)) {
            // Sent through messageHandler instead of calling the listener directly, so the refresh
            // reaches the listener on the main looper.
            Message msg = new Message();
            msg.what = 6005;
            messageHandler.sendMessage(msg);
            DebugLog.error("RDLog", "MSG_RebindChildFragment");
            return;
        }
        else {
            if (this.chartView != null) {
                // Text unchanged, so the existing chart updates itself from the repository without
                // a full refresh.
                this.chartView.onQuoteUpdate(quoteType, symbol);
            }
        }
    }

    @Override
    public void onListUpdate(byte nType, final String sCode, ArrayList<Integer> arrID) {
        // List updates go through the same type and symbol filter as quote updates; arrID is not
        // used.
        rebindChild(nType, sCode);
    }

    @Override
    public void onQuoteUpdate(byte nType, final String sCode, ArrayList<Integer> arrID) {
        rebindChild(nType, sCode);
        // The base class handles the update after the chart, with the same arguments.
        super.onQuoteUpdate(nType, sCode, arrID);
    }

    @Override
    public void onSymbolInfoUpdated(byte nType, final String sCode) {
        // Like the other repository callbacks, this ignores events for any type or symbol other
        // than the cached ones.
        if (this.quoteType != nType || !this.symbolCode.equals(sCode)) {
            return;
        }

        if (this.chartView != null) {
            // A symbol info update is passed to the chart as onQuoteRecovered.
            this.chartView.onQuoteRecovered(nType, sCode);
        }
    }

    @Override
    public void onMinuteDataUpdated(byte nType, final String sCode) {
        if (this.quoteType != nType || !this.symbolCode.equals(sCode)) {
            return;
        }

        if (this.chartView != null) {
            // A minute data update is passed to the chart as onQuoteReconnected.
            this.chartView.onQuoteReconnected(nType, sCode);
        }
    }

    @Override
    public void onCodeResult(byte nType, final String sCode, final int nPeriodType) {
        if (this.quoteType != nType || !this.symbolCode.equals(sCode)) {
            return;
        }

        if (this.chartView != null) {
            // The period type from the code result is forwarded unchanged.
            this.chartView.onQuoteUpdated(nType, sCode, nPeriodType);
        }
    }

    @Override
    protected void onDataReady() {
        // Without a provider nothing is subscribed and no chart is built.
        if (dataProvider == null)
            return;

        quoteType = dataProvider.getQuoteType();
        symbolCode = dataProvider.getSymbolCode();

        // An empty or null symbol returns after quoteType and symbolCode are overwritten, without
        // subscribing or posting layoutWaiter, so no chart is built.
        if (symbolCode == null || (symbolCode != null && symbolCode.length() <= 0))
            return;

        // Subscribes first, then reads what the repository holds for the symbol; layoutWaiter
        // keeps waiting until the table has entries.
        quoteRepository.subscribeSymbol(quoteType, symbolCode);

        symbolQuote = quoteRepository.getSymbolQuote(quoteType, symbolCode);
        offsetTable = quoteRepository.getOffsetTable(quoteType, symbolCode);

        // When no quote is available, cachedText keeps its earlier value.
        if (symbolQuote != null)
            cachedText = symbolQuote.getText(102);

        // Types 16 and 122 are also prepared through BrokerQuoteService.
        if (16 == quoteType || 122 == quoteType) {
            BrokerQuoteService.prepareSymbol(getActivity(), symbolCode);
        }

        handler.post(layoutWaiter);
        // Passes the stored realtime flag to the listener after each load.
        viewListener.onTouchPressed(realtimeFlag);
    }

    @Override
    public void onDataReset() {
        DebugLog.info("RDLog", "AA onF1NetServerIsConnect");
        // A data reset reloads the current provider symbol with a full teardown.
        reloadData();
    }

    protected void reloadData() {
        if (dataProvider == null)
            return;

        // The previous type and symbol are kept so that subscription can be dropped once the new
        // symbol is known.
        byte oldQuoteType = quoteType;
        String oldSymbolCode = symbolCode;
        quoteType = dataProvider.getQuoteType();
        symbolCode = dataProvider.getSymbolCode();

        // An empty new symbol returns with the fields already overwritten, leaving the old
        // subscription, queued messages and chart as they were.
        if (symbolCode == null || (symbolCode != null && symbolCode.length() <= 0))
            return;

        // Teardown order: stop rendering, unsubscribe the old symbol, then drop queued refresh and
        // switch messages and any pending layoutWaiter so nothing built for the old symbol fires
        // later.
        if (this.chartView != null)
            this.chartView.stopRendering();
        quoteRepository.unsubscribeSymbol(oldQuoteType, oldSymbolCode);
        messageHandler.removeMessages(6005);
        messageHandler.removeMessages(7000);
        handler.removeCallbacks(layoutWaiter);

        quoteRepository.subscribeSymbol(quoteType, symbolCode);

        symbolQuote = quoteRepository.getSymbolQuote(quoteType, symbolCode);
        offsetTable = quoteRepository.getOffsetTable(quoteType, symbolCode);
        if (symbolQuote != null)
            cachedText = symbolQuote.getText(102);

        // layoutWaiter builds a new chart for the new symbol once its offsets are available.
        handler.post(layoutWaiter);
    }

    @Override
    protected void onQuoteDisconnected() {
        if (this.chartView != null)
            this.chartView.stopRendering();
        // The chart stays in the container with rendering stopped; nothing is rebuilt until
        // reloadData or onDataReady runs.
        quoteRepository.unsubscribeSymbol(quoteType, symbolCode);

        messageHandler.removeMessages(6005);
        messageHandler.removeMessages(7000);
        handler.removeCallbacks(layoutWaiter);
    }

    // --- Data source implementation ---
    protected QuoteTendencyView.QuoteTendencyDataSource chartDataSource = new QuoteTendencyView.QuoteTendencyDataSource() {

        @Override
        public boolean isAutoScaleEnabled() {
            if(dataProvider!=null)
                return dataProvider.isAutoScaleEnabled();
            return true;
        }

        @Override
        public int getPeriodType() {
            if(dataProvider!=null)
                return dataProvider.getPeriodType();
            // Period type 1 is the fallback when no provider is attached.
            return 1;
        }

        @Override
        public boolean isMinuteChart() {
            if(dataProvider!=null)
                return dataProvider.isMinuteChart();

            return false;
        }

        //pulse style
        @Override
        public QuoteTendencyChart.PulseStyle getChartTrackingInfo() {
            if(dataProvider!=null)
                return dataProvider.getChartTrackingInfo();

            return new QuoteTendencyChart.PulseStyle(3, 4);
        }

        @Override
        public boolean isVolumeShown() {
            return dataProvider.isVolumeShown();
        }

        @Override
        public PageInfo getPageInfo(boolean isTimeMode) {
            return dataProvider != null ? dataProvider.getPageInfo(isTimeMode) : null;
        }

        @Override
        public OffsetTable getTradingSessions() {
            // Returns the fragment's own defaultOffsetTable, not the repository table that gates
            // layoutWaiter.
            return defaultOffsetTable;
        }

        @Override
        public boolean isHasPendingData() {
            return false;
        }

        @Override
        public int getChartWidth() {
            // measuredWidth is unboxed here, so it must hold a value before the chart asks for its
            // width.
            return viewModel.measuredWidth.getValue();
        }

        @Override
        public QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType getTrackingBoxSide() {
            return dataProvider==null?QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType.ALWAYS_RIGHT:dataProvider.getTrackingBoxSide();
        }

        @Override
        public double getTextSize() {
            // Fallbacks of 11, 12 and 9 apply only when no provider is attached; with one, the
            // ChartSizes values are used.
            return dataProvider==null?11:dataProvider.getChartSizes().textSize;
        }

        @Override
        public double getTooltipTextSize() {
            return dataProvider==null?12:dataProvider.getChartSizes().tooltipTextSize;
        }

        @Override
        public double getLabelTextSize() {
            return dataProvider==null?9:dataProvider.getChartSizes().labelTextSize;
        }

        @Override
        public double getBottomMargin() {
            // Without a provider this is 22 (11 * 2). Otherwise it is labelTextSize plus 6, for
            // example 8.0 + 6 = 14.0 with the ChartSizes defaults.
            return dataProvider==null?11 * 2 : dataProvider.getChartSizes().labelTextSize + 6;
        }

        @Override
        public boolean isExtendedHours() {
            return dataProvider==null?false:dataProvider.isExtendedHours();
        }

        @Override
        public boolean isBookTrade() {
            return dataProvider==null?false:dataProvider.isBookTrade();
        }

        @Override
        public boolean isDayChart() {
            // Day chart mode is on by default when no provider is attached.
            return dataProvider==null?true:dataProvider.isDayChart();
        }

        @Override
        public boolean isSwitchButtonVisible() {
            return dataProvider==null?false:dataProvider.isSwitchButtonVisible();
        }

        @Override
        public boolean isSubscribed() {
            return dataProvider==null?false:dataProvider.isSubscribed();
        }

        @Override
        public boolean isCrosshairEnabled() {
            return dataProvider==null?false:dataProvider.isCrosshairEnabled();
        }

        @Override
        public boolean isShowBackground() {
            return false;
        }

        @Override
        public boolean isLandscape() {
            return dataProvider==null?false:dataProvider.isLandscape();
        }

        @Override
        public boolean isRealtimeMode() {
            return dataProvider.isRealtimeMode();
        }

        @Override
        public boolean isRefreshing() {
            return dataProvider==null?false:dataProvider.isRefreshing();
        }

        @Override
        public boolean isTickInfoVisible() {
            return dataProvider==null?true:dataProvider.isTickInfoVisible();
        }

        @Override
        public boolean isTickTouchEnabled() {
            return dataProvider==null?false:dataProvider.isTickTouchEnabled();
        }

        @Override
        public byte getQuoteType() {
            // Returns the cached type from the last load, not the provider's current type.
            return quoteType;
        }

        @Override
        public String getSymbolCode() {
            // Reads the provider's symbol when one is attached, so it can differ from the cached
            // symbolCode until reloadData runs.
            return dataProvider==null?symbolCode:dataProvider.getSymbolCode();
        }

        @Override
        public int getDisplayMode() {
            // Returns the provider's mode directly, not the displayMode field computed in
            // rebuildChart.
            return dataProvider==null?2:dataProvider.getDisplayMode();
        }

        @Override
        public int getBackgroundColor() {
            return 0;
        }

        @Override
        public boolean isOverlayShown() {
            return dataProvider==null?false:dataProvider.isOverlayShown();
        }

        @Override
        public boolean isPriceLabelVisible() {
            return dataProvider==null?false:dataProvider.isPriceLabelVisible();
        }

        @Override
        public boolean isChartReady() {
            return dataProvider == null || dataProvider.isChartReady();
        }
    };

    protected OriginalSignalViewModel viewModel;
    /**
     * Relays view events to the listener when one is attached; long presses and scrolls are also
     * written to the shared view model.
     */
    protected QuoteTendencyView.QuoteTendencyListener viewListener = new QuoteTendencyView.QuoteTendencyListener() {

        @Override
        public void setMinuteButtonVisibility(int visibility) {
            if(listener!=null)
                listener.setMinuteButtonVisibility(visibility);
        }

        @Override
        public void onChartReset() {
            if(listener!=null)
                listener.onChartReset();
        }

        @Override
        public void onQuoteRefresh() {
            if (listener != null) {
                listener.onQuoteRefresh();
            }
        }

        @Override
        public void onTouchPressed(boolean active) {
            if(listener!= null) {
                listener.onTouchPressed(active);
            }
        }

        @Override
        public void onLongPressed(boolean active) {
            if(listener!= null) {
                listener.onLongPressed(active);
            }
            if(viewModel!=null) {
                // Shares the long-press state with other users of the activity's view model.
                viewModel.trackingRequested.setValue(active);
            }
        }

        @Override
        public void onScrolled(int scrolled) {
            // The scroll position is stored only when trackingIndex already holds a value and the
            // new value differs from it, so observers are not re-triggered with the same index.
            // Both sides are unboxed to int for the comparison.
            if(viewModel!=null && viewModel.trackingIndex.getValue()!=null && viewModel.trackingIndex.getValue()!=scrolled) {
                viewModel.trackingIndex.setValue(scrolled);
            }
        }

        @Override
        public void onWidthMeasured(int measured) {
            // Writes width, while getChartWidth reads measuredWidth, a separate field of the view
            // model.
            viewModel.width.setValue(measured);
        }

        @Override
        public void onSwitchRequested() {
            if(listener!=null)
                listener.onSwitchRequested();
        }

        @Override
        public void onExpandRequested() {
            if(listener!=null)
                listener.onExpandRequested();
        }

        @Override
        public void setSwitchLabel(String s) {
            if(listener!=null)
                listener.setSwitchLabel(s);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first and the context second, so a host context that
        // implements the interfaces replaces the parent's values.
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof DataProvider) {
            dataProvider = (DataProvider) parentFragment;
        }
        if(parentFragment instanceof FragmentListener) {
            listener = (FragmentListener) parentFragment;
        }
        if(context instanceof DataProvider) {
            dataProvider = (DataProvider) context;
        }
        if(context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the chartDataSource getters fall back to defaults and the listener calls are
        // skipped once detached.
        dataProvider = null;
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the observers that onResume adds, so repeated pause and resume cycles do not
        // stack duplicate observers.
        viewModel.trackingActive.removeObservers(this);
        viewModel.trackingIndex.removeObservers(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Observes with the fragment as lifecycle owner, so callbacks stop when it is no longer
        // active.
        viewModel.trackingActive.observe(this,new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                    // aBoolean is unboxed for the comparison, so a null posted to trackingActive
                    // would fail here.
                    if(chartView!=null && aBoolean!=chartView.isTextureAvailable()) {
                        chartView.releaseTexture();
                    }
            }
        });
        viewModel.trackingIndex.observe(this,new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if(chartView==null)
                    return;
                // The Integer is unboxed when passed as the scale.
                chartView.setTextureScale(integer);
            }
        });
    }
}
