/*
 * Shows a swipeable row of market quote pages and answers the data questions and events of the
 * child page fragments inside it. onAttach finds a host and a listener on the parent fragment or
 * the activity, and reads a view flag from the arguments. The host supplies the page list, the
 * quote mode and the symbol lists, and the view flag is passed along on every host and listener
 * call. Page events go back out to the listener. The options menu shows only the item for the
 * host's current quote mode. The pager adapter reads host.getPageList() in its constructor, so
 * initViews relies on onAttach having already found a host.
 */
package melreRen.fragment.Category.FocusMarket;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

public class FocusMarketFragment extends MBkUIFragment
        implements FocusMarketUnitPageFragment.DataSource, FocusMarketUnitPageFragment.Listener {

    /**
     * Set in onAttach from the parent fragment, then overwritten by the activity when both
     * implement the interface; cleared in onDetach. While it is null, the data-source methods
     * return fallbacks such as false, 0, null or Grid.
     */
    private FocusMarketHost host;
    /**
     * Resolved and cleared the same way as host. Most forwarding methods drop the event when it is
     * null.
     */
    private FocusMarketListener listener;
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private FocusMarketPagerAdapter pagerAdapter;
    /**
     * Set after a view-mode menu item is handled and reported by isLocked. Only resetRefresh
     * clears it.
     */
    private boolean refreshPending;
    /**
     * Held only between onCreateOptionsMenu and onDestroyOptionsMenu, so updateMenuVisibility can
     * toggle items. It is null at all other times.
     */
    private Menu optionsMenu;
    /**
     * Read from the "MainMenuViewFlag" argument in onAttach and passed with every host and
     * listener call.
     */
    private int viewFlag;

    /**
     * Becomes true once pager index 2 is selected while the fragment is visible. After that,
     * pageSelectCallback stops reporting that index again.
     */
    private boolean statsRequested = false;

    /**
     * Returns 0 when there is no arguments bundle or the key is absent.
     */
    private int getViewFlagArg() {
        Bundle args = getArguments();
        return args == null ? 0
                : args.getInt("MainMenuViewFlag", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.FOCUS_MARKET;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        setHasOptionsMenu(true);
        tabStrip = (PagerSlidingTabStrip) rootView
                .findViewById(R.id.TAB_STRIP);
        viewPager = (CustomViewPager) rootView
                .findViewById(R.id.VIEW_PAGER);
        //系統主動銷毀Fragment
        if (pagerAdapter == null) {
            // With a new adapter, any children the child FragmentManager restored by itself are
            // removed first. The new adapter then starts without stale pages, and getItem records
            // each page's fragment in its FocusMarketPage.
            if (getChildFragmentManager().getFragments() != null) {
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    if (fragment != null) {
                        getChildFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            }
            pagerAdapter = new FocusMarketPagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Runs after setAdapter, so the host's current page id can be mapped to a pager position
        // that already exists.
        pageSelectCallback.onSelect();
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPagingEnabled(true);
        // On a first layout the menu may not exist yet, and the method then returns early.
        // onCreateOptionsMenu repeats the call once the menu is inflated.
        updateMenuVisibility();
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    public boolean getUserVisibleHint(){
        return  super.getUserVisibleHint();
    }

    @Override
    protected void setupListeners(View rootView) {
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter sa) {
        // Scales the layout's tab height with the screen adapter and writes it back into the same
        // LayoutParams object.
        int tabHeight = sa.scaleY(tabStrip.getLayoutParams().height);
        tabStrip.getLayoutParams().height = tabHeight;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are set before attach, so the flag is ready before any host or listener call.
        viewFlag = getViewFlagArg();

        // The parent fragment is checked first and the activity second, so the activity wins when
        // both qualify.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FocusMarketFragment.FocusMarketHost) {
            host = (FocusMarketFragment.FocusMarketHost) parentFragment;
        }
        if (parentFragment instanceof FocusMarketFragment.FocusMarketListener) {
            listener = (FocusMarketFragment.FocusMarketListener) parentFragment;
        }
        if (activity instanceof FocusMarketFragment.FocusMarketHost) {
            host = (FocusMarketFragment.FocusMarketHost) activity;
        }
        if (activity instanceof FocusMarketFragment.FocusMarketListener) {
            listener = (FocusMarketFragment.FocusMarketListener) activity;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.FOCUS_MARKET, menu);
        optionsMenu = menu;
        // Hides every mode item except the one for the host's current mode.
        updateMenuVisibility();
    }

    @Override
    public void onDestroyOptionsMenu() {
        optionsMenu = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        listener = null;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The five view-mode items share one path. The listener is told to refresh for this view
        // flag, the menu is re-evaluated against the host's now-current mode, the screen is
        // refreshed, and isLocked then reports true until resetRefresh.
        if (R.id.MENU_GRID == item.getItemId() || R.id.MENU_EXTRA == item.getItemId() ||
                R.id.MENU_METRO == item.getItemId() ||
                R.id.MENU_BUY_SELL == item.getItemId() || R.id.MENU_LAST_PRICE == item.getItemId() ) {
            listener.onRefresh(viewFlag);
            updateMenuVisibility();
            refresh();
            handled = true;
            refreshPending = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        // Tracking runs for every item, whether or not it was handled here.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return refreshPending;
    }

    protected void resetRefresh() {
        refreshPending = false;
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    public boolean isDataReady() {
        if (host == null) {
            return false;
        }
        // Readiness is decided by the host for this view flag; without a host it is never ready.
        return host.isItemEnabled(viewFlag);
    }

    @Override
    public boolean isSelected() {
        if (host == null) {
            return false;
        }
        return host.isFocusEnabled(viewFlag);
    }

    @Override
    public int getCount() {
        if (host == null) {
            return 0;
        }
        return host.getPageCount();
    }

    @Override
    public QuoteColumns getPageInfoAt(int positionIn) {
        if (host == null) {
            return null;
        }
        ArrayList<FocusMarketPage> localPageList = host.getPageList();
        if (localPageList == null) {
            return null;
        }
        if (positionIn >= localPageList.size()) {
            return null;
        }
        E_QuotePageItem pageItemTemp = localPageList.get(positionIn).pageItem;
        // type codes: 272 TW, 273 HK, 274 all other markets
        int typeTemp;
        if (pageItemTemp == E_QuotePageItem.QuoteItem_TW) {
            typeTemp = 272;
        } else if (pageItemTemp == E_QuotePageItem.QuoteItem_HK) {
            typeTemp = 273;
        } else {
            typeTemp = 274;
        }

        return host.getPageFragment(typeTemp);
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getDefaultModeAt(int positionIn) {
        if (host == null) {
            return ModeQuoteFragment.E_QuoteMode.Grid;
        }
        FocusMarketPage currentPage = pagerAdapter.getPage(positionIn);
        if (currentPage == null) {
            return ModeQuoteFragment.E_QuoteMode.Grid;
        }
        return host.getQuoteMode(viewFlag);
    }

    @Override
    public ArrayList<StockItem> getSymbolsAt(int positionIn) {
        FocusMarketPage currentPage = pagerAdapter.getPage(positionIn);
        if (currentPage == null) {
            return new ArrayList<>();
        }
        return buildQuoteList(currentPage.pageItem);
    }

    private ArrayList<StockItem> buildQuoteList(E_QuotePageItem pageItemIn) {
        // Each market has a fixed set of index symbols, and both US variants share the same two.
        // For example, QuoteItem_HK yields four items, all with type byte 22.
        ArrayList<StockItem> retList = new ArrayList<>();
        switch (pageItemIn) {
            default:
                break;
            case QuoteItem_US:
            case QuoteItem_US_1F: {
                retList.add(new StockItem((byte) 101, "DJI", "道瓊指數 (昨收)"));
                retList.add(new StockItem((byte) 101, "SP5", "S&P500 (昨收)"));
            }
            break;
            case QuoteItem_HK: {
                retList.add(new StockItem((byte) 22, "HSI_X", "恆生指數"));
                retList.add(new StockItem((byte) 22, "HSCEI", "國企指數"));
                retList.add(new StockItem((byte) 22, "HSCCI", "紅籌指數"));
                retList.add(new StockItem((byte) 22, "GEINX", "創業指數"));
            }
            break;
            case QuoteItem_TW: {
                retList.add(new StockItem((byte) 16, "#001", "加權指數"));
                retList.add(new StockItem((byte) 16, "#026", "櫃檯指數"));
            }
            break;
        }
        return retList;
    }

    @Override
    public ArrayList<CategoryItem> getRankListAt(byte typeIn, String codeIn, int frdSizeIn) {
        if (host == null) {
            return null;
        }
        return host.getSymbolList(viewFlag, typeIn, codeIn, frdSizeIn);
    }

    @Override
    public void onSymbolListChanged(byte typeIn, String codeIn, String catagoryNameIn, String subCatagoryCodeIn,
                                    String subCatagoryNameIn, ArrayList<SymbolObj> itemListIn) {
        if (listener != null) {
            listener.onSymbolsAdd(viewFlag, typeIn, codeIn, catagoryNameIn, subCatagoryCodeIn, subCatagoryNameIn, itemListIn);
        }
    }

    @Override
    public void onSymbolListUpdate(byte typeIn, String codeIn, String subCatagoryCodeIn, String subCatagoryNameIn, String extraCodeIn, ArrayList<SymbolObj> itemListIn) {
        if (listener != null) {
            listener.onSymbolsChanged(viewFlag, typeIn, codeIn, subCatagoryCodeIn, subCatagoryNameIn, extraCodeIn, itemListIn);
        }
    }

    @Override
    public void onSymbolListPage(byte typeIn, String codeIn, String subCatagoryCodeIn, String subCatagoryNameIn, ArrayList<SymbolObj> symbolListIn, int positionIn) {
        if (listener != null) {
            listener.onSymbolsAction(viewFlag, typeIn, codeIn, subCatagoryCodeIn, subCatagoryNameIn, symbolListIn, positionIn);
        }
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteModeAt(int position) {
        if (host == null) {
            return ModeQuoteFragment.E_QuoteMode.Grid;
        }
        FocusMarketPage currentPage = pagerAdapter.getPage(position);
        if (currentPage == null) {
            return ModeQuoteFragment.E_QuoteMode.Grid;
        }
        return host.getQuoteModeForView(viewFlag);
    }

    @Override
    public String getCodeAt(int positionIn) {
        FocusMarketPage currentPage = pagerAdapter.getPage(positionIn);
        if (currentPage == null) {
            return null;
        }
        return getRankSheetName(currentPage.pageItem);
    }

    public void onPageReset() {

    }

    @Override
    public void onStockClick(StockItem item, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        if (listener != null) {
            listener.onColumnBsClick(viewFlag, item, position, type);
        }
    }

    private String getRankSheetName(E_QuotePageItem pageIn) {
        // Each of the four markets, US and US_1F included, has its own sheet name.
        String typeTemp;
        switch (pageIn) {
            default:
                typeTemp = "";
                break;
            case QuoteItem_TW:
                typeTemp = "Systex_TWStockRank";
                break;
            case QuoteItem_HK:
                typeTemp = "Systex_HKStockRank";
                break;
            case QuoteItem_US_1F:
                typeTemp = "Systex_USStockRank_1F";
                break;
            case QuoteItem_US:
                typeTemp = "Systex_USStockRank";
                break;
        }
        return typeTemp;
    }

    @Override
    public void onCategoryChanged(byte typeIn, String codeIn, String nameIn) {
        if (listener != null) {
            listener.onQuoteAction(viewFlag, typeIn, codeIn, nameIn);
        }
    }

    /**
     * Needs both an inflated menu and a host. All five mode items are hidden first, then at most
     * one is shown. BuySell shows BUY_SELL, LastPrice shows LAST_PRICE, Grid shows GRID, and Metro
     * or GridDouble shows METRO. Any other mode returns early and leaves all five hidden.
     */
    private void updateMenuVisibility() {
        if (optionsMenu == null) {
            return;
        }

        if (host == null) {
            return;
        }

        optionsMenu.findItem(R.id.MENU_GRID).setVisible(false);
        optionsMenu.findItem(R.id.MENU_EXTRA).setVisible(false);
        optionsMenu.findItem(R.id.MENU_METRO).setVisible(false);
        optionsMenu.findItem(R.id.MENU_BUY_SELL).setVisible(false);
        optionsMenu.findItem(R.id.MENU_LAST_PRICE).setVisible(false);
        MenuItem item;
        ModeQuoteFragment.E_QuoteMode modeTemp = host.getQuoteMode(viewFlag);
        if(ModeQuoteFragment.E_QuoteMode.BuySell == modeTemp) {
            item = optionsMenu.findItem(R.id.MENU_BUY_SELL);
        } else if(ModeQuoteFragment.E_QuoteMode.LastPrice == modeTemp){
            item = optionsMenu.findItem(R.id.MENU_LAST_PRICE);
        }else {
            if (ModeQuoteFragment.E_QuoteMode.Grid == modeTemp) {
                item = optionsMenu.findItem(R.id.MENU_GRID);
            } else if (ModeQuoteFragment.E_QuoteMode.Metro == modeTemp || ModeQuoteFragment.E_QuoteMode.GridDouble == modeTemp) {
                item = optionsMenu.findItem(R.id.MENU_METRO);
            } else {
                return;
            }
        }
        item.setVisible(true);
    }

    /**
     * Implemented by the parent fragment or activity. Most methods take the view flag so one host
     * can serve several screens. getCurrentPageId is compared against E_QuotePageItem values.
     */
    public interface FocusMarketHost {
        public boolean isFocusEnabled(int viewFlagIn);
        public boolean isItemEnabled(int viewFlagIn);
        public ModeQuoteFragment.E_QuoteMode getQuoteMode(int viewFlagIn);
        public ModeQuoteFragment.E_QuoteMode getQuoteModeForView(int viewFlagIn);
        public ArrayList<CategoryItem> getSymbolList(int viewFlagIn, byte typeIn, String codeIn, int pageSizeIn);
        public int getPageCount();
        public int getCurrentPageId();
        public QuoteColumns getPageFragment(int viewFlagIn);
        public ArrayList<FocusMarketPage> getPageList();
    }

    /**
     * Receives page events from this fragment, each tagged with the view flag as its first
     * argument.
     */
    public interface FocusMarketListener {
        void onQuoteAction(int viewFlagIn, byte byteIn, String nPageQuoteKind, String catagoryName);

        void onRefresh(int viewFlagIn);

        void onColumnBsClick(int viewFlagIn, StockItem quoteItemIn, int fieldIn, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType typeIn);

        void onSymbolsAdd(int viewFlagIn, byte byteIn, String nPageQuoteKind, String catagoryName, String subCatagoryCode, String subCatagoryName, ArrayList<SymbolObj> itemListIn);

        void onSymbolsChanged(int viewFlagIn, byte byteIn, String pageQuoteKind, String subCatagoryCode, String subCatagoryName, String catagoryCode, ArrayList<SymbolObj> itemListIn);

        void onSymbolsAction(int viewFlagIn, byte byteIn, String nPageQuoteKind, String catagoryCode, String subCatagoryName, ArrayList<SymbolObj> symbolListIn, int positionIn);

        void onPageSelected(int pageIn);
    }

    /**
     * The integer value is what findPagePosition compares with the host's current page id.
     */
    public enum E_QuotePageItem {
        QuoteItem_US(0),
        QuoteItem_US_1F(1),
        QuoteItem_HK(2),
        QuoteItem_TW(3);
        private final int m_iQuotePageItem;

        private E_QuotePageItem(int iStatus) {
            m_iQuotePageItem = iStatus;
        }

        public int getValue() {
            return m_iQuotePageItem;
        }
    }

    /**
     * One entry of the host's page list. The adapter writes the fragment it creates into the
     * fragment field of the entry it reads from the host's list.
     */
    public static class FocusMarketPage {
        public E_QuotePageItem pageItem;
        public String title;
        public FocusMarketUnitPageFragment fragment;
    }



    /**
     * Moves the pager to the host's current page; an id with no matching page gives position 0.
     * For example, if the host's page id equals the value of the page at index 2, the pager goes
     * to 2 and, unless statsRequested is already set, the listener hears onPageSelected(2).
     */
    private FocusMarketFragment.PageSelectCallback pageSelectCallback = new FocusMarketFragment.PageSelectCallback() {
        @Override
        public void onSelect() {
            if (host == null) {
                return;
            }
            int position = pagerAdapter.findPagePosition(host.getCurrentPageId());
            viewPager.setCurrentItem(position);

            if(position == 2 && !statsRequested){
                listener.onPageSelected(position);
            }
        }
    };


    /**
     * Only a selection of index 2 while the fragment is visible is reported. After that,
     * statsRequested suppresses the report from pageSelectCallback.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if(position == 2 && getUserVisibleHint()){
                listener.onPageSelected(position);
                statsRequested = true;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public interface PageSelectCallback{
        public void onSelect();
    }

    /**
     * Holds the list returned by host.getPageList(). Page count, titles and fragments all come
     * from that list.
     */
    class FocusMarketPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<FocusMarketPage> pages;

        public FocusMarketPagerAdapter(FragmentManager fm) {
            super(fm);
            pages = new ArrayList<>();
            pages = host.getPageList();
        }

        @Override
        public int getCount() {
            // A null page list shows as zero pages.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            if (pages == null) {
                return null;
            }
            // Each page's fragment is created once with its position and cached in the page entry.
            // Later calls return the same instance.
            if (pages.get(position).fragment == null) {
                FocusMarketUnitPageFragment fragment = FocusMarketUnitPageFragment
                        .newInstance(position);
                pages.get(position).fragment = fragment;
            }
            return pages.get(position).fragment;
        }

        /**
         * Returns null when the list is null or the position is at or past its end.
         */
        public FocusMarketPage getPage(int position) {
            if (pages != null) {
                if (position < pages.size()) {
                    return pages.get(position);
                }
            }
            return null;
        }

        /**
         * Returns the first index whose page item value equals the id. A null list or no match
         * gives 0, which selects the first page.
         */
        public int findPagePosition(int pageTypeIn) {
            if (pages == null) {
                return 0;
            }

            for (int i = 0; i < pages.size(); i++) {
                if (pageTypeIn == pages.get(i).pageItem.getValue()) {
                    return i;
                }
            }
            return 0;
        }
    }


}
