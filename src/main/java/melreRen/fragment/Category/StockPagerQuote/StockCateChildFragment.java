/*
 * Shows a quote list for one stock category page: a progress bar stays up until the data source
 * can supply items, and then a ModeQuoteFragment is swapped into the quote container. It
 * implements the quote fragment's data-source and callback interfaces. Row counts, display config,
 * quote mode and rank lists are forwarded to a DataSource set through bind, and taps and
 * selections become Listener calls that carry this fragment. The item list comes from a list
 * pushed in by setQuotes or from one loaded from the DataSource and kept for reuse. Until bind
 * runs, every forwarding getter returns a fallback value.
 */
package melreRen.fragment.Category.StockPagerQuote;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;

public class StockCateChildFragment extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback {
    /**
     * List loaded from the DataSource by getItems and reused by later calls while no pushed list
     * exists.
     */
    private ArrayList<StockItem> sourceList = null;
    private Listener listener;
    /**
     * Sort state stored by setCallback and returned by getCallback; getItems clears it before
     * loading a fresh list.
     */
    private StockGridQuoteFragment.SortState gridCallback;
    private ProgressBar loadingBar;
    /**
     * List pushed in by setQuotes; while non-null it wins over sourceList.
     */
    private ArrayList<StockItem> cachedList = null;
    private Placeholder placeholder = new Placeholder() {
    };
    private DataSource dataSource;

    public static interface Listener {
        void onItemTapped(StockCateChildFragment fragment, StockItem item, int action, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type);

        void onCodeTapped(StockCateChildFragment fragment, byte serviceId, String symbolFrom, String symbolId);

        void onListSelected(StockCateChildFragment fragment, byte serviceId, String symbolId, ArrayList<StockItem> items, int index);
    }

    // Prefer the list pushed in through setQuotes; otherwise load it from the data source.
    private ArrayList<StockItem> getItems() {
        // Order of precedence: cachedList, then sourceList, then a fresh load. A null result from
        // loadItems is stored too, so the next call tries loading again.
        ArrayList<StockItem> result;
        if (this.sourceList != null && this.cachedList == null) {
            result = this.sourceList;
        } else {
            if (this.cachedList == null) {
                this.gridCallback = null;
                if (this.dataSource != null) {
                    ArrayList<StockItem> loaded = this.dataSource.loadItems(this);
                    this.sourceList = loaded;
                    result = loaded;
                } else {
                    result = null;
                }
            } else {
                result = this.cachedList;
            }
        }
        return result;
    }

    @Override
    public void notifyOrder(int index, StockItem stockItem, int position, int action, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        // Actions other than 47, 0 and 83 are ignored. Action 47 reports the whole current list
        // with index 0, whatever the tapped row.
        Listener l = this.listener;
        if (l == null) return;

        switch (action) {
            case 47:
                l.onListSelected(this, stockItem.serviceId, stockItem.symbolId, this.getItems(), 0);
                break;

            case 0:
            case 83:
                l.onItemTapped(this, stockItem, action, type);
                break;
        }
    }

    @Override
    public void notifyDetailOrder(int index, byte serviceId, String symbolId, String name, int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String buyPrice) {

    }

    @Override
    public void notifyItemChange(int index, StockItem item, int action, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        Listener l = this.listener;
        if (l != null) {
            l.onItemTapped(this, item, action, type);
        }
    }

    public void notifyItemChange(int index, StockItem stockItem) {

    }

    @Override
    public void notifyPageLoad(int index) {

    }

    @Override
    public boolean isPageReady(int index) {
        return false;
    }

    @Override
    public boolean hasFlag(byte serviceId) {
        return false;
    }

    @Override
    public void notifyRequest(int index) {

    }

    @Override
    public boolean isPageLoadedFor(int index) {
        return false;
    }

    /**
     * The column argument is passed as the list index to onListSelected.
     */
    @Override
    public void notifyEvent(int index, byte serviceId, String symbolId, int column) {
        Listener l = this.listener;
        if (l != null) {
            l.onListSelected(this, serviceId, symbolId, this.getItems(), column);
        }
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    /**
     * The index is ignored; every page index gets the same list.
     */
    @Override
    public ArrayList<StockItem> loadQuotes(int index) {
        return this.getItems();
    }

    @Override
    public void notifyRefresh() {

    }

    public void onDataRefresh() {

    }

    /**
     * Reports the source's isSelected value; false while unbound.
     */
    public boolean isConnected() {
        if (this.dataSource != null) {
            return this.dataSource.isSelected();
        }
        return false;
    }

    @Override
    public void notifyModeChange(int index) {

    }

    /**
     * Reports the source's canRefresh value, not a loading state of its own.
     */
    public boolean isLoading() {
        if (this.dataSource != null) {
            return this.dataSource.canRefresh();
        }
        return false;
    }

    public boolean isReady() {
        if (this.dataSource != null) {
            return this.dataSource.isDataReady();
        }
        return false;
    }

    @Override
    public int getStatus() {
        if (this.dataSource != null) {
            return this.dataSource.getStatus();
        }
        return 0;
    }

    @Override
    public int getRowCount() {
        if (this.dataSource != null) {
            return this.dataSource.getCount();
        }
        return 0;
    }

    @Override
    public boolean hasPendingData(int index) {
        return false;
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte serviceId, String fromCode, int direction) {
        if (this.dataSource != null) {
            return this.dataSource.getRankList(serviceId, fromCode, direction);
        }
        return null;
    }

    @Override
    public void notifyPageIndex(int index) {

    }

    /**
     * Maps to the source's isReady, while isReady above maps to isDataReady.
     */
    public boolean isEnabled() {
        if (this.dataSource != null) {
            return this.dataSource.isReady();
        }
        return false;
    }

    @Override
    public int getRequestedIndex() {
        // -1 signals that no particular index is requested.
        return -1;
    }

    @Override
    public StockGridQuoteFragment.SortState getCallback() {
        return this.gridCallback;
    }

    @Override
    public void notifyQuoteChange(int firstChanged, int lastChanged, int eventType, StockItem item) {

    }

    @Override
    public void notifyFinish() {

    }

    @Override
    public void setQuotes(ArrayList<StockItem> tempList) {
        // A null list here makes getItems fall back to sourceList or a new load.
        this.cachedList = tempList;
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState callback) {
        this.gridCallback = callback;
    }

    @Override
    protected void onDataReady() {
        // Calls loadItems directly, so this check does not update sourceList. A null result shows
        // the progress bar. A list arriving while the bar is visible installs the quote fragment,
        // and that hides the bar, so later data-ready events do not swap it again until another
        // null load shows the bar.
        if (this.dataSource != null) {
            if (this.dataSource.loadItems(this) == null) {
                this.loadingBar.setVisibility(View.VISIBLE);
            } else if (View.VISIBLE == this.loadingBar.getVisibility()) {
                this.showQuoteFragment();
            }
        }
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    public void notifyQuoteInsert(int eventType, int firstChanged, int lastChanged, int code, StockItem item) {
    }

    @Override
    public void notifyQuoteShift(int eventType, int firstChanged, int lastChanged, int code, StockItem item) {

    }

    @Override
    public void notifyQuoteReplace(int eventType, int firstChanged, StockItem item) {

    }

    @Override
    public void notifyQuoteUpdate(int firstChanged, int lastChanged, StockItem item) {

    }

    @Override
    public void notifyQuoteList(int eventType, ArrayList<StockItem> sourceList) {

    }

    @Override
    public void notifyQuoteMove(int eventType, int movedFrom, int movedTo, StockItem item) {

    }

    @Override
    public void notifyStockChange(String symbolFrom, String symbolTo) {

    }

    @Override
    public void notifyStatus(int index, byte serviceid, String symbolFrom, String symbolid) {
        Listener l = this.listener;
        if (l != null) {
            l.onCodeTapped(this, serviceid, symbolFrom, symbolid);
        }
    }

    @Override
    public boolean isAttached() {
        // Always true, regardless of the fragment's lifecycle state.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentStockCateChild;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        this.loadingBar = root.findViewById(R.id.stockCateProgress);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
    }

    @Override
    public QuoteColumns getDisplayConfig() {
        // Null while unbound, as is getQuoteMode.
        if (this.dataSource != null) {
            return this.dataSource.getPageInfo();
        } else {
            return null;
        }
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        if (this.dataSource != null) {
            return this.dataSource.getQuoteMode();
        } else {
            return null;
        }
    }

    public boolean isServerMode() {
        return false;
    }

    @Override
    public boolean isFiltering() {
        return false;
    }

    @Override
    public boolean isCompactLayout() {
        return false;
    }

    /**
     * Must run before the page needs data or raises events; until then the forwarding methods
     * return fallbacks and the notify methods drop their events.
     */
    public Placeholder bind(DataSource dataSource, Listener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
        return this.placeholder;
    }

    public void showQuoteFragment() {
        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // A new instance every call, tagged with its own toString() so each tag differs; replace()
        // drops the previous quote fragment.
        Fragment quoteFragment = ModeQuoteFragment.newInstance();
        String fragmentTag = quoteFragment.toString();
        int containerViewId = R.id.stockCateQuoteLayout;
        transaction.replace(containerViewId, quoteFragment, fragmentTag);

        transaction.commit();

        // Hiding the bar stops onDataReady from installing the quote fragment again on later
        // data-ready events.
        this.loadingBar.setVisibility(View.INVISIBLE);
        this.refreshChildFragments();
    }

    /**
     * Supplies everything for this page; it takes no page index, unlike the focus-market
     * DataSource.
     */
    public static interface DataSource {
        QuoteColumns getPageInfo();

        ModeQuoteFragment.E_QuoteMode getQuoteMode();

        ArrayList<StockItem> loadItems(StockCateChildFragment fragment);

        boolean isDataReady();

        int getCount();

        ArrayList<CategoryItem> getRankList(byte serviceId, String fromCode, int direction);

        boolean isReady();

        boolean canRefresh();

        boolean isSelected();

        int getStatus();
    }

    public static interface Placeholder {
    }

}
