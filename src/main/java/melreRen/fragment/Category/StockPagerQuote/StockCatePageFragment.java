/*
 * Shows a swipeable set of stock-list pages with a tab strip, one StockCateChildFragment per page,
 * and forwards data and events between those children and whoever owns this fragment. The data
 * source and listener are taken in onAttach from the parent fragment or host context, before
 * initViews builds the adapter from the source's page count and titles. Each child asks
 * childDataSource for data, and the answer is fetched from dataSource for that child's page index.
 * Child events go through childListener to listener, with lists converted from StockItem to
 * SymbolObj. Swiping is turned off in the Grid and IWOWGrid quote modes, and this is checked again
 * on refresh and on page change.
 */
package melreRen.fragment.Category.StockPagerQuote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class StockCatePageFragment extends MBkUIFragment {
    /**
     * Page-level data this fragment needs: every child query in childDataSource is answered
     * through these methods, and getPageCount and getPageTitle are read only when the adapter is
     * built.
     */
    public static interface PageDataSource {
        public boolean isLoading();

        public boolean isEnabledFlag();

        public int getRowCount();

        public int getColumnCount();

        public boolean isSortable();

        public int getPageCount();

        public String getPageTitle(int pageIndex);

        public ArrayList<SymbolObj> getSymbols(int pageIdx);

        public QuoteColumns getTradeInfo();

        public ModeQuoteFragment.E_QuoteMode getQuoteMode();
    }

    public static interface PageEvents {
    }

    private PageDataSource dataSource = null;

    /**
     * Receives child events at page level: item lists arrive as SymbolObj lists, and a tapped code
     * arrives through onDataUpdated with the symbol id as category and the symbol name as title.
     */
    public static interface PageListener {
        public void onPageData(StockCatePageFragment panel, byte market, String category, ArrayList<SymbolObj> items, int selection);

        public void onItemAction(StockCatePageFragment panel, StockItem item, int selection, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action);

        public void onPageSelected();

        public void onDataUpdated(StockCatePageFragment panel, byte market, String category, String title);
    }

    private PageListener listener = null;

    private PagerSlidingTabStrip tabStrip = null;
    private CustomViewPager viewPager = null;
    private StockCatePageFragment.PageAdapter adapter = null;

    private StockCatePageFragment.PageEvents pageEvents = new StockCatePageFragment.PageEvents() {
    };

    /**
     * Answers each child query by calling a dataSource method with a different name (isDataReady
     * to isLoading, isReady to isEnabledFlag, getCount to getRowCount, getStatus to
     * getColumnCount, isSelected to isSortable), and returns false, 0 or null while no data source
     * is attached.
     */
    private StockCateChildFragment.DataSource childDataSource = new StockCateChildFragment.DataSource() {
        @Override
        public boolean isDataReady() {
            if (dataSource != null)
                return dataSource.isLoading();
            return false;
        }

        @Override
        public boolean isReady() {
            if (dataSource != null)
                return dataSource.isEnabledFlag();
            return false;
        }

        @Override
        public int getCount() {
            if (dataSource == null)
                return 0;
            return dataSource.getRowCount();
        }

        @Override
        public int getStatus() {
            if (dataSource != null)
                return dataSource.getColumnCount();
            return 0;
        }

        @Override
        public boolean isSelected() {
            if (dataSource != null)
                return dataSource.isSortable();
            return false;
        }

        @Override
        public ArrayList<StockItem> loadItems(StockCateChildFragment panel) {
            // The child's page index is found by matching the panel against the fragments cached
            // in the adapter, so this relies on the panel having been created by
            // PageAdapter.getItem; the symbols are then converted to StockItem form.
            if (dataSource != null)
                return toSymbolKeys(dataSource.getSymbols(adapter.findInfo(panel).index));
            return null;
        }

        // No rank list is offered and refresh is reported as unavailable to every child.
        @Override
        public ArrayList<CategoryItem> getRankList(byte marketType, String symbolId, int sort) {
            return null;
        }

        @Override
        public boolean canRefresh() {
            return false;
        }

        @Override
        public QuoteColumns getPageInfo() {
            if (dataSource != null)
                return dataSource.getTradeInfo();
            return null;
        }

        @Override
        public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
            if (dataSource != null)
                return dataSource.getQuoteMode();
            return null;
        }
    };

    /**
     * Passes each child event on to listener with this fragment as the panel, and drops it when no
     * listener is attached.
     */
    private StockCateChildFragment.Listener childListener = new StockCateChildFragment.Listener() {
        @Override
        public void onListSelected(StockCateChildFragment panel, byte marketType, String category, ArrayList<StockItem> items, int selection) {
            if (listener != null) {
                listener.onPageData(StockCatePageFragment.this, marketType, category, toSymbolObjs(items), selection);
            }
        }

        @Override
        public void onItemTapped(StockCateChildFragment fragment, StockItem item, int selection, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType action) {
            if (listener != null) {
                listener.onItemAction(StockCatePageFragment.this, item, selection, action);
            }
        }

        @Override
        public void onCodeTapped(StockCateChildFragment fragment, byte marketType, String symbolId, String symbolName) {
            if (listener != null) {
                listener.onDataUpdated(StockCatePageFragment.this, marketType, symbolId, symbolName);

            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            // Because of this early return, paging is re-evaluated on a page change only while a
            // listener is attached.
            if (listener == null)
                return;
            listener.onPageSelected();
            updatePagingEnabled();
        }
    };

    /**
     * Paging is disabled when the quote mode is Grid or IWOWGrid and enabled for any other mode,
     * including null; with no data source the pager keeps its current setting.
     */
    private void updatePagingEnabled() {
        if (dataSource == null)
            return;
        viewPager.setPagingEnabled(
                (ModeQuoteFragment.E_QuoteMode.Grid != dataSource.getQuoteMode() && ModeQuoteFragment.E_QuoteMode.IWOWGrid != dataSource.getQuoteMode()));
    }

    // ///Override methods

    @Override
    public void refresh() {
        super.refresh();
        // The quote mode may have changed since the last refresh, so paging is checked again after
        // the base refresh.
        updatePagingEnabled();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_cate_page;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        setHasOptionsMenu(true);

        //// viewPager
        viewPager = (CustomViewPager) rootView.findViewById(R.id.stock_cate_pager);

        //// pageAdapter
        if (adapter == null) {
            // Removes child fragments the FragmentManager still holds, such as ones restored after
            // recreation, before the first adapter is made. FragmentPagerAdapter reuses a fragment
            // it finds by tag instead of calling getItem, so such a fragment would never be bound
            // to childDataSource and childListener.
            if (this.getChildFragmentManager().getFragments() != null) {
                for (Fragment tmpFragment : this.getChildFragmentManager().getFragments()) {
                    if (tmpFragment != null) {
                        this.getChildFragmentManager().beginTransaction().remove(tmpFragment).commit();
                    }
                }
            }
            // The adapter reads the page count and titles now, so dataSource must already be
            // attached; a later change in page count is not picked up while this adapter is kept.
            adapter = new StockCatePageFragment.PageAdapter(this.getChildFragmentManager());
        }
        //// viewPager
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The same listener goes to both pager and tab strip, so a page change reaches
        // onPageSelected whichever one reports it.
        viewPager.setOnPageChangeListener(pageChangeListener);

        //// pageStrip
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.stock_cate_tab_strip);
        // The strip builds its tabs from the pager's adapter, which is why the adapter is set
        // first.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);

    }

    @Override
    protected void initChildFragments(FragmentManager childFragMgr, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter scaling) {
        // Converts the strip's layout height with ScreenAdapter.scaleY and writes the result back
        // into the same params.
        int h = scaling.scaleY(tabStrip.getLayoutParams().height);
        tabStrip.getLayoutParams().height = h;
    }

    public void onServerConnected() {

    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void onQuoteDisconnected() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first and the host context last, so when both implement
        // an interface, the host's implementation is kept.
        Fragment f = getParentFragment();
        if (f instanceof StockCatePageFragment.PageDataSource)
            dataSource = (StockCatePageFragment.PageDataSource) f;
        if (f instanceof StockCatePageFragment.PageListener)
            listener = (StockCatePageFragment.PageListener) f;
        if (context instanceof StockCatePageFragment.PageDataSource)
            dataSource = (StockCatePageFragment.PageDataSource) context;
        if (context instanceof StockCatePageFragment.PageListener)
            listener = (StockCatePageFragment.PageListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that the forwarding callbacks fall back to their defaults after detach.
        dataSource = null;
        listener = null;
    }

    // ///Internal classes
    private class PageInfo {
        /**
         * Placeholder title, kept when no data source is attached when the record is built.
         */
        public String title = "　未定義　";
        public int index = 0;
        public StockCateChildFragment fragment = null;
        public StockCateChildFragment.Placeholder holder = null;

        public PageInfo(int index) {
            this.index = index;
            if (dataSource != null)
                title = dataSource.getPageTitle(index);
        }
    }

    /**
     * Builds one PageInfo per page at construction; getItem creates a page's fragment the first
     * time it is asked for and returns the cached instance after that.
     */
    class PageAdapter extends FragmentPagerAdapter {
        private ArrayList<PageInfo> items = new ArrayList<PageInfo>();

        public PageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            if (dataSource != null)
                for (int i = 0; i < dataSource.getPageCount(); ++i) {
                    items.add(new PageInfo(i));
                }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            if (items.get(position).fragment == null) {
                StockCateChildFragment fragment = new StockCateChildFragment();
                // Every child is bound to the shared childDataSource and childListener, and the
                // value bind returns is kept in holder.
                items.get(position).holder = fragment.bind(childDataSource, childListener);
                items.get(position).fragment = fragment;
            }

            return items.get(position).fragment;
        }

        public StockCatePageFragment.PageInfo findInfo(StockCateChildFragment panel) {
            for (StockCatePageFragment.PageInfo info : items) {
                // Matching is by reference, and null is returned when the panel belongs to no
                // page.
                if (!(panel == info.fragment))
                    continue;
                return info;
            }
            return null;
        }

    }

    // ///embedded methods
    public ArrayList<SymbolObj> toSymbolObjs(ArrayList<StockItem> keys) {
        // Copies each StockItem into a new SymbolObj in list order; a null list gives null and an
        // empty list gives an empty list.
        if (keys == null)
            return null;

        ArrayList<SymbolObj> items = new ArrayList<SymbolObj>();
        for (StockItem key : keys) {
            SymbolObj tmpSymbolObj = new SymbolObj(key.symbolId, key.name,key.serviceId);
            items.add(tmpSymbolObj);
        }

        return items;
    }

    public ArrayList<StockItem> toSymbolKeys(ArrayList<SymbolObj> symbols) {
        if (symbols == null)
            return null;

        ArrayList<StockItem> items = new ArrayList<StockItem>();
        for (SymbolObj symbol : symbols) {
            // StockItem's constructor takes the service id first, while SymbolObj's takes it last,
            // so the fields are reordered here.
            StockItem tmpStockItem = new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName());
            items.add(tmpStockItem);
        }

        return items;
    }

}
