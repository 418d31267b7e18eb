/*
 * Shows a list of stock symbols split across pages of a view pager, one quote grid fragment per
 * page, and answers those grids' data and callback requests. The host (parent fragment or
 * activity) supplies the symbol list and status through ListQuoteListener once attached. The
 * adapter reads that list only when initData builds it, so the host must be attached and initViews
 * must have found the pager before then. Each page's grid pulls its slice through loadQuotes, and
 * a tapped row becomes a SymbolSelectListener call carrying the whole list plus the row's overall
 * position. After detaching, each host-backed query returns a fixed default.
 */
package melreRen.fragment.Category.FocusMarket;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.CustomViewPager;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class CustomListQuotePagerFramgent extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource,ModeQuoteFragment.QuoteCallback {


    /**
     * Found in initViews; initData calls it, so initViews must have run first.
     */
    private CustomViewPager viewPager;
    private SymbolSelectListener symbolSelectListener;
    /**
     * Full symbol list taken from the host in the adapter constructor; pages are consecutive
     * slices of it, and selections send all of it.
     */
    private ArrayList<StockItem> symbols;
    private QuotePagerAdapter adapter;
    /**
     * Half the page length: getPageSize doubles a nonzero value, so 3 gives six rows per page,
     * while 0 gives two rows.
     */
    private int pageSize;


    /**
     * Set in onAttach and cleared in onDetach; while null, the data-source methods return defaults
     * instead of asking the host.
     */
    private ListQuoteListener quoteHost;

    /**
     * Turns a tapped grid cell into a symbol selection. It stops without a listener or without a
     * holder for the page, and otherwise sends every symbol with the row's overall position. For
     * example, with pageSize 0 a page holds two rows, so row 1 on page 3 gives index 2 * 3 + 1 =
     * 7.
     */
    @Override
    public void notifyOrder(int pageIndex, StockItem stock, int row, int col, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        if (symbolSelectListener == null) {

            return;
        }

        // If no page exists for the page index, the order is ignored.
        PageHolder holder = adapter.getHolder(pageIndex);

        if (holder == null) {
            return;
        }

        String symbolName = "";

        // Symbols of service 101 cannot be opened in the single-stock view
        if (stock.serviceId == 101) {
            // The last symbol with a matching id supplies the name; with no match the toast shows
            // an empty name.
            for (int i =0 ;i <symbols.size();i++){
                if (symbols.get(i).symbolId.equals(stock.symbolId)) symbolName = symbols.get(i).name;
            }
            Toast.makeText(getActivity(),"此商品["+stock.symbolId+","+symbolName+"]不支援個股檢視！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Every symbol is copied in list order, not only this page's, so the overall row position
        // below indexes straight into this list.
        ArrayList<SymbolObj> selectObj = new ArrayList<>();
        for (int i =0 ;i <symbols.size();i++){
            SymbolObj obj = new SymbolObj();
            StockItem item = symbols.get(i);
            obj.setServiceId(item.serviceId);
            obj.setSymbolId(item.symbolId);
            obj.setSymbolName(item.name);
            selectObj.add(obj);
        }
        // The stock name is passed as null, and the row's position in the whole list is passed as
        // the index of the selection.
        symbolSelectListener.onSymbolsSelected(stock.serviceId,stock.symbolId,null,getString(R.string.symbolListTitle),selectObj,adapter.getPageSize() * pageIndex + row);


    }

    @Override
    public void notifyQuoteShift(int pageIndex, int startRow, int startColumn, int count, StockItem stock) {
    }

    @Override
    public void setQuotes(ArrayList<StockItem> stocks) {
    }

    @Override
    public void notifyQuoteInsert(int page, int row, int col, int count, StockItem item) {
    }

    @Override
    public void notifyQuoteChange(int page, int row, int col, StockItem item) {
    }

    @Override
    public void notifyQuoteReplace(int page, int row, StockItem item) {
    }

    @Override
    public void notifyQuoteMove(int page, int fromRow, int toRow, StockItem stock) {

    }

    @Override
    public void notifyQuoteUpdate(int page, int row, StockItem item) {
    }

    @Override
    public void notifyItemChange(int page, StockItem item) {

    }

    @Override
    public void notifyQuoteList(int page, ArrayList<StockItem> items) {
    }

    /**
     * Always reports server mode, whether or not a host is attached.
     */
    @Override
    public boolean isServerMode() {
        return true;
    }

    /**
     * Returns a new list holding this page's slice of the symbols, or an empty list when no host
     * is attached.
     */
    @Override
    public ArrayList<StockItem> loadQuotes(int page) {
        if (quoteHost == null) return new ArrayList<>();

        ArrayList<StockItem> items = adapter.getPageSymbols(page);

        return items;
    }

    @Override
    public StockGridQuoteFragment.SortState getCallback() {
        return null;
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState cb) {

    }

    /**
     * The host-backed queries from here on return a fixed default with no host and otherwise pass
     * through to one host method each, as isEnabled does with isRefreshing and getStatus does with
     * getColumnCount.
     */
    @Override
    public boolean isEnabled() {
        if (quoteHost == null) return false;
        return quoteHost.isRefreshing();
    }

    @Override
    public void notifyRequest(int index) {

    }

    /**
     * This and the next few queries return constants regardless of the host.
     */
    @Override
    public int getRequestedIndex() {
        return -1;
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public boolean isFiltering() {
        return false;
    }

    @Override
    public int getStatus() {
        if (quoteHost == null) return 0;
        return quoteHost.getColumnCount();
    }

    @Override
    public boolean isPageReady(int pageIndex) {
        return false;
    }

    @Override
    public boolean hasPendingData(int pageIndex) {
        return false;
    }

    @Override
    public void notifyPageIndex(int pageIndex) {
    }

    @Override
    public boolean isCompactLayout() {
        return false;
    }

    @Override
    public boolean hasFlag(byte mode) {
        // True only for mode 0x65, and only while a host is attached.
        if (quoteHost == null) return false;
        return mode == 0x65;
    }

    @Override
    public boolean isPageLoadedFor(int pageIndex) {
        // The page index is ignored; the answer depends only on whether the host can navigate to
        // this fragment.
        if (quoteHost == null) return false;
        return quoteHost.canNavigateTo(this);
    }

    @Override
    public void notifyPageLoad(int pageIndex) {

    }

    @Override
    public boolean isLoading() {
        if (quoteHost == null) return false;
        return quoteHost.isFilterEnabled();
    }

    @Override
    public boolean isReady() {
        if (quoteHost == null) return false;
        return quoteHost.hasQuoteData();
    }

    @Override
    public boolean isConnected() {
        if (quoteHost == null) return false;
        return quoteHost.isQuoteReady();
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte marketId, String stockId, int pageIndex) {
        if (quoteHost == null) return null;
        return quoteHost.getQuoteRows(marketId, stockId, pageIndex);
    }

    /**
     * Same flow as notifyOrder, but the holder is looked up by eventType, marketId decides the 101
     * refusal, and pageIndex is forwarded unchanged as the selection index.
     */
    @Override
    public void notifyEvent(int eventType, byte marketId, String stockId, int pageIndex) {
        if (symbolSelectListener == null) {

            return;
        }

        PageHolder holder = adapter.getHolder(eventType);

        if (holder == null) {
            return;
        }

        String symbolName = "";

        // Symbols of service 101 cannot be opened in the single-stock view
        if (marketId == 101) {
            for (int i =0 ;i <symbols.size();i++){
                if (symbols.get(i).symbolId.equals(stockId)) symbolName = symbols.get(i).name;
            }
            Toast.makeText(getActivity(),"此商品["+stockId+","+symbolName+"]不支援個股檢視！",Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<SymbolObj> selectObj = new ArrayList<>();
        for (int i =0 ;i <symbols.size();i++){
            SymbolObj obj = new SymbolObj();
            StockItem item = symbols.get(i);
            obj.setServiceId(item.serviceId);
            obj.setSymbolId(item.symbolId);
            obj.setSymbolName(item.name);
            selectObj.add(obj);
        }
        symbolSelectListener.onSymbolsSelected(marketId,stockId,null,getString(R.string.symbolListTitle),selectObj,pageIndex);
    }

    @Override
    public void notifyStatus(int pageIndex, byte marketId, String stockId, String stockName) {

    }

    @Override
    public QuoteColumns getDisplayConfig() {
        if (quoteHost == null) return null;
        return quoteHost.getQuoteInfo();
    }

    @Override
    public void notifyModeChange(int mode) {
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public void notifyFinish() {

    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        // Falls back to Metro mode when no host is attached.
        if (quoteHost == null) return ModeQuoteFragment.E_QuoteMode.Metro;
        return quoteHost.getQuoteMode();
    }

    public void notifyItemChange(int pageIndex, StockItem stock, int row, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {

    }

    @Override
    public void notifyDetailOrder(int pageIndex, byte marketId, String stockId, String stockName, int row,  T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String tabName) {

    }

    @Override
    public void notifyStockChange(String stockId, String stockName) {

    }


    /**
     * Implemented by the parent fragment or activity; getSymbolList is called once per adapter
     * construction, and the other methods back the status queries above.
     */
    public interface ListQuoteListener {

        ArrayList<StockItem> getSymbolList(CustomListQuotePagerFramgent fragment);

        boolean hasQuoteData();

        boolean canNavigateTo(CustomListQuotePagerFramgent fragment);

        boolean isFilterEnabled();

        boolean isRefreshing();

        ArrayList<CategoryItem> getQuoteRows(byte marketId, String stockId, int pageIndex);

        int getColumnCount();

        QuoteColumns getQuoteInfo();

        boolean isQuoteReady();

        ModeQuoteFragment.E_QuoteMode getQuoteMode();

    }



    public void notifyClear() {

    }

    @Override
    public void notifyRefresh() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.customListQuotePager;
    }

    /**
     * Builds the adapter only once; later calls do nothing while an adapter exists.
     */
    protected void initData() {
        if (adapter == null) {

            // Remove child fragments left over from a previous instance before creating a new adapter
            if (getChildFragmentManager().getFragments()!=null) {
                for (Fragment fm : getChildFragmentManager().getFragments()) {
                    // Each leftover child fragment is removed in its own committed transaction
                    // before the new adapter is set, so earlier page fragments are not kept
                    // alongside the new ones.
                    if (fm!=null) getChildFragmentManager().beginTransaction().remove(fm).commit();
                }
            }

            // The constructor pulls the symbol list from the host now, so a list the host changes
            // later is not picked up by this adapter.
            adapter = new QuotePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            viewPager.setPagingEnabled(true);
        }

    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    protected void initViews(LayoutInflater inflater, View parent) {
        viewPager = parent.findViewById(R.id.customListPager);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {

    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View container) {

    }


    /**
     * Keeps one PageHolder per page; the page count is fixed when the adapter is constructed.
     */
    class QuotePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<PageHolder> holders = new ArrayList<>();

        public QuotePagerAdapter(FragmentManager fm) {
            super(fm);

            if (quoteHost != null) symbols = quoteHost.getSymbolList(CustomListQuotePagerFramgent.this);
            if (symbols != null) {
                // With 5 symbols and a page size of 2 this makes ceil(2.5) = 3 holders; a null
                // symbol list leaves the pager with no pages.
                for (int i = 0; i < getPageCount(symbols.size()); i++) {
                    holders.add(new PageHolder());
                }
            }
        }

        private ArrayList<StockItem> getPageSymbols(int position) {
            ArrayList<StockItem> listQuoteSymbolMessageItems = new ArrayList<>();

            if (symbols.size() == 0) return listQuoteSymbolMessageItems;

            // Page 2 of 5 symbols with page size 2 gives from 4 and to 6, which is clamped to 5,
            // so the page holds one item.
            int from = getPageSize() * position;
            int to = getPageSize() * (position + 1);

            if (to > symbols.size()) to = symbols.size();

            if (from != to) {
                for (int i = from; i < to; i++) {
                    listQuoteSymbolMessageItems.add(symbols.get(i));
                }
            } else {
                listQuoteSymbolMessageItems.add(symbols.get(from));
            }
            return listQuoteSymbolMessageItems;
        }

        private int getPageCount(int symbolSize) {
            // Dividing as double keeps a partly filled last page, so 5 / 2.0 rounds up to 3
            // instead of truncating to 2.
            return (int) Math.ceil(symbolSize / (double) getPageSize());
        }

        private int getPageSize() {
            // A nonzero field of 3 yields six rows per page; notifyOrder uses this same value to
            // compute the overall row index.
            if (pageSize != 0) return pageSize * 2;

            return 2;
        }

        @Override
        public int getCount() {
            // The count comes from the holder list, so it matches the page count computed at
            // construction.
            return holders.size();
        }

        @Override
        public Fragment getItem(int position) {
            PageHolder holder = holders.get(position);
            // The fragment is cached in the page's holder, so later calls for the same position
            // return the same instance instead of a new ModeQuoteFragment.
            if (holder.fragment == null) {
                ModeQuoteFragment f = ModeQuoteFragment.newInstanceAtPage(position);
                holder.fragment = f;
            }
            return holder.fragment;
        }

        public PageHolder getHolder(int pageIndex) {
            // Returns null when the index is at or beyond the page count, which the notify methods
            // treat as "ignore".
            if (holders != null && pageIndex < holders.size())
            return holders.get(pageIndex);

            return null;
        }
    }

    /**
     * Holds the grid fragment created for one page, filled lazily by getItem.
     */
    private class PageHolder {
        private MBkUIFragment fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        if (parent instanceof ListQuoteListener) this.quoteHost = (ListQuoteListener) parent;
        if (parent instanceof SymbolSelectListener) this.symbolSelectListener = (SymbolSelectListener) parent;

        // The activity is checked after the parent, so when both implement an interface the
        // activity's reference is kept.
        if (activity instanceof ListQuoteListener) this.quoteHost = (ListQuoteListener) activity;
        if (activity instanceof SymbolSelectListener) this.symbolSelectListener = (SymbolSelectListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references makes the null guards above return defaults and stop selections
        // after detaching.
        this.quoteHost = null;
        this.symbolSelectListener = null;
    }
    @Override
    public boolean isAttached() {
        return false;
    }

    /**
     * Receives the market or service id, stock id, a null stock name, the symbol-list title
     * string, the full symbol list and the selected index.
     */
    public interface SymbolSelectListener {

        void onSymbolsSelected(byte marketId, String stockId, String stockName, String columnCode, ArrayList<SymbolObj> allStocks, int index);

    }

}
