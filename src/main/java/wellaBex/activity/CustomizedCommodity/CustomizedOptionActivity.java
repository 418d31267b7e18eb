/*
 * Shows the option quotes for one watch-list commodity, passed in by intent extras, and adds a
 * toolbar dropdown for choosing its expiry. A refresh request sends a strike-price index query for
 * that commodity. The reply reaches onSymbolIndex, which rebuilds one call/put quote list per
 * expiry and posts message 6005. The handler for 6005 refreshes the embedded OptionTQuoteFragment,
 * which pulls the list for the current expiry through getQuoteItems. Choosing an expiry in the
 * popup posts the same message, and tapping a quote row saves the current expiry's symbols to the
 * portfolio group before opening the overview screen.
 */
package wellaBex.activity.CustomizedCommodity;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolContract;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.PortfolioSymbolGroup;
import app.AppSettings;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.fragment.quote.OptionTQuoteFragment;
import app.config.parser.SymbolManager;
import app.model.IndexListMap;
import app.quote2.StockItem;
import request.SymbolIndex;

/**
 * 自選期權報價頁面。
 * <p>
 * 由 {@link CustomizedOptionMenuFragment} 點擊自選商品後進入，
 * 進入時會發送封包查詢此商品的期權索引，收到後再更新報價。
 */
public class CustomizedOptionActivity extends BaseActivity implements OptionTQuoteFragment.QuoteDataProvider,
        OptionTQuoteFragment.SymbolSelectListener, CustomizedOptionAdapter.OnOptionDateSelectedListener {

    // --- 常數 ---

    /** 商品類型 */
    private final byte commodityType = 14;

    // --- 從外部傳入 ---

    /** 當前點擊的自選商品代碼 */
    private String commodityId = "";
    /** 當前點擊的自選商品名稱 */
    private String commodityName = "";
    /** 當前點擊的自選商品選到的到期日 */
    private String expirationDate = "";

    // --- 內部狀態 ---

    /** 期權的標的商品 */
    private SymbolObj selectedSymbol = null;
    /** 期權商品查詢服務 */
    private IndexListMap optionService = null;
    /** 當前自選商品可用的到期日列表 */
    private ArrayList<String> expirationList = null;
    /** 各到期日的期權報價列表 */
    private final HashMap<String, ArrayList<StockItem>> optionsByExpiry = new HashMap<>();
    /** 期權商品索引 key，對應目前查詢中的自選商品 */
    private String[] requestedKeys = null;
    /** 是否已收到期權商品索引資料 */
    private boolean dataLoaded = false;

    // --- 期權報價 ---

    /** 期權報價頁 */
    private OptionTQuoteFragment optionFragment = null;
    /** 期權報價聯動監聽器 */
    private OptionTQuoteFragment.SymbolChangeListener optionListener = null;

    // --- Menu ---

    private Menu menu;
    /**
     * Views inside the dropdown menu item's action view. They are found in bindPopupViews each
     * time the options menu is created and stay null until then.
     */
    private ConstraintLayout backgroundLayout = null;
    private ConstraintLayout contentLayout = null;
    private TextView contentText = null;
    private View lineView = null;
    private ImageView arrowImage = null;
    /**
     * Kept so onDateSelected can dismiss the popup; a new window replaces it each time the
     * dropdown opens.
     */
    private PopupWindow expiryPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_category_option;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Default title, used when the caller passes no CommodityName extra.
        commodityName = getString(R.string.mbkapp_string_view_main_menu_customized_option);
        // Reset so the first onRefreshRequested sends the index query.
        dataLoaded = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // These keys match the extras put by CustomizedOptionMenuFragment's item click, and
            // missing values fall back to empty strings. An empty expiry is later replaced by the
            // first available one in loadExpirations.
            commodityId = bundle.getString("CommodityId", "");
            expirationDate = bundle.getString("ExpirationDate", "");
            String name = bundle.getString("CommodityName");
            if (name != null) commodityName = name;
        }
        setTitleText(commodityName);
        // Created here because setupContent adds this instance and bindListeners reads its
        // listener, so it must exist before either runs.
        optionFragment = new OptionTQuoteFragment();
    }

    @Override
    protected void setupContent(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameLayout, optionFragment, optionFragment.toString());
        ft.commit();
    }

    @Override
    protected void bindListeners() {
        // Kept so each 6005 message can push the option's underlying symbol to the fragment.
        optionListener = optionFragment.getSymbolListener();
    }

    @Override
    protected void onSymbolsReady() {
    }

    @Override
    protected void onAppClosing() {
    }

    @Override
    protected void onControllerReset() {
    }

    @Override
    protected void onRefreshRequested() {
        // Once a reply has been applied, later refreshes send no new query; requestOptionData
        // clears the flag again before sending.
        if (dataLoaded) return;
        // This index maps a commodity id to its expiry integers, and loadExpirations reads it when
        // the reply arrives.
        optionService = SymbolManager.getInstance().getIndexInfo(commodityType);
        requestOptionData();
    }

    // --- 事件處理 ---

    @Override
    protected boolean handleCustomMessage(Message msg) {
        // Message 6005 is posted by onSymbolIndex and onDateSelected. The fragment's refresh reads
        // getQuoteItems, so it shows whichever list matches expirationDate at that moment.
        if (msg.what == 6005) {
            // 重整報價
            optionFragment.refresh();
            // 重新聯動
            if (optionListener != null) optionListener.onSymbolChanged(selectedSymbol);
            // selectedSymbol is null until a reply is applied, or when the type field does not
            // parse, and it is passed on as null in those cases.
            return true;
        }
        return false;
    }

    @Override
    protected void onPostCreate() {
        // Drops any refresh still queued in the handler.
        handler.removeMessages(6005);
    }

    /**
     * 收到期權商品索引封包後的事件處理函數
     */
    public void onSymbolIndex(SymbolIndex idx) {
        // Each expiry's list is emptied first, so a reply that matches no requested key leaves no
        // old quotes behind.
        clearOptionLists();
        applyOptionGroups(idx.index);
        dataLoaded = true;
        handler.sendEmptyMessage(6005);
    }

    private void clearOptionLists() {
        for (Map.Entry<String, ArrayList<StockItem>> entry : optionsByExpiry.entrySet()) {
            if (entry.getValue() != null) entry.getValue().clear();
        }
    }

    /**
     * Only an entry whose key is in requestedKeys and that has at least one expiry group is used.
     * The loop stops after the first such entry, so at most one commodity is applied per reply.
     */
    private void applyOptionGroups(HashMap<String, ArrayList<SymbolIndex.SortedGroup>> options) {
        for (Map.Entry<String, ArrayList<SymbolIndex.SortedGroup>> entry : options.entrySet()) {
            String symbolId = entry.getKey();
            if (!containsString(requestedKeys, symbolId)) continue;
            ArrayList<SymbolIndex.SortedGroup> expirations = entry.getValue();
            if (expirations == null || expirations.isEmpty()) continue;
            // The order matters: loadExpirations builds expirationList and the empty per-expiry
            // lists that addOptionSymbols checks and fills. In the other order, every group would
            // be dropped.
            loadSymbolInfo(symbolId);
            loadExpirations(symbolId);
            for (SymbolIndex.SortedGroup expiration : entry.getValue()) {
                addOptionSymbols(expiration);
            }
            break;
        }
    }

    private boolean containsString(String[] values, String target) {
        // A linear scan that skips null entries; the array itself must be non-null.
        for (String value : values) {
            if (value != null && value.equals(target)) {
                return true;
            }
        }
        return false;
    }

    private void loadSymbolInfo(String symbolId) {
        SymbolManager dlManager = SymbolManager.getInstance();
        // Field 178 is parsed as the underlying's service id, and field 179 is used as its symbol
        // id.
        String type = dlManager.getFieldString(commodityType, symbolId, 178);
        String base = dlManager.getFieldString(commodityType, symbolId, 179);
        try {
            byte serviceId = (byte) Integer.parseInt(type);
            selectedSymbol = new SymbolObj(base, "", serviceId);
        } catch (NumberFormatException e) {
            selectedSymbol = null;
        }
    }

    private void loadExpirations(String symbolId) {
        if (optionService == null) return;
        ArrayList<Integer> expired = optionService.get(symbolId);
        // A commodity that is absent from the index service keeps the previous expirationList and
        // map keys.
        if (expired == null) return;

        // Both collections are rebuilt, so the expiries are exactly those from the index service,
        // in its order, and each gets a fresh empty list.
        expirationList = new ArrayList<>();
        optionsByExpiry.clear();
        for (Integer expiration : expired) {
            String delMon = expiration.toString();
            expirationList.add(delMon);
            optionsByExpiry.put(delMon, new ArrayList<>());
        }
        if (expirationDate.isEmpty()) {
            // The first expiry is used only when the caller passed none.
            expirationDate = expirationList.get(0);
        }
        // Recreates the options menu so the dropdown text shows the chosen expiry instead of "-".
        invalidateOptionsMenu();
    }

    private void addOptionSymbols(SymbolIndex.SortedGroup expirations) {
        if (expirationList == null || expirationList.isEmpty()) return;
        // 判斷當前的到期日是否已在列表
        String expiration = SymbolContract.deliveryMonth(commodityType, expirations.key);
        // The group key is converted to the same expiry string form used in expirationList, and
        // groups for other expiries are skipped.
        if (!expirationList.contains(expiration)) return;

        // 取得此到期日的報價列表
        ArrayList<StockItem> list = optionsByExpiry.get(expiration);
        if (list == null) return;

        // Each strike entry adds a call and then a put. The symbol is the group key, a semicolon,
        // the entry key and a C or P suffix, so group K with entry S gives "K;SC" and "K;SP".
        // Ranks 0, 1 and 2 are handled alike; any other rank adds nothing.
        for (SymbolIndex.KeyedItem optionObj : expirations.items) {
            int tradeType = optionObj.rank;
            String symbol = expirations.key + ";" + optionObj.key;
            if (tradeType == 0) {
                list.add(new StockItem(commodityType, symbol + "C", ""));
                list.add(new StockItem(commodityType, symbol + "P", ""));
            } else if (tradeType == 1) {
                list.add(new StockItem(commodityType, symbol + "C", ""));
                list.add(new StockItem(commodityType, symbol + "P", ""));
            } else if (tradeType == 2) {
                list.add(new StockItem(commodityType, symbol + "C", ""));
                list.add(new StockItem(commodityType, symbol + "P", ""));
            }
        }

        // 儲存此到期日的報價列表
        optionsByExpiry.put(expiration, list);
    }

    private void requestOptionData() {
        // 設定要索取的商品
        requestedKeys = new String[1];
        // A single key; applyOptionGroups filters the reply against this array.
        requestedKeys[0] = commodityId;

        // 發送封包取得期權商品索引
        dataLoaded = false;
        // The flag is cleared before sending, so any refresh that arrives before the reply sends
        // the query again.
        controller.getStrikePriceList(commodityType, requestedKeys);
    }

    // --- Menu ---

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so onOptionsItemSelected can tell whether the menu exists yet.
        this.menu = menu;
        // 建立option menu
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_customized_option, menu);
        MenuItem dropdown = menu.findItem(R.id.menu_Dropdown);
        // 取得actionView
        View action = dropdown.getActionView();
        // Returning false here means the menu is not shown when the item has no action view.
        if (action == null) return false;
        bindPopupViews(action);
        // 點擊內容區塊時彈出下拉選單
        if (this.contentLayout != null)
            this.contentLayout.setOnClickListener(view -> {
                // Taps on the content area go through onOptionsItemSelected, so they pass the same
                // checks as a menu tap.
                onOptionsItemSelected(dropdown);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        // 設定ActionView
        if (this.contentText != null) {
            // Shows "-" until loadExpirations fills the list; its invalidateOptionsMenu call then
            // runs this method again.
            if (this.expirationList == null || this.expirationList.size() == 0) {
                this.contentText.setText("-");
            } else {
                this.contentText.setText(this.expirationDate);
            }
        }
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the dropdown, every branch records the tap and returns true. The popup opens only
        // when the menu exists and at least one expiry is known.
        if (item.getItemId() == R.id.menu_Dropdown) {
            if (menu == null) {
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            }
            if (this.expirationList == null || this.expirationList.size() == 0) {
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            }

            showExpiryPopup(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    private void showExpiryPopup(MenuItem menuItem) {
        View menuButton = menuItem.getActionView();
        if (menuButton == null) return;

        // 設定popup內容
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.mbkapp_layout_popup_window_customized, null, false);
        RecyclerView view = content.findViewById(R.id.rvDate);

        // 設定popup
        this.expiryPopup = new PopupWindow(content,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT, true);

        // 設定adapter
        ScaledScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(this);
        screenAdapter.adaptView(view);
        // The adapter receives expirationList itself and this activity as its listener, so a row
        // tap comes back to onDateSelected.
        CustomizedOptionAdapter adapter = new CustomizedOptionAdapter(this, this.expirationList, this, screenAdapter);
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setAdapter(adapter);

        // 顯示popup
        this.expiryPopup.showAsDropDown(menuButton, 0, 0);
    }

    @Override
    public void onDateSelected(String date) {
        // Changing expirationDate is what switches the quotes: after the 6005 refresh,
        // getQuoteItems returns this expiry's list.
        this.expirationDate = date;
        // contentText is set here because the popup can only open after onCreateOptionsMenu has
        // bound it.
        this.contentText.setText(date);
        // 重新整理報價
        handler.sendEmptyMessage(6005);
        // 關閉popup
        if (this.expiryPopup != null)
            this.expiryPopup.dismiss();
    }

    private void bindPopupViews(View view) {
        this.backgroundLayout = view.findViewById(R.id.cl_Background);
        this.contentLayout = view.findViewById(R.id.cl_Content);
        this.contentText = view.findViewById(R.id.tv_Content);
        this.lineView = view.findViewById(R.id.view_line);
        this.arrowImage = view.findViewById(R.id.iv_ArrowDown);

        // The views are scaled through the same scaled adapter that the popup list uses.
        ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(this);
        screenAdapter.adaptView(this.backgroundLayout);
        screenAdapter.adaptView(this.contentLayout);
        screenAdapter.adaptView(this.lineView);
        screenAdapter.adaptView(this.arrowImage);
        screenAdapter.adaptTextView(this.contentText);
    }


    // --- QuoteDataProvider 的 method ---

    @Override
    public ArrayList<StockItem> getQuoteItems(OptionTQuoteFragment fragment) {
        // Returns null when the current expiry has no list, for example before the first reply.
        return optionsByExpiry.get(expirationDate);
    }

    // --- SymbolSelectListener 的 method ---

    @Override
    public void onSymbolSelected(OptionTQuoteFragment fragment, byte serviceId, String symbolId) {
        // Copies the current expiry's items into SymbolObj form; the list stays empty when that
        // expiry has no items.
        ArrayList<SymbolObj> symbolList = new ArrayList<>();
        ArrayList<StockItem> items = optionsByExpiry.get(expirationDate);
        if (items != null) {
            for (StockItem stockItem : items) {
                symbolList.add(new SymbolObj(stockItem.symbolId, stockItem.name, stockItem.serviceId));
            }
        }

        AppSettings globalSetting = AppSettings.getInstance(this);
        // The cast requires the settings' group file to be a PortfolioSymbolGroup; the list is
        // saved under the expiry string.
        PortfolioSymbolGroup customizedGroup = (PortfolioSymbolGroup) globalSetting.getSymbolGroupFile();
        customizedGroup.saveClassifiedSymbols(expirationDate, symbolList);

        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 15);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        // Opens the overview for the tapped option, passing its service id and symbol id.
        startActivity(intent);
    }

    @Override
    public boolean isExtraColumnsVisible() {
        // Always asks the quote fragment to show its extra columns.
        return true;
    }
}
