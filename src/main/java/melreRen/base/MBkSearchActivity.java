/*
 * Search screen skeleton that puts a search bar in the toolbar, a header page, main tabs over a
 * pager of category pages, and sub tabs for the current page's filters. Page views and data are
 * left to subclasses through the abstract hooks. Text from the bar either refreshes the header
 * page or stores the keyword and sends a request through the inherited controller. onSearchResult
 * then fills each category's symbols and switches the visible pager item to its result or
 * no-result view. Pages are held both in the pages list, which orders the pager, and in pageMap
 * keyed by page key, and currentPageId ties the two together. Views are bound in initViews, while
 * the pager, pages and header page are built in setupContent, which runs after listeners are
 * bound.
 */
package melreRen.base;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import chart.data.CategoryEntry;
import chart.data.CategoryGroup;
import search.SearchStyle;

import layout.CategoryHelper;
import layout.ScreenAdapter;

import request.DataPacket;
import request.ListPacket;

import app.stock.symbols.SymbolGroup2;

import java.util.ArrayList;
import java.util.HashMap;

import melreRen.ui.component.smartSearch.SmartSearchBarView;

public abstract class MBkSearchActivity extends MBkUIActivity {
    /**
     * Wraps a subclass-built view so it can be added to a container and stored as that container's
     * tag, from which later updates recover it.
     */
    public abstract static class ResultPage {
        public final View view;
        public ResultPage(View view) {
            this.view = view;
        }
    }
    protected SmartSearchBarView searchBar = null;
    private SearchStyle style = null;
    private Toolbar toolbar = null;
    private FrameLayout headerContainer = null;
    private FrameLayout pageContainer = null;
    private ConstraintLayout suggestContainer = null;
    private FrameLayout bottomContainer = null;
    private TabLayout mainTabs = null;
    private TabLayout subTabs = null;
    /**
     * True only while updateSubTabs rebuilds the sub tabs, so the tab listener ignores selections
     * that the rebuild itself causes.
     */
    private boolean updatingSubTabs = false;
    private View tabDivider = null;
    private ProgressBar progressBar = null;
    private ViewPager viewPager = null;
    private PageAdapter pagerAdapter = null;

    /**
     * Last text committed from the search bar. It is set only when the from value is 1, and it is
     * compared against each reply's text to drop replies for older keywords.
     */
    protected String keyword = null;
    protected abstract SearchStyle loadStyle();
    protected abstract void initToolbar(Toolbar toolbar);
    protected abstract void initHeaderContainer(FrameLayout headerContainer);
    protected abstract ResultPage createHeaderPage(ViewGroup pageContainer);
    protected abstract ArrayList<String> getSearchHistory();
    protected abstract void onSearchCancelled();
    protected abstract void onKeywordUpdated(String keyword);
    protected abstract ArrayList<CategoryGroup> loadCachedPages();
    protected abstract void initBottomContainer(FrameLayout bottomContainer);
    protected abstract ResultPage createLeftPage(ViewGroup pageContainer, final int position);
    protected abstract ResultPage createRightPage(ViewGroup pageContainer, final int position);
    protected abstract void updateHeaderPage(final ResultPage page, final String keyword);
    protected abstract void updateLeftPage(final ResultPage page, final String keyword, final int pagePos, final int tabPos);
    protected abstract void updateRightPage(final ResultPage page, final String keyword, final int pagePos, final int tabPos);

    /**
     * Ordered category pages that back the pager. pageMap holds the same objects keyed by getKey,
     * and currentPageId is the key of the selected page, starting at 0.
     */
    protected ArrayList<CategoryGroup> pages = null;
    protected final HashMap<Integer, CategoryGroup> pageMap = new HashMap<>();
    protected int currentPageId = 0;

    protected int getStatusBarHeight() {
        // Looks up the platform status bar dimension by name. getIdentifier returns 0 when no such
        // resource exists, which yields a height of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    /**
     * Builds one pager item per category page, each holding a left and a right container. It
     * tracks the primary item so that refresh switches only the visible page between its views.
     */
    private class PageAdapter extends PagerAdapter {
        private class ItemHolder {
            public View view;
            public FrameLayout leftContainer;
            public FrameLayout rightContainer;
            public ItemHolder(View view) {
                this.view = view;
                leftContainer = (FrameLayout)view.findViewById(R.id.left_item_container);
                rightContainer = (FrameLayout)this.view.findViewById(R.id.right_item_container);
            }
        }

        private final Context context;
        private final ArrayList<CategoryGroup> pages;
        /**
         * Display mode read by updateView. It persists between calls and is replaced on each
         * refresh.
         */
        private int mode = 0;
        public PageAdapter(Context context, ArrayList<CategoryGroup> pages) {
            this.context = context;
            this.pages = pages;
        }
        /**
         * Holder of the primary pager item, set in setPrimaryItem. While it is null, refresh only
         * records the mode.
         */
        private ItemHolder currentHolder = null;
        public void refresh(int mode, String keyword, int pagePos, int tabPos) {
            Log.d("TAG", "refreshView");
            this.mode = mode;
            updateView(currentHolder, keyword, pagePos, tabPos);
        }
        @Override
        public int getCount() {
            return null == pages ? 0 : pages.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            if (null == pages)
                return super.getPageTitle(position);
            String title = pages.get(position).getTitle();
            // A missing or empty title shows as a dash.
            return null == title || title.isEmpty() ? "-" : title;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View item = View.inflate(context, R.layout.item_search_page, null);
            ItemHolder holder = new ItemHolder(item);

            ResultPage leftPage = createLeftPage(holder.leftContainer, position);
            if (null != leftPage) {
                holder.leftContainer.addView(leftPage.view);
                // The page is kept as the container's tag so updateView can hand it back to
                // updateLeftPage without a separate map.
                holder.leftContainer.setTag(leftPage);
            }

            ResultPage rightPage = createRightPage(holder.rightContainer, position);
            if (null != rightPage) {
                holder.rightContainer.addView(rightPage.view);
                holder.rightContainer.setTag(rightPage);
            }

            // The holder rides on the item view, which is also the key returned to the pager, so
            // setPrimaryItem can recover it from the object alone.
            item.setTag(holder);
            container.addView(item);
            return item;
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Items are keyed by their own root view, so identity is the match.
            return view == object;
        }
        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            View realView = (View)object;
            currentHolder = (ItemHolder)realView.getTag();
        }

        // mode 1 shows the right container, mode 2 the left one, any other mode hides both
        private void updateView(ItemHolder holder, final String keyword, final int pagePos, final int tabPos) {
            // Until a primary item exists there is nothing to update.
            if (null == holder) return;

            // Both containers are hidden first, so mode 0, which search uses while a request is
            // pending, leaves the item blank.
            holder.leftContainer.setVisibility(View.GONE);
            holder.rightContainer.setVisibility(View.GONE);
            Log.d("TAG", "updateView: " + mode);
            switch (mode) {
                case 2: {
                    holder.leftContainer.setVisibility(View.VISIBLE);
                    // The tag is null when createLeftPage returned null, and it is passed through
                    // as is.
                    ResultPage page = (ResultPage)holder.leftContainer.getTag();
                    updateLeftPage(page, keyword, pagePos, tabPos);
                    break;
                }
                case 1: {
                    holder.rightContainer.setVisibility(View.VISIBLE);
                    ResultPage page = (ResultPage)holder.rightContainer.getTag();
                    updateRightPage(page, keyword, pagePos, tabPos);
                    break;
                }
            }
        }
    }
    /**
     * Bridges the search bar's callbacks to this activity. The from argument picks between
     * refreshing the header page and running a search, and any other value is ignored.
     */
    private final SmartSearchBarView.SearchListener searchListener = new SmartSearchBarView.SearchListener() {
        @Override
        public void onCancel() {
            onSearchCancelled();
        }

        @Override
        public void onSearchTextChanged(int from, String text) {
            switch (from) {
                case 0: {
                    // From 0: shows the header page and feeds it the live text, without touching
                    // keyword or sending a request.
                    pageContainer.setVisibility(View.VISIBLE);
                    suggestContainer.setVisibility(View.GONE);
                    ResultPage page = (ResultPage)pageContainer.getTag();
                    if (null != page) {
                        updateHeaderPage(page, text);
                    }
                    break;
                }
                case 1:
                {
                    // From 1: swaps to the other container, stores the text as keyword and sends
                    // the request. search returns early for null text.
                    pageContainer.setVisibility(View.GONE);
                    suggestContainer.setVisibility(View.VISIBLE);
                    keyword = text;
                    // do search
                    search(keyword);
                    break;
                }
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }
    private void applyMainTabStyle(SearchStyle style) {
        if (null == style)
            return;
        // Each attribute is applied only if SearchStyle.isDefined accepts it, so an unset field
        // keeps the layout's look.
        if (SearchStyle.isDefined(style.mainIndicator)) {
            mainTabs.setSelectedTabIndicator(style.mainIndicator);
        }
        if (SearchStyle.isDefined(style.mainBackground)) {
            mainTabs.setBackgroundResource(style.mainBackground);
        }
        // When both indicators are defined, this later call replaces mainIndicator.
        if (SearchStyle.isDefined(style.mainIndicatorAlt)) {
            mainTabs.setSelectedTabIndicator(style.mainIndicatorAlt);
        }
        // Text colors are set only as a pair.
        if (SearchStyle.isDefined(style.mainTextNormal)
                && SearchStyle.isDefined(style.mainTextSelected)) {
            mainTabs.setTabTextColors(style.mainTextNormal, style.mainTextSelected);
        }
        if (SearchStyle.isDefined(style.mainTabItemBackground)) {
            // The per-item background reaches only the tabs that exist when this runs.
            for (int i = 0; i < mainTabs.getTabCount(); ++i) {
                TabLayout.Tab tab = mainTabs.getTabAt(i);
                tab.view.setBackgroundResource(style.mainTabItemBackground);
            }
        }
    }
    private void applySearchBarStyle(SearchStyle style) {
        if (null == style)
            return;
        if (SearchStyle.isDefined(style.hintTextColor)) {
            searchBar.setHintTextColor(style.hintTextColor);
        }
        if (SearchStyle.isDefined(style.textColor)) {
            searchBar.setTextColor(style.textColor);
        }
        if (SearchStyle.isDefined(style.cancelTextColor)) {
            searchBar.setCancelBtnTextColor(style.cancelTextColor);
        }
    }
    /**
     * Search bar, main tab and sub tab styles are applied in that order, and each helper also
     * tolerates null.
     */
    private void applyStyle(SearchStyle style) {
        if (null == style)
            return;
        applySearchBarStyle(style);
        applyMainTabStyle(style);
        applySubTabStyle(style);
    }
    @Override
    protected void initViews() {
        // Runs first in the creation sequence. setupToolbar creates searchBar here, so
        // bindListeners, which runs after this, can attach to it.
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        setupToolbar();

        headerContainer = (FrameLayout)findViewById(R.id.header_container);
        pageContainer = (FrameLayout)findViewById(R.id.results_page);
        suggestContainer = (ConstraintLayout)findViewById(R.id.suggest_container);
        bottomContainer = (FrameLayout)findViewById(R.id.bottom_container);
        mainTabs = (TabLayout)findViewById(R.id.tab_layout);
        subTabs = (TabLayout)findViewById(R.id.sub_tab_layout);
        tabDivider = (View)findViewById(R.id.view_pager_divider);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar_2);
        viewPager = (ViewPager)findViewById(R.id.view_pager);

        // initialize ui style
        style = loadStyle();
        // A null style from the subclass is replaced by a default SearchStyle.
        if (null == style) {
            style = new SearchStyle();
        }
        applyStyle(style);
    }
    @Override
    protected void setupContent(FragmentManager fm) {
        // Pages must be loaded before updateSubTabs looks up currentPageId, and before the adapter
        // is built on the same list.
        initToolbar(toolbar);
        initHeaderContainer(headerContainer);
        initBottomContainer(bottomContainer);

        attachView(searchBar);

        loadPages();
        CategoryGroup page = pageMap.get(currentPageId);
        // With the initial id 0, the sub tabs stay hidden if no page has key 0 or if that page has
        // fewer than two items.
        updateSubTabs(page);

        ResultPage headerPage = createHeaderPage(pageContainer);
        if (null != headerPage) {
            pageContainer.addView(headerPage.view);
            pageContainer.setTag(headerPage);
            // The header page starts with a null keyword.
            updateHeaderPage(headerPage, null);
        }

        pagerAdapter= new PageAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);
        // The main tabs take their labels from getPageTitle.
        mainTabs.setupWithViewPager(viewPager);
    }
    @Override
    protected void onRefreshRequested() {

    }
    @Override
    protected void onControllerReset() {

    }
    @Override
    protected void onSymbolsReady() {

    }
    @Override
    protected void onAppClosing() {

    }
    @Override
    public void onSearchResult(DataPacket packet) {
        // The progress bar is hidden for any reply, even a null or stale one.
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
        if (null == packet) return;

        // Replies whose text differs from the current keyword are dropped, so an older request
        // finishing late does not overwrite newer results.
        if (null != packet.getText() && packet.getText().equals(keyword)) {
            ArrayList<SymbolGroup2> groups = packet.getRecords();
            // Every page is cleared first, so a page with no matching group in this reply ends up
            // empty.
            for (CategoryGroup page: pages) {
                page.clear();
            }
            boolean hasAvailablePage = false;
            for (SymbolGroup2 group: groups) {
                // Groups are matched to pages by comparing type against page keys, and types with
                // no page are skipped.
                CategoryGroup page = pageMap.get(group.getType());
                if (null == page) continue;

                if (false == group.getSymbolMap().isEmpty())
                    hasAvailablePage = true;
                page.setSymbolMap(group.getSymbolMap());
            }
            // onKeywordUpdated fires only when at least one matched group has symbols; for
            // example, two groups that both have empty maps leave it uncalled.
            if (true == hasAvailablePage) {
                onKeywordUpdated(packet.getText());
            }

            CategoryGroup currentPage = pageMap.get(currentPageId);
            // A page with symbols shows its result list (the left container, mode 2), one without
            // the no-result page (the right one, mode 1). A current page id missing from pageMap
            // shows the no-result page.
            pagerAdapter.refresh(null != currentPage && true == currentPage.hasSymbols() ? 2 : 1, packet.getText(), viewPager.getCurrentItem(), subTabs.getSelectedTabPosition());
        }
    }
    @Override
    protected void bindListeners() {
        searchBar.setSearchListener(searchListener);
        subTabs.addOnTabSelectedListener(tabListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }
    @Override
    protected void setupStatusBar(ScreenAdapter adapter) {
        adapter.adaptView(toolbar);
        // Pins the toolbar's minimum height to whatever getHeight reports once the adapter has
        // adjusted it.
        toolbar.setMinimumHeight(toolbar.getHeight());
    }
    protected int indexOfPageId(int id) {
        CategoryGroup group = pageMap.get(id);
        // Returns -1 when no page has that key.
        return null == group ? -1 : pages.indexOf(group);
    }
    protected CategoryEntry getCurrentFilter() {
        // Returns null before pages are loaded or when the current id has no page.
        if (null == pages) return null;
        CategoryGroup page = getCurrentPage();
        return null == page ? null : page.getCurrentItem();
    }
    protected CategoryGroup getCurrentPage() {
        if (null == pages) return null;
        return pageMap.get(currentPageId);
    }
    protected void hideKeyboardFromSearchBar() {
        hideKeyboard(searchBar);
    }
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is closed for whichever window the given view is attached to.
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
    void search(String key) {
        // Both guards return silently; controller comes from the base class. The filter sent is
        // the current page's selected entry, or null entries when there is none.
        if (null == key) return;
        if (null == controller) return;
        controller.sendKeywordRequest(key, buildSearchItems(getCurrentFilter()));
        // Mode 0 hides both containers of the visible item until onSearchResult picks mode 1 or 2,
        // and the progress bar shows in the meantime.
        pagerAdapter.refresh(0, key, viewPager.getCurrentItem(), subTabs.getSelectedTabPosition());
        progressBar.setVisibility(View.VISIBLE);
    }
    private ArrayList<ListPacket.ListEntry> buildSearchItems(CategoryEntry currentGroup) {
        // Produces a single-entry list for the selected filter code, with its notify codes
        // attached.
        if (null == currentGroup)
            return null;
        ArrayList<ListPacket.ListEntry> entries = new ArrayList<>();
        ListPacket.ListEntry listEntry = new ListPacket.ListEntry(currentGroup.getCode());
        listEntry.setBytes(CategoryHelper.getNotifyCodes(currentGroup.getCode()));
        // The retry delay is set only while the page with key 0 is current.
        if (0 == currentPageId)
            listEntry.setRetryDelay(5);
        entries.add(listEntry);
        return entries;
    }
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The search bar fills the toolbar as its custom view, taking the place of the title and
        // up button hidden above.
        searchBar = new SmartSearchBarView(this);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Panning keeps the window from being resized when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getSupportActionBar().setCustomView(searchBar, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT));
    }

    protected void refreshCurrentPage() {
        if (null != pageContainer) {
            // The tag is null if createHeaderPage returned null, and it is passed on as is.
            // notifyDataSetChanged then makes the pager re-read its count and titles.
            ResultPage page = (ResultPage) pageContainer.getTag();
            updateHeaderPage(page, keyword);
        }
        pagerAdapter.notifyDataSetChanged();
    }
    protected void selectPage(int index) {
        if (null == viewPager) return;
        // Out-of-range indexes are ignored. Moving to a different item triggers onPageSelected,
        // which runs a new search.
        if (index < pages.size() && index >= 0) {
            viewPager.setCurrentItem(index);
        }
    }
    private void loadPages() {
        // Cached pages are used if present; otherwise the default categories are built. pageMap is
        // rebuilt from scratch, and pages sharing a key leave only the later one in the map.
        pages = loadCachedPages();
        if (null == pages) {
            pages = CategoryHelper.buildCategories();
        }
        pageMap.clear();
        for (CategoryGroup page: pages) {
            pageMap.put(page.getKey(), page);
        }
    }
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageSelected(int position) {
            // Selecting a pager item makes its page current, rebuilds the sub tabs for it and
            // repeats the search with the existing keyword.
            CategoryGroup page = pages.get(position);
            currentPageId = page.getKey();
            updateSubTabs(page);
            search(keyword);
        }
    };
    private void updateSubTabs(CategoryGroup page) {
        // The sub tabs and divider show only for two or more items. A page with one item still
        // gets its tab rebuilt, just hidden.
        if (null == page || page.getItems().size() < 2) {
            subTabs.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
        } else {
            subTabs.setVisibility(View.VISIBLE);
            tabDivider.setVisibility(View.VISIBLE);
        }
        if (null == page) return;
        updatingSubTabs = true;
        // Surplus tabs are removed from the end. For example, four existing tabs and two items
        // remove index 3 and then index 2, so every remaining tab's tag still equals its position.
        if (subTabs.getTabCount() > page.getItems().size()) {
            for (int i = subTabs.getTabCount() - 1; i >= page.getItems().size(); --i) {
                subTabs.removeTabAt(i);
            }
        }
        for (int i = 0; i < page.getItems().size(); ++i) {
            CategoryEntry entry = page.getItem(i);
            // Existing tabs are reused and renamed. New ones are tagged with their index for the
            // tab listener.
            TabLayout.Tab tab = subTabs.getTabAt(i);
            if (null == tab) {
                tab = subTabs.newTab();
                tab.setTag(i);
                subTabs.addTab(tab);
            }
            tab.setText(entry.getName());
            // The page's stored index decides which tab is selected, and the flag keeps that
            // selection from starting a search.
            if (page.getIndex() == i) {
                tab.select();
            }
        }
        updatingSubTabs = false;
    }
    private void applySubTabStyle(SearchStyle style) {
        if (null == style)
            return;
        if (SearchStyle.isDefined(style.subIndicator)) {
            subTabs.setSelectedTabIndicator(style.subIndicator);
        }
        if (SearchStyle.isDefined(style.subBackground)) {
            subTabs.setBackgroundResource(style.subBackground);
        }
        // Applied after the indicator drawable, this color tints it.
        if (SearchStyle.isDefined(style.subIndicatorColor)) {
            subTabs.setSelectedTabIndicatorColor(style.subIndicatorColor);
        }
        if (SearchStyle.isDefined(style.subTextNormal)
                && SearchStyle.isDefined(style.subTextSelected)) {
            subTabs.setTabTextColors(style.subTextNormal, style.subTextSelected);
        }
        if (SearchStyle.isDefined(style.subTabItemBackground)) {
            for (int i = 0; i < subTabs.getTabCount(); ++i) {
                TabLayout.Tab tab = subTabs.getTabAt(i);
                tab.view.setBackgroundResource(style.subTabItemBackground);
            }
        }
    }
    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
        @Override
        @SensorsDataInstrumented
        public void onTabSelected(TabLayout.Tab tab) {
            // Ignores selections made by updateSubTabs itself.
            if (updatingSubTabs) return;
            // The tag is the tab's position, set in updateSubTabs. It becomes the current page's
            // selected filter before the new search reads it through getCurrentFilter.
            int i = (int)tab.getTag();
            getCurrentPage().setIndex(i);
            search(keyword);
            // Reports the tab selection to the analytics SDK after the search is sent.
            SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
        }
    };
}
