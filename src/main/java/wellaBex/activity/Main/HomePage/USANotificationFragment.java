/*
 * Shows four tabs of US stock groups on the home page, or an image in their place, depending on
 * the date and signature status read in initViews. When the content is visible, onDataReady starts
 * a chain that requests one symbol group per entry of tabCodes. Each result arriving in
 * onFluctuation is stored under the current request position before the next request goes out, and
 * notifyFinish advances without storing. Once the chain passes the last code, a ModeQuoteFragment
 * is placed in fl_content and pulls its rows through loadQuotes for selectedTab. Tapping a row
 * saves that tab's US symbols to the portfolio symbol-group file and opens StockOverviewActivity.
 */
package wellaBex.activity.Main.HomePage;

import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.WarnNewDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.QuoteColumnConfig;
import app.fdc.data.FluctuationParser;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;

public class USANotificationFragment extends MBkUIFragment
        implements View.OnClickListener, ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback {

    /**
     * Implemented by the parent fragment or activity, found in onAttach. It receives selectedTab
     * when the more button or the notification image is tapped.
     */
    public interface TabSwitchListener {
        void onMoreClicked(int tabIndex);
    }

    private TextView techTab;
    private TextView financeTab;
    private TextView chineseTab;
    private TextView adrTab;
    /**
     * Set to tabCodes.length (4) in initViews and 0 before that, so loadNextSymbolGroup returns at
     * once if it is called earlier.
     */
    private int tabCount;
    /**
     * Key into symbolGroups that is read by loadQuotes, notifyEvent and notifyOrder. It starts at
     * 0, the technology tab.
     */
    private int selectedTab = 0;

    private View titleBar = null;
    private ImageView titleImage = null;
    private ImageView moreButton = null;
    private ImageView infoButton = null;
    private ImageView notificationImage = null;
    /**
     * Decided in initViews, and gates onDataReady so that no requests are made while the
     * notification image is shown.
     */
    private boolean isContentVisible = false;

    /**
     * Maps a request position to its parser. Because position N requests tabCodes[N], the key
     * selectedTab reads the group for that tab. A position whose request ended through
     * notifyFinish has no entry.
     */
    private final HashMap<Integer, FluctuationParser> symbolGroups = new HashMap<>();
    /**
     * The order must match the tab indexes used in onClick (0 technology, 1 finance, 2 Chinese
     * concept, 3 ADR), since requestIndex stores and selectedTab reads with the same key.
     */
    private final String[] tabCodes = new String[]{"3986", "3985", "3984", "3983"};
    /**
     * Position in the request chain, from 0 up to tabCount. It equals tabCount once the chain has
     * ended.
     */
    private int requestIndex = 0;

    private TabSwitchListener parentListener = null;

    @Override
    protected void onDataReady() {
        if (true == isContentVisible) {
            // Restarts the chain from position 0. Earlier entries in symbolGroups are not removed
            // but are overwritten as new results arrive.
            homePageHelper.resetState();
            requestIndex = 0;
            homePageHelper.requestSymbolGroup(tabCodes[0]);
        }
    }

    @Override
    public void onFluctuation(FluctuationParser parser) {
        // For example, the first result is stored under key 0, and loadNextSymbolGroup moves to 1
        // and requests tabCodes[1]. The fourth result is stored under key 3, and the move to 4
        // equals tabCount, which ends the chain and shows the quote fragment.
        symbolGroups.put(requestIndex, parser);
        loadNextSymbolGroup();
    }

    @Override
    public void notifyFinish() {
        loadNextSymbolGroup();
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_usa_notification;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        titleBar = v.findViewById(R.id.TitleBar_USA_Notification);
        moreButton = titleBar.findViewById(R.id.image_more);
        infoButton = titleBar.findViewById(R.id.image_dialog_info);

        titleImage = titleBar.findViewById(R.id.image_title);
        titleImage.setImageResource(R.drawable.mbkapp_home_page_title_usa_notification);

        techTab = v.findViewById(R.id.tvTechnologyLeaderTitle);
        financeTab = v.findViewById(R.id.tvFinancialFocusTitle);
        chineseTab = v.findViewById(R.id.tvChineseConceptTitle);
        adrTab = v.findViewById(R.id.tvTWADRTitle);
        tabCount = this.tabCodes.length;

        // 依日期與設定狀態決定顯示通知圖或報價內容
        notificationImage = v.findViewById(R.id.ivUSANotification);
        // Formatting as yyyyMMdd in GMT+08 and parsing to int makes a later day compare as a
        // larger integer against getMinVersionDate.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String currentDate = simpleDateFormat.format(new Date());
        int currentDateInt = Integer.parseInt(currentDate);
        int yearDate = AppSettings.getInstance2(getContext()).getMinVersionDate();
        boolean isSignatureDone = AppSettings.getInstance2(getContext()).isSignatureStatus();

        // The image replaces the title row and the content only when today is strictly after the
        // stored date and the signature status is false. On the stored day itself, the content is
        // shown.
        if ((currentDateInt > yearDate) && (!isSignatureDone)) {
            notificationImage.setVisibility(View.VISIBLE);
            v.findViewById(R.id.ll_title).setVisibility(View.GONE);
            v.findViewById(R.id.fl_content).setVisibility(View.GONE);

            isContentVisible = false;
        }
        else {
            notificationImage.setVisibility(View.GONE);
            v.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
            v.findViewById(R.id.fl_content).setVisibility(View.VISIBLE);

            isContentVisible = true;
        }
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View v) {
    }

    @Override
    protected void setupListeners(View v) {
        moreButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        techTab.setOnClickListener(this);
        financeTab.setOnClickListener(this);
        chineseTab.setOnClickListener(this);
        adrTab.setOnClickListener(this);
        notificationImage.setOnClickListener(this);
    }

    @Override
    protected void applyTheme(View v, ScreenAdapter screenAdapter) {
        // The screenAdapter parameter is ignored, and views are scaled by an adapter built from
        // the context.
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptView(titleBar);
        adapter.adaptView(titleImage);
        adapter.adaptView(moreButton);
        adapter.adaptView(infoButton);
        adapter.adaptTextView(techTab);
        adapter.adaptTextView(financeTab);
        adapter.adaptTextView(chineseTab);
        adapter.adaptTextView(adrTab);

        // 報價內容
        adapter.adaptView(v.findViewById(R.id.fl_content));

        // 通知圖示
        adapter.adaptView(notificationImage);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == moreButton.getId() || viewId == notificationImage.getId()) {
            // Hands the current tab index to the listener found in onAttach, so the receiver can
            // open the matching tab.
            parentListener.onMoreClicked(this.selectedTab);
        } else if (viewId == infoButton.getId()) {
            String title = "美股焦點";
            String content = "帶你聚焦美股快速一覽橫跨科技龍頭、財報、中概股及ADR的重點標的。";
            showInfoDialog(title, content);
        } else if (viewId == techTab.getId()) {
            this.selectTab(0);
        } else if (viewId == financeTab.getId()) {
            this.selectTab(1);
        } else if (viewId == chineseTab.getId()) {
            this.selectTab(2);
        } else if (viewId == adrTab.getId()) {
            this.selectTab(3);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected final void showInfoDialog(String header, String content) {
        WarnNewDialog dialog = new WarnNewDialog(
                getContext(),
                new WarnNewDialog.WarnNewDialogListener() {
                    @Override
                    public void onConfirm() {
                    }
                    @Override
                    public void onCancel() {
                    }
                }, true);
        dialog.setHeadingText(header);
        dialog.setContent(content);
        dialog.setConfirmText(getString(R.string.mbkui_string_fragment_ta_setting_warn_ok));
        dialog.show();
    }


    /**
     * Highlights the chosen tab and gives the other three the base colour, then, once the request
     * chain has ended, rebuilds the quote
     * fragment so loadQuotes reads the new selectedTab. An index outside 0..3 changes no colours
     * but still rebuilds.
     */
    private void selectTab(int idx) {
        this.selectedTab = idx;
        if (idx == 0) {
            this.techTab.setBackgroundColor(Color.parseColor("#6B86BC"));
            this.financeTab.setBackgroundColor(Color.parseColor("#283040"));
            this.chineseTab.setBackgroundColor(Color.parseColor("#283040"));
            this.adrTab.setBackgroundColor(Color.parseColor("#283040"));
        } else if (idx == 1) {
            this.techTab.setBackgroundColor(Color.parseColor("#283040"));
            this.financeTab.setBackgroundColor(Color.parseColor("#6B86BC"));
            this.chineseTab.setBackgroundColor(Color.parseColor("#283040"));
            this.adrTab.setBackgroundColor(Color.parseColor("#283040"));
        } else if (idx == 2) {
            this.techTab.setBackgroundColor(Color.parseColor("#283040"));
            this.financeTab.setBackgroundColor(Color.parseColor("#283040"));
            this.chineseTab.setBackgroundColor(Color.parseColor("#6B86BC"));
            this.adrTab.setBackgroundColor(Color.parseColor("#283040"));
        } else if (idx == 3) {
            this.techTab.setBackgroundColor(Color.parseColor("#283040"));
            this.financeTab.setBackgroundColor(Color.parseColor("#283040"));
            this.chineseTab.setBackgroundColor(Color.parseColor("#283040"));
            this.adrTab.setBackgroundColor(Color.parseColor("#6B86BC"));
        }
        if (requestIndex >= tabCount) {
            this.showQuoteFragment();
        }
    }

    private void loadNextSymbolGroup() {
        // After the last code the chain has ended: the shown quote fragment's load (notifyFinish) moves nothing.
        if (requestIndex >= tabCount) return;
        requestIndex++;
        // With four codes, requests go out for positions 0 through 3, and the step from 3 to 4
        // ends the chain. If no group was stored, no quote fragment is placed and fl_content keeps
        // what it held.
        if (requestIndex == tabCount) {
            if (symbolGroups.size() > 0) {
                showQuoteFragment();
            }
        } else {
            homePageHelper.requestSymbolGroup(tabCodes[requestIndex]);
        }
    }

    // ❗❗❗ Begin - QuoteDataSource Area ❗❗❗
    private void showQuoteFragment() {
        // Every call creates a new ModeQuoteFragment and replaces whatever occupies fl_content,
        // tagging it with its own toString.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        Fragment quoteFragment = ModeQuoteFragment.newInstance();
        trans.replace(R.id.fl_content, quoteFragment, quoteFragment.toString());
        trans.commit();
    }

    /**
     * Among the overrides from here to notifyStockChange, only getDisplayConfig, loadQuotes,
     * notifyEvent and notifyOrder do more than return a constant or nothing.
     */
    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public void notifyPageIndex(int tabIndex) {
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte serviceID, String symbolID, int itemDecoration) {
        return null;
    }

    @Override
    public QuoteColumns getDisplayConfig() {
        // The quote fragment's columns come from the shared simple layout in QuoteColumnConfig.
        return QuoteColumnConfig.getInstance(getActivity()).getLayoutSimple();
    }

    @Override
    public StockGridQuoteFragment.SortState getCallback() {
        return null;
    }

    @Override
    public int getRequestedIndex() {
        return -1;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public boolean isPageReady(int index) {
        return false;
    }

    @Override
    public boolean isFiltering() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState callback) {
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public ArrayList<StockItem> loadQuotes(int requestId) {
        if (symbolGroups == null) {
            return new ArrayList<>();
        }

        ArrayList<StockItem> quoteList = new ArrayList<>();
        // A tab whose request stored no parser, or a call made before any result arrived, yields
        // an empty list.
        if (symbolGroups.get(selectedTab) == null) {
            return new ArrayList<>();
        }

        ArrayList<FluctuationParser.FluctuationEntry> entries = symbolGroups.get(selectedTab).parseEntries();
        for (int i = 0; i < entries.size(); i++) {
            int marketType = -1;
            if (TextUtils.equals(entries.get(i).label, "US")) {
                marketType = 21;
            }
            if (-1 != marketType) {
                quoteList.add(new StockItem((byte) marketType, entries.get(i).code, entries.get(i).value));
            }
        }

        return quoteList;
    }

    @Override
    public boolean isCompactLayout() {
        return false;
    }

    @Override
    public void notifyRefresh() {
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        // The mode is the same for every tab.
        return ModeQuoteFragment.E_QuoteMode.TendencyMetroStraight;
    }

    @Override
    public void notifyRequest(int requestId) {
        
    }

    @Override
    public boolean hasPendingData(int requestId) {
        return false;
    }

    @Override
    public void notifyQuoteUpdate(int stockIndex, int requestId, StockItem item) {
    }

    @Override
    public void notifyQuoteList(int requestId, ArrayList<StockItem> quoteList) {
    }

    @Override
    public void setQuotes(ArrayList<StockItem> quoteList) {
    }

    @Override
    public void notifyEvent(int stockIndex, byte serviceID, String symbolID, int viewType) {
        if (symbolGroups == null
                || symbolGroups.get(selectedTab) == null) {
            return;
        }

        ArrayList<FluctuationParser.FluctuationEntry> entries = symbolGroups.get(selectedTab).parseEntries();
        ArrayList<SymbolObj> symbolList = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            int marketType = -1;
            if (TextUtils.equals(entries.get(i).label, "US")) {
                marketType = 21;
            }
            if (-1 != marketType) {
                symbolList.add(new SymbolObj(entries.get(i).code, entries.get(i).value, (byte) marketType));
            }
        }

        // The cast requires getSymbolGroupFile to return a PortfolioSymbolGroup, or it throws
        // ClassCastException.
        PortfolioSymbolGroup symbolGroup = (PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile();
        symbolGroup.saveClassifiedSymbols(symbolGroups.get(selectedTab).title, symbolList);

        Intent intent = new Intent(getActivity(), StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", serviceID);
        intent.putExtra("當前商品SymbolID", symbolID);
        startActivity(intent);
    }

    @Override
    public void notifyItemChange(int stockIndex, StockItem item) {
    }

    @Override
    public void notifyQuoteChange(int stockIndex, int requestId, int startIndex, StockItem item) {
    }

    @Override
    public void notifyQuoteInsert(int stockIndex, int requestId, int firstIndex, int lastIndex, StockItem item) {
    }

    @Override
    public void notifyQuoteShift(int stockIndex, int requestId, int firstIndex, int lastIndex, StockItem item) {
    }

    @Override
    public void notifyQuoteReplace(int stockIndex, int requestId, StockItem item) {
    }

    @Override
    public void notifyQuoteMove(int requestId, int fromStockIndex, int toStockIndex, StockItem item) {
    }

    @Override
    public boolean hasFlag(byte flag) {
        return false;
    }

    @Override
    public void notifyOrder(int stockIndex, StockItem item, int bIndex, int sIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        if (symbolGroups == null
                || symbolGroups.get(selectedTab) == null) {
            return;
        }

        ArrayList<FluctuationParser.FluctuationEntry> entries = symbolGroups.get(selectedTab).parseEntries();
        ArrayList<SymbolObj> symbolList = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            int marketType = -1;
            if (TextUtils.equals(entries.get(i).label, "US")) {
                marketType = 21;
            }
            if (-1 != marketType) {
                symbolList.add(new SymbolObj(entries.get(i).code, entries.get(i).value, (byte) marketType));
            }
        }

        PortfolioSymbolGroup symbolGroup = (PortfolioSymbolGroup) AppSettings.getInstance2(getActivity()).getSymbolGroupFile();
        symbolGroup.saveClassifiedSymbols(symbolGroups.get(selectedTab).title, symbolList);

        Intent intent = new Intent(getActivity(), StockOverviewActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("當前商品ServiceID", item.serviceId);
        intent.putExtra("當前商品SymbolID", item.symbolId);
        startActivity(intent);
    }

    @Override
    public void notifyDetailOrder(int requestId, byte serviceID, String symbolID, String name, int index, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, String type) {

    }

    @Override
    public void notifyPageLoad(int index) {
    }

    @Override
    public boolean isPageLoadedFor(int stockIndex) {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isServerMode() {
        return false;
    }

    @Override
    public void onPageRefresh() {
    }

    @Override
    public void notifyItemChange(int stockIndex, StockItem item, int bIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
    }

    @Override
    public void notifyModeChange(int index) {
    }

    @Override
    public void notifyStatus(int stockIndex, byte serviceID, String symbolID, String name) {
    }

    @Override
    public void notifyStockChange(String serviceID, String symbolID) {
    }
    // ❗❗❗ End - QuoteDataSource Area ❗❗❗

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checks the parent fragment first and then the activity, so if both implement
        // TabSwitchListener, the activity is kept. If neither does, parentListener stays null.
        Fragment fragment = getParentFragment();
        if (fragment instanceof TabSwitchListener) {
            parentListener = (TabSwitchListener) fragment;
        }
        if (activity instanceof TabSwitchListener) {
            parentListener = (TabSwitchListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so this fragment holds no reference to its parent after detaching.
        parentListener = null;
    }
}
