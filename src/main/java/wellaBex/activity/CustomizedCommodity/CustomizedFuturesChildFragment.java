/*
 * Shows one page of quotes inside a pager and serves as data source and callback for the
 * ModeQuoteFragment placed in it. Quote lists come from a PageDataProvider found on the parent
 * fragment or host activity at attach time, in initViews or whenever the owner runs the exposed
 * refreshAction. Each accepted list replaces the stored one, clears filter and sort state, and
 * posts message 6005 to a main-looper handler that adds the page's ModeQuoteFragment and hides the
 * progress bar. Click notifications from the quote view are forwarded to a PageEventListener, with
 * symbol lists rebuilt from the current quotes.
 */
package wellaBex.activity.CustomizedCommodity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.AppSettings;
import app.MenuListBuilder;
import app.QuoteColumnConfig;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;

public class CustomizedFuturesChildFragment extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback {
    /**
     * Set in onAttach and cleared in onDetach; while it is null no data is pulled.
     */
    private CustomizedFuturesChildFragment.PageDataProvider dataProvider = null;
    /**
     * Set in onAttach and cleared in onDetach; every forwarding method checks it, so events
     * arriving after detach are dropped.
     */
    private CustomizedFuturesChildFragment.PageEventListener eventListener = null;
    /**
     * Bound to the main looper in the constructor, so the fragment transaction it triggers runs on
     * the UI thread whichever thread posts message 6005.
     */
    private final CustomizedFuturesChildFragment.RefreshHandler refreshHandler;

    /**
     * Lets the owner push fresh data: it fetches this page's quotes and applies them as ready, and
     * does nothing while no provider is attached.
     */
    private final CustomizedFuturesChildFragment.RefreshAction refreshAction = new CustomizedFuturesChildFragment.RefreshAction() {
        @Override public void run() {
            if (null == CustomizedFuturesChildFragment.this.dataProvider) { return; }
            CustomizedFuturesChildFragment.this.applyPageData(true,
                    CustomizedFuturesChildFragment.this.dataProvider.getPageQuotes(CustomizedFuturesChildFragment.this.pageIndex));
        }
    };

    public RefreshAction getRefreshAction() { return refreshAction; }

    /**
     * quoteList holds the last accepted page data; filteredList, once set through setQuotes, takes
     * precedence over it until new data clears it.
     */
    private ProgressBar progressBar;         private ArrayList<StockItem> quoteList;
    private int pageIndex;
    /**
     * gridCallback holds the sort state passed in through setCallback and is dropped together with
     * filteredList.
     */
    private ArrayList<StockItem> filteredList;  private StockGridQuoteFragment.SortState gridCallback;

    public CustomizedFuturesChildFragment() {
        this.progressBar = null;      this.pageIndex = 0;
        this.refreshHandler = new CustomizedFuturesChildFragment.RefreshHandler(Looper.getMainLooper());
        this.quoteList = null;        this.filteredList = null;
        this.gridCallback = null;
    }

    @Override protected int getLayoutId() { return R.layout.mbkui_layout_fragment_symbol_category_child; }

    /**
     * Returns without committing once state is saved, because committing then would throw; the
     * page is not shown and the progress bar is left as it is.
     */
    private void showPageFragment() {
        FragmentManager fm = this.getChildFragmentManager();
        if (fm.isStateSaved()) { return; }
        FragmentTransaction ft = fm.beginTransaction();
        // The page index is the tag, so a ModeQuoteFragment already added for this page is reused
        // and only the first refresh creates one.
        String tag = String.valueOf(this.pageIndex);
        if (null == this.getChildFragmentManager().findFragmentByTag(tag)) {
            ft.replace(R.id.frameLayout, ModeQuoteFragment.newInstanceAtPage(this.pageIndex), tag);
        }
        // progressBar must already be set by initViews; the bar is hidden whether or not a new
        // fragment was added.
        ft.commit(); this.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Unready or null data is ignored and the previous list is kept. Otherwise the list replaces
     * quoteList, and filter and sort state are cleared so they do not carry over to the new rows.
     * Showing the page is deferred to the handler instead of done inline.
     */
    private void applyPageData(boolean ready, ArrayList<StockItem> list) {
        if (!ready) { return; }
        if (null == list) { return; }
        this.quoteList = list; this.clearFilteredData();
        this.refreshHandler.obtainMessage(6005).sendToTarget();
    }

    /**
     * Falls back to page 0 when there are no arguments or no PageIndex entry.
     */
    private int readPageIndex() {
        if (null == this.getArguments()) { return 0; }
        return this.getArguments().getInt("PageIndex", 0);
    }

    /**
     * Stores the page index in the arguments so it survives fragment recreation and is read back
     * by initViews.
     */
    public static CustomizedFuturesChildFragment newInstance(int pageIndex) {
        CustomizedFuturesChildFragment fragment = new CustomizedFuturesChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PageIndex", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override protected void onDataReady() { }

    @Override protected void initChildFragments(FragmentManager fragmentManager, View view) { }

    /**
     * Delegates building the menu item list to the MenuListBuilder singleton.
     */
    @Override public ArrayList<CategoryItem> getPriceFluctuations(byte marketCode, String symbolCode, int serviceType) {
        return MenuListBuilder.getInstance().buildMenuItems(marketCode, symbolCode, serviceType);
    }

    @Override public void notifyFinish() { }

    /**
     * Drops any pending 6005 message so the page is not shown after the quote connection is lost.
     */
    @Override protected void onQuoteDisconnected() { this.refreshHandler.cancelRefresh(); }

    @Override protected void setupListeners(View view) { }

    @Override protected void applyTheme(View view, ScreenAdapter adapterBase) { }

    @Override protected void initViews(LayoutInflater inflater, View view) {
        // Read before fetching, because getPageQuotes and the later tag lookup both use pageIndex.
        pageIndex = readPageIndex();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // With ready data the page is applied and the method returns without showing the spinner.
        // With no provider or unready data the spinner is shown until a later applyPageData posts
        // the page.
        if (null != dataProvider) {
            boolean ready = dataProvider.isPageDataReady();
            applyPageData(ready, dataProvider.getPageQuotes(pageIndex));
            if (ready) {
                return;
            }
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Once set, loadQuotes and both symbol-list builders use this list instead of quoteList until
     * applyPageData clears it.
     */
    @Override public void setQuotes(ArrayList<StockItem> quotes) { this.filteredList = quotes; }

    @Override public void notifyQuoteList(int index, ArrayList<StockItem> items) { }

    @Override public void notifyStatus(int index, byte exchangeId, String symbol, String name) { }

    public void notifyItemChange(int index, StockItem item, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType select) { }

    @Override public void notifyDetailOrder(int index, byte exchangeId, String symbol, String name, int priceField, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType select, String value) { }

    @Override public void notifyRequest(int index) { }

    /**
     * The symbol list comes from filteredList when set, otherwise from quoteList, so quoteList
     * must be non-null here. tabIndex is passed on as the tab to open.
     */
    @Override public void notifyOrder(int index, StockItem selected, int tabIndex, int groupIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType select) {
        if (null == this.eventListener) { return; }
        ArrayList<SymbolObj> symbolList = new ArrayList<>();
        if (null == this.filteredList) {
            for (StockItem item : this.quoteList) {
                symbolList.add(new SymbolObj(item.symbolId, item.name, item.serviceId));
            }
        } else {
            for (StockItem item : this.filteredList) {
                symbolList.add(new SymbolObj(item.symbolId, item.name, item.serviceId));
            }
        }
        // The fragment's own pageIndex, not the index argument, identifies the page to the
        // listener.
        this.eventListener.onSymbolListOpen(this.pageIndex, selected.serviceId, selected.symbolId, symbolList, tabIndex);
    }

    @Override public void notifyPageLoad(int index) { }

    @Override public boolean isCompactLayout() { return false; }

    @Override public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return AppSettings.getInstance2(this.getActivity()).getQuoteMode();
    }

    @Override public void notifyModeChange(int errorCode) { }

    /**
     * Each forwarder maps its notification to a differently named listener method, e.g.
     * notifyQuoteReplace to onQuoteNewsPageClick; keep these pairings when changing either side.
     */
    @Override public void notifyQuoteReplace(int type, int mode, StockItem item) {
        if (null != this.eventListener) { this.eventListener.onQuoteNewsPageClick(type, mode, item); }
    }

    @Override public void notifyQuoteMove(int type, int mode, int sortCol, StockItem item) {
        if (null != this.eventListener) { this.eventListener.onQuoteSortColumnClick(type, mode, sortCol, item); }
    }

    @Override public void notifyQuoteInsert(int type, int mode, int sortCol, int sortOrder, StockItem item) {
        if (null != this.eventListener) {
            this.eventListener.onQuoteSortOrderClick(type, mode, sortCol, sortOrder, item);
        }
    }

    @Override public void notifyQuoteUpdate(int type, int mode, StockItem item) {
        if (null != this.eventListener) { this.eventListener.onQuoteItemClick(type, mode, item); }
    }

    @Override public void notifyItemChange(int type, StockItem item) {
        if (null != this.eventListener) { this.eventListener.onQuoteNewsClick(type, item); }
    }

    @Override public void notifyQuoteChange(int type, int mode, int sortCol, StockItem item) {
        if (null != this.eventListener) {
            this.eventListener.onQuoteSortClick(type, mode, sortCol, item);
        }
    }

    @Override public void notifyQuoteShift(int type, int mode, int sortCol, int sortOrder, StockItem item) {
        if (null != this.eventListener) {
            this.eventListener.onQuoteNameSortClick(type, mode, sortCol, sortOrder, item);
        }
    }

    @Override public void notifyPageIndex(int index) { }

    /**
     * Works like notifyOrder, but the market type and symbol id come in as arguments and
     * selectedPageItem is passed on as the tab; quoteList must be non-null when no filtered list
     * is set.
     */
    @Override public void notifyEvent(int index, byte marketType, String symbolId, int selectedPageItem) {
        if (null == this.eventListener) { return; }
        ArrayList<SymbolObj> arrayList = new ArrayList<>();
        if (null == this.filteredList) {
            for (StockItem stockItem : this.quoteList) {
                arrayList.add(new SymbolObj(stockItem.symbolId, stockItem.name, stockItem.serviceId));
            }
        } else {
            for (StockItem stockItem : this.filteredList) {
                arrayList.add(new SymbolObj(stockItem.symbolId, stockItem.name, stockItem.serviceId));
            }
        }
        this.eventListener.onSymbolListOpen(this.pageIndex, marketType, symbolId, arrayList, selectedPageItem);
    }

    @Override public void notifyStockChange(String symbol, String name) { }

    @Override public boolean isEnabled() { return true; }

    @Override public boolean isPageReady(int index) { return false; }

    @Override public boolean hasFlag(byte serviceId) { return false; }

    /**
     * The index is ignored because this fragment holds one page, so every index gets the same
     * list, which is null before any data is applied.
     */
    @Override public ArrayList<StockItem> loadQuotes(int index) {
        return (null == this.filteredList) ? this.quoteList : this.filteredList;
    }

    @Override public boolean isLoading() { return true; }

    @Override public boolean hasPendingData(int index) { return false; }

    @Override public int getStatus() { return 0; }

    @Override public int getRequestedIndex() { return -1; }

    @Override public boolean isReady() { return true; }

    public boolean isServerMode() { return true; }

    public boolean isConnected() { return true; }

    /**
     * Stores the sort state so getCallback can return it; clearFilteredData resets it to null when
     * new data arrives.
     */
    @Override public void setCallback(StockGridQuoteFragment.SortState callback) {
        this.gridCallback = callback;
    }

    @Override public boolean isPageLoadedFor(int index) { return false; }

    @Override public StockGridQuoteFragment.SortState getCallback() { return this.gridCallback; }

    /**
     * Called only from applyPageData, so filter and sort state last exactly as long as one quote
     * list.
     */
    private void clearFilteredData() { this.filteredList = null; this.gridCallback = null; }

    /**
     * Always uses the full column layout from QuoteColumnConfig.
     */
    @Override public QuoteColumns getDisplayConfig() {
        return QuoteColumnConfig.getInstance(this.getActivity()).getLayoutFull();
    }

    @Override public boolean isScrollable() { return false; }

    @Override public boolean isAttached() { return false; }

    @Override public void notifyRefresh() { }

    @Override public boolean isFiltering() { return false; }

    @Override public int getRowCount() { return 0; }

    /**
     * The parent fragment is checked first and the context second, so when both implement an
     * interface the host activity's instance wins. If neither implements it, the field keeps its
     * previous value.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment instanceof CustomizedFuturesChildFragment.PageDataProvider) {
            this.dataProvider = (CustomizedFuturesChildFragment.PageDataProvider) parentFragment;
        }
        if (parentFragment instanceof CustomizedFuturesChildFragment.PageEventListener) {
            this.eventListener = (CustomizedFuturesChildFragment.PageEventListener) parentFragment;
        }
        if (context instanceof CustomizedFuturesChildFragment.PageDataProvider) {
            this.dataProvider = (CustomizedFuturesChildFragment.PageDataProvider) context;
        }
        if (context instanceof CustomizedFuturesChildFragment.PageEventListener) {
            this.eventListener = (CustomizedFuturesChildFragment.PageEventListener) context;
        }
    }

    /**
     * Clearing both references turns the forwarders and refreshAction into no-ops after detach.
     */
    @Override public void onDetach() {
        super.onDetach(); this.dataProvider = null; this.eventListener = null;
    }

    /**
     * Implemented by the parent fragment or host activity to receive the forwarded quote events
     * and symbol-list requests.
     */
    public interface PageEventListener {
        void onSymbolListOpen(int pageIndex, byte marketType, String symbolId, ArrayList<SymbolObj> symbols, int selectedPageItem);
        void onQuoteSortClick(int type, int mode, int sortCol, StockItem item);
        void onQuoteNameSortClick(int type, int mode, int sortCol, int sortOrder, StockItem item);
        void onQuoteNewsPageClick(int type, int mode, StockItem item);
        void onQuoteSortColumnClick(int type, int mode, int sortCol, StockItem item);
        void onQuoteSortOrderClick(int type, int mode, int sortCol, int sortOrder, StockItem item);
        void onQuoteItemClick(int type, int mode, StockItem item);
        void onQuoteNewsClick(int type, StockItem item);
    }

    /**
     * isPageDataReady gates only the initial load in initViews; refreshAction calls getPageQuotes
     * without checking it.
     */
    public interface PageDataProvider {
        boolean isPageDataReady();
        ArrayList<StockItem> getPageQuotes(int pageIndex);
    }

    public interface RefreshAction { void run(); }

    @SuppressLint({"HandlerLeak"})
    private class RefreshHandler extends Handler {
        public RefreshHandler(Looper looper) { super(looper); }

        private void refreshPage() { CustomizedFuturesChildFragment.this.showPageFragment(); }

        private void cancelRefresh() { this.removeMessages(6005); }

        // Only message 6005 is handled here; any other message goes to the default Handler.
        @Override public void handleMessage(Message msg) {
            if (msg.what == 6005) { this.refreshPage(); return; }
            super.handleMessage(msg);
        }
    }
}
