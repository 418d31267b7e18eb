/*
 * Hosts a quote page's tab bar. It switches between two displays: child chart fragments in a frame
 * container, and a technical-analysis container that draws from the shared ChartState. Settings
 * come from a PageDataSource and events go to an ActionListener, both taken from the parent
 * fragment or the host activity in onAttach. updateTabs binds the tab titles, registers the symbol
 * with requestQueue, loads the indicator lists and then calls selectTab. selectTab picks the
 * display from the tab type and sets the chartMode and tendencyTab flags, which later calls read.
 * Packet callbacks refresh the chart only while a chart tab is showing the same exchange code and
 * symbol, and ProfileStore changes arrive between onResume and onStop.
 */
package melreRen.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.DetailDataCache;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.Subscription;
import com.midero.aBkManager.symbol.SymbolInfo;

import app.model.ToggleState;

import com.midero.wellaBex.R;

import ui.ShareImageHelper;
import ui.TextSizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.HistoryTendencyView.HistoryTendencyFragment;
import melreRen.fragment.MBkTa.MBkTaContainer;
import melreRen.fragment.MBkTa.MBkTaTouchBar;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyChart;
import melreRen.fragment.QuoteTendencyview.QuoteTendencyFragment;
import melreRen.fragment.technical.ScrollType;
import melreRen.fragment.technical.TaFragment;
import melreRen.fragment.technical.TaIdctSetting;
import melreRen.ui.component.viewPager.BarTabBlockShowInfo;

import app.chart.ChartState;

import app.chart2.ProfileStore;

import request.CountPacket;
import request.ExtendedRequest;
import request.MapRequest;

/**
 * Implements the callback interfaces of the tab bar, both chart fragments and the TA container, so
 * one object answers them all. Most answers are read straight from dataSource or passed on to
 * listener, which is why both must be set before any child calls back.
 */
public class QuotePageViewFragment extends MBkUIFragment implements
        View.OnClickListener,
        BarTabBlockShowInfo.TabSelectListener,
        BarTabBlockShowInfo.TabVisibilityProvider,
        QuoteTendencyFragment.FragmentListener,
        QuoteTendencyFragment.DataProvider,
        TaFragment.ChartHost,
        TaFragment.ChartListener,
        HistoryTendencyFragment.ChartDataSource,
        HistoryTendencyFragment.ChartListener,
        Observer,
        MBkTaContainer.TouchDataChangeListener,
        MBkTaContainer.OnItemActionListener {

    /**
     * Created lazily by createChildFragment; one instance serves both tab types 0 and 12, told
     * apart only by its realtime flag.
     */
    private QuoteTendencyFragment quoteTendencyFragment;
    /**
     * Created lazily by createChildFragment; one instance serves both tab types 10 and 11, told
     * apart only by the colour scheme set before it is returned.
     */
    private HistoryTendencyFragment historyTendencyFragment;
    /**
     * True after selectTab picks a tab type from 1 to 9; it lets selectTab reload the series in
     * place and lets refreshIfCurrent act on packets.
     */
    private boolean chartMode;
    /**
     * True after selectTab picks tab type 0 or 12; initViews uses it to choose the visible
     * container and onTouchDataChanged ignores touches while it is set.
     */
    private boolean tendencyTab;
    public ConstraintLayout rootLayout;
    public BarTabBlockShowInfo tabBlock;
    public Button tabButton;
    public ImageView tickImage;
    private FrameLayout tabContainer;
    /**
     * Assigned in onAttach; nearly every method dereferences it without a null check, so the host
     * must implement PageDataSource.
     */
    public PageDataSource dataSource;
    /**
     * Assigned in onAttach; among the callers only onScrolled checks it for null.
     */
    public ActionListener listener;
    /**
     * Last visibility wanted for tabButton, kept so onChartLoading can restore it after
     * getPageInfo or getQuotePage have hidden the button.
     */
    private int tabVisibility = View.VISIBLE;
    /**
     * Filled in initViews from the ChartState singleton, so every page shares the same chart state
     * object.
     */
    private ChartState chartState = null;
    /**
     * Besides feeding chartState, its type, category and code let loadQuoteTab skip a reload when
     * nothing changed.
     */
    private QuoteSeries quoteSeries = null;
    private SymbolInfo symbolInfo = null;
    /**
     * Together with the fields around it, filled from requestQueue in loadQuoteTab and handed to
     * chartState.bind in one call.
     */
    private ToggleState toggleState = null;
    private QuoteHistory quoteHistory = null;
    private Subscription subscription = null;
    private DetailDataCache detailCache = null;
    private MBkTaContainer taContainer;
    /**
     * Tab type for each tab position; selectTab indexes it by position. setupListeners sets it
     * from the data source and setTabs replaces it.
     */
    public ArrayList<Integer> tabIndexes;

    /**
     * Runs updateTabs once data is ready; updateTabs does nothing while tabIndexes, tabBlock or
     * requestQueue is still null.
     */
    @Override
    protected void onDataReady() {
        updateTabs();
    }
    /**
     * Undoes the regSymbol call made in updateTabs for the current exchange code and symbol.
     */
    @Override
    protected void onQuoteDisconnected() {
        requestQueue.unRegSymbol(dataSource.getExCode(), dataSource.getSymbolId());
    }

    protected void onServiceReset() {
    }

    /**
     * Types 0, 10, 11 and 12 are the ones createChildFragment can build, so only they go to the
     * frame container. Every other value counts as a chart tab, negative numbers included, even
     * though chartMode covers only 1 to 9.
     */
    private boolean isChartTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
            case 12:
            case 11:
            case 10:
                return false;
            default:
                return true;
        }
    }

    /**
     * Maps a tab type to a series type: tabs 2 to 9 give the tab value minus one, and tab 1, tab 0
     * and any unlisted value give 0. For example, tab 5 gives type 4, and tab 1 and tab 0 both
     * give 0.
     */
    private void loadQuoteTab(int tabIndex) {
        int type = 0;
        switch (tabIndex) {
            case 2:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 3;
                break;
            case 5:
                type = 4;
                break;
            case 6:
                type = 5;
                break;
            case 7:
                type = 6;
                break;
            case 8:
                type = 7;
                break;
            case 9:
                type = 8;
                break;
            case 0:
                break;
        }
        QuoteSeries current = quoteSeries;
        // A reload is needed when nothing is cached yet, or when the cached series differs in
        // type, exchange code or symbol. Picking the same chart tab again for the same symbol
        // therefore keeps the data already bound.
        boolean mismatch = current == null
                || current.getType() != type
                || current.getCategory() != dataSource.getExCode()
                || !current.getCode().equals(dataSource.getSymbolId());
        if (mismatch) {
            byte exCode = dataSource.getExCode();
            String symbol = dataSource.getSymbolId();

            // All six objects come from requestQueue for the same exchange code and symbol and are
            // rebound together, so chartState never mixes data from two symbols.
            symbolInfo = requestQueue.getData(exCode, symbol);
            toggleState = requestQueue.getMarketStatus(exCode, symbol);
            quoteSeries = requestQueue.getHistory(exCode, symbol, type);
            quoteHistory = requestQueue.getBasicInfo(exCode, symbol, type);
            subscription = requestQueue.getDividend(exCode, symbol);
            detailCache = requestQueue.getSpecialHistory(exCode, symbol);
            chartState.bind(quoteSeries, symbolInfo, toggleState, quoteHistory, subscription, detailCache, 1);
        }

    }

    /**
     * Filters shared update streams. Nothing happens unless a chart tab is active and the update
     * names the page's own exchange code and symbol. The shared chart state is refreshed before
     * the touch bars, so the bars read the refreshed values.
     */
    private void refreshIfCurrent(byte exCode, String symbol) {
        if (chartMode && dataSource.getExCode() == exCode && dataSource.getSymbolId().equals(symbol)) {
            chartState.refresh();
            taContainer.refreshTouchBars();
        }
    }

    @Override
    public void onSymbolChanged(QuoteSeries series) {
    }

    /**
     * The packet's status field is passed as the exchange code and its message field as the
     * symbol.
     */
    public void onCountPacket(CountPacket pkt) {
        refreshIfCurrent(pkt.status, pkt.message);
    }

    public void onExtendedRequest(ExtendedRequest pkt) {
        refreshIfCurrent(pkt.status, pkt.message);
    }

    public void onSymbolInfoUpdated(byte exCode, String symbol) {
        refreshIfCurrent(exCode, symbol);
    }

    public void onMapRequest(MapRequest pkt) {
        refreshIfCurrent(pkt.status, pkt.message);
    }

    /**
     * Five text views for the open, close, high, low and volume read-out. onTouchDataChanged fills
     * them from the touch bar items.
     */
    public static class TaTrackDetailTextViewHolder implements Serializable {
        public TextView m_tvOpen;
        public TextView m_tvClose;
        public TextView m_tvHigh;
        public TextView m_tvLow;
        public TextView m_tvVol;
        /**
         * Every field starts at 0, the value of View.VISIBLE. getTaVisibility hands out a fresh
         * instance when the data source has none.
         */
        public static class TaVisibility{
            public int openVisibility = 0;
            public int closeVisibility = 0;
            public int highVisibility = 0;
            public int lowVisibility = 0;
            public int volVisibility = 0;
        }

        public TaTrackDetailTextViewHolder(TextView mTvOpen, TextView mTvClose, TextView mTvHigh, TextView mTvLow, TextView mTvVol) {
            m_tvOpen = mTvOpen;
            m_tvClose = mTvClose;
            m_tvHigh=mTvHigh;
            m_tvLow=mTvLow;
            m_tvVol=mTvVol;
        }
    }

    /**
     * Passed to tabBlock.bindData through dataSource.getTabStyle; the defaults apply when a caller
     * builds one without changing fields.
     */
    public static class TabStyle {
        public int type = 0;
        public int height = 40;
        public int highlightColor = -2321630;
        public int textColor = -1;
        public int paddingLeft = 0;
        public int paddingTop = 0;
        public int paddingRight = 0;
        public double textSize = 12.0;
    }

    /**
     * The six tick-info text views, obtained from tabBlock.getTickInfoTextView; TickVisibility
     * fields also default to 0, the value of View.VISIBLE.
     */
    public static class PageInfo {
        public static class TickVisibility {
            public int firstVisibility = 0;
            public int secondVisibility = 0;
            public int thirdVisibility = 0;
            public int fourthVisibility = 0;
            public int fifthVisibility = 0;
            public int sixthVisibility = 0;
        }

        public PageInfo(TextView firstText, TextView secondText, TextView thirdText, TextView fourthText, TextView fifthText, TextView sixthText) {
            this.firstText = firstText;
            this.secondText = secondText;
            this.thirdText = thirdText;
            this.fourthText = fourthText;
            this.fifthText = fifthText;
            this.sixthText = sixthText;
        }

        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
        public TextView fourthText;
        public TextView fifthText;
        public TextView sixthText;
    }

    /**
     * Settings and state the page reads; this fragment forwards most of its own interface answers
     * straight to these methods.
     */
    public interface PageDataSource {

        String getSymbolId();

        byte getExCode();

        boolean isReadOnly();

        boolean isActive();

        boolean isFullScreen();

        boolean isFavorite();

        boolean isBusy();

        boolean isOffline();

        boolean isTaEnabled();

        boolean isAutoScroll();

        boolean isPaused();

        boolean isLandscape();

        boolean isSplit();

        boolean isShowInfo();

        boolean isCriticalMode();

        int getSelectedIndex();

        String getTabTitle(int tabTypeVal);

        boolean isTickEnabled();

        boolean isRealtime();

        boolean isLocked();

        String getChartTitle();

        int getBackgroundColor();

        int[] getTextColors();

        int[] getGridColors();

        int[] getLineColors();

        int[] getBarColors();

        SharedPreferences getPrefs();

        boolean isSyncEnabled();

        QuoteTendencyFragment.ChartSizes getQuoteTendencyStyle();

        ShareImageHelper getChartStyle();

        int getSessionIndex();

        QuoteTendencyChart.PulseStyle getPulseStyle();

        QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType getTrackingBoxSide();

        boolean isParamLocked(int paramIndex);

        boolean isDisabled();

        boolean isShowVolume();

        boolean isTrackingEnabled();

        int getPageIndex();

        TaIdctSetting getFirstIndicator();

        TaIdctSetting getSecondIndicator();

        ArrayList<Integer> getTabTypes();

        TabStyle getTabStyle();

        TaTrackDetailTextViewHolder.TaVisibility getTaVisibility();

        String getItemText(int position);

        ArrayList<MBkTaContainer.MBkTaList> getTaLists();

        PageInfo.TickVisibility getTickVisibility();

    }

    /**
     * Events this page passes up to its host. Most forwarding methods call it without a null
     * check.
     */
    public interface ActionListener {
        void onButtonClick();
        void onImageClick();
        void onChartVisibility(boolean visible);
        void onSyncChanged(boolean enabled);
        void onSelectionChanged(int index);
        void onScrolled(ScrollType type);
        void onRefresh();

        void onChartRefresh();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.quotePageView;
    }

    /**
     * Looks up the views and then picks a container from tendencyTab as the last selectTab left
     * it; with the default false value, the TA container is shown.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        rootLayout = root.findViewById(R.id.rootLayout);
        tabBlock = root.findViewById(R.id.barTabBlock);
        tabButton = root.findViewById(R.id.tabButton);
        tickImage = root.findViewById(R.id.tickImage);
        tabContainer = root.findViewById(R.id.tabContainer);
        taContainer = root.findViewById(R.id.taContainer);
        chartState = ChartState.getInstance();
        taContainer.setOnItemActionListener(this);

        if (tendencyTab) {
            tabContainer.setVisibility(View.VISIBLE);
            taContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.GONE);
            taContainer.setVisibility(View.VISIBLE);
        }

        // getQuoteType returns the data source's exchange code. The tab button is hidden for codes
        // 1, 109, 8 and 14, and the choice is stored, not applied, until onChartLoading or
        // setMinuteButtonVisibility runs.
        byte type = getQuoteType();
        if (type != 1 && type != 109 &&  type != 8 && type != 14) {
            tabVisibility = View.VISIBLE;
        } else {
            tabVisibility = View.GONE;
        }
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View root) {
    }

    /**
     * Holds whatever instances exist so far, so entries are null until createChildFragment has
     * run; selectTab skips null entries.
     */
    protected ArrayList<Fragment> buildFragmentList() {

        ArrayList<Fragment> list = new ArrayList<>();
        list.add(quoteTendencyFragment);
        list.add(historyTendencyFragment);

        return list;
    }

    /**
     * Creates both shared instances on first use and configures the chosen one before returning
     * it. Because the same object is reconfigured, switching from tab 10 to 11 changes the colour
     * scheme of the instance already shown. Any other type returns null.
     */
    protected Fragment createChildFragment(int tabTypeVal) {
        if (historyTendencyFragment == null) {
            historyTendencyFragment = new HistoryTendencyFragment();
        }
        if (quoteTendencyFragment == null) {
            quoteTendencyFragment = new QuoteTendencyFragment();
        }
        switch (tabTypeVal) {
            case 0:
                quoteTendencyFragment.setRealtimeFlag(false);
                return quoteTendencyFragment;
            case 10:
                historyTendencyFragment.setColorScheme(6, new int[]{5, 1});
                return historyTendencyFragment;
            case 11:
                historyTendencyFragment.setColorScheme(0, new int[]{1, 220});
                return historyTendencyFragment;
            case 12:
                quoteTendencyFragment.setRealtimeFlag(true);
                return quoteTendencyFragment;
            default:
                return null;
        }
    }

    /**
     * Reads the tab types here, so until this runs, updateTabs and selectTab find no tabs and
     * return early.
     */
    @Override
    protected void setupListeners(View root) {
        tabButton.setOnClickListener(this);
        tickImage.setOnClickListener(this);
        tabIndexes = dataSource.getTabTypes();
        if (!dataSource.isTaEnabled()) {
            tickImage.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the adapter it is given and scales the views with the context's scaled adapter
     * instead.
     */
    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        ScreenAdapter scaled = ScaledScreenAdapter.getScaledInstance(getContext());
        scaled.adaptView(rootLayout);
        scaled.adaptView(tabBlock);
        scaled.adaptButton(tabButton);
        scaled.adaptView(tickImage);
        scaled.adaptView(taContainer);
    }

    /**
     * The parent fragment is checked first and the context second, so when both implement an
     * interface, the activity wins.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof PageDataSource) {
            dataSource = (PageDataSource) parent;
        }
        if (parent instanceof ActionListener) {
            listener = (ActionListener) parent;
        }
        if (context instanceof PageDataSource) {
            dataSource = (PageDataSource) context;
        }
        if (context instanceof ActionListener) {
            listener = (ActionListener) context;
        }
    }

    /**
     * Routes the click by view id to the matching listener call; other ids only reach the tracking
     * call.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == tabButton.getId()) {
            listener.onButtonClick();
        } else if (id == tickImage.getId()) {
            listener.onImageClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    /**
     * Unpauses the shared chart state and starts listening for profile changes;
     * Observable.addObserver ignores an observer that is already registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        chartState.setPaused(false);
        ProfileStore.getInstance().addObserver(this);
    }

    /**
     * Stops profile updates; update is therefore not called between onStop and the next onResume.
     */
    @Override public void onStop() {
        super.onStop();
        ProfileStore.getInstance().deleteObserver(this);
    }

    /**
     * Returns false when the position is out of range or no tabs are set. It works in four steps:
     * a chart tab while already in chart mode only reloads the series; tab 0 or 12 while a
     * tendency tab is showing only redraws the existing quote fragment; any other non-chart tab
     * places a child fragment in the frame container; a chart tab reached from a non-chart tab
     * removes the child fragments and shows the TA container. For example, going from type 3 to
     * type 5 only calls loadQuoteTab(5).
     */
    public boolean selectTab(int selectedIndex) {
        if (selectedIndex < 0 || tabIndexes == null || selectedIndex >= tabIndexes.size()) return false;
        int tabTypeVal = tabIndexes.get(selectedIndex);

        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        if ((true == isChartTab(tabTypeVal) && (true == chartMode))) {
            loadQuoteTab(tabTypeVal);
        } else {
            if ((tabTypeVal == 0 || tabTypeVal == 12)&& true== tendencyTab) {
                quoteTendencyFragment.refreshChart(tabTypeVal);
            } else if (false == isChartTab(tabTypeVal)) {
                tabContainer.setVisibility(View.VISIBLE);
                taContainer.setVisibility(View.GONE);

                // Child fragments are tagged by tab position, not tab type; a shared instance
                // keeps the tag it already carries.
                Fragment frag = getChildFragmentManager().findFragmentByTag(String.valueOf(selectedIndex));
                // A fragment found under this position's tag that never got past INITIALIZED is
                // removed in this transaction and then reused by replace; otherwise the shared
                // instance from createChildFragment is used.
                if (frag != null && frag.getLifecycle().getCurrentState() ==  Lifecycle.State.INITIALIZED) {
                    tx.remove(frag);
                } else {
                    frag = createChildFragment(tabTypeVal);
                }
                String fragTag = (frag != null && frag.getTag() != null) ? frag.getTag() : String.valueOf(selectedIndex);
                tx.replace(R.id.tabContainer, frag, fragTag);
                tx.setCustomAnimations(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                // commitNow runs the replace at once, so the child is in place before the mode
                // flags below change.
                tx.commitNow();
            } else {
                // 技術線圖頁籤改用 TA 容器顯示
                for (Fragment f : buildFragmentList()) {
                    if (f != null && f.isAdded()) tx.remove(f).commitAllowingStateLoss();
                }
                // The TA container is made visible here, but the frame container's visibility is
                // left as it was.
                taContainer.setVisibility(View.VISIBLE);
                loadQuoteTab(tabTypeVal);
            }
        }

        // The flags are set only after the branch above, so that branch decided using the previous
        // tab's mode. Types 10, 11 and 12 and any type above 12 leave chartMode false.
        chartMode = ( tabTypeVal > 0 && tabTypeVal < 10);
        tendencyTab = (tabTypeVal == 0 || tabTypeVal == 12);
        // The switch button works only on a type 0 tab; for example, type 12 shows it disabled at
        // half opacity.
        if (tabIndexes.get(selectedIndex) != 0) {
            tabButton.setEnabled(false);
            tabButton.setAlpha(0.5f);
        } else {
            tabButton.setEnabled(true);
            tabButton.setAlpha(1.0f);

        }
        return true;
    }

    /**
     * Replaces the tab list, rebinds the bar and then refreshes the child fragments.
     */
    public void setTabs(ArrayList<Integer> list) {
        tabIndexes = list;
        updateTabs();
        refreshTabs();
    }

    public void refreshTabs() {
        refreshChildFragments();
    }

    /**
     * Binds the titles in the tab list's order and selects the data source's index in the bar. It
     * registers the symbol for updates, reloads the indicator lists and finally selects the tab
     * directly. Each call registers the symbol and sets the touch listener again.
     */
    public void updateTabs() {
        if (tabIndexes == null || tabBlock == null || requestQueue == null) return;
        ArrayList<String> titles = new ArrayList<>();
        for (int tab : tabIndexes) {
            titles.add(dataSource.getTabTitle(tab));
        }
        tabBlock.bindData(titles, this, this, dataSource.getTabStyle());
        // 依 dataSource.getSelectedIndex 設定目前頁籤
        int selectedIndex = dataSource.getSelectedIndex();
        tabBlock.selectPosition(selectedIndex, false);
        requestQueue.regSymbol(dataSource.getExCode(), dataSource.getSymbolId());
        ArrayList<MBkTaContainer.MBkTaList> testData = dataSource.getTaLists();
        taContainer.setAlTaList(testData);
        taContainer.refreshFrames();

        taContainer.setTouchDataChangeListner(this);
        selectTab(selectedIndex);
    }

    @Override
    public int getBackgroundColor() {
        return dataSource.getBackgroundColor();
    }

    @Override
    public int[] getTextColors() {
        return dataSource.getTextColors();
    }

    /**
     * Every position may be selected; selectTab still rejects positions outside tabIndexes.
     */
    @Override
    public boolean isSelectable(int index) {
        return true;
    }

    /**
     * Storing the value lets onChartLoading restore the same visibility after the button has been
     * hidden.
     */
    @Override
    public void setMinuteButtonVisibility(int visibility) {
        tabVisibility = visibility;
        tabButton.setVisibility(visibility);
    }

    public boolean isReadOnly() {
        return dataSource.isReadOnly();
    }

    @Override
    public void onRemoved(int position) {
    }

    public boolean isScrollable() {
        return true;
    }

    @Override
    public String getTitle(int position) {
        return dataSource.getItemText(position);
    }

    /**
     * Called by the tab bar on selection. The listener hears about the change only when the
     * selection worked and showInfo is false.
     */
    @Override
    public boolean shouldSelectTab(int position, boolean showInfo) {
        boolean p = selectTab(position);
        if (!showInfo) {
            if (p) {
                listener.onSelectionChanged(position);
            }
        }
        return p;
    }

    public boolean isShowInfo() {
        return  dataSource.isShowInfo();
    }

    @Override
    public byte getQuoteType() {
        return dataSource.getExCode();
    }

    @Override
    public String getSymbol() {
        return dataSource.getSymbolId();
    }

    public boolean isTickEnabled() {
        return dataSource.isTickEnabled();
    }

    /**
     * While tick info is shown, both corner controls are hidden; onChartLoading brings them back.
     */
    @Override
    public PageInfo getQuotePage(boolean isShowInfo) {
        if (isShowInfo) {
            tabButton.setVisibility(View.GONE);
            tickImage.setVisibility(View.GONE);
            return tabBlock.getTickInfoTextView();
        }
        return null;
    }

    @Override
    public boolean isDrawingEnabled() {
        return false;
    }

    @Override
    public int getSessionIndex() {
        return dataSource.getSessionIndex();
    }

    public int getSessionIndexValue() {
        return 0;
    }

    @Override
    public String getChartTitle() {
        return dataSource.getChartTitle();
    }

    @Override
    public TaIdctSetting getFirstIndicator() {
        return dataSource.getFirstIndicator();
    }

    @Override
    public TaIdctSetting getSecondIndicator() {
        return dataSource.getSecondIndicator();
    }

    /**
     * Uses the width of whichever container is visible for the scroll, then refreshes if the
     * result is for the page's own symbol.
     */
    public void onCodeResult(byte exCode, String symbol, int indexValue) {
        int chartWidth = (taContainer.getVisibility() == View.VISIBLE) ? taContainer.getWidth() : tabContainer.getWidth();
        chartState.applyScroll(chartWidth);
        refreshIfCurrent(exCode, symbol);
    }

    /**
     * Returns null in full screen or when info is not requested; otherwise hides both controls
     * while the tick info replaces them.
     */
    @Override
    public PageInfo getPageInfo(boolean isShowInfo) {
        if ((dataSource.isFullScreen()) || (false == isShowInfo)) return null;
        tabButton.setVisibility(View.GONE);
        tickImage.setVisibility(View.GONE);
        return tabBlock.getTickInfoTextView();
    }

    public boolean isTrackingEnabled() {
        return dataSource.isTrackingEnabled();
    }

    /**
     * Outside full screen, hides the switch button while the TA detail read-out takes its place.
     */
    @Override
    public TaTrackDetailTextViewHolder getTrackDetailHolder() {
        if (dataSource.isFullScreen()) return null;
        tabButton.setVisibility(View.GONE);
        return tabBlock.getTaDetailTextView();
    }

    /**
     * A missing setting becomes a fresh default instance, so callers never receive null.
     */
    @Override
    public TaTrackDetailTextViewHolder.TaVisibility getTaVisibility() {
        if (null == dataSource.getTaVisibility()) {
            return new TaTrackDetailTextViewHolder.TaVisibility();
        }
        return dataSource.getTaVisibility();
    }

    /**
     * Restores the controls hidden while info was shown. When the button is visible the tick image
     * becomes INVISIBLE, keeping its space, and otherwise VISIBLE. Nothing changes in full screen.
     */
    @Override
    public void onChartLoading() {
        if (dataSource.isFullScreen()) return;
        tabButton.setVisibility(tabVisibility);
        if (true == dataSource.isTaEnabled()) {
            tickImage.setVisibility(tabVisibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
        tabBlock.showTabContainer();
    }

    @Override
    public void onChartReady() {}

    public boolean isFullScreenMode() {
        return dataSource.isFullScreen();
    }

    @Override
    public void onChartPageChanged(int currentItem, boolean fullScreen) {

    }

    @Override
    public void onCursorIndex(int cursorIndex) {
    }
    /**
     * Fixed at 1; getPeriodType returns the same value.
     */
    @Override
    public int getTimeRangeIndex() {
        return 1;
    }

    public boolean isBusy() {
        return dataSource.isBusy();
    }

    @Override
    public boolean isRealtime() {
        return dataSource.isRealtime();
    }

    public boolean isPaused() {
        return dataSource.isPaused();
    }

    @Override
    public QuoteTendencyChart.PulseStyle getChartTrackingInfo() {
        return dataSource.getPulseStyle();
    }

    @Override
    public ShareImageHelper getChartStyle() {
        return dataSource.getChartStyle();
    }

    public boolean isSplit() {
        return dataSource.isSplit();
    }

    @Override
    public boolean isLandscapeMode() {
        return dataSource.isLandscape();
    }

    @Override
    public void onChartRefresh() {
        listener.onChartRefresh();
    }

    public void onButtonClick() {
        listener.onButtonClick();
    }

    @Override
    public void onChartVisibility(boolean visible) {
        listener.onChartVisibility(visible);
    }

    @Override
    public void setSwitchLabel(String text) {
        tabButton.setText(text);
    }

    /**
     * Builds a new range with both text sizes at 12.0 on every call.
     */
    @Override
    public HistoryTendencyFragment.PriceRange getRange() {
        HistoryTendencyFragment.PriceRange priceRange = new HistoryTendencyFragment.PriceRange();
        priceRange.textSize = 12.0;
        priceRange.labelTextSize = 12.0;
        return priceRange;
    }

    @Override
    public boolean isShowVolume() {
        return dataSource.isShowVolume();
    }

    @Override
    public boolean isCriticalMode() {
        return dataSource.isCriticalMode();
    }

    @Override
    public PageInfo.TickVisibility getTickVisibility() {
        if (null == dataSource.getTickVisibility()) {
            return new PageInfo.TickVisibility();
        }
        return dataSource.getTickVisibility();
    }

    @Override
    public QuoteTendencyChart.OnQuoteTendencyChartParameter.TrackingBoxSideType getTrackingBoxSide() {
        return dataSource.getTrackingBoxSide();
    }

    public boolean isActive() {
        return dataSource.isActive();
    }

    public boolean isLocked() {
        return dataSource.isLocked();
    }

    public boolean isDisabled() {
        return dataSource.isDisabled();
    }

    public int getPageIndex() {
        return dataSource.getPageIndex();
    }

    @Override
    public int[] getBarColors() {
        return dataSource.getBarColors();
    }

    @Override
    public int[] getGridColors() {
        return dataSource.getGridColors();
    }

    @Override
    public int[] getLineColors() {
        return dataSource.getLineColors();
    }

    public boolean isOffline() {
        return dataSource.isOffline();
    }

    public boolean isFavorite() {
        return dataSource.isFavorite();
    }

    public boolean isTrackingBoxVisible() {
        return true;
    }

    public boolean isParamLocked(int paramIndex) {
        return dataSource.isParamLocked(paramIndex);
    }

    // MBkTaContainer.OnItemActionListener: the container asks whether the indicator may be shown
    // (isTaAvailable), which the page's data source answers (the chart settings' shown indicators).
    @Override
    public boolean isLocked(int index) {
        return isParamLocked(index);
    }

    public boolean isSyncEnabled() {
        return dataSource.isSyncEnabled();
    }

    public void onSyncChanged(boolean enabled) {
        listener.onSyncChanged(enabled);
    }

    @Override
    public void onScrolled(ScrollType description) {
        if(listener != null) {
            listener.onScrolled(description);
        }
    }

    @Override
    public boolean isAutoScroll() {
        return dataSource.isAutoScroll();
    }

    @Override
    public QuoteTendencyFragment.ChartSizes getChartSizes() {
        return dataSource.getQuoteTendencyStyle();
    }

    public void onRefresh() {
        listener.onRefresh();
    }

    @Override
    public SharedPreferences getPrefs() {
        return dataSource.getPrefs();
    }

    // QuoteTendencyFragment.DataProvider: the minute chart of tabs 0 and 12 reads the page's
    // settings here; where the page has no setting, the value is the one the chart takes when it
    // has no provider.
    @Override
    public int getPeriodType() {
        return getTimeRangeIndex();
    }

    @Override
    public String getSymbolCode() {
        return dataSource.getSymbolId();
    }

    @Override
    public boolean isRealtimeMode() {
        return dataSource.isRealtime();
    }

    @Override
    public int getDisplayMode() {
        return dataSource.getSessionIndex();
    }

    @Override
    public boolean isRefreshing() {
        return dataSource.isBusy();
    }

    @Override
    public boolean isLandscape() {
        return dataSource.isLandscape();
    }

    @Override
    public boolean isSubscribed() {
        return false;
    }

    @Override
    public boolean isCrosshairEnabled() {
        return dataSource.isTrackingEnabled();
    }

    @Override
    public boolean isTickInfoVisible() {
        return true;
    }

    @Override
    public boolean isAutoScaleEnabled() {
        return true;
    }

    @Override
    public boolean isMinuteChart() {
        return false;
    }

    @Override
    public boolean isExtendedHours() {
        return false;
    }

    @Override
    public boolean isBookTrade() {
        return false;
    }

    @Override
    public boolean isDayChart() {
        return true;
    }

    @Override
    public boolean isSwitchButtonVisible() {
        return false;
    }

    @Override
    public boolean isOverlayShown() {
        return false;
    }

    @Override
    public boolean isPriceLabelVisible() {
        return false;
    }

    @Override
    public boolean isVolumeShown() {
        return dataSource.isShowVolume();
    }

    @Override
    public boolean isTickTouchEnabled() {
        return dataSource.isTickEnabled();
    }

    @Override
    public boolean isChartReady() {
        return true;
    }

    // QuoteTendencyFragment.FragmentListener: answered as the history chart's events are.
    @Override
    public void onChartReset() {
        onChartLoading();
    }

    @Override
    public void onQuoteRefresh() {
        onChartRefresh();
    }

    @Override
    public void onLongPressed(boolean active) {
        onChartVisibility(active);
    }

    @Override
    public void onTouchPressed(boolean active) {
    }

    @Override
    public void onSwitchRequested() {
        onButtonClick();
    }

    @Override
    public void onExpandRequested() {
        listener.onImageClick();
    }

    // HistoryTendencyFragment.ChartDataSource
    @Override
    public boolean isLoaded() {
        // Answers with the tracking setting of the data source.
        return dataSource.isTrackingEnabled();
    }

    @Override
    public boolean isUseAlt() {
        return false;
    }

    /**
     * Expects ProfileStore to pass an Integer code; code 2 reloads the indicator lists and redraws
     * the TA frames, and every other code is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ProfileStore) {
            int index = (Integer) arg;
            switch (index) {
                case 2:
                    taContainer.setAlTaList(dataSource.getTaLists());
                    taContainer.refreshFrames();
                    break;
            }
        }
    }

    /**
     * Ignored in full screen and on tendency tabs. When isKpasu is set, at least seven items are
     * needed: items 1, 4, 2, 3 and 6 fill open, close, high, low and volume. Each value is then
     * fitted to a width of 42 scaled units with the same two size arguments. Otherwise the
     * controls are restored through onChartLoading.
     */
    @Override
    public void onTouchDataChanged(ArrayList<MBkTaTouchBar.TouchBarItem> touchBarItems, boolean isKpasu) {
        if (true == dataSource.isFullScreen() || (tendencyTab)) return;
        if (isKpasu) {
            TaTrackDetailTextViewHolder taTrackDetailTextViewHolder = tabBlock.getTaDetailTextView();
            if (taTrackDetailTextViewHolder == null || touchBarItems.size() < 7) return;
            taTrackDetailTextViewHolder.m_tvOpen.setText(touchBarItems.get(1).value);
            taTrackDetailTextViewHolder.m_tvClose.setText(touchBarItems.get(4).value);
            taTrackDetailTextViewHolder.m_tvHigh.setText(touchBarItems.get(2).value);
            taTrackDetailTextViewHolder.m_tvLow.setText(touchBarItems.get(3).value);
            taTrackDetailTextViewHolder.m_tvVol.setText(touchBarItems.get(6).value);
            ScreenAdapter scaled = ScaledScreenAdapter.getScaledInstance(getContext());
            TextSizer.fitText(scaled, taTrackDetailTextViewHolder.m_tvOpen, scaled.scaleX(42.0), 15.0, 8.0);
            TextSizer.fitText(scaled, taTrackDetailTextViewHolder.m_tvClose, scaled.scaleX(42.0), 15.0, 8.0);
            TextSizer.fitText(scaled, taTrackDetailTextViewHolder.m_tvHigh, scaled.scaleX(42.0), 15.0, 8.0);
            TextSizer.fitText(scaled, taTrackDetailTextViewHolder.m_tvLow, scaled.scaleX(42.0), 15.0, 8.0);
            TextSizer.fitText(scaled, taTrackDetailTextViewHolder.m_tvVol, scaled.scaleX(42.0), 15.0, 8.0);
        } else {
            onChartLoading();
        }
    }
    /**
     * Long presses on TA items need no action on this page.
     */
    @Override
    public void onItemLongPress(int primary, String secondary, Rect rect) {

    }
}
