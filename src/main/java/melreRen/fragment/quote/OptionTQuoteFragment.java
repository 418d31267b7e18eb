/*
 * Shows an option chain as three lists kept in step: one side's contracts on the left, the other
 * side's contracts on the right, and the deduplicated strike prices in the middle. The host, as
 * parent fragment or activity, supplies a flat list of quote items that is read in pairs, item 2n
 * feeding row n of the left list and item 2n+1 row n of the right list. Each strike label is cut
 * out of the item symbol ids, and the strike nearest the underlying symbol's price is highlighted
 * and scrolled into view once. Vertical scrolling is copied from whichever list the user touched
 * to the other two. Horizontal scrolling of the two side panes is mirrored around the strike
 * column. Quote pushes update only the visible row holding the changed symbol.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.log.DebugLog;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import ui.BidAskPresenter;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

/**
 * 选择权报价Fragment
 * 实现左右两侧双合约并排显示，中间显示行权价格
 */
@SuppressLint("ClickableViewAccessibility")
public class OptionTQuoteFragment extends MBkUIFragment
        implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Background of the strike row whose position equals selectedIndex; every other strike row is
     * drawn transparent.
     */
    private final static int highlightColor = Color.rgb(0xCF, 0x36, 0xFF);

    // 行权价格项
    class StrikeEntry {
        String label;
        double price;

        /**
         * Keeps the label exactly as parsed for display and a numeric price for nearest-strike
         * matching; a label that does not parse, such as "abc", gets price 0.0 and still takes
         * part in matching.
         */
        public StrikeEntry(String label) {
            this.label = label;
            try {
                price = Double.valueOf(label);
            } catch (Exception e) {
                price = 0.0;
            }
        }
    }

    // 数据模型
    private SymbolQuote currentSymbol;
    /**
     * Flat list from the data provider, read in pairs: index 2n is the left contract and 2n+1 the
     * right contract of row n, so its order decides which contracts share a row.
     */
    private ArrayList<StockItem> quoteItems;

    private Context context = null;
    /**
     * Strike rows in order of first appearance in quoteItems, one per distinct label; rebuilt by
     * reloadQuoteData and read by the name adapter and findClosestStrikeIndex.
     */
    private ArrayList<StrikeEntry> strikeEntries = new ArrayList<StrikeEntry>();

    // 视图管理
    private HorizontalScrollView leftScrollView = null;
    private HorizontalScrollView rightScrollView = null;

    private ListView nameListView = null;
    private ListView leftValueListView = null;
    private ListView rightValueListView = null;

    /**
     * The list the user last touched; ListSyncScrollListener copies scrolling only from this list,
     * so the programmatic scrolls it applies to the other two lists are not copied back.
     */
    private View scrollingView = null;
    /**
     * Set on each touch of a side pane: the pane being dragged, and the pane that mirrors it.
     */
    private View activeScrollView = null;
    private View syncedScrollView = null;

    private ScrollSyncTouchListener scrollTouchListener = new ScrollSyncTouchListener();
    private ScrollGestureListener scrollGestureListener = new ScrollGestureListener();
    private GestureDetector gestureDetector = null;

    private QuoteColumnAdapter leftAdapter = null;
    private QuoteColumnAdapter rightAdapter = null;
    private SymbolNameAdapter nameAdapter = null;

    /**
     * Replaced after layout by the measured width of the left value list; together with
     * scrollViewWidth it sets the horizontal scroll range used for mirroring.
     */
    private int columnWidth = 350;
    /**
     * Zero until applyTheme computes it, so the side panes are laid out with no width before
     * theming.
     */
    private int scrollViewWidth = 0;
    /**
     * Row of strikeEntries nearest the underlying price, or -1 when there is none; it drives the
     * highlight and the scroll target.
     */
    private int selectedIndex = -1;

    /**
     * Daemon timer that clears scrollingView once scroll callbacks stop; cancelled on disconnect.
     */
    private Timer scrollTimer = null;
    private View rootView;

    // 分隔视图
    private View spacerView0 = null;
    /**
     * Header spacers in the same left-to-right order as columnTextIds; spacers 0 and 11 sit beside
     * the note columns and are hidden together with them.
     */
    private View spacerView1 = null;
    private View spacerView2 = null;
    private View spacerView3 = null;
    private View spacerView4 = null;
    private View spacerView5 = null;
    private View spacerView6 = null;
    private View spacerView7 = null;
    private View spacerView8 = null;
    private View spacerView9 = null;
    private View spacerView10 = null;
    private View spacerView11 = null;

    /**
     * Taken from applyTheme and later used by getView and refreshQuoteRow for font sizes, so
     * applyTheme must have found a scaled adapter before any row is bound.
     */
    private ScreenAdapter densityScale = null;

    // 尺寸设置
    private int headerHeight = 30;
    private int leftColumnWidth = 65;
    private int rowHeight = 40;
    private int valueColumnWidth = 70;
    private int namesTextSize = 30;
    private int valuesTextSize = 28;
    /**
     * Null until applyTheme runs with a scaled adapter; both are passed as widths to
     * TextSizer.fitTextSize when status and change-rate cells are bound.
     */
    private Integer rightIconOffset = null;
    private Integer leftIconOffset = null;

    private int priceColumnWidth = 60;
    private int changeColumnWidth = 60;
    private int cellPadding = 4;

    private boolean viewReady = false;
    /**
     * Set once a symbol notification arrives, so onDataReady knows whether a reload can start
     * right away.
     */
    private boolean hasSymbol = false;
    /**
     * Read from the data provider in initViews; when false, the outer note columns are removed
     * from headers, spacers and rows.
     */
    private boolean extraColumnsVisible = false;

    private LinearLayout headerRowTop;
    private LinearLayout headerRowBottom;
    private LinearLayout leftHeaderLayout;

    /**
     * Underlying symbol used to pick the nearest strike; only the first non-null symbol reported
     * through symbolListener is kept.
     */
    private SymbolObj selectedSymbol = null;
    /**
     * Guards the automatic scroll; it is only ever set to true in this class, so after the first
     * scheduling no further automatic scroll is started.
     */
    private boolean scrollScheduled = false;
    /**
     * Background thread that runs delayedScrollTask when the underlying price did not yet yield a
     * strike; interrupted on disconnect.
     */
    private Thread scrollThread = null;

    // 数据提供者接口
    public interface QuoteDataProvider {
        /**
         * Returns the flat paired item list; a null result leaves the lists empty and skips strike
         * building.
         */
        ArrayList<StockItem> getQuoteItems(OptionTQuoteFragment fragment);
        /**
         * Read once in initViews to decide whether the outer note columns are shown.
         */
        boolean isExtraColumnsVisible();
    }

    // 符号选择监听
    public interface SymbolSelectListener {
        /**
         * Called for both a tap and a long press on a contract row, with that contract's service
         * and symbol ids.
         */
        void onSymbolSelected(OptionTQuoteFragment fragment, byte serviceId, String symbolId);
    }

    // 符号变化监听
    public interface SymbolChangeListener {
        void onSymbolChanged(SymbolObj symbol);
    }


    private QuoteDataProvider dataProvider;
    private SymbolSelectListener symbolClickListener;

    /**
     * Layout inflated as the fragment's root; it must contain every view id looked up in
     * initViews.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.option_t_quote_fragment;
    }

    /**
     * Hides the root until setupListeners has measured the columns and set the left pane's start
     * position, so the unscrolled layout never shows; also builds the three adapters and hides the
     * note columns if the provider says so.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        context = getActivity();
        this.rootView = rootView;
        rootView.setVisibility(View.INVISIBLE);

        // 初始化滚动视图
        leftScrollView = (HorizontalScrollView) rootView.findViewById(R.id.left_scroll_view);
        leftScrollView.setLayoutParams(new LinearLayout.LayoutParams(scrollViewWidth, LayoutParams.MATCH_PARENT));

        rightScrollView = (HorizontalScrollView) rootView.findViewById(R.id.right_scroll_view);
        rightScrollView.setLayoutParams(new LinearLayout.LayoutParams(scrollViewWidth, LayoutParams.MATCH_PARENT));

        // 初始化列表视图
        nameListView = (ListView) rootView.findViewById(R.id.strike_list);
        leftValueListView = (ListView) rootView.findViewById(R.id.left_quote_list);
        rightValueListView = (ListView) rootView.findViewById(R.id.right_quote_list);

        leftAdapter = new QuoteColumnAdapter(0);
        rightAdapter = new QuoteColumnAdapter(1);

        nameAdapter = new SymbolNameAdapter();

        nameListView.setAdapter(nameAdapter);
        leftValueListView.setAdapter(leftAdapter);
        rightValueListView.setAdapter(rightAdapter);

        // 初始化标题行
        headerRowTop = (LinearLayout) rootView.findViewById(R.id.header_row_top);
        headerRowBottom = (LinearLayout) rootView.findViewById(R.id.header_row_bottom);
        leftHeaderLayout = (LinearLayout) rootView.findViewById(R.id.left_header_layout);

        // Fills columnTextViews in the order of columnTextIds; applyTheme and the hiding below
        // address headers by these indexes, 0 and 12 being the note headers.
        for (int i = 0; i < columnTextViews.length; i++)
            columnTextViews[i] = (TextView) rootView.findViewById(columnTextIds[i]);

        leftValueListView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        rightValueListView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        nameListView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);

        // 初始化分隔视图
        spacerView0 = rootView.findViewById(R.id.left_note_spacer);
        spacerView1 = rootView.findViewById(R.id.left_price_spacer);
        spacerView2 = rootView.findViewById(R.id.left_volume_spacer);
        spacerView3 = rootView.findViewById(R.id.left_symbol_name_spacer);
        spacerView4 = rootView.findViewById(R.id.left_status_spacer);
        spacerView5 = rootView.findViewById(R.id.left_change_rate_spacer);
        spacerView6 = rootView.findViewById(R.id.right_change_rate_spacer);
        spacerView7 = rootView.findViewById(R.id.right_status_spacer);
        spacerView8 = rootView.findViewById(R.id.right_symbol_name_spacer);
        spacerView9 = rootView.findViewById(R.id.right_volume_spacer);
        spacerView10 = rootView.findViewById(R.id.right_price_spacer);
        spacerView11 = rootView.findViewById(R.id.right_note_spacer);

        // 检查数据提供者
        if (dataProvider != null)
            extraColumnsVisible = dataProvider.isExtraColumnsVisible();
        if (!extraColumnsVisible) {
            columnTextViews[0].setVisibility(View.GONE);
            spacerView0.setVisibility(View.GONE);
            spacerView11.setVisibility(View.GONE);
            columnTextViews[12].setVisibility(View.GONE);
        }
    }

    @Override
    protected void initChildFragments(FragmentManager manager, View rootView) {
        // 选择权无子Fragment
    }

    /**
     * Wires clicks, touch tracking and scroll sync, then posts a runnable that runs after layout,
     * when real widths are known.
     */
    @Override
    protected void setupListeners(View rootView) {
        rightValueListView.setOnItemClickListener(this);
        rightValueListView.setOnItemLongClickListener(this);
        leftValueListView.setOnItemClickListener(this);
        leftValueListView.setOnItemLongClickListener(this);
        // Both side panes share one touch listener that records which pane leads and feeds the
        // gesture detector that mirrors it.
        leftScrollView.setOnTouchListener(scrollTouchListener);
        rightScrollView.setOnTouchListener(scrollTouchListener);
        nameListView.setOnTouchListener(this);
        leftValueListView.setOnTouchListener(this);
        rightValueListView.setOnTouchListener(this);
        // Each list gets its own scroll listener, but each one only acts for the list held in
        // scrollingView.
        nameListView.setOnScrollListener(new ListSyncScrollListener());
        leftValueListView.setOnScrollListener(new ListSyncScrollListener());
        rightValueListView.setOnScrollListener(new ListSyncScrollListener());
        gestureDetector = new GestureDetector(scrollGestureListener);

        leftScrollView.post(new Runnable() {
            @Override
            public void run() {
                // Measured width of the left value list; the horizontal scroll range is
                // columnWidth - scrollViewWidth, e.g. 450 - 150 = 300.
                columnWidth = leftValueListView.getWidth();
                // Reapplies the pane widths with the current scrollViewWidth, since the widths set
                // in initViews used the value held at that time.
                leftScrollView.setLayoutParams(
                        new LinearLayout.LayoutParams(scrollViewWidth, LayoutParams.MATCH_PARENT));
                rightScrollView.setLayoutParams(
                        new LinearLayout.LayoutParams(scrollViewWidth, LayoutParams.MATCH_PARENT));
                // Scrolls the left pane to its far end, e.g. 450 - 150 - 1 = 299, so both panes
                // start showing the columns next to the strike column; the right pane stays at 0.
                leftScrollView.scrollTo(columnWidth - scrollViewWidth - 1, 0);
                OptionTQuoteFragment.this.rootView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Recomputes every size through the scaled adapter; if none is available, nothing changes and
     * the field defaults remain.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter scrAdapter) {
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        if (null != scaledAdapter) {
            densityScale = scaledAdapter;

            // 计算尺寸
            headerHeight = scaledAdapter.scaleY(30);
            rowHeight = scaledAdapter.scaleY(44);
            valueColumnWidth = scaledAdapter.scaleX(75);
            namesTextSize =  scaledAdapter.scaleFontSize(15);
            valuesTextSize = scaledAdapter.scaleFontSize(15);
            leftColumnWidth = scaledAdapter.scaleX(75);
            priceColumnWidth = scaledAdapter.scaleX(75);
            changeColumnWidth = scaledAdapter.scaleX(75);
            cellPadding = scaledAdapter.scaleX(1);
            // Each side pane gets half of the scaled width left after the strike column; with a
            // 1:1 scale that is (375 - 75) / 2 = 150.
            scrollViewWidth = (scaledAdapter.scaleX(375) - leftColumnWidth) / 2;

            leftHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(leftColumnWidth, LayoutParams.MATCH_PARENT));
            headerRowTop.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
            headerRowBottom.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
            // Widths later passed to TextSizer.fitTextSize for the status and change-rate cells.
            rightIconOffset = densityScale.scaleX(74);
            leftIconOffset = densityScale.scaleX(54.5);

            // 设置标题宽度
            for (int i = 0; i < columnTextViews.length; i++) {
                if (null != columnTextViews[i]) {
                    if (4 == i || 8 == i) {
                        columnTextViews[i].setLayoutParams(new LinearLayout.LayoutParams(changeColumnWidth, headerHeight));
                    } else if (5 == i || 7 == i) {
                        columnTextViews[i].setLayoutParams(new LinearLayout.LayoutParams(priceColumnWidth, headerHeight));
                    } else if (6 == i) {
                        columnTextViews[i].setLayoutParams(new LinearLayout.LayoutParams(leftColumnWidth, headerHeight));
                    } else {
                        columnTextViews[i].setLayoutParams(new LinearLayout.LayoutParams(valueColumnWidth, headerHeight));
                    }
                    columnTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, namesTextSize);
                }
            }

            // All twelve spacers get the same scaled height.
            spacerView0.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView1.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView2.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView3.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView4.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView5.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView6.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView7.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView8.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView9.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView10.getLayoutParams().height = scaledAdapter.scaleY(15);
            spacerView11.getLayoutParams().height = scaledAdapter.scaleY(15);
        }
    }

    /**
     * Lists stay disabled until reloadQuoteData fills them; the reload runs here only when a
     * symbol has already arrived, otherwise symbolListener triggers it later.
     */
    @Override
    protected void onDataReady() {
        nameListView.setEnabled(false);
        leftValueListView.setEnabled(false);
        rightValueListView.setEnabled(false);

        // Without a provider viewReady stays false, so symbol notifications cannot reload either.
        if (dataProvider == null)
            return;

        viewReady = true;
        if (hasSymbol)
            reloadQuoteData();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Drops every quote subscription, then stops the pending list-tracking timer and the
        // delayed-scroll thread.
        unsubscribeQuotes();

        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }

        if (scrollThread != null) {
            // Interrupting the sleep in delayedScrollTask throws InterruptedException, which is
            // logged, so no scroll runs afterwards.
            scrollThread.interrupt();
            scrollThread = null;
        }
    }

    // 符号变化监听器
    public SymbolChangeListener getSymbolListener() {
        // The host passes this listener to whatever reports the underlying symbol.
        return symbolListener;
    }

    /**
     * Stores only the first symbol it gets, but every call reloads once the view is ready; a call
     * with a null symbol after the reload also centres the lists if no strike is selected.
     */
    private SymbolChangeListener symbolListener = new SymbolChangeListener() {
        @Override
        public void onSymbolChanged(SymbolObj symbol) {
            if (selectedSymbol == null) {
                selectedSymbol = symbol;
                hasSymbol = true;
            }

            if (dataProvider == null || !viewReady)
                return;

            reloadQuoteData();

            if (symbol == null)
                scrollToCenterIfUnselected();
        }
    };

    /**
     * The activity is checked after the parent fragment, so when both implement an interface the
     * activity's implementation is the one kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parent = getParentFragment();
        if (parent instanceof QuoteDataProvider)
            dataProvider = (QuoteDataProvider) parent;
        if (parent instanceof SymbolSelectListener)
            symbolClickListener = (SymbolSelectListener) parent;
        if (activity instanceof QuoteDataProvider)
            dataProvider = (QuoteDataProvider) activity;
        if (activity instanceof SymbolSelectListener)
            symbolClickListener = (SymbolSelectListener) activity;
    }

    /**
     * Clears both host references so nothing calls into a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dataProvider = null;
        symbolClickListener = null;
    }

    // 视图控件ID数组
    TextView columnTextViews[] = new TextView[13];

    /**
     * Thirteen header ids in screen order, left note through right note, with the strike header at
     * index 6; columnTextViews uses the same indexes.
     */
    int columnTextIds[] = {
            R.id.left_note_header, R.id.left_price_header, R.id.left_volume_header,
            R.id.left_symbol_name_header, R.id.left_status_header,
            R.id.left_change_rate_header, R.id.strike_header, R.id.right_change_rate_header,
            R.id.right_status_header, R.id.right_symbol_name_header,
            R.id.right_volume_header, R.id.right_price_header, R.id.right_note_header
    };

    // 找到最接近选定符号的行权价格索引
    private void findClosestStrikeIndex() {
        // Uses value field 0 of the underlying symbol, falling back to field 3 when it is not
        // positive, and picks the strike with the smallest absolute distance to it. Example: price
        // 101.3 with strikes 100 and 105 gives distances 1.3 and 3.7, so index 0. The strict
        // comparison keeps the earlier strike on a tie, and a strike more than 10200 away is never
        // chosen.
        selectedIndex = -1;

        if (currentSymbol == null || !currentSymbol.isReady()) {
            selectedIndex = -1;
            return;
        }

        double price = currentSymbol.getValue(0);
        if (price <= 0)
            price = currentSymbol.getValue(3);
        if (price <= 0) {
            selectedIndex = -1;
            return;
        }

        double distance = 10200.0;
        for (int i = 0; i < strikeEntries.size(); i++) {
            if (distance > Math.abs(price - strikeEntries.get(i).price)) {
                distance = Math.abs(price - strikeEntries.get(i).price);
                selectedIndex = i;
            }
        }
    }

    // 获取可见项目数量
    private int getVisibleItemSpan() {
        // Counts visible rows of the strike list minus one, e.g. first 10 and last 17 give 7;
        // returns -1 before the list has laid out rows.
        int first = nameListView.getFirstVisiblePosition();
        int last = nameListView.getLastVisiblePosition();
        if (ListView.INVALID_POSITION == first || ListView.INVALID_POSITION == last)
            return -1;
        return last - first;
    }

    // 获取居中位置
    private int getCenteredPosition(int position) {
        // Adds half the visible span so that smoothScrollToPosition brings the target near the
        // middle of the screen rather than to an edge; e.g. target 20 with span 7 becomes 23. An
        // unknown span leaves the position unchanged.
        int size = getVisibleItemSpan();
        if (ListView.INVALID_POSITION != position && size > 0)
            position += size / 2;
        return position;
    }

    // 重新加载报价数据
    private void reloadQuoteData() {
        // Unsubscribes the previous items before subscribing the new ones, so each reload keeps
        // one registration per symbol.
        if (quoteItems != null)
            unsubscribeQuotes();

        strikeEntries.clear();

        // Subscribes the underlying symbol and keeps its quote object, which
        // findClosestStrikeIndex reads.
        if (selectedSymbol != null) {
            requestQueue.regSymbol(selectedSymbol.getServiceId(), selectedSymbol.getSymbolId());
            currentSymbol = requestQueue.getData(selectedSymbol.getServiceId(), selectedSymbol.getSymbolId());
        }

        quoteItems = dataProvider.getQuoteItems(this);
        if (quoteItems == null)
            return;

        ArrayList<String> priceStrings = new ArrayList<String>();
        // Every item is subscribed and given its quote and market status, including items with an
        // empty symbol id; only the strike extraction is skipped for those.
        for (StockItem item : quoteItems) {
            requestQueue.regSymbol(item.serviceId, item.symbolId);
            item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
            item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));

            if (item.symbolId.isEmpty())
                continue;

            // Expects a non-empty symbol id to have a ';' with the strike after it, followed by
            // one trailing character that is dropped; e.g. "X;12500C" gives the label "12500".
            String result[] = item.symbolId.split(";");
            String priceStr = result[1].substring(0, result[1].length() - 1);

            // Both contracts of a row normally share a strike, so the second occurrence of a label
            // adds no new row.
            if (priceStrings.contains(priceStr))
                continue;

            StrikeEntry entry = new StrikeEntry(priceStr);
            strikeEntries.add(entry);
            priceStrings.add(priceStr);
        }

        findClosestStrikeIndex();

        // Schedules the scroll to the nearest strike only the first time one is found;
        // scrollScheduled is never cleared here.
        if (selectedIndex != -1 && !scrollScheduled) {
            scrollScheduled = true;
            scrollToSelectedDelayed();
        }

        nameListView.setBackgroundColor(getResources().getColor(R.color.strike_list_background));
        nameAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();

        // Re-enables the lists that onDataReady disabled.
        nameListView.setEnabled(true);
        leftValueListView.setEnabled(true);
        rightValueListView.setEnabled(true);
    }

    // 滚动到居中
    private void scrollToCenterIfUnselected() {
        // With no selection the target is -1 + size / 2, the middle strike; e.g. 21 strikes give
        // 9, then centring adds half the visible span. The same position is posted to all three
        // lists so their rows stay aligned.
        if (selectedIndex == -1) {
            nameListView.post(new Runnable() {
                @Override
                public void run() {
                    nameListView.smoothScrollToPosition(
                            getCenteredPosition(selectedIndex + strikeEntries.size() / 2));
                }
            });

            leftValueListView.post(new Runnable() {
                @Override
                public void run() {
                    leftValueListView.smoothScrollToPosition(
                            getCenteredPosition(selectedIndex + strikeEntries.size() / 2));
                }
            });

            rightValueListView.post(new Runnable() {
                @Override
                public void run() {
                    rightValueListView.smoothScrollToPosition(
                            getCenteredPosition(selectedIndex + strikeEntries.size() / 2));
                }
            });
        }
    }

    // 延迟滚动到选定项
    private void scrollToSelectedDelayed() {
        // Posts the same centred target to all three lists after 500 ms; the target is computed
        // when each runnable runs, so it reflects selectedIndex at that time.
        nameListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameListView.smoothScrollToPosition(getCenteredPosition(selectedIndex));
            }
        }, 500);

        leftValueListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftValueListView.smoothScrollToPosition(getCenteredPosition(selectedIndex));
            }
        }, 500);

        rightValueListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rightValueListView.smoothScrollToPosition(getCenteredPosition(selectedIndex));
            }
        }, 500);
    }

    /**
     * Runs on its own thread: waits 500 ms for a price to arrive, then scrolls to the nearest
     * strike if one was found, or else centres the lists. The second check fails after the first
     * branch sets the flag, so at most one of the two scrolls is started, and only if none was
     * started before.
     */
    private final Runnable delayedScrollTask = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(500);

                if (selectedIndex != -1 && !scrollScheduled) {
                    scrollScheduled = true;
                    scrollToSelectedDelayed();
                }

                if (!scrollScheduled) {
                    scrollScheduled = true;
                    scrollToCenterIfUnselected();
                }
            } catch (InterruptedException e) {
                DebugLog.logException("RDLog:", e);
            }
        }
    };

    // 取消订阅报价
    private void unsubscribeQuotes() {
        // Unregisters every item and, if a quote object was obtained for it, the underlying
        // symbol; with no items loaded nothing is unregistered.
        if (quoteItems == null)
            return;

        for (StockItem item : quoteItems)
            requestQueue.unRegSymbol(item.serviceId, item.symbolId);

        if (selectedSymbol != null && currentSymbol != null)
            requestQueue.unRegSymbol(selectedSymbol.getServiceId(), selectedSymbol.getSymbolId());
    }

    // 刷新报价行
    private void refreshQuoteRow(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        // Handles a push for one symbol. If it is the underlying symbol, the nearest strike is
        // recomputed first.
        if (quoteItems == null || quoteItems.isEmpty())
            return;

        if (selectedSymbol != null)
            if (selectedSymbol.getServiceId() == serviceId && selectedSymbol.getSymbolId().equals(symbolId))
                findClosestStrikeIndex();

        // Walks the visible rows from the first one, checking the left item (2n) and right item
        // (2n+1) of each, until the symbol is found, the rows run out or the pairs end; the index
        // ends as a row number or INVALID_POSITION.
        int firstVisible = nameListView.getFirstVisiblePosition();
        int index = nameListView.getFirstVisiblePosition();
        boolean isLeft = false;

        // 在可见行中查找该符号，未找到时为 INVALID_POSITION
        while (true) {
            if (nameListView.getChildAt(index - firstVisible) == null || index * 2 + 1 >= quoteItems.size()) {
                index = ListView.INVALID_POSITION;
                break;
            }
            if (quoteItems.get(index * 2).symbolId.equals(symbolId)) {
                isLeft = true;
                break;
            }
            else if (quoteItems.get(index * 2 + 1).symbolId.equals(symbolId)) {
                isLeft = false;
                break;
            }
            index += 1;
        }

        if (index >= quoteItems.size())
            index = quoteItems.size() - 1;

        // 获取行视图并更新
        if (index != ListView.INVALID_POSITION) {

            TextView nameView = null, priceView = null, changeView = null,
                    volumeView = null, statusView = null, noteView = null;

            // The cell ids used here match the ones QuoteColumnAdapter binds for that side, and
            // the right side uses the mirrored order, so each value lands in the same cell the
            // adapter would fill. The row number is then turned back into the item index.
            if (isLeft == true) {
                View rowView = leftValueListView.getChildAt(index - firstVisible);

                if (rowView != null) {
                    nameView = (TextView) rowView.findViewById(R.id.note_text);
                    priceView = (TextView) rowView.findViewById(R.id.price_text);
                    changeView = (TextView) rowView.findViewById(R.id.volume_text);
                    volumeView = (TextView) rowView.findViewById(R.id.symbol_name_text);
                    statusView = (TextView) rowView.findViewById(R.id.status_text);
                    noteView = (TextView) rowView.findViewById(R.id.change_rate_text);
                    index = index * 2;
                }
            }
            else {
                View rowView = rightValueListView.getChildAt(index - firstVisible);

                if (rowView != null) {
                    nameView = (TextView) rowView.findViewById(R.id.change_rate_text);
                    priceView = (TextView) rowView.findViewById(R.id.status_text);
                    changeView = (TextView) rowView.findViewById(R.id.symbol_name_text);
                    volumeView = (TextView) rowView.findViewById(R.id.volume_text);
                    statusView = (TextView) rowView.findViewById(R.id.price_text);
                    noteView = (TextView) rowView.findViewById(R.id.note_text);
                    index = index * 2 + 1;
                }
            }

            // Without quote data for the item, the rest of the refresh is skipped, including the
            // scroll check and the name list refresh below.
            if (null == quoteItems.get(index).symbolInfo) {
                return;
            }

            // Only this path writes field 177 into the note cell, with "-" when it is empty;
            // getView leaves that cell unbound.
            if (nameView != null && extraColumnsVisible==true) {
                String name = quoteItems.get(index).symbolInfo.getText(177);
                if(name == null || name.isEmpty()){
                    name="-";
                }
                nameView.setText(name);
                nameView.setTextColor(SymbolColors.colorLightGray);
            }

            if (priceView != null) {
                PriceTextView.bindPriceDefault(priceView, quoteItems.get(index).symbolInfo, 14);
            }

            if (changeView != null) {
                PriceTextView.bindPriceDefault(changeView, quoteItems.get(index).symbolInfo, 12);
            }

            if (volumeView != null) {
                volumeView.setText(quoteItems.get(index).symbolInfo.getVolumeText());
                volumeView.setTextColor(SymbolColors.colorCyan);
            }

            // In bid/ask mode with a non-zero field 83, the signed value shows field 116 instead
            // of field 6; the note cell below switches between fields 83 and 0 on the same test.
            if (statusView != null) {
                BidAskPresenter bidAskPresenter = new BidAskPresenter(quoteItems.get(index).symbolInfo, quoteItems.get(index).extraInfo);

                if(bidAskPresenter.isBidAskMode() && 0 != quoteItems.get(index).symbolInfo.getValue(83)){
                    PriceTextView.bindPriceSigned(statusView, quoteItems.get(index).symbolInfo, 116, getActivity(), densityScale.scaleFontSize(15),0);
                }else{
                    PriceTextView.bindPriceSigned(statusView,quoteItems.get(index).symbolInfo, 6,getActivity(),densityScale.scaleFontSize(15),0);
                }
                TextSizer.fitTextSize(densityScale, statusView, leftIconOffset, 15, 15);
            }

            if (noteView != null) {
                BidAskPresenter bidAskPresenter = new BidAskPresenter(quoteItems.get(index).symbolInfo, quoteItems.get(index).extraInfo);

                if (bidAskPresenter.isBidAskMode() && 0 != quoteItems.get(index).symbolInfo.getValue(83)) {
                    PriceTextView.bindPriceDefault(noteView, quoteItems.get(index).symbolInfo, 83);
                } else{
                    PriceTextView.bindPriceDefault(noteView, quoteItems.get(index).symbolInfo, 0);
                }
                TextSizer.fitTextSize(densityScale, noteView, rightIconOffset, 15, 15);
            }
        }

        // The first push for the underlying symbol while no scroll has been scheduled starts one:
        // directly when a strike matches, otherwise through the delayed thread, which waits for a
        // price before deciding.
        if (!scrollScheduled)
            if (selectedSymbol != null && serviceId == selectedSymbol.getServiceId() &&
                    symbolId.equals(selectedSymbol.getSymbolId())) {

                findClosestStrikeIndex();

                if (selectedIndex != -1) {
                    scrollScheduled = true;
                    scrollToSelectedDelayed();
                }
                else {
                    scrollThread = new Thread(delayedScrollTask);
                    scrollThread.start();
                }
            }
        // Redraws the strike list so that the highlight follows a selectedIndex that may have
        // changed above.
        nameAdapter.notifyDataSetChanged();
    }

    // 报价更新事件
    @Override
    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        // Both push callbacks route to the same visible-row refresh; the fields list is not used.
        refreshQuoteRow(serviceId, symbolId, fields);
    }

    // 数据刷新事件
    @Override
    public void onDataReset() {
        // A full reset rebuilds subscriptions and strikes through reloadQuoteData, which relies on
        // a data provider being present.
        reloadQuoteData();
    }

    // 符号数据更新事件
    @Override
    public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        refreshQuoteRow(serviceId, symbolId, fields);
    }

    // 报价列适配器
    class QuoteColumnAdapter extends BaseAdapter {
        /**
         * One class serves both sides: type 0 shows even items and type 1 odd items, and the two
         * types bind the same roles to mirrored cell ids.
         */
        private LayoutInflater inflater = null;
        private ColumnViewHolder viewHolder = null;
        private int columnType = 0;

        public QuoteColumnAdapter(int nType) {
            columnType = nType;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (quoteItems == null)
                return 0;
            // One row per pair; an odd trailing item gets no row, e.g. 7 items give 3 rows.
            return quoteItems.size() / 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ColumnViewHolder {
            TextView noteView;
            TextView priceView;
            TextView changeRateView;
            TextView volumeView;
            TextView symbolNameView;
            TextView statusView;
            LinearLayout noteContainer;
            LinearLayout priceContainer;
            LinearLayout volumeContainer;
            LinearLayout nameContainer;
            LinearLayout statusContainer;
            LinearLayout iconContainer;

            /**
             * Passed to bindPriceSigned when the status cell is bound; both column types set it to
             * 0.
             */
            int colorMode;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            StockItem item = null;

            if (convertView == null) {
                viewHolder = new ColumnViewHolder();
                // A new row is built only when no recycled view is offered; sizes and visibility
                // are applied once here, and a reused row keeps them.
                convertView = inflater.inflate(R.layout.option_t_quote_item, null);

                if (columnType == 0) {
                    // 左侧列
                    viewHolder.noteView = (TextView) convertView.findViewById(R.id.note_text);
                    viewHolder.noteView.setGravity(Gravity.CENTER);
                    viewHolder.noteContainer = (LinearLayout) convertView.findViewById(R.id.note_container);
                    viewHolder.noteContainer.setGravity(Gravity.CENTER);

                    viewHolder.priceView = (TextView) convertView.findViewById(R.id.price_text);
                    viewHolder.priceView.setGravity(Gravity.CENTER);
                    viewHolder.priceContainer = (LinearLayout) convertView.findViewById(R.id.price_container);
                    viewHolder.priceContainer.setGravity(Gravity.CENTER);

                    viewHolder.volumeView = (TextView) convertView.findViewById(R.id.volume_text);
                    viewHolder.volumeView.setGravity(Gravity.CENTER);
                    viewHolder.volumeContainer = (LinearLayout) convertView.findViewById(R.id.volume_container);
                    viewHolder.volumeContainer.setGravity(Gravity.CENTER);

                    viewHolder.symbolNameView = (TextView) convertView.findViewById(R.id.symbol_name_text);
                    viewHolder.symbolNameView.setGravity(Gravity.CENTER);
                    viewHolder.nameContainer = (LinearLayout) convertView.findViewById(R.id.symbol_name_container);
                    viewHolder.nameContainer.setGravity(Gravity.CENTER);

                    viewHolder.statusView = (TextView) convertView.findViewById(R.id.status_text);
                    viewHolder.statusView.setGravity(Gravity.CENTER);
                    viewHolder.statusContainer = (LinearLayout) convertView.findViewById(R.id.status_container);
                    viewHolder.statusContainer.setGravity(Gravity.CENTER);
                    viewHolder.colorMode = 0;

                    viewHolder.changeRateView = (TextView) convertView.findViewById(R.id.change_rate_text);
                    viewHolder.changeRateView.setGravity(Gravity.CENTER);
                    viewHolder.iconContainer = (LinearLayout) convertView.findViewById(R.id.change_rate_container);
                    viewHolder.iconContainer.setGravity(Gravity.CENTER);
                }
                else if (columnType == 1) {
                    // 右侧列
                    viewHolder.noteView = (TextView) convertView.findViewById(R.id.change_rate_text);
                    viewHolder.noteView.setGravity(Gravity.CENTER);
                    viewHolder.noteContainer = (LinearLayout) convertView.findViewById(R.id.change_rate_container);
                    viewHolder.noteContainer.setGravity(Gravity.CENTER);

                    viewHolder.priceView = (TextView) convertView.findViewById(R.id.status_text);
                    viewHolder.priceView.setGravity(Gravity.CENTER);
                    viewHolder.priceContainer = (LinearLayout) convertView.findViewById(R.id.status_container);
                    viewHolder.priceContainer.setGravity(Gravity.CENTER);

                    viewHolder.volumeView = (TextView) convertView.findViewById(R.id.symbol_name_text);
                    viewHolder.volumeView.setGravity(Gravity.CENTER);
                    viewHolder.volumeContainer = (LinearLayout) convertView.findViewById(R.id.symbol_name_container);
                    viewHolder.volumeContainer.setGravity(Gravity.CENTER);

                    viewHolder.symbolNameView = (TextView) convertView.findViewById(R.id.volume_text);
                    viewHolder.symbolNameView.setGravity(Gravity.CENTER);
                    viewHolder.nameContainer = (LinearLayout) convertView.findViewById(R.id.volume_container);
                    viewHolder.nameContainer.setGravity(Gravity.CENTER);

                    viewHolder.statusView = (TextView) convertView.findViewById(R.id.price_text);
                    viewHolder.statusView.setGravity(Gravity.CENTER);
                    viewHolder.statusContainer = (LinearLayout) convertView.findViewById(R.id.price_container);
                    viewHolder.statusContainer.setGravity(Gravity.CENTER);
                    viewHolder.colorMode = 0;

                    viewHolder.changeRateView = (TextView) convertView.findViewById(R.id.note_text);
                    viewHolder.changeRateView.setGravity(Gravity.CENTER);
                    viewHolder.iconContainer = (LinearLayout) convertView.findViewById(R.id.note_container);
                    viewHolder.iconContainer.setGravity(Gravity.CENTER);
                }

                viewHolder.noteContainer.setLayoutParams(new LinearLayout.LayoutParams(valueColumnWidth, rowHeight));
                viewHolder.noteContainer.setPadding(0, 0, cellPadding, 0);
                viewHolder.noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valuesTextSize);
                viewHolder.priceContainer.setLayoutParams(new LinearLayout.LayoutParams(valueColumnWidth, rowHeight));
                viewHolder.priceContainer.setPadding(0, 0, cellPadding, 0);
                viewHolder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valuesTextSize);
                viewHolder.volumeContainer.setLayoutParams(new LinearLayout.LayoutParams(valueColumnWidth, rowHeight));
                viewHolder.volumeContainer.setPadding(0, 0, cellPadding, 0);
                viewHolder.volumeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valuesTextSize);
                viewHolder.nameContainer.setLayoutParams(new LinearLayout.LayoutParams(valueColumnWidth, rowHeight));
                viewHolder.nameContainer.setPadding(0, 0, cellPadding, 0);
                viewHolder.symbolNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valuesTextSize);
                // The change-rate cells use priceColumnWidth and the status cells
                // changeColumnWidth, matching the header widths set at indexes 4, 5, 7 and 8.
                viewHolder.iconContainer.setLayoutParams(new LinearLayout.LayoutParams(priceColumnWidth, rowHeight));
                viewHolder.iconContainer.setPadding(0, 0, cellPadding, 0);
                viewHolder.changeRateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valuesTextSize);
                viewHolder.statusContainer.setLayoutParams(new LinearLayout.LayoutParams(changeColumnWidth, rowHeight));
                viewHolder.statusContainer.setPadding(0, 0, cellPadding, 0);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valuesTextSize);

                // Hides the outermost cell of each side, matching the hidden header 0 or 12.
                if (!extraColumnsVisible) {
                    viewHolder.noteContainer.setVisibility(View.GONE);
                    viewHolder.noteView.setVisibility(View.GONE);
                }

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ColumnViewHolder) convertView.getTag();
            }

            // Row position to item index: left 2n, right 2n+1; a row past the list end keeps stale
            // text because nothing is bound.
            if (columnType == 0) {
                if (position * 2 < quoteItems.size())
                    item = quoteItems.get(position * 2);
            }
            else if (columnType == 1) {
                if (position * 2 + 1 < quoteItems.size())
                    item = quoteItems.get(position * 2 + 1);
            }

            if (item != null && item.symbolInfo != null) {
                SymbolQuote quote = item.symbolInfo;
                BidAskPresenter bidAskPresenter = new BidAskPresenter(item.symbolInfo, item.extraInfo);

                PriceTextView.bindPriceDefault(viewHolder.priceView, item.symbolInfo, 14);
                PriceTextView.bindPriceDefault(viewHolder.volumeView, item.symbolInfo, 12);
                viewHolder.symbolNameView.setText(quote.getVolumeText());
                viewHolder.symbolNameView.setTextColor(SymbolColors.colorCyan);

                // Same choice as in refreshQuoteRow: field 116 in bid/ask mode when field 83 is
                // non-zero, otherwise field 6; the text colour is then taken from the trend state
                // of field 6.
                if(bidAskPresenter.isBidAskMode() && 0 != quote.getValue(83)){
                    PriceTextView.bindPriceSigned(viewHolder.statusView, quote, 116,getActivity(),densityScale.scaleFontSize(15),viewHolder.colorMode);
                }else{
                    PriceTextView.bindPriceSigned(viewHolder.statusView,quote, 6,getActivity(),densityScale.scaleFontSize(15),viewHolder.colorMode);
                }
                TextSizer.fitTextSize(densityScale, viewHolder.statusView, leftIconOffset, 15, 15);
                int trendState = quote.getTrendState(6);
                viewHolder.statusView.setTextColor(SymbolColors.getTrendColor(trendState));

                if(bidAskPresenter.isBidAskMode() && 0 != quote.getValue(83)){
                    PriceTextView.bindPriceDefault(viewHolder.changeRateView, quote, 83);
                }else{
                    PriceTextView.bindPriceDefault(viewHolder.changeRateView, quote, 0);
                }
                TextSizer.fitTextSize(densityScale, viewHolder.changeRateView, rightIconOffset, 15, 15);
            }

            return convertView;
        }
    }

    // 符号名称适配器
    class SymbolNameAdapter extends BaseAdapter {
        /**
         * Draws one label per strike entry, highlighting the row at selectedIndex.
         */
        private LayoutInflater inflater = null;
        private NameViewHolder viewHolder = null;

        public SymbolNameAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (strikeEntries == null)
                return 0;
            return strikeEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class NameViewHolder {
            TextView nameView;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new NameViewHolder();
                convertView = inflater.inflate(R.layout.option_t_quote_strike_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.strike_text);
                // Row height matches the value lists so the three lists line up row for row.
                viewHolder.nameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
                viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, namesTextSize);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (NameViewHolder) convertView.getTag();
            }

            if (selectedIndex == position)
                viewHolder.nameView.setBackgroundColor(highlightColor);
            else
                viewHolder.nameView.setBackgroundColor(Color.TRANSPARENT);

            viewHolder.nameView.setTextColor(Color.WHITE);
            viewHolder.nameView.setText(strikeEntries.get(position).label);

            return convertView;
        }
    }

    // 滚动同步触摸监听器
    class ScrollSyncTouchListener implements View.OnTouchListener {
        /**
         * Records which pane leads and which follows, then lets the gesture detector mirror the
         * scroll; returning false leaves the pane's own scrolling in place.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == leftScrollView) {
                activeScrollView = leftScrollView;
                syncedScrollView = rightScrollView;
            }
            else if (v == rightScrollView) {
                activeScrollView = rightScrollView;
                syncedScrollView = leftScrollView;
            }
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }

    // 滚动手势监听器
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Mirrors the leader's offset within the scroll range, e.g. range 300 with the leader at
         * 100 puts the follower at 200; the scroll case subtracts one more pixel, matching the
         * start position set in setupListeners.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            syncedScrollView.scrollTo(
                    columnWidth - scrollViewWidth - activeScrollView.getScrollX(), 0);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                // Any exception while mirroring is swallowed, so a failed sync leaves the follower
                // where it was.
                syncedScrollView.scrollTo(
                        columnWidth - scrollViewWidth - activeScrollView.getScrollX() - 1, 0);
            } catch (Exception ex) {
                // 忽略异常
            }
            return false;
        }
    }

    // 项目点击事件
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row maps to its item like in getView, and the host is told about that
        // contract; it relies on a host that implements SymbolSelectListener.
        int viewId = parent.getId();

        if (R.id.left_quote_list == viewId) {
            StockItem item = quoteItems.get(position * 2);
            symbolClickListener.onSymbolSelected(this, item.serviceId, item.symbolId);
        }
        else if (R.id.right_quote_list == viewId) {
            StockItem item = quoteItems.get(position * 2 + 1);
            symbolClickListener.onSymbolSelected(this, item.serviceId, item.symbolId);
        }
        // Reports the tap to the analytics tracker after the host has been notified.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    // 项目长按事件
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press on a side row selects the same contract as a tap; returning true consumes the
        // press, and ids other than the two value lists are consumed without action.
        int viewId = parent.getId();
        StockItem item = null;

        if (viewId == R.id.left_quote_list) {
            item = quoteItems.get(position * 2);
        }
        else if (viewId == R.id.right_quote_list) {
            item = quoteItems.get(position * 2 + 1);
        }
        else {
            return true;
        }

        symbolClickListener.onSymbolSelected(this, item.serviceId, item.symbolId);
        return true;
    }

    /**
     * Marks which list is being dragged so only its scroll events are copied; returning false lets
     * the list handle the touch normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == nameListView || v == leftValueListView || v == rightValueListView)
            scrollingView = v;
        else
            scrollingView = null;
        return false;
    }

    // 列表滚动同步监听器
    class ListSyncScrollListener implements AbsListView.OnScrollListener {
        /**
         * Restarts a repeating 500 ms daemon timer on every scroll callback; once callbacks stop
         * for that long it clears scrollingView and cancels itself, after which no list leads
         * until the next touch.
         */
        private void resetScrollTimer() {
            if (scrollTimer != null) {
                scrollTimer.cancel();
                scrollTimer = null;
            }

            scrollTimer = new Timer(true);
            scrollTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            if (scrollingView != null) {
                                scrollingView = null;
                                scrollTimer.cancel();
                                scrollTimer = null;
                            }
                        }
                    }, 500, 500);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Ignores scroll events caused by the sync itself, which arrive on lists other than
            // the one being dragged.
            if (view != scrollingView)
                return;

            resetScrollTimer();

            ListView sync1 = null, sync2 = null;

            // The two lists other than the one scrolled are chosen to follow it.
            if (view == leftValueListView) {
                sync1 = nameListView;
                sync2 = rightValueListView;
            }
            else if (view == rightValueListView) {
                sync1 = nameListView;
                sync2 = leftValueListView;
            }
            else {
                sync1 = leftValueListView;
                sync2 = rightValueListView;
            }

            View first = view.getChildAt(0);
            View sync1First = sync1.getChildAt(0);
            View sync2First = sync2.getChildAt(0);

            int topPosition = 0, sync1Top = 0, sync2Top = 0;

            if (first != null)
                topPosition = first.getTop();
            if (sync1First != null)
                sync1Top = sync1First.getTop();
            if (sync2First != null)
                sync2Top = sync2First.getTop();

            // Copies both the first visible row and its pixel offset, so all three lists show the
            // same rows at the same height; nothing is done when the offsets already agree.
            if (topPosition != sync1Top || topPosition != sync2Top) {
                sync1.setSelectionFromTop(firstVisibleItem, topPosition);
                sync2.setSelectionFromTop(firstVisibleItem, topPosition);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 不需要实现
        }
    }
}
