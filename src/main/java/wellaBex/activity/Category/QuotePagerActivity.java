/*
 * Hosts a SymbolCatePagerFragment that pages through the quote lists of one category, which is
 * chosen by the intent extras read in initViews. The activity answers the fragment's host queries:
 * the root service id and keywords, which column layout to use, and the quote modes kept in
 * AppSettings. It also turns the fragment's callbacks into AnalyticsTracker.trackClickQuotePage
 * events, which share a lazily built page prefix, and into launches of other activities. Switching
 * the quote mode from the options menu toggles the setting, rebuilds the menu, and posts message
 * 6005, which refreshes the fragment. pagerFragment is created in initViews, and pagerState must
 * be bound in bindListeners before any click callback reads the current page index.
 */
package wellaBex.activity.Category;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.activity.WebView.NewYearPromotion.NewYearPromotionActivity;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import app.stocktab.ConfigStore;

import layout.ScreenAdapter;

import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.SymbolCatePagerFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import app.AnalyticsTracker;
import app.AppSettings;
import app.MenuListBuilder;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class QuotePagerActivity extends BaseActivity implements SymbolCatePagerFragment.SymbolPageListener, SymbolCatePagerFragment.PageHost {
    /**
     * Read from the intent, used as the first half of the analytics prefix, and forwarded
     * unchanged to every new instance of this activity.
     */
    private String sideColumnName;
    /**
     * Root market byte from the intent, returned to the fragment by getRootServiceId.
     */
    private byte marketType = (byte) 0;
    /**
     * Root category code, matched by the is...Category helpers to choose the column layout in
     * getQuoteInfo.
     */
    private String categoryRootCode;
    private String rootCategoryName;
    private String categoryCode;
    private String categoryName;
    /**
     * Ensures the promotion screen opens at most once for this activity instance.
     */
    private boolean promotionShown = false;

    /**
     * Cached in onPrepareOptionsMenu; it stays null until then, and updateMenuVisibility returns
     * early while it is null.
     */
    private Menu optionsMenu;
    private SymbolCatePagerFragment pagerFragment;
    /**
     * Bound in bindListeners; the click callbacks read the current page index from it without a
     * null check, so they must not run before binding.
     */
    private SymbolCatePagerFragment.PageDataSource pagerState;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_category_quote;
    }

    @Override
    public void onCategoryChanged(boolean ready, int position, String rootCode, String categoryCode, String categoryName) {
        // Logs a page view only when the fragment reports it is ready and no menu click or
        // onPageSelected log has happened yet, so the initial page is logged once with first=true.
        // Later logging passes to onPageSelected through hasPendingPage.
        if (ready) {
            if (!this.menuItemSelected && !this.pageRequestPending) {
                this.hasPendingPage = ready;
                this.trackPageView(position, rootCode, categoryName, this.firstPageLoad);
                this.firstPageLoad = false;
            }
        }

        // Runs even when not ready, so onPrepareOptionsMenu recomputes item visibility whenever
        // the category changes.
        invalidateOptionsMenu();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // setupContent and bindListeners both use pagerFragment, so it has to exist before they
        // run.
        this.pagerFragment = new SymbolCatePagerFragment();
        // The launching intent must carry an extras bundle; each key that is missing falls back to
        // the default given beside it.
        this.sideColumnName = this.getIntent().getExtras().getString("側選欄名稱", "側選欄名稱");
        this.marketType = this.getIntent().getExtras().getByte("類股根分類盤別", (byte) 0);
        this.categoryRootCode = this.getIntent().getExtras().getString("類股根分類代碼", "Systex_TopRank");
        this.rootCategoryName = this.getIntent().getExtras().getString("類股根分類名稱", "熱門排行");
        this.categoryCode = this.getIntent().getExtras().getString("類股分類代碼", "Systex_TopRank_Hot");
        this.categoryName = this.getIntent().getExtras().getString("類股分類名稱", "熱門商品類");
        this.setTitleText(this.rootCategoryName);

        // The promotion activity opens only if it hasn't been shown yet, promotion is enabled,
        // today is a promotion date, and both the root and sub-category names plus today's value
        // match fixed strings.
        if (!promotionShown && !AppSettings.getInstance2(getApplicationContext()).isPromotionDisabled() && AppSettings.getInstance2(getApplicationContext()).isPromotionDate(AppSettings.getInstance2(getApplicationContext()).getTodaysDate())) {
            if (this.rootCategoryName.equals("美股") && categoryName.equals("汽車製造") && AppSettings.getInstance2(getApplicationContext()).getTodaysDate().equals("20220131")) {
                promotionShown = true;

                Intent promotionIntent = new Intent(this, NewYearPromotionActivity.class);
                this.startActivity(promotionIntent);
            }
        }
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {
        // The fragment's toString() serves as its transaction tag, and replace drops any fragment
        // already in the frame.
        fragmentManager.beginTransaction().replace(R.id.frameLayout, this.pagerFragment, this.pagerFragment.toString()).commit();
    }

    @Override
    protected void bindListeners() {
        // Calls the fragment for its data source, which supplies the page index, symbols and
        // keyword that the click handlers and menu logic read.
        this.pagerState = this.pagerFragment.getPageDataSource();
    }

    protected void setupStatusBar(ScreenAdapter screenAdapter) {
        super.setupStatusBar(screenAdapter);
    }

    @Override
    public byte getRootServiceId() {
        return this.marketType;
    }

    @Override
    public String getRootKeyword() {
        return this.categoryRootCode;
    }

    @Override
    public String getSelectedKeyword() {
        return this.categoryCode;
    }

    @Override
    public boolean isGroupListEnabled() {
        return false;
    }

    @Override
    public String getCategoryName() {
        // Returns the root name; the sub-category name is returned by getCategoryTitle.
        return this.rootCategoryName;
    }

    @Override
    public void onPageSelected(int index, String rootCode, String categoryCode, String categoryName) {
        // Nothing is logged until onCategoryChanged has set hasPendingPage. After that, each page
        // switch logs with firstPageLoad already false, and setting pageRequestPending stops
        // onCategoryChanged from logging again.
        if (this.hasPendingPage) {
            this.pageRequestPending = true;
            this.trackPageView(index, rootCode, categoryName, this.firstPageLoad);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onSummaryUpdate(int quoteType, int displayMode, StockItem stockItem) {
        // The prefix is built on first use because sideColumnName and rootCategoryName only exist
        // after initViews.
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }
        // The analytics position is 1-based, so page index 0 is reported as "1".
        int position = pagerState.getCurrentIndex() + 1;
        String label = getQuoteTypeName(quoteType);
        String title = categoryName;
        String viewMode = getViewModeName();
        // The column argument is a fixed label here, whereas the trade, best and depth handlers
        // derive it from colIdx.
        AnalyticsTracker.trackClickQuotePage(pageLogPrefix, label, title, String.valueOf(position),
                viewMode, "", String.valueOf(stockItem.serviceId), stockItem.symbolId,
                stockItem.name, "新聞", "", "", false);
    }

    @Override
    public void onTradeUpdate(int quoteType, int displayMode, int colIdx, StockItem item) {
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }
        int position = pagerState.getCurrentIndex() + 1;
        String label = getQuoteTypeName(quoteType);
        String title = categoryName;
        String viewMode = getViewModeName();
        // Maps colIdx through getColumnLabel, so 1 gives the second label and an index outside 0
        // to 15 gives an empty column name.
        String columnName = getColumnLabel(colIdx);
        AnalyticsTracker.trackClickQuotePage(pageLogPrefix, label, title, String.valueOf(position),
                viewMode, "", String.valueOf(item.serviceId), item.symbolId,
                item.name, columnName, "", "", false);
    }

    @Override
    public void onBestUpdate(int quoteType, int displayMode, int colIdx, StockItem stockItem) {
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }
        int position = pagerState.getCurrentIndex() + 1;
        String label = getQuoteTypeName(quoteType);
        String title = categoryName;
        String viewMode = getViewModeName();
        String columnName = getColumnLabel(colIdx);
        AnalyticsTracker.trackClickQuotePage(pageLogPrefix, label, title, String.valueOf(position),
                viewMode, "", String.valueOf(stockItem.serviceId), stockItem.symbolId,
                stockItem.name, columnName, "", "", false);
    }

    @Override
    public void onDepthUpdate(int quoteType, int displayMode, int colIdx, int sortType, StockItem stockItem) {
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }
        int position = pagerState.getCurrentIndex() + 1;
        String label = getQuoteTypeName(quoteType);
        String title = categoryName;
        String viewMode = getViewModeName();
        String columnName = getColumnLabel(colIdx);
        String sortName = getSortLabel(sortType);
        // Symbol fields go out empty, and the sort label fills the eleventh argument, whereas
        // onSpanUpdate puts it in the twelfth.
        AnalyticsTracker.trackClickQuotePage(pageLogPrefix, label, title, String.valueOf(position),
                viewMode, "", "", "", "", columnName, sortName, "", false);
    }

    @Override
    public void onTickUpdate(int quoteType, StockItem stockItem) {
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }
        int position = pagerState.getCurrentIndex() + 1;
        String label = "報價資訊";
        String title = categoryName;
        String viewMode = "方塊磚";
        // This local shadows the field, so rewriting it for quoteType 0 changes only this event
        // and leaves the stored prefix intact.
        String pageLogPrefix = this.pageLogPrefix;
        String colLabel = "股名";
        // Clicks from the portfolio list are reported under the portfolio page
        if(quoteType == 0) {
            colLabel = "新聞";
            pageLogPrefix = "自選股";
        }
        AnalyticsTracker.trackClickQuotePage(pageLogPrefix, label, title, String.valueOf(position),
                viewMode, "", String.valueOf(stockItem.serviceId), stockItem.symbolId,
                stockItem.name, colLabel, "", "", false);
    }

    @Override
    public void onGridUpdate(int seqNo, byte serviceId, String symbolId, String name, int colIdx, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, String superName) {

    }

    @Override
    public void onBsColumnUpdate(StockItem stockItem, int colIdx, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) { }

    @Override
    public boolean isQuoteReady() {
        return true;
    }

    @Override
    public boolean hasQuoteData() {
        return true;
    }

    @Override
    public void onChildStatus(byte serviceId, String symbolId, String categoryName) {
        // Delegates to the dialog helper inherited from BaseActivity.
        showAddStockDialog(serviceId, symbolId, categoryName);
    }

    @Override
    public boolean isFilterEnabled() {
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return true;
    }

    @Override
    public void onSymbolListUpdated(byte marketType, String rootCode, String rootName, String categoryCode, String categoryName, ArrayList<SymbolObj> symbols) {
        // categoryCode must have at least two characters, or substring throws. Codes beginning
        // with "6D" open OptionActivity; every other code opens a new instance of this activity.
        if(categoryCode.substring(0,2).equals("6D")) {
            Intent intent = new Intent(this, OptionActivity.class);
            // OptionActivity receives only the market, code and name, under its own key names.
            intent.putExtra("類股分類盤別", marketType);
            intent.putExtra("類股分類代碼", categoryCode);
            intent.putExtra("類股分類名稱", categoryName);

            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, QuotePagerActivity.class);
            // These keys match the ones initViews reads, so the new instance opens on the chosen
            // category.
            intent.putExtra("側選欄名稱", this.sideColumnName);
            intent.putExtra("類股根分類盤別", marketType);
            intent.putExtra("類股根分類代碼", rootCode);
            intent.putExtra("類股根分類名稱", rootName);
            intent.putExtra("類股分類代碼", categoryCode);
            intent.putExtra("類股分類名稱", categoryName);

            startActivity(intent);
        }
    }

    @Override
    public void onGroupSymbolsUpdated(byte marketType, String rootCode, String rootName, String categoryCode, String categoryName, ArrayList<SymbolObj> symbols, boolean goQuote16Mode) {
        // Always opens a new instance of this activity; only the codes and names travel in the
        // intent, and the new instance reloads the list from them.
        Intent intent = new Intent(this, QuotePagerActivity.class);
        intent.putExtra("側選欄名稱", this.sideColumnName);
        intent.putExtra("類股根分類盤別", marketType);
        intent.putExtra("類股根分類代碼", rootCode);
        intent.putExtra("類股根分類名稱", rootName);
        intent.putExtra("類股分類代碼", categoryCode);
        intent.putExtra("類股分類名稱", categoryName);

        startActivity(intent);
    }

    @Override
    public void onSymbolsReady() { }

    @Override
    public ArrayList<CategoryItem> getQuoteRows(byte serviceId, String symbolId, int quoteRowCount) {
        // Delegates entirely to the MenuListBuilder singleton.
        return MenuListBuilder.getInstance().buildMenuItems(serviceId, symbolId, quoteRowCount);
    }

    @Override
    protected void onRefreshRequested() { }

    @Override
    protected void onPostCreate() {
        // Drops any queued 6005 message, so a refresh posted before this point never runs.
        handler.removeMessages(6005);
    }

    @Override
    protected void onControllerReset() { }

    @Override
    protected void onAppClosing() { }

    @Override
    public int getColumnCount() {
        // Returns zero, which tells the fragment to use no fixed column count.
        return 0;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getCurrentQuoteMode() {
        // getCurrentQuoteMode and getGridQuoteMode read different AppSettings values; getQuoteMode
        // and getGridQuoteMode read the same one.
        return AppSettings.getInstance2(this).getCurrentQuoteMode();
    }

    protected ModeQuoteFragment.E_QuoteMode getQuoteMode()
    {
        return AppSettings.getInstance2(this).getGridQuoteMode();
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getGridQuoteMode() {
        return AppSettings.getInstance2(this).getGridQuoteMode();
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        // Returns true only for messages handled here; any other message returns false.
        switch (msg.what) {
            // Refresh request posted after the quote mode is switched
            case 6005:
                // onOptionsItemSelected posts 6005 after toggling the mode, so the fragment
                // redraws in the new mode.
                pagerFragment.refresh();
                return true;
        }

        return false;
    }

    @Override
    public void onQuoteUpdate(int quoteType, int displayMode, StockItem stockItem) {
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }
        int position = pagerState.getCurrentIndex() + 1;
        String label = getQuoteTypeName(quoteType);
        String title = categoryName;
        String viewMode = getViewModeName();
        // Same event as onSummaryUpdate except for the fixed column label.
        AnalyticsTracker.trackClickQuotePage(pageLogPrefix, label, title, String.valueOf(position),
                viewMode, "", String.valueOf(stockItem.serviceId), stockItem.symbolId,
                stockItem.name, "股名", "", "", false);
    }

    @Override
    public void onSpanUpdate(int quoteType, int displayMode, int colIdx, int sortType, StockItem stockItem) {
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }
        int position = pagerState.getCurrentIndex() + 1;
        String label = getQuoteTypeName(quoteType);
        String title = categoryName;
        String viewMode = getViewModeName();
        String columnName = "股名";
        String sortName = getSortLabel(sortType);
        // The column is fixed, and the sort label fills the twelfth argument, not the eleventh as
        // in onDepthUpdate.
        AnalyticsTracker.trackClickQuotePage(pageLogPrefix, label, title, String.valueOf(position),
                viewMode, "", "", "", "", columnName, "", sortName, false);
    }

    @Override
    public void onSymbolsSelected(byte marketType, String symbolId, String quoteQueryKey, String categoryNameKey, ArrayList<SymbolObj> symbolList, int targetTimeMode) {
        // The cast assumes AppSettings returns a PortfolioSymbolGroup and throws
        // ClassCastException otherwise.
        SymbolGroupRepository symbolGroupFile = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        // Stores the visible list under categoryNameKey before any branch, so the 1000 branch
        // below can read it back through getClassifiedGroup.
        symbolGroupFile.saveClassifiedSymbols(categoryNameKey, symbolList);

        // This intent is built up front but used only on the final path; both special
        // targetTimeMode values return before reaching it.
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", marketType);
        intent.putExtra("當前商品SymbolID", symbolId);
        intent.putExtra("移動到指定頁籤", targetTimeMode);

        // 1001 opens a dialog instead of navigating, and 1000 opens MBkTaActivity on the
        // classified group; any other value opens StockOverviewActivity on that tab.
        if (targetTimeMode == 1001) {
            showTelOrderSettingDialog();
            return;
        } else if (targetTimeMode == 1000) {
            SymbolGroup symbolGroup = symbolGroupFile.getClassifiedGroup();
            if (symbolGroup != null) {
                ConfigStore.getInstance(this).setSelectedTab(0);
                int focusIndex = 0;
                SymbolGroupItem symbolGroupItem = new SymbolGroupItem(marketType, symbolId, getSymbolDisplayText(marketType, symbolId));
                // indexOf relies on SymbolGroupItem equality with a freshly built item; if no
                // match is found (-1), focus stays on item 0.
                int position = symbolGroup.uiGetSymbolGroupItems().indexOf(symbolGroupItem);
                if (-1 != position) {
                    focusIndex = position;
                }
                Intent mPortfolioIntent = new Intent(this, MBkTaActivity.class);
                mPortfolioIntent.putExtra("SymbolGroup", symbolGroup);
                mPortfolioIntent.putExtra("SymbolGroupIdx", focusIndex);
                this.startActivity(mPortfolioIntent);
                return;
            }
            // If no classified group exists, targetTimeMode 1000 does nothing at all.
            return;
        }

        this.startActivity(intent);
    }

    @Override
    public String getCategoryTitle() {
        return this.categoryName;
    }

    @Override
    public QuoteColumns getQuoteInfo() {
        // Checked in this order, so the first match wins. For example, "Systex_USStockRank" gets
        // the deal layout, "Systex_USStockRank_1F" misses that exact check and gets the simple
        // layout, "01_S1" followed by anything gets the compact one, and any other code gets the
        // standard layout.
        if (isWarrantCategory()) {
            return QuoteColumnConfig.getInstance(this).getLayoutDetailed();
        }

        if (isStockRankCategory()) {
            return QuoteColumnConfig.getInstance(this).getLayoutDeal();
        }

        if (isS1Category()) {
            return QuoteColumnConfig.getInstance(this).getLayoutCompact();
        }

        if ( isUSStockRank1F() ) {
            return QuoteColumnConfig.getInstance(this).getLayoutSimple();
        }

        return QuoteColumnConfig.getInstance(this).getLayoutStandard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // Only inflates the menu; which items are visible is decided later in
        // onPrepareOptionsMenu.
        this.getMenuInflater().inflate(R.menu.mbkapp_menu_activity_category_quote, optionsMenu);
        return true;
    }

    private boolean isS1Category() {
        // The only prefix test; the other category checks need an exact match.
        return this.categoryRootCode.startsWith("01_S1");
    }

    private boolean isStockRankCategory() {
        // The literal sits on the left of equals, so these checks compare exactly and return false
        // rather than throwing if the code is null.
        if( "0F_S0".equals(this.categoryRootCode)){
            return true;
        }

        if ("15_S0".equals(this.categoryRootCode) || "Systex_HKStockRank".equals(this.categoryRootCode) || "Systex_USStockRank".equals(this.categoryRootCode)) {
            return true;
        }
        return false;
    }

    private boolean isUSStockRank1F() {
        if( "Systex_USStockRank_1F".equals(this.categoryRootCode))
            return true;
        return false;
    }

    private boolean isWarrantCategory() {
        if ("10_W5".equals(this.categoryRootCode) ||
                "Systex_Warrant_Category".equals(this.categoryRootCode) ||
                "Systex_Warrant_Rank_Hot".equals(this.categoryRootCode) || "Systex_Warrant_Rank_Strength".equals(this.categoryRootCode) || "Systex_Warrant_Rank_Weak".equals(this.categoryRootCode) ||
                "Systex_Warrant_Rank_Volumn".equals(this.categoryRootCode) || "Systex_Warrant_Rank_MarketOpen".equals(this.categoryRootCode) || "Systex_Warrant_Rank_Fluctuation".equals(this.categoryRootCode) || "Systex_Warrant_Rank_NewPrice".equals(this.categoryRootCode))
        {
            return true;
        }
        return false;
    }

    /**
     * Set by any options-item click and never cleared in this class, so after the first click
     * onCategoryChanged no longer logs.
     */
    private boolean menuItemSelected = false;
    /**
     * Set by onPageSelected; it blocks onCategoryChanged from logging the same page again.
     */
    private boolean pageRequestPending = false;
    private void updateMenuVisibility() {
        if(this.optionsMenu == null) {
            return;
        }
        // When the pager reports more symbols, all four items here are hidden, and the
        // fall-through to the last line hides the old-version item as well.
        if(this.pagerState != null && this.pagerState.hasMoreSymbols()) {
            this.optionsMenu.findItem(R.id.menu_AddPortfolio).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
        }
        else if(ModeQuoteFragment.E_QuoteMode.IWOWGrid == this.getQuoteMode()) {
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(true);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
        }
        else if(ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == this.getQuoteMode()) {
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(true);
            return;
        }
        else if(ModeQuoteFragment.E_QuoteMode.TendencyMetro != this.getQuoteMode()) {
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(true);
        }
        else {
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(true);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
        }

        this.optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }

        boolean selected;
        // Set before the item is matched, so even unhandled items suppress later logging from
        // onCategoryChanged.
        menuItemSelected = true;
        // Reads pagerState without a null check; viewMode is captured here, before any mode
        // toggle.
        int position = pagerState.getCurrentIndex() + 1;
        String viewMode = getViewModeName();
        if(R.id.menu_AddPortfolio == item.getItemId()) {
            ArrayList<SymbolObj> symbols = this.pagerState.getSymbols();
            // With no symbol list, the click is reported as unhandled, and nothing is saved,
            // opened or logged.
            if(symbols == null) {
                selected = false;
            }
            else {
                SymbolGroupRepository symbolGroupFile = AppSettings.getInstance2(this).getSymbolGroupFile();
                // Saves the current symbols under the pager's current keyword before opening
                // PortfolioAddActivity with entry point 1.
                symbolGroupFile.saveClassifiedSymbols(this.pagerState.getCurrentKeyword(), symbols);

                Intent mPortfolioIntent = new Intent(this, PortfolioAddActivity.class);
                mPortfolioIntent.putExtra("啟始進入點", 1);
                startActivity(mPortfolioIntent);

                AnalyticsTracker.trackClickQuotePage(pageLogPrefix, "導覽列", categoryName, String.valueOf(position), viewMode, "編輯自選股", "", "", "", "", "", "", false);
                selected = true;
            }
        }
        else if(R.id.menu_GridQuote == item.getItemId() || R.id.menu_GridDoubleQuote == item.getItemId() || R.id.menu_MetroQuote == item.getItemId() || R.id.menu_GridQuote_oldVersion == item.getItemId()) {
            // Toggles the stored mode, rebuilds the menu, then posts 6005 so the fragment
            // refreshes on the handler rather than inside this callback.
            AppSettings.getInstance2(this).toggleQuoteMode();
            invalidateOptionsMenu();

            handler.sendEmptyMessage(6005);
            // Recomputed after the toggle, so the event logs the new mode, unlike viewMode
            // captured above.
            String trackLabel = getViewModeName();
            AnalyticsTracker.trackClickQuotePage(pageLogPrefix, "導覽列", categoryName, String.valueOf(position), trackLabel, "報價模式切換", "", "", "", "", "", "", false);
            selected = true;
        }
        else if(R.id.menu_FlowerAI == item.getItemId()) {
            Intent mIntent = new Intent(this, IWowCenterActivity.class);
            AnalyticsTracker.trackClickQuotePage(pageLogPrefix, "導覽列", categoryName, String.valueOf(position), viewMode, "商圈", "", "", "", "", "", "", false);
            startActivity(mIntent);
            // Launches the center activity itself, but the return value still comes from the base
            // class.
            selected = super.onOptionsItemSelected(item);
        }
        else {
            selected = super.onOptionsItemSelected(item);
        }

        // Runs for every item, handled or not.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);

        return selected;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the menu so that updateMenuVisibility can act on it, since onCreateOptionsMenu
        // does not store it.
        this.optionsMenu = menu;
        this.updateMenuVisibility();
        return true;
    }

    /**
     * Stays empty until buildPageLogPrefix runs; for example, side column "X" and root name "Y"
     * give "X-Y".
     */
    String pageLogPrefix = "";
    /**
     * Only the first logged page view passes true; both logging paths read this flag.
     */
    boolean firstPageLoad = true;
    /**
     * Set only by onCategoryChanged; until then, onPageSelected logs nothing.
     */
    boolean hasPendingPage = false;

    private void trackPageView(int position, String rootCode, String categoryName, boolean first) {
        if(pageLogPrefix.isEmpty()) {
            buildPageLogPrefix();
        }
        String viewMode = getViewModeName();
        // Converts the 0-based position to 1-based, and the first flag goes in the last argument.
        AnalyticsTracker.trackClickQuotePage(pageLogPrefix, "頁籤", categoryName, String.valueOf(position + 1), viewMode, "", "", "", "", "", "", "", first);
    }

    private void buildPageLogPrefix() {
        pageLogPrefix = sideColumnName + "-" + rootCategoryName;
    }

    private String getColumnLabel(int index) {
        // Indices 0 to 15 each have a label; any other index returns an empty string.
        switch(index) {
            case 0:
                return "成交";
            case 1:
                return "漲跌";
            case 2:
                return "漲幅";
            case 3:
                return "單量";
            case 4:
                return "總量";
            case 5:
                return "買價";
            case 6:
                return "賣價";
            case 7:
                return "買量";
            case 8:
                return "賣量";
            case 9:
                return "最高";
            case 10:
                return "最低";
            case 11:
                return "振幅";
            case 12:
                return "開盤";
            case 13:
                return "昨收";
            case 14:
                return "時間";
            case 15:
                return "公告資訊";
        }

        return "";
    }

    private String getSortLabel(int sortType) {
        // Only values 0, 1, 2, 4 and 5 have labels; any other value, 3 included, returns an empty
        // string.
        switch(sortType) {
            case 0:
                return "無排序";
            case 1:
                return "升冪";
            case 2:
                return "降冪";
            case 4:
                return "左";
            case 5:
                return "右";
        }
        return "";
    }

    private String getViewModeName() {
        // This compares the enum's toString() text, so renaming the Grid, GridDouble, IWOWGrid or
        // IWOWGridDouble constants changes the logged label. Any other mode is logged as the tile view.
        String trackLabel = AppSettings.getInstance2(this).getGridQuoteMode().toString();
        if(trackLabel.equals("Grid") || trackLabel.equals("IWOWGrid")) {
            return "條列式單欄";
        }
        else if(trackLabel.equals("GridDouble") || trackLabel.equals("IWOWGridDouble")) {
            return "條列式雙欄";
        }
        return "方塊磚";
    }

    private String getQuoteTypeName(int serviceId) {
        // The parameter receives quoteType from the callers; 1 selects the first label, and every
        // other value selects the second.
        return (serviceId == 1)?"報價欄位":"報價資訊";
    }
}
