/*
 * Shows two lists of AI reversal signals, one up and one down, each in a FluctuationAdapter, and
 * keeps them refreshed from live quotes. When onAiFluctuationResult delivers data, each item's v1
 * is registered with requestQueue. A background thread then posts message 100 every 500 ms so that
 * uiHandler rebinds both adapters. Five seconds later sortRunnable sorts both lists by the current
 * quotes and starts another refresh thread. onQuoteDisconnected stops refreshing, unregisters the
 * recorded symbols and cancels a pending sort, while row taps and title-bar buttons are forwarded
 * to the HomePageListener found in onAttach.
 */
package wellaBex.activity.Main.HomePage.AiFluctuation;

import wellaBex.ui.dialog.WarnNewDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import app.fdc.data.AiFluctuationResult;

import httpRequester.FDC.item.FDCAiFluctuationItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Pattern;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;

import app.util.NumberUtil;

import ui.BidAskPresenter;
import app.model.ToggleState;

import app.AnalyticsTracker;

public class HomePageAiFluctuationFragment extends MBkUIFragment
        implements View.OnClickListener, FluctuationAdapter.StockClickListener {

    /**
     * Implemented by the parent fragment or by the host activity; onAttach takes whichever one
     * implements it.
     */
    public interface HomePageListener {
        void openTab(int anTabIndex);
        void openStockDetail(
                byte bCategoryID,
                String strSymbolKey,
                String strTechnicalName,
                String strKeyword,
                ArrayList<SymbolObj> arrAllStock);
    }

    private View titleBar = null;
    private ImageView titleImage = null;

    // [按鈕按鈕]
    private ImageView moreImage = null;
    private ImageView infoImage = null;

    // [反轉向上列表]
    private RecyclerView reverseUpList = null;
    private FluctuationAdapter reverseUpAdapter = null;

    // [反轉向下列表]
    private RecyclerView reverseDownList = null;
    private FluctuationAdapter reverseDownAdapter = null;

    /**
     * Holds the latest non-null result. refreshAdapters and sortRunnable read its lists without
     * checking it, so they may only run after a result has arrived.
     */
    private AiFluctuationResult fluctuationData = null;
    private AiFluctuationResult spareData = null;

    private HomePageListener listener = null;

    // [更新]
    private boolean refreshing = false;
    /**
     * Holds only the newest thread, so stopRefresh interrupts just that one. Any earlier thread
     * leaves its loop by itself within about 500 ms once refreshing is false.
     */
    private Thread refreshThread = null;
    /**
     * Posts and cancels sortRunnable. It is bound to the looper of the thread that builds the
     * fragment.
     */
    private Handler handler = new Handler();

    // 刷新用的symbol
    private ArrayList<String> symbolCodes = new ArrayList<>();

    // 報價資料
    volatile private HashMap<String, ArrayList<Integer>> symbolCache = new HashMap<>();

    private Pattern numberPattern = Pattern.compile("");

    // Adapter報價來源
    private FluctuationAdapter.QuoteProvider dataProvider = new FluctuationAdapter.QuoteProvider() {
        @Override
        public SymbolQuote getQuote(String stockCode) {
            // Returns null before requestQueue exists or for a null code, which makes the adapter
            // show placeholders.
            SymbolQuote quote = null;
            if (requestQueue != null && stockCode != null) {
                quote = requestQueue.getData((byte)16, stockCode);
            }
            return quote;
        }

        @Override
        public ToggleState getQuoteInfo(String stockCode) {
            // Same guards as getQuote; a null result is handed to BidAskPresenter as it is.
            ToggleState quoteInfo = null;
            if (requestQueue != null && stockCode != null) {
                quoteInfo = requestQueue.getMarketStatus((byte)16, stockCode);
            }
            return quoteInfo;
        }
    };

    // 刷新任務
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Each pass hands the rebind to uiHandler, so the adapters are touched on the
            // handler's thread rather than this one. refreshing is checked again before sleeping,
            // so a stop made right after a post ends the thread without a further wait.
            while (refreshing) {
                Message msg = new Message();
                msg.what = 100;
                uiHandler.sendMessage(msg);

                try {
                    if (refreshing)
                        Thread.sleep(500);
                    else return;
                } catch (InterruptedException ie) {
                    // An interrupt from stopRefresh lands here. stopRefresh has already set
                    // refreshing to false, so the loop test fails and the thread ends.
                    DebugLog.logException("RDLog:", ie);
                }
            }
        }
    };

    /**
     * Handles only message 100 from refreshTask; any other message goes to the default Handler
     * handling.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message anMessage) {
            switch (anMessage.what) {
                case 100:
                    refreshAdapters();
                    break;

                default:
                    super.handleMessage(anMessage);
                    break;
            }
        }
    };

    /**
     * Posted once per result, 5000 ms after onAiFluctuationResult; it fills v7 for every item in
     * both lists before sorting them.
     */
    private Runnable sortRunnable = new Runnable() {
        @Override
        public void run() {
            // When either list is null, nothing is sorted and no refresh thread is started.
            while (fluctuationData.items == null || fluctuationData.extraItems == null) {return;}

            for (FDCAiFluctuationItem item : fluctuationData.items) {
                // v7 gets the current quote text, or null when there is no quote or the quote only
                // shows "-". The comparators treat a null v7 as invalid and place that item last.
                item.v7 = formatFluctuation((byte)16, item.v1);
            }

            // Sorts in place. The adapters hold these same list objects, so the new order shows on
            // the next setItems.
            Collections.sort(fluctuationData.items, upComparator);

            for (FDCAiFluctuationItem item : fluctuationData.extraItems) {
                item.v7 = formatFluctuation((byte)16, item.v1);
            }

            Collections.sort(fluctuationData.extraItems, downComparator);

            // refreshing is still true here, so this thread runs alongside any loop already
            // started by onAiFluctuationResult.
            startRefresh();

            // Drops any still-pending post of this task, such as one made by another result that
            // arrived within the five seconds.
            handler.removeCallbacks(this);
        }
    };

    // 自訂排序規則
    private Comparator<FDCAiFluctuationItem> upComparator = new Comparator<FDCAiFluctuationItem>() {
        @Override
        public int compare(FDCAiFluctuationItem o1, FDCAiFluctuationItem o2) {
            String o1V7 = o1.v7;
            String o2V7 = o2.v7;
            // An item is invalid when v7 or v5 is null or v5 is the text "null". Invalid items
            // sort after valid ones, and two invalid items tie.
            boolean o1Illegal = o1V7 == null || o1.v5 == null || Objects.equals(o1.v5, "null");
            boolean o2Illegal = o2V7 == null || o2.v5 == null || Objects.equals(o2.v5, "null");
            if (o1Illegal && o2Illegal) {
                return 0;
            }
            else if (o1Illegal) {
                return 1;
            }
            else if (o2Illegal) {
                return -1;
            }
            // An item passes this second stage when either v7 or v5 matches numberPattern. Items
            // that fail it sort after those that pass, and two failing items tie.
            boolean o1Legal = numberPattern.matcher(o1V7).matches() || numberPattern.matcher(o1.v5).matches();
            boolean o2Legal = numberPattern.matcher(o2V7).matches() || numberPattern.matcher(o2.v5).matches();
            if (!o1Legal && !o2Legal) {
                return 0;
            }
            else if (!o1Legal) {
                return 1;
            }
            else if (!o2Legal) {
                return -1;
            }
            else {
                // Ranks by the number NumberUtil.getSymbol reads from v7 minus v5. The subtraction
                // is done in BigDecimal from Double.toString, so 10.2 minus 10.1 gives 0.1 instead
                // of 0.09999999999999964. A v5 that is not decimal text makes new BigDecimal
                // throw, which aborts the sort.
                double o1Fluc = NumberUtil.getSymbol(o1V7);
                BigDecimal o1Bg1 = new BigDecimal(Double.toString(o1Fluc));
                BigDecimal o1Bg2 = new BigDecimal(o1.v5);
                double o2Fluc = NumberUtil.getSymbol(o2V7);
                BigDecimal o2Bg1 = new BigDecimal(Double.toString(o2Fluc));
                BigDecimal o2Bg2 = new BigDecimal(o2.v5);
                double o1Result = o1Bg1.subtract(o1Bg2).doubleValue();
                double o2Result = o2Bg1.subtract(o2Bg2).doubleValue();
                // The arguments are swapped to give descending order: a difference of 1.5 comes
                // before -0.3.
                return Double.compare(o2Result, o1Result);
            }
        }
    };

    /**
     * Uses the same validity stages and difference as upComparator but sorts ascending, so the
     * most negative difference comes first: -0.3 comes before 1.5.
     */
    private Comparator<FDCAiFluctuationItem> downComparator = new Comparator<FDCAiFluctuationItem>() {
        @Override
        public int compare(FDCAiFluctuationItem o1, FDCAiFluctuationItem o2) {
            String o1V7 = o1.v7;
            String o2V7 = o2.v7;
            boolean o1Illegal = o1V7 == null || o1.v5 == null || Objects.equals(o1.v5, "null");
            boolean o2Illegal = o2V7 == null || o2.v5 == null || Objects.equals(o2.v5, "null");
            if (o1Illegal && o2Illegal) {
                return 0;
            }
            else if (o1Illegal) {
                return 1;
            }
            else if (o2Illegal) {
                return -1;
            }
            boolean o1Legal = numberPattern.matcher(o1V7).matches() || numberPattern.matcher(o1.v5).matches();
            boolean o2Legal = numberPattern.matcher(o2V7).matches() || numberPattern.matcher(o2.v5).matches();
            if (!o1Legal && !o2Legal) {
                return 0;
            }
            else if (!o1Legal) {
                return 1;
            }
            else if (!o2Legal) {
                return -1;
            }
            else {
                double o1Fluc = NumberUtil.getSymbol(o1V7);
                BigDecimal o1Bg1 = new BigDecimal(Double.toString(o1Fluc));
                BigDecimal o1Bg2 = new BigDecimal(o1.v5);
                double o2Fluc = NumberUtil.getSymbol(o2V7);
                BigDecimal o2Bg1 = new BigDecimal(Double.toString(o2Fluc));
                BigDecimal o2Bg2 = new BigDecimal(o2.v5);
                double o1Result = o1Bg1.subtract(o1Bg2).doubleValue();
                double o2Result = o2Bg1.subtract(o2Bg2).doubleValue();
                return Double.compare(o1Result, o2Result);
            }
        }
    };

    /**
     * The activity is checked second, so it wins when both it and the parent fragment implement
     * HomePageListener. If neither does, listener stays null and onStockClick does nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HomePageListener) {
            listener = (HomePageListener)parentFragment;
        }

        if (context instanceof HomePageListener) {
            listener = (HomePageListener)context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_ai_fluctuation;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // init title bar
        titleBar = rootView.findViewById(R.id.TitleBar_Ai_Fluctuation);
        moreImage = titleBar.findViewById(R.id.image_more);
        infoImage = titleBar.findViewById(R.id.image_dialog_info);
        titleImage = titleBar.findViewById(R.id.image_title);
        titleImage.setImageResource(R.drawable.mbkapp_home_page_title_ai_fluctuation);

        // 反轉列表
        reverseUpList = rootView.findViewById(R.id.rv_ReverseUp);
        reverseDownList = rootView.findViewById(R.id.rv_ReverseDown);
        // Mode 1 gives this list the upward header title; mode 2 gives the other list the downward
        // one.
        reverseUpAdapter = new FluctuationAdapter(getContext(), 1);
        reverseUpList.setLayoutManager(new LinearLayoutManager(getActivity()));
        reverseUpList.setAdapter(reverseUpAdapter);

        reverseDownAdapter = new FluctuationAdapter(getContext(), 2);
        reverseDownList.setLayoutManager(new LinearLayoutManager(getActivity()));
        reverseDownList.setAdapter(reverseDownAdapter);
    }

    @Override
    protected void initChildFragments(FragmentManager aoFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        // init titlebar click listener
        moreImage.setOnClickListener(this);
        infoImage.setOnClickListener(this);

        // init list callbacks
        reverseUpAdapter.setCallbacks(dataProvider, this);
        reverseDownAdapter.setCallbacks(dataProvider, this);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter foScreenAdapter) {
        // get adaptive helper for view dimension
        ScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        // title bar
        scaledScreenAdapter.adaptView(titleBar);
        scaledScreenAdapter.adaptView(titleImage);
        scaledScreenAdapter.adaptView(moreImage);
        scaledScreenAdapter.adaptView(infoImage);
        // reverse list adapter
        scaledScreenAdapter.adaptView(reverseUpList);
        scaledScreenAdapter.adaptView(reverseDownList);
    }

    @Override
    protected void onDataReady() {
        brokerQuoteService.requestQuote();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Cancelling the pending sort matters because sortRunnable calls startRefresh, which would
        // start a new loop after the symbols were unregistered.
        stopRefresh();
        handler.removeCallbacks(sortRunnable);
    }

    @Override
    public void onPageRefresh() {
        brokerQuoteService.requestQuote();
    }

    @Override
    public void onStockClick(String stockCode, ArrayList<SymbolObj> symbolData) {
        if (listener != null) {
            AnalyticsTracker.trackBrowseHome("", "", String.valueOf((int)(16)), stockCode, "", "");
            listener.openStockDetail((byte)16, stockCode, null, "", symbolData);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == moreImage.getId()) {
            AnalyticsTracker.trackBrowseHome("", "", "", "", "", "");
            listener.openTab(4);
        }
        else if (v.getId() == infoImage.getId()) {
            AnalyticsTracker.trackBrowseHome("", "", "", "", "", "");
            showInfoDialog("", "提供全新運用AI人工智慧與深度學習，透過自動化機器學習與模型訓練，快速自動運算出個股近5日內的股價反轉訊號。");
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected final void showInfoDialog(String strHeading, String strContent) {
        // Both callbacks are empty, so confirming or cancelling triggers nothing in this fragment.
        WarnNewDialog confirmDialog = new WarnNewDialog(getContext(), new WarnNewDialog.WarnNewDialogListener() {
            @Override
            public void onConfirm() {}

            @Override
            public void onCancel() {}
        }, true);
        confirmDialog.setHeadingText(strHeading);
        confirmDialog.setContent(strContent);
        confirmDialog.setConfirmText(getString(R.string.mbkui_string_fragment_ta_setting_warn_ok));
        confirmDialog.show();
    }

    @Override
    public void onAiFluctuationResult(AiFluctuationResult aiFluctuationResult) {
        // 存資料
        if (aiFluctuationResult != null) {
            aiFluctuationResult.dedupeLists();
            this.fluctuationData = aiFluctuationResult;

            // 刷新
            this.symbolCodes = new ArrayList<>();
            for (FDCAiFluctuationItem item : aiFluctuationResult.items) {
                if (requestQueue.regSymbol((byte)16, item.v1)) {
                    symbolCodes.add(item.v1);
                }
            }
            for (FDCAiFluctuationItem item : aiFluctuationResult.extraItems) {
                if (requestQueue.regSymbol((byte)16, item.v1)) {
                    symbolCodes.add(item.v1);
                }
            }
            // Must be true before startRefresh, or the new thread's loop exits at once without
            // posting anything.
            refreshing = true;
            // Reverses the downward list in place before it is first shown; sortRunnable later
            // replaces this order with the order from downComparator.
            Collections.reverse(fluctuationData.extraItems);
            startRefresh();

            // Sorting runs 5000 ms later and reads whatever quotes requestQueue holds then. Items
            // still without a quote get a null v7 and sort last.
            handler.postDelayed(sortRunnable, 5000);
        }
    }

    /**
     * Merges changed field ids under the key category_symbol; category 16 with code ABC gives
     * "16_ABC". The caller's first list object itself is stored, and later updates for the same
     * key are appended to it, so ids can repeat. synchronized keeps the get-then-put of concurrent
     * callbacks from interleaving.
     */
    private synchronized void addToCache(byte byCategoryID, String strSymbol, ArrayList<Integer> anUpdateFildArray) {
        String key;

        if (symbolCache == null)
            return;
        key = byCategoryID + "_" + strSymbol;
        if (symbolCache.get(key) == null) {
            symbolCache.put(key, anUpdateFildArray);
        } else {
            ArrayList<Integer> updateList = symbolCache.get(key);
            updateList.addAll(anUpdateFildArray);
            symbolCache.put(key, updateList);
        }
    }

    @Override
    public void onSymbolUpdate(byte aydbCategoryID, String astrSymbol, ArrayList<Integer> aynFieldArray) {
        // Both update callbacks feed the same cache; nothing else in this fragment reads it.
        addToCache(aydbCategoryID, astrSymbol, aynFieldArray);
    }

    @Override
    public void onSymbolsChanged(byte aydbCategoryID, String astrSymbol, ArrayList<Integer> aynFieldArray) {
        addToCache(aydbCategoryID, astrSymbol, aynFieldArray);
    }

    /**
     * Rebinds at once so rows appear without waiting for the thread's first message, then starts a
     * new loop thread without stopping any earlier one.
     */
    private void startRefresh() {
        refreshAdapters();
        refreshThread = new Thread(refreshTask);
        refreshThread.start();
    }

    /**
     * Does nothing when requestQueue is null, leaving refreshing and the thread as they are.
     * Otherwise it ends the loop, clears the cache and unregisters each recorded code. symbolCodes
     * becomes null, and the next onAiFluctuationResult builds a new list.
     */
    private void stopRefresh() {
        if (requestQueue == null)
            return;

        refreshing = false;
        if (refreshThread != null)
            refreshThread.interrupt();
        // de-register symbol
        symbolCache.clear();
        if (symbolCodes != null) {
            for (String symbolCode : symbolCodes) {
                requestQueue.unRegSymbol((byte) 16, symbolCode);
            }
        }
        symbolCodes = null;
    }

    // 更新Adapter
    private void refreshAdapters() {
        // Passes the same list objects each time, so setItems only triggers a full rebind that
        // picks up fresh quotes and any new sort order.
        if (reverseUpAdapter != null && fluctuationData.items != null)
            reverseUpAdapter.setItems(fluctuationData.items);
        if (reverseDownAdapter != null && fluctuationData.extraItems != null)
            reverseDownAdapter.setItems(fluctuationData.extraItems);
    }

    // 排序用漲跌數據
    private String formatFluctuation(byte byCategoryID, String stockCode) {
        // Returns null when there is no queue or no quote. Otherwise it picks field 83 when the
        // presenter can plot and that field is non-zero, else field 0, the same choice the adapter
        // makes for the last price.
        if (requestQueue == null)
            return null;
        SymbolQuote quote = requestQueue.getData(byCategoryID, stockCode);
        if (quote == null)
            return null;
        BidAskPresenter bidAskPresenter = new BidAskPresenter(quote, null);
        boolean canPlot = bidAskPresenter.canPlot();
        int fieldId = 0;
        if (canPlot && 0.0 != quote.getValue(83))
            fieldId = 83;
        String formatValue = quote.getDisplayText(fieldId);
        // A "-" display text becomes null, so the comparators treat that item as invalid.
        if (formatValue.equalsIgnoreCase("-"))
            formatValue = null;
        return formatValue;
    }
}
