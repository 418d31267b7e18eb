/*
 * Shows an option strategy grid: a centre list of row prices flanked by a call list and a put list
 * that scroll together, plus two header rows of symbol labels. When the base class reports data
 * ready, loadInitialData shows a loading dialog and asks quoteManager for the option group of the
 * provider's symbols. onSortedGroupRequest then fills strategyPrices, builds one call leg and one
 * put leg per row and symbol code, refreshes every adapter and scrolls. Quote callbacks pick the
 * row nearest the quote and centre on it once, guarded by the centered and pendingCenter flags.
 * Taps on the lists add or remove legs in selectedLegs, and confirm hands them on only when their
 * count matches the provider's leg count.
 */
package melreRen.fragment.OptionStrategies;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import ui.TextSizer;
import layout.ScreenAdapter;
import options.OptionLeg;
import request.SortedGroupRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;

import melreRen.base.MBkUIFragment;
import melreRen.tools.ButtonWithImage;
import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolBuySellEnum;
import melreRen.tools.mBkOptionDoubleTool.MBkOptionDoubleToolTypeEnum;

/**
 * Acts as the data source and selection listener for both OptionStrategyAdapter instances and for
 * StrategyNameAdapter, so every list reads its rows and selection state from this fragment's
 * fields.
 */
@SuppressLint("ClickableViewAccessibility")
public class OptionTStrategiesFragment
        extends MBkUIFragment
        implements OptionStrategyAdapter.StrategySelectionListener,
        OptionStrategyAdapter.StrategyDataSource,
        StrategyNameAdapter.StrategyNameSource,
        View.OnClickListener {

    /**
     * Has no methods; the constructor stores an empty anonymous instance in emptyListener.
     */
    public interface EmptyFragmentListener {
    }

    /**
     * Found in onAttach on the parent fragment or the host context; onConfirm receives the
     * selectedLegs list object itself.
     */
    public interface StrategyActionListener {
        void onConfirm(ArrayList<OptionLeg> selectedList);

        void onEdit();
    }

    /**
     * Supplies the title, the symbols to request, the list that fills symbolCodes, the option type
     * and the required leg count.
     */
    public interface StrategyDataProvider {
        ArrayList<String> getPriceList();

        String getTitle();

        ArrayList<SymbolObj> getSymbols();

        MBkOptionDoubleToolTypeEnum getOptionType();

        /**
         * Used both as the strategy mode for the adapters and as the exact number of legs confirm
         * requires; callers fall back to 2 when no provider is attached.
         */
        int getLegCount();
    }

    private HorizontalScrollView headerScroll;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private RecyclerView mainRecycler;
    private RecyclerView callRecycler;
    private RecyclerView putRecycler;
    private TextView titleView;
    private LinearLayout confirmLayout;
    private ButtonWithImage confirmButton;
    private Button clearButton;
    private LinearLayout editLayout;
    private ButtonWithImage editButton;

    private LinearLayoutManager mainLayoutManager;
    private LinearLayoutManager callLayoutManager;
    private LinearLayoutManager putLayoutManager;

    /**
     * Set in onAttach and cleared in onDetach, so every use checks it for null.
     */
    private StrategyDataProvider dataSource;
    private StrategyActionListener actionListener;

    private OptionStrategyAdapter callAdapter;
    private OptionStrategyAdapter putAdapter;
    private StrategyNameAdapter headerAdapter;
    /**
     * Row value nearest the last quote, compared by isSelected; updateSelectedPrice sets it to ""
     * when there is no usable quote.
     */
    private String selectedPrice;
    /**
     * Index into strategyPrices of that row, or -1 when none; scrollToSelected replaces -1 with
     * the middle row.
     */
    private int selectedIndex;
    private Timer refreshTimer;
    private SymbolObj currentSymbol;
    private SymbolQuote quoteData;
    /**
     * Becomes true once the one-time automatic centring has been scheduled, whether from a quote
     * callback or from layoutListener.
     */
    private boolean centered;
    /**
     * True after a full group has been applied or after fetching failed, which stops onDataReady
     * from loading again; a successful symbol request resets it to false.
     */
    private boolean pendingCenter;
    /**
     * Ids sent with the group request; onSortedGroupRequest reads them, so it relies on
     * fetchSymbolsFromProvider having run first.
     */
    private String[] symbolIds;
    /**
     * Filled from the provider's getPriceList; each entry gives one column (getButtonCount), one
     * header label and one leg per row.
     */
    private ArrayList<String> symbolCodes;
    /**
     * -1 means not yet set; fetchSymbolsFromProvider copies it from the symbols.
     */
    private byte serviceId;
    /**
     * Last complete group reply; buildStrategyRows asks it which legs belong to the group.
     */
    private SortedGroupRequest lastQuote;
    /**
     * Row keys taken from the group reply; they drive the row count, the centre names and the keys
     * of both leg maps.
     */
    private ArrayList<String> strategyPrices;
    /**
     * Maps a row price to one leg per symbol code, in symbolCodes order; putLegMap does the same
     * for puts.
     */
    private HashMap<String, ArrayList<OptionLeg>> callLegMap;
    private HashMap<String, ArrayList<OptionLeg>> putLegMap;
    /**
     * Legs the user picked, handed out by getOrders and onConfirm and emptied by the clear button.
     */
    private ArrayList<OptionLeg> selectedLegs;
    private ProgressDialog loadingDialog;
    private EmptyFragmentListener emptyListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Handler handler;
    /**
     * Posted by showLoadingWithTimeout so the dialog closes even if no group reply arrives.
     */
    private Runnable loadingTimeoutTask;

    /**
     * The width comes from an integer resource scaled by ScreenAdapter and the height is a scaled
     * 25; TextSizer then shrinks the text from size 13 toward 8 until it fits that width.
     */
    private TextView createPriceCell(String text) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.priceCellText));
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        ScreenAdapter screenAdapter = ScreenAdapter.getInstance(getContext());
        screenAdapter.adaptTextViewText(13.0, textView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.width = screenAdapter.scaleX(getResources().getInteger(R.integer.priceCellWidth));
        params.height = screenAdapter.scaleY(25.0);
        textView.setLayoutParams(params);
        textView.setText(text);
        TextSizer.fitText(screenAdapter, textView, params.width, 13.0, 8.0);
        return textView;
    }

    /**
     * Returns last minus first visible position, so rows 0 to 4 on screen give 4; -1 means the
     * main list has not laid out any item yet.
     */
    private int getVisibleItemSpan() {
        int first = mainLayoutManager.findFirstVisibleItemPosition();
        int last = mainLayoutManager.findLastVisibleItemPosition();
        return (-1 == first || -1 == last) ? -1 : last - first;
    }

    private void refreshStrikeLabels() {
        ArrayList<String> labels = new ArrayList<>();
        for (String code : symbolCodes) {
            labels.add(formatSymbolLabel(code));
        }
        populateHeaders(labels);
    }

    /**
     * The bottom row gets the labels in order and the top row gets them reversed;
     * Collections.reverse changes the passed list, so the bottom row must be filled first.
     */
    private void populateHeaders(ArrayList<String> labels) {
        topLayout.removeAllViews();
        bottomLayout.removeAllViews();
        addCells(bottomLayout, labels);
        Collections.reverse(labels);
        addCells(topLayout, labels);
        // Posted so the scroll runs after the new cells are measured; scrolling right away would
        // use the old content width.
        headerScroll.post(new Runnable() {
            @Override
            public void run() {
                headerScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void resetAdapters() {
        callAdapter.notifyDataSetChanged();
        putAdapter.notifyDataSetChanged();
        headerAdapter.notifyDataSetChanged();
    }

    /**
     * Empty or unparsable text gives 0.0, so such a row is as far from a quote as the quote's own
     * value.
     */
    private double parsePrice(String priceStr) {
        if (true == TextUtils.isEmpty(priceStr)) {
            return 0.0;
        }
        try {
            return Double.parseDouble(priceStr);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Builds "code;priceC" with the first row price, or "-" in its place when there are no rows,
     * then converts it through SymbolColors for service 109; for example code "ABC" with first
     * price "100" gives "ABC;100C" before conversion. An empty code returns "-" at once.
     */
    private String formatSymbolLabel(String code) {
        boolean isEmpty = TextUtils.isEmpty(code);
        String result = "-";
        if (true == isEmpty) {
            return result;
        }
        String format;
        if (strategyPrices.size() != 0) {
            format = String.format("%s;%sC", code, strategyPrices.get(0));
        } else {
            format = String.format("%s;%sC", code, result);
        }
        return SymbolColors.getDisplayCode((byte) 109, format);
    }

    /**
     * Rebuilds both maps from scratch: for each row price and each symbol code it adds a call leg
     * (type 0) and a put leg (type 1), flagged by lastQuote.containsInGroup, so lastQuote must be
     * set before this runs.
     */
    private void buildStrategyRows() {
        callLegMap.clear();
        putLegMap.clear();
        // Kept across rows: codes of two characters or fewer reuse the previous base
        String base = "";
        for (String price : strategyPrices) {
            ArrayList<OptionLeg> callList = new ArrayList<>();
            ArrayList<OptionLeg> putList = new ArrayList<>();
            for (String code : symbolCodes) {
                if (2 < code.length()) {
                    // Strips the last two characters, so "ABCDE" gives the base "ABC"; if the
                    // first code has two characters or fewer, the base stays "".
                    base = code.substring(0, code.length() - 2);
                }
                callList.add(new OptionLeg((byte) 109, code, price, 0,
                        lastQuote.containsInGroup(base, code, price)));
                putList.add(new OptionLeg((byte) 109, code, price, 1,
                        lastQuote.containsInGroup(base, code, price)));
            }
            callLegMap.put(price, callList);
            putLegMap.put(price, putList);
        }
    }

    /**
     * Shows a loading dialog that closes itself after 10 seconds unless a group reply dismisses it
     * sooner.
     */
    private void loadInitialData() {
        if (dataSource == null) return;
        int timeoutSec = 10;
        String mTitle = "回補資料中......";
        showLoadingWithTimeout(mTitle, timeoutSec*1000, false);
        String title = dataSource.getTitle();
        titleView.setText(title);
        // Listens for the main list's first layout so the one-time centring can happen once rows
        // are visible.
        mainRecycler.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // This is false only when quoteManager or dataSource is null. Setting pendingCenter then
        // stops onDataReady from reloading.
        if (false == fetchSymbolsFromProvider()) {
            dismissLoading();
            pendingCenter = true;
        }
    }

    /**
     * Returns true even when the provider has no symbols; in that case no request is sent and
     * pendingCenter keeps its value.
     */
    private boolean fetchSymbolsFromProvider() {
        if (quoteManager == null) {
            return false;
        } else if (dataSource == null) {
            return false;
        }

        ArrayList<SymbolObj> symbols = dataSource.getSymbols();
        if (symbols != null && symbols.size() != 0) {
            symbolIds = new String[symbols.size()];

            for (int i = 0; i < symbols.size(); ++i) {
                SymbolObj symbol = symbols.get(i);
                // Only the first symbol processed while serviceId is still -1 sets it; later
                // symbols leave it unchanged.
                if (-1 == serviceId) {
                    serviceId = symbol.m_byServiceID;
                }
                symbolIds[i] = symbol.getSymbolId();
            }

            // The reply arrives through onSortedGroupRequest.
            quoteManager.requestOptionGroup((byte) 109, symbolIds);
            pendingCenter = false;
        }

        ArrayList<String> priceList = dataSource.getPriceList();
        // An empty or null list leaves the previous symbolCodes in place.
        if (priceList != null && priceList.size() != 0) {
            symbolCodes.clear();
            symbolCodes.addAll(priceList);
        }

        return true;
    }

    /**
     * Runs after 500 ms so the list has settled. It scrolls to the selected row plus half the
     * visible span so that row lands near the middle; for example, a span of 6 gives half 3, and
     * with selectedIndex 10 the target is 13. With nothing laid out, half is 3, and an
     * out-of-range target falls back to the middle row.
     */
    private void scrollToSelected() {
        mainRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int span = getVisibleItemSpan();
                int half = -1 == span ? 3 : span / 2;
                if (-1 == selectedIndex) {
                    selectedIndex = strategyPrices.size() / 2;
                }
                int target = selectedIndex + half;
                if (target < 0 || target >= strategyPrices.size()) {
                    target = strategyPrices.size() / 2;
                }
                mainRecycler.smoothScrollToPosition(target);
            }
        }, 500L);
    }

    private void unsubscribeQuote() {
        if (currentSymbol != null && quoteData != null) {
            quoteManager.unsubscribe(currentSymbol.getServiceId(), currentSymbol.getSymbolId());
        }
    }

    /**
     * Recomputes the selection on every quote callback; each branch below needs centered false and
     * pendingCenter true, so the automatic scroll is scheduled at most once.
     */
    private void onQuoteUpdate(byte serviceId, String symbolId) {
        updateSelectedPrice();
        if (currentSymbol != null
                && serviceId == currentSymbol.getServiceId()
                && symbolId.equals(currentSymbol.getSymbolId())
                && -1 != selectedIndex
                && !centered
                && true == pendingCenter) {
            centered = true;
            scrollToSelected();
        }
        if (!centered && true == pendingCenter) {
            centered = true;
            scrollToSelected();
        }
    }

    // Keeps the three lists scrolling together
    class ScrollSyncListener extends RecyclerView.OnScrollListener {
        /**
         * Forwards movement only while the touched list is dragging or settling; the other lists
         * stay idle when moved by scrollBy, so their own callbacks do not send the scroll back.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                RecyclerView first;
                RecyclerView second;
                // Picks the two lists other than the one that moved; the else branch covers
                // mainRecycler.
                if (recyclerView == callRecycler) {
                    first = mainRecycler;
                    second = putRecycler;
                } else if (recyclerView == putRecycler) {
                    first = mainRecycler;
                    second = callRecycler;
                } else {
                    first = putRecycler;
                    second = callRecycler;
                }
                first.scrollBy(dx, dy);
                second.scrollBy(dx, dy);
            }
        }
    }

    private void addCells(LinearLayout layout, ArrayList<String> list) {
        int index = 0;
        while (index < list.size()) {
            layout.addView(createPriceCell(list.get(index)));
            index++;
        }
    }

    /**
     * Uses quote field 0, or field 3 when field 0 is missing, as the target; a zero or negative
     * target clears the selection.
     */
    private void updateSelectedPrice() {
        if (quoteData != null && true == quoteData.isReady()) {
            double targetPrice;
            if (true == quoteData.hasField(0)) {
                targetPrice = quoteData.getValue(0);
            } else if (true == quoteData.hasField(3)) {
                targetPrice = quoteData.getValue(3);
            } else {
                targetPrice = 0.0;
            }

            if (targetPrice <= 0) {
                selectedIndex = -1;
                selectedPrice = "";
                return;
            }

            // Pick the price closest to the quote
            double minDiff = 99999.0;
            for (int i = 0; i < strategyPrices.size(); i++) {
                String price = strategyPrices.get(i);
                double diff = targetPrice - parsePrice(price);

                if (minDiff > Math.abs(diff)) {
                    minDiff = Math.abs(diff);
                    selectedIndex = i;
                    selectedPrice = price;
                }
            }

        } else {
            selectedIndex = -1;
            selectedPrice = "";
        }
    }

    /**
     * Quote and list callbacks both go to the same private handler, which ignores the field list.
     */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        onQuoteUpdate(serviceId, symbolId);
    }

    @Override
    public int getRowCount() {
        return strategyPrices.size();
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        onQuoteUpdate(serviceId, symbolId);
    }

    @Override
    public MBkOptionDoubleToolTypeEnum getOptionType() {
        if( dataSource == null ) return null;
        return dataSource.getOptionType();
    }

    /**
     * Ignores partial replies until every requested id appears in sortedKeys. The rows are rebuilt
     * before the adapters are notified, and pendingCenter is set last so later onDataReady calls
     * don't reload.
     */
    @Override
    public void onSortedGroupRequest(SortedGroupRequest data) {
        // Applied only once every requested symbol is in the group
        boolean allReceived = true;
        for (String symbolId : symbolIds) {
            if (!data.sortedKeys.contains(symbolId)) {
                allReceived = false;
                break;
            }
        }
        if (allReceived) {
            lastQuote = data;
            strategyPrices.clear();
            strategyPrices.addAll(data.keys);
            buildStrategyRows();
            resetAdapters();
            refreshStrikeLabels();
            dismissLoading();
            scrollToSelected();
            pendingCenter = true;
        }
    }

    @Override
    public HashMap<String, ArrayList<OptionLeg>> getGroupedOrders(int type) {
        return 0 == type ? callLegMap : putLegMap;
    }

    @Override
    public ArrayList<String> getNames() {
        return strategyPrices;
    }

    @Override
    public int getButtonCount() {
        return symbolCodes.size();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentOptionTStrategies;
    }

    @Override
    protected void onQuoteConnectFailed() {
    }

    /**
     * The call adapter gets type 0 and the put adapter type 1, matching getGroupedOrders; all
     * three lists are disabled and have overscroll turned off.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        headerScroll = (HorizontalScrollView) rootView.findViewById(R.id.headerScroll);
        topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottomLayout);
        callRecycler = (RecyclerView) rootView.findViewById(R.id.callRecycler);
        putRecycler = (RecyclerView) rootView.findViewById(R.id.putRecycler);
        titleView = (TextView) rootView.findViewById(R.id.titleView);
        mainRecycler = (RecyclerView) rootView.findViewById(R.id.mainRecycler);
        confirmLayout = (LinearLayout) rootView.findViewById(R.id.confirmLayout);
        confirmButton = (ButtonWithImage) rootView.findViewById(R.id.confirmButton);
        clearButton = (Button) rootView.findViewById(R.id.clearButton);
        editLayout = (LinearLayout) rootView.findViewById(R.id.editLayout);
        editButton = (ButtonWithImage) rootView.findViewById(R.id.editButton);
        headerAdapter = new StrategyNameAdapter(getContext(), this);
        callAdapter = new OptionStrategyAdapter(getContext(), 0, this, this);
        putAdapter = new OptionStrategyAdapter(getContext(), 1, this, this);
        mainRecycler.setAdapter(headerAdapter);
        callRecycler.setAdapter(callAdapter);
        putRecycler.setAdapter(putAdapter);
        mainRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        putRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        callRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mainRecycler.setEnabled(false);
        callRecycler.setEnabled(false);
        putRecycler.setEnabled(false);
        mainLayoutManager = new LinearLayoutManager(getContext());
        callLayoutManager = new LinearLayoutManager(getContext());
        putLayoutManager = new LinearLayoutManager(getContext());
        mainRecycler.setLayoutManager(mainLayoutManager);
        callRecycler.setLayoutManager(callLayoutManager);
        putRecycler.setLayoutManager(putLayoutManager);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
        // Each list gets its own ScrollSyncListener, so a drag on any of them moves the other two.
        callRecycler.addOnScrollListener(new ScrollSyncListener());
        putRecycler.addOnScrollListener(new ScrollSyncListener());
        mainRecycler.addOnScrollListener(new ScrollSyncListener());
        confirmLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.titlePrefixLabel));
        adapter.adaptTextView(titleView);
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.titleSuffixLabel));
        adapter.adaptView(topLayout);
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.bottomLabel));
        adapter.adaptView(bottomLayout);
        adapter.adaptView(rootView.findViewById(R.id.bottomContainer));
        adapter.adaptView(confirmLayout);
        adapter.adaptView(editLayout);
        adapter.adaptButton(confirmButton);
        adapter.adaptButton(editButton);
        adapter.adaptButton(clearButton);
    }

    /**
     * Falls back to 2 legs when no provider is attached, the same default onClick uses.
     */
    @Override
    public int getStrategyMode() {
        return dataSource != null ? dataSource.getLegCount() : 2;
    }

    @Override
    public void onButtonChecked(SymbolObj symbol, int position, int type) {
        if (symbol == null) return;
        if (position == 0) {
            OptionLeg foundLeg = null;
            for (OptionLeg leg : selectedLegs) {
                if (leg.getSymbol() != null
                        && symbol.equals(leg.getSymbol())
                        && leg.getCallPut() == type) {
                    foundLeg = leg;
                    break;
                }
            }
            if (foundLeg != null) {
                selectedLegs.remove(foundLeg);
            }
        } else {
            MBkOptionDoubleToolBuySellEnum side =
                    1 == position ? MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Buy
                            : MBkOptionDoubleToolBuySellEnum.MBkOptionDoubleToolBuySellEnum_Sell;
            OptionLeg leg = new OptionLeg(symbol, side, type);
            selectedLegs.add(leg);
        }
        resetAdapters();
    }

    @Override
    public String getRowTitle(int position) {
        return position < strategyPrices.size() ? strategyPrices.get(position) : "";
    }

    /**
     * Handler() binds to the Looper of the thread running the constructor, and both delayed tasks
     * run there.
     */
    public OptionTStrategiesFragment() {
        headerScroll = null;
        topLayout = null;
        bottomLayout = null;
        mainRecycler = null;
        callRecycler = null;
        putRecycler = null;
        titleView = null;
        confirmLayout = null;
        confirmButton = null;
        clearButton = null;
        editLayout = null;
        editButton = null;
        callAdapter = null;
        putAdapter = null;
        headerAdapter = null;
        mainLayoutManager = null;
        callLayoutManager = null;
        putLayoutManager = null;
        selectedPrice = null;
        selectedIndex = -1;
        refreshTimer = null;
        currentSymbol = null;
        quoteData = null;
        centered = false;
        pendingCenter = false;
        symbolIds = null;
        symbolCodes = new ArrayList<String>();
        serviceId = -1;
        lastQuote = null;
        strategyPrices = new ArrayList<String>();
        callLegMap = new HashMap<String, ArrayList<OptionLeg>>();
        putLegMap = new HashMap<String, ArrayList<OptionLeg>>();
        selectedLegs = new ArrayList<OptionLeg>();
        loadingDialog = null;
        emptyListener = new EmptyFragmentListener() {
        };
        // Waits until the main list has visible items, schedules the one-time centring if it is
        // still due, then removes itself; before that it stays registered for later layouts.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (-1 != getVisibleItemSpan()) {
                    if (!centered && true == pendingCenter) {
                        centered = true;
                        scrollToSelected();
                    }
                    mainRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        handler = new Handler();
        loadingTimeoutTask = new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof StrategyDataProvider) {
            dataSource = (StrategyDataProvider) parentFragment;
        }
        if (parentFragment instanceof StrategyActionListener) {
            actionListener = (StrategyActionListener) parentFragment;
        }
        if (context instanceof StrategyDataProvider) {
            dataSource = (StrategyDataProvider) context;
        }

        if (context instanceof StrategyActionListener) {
            actionListener = (StrategyActionListener) context;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == clearButton.getId()) {
            selectedLegs.clear();
            resetAdapters();
        } else if (view.getId() == editLayout.getId() || view.getId() == editButton.getId()) {
            if (actionListener != null) {
                actionListener.onEdit();
            } else {
                DebugLog.warn("RDLog", " Listener is null");
            }
        } else if (view.getId() == confirmLayout.getId() || view.getId() == confirmButton.getId()) {
            int legCount = dataSource != null ? dataSource.getLegCount() : 2;
            if (legCount != selectedLegs.size()) {
                Toast.makeText(getContext(), R.string.legCountMismatch, Toast.LENGTH_SHORT).show();
            } else if (actionListener != null) {
                actionListener.onConfirm(selectedLegs);
            } else {
                DebugLog.warn("RDLog", " Listener is null");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dataSource = null;
        actionListener = null;
    }

    @Override
    public ArrayList<OptionLeg> getOrders() {
        return selectedLegs;
    }

    /**
     * False until a selectedPrice exists; the constructor leaves it null.
     */
    @Override
    public boolean isSelected(String val) {
        if (selectedPrice != null) {
            return selectedPrice.equals(val);
        }
        return false;
    }

    /**
     * Drops the quote subscription and stops the refresh timer when one is running.
     */
    @Override
    protected void onQuoteDisconnected() {
        unsubscribeQuote();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onDataReady() {
        // Loads only while pendingCenter is false, so data is not requested again after a reply or
        // a failed fetch.
        if (false == pendingCenter) {
            loadInitialData();
        }
    }

    protected void dismissLoading() {
        // The pending timeout is removed first so an old timeout can't close a dialog shown later.
        handler.removeCallbacks(loadingTimeoutTask);

        if (null == loadingDialog) return;
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * A timeout of zero or less leaves the dialog open until dismissLoading is called.
     */
    protected void showLoadingWithTimeout(String message, int timeoutMs, boolean mIndeterminate) {
        showLoading(message, mIndeterminate);
        if (0 < timeoutMs) {
            handler.postDelayed(loadingTimeoutTask, timeoutMs);
        }
    }

    /**
     * Passing true drops any current dialog so a new one is created. Otherwise an existing dialog
     * is reused with the new message and shown again if hidden, while a new dialog is created
     * indeterminate and not cancelable.
     */
    protected void showLoading(String message, boolean mIndeterminate) {
        if (true == mIndeterminate) {
            dismissLoading();
            loadingDialog = null;
        }

        if (null == loadingDialog) {
            loadingDialog = ProgressDialog.show(getActivity(), "", message, true, false, null);

        } else {
            loadingDialog.setCancelable(false);
            loadingDialog.setIndeterminate(false);
            loadingDialog.setMessage(message);

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }
}
