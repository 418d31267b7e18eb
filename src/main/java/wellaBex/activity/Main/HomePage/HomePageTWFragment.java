/*
 * Shows the TW market page: two three-part bars with up and fall counts for the index symbols #001
 * and #026, plus five child fragments set up once in setupChildFragments. requestQuotes subscribes
 * to both symbols through requestQueue on onDataReady and onPageRefresh, and onQuoteDisconnected
 * drops the subscriptions. Quote pushes for those two symbols re-read fields 199, 200 and 201 into
 * the count fields and redraw the bars. The page also acts as the quote list child's data
 * provider, giving it a fixed symbol list. It forwards symbol and tab requests from its children
 * to the TwPageListener found in onAttach.
 */
package wellaBex.activity.Main.HomePage;

import wellaBex.activity.Main.HomePage.AiFluctuation.HomePageAiFluctuationFragment;
import wellaBex.activity.Main.HomePage.News.NewsFragmentInHomePage;
import wellaBex.ui.dialog.WarnNewDialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.AnalyticsTracker;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.ui.component.ThreeBarViewInHomePage;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class HomePageTWFragment extends MBkUIFragment implements CustomListQuotePagerFramgentInHomePage.QuoteDataProvider, CustomListQuotePagerFramgentInHomePage.QuoteActionListener
        , IndustryAndCapitalFlowFragmentHomePage.ChartActionListener , CorporationAmountWVHomePage.OnMoreClickListener, HomePageAiFluctuationFragment.HomePageListener, NewsFragmentInHomePage.InfoDialogListener {

    public interface TwPageListener {
        void onTabSelected(int tabFlag);
        void onSymbolChosen(byte type, String code, String name, String currency, ArrayList<SymbolObj> symbolList);
    }

    /**
     * Set in onAttach. HomePageFragment adds this page through its child fragment manager and
     * implements TwPageListener, so it receives these callbacks unless the activity also
     * implements the interface.
     */
    private TwPageListener listener;
    private TwPageHost host;

    public interface TwPageHost {

    }

    private ScaledScreenAdapter quoteHelper = null;

    /**
     * Both stay null until requestQuotes gets them from requestQueue. loadCounts does nothing
     * until both are non-null.
     */
    private SymbolQuote twIndex = null;
    private SymbolQuote otcIndex = null;

    private ThreeBarViewInHomePage twBarView = null;
    private ThreeBarViewInHomePage otcBarView = null;

    private TextView twUpText = null;
    private TextView twFallText = null;
    private TextView otcUpText = null;
    private TextView otcFallText = null;

    private CustomListQuotePagerFramgentInHomePage quoteListFragment = null;
    private HomePageAiFluctuationFragment aiFluctuationFragment = null;
    private IndustryAndCapitalFlowFragmentHomePage capitalFlowFragment = null;
    private NewsFragmentInHomePage newsFragment = null;
    private CorporationAmountWVHomePage corporationFragment = null;

    /**
     * These start at 0 and keep their last values until both quotes are present. updateIndexViews
     * shows a zero count as "-".
     */
    private double twUpCount = 0;
    private double twFlatCount = 0;
    private double twFallCount = 0;
    private double otcUpCount = 0;
    private double otcFlatCount = 0;
    private double otcFallCount = 0;

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Lets this fragment take part in the options menu, so onOptionsItemSelected below
        // receives selections.
        setHasOptionsMenu(true);

        twBarView = rootView.findViewById(R.id.threeBarViewTwseIndex);
        otcBarView = rootView.findViewById(R.id.threeBarViewOtcIndex);

        twUpText = rootView.findViewById(R.id.tvTwIndexUpCount);
        twFallText = rootView.findViewById(R.id.tvTwIndexFallCount);
        otcUpText = rootView.findViewById(R.id.tvOtcIndexUpCount);
        otcFallText = rootView.findViewById(R.id.tvOtcIndexFallCount);

        // The child fragments are set up during initViews, before applyTheme scales their
        // containers.
        setupChildFragments();
    }

    @Override
    public QuoteColumns getQuoteHelper() {
        return null;
    }

    @Override
    public void openTab(int tabFlag) {
        if (listener != null)
            listener.onTabSelected(tabFlag);
    }

    @Override
    public byte getQuoteType() {
        // 16 is the same type used for the index symbols, in the update filters and in
        // requestQuotes.
        return 16;
    }

    @Override
    public ArrayList<StockItem> getSymbols(CustomListQuotePagerFramgentInHomePage fragment) {
        // A new list is built on each call. Every entry is type 16 except the third, which is type
        // 1.
        ArrayList<StockItem> components = new ArrayList<>();
        components.add(new StockItem((byte) 16, "#001", "加權指數"));
        components.add(new StockItem((byte) 16, "#026", "櫃檯指數"));
        components.add(new StockItem((byte) 1, "WTX&", "台指期近一"));

        components.add(new StockItem((byte) 16, "#020", "電子類"));
        components.add(new StockItem((byte) 16, "#010", "金融類"));
        components.add(new StockItem((byte) 16, "#079", "未金電"));

        components.add(new StockItem((byte) 16, "TW50", "50指數"));
        components.add(new StockItem((byte) 16, "TWMC", "100指數"));
        components.add(new StockItem((byte) 16, "TWDP", "高息指數"));

        return components;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public boolean isQuoteEnabled(CustomListQuotePagerFramgentInHomePage fragment) {
        return false;
    }

    @Override
    public ArrayList<CategoryItem> getSymbolList(byte type, String code, int column) {
        return null;
    }

    @Override
    public void openStockDetail(byte type, String code, String name, String currency, ArrayList<SymbolObj> stockList) {
        if (listener != null) {
            listener.onSymbolChosen(type, code, name, currency, stockList);
        }
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return ModeQuoteFragment.E_QuoteMode.MetroInHome;
    }

    @Override
    public void onDataReset() {
        super.onDataReset();
    }

    @Override
    public void onSymbolsChanged(byte type, String symbol, ArrayList<Integer> fields) {
        super.onSymbolsChanged(type, symbol, fields);
        // Only the two bar symbols trigger a recount. Updates for the other listed symbols are
        // left to the base class.
        if (type == 16 && (symbol.equals("#026") || symbol.equals("#001"))) {
            loadCounts();
            updateIndexViews();
        }
    }

    /**
     * Same filter as onSymbolsChanged, so live updates to either index recompute both bars.
     */
    @Override
    public void onQuoteUpdate(byte type, String symbol, ArrayList<Integer> fields) {
        super.onQuoteUpdate(type, symbol, fields);
        if (type == 16 && (symbol.equals("#026") || symbol.equals("#001"))) {
            loadCounts();
            updateIndexViews();
        }
    }

    @Override
    public void onPageRefresh() {
        // A refresh registers both symbols again and redraws the bars from whatever values are
        // cached.
        requestQuotes();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    private void loadCounts() {
        // If either quote is missing, all six counts keep their previous values, so the two bars
        // are always filled in the same pass.
        if (twIndex != null && otcIndex != null) {
            // For each index, field 199 is read as the up count, 200 as the fall count and 201 as
            // the flat count.
            twUpCount = twIndex.getValue(199);
            twFallCount = twIndex.getValue(200);
            twFlatCount = twIndex.getValue(201);
            otcUpCount = otcIndex.getValue(199);
            otcFallCount = otcIndex.getValue(200);
            otcFlatCount = otcIndex.getValue(201);
        }
    }

    private void setupChildFragments() {
        FragmentManager fm = getChildFragmentManager();
        // A fragment already in R.id.Index means the child manager still holds the children, for
        // example after recreation. The five existing ones are bound again instead of being added
        // twice.
        if (fm.findFragmentById(R.id.Index) != null) {
            quoteListFragment = (CustomListQuotePagerFramgentInHomePage) fm.findFragmentById(R.id.Index);
            capitalFlowFragment = (IndustryAndCapitalFlowFragmentHomePage) fm.findFragmentById(R.id.Industry_And_CapitalFlows);
            aiFluctuationFragment = (HomePageAiFluctuationFragment) fm.findFragmentById(R.id.Ai_Fluctuation);
            newsFragment = (NewsFragmentInHomePage) fm.findFragmentById(R.id.News);
            corporationFragment = (CorporationAmountWVHomePage) fm.findFragmentById(R.id.Corporation_Amount);
            return;
        }
        // All five are added in one transaction. commit() is asynchronous, so they attach after
        // initViews returns.
        FragmentTransaction ft = fm.beginTransaction();

        quoteListFragment = new CustomListQuotePagerFramgentInHomePage();
        ft.add(R.id.Index, quoteListFragment);
        capitalFlowFragment = new IndustryAndCapitalFlowFragmentHomePage();
        ft.add(R.id.Industry_And_CapitalFlows, capitalFlowFragment);
        aiFluctuationFragment = new HomePageAiFluctuationFragment();
        ft.add(R.id.Ai_Fluctuation, aiFluctuationFragment);
        newsFragment = new NewsFragmentInHomePage();
        ft.add(R.id.News, newsFragment);
        corporationFragment = new CorporationAmountWVHomePage();
        ft.add(R.id.Corporation_Amount, corporationFragment);

        ft.commit();
    }

    private void updateIndexViews() {
        // An up count of 0 disables the bar and shows "-". A zero fall count only shows "-" and
        // leaves the bar state to the up count.
        if (twUpCount == 0) {
            twBarView.setDisable(true);
            twUpText.setText("-");
        } else {
            twBarView.setDisable(false);
            twUpText.setText(String.valueOf((int) twUpCount));
        }

        if (twFallCount == 0) {
            twFallText.setText("-");
        } else {
            twFallText.setText(String.valueOf((int) twFallCount));
        }

        if (otcUpCount == 0) {
            otcBarView.setDisable(true);
            otcUpText.setText("-");
        } else {
            otcBarView.setDisable(false);
            otcUpText.setText(String.valueOf((int) otcUpCount));
        }

        if (otcFallCount == 0) {
            otcFallText.setText("-");
        } else {
            otcFallText.setText(String.valueOf((int) otcFallCount));
        }

        // Each ratio is a share of up + flat + fall. For example, 600 up, 100 flat and 300 fall
        // give 0.6 for up and 0.3 for fall.
        twBarView.setRatios((float) twUpCount / (float) (twUpCount + twFlatCount + twFallCount), (float) twFallCount / (float) (twUpCount + twFlatCount + twFallCount));
        otcBarView.setRatios((float) otcUpCount / (float) (otcUpCount + otcFlatCount + otcFallCount), (float) otcFallCount / (float) (otcUpCount + otcFlatCount + otcFallCount));

        // Redraws both bars with the ratios just set.
        twBarView.invalidate();
        otcBarView.invalidate();
    }

    private void requestQuotes() {
        // Each symbol is registered before getData, and requestLoad is called only when the queue
        // already returns an object.
        requestQueue.regSymbol((byte) 16, "#001");
        twIndex = requestQueue.getData((byte) 16, "#001");
        if (twIndex != null) {
            twIndex.requestLoad();
        }
        requestQueue.regSymbol((byte) 16, "#026");
        otcIndex = requestQueue.getData((byte) 16, "#026");
        if (otcIndex != null) {
            otcIndex.requestLoad();
        }
        // The bars are redrawn right away from the current counts. Before any counts load they
        // show "-", and later quote callbacks fill them in.
        loadCounts();
        updateIndexViews();
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // The scaled instance is kept in quoteHelper but is only used within this method.
        quoteHelper = ScaledScreenAdapter.getScaledInstance(getContext());
        TextView twIndexTitle = rootView.findViewById(R.id.tvTwIndexText);
        TextView otcIndexTitle = rootView.findViewById(R.id.tvOtcIndexText);

        quoteHelper.adaptView(rootView.findViewById(R.id.CrashAndBurn));
        quoteHelper.adaptView(rootView.findViewById(R.id.Industry_And_CapitalFlows));
        quoteHelper.adaptView(rootView.findViewById(R.id.Ai_Fluctuation));
        quoteHelper.adaptView(rootView.findViewById(R.id.News));
        quoteHelper.adaptView(rootView.findViewById(R.id.ThreeBarViewLayout));
        quoteHelper.adaptView(twBarView);
        quoteHelper.adaptView(otcBarView);

        quoteHelper.adaptTextView(twIndexTitle);
        quoteHelper.adaptTextView(otcIndexTitle);
        quoteHelper.adaptTextView(twUpText);
        quoteHelper.adaptTextView(twFallText);
        quoteHelper.adaptTextView(otcUpText);
        quoteHelper.adaptTextView(otcFallText);
    }

    @Override
    protected void onDataReady() {
        // Request 報價資料
        requestQuotes();
    }

    @Override
    protected void onQuoteDisconnected() {
        // 取消訂閱報價資料
        homePageHelper.cancelAll();
        // homePageHelper is cancelled and cleared before the two index symbols are unregistered.
        // requestQuotes registers them again on the next onDataReady or refresh.
        homePageHelper.clearAll();

        unsubscribeQuotes();
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_home_page_tw;
    }

    @Override
    protected void setupListeners(View rootView) {

    }

    private void unsubscribeQuotes() {
        // Unregisters the same two symbols that requestQuotes registers.
        requestQueue.unRegSymbol((byte) 16, "#001");
        requestQueue.unRegSymbol((byte) 16, "#026");
    }

    @Override
    public void onNoDataAvailable() {

    }

    protected final void showWarningDialog(String title, String message) {

        // Both callbacks are empty, so confirming or cancelling triggers nothing beyond
        // WarnNewDialog's own handling.
        WarnNewDialog warnDialog = new WarnNewDialog(getContext(), new WarnNewDialog.WarnNewDialogListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        }, true);
        warnDialog.setHeadingText(title);
        warnDialog.setContent(message);
        warnDialog.setConfirmText(getString(R.string.mbkui_string_fragment_ta_setting_warn_ok));
        warnDialog.show();
    }

    @Override
    public void showInfo(String title, String message) {
        // Info requests from the news child are shown through the same warning dialog.
        showWarningDialog(title, message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent is checked first and the activity second, so an activity that implements an
        // interface overrides the parent's assignment.
        Fragment parent = getParentFragment();
        if (parent instanceof HomePageTWFragment.TwPageHost) {
            this.host = (HomePageTWFragment.TwPageHost) parent;
        }
        if (parent instanceof HomePageTWFragment.TwPageListener) {
            this.listener = (HomePageTWFragment.TwPageListener) parent;
        }
        if (activity instanceof HomePageTWFragment.TwPageHost) {
            this.host = (HomePageTWFragment.TwPageHost) activity;
        }
        if (activity instanceof HomePageTWFragment.TwPageListener) {
            this.listener = (HomePageTWFragment.TwPageListener) activity;
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Works like HomePageFragment's handler: the title comparison picks which browse-home
        // event is logged before super and tracking run.
        if (item.getTitle().equals(getString(R.string.mbkui_string_search))) {
            AnalyticsTracker.trackBrowseHome("導覽列", "導覽列", "",
                    "", "", "搜尋");
        } else if (item.getTitle().equals(getString(R.string.mbkapp_string_action_bar_FlowerAi))) {
            AnalyticsTracker.trackBrowseHome("導覽列", "導覽列", "",
                    "", "", "商圈");
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }
}
