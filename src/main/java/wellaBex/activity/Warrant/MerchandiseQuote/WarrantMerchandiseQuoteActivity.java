/*
 * Hosts a warrant quote screen whose content depends on the integer extra "啟始進入點". A value of 0
 * shows a WarrantMerchandiseQuoteFragment and 1 shows a WarrantFilterFragment, and the chosen
 * fragment's callback is kept so that a symbol picked in the action-bar search view can be passed
 * on to it. initViews reads the extra and creates the search view, setupStatusBar finds and scales
 * the header views, and bindListeners then wires the search selection and, for entry 1, the hint
 * clicks; each step depends on the one before it. The activity also answers both fragments'
 * callbacks: list and grid actions save the shown symbols as a classified group and then open an
 * overview, a chart or a phone order dialog, depending on the tab code.
 */
package wellaBex.activity.Warrant.MerchandiseQuote;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.stocktab.ConfigStore;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.Category.WarrantFilterFragment;
import melreRen.fragment.Category.WarrantMerchandiseQuoteFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import app.AppSettings;
import app.MenuListBuilder;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class WarrantMerchandiseQuoteActivity extends BaseActivity implements WarrantMerchandiseQuoteFragment.ParentQuoteHost,
                                                                             WarrantMerchandiseQuoteFragment.QuoteActionListener, WarrantFilterFragment.WarrantFilterProvider, WarrantFilterFragment.WarrantFilterListener {

    /**
     * Set only when entry point 0 built the quote fragment and null otherwise, which is why the
     * selection listener checks it before use.
     */
    private WarrantMerchandiseQuoteFragment.SymbolSelectListener merchandiseListener;
    /**
     * Set only for entry point 1; it is called on each new symbol pick to reset the filter
     * fragment.
     */
    private WarrantFilterFragment.ResetCallback filterListener;

    /**
     * Value of the "啟始進入點" extra, defaulting to 0; only 0 and 1 add a fragment or change how the
     * header behaves.
     */
    private int entryPoint;
    /**
     * Set by addFragment and used both as the fragment tag and as the screen title; it is also the
     * group name under which the quote and filter callbacks save their symbol lists.
     */
    private String tabTitle;

    private LinearLayout merchandiseInfoLayout;
    private TextView merchandiseIdText;
    private TextView merchandiseNameText;
    private TextView searchHintText;
    private ImageView searchResultImage;

    private LinearLayout filterHintLayout;
    private TextView filterHintText;

    private LinearLayout filterResultLayout;

    private WarrantMerchandiseQuoteSearchView searchView;

    private WarrantMerchandiseQuoteSearchView.IntentHandler intentHandler;

    /**
     * Last symbol picked from the search view; it stays null until the first pick, and while it is
     * null onRefreshRequested keeps reopening the search.
     */
    private SymbolObj selectedSymbol;
    /**
     * Filled by onCreateOptionsMenu; expandSearchView looks up item 0 in it, so it must be set
     * before any path opens the search.
     */
    private Menu optionsMenu = null;

    /**
     * Only entry point 1 shows the search result icon and the filter hint, and makes both the hint
     * row and the result row reopen the search on tap. It uses views found in setupStatusBar, so
     * that method must have run first.
     */
    private void bindFilterHintListeners() {
        if (entryPoint != 1) {
            return;
        }
        searchResultImage.setVisibility(View.VISIBLE);
        filterHintLayout.setVisibility(View.VISIBLE);
        filterHintLayout.setOnClickListener(clickListener);
        filterResultLayout.setOnClickListener(clickListener);
    }

    /**
     * For entry 1, the hint shows only while no symbol id is displayed. Before any pick the id
     * text is empty, so the hint is visible; after picking a symbol the id text has content, so
     * the hint is hidden.
     */
    private void updateFilterHintVisibility() {
        if (entryPoint != 1) {
            filterHintLayout.setVisibility(View.GONE);
        } else {
            filterHintLayout.setVisibility(merchandiseIdText.getText().length() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the fragment for the entry point and keeps its callback. For any value other than 0
     * or 1 it returns early, so no fragment is added and tabTitle keeps its previous value.
     */
    private void addFragment() {
        MBkUIFragment fragment;

        switch (entryPoint) {
            case 0:
                tabTitle = "依標的";
                WarrantMerchandiseQuoteFragment merchandiseQuoteFragment = new WarrantMerchandiseQuoteFragment();
                merchandiseListener = merchandiseQuoteFragment.getSymbolSelectListener();
                fragment = merchandiseQuoteFragment;
                break;
            case 1:
                tabTitle = "權證篩選";
                WarrantFilterFragment filterFragment = new WarrantFilterFragment();
                filterListener = filterFragment.getResetCallback();
                fragment = filterFragment;
                break;
            default:
                return;
        }

        // Uses replace, so a fragment already in frameLayout is swapped out rather than stacked;
        // tabTitle also serves as the fragment tag.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, fragment, tabTitle)
                .commit();
    }

    /**
     * Item id 0 is the search item added in onCreateOptionsMenu; optionsMenu must be non-null when
     * this runs.
     */
    private void expandSearchView() {
        optionsMenu.findItem(0).expandActionView();
    }

    protected void onPostCreate() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item with id 0 uses the custom search view as its collapsible action view and
        // always stays in the action bar.
        MenuItem searchMenuItem = menu.add(0, 0, 0, R.string.mbkui_string_search)
                .setIcon(R.drawable.mbkui_icon_action_bar_search)
                .setActionView(searchView);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Looks up the platform search text field by its resource name in order to set its size;
        // if no such view is found, the size is left unchanged.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);

        if (textView != null) {
            textView.setTextSize(16.0F);
        }

        searchView.setMenuItem(searchMenuItem);
        // The menu is stored before expanding because expandSearchView reads optionsMenu; as a
        // result the search opens as soon as the menu is built.
        optionsMenu = menu;
        expandSearchView();
        return true;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public void onSymbolsReady() {

    }

    @Override
    public boolean canScroll() {
        return true;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public String getCurrentTitle() {
        return AppSettings.getInstance2(this).getTabTitle();
    }

    @Override
    public QuoteColumns getGridColumns() {
        return QuoteColumnConfig.getInstance(this).getUserLayoutDefault();
    }

    @Override
    public SymbolObj getSearchSymbol() {
        return selectedSymbol;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getCurrentQuoteMode() {
        return AppSettings.getInstance2(this).getQuoteMode();
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getDefaultQuoteMode() {
        return AppSettings.getInstance2(this).getDefaultQuoteMode();
    }

    @Override
    public boolean isPageVisible() {
        return true;
    }

    @Override
    public void onRefreshRequested2() {
        AppSettings.getInstance2(this).refresh();
    }

    @Override
    public void onChatRequested() {
        startActivity(new Intent(this, wellaBex.activity.IM.IWowCenterActivity.class));
    }

    @Override
    public void onOrderRequest(WarrantMerchandiseQuoteFragment fragment, byte serviceId, String symbolId, String symbolName) {
        showAddStockDialog(serviceId, symbolId, symbolName);
    }

    @Override
    public ArrayList<CategoryItem> getQuoteItems(byte serviceId, String symbolId, int menuType) {
        return MenuListBuilder.getInstance().buildMenuItems(serviceId, symbolId, menuType);
    }

    @Override
    public void onModeChanged(WarrantMerchandiseQuoteFragment fragment) {
        expandSearchView();
    }

    @Override
    public void onColumnBsClick(WarrantMerchandiseQuoteFragment fragment, StockItem item, int pageIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        // 不支援下單
        Toast.makeText(this, "此版本不支援下單", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGridBsClick(WarrantMerchandiseQuoteFragment fragment, StockItem item, ArrayList<SymbolObj> items, int selectedTab, int finalTab, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        // Saves the grid's symbol list under tabTitle so the next screen can browse it, then
        // routes by the tab code. 1001 opens the phone order setting dialog, 1000 opens the chart
        // activity on the saved group, and any other tab opens the stock overview on that tab; the
        // overview intent is built first but only started in that last case.
        SymbolGroupRepository repository = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        repository.saveClassifiedSymbols(tabTitle, items);

        Intent targetIntent = new Intent(this, StockOverviewActivity.class);
        // Extras for the overview: entry point 2, the symbol's service id and symbol id, and the
        // tab to move to.
        targetIntent.putExtra("啟始進入點", 2);
        targetIntent.putExtra("當前商品ServiceID", item.serviceId);
        targetIntent.putExtra("當前商品SymbolID", item.symbolId);
        targetIntent.putExtra("移動到指定頁籤", selectedTab);
        if (selectedTab == 1001) {
            showTelOrderSettingDialog();
        } else if (selectedTab == 1000) {
            // If the saved group cannot be read back, nothing opens. Otherwise the chart starts at
            // the picked symbol's position; when indexOf finds no match and returns -1, the index
            // falls back to 0, the first symbol.
            SymbolGroup group = repository.getClassifiedGroup();
            if (group != null) {
                ConfigStore.getInstance(this).setSelectedTab(0);
                SymbolGroupItem groupItem = new SymbolGroupItem(item.serviceId, item.symbolId, getSymbolDisplayText(item.serviceId, item.symbolId));
                int symbolIndex = group.uiGetSymbolGroupItems().indexOf(groupItem);
                if (-1 == symbolIndex) {
                    symbolIndex = 0;
                }
                Intent intent = new Intent(this, MBkTaActivity.class);
                intent.putExtra("SymbolGroup", group);
                intent.putExtra("SymbolGroupIdx", symbolIndex);
                startActivity(intent);
            }
        } else {
            startActivity(targetIntent);
        }
    }

    @Override
    public void onListRequest(WarrantMerchandiseQuoteFragment fragment, byte serviceId, String symbolId, ArrayList<SymbolObj> items, int tab) {
        // Same save-and-route steps as onGridBsClick, keyed by the service id, symbol id and tab
        // passed in.
        SymbolGroupRepository repository = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        repository.saveClassifiedSymbols(tabTitle, items);

        Intent targetIntent = new Intent(this, StockOverviewActivity.class);
        targetIntent.putExtra("啟始進入點", 2);
        targetIntent.putExtra("當前商品ServiceID", serviceId);
        targetIntent.putExtra("當前商品SymbolID", symbolId);
        targetIntent.putExtra("移動到指定頁籤", tab);
        if (tab == 1001) {
            showTelOrderSettingDialog();
        } else if (tab == 1000) {
            SymbolGroup group = repository.getClassifiedGroup();
            if (group != null) {
                ConfigStore.getInstance(this).setSelectedTab(0);
                SymbolGroupItem groupItem = new SymbolGroupItem(serviceId, symbolId, getSymbolDisplayText(serviceId, symbolId));
                int symbolIndex = group.uiGetSymbolGroupItems().indexOf(groupItem);
                if (-1 == symbolIndex) {
                    symbolIndex = 0;
                }
                Intent intent = new Intent(this, MBkTaActivity.class);
                intent.putExtra("SymbolGroup", group);
                intent.putExtra("SymbolGroupIdx", symbolIndex);
                startActivity(intent);
            }
        } else {
            startActivity(targetIntent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_warrant_merchandies;
    }

    @Override
    protected void initViews() {
        // The search view must exist before setupContent attaches it and before bindListeners and
        // onCreateOptionsMenu use it. The entry point must be read before addFragment, which picks
        // the fragment and the title from it.
        super.initViews();
        searchView = new WarrantMerchandiseQuoteSearchView(this);
        Intent previousIntent = getIntent();
        entryPoint = previousIntent.getIntExtra("啟始進入點", 0);
        addFragment();
        setTitleText(tabTitle);
    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {
        attachView(searchView);
    }

    @Override
    protected void bindListeners() {
        // Keeps the handler that the search view returns so onNewIntent can pass intents to it.
        intentHandler = searchView.bindSelectionListener(symbolSelectListener);
        bindFilterHintListeners();
    }

    @Override
    protected void setupStatusBar(ScreenAdapter adapter) {
        super.setupStatusBar(adapter);
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(this);
        // The header views are found here; bindFilterHintListeners, updateFilterHintVisibility and
        // the selection listener all rely on them being set.
        merchandiseInfoLayout = findViewById(R.id.ll_merchandiseInfo);
        filterResultLayout = findViewById(R.id.ll_warrant_filter_result);
        merchandiseIdText = findViewById(R.id.tv_merchandiseID);
        merchandiseNameText = findViewById(R.id.tv_merchandiseName);
        searchHintText = findViewById(R.id.tv_searchHint);
        searchResultImage = findViewById(R.id.imageView_searchResult);
        scaledAdapter.adaptTextView(merchandiseIdText);
        scaledAdapter.adaptTextView(merchandiseNameText);
        scaledAdapter.adaptTextView(searchHintText);
        scaledAdapter.adaptView(merchandiseInfoLayout);
        scaledAdapter.adaptView(filterResultLayout);
        filterHintLayout = findViewById(R.id.ll_warrant_filter_hint);
        filterHintText = findViewById(R.id.tv_hintText);
        scaledAdapter.adaptView(filterHintLayout);
        scaledAdapter.adaptTextView(filterHintText);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to the running activity go to the search view's handler, which acts
        // only on the search action.
        intentHandler.handleIntent(intent);
    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    @Override
    public void onDataRequest(WarrantFilterFragment fragment, byte serviceId, String symbolId, String symbolName) {
        showAddStockDialog(serviceId, symbolId, symbolName);
    }

    @Override
    public void onItemAction(WarrantFilterFragment fragment, byte serviceId, String symbolId, String symbolName, ArrayList<SymbolObj> items, int selectedTab, int finalTab, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        // Same save-and-route steps for the filter fragment: the symbol list is stored under
        // tabTitle, and selectedTab chooses between the phone order dialog (1001), the chart
        // (1000) and the overview.
        SymbolGroupRepository repository = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        repository.saveClassifiedSymbols(tabTitle, items);

        Intent targetIntent = new Intent(this, StockOverviewActivity.class);
        targetIntent.putExtra("啟始進入點", 2);
        targetIntent.putExtra("當前商品ServiceID", serviceId);
        targetIntent.putExtra("當前商品SymbolID", symbolId);
        targetIntent.putExtra("移動到指定頁籤", selectedTab);
        if (selectedTab == 1001) {
            showTelOrderSettingDialog();
        } else if (selectedTab == 1000) {
            SymbolGroup group = repository.getClassifiedGroup();
            if (group != null) {
                ConfigStore.getInstance(this).setSelectedTab(0);
                SymbolGroupItem item = new SymbolGroupItem(serviceId, symbolId, getSymbolDisplayText(serviceId, symbolId));
                int symbolIndex = group.uiGetSymbolGroupItems().indexOf(item);
                if (-1 == symbolIndex) {
                    symbolIndex = 0;
                }
                Intent intent = new Intent(this, MBkTaActivity.class);
                intent.putExtra("SymbolGroup", group);
                intent.putExtra("SymbolGroupIdx", symbolIndex);
                startActivity(intent);
            }
        } else {
            startActivity(targetIntent);
        }
    }

    @Override
    public void onItemBsClick(WarrantFilterFragment fragment, StockItem item, int pageIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        // 不支援下單
        Toast.makeText(this, "此版本不支援下單", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemsRequested(WarrantFilterFragment fragment, byte serviceId, String symbolId, ArrayList<SymbolObj> items, int tab) {
        // The filter fragment's list request follows the same routing, keyed by the tab argument.
        SymbolGroupRepository repository = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        repository.saveClassifiedSymbols(tabTitle, items);

        Intent targetIntent = new Intent(this, StockOverviewActivity.class);
        targetIntent.putExtra("啟始進入點", 2);
        targetIntent.putExtra("當前商品ServiceID", serviceId);
        targetIntent.putExtra("當前商品SymbolID", symbolId);
        targetIntent.putExtra("移動到指定頁籤", tab);
        if (tab == 1001) {
            showTelOrderSettingDialog();
        } else if (tab == 1000) {
            SymbolGroup group = repository.getClassifiedGroup();
            if (group != null) {
                ConfigStore.getInstance(this).setSelectedTab(0);
                SymbolGroupItem groupItem = new SymbolGroupItem(serviceId, symbolId, getSymbolDisplayText(serviceId, symbolId));
                int symbolIndex = group.uiGetSymbolGroupItems().indexOf(groupItem);
                if (-1 == symbolIndex) {
                    symbolIndex = 0;
                }
                Intent intent = new Intent(this, MBkTaActivity.class);
                intent.putExtra("SymbolGroup", group);
                intent.putExtra("SymbolGroupIdx", symbolIndex);
                startActivity(intent);
            }
        } else {
            startActivity(targetIntent);
        }
    }

    @Override
    protected void onRefreshRequested() {
        // Does nothing until the menu exists; after that it reopens the search only while no
        // symbol has been picked.
        if (optionsMenu == null) {
            return;
        }
        if (optionsMenu != null && selectedSymbol == null) {
            expandSearchView();
        }
    }

    private WarrantMerchandiseQuoteSearchView.SymbolSelectListener symbolSelectListener = new WarrantMerchandiseQuoteSearchView.SymbolSelectListener() {
        @Override
        public void onSymbolSelected(byte serviceId, String symbolId, String symbolName) {
            // Picking the symbol id that is already shown is ignored; only the id is compared, so
            // the same id under another service id is ignored as well.
            if (null != selectedSymbol && true == selectedSymbol.getSymbolId().equals(symbolId)) {
                return;
            }

            // Shows the result row, remembers the pick and fills the id and name texts before the
            // active fragment is told.
            filterResultLayout.setVisibility(View.VISIBLE);
            selectedSymbol = new SymbolObj(symbolId, symbolName, serviceId);
            merchandiseNameText.setText(symbolName);
            merchandiseIdText.setText(symbolId);
            switch (entryPoint) {
                // Entry 0 hands the symbol to the quote fragment and clears the result row's
                // background; entry 1 asks the filter fragment to reset.
                case 0:
                    if (merchandiseListener != null) {
                        merchandiseListener.onSymbolSelected(selectedSymbol);
                    }
                    filterResultLayout.setBackgroundColor(Color.TRANSPARENT);
                    break;

                case 1:
                    if (filterListener != null) {
                        filterListener.onReset();
                    }
                    break;
            }
            // Runs last, after the id text is set, so the hint hides once a symbol is shown.
            updateFilterHintVisibility();
        }
    };

    @Override
    public void onNoSymbolSelected() {
        expandSearchView();
    }

    /**
     * Attached only for entry 1, to the hint row and the result row. It refreshes the hint,
     * reopens the search when either row is tapped, and records every click for analytics.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            updateFilterHintVisibility();
            if (v.getId() == filterHintLayout.getId() || v.getId() == filterResultLayout.getId()) {
                expandSearchView();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onFilterSaved() {
        startActivity(new Intent(this, IWowCenterActivity.class));
    }

    @Override
    public void onSendResults(String groupName, ArrayList<SymbolObj> items) {
        // Stores the filter results under the given group name, then opens PortfolioAddActivity
        // with entry point 1.
        AppSettings.getInstance2(this).getSymbolGroupFile().saveClassifiedSymbols(groupName, items);

        Intent intent = new Intent(this, PortfolioAddActivity.class);
        intent.putExtra("啟始進入點", 1);
        startActivity(intent);
    }
}
