/*
 * Hosts an FDCSymbolCatePagerFragment that shows category quotes, sets it up from Intent extras
 * and answers its PagerHost and QuoteListener calls. readIntentExtras, called from initViews, sets
 * the title, entry point, keyword and symbol list, and only when a list was passed adds the
 * fragment and keeps its symbol provider as pagerCallback. onIndexResult turns index entries into
 * StockItems and pushes them through that provider. Quote taps save the category's symbols to the
 * symbol-group file and then open StockOverviewActivity. The options menu switches the quote mode,
 * with updateMenuItems showing the entry for the next mode and message 6005 asking the fragment to
 * refresh.
 */
package wellaBex.activity.Category;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;

import app.AppSettings;
import app.MenuListBuilder;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import groups.IndexResult;
import groups.TripleInfo;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.FDC.FDCSymbolCatePagerFragment;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class FDCQuotePagerActivity extends BaseActivity implements
        FDCSymbolCatePagerFragment.PagerHost,
        FDCSymbolCatePagerFragment.QuoteListener {
    /**
     * Stays 0 when the Intent has no extras; the title toasts appear only when it is 1.
     */
    public int entryPoint = 0;
    private Menu optionsMenu;
    private String entryKeyword;
    private FDCSymbolCatePagerFragment pagerFragment;
    /**
     * Null unless a symbol list extra was passed, yet onIndexResult and the add-portfolio menu
     * item call it.
     */
    private FDCSymbolCatePagerFragment.PagerSymbolSource pagerCallback;
    private ArrayList<SymbolObj> symbolList = null;
    /**
     * Null until the first onIndexResult, which onSymbolsReady uses as its first-load test.
     */
    private ArrayList<StockItem> categoryList = null;

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        String titleHint = extras.getString("標題名稱");
        // Falls back to the app name when no title extra is given.
        String title = titleHint == null ? getString(R.string.mbroker_app_name) : titleHint;
        setTitleText(title);
        // The default of 1 applies only when the extras exist but this key is missing, which turns
        // the title toasts on.
        entryPoint = extras.getInt("啟始進入點", 1);
        entryKeyword = extras.getString("進入點關鍵字", "");
        symbolList = (ArrayList<SymbolObj>) extras.getSerializable("進入點清單");
        if (symbolList != null) {
            pagerFragment = new FDCSymbolCatePagerFragment();
            // The provider is taken from the new fragment right away, before the transaction
            // commits and attaches it.
            pagerCallback = pagerFragment.getSymbolProvider();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, pagerFragment, pagerFragment.toString()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_category_quote;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.readIntentExtras();
    }

    @Override
    protected void setupContent(FragmentManager fm) {
    }

    protected void bindListeners() {
    }

    public void onCreated() {
    }

    protected void onAppClosing() {
    }

    protected void setupStatusBar(ScreenAdapter sd) {
        super.setupStatusBar(sd);
    }

    protected void onSymbolsReady() {
        // categoryList stays null until onIndexResult runs, so the keyword toast appears only
        // before the first load.
        if (this.categoryList == null) {
            this.showTitleToast(this.entryKeyword);
        }
    }

    protected void onControllerReset() {
    }

    protected void onPostCreate() {
        // Drops any refresh request still queued from an earlier mode switch.
        handler.removeMessages(6005);
    }

    private void updateMenuItems() {
        if (optionsMenu == null) {
            return;
        }
        // Each branch shows the entry for the next mode, for example IWOWGrid shows the
        // double-grid item and TendencyMetro shows the grid item. IWOWGridDouble shows only the
        // old-version item and returns early, because the last line would hide that item again.
        if (ModeQuoteFragment.E_QuoteMode.IWOWGrid == this.getQuoteMode2()) {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(true);
            optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
        } else if (ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == this.getQuoteMode2()) {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(true);
            return;
        } else if (ModeQuoteFragment.E_QuoteMode.TendencyMetro == this.getQuoteMode2()) {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(true);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
        } else {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(true);
        }
        optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
    }

    private void showTitleToast(String title) {
        if (this.entryPoint == 1) {
            android.widget.Toast.makeText(this, title, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        if (message.what == 6005) {
            // Needs pagerFragment, which exists only when a symbol list extra was passed; other
            // messages fall through to the base handler.
            this.pagerFragment.refresh();
            return true;
        }
        return false;
    }

    @Override
    public void onOrderRequested(StockItem item, String categoryTitle, String categoryId,
                                 ArrayList<SymbolObj> symbols, int n, int row, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        // Stores the category's symbols under categoryId before StockOverviewActivity starts, with
        // entry point 2 and tab n.
        PortfolioSymbolGroup group = (app.PortfolioSymbolGroup)AppSettings.getInstance2(this).getSymbolGroupFile();
        group.saveClassifiedSymbols(categoryId, symbols);
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", item.serviceId);
        intent.putExtra("當前商品SymbolID", item.symbolId);
        intent.putExtra("移動到指定頁簽", n);
        this.startActivity(intent);
    }

    @Override
    public void onQuoteUpdated(byte serviceId, String symbolId, String symbolName, String categoryId, ArrayList<SymbolObj> symbols, int n) {
        PortfolioSymbolGroup group = (app.PortfolioSymbolGroup)AppSettings.getInstance2(this).getSymbolGroupFile();
        group.saveClassifiedSymbols(categoryId, symbols);
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        intent.putExtra("移動到指定頁簽", n);
        this.startActivity(intent);
    }

    @Override
    public void onGridCellClicked(StockItem clickedItem, int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
    }

    @Override
    public void onTickUpdated(byte tickServiceId, String tickSymbolId, String tickTime) {
        this.showAddStockDialog(tickServiceId, tickSymbolId, tickTime);
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return AppSettings.getInstance2(this).getQuoteMode();
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getDefaultQuoteMode() {
        return AppSettings.getInstance2(this).getDefaultQuoteMode();
    }

    public void onIndexResult(IndexResult result) {
        // A new list is assigned even when result is null, so after any result onSymbolsReady
        // stops showing the keyword toast.
        this.categoryList = new ArrayList<>();
        if (result != null) {
            for (int i = 0; i < result.items.size(); i++) {
                TripleInfo info = result.items.get(i);
                // TWSE and OTC listings use service id 0x10
                byte marketId = 0;
                if (info.third.equals("TWNTSE") || info.third.equals("TWNOTC")) {
                    marketId = 0x10;
                }
                this.categoryList.add(new StockItem(marketId, info.first, info.second));
            }
            // Sends the index name and the converted items to the fragment through the provider
            // taken in readIntentExtras.
            this.pagerCallback.updateSymbols(result.name, this.categoryList);
        }
    }

    @Override
    public void onSymbolSelected(String symbolName, String symbolId) {
        this.showTitleToast(symbolName);
        // Invalidating the menu leads to onPrepareOptionsMenu, which recomputes which mode items
        // are visible.
        this.invalidateOptionsMenu();
    }

    @Override
    public ArrayList<SymbolObj> getSymbolList() {
        return this.symbolList;
    }

    @Override
    public String getCategoryId() {
        return this.entryKeyword;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.mbkapp_menu_activity_category_quote, menu);
        // Kept so that updateMenuItems and the mode switch can change item visibility later.
        this.optionsMenu = menu;
        this.updateMenuItems();
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean useDefaultBehavior = false;
        // With no current symbols the item is not consumed; otherwise the symbols are saved under
        // the current symbol id and PortfolioAddActivity opens with entry point 1.
        if (R.id.menu_AddPortfolio == item.getItemId()) {
            ArrayList<SymbolObj> symbols = this.pagerCallback.getCurrentSymbols();
            if (symbols == null) {
                useDefaultBehavior = false;
            } else {
                AppSettings.getInstance2(this).getSymbolGroupFile().saveClassifiedSymbols(this.pagerCallback.getCurrentSymbolId(), symbols);
                Intent intent = new Intent(this, PortfolioAddActivity.class);
                intent.putExtra("啟始進入點", 1);
                this.startActivity(intent);
                useDefaultBehavior = true;
            }
        } else if (!(R.id.menu_GridQuote == item.getItemId()) &&
                !(R.id.menu_GridDoubleQuote == item.getItemId()) &&
                !(R.id.menu_MetroQuote == item.getItemId()) &&
                !(R.id.menu_GridQuote_oldVersion == item.getItemId())) {
            // Any item other than the four mode items lands here; FlowerAI opens
            // IWowCenterActivity and is still passed to the base class.
            if (R.id.menu_FlowerAI == item.getItemId()) {
                Intent intent = new Intent(this, IWowCenterActivity.class);
                startActivity(intent);
            }
            useDefaultBehavior = super.onOptionsItemSelected(item);
        } else {
            // All four mode items cycle the mode the same way, whichever one was tapped; the menu
            // is then updated and message 6005 refreshes the fragment.
            AppSettings.getInstance2(this).switchQuoteMode();
            this.updateMenuItems();
            handler.sendEmptyMessage(6005);
            useDefaultBehavior = true;
        }
        // Tracking runs for every item, whichever branch handled it.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return useDefaultBehavior;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        this.updateMenuItems();
        return true;
    }

    @Override
    public ArrayList<CategoryItem> queryItems(byte serviceId, String categoryId, int limit) {
        return MenuListBuilder.getInstance().buildMenuItems(serviceId, categoryId, limit);
    }

    @Override
    public boolean isVisibleToUser() {
        return true;
    }

    /**
     * Reads the same setting as getQuoteMode, and updateMenuItems uses it to pick which items to
     * show.
     */
    protected ModeQuoteFragment.E_QuoteMode getQuoteMode2() {
        return AppSettings.getInstance2(this).getQuoteMode();
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean hasPendingUpdate() {
        return true;
    }

    @Override
    public boolean isEditing() {
        return true;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public QuoteColumns getDataSource() {
        return QuoteColumnConfig.getInstance(this).getLayoutStandard();
    }
}
