/*
 * Shows a landscape chart for one symbol picked from a symbol group passed in the launching
 * intent. It lets the user step through the group with arrow buttons and choose chart indicators
 * from a popup. initViews reads the group, position and data type and wires the views. refreshAll
 * and applyIndex pull the symbol's series, info and history from the controller into the shared
 * ChartState. Controller callbacks refresh the chart only when their service id and symbol id
 * match the shown symbol. ChartOptions' chartType switches between the task bar and the touch bar,
 * and tilting toward portrait with system auto-rotate on finishes the screen with a result.
 */
package wellaBex.activity.MBkTa;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.MBkTa.MBkTaSetting.MBkTaSettingIndexTypeActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.wellaBex.R;

import app.chart.ChartOptions;
import app.chart.ChartState;
import app.stocktab.ConfigStore;
import app.dataset.DetailResponse;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.log.DebugLog;
import app.model.Slot;
import app.model.ToggleState;
import app.chart2.ProfileStore;
import request.ExtendedRequest;
import request.MapRequest;
import ui.TextSizer;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import melreRen.fragment.MBkTa.IndicatorConfig;
import melreRen.fragment.MBkTa.MBkTaContainer;
import melreRen.fragment.MBkTa.MBkTaTaskBar;
import melreRen.fragment.MBkTa.MBkTaTouchBar;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;

/**
 * Implements the container, Observer and click interfaces itself, so container item queries,
 * ChartOptions/ProfileStore notifications and the indicator button click all land in this
 * activity.
 */
public class MBkTaLandscapeActivity extends BaseActivity
        implements MBkTaContainer.TouchDataChangeListener, Observer,
        MBkTaContainer.OnItemActionListener,
        View.OnClickListener {

    private LinearLayout rootLayout = null;

    /**
     * Arrow buttons step through the symbol group; updateArrows shows or hides them by the current
     * position.
     */
    private ImageButton leftButton = null;
    private ImageButton rightButton = null;
    private TextView symbolNameView = null;
    /**
     * Toggles tracking by flipping ChartOptions' chartType between 1 and 0; its selected state
     * mirrors chartType == 1.
     */
    private ImageButton trackingButton = null;
    /**
     * Opens the indicator popup, or the settings screen when only one tab is configured; its icon
     * switches to the active drawable while the popup shows.
     */
    private ImageButton idctButton = null;
    private MBkTaTaskBar taskBar = null;
    private MBkTaTouchBar touchBar = null;
    private MBkTaContainer container = null;

    private PopupWindow popupWindow = null;
    /**
     * One TextView per configured tab, indexed by tab position; the trailing "more" entry is not
     * stored, so recoloring never touches it.
     */
    private TextView[] indicatorViews = null;

    /**
     * Identity of the shown symbol, copied from the group item at groupIndex; every refresh
     * callback compares its arguments against serviceId and symbolId.
     */
    private String symbolId;
    private String symbolName;
    private byte serviceId;
    /**
     * Singleton shared chart model: bound in applyIndex, refreshed by refreshIfCurrent and its
     * cache cleared in onDestroy.
     */
    private ChartState chartState = null;
    private QuoteSeries quoteSeries = null;
    private SymbolInfo symbolInfo = null;
    private ToggleState toggleState = null;
    private QuoteHistory history = null;
    private Subscription subscription = null;
    private DetailDataCache detailCache = null;

    /**
     * -1 means no type applied yet. Values above 9 are extended types that reverse the chart and
     * map down through normalizeIndex. applyIndex also compares against it to skip a reload.
     */
    private int dataType = -1;
    /**
     * Set by updateFieldValue to field 50 of the symbol info when present, -1 when the field is
     * missing, and -2 when the info is not ready; handed to the task bar and the chart state.
     */
    private int fieldValue = 0;

    private ArrayList<SymbolGroupItem> items = null;
    /**
     * Position in items of the shown symbol; the arrow buttons move it by one and keep it within
     * 0..size-1.
     */
    private int groupIndex = 0;
    public final int initialValue = 0;
    private SymbolGroup symbolGroup;
    /**
     * Touch data that arrives before the touch bar has been laid out is parked here;
     * touchDataReady turns true once, after the first layout delivers it, and from then on data
     * goes straight to the bar.
     */
    private ArrayList<MBkTaTouchBar.TouchBarItem> pendingTouchData = null;
    private boolean touchDataReady = false;

    private final int activeIconRes = R.drawable.mbkui_icon_activity_ta_idct_active;
    private final int inactiveIconRes = R.drawable.mbkui_icon_activity_ta_idct;

    //Setting
    ConfigStore configStore = null;

    /**
     * Enabled in onResume and disabled in onPause, so tilt checks run only while the screen is in
     * front.
     */
    private OrientationListener orientationListener = null;
    /**
     * Returned by taskBar.setCallbacks in bindListeners; refreshAll pushes the current series and
     * tab index through it.
     */
    private MBkTaTaskBar.QuoteListener quoteListener = null;
    /** 取 symbol 索引序號的 callback*/
    MBkTaTaskBar.SymbolIndexResolver symbolIndexResolver = new MBkTaTaskBar.SymbolIndexResolver() {
        /**
         * 取得指定 symbol 的索引序號
         * @param item 指定的 symbol item
         */
        @Override
        public int getSymbolIndex(SymbolGroupItem item) {
            // Ignores the item and always answers with the current fieldValue.
            return fieldValue;
        }
    };

    /** TaskBar TabChange 的 Callback */
    MBkTaTaskBar.OnTabChangeListener tabChangeListener = new MBkTaTaskBar.OnTabChangeListener() {
        /**
         * 指定的索引序號的 Tab 已被選擇
         * @param index Tab 的索引序號
         */
        @Override
        public void onTabChanged(int index) {
            // Every tab switch also resets chartType to 0, the non-tracking value.
            applyIndex(index);
            ChartOptions.getInstance().setChartType(0);
        }
    };

    View.OnClickListener trackingClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v){
            int chartType = ChartOptions.getInstance().chartType ;
            // Any chartType other than 1 turns tracking on, e.g. 0 becomes 1, while 1 becomes 0.
            boolean trackingVal = (chartType == 1) ? false : true;
            setTrackingEnabled(trackingVal);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public void setTrackingEnabled(boolean bVal){
            ChartOptions.getInstance().setChartType( bVal ? 1 : 0);
        }
    };



    /**
     * Indexes 10 and up are extended data types; applyIndex uses this to set the chart's reversed
     * flag.
     */
    private boolean isExtendedIndex(int index) {
        return index > 9;
    }

    /**
     * Combines the window fullscreen flag with immersive-sticky system UI flags so the bars stay
     * hidden and the layout does not shift when they are swiped in briefly.
     */
    private void setFullscreen() {
        Window rootWindow = getWindow();
        View decorView = rootWindow.getDecorView();
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY    // 保持一樣的狀態
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        rootWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(flag);
    }

    /**
     * Maps extended indexes onto base ones: 10 to 0, 11 to 1, 12 to 2. Indexes 0..9, and any
     * extended value above 12, come back unchanged.
     */
    private int normalizeIndex(int index) {
        if (!isExtendedIndex(index)) {
            return index;
        }

        switch (index) {
            case 10: {
                index = 0;
                break;
            }
            case 11: {
                index = 1;
                break;
            }
            case 12: {
                index = 2;
                break;
            }
        }
        return index;
    }

    /**
     * Registers the current symbol with the controller and reapplies the data type. A type of -1
     * falls back to index 0. It then updates the title, pushes the series and tab index to the
     * task bar, resets chartType to 0 and refreshes the chart.
     */
    public void refreshAll() {
        controller.regSymbol(serviceId, symbolId);
        if (dataType == -1) {
            applyIndex(0);
        } else {
            // An extended type on a symbol the task bar reports as not tradable drops to its base
            // value, e.g. 11 becomes 1.
            if ((dataType >= 10) && !taskBar.isSymbolTradable(serviceId, symbolId)) {
                dataType = dataType - 10;
            }

            // dataType is cleared before applyIndex so its same-index shortcut cannot skip the
            // reload; applyIndex stores t back into dataType.
            int t = dataType;
            dataType = -1;
            applyIndex(t);
        }

        updateTitle();
        quoteListener.onQuoteChanged(quoteSeries);
        quoteListener.onTabIndexChanged(dataType);

        ChartOptions.getInstance().setChartType(0);
        refreshIfCurrent(serviceId, symbolId);
    }

    /**
     * Builds a vertical list with one entry per configured tab plus a trailing "more" entry. Each
     * view's tag carries its tab index, or -1 for "more", and indicatorClickListener reads that
     * tag.
     */
    private void buildPopup() {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 40, 20, 40);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(46, 59, 73));

        int count = configStore.getTabCount();
        int selected = configStore.getSelectedTab();
        indicatorViews = new TextView[count];

        // Runs count + 1 times; the last pass builds the "more" entry, e.g. count 3 gives tags 0,
        // 1, 2 and -1.
        for (int index = 0; index < count + 1; index++) {
            TextView textView = new TextView(layout.getContext());
            String text = null;

            if (index == count) {
                textView.setTag(-1);
                text = "更多" + " \u25B6 ";
            } else {
                text = configStore.getTitle(index);
                textView.setTag(index);
                indicatorViews[index] = textView;
            }

            ScreenAdapter.getInstance(this).adaptTextViewText(10.0, textView);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(20, 40, 20, 40);
            textView.setText(text);
            textView.setOnClickListener(indicatorClickListener);

            // highlightColor is a field initialized at construction, so it is already set when the
            // popup is built.
            if (selected == index) {
                textView.setTextColor(highlightColor);
            }

            layout.addView(textView);
        }

        popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal restores the inactive icon that onClick swapped out when showing the
                // popup.
                idctButton.setImageDrawable(getDrawable(inactiveIconRes));
            }
        });
    }

    @Override
    public void onMapRequest(MapRequest request) {
        // The request's status carries the service id and its message carries the symbol id.
        byte serviceId = request.status;
        String symbolId = request.message;

        refreshIfCurrent(serviceId, symbolId);
    }

    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    /**
     * Notifications for any symbol other than the shown one are ignored; a match refreshes the
     * chart state and the container's touch bars.
     */
    private void refreshIfCurrent(byte category, String code) {
        if (this.serviceId == category && this.symbolId.equals(code)) {
            chartState.refresh();
            container.refreshTouchBars();
        }
    }

    /**
     * Skips work only when the index is unchanged and the loaded series already belongs to the
     * current symbol. Otherwise it fetches every data set for the normalized index, e.g. index 11
     * loads base type 1 with the chart reversed.
     */
    private void applyIndex(int index) {
        if (index == dataType && quoteSeries != null) {
            if (quoteSeries.getCategory() == serviceId && quoteSeries.getCode().equals(symbolId)) {
                return;
            }
        }

        dataType = index;
        int normalized = getNormalizedIndex();

        chartState.setReversed(isExtendedIndex(dataType));
        symbolInfo = controller.getData(serviceId, symbolId);
        toggleState = controller.getMarketStatus(serviceId, symbolId);
        quoteSeries = controller.getHistory(serviceId, symbolId, normalized);
        history = controller.getBasicInfo(serviceId, symbolId, normalized);
        subscription = controller.getDividend(serviceId, symbolId);
        detailCache = controller.getSpecialHistory(serviceId, symbolId);

        // A history without a latest entry asks the account to prepare the symbol; onDetailResponse
        // later fills that entry.
        if (history != null && !history.hasLatest()) {
            account.prepareSymbol(symbolId);
        }

        // Binds with the fieldValue left from before. updateFieldValue then recomputes it from the
        // new symbol info and applies zoom.
        chartState.bind(quoteSeries, symbolInfo, toggleState, history, subscription, detailCache, fieldValue);
        updateFieldValue();
        updateTitle();
        container.setTouchDataChangeListner(this);
    }

    // 加上選取的疇反色
    private final int highlightColor = Color.rgb(50, 197, 255);

    /**
     * Resets every tab entry to white and then highlights the selected one when it is within
     * range; a stale selection past the array end leaves all entries white.
     */
    private void updateIndicatorColors() {
        for (TextView textView : indicatorViews) {
            textView.setTextColor(Color.WHITE);
        }
        int selected = configStore.getSelectedTab();
        if (selected < indicatorViews.length) {
            indicatorViews[selected].setTextColor(highlightColor);
        }
    }

    /**
     * Tag -1 opens the settings screen. Any other tab that differs from the selection saves it and
     * rebuilds the container list. Clicking the already selected tab only closes the popup.
     */
    private final View.OnClickListener indicatorClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            int tag = (int) view.getTag();
            if (tag != -1 && configStore.getSelectedTab() != tag) {
                configStore.setSelectedTab(tag);
                refreshTaList();
            } else if (tag == -1) {
                //New Setting Intent
                Intent intent = new Intent(MBkTaLandscapeActivity.this, MBkTaSettingIndexTypeActivity.class);
                startActivity(intent);
            }
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * true shows the touch bar in place of the task bar. Parked touch data is delivered only after
     * the bar's next layout pass, once it has a size; the listener removes itself so it fires
     * once.
     */
    private void setTouchBarVisible(boolean bVal) {
        if (true == bVal) {
            taskBar.setVisibility(View.GONE);
            final MBkTaTouchBar touchBar = this.touchBar;
            touchBar.setVisibility(View.VISIBLE);
            if (pendingTouchData != null && !touchDataReady) {
                touchBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        touchBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        touchBar.setTouchData(pendingTouchData);
                        pendingTouchData = null;
                        touchDataReady = true;
                    }
                });
            }
        } else {
            taskBar.setVisibility(View.VISIBLE);
            touchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Codes from loadCurrentSymbol: 0 hides both arrows, 1 shows only right, 2 only left, 3 both.
     * Other codes, or a missing button, leave visibility as it was.
     */
    private void updateArrows(int index) {

        if (((rightButton != null) && (leftButton != null))) {
            switch (index) {
                case 0: {
                    rightButton.setVisibility(View.INVISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                    return;
                }
                case 1: {
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                    return;
                }
                case 2: {
                    rightButton.setVisibility(View.INVISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    return;
                }
                case 3: {
                    rightButton.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    /**
     * Loads the tab configuration; it must run before refreshTaList, buildPopup or any container
     * query that reads configStore.
     */
    private void initConfigStore() {
        configStore = ConfigStore.getInstance(this);
        configStore.loadData(this);
    }

    /**
     * Copies the identity of the item at groupIndex and picks the arrow code. A single item gives
     * 0, the last gives 2, the first gives 1 and any middle item gives 3. For example 5 items at
     * index 4 gives 2, left only. The size-1 check comes first, so a lone item gets 0, not 1.
     */
    private void loadCurrentSymbol() {
        if (this.items != null) {
            SymbolGroupItem item = (SymbolGroupItem) this.items.get(this.groupIndex);
            this.serviceId = item.uiGetServiceID();
            this.symbolId = item.uiGetSymbolID();
            this.symbolName = item.uiGetSymbolName();

            int flag = 0;
            if (this.items.size() == 1) {
                flag = 0;
            } else if (this.items.size() - 1 == this.groupIndex) {
                flag = 2;
            } else if (this.groupIndex == 0) {
                flag = 1;
                //Arrow鍵設定
                this.updateArrows(flag);
                return;
            } else {
                flag = 3; //右/左箭頭
            }
            //Arrow鍵設定
            this.updateArrows(flag);

        }
    }

    /**
     * Replaces the container's indicator list with a fresh one built from the current
     * configuration.
     */
    private void refreshTaList() {
        container.setAlTaList(configStore.createPrimaryList());
    }

    /**
     * Prefers field 47 of ready symbol info as the name. Service 16 shows only the name, services
     * 21 and 31 only the id, and every other service shows "name(id)". The text is fitted between
     * sizes 13.0 and 10.0 once the view has a measured width.
     */
    private void updateTitle() {
        if (symbolInfo != null && symbolInfo.isReady()) {
            symbolName = symbolInfo.getText(47);
        }

        if (serviceId == 16) {
            symbolNameView.setText(symbolName);
        } else if (serviceId == 21 || serviceId == 31) {
            symbolNameView.setText(symbolId);
        } else {
            symbolNameView.setText(symbolName + "(" + symbolId + ")");
        }

        final TextView textView = symbolNameView;
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TextSizer.fitText(ScreenAdapter.getInstance(MBkTaLandscapeActivity.this), textView, textView.getMeasuredWidth(), 13.0, 10.0);
            }
        });
    }

    /**
     * The symbol must be loaded first so refreshAll registers and fetches the new ids.
     */
    private void reloadSymbolFull(){
        loadCurrentSymbol();
        refreshTaList();
        refreshAll();
    }

    /**
     * Each arrow moves one step and unregisters the old symbol before reloading. Clicks at either
     * end of the group change nothing.
     */
    private void bindArrowListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v.getId() == leftButton.getId()) {
                    if (groupIndex != 0) {
                        groupIndex -= 1;
                        controller.unRegSymbol(serviceId, symbolId);
                        reloadSymbolFull();
                    }
                } else if (v.getId() == rightButton.getId()) {
                    if (groupIndex != items.size() - 1) {
                        groupIndex += 1;
                        controller.unRegSymbol(serviceId, symbolId);
                        reloadSymbolFull();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }

    /**
     * Example: ready info with field 50 present stores that value, ready info without it stores
     * -1, and info not yet ready stores -2. Zoom is applied in every case.
     */
    private void updateFieldValue() {
        if (symbolInfo != null && symbolInfo.isReady()) {
            if (symbolInfo.hasField(50)) {
                fieldValue = (int) symbolInfo.getValue(50);
            } else {
                fieldValue = -1;
            }
        } else {
            fieldValue = -2;
        }
        chartState.applyZoom(fieldValue);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_ta_landscape;
    }

    /**
     * Reads the group, the position and the data type from the intent extras; position and type
     * default to -1. The config store is loaded before the list is built, and the chart scroll is
     * sized after the container's first layout gives it a real width.
     */
    @Override
    protected void initViews(){
        super.initViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        this.symbolGroup = (SymbolGroup) bundle.getSerializable("SymbolGroup");
        this.items = symbolGroup.uiGetSymbolGroupItems();
        this.groupIndex = bundle.getInt("SymbolGroupIdx", -1);
        this.dataType = bundle.getInt("iDataType", -1);

        rootLayout = (LinearLayout) findViewById(R.id.llRoot);
        leftButton = (ImageButton) findViewById(R.id.toolbar_left);
        rightButton = (ImageButton) findViewById(R.id.toolbar_right);
        symbolNameView = (TextView) findViewById(R.id.tv_symbol_name);
        taskBar = (MBkTaTaskBar) findViewById(R.id.taskbar);
        touchBar = (MBkTaTouchBar) findViewById(R.id.touchbar);
        container = (MBkTaContainer) findViewById(R.id.container);
        trackingButton = (ImageButton) findViewById(R.id.btn_mode_tracking);
        idctButton = (ImageButton) findViewById(R.id.btn_ta_idct);
        chartState = ChartState.getInstance();
        orientationListener = new OrientationListener(this);

        loadCurrentSymbol();
        setFullscreen();
        initConfigStore();
        refreshTaList();
        bindArrowListeners();
        // Picks the task bar or touch bar from the chartType already in effect.
        setTouchBarVisible(ChartOptions.getInstance().chartType == 1);
        // Registered here and removed in onDestroy, so profile changes reach update for the whole
        // lifetime of the screen.
        ProfileStore.getInstance().addObserver(this);

        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                chartState.applyScroll(container.getWidth());
            }
        });
    }

    @Override
    protected void setupContent(FragmentManager fm) {

    }

    @Override
    protected void bindListeners(){
        quoteListener = taskBar.setCallbacks(symbolIndexResolver, tabChangeListener);
        container.setOnItemActionListener(this);
        trackingButton.setOnClickListener(trackingClickListener);
        idctButton.setOnClickListener(this);
    }

    @Override
    protected void setupStatusBar(ScreenAdapter adapter) {
        // Uses the scaled adapter instead of the one passed in, for the status bar and the header
        // views alike.
        ScreenAdapter adapter2 = ScaledScreenAdapter.getScaledInstance(this);
        super.setupStatusBar(adapter2);
        rootLayout.setBackgroundColor(IndicatorConfig.backgroundColor);
        adapter2.adaptImageButton(trackingButton);
        adapter2.adaptImageButton(idctButton);
        adapter2.adaptTextView(symbolNameView);
        adapter2.adaptView(container);
    }


    @Override
    public String getTitle(int position) {
        // The container's title for a position is the config store's unsupported message for it.
        return configStore.getUnsupportedMessage(position);
    }

    @Override
    public void onRemoved(int position) {
        // Removing an item in the container deselects that position in the config store.
        configStore.updateSelection(position, false);
    }

    @Override
    public boolean isLocked(int itemPosition) {
        // Lock state is whatever the config store's shouldLoad answers for the position.
        return configStore.shouldLoad(itemPosition);
    }

    public int getNormalizedIndex() {
        return normalizeIndex(dataType);
    }

    /**
     * True only when the system accelerometer rotation setting reads 1; a failed read is logged
     * and counts as off.
     */
    public boolean isSystemAutoRotate() {
        int gravity = 0;
        try {
            gravity = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }

        if (gravity == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSymbolInfoUpdated(byte category, String code) {
        refreshIfCurrent(category, code);
    }

    @Override
    public void onCodeResult(byte category, String code, int updateCount) {
        // Recomputes the scroll from the container's current width before refreshing a matching
        // symbol.
        chartState.applyScroll(container.getWidth());
        refreshIfCurrent(category, code);
    }

    @Override
    public void onExtendedRequest(ExtendedRequest request) {
        byte category = request.status;
        String code = request.message;
        refreshIfCurrent(category, code);
    }

    /**
     * Fills the latest history entry requested in applyIndex with seven set slots of kind 0:
     * price, open, high, low, volume, order and total volume, in that order. Nothing happens when
     * price is null or no history is loaded.
     */
    @Override
    public void onDetailResponse(DetailResponse response) {
        if (response.price != null && history != null) {
            Slot[] slots = new Slot[7];
            slots[0] = new Slot();
            slots[0].isSet = true;
            slots[0].value = Double.valueOf(response.price);
            slots[0].kind = 0;
            slots[1] = new Slot();
            slots[1].isSet = true;
            slots[1].value = Double.valueOf(response.open);
            slots[1].kind = 0;
            slots[2] = new Slot();
            slots[2].isSet = true;
            slots[2].value = Double.valueOf(response.high);
            slots[2].kind = 0;
            slots[3] = new Slot();
            slots[3].isSet = true;
            slots[3].value = Double.valueOf(response.low);
            slots[3].kind = 0;
            slots[4] = new Slot();
            slots[4].isSet = true;
            slots[4].value = Double.valueOf(response.volume);
            slots[4].kind = 0;
            slots[5] = new Slot();
            slots[5].isSet = true;
            slots[5].value = Double.valueOf(response.order);
            slots[5].kind = 0;
            slots[6] = new Slot();
            slots[6].isSet = true;
            slots[6].value = Double.valueOf(response.totalVolume);
            slots[6].kind = 0;
            history.setLatest(slots);
        }
    }

    @Override
    public void onQuoteUpdate(byte category, String code, ArrayList<Integer> updatedFields) {
        // fieldValue is recomputed for every update, but the title changes only for the shown
        // symbol.
        updateFieldValue();
        if (serviceId == category && symbolId.equals(code)) {
            // updateTitle may replace this code with field 47 when the info is ready.
            symbolName = symbolInfo.getSymbolCode();
            updateTitle();
        }
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    public void onTouchDataChanged(ArrayList<MBkTaTouchBar.TouchBarItem> items, boolean b) {
        // Until the touch bar's first layout, each new list replaces the parked one, so only the
        // latest is delivered.
        if (touchDataReady == false) {
            pendingTouchData = items;
        } else{
            touchBar.setTouchData(items);
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing intentionally
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // With only one indicator configured, the settings screen opens directly instead of the
        // popup. The popup is built on first use and after a profile change, else only recolored.
        if (1 == configStore.getTabCount()) {
            Intent intent = new Intent(MBkTaLandscapeActivity.this, MBkTaSettingIndexTypeActivity.class);
            startActivity(intent);
        } else {
            if (popupWindow == null) {
                buildPopup();
            } else {
                updateIndicatorColors();
            }
            // The active icon is set only when the popup is newly shown; the dismiss listener
            // reverts it.
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(v, 0 ,0);
                idctButton.setImageDrawable(getDrawable(R.drawable.mbkui_icon_activity_ta_idct_active));
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void onDestroy(){
        // Drops the ProfileStore registration from initViews and clears the shared chart cache
        // before the base teardown.
        ProfileStore.getInstance().deleteObserver(this);
        chartState.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // ChartOptions is observed only while resumed; onResume reads chartType again to resync
        // the tracking button.
        orientationListener.disable();
        ChartOptions.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        orientationListener.enable();
        trackingButton.setSelected(ChartOptions.getInstance().chartType == 1);
        ChartOptions.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // A chart type change updates the tracking button and swaps the bars. A profile change
        // drops the popup so the next click rebuilds it, and operations 1 and 2 also rebuild the
        // container list.
        if (observable instanceof ChartOptions) {
            boolean isTracking = ChartOptions.getInstance().chartType == 1;
            trackingButton.setSelected(isTracking);
            setTouchBarVisible(isTracking);
        } else if (observable instanceof ProfileStore) {
            Integer op = (Integer) o;
            popupWindow = null;
            if (op==1|| op==2){
                container.setAlTaList(configStore.createPrimaryList());
            }
        }
    }

    /**
     * Ends the landscape screen when the device tilts into a portrait band, but only while system
     * auto-rotate is on.
     */
    class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int angle) {
            if (isSystemAutoRotate()){
                /* 0 <= angle <= 20 || 340 <= angle <=360 || 160 <= angle <= 200  change to portrait */
                if (angle >= 0 && angle <= 20 || angle >= 340 && angle <= 360 || angle >= 160 && angle <= 200){
                    Intent intent = new Intent();
                    intent.putExtra("iDataType", dataType);
                    intent.putExtra("SymbolGroupIdx", groupIndex);
                    // Returns the data type and group position under the same keys initViews
                    // reads, so the caller can keep the selection.
                    setResult(6214, intent);
                    MBkTaLandscapeActivity.this.finish();
                }
            }
        }
    }

    @Override
    protected void onSymbolsReady() {
        // Reloads everything once the symbols are ready.
        refreshAll();
    }

    @Override
    protected void onControllerReset() {
        // Unregisters the shown symbol, marks the chart state stale and clears the account.
        controller.unRegSymbol(serviceId, symbolId);
        chartState.markStale();
        account.clear();
    }

    @Override
    protected void onRefreshRequested() {
        // A refresh request runs the same full reload as onSymbolsReady.
        refreshAll();
    }

}
