/*
 * Shows a chart screen for one symbol taken from a symbol group passed in the intent, with arrow
 * buttons to step through the group, data-type tabs, a tracking toggle and a popup for choosing an
 * indicator profile. initViews reads the extras and finds the views. reloadAll then turns the
 * current group item into serviceId and symbolId, fetches that symbol's data objects from the
 * controller, binds them to the shared ChartState and rebuilds the indicator list. Several
 * controller and account callbacks route through onSymbolChanged, which refreshes the chart only
 * for the symbol on screen. The activity observes ChartOptions while resumed and ProfileStore
 * until destroyed, and RotationListener passes the group, index and data type to a landscape
 * activity when the device turns sideways.
 */
package wellaBex.activity.MBkTa;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.MBkTa.MBkTaSetting.MBkTaSettingIndexTypeActivity;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.wellaBex.R;

import ui.TextSizer;
import app.mlink.cloud.ApiResponse;
import app.AppSettings;
import app.chart.ChartOptions;
import app.chart.ChartState;
import app.chart2.ProfileStore;
import app.dataset.DetailResponse;
import app.log.DebugLog;
import app.model.Slot;
import app.model.ToggleState;

import app.stocktab.ConfigStore;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import layout.ScreenAdapter;

import melreRen.fragment.MBkTa.IndicatorConfig;
import melreRen.fragment.MBkTa.MBkTaContainer;
import melreRen.fragment.MBkTa.MBkTaTaskBar;
import melreRen.fragment.MBkTa.MBkTaTouchBar;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

import request.CountPacket;
import request.ExtendedRequest;
import request.MapRequest;

/**
 * Serves as the container's touch-data and item-action listener, as an Observer of ChartOptions
 * and ProfileStore, and as the click listener of the indicator button.
 */
public class MBkTaActivity extends BaseActivity
        implements MBkTaContainer.TouchDataChangeListener, Observer, MBkTaContainer.OnItemActionListener, View.OnClickListener {
    /**
     * symbolId and serviceId together identify the symbol on screen. They are copied from the
     * current group item in updateSymbolFromGroup, and every symbol-filtered callback compares
     * against them.
     */
    private String symbolId;
    private byte serviceId;
    private String symbolName;
    /**
     * Profile JSON snapshot taken in refreshTabList.
     */
    private String lastDataKey;
    private SymbolGroup symbolGroup;
    private LinearLayout rootLayout = null;

    private ImageButton leftButton = null;
    private ImageButton rightButton = null;
    private MBkTaTaskBar taskBar = null;
    private ImageButton trackingButton = null;
    private ImageButton idctButton = null;
    private MBkTaTouchBar touchBar = null;
    private MBkTaContainer container = null;
    private AdView adView = null;

    /**
     * Holds one view per indicator tab in the popup. The trailing "more" entry is not stored, so
     * the length equals the tab count.
     */
    private TextView[] indexTextViews = null;

    /**
     * Shared ChartState singleton. switchDataType rebinds it to the current symbol, and onDestroy
     * clears its cache.
     */
    private ChartState dataManager = null;
    private QuoteSeries symbolData = null;
    private SymbolInfo symbolInfo = null;
    private ToggleState symbolQuote = null;
    private QuoteHistory symbolDataSet = null;
    private Subscription symbolTrades = null;
    private DetailDataCache symbolSet = null;

    /**
     * -1 means no data type chosen yet. Values above 9 are extended variants that normalizeIndex
     * maps back to a base history index.
     */
    private int dataType = -1;
    /**
     * Set by updateDataTypeState: -2 while symbolInfo is not ready, -1 when field 50 is absent,
     * otherwise the value of field 50.
     */
    private int indicatorIndex = -1;
    /**
     * Position in symbolGroupItems. It comes from the "SymbolGroupIdx" extra and changes through
     * the arrow buttons or the landscape result.
     */
    private int symbolGroupIndex;

    private ArrayList<SymbolGroupItem> symbolGroupItems;
    /**
     * Tab used when no data type was passed in.
     */
    public final int defaultIndex = 0;
    /**
     * Guard that lets the landscape screen be launched once per resume. onResume sets it to true,
     * and onPause or a launch clears it.
     */
    private Boolean orientationEnabled = Boolean.TRUE;
    private RotationListener rotationListener = null;
    private final int activeIconRes = R.drawable.mbkui_icon_activity_ta_idct_active;
    private final int inactiveIconRes = R.drawable.mbkui_icon_activity_ta_idct;

    /**
     * Indexes 10 and up are extended variants. switchDataType uses this test to reverse the chart
     * data.
     */
    private boolean isExtendedIndex(int index){return index > 9;}

    /**
     * Maps 10, 11 and 12 to 0, 1 and 2, for example 11 to 1. Every other value, including 13 and
     * above and -1, is returned unchanged.
     */
    private int normalizeIndex(int index){
        if(!isExtendedIndex(index)){
            return index;
        } else {
            switch (index){
                case 10: return 0;
                case 11: return 1;
                case 12: return 2;
                default: return index;
            }
        }
    }

    /**
     * Registers the symbol with the controller, re-applies the data type and pushes the result to
     * the task bar and chart. taskBarController must already be set by bindListeners before this
     * runs.
     */
    private void reloadSymbolData(){
        controller.regSymbol(serviceId, symbolId);
        if(dataType == -1)
            switchDataType(defaultIndex);
        else {
            // An extended type is dropped back to its base when the task bar reports the symbol as
            // not tradable, for example 12 becomes 2.
            if(dataType >= 10 && !taskBar.isSymbolTradable(serviceId, symbolId))
                dataType = dataType - 10;
            // Clearing dataType before the call defeats the early return in switchDataType, which
            // would otherwise skip rebinding because the index and symbol match.
            int i = dataType;
            dataType = -1;
            switchDataType(i);
        }
        updateTitle();
        taskBarController.onQuoteChanged(symbolData);
        taskBarController.onTabIndexChanged(dataType);      // TA切換
        // Zoom depends on the container width, so it is applied after the data has been rebound.
        dataManager.applyZoom(container.getWidth());
        // Resets the chart type to 0, which turns tracking mode off, because trackingClickListener
        // treats 1 as tracking.
        ChartOptions.getInstance().setChartType(0);
        // The ids passed are the activity's own, so the filter always passes and the chart and
        // touch bars refresh.
        onSymbolChanged(serviceId, symbolId);
    }

    /**
     * Returned by taskBar.setCallbacks in bindListeners and null until then.
     */
    private MBkTaTaskBar.QuoteListener taskBarController = null;
    /**
     * Ignores the item and returns indicatorIndex, so the value is the same for every group item.
     */
    MBkTaTaskBar.SymbolIndexResolver taskBarCallback = new MBkTaTaskBar.SymbolIndexResolver() {
        @Override
        public int getSymbolIndex(SymbolGroupItem item) {
            return indicatorIndex;
        }
    };
    /**
     * A tab change rebinds the chart to the new data type and then turns tracking off, as
     * reloadSymbolData does.
     */
    MBkTaTaskBar.OnTabChangeListener taskBarListener = new MBkTaTaskBar.OnTabChangeListener() {
        @Override
        public void onTabChanged(int TabIndex) {
            switchDataType(TabIndex);
            ChartOptions.getInstance().setChartType(0);
        }
    };

    /**
     * Toggles tracking mode by flipping the shared chart type between 1 (tracking) and 0. The
     * button's selected state is synced in update when ChartOptions notifies.
     */
    View.OnClickListener trackingClickListener = new View.OnClickListener() {
        final ChartOptions options = ChartOptions.getInstance();
        public void setTracking(boolean value){
            options.setChartType(value ? 1 : 0);
        }
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            setTracking(options.chartType != 1);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Refreshes the chart and touch bars only when the callback is for the symbol on screen.
     * Callbacks for any other symbol are ignored.
     */
    private void onSymbolChanged(byte sid, String symbol) {
        if(serviceId != sid || !symbolId.equals(symbol))
            return;
        dataManager.refresh();
        container.refreshTouchBars();
    }

    /**
     * The request's status and message are passed as the service id and the symbol code.
     */
    @Override
    public void onMapRequest(MapRequest manager) {
        onSymbolChanged(manager.status, manager.message);
    }

    /**
     * Loads every data object for the current symbol and binds them to the chart. It returns early
     * when the same index is already bound to the same symbol, so callers that need a forced
     * rebind clear dataType first.
     */
    private void switchDataType(int index) {
        if((index == dataType) && (symbolData != null) && (symbolData.getCategory() == serviceId) && (symbolData.getCode().equals(symbolId)))
            return;
        dataType = index;
        // Extended types share the history of their base type, for example 10 reads history index
        // 0.
        int historyIndex = getDataIndex();
        dataManager.setReversed(isExtendedIndex(dataType));
        symbolInfo = controller.getData(serviceId, symbolId);
        symbolQuote = controller.getMarketStatus(serviceId, symbolId);
        symbolData = controller.getHistory(serviceId, symbolId, historyIndex);
        symbolDataSet = controller.getBasicInfo(serviceId, symbolId, historyIndex);
        symbolTrades = controller.getDividend(serviceId, symbolId);
        symbolSet = controller.getSpecialHistory(serviceId, symbolId);
        // When the basic info has no latest values, a detail request is sent. Its answer is
        // written back in onDetailResponse.
        if(symbolDataSet != null && !symbolDataSet.hasLatest())
            account.requestDetail(symbolId);
        // indicatorIndex here still holds the value from the previous symbol. updateDataTypeState
        // refreshes it right after, and onQuoteUpdate refreshes it again as fields arrive.
        dataManager.bind(symbolData, symbolInfo, symbolQuote, symbolDataSet, symbolTrades, symbolSet, indicatorIndex);
        updateDataTypeState();
        updateTitle();
        // The listener is set again on every switch so touch-data changes reach touchBar.
        container.setTouchDataChangeListner(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_ta;
    }

    /**
     * The extras must carry a "SymbolGroup". "SymbolGroupIdx" and "iDataType" default to -1 when
     * absent.
     */
    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        symbolGroup = (SymbolGroup) extra.getSerializable("SymbolGroup");
        symbolGroupItems = symbolGroup.uiGetSymbolGroupItems();
        symbolGroupIndex = extra.getInt("SymbolGroupIdx", -1);
        dataType = extra.getInt("iDataType", -1);
        leftButton = findViewById(R.id.toolbar_left);
        rightButton = findViewById(R.id.toolbar_right);
        rootLayout = findViewById(R.id.llRoot);
        taskBar = findViewById(R.id.taskbar);
        touchBar = findViewById(R.id.touchbar);
        container = findViewById(R.id.container);
        trackingButton = findViewById(R.id.btn_mode_tracking);
        idctButton = findViewById(R.id.btn_ta_idct);
        adView = findViewById(R.id.publisherAdView);
        dataManager = ChartState.getInstance();
        rotationListener = new RotationListener(this);
        // The container has no width until its first layout, so the scroll is applied in a
        // one-shot layout listener. The listener removes itself so the scroll runs once.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                dataManager.applyScroll(container.getWidth());
            }
        });
        initTabManager();
        bindArrowButtons();
        // Paired with deleteObserver in onDestroy. Profile changes arrive in update with an
        // Integer argument.
        ProfileStore.getInstance().addObserver(this);
        showTutorial(R.id.llRoot, true, "Chart3.0", "https://tutorial.example/guide/TA_tutorial.html ");
    }

    @Override
    protected void setupContent(FragmentManager manager) {

    }

    @Override
    protected void bindListeners() {
        // The returned QuoteListener is what reloadSymbolData reports quote and tab changes to.
        taskBarController = taskBar.setCallbacks(taskBarCallback, taskBarListener);
        container.setOnItemActionListener(this);
        trackingButton.setOnClickListener(trackingClickListener);
        idctButton.setOnClickListener(this);
    }

    @Override
    protected void onRefreshRequested() {
        reloadAll();
    }

    /**
     * Scales the main views to the screen through the adapter, then requests a banner ad.
     */
    @Override
    protected void setupStatusBar(ScreenAdapter adapter) {
        super.setupStatusBar(adapter);
        rootLayout.setBackgroundColor(IndicatorConfig.backgroundColor);
        adapter.adaptView(taskBar);
        adapter.adaptView(touchBar);
        adapter.adaptView(trackingButton);
        adapter.adaptView(idctButton);
        adapter.adaptView(container);
        adapter.adaptView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void onSymbolsReady() {
        reloadAll();
    }

    /**
     * Drops the symbol registration, marks the chart data stale and clears pending account
     * requests. When cloud upload is enabled, it also uploads the settings if the indicator
     * profile changed.
     */
    @Override
    protected void onControllerReset() {
        controller.unRegSymbol(serviceId, symbolId);
        dataManager.markStale();
        account.clearRequests();
        AppSettings appSettings = AppSettings.getInstance2(this);
        if (!appSettings.isCloudUploadEnabled()) return;

        String dataKey = ProfileStore.getInstance().profileJson(configStore.getSelectedTab());
        // Compares with the snapshot from refreshTabList. Identical JSON means nothing changed, so
        // no upload is made.
        if (!lastDataKey.equals(dataKey)) {
            MLinkCloudUtils cloudUtils = new MLinkCloudUtils(this);
            cloudUtils.uploadSettingsFile(new CloudUploadTask.UploadCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Toast.makeText(MBkTaActivity.this,
                            String.format(getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail),
                                    getString(R.string.mbkapp_string_cloud_All), String.valueOf(errorCode)), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public boolean isSelectable(int index) {
        return true;
    }

    @Override
    public String getTitle(int index) {
        return configStore.getUnsupportedMessage(index);
    }

    @Override
    public void onRemoved(int index) {
        configStore.updateSelection(index, false);
    }

    @Override
    public boolean isLocked(int index) {
        return configStore.shouldLoad(index);
    }

    /**
     * ConfigStore singleton, set in initTabManager and used by the tab list and the indicator
     * popup.
     */
    ConfigStore configStore = null;

    private void initTabManager() {
        configStore = ConfigStore.getInstance(this);
        configStore.loadData(this);
    }

    @Override   //update chart from tabManager
    public void update(Observable observable, Object arg) {
        if (observable instanceof ChartOptions) {
            trackingButton.setSelected(ChartOptions.getInstance().chartType == 1 ? true : false);
        } else if (observable instanceof ProfileStore) {
            final int notify = 1;
            final int updateChart = 2;
            // Dropping the popup makes the next click on the indicator button rebuild it with the
            // new profile titles.
            popupWindow = null;
            switch ((Integer) arg) {
                case notify:
                case updateChart:
                    container.setAlTaList(configStore.createPrimaryList());
                    break;
            }
        }
    }

    /**
     * Copies the current group item's ids and name into the activity and sets which arrows show.
     * If the index is past the end, nothing changes.
     */
    private void updateSymbolFromGroup() {
        if (symbolGroupItems == null || symbolGroupItems.size() <= symbolGroupIndex) return;

        SymbolGroupItem item = symbolGroupItems.get(symbolGroupIndex);
        serviceId = item.uiGetServiceID();
        symbolId = item.uiGetSymbolID();
        symbolName = item.uiGetSymbolName();

        // The single-item case is checked first, because index 0 is then both the first and the
        // last item and both arrows must hide.
        if (symbolGroupItems.size() == 1) {
            updateArrowVisibility(0);   // no arrow button
        } else if (symbolGroupItems.size() - 1 == symbolGroupIndex) {
            updateArrowVisibility(2);   // hide right button
        } else if (symbolGroupIndex == 0) {
            updateArrowVisibility(1);   // hide left button
        } else {
            updateArrowVisibility(3);   // have arrow button
        }
    }

    /**
     * Builds the indicator list now but applies it through container.post, so the container update
     * runs on its UI queue after pending work.
     */
    private void refreshTabList() {
        ArrayList slots = configStore.createPrimaryList();
        container.post(new Runnable() {
            @Override
            public void run() {
                container.setAlTaList(slots);
            }
        });
        // This snapshot is the baseline onControllerReset compares against to decide whether the
        // settings changed and need uploading.
        lastDataKey = ProfileStore.getInstance().profileJson(configStore.getSelectedTab());
    }

    /**
     * Uses field 47 of a ready symbolInfo as the name. For service 16, a name of 7 characters with
     * a 3-character id (total 10) shows the name alone, while a 2-character id (total 9) shows
     * "name(id)". An empty name gives "(id)".
     */
    private void updateTitle() {
        if (symbolInfo != null && symbolInfo.isReady()) {
            symbolName = symbolInfo.getText(47);
        }

        String title;
        if (serviceId == 16 && !TextUtils.isEmpty(symbolName)
                && (symbolName.length() + symbolId.length()) >= 10) {
            title = symbolName;
        } else {
            title = (!TextUtils.isEmpty(symbolName)) ? symbolName + "(" + symbolId + ")" : "(" + symbolId + ")";
        }
        setTitleText(title);
    }

    /**
     * The order matters: the ids must be set before the data is loaded, and refreshTabList runs
     * last so the profile snapshot matches what is shown.
     */
    private void reloadAll() {
        updateSymbolFromGroup();
        reloadSymbolData();
        refreshTabList();
    }

    /**
     * Derives the locked indicator state from symbolInfo and stores it both for taskBarCallback
     * and in the chart.
     */
    private void updateDataTypeState() {
        int state;
        if (symbolInfo == null || symbolInfo.isReady() == false) /* 更新要求未完成 */
            state = -2;
        else if (symbolInfo.hasField(50) == true)
            state = (int) symbolInfo.getValue(50);
        else
            state = -1;
        indicatorIndex = state;
        dataManager.setLockedIndex(state);
    }


    /**
     * A single listener serves both arrows. At either end of the group, a click changes nothing
     * but is still tracked.
     */
    private void bindArrowButtons() {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (v.getId() == leftButton.getId()) {
                    if (symbolGroupIndex != 0) {
                        symbolGroupIndex--;
                        // The old symbol is unregistered before reloadAll registers the new one.
                        controller.unRegSymbol(serviceId, symbolId);
                        reloadAll();
                    }
                } else if (v.getId() == rightButton.getId()) {
                    if (symbolGroupIndex != (symbolGroupItems.size() - 1)) {
                        symbolGroupIndex++;
                        controller.unRegSymbol(serviceId, symbolId);
                        reloadAll();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        leftButton.setOnClickListener(onClickListener);
        rightButton.setOnClickListener(onClickListener);
    }

    /**
     * Codes: 0 hides both arrows, 1 shows only the right arrow, 2 shows only the left, and 3
     * breaks out to the shared code below that shows both. Any other code leaves the arrows as
     * they are.
     */
    private void updateArrowVisibility(int status) {
        if (rightButton == null || leftButton == null) return;

        switch (status) {
            case 0:
                rightButton.setVisibility(View.INVISIBLE);
                leftButton.setVisibility(View.INVISIBLE);
                return;
            case 1:
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.INVISIBLE);
                return;
            case 2:
                rightButton.setVisibility(View.INVISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                return;
            case 3:
                break;
            default:
                return;
        }

        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSymbolInfoUpdated(byte sid, String symbol) {
        onSymbolChanged(sid, symbol);
    }

    @Override
    public void onQuoteUpdate(byte sid, String symbol, ArrayList<Integer> fields) {
        updateDataTypeState();
        container.refreshTouchBars();
        if(serviceId == sid && symbolId.equals(symbol)) {
            if (symbolInfo != null && symbolInfo.isReady())
                symbolName = symbolInfo.getText(47);
            updateTitle();
        }
    }

    @Override
    public void onCodeResult(byte sid, String symbol, int requestID) {
        dataManager.applyScroll(container.getWidth());
        onSymbolChanged(sid, symbol);
    }

    @Override
    public void onTouchDataChanged(ArrayList<MBkTaTouchBar.TouchBarItem> list, boolean isShow) {
        touchBar.setTouchData(list);
    }

    @Override
    public void onCountPacket(CountPacket countPacket) {
        onSymbolChanged(countPacket.status, countPacket.message);
    }

    @Override
    public void onExtendedRequest(ExtendedRequest request) {
        onSymbolChanged(request.status, request.message);
    }

    @Override
    public void onDetailResponse(DetailResponse response) {
        if (response.price != null && symbolDataSet != null) {
            // The seven response columns become seven set slots, in order, all with kind 0. The
            // branch is entered only when the price and the basic info are present.
            Slot[] slots = new Slot[7];
            slots[0] = new Slot();
            slots[0].isSet = true;
            slots[0].value = Double.valueOf(response.price);
            slots[0].kind = 0x0;
            slots[1] = new Slot();
            slots[1].isSet = true;
            slots[1].value = Double.valueOf(response.open);
            slots[1].kind = 0x0;
            slots[2] = new Slot();
            slots[2].isSet = true;
            slots[2].value = Double.valueOf(response.high);
            slots[2].kind = 0x0;
            slots[3] = new Slot();
            slots[3].isSet = true;
            slots[3].value = Double.valueOf(response.low);
            slots[3].kind = 0x0;
            slots[4] = new Slot();
            slots[4].isSet = true;
            slots[4].value = Double.valueOf(response.volume);
            slots[4].kind = 0x0;
            slots[5] = new Slot();
            slots[5].isSet = true;
            slots[5].value = Double.valueOf(response.order);
            slots[5].kind = 0x0;
            slots[6] = new Slot();
            slots[6].isSet = true;
            slots[6].value = Double.valueOf(response.totalVolume);
            slots[6].kind = 0x0;

            symbolDataSet.setLatest(slots);
        }
    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        return false;
    }

    @Override
    protected void onPostCreate() {
    }

    /**
     * Draws the content behind a transparent status bar and installs the custom toolbar layout.
     * titleView is set only when a toolbar exists, which is why setTitleText checks it for null.
     */
    @Override
    protected void setupWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(getResources().getColor(R.color.mbkui_colorPrimaryDark));
        window.setBackgroundDrawableResource(R.color.mbkui_colorPrimaryDark);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbarContent = LayoutInflater.from(this).inflate(R.layout.mbkapp_layout_toolbar_mbkta_style, null);
            setSupportActionBar(toolbar);
            toolbar.addView(toolbarContent);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            titleView = toolbarContent.findViewById(R.id.toolbar_title);
        }
    }

    @Override
    public void setTitleText(String title) {
        if (titleView != null) {
            ScreenAdapter adapter = ScreenAdapter.getInstance(MBkTaActivity.this);
            adapter.adaptTextViewText(13, titleView);
            titleView.setText(title);
            titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    TextSizer.fitText(adapter, titleView, titleView.getMeasuredWidth(), 13.0, 10.0);
                }
            });
        }
    }

    /**
     * Reads the system auto-rotate setting, where 1 means on. A failed read is logged and leaves
     * the value at 0, which counts as off.
     */
    public boolean isAutoRotateEnabled() {
        int i = 0;
        try {
            i = Settings.System.getInt(this.getContentResolver(), "accelerometer_rotation");
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
        return (i == 1);
    }


    /**
     * Launches the landscape screen when auto-rotate is on and the angle is within 20 degrees of
     * 90 or 270.
     */
    class RotationListener extends OrientationEventListener {
        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (MBkTaActivity.this.isAutoRotateEnabled() && ((orientation >= 70 && orientation <= 110) || (orientation >= 250 && orientation <= 290))) {
                // Events stop first. The orientationEnabled check then stops a second launch from
                // an event already in flight, and onResume turns both back on.
                rotationListener.disable();
                if (orientationEnabled) {
                    orientationEnabled = false;
                    Intent intent = new Intent(MBkTaActivity.this, MBkTaLandscapeActivity.class);
                    intent.putExtra("SymbolGroup", symbolGroup);
                    intent.putExtra("SymbolGroupIdx", symbolGroupIndex);
                    intent.putExtra("iDataType", dataType);
                    // The request code 6214 is matched in onActivityResult.
                    startActivityForResult(intent, 6214);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6214) {
            if (data != null) {
                int newDataType = data.getIntExtra("iDataType", -1);
                int newSymbolIndex = data.getIntExtra("SymbolGroupIdx", -1);
                if (symbolGroupIndex != newSymbolIndex && newSymbolIndex != -1) {
                    symbolGroupIndex = newSymbolIndex;
                } else {
                    if (dataType == newDataType) return;
                }
                dataType = newDataType;
            }
        }
    }

    /**
     * Null means the popup must be rebuilt. update sets it to null when the profiles change.
     */
    private PopupWindow popupWindow;

    /**
     * Builds the popup without showing it, with one entry per tab tagged with its index plus a
     * final "more" entry tagged -1. The selected tab is colored, and dismissing the popup restores
     * the inactive icon.
     */
    private void showIndexPopup() {

        LinearLayout popupLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 40, 20, 40);
        popupLayout.setLayoutParams(layoutParams);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.setGravity(Gravity.CENTER);
        popupLayout.setBackgroundColor(Color.rgb(46, 59, 73));

        int popupCount = configStore.getTabCount();
        int index = configStore.getSelectedTab();

        indexTextViews = new TextView[popupCount];
        // The loop runs one step past the tab count to add the "more" entry, which is not stored
        // in indexTextViews.
        for (int i = 0; i < popupCount + 1; i++) {
            TextView textView = new TextView(popupLayout.getContext());
            String text;
            if (i == popupCount) {
                text = "更多 \u25B6 ";
                textView.setTag(-1);
            } else {
                text = configStore.getTitle(i);
                textView.setTag(i);
                indexTextViews[i] = textView;
            }
            ScreenAdapter adapter = ScreenAdapter.getInstance(this);
            adapter.adaptTextViewText(10, textView);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(20, 40, 20, 40);
            textView.setText(text);
            textView.setOnClickListener(indexClickListener);
            if (index == i) {
                textView.setTextColor(selectedColor);
            }
            popupLayout.addView(textView);
        }
        popupWindow = new PopupWindow(popupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                idctButton.setImageDrawable(getDrawable(inactiveIconRes));
            }
        });
    }

    private final int selectedColor = Color.rgb(50, 197, 255);

    /**
     * Tag -1 opens the indicator settings. Any other tag selects that tab and rebuilds the list,
     * unless it is already selected. Every click closes the popup.
     */
    private final View.OnClickListener indexClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            if (tag != -1 && configStore.getSelectedTab() != tag) {
                configStore.setSelectedTab(tag);
                refreshTabList();
            } else if (tag == -1) {
                Intent intent = new Intent(MBkTaActivity.this, MBkTaSettingIndexTypeActivity.class);
                startActivity(intent);
            }
            if (popupWindow.isShowing())
                popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // With a single tab there is nothing to choose, so the click goes straight to the settings
        // screen.
        if (v.getId() == idctButton.getId()) {
            if (1 == configStore.getTabCount())
                startActivity(new Intent(this, MBkTaSettingIndexTypeActivity.class));
            else {
                // The popup is built once and reused until the indicator profiles change. Later
                // opens only recolor the existing entries to match the current selection.
                if (popupWindow == null) {
                    showIndexPopup();
                } else {
                    updateIndexColors();
                }
                // The icon switches to the active icon only when the popup is actually opened.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(v, 0, 0);
                    idctButton.setImageDrawable(getDrawable(activeIconRes));
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Resets every entry to white, then highlights the selected tab. An index at or beyond the
     * array length is left without a highlight.
     */
    private void updateIndexColors() {
        for (TextView tv : indexTextViews) {
            tv.setTextColor(Color.WHITE);
        }
        int index = configStore.getSelectedTab();
        if (index < indexTextViews.length)
            indexTextViews[index].setTextColor(selectedColor);
    }

    @Override
    protected void onDestroy() {
        // Removes the observer added in initViews and clears the shared chart cache before the
        // base teardown.
        ProfileStore.getInstance().deleteObserver(this);
        dataManager.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-arms the landscape launch and syncs the tracking button, since the shared chart type
        // may have changed while paused. ChartOptions is observed only between resume and pause.
        super.onResume();
        orientationEnabled = true;
        rotationListener.enable();
        trackingButton.setSelected(ChartOptions.getInstance().chartType == 1);
        ChartOptions.getInstance().addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationEnabled = false;
        rotationListener.disable();
        ChartOptions.getInstance().deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("SymbolGroupIdx", symbolGroupIndex);
        setResult(3786, intent);
        super.onBackPressed();
    }

    /**
     * History index for the current data type. For example, data type 12 reads index 2.
     */
    public int getDataIndex() {
        return normalizeIndex(this.dataType);
    }
}
