/*
 * Hosts a pager fragment of quote pages for one customized commodity and reports user actions on
 * it to analytics. initViews reads the commodity id and name from the launching intent and creates
 * the pager fragment. setupContent places that fragment in the layout, and bindListeners takes its
 * page-info provider, so both steps depend on the intent carrying extras. The quote event
 * callbacks and the options menu read the current page and title from that provider, label the
 * quote mode, field and sort state with small lookup helpers, and pass everything to
 * AnalyticsTracker. openSymbolList saves the page's symbols before opening a detail screen.
 */
package wellaBex.activity.CustomizedCommodity;

import wellaBex.activity.BaseActivity;
import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.AnalyticsTracker;
import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.quote2.StockItem;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.stocktab.ConfigStore;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.object.symbolGroupFile.SymbolGroupRepository;

public class CustomizedFuturesActivity extends BaseActivity implements CustomizedFuturesPagerFragment.QuoteEventListener {
    /**
     * Held from onPrepareOptionsMenu so updateQuoteModeMenu can change item visibility; it is null
     * before the first prepare, and in that case the update is skipped.
     */
    private Menu optionsMenu              = null;
    /**
     * Created only in initViews, and only when the intent has extras; setupContent, bindListeners,
     * the mode toggle and every use of pagerDataSource rely on it being non-null.
     */
    private CustomizedFuturesPagerFragment pagerFragment    = null;
    /**
     * Obtained from the pager fragment in bindListeners; all analytics callbacks and the menu
     * handler read the current page and title from it without a null check.
     */
    private CustomizedFuturesPagerFragment.PageInfoProvider pagerDataSource = null;
    /**
     * Shown as the screen title and sent as the first analytics field by almost every event.
     */
    private String commodityName;

    public CustomizedFuturesActivity() { this.pagerFragment = null; this.pagerDataSource = null; this.commodityName = ""; }

    protected void onSymbolsReady() { }

    /**
     * Only "Grid"/"IWOWGrid" and "GridDouble"/"IWOWGridDouble" get their own labels. Every other
     * quote mode, including TendencyMetro, reports the third label.
     */
    private String quoteStyleTitle() {
        // Compares the mode's toString(), so the enum constant names must keep matching these
        // strings for the first two labels to be chosen.
        String style = AppSettings.getInstance2(this).getQuoteMode().toString();
        if (style.equals("Grid") || style.equals("IWOWGrid")) { return "條列式單欄"; }
        return style.equals("GridDouble") || style.equals("IWOWGridDouble") ? "條列式雙欄" : "方塊磚";
    }

    /**
     * Field 1 gets the first label; every other value, including 0 and negatives, gets the second.
     */
    private String quoteFieldTitle(int field) {
        if (field == 1) { return "報價欄位"; }
        return "報價資訊";
    }

    /**
     * Maps sort column indices 0 to 15 to their labels; any other index yields an empty string,
     * which is sent to analytics as is.
     */
    private String sortColumnTitle(int col) {
        switch (col) {
            case 0: return "成交";
            case 1: return "漲跌";
            case 2: return "漲幅";
            case 3: return "單量";
            case 4: return "總量";
            case 5: return "買價";
            case 6: return "賣價";
            case 7: return "買量";
            case 8: return "賣量";
            case 9: return "最高";
            case 10: return "最低";
            case 11: return "振幅";
            case 12: return "開盤";
            case 13: return "昨收";
            case 14: return "時間";
            case 15: return "公告資訊";
            default: return "";
        }
    }

    /**
     * Only 0, 1, 2, 4 and 5 have labels; 3 and every other value give an empty string.
     */
    private String sortOrderTitle(int order) {
        if (order == 0) { return "無排序"; }
        if (order == 1) { return "升冪"; }
        if (order == 2) { return "降冪"; }
        if (order == 4) { return "左"; }
        return order == 5 ? "右" : "";
    }

    @Override protected int getLayoutId() { return R.layout.mbkapp_layout_activity_category_quote; }

    protected void onControllerReset() { }

    @Override protected void initViews() {
        super.initViews();

        // The resource string is the default title; a non-null CommodityName extra replaces it.
        this.commodityName = this.getString(R.string.mbkapp_string_view_main_menu_customized_futures);
        Bundle b = this.getIntent().getExtras();
        if (null != b) {
            // A missing CommodityId extra reaches newInstance as null.
            this.pagerFragment = CustomizedFuturesPagerFragment.newInstance(b.getString("CommodityId"));
            String s = b.getString("CommodityName");
            if (null != s) { this.commodityName = s; }
        }
        this.setTitleText(this.commodityName);
    }

    @Override protected void setupContent(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment's own toString() serves as the tag, so the tag is whatever that method
        // returns rather than a fixed string.
        ft.replace(R.id.frameLayout, this.pagerFragment, this.pagerFragment.toString());
        ft.commit();
    }

    protected void onRefreshRequested() { }

    protected void onPostCreate() { }

    /**
     * pagerDataSource stays null until this runs, and the callbacks below dereference it without a
     * check.
     */
    @Override protected void bindListeners() { this.pagerDataSource = this.pagerFragment.getPageInfo(); }

    @Override protected boolean handleCustomMessage(Message msg) { return false; }

    protected void onAppClosing() { }

    /**
     * Reports the current page index as is (0-based) and puts the fixed name label in the tenth
     * position.
     */
    @Override public void onItemChanged(int type, int mode, StockItem item) {
        CustomizedFuturesPagerFragment.PageInfoProvider ns = this.pagerDataSource;
        AnalyticsTracker.trackClickQuotePage(this.commodityName, quoteFieldTitle(type), ns.getTitle(), String.valueOf(ns.getCurrentPage()),
                this.quoteStyleTitle(), "", String.valueOf(item.serviceId), item.symbolId, item.name, "股名", "", "", false);
    }

    /**
     * The list is saved under the current page title first, on every path, including the paths
     * that start no activity.
     */
    public void openSymbolList(byte serviceId, String symbolId, ArrayList<SymbolObj> symbols, int openTab) {
        SymbolGroupRepository SGFile = (PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile();
        SGFile.saveCustomerProductSymbols(this.pagerDataSource.getTitle(), symbols);

        // This intent is started only for openTab values other than 1000 and 1001; for 1001 only
        // the dialog is shown.
        Intent intent = new Intent(this, StockOverviewActivity.class);
        intent.putExtra("啟始進入點",     15);
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID",  symbolId);
        intent.putExtra("移動到指定頁籤",       openTab);

        // 1001 opens the symbol list, 1000 opens the technical analysis page
        if (openTab == 1001) { this.showTelOrderSettingDialog(); }
        else if (openTab == 1000) {
            // A missing customer product group ends the call with nothing started.
            SymbolGroup customVerticalGroup = SGFile.getCustomerProductGroup();
            if (null == customVerticalGroup) { return; }
            // Selects tab 0 in ConfigStore before the technical analysis screen opens.
            ConfigStore.getInstance(this).setSelectedTab(0);
            int index = 0;
            // indexOf relies on SymbolGroupItem equality; a symbol not found in the group falls
            // back to position 0.
            int i = customVerticalGroup.uiGetSymbolGroupItems().indexOf(new SymbolGroupItem(serviceId, symbolId,
                    this.getSymbolDisplayText(serviceId, symbolId)));
            if (-1 != i) { index = i; }
            Intent intent1 = new Intent(this, MBkTaActivity.class);
            intent1.putExtra("SymbolGroup", customVerticalGroup);
            intent1.putExtra("SymbolGroupIdx", index);
            this.startActivity(intent1);
        } else { this.startActivity(intent); }
    }

    @Override public void onItemSelected(int type, StockItem item) {
        if (0 == type) {
            // Type 0 reports a fixed first field and a fixed label. Other types report
            // commodityName in both the first and title positions.
            AnalyticsTracker.trackClickQuotePage("自選股", "報價資訊", this.commodityName, String.valueOf(this.pagerDataSource.getCurrentPage()),
                    this.quoteStyleTitle(), "", String.valueOf(item.serviceId), item.symbolId, item.name, "新聞", "", "", false);
        } else {
            AnalyticsTracker.trackClickQuotePage(this.commodityName, "報價資訊", this.commodityName ,String.valueOf(this.pagerDataSource.getCurrentPage()), this.quoteStyleTitle(), "",
                    String.valueOf(item.serviceId), item.symbolId, item.name, "股名", "", "", false);
        }
    }

    /**
     * Sends the clicked sort column label in the tenth position, along with the item's service id,
     * symbol and name.
     */
    @Override public void onItemUpdated(int type, int mode, int sortCol, StockItem item) {
        AnalyticsTracker.trackClickQuotePage(this.commodityName, this.quoteFieldTitle(type), this.pagerDataSource.getTitle(), String.valueOf(this.pagerDataSource.getCurrentPage()),
                this.quoteStyleTitle(), "", String.valueOf(item.serviceId), item.symbolId, item.name, this.sortColumnTitle(sortCol), "", "", false);
    }

    /**
     * Leaves the service id, symbol and name empty and reports both the sort column label and the
     * sort order label; item is not read.
     */
    @Override public void onItemRemoved(int type, int mode, int sortCol, int sortOrder, StockItem item) {
        AnalyticsTracker.trackClickQuotePage(this.commodityName, this.quoteFieldTitle(type), this.pagerDataSource.getTitle(), String.valueOf(this.pagerDataSource.getCurrentPage()),
                this.quoteStyleTitle(), "", "", "", "", this.sortColumnTitle(sortCol), this.sortOrderTitle(sortOrder), "", false);
    }

    /**
     * Ignores sortCol: the tenth position gets a fixed name label, and the sort order label goes
     * in the twelfth position instead of the eleventh used by onItemRemoved.
     */
    @Override public void onItemMoved(int type, int mode, int sortCol, int sortOrder, StockItem item) {
        AnalyticsTracker.trackClickQuotePage(this.commodityName, this.quoteFieldTitle(type), this.pagerDataSource.getTitle(), String.valueOf(this.pagerDataSource.getCurrentPage()),
                this.quoteStyleTitle(), "", "", "", "", "股名", "", this.sortOrderTitle(sortOrder), false);
    }

    /**
     * Sends the same fields as onItemChanged except for the fixed label in the tenth position.
     */
    @Override public void onItemFlagged(int type, int mode, StockItem item) {
        AnalyticsTracker.trackClickQuotePage(this.commodityName, this.quoteFieldTitle(type), this.pagerDataSource.getTitle(), String.valueOf(this.pagerDataSource.getCurrentPage()),
                this.quoteStyleTitle(), "", String.valueOf(item.serviceId), item.symbolId, item.name, "新聞", "", "", false);
    }

    /**
     * Sends the same fields as onItemUpdated.
     */
    @Override public void onItemHidden(int type, int mode, int sortCol, StockItem item) {
        AnalyticsTracker.trackClickQuotePage(this.commodityName, this.quoteFieldTitle(type), this.pagerDataSource.getTitle(), String.valueOf(this.pagerDataSource.getCurrentPage()),
                this.quoteStyleTitle(), "", String.valueOf(item.serviceId), item.symbolId, item.name, this.sortColumnTitle(sortCol), "", "", false);
    }

    /**
     * Visibility is not set here; onPrepareOptionsMenu adjusts the inflated items each time the
     * menu is prepared.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_category_quote, menu);
        return true;
    }

    /**
     * Shows one mode-switch item per mode: IWOWGrid shows the double-column item, IWOWGridDouble
     * shows the old-version item, TendencyMetro shows the grid item, and any other mode shows the
     * metro item. The IWOWGridDouble branch returns early so its old-version item stays visible;
     * the other branches fall through and hide it.
     */
    private void updateQuoteModeMenu() {
        if (null == this.optionsMenu) { return; }
        if (ModeQuoteFragment.E_QuoteMode.IWOWGrid == this.currentQuoteMode()) {
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(true);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
        }
        else if (ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == this.currentQuoteMode()) {
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(true);
            return;
        } else if (ModeQuoteFragment.E_QuoteMode.TendencyMetro == this.currentQuoteMode()) {
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(true);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
        }
        else {
            this.optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(true);
        }
        this.optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
    }

    private ModeQuoteFragment.E_QuoteMode currentQuoteMode() {
        // Reads the mode from AppSettings on each call, so menu visibility follows the stored
        // setting.
        return AppSettings.getInstance2(this).getQuoteMode();
    }

    /**
     * Runs again after invalidateOptionsMenu, which the mode toggle below calls, so the visible
     * switch item follows the new mode.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        this.optionsMenu = menu; this.updateQuoteModeMenu(); return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu events report a 1-based page number, so current page 0 is sent as "1", while the
        // item callbacks above send the raw index.
        int pageNumber = this.pagerDataSource.getCurrentPage() + 1;
        String commodityTitle = this.pagerDataSource.getTitle();
        // Captured before any toggle, so a mode-switch event reports the style that was active
        // when the item was tapped.
        String quoteStyle = this.quoteStyleTitle();

        if (R.id.menu_AddPortfolio == item.getItemId()) {
            // Symbols are saved under the current page title before PortfolioAddActivity starts.
            ArrayList<SymbolObj> symbolList = this.pagerDataSource.getSymbols();
            ((PortfolioSymbolGroup) AppSettings.getInstance2(this).getSymbolGroupFile())
                    .saveCustomerProductSymbols(this.pagerDataSource.getTitle(), symbolList);
            Intent portfolio = new Intent(this, PortfolioAddActivity.class);
            portfolio.putExtra("啟始進入點", 3);
            this.startActivity(portfolio);
            AnalyticsTracker.trackClickQuotePage(this.commodityName, "導覽列", commodityTitle, String.valueOf(pageNumber), quoteStyle, "編輯自選股", "", "", "", "", "", "", false);
        }
        else if (R.id.menu_FlowerAI == item.getItemId()) {
            Intent flowerAI = new Intent(this, IWowCenterActivity.class);
            AnalyticsTracker.trackClickQuotePage(this.commodityName, "導覽列", commodityTitle, String.valueOf(pageNumber), quoteStyle, "商圈", "", "", "", "", "", "", false);
            this.startActivity(flowerAI);
        }
        else if (R.id.menu_GridQuote           == item.getItemId() ||
                 R.id.menu_GridDoubleQuote     == item.getItemId() ||
                 R.id.menu_MetroQuote          == item.getItemId() ||
                 R.id.menu_GridQuote_oldVersion == item.getItemId()) {
            // All four switch items act alike: the settings toggle decides the next mode, then the
            // menu is rebuilt and the pager refreshed.
            AppSettings.getInstance2(this).toggleQuoteMode();
            this.invalidateOptionsMenu(); this.pagerFragment.refresh();
            AnalyticsTracker.trackClickQuotePage(this.commodityName, "導覽列", commodityTitle, String.valueOf(pageNumber), quoteStyle, "報價模式切換", "", "", "", "", "", "", false);
        }
        else {
            // Unhandled items go to the superclass; the Sensors tracking call still runs before
            // its result is returned.
            boolean handled = super.onOptionsItemSelected(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return handled;
        }

        // Handled items are tracked once here and always report true.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item); return true;
    }
}
