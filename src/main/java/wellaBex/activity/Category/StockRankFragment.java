/*
 * Hosts a SymbolCatePagerFragment in this screen's frame layout and gives it the root market, root
 * code and category code read from the fragment arguments. Symbol-list and page events from the
 * pager are forwarded to a Callback2 listener taken from the parent fragment or the host context.
 * The options menu switches the quote display mode in AppSettings and shows one mode entry that
 * depends on the current mode. Most SymbolPageListener callbacks only send click events to
 * AnalyticsTracker, tagged with a page id built on demand and with the pager's current index plus
 * one. pagerHelper is set only in setupListeners, so the menu and analytics handlers that read it
 * rely on that having run first.
 */
package wellaBex.activity.Category;

import wellaBex.activity.IM.IWowCenterActivity;
import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.AnalyticsTracker;
import app.AppSettings;
import app.MenuListBuilder;
import app.QuoteColumnConfig;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.Category.BasePagerCategoryFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.SymbolCatePagerFragment;

public class StockRankFragment extends MBkUIFragment
    implements SymbolCatePagerFragment.PageHost, SymbolCatePagerFragment.SymbolPageListener {
    /**
     * Null until onAttach finds a Callback2 and reset to null in onDetach, so every relay checks
     * it before calling.
     */
    private StockRankFragment.Callback2 listener = null;
    private String rootCode;
    private String rootName;
    private String categoryCode;
    private String categoryName;
    private String columnName;
    /**
     * Passed to the pager as the root service id through getRootServiceId.
     */
    private byte rootMarket = 0;
    private Menu menu;
    /**
     * Stays empty until buildPageId fills it; each analytics path checks isEmpty and builds it on
     * first use.
     */
    String pageId = "";
    /**
     * Set by any options-menu selection and never cleared here, so after the first menu tap
     * onCategoryChanged stops sending tab events.
     */
    private boolean optionSelected = false;
    /**
     * Set once onPageSelected tracks a page change; after that onCategoryChanged no longer tracks
     * entries.
     */
    private boolean reloaded = false;
    /**
     * Sent as the enter flag with the first tracked tab event only; onCategoryChanged clears it
     * right after that event.
     */
    boolean firstLoad = true;
    /**
     * Becomes true only in the same block that clears firstLoad, and gates tracking in
     * onPageSelected.
     */
    boolean dataLoaded = false;
    /**
     * The pager's data source, read for the current index, keyword and symbol list; null until
     * setupListeners runs.
     */
    private SymbolCatePagerFragment.PageDataSource pagerHelper;
    private SymbolCatePagerFragment pagerFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_category_quote ;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // The pager is created here, before initChildFragments commits it and setupListeners reads
        // its data source. getArguments() is dereferenced directly, so the fragment must be
        // created with an arguments bundle; each missing key falls back to the default shown.
        this.setHasOptionsMenu(true);
        pagerFragment = new SymbolCatePagerFragment();
        columnName = getArguments().getString("側選欄名稱","側選欄名稱");
        rootMarket = getArguments().getByte("類股根分類盤別",(byte)0);
        rootCode = getArguments().getString("類股根分類代碼","Systex_TopRank");
        rootName = getArguments().getString("類股根分類名稱","熱門排行");
        categoryCode = getArguments().getString("類股分類代碼", "Systex_TopRank_Hot");
        categoryName = getArguments().getString("類股分類名稱","熱門商品類");
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {
        // The pager's own toString() is used as the transaction tag; replace removes any fragment
        // already in the frame layout.
        fragmentManager.beginTransaction().replace(R.id.frameLayout,
            pagerFragment,
            pagerFragment.toString()).commit();
    }

    @Override
    public boolean hasQuoteData() {
        return true;
    }

    @Override
    protected void setupListeners(View view) {
        // Caches the pager's data source; every later call to getCurrentIndex, getSymbols or
        // getCurrentKeyword goes through this reference.
        pagerHelper = pagerFragment.getPageDataSource();
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {

    }

    @Override
    public String getCategoryTitle() {
        return categoryName;
    }

    @Override
    public void onGroupSymbolsUpdated(byte serviceId, String keyword, String name, String symbolKeyword, String symbolName, ArrayList<SymbolObj> symbols, boolean global) {
        if (null != listener) {
            listener.onSymbolListUpdated(columnName,serviceId, keyword, name, symbolKeyword,symbolName, symbols, global);
        }
    }

    @Override
    public void onChildStatus(byte svrId,String onlyRoot ,String name) {
        // The page id argument is always 0 from this class.
        if (null != listener)
            listener.onCategoryPageChanged(0,svrId, onlyRoot,name);
    }

    protected ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return AppSettings.getInstance2(getActivity()).getGridQuoteMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is checked after the parent fragment, so when both implement Callback2 the
        // host context becomes the listener.
        Fragment fragment = getParentFragment();
        if(fragment instanceof StockRankFragment.Callback2)
            listener = (StockRankFragment.Callback2) fragment;

        if (context instanceof StockRankFragment.Callback2)
            listener = (StockRankFragment.Callback2) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        super.onCreateOptionsMenu(menu, menuinflater);
        // Clearing first removes items other menus already added, so only this fragment's menu
        // resource is shown.
        menu.clear();
        menuinflater.inflate(R.menu.mbkapp_menu_activity_category_quote, menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        // With menu null, updateMenuItems does nothing until onPrepareOptionsMenu stores a new
        // menu.
        menu = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Analytics values use a 1-based service id: a pager index of 0 is reported as "1". The
        // mode label is read before any toggle happens.
        if(pageId.isEmpty())
            buildPageId();

        boolean result = true;
        optionSelected = true;

        int serviceId = pagerHelper.getCurrentIndex()+1;


        String mode =getQuoteModeName();

        if (R.id.menu_AddPortfolio == item.getItemId()) {

            ArrayList<SymbolObj> arraylist = pagerHelper.getSymbols();
            // With no symbol list the method returns false and sends no analytics event.
            if (arraylist == null)
                result = false;
            else {

                String keyword = pagerHelper.getCurrentKeyword();
                // The current list is saved under the current keyword before PortfolioAddActivity
                // opens, with entry-point extra 1.
                AppSettings.getInstance2(getActivity()).getSymbolGroupFile().saveClassifiedSymbols(keyword, arraylist);

                Intent intent = new Intent(getActivity(), PortfolioAddActivity.class);
                intent.putExtra("啟始進入點", 1);
                startActivity(intent);
                AnalyticsTracker.trackClickQuotePage(pageId,"導覽列",categoryName,String.valueOf(serviceId),mode,"編輯自選股","","","","","","",false);
            }
        } else if (R.id.menu_GridQuote == item.getItemId()
            || R.id.menu_GridDoubleQuote == item.getItemId()
            || R.id.menu_MetroQuote == item.getItemId()
            || R.id.menu_GridQuote_oldVersion == item.getItemId()) {

            // All four mode entries toggle the same setting. The menu is invalidated so
            // onPrepareOptionsMenu can show the entry for the new mode, the pager is refreshed,
            // and the mode label is read again so analytics records the new mode.
            AppSettings.getInstance2(getActivity()).toggleQuoteMode();
            getActivity().invalidateOptionsMenu();
            pagerFragment.refresh();
            mode =getQuoteModeName();
            AnalyticsTracker.trackClickQuotePage(pageId,"導覽列",categoryName,String.valueOf(serviceId),mode,"報價模式切換","","","","","","",false);

        } else {
            // The FlowerAI item starts IWowCenterActivity and then still goes to the superclass
            // handler, which sets the result as it does for every other item.
            if (R.id.menu_FlowerAI == item.getItemId()) {
                Intent intent = new Intent(getActivity(), IWowCenterActivity.class);
                AnalyticsTracker.trackClickQuotePage(pageId,"導覽列",categoryName,String.valueOf(serviceId),mode,"商圈","","","","","","",false);
                startActivity(intent);
            }
            result = super.onOptionsItemSelected(item);

        }


        // Runs for every branch, including the add-portfolio case that returns false.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        updateMenuItems();
    }

    /**
     * Only the enum names "Grid"/"IWOWGrid" and "GridDouble"/"IWOWGridDouble" get their own labels.
     * Every other mode is reported with the tile label.
     */
    private String getQuoteModeName() {
        // Matching uses the enum constant's toString(), so the labels depend on those exact
        // strings.
        String mode =AppSettings.getInstance2(getActivity()).getGridQuoteMode().toString();
        if(mode.equals("Grid") || mode.equals("IWOWGrid"))
            mode="條列式單欄";
        else if(mode.equals("GridDouble") || mode.equals("IWOWGridDouble"))
            mode="條列式雙欄";
        else
            mode="方塊磚";
        return mode;
    }

    private String getQuoteTypeName(int idx) {
        // Only index 1 gets the second label; 0 and any other value get the default.
        String type="報價資訊";
        if(idx==1)
            type="報價欄位";
        return type;
    }

    private String getColumnName(int idx) {
        String col="";

        // Column indexes 0 through 15 each have a label; any other index gives an empty string,
        // which is still sent to analytics.
        switch (idx) {
            case 0:
                col="成交";
                break;
            case 1:
                col="漲跌";
                break;
            case 2:
                col="漲幅";
                break;
            case 3:
                col="單量";
                break;
            case 4:
                col="總量";
                break;
            case 5:
                col="買價";
                break;
            case 6:
                col="賣價";
                break;
            case 7:
                col="買量";
                break;
            case 8:
                col="賣量";
                break;
            case 9:
                col="最高";
                break;
            case 10:
                col="最低";
                break;
            case 11:
                col="振幅";
                break;
            case 12:
                col="開盤";
                break;
            case 13:
                col="昨收";
                break;
            case 14:
                col="時間";
                break;
            case 15:
                col="公告資訊";
                break;
        }

        return col;
    }

    private String getSortName(int idx) {
        String sort="";

        // Sort codes 0, 1, 2, 4 and 5 have labels; 3 and any other value give an empty string.
        switch (idx) {
            case 0:
                sort="無排序";
                break;
            case 1:
                sort="升冪";
                break;
            case 2:
                sort="降冪";
                break;
            case 4:
                sort="左";
                break;
            case 5:
                sort="右";
                break;
        }

        return sort;
    }

    private void updateMenuItems() {
        if(null==menu)
            return;
        if(ModeQuoteFragment.E_QuoteMode.IWOWGrid==getQuoteMode()){
            menu.findItem(R.id.menu_GridQuote).setVisible(false);
            menu.findItem(R.id.menu_GridDoubleQuote).setVisible(true);
            menu.findItem(R.id.menu_MetroQuote).setVisible(false);

        } else if (ModeQuoteFragment.E_QuoteMode.IWOWGridDouble==getQuoteMode()){
            menu.findItem(R.id.menu_GridQuote).setVisible(false);
            menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            menu.findItem(R.id.menu_MetroQuote).setVisible(false);
            menu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(true);
            return;
        } else{
            if(ModeQuoteFragment.E_QuoteMode.TendencyMetro!=getQuoteMode()) {
                menu.findItem(R.id.menu_GridQuote).setVisible(false);
                menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
                menu.findItem(R.id.menu_MetroQuote).setVisible(true);

            }else{
                menu.findItem(R.id.menu_GridQuote).setVisible(true);
                menu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
                menu.findItem(R.id.menu_MetroQuote).setVisible(false);
            }
        }
        menu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
    }


    private void buildPageId() {
        // For example, a columnName of "X" and a rootName of "Y" give the page id "X-Y".
        pageId = columnName+"-"+rootName;

    }

    private void trackPageEvent(int idx,String page,String name,boolean isEnter){
        if(pageId.isEmpty())
            buildPageId();

        String mode =getQuoteModeName();

        // idx is the 0-based tab index and is sent 1-based, with the tab name as the category
        // field and the enter flag last.
        int serviceId = idx+1;
        AnalyticsTracker.trackClickQuotePage(pageId,"頁籤",name,String.valueOf(serviceId),mode,"","","","","","","",isEnter);
    }


    //-------------PageHost interface-------------
    @Override
    public ArrayList<CategoryItem> getQuoteRows(byte serviceId, String keyword, int servicePosition) {
        // Rows come from the MenuListBuilder singleton for the given service, keyword and
        // position.
        return MenuListBuilder.getInstance().buildMenuItems(serviceId, keyword, servicePosition);
    }

    @Override
    public boolean isGroupListEnabled() {
        return false;
    }

    @Override
    public boolean isRefreshing() {
        return true;
    }

    @Override
    public byte getRootServiceId() {
        return rootMarket;
    }

    @Override
    public String getRootKeyword() {
        return rootCode;
    }

    @Override
    public boolean isFilterEnabled() {
        return true;
    }

    @Override
    public void onCategoryChanged(boolean isEnter,int serviceId, String code,String keyword,String name) {

        // A tab entry is tracked only while no menu item has been selected and no page change has
        // been tracked. The first tracked event carries firstLoad as true, and firstLoad is false
        // for every event after it.
        if(isEnter && !optionSelected && !reloaded){
            dataLoaded=isEnter;
            trackPageEvent(serviceId, code, name, firstLoad);
            firstLoad=false;
        }

        // Invalidates the options menu on every category change, tracked or not, so the mode
        // entries are recomputed.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public String getSelectedKeyword() {
        // Returns categoryCode, while getCategoryName returns rootName and getCategoryTitle
        // returns categoryName.
        return categoryCode;
    }

    @Override
    public String getCategoryName() {
        return rootName;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getCurrentQuoteMode() {
        return AppSettings.getInstance2(getActivity()).getCurrentQuoteMode();
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getGridQuoteMode() {
        return AppSettings.getInstance2(getActivity()).getGridQuoteMode();
    }
    //-------------PageHost interface-------------

    //------------SymbolPageListener-------------
    @Override
    public QuoteColumns getQuoteInfo() {
        return QuoteColumnConfig.getInstance(getActivity()).getLayoutSimple();
    }

    @Override
    public boolean isQuoteReady() {
        return true;
    }

    @Override
    public void onSymbolsSelected(byte svrId, String onlyRoot,String childRoot,String childName, ArrayList<SymbolObj> rows, int position) {
           if (listener != null)
               listener.onSymbolsChanged(0,svrId,onlyRoot,childRoot,childName,rows,position);
    }

    @Override
    public void onBestUpdate(int quoteType, int displayMode, int columnIndex, StockItem stockitem) {
        if(pageId.isEmpty())
            buildPageId();

        int serviceId = pagerHelper.getCurrentIndex()+1;
        String type=getQuoteTypeName(quoteType);
        String mode =getQuoteModeName();

        String col=getColumnName(columnIndex);

        // Sends the clicked stock's service id, symbol id and name together with the label for the
        // tapped column.
        AnalyticsTracker.trackClickQuotePage(pageId,type,categoryName,String.valueOf(serviceId),mode,"",String.valueOf(stockitem.serviceId),stockitem.symbolId,stockitem.name,col,"","",false);
    }

    @Override
    public void onTickUpdate(int quoteType, StockItem stockitem) {
        if(pageId.isEmpty())
            buildPageId();

        int serviceId = pagerHelper.getCurrentIndex()+1;
        String cate,col;
        // quoteType 0 replaces the page id with a fixed category label and the news column; any
        // other value uses pageId and the stock-name column. The mode is always sent as the tile
        // label, whatever the current setting.
        if(quoteType==0){
            cate="自選股";
            col="新聞";
        }else{
            cate=pageId;
            col="股名";
        }
        AnalyticsTracker.trackClickQuotePage(cate,"報價資訊",categoryName,String.valueOf(serviceId),"方塊磚","",String.valueOf(stockitem.serviceId),stockitem.symbolId,stockitem.name,col,"","",false);
    }

    @Override
    public void onQuoteUpdate(int quoteType, int displayMode, StockItem stockitem) {
        if(pageId.isEmpty())
            buildPageId();

        int serviceId = pagerHelper.getCurrentIndex()+1;
        String type=getQuoteTypeName(quoteType);
        String mode =getQuoteModeName();

        AnalyticsTracker.trackClickQuotePage(pageId,type,categoryName,String.valueOf(serviceId),mode,"",String.valueOf(stockitem.serviceId),stockitem.symbolId,stockitem.name,"股名","","",false);
    }

    @Override
    public void onDepthUpdate(int quoteType, int displayMode, int columnIndex, int sort, StockItem stockitem) {
        if(pageId.isEmpty())
            buildPageId();

        int serviceId = pagerHelper.getCurrentIndex()+1;
        String type=getQuoteTypeName(quoteType);
        String mode =getQuoteModeName();

        String sortName=getSortName(sort);
        String col=getColumnName(columnIndex);

        // No stock fields are sent here; the sort label goes in the eleventh argument, alongside
        // the column label.
        AnalyticsTracker.trackClickQuotePage(pageId,type,categoryName,String.valueOf(serviceId),mode,"","","","",col,sortName,"",false);
    }

    @Override
    public void onSpanUpdate(int quoteType, int displayMode, int columnIndex, int sort, StockItem stockitem) {
        if(pageId.isEmpty())
            buildPageId();

        int serviceId = pagerHelper.getCurrentIndex()+1;
        String type=getQuoteTypeName(quoteType);
        String mode =getQuoteModeName();

        String sortName=getSortName(sort);
        // Unlike onDepthUpdate, the sort label goes in the twelfth argument and the column is
        // fixed to the stock-name label.
        AnalyticsTracker.trackClickQuotePage(pageId,type,categoryName,String.valueOf(serviceId),mode,"","","","","股名","",sortName,false);

    }

    @Override
    public void onSummaryUpdate(int quoteType, int displayMode, StockItem stockitem) {
        if(pageId.isEmpty())
            buildPageId();

        int serviceId = pagerHelper.getCurrentIndex()+1;
        String type=getQuoteTypeName(quoteType);
        String mode =getQuoteModeName();

        // Reports the clicked stock with the news column label.
        AnalyticsTracker.trackClickQuotePage(pageId,type,categoryName,String.valueOf(serviceId),mode,"",String.valueOf(stockitem.serviceId),stockitem.symbolId,stockitem.name,"新聞","","",false);

    }

    @Override
    public void onTradeUpdate(int quoteType, int displayMode, int columnIndex, StockItem stockitem) {
        if(pageId.isEmpty())
            buildPageId();

        int serviceId = pagerHelper.getCurrentIndex()+1;
        String type=getQuoteTypeName(quoteType);
        String mode =getQuoteModeName();

        String col=getColumnName(columnIndex);
        // Same event shape as onBestUpdate: the stock fields plus the label for the tapped column.
        AnalyticsTracker.trackClickQuotePage(pageId,type,categoryName,String.valueOf(serviceId),mode,"",String.valueOf(stockitem.serviceId),stockitem.symbolId,stockitem.name,col,"","",false);

    }

    @Override
    public void onBsColumnUpdate(StockItem item, int offsetIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {

    }

    @Override
    public void onGridUpdate(int fragmentIndex, byte serviceId, String keyword, String name, int offsetIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String result) {

    }

    @Override
    public void onSymbolListUpdated(byte svrId, String rootCode, String rootName, String code,String name, ArrayList<SymbolObj> symbols) {
        // rootCode and rootName here are the parameters, not the fields with the same names, so
        // the pager's values are forwarded.
        if(null!=listener){
            listener.onSymbolListSorted(columnName,svrId, rootCode, rootName, code, name, symbols);
        }
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    public void onPageSelected(int fragmentIndex, String onlyRoot,String keyword, String name) {
        // dataLoaded is true only after onCategoryChanged has already cleared firstLoad, so the
        // enter flag sent here is always false. Setting reloaded stops onCategoryChanged from
        // tracking any further entries.
        if (dataLoaded){
            reloaded=true;
            trackPageEvent(fragmentIndex, onlyRoot, name,firstLoad);
        }


        // Invalidates the menu on every page change, whether or not the change was tracked.
        getActivity().invalidateOptionsMenu();
    }



    /**
     * Implemented by the parent fragment or the host context, whichever onAttach picks. This class
     * always passes 0 as the int page id.
     */
    public interface Callback2 {

        void onSymbolsChanged(int pageId,byte serviceId, String keyword, String name, String categoryKeyword, ArrayList<SymbolObj> symbols, int startIndex);
        void onSymbolListUpdated(String name,byte serviceId,String keyword,String groupName,String symbolKeyword,String symbolName,ArrayList<SymbolObj> symbols,boolean global);
        void onSymbolListSorted(String name,byte serviceId,String keyword,String groupName,String symbolKeyword,String symbolName,ArrayList<SymbolObj> symbols);
        void onCategoryPageChanged(int pageId,byte serviceId,String keyword,String name);
    }
}
