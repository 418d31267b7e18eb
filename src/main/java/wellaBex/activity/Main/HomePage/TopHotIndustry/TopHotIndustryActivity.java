/*
 * Shows one stock category inside a SymbolCatePagerFragment and routes the fragment's callbacks to
 * other screens. initViews creates the fragment and reads the root and selected category keys and
 * names from the intent extras. setupContent places the fragment, and bindListeners takes its data
 * source, which the menu code needs. Quote-mode and column answers come from AppSettings and
 * QuoteColumnConfig. The fragment's selection callbacks start StockOverviewActivity,
 * MBkTaActivity, OptionActivity or a new instance of this activity. A menu toggle of the quote
 * mode reaches the fragment through a STATUS_UPDATE message.
 */
package wellaBex.activity.Main.HomePage.TopHotIndustry;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.Category.OptionActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.AddStockDialog;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.MenuListBuilder;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;
import app.AppSettings;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import app.stocktab.ConfigStore;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.fragment.quote.ModeQuoteFragment.E_QuoteMode;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.SymbolCatePagerFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

public class TopHotIndustryActivity extends BaseActivity
        implements SymbolCatePagerFragment.PageHost, SymbolCatePagerFragment.SymbolPageListener {

    /**
     * Posted after a quote-mode toggle and consumed in handleCustomMessage to refresh the
     * fragment; onPostCreate drops any copy still pending.
     */
    private static final int STATUS_UPDATE = 6005;

    /**
     * Never reassigned in this class, so getRootServiceId always returns 105.
     */
    private byte rootServiceId = 105;
    /**
     * Default root key; initViews keeps it when the intent has no root-key extra.
     */
    private String rootKeyword = "WellaBex_CateIndex_TopHotIndustry";
    /**
     * Read without a default, so it is null when the extra is missing; getSelectedKeyword adds the
     * "10_N3_" prefix.
     */
    private String keyword;
    private String categoryTitle;
    private String categoryName = "50大熱門產業";
    /**
     * Created in initViews and then used by setupContent, bindListeners and handleCustomMessage,
     * so initViews must run before them.
     */
    private SymbolCatePagerFragment pageFragment;
    /**
     * Stays null until bindListeners runs; while it is null, onPrepareOptionsMenu returns false.
     */
    private SymbolCatePagerFragment.PageDataSource pageDataSource;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_tophot_industry_list_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The fragment exists before the extras are read, so the fragment field is set even though
        // the title depends on the extras.
        pageFragment = new SymbolCatePagerFragment();
        // The two-argument getString returns the field's current value when the key is absent, so
        // the root key and root name keep their initializers.
        rootKeyword = getIntent().getExtras().getString("類股根分類代碼", rootKeyword);
        categoryName = getIntent().getExtras().getString("類股根分類名稱", categoryName);
        keyword = getIntent().getExtras().getString("類股分類代碼");
        categoryTitle = getIntent().getExtras().getString("類股分類名稱");
        setTitleText(categoryName);
    }

    @Override
    protected void setupContent(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment's toString() is the transaction tag, and replace swaps out whatever was in
        // frameLayout before.
        transaction.replace(R.id.frameLayout, pageFragment, pageFragment.toString()).commit();
    }

    @Override
    protected void bindListeners() {
        // This source supplies the symbol list and the current keyword to the add-to-portfolio
        // menu action and drives menu visibility.
        pageDataSource = pageFragment.getPageDataSource();
    }

    @Override
    protected void onPostCreate() {
        handler.removeMessages(STATUS_UPDATE);
    }

    @Override
    protected void onRefreshRequested() {

    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void setupStatusBar(ScreenAdapter sa) {
        super.setupStatusBar(sa);
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        // A message code that is not listed returns false, telling the caller this activity did
        // not consume it.
        boolean handled = true;
        switch (msg.what) {
            case STATUS_UPDATE: {
                // Runs after the handler delivers the message posted by the quote-mode menu
                // toggle.
                pageFragment.refresh();
                break;
            }
            default: {
                handled = false;
            }
        }
        return handled;
    }

    // #################################################################################################################
    //
    // Component Overrides (Only for widgets and fragments)
    //
    // #################################################################################################################

    @Override
    public QuoteColumns getQuoteInfo() {
        return QuoteColumnConfig.getInstance(this).getUserLayoutQuote();
    }

    @Override
    public int getColumnCount() {
        // Returns a fixed 0 to the fragment whatever the layout is.
        return 0;
    }

    @Override
    public E_QuoteMode getCurrentQuoteMode() {
        return AppSettings.getInstance2(this).getQuoteMode();
    }

    @Override
    public E_QuoteMode getGridQuoteMode() {
        return AppSettings.getInstance2(this).getDisplayQuoteMode();
    }

    @Override
    public boolean isQuoteReady() {
        return true;
    }

    @Override
    public boolean hasQuoteData() {
        return true;
    }

    @Override
    public ArrayList<CategoryItem> getQuoteRows(byte serviceId, String symbolId, int categoryId) {
        return MenuListBuilder.getInstance().buildMenuItems(serviceId, symbolId, categoryId);
    }

    @Override
    public boolean isFilterEnabled() {
        return true;
    }

    @Override
    public byte getRootServiceId() {
        return rootServiceId;
    }

    @Override
    public String getRootKeyword() {
        return rootKeyword;
    }

    @Override
    public String getSelectedKeyword() {
        // A key that already contains the prefix anywhere is returned unchanged. For example,
        // "ABC" becomes "10_N3_ABC", while "10_N3_ABC" stays as it is.
        return keyword.indexOf("10_N3_") != -1 ? keyword : "10_N3_" + keyword;
    }

    @Override
    public String getCategoryTitle() {
        return categoryTitle;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public void onSymbolsReady() {

    }

    @Override
    public void onPageSelected(int positionInRoot, String serviceId, String symbolId, String currentKeyword) {
        // invalidateOptionsMenu makes Android call onPrepareOptionsMenu again, so item visibility
        // follows the newly selected page.
        invalidateOptionsMenu();
    }

    @Override
    public void onCategoryChanged(boolean isRootCategory, int positionInRoot, String title, String categoryName, String currentKeyword) {
        invalidateOptionsMenu();
    }

    @Override
    public void onQuoteUpdate(int row, int column, StockItem item) {

    }

    @Override
    public void onBestUpdate(int row, int column, int bestIndex, StockItem item) {

    }

    @Override
    public void onSpanUpdate(int row, int column, int bestIndex, int priceLevel, StockItem item) {

    }

    @Override
    public void onDepthUpdate(int row, int column, int bestIndex, int priceLevel, StockItem item) {

    }

    @Override
    public void onTickUpdate(int row, StockItem item) {

    }

    @Override
    public void onBsColumnUpdate(StockItem item, int bsKind, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {

    }

    @Override
    public void onSummaryUpdate(int row, int column, StockItem item) {

    }

    @Override
    public void onGridUpdate(int row, byte serviceId, String eitemId, String content, int price, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, String symbolId) {

    }

    @Override
    public void onTradeUpdate(int row, int column, int price, StockItem item) {

    }

    @Override
    public void onSymbolsSelected(byte serviceId, String symbolId, String categoryName, String keyword, ArrayList<SymbolObj> symbols, int startType) {
        // The cast requires the settings' group file to be a PortfolioSymbolGroup. The selected
        // symbols are saved under the keyword before any branch runs.
        SymbolGroupRepository portfolioSymbolGroup = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        portfolioSymbolGroup.saveClassifiedSymbols(keyword, symbols);

        // Built for every call but started only in the final else branch, where startType becomes
        // the tab extra for StockOverviewActivity.
        Intent intent =new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        intent.putExtra("移動到指定頁籤", startType);
        // startType 1001 shows the phone-order dialog, 1000 opens MBkTaActivity, and any other
        // value opens StockOverviewActivity.
        if(startType == 1001){
            // Tab 1001 is handled by the base activity
            showTelOrderSettingDialog();
        }else if (1000 == startType) {
            // Tab 1000 opens the classified group in MBkTaActivity
            SymbolGroup symbolGroup = portfolioSymbolGroup.getClassifiedGroup();
            // When there is no classified group, the 1000 branch starts nothing.
            if (null != symbolGroup) {
                ConfigStore configStore = ConfigStore.getInstance(this);
                // Tab 0 is selected in ConfigStore before MBkTaActivity opens.
                configStore.setSelectedTab(0);

                int importSymbolItemIndex = 0;
                SymbolGroupItem curSymbolGroupItem = new SymbolGroupItem(serviceId,symbolId , getSymbolDisplayText(serviceId,  symbolId));
                // indexOf depends on SymbolGroupItem equality. An item built from the same service
                // and symbol IDs finds the current symbol's position in the group.
                importSymbolItemIndex = symbolGroup.uiGetSymbolGroupItems().indexOf(curSymbolGroupItem);
                // A symbol that is not in the group falls back to index 0, so MBkTaActivity opens
                // at the first item.
                if (-1 == importSymbolItemIndex) {
                    importSymbolItemIndex = 0;
                }

                Intent symbolGroupIntent = new Intent(this, MBkTaActivity.class);
                symbolGroupIntent.putExtra("SymbolGroup", symbolGroup);
                symbolGroupIntent.putExtra("SymbolGroupIdx", importSymbolItemIndex);
                startActivity(symbolGroupIntent);
            }
        }else {
            startActivity(intent);
        }
    }

    @Override
    public void onGroupSymbolsUpdated(byte serviceId, String rootKeyword, String rootCategoryName, String keyword, String categoryName, ArrayList<SymbolObj> symbols, boolean isFirstTime) {
        // The extra keys match the ones initViews reads, so the new instance opens on the chosen
        // root and sub-category.
        Intent intent = new Intent(this, TopHotIndustryActivity.class);
        intent.putExtra("側選欄名稱", "50大熱門產業");
        intent.putExtra("類股根分類盤別", serviceId);
        intent.putExtra("類股根分類代碼", rootKeyword);
        intent.putExtra("類股根分類名稱", rootCategoryName);
        intent.putExtra("類股分類代碼", keyword);
        intent.putExtra("類股分類名稱", categoryName);
        startActivity(intent);
    }

    @Override
    public void onSymbolListUpdated(byte serviceId, String rootKeyword, String rootCategoryName, String keyword, String categoryName, ArrayList<SymbolObj> symbols) {
        // A keyword must have at least two characters or substring throws. Keywords starting with
        // "6D" go to OptionActivity with that activity's own extra keys, and all others reopen
        // this activity.
        if (keyword.substring(0,2).equals("6D")) {
            Intent intent = new Intent(this, OptionActivity.class);
            intent.putExtra("類股分類盤別", serviceId);
            intent.putExtra("類股分類代碼", keyword);
            intent.putExtra("類股分類名稱", categoryName);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TopHotIndustryActivity.class);
            intent.putExtra("側選欄名稱", "50大熱門產業");
            intent.putExtra("類股根分類盤別", serviceId);
            intent.putExtra("類股根分類代碼", rootKeyword);
            intent.putExtra("類股根分類名稱", rootCategoryName);
            intent.putExtra("類股分類代碼", keyword);
            intent.putExtra("類股分類名稱", categoryName);
            startActivity(intent);
        }
    }

    @Override
    public void onChildStatus(byte serviceId, String symbolId, String symbolName) {
        // Passes -1 as the fourth argument with a listener whose confirm and cancel do nothing, so
        // the dialog's result changes nothing here.
        showAddStockDialog(serviceId, symbolId , symbolName, -1, new AddStockDialog.ActionListener() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public boolean isGroupListEnabled() {
        return false;
    }

    @Override
    public boolean isRefreshing() {
        // Always reports true to the fragment.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating alone leaves every item visible; onPrepareOptionsMenu then hides the ones that
        // do not fit the page and mode.
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_category_quote, menu);

        return true;
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On every exit path trackMenuItem runs exactly once before the return.
        boolean handled = true;
        if (R.id.menu_AddPortfolio == item.getItemId()) {
            // A null list returns false at once, before anything is saved or started.
            ArrayList<SymbolObj> symbols = pageDataSource.getSymbols();
            if (symbols == null) {
                handled = false;
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return handled;
            }
            SymbolGroupRepository symbolGroupFile = AppSettings.getInstance2(this).getSymbolGroupFile();
            // The list is saved under the page's current keyword before PortfolioAddActivity
            // starts with entry point 1.
            symbolGroupFile.saveClassifiedSymbols(pageDataSource.getCurrentKeyword(), symbols);

            Intent intent=new Intent(this,PortfolioAddActivity.class);
            intent.putExtra("啟始進入點", 1);
            startActivity(intent);
        } else if (R.id.menu_GridQuote == item.getItemId() ||
                R.id.menu_GridDoubleQuote == item.getItemId() ||
                R.id.menu_MetroQuote == item.getItemId() ||
                R.id.menu_GridQuote_oldVersion == item.getItemId()) {
            // The order is: flip the mode, rebuild the menu for the new mode, then post
            // STATUS_UPDATE so the fragment refreshes later on the handler.
            AppSettings.getInstance2(this).toggleQuoteMode();
            invalidateOptionsMenu();
            handler.sendEmptyMessage(STATUS_UPDATE);
        } else {
            // The FlowerAI item starts IWowCenterActivity and still passes the item to the
            // superclass, whose result becomes the return value.
            if (R.id.menu_FlowerAI == item.getItemId()) {
                Intent intent = new Intent(this, IWowCenterActivity.class);
                startActivity(intent);
            }
            handled = super.onOptionsItemSelected(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return  handled;
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false here keeps the menu from showing until bindListeners has set the data
        // source.
        if (null == pageDataSource) {
            return false;
        }
        // When the data source reports more symbols, the add and the three quote-mode items are
        // hidden whatever the mode is.
        if (pageDataSource.hasMoreSymbols()) {
            menu.findItem(R.id.menu_AddPortfolio).setVisible(false);
            menu.findItem(R.id.menu_GridQuote).setVisible(false);
            menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            menu.findItem(R.id.menu_MetroQuote).setVisible(false);
        } else {
            // Each mode shows the item that switches away from it. IWOWGrid shows GridDouble,
            // IWOWGridDouble shows only the old grid item, TendencyMetro shows Grid, and any other
            // mode shows Metro.
            if (E_QuoteMode.IWOWGrid == getQuoteModeForMenu()) {
                menu.findItem(R.id.menu_GridQuote).setVisible(false);
                menu.findItem(R.id.menu_GridDoubleQuote).setVisible(true);
                menu.findItem(R.id.menu_MetroQuote).setVisible(false);
            } else if (E_QuoteMode.IWOWGridDouble == getQuoteModeForMenu()) {
                menu.findItem(R.id.menu_GridQuote).setVisible(false);
                menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
                menu.findItem(R.id.menu_MetroQuote).setVisible(false);
                menu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(true);
                // This early return skips the hide below, so the old-version grid item stays
                // visible only in the IWOWGridDouble case.
                return  true;
            } else if (E_QuoteMode.TendencyMetro == getQuoteModeForMenu()) {
                menu.findItem(R.id.menu_GridQuote).setVisible(true);
                menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
                menu.findItem(R.id.menu_MetroQuote).setVisible(false);
            } else {
                menu.findItem(R.id.menu_GridQuote).setVisible(false);
                menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
                menu.findItem(R.id.menu_MetroQuote).setVisible(true);
            }
        }
        // Reached on every path except the IWOWGridDouble return, so the old-version item is
        // hidden in all other cases.
        menu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
        return true;
    }

    /**
     * Reads the display mode fresh on each call, so onPrepareOptionsMenu may read the settings up
     * to three times per pass.
     */
    protected E_QuoteMode getQuoteModeForMenu() {
        return AppSettings.getInstance2(this).getDisplayQuoteMode();
    }
}
