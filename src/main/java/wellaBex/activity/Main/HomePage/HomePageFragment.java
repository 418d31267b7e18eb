/*
 * Shows the home page: a horizontal top menu of shortcut items above two buttons, TW and USA, that
 * swap a child page into fl_content. The chosen market is stored as trade slot 0 (TW) or 1 (USA)
 * in AppSettings and read back in initViews, so the page reopens on the last chosen market. Child
 * pages report symbol taps, tab requests and empty data through callbacks. This fragment passes
 * those on to the HomePageListener it finds in onAttach. The top menu is built in onDataReady from
 * the item list in MenuActionTracker.
 */
package wellaBex.activity.Main.HomePage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AnalyticsTracker;
import app.AppSettings;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.topmenu.MenuActionTracker;
import app.topmenu.TopMenuAdapter;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class HomePageFragment extends MBkUIFragment implements View.OnClickListener, HomePageTWFragment.TwPageListener, HomePageUSAFragment.HomePageCallback {
    private ImageView leftArrow;
    private ImageView rightArrow;
    private Button twButton;
    private Button usaButton;
    private FrameLayout flContent;

    public interface HomePageHost {
    }

    public interface HomePageListener {
        void onTabSelected(int tabFlag);

        void onSymbolChosen(byte type, String code, String name, String currency, ArrayList<SymbolObj> symbolList);

        void onRefreshRequested();
    }

    private HomePageHost host;
    private HomePageListener listener;

    private RecyclerView topMenuList;
    private ScaledScreenAdapter quoteHelper = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Starts empty and is replaced in initMenu by the list from MenuActionTracker. The click
     * handler uses the adapter's item id as an index into this list.
     */
    private ArrayList<MenuActionTracker.TopMenuItem> symbolList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_home_page;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        topMenuList = rootView.findViewById(R.id.rvCustomTopMenu);
        leftArrow = rootView.findViewById(R.id.ivTopMenuLeft);
        rightArrow = rootView.findViewById(R.id.ivTopMenuRight);
        twButton = rootView.findViewById(R.id.btnTW);
        usaButton = rootView.findViewById(R.id.btnUSA);
        flContent = rootView.findViewById(R.id.fl_content);

        // This TW selection is overridden at once by selectMarket below, which sets both buttons
        // from the stored slot.
        twButton.setSelected(true);
        // Any slot other than 0 opens the USA page, not just 1.
        boolean isTw = AppSettings.getInstance(getContext()).getTradeSlot() == 0;
        selectMarket(isTw);
    }
    private void selectMarket(boolean isTWSelected) {
        twButton.setSelected(isTWSelected);
        // The selected button gets the dialog-title colour and the other one white, so only one
        // tab looks active.
        twButton.setTextColor(isTWSelected ? getResources().getColor(R.color.mbkapp_color_dialog_purchase_title) : getResources().getColor(R.color.white));
        usaButton.setSelected(!isTWSelected);
        usaButton.setTextColor(!isTWSelected ? getResources().getColor(R.color.mbkapp_color_dialog_purchase_title) : getResources().getColor(R.color.white));
        // A new child instance is created on every call, so switching markets rebuilds the child
        // page from scratch.
        replaceContent(isTWSelected ? new HomePageTWFragment() : new HomePageUSAFragment());
    }

    private void replaceContent(Fragment f) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever child is in fl_content. commit() is asynchronous, so the new
        // child attaches after this method returns.
        ft.replace(R.id.fl_content, f, f.toString());
        ft.commit();
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        twButton.setOnClickListener(this);
        usaButton.setOnClickListener(this);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // The scaled adapter is kept in a field because initMenu hands it to TopMenuAdapter later.
        // That only works if applyTheme runs before onPageStart.
        quoteHelper = ScaledScreenAdapter.getScaledInstance(getContext());
        // Only the top menu strip, its arrows, the tab row and the two buttons are scaled here.
        // The TW child page scales its own views in its own applyTheme.
        quoteHelper.adaptView(rootView.findViewById(R.id.rlTopMenu));
        quoteHelper.adaptView(topMenuList);
        quoteHelper.adaptView(leftArrow);
        quoteHelper.adaptView(rightArrow);
        quoteHelper.adaptView(rootView.findViewById(R.id.ll_tab));
        quoteHelper.adaptButton(twButton);
        quoteHelper.adaptButton(usaButton);
    }

    @Override
    protected void onDataReady() {
        initMenu();
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    private final TopMenuAdapter.OnMenuClickListener menuClickListener = new TopMenuAdapter.OnMenuClickListener() {
        @Override
        public void onItemClick(int id, int flag) {
            // The count is not incremented once the matching entry in MenuActionTracker.menuList
            // reaches Integer.MAX_VALUE, so it never wraps to a negative value.
            if (MenuActionTracker.menuList.get(id).clickCount != Integer.MAX_VALUE)
                symbolList.get(id).clickCount++;
            // Logs the item's title and its count after the increment above.
            Log.e("RDTEST", String.format("上方選單 %s 點擊：%d", symbolList.get(id).title, symbolList.get(id).clickCount));

            // Reports the tapped item's title to analytics under a fixed category string.
            AnalyticsTracker.trackSidebarClick(symbolList.get(id).title, "大盤捷徑");
            // The flag comes from the adapter and goes to contentListener, which onAttach(Context)
            // sets and onDetach clears.
            contentListener.onTabSelected(flag);
        }
    };

    private void initMenu() {
        // 上方選單
        symbolList = MenuActionTracker.getInstance(getContext()).getMenuList();
        layoutManager = new LinearLayoutManager(getActivity());
        TopMenuAdapter quoteAdapter = new TopMenuAdapter(getActivity(), quoteHelper, symbolList);
        // The list scrolls horizontally, which is the direction the left and right arrows track.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        quoteAdapter.setOnMenuClickListener(menuClickListener);

        // The scroll listener reads layoutManager, which is assigned above before any scroll can
        // happen.
        topMenuList.addOnScrollListener(scrollListener);
        topMenuList.setLayoutManager(layoutManager);
        topMenuList.setAdapter(quoteAdapter);
        topMenuList.requestFocus();
    }

    // 根據屬下Item位置，調整左右箭號顯示
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with 8 items and items 0 to 4 visible, first is 0 and last is 4, so the
            // left arrow hides and the right one shows. Scrolled to items 3 to 7, the reverse
            // happens.
            int around = layoutManager.findFirstVisibleItemPosition();
            int index = layoutManager.findLastVisibleItemPosition();
            int count = layoutManager.getItemCount();

            if (around == 0)
                leftArrow.setVisibility(View.INVISIBLE);
            else
                leftArrow.setVisibility(View.VISIBLE);

            if (index == count - 1)
                rightArrow.setVisibility(View.INVISIBLE);
            else
                rightArrow.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onSymbolChosen(byte type, String symbol, String symbolName, String marketName, ArrayList<SymbolObj> symbolList) {
        // listener is null when neither the parent fragment nor the activity implements
        // HomePageListener, and the tap is then dropped.
        if (listener != null) {
            listener.onSymbolChosen(type, symbol, symbolName, marketName, symbolList);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent is checked first and the activity second. When both implement an interface,
        // the activity's assignment wins.
        Fragment parent = getParentFragment();
        if (parent instanceof HomePageHost) {
            this.host = (HomePageHost) parent;
        }
        if (parent instanceof HomePageListener) {
            this.listener = (HomePageListener) parent;
        }
        if (activity instanceof HomePageHost) {
            this.host = (HomePageHost) activity;
        }
        if (activity instanceof HomePageListener) {
            this.listener = (HomePageListener) activity;
        }
    }

    @Override
    public void onTabSelected(int tabFlag) {
        if (listener != null)
            listener.onTabSelected(tabFlag);
    }

    @Override
    public void onNoDataAvailable() {
        if (listener != null)
            listener.onRefreshRequested();
    }

    /**
     * Kept apart from listener: only onAttach(Context) sets it, and only the top menu click
     * handler reads it.
     */
    private HomePageListener contentListener = null;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        Fragment parent = getParentFragment();

        if (parent instanceof HomePageListener) {
            this.contentListener = (HomePageListener) parent;
        }
        if (ctx instanceof HomePageListener) {
            this.contentListener = (HomePageListener) ctx;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // setupListeners registers only the two buttons with this listener. A view matching
        // neither is still tracked below.
        if (v.getId() == twButton.getId()) {
            selectMarket(true);
            // The slot is saved after the page switch, so initViews restores this market the next
            // time the page is built.
            AppSettings.getInstance(getContext()).setTradeSlot(0);
        } else if (v.getId() == usaButton.getId()) {
            selectMarket(false);
            AppSettings.getInstance(getContext()).setTradeSlot(1);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.contentListener = null;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are told apart by comparing their title text with string resources. Any other
        // item is only passed to super and tracked.
        if (item.getTitle().equals(getString(R.string.mbkui_string_search))) {
            AnalyticsTracker.trackBrowseHome("導覽列", "導覽列", "",
                    "", "", "搜尋");
        } else if (item.getTitle().equals(getString(R.string.mbkapp_string_action_bar_FlowerAi))) {
            AnalyticsTracker.trackBrowseHome("導覽列", "導覽列", "",
                    "", "", "商圈");
        }
        // super runs before tracking, and its result is returned unchanged.
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    // The US page reports its symbol taps and industry tabs under its own names; they go the same
    // way as the TW page's.
    @Override
    public void openStockDetail(byte symbolType, String symbol, String symbolName, String marketName, ArrayList<SymbolObj> symbolList) {
        onSymbolChosen(symbolType, symbol, symbolName, marketName, symbolList);
    }

    @Override
    public void onIndustryTabSelected(int index) {
        onTabSelected(index);
    }
}
