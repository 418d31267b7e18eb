/*
 * Hosts a technical-analysis chart for one symbol inside a parent fragment or activity acting as
 * host. Once quote data is ready, it copies symbol, type, session and title from the host and
 * requests that symbol's data. It then polls on the main handler until the offset table has rows
 * before building a TaView. The view's first indicator, and optional second one, come from the
 * host or from saved preferences. Quote, symbol, price and extended-data updates reach the view
 * only when they match the current symbol. The view pulls display settings from the host through
 * chartConfig and reports cursor, scroll and tap events through chartListener. Indicator changes
 * arrive through IndicatorCallback and are saved separately for index symbols and stocks.
 * Disconnecting stops the view, releases the data and cancels polling.
 */
package melreRen.fragment.technical;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.log.DebugLog;
import app.market.QuoteManager;
import app.model.OffsetTable;
import com.midero.wellaBex.R;

import com.midero.aBkManager.symbol.QuoteSeries;

import ui.ShareImageHelper;
import java.util.Vector;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.QuotePageViewFragment;

import request.ExtendedRequest;
import request.MapRequest;

public class TaFragment extends MBkUIFragment {

    /**
     * Defaults until loadChartState copies the host's symbol values over them.
     */
    protected byte productType = 0x10;
    protected String productCode = "6214";
    protected String chartTitle = "示範公司";
    protected int sessionIndex = 0;
    protected LinearLayout chartContainer = null;
    protected TaView chartView = null;
    /**
     * Index last chosen through selectFirstIndicator; loadChart reapplies it to each new view, and
     * -1 means none was chosen.
     */
    protected Integer selectedIndicatorIndex = -1;
    protected boolean showOverlay = false;
    /**
     * When false, buildIndicators returns only the first indicator.
     */
    protected boolean hasSecondIndicator = true;
    protected boolean fullScreen = false;
    protected int scaleFactor = 1;

    /**
     * Offset table of the current symbol; pollTask waits until its count is non-zero before
     * building the chart.
     */
    private OffsetTable offsetTable;
    private Handler uiHandler = new Handler();

    protected SharedPreferences prefs = null;

    /**
     * Set in onAttach and cleared in onDetach.
     */
    public ChartHost host = null;
    private ChartListener listener = null;

    /**
     * For each slot the host's choice wins and is saved as the new default. Otherwise the saved
     * name, or a built-in default, is used. Example: a stock in critical mode with nothing saved
     * and no host choice gets "TA_IDCT_CRITICAL_K_CHART" as its first indicator.
     */
    private Vector<TaIdctSetting> buildIndicators() {
        Vector<TaIdctSetting> result = new Vector<>();
        result.clear();

        if (host.getFirstIndicator() == null) {
            TaIdctSetting first = null;
            if (QuoteManager.isIndexSymbol(productType, productCode)) {
                if (host.isCriticalMode()) {
                    // Index symbols and stocks keep separate saved choices; critical mode only
                    // changes the default used when nothing is saved.
                    String saved = prefs.getString("KEY_INDEX_FIRST_IDCT", "TA_IDCT_CRITICAL_K_CHART");
                    first = new TaIdctSetting(saved, 2);
                } else {
                    String saved = prefs.getString("KEY_INDEX_FIRST_IDCT", "TA_IDCT_K_CHART");
                    first = new TaIdctSetting(saved, 2);
                }
            } else {
                if (host.isCriticalMode()) {
                    String saved = prefs.getString("KEY_STOCK_FIRST_IDCT", "TA_IDCT_CRITICAL_K_CHART");
                    first = new TaIdctSetting(saved, 2);
                } else {
                    String saved = prefs.getString("KEY_STOCK_FIRST_IDCT", "TA_IDCT_K_CHART");
                    first = new TaIdctSetting(saved, 2);
                }
            }
            result.add(first);
        } else {
            result.add(host.getFirstIndicator());

            // Persisting the host's choice makes it the default the next time the host returns
            // null; commit writes synchronously.
            SharedPreferences.Editor editor = prefs.edit();
            if (QuoteManager.isIndexSymbol(productType, productCode)) {
                editor.putString("KEY_INDEX_FIRST_IDCT", host.getFirstIndicator().getName());
            } else {
                editor.putString("KEY_STOCK_FIRST_IDCT", host.getFirstIndicator().getName());
            }
            editor.commit();
        }

        if (!hasSecondIndicator) {
            return result;
        }

        // The second slot reads the same way but has a single default regardless of critical mode.
        if (host.getSecondIndicator() == null) {
            TaIdctSetting second = null;
            if (QuoteManager.isIndexSymbol(productType, productCode)) {
                String saved2 = prefs.getString("KEY_INDEX_SECOND_IDCT", "TA_IDCT_VOL_CHART");
                second = new TaIdctSetting(saved2, 1);
            } else {
                String saved2 = prefs.getString("KEY_STOCK_SECOND_IDCT", "TA_IDCT_VOL_CHART");
                second = new TaIdctSetting(saved2, 1);
            }
            result.add(second);
        } else {
            result.add(host.getSecondIndicator());

            SharedPreferences.Editor editor2 = prefs.edit();
            if (QuoteManager.isIndexSymbol(productType, productCode)) {
                editor2.putString("KEY_INDEX_SECOND_IDCT", host.getSecondIndicator().getName());
            } else {
                editor2.putString("KEY_STOCK_SECOND_IDCT", host.getSecondIndicator().getName());
            }
            editor2.commit();
        }

        return result;
    }

    private void loadChartState() {
        // Needs a non-null host. The poll rechecks this same table object's count, since the field
        // is reassigned only here.
        productCode = host.getSymbol();
        productType = host.getQuoteType();
        sessionIndex = host.getSessionIndex();
        chartTitle = host.getChartTitle();
        offsetTable = quoteRepository.getOffsetTable(productType, productCode);

        // Removing first keeps at most one poll pending; onDataReady and onDataReset
        // post again after this, so two polls can run, each rescheduling itself until data is
        // present.
        uiHandler.removeCallbacks(pollTask);
        quoteRepository.requestData(productType, productCode);
        uiHandler.post(pollTask);
    }

    @Override
    public void onMapRequest(MapRequest quote) {
        // Updates for other symbols are ignored; the packet's status (service id) and message
        // (symbol id) must both match.
        if (productType == quote.status && quote.message.compareTo(productCode) == 0) {
            if (null != chartView) {
                chartView.onQuoteUpdate(quote);
            }
        }
    }

    @Override
    public void onSymbolInfoUpdated(byte type, String code) {
        // Only updates for the current symbol reach the view, with the same type and code check as
        // the other update callbacks.
        if (type == productType && code.compareTo(productCode) == 0) {
            if (null != chartView) {
                chartView.onSymbolUpdate(type, code);
            }
        }
    }

    @Override
    public void onCodeResult(byte type, String code, int index) {
        if (type == productType && code.compareTo(productCode) == 0) {
            if (null != chartView) {
                chartView.onPriceUpdate(type, code, index);
            }
        }
    }

    @Override
    public void onDataReset() {
        // Stops the old view so it no longer draws stale data; a new view is only built when the
        // poll later calls loadChart.
        if (null != chartView) {
            chartView.stop();
        }
        loadChartState();
        uiHandler.post(pollTask);
    }

    @Override
    public void onExtendedRequest(ExtendedRequest ext) {
        if (productType == ext.status && ext.message.compareTo(productCode) == 0) {
            if (null != chartView) {
                chartView.onDataChanged(ext);
            }
        }
    }

    /**
     * Settings the TaView reads from the host. The colour, style and background getters fall back
     * to fixed defaults when host is null. The boolean and tick-width getters call host directly,
     * so they need an attached host.
     */
    TaView.TaViewProvider chartConfig = new TaView.TaViewProvider() {
        @Override
        public boolean isLabelVisible() {
            return host.isRealtime();
        }

        @Override
        public int getTickWidth() {
            return host.getTimeRangeIndex();
        }

        @Override
        public boolean isCrosshairEnabled() {
            return host.isShowVolume();
        }

        @Override
        public boolean isTrackingEnabled() {
            return host.isDrawingEnabled();
        }

        @Override
        public int[] getUpColors() {
            if (host == null) {
                return TaChartConstants.blueShadeColors;
            }
            return host.getLineColors();
        }

        @Override
        public boolean isLongPressTrackEnabled() {
            return fullScreen;
        }

        @Override
        public int[] getDownColors() {
            if (host == null) {
                return TaChartConstants.tealColors;
            }
            return host.getBarColors();
        }

        @Override
        public boolean isDrawEnabled() {
            return showOverlay;
        }

        @Override
        public ShareImageHelper getBackgroundStyle() {
            if (host != null) {
                return host.getChartStyle();
            }
            return new ShareImageHelper();
        }

        @Override
        public int[] getFlatColors() {
            if (host == null) {
                return TaChartConstants.navyColors;
            }
            return host.getGridColors();
        }

        @Override
        public int[] getUnchangedColors() {
            if (host == null) {
                return TaChartConstants.blueShadeColorsAlt;
            }
            return host.getTextColors();
        }

        @Override
        public int getBackgroundColor() {
            if (host == null) {
                return Color.BLACK;
            }
            return host.getBackgroundColor();
        }

        @Override
        public boolean isOverlayEnabled() {
            return host.isLandscapeMode();
        }

        @Override
        public boolean shouldClearSurface() {
            return host.isAutoScroll();
        }
    };

    /**
     * Forwards view events to the listener when one is set.
     */
    protected TaView.TaViewListener chartListener = new TaView.TaViewListener() {
        @Override
        public void setDataType(int index) {
            if (listener != null) {
                listener.onCursorIndex(index);
            }
        }

        @Override
        public void onRefresh() {
            if (listener != null) {
                listener.onChartLoading();
            }
        }

        @Override
        public void onSymbolChanged(QuoteSeries data) {
            if (listener != null) {
                listener.onSymbolChanged(data);
            }
        }

        @Override
        public void onCursorMoved(int position, boolean leftSide) {
            if (listener != null) {
                listener.onChartPageChanged(position, leftSide);
            }
            if (host != null) {
                // chartView is assigned in loadChart before these callbacks are attached, so it
                // exists when the view reports a cursor move.
                chartView.bindTrackDetail(host.getTrackDetailHolder(), position);
            }
        }

        @Override
        public void onChartTapped(int childView, String text, Rect rect) {
            if (listener != null) {
                listener.onItemLongPress(childView, text, rect);
            }
        }

        @Override
        public void onScrollState(ScrollType state) {
            if (listener != null) {
                listener.onScrolled(state);
            }
        }
    };

    /**
     * Indicator changes from outside the chart; each one does nothing while no view exists.
     * setFirstIndicator and setSecondIndicator save under the first-indicator key when visibility
     * is 0 and under the second key otherwise. They differ only in the view call used.
     */
    protected IndicatorCallback indicatorCallback = new IndicatorCallback() {
        @Override
        public void selectFirstIndicator(int index) {
            if (chartView != null) {
                chartView.setDataType(index);
                // The index is recorded only when a view exists, so selections made before the
                // chart is built are not restored.
                selectedIndicatorIndex = index;
            }
        }

        @Override
        public void setFirstIndicator(int visibility, String indicatorName) {
            if (chartView != null) {
                chartView.setIdct(visibility, indicatorName);
                SharedPreferences.Editor editor = prefs.edit();
                if (visibility == 0) {
                    if (QuoteManager.isIndexSymbol(productType, productCode)) {
                        editor.putString("KEY_INDEX_FIRST_IDCT", indicatorName);
                    } else {
                        editor.putString("KEY_STOCK_FIRST_IDCT", indicatorName);
                    }
                } else {
                    if (QuoteManager.isIndexSymbol(productType, productCode)) {
                        editor.putString("KEY_INDEX_SECOND_IDCT", indicatorName);
                    } else {
                        editor.putString("KEY_STOCK_SECOND_IDCT", indicatorName);
                    }
                }
                editor.commit();
            }
        }

        @Override
        public void clearIndicator(int visibility) {
            if (chartView != null) {
                chartView.toggleTracking();
            }
        }

        @Override
        public void setSecondIndicator(int visibility, String indicatorName) {
            if (chartView != null) {
                chartView.switchIdct(visibility, indicatorName);
                SharedPreferences.Editor editor = prefs.edit();
                if (visibility == 0) {
                    if (QuoteManager.isIndexSymbol(productType, productCode)) {
                        editor.putString("KEY_INDEX_FIRST_IDCT", indicatorName);
                    } else {
                        editor.putString("KEY_STOCK_FIRST_IDCT", indicatorName);
                    }
                } else {
                    if (QuoteManager.isIndexSymbol(productType, productCode)) {
                        editor.putString("KEY_INDEX_SECOND_IDCT", indicatorName);
                    } else {
                        editor.putString("KEY_STOCK_SECOND_IDCT", indicatorName);
                    }
                }
                editor.commit();
            }
        }

        @Override
        public Bitmap captureChart(boolean full) {
            if (chartView == null) {
                return null;
            }
            // A full capture is the whole view bitmap; otherwise the view renders a snapshot
            // labelled with the chart title.
            if (true == full) {
                return chartView.getBitmap();
            } else {
                return chartView.renderSnapshot(chartTitle);
            }
        }
    };

    // Polls until the offset table has data, then builds the chart.
    private Runnable pollTask = new Runnable() {
        // Retries every 5 ms while the offset table is missing or empty, so the poll runs until
        // data arrives or onQuoteDisconnected removes it.
        int delayMillis = 5;

        @Override
        public void run() {
            // Removing pending copies of this runnable means that, when onDataReady or onDataReset
            // queued a second poll, only the first to find data builds the chart.
            if (offsetTable != null && offsetTable.count != 0) {
                uiHandler.removeCallbacks(this);
                loadChart();
            } else {
                uiHandler.postDelayed(this, delayMillis);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.taFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        DebugLog.debug("TAFragment", "[TAFragment][jordan][initialLayoutComponent]");
        // Container that loadChart empties and refills with each new chart view.
        chartContainer = (LinearLayout) root.findViewById(R.id.taChartLayout);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter engine) {
    }

    @Override
    protected void setupListeners(View root) {
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View root) {
    }

    @Override
    protected void onDataReady() {
        DebugLog.debug("TAFragment", "[TAFragment][jordan][onMBkServiceConnected]");
        if (host == null) {
            return;
        }

        // Returns early without a host, so nothing is requested until one is attached.
        loadChartState();
        uiHandler.post(pollTask);
        // isOverlayEnabled returns the host's landscape mode. Outside landscape the static tick
        // thickness, shared by all TaView instances, is set to 20; in landscape it keeps its
        // current value.
        if (!chartConfig.isOverlayEnabled()) {
            TaView.tickThickness = 20;
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        DebugLog.debug("TAFragment", "[TAFragment][jordan][onMBkServiceDisconnected]");
        if (null != chartView) {
            chartView.stop();
        }
        // Releases the data that loadChartState requested for this symbol.
        quoteRepository.releaseData(productType, productCode);
        uiHandler.removeCallbacks(pollTask);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is checked after the parent fragment, so it takes precedence when both
        // implement an interface.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ChartHost) {
            host = (ChartHost) parentFragment;
        }
        if (parentFragment instanceof ChartListener) {
            listener = (ChartListener) parentFragment;
        }
        if (activity instanceof ChartHost) {
            host = (ChartHost) activity;
        }
        if (activity instanceof ChartListener) {
            listener = (ChartListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the chart callbacks stop using a detached host; loadChart and
        // onDataReady return early while it is null.
        host = null;
        listener = null;
    }

    /**
     * Rebuilds the view from scratch on each call: it stops the old one, clears the container, and
     * creates a view with fresh indicators. It restores the chosen index, then attaches callbacks,
     * reloads settings, adds the view, notifies the listener and starts the view.
     */
    protected void loadChart() {
        if (host == null) {
            return;
        }

        if (chartView != null) {
            chartView.stop();
        }

        chartContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // prefs must be set before buildIndicators, which reads and writes it.
        prefs = host.getPrefs();
        chartView = new TaView(getActivity(), buildIndicators(), quoteRepository, prefs);
        chartView.setSymbol(productType, productCode);

        // The saved index is applied before setCallbacks, so the view's own listener callbacks are
        // not yet attached at that point.
        if (selectedIndicatorIndex != -1 && indicatorCallback != null) {
            indicatorCallback.selectFirstIndicator(selectedIndicatorIndex);
        }

        chartView.setCallbacks(chartConfig, chartListener);
        chartView.reloadSettings();
        chartContainer.addView(chartView, params);

        if (listener != null) {
            listener.onChartReady();
        }

        chartView.start5();
    }

    /**
     * Lets the host drive indicator choice and chart capture once the fragment is created.
     */
    public IndicatorCallback getIndicatorCallback() {
        return indicatorCallback;
    }

    /**
     * Implemented by the parent fragment or activity to receive chart events.
     */
    public interface ChartListener {
        void onCursorIndex(int index);

        void onChartLoading();

        void onSymbolChanged(QuoteSeries data);

        void onChartPageChanged(int position, boolean leftSide);

        void onItemLongPress(int primary, String secondary, Rect rect);

        void onScrolled(ScrollType state);

        void onChartReady();
    }

    /**
     * Implemented by the parent fragment or activity to supply symbol, colours, preferences and
     * mode flags.
     */
    public interface ChartHost {
        String getChartTitle();

        boolean isRealtime();

        ShareImageHelper getChartStyle();

        boolean isCriticalMode();

        int getTimeRangeIndex();

        boolean isShowVolume();

        TaIdctSetting getSecondIndicator();

        boolean isDrawingEnabled();

        QuotePageViewFragment.TaTrackDetailTextViewHolder getTrackDetailHolder();

        int[] getLineColors();

        int[] getBarColors();

        int[] getGridColors();

        SharedPreferences getPrefs();

        int[] getTextColors();

        byte getQuoteType();

        String getSymbol();

        int getBackgroundColor();

        boolean isLandscapeMode();

        TaIdctSetting getFirstIndicator();

        int getSessionIndex();

        boolean isAutoScroll();
    }

    public interface IndicatorCallback {
        void selectFirstIndicator(int index);

        void setFirstIndicator(int visibility, String indicatorName);

        void clearIndicator(int visibility);

        void setSecondIndicator(int visibility, String indicatorName);

        Bitmap captureChart(boolean full);
    }
}
