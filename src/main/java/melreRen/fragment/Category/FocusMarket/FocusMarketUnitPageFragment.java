/*
 * Shows one page of a market pager: two child fragments, a list quote pager and a symbol category
 * pager, sit in two containers, and this page answers their data questions by forwarding them to a
 * DataSource. The lookups use the page index stored in the fragment arguments. The DataSource and
 * a Listener are taken from the parent fragment or activity when the page attaches. Events about
 * symbol selection and list changes pass on to that Listener unchanged or with parameters dropped.
 * A quote disconnect marks a pending load, and the next onDataReady refreshes the category pager
 * once, unless the data source reports itself locked.
 */
package melreRen.fragment.Category.FocusMarket;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.SymbolCatePagerFragment;

public class FocusMarketUnitPageFragment
        extends MBkUIFragment
        implements CustomListQuotePagerFramgent.ListQuoteListener,
        SymbolCatePagerFragment.PageHost,
        CustomListQuotePagerFramgent.SymbolSelectListener,
        SymbolCatePagerFragment.SymbolPageListener {
    private LinearLayout quoteContainer;
    private LinearLayout cateContainer;
    private CustomListQuotePagerFramgent quotePager;
    private SymbolCatePagerFragment catePager;
    private TextView titleView;
    private Placeholder placeholder = new Placeholder() {
    };
    private Listener listener;
    private DataSource dataSource;
    /**
     * Category pager's page data source, captured in setupListeners once the child exists;
     * initViews resets it to null.
     */
    private SymbolCatePagerFragment.PageDataSource cateInfo;
    /**
     * Set by onQuoteDisconnected, cleared by initViews and by the refresh in onDataReady, so each
     * disconnect causes at most one refresh.
     */
    private boolean pendingLoad;

    /**
     * The index goes into the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static FocusMarketUnitPageFragment newInstance(int index) {
        FocusMarketUnitPageFragment fragment = new FocusMarketUnitPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PageIndex", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Defaults to 0 when the key is absent; expects creation through newInstance, since
     * getArguments() is null when no arguments were set.
     */
    private int getPageIndex() {
        return this.getArguments().getInt("PageIndex", 0);
    }

    // Refresh the category pager once after the page was hidden, unless the host is locked.
    @Override
    protected void onDataReady() {
        // Reads dataSource without a null check, so this relies on running between onAttach and
        // onDetach.
        if (this.dataSource.isLocked() != true && true == this.pendingLoad) {
            this.catePager.refresh();
            this.pendingLoad = false;
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // Defers the refresh instead of doing it now; onDataReady performs it when data is back.
        this.pendingLoad = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentFocusMarketUnitPage;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        // Cleared so a recreated view does not inherit a refresh queued before.
        this.pendingLoad = false;

        this.titleView = root.findViewById(R.id.focusMarketTitle);
        this.quoteContainer = root.findViewById(R.id.focusMarketQuoteLayout);
        this.cateContainer = root.findViewById(R.id.focusMarketCateLayout);

        this.cateInfo = null;

        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        this.quotePager = new CustomListQuotePagerFramgent();
        this.catePager = new SymbolCatePagerFragment();

        // replace() removes whatever fragment already occupies each container, so recreating the
        // view does not stack copies; both swaps go in one transaction, which commit() schedules
        // rather than runs at once.
        transaction.replace(R.id.focusMarketQuoteLayout, this.quotePager);
        transaction.replace(R.id.focusMarketCateLayout, this.catePager);
        transaction.commit();
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {
        // updateTitle dereferences dataSource directly, so this must run after onAttach found one.
        this.cateInfo = this.catePager.getPageDataSource();
        this.updateTitle();
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        adapter.adaptView(this.quoteContainer);
        adapter.adaptView(this.cateContainer);
        adapter.adaptTextView(this.titleView);
    }

    /**
     * The parent fragment is checked first and the activity second; when both implement an
     * interface, the activity's assignment overwrites the parent's. For example, a parent that is
     * a DataSource inside an activity that is also a DataSource leaves the activity as the source.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        Fragment parent = this.getParentFragment();

        if (parent instanceof DataSource) {
            this.dataSource = (DataSource) parent;
        }
        if (parent instanceof Listener) {
            this.listener = (Listener) parent;
        }

        if (context instanceof DataSource) {
            this.dataSource = (DataSource) context;
        }
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the getters below fall back to their defaults instead of reaching a detached
        // host.
        this.dataSource = null;
        this.listener = null;
    }

    /**
     * The default rankNotice text is set before the switch, so a code matching no case keeps that
     * text with whatever visibility the view already had. A null code makes the String switch
     * throw a NullPointerException. For example, "Systex_USStockRank" shows usRankNotice, and
     * "Systex_TWStockRank" hides the title.
     */
    private void updateTitle() {
        this.titleView.setText(this.getString(R.string.rankNotice));
        String code = this.dataSource.getCodeAt(this.getPageIndex());
        switch (code) {
            case "Systex_TWStockRank":
                this.titleView.setVisibility(View.GONE);
                break;
            case "Systex_HKStockRank":
                this.titleView.setText(this.getString(R.string.rankNotice));
                this.titleView.setVisibility(View.VISIBLE);
                break;
            case "Systex_USStockRank_1F":
                this.titleView.setText(this.getString(R.string.rankNotice));
                this.titleView.setVisibility(View.VISIBLE);
                break;
            case "Systex_USStockRank":
                this.titleView.setText(this.getString(R.string.usRankNotice));
                this.titleView.setVisibility(View.VISIBLE);
                break;
        }
        // Text sizing runs after every branch, including the hidden case, so the size is set
        // before the title is shown again.
        ScreenAdapter.getInstance(this.getContext()).adaptTextViewText(8.0, this.titleView);
    }

    @Override
    public byte getRootServiceId() {
        return ((byte) 0);
    }

    @Override
    public String getRootKeyword() {
        // An empty keyword is returned while detached, instead of a page code.
        if (this.dataSource == null) {
            return "";
        }
        return this.dataSource.getCodeAt(this.getPageIndex());
    }

    @Override
    public void onCategoryChanged(boolean isLoading, int pageCount, String serviceId, String rootKeyword, String selectedCode) {

    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getGridQuoteMode() {
        if (this.dataSource == null) {
            // Grid is the fallback mode while no data source is attached.
            return ModeQuoteFragment.E_QuoteMode.Grid;
        }
        return this.dataSource.getQuoteModeAt(this.getPageIndex());
    }

    @Override
    public int getColumnCount() {
        if (this.dataSource == null) {
            return 0;
        }
        // Uses the source's overall count, not a value for this page index.
        return this.dataSource.getCount();
    }

    @Override
    public boolean isFilterEnabled() {
        if (this.dataSource == null) {
            return false;
        }
        return this.dataSource.isSelected();
    }

    @Override
    public QuoteColumns getQuoteInfo() {
        // Returns null while detached, unlike getSymbolList, which returns an empty list.
        if (this.dataSource == null) {
            return null;
        }
        return this.dataSource.getPageInfoAt(this.getPageIndex());
    }

    @Override
    public String getCategoryTitle() {
        return "";
    }

    @Override
    public String getSelectedKeyword() {
        return "";
    }

    @Override
    public boolean isRefreshing() {
        if (this.dataSource == null) {
            return false;
        }
        return this.dataSource.canRefresh();
    }

    @Override
    public boolean isGroupListEnabled() {
        return false;
    }

    @Override
    public boolean isQuoteReady() {
        if (this.dataSource == null) {
            return false;
        }
        return this.dataSource.isDataReady();
    }

    @Override
    public void onQuoteUpdate(int status, int addCount, StockItem item) {

    }

    @Override
    public void onSpanUpdate(int status, int replaceCount, int removeCount, int moveCount, StockItem item) {

    }

    @Override
    public void onTradeUpdate(int event, int tradeStatus, int tradePrice, StockItem item) {

    }

    @Override
    public void onTickUpdate(int event, StockItem item) {

    }

    @Override
    public void onSummaryUpdate(int event, int summaryStatus, StockItem item) {

    }

    @Override
    public void onBestUpdate(int event, int direction, int bestStatus, StockItem item) {

    }

    @Override
    public void onDepthUpdate(int event, int depthIndex, int linkedBest, int depthStatus, StockItem item) {

    }

    @Override
    public boolean hasQuoteData() {
        return false;
    }

    @Override
    public String getCategoryName() {
        return null;
    }

    @Override
    public ArrayList<StockItem> getSymbolList(CustomListQuotePagerFramgent fragment) {
        if (this.dataSource == null) {
            // A fresh empty list lets callers iterate without a null check while detached.
            return new ArrayList<>();
        }
        return this.dataSource.getSymbolsAt(this.getPageIndex());
    }

    @Override
    public boolean canNavigateTo(CustomListQuotePagerFramgent fragment) {
        return false;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        // Fixed at Metro, while getCurrentQuoteMode asks the source for this page's default and
        // falls back to Grid.
        return ModeQuoteFragment.E_QuoteMode.Metro;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getCurrentQuoteMode() {
        if (this.dataSource == null) {
            return ModeQuoteFragment.E_QuoteMode.Grid;
        }
        return this.dataSource.getDefaultModeAt(this.getPageIndex());
    }

    @Override
    public ArrayList<CategoryItem> getQuoteRows(byte serviceId, String fromCode, int direction) {
        // Passes the arguments through without this page's index; null while detached.
        if (this.dataSource == null) {
            return null;
        }
        return this.dataSource.getRankListAt(serviceId, fromCode, direction);
    }

    public void onDataRefresh() {

    }

    @Override
    public void onPageSelected(int index, String serviceId, String category, String symbolId) {

    }

    @Override
    public void onGridUpdate(int requestStatus, byte newServiceId, String newKeyword, String direction, int requestCode, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType quoteType, String market) {

    }

    @Override
    public void onSymbolsSelected(byte newServiceId, String newKeyword, String newCategory, final String direction, final ArrayList<SymbolObj> tempList, final int requestCode) {
        // Events with no listener attached are dropped. The direction argument fills the Listener
        // parameter named market.
        if (this.listener != null) {
            this.listener.onSymbolListPage(newServiceId, newKeyword, newCategory, direction, tempList, requestCode);
        }
    }

    @Override
    public void onGroupSymbolsUpdated(byte serviceId, String fromCode, String toCode, String direction, String market, ArrayList<SymbolObj> tempList, boolean deleteOld) {
        // The deleteOld flag is not forwarded.
        if (this.listener != null) {
            this.listener.onSymbolListChanged(serviceId, fromCode, toCode, direction, market, tempList);
        }
    }

    @Override
    public void onSymbolListUpdated(byte serviceId, String fromCode, String toCode, String direction, String market, ArrayList<SymbolObj> tempList) {
        if (this.listener != null) {
            this.listener.onSymbolListUpdate(serviceId, fromCode, toCode, direction, market, tempList);
        }
    }

    @Override
    public void onBsColumnUpdate(StockItem item, int index, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType quoteType) {
        // Column updates from the quote list reach the host as a stock click with the same item,
        // index and column type.
        if (this.listener != null) {
            this.listener.onStockClick(item, index, quoteType);
        }
    }

    @Override
    public void onChildStatus(byte event, String keyword, String market) {
        if (this.listener != null) {
            this.listener.onCategoryChanged(event, keyword, market);
        }
    }

    /**
     * Methods taking an int index receive this page's index from getPageIndex; getCount and
     * getRankListAt are not per page.
     */
    public interface DataSource {
        int getCount();

        String getCodeAt(int index);

        boolean canRefresh();

        boolean isLocked();

        boolean isSelected();

        boolean isDataReady();

        ArrayList<StockItem> getSymbolsAt(int index);

        ArrayList<CategoryItem> getRankListAt(byte serviceId, String fromCode, int direction);

        QuoteColumns getPageInfoAt(int index);

        ModeQuoteFragment.E_QuoteMode getQuoteModeAt(int index);

        ModeQuoteFragment.E_QuoteMode getDefaultModeAt(int index);
    }

    public interface Listener {
        void onCategoryChanged(byte status, String keyword, String market);
        void onSymbolListUpdate(byte serviceId, String fromCode, String toCode, String direction, String market, ArrayList<SymbolObj> tempList);
        void onSymbolListChanged(byte serviceId, String fromCode, String toCode, String direction, String market, ArrayList<SymbolObj> tempList);
        void onSymbolListPage(byte newServiceId, String newKeyword, String newCategory, String market, ArrayList<SymbolObj> tempList, int index);
        void onStockClick(StockItem item, int index, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType quoteType);
    }

    /**
     * Empty marker type, implemented only by the anonymous placeholder field.
     */
    public interface Placeholder {

    }
}
