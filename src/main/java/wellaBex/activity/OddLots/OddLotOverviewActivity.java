/*
 * Shows an odd-lot quote screen made of four fragments: an info panel, a tendency chart, a bid/ask
 * panel and a last-tick list, each placed into its own frame layout. The activity itself acts as
 * data provider and listener for the chart, bid/ask and last-tick fragments. initViews finds the
 * layouts and reads the symbol code, name and service id from the launching intent. setupContent
 * creates and attaches the fragments, and setupStatusBar scales the layouts and two titles.
 * symbolId and symbolName are shared by getSymbol, getSymbolCode and the info fragment's provider.
 */
package wellaBex.activity.OddLots;

import wellaBex.activity.BaseActivity;

import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.AppSettings;

import com.midero.aBkManager.dataobj.SymbolObj;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.QuotePageViewFragment;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyChart;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyFragment;
import melreRen.fragment.StockOverview.Function.BidAsk.BidAskFragment;
import melreRen.fragment.StockOverview.Function.LastTick.StockLastTickFragment_v2;
import melreRen.fragment.StockOverview.Info.OddLotInfoFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;

/**
 * The info fragment is the only one not served through an interface on this class; it gets an
 * anonymous symbol provider from createInfoFragment instead.
 */
public class OddLotOverviewActivity extends BaseActivity implements QuoteTendencyFragment.DataProvider, QuoteTendencyFragment.FragmentListener, BidAskFragment.BidAskHost, BidAskFragment.QuoteColumnListener, StockLastTickFragment_v2.LastTickDataProvider, StockLastTickFragment_v2.TickColumnClickListener {
    /**
     * Filled by initViews and used only by setupStatusBar for scaling; the fragments are attached
     * by container id, not through these references.
     */
    private FrameLayout infoLayout = null, tendencyLayout = null, bidAskLayout = null, lastTickLayout = null;
    private OddLotInfoFragment infoFragment = null;
    private QuoteTendencyFragment tendencyFragment = null;
    private BidAskFragment bidAskFragment = null;
    private StockLastTickFragment_v2 lastTickFragment = null;
    /**
     * These defaults (16 and two empty strings) stay in place when the intent carries no extras or
     * lacks a key.
     */
    private byte serviceId = 16;
    private String symbolId = "";
    private String symbolName = "";

    @Override
    protected void onSymbolsReady() {

    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {
        // createInfoFragment copies serviceId's current value into its provider, so a later change
        // to the field does not reach the info fragment, while symbolId and symbolName are read
        // afresh on each call.
        infoFragment = createInfoFragment(serviceId);
        tendencyFragment = new QuoteTendencyFragment();
        // The bid/ask fragment is constructed with whether AppSettings reports the given item as
        // purchased.
        bidAskFragment = new BidAskFragment(AppSettings.getInstance2(getApplicationContext()).isPurchased("無廣告內購"));
        lastTickFragment = new StockLastTickFragment_v2();

        // All four containers are replaced in one transaction, so they are attached together;
        // commit() schedules the transaction rather than running it at once.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Each fragment's toString() serves as its tag, so any later lookup by tag needs that same
        // string.
        ft.replace(com.midero.wellaBex.R.id.frameLayout_oddlot_info, infoFragment, infoFragment.toString());
        ft.replace(com.midero.wellaBex.R.id.frameLayout_tendency, tendencyFragment, tendencyFragment.toString());
        ft.replace(com.midero.wellaBex.R.id.frameLayout_bidAsk, bidAskFragment, bidAskFragment.toString());
        ft.replace(com.midero.wellaBex.R.id.frameLayout_lastTick, lastTickFragment, lastTickFragment.toString());
        ft.commit();
    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter) {
        super.setupStatusBar(screenAdapter);
        // The adapter passed in is used only by the superclass; the layouts and titles here are
        // scaled with the scaled instance instead. The layout fields are set by initViews, so that
        // must have run before this for them to be non-null.
        screenAdapter = ScaledScreenAdapter.getScaledInstance(this);
        screenAdapter.adaptView(infoLayout);
        screenAdapter.adaptView(tendencyLayout);
        screenAdapter.adaptView(bidAskLayout);
        screenAdapter.adaptView(lastTickLayout);
        // v is reused for the second title; both casts assume those ids are TextViews in the
        // layout from getLayoutId.
        TextView v = (TextView) findViewById(com.midero.wellaBex.R.id.tv_bidAsk_title);
        screenAdapter.adaptTextView(v);
        v = (TextView) findViewById(com.midero.wellaBex.R.id.tv_lastTick_title);
        screenAdapter.adaptTextView(v);
    }

    public void onRefreshRequested() {

    }

    @Override
    protected void onAppClosing() {

    }

    protected void onPostCreate() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("零股");
        infoLayout = (FrameLayout) findViewById(com.midero.wellaBex.R.id.frameLayout_oddlot_info);
        tendencyLayout = (FrameLayout) findViewById(com.midero.wellaBex.R.id.frameLayout_tendency);
        bidAskLayout = (FrameLayout) findViewById(com.midero.wellaBex.R.id.frameLayout_bidAsk);
        lastTickLayout = (FrameLayout) findViewById(com.midero.wellaBex.R.id.frameLayout_lastTick);
        // 由intent中讀取股票代號及名稱
        readIntentExtras();
    }

    private void readIntentExtras() {
        // With no extras at all it returns early and all three fields keep their defaults. With
        // extras, each missing key falls back to the same default, e.g. an intent carrying only
        // SymbolID leaves serviceId at 16 and symbolName empty.
        final Bundle b = getIntent().getExtras();
        if (b == null)
            return;
        serviceId = b.getByte("ServiceID", (byte) 16);
        symbolId = b.getString("SymbolID", "");
        symbolName = b.getString("SymbolName", "");
    }

    @Override
    protected int getLayoutId() {
        return com.midero.wellaBex.R.layout.mbkapp_layout_activity_odd_lot_overview;
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    public void onSettingsChanged() {

    }

    /**
     * The anonymous provider captures serviceID as a final parameter but reads symbolId and
     * symbolName through the activity on every call. The info fragment therefore sees symbol
     * changes but keeps the service id passed here.
     */
    private OddLotInfoFragment createInfoFragment(final byte serviceID) {
        final OddLotInfoFragment f = new OddLotInfoFragment();
        f.setSymbolProvider(new OddLotInfoFragment.OddLotSymbolProvider() {
            @Override
            public SymbolObj getSymbol() {
                return new SymbolObj(symbolId, symbolName, serviceID);
            }
        });
        return f;
    }

    /**
     * The null check matters because the chart fragment exists only after setupContent; before
     * that the call does nothing. onQuoteRefresh routes chart redraws through here.
     */
    public void refreshTendency() {
        if (tendencyFragment != null)
            tendencyFragment.refresh();
    }

    @Override
    public void setSwitchLabel(String symbolName) {

    }

    @Override
    public QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType getTrackingBoxSide() {
        return QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType.CHANGE_SIDE_OVER_MID;
    }

    @Override
    public void setMinuteButtonVisibility(int visibility) {

    }

    public boolean isShowTitle() {
        return false;
    }

    public boolean isShowAxis() {
        return false;
    }

    public boolean isShowMarker() {
        return false;
    }

    public boolean isShowLegend() {
        return false;
    }

    @Override
    public int getRowLimit() {
        return 5;
    }

    @Override
    public int getRowHeight() {
        return 0;
    }

    public void onTabSelected() {

    }

    public void onDataReady() {

    }

    /**
     * Reloads the shared settings before redrawing, so getPeriodType, which reads the chart mode
     * from those settings, answers with the reloaded value if the chart asks during the refresh.
     * Like refreshTendency, it does nothing before the chart fragment exists.
     */
    public void refreshData() {
        if (tendencyFragment != null) {
            AppSettings.getInstance2(this).reload();
            tendencyFragment.refresh();
        }
    }

    public void setAlertEnabled(boolean enabled) {
        AppSettings.getInstance2(this).setAlertEnabled(enabled);
    }

    @Override
    public byte getQuoteType() {
        return 17;
    }

    public boolean isLiveQuote() {
        return true;
    }

    public boolean isShowHeader() {
        return false;
    }

    @Override
    public boolean isHeaderHidden() {
        return false;
    }

    @Override
    public boolean isAdHidden() {
        return true;
    }

    @Override
    public boolean isLastTickHidden() {
        return true;
    }

    public boolean isShowVolume() {
        return false;
    }

    public boolean isShowPrice() {
        return false;
    }

    public boolean isShowTrend() {
        return false;
    }

    public boolean isShowDetail() {
        return true;
    }

    public boolean isShowBookBackground() {
        return false;
    }

    public boolean isShowBidAsk() {
        return true;
    }

    public boolean isShowBook() {
        return true;
    }

    public boolean isShowMarketInfo() {
        return true;
    }

    public boolean isShowLastTick() {
        return true;
    }

    public boolean isShowChart() {
        return true;
    }

    @Override
    public QuoteTendencyChart.PulseStyle getChartTrackingInfo() {
        return new QuoteTendencyChart.PulseStyle();
    }

    @Override
    public int getPeriodType() {
        // Read from settings on every call rather than cached, so a reload of AppSettings changes
        // the next answer.
        return AppSettings.getInstance2(OddLotOverviewActivity.this).getChartMode();
    }

    /**
     * Unlike the info fragment's provider, which uses serviceId from the intent, this returns the
     * symbol with a fixed type of 17, the same value getQuoteType returns.
     */
    @Override
    public SymbolObj getSymbol() {
        return new SymbolObj(symbolId, symbolName, (byte) 17);
    }

    @Override
    public QuoteTendencyFragment.ChartSizes getChartSizes() {
        // A new ChartSizes is built on each call, so the caller may change it without affecting
        // later calls.
        QuoteTendencyFragment.ChartSizes params = new QuoteTendencyFragment.ChartSizes();
        // The labels and tooltips take 12.0, the other text 15.0.
        params.labelTextSize = params.tooltipTextSize = 12.0;
        params.textSize = 15.0;
        return params;
    }

    @Override
    public void onPriceSelected(double price) {

    }

    public boolean isAuthorized() {
        return AppSettings.getInstance2(this).isEnabled();
    }

    @Override
    public void onTickColumnClick(int columnIndex, String value, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, QuoteRequestQueue requestQueue) {

    }

    @Override
    public int getBackgroundColorRes() {
        return 0;
    }

    public void onTabSelected(boolean selected) {

    }

    @Override
    public QuotePageViewFragment.PageInfo getPageInfo(boolean isTimeMode) {
        return null;
    }

    @Override
    public void onQuoteColumnClick(int columnId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action, QuoteRequestQueue queue) {

    }

    @Override
    public int getDisplayMode() {
        return 0;
    }

    @Override
    public BidAskFragment.ThreeBarViewStyle getViewStyle() {
        return BidAskFragment.ThreeBarViewStyle.LABEL_THREE_BAR_VIEW;
    }

    /**
     * Returns the code read from the intent, or an empty string if none was given.
     */
    @Override
    public String getSymbolCode() {
        return symbolId;
    }

    // QuoteTendencyFragment.DataProvider: the chart's display settings, answered by this screen's
    // fixed settings above where one fits.
    @Override
    public boolean isRealtimeMode() {
        // Forwarding to the isShow and isLive methods keeps each setting in one place. Live mode,
        // the chart and tick detail are on; volume and price labels are off.
        return isLiveQuote();
    }

    @Override
    public boolean isVolumeShown() {
        return isShowVolume();
    }

    @Override
    public boolean isChartReady() {
        return isShowChart();
    }

    @Override
    public boolean isTickInfoVisible() {
        return isShowDetail();
    }

    @Override
    public boolean isPriceLabelVisible() {
        return isShowPrice();
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public boolean isLandscape() {
        return false;
    }

    @Override
    public boolean isSubscribed() {
        return false;
    }

    @Override
    public boolean isCrosshairEnabled() {
        return false;
    }

    @Override
    public boolean isAutoScaleEnabled() {
        return true;
    }

    @Override
    public boolean isMinuteChart() {
        return false;
    }

    @Override
    public boolean isExtendedHours() {
        return false;
    }

    @Override
    public boolean isBookTrade() {
        return false;
    }

    @Override
    public boolean isDayChart() {
        return true;
    }

    @Override
    public boolean isSwitchButtonVisible() {
        return false;
    }

    @Override
    public boolean isOverlayShown() {
        return false;
    }

    @Override
    public boolean isTickTouchEnabled() {
        return false;
    }

    // QuoteTendencyFragment.FragmentListener: a changed quote redraws the chart.
    @Override
    public void onQuoteRefresh() {
        refreshTendency();
    }

    @Override
    public void onChartReset() {
    }

    @Override
    public void onLongPressed(boolean active) {
    }

    @Override
    public void onTouchPressed(boolean active) {
    }

    @Override
    public void onSwitchRequested() {
    }

    @Override
    public void onExpandRequested() {
    }
}
