/*
 * Runs a detail screen for the one symbol named in the launch intent: a banner and a positivity
 * widget at the top, a switchable middle chart and a bottom tab pager. The activity registers the
 * symbol with the base class's quote controller in refreshSymbol and keeps the minute series,
 * minute data and quote it gets back. It then recomputes the banner and the 1-, 3- and 5-minute
 * ratios whenever the base reports new minute, trade or symbol-info data. The middle chart is
 * driven by a LiveData value: the radio selector writes it and an observer reads it to swap
 * fragments. Most other methods answer fixed or settings-backed values to the chart and bid/ask
 * fragments it hosts.
 */
package wellaBex.activity.MainForceStockOverview;

import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.StockOverview.BaseStockOverviewActivity;
import wellaBex.activity.StockOverview.StockOverviewAdapter;
import wellaBex.ui.dialog.BaseConfirmDialog;
import wellaBex.ui.dialog.TendencyDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import ui.ShareImageHelper;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import app.AnalyticsTracker;
import app.AppSettings;
import app.stocktab.ConfigStore;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.fragment.MBkTa.MBkTaContainer;
import melreRen.fragment.MainForceActionChartFragment;
import melreRen.fragment.QuotePageViewFragment;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyChart;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyFragment;
import melreRen.fragment.StockOverview.Function.BidAsk.BidAskFragment;
import melreRen.fragment.StockOverview.Function.MainForce.MFBuyingVolumeFragment;
import melreRen.fragment.StockOverview.Function.MainForce.MFFakeOrderFragment;
import melreRen.fragment.StockOverview.Function.MainForce.MFLastTickFragment;
import melreRen.fragment.StockOverview.Function.OriginalSignal.OnOriginalSignalListener;
import melreRen.fragment.StockOverview.Info.BaseInfoFragment;
import melreRen.fragment.StockOverview.Info.MFStockInfoFragment;
import melreRen.fragment.technical.ScrollType;
import melreRen.fragment.technical.TaIdctSetting;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.RadioSelector;
import melreRen.ui.RadioSelectorOption;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.MainForceBanner;
import melreRen.ui.component.MainForcePositivity;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import quote.StockTabs;

import settings.SettingsManager;

/**
 * Serves as data source and listener for the hosted fragments through these interfaces; each
 * fragment calls back here for the symbol, styles and flags.
 */
public class MFStockOverviewActivity extends BaseStockOverviewActivity implements
        QuotePageViewFragment.PageDataSource, QuotePageViewFragment.ActionListener, BidAskFragment.BidAskHost,
        MFFakeOrderFragment.SymbolProvider, MFBuyingVolumeFragment.SymbolProvider,
        MFLastTickFragment.SymbolProvider, MFStockInfoFragment.SymbolProvider,
        MFStockInfoFragment.DetailListener {
    /**
     * Expanded by onDetailClick when the info fragment asks for details.
     */
    private AppBarLayout appBarLayout;

    /**
     * Holds a single MFStockInfoFragment page, and bindListeners turns swiping off.
     */
    private CustomViewPager infoViewPager;
    /**
     * Built only while null, so a second run of bindListeners reuses it.
     */
    private StockOverviewPagerAdapter infoPagerAdapter;

    private MainForceBanner mainForceBanner;
    private MainForcePositivity mainForcePositivity;

    /**
     * Each option is matched to a MidChartType through its view id.
     */
    private RadioSelector chartTypeSelector;
    private RadioSelectorOption tendencyOption;
    private RadioSelectorOption mainForceActionOption;
    private RadioSelectorOption bidAskOption;

    /**
     * Replaced by a new instance every time the tendency chart is chosen, so it points at the
     * fragment last attached; null until the observer first runs.
     */
    private QuotePageViewFragment tendencyFragment;
    /**
     * Created on first selection and reused after that.
     */
    private MainForceActionChartFragment mainForceActionFragment;
    private BidAskFragment bidAskFragment;
    private FrameLayout middleFragmentLayout;

    private PagerSlidingTabStrip bottomTabStrip;
    private FrameLayout bottomLayout;
    private CustomViewPager bottomViewPager;
    private StockOverviewAdapter stockOverviewAdapter;

    private final MidChartType defaultChartType = MidChartType.TENDENCY;
    /**
     * True until the first chart value arrives, so that automatic initial selection is not sent to
     * analytics.
     */
    private boolean isFirstChartSelect = true;

    /**
     * Together with symbolId, names the symbol currently registered with the controller.
     */
    private byte serviceId;
    private SymbolGroupItem symbolGroupItem = null;
    /**
     * Stays null until refreshSymbol first runs, which tells refreshSymbol there is nothing to
     * unregister yet.
     */
    private String symbolId = null;
    private ShareImageHelper watermarkHelper = null;
    /**
     * Last chart shown; the observer compares it with the new value to pick the slide direction
     * before overwriting it.
     */
    protected MidChartType chartType = defaultChartType;
    /**
     * Starts at TENDENCY, so the observer added in bindListeners receives that value on first
     * delivery and builds the first chart.
     */
    protected MutableLiveData<MidChartType> chartTypeData = new MutableLiveData<>(defaultChartType);
    /**
     * The order of this list is the left-to-right order used for slide direction.
     */
    private final ArrayList<MidChartType> chartTypes = new ArrayList<>();

    /**
     * Set by refreshSymbol; the update callbacks read these references without fetching them
     * again.
     */
    private MinuteDataSeries minuteSeries = null;
    private MinData minData = null;
    private SymbolQuote symbolQuote;

    /**
     * Sums two quantities over the last calcIndex entries of each series. An entry counts only if
     * its time lies less than calcIndex minutes before quoteTime. The method returns 100 times the
     * minute-series sum divided by the minute-data sum, rounded down and capped at 100. For
     * example, sums of 37 and 80 give 3700 / 80 = 46.25, returned as 46.
     */
    @SuppressLint("DefaultLocale")
    private int calcMainForceRatio(int calcIndex, int minuteSeriesSize, int minDataSize, int quoteTime) {
        double main = 0d;
        double all = 0d;
        // With serviceId 17 the minute-data sum reads key 148; any other service reads key 2.
        boolean isTaiex = serviceId == 17;
        int allKey = isTaiex ? 148 : 2;
        // Walks backwards from the newest entry: i = 1 is the last index and i = calcIndex the
        // oldest one checked.
        for (int i = 1; i <= calcIndex; i++) {
            int dataTime = (int) minData.getValue(minDataSize - i, 32);
            int allTime = (int) minuteSeries.getDoubleValue(minuteSeriesSize - i, 167);

            int min;
            int min2;
            try {
                // Times are held as integers and padded to six digits before parsing, so 93015
                // becomes 093015 and parses as 09:30:15.
                SimpleDateFormat format = new SimpleDateFormat("HHmmss", Locale.TAIWAN);
                long quoteTimeL = format.parse(String.format("%06d", quoteTime)).getTime();
                long dataTimeL = format.parse(String.format("%06d", dataTime)).getTime();
                long allTimeL = format.parse(String.format("%06d", allTime)).getTime();
                // Only the minutes part of the gap survives the two modulo steps and the integer
                // division. Quote 093015 and data 092845 are 90 s apart, giving 90000 / 60000 = 1,
                // which counts for windows 3 and 5 but not for 1.
                min = (int) ((quoteTimeL - dataTimeL) % (86400 * 1000) % (3600 * 1000) / 60000);
                min2 = (int) ((quoteTimeL - allTimeL) % (86400 * 1000) % (3600 * 1000) / 60000);
            } catch (Exception e) {
                // A time that fails to parse drops that entry from both sums instead of failing
                // the whole ratio.
                continue;
            }
            // Each series is checked against its own time, so one entry may count in one sum and
            // not the other.
            if (min < calcIndex) {
                main += minData.getValue(minDataSize - i, allKey);
            }
            if (min2 < calcIndex) {
                all += minuteSeries.getDoubleValue(minuteSeriesSize - i, 555);
            }
        }

        int result = 0;
        try {
            // RoundingMode.DOWN truncates toward zero. A zero minute-data sum makes the division
            // throw, and the catch leaves the result at 0.
            result = BigDecimal.valueOf(100 * all).divide(BigDecimal.valueOf(main), 0, RoundingMode.DOWN).intValue();
        } catch (ArithmeticException ignore) {
        }
        return Math.min(result, 100);
    }

    /**
     * Reads the symbol item and the visit source from the launch extras and reports the visit to
     * analytics. With no extras it returns early and leaves symbolGroupItem null.
     */
    private void loadSymbolFromIntent() {
        final Bundle data = getIntent().getExtras();
        if (data == null)
            return;

        symbolGroupItem = (SymbolGroupItem) data.getSerializable("Symbol");
        AnalyticsTracker.trackPushOriginalSignalDetail(
                (OnOriginalSignalListener.VisitSource) data.getSerializable("VisitSource"),
                "",
                String.valueOf(symbolGroupItem.uiGetServiceID()),
                symbolGroupItem.uiGetSymbolID(),
                symbolGroupItem.uiGetSymbolName()
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_mf_stock_overview;
    }

    /**
     * Called by refreshSymbol; it dereferences symbolGroupItem, so it needs the intent to have
     * carried one.
     */
    @Override
    public SymbolObj getSymbol() {
        return symbolGroupItem.uiGetSymbolObj();
    }

    public boolean isTradeEnabled() {
        return AppSettings.getInstance2(this).isTradeEnabled();
    }

    /**
     * Looks up the views, loads the symbol from the intent and fills chartTypes; bindListeners
     * uses the fields set here.
     */
    @Override
    protected void initViews() {
        super.initViews();

        // The title is a static field of the base class, so this write is seen by every instance
        // that reads it.
        BaseStockOverviewActivity.stockOverviewTitle = "主力個股檢視";
        setTitleText(stockOverviewTitle);

        infoViewPager = findViewById(R.id.viewPager_stock_info);
        appBarLayout = findViewById(R.id.app_bar);
        mainForceBanner = findViewById(R.id.v_mainForceBanner);
        mainForcePositivity = findViewById(R.id.v_mainForcePositivity);
        chartTypeSelector = findViewById(R.id.v_rsChartType);
        tendencyOption = findViewById(R.id.v_rsoTendency);
        mainForceActionOption = findViewById(R.id.v_rsoMainForceAction);
        bidAskOption = findViewById(R.id.v_rsoBidAsk);

        bottomTabStrip = findViewById(R.id.pagerSlidingTabStrip_Bottom);
        bottomTabStrip.setCustomList(StockTabs.getDefaultTitles());
        bottomLayout = findViewById(R.id.fl_viewPager_Bottom);
        bottomViewPager = findViewById(R.id.viewPager_Bottom);
        middleFragmentLayout = findViewById(R.id.middle_fragment);

        loadSymbolFromIntent();

        String moduleCode = "MAIN_FORCE_TUTORIAL_ONCE_KEY";
        String url = "https://tutorial.example/mf/MF_tutorial.html";
        int layoutId = R.id.layout_root;
        // Passes true here and false from the banner's info button, each with its own module key.
        showTutorial(layoutId, true, moduleCode, url);

        // This order sets the slide direction in the chart observer: a move to a lower index
        // slides in from the left.
        chartTypes.add(MidChartType.TENDENCY);
        chartTypes.add(MidChartType.MAIN_FORCE_ACTION);
        chartTypes.add(MidChartType.BID_ASK);
    }

    @Override
    protected void bindListeners() {
        infoViewPager.setPagingEnabled(false);

        bottomTabStrip.setOnPageChangeListener(pageChangeListener);

        // The adapter drives the bottom pager and tab strip; its symbol and page-select callbacks
        // are passed right after construction.
        stockOverviewAdapter = new StockOverviewAdapter(getSupportFragmentManager(), null, this, bottomViewPager, bottomTabStrip);
        stockOverviewAdapter.bindListeners(symbolSource, pageSelectListener);

        ArrayList<BaseInfoFragment> baseInfoList = new ArrayList<>();
        baseInfoList.add(new MFStockInfoFragment());
        if (infoPagerAdapter == null) {
            // The fragment manager may already hold fragments restored from saved state. Each one
            // is removed in its own committed transaction before the new adapter adds its pages.
            if(getSupportFragmentManager().getFragments() != null){
                // 先移除現有Fragments再commit
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if(fragment != null){
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            }
            infoPagerAdapter = new StockOverviewPagerAdapter(getSupportFragmentManager(), baseInfoList);
        }
        infoViewPager.setAdapter(infoPagerAdapter);

        mainForceBanner.setInfoListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                final String moduleCode = "MAIN_FORCE_TUTORIAL_KEY";
                final String url = "https://tutorial.example/mf/MF_tutorial.html";
                showTutorial(R.id.layout_root, false, moduleCode, url);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // set 商品資料
        if (symbolGroupItem != null) {
            // Skipped when the intent carried no symbol, leaving the bottom adapter without one.
            // Otherwise the style value from the base helper picks the main-force page ids passed
            // to the adapter.
            setTitleText(String.format("%s %s", symbolGroupItem.uiGetSymbolName(), symbolGroupItem.uiGetSymbolID()));
            int stockStyle = getItemFieldValue(symbolGroupItem);
            ArrayList<Integer> mainForceIds = StockTabs.getMainForceIds(
                    symbolGroupItem.uiGetServiceID(), symbolGroupItem.uiGetSymbolID(), stockStyle);
            stockOverviewAdapter.setSymbol(symbolGroupItem, stockStyle, mainForceIds);
        }

        // Writes the checked option to chartTypeData only when it differs. selectChartOption
        // re-checks the button for the value the observer received; this callback then finds the
        // same value and stops instead of looping.
        chartTypeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!Objects.equals(chartTypeData.getValue(), MidChartType.get(checkedId)))
                    chartTypeData.setValue(MidChartType.get(checkedId));
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Uses this activity as lifecycle owner, so values are delivered only while it is started;
        // the initial TENDENCY value arrives on first delivery.
        chartTypeData.observe(this, new Observer<MidChartType>() {
            @Override
            public void onChanged(MidChartType value) {
                selectChartOption(value);
                trackChartType(value);

                // 切換中間小圖fragment
                FragmentTransaction divKTransaction = fragmentManager.beginTransaction();
                int enterAnim;
                int exitAnim;
                // chartType still holds the previous chart here, so this comparison must come
                // before the assignment below. Going from BID_ASK (index 2) to TENDENCY (0) gives
                // 2 > 0 and slides in from the left. Equal indexes, as on first delivery, slide in
                // from the right.
                if(chartTypes.indexOf(chartType) > chartTypes.indexOf(chartTypeData.getValue())){
                    enterAnim = R.anim.slide_in_left;
                    exitAnim = R.anim.slide_out_right;
                }else{
                    enterAnim = R.anim.slide_in_right;
                    exitAnim = R.anim.slide_out_left;
                }
                divKTransaction.setCustomAnimations(enterAnim, exitAnim);
                chartType = chartTypeData.getValue();
                switch (value) {
                    case TENDENCY:
                        // A fresh instance each time keeps tendencyFragment pointing at the one
                        // now attached, which refreshQuote, onChartRefresh and the dialog rely on.
                        tendencyFragment = new QuotePageViewFragment();
                        divKTransaction.replace(middleFragmentLayout.getId(), tendencyFragment);
                        break;
                    case MAIN_FORCE_ACTION:
                        if (mainForceActionFragment == null)
                            mainForceActionFragment = new MainForceActionChartFragment();
                        divKTransaction.replace(middleFragmentLayout.getId(), mainForceActionFragment);
                        break;
                    case BID_ASK:
                        if (bidAskFragment == null)
                            bidAskFragment = new BidAskFragment(AppSettings.getInstance2(MFStockOverviewActivity.this.getApplicationContext()).isPurchased("無廣告內購"));
                        divKTransaction.replace(middleFragmentLayout.getId(), bidAskFragment);
                        break;
                }
                divKTransaction.commit();

            }
        });

        // Created here, so getChartStyle returns null before bindListeners has run.
        watermarkHelper = new ShareImageHelper(true, R.drawable.mbkapp_icon_watermark, 0.33,
                AppSettings.getInstance2(this).getLogoTheme());
    }

    /**
     * After the base setup, applies the scaled screen adapter to each sized view, including the
     * two containers looked up by id.
     */
    @Override
    protected void setupStatusBar(ScreenAdapter adapter) {
        super.setupStatusBar(adapter);

        ScreenAdapter newAdapter = ScaledScreenAdapter.getScaledInstance(this);

        newAdapter.adaptView(mainForceBanner);
        newAdapter.adaptView(mainForcePositivity);
        newAdapter.adaptView(infoViewPager);

        newAdapter.adaptView(chartTypeSelector);
        newAdapter.adaptRadioButton(tendencyOption);
        newAdapter.adaptRadioButton(mainForceActionOption);
        newAdapter.adaptRadioButton(bidAskOption);

        newAdapter.adaptView(bottomTabStrip);
        newAdapter.adaptView(bottomViewPager);
        newAdapter.adaptView(middleFragmentLayout);

        newAdapter.adaptView(findViewById(R.id.cl_mainForcePositivity));
        newAdapter.adaptView(findViewById(R.id.cl_middle_fragment));

    }

    @Override
    public int[] getLineColors() {
        return QuoteTendencyFragment.BLUE_PALETTE;
    }

    @Override
    public int[] getBarColors() {
        return QuoteTendencyFragment.TEAL_PALETTE;
    }

    @Override
    public int[] getGridColors() {
        return QuoteTendencyFragment.BLUE_PALETTE_3;
    }

    @Override
    public int[] getTextColors() {
        return QuoteTendencyFragment.BLUE_PALETTE_2;
    }

    @Override
    public SharedPreferences getPrefs() {
        return AppSettings.getInstance2(this).getPreferences();
    }

    public QuoteTendencyFragment.TendencyStyle getTendencyStyle() {
        QuoteTendencyFragment.TendencyStyle style = new QuoteTendencyFragment.TendencyStyle();
        style.leftPadding = 12;
        style.rightPadding = 12;
        style.textSize = 15;
        return style;
    }

    /**
     * Item titles come from ConfigStore by position.
     */
    @Override
    public String getItemText(int index) {
        return ConfigStore.getInstance(this).getTitle(index);
    }

    /**
     * Maps the period ids listed by getTabTypes to tab labels; an id not listed gets the fallback
     * label.
     */
    @Override
    public String getTabTitle(int periodType) {
        switch (periodType) {
            case 0:
                return "當日";

            case 8:
                return "1分";
            case 9:
                return "3分";
            case 5:
                return "5分";

            case 6:
                return "15分";

            default:
                return "未定義";
        }
    }

    /**
     * The tabs appear in this order, and each id has a label in getTabTitle.
     */
    @Override
    public ArrayList<Integer> getTabTypes() {
        ArrayList<Integer> periodIds = new ArrayList<>();
        periodIds.add(0);
        periodIds.add(8);
        periodIds.add(9);
        periodIds.add(5);
        periodIds.add(6);
        return periodIds;
    }

    /**
     * Returns the position last stored by onSelectionChanged, 0 at start.
     */
    @Override
    public int getSelectedIndex() {
        return periodType;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public int getSessionIndex() {
        return 0;
    }

    public int getFlags() {
        return 0;
    }

    public int getChartIndex() {
        return AppSettings.getInstance2(this).getDefaultChartIndex();
    }

    @Override
    public TaIdctSetting getFirstIndicator() {
        return new TaIdctSetting("TA_IDCT_K_CHART", 2);
    }

    @Override
    public TaIdctSetting getSecondIndicator() {
        return new TaIdctSetting("TA_IDCT_VOL_CHART", 1);
    }

    @Override
    public QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType getTrackingBoxSide() {
        return QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType.CHANGE_SIDE_OVER_MID;
    }

    @Override
    public QuoteTendencyChart.PulseStyle getPulseStyle() {
        return new QuoteTendencyChart.PulseStyle(3, 4);
    }

    @Override
    public QuotePageViewFragment.TaTrackDetailTextViewHolder.TaVisibility getTaVisibility() {
        return new QuotePageViewFragment.TaTrackDetailTextViewHolder.TaVisibility();
    }

    @Override
    public QuotePageViewFragment.PageInfo.TickVisibility getTickVisibility() {
        return new QuotePageViewFragment.PageInfo.TickVisibility();
    }

    /**
     * Null until bindListeners creates the helper.
     */
    @Override
    public ShareImageHelper getChartStyle() {
        return watermarkHelper;
    }

    @Override
    public boolean isRealtime() {
        return AppSettings.getInstance2(this).isMarketOpen();
    }

    @Override
    public BidAskFragment.ThreeBarViewStyle getViewStyle() {
        return BidAskFragment.ThreeBarViewStyle.LABEL_THREE_BAR_VIEW;
    }

    /**
     * This getter and the two below read symbolGroupItem directly, so they need the intent to have
     * carried a symbol.
     */
    @Override
    public String getChartTitle() {
        return symbolGroupItem.uiGetSymbolName();
    }

    @Override
    public String getSymbolId() {
        return symbolGroupItem.uiGetSymbolID();
    }

    @Override
    public byte getExCode() {
        return symbolGroupItem.uiGetServiceID();
    }

    @Override
    public void onChartVisibility(boolean isVisible) {

    }

    /**
     * Stores the tracking switch in the main-force tracking setting.
     */
    @Override
    public void onSyncChanged(boolean isTracking) {
        AppSettings.getInstance2(this).setMainForceTracking(isTracking);
    }

    @Override
    public boolean isAutoScroll() {
        return true;
    }

    @Override
    public boolean isLandscape() {
        return false;
    }

    @Override
    public boolean isShowInfo() {
        return true;
    }


    @Override
    public boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public boolean isTaEnabled() {
        return true;
    }

    @Override
    public boolean isCriticalMode() {
        return false;
    }

    public boolean isCompareEnabled() {
        return false;
    }

    @Override
    public boolean isAdHidden() {
        return false;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public boolean isCdpSelected() {
        return AppSettings.getInstance2(this).isSelectedTendencyCdp();
    }

    @Override
    public boolean isSplit() {
        return AppSettings.getInstance2(this).isSelectedTendencyMa();
    }

    public boolean isMainForceSelected() {
        return AppSettings.getInstance2(this).isSelectedTendencyMainForce();
    }

    /**
     * Confirming the dialog refreshes the tabs of tendencyFragment, so it relies on the chart
     * observer having created that fragment.
     */
    @Override
    public void onButtonClick() {
        new TendencyDialog(this, new BaseConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                tendencyFragment.refreshTabs();
            }
        }).show();
    }

    public boolean isTabsVisible() {
        return true;
    }

    /**
     * Whether a position is locked is whatever ConfigStore.shouldLoad reports for it.
     */
    @Override
    public boolean isParamLocked(int position) {
        return ConfigStore.getInstance(this).shouldLoad(position);
    }

    @Override
    public boolean isTickEnabled() {
        return true;
    }

    public boolean isBottomEnabled() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    public boolean isLastTickEnabled() {
        return false;
    }

    @Override
    public boolean isLastTickHidden() {
        return false;
    }

    public boolean isDrawingEnabled() {
        return false;
    }

    public boolean isDetailListEnabled() {
        return true;
    }

    /**
     * Read-only whenever trading is turned off in the app settings.
     */
    @Override
    public boolean isReadOnly() {
        return !isTradeEnabled();
    }

    // The page shows the one symbol its intent names, not a portfolio group.
    @Override
    public boolean isFavorite() {
        return false;
    }

    // The minute series of the symbol has not arrived yet.
    @Override
    public boolean isBusy() {
        return minuteSeries == null;
    }

    // No quote controller: the quote service is not connected.
    @Override
    public boolean isOffline() {
        return controller == null;
    }

    /**
     * True in any state below RESUMED, for example STARTED after onPause.
     */
    @Override
    public boolean isPaused() {
        return !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public boolean isLocked() {
        // Checks the lock for the currently selected period position.
        return isParamLocked(getSelectedIndex());
    }

    /**
     * Always false, because isActive always returns true.
     */
    @Override
    public boolean isDisabled() {
        return !isActive();
    }

    @Override
    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    // The same switch onSyncChanged saves.
    @Override
    public boolean isSyncEnabled() {
        return Boolean.parseBoolean(AppSettings.getInstance2(this).getMainForceView());
    }

    @Override
    public boolean isShowVolume() {
        return AppSettings.getInstance2(this).isSelectedTendencyVolume();
    }

    @Override
    public QuoteTendencyFragment.ChartSizes getQuoteTendencyStyle() {
        return new QuoteTendencyFragment.ChartSizes();
    }

    @Override
    public int getRowHeight() {
        return 0;
    }

    // Opens the technical-analysis page on this symbol.
    @Override
    public void onImageClick() {
        // The launched page gets a one-item group and index 0, which points at that single item;
        // the selected tab in ConfigStore is reset to 0 first.
        if (symbolGroupItem == null)
            return;
        SymbolGroup group = new SymbolGroup(0, "", 1);
        group.uiAddSymbolGroupItemToLast(symbolGroupItem);
        ConfigStore.getInstance(this).setSelectedTab(0);
        Intent intent = new Intent(this, MBkTaActivity.class);
        intent.putExtra("SymbolGroup", group);
        intent.putExtra("SymbolGroupIdx", 0);
        startActivity(intent);
    }

    @Override
    public QuotePageViewFragment.TabStyle getTabStyle() {
        QuotePageViewFragment.TabStyle tabStyle = new QuotePageViewFragment.TabStyle();
        tabStyle.type = 0;
        tabStyle.highlightColor = Color.rgb(50, 197, 255);
        tabStyle.textColor = 0xEEEEEEEE;
        tabStyle.paddingRight = R.drawable.mbkui_quote_multi_view_tab_color;
        tabStyle.textSize = 15;
        return tabStyle;
    }

    @Override
    public ArrayList<MBkTaContainer.MBkTaList> getTaLists() {
        return ConfigStore.getInstance(this).createSingleList();
    }

    /**
     * 中間圖表的類型
     */
    private enum MidChartType {
        /**
         * Each value carries the view id of its radio option, which get uses to turn a checked id
         * back into a chart type.
         */
        TENDENCY(R.id.v_rsoTendency),
        MAIN_FORCE_ACTION(R.id.v_rsoMainForceAction),
        BID_ASK(R.id.v_rsoBidAsk);

        final int resId;

        MidChartType(int resId) {
            this.resId = resId;
        }

        /**
         * Linear search over the three values; an id with no match gives null.
         */
        static public MidChartType get(int resId) {
            for (MidChartType mc : MidChartType.values())
                if (mc.resId == resId)
                    return mc;

            return null;
        }
    }

    /**
     * Sends the chart label to analytics on every call except the first, which only clears
     * isFirstChartSelect. That first call comes from the initial LiveData delivery.
     */
    private void trackChartType(MidChartType chartType){
        String action = "";
        switch (chartType){
            case TENDENCY:
                action = "走勢圖";
                break;
            case BID_ASK:
                action = "最佳五檔";
                break;
            case MAIN_FORCE_ACTION:
                action = "主力動作圖";
                break;
        }
        if(!isFirstChartSelect) {
            AnalyticsTracker.trackProductDetailOperation(
                    "",
                    String.valueOf(symbolGroupItem.uiGetServiceID()),
                    symbolGroupItem.uiGetSymbolID(),
                    symbolGroupItem.uiGetSymbolName(),
                    "主力_"+action
            );
        }
        isFirstChartSelect = false;
    }

    /**
     * Reads two quote values and truncates them to int for the banner; it needs symbolQuote from
     * refreshSymbol.
     */
    private void updateBanner() {
        int buyPrice = (int) symbolQuote.getValue(172);
        int sellPrice = (int) symbolQuote.getValue(173);
        mainForceBanner.setValues(buyPrice, sellPrice);
    }

    /**
     * Synchronized so overlapping update callbacks compute the three ratios one at a time. Both
     * minData and minuteSeries must hold entries, since the newest index is size minus one.
     */
    private synchronized void updatePositivity() {
        int minDataSize = minData.getCount();
        int minuteSeriesSize = minuteSeries.size();

        // from minData
        int tickTime = (int) minData.getValue(minDataSize - 1, 32);

        // from minuteSeries
        int quoteTime = (int) minuteSeries.getDoubleValue(minuteSeriesSize - 1, 167);

        // noinspection SuspiciousNameCombination
        quoteTime = Math.max(quoteTime, tickTime);

        // Windows of 1, 3 and 5 minutes, each also limited to that many newest entries of each
        // series.
        int mainForce1 = calcMainForceRatio(1, minuteSeriesSize, minDataSize, quoteTime);
        int mainForce3 = calcMainForceRatio(3, minuteSeriesSize, minDataSize, quoteTime);
        int mainForce5 = calcMainForceRatio(5, minuteSeriesSize, minDataSize, quoteTime);

        mainForcePositivity.setPercentages(mainForce1, mainForce3, mainForce5);
    }

    private void selectChartOption(MidChartType chartType) {

        RadioButton selector = null;

        switch (chartType) {

            case TENDENCY:
                selector = tendencyOption;
                break;

            case MAIN_FORCE_ACTION:
                selector = mainForceActionOption;
                break;

            case BID_ASK:
                selector = bidAskOption;
                break;
            default:
                break;
        }

        if (selector != null)
            selector.setChecked(true);
    }

    /**
     * Implements no methods, so the adapter gets only what the interface itself supplies.
     */
    private final StockOverviewAdapter.SymbolSource symbolSource = new StockOverviewAdapter.SymbolSource() {
    };

    /**
     * Forwards a page id chosen elsewhere to the adapter, doing nothing before the adapter exists.
     */
    private final StockOverviewAdapter.PageSelectListener pageSelectListener = new StockOverviewAdapter.PageSelectListener() {
        @Override
        public void onPageSelected(int pageId) {
            if (stockOverviewAdapter != null)
                stockOverviewAdapter.selectPageById(pageId);
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected page's title labels the analytics event.
            String pageName = String.valueOf(stockOverviewAdapter.getPageTitle(position));
            if (symbolGroupItem != null) {
                AnalyticsTracker.trackProductDetailOperation(
                        "",
                        String.valueOf(symbolGroupItem.uiGetServiceID()),
                        symbolGroupItem.uiGetSymbolID(),
                        symbolGroupItem.uiGetSymbolName(),
                        "主力_"+pageName
                );
            }
            // Uses the pager's current item rather than position. When that page's id is 0, paging
            // is left alone if the adapter reports paging enabled and turned off otherwise; any
            // other page turns paging on.
            if (stockOverviewAdapter.getPageIds().get(bottomViewPager.getCurrentItem()) == 0 ) {
                if (stockOverviewAdapter.isPagingEnabled()){
                    return;
                }
                bottomViewPager.setPagingEnabled(false);
            }
            else
                bottomViewPager.setPagingEnabled(true);
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    };

    @Override
    public void onSymbolsReady() {
        // Once the symbol list is ready, registers and draws the current symbol.
        refreshSymbol();
    }

    @Override
    public void onMinuteDataUpdated(byte serviceID, String symbolID) {
        super.onMinuteDataUpdated(serviceID, symbolID);
        // Recomputes the ratios after the base has handled the update, from the references
        // refreshSymbol stored.
        updatePositivity();
    }

    /**
     * Values 1 to 4 line up with positions 1 to 4 of getTabTypes, so 2 is period id 9, labelled
     * 3分, and is reported as 週期_3分K. Any other value is reported as the day view. The value is
     * then stored as the selected index.
     */
    @Override
    public void onSelectionChanged(int periodType) {
        String status;
        switch (periodType){
            case 1:
                status = "週期_1分K";
                break;
            case 2:
                status = "週期_3分K";
                break;
            case 3:
                status = "週期_5分K";
                break;
            case 4:
                status = "週期_15分K";
                break;
            default:
                status = "週期_當日";
                break;
        }
        if(symbolGroupItem != null){
            AnalyticsTracker.trackProductDetailOperation(
                    "",
                    String.valueOf(symbolGroupItem.uiGetServiceID()),
                    symbolGroupItem.uiGetSymbolID(),
                    symbolGroupItem.uiGetSymbolName(),
                    "主力_"+status
            );
        }
        this.periodType = periodType;
    }

    /**
     * Declared below its users; it starts at 0, the first tab.
     */
    private int periodType = 0;

    @Override
    protected boolean handleCustomMessage(Message msg) {
        // Reports every message as handled without acting on it.
        return true;
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {

    }

    /**
     * Does nothing until the tendency chart has been shown once.
     */
    public void refreshQuote() {
        if (tendencyFragment != null)
            tendencyFragment.refreshTabs();
    }

    /**
     * Moves the controller registration to the current symbol, fetches its three data objects
     * again and redraws. The banner is drawn only when a minute series exists, and the ratios only
     * when minute data exists as well.
     */
    private void refreshSymbol() {
        final SymbolObj symbolObj = getSymbol();
        if (symbolObj == null)
            return;

        // Releases the previous symbol before serviceId and symbolId are overwritten.
        // Swapping these steps would release the new symbol instead.
        if (symbolId != null)
            controller.unRegSymbol(serviceId, symbolId);

        serviceId = symbolObj.getServiceId();
        symbolId = symbolObj.getSymbolId();

        // The fetches below run after registration and use the new ids.
        controller.regSymbol(serviceId, symbolId);
        minuteSeries = controller.getMinuteSeries(serviceId, symbolId);
        minData = controller.getMinData(serviceId, symbolId);
        symbolQuote = controller.getSymbolQuote(serviceId, symbolId);

        if (minuteSeries != null) {

            updateBanner();

            if (minData != null)
                updatePositivity();
        }
    }

    @Override
    protected void onAppClosing() {
    }

    @Override
    public void onTradeUpdated(byte serviceID, String symbolID) {
        super.onTradeUpdated(serviceID, symbolID);
        // Trade updates change only the ratios; the banner waits for symbol-info updates.
        updatePositivity();
    }

    @Override
    public void onSymbolInfoUpdated(byte serviceID, String symbolID) {
        super.onSymbolInfoUpdated(serviceID, symbolID);
        // Symbol-info updates redraw both the banner and the ratios.
        updateBanner();
        updatePositivity();
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.mbkui_colorPrimaryDark;
    }

    @Override
    protected void onControllerReset() {
    }

    @Override
    protected void onPostCreate() {
    }

    @Override
    protected void onRefreshRequested() {
        // A requested refresh redoes the full registration rather than only redrawing.
        refreshSymbol();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded after the base onCreate returns.
        new SettingsManager(AppSettings.getInstance2(this)).load();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onChartRefresh() {
        // Clears the settings cache before refreshing, and only when a tendency fragment exists.
        if (tendencyFragment != null) {
            AppSettings.getInstance2(this).resetCache();
            tendencyFragment.refreshTabs();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onScrolled(ScrollType type){

    }

    @Override
    public void onDetailClick() {
        // Opens the app bar fully so the detail area scrolls into view.
        appBarLayout.setExpanded(true);
    }

}
