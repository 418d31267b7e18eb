/*
 * One page of a symbol-category pager that loads a symbol list and then shows a ModeQuoteFragment
 * for it. When data is ready it reads its symbol key from the host, shows a progress bar and asks
 * the host to load. A reply through SymbolProvider.onSymbolsLoaded with a matching key is cached
 * and posts message 6005, which replaces the container content with a new ModeQuoteFragment and
 * hides the bar. The QuoteDataSource and QuoteCallback methods mostly forward queries to ChildHost
 * and relay user actions to QuoteActionListener, always tagged with this page's own index. Lists
 * are built from pageItems when set, else from cachedItems, else empty.
 */
package melreRen.fragment.symbolCategory.FDC;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class FDCSymbolCateChildFragment extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback {
    private ChildHost host;
    private QuoteActionListener listener;

    private ProgressBar progressBar;
    /**
     * Fetched from the host in notifyFinish; a loaded symbol list is accepted only when its key
     * equals this value.
     */
    private String symbolKey;
    private int pageIndex = 0;
    private FDCSymbolCateChildFragment.LoadHandler loadHandler = new LoadHandler();
    /**
     * pageItems comes from setQuotes and cachedItems from onSymbolsLoaded; where both are set,
     * pageItems is used.
     */
    ArrayList<StockItem> pageItems = null;
    ArrayList<StockItem> cachedItems = null;

    /**
     * Stored by setCallback and returned by getCallback, so a grid's sort state can be handed back
     * to it later.
     */
    StockGridQuoteFragment.SortState gridState = null;

    private int getPageIndexArg() {
        // Requires the arguments bundle that newInstance sets; a missing PageIndex key reads as 0.
        return getArguments().getInt("PageIndex", 0);
    }

    @Override
    public boolean isLoading() {
        // Reports the host's subscription state, and false with no host.
        if (host == null) return false;
        return host.isSubscribed();
    }

    @Override
    public boolean isPageLoadedFor(int pageIndex) {
        return false;
    }

    @Override
    public boolean hasPendingData(int requestIndex) {
        return false;
    }

    @Override
    public int getRequestedIndex() {
        return -1;
    }

    @Override
    public void notifyPageLoad(int pageIndex) {
    }

    @Override
    public void notifyRequest(int pageRequest) {
    }

    @Override
    public void notifyPageIndex(int pageIndex) {
    }


    /**
     * Keeping the index in the arguments bundle lets it survive fragment recreation; onAttach
     * reads it back into pageIndex.
     */
    public static FDCSymbolCateChildFragment newInstance(int index) {
        FDCSymbolCateChildFragment frag = new FDCSymbolCateChildFragment();
        Bundle b = new Bundle();
        b.putInt("PageIndex", index);
        frag.setArguments(b);
        return frag;
    }

    @SuppressLint("HandlerLeak")
    private class LoadHandler extends Handler {
        /**
         * Drops a queued 6005 so a quote grid is not put in after the quote connection went down.
         */
        public void cancelPending() {
            removeMessages(6005);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6005:
                    showQuoteFragment();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        private void showQuoteFragment() {
            // replace swaps out any earlier quote fragment in the container, so a repeated 6005
            // still leaves just one grid.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment quoteFragment = ModeQuoteFragment.newInstance();
            ft.replace(R.id.quoteFragmentContainer, quoteFragment, quoteFragment.toString());
            ft.commit();

            // INVISIBLE hides the bar but keeps its place in the layout.
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void notifyFinish() {
        if (host == null) return;

        // The key is fetched again on every call, so a changed host key applies to the next reply
        // check.
        symbolKey = host.getSymbolKey(pageIndex);

        // A load is requested only while nothing is cached; once a list has arrived, later calls
        // only refresh symbolKey.
        if (cachedItems == null) {
            progressBar.setVisibility(View.VISIBLE);
            host.onLoadRequested(pageIndex, symbolKey);
        }
    }

    @Override
    protected void onDataReady() {
        notifyFinish();   // the first load: the grid that calls notifyFinish is shown only once the symbols came
    }

    protected void onQuoteDisconnected() {
        // Only the pending show message is cancelled; cached and page items stay as they are.
        loadHandler.cancelPending();
    }

    @Override
    public void setQuotes(ArrayList<StockItem> i) {
        // Replaces the current list, which from then on takes priority over cachedItems everywhere
        // here.
        pageItems = i;
    }

    @Override
    public boolean isConnected() {
        if (host == null) return false;
        return host.isReady();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fdcSymbolCateChildFragment;
    }


    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        progressBar = root.findViewById(R.id.loadingProgressBar);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter sa) {
    }

    @Override
    public void notifyStockChange(String symbolKey, String name) {
    }

    @Override
    public void notifyModeChange(int pageIndex) {
    }

    @Override
    public void notifyRefresh() {
    }

    public void notifyReload() {
    }

    @Override
    public boolean isPageReady(int pageIndex) {
        return false;
    }

    @Override
    public boolean hasFlag(byte eventFlag) {
        return false;
    }


    public void onChildReady() {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // pageIndex is set before the host and listener are looked up, so every callback after
        // attach carries it.
        pageIndex = getPageIndexArg();

        Fragment parent = getParentFragment();
        if (parent instanceof ChildHost) host = (ChildHost) parent;
        if (parent instanceof QuoteActionListener) listener = (QuoteActionListener) parent;

        // Checked after the parent fragment, so an activity that implements an interface overrides
        // the parent.
        if (context instanceof ChildHost) host = (ChildHost) context;
        if (context instanceof QuoteActionListener) listener = (QuoteActionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With both cleared, the host queries fall back to their defaults and the checked listener
        // calls do nothing.
        host = null;
        listener = null;
    }

    @Override
    public StockGridQuoteFragment.SortState getCallback() {
        return gridState;
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState state) {
        gridState = state;
    }

    @Override
    public void notifyOrder(int pageIndex, StockItem item, int action, int selectTabIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        // Builds a SymbolObj list of id, name and service id from pageItems, else cachedItems,
        // else nothing, so an empty page sends an empty list.
        ArrayList<SymbolObj> selectItems = new ArrayList<>();

        ArrayList<StockItem> items = new ArrayList<>();
        if (pageItems != null)
            items = pageItems;
        else if (cachedItems != null)
            items = cachedItems;


        for (int i = 0; i < items.size(); i++) {
            selectItems.add(new SymbolObj(items.get(i).symbolId, items.get(i).name, items.get(i).serviceId));
        }
        // The listener gets this fragment's own pageIndex rather than the index passed in.
        if (listener != null)
            listener.onGridItemClick(this.pageIndex, item, selectItems, action, selectTabIndex, type);
    }

    @Override
    public void notifyStatus(int pageIndex, byte detailsType, String symbolKey, String strName) {
        // Unlike notifyOrder and notifyEvent, this calls the listener without a null check, so it
        // needs an attached listener; notifyItemChange below does the same.
        listener.onStockRequested(this.pageIndex, detailsType, symbolKey,strName);
    }

    @Override
    public void notifyItemChange(int pageIndex, StockItem item, int selectTabIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        listener.onOrderClick(this.pageIndex, item, selectTabIndex, type);
    }

    @Override
    public void notifyDetailOrder(int pageIndex, byte detailsType, String symbolKey, String strName, int selectTabIndex,
            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String extra) {
    }

    @Override
    public void notifyQuoteUpdate(int pageIndex, int action, StockItem item) {
    }

    @Override
    public void notifyQuoteList(int pageIndex, ArrayList<StockItem> list) {
    }

    public void notifyItemChange(int pageIndex, StockItem item) {
    }

    @Override
    public void notifyQuoteChange(int pageIndex, int action, int selectArrayIndex, StockItem item) {
    }

    @Override
    public void notifyQuoteInsert(int pageIndex, int action, int selectArrayIndex, int selectViewIndex, StockItem item) {

    }

    @Override
    public void notifyQuoteShift(int pageIndex, int action, int selectArrayIndex, int selectViewIndex, StockItem item) {

    }

    @Override
    public void notifyQuoteReplace(int pageIndex, int selectViewIndex, StockItem item) {

    }

    @Override
    public void notifyQuoteMove(int pageIndex, int selectViewIndex, int action, StockItem item) {

    }

    @Override
    public void notifyEvent(int pageIndex, byte EventFlag, String Evv, int Count) {
        // Uses the same pageItems, cachedItems, empty choice as notifyOrder, then passes the event
        // flag, key and count through unchanged.
        ArrayList<SymbolObj> selectItems = new ArrayList<>();

        ArrayList<StockItem> items = new ArrayList<>();
        if (pageItems != null)
            items = pageItems;
        else if (cachedItems != null)
            items = cachedItems;


        for (int i = 0; i < items.size(); i++) {
            selectItems.add(new SymbolObj(items.get(i).symbolId, items.get(i).name, items.get(i).serviceId));
        }
        if (listener != null)
            listener.onQuoteRequested(this.pageIndex, EventFlag, Evv, selectItems, Count);
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte EO, String evv, int Count) {
        // Returns null without a host; otherwise the host supplies the list for these arguments.
        if (host == null) return null;
        return host.getDetailsList(EO, evv, Count);
    }

    @Override
    public int getStatus() {
        if (host == null) return 0;
        return host.getRowCount();
    }

    @Override
    public boolean isReady() {
        // With no host this reports true, while isConnected and isEnabled report false.
        if (host == null) return true;
        return host.isActive();
    }

    @Override
    public boolean isServerMode() {
        return true;
    }

    @Override
    public QuoteColumns getDisplayConfig() {
        if (host == null) return null;
        return host.getHostState();

    }

    @Override
    public boolean isCompactLayout() {
        return false;
    }

    public boolean isAttached() {
        return false;
    }

    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        if (host == null) return false;
        return host.isVisibleToUser();
    }

    @Override
    public int getRowCount() {
        // Always 0 here, whereas getStatus returns the host's row count.
        return 0;
    }

    @Override
    public ArrayList<StockItem> loadQuotes(int pageIndex) {
        // Gives the same choice as the other list builders: pageItems when set, else cachedItems,
        // else a new empty list, never null.
        if (cachedItems != null && pageItems == null)
            return cachedItems;

        if (pageItems != null)
            return pageItems;
        else
            return new ArrayList<>();
    }

    private SymbolProvider symbolProvider = new SymbolProvider() {

        @Override
        public ArrayList<SymbolObj> getSymbols() {

            // Builds a new SymbolObj list on each call from the same source choice as notifyOrder.
            ArrayList<SymbolObj> selectItems = new ArrayList<>();

            ArrayList<StockItem> items = new ArrayList<>();
            if (pageItems != null)
                items = pageItems;
            else if (cachedItems != null)
                items = cachedItems;


            for (int i = 0; i < items.size(); i++) {
                selectItems.add(new SymbolObj(items.get(i).symbolId, items.get(i).name, items.get(i).serviceId));
            }
            return selectItems;
        }

        @Override
        public void onSymbolsLoaded(String key, ArrayList<StockItem> items) {
            // Results for a different key are ignored, so a late reply for another page cannot
            // replace this page's list. A null key throws here. A page left (paused or let go by
            // the pager) takes none: it can't show the grid, and asks again in onDataReady.
            if (key.equals(symbolKey) && isResumed()) {
                cachedItems = items;
                loadHandler.obtainMessage(6005).sendToTarget();
            }
        }
    };

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    @Override
    public boolean isFiltering() {
        return false;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        // Calls the host without a null check, so it needs an attached host.
        return host.getQuoteMode();
    }

    // =======================================================================
    // Interfaces
    // =======================================================================

    public interface ChildHost {
        /**
         * Supplies this page's symbol key, display columns, quote mode and state flags, and
         * receives load requests; a loaded list comes back only through
         * SymbolProvider.onSymbolsLoaded.
         */
        String getSymbolKey(int pageIndex);

        QuoteColumns getHostState();

        ModeQuoteFragment.E_QuoteMode getQuoteMode();

        ArrayList<CategoryItem> getDetailsList(byte EO, String evv, int Count);

        boolean isSubscribed();

        boolean isActive();

        int getRowCount();

        boolean isReady();

        boolean isVisibleToUser();

        void onLoadRequested(int pageIndex, String symbolKey);
    }

    /**
     * Receives user actions from the grid, each tagged with the page index of the fragment that
     * sent it.
     */
    public interface QuoteActionListener {
        void onQuoteRequested(int pageIndex, byte EventFlag, String Evv, ArrayList<SymbolObj> item, int Count);

        void onStockRequested(int pageIndex, byte detailsType, String symbolKey,String strName);

        void onOrderClick(int pageIndex, StockItem item, int row, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType p);

        void onGridItemClick(int pageIndex, StockItem item, ArrayList<SymbolObj> items, int action, int selectTabIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type);
    }

    /**
     * Handed out by getSymbolProvider: getSymbols reports the current list, and onSymbolsLoaded
     * delivers a loaded list for a symbol key.
     */
    public interface SymbolProvider {
        ArrayList<SymbolObj> getSymbols();

        void onSymbolsLoaded(String symbolKey, ArrayList<StockItem> items);
    }
}
