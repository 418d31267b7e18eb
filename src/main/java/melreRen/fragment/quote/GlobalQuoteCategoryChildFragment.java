/*
 * Hosts a ModeQuoteFragment for one page of symbols and acts as its data source and callback,
 * relaying between it and a host found in onAttach. The host, either the parent fragment or the
 * activity, supplies symbols, quote mode and selection state as a ParentProvider. It also receives
 * events as a ChildCallback. When onDataReady obtains symbols, it keeps the list and puts a new
 * ModeQuoteFragment into the quote container, which reads the list back through loadQuotes or
 * getListItems. Order, update and move events go up tagged with this page's index; most other
 * interface methods give fixed answers or do nothing.
 */
package melreRen.fragment.quote;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class GlobalQuoteCategoryChildFragment extends MBkUIFragment  implements
        ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback, ModeQuoteFragment.ListProvider {
    public GlobalQuoteCategoryChildFragment() {
    }

    /**
     * Defaults both arguments to zero, so getPageIndex reports 0 for events from this instance.
     */
    public static GlobalQuoteCategoryChildFragment newInstance() {
        return GlobalQuoteCategoryChildFragment.newInstance(0,0);
    }

    /**
     * Keeps the page index in the arguments bundle so it survives fragment re-creation.
     * getPageIndex reads it back to tag each event sent to the host.
     */
    public static GlobalQuoteCategoryChildFragment newInstance(int pageIndex, int nMaxCount) {
        GlobalQuoteCategoryChildFragment instance = new GlobalQuoteCategoryChildFragment();
        Bundle b = new Bundle();
        // Supply index input as an argument.
        b.putInt("PageIndex", pageIndex);
        b.putInt("MaxCount", nMaxCount);
        instance.setArguments(b);
        return instance;
    }


    public interface BaseListener {
    }
    /**
     * Implemented by the host to receive refresh requests, symbol events and mode changes.
     * onAttach takes it from the parent fragment or the activity.
     */
    public interface ChildCallback {
        void notifyRefresh();
        void notifyEvent(int nType, byte serviceId, String symbolId, int nKind);
        void notifyModeChange(int nMode);
    }
    /**
     * Supplies the symbol list, quote mode and list-selection state. onDataReady needs it before
     * it can build the embedded quote fragment.
     */
    public interface ParentProvider {
        ArrayList<SymbolRecord> getSymbols();
        ModeQuoteFragment.E_QuoteMode getMode();
        boolean hasListSelection();
    }

    private ParentProvider provider;
    private ChildCallback callback;
    /**
     * Filled from the provider in onDataReady and handed to the embedded fragment through
     * loadQuotes and getListItems. It stays null until then.
     */
    ArrayList<SymbolRecord> symbols;
    private ProgressBar progressBar;

    private BaseListener baseListener = new BaseListener() {
    };
    /**
     * Returns 0 when no arguments were set or the key is missing.
     */
    private int getPageIndex() {
        Bundle b = this.getArguments();
        if (b == null) return 0;
        return b.getInt("PageIndex", 0);
    }

    @Override
    public void setQuotes(ArrayList<StockItem> quotes) {
    }

    @Override
    public boolean hasPendingData(int nIndex) {
        return false;
    }

    @Override
    public boolean hasFlag(byte serviceId) {
        return false;
    }

    @Override
    public void notifyStatus(int xIndex, byte serviceId, String symbolId, String strFlag) {
    }

    @Override
    public void notifyDetailOrder(int xIndex, byte serviceId, String symbolId, String strFlag,
                                  int row, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String strIndex) {
    }

    @Override
    public void notifyItemChange(int xIndex, StockItem quote, int row, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
    }

    /**
     * Only order events carry the row through, as the nKind of notifyEvent; update and move events
     * send 0 there. Nothing is sent while no ChildCallback is attached.
     */
    @Override
    public void notifyOrder(int xIndex, StockItem quote, int row, int pagCol,
                            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        if (callback != null) {
            callback.notifyEvent (getPageIndex(), quote.serviceId, quote.symbolId, row);
        }
    }

    @Override
    public void notifyPageIndex(int index) {
    }
    @Override
    public boolean isPageLoadedFor(int index) {
        return false;
    }
    /**
     * Returns the SortState the embedded fragment last passed to setCallback, or null before any
     * call.
     */
    @Override
    public StockGridQuoteFragment.SortState getCallback() {
        return gridCallback;
    }
    @Override
    public int getStatus() {
        return 0;
    }
    @Override
    public int getRowCount() {
        return 0;
    }
    @Override
    public boolean isEnabled() {
        return true;
    }
    @Override
    public boolean isPageReady(int pageIndex) {
        return false;
    }
    @Override
    public boolean isServerMode() {
        return true;
    }
    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public int getRequestedIndex() {
        return -1;
    }

    /**
     * Ignores xIndex and builds a new list on each call, one StockItem per SymbolRecord in the
     * same order. It needs symbols to have been set by onDataReady. An empty symbol list gives an
     * empty result.
     */
    @Override
    public ArrayList<StockItem> loadQuotes(int xIndex) {
        ArrayList<StockItem> list = new ArrayList<StockItem>();
        for(int i = 0; i<symbols.size(); i++) {
            SymbolRecord r = symbols.get(i);
            list.add (new StockItem(r.serviceId, r.symbolId, r.symbolName));
        }
        return list;
    }

    @Override
    public void notifyPageLoad(int xIndex) {
    }
    @Override
    public void notifyQuoteUpdate(int xCount, int nType, StockItem quote) {
        if (callback != null) {
            callback.notifyEvent (getPageIndex(), quote.serviceId, quote.symbolId, 0);
        }
    }

    @Override
    public void notifyQuoteChange(int xIndex, int xCount, int nType, StockItem quote) {
    }

    @Override
    public void notifyItemChange(int xIndex, StockItem quote) {
    }

    @Override
    public void notifyQuoteMove(int xIndex, int newIndex, int orgIndex, StockItem quote) {
        if (callback != null) {
            callback.notifyEvent (getPageIndex(), quote.serviceId, quote.symbolId, 0);
        }
    }

    @Override
    public void notifyQuoteInsert(int nSymbols, int xIndex, int xCount, int nType, StockItem quote) {
    }

    @Override
    public void notifyQuoteShift(int nSymbols, int xIndex, int xCount, int nType, StockItem quote) {

    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState _callback) {
        gridCallback = _callback;
    }
    @Override
    public void notifyQuoteReplace(int xIndex, int pos, StockItem quote) {
    }
    @Override
    public void notifyQuoteList(int xIndex, ArrayList<StockItem> quotes) {
    }
    @Override
    public boolean isReady() {
        return true;
    }
    @Override
    public void notifyFinish() {
    }
    /**
     * Answered by the ParentProvider found in onAttach, so it needs the fragment to be attached to
     * such a host.
     */
    @Override
    public boolean hasListSelection() {
        return provider.hasListSelection();
    }
    @Override
    public boolean isFiltering() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public ArrayList<SymbolRecord> getListItems() {
        return symbols;
    }

    /**
     * Passes the request straight to the host's ChildCallback, which must be present.
     */
    @Override
    public void notifyRefresh() {
        callback.notifyRefresh();
    }
    @Override
    public void notifyStockChange(String serviceId, String symbolId) {
    }
    @Override
    public void notifyRequest (int nType) {
    }
    /**
     * Read from the provider on each call, so it follows the host's current mode.
     */
    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return provider.getMode();
    }
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isCompactLayout() {
        return false;
    }

    /**
     * Mode changes from the embedded fragment go up to the host unchanged; this needs a
     * ChildCallback to be attached.
     */
    @Override
    public void notifyModeChange(int nMode) {
        callback.notifyModeChange(nMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_global_quote_category_child;
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte serviceId, String symbolId, int cycle) {
        return null;
    }

    @Override
    public void notifyEvent(int xIndex, byte serviceId, String symbolId, int nKind) {

    }
    @Override
    public QuoteColumns getDisplayConfig() {
        return null;
    }

    /**
     * Taken from the embedded fragment each time onDataReady replaces it.
     */
    private ModeQuoteFragment.OrderListener orderListener = null;
    @Override
    protected void initChildFragments(FragmentManager childFM, View view) {
    }

    @Override
    protected void setupListeners(View view) {
    }

    /**
     * Holds the SortState registered through setCallback and returned by getCallback.
     */
    StockGridQuoteFragment.SortState gridCallback = null;

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    /**
     * Checks the parent fragment first and the context second, so when both implement an
     * interface, the context wins. Example: a parent that is a ParentProvider, inside an activity
     * that is also one, leaves provider set to the activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();

        // The host may be either the parent fragment or the activity
        if (fragment instanceof ParentProvider) {
            provider = (ParentProvider) fragment;
        }
        if (fragment instanceof ChildCallback) {
            callback = (ChildCallback) fragment;
        }
        if (context instanceof ParentProvider) {
            provider = (ParentProvider) context;
        }
        if (context instanceof ChildCallback) {
            callback = (ChildCallback) context;
        }
    }

    /**
     * After both host references are dropped, the event methods guarded by null checks send
     * nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        provider = null;
        callback = null;
    }

    @Override
    public boolean isAttached() {
        return true;
    }

    @Override
    public void refresh() {
    }

    /**
     * Does nothing unless a provider is attached and returns a non-null list. replace swaps out
     * any quote fragment already in the container, so a repeated call installs a fresh
     * ModeQuoteFragment instead of stacking a second one. Its order listener is read before the
     * transaction commits, and the progress bar becomes invisible while keeping its layout space.
     */
    @Override
    protected void onDataReady() {
        if (provider != null) {
            symbols = provider.getSymbols();
            if (symbols != null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                ModeQuoteFragment fragment = ModeQuoteFragment.newInstance();
                orderListener = fragment.getOrderListener();
                fragmentTransaction.replace(R.id.quote_container, fragment, fragment.toString()).commit();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onQuoteDisconnected() {
    }
}
