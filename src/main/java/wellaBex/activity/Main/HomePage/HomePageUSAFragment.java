/*
 * Shows a US-market home page: it adds five child fragments, shows an up and fall count bar for
 * one index symbol, and rotates broadcast messages in a banner. The quote service drives it:
 * onDataReady and onPageRefresh subscribe to the index symbol and a news channel, onSymbolsUpdated
 * and onSymbolsChanged reload the three counts and redraw, and onQuoteDisconnected stops
 * refreshing and unsubscribes. Broadcasts arrive through onTimedText into a queue that a Handler
 * runnable drains. Child fragment events and stock-detail requests go to a HomePageCallback found
 * in onAttach.
 */
package wellaBex.activity.Main.HomePage;

import wellaBex.activity.Main.HomePage.News.NewsFragmentInHomePageUSA;
import wellaBex.ui.dialog.WarnNewDialog;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import request.TimedText;

import app.AnalyticsTracker;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class HomePageUSAFragment extends MBkUIFragment implements CustomListQuotePagerFramgentInHomePage.QuoteDataProvider, CustomListQuotePagerFramgentInHomePage.QuoteActionListener, IndustryAndCapitalFlowFragmentHomePageUSA.OnIndustryTabListener,NewsFragmentInHomePageUSA.UsaInfoDialogListener {

    /**
     * Set in onAttach from the parent fragment or activity; every forwarding method checks it for
     * null, so events are dropped when no host implements the callback.
     */
    private HomePageCallback homePageCallback;
    private CustomListQuotePagerFramgentInHomePage customListPager;
    private IndustryAndCapitalFlowFragmentHomePageUSA industryCapitalFragment;
    private USANotificationFragment usaNotificationFragment;
    private NewsFragmentInHomePageUSA newsFragment;
    private LazyPacketUSAFragment lazyPacketFragment;
    private ParentFragmentMarker parentFragmentMarker;

    /**
     * Created in applyTheme from the context; the helper passed to applyTheme is not used.
     */
    private ScaledScreenAdapter quoteHelper = null;

    /**
     * Data for the subscribed index symbol taken from requestQueue; it may be null until the
     * service has it.
     */
    private SymbolQuote indexQuote = null;
    private ThreeBarViewInHomePage threeBarView = null;
    private TextView upCountText = null;
    private TextView fallCountText = null;
    private LinearLayout broadcastLayout = null;
    private TextView broadcastText = null;

    /**
     * Created on the first matching onTimedText; index 0 is the next message to show.
     */
    private ArrayList<String> broadcastQueue = null;
    /**
     * Read as doubles from the index data; zero is treated as no data in updateIndexViews.
     */
    private double upCount = 0;
    private double flatCount = 0;
    private double fallCount = 0;
    /**
     * Non-null while a display cycle is running; onTimedText starts a new cycle only when it is
     * null.
     */
    private Handler broadcastHandler = null;

    /**
     * With no index data the previous counts stay, so the views keep their last values.
     */
    private void loadIndexValues() {
        if (indexQuote != null) {
            upCount = indexQuote.getValue(182);
            fallCount = indexQuote.getValue(183);
            flatCount = indexQuote.getValue(184);
        }
    }

    /**
     * Fields are assigned inside the add calls, so they point at the new fragments as soon as this
     * runs; commit schedules the transaction rather than running it at once.
     */
    private void addChildFragments() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.Index, customListPager = new CustomListQuotePagerFramgentInHomePage());
        transaction.add(R.id.Industry_And_CapitalFlows, industryCapitalFragment = new IndustryAndCapitalFlowFragmentHomePageUSA());
        transaction.add(R.id.USA_Notification, usaNotificationFragment = new USANotificationFragment());
        transaction.add(R.id.News, newsFragment = new NewsFragmentInHomePageUSA());
        transaction.add(R.id.Lazy_Packet, lazyPacketFragment = new LazyPacketUSAFragment());
        transaction.commit();
    }

    /**
     * Registers the news channel and the index symbol, then fetches the current data and asks it
     * to load. The views are drawn at once with whatever counts exist, and later values arrive
     * through onSymbolsUpdated or onSymbolsChanged. Runs from both onDataReady and onPageRefresh.
     */
    private void subscribeIndexQuote() {

        requestQueue.regNews((byte) 53);
        requestQueue.regSymbol((byte) 21, "#T001");
        indexQuote = requestQueue.getData((byte) 21, "#T001");
        if (indexQuote != null) {
            indexQuote.requestLoad();
        }
        loadIndexValues();
        updateIndexViews();
    }

    /**
     * Uses views found in initViews, so it must not run before them. A zero up count disables the
     * bar and shows a dash; a zero fall count only shows a dash.
     */
    private void updateIndexViews() {

        if (upCount == 0) {
            threeBarView.setDisable(true);
            upCountText.setText("-");
        }
        else {
            threeBarView.setDisable(false);
            upCountText.setText(String.valueOf((int) upCount));
        }

        if (fallCount == 0) {
            fallCountText.setText("-");
        }
        else {
            fallCountText.setText(String.valueOf((int) fallCount));
        }
        // Each ratio is a share of the total, e.g. up 300, flat 100, fall 100 gives 300/500 = 0.6
        // and 100/500 = 0.2.
        threeBarView.setRatios((float) upCount / (float) (upCount + flatCount + fallCount), (float) fallCount / (float) (upCount + flatCount + fallCount));
        threeBarView.invalidate();
    }

    private void showBroadcast(String text) {
        broadcastLayout.setVisibility(View.VISIBLE);
        // The message is inserted into a format string resource, so the resource decides the
        // surrounding text.
        broadcastText.setText(String.format(getString(R.string.mbkapp_string_home_page_usa_broadcast), text));
    }

    /**
     * Only empties the list; a run still pending will then find it empty, hide the banner and
     * clear the handler.
     */
    private void clearBroadcastQueue() {
        if (requestQueue == null) return;
        if (broadcastQueue!= null) broadcastQueue.clear();
    }

    //----------------------------------------- QuoteDataProvider -----------------------------------------
    @Override
    public ArrayList<StockItem> getSymbols(CustomListQuotePagerFramgentInHomePage pageFragment){
        // Builds a new list on every call, with three symbols of type 101 in this order.
        ArrayList<StockItem> list = new ArrayList<>();
        list.add(new StockItem((byte) 101, "DJI", "道瓊指數"));
        list.add(new StockItem((byte) 101, "NAS", "NASDAQ"));
        list.add(new StockItem((byte) 101, "SOX", "費城半導體"));
        return list;
    }

    //----------------------------------------- QuoteActionListener -----------------------------------------
    @Override
    public void openStockDetail(byte symbolType, String address , String symbolName, String preTradeAddress, ArrayList<SymbolObj> addressTable) {
        if (homePageCallback != null) homePageCallback.openStockDetail(symbolType, address, symbolName, preTradeAddress, addressTable);
    }

    @Override
    public boolean isQuoteEnabled(CustomListQuotePagerFramgentInHomePage pageFragment) {
        // Tells the pager that quotes are not enabled here.
        return false;
    }

    //--------------------------------------- IndustryAndCapitalFlowFragmentHomePageUSA.OnIndustryTabListener ----------------------------------------
    @Override
    public void onTabSelected(int item){
        if (homePageCallback != null) homePageCallback.onIndustryTabSelected(item);
    }

    @Override
    public void onNoDataAvailable() {
        if (homePageCallback != null) homePageCallback.onNoDataAvailable();
    }
    @Override
    public boolean isSortable() {
        return false;
    }
    @Override
    public boolean isMultiSelect() {
        return true;
    }
    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void showInfo(String title , String message) {
        // Shows the text from the news fragment in a dialog.
        showMessageDialog(title,message);
    }

    protected final void showMessageDialog(String title, String message ) {
        // Both listener methods are empty, so confirming or cancelling triggers nothing further
        // here.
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
        warnDialog.setConfirmText(this.getString(R.string.mbkui_string_fragment_ta_setting_warn_ok));
        warnDialog.show();
    }

    @Override
    public byte getQuoteType() {
        // Same symbol type as the index subscription in subscribeIndexQuote.
        return 21;
    }

    @Override
    public ArrayList<CategoryItem> getSymbolList(byte symbolType, String quoteType, int optMode) {
        return null;
    }

    @Override
    public QuoteColumns getQuoteHelper() {
        return null;
    }
    /**
     * Reads threeBarView, broadcastLayout and the text fields, so initViews must have run first or
     * broadcastLayout.findViewById fails.
     */
    @Override
    protected void applyTheme(View fragment, ScreenAdapter helper) {

        // A scaled adapter for this context resizes each listed view and text view.
        quoteHelper = ScaledScreenAdapter.getScaledInstance(getContext());

        TextView tvIndexText = (TextView)fragment.findViewById(R.id.tvIndexText);

        quoteHelper.adaptView(fragment.findViewById(R.id.CrashAndBurn));
        quoteHelper.adaptView(fragment.findViewById(R.id.Industry_And_CapitalFlows));
        quoteHelper.adaptView(fragment.findViewById(R.id.Ai_Fluctuation));
        quoteHelper.adaptView(fragment.findViewById(R.id.News));
        quoteHelper.adaptView(threeBarView);
        quoteHelper.adaptView(broadcastLayout);
        quoteHelper.adaptView(broadcastLayout.findViewById(R.id.ivBroadcast));

        quoteHelper.adaptTextView(tvIndexText);
        quoteHelper.adaptTextView(upCountText);
        quoteHelper.adaptTextView(fallCountText);
        quoteHelper.adaptTextView(broadcastText);
    }

    // Marker implemented by a hosting parent fragment or activity.
    public interface ParentFragmentMarker {
    }

    public HomePageUSAFragment() {}

    /*-------------------------------------------- Callbacks to the hosting Activity --------------------------------------------------------*/

    @Override
    public void onAttach(Activity activity) {
        // If neither the parent nor the activity implements an interface, the matching field stays
        // null.
        super.onAttach(activity);
        // The hosting activity, if it implements the interfaces, takes precedence over the parent fragment.
        Fragment parent = this.getParentFragment();
        if(parent instanceof ParentFragmentMarker){
            parentFragmentMarker = (ParentFragmentMarker)parent;
        }

        if(parent instanceof HomePageCallback){
            homePageCallback = (HomePageCallback) parent;
        }

        if(activity instanceof ParentFragmentMarker){
            parentFragmentMarker = (ParentFragmentMarker)activity;
        }

        if(activity instanceof HomePageCallback){
            homePageCallback = (HomePageCallback) activity;
        }

    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Record navigation bar clicks on the search and business circle items
        if (item.getTitle().equals(this.getString(R.string.mbkui_string_search))) {
            // Titles are compared with string resources, so a menu item matches only if its title
            // equals that resource text.
            AnalyticsTracker.trackBrowseHome("導覽列", "導覽列", "", "", "", "搜尋");
        }
        else if (item.getTitle().equals(this.getString(R.string.mbkapp_string_action_bar_FlowerAi))) {
            AnalyticsTracker.trackBrowseHome("導覽列", "導覽列", "", "", "", "商圈");
        }
        // The base class handles the item first; the returned result is passed on unchanged after
        // the click is tracked.
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    // Callbacks to the hosting parent fragment or activity.
    public interface HomePageCallback {

        void openStockDetail(byte symbolType, String address , String symbolName, String preTradeAddress, ArrayList<SymbolObj> addressTable);

        void onIndustryTabSelected(int index);

        void onNoDataAvailable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_home_page_usa;
    }

    @Override
    protected void onQuoteDisconnected() {
        // Stops and clears refreshing before unsubscribing, and empties the broadcast queue so a
        // pending rotation hides the banner.
        refreshHelper.stop();
        refreshHelper.clear();
        clearBroadcastQueue();
        unsubscribeIndexQuote();
    }

    @Override
    protected void onDataReady() {
        subscribeIndexQuote();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {

        // Let this fragment contribute to the options menu
        setHasOptionsMenu(true);
        // Views are found before the child fragments are added; updateIndexViews and applyTheme
        // depend on these fields.
        threeBarView = (ThreeBarViewInHomePage) view.findViewById(R.id.threeBarViewIndex);
        upCountText = (TextView) view.findViewById(R.id.tvIndexUpCount);
        fallCountText = (TextView) view.findViewById(R.id.tvIndexFallCount);
        broadcastLayout = (LinearLayout) view.findViewById(R.id.ll_broadcast);
        broadcastText = (TextView) view.findViewById(R.id.tvBroadcast);

        addChildFragments();
    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void initChildFragments(FragmentManager childFm, View view) {

    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        return ModeQuoteFragment.E_QuoteMode.MetroInHome;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    /**
     * Undoes both registrations made in subscribeIndexQuote.
     */
    private void unsubscribeIndexQuote() {
        requestQueue.unRegSymbol((byte) 21, "#T001");
        requestQueue.unRegNews((byte) 53);
    }

    @Override
    public void onSymbolsUpdated(byte symbolType, String address, ArrayList<Integer> fnTable) {
        super.onSymbolsUpdated(symbolType,address,fnTable);
        // Only the index symbol redraws the counts; all other updates go only to the base class.
        if ((symbolType == 21) && (address.equals("#T001"))) {
            loadIndexValues();
            updateIndexViews();
        }
    }

    @Override
    public void onSymbolsChanged(byte symbolType, String address, ArrayList<Integer> fnTable) {
        super.onSymbolsChanged(symbolType, address,fnTable);
        // Same filter as onSymbolsUpdated, so both update paths refresh the bar identically.
        if ((symbolType == 21) && (address.equals("#T001"))) {
            loadIndexValues();
            updateIndexViews();
        }
    }

    @Override
    public void onTimedText(TimedText timedText) {
        super.onTimedText(timedText);
        // Only messages with status 53 are queued; others go only to the base class.
        if (timedText.status != 53) return;
        if (broadcastQueue == null) broadcastQueue = new ArrayList<>();
        broadcastQueue.add(timedText.message);
        if (broadcastHandler == null) {
            // A Handler made with no arguments posts to the calling thread's Looper, so the
            // runnable runs on that thread.
            broadcastHandler = new Handler();
            broadcastHandler.post(broadcastRunnable);
        }
    }

    // Shows queued broadcasts one after another, 3 seconds apart; the last one stays visible.
    Runnable broadcastRunnable = new Runnable() {
        @Override
        public void run() {
            // A single remaining entry is shown but kept in the queue, so the last broadcast stays
            // on screen. Clearing the handler lets the next onTimedText start a new cycle,
            // which shows that old entry again before the new one.
            if (broadcastQueue.size() == 1) {
                String s = broadcastQueue.get(0);
                showBroadcast(s);
                broadcastHandler = null;
            }
            else if (broadcastQueue.size() > 0) {
                // With queue A, B, C: A is shown and removed, B follows 3 seconds later, then C is
                // shown and kept while the handler is cleared.
                String s = broadcastQueue.get(0);
                broadcastQueue.remove(0);
                showBroadcast(s);
                broadcastHandler.postDelayed(this, 3000);
            }
            else {
                broadcastHandler = null;
                // Reached when the queue was emptied, for example by clearBroadcastQueue, while a
                // run was pending.
                broadcastLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onPageRefresh() {
        // Registers the symbol and news channel again and redraws from current data.
        subscribeIndexQuote();
    }
}
