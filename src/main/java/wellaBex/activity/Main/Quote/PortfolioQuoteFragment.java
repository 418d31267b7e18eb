/*
 * Hosts a swipeable set of quote pages and feeds them. Position 0 is a stock-manage page,
 * positions 1–5 are the five custom symbol groups (group indexes 0–4), and position 6 is the
 * browse history. The pager adapter keeps one PageInfo per position, holding the child fragment
 * and its speech/order listener. Child pages call back through the implemented interfaces to load
 * their symbol lists, open detail or edit screens, save reordered lists and report taps, and most
 * of these taps become analytics events. Two indexes are shared by the menu, speech and analytics
 * code: currentTabIndex is the pager position and currentPageIndex is that position minus one.
 * Menu updates have no effect until onCreateOptionsMenu has stored the menu.
 */
package wellaBex.activity.Main.Quote;

import wellaBex.activity.MBkTa.MBkTaActivity;
import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.activity.PortfolioEdit.PortfolioEditActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.activity.stockManage.StockMainManageFragment;
import wellaBex.activity.stockManage.edit.StockManageEditActivity;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import app.AnalyticsTracker;
import app.AppSettings;
import app.MenuListBuilder;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;
import app.ScreenWakeLock;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.report2.AlertDialogHelper;
import app.mlink.cloud.ApiResponse;
import app.stocktab.ConfigStore;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.log.DebugLog;
import app.dataset.HotNewsList;
import quote.StockTabs;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import settings.Settings2;
import app.speech.TtsSpeaker;

import httpRequester.FDC.item.FDCNewsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.MetroQuoteUsVersionFragment;
import melreRen.fragment.quote.MetroQuoteUsVersionWithoutTendencyFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.quote.iWOWStockGridQuoteFragment;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

import org.json.JSONArray;

public class PortfolioQuoteFragment extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource,
        ModeQuoteFragment.QuoteCallback, StockMainManageFragment.StockManageCallback,
        MetroQuoteUsVersionWithoutTendencyFragment.ItemBadgeProvider, MetroQuoteUsVersionFragment.BadgeProvider,
        StockGridQuoteFragment.RowIconProvider, iWOWStockGridQuoteFragment.IconProvider {

    /**
     * Kinds of page the pager can show. The adapter constructor creates pages for seven of the
     * nine values. The switches below still give Inventory_Stock and Inventory_Futures their own
     * symbol lists, menu items and refresh path.
     */
    private enum E_QuoteItem {
        Portfolio_1,
        Portfolio_2,
        Portfolio_3,
        Portfolio_4,
        Portfolio_5,
        Inventory_Stock,
        Inventory_Futures,
        Browse_History,
        Stock_Manage
    }

    /**
     * One pager slot. It is an inner class because the constructor reads symbolDataSource, so that
     * field must be set before any PageInfo is built; initViews assigns it before it creates the
     * adapter. groupName is read once here, while getPageTitle reads the names again on each call.
     */
    private class PageInfo {

        public E_QuoteItem item;

        public String groupName;

        /**
         * Stays null until getItem creates the page. getOrderListener replaces it when the
         * fragment manager hands back a different instance for this position.
         */
        public MBkUIFragment fragment;

        /**
         * The speech/playback control taken from the page's fragment when that fragment was
         * stored. getOrderListener compares fragment identity so this listener never outlives the
         * fragment it came from.
         */
        public ModeQuoteFragment.OrderListener orderListener = null;

        public PageInfo(E_QuoteItem item) {
            this.item = item;

            String groupName;
            switch (item) {
                case Portfolio_1:
                    groupName = symbolDataSource.getCustomGroupName(0);
                    break;
                case Portfolio_2:
                    groupName = symbolDataSource.getCustomGroupName(1);
                    break;
                case Portfolio_3:
                    groupName = symbolDataSource.getCustomGroupName(2);
                    break;
                case Portfolio_4:
                    groupName = symbolDataSource.getCustomGroupName(3);
                    break;
                case Portfolio_5:
                    groupName = symbolDataSource.getCustomGroupName(4);
                    break;
                case Inventory_Stock:
                    groupName = symbolDataSource.getStockInventoryGroup().uiGetGroupName();
                    break;
                case Inventory_Futures:
                    groupName = symbolDataSource.getDomesticOptionGroup().uiGetGroupName();
                    break;
                case Browse_History:
                    groupName = symbolDataSource.getBrowseGroupName();
                    break;
                case Stock_Manage:
                    groupName = symbolDataSource.getInventoryGroupName();
                    break;
                default:
                    // Each of the nine enum values has its own case above, so this label is only a
                    // fallback.
                    groupName = "未定義";
                    break;
            }

            this.groupName = groupName;
        }
    }

    /**
     * The order of pageInfos fixes what each position means. getPageTitle, currentPageIndex
     * (position minus one), trackPageView and openStockDetail all assume stock manage at 0, custom
     * groups 0–4 at 1–5 and browse history at 6. Reordering the constructor calls means updating
     * all of them.
     */
    class PortfolioPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<PageInfo> pageInfos = new ArrayList<>();

        /**
         * No state bundle is handed to the pager, so nothing is restored from one. Pages are
         * rebuilt through getItem, and initViews removes leftover child fragments before it
         * creates a new adapter.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Returns null for positions at or past the end. The callback methods below check for null
         * before they use the result. A negative position is not caught here and would make
         * ArrayList.get throw.
         */
        public PageInfo getPageInfo(int position) {
            if (pageInfos == null || position >= pageInfos.size()) return null;

            return pageInfos.get(position);
        }

        /**
         * The order of these seven add calls defines the positions. Each PageInfo reads its group
         * name from symbolDataSource as it is constructed.
         */
        public PortfolioPagerAdapter(FragmentManager manager) {
            super(manager);
            pageInfos.add(new PageInfo(E_QuoteItem.Stock_Manage));
            pageInfos.add(new PageInfo(E_QuoteItem.Portfolio_1));
            pageInfos.add(new PageInfo(E_QuoteItem.Portfolio_2));
            pageInfos.add(new PageInfo(E_QuoteItem.Portfolio_3));
            pageInfos.add(new PageInfo(E_QuoteItem.Portfolio_4));
            pageInfos.add(new PageInfo(E_QuoteItem.Portfolio_5));
            pageInfos.add(new PageInfo(E_QuoteItem.Browse_History));
        }

        /**
         * instanceof is false for a null fragment and for the StockMainManageFragment, so only
         * quote pages that were created get their cache cleared. Clearing the cache makes each
         * page reload its list from loadQuotes the next time it needs it.
         */
        public void refreshAllPages() {
            for (PageInfo pageInfo : pageInfos) {
                if (!(pageInfo.fragment instanceof ModeQuoteFragment)) continue;

                ModeQuoteFragment fragment = (ModeQuoteFragment) pageInfo.fragment;
                if (fragment == null) continue;

                fragment.clearCache();
            }
        }

        /**
         * Same as refreshAllPages, but limited to Portfolio_1–5. getItem builds those pages as
         * ModeQuoteFragment, so the cast holds for fragments created there. Pages not created yet
         * have a null fragment and are skipped.
         */
        public void refreshPortfolioPages() {
            for (PageInfo pageInfo : pageInfos) {

                if (E_QuoteItem.Portfolio_1 != pageInfo.item &&
                        E_QuoteItem.Portfolio_2 != pageInfo.item &&
                        E_QuoteItem.Portfolio_3 != pageInfo.item &&
                        E_QuoteItem.Portfolio_4 != pageInfo.item &&
                        E_QuoteItem.Portfolio_5 != pageInfo.item) {
                    continue;
                }

                ModeQuoteFragment fragment = (ModeQuoteFragment) pageInfo.fragment;
                if (fragment == null) continue;

                fragment.clearCache();
            }
        }

        @Override
        public int getCount() {
            return this.pageInfos.size();
        }

        /**
         * Titles are looked up by position, not by PageInfo, so a renamed group shows its new name
         * as soon as the tab strip re-reads titles (see notifyFinish). Example: position 3 gives
         * getCustomGroupName(2). Positions outside 0–6 get the literal fallback title.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            String retTitle = "未定義名稱";

            if (1 == position) retTitle = symbolDataSource.getCustomGroupName(0);
            else if (2 == position) retTitle = symbolDataSource.getCustomGroupName(1);
            else if (3 == position) retTitle = symbolDataSource.getCustomGroupName(2);
            else if (4 == position) retTitle = symbolDataSource.getCustomGroupName(3);
            else if (5 == position) retTitle = symbolDataSource.getCustomGroupName(4);
            else if(6 == position) retTitle = symbolDataSource.getBrowseGroupName();
            else if(0 == position) retTitle = symbolDataSource.getInventoryGroupName();

            return retTitle;
        }

        /**
         * Creates each page only once and keeps it in its PageInfo, so later calls for the same
         * position return the same fragment. The page's order listener is captured at the same
         * moment, which keeps the two paired.
         */
        @Override
        public Fragment getItem(final int position) {

            if (pageInfos.get(position).fragment == null) {

                ModeQuoteFragment.OrderListener orderListener;

                MBkUIFragment fragment;

                if (pageInfos.get(position).item == E_QuoteItem.Stock_Manage) {
                    StockMainManageFragment stockManageFragment = StockMainManageFragment.newInstance();
                    orderListener = stockManageFragment.createQuoteListener();
                    fragment = stockManageFragment;
                }
                else {
                    // The position is given to the child so that the child's later callbacks
                    // (loadQuotes, notifyQuoteList, notifyOrder and so on) carry it back as the
                    // page index used with getPageInfo.
                    ModeQuoteFragment quoteFragment = ModeQuoteFragment.newInstanceAtPage(position);
                    orderListener = quoteFragment.getOrderListener();
                    fragment = quoteFragment;
                }

                pageInfos.get(position).orderListener = orderListener;

                pageInfos.get(position).fragment = fragment;
            }

            return pageInfos.get(position).fragment;
        }

        /**
         * instantiateItem returns the fragment the fragment manager already holds for this
         * position, or calls getItem to create one. Callers can therefore use it to get the live
         * page without knowing whether it exists yet.
         */
        public Fragment instantiatePage(ViewPager container, int position) {
            return (Fragment) instantiateItem(container, position);
        }

        /**
         * Unlike currentItem, this does no bounds check; it relies on the pager never being past
         * the seven pages.
         */
        public PageInfo currentPageInfo() {
            return (this.pageInfos.get(viewPager.getCurrentItem()));
        }

        /**
         * Returns null when the pager position is not covered by pageInfos; otherwise returns the
         * kind of page now shown.
         */
        public E_QuoteItem currentItem() {

            if (pageInfos == null || pageInfos.size() <= viewPager.getCurrentItem()) return null;

            return (pageInfos.get(viewPager.getCurrentItem()).item);
        }

        /**
         * Returns the listener for the live fragment at a position and may create that page as a
         * side effect. If the fragment manager returns the same instance that is stored, the
         * cached listener is reused. Otherwise the new instance is stored and a listener is taken
         * from it: getOrderListener for a quote page, createQuoteListener for the stock-manage
         * page, which are the only two kinds getItem creates. Example: position 0 yields the
         * stock-manage page's createQuoteListener result.
         */
        public ModeQuoteFragment.OrderListener getOrderListener(int position) {
            PageInfo pageInfo = getPageInfo(position);
            if (pageInfo == null) {
                return null;
            }

            ModeQuoteFragment.OrderListener existing = pageInfo.orderListener;
            MBkUIFragment instantiatedFragment = (MBkUIFragment) instantiatePage(viewPager, position);

            if (existing != null && pageInfo.fragment == instantiatedFragment) {
                return existing;
            }

            pageInfo.fragment = instantiatedFragment;
            pageInfo.orderListener = instantiatedFragment instanceof ModeQuoteFragment
                    ? ((ModeQuoteFragment) instantiatedFragment).getOrderListener()
                    : ((StockMainManageFragment) instantiatedFragment).createQuoteListener();
            return pageInfo.orderListener;
        }
    }

    /**
     * Created in initViews. keepScreenOn is called when speech playback starts and allowScreenOff
     * when the mode changes, each only while isSpeechEnabled() is false.
     */
    private ScreenWakeLock wakeLock = null;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * The symbol group file from AppSettings, cast to PortfolioSymbolGroup. It is the single
     * source of group names, group contents and browse history for every page and analytics call
     * here.
     */
    private PortfolioSymbolGroup symbolDataSource;
    private PortfolioPagerAdapter pagerAdapter;
    private PortfolioActionListener actionListener = null;
    /**
     * Set in onAttach from the parent fragment or the activity; when both implement the interface
     * the activity wins because it is assigned second. Cleared in onDetach.
     */
    private PortfolioHost portfolioHost = null;

    /**
     * Handed out by getRefreshListener so other components can clear the custom-group pages'
     * caches without holding a reference to the adapter.
     */
    private PortfolioQuoteFragment.RefreshListener refreshListener = new PortfolioQuoteFragment.RefreshListener() {
        @Override
        public void onRefresh() {
            refreshPortfolioPages();
        }
    };

    /**
     * Page number sent to analytics, computed by nextPageIndex: custom groups report 1–5 and the
     * browse history reports 0.
     */
    int trackedPageIndex = 0;
    /**
     * Group name reused by several notifyQuote* events. It is only reassigned in initViews and
     * notifyQuoteReplace.
     */
    String trackedGroupName = "";

    private wellaBex.ui.dialog.TelOrderSettingDialog numberInputDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_quote_portfolio;
    }


    /**
     * Order matters here. symbolDataSource must be set before the adapter is built because each
     * PageInfo reads group names in its constructor. The pager must have its adapter before
     * setCurrentItem and before the tab strip is bound. The options menu may not exist yet, in
     * which case updateMenuVisibility returns at once and runs again from onCreateOptionsMenu.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        this.wakeLock = new ScreenWakeLock(this.getActivity());

        setHasOptionsMenu(true);

        // AppSettings returns the file under a more general type; this fragment needs the
        // PortfolioSymbolGroup methods, so it casts it.
        this.symbolDataSource = (PortfolioSymbolGroup) AppSettings.getInstance2(this.getActivity()).getSymbolGroupFile();

        this.viewPager = view.findViewById(R.id.viewPager);

        // Only when no adapter exists yet, every non-null child fragment is removed in its own
        // transaction, so the new adapter starts from an empty child fragment manager.
        if (this.pagerAdapter == null) {
            if (getChildFragmentManager().getFragments() != null) {
                for (Fragment item : getChildFragmentManager().getFragments()) {
                    if (!(item != null)) continue;

                    getChildFragmentManager().beginTransaction().remove(item).commit();
                }
            }
            this.pagerAdapter = new PortfolioPagerAdapter(getChildFragmentManager());
        }

        this.viewPager.setAdapter(this.pagerAdapter);

        // Restores the last selected tab from settings and sets currentPageIndex to match, so the
        // analytics call below uses the page that is shown.
        this.currentTabIndex = AppSettings.getInstance2(getContext()).getMode();
        this.currentPageIndex = currentTabIndex - 1;
        // The saved mode is a pager position. Example: 3 shows custom group 2 and sets
        // currentPageIndex to 2; 0 shows the stock-manage page and sets it to -1.
        this.viewPager.setCurrentItem(currentTabIndex);

        this.tabStrip = view.findViewById(R.id.pagerSlidingTabStrip);

        this.tabStrip.setCustomList(StockTabs.getDefaultTitles());

        this.tabStrip.setViewPager(this.viewPager);

        // Starts the five-minute timer after which onDataReady will request quotes again.
        scheduleRefreshReset();

        // Example: currentPageIndex 5 (browse history) gives trackedPageIndex 0 and the
        // browse-history label, and the page argument below becomes "0". currentPageIndex 1 gives
        // 2, the name of custom group 1, and "2".
        trackedPageIndex = nextPageIndex();
        trackedGroupName = pageTitle(trackedPageIndex);
        String modeLabel = quoteModeLabel();
        AnalyticsTracker.trackClickQuotePage("自選股", "頁籤", trackedGroupName,
                currentPageIndex == 5 ? "0" : String.valueOf(currentPageIndex + 1), modeLabel,
                "", "", "", "", "", "", "", true);

        updateMenuVisibility();
    }

    /**
     * Posts resetRunnable to run 300000 ms (5 × 60 × 1000) later. It sets firstLaunch back to 1,
     * so the next onDataReady sends a fresh quote request. The Handler is bound to the calling
     * thread's looper.
     */
    private void scheduleRefreshReset() {
        Handler handler = new Handler();
        handler.removeCallbacks(resetRunnable);
        handler.postDelayed(resetRunnable, 5 * 60 * 1000);
    }

    /**
     * Maps currentPageIndex to the page number used in analytics: 0–4 become 1–5, and 5 (browse
     * history) becomes 0. The stock-manage page's -1 also becomes 0.
     */
    private int nextPageIndex() {
        return currentPageIndex == 5 ? 0 : currentPageIndex + 1;
    }

    /**
     * Only the test against 0 uses pageIndex. For any other value the name comes from
     * currentPageIndex. Example: currentPageIndex 2 gives pageIndex 3 and returns
     * getCustomGroupName(2).
     */
    private String pageTitle(int pageIndex) {
        return pageIndex == 0 ? "瀏覽紀錄" : symbolDataSource.getCustomGroupName(currentPageIndex);
    }

    @Override
    protected void setupListeners(View view) {
        this.tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initChildFragments(FragmentManager manager, View view) {
    }

    /**
     * Scales the tab strip's layout height along the screen's Y axis. The layout params object is
     * changed in place, so no new params need to be set.
     */
    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        int height = ScaledScreenAdapter.getScaledInstance(getContext()).scaleY(tabStrip.getLayoutParams().height);
        tabStrip.getLayoutParams().height = height;
    }

    /**
     * Runs each time data is ready. The quote request is sent only while firstLaunch is 1, which
     * is at first start and after resetRunnable fires. Paging, speech menu state, the page-view
     * event and dev mode are updated every time.
     */
    @Override
    protected void onDataReady() {
        updatePagingEnabled();
        // Cleared right after the request so that repeated data-ready calls within five minutes do
        // not send the request again.
        if(firstLaunch == 1) {
            brokerQuoteService.requestQuotes(getActivity(), "");
            firstLaunch = 0;
        }
        updateSpeechMenuItems();
        trackPageView(this.currentPageIndex);

        brokerQuoteService.setDevMode(AppSettings.getInstance2(getActivity()).isDevMode());
    }

    private void updatePagingEnabled() {
        // Swiping between pages is disabled on the stock manage page and in the list-style quote modes.
        boolean pagingEnabled = !(pagerAdapter != null && pagerAdapter.currentItem().equals(E_QuoteItem.Stock_Manage)
                || ModeQuoteFragment.E_QuoteMode.IWOWGrid == AppSettings.getInstance2(getActivity()).getQuoteMode()
                || ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == AppSettings.getInstance2(getActivity()).getQuoteMode()
                || ModeQuoteFragment.E_QuoteMode.Grid == AppSettings.getInstance2(getContext()).getQuoteMode());
        this.viewPager.setPagingEnabled(pagingEnabled);
    }

    /**
     * Called with currentPageIndex: 0–4 are custom group indexes and anything else is treated as
     * the browse history. The stock-manage page returns early after its own event. The visit event
     * is sent on every call, but the click event only when the position differs from
     * lastTrackedPage. Example: moving from group 1 to group 3 passes 2 and sends a visit with
     * that group's size and items, then a click with page "3".
     */
    private void trackPageView(int position) {
        if (pagerAdapter != null && pagerAdapter.currentItem().equals(E_QuoteItem.Stock_Manage)) {
            AnalyticsTracker.trackVisitInventoryQuote(AppSettings.getInstance2(requireActivity().getApplicationContext()).getStockManageFile());
            return;
        }

        String groupName;
        String groupValue;
        String groupDetail;
        String modeLabel;

        if (position <= 4) {
            groupName = symbolDataSource.getCustomGroupName(position);
            int groupSize = symbolDataSource.getCustomGroup(position).uiGetSymbolGroupSize();
            groupValue = String.valueOf(groupSize);
            // The item string is built only for a non-empty group, because buildGroupItemsJson
            // removes a trailing comma and would fail on an empty builder.
            groupDetail = 0 != groupSize ? buildGroupItemsJson(symbolDataSource.getCustomGroup(position).uiGetJSONObject().optJSONArray("GroupItems"), groupSize) : "";
            modeLabel = quoteModeLabel();
            AnalyticsTracker.trackVisitSelectStock(groupName, groupValue, groupDetail, modeLabel);
            // lastTrackedPage starts at 0, so the first visit to custom group 0 sends no click
            // event.
            if (lastTrackedPage == position) {
                return;
            }
            AnalyticsTracker.trackClickQuotePage("自選股", "頁籤", groupName, String.valueOf(position + 1),
                    modeLabel, "", "", "", "", "", "", "", false);
            lastTrackedPage = position;
            return;
        }

        groupName = symbolDataSource.getBrowseGroupName();
        int groupSize = symbolDataSource.getBrowseGroup().uiGetSymbolGroupSize();
        groupValue = String.valueOf(groupSize);
        groupDetail = 0 != groupSize ? buildGroupItemsJson(symbolDataSource.getBrowseGroup().uiGetJSONObject().optJSONArray("GroupItems"), groupSize) : "";
        modeLabel = quoteModeLabel();
        AnalyticsTracker.trackVisitSelectStock(groupName, groupValue, groupDetail, modeLabel);
        if (lastTrackedPage == position) {
            return;
        }
        AnalyticsTracker.trackClickQuotePage("自選股", "頁籤", groupName, "0", modeLabel,
                "", "", "", "", "", "", "", false);
        lastTrackedPage = position;
    }

    /**
     * Builds one bracketed triple per item and wraps them in braces, e.g. two items give
     * "{[a,b,c],[d,e,f]}". groupSize must be at least 1 for the trailing-comma removal, and must
     * not exceed the array length, because optJSONObject returns null past the end.
     */
    private String buildGroupItemsJson(JSONArray groupItems, int groupSize) {
        ArrayList<String> entries = new ArrayList<>();
        for (int i = 0; i < groupSize; i++) {
            String item = "[" + groupItems.optJSONObject(i).optString("ServiceID") + ","
                    + groupItems.optJSONObject(i).optString("SymbolID") + ","
                    + groupItems.optJSONObject(i).optString("SymbolName") + "]";
            entries.add(item);
        }

        StringBuilder body = new StringBuilder();
        for (String item : entries) {
            body.append(item).append(",");
        }
        // Removes the comma left after the last entry.
        body.deleteCharAt(body.length() - 1);
        return "{" + body + "}";
    }

    /**
     * Analytics category for a tap: type 1 gets the first label, and every other type gets the
     * second.
     */
    private String quoteCategoryName(int categoryType) {
        return categoryType == 1 ? "報價欄位" : "報價資訊";
    }

    /**
     * Turns a grid column index (0–15) into the column label sent with analytics. Unknown indexes
     * give an empty string, which is sent as is.
     */
    private String sortColumnName(int columnType) {
        switch (columnType) {
            case 0:
                return "成交";
            case 1:
                return "漲跌";
            case 2:
                return "漲幅";
            case 3:
                return "單量";
            case 4:
                return "總量";
            case 5:
                return "買價";
            case 6:
                return "賣價";
            case 7:
                return "買量";
            case 8:
                return "賣量";
            case 9:
                return "最高";
            case 10:
                return "最低";
            case 11:
                return "振幅";
            case 12:
                return "開盤";
            case 13:
                return "昨收";
            case 14:
                return "時間";
            case 15:
                return "公告資訊";
            default:
                return "";
        }
    }

    /**
     * Sort state to label for analytics. Only 0, 1, 2, 4 and 5 have labels; 3 and any other value
     * give an empty string.
     */
    private String sortOrderLabel(int sortOrderType) {
        switch (sortOrderType) {
            case 0:
                return "無排序";
            case 1:
                return "升冪";
            case 2:
                return "降冪";
            case 4:
                return "左";
            case 5:
                return "右";
            default:
                return "";
        }
    }

    /**
     * Opened from openStockDetail when the requested page is 1001. Input is limited to 10
     * characters. The confirm and cancel callbacks do nothing here, so the dialog has no effect on
     * this fragment. The new dialog replaces any earlier reference.
     */
    private void showNumberInputDialog() {

        numberInputDialog = new wellaBex.ui.dialog.TelOrderSettingDialog(getActivity(),
                new wellaBex.ui.dialog.TelOrderSettingDialog.InputConfig() {

                    @Override
                    public int getInputType() {
                        return 3;
                    }

                    @Override
                    public int getMaxLength() {
                        return 10;
                    }

                    @Override
                    public String getHint() {
                        return null;
                    }
                },
                new wellaBex.ui.dialog.TelOrderSettingDialog.TelOrderListener() {

                    @Override
                    public void onConfirm(String number) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });

        numberInputDialog.setOrderMode(true);
        numberInputDialog.show();
    }

    @Override
    public void notifyRefresh() {

    }

    /**
     * Does nothing when the hosting activity does not implement PortfolioActionListener. onRefresh
     * reaches the host through this method too.
     */
    public void reloadPortfolio() {
        if (this.actionListener != null) {
            this.actionListener.reloadPortfolio();
        }
    }

    @Override
    public boolean isFiltering() {
        return false;
    }

    /**
     * Only custom-group pages are refreshed. The current page's fragment must already exist, since
     * pageInfo.fragment is used without a null check. Triggered from messageHandler when arg1 is
     * 3.
     */
    private void refreshCurrentQuote() {
        PortfolioQuoteFragment.PageInfo pageInfo = this.pagerAdapter.currentPageInfo();

        if (E_QuoteItem.Portfolio_1 == pageInfo.item ||
                E_QuoteItem.Portfolio_2 == pageInfo.item ||
                E_QuoteItem.Portfolio_3 == pageInfo.item ||
                E_QuoteItem.Portfolio_4 == pageInfo.item ||
                E_QuoteItem.Portfolio_5 == pageInfo.item) {
            pageInfo.fragment.refresh();
        }
    }

    /**
     * Compares the enum's string form. Any mode other than the three named ones, including
     * TendencyMetro, gets the last label.
     */
    private String quoteModeLabel() {
        String quoteMode = AppSettings.getInstance2(getActivity()).getQuoteMode().toString();
        if (quoteMode.equals("IWOWGrid")) {
            return "條列式單欄";
        }
        if (quoteMode.equals("IWOWGridDouble")) {
            return "條列式雙欄";
        }
        if (quoteMode.equals("Grid")) {
            return "舊版單欄";
        }
        return "方塊磚";
    }

    /**
     * Each of these three helpers builds a new list of StockItem from the stored symbols, keeping
     * service id, symbol id and name in that order.
     */
    private ArrayList<StockItem> browseHistorySymbols() {
        ArrayList<StockItem> result = new ArrayList<>();
        for (SymbolObj browser : symbolDataSource.getBrowseSymbols()) {
            result.add(new StockItem(browser.getServiceId(), browser.getSymbolId(), browser.getSymbolName()));
        }
        return result;
    }

    private ArrayList<StockItem> inventorySymbols(boolean futures) {
        ArrayList<StockItem> result = new ArrayList<>();
        SymbolGroup inventory = futures ? symbolDataSource.getDomesticOptionGroup() : symbolDataSource.getStockInventoryGroup();
        for (SymbolGroupItem item : inventory.uiGetSymbolGroupItems()) {
            result.add(new StockItem(item.uiGetServiceID(), item.uiGetSymbolID(), item.uiGetSymbolName()));
        }
        return result;
    }

    private ArrayList<StockItem> portfolioSymbols(int groupIndex) {
        ArrayList<StockItem> result = new ArrayList<>();
        for (SymbolObj symbol : symbolDataSource.getCustomSymbols(groupIndex)) {
            result.add(new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName()));
        }
        return result;
    }

    /**
     * Page kind to symbol list. Stock_Manage has no case and gets an empty list.
     */
    private ArrayList<StockItem> symbolsForItem(E_QuoteItem item) {
        switch (item) {
            case Portfolio_1:
                return portfolioSymbols(0);
            case Portfolio_2:
                return portfolioSymbols(1);
            case Portfolio_3:
                return portfolioSymbols(2);
            case Portfolio_4:
                return portfolioSymbols(3);
            case Portfolio_5:
                return portfolioSymbols(4);
            case Inventory_Stock:
                return inventorySymbols(false);
            case Inventory_Futures:
                return inventorySymbols(true);
            case Browse_History:
                return browseHistorySymbols();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Returns an empty string when the service id is negative, the symbol id is null or empty,
     * requestQueue is not set, or the quote is missing or not ready. Otherwise it returns the
     * quote's text at the index passed to getText.
     */
    private String lookupSymbolName(byte serviceId, String symbolId) {
        if (serviceId < 0 || symbolId == null || symbolId.length() == 0 || this.requestQueue == null) {
            return "";
        }

        com.midero.aBkManager.symbol.SymbolQuote quote = this.requestQueue.getData(serviceId, symbolId);
        if (quote != null && quote.isReady()) {
            return quote.getText(47);
        }

        return "";
    }

    /**
     * Only custom-group pages can be edited; other kinds return before anything starts. The group
     * index goes in the extra so the edit screen opens that group.
     */
    private void openPortfolioEdit(E_QuoteItem item) {
        Intent intent = new Intent(getActivity(), PortfolioEditActivity.class);
        int groupIndex;
        switch (item) {
            case Portfolio_1:
                groupIndex = 0;
                break;
            case Portfolio_2:
                groupIndex = 1;
                break;
            case Portfolio_3:
                groupIndex = 2;
                break;
            case Portfolio_4:
                groupIndex = 3;
                break;
            case Portfolio_5:
                groupIndex = 4;
                break;
            default:
                return;
        }
        intent.putExtra("自選群組別", groupIndex);
        // When nested, the parent fragment starts the activity, so the result (request code 1)
        // reaches the parent's onActivityResult and not this fragment's.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 1);
        } else {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The stock-manage file's stock list is cleared before the edit screen starts. Request code 4
     * is used, and the result is routed through the parent fragment when there is one, as in
     * openPortfolioEdit.
     */
    private void openStockManageEdit() {
        AppSettings.getInstance2(requireContext()).getStockManageFile().clearStockList();
        Intent intent = new Intent(getActivity(), StockManageEditActivity.class);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 4);
        } else {
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Non-group kinds map to group index -1, and that value is still passed to the host. Without a
     * host nothing happens.
     */
    private void addSymbolToGroup(E_QuoteItem item, byte serviceId, String symbolId, String symbolName) {
        int groupIndex;
        switch (item) {
            case Portfolio_1:
                groupIndex = 0;
                break;
            case Portfolio_2:
                groupIndex = 1;
                break;
            case Portfolio_3:
                groupIndex = 2;
                break;
            case Portfolio_4:
                groupIndex = 3;
                break;
            case Portfolio_5:
                groupIndex = 4;
                break;
            default:
                groupIndex = -1;
                break;
        }

        if (this.portfolioHost != null) {
            this.portfolioHost.addSymbolToGroup(serviceId, symbolId, symbolName, groupIndex);
        }
    }

    /**
     * Only custom-group kinds are saved. The cached portfolio data is cleared only when the save
     * reports a change. The cloud upload is attempted in every case; it returns early when
     * uploading is not allowed.
     */
    private void addSymbolsToGroup(E_QuoteItem item, ArrayList<SymbolObj> symbolList) {
        boolean changed = false;
        switch (item) {
            case Portfolio_1:
                changed = this.symbolDataSource.saveCustomSymbols(0, symbolList);
                break;
            case Portfolio_2:
                changed = this.symbolDataSource.saveCustomSymbols(1, symbolList);
                break;
            case Portfolio_3:
                changed = this.symbolDataSource.saveCustomSymbols(2, symbolList);
                break;
            case Portfolio_4:
                changed = this.symbolDataSource.saveCustomSymbols(3, symbolList);
                break;
            case Portfolio_5:
                changed = this.symbolDataSource.saveCustomSymbols(4, symbolList);
                break;
            default:
                break;
        }

        // Skipped when nothing changed, so the cached data is kept.
        if (true == changed) {
            this.symbolDataSource.clearPortfolioData();
        }

        uploadPortfolioToCloud();
    }

    /**
     * page chooses the destination. 1001 opens the number input dialog, 1000 opens MBkTaActivity
     * on the current group, and any other value opens StockOverviewActivity on that tab with the
     * group or browse entry point. The extras are built before that choice, so they are only used
     * in the last case.
     */
    private void openStockDetail(E_QuoteItem item, byte serviceId, String symbolId, int page) {
        Intent intent = new Intent(getActivity(), StockOverviewActivity.class);
        switch (item) {
            case Portfolio_1:
                intent.putExtra("啟始進入點", 1);
                intent.putExtra("自選群組別", 0);
                break;
            case Portfolio_2:
                intent.putExtra("啟始進入點", 1);
                intent.putExtra("自選群組別", 1);
                break;
            case Portfolio_3:
                intent.putExtra("啟始進入點", 1);
                intent.putExtra("自選群組別", 2);
                break;
            case Portfolio_4:
                intent.putExtra("啟始進入點", 1);
                intent.putExtra("自選群組別", 3);
                break;
            case Portfolio_5:
                intent.putExtra("啟始進入點", 1);
                intent.putExtra("自選群組別", 4);
                break;
            case Browse_History:
                intent.putExtra("啟始進入點", 4);
                break;
            default:
                break;
        }
        intent.putExtra("當前商品ServiceID", serviceId);
        intent.putExtra("當前商品SymbolID", symbolId);
        intent.putExtra("移動到指定頁籤", page);

        // The sorted list is read and saved under the tab title before refreshAllPages clears the
        // page caches. When a sorted list exists the entry point is overwritten to 5; otherwise
        // the saved sort group is cleared.
        if (this.pagerAdapter.currentPageInfo().fragment instanceof ModeQuoteFragment) {
            ModeQuoteFragment quoteFragment = (ModeQuoteFragment) this.pagerAdapter.currentPageInfo().fragment;
            ArrayList<StockItem> sortedStockList = quoteFragment.getCachedQuotes();
            if (sortedStockList != null) {
                PortfolioSymbolGroup repository = (PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile();
                String groupName = pagerAdapter.getPageTitle(currentTabIndex).toString();
                repository.saveSortedSymbols(sortedStockList, groupName);

                intent.putExtra("啟始進入點", 5);
            } else {
                PortfolioSymbolGroup repository = (PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile();
                repository.clearSortGroup();
            }
        }

        // Clears every quote page's cache before leaving, so the pages reload when this fragment
        // is shown again.
        refreshAllPages();
        // Example: a tap reporting 1001 only shows the dialog, 1000 starts the chart screen, and 2
        // starts StockOverviewActivity on tab 2.
        if(page == 1001) {
            showNumberInputDialog();
        }
        else if(page == 1000) {
            SymbolGroup currentGroup = null;
            // currentPageIndex 5 is the browse history; 0–4 pick a custom group. If no group is
            // found, nothing is started.
            if (currentPageIndex == 5) {
                currentGroup = symbolDataSource.getBrowseGroup();
            } else {
                currentGroup = symbolDataSource.getCustomGroup(currentPageIndex);
            }
            if (currentGroup == null) return;
            ConfigStore.getInstance(getContext()).setSelectedTab(0);
            SymbolGroupItem groupItem = new SymbolGroupItem(serviceId, symbolId, lookupSymbolName(serviceId, symbolId));
            // Finds the tapped symbol in the group by comparing against an item built from the
            // same ids. When it is not found (-1), the list opens at its first item.
            int index = currentGroup.uiGetSymbolGroupItems().indexOf(groupItem);
            if (index == -1) index = 0;
            Intent xenithIntent = new Intent(getActivity(), MBkTaActivity.class);
            xenithIntent.putExtra("SymbolGroup", currentGroup);
            xenithIntent.putExtra("SymbolGroupIdx", index);
            startActivity(xenithIntent);
        }
        else {
            startActivity(intent);
        }
    }

    /**
     * Replaced in place by onNewsList and read by getBadgeType; stays null until the first news
     * list arrives.
     */
    private ArrayList<FDCNewsItem> newsItems;

    /**
     * Implemented by the parent fragment or the activity. requestRefresh is called when the
     * stock-manage page is selected, addSymbolToGroup when a child adds a symbol, and
     * updateNewsList with the trimmed hot-news list.
     */
    public interface PortfolioHost {

        void requestRefresh();

        void addSymbolToGroup(byte serviceId, String symbolId, String symbolName, int groupIndex);

        void updateNewsList(ArrayList<FDCNewsItem> newsList, HotNewsList hotNewsList);
    }

    public interface PortfolioActionListener {
        void reloadPortfolio();
        void addStockManageData(AddStockManageData data);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte serviceID, String symbolID, int currentPrice) {
        return MenuListBuilder.getInstance().buildMenuItems(serviceID, symbolID, currentPrice);
    }

    /**
     * Keeps the same list object across updates, clearing it and copying the new element
     * references into it.
     */
    @Override
    public void onNewsList(List<FDCNewsItem> newsList) {
        if (newsItems == null) {
            newsItems = new ArrayList<>();
        } else {
            newsItems.clear();
        }
        for (int i = 0; i < newsList.size(); i++) {
            newsItems.add(newsList.get(i));
        }
    }

    private ArrayList<FDCNewsItem> latestNews = new ArrayList<>();

    protected Menu optionsMenu;

    /**
     * Keeps at most the first 10 items, though the loop walks the whole list. The date is rebuilt
     * from the first eight characters of strData, e.g. "12345678" becomes "1234/56/78", so each
     * strData must have at least eight characters. An empty list leaves latestNews as it was and
     * does not call the host. portfolioHost must be set when the list is not empty.
     */
    @Override
    public void onHotNewsList(final HotNewsList hotNews) {

        if (hotNews.items.size() > 0) {
            latestNews.clear();
            for (int i = 0; i < hotNews.items.size(); i++) {
                if (i < 10) {
                    FDCNewsItem item = new FDCNewsItem();
                    item.date = hotNews.items.get(i).strData.substring(0, 4) + "/" +
                            hotNews.items.get(i).strData.substring(4, 6) + "/" + hotNews.items.get(i).strData.substring(6, 8);
                    item.sn = hotNews.items.get(i).strId;
                    item.src = hotNews.items.get(i).strSrc;
                    item.title = hotNews.items.get(i).strTitle;
                    item.ymd = hotNews.items.get(i).strData;
                    item.strTime = hotNews.items.get(i).strTime;
                    item.strStockCode = hotNews.items.get(i).strStockCode;
                    latestNews.add(item);
                }
            }

            // The host receives both the trimmed list and the full hot-news object.
            this.portfolioHost.updateNewsList(latestNews, hotNews);
        }
    }

    /**
     * Attached to the menu item at position 0. While its action view is expanded, the speech, edit
     * and mode items drop to SHOW_AS_ACTION_IF_ROOM; on collapse they return to ALWAYS. Returning
     * true lets the expand or collapse go ahead.
     */
    private MenuItem.OnActionExpandListener menuExpandListener = new MenuItem.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {

            setMenuItemsShowAsAction(true);

            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {

            setMenuItemsShowAsAction(false);

            return true;
        }

        // Returns without effect after onDestroyOptionsMenu has cleared the menu.
        private void setMenuItemsShowAsAction(boolean collapsed) {

            Menu menu = PortfolioQuoteFragment.this.optionsMenu;
            if (menu == null) return;

            if (true == collapsed) {
                menu.findItem(R.id.menu_SpeechClose).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_SpeechPlay).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_SpeechStop).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_Edit).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_GridQuote).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_MetroQuote).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.findItem(R.id.menu_SpeechClose).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_SpeechPlay).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_SpeechStop).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_Edit).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_GridQuote).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_GridDoubleQuote).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_MetroQuote).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                PortfolioQuoteFragment.this.optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    };

    /**
     * Leaves the stock-manage page's menu alone. With voice enabled and a logged-in user, Stop is
     * shown while the page's listener has an active task, otherwise Play. Without both conditions,
     * Close is shown. Stop stays hidden in every case except the active-task case, which returns
     * early.
     */
    protected void updateSpeechMenuItems() {

        if (optionsMenu == null) return;

        if (pagerAdapter.currentItem() == E_QuoteItem.Stock_Manage) return;

        if (true == AppSettings.getInstance2(this.getActivity()).
                getEnvelopeHelper().load().isVoiceOn() &&
                !AppSettings.getInstance2(this.getActivity()).isNotLoggedIn()) {
            // May create the current page as a side effect of getOrderListener.
            ModeQuoteFragment.OrderListener orderListener = pagerAdapter.getOrderListener(currentTabIndex);
            if (orderListener != null ? orderListener.hasActiveTask() : false) {
                optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);
                return;
            } else {
                optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(false);
                optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
            }
        } else {
            optionsMenu.findItem(R.id.menu_SpeechClose).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
        }

        optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
    }

    @Override
    public void notifyFinish() {
        this.tabStrip.updateTabTitles();
    }

    @Override
    public void notifyPageLoad(int page) {

    }

    @Override
    public void notifyPageIndex(int page) {

    }

    /**
     * Pager position (0–6), saved through AppSettings.setMode; currentPageIndex is always kept one
     * lower.
     */
    private int currentTabIndex = 0;

    @Override public int getStatus() {
        return 4;
    }

    @Override public void setCallback(StockGridQuoteFragment.SortState callback) {
    }

    @Override public StockGridQuoteFragment.SortState getCallback() {
        return null;
    }

    @Override public void setQuotes(ArrayList<StockItem> stocks) {
    }

    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return AppSettings.getInstance2(this.getActivity()).getQuoteMode();
    }

    public ModeQuoteFragment.E_QuoteMode currentQuoteMode() {

        return (getQuoteMode());
    }

    @Override public boolean isCompactLayout() {
        return false;
    }

    @Override public int getRequestedIndex() {
        return R.drawable.mbkui_icon_action_bar_add_portfolio2;
    }

    @Override public boolean hasFlag(byte serviceId) {
        return false;
    }

    @Override
    public QuoteColumns getDisplayConfig() {
        return QuoteColumnConfig.getInstance(getActivity()).getUserLayoutQuote();
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * pageIndex is the position each child received from newInstanceAtPage. An unknown position
     * yields an empty list.
     */
    @Override
    public ArrayList<StockItem> loadQuotes(final int pageIndex) {
        PageInfo pageInfo = this.pagerAdapter.getPageInfo(pageIndex);
        if (pageInfo == null) return new ArrayList<>();

        return symbolsForItem(pageInfo.item);
    }

    /**
     * True for custom groups and the stock-manage page; false for both inventory kinds, the browse
     * history and unknown positions.
     */
    @Override
    public boolean isPageLoadedFor(final int pageIndex) {
        PageInfo pageInfo = this.pagerAdapter.getPageInfo(pageIndex);
        if (pageInfo == null) return false;

        return E_QuoteItem.Inventory_Futures != pageInfo.item &&
                E_QuoteItem.Inventory_Stock != pageInfo.item &&
                E_QuoteItem.Browse_History != pageInfo.item;
    }

    @Override
    public boolean isPageReady(int pageIndex) {
        return false;
    }

    @Override
    public boolean hasPendingData(int pageIndex) {
        return false;
    }

    /**
     * priority is used as the page selector of openStockDetail, so 1000 and 1001 take the special
     * paths described there.
     */
    @Override
    public void notifyEvent(int pageIndex,byte serviceId, String symbolId, int priority) {
        PageInfo pageInfo = this.pagerAdapter.getPageInfo(pageIndex);
        if (pageInfo == null) return;

        openStockDetail(pageInfo.item, serviceId, symbolId, priority);
    }

    /**
     * Resets the speech buttons to Play, lets the screen turn off again when isSpeechEnabled() is
     * false, then shows the warning for this mode if TtsSpeaker has text for it.
     */
    @Override
    public void notifyModeChange(int mode) {

        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(true);
            optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(false);
        }

        {
            if (!AppSettings.getInstance2(getActivity()).isSpeechEnabled()) {
                this.wakeLock.allowScreenOff();
            }
        }

        this.showSpeechErrorDialog(mode);
    }

    /**
     * pageIndex is ignored; the page now shown decides which group is edited.
     */
    @Override
    public void notifyRequest(int pageIndex) {

        E_QuoteItem quoteItem = this.pagerAdapter.currentItem();

        this.openPortfolioEdit(quoteItem);
    }

    @Override
    public void notifyOrder(int uiPageNum, StockItem stockItem, int priceIndex, int timeValue, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bs) {

        PageInfo pageInfo = this.pagerAdapter.getPageInfo(uiPageNum);
        if (pageInfo == null) return;

        this.openStockDetail(pageInfo.item, stockItem.serviceId, stockItem.symbolId, priceIndex);
    }

    @Override
    public void notifyItemChange(int uiPageNum, StockItem stockItem, int priceIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bs) {

        this.pagerAdapter.getPageInfo(uiPageNum);
    }

    @Override
    public void notifyDetailOrder(int pageIndex, byte serviceId, String symbolId, String catchString, int dataSize, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bs, String itemName) {
    }

    /**
     * pageIndex here selects the kind of tap: 0 sends an event with the news label and 1 sends one
     * with the stock-name label; other values send nothing. trackedPageIndex is updated inside the
     * argument before pageTitle reads it.
     */
    @Override
    public void notifyItemChange(int pageIndex, StockItem stockItem) {
        String groupName = pageTitle(trackedPageIndex = nextPageIndex());
        if(pageIndex == 0) {
            AnalyticsTracker.trackClickQuotePage("自選股", "報價資訊", groupName, String.valueOf(trackedPageIndex),
                    "方塊磚", "", String.valueOf(stockItem.serviceId), stockItem.symbolId, stockItem.name,
                    "新聞", "", "", false);
        }
        else if(pageIndex == 1) {
            if (trackedPageIndex == 0) {
                AnalyticsTracker.trackClickQuotePage("自選股", "報價資訊", "瀏覽紀錄", String.valueOf(trackedPageIndex),
                        "方塊磚", "", String.valueOf(stockItem.serviceId), stockItem.symbolId, stockItem.name,
                        "股名", "", "", false);
                return;
            }
            AnalyticsTracker.trackClickQuotePage("自選股", "報價資訊", groupName, String.valueOf(trackedPageIndex),
                    "方塊磚", "", String.valueOf(stockItem.serviceId), stockItem.symbolId, stockItem.name,
                    "股名", "", "", false);
        }
    }

    @Override
    public void notifyStatus(int pageIndex, byte serviceId, String symbolId, String symbolName) {

        PageInfo pageInfo = this.pagerAdapter.getPageInfo(pageIndex);
        if (pageInfo == null) return;

        this.addSymbolToGroup(pageInfo.item, serviceId, symbolId, symbolName);
    }

    @Override
    public void onStockChanged(AddStockManageData data) {
        if (this.actionListener != null) {
            this.actionListener.addStockManageData(data);
        }
    }

    /**
     * The notifyQuote* methods below turn grid taps into analytics events. Each recomputes
     * trackedPageIndex but reuses trackedGroupName, which changes only in initViews and
     * notifyQuoteReplace.
     */
    @Override
    public void notifyQuoteUpdate(int type, int lineIndex, StockItem stockItem) {
        String quoteCategoryName = quoteCategoryName(type);
        String modeLabel = quoteModeLabel();
        trackedPageIndex = nextPageIndex();
        AnalyticsTracker.trackClickQuotePage("自選股", quoteCategoryName, trackedGroupName,
                String.valueOf(trackedPageIndex), modeLabel, "", String.valueOf(stockItem.serviceId),
                stockItem.symbolId, stockItem.name, "股名", "", "", false);
    }

    @Override
    public void notifyQuoteInsert(int type, int lineIndex, int columnIndex, int sortOrder, StockItem stockItem) {
        String quoteCategoryName = quoteCategoryName(type);
        String modeLabel = quoteModeLabel();
        String sortOrderLabel = sortOrderLabel(sortOrder);
        String sortColumnName = sortColumnName(columnIndex);
        trackedPageIndex = nextPageIndex();
        AnalyticsTracker.trackClickQuotePage("自選股", quoteCategoryName, trackedGroupName,
                String.valueOf(trackedPageIndex), modeLabel, "", "", "", "", sortColumnName,
                sortOrderLabel, "", false);
    }

    @Override
    public void notifyQuoteShift(int type, int lineIndex, int columnIndex, int sortOrder, StockItem stockItem) {
        String quoteCategoryName = quoteCategoryName(type);
        String modeLabel = quoteModeLabel();
        String sortOrderLabel = sortOrderLabel(sortOrder);
        trackedPageIndex = nextPageIndex();
        AnalyticsTracker.trackClickQuotePage("自選股", quoteCategoryName, trackedGroupName,
                String.valueOf(trackedPageIndex), modeLabel, "", "", "", "", "股名",
                "", sortOrderLabel, false);
    }

    /**
     * The child sends the reordered list of a page. It is converted to SymbolObj (symbol id, name,
     * service id, in the constructor's order) and saved to that page's group.
     */
    @Override
    public void notifyQuoteList(int index, ArrayList<StockItem> stocks) {

        PageInfo pageInfo = this.pagerAdapter.getPageInfo(index);
        if (pageInfo == null) return;


        ArrayList<SymbolObj> symbolList = new ArrayList<>();

        for (StockItem stockItem : stocks) {
            SymbolObj symbolObj = new SymbolObj(stockItem.symbolId, stockItem.name, stockItem.serviceId);
            symbolList.add(symbolObj);
        }

        this.addSymbolsToGroup(pageInfo.item, symbolList);
    }

    /**
     * Unlike the other notifyQuote* events, this one also refreshes trackedGroupName, so the
     * events that follow use the name of the current group.
     */
    @Override
    public void notifyQuoteReplace(int type, int lineIndex, StockItem stockItem) {
        String quoteCategoryName = quoteCategoryName(type);
        String modeLabel = quoteModeLabel();
        trackedGroupName = pageTitle(trackedPageIndex = nextPageIndex());
        AnalyticsTracker.trackClickQuotePage("自選股", quoteCategoryName, trackedGroupName,
                String.valueOf(trackedPageIndex), modeLabel, "", String.valueOf(stockItem.serviceId),
                stockItem.symbolId, stockItem.name, "新聞", "", "", false);
    }

    /**
     * The first parameter is used as the category type, as type is elsewhere.
     */
    @Override
    public void notifyQuoteMove(int index, int lineIndex, int columnIndex, StockItem stockItem) {
        String quoteCategoryName = quoteCategoryName(index);
        String modeLabel = quoteModeLabel();
        String sortColumnName = sortColumnName(columnIndex);
        trackedPageIndex = nextPageIndex();
        AnalyticsTracker.trackClickQuotePage("自選股", quoteCategoryName, trackedGroupName,
                String.valueOf(trackedPageIndex), modeLabel, "", String.valueOf(stockItem.serviceId),
                stockItem.symbolId, stockItem.name, sortColumnName, "", "", false);
    }

    public PortfolioQuoteFragment.RefreshListener getRefreshListener() {
        return this.refreshListener;
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    /**
     * Returns at once when uploading is not allowed. A new MLinkCloudUtils does each upload with
     * triggerUI false. Success is only logged.
     */
    protected void uploadPortfolioToCloud() {
        if (!AppSettings.getInstance2(this.getActivity()).isCanUploadToMoneyLink()) {
            return;
        }

        if (cloudUtils == null) {
            cloudUtils = new MLinkCloudUtils(getActivity());
        }

        MLinkCloudUtils cloudUtils = new MLinkCloudUtils(this.getActivity());

        boolean triggerUI = false;
        cloudUtils.uploadPortfolioContent(new CloudUploadTask.UploadCallback() {
            @Override
            public void onSuccess(ApiResponse resp) {
                DebugLog.info("RD", "上傳成功");
            }

            @Override
            public void onError(int i, String s) {
                DebugLog.info("RD", "上傳失敗: " + s);
                // Error code -6 is only logged; every other error also shows a long toast
                // containing the message and the code while the fragment has an activity.
                Context context = PortfolioQuoteFragment.this.getActivity();
                if (i != -6 && context != null) {
                    Toast.makeText(context, context.getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, s, Integer.toString(i)), 1).show();
                }
            }
        }, triggerUI);
    }

    /**
     * The parent fragment is checked first and the context after, so an activity that implements
     * PortfolioHost replaces a parent fragment that also does.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PortfolioHost) {
            this.portfolioHost = (PortfolioHost) parentFragment;
        }
        if (context instanceof PortfolioActionListener) {
            this.actionListener = (PortfolioActionListener) context;
        }
        if (context instanceof PortfolioHost) {
            this.portfolioHost = (PortfolioHost) context;
        }
    }

    /**
     * Only portfolioHost is cleared here; actionListener keeps its reference.
     */
    @Override
    public void onDetach() {

        super.onDetach();

        this.portfolioHost = null;
    }

    @Override
    public boolean isAttached() {
        return true;
    }

    private void refreshInventoryPage(boolean isForeign) {
        PortfolioQuoteFragment.PageInfo pageInfo = this.pagerAdapter.currentPageInfo();
        boolean isStockPage = !isForeign && (E_QuoteItem.Inventory_Stock == pageInfo.item);
        boolean isForeignPage = isForeign && (E_QuoteItem.Inventory_Futures == pageInfo.item);

        if (isStockPage || isForeignPage) {
            pageInfo.fragment.refresh();
        }
    }

    public void refreshAllPages() {
        if (this.pagerAdapter == null) {
            return;
        }
        this.pagerAdapter.refreshAllPages();
    }

    public void refreshPortfolioPages() {
        if (this.pagerAdapter == null) {
            return;
        }
        this.pagerAdapter.refreshPortfolioPages();
    }

    @Override
    public void notifyQuoteChange(int type, int lineIndex, int columnIndex, StockItem stockItem) {
        String quoteCategoryName = quoteCategoryName(type);
        String modeLabel = quoteModeLabel();
        String sortColumnName = sortColumnName(columnIndex);
        trackedPageIndex = nextPageIndex();
        AnalyticsTracker.trackClickQuotePage("自選股", quoteCategoryName, trackedGroupName,
                String.valueOf(trackedPageIndex), modeLabel, "", String.valueOf(stockItem.serviceId),
                stockItem.symbolId, stockItem.name, sortColumnName, "", "", false);
    }

    /**
     * A speech-data check result shows the warning for missing volume, missing data or bad data. A
     * pass starts playback when a Traditional Chinese voice is listed, and shows the warning
     * otherwise. Other check results are ignored. Results of the edit screens reach this method
     * only when they were started here, which happens when there is no parent fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTION_SPEECH_CHECK_DATA) {
            switch (resultCode) {
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
                case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
                    showSpeechErrorDialog(ACTION_SPEECH_CHECK_DATA);
                    return;
                case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                    if (true == hasTraditionalChineseVoice(data)) {
                        this.startSpeechPlayback();
                        return;
                    }

                    showSpeechErrorDialog(ACTION_SPEECH_CHECK_DATA);
                    return;
                default:
                    return;
            }
        } else if (requestCode == 3 || resultCode == 1 || resultCode == 2) {
            refreshAllPages();
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Returns a count, not a type: the number of unread news items whose symbol equals the stock's
     * symbol id, with read state looked up per service id, symbol and serial number. Example:
     * three matching items with one read give 2. Before any news arrives it returns 0.
     */
    @Override
    public int getBadgeType(StockItem stockItem) {
        int notReadCnt = 0;
        if (newsItems != null) {
            for (int i = 0; i < newsItems.size(); i++) {
                if (newsItems.get(i).getSymbol().equals(stockItem.symbolId) &&
                        !AppSettings.getInstance2(this.getContext()).isNewsRead(stockItem.serviceId,
                                newsItems.get(i).getSymbol(), newsItems.get(i).getSn())) {
                    notReadCnt++;
                }
            }
        }
        return notReadCnt;
    }

    /**
     * The two dialog references are nulled after dismissal, so onOptionsItemSelected builds new
     * dialogs next time. All quote requests are stopped and listeners unregistered afterwards.
     */
    @Override
    protected void onQuoteDisconnected() {

        BottomSheetDialogFragment dialog = quickLoginDialog;
        if (dialog != null) {
            dialog.dismiss();
            quickLoginDialog = null;
        }

        RequestSpeechSettingDialog speechDialog = speechSettingDialog;
        if (speechDialog != null) {
            speechDialog.dismiss();
            speechSettingDialog = null;
        }

        brokerQuoteService.stopAllRequests();

        brokerQuoteService.unregisterListeners();
    }

    /**
     * The four page-specific items are hidden first and then shown again for the current page, so
     * leaving a page hides its items. Exactly one of the four mode items stays visible, chosen by
     * the current mode. On the stock-manage page every item except position 0 is hidden afterwards
     * and only Edit is shown again, which overrides the speech state set just before.
     */
    protected void updateMenuVisibility() {

        if (optionsMenu == null) return;

        optionsMenu.findItem(R.id.menu_RefreshCloud).setVisible(false);
        optionsMenu.findItem(R.id.menu_Edit).setVisible(false);
        optionsMenu.findItem(R.id.menu_SInventory).setVisible(false);
        optionsMenu.findItem(R.id.menu_FInventory).setVisible(false);

        if (this.pagerAdapter == null) return;

        E_QuoteItem quoteItem = this.pagerAdapter.currentItem();

        switch(quoteItem) {
            case Portfolio_1:
            case Portfolio_2:
            case Portfolio_3:
            case Portfolio_4:
            case Portfolio_5:
                optionsMenu.findItem(R.id.menu_Edit).setVisible(true);

                if (AppSettings.getInstance2(this.getActivity()).isPaidVersion(this.getActivity())) {
                    // Found by position, not by id, so this depends on the item order in the menu
                    // resource.
                    MenuItem item= optionsMenu.getItem(1);
                    item.setVisible(true);
                } else {
                    MenuItem item = optionsMenu.getItem(1);
                    item.setVisible(true);
                }

                break;
            case Inventory_Stock:
                optionsMenu.findItem(R.id.menu_SInventory).setVisible(true);
                break;
            case Inventory_Futures:
                optionsMenu.findItem(R.id.menu_FInventory).setVisible(true);
                break;
            default:
                break;
        }

        // Example: in IWOWGrid only the GridDouble item is shown, in IWOWGridDouble only the
        // old-version item, in TendencyMetro only GridQuote, and in any other mode only Metro.
        if (ModeQuoteFragment.E_QuoteMode.IWOWGrid == getQuoteMode()) {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(true);
            optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
        } else if (ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == getQuoteMode()) {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(true);
        } else if(ModeQuoteFragment.E_QuoteMode.TendencyMetro != getQuoteMode()) {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(true);
            optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
        } else {
            optionsMenu.findItem(R.id.menu_GridQuote).setVisible(true);
            optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
            optionsMenu.findItem(R.id.menu_GridQuote_oldVersion).setVisible(false);
        }

        this.updateSpeechMenuItems();

        // Re-attached on every update so the expand listener stays on the first menu item after
        // the menu is inflated again.
        optionsMenu.getItem(0).setOnActionExpandListener(menuExpandListener);

        // currentItem must not be null here; the switch above already depends on that.
        if (quoteItem.equals(E_QuoteItem.Stock_Manage)) {
            for (int i = 0; i < optionsMenu.size(); i++) {
                if (i != 0) {
                    optionsMenu.getItem(i).setVisible(false);
                }
            }
            optionsMenu.findItem(R.id.menu_Edit).setVisible(true);
        }
    }

    MLinkCloudUtils cloudUtils = null;

    @Override
    public void onPause() {
        super.onPause();
        stopSpeechPlayback();
    }

    /**
     * Cancels the active task of the page at currentTabIndex. onPageSelected calls this before it
     * changes that index, so the page being left is the one stopped. May create the page as a side
     * effect of getOrderListener.
     */
    private void stopSpeechPlayback() {
        ModeQuoteFragment.OrderListener orderListener = pagerAdapter.getOrderListener(currentTabIndex);
        if (orderListener != null) {
            orderListener.cancelActiveTask();
        }
    }

    /**
     * These values are both request codes and modes for showSpeechErrorDialog; 1 is used when the
     * speech-data check activity cannot be started.
     */
    private static final int ACTION_SPEECH_SETTINGS = 1;
    private static final int ACTION_SPEECH_CHECK_DATA = 2;

    /**
     * Matches the engine's voice names against the ISO3 form of zh_TW, "zho-TWN", ignoring case.
     * Without the extra in data no voice is found.
     */
    private boolean hasTraditionalChineseVoice(Intent data) {
        final Locale needLocale = Locale.TRADITIONAL_CHINESE;
        ArrayList<String> availableVoice = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
        if (availableVoice == null) return false;
        for (String voiceName : availableVoice) {
            if (voiceName.equalsIgnoreCase(needLocale.getISO3Language() + "-" + needLocale.getISO3Country()))
                return true;
        }
        return false;
    }

    /**
     * Settings supply the speech rate and report type, and both go to the current page's listener.
     * The buttons then switch to Stop. optionsMenu must exist when this runs. Only report types
     * 0–2 send an analytics record; other types start playback without one.
     */
    private void startSpeechPlayback() {
        ModeQuoteFragment.OrderListener orderListener = this.pagerAdapter.getOrderListener(this.currentTabIndex);
        if (orderListener != null) {
            Settings2 settings = AppSettings.getInstance2(this.getActivity()).getEnvelopeHelper().load();
            double minutes = settings.getRateSpeech();
            int reportSelect = settings.getPortfolioSpeechType();
            orderListener.onPriceSelected(minutes, reportSelect);
            this.optionsMenu.findItem(R.id.menu_SpeechPlay).setVisible(false);
            this.optionsMenu.findItem(R.id.menu_SpeechStop).setVisible(true);

            {
                if (!AppSettings.getInstance2(this.getActivity()).isSpeechEnabled()) {
                    this.wakeLock.keepScreenOn();
                }
            }

            switch (reportSelect) {
                case 0: {
                    AlertDialogHelper.send
                            (this.getActivity(), AppSettings.getInstance2(this.getActivity()).getAnalyticsId(),
                                    this.getString(R.string.mbroker_app_name), "愛講", "自選報價,輪播");
                    break;
                }

                case 1: {
                    AlertDialogHelper.send
                            (this.getActivity(), AppSettings.getInstance2(this.getActivity()).getAnalyticsId(),
                                    this.getString(R.string.mbroker_app_name), "愛講", "自選報價,成交播報");
                    break;
                }

                case 2: {
                    AlertDialogHelper.send
                            (this.getActivity(), AppSettings.getInstance2(this.getActivity()).getAnalyticsId(),
                                    this.getString(R.string.mbroker_app_name), "愛講", "自選報價,成交價變動");
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Asks the speech engine named in a string resource to check its voice data; the result
     * arrives in onActivityResult with code 2. If no activity handles the request, the warning for
     * mode 1 is shown, and it offers to open the store.
     */
    private void checkTtsData() {
        try {
            Intent checkData = new Intent();
            checkData.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            checkData.setPackage(this.getString(R.string.mbkui_string_google_tts_package_name));
            this.startActivityForResult(checkData, ACTION_SPEECH_CHECK_DATA);
        } catch (ActivityNotFoundException e) {
            showSpeechErrorDialog(ACTION_SPEECH_SETTINGS);
        }
    }

    /**
     * An empty text means the mode has nothing to report and no dialog is shown. Only modes 1 and
     * 2 get a Cancel button and a Confirm action.
     */
    private void showSpeechErrorDialog(int needInstallMode) {
        String warning = TtsSpeaker.getEngineErrorText(needInstallMode);
        if (warning.isEmpty())
            return;

        WarnDialog dialog = new WarnDialog(this.getActivity(), new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                // Tries the store app link first and falls back to the web link when no activity
                // can handle it.
                if (needInstallMode == ACTION_SPEECH_SETTINGS || needInstallMode == ACTION_SPEECH_CHECK_DATA) {
                    final String packageName = PortfolioQuoteFragment.this.getString(R.string.mbkui_string_google_tts_package_name);
                    try {
                        PortfolioQuoteFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PortfolioQuoteFragment.this.getString(R.string.mbkui_string_google_play_market_url) + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        PortfolioQuoteFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PortfolioQuoteFragment.this.getString(R.string.mbkui_string_google_play_http_url) + packageName)));
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.setContent(warning);
        dialog.setConfirmText(this.getString(R.string.mbkui_string_ok));
        if (needInstallMode == ACTION_SPEECH_SETTINGS || needInstallMode == ACTION_SPEECH_CHECK_DATA) {
            dialog.setCancelText(this.getString(R.string.mbkui_string_cancel));
        }
        dialog.setHeadingText(this.getString(R.string.mbroker_app_name));
        dialog.show();
    }

    @Override
    public boolean isServerMode() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void notifyStockChange(String title, String message) {

    }

    @Override
    public void onRefresh() {
        reloadPortfolio();
    }

    /**
     * 1 means quotes should be requested at the next onDataReady; resetRunnable sets it back to 1.
     */
    private int firstLaunch = 1;

    private int currentPageIndex = 0;
    /**
     * Last position for which trackPageView sent a click event, so returning to the same page does
     * not repeat it.
     */
    private int lastTrackedPage = 0;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // The pager already reports the new page, so updateMenuVisibility reads the new item.
        // stopSpeechPlayback runs before currentTabIndex changes, so it stops the page being left.
        // Selecting the stock-manage page asks the host to refresh, so portfolioHost must be set
        // then.
        @Override
        public void onPageSelected(final int index) {

            updateMenuVisibility();

            stopSpeechPlayback();

            currentTabIndex = index;
            currentPageIndex = (index - 1);

            if (PortfolioQuoteFragment.this.pagerAdapter != null) {
                if (PortfolioQuoteFragment.this.pagerAdapter.currentItem().equals(E_QuoteItem.Stock_Manage)) {
                    portfolioHost.requestRefresh();
                }
            }

            trackPageView(currentPageIndex);

            // Saved so initViews can reopen this position next time.
            AppSettings.getInstance2(getContext()).setMode(index);

            updatePagingEnabled();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The menu is stored before updateMenuVisibility, because every menu helper returns early
     * while optionsMenu is null.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.mbkui_menu_fragment_quote_portfolio, menu);

        optionsMenu = menu;

        updateMenuVisibility();
    }

    /**
     * The mode items return early after their own tracking and skip the super call; all other
     * items fall through to super and are tracked there. The raw ids 0 and 1 are compared directly
     * and produce only analytics events here.
     */
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemID = item.getItemId();
        int trackedIndex = nextPageIndex();
        String modeLabel = quoteModeLabel();

        String groupName = "";
        String modeName = "";

        if (R.id.menu_GridQuote == itemID || R.id.menu_GridDoubleQuote == itemID
                || R.id.menu_MetroQuote == itemID || R.id.menu_GridQuote_oldVersion == itemID) {
            // Captured before toggleQuoteMode, so the event records the mode being left.
            modeName = quoteModeLabel();
            AppSettings.getInstance2(this.getActivity()).toggleQuoteMode();
            this.updateMenuVisibility();
            refresh();
            groupName = "報價模式切換";
            trackQuoteEvent(trackedIndex, modeName, groupName);

            SensorsDataAutoTrackHelper.trackMenuItem(this, item);

            return (true);
        } else if (R.id.menu_Edit == itemID) {

            E_QuoteItem quoteItem = this.pagerAdapter.currentItem();

            if (quoteItem.equals(E_QuoteItem.Stock_Manage)) {
                openStockManageEdit();
                groupName = "編輯庫存管理";
            } else {
                openPortfolioEdit(quoteItem);
                groupName = "編輯自選股";
            }

            trackQuoteEvent(trackedIndex, modeLabel, groupName);

            SensorsDataAutoTrackHelper.trackMenuItem(this, item);

            return (true);
        } else if (R.id.menu_SpeechClose == itemID) {
            groupName = "語音播報";

            trackQuoteEvent(trackedIndex, modeLabel, groupName);

            // A user who is not logged in gets the quick-login sheet; otherwise the speech
            // settings dialog opens. Each dialog is built once and reused until
            // onQuoteDisconnected clears it.
            if (true == AppSettings.getInstance2(this.getActivity()).isNotLoggedIn()) {
                if (quickLoginDialog == null) {
                    quickLoginDialog = new QuickLoginBottomSheetDialog(getActivity(), false, false);
                }
                quickLoginDialog.show(getFragmentManager(), "Dialog");
            } else {
                if (speechSettingDialog == null) {
                    speechSettingDialog = new RequestSpeechSettingDialog(getActivity(), speechDialogCallback);
                }
                speechSettingDialog.show();
            }
        } else if (R.id.menu_SpeechPlay == itemID) {
            groupName = "語音播報";

            trackQuoteEvent(trackedIndex, modeLabel, groupName);

            this.checkTtsData();
        } else if (R.id.menu_SpeechStop == itemID) {
            groupName = "語音播報";

            trackQuoteEvent(trackedIndex, modeLabel, groupName);

            this.stopSpeechPlayback();
        } else if (0 == itemID) {
            groupName = "搜尋";

            trackQuoteEvent(trackedIndex, modeLabel, groupName);
        } else if (1 == itemID) {
            groupName = "商圈";

            trackQuoteEvent(trackedIndex, modeLabel, groupName);
        }

        boolean retValue = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);

        return (retValue);
    }

    /**
     * Page 0 is reported with the browse-history label; any other value uses the name of custom
     * group currentPageIndex.
     */
    private void trackQuoteEvent(int pageIndex, String modeName, String groupName) {
        if (pageIndex == 0) {
            AnalyticsTracker.trackClickQuotePage("自選股", "導覽列", "瀏覽紀錄", String.valueOf(pageIndex), modeName, groupName, "", "", "", "", "", "", false);
            return;
        }

        AnalyticsTracker.trackClickQuotePage("自選股", "導覽列", symbolDataSource.getCustomGroupName(currentPageIndex), String.valueOf(pageIndex), modeName, groupName, "", "", "", "", "", "", false);
    }

    /**
     * Clearing the menu makes updateMenuVisibility, updateSpeechMenuItems and the expand listener
     * return without touching it.
     */
    @Override public void onDestroyOptionsMenu() {

        optionsMenu = null;
    }

    private QuickLoginBottomSheetDialog quickLoginDialog = null;

    private RequestSpeechSettingDialog speechSettingDialog = null;

    private RequestSpeechSettingDialog.SpeechSettingListener speechDialogCallback =
            new RequestSpeechSettingDialog.SpeechSettingListener() {

        @Override public void onConfirm() {

            Intent intent = new Intent(PortfolioQuoteFragment.this.getActivity(), SpeechSettingActivity.class);

            PortfolioQuoteFragment.this.startActivity(intent);
        }
    };

    /**
     * Handles only message code 6005. arg1 3 refreshes the current custom-group page, 2 the
     * futures inventory page, and any other value the stock inventory page. Each refresh happens
     * only when that kind of page is shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 6005:

                    int actionType = msg.arg1;

                    if (3 == actionType) {

                        refreshCurrentQuote();

                    } else {

                        refreshInventoryPage(2 == actionType);
                    }

                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Posted by scheduleRefreshReset; re-arms the quote request in onDataReady.
     */
    private Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {

            firstLaunch = 1;
        }
    };

    // The grid pages ask for a row's icon under other names; it is the same unread-news badge.
    @Override
    public int getRowIconIndex(StockItem stockItem) {
        return getBadgeType(stockItem);
    }

    @Override
    public int getIconResId(StockItem stockItem) {
        return getBadgeType(stockItem);
    }
}
