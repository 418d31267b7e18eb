/*
 * Shows a grid of fluctuation items in which each cell displays live quote data that is fetched on
 * demand from the inherited requestQueue. onAttach takes a data provider and a listener from the
 * parent fragment or the activity. onDataReady then runs refreshRows, which turns the provider's
 * items into rows, plus optional placeholder, refresh and more rows, and the adapter binds them.
 * As getView reports positions, GridSelectionHelper2 calls gridActionHandler, which registers each
 * symbol that is not yet loaded. Quote callbacks map the key "16_" plus the code to an index
 * through keyIndexMap and rebind that cell if it is on screen. Disconnect and reset unregister
 * those symbols, and applyTheme must run before refreshRows because it sets screenInfo.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.symbol.SymbolQuote;

import httpRequester.FDC.item.FDCAiFluctuationItem;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.util2.DateUtils;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import app.model.ToggleState;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.util.NumberUtil;
import regions.RegionLookup;
import androidx.core.content.ContextCompat;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import app.quote2.StockItem;
import app.colors.SymbolColors;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;

/**
 * Fragment that keeps rows, items, keyIndexMap and selectionHelper in step: rows drives the
 * adapter, items drives the subscription helper, and keyIndexMap links quote callbacks back to row
 * positions.
 */
public class AiMetroQuoteFragment extends MBkUIFragment {
    /**
     * Assigned in the constructor; it reacts only to clicks on the view with id actionButton and
     * asks the listener for a refresh.
     */
    View.OnClickListener buttonClickListener;
    View.OnLongClickListener longClickListener;
    Handler handler;
    /**
     * Gives GridSelectionHelper2 the number of items and the subscription key for each index, in
     * the same "16_" plus code form used everywhere else in this class.
     */
    private GridSelectionHelper2.KeyProvider gridDataSource;
    /**
     * Called by GridSelectionHelper2 for a row; it returns true only when this call actually
     * registered a new symbol with requestQueue.
     */
    private GridSelectionHelper2.GridItemUpdater gridActionHandler;
    /**
     * Set in onAttach from the parent fragment or the activity and cleared in onDetach; most
     * methods return early or skip work while it is null.
     */
    private AiMetroQuoteDataProvider dataProvider = null;
    /**
     * Set and cleared alongside dataProvider; several callbacks call it without a null check, so
     * they expect the fragment to be attached.
     */
    private AiMetroQuoteListener listener = null;
    private SharedPreferences prefs = null;
    private Context context = null;
    private VerticalScrollGridView gridView = null;
    private AiMetroQuoteAdapter adapter = null;
    private ScaledScreenAdapter screenInfo = null;
    /**
     * Read from R.integer.heightDivisor in applyTheme and used as the divisor when sizing the bid
     * and ask price text in bindItemRow.
     */
    private int resourceDivisor = -1;
    /**
     * Maps a key such as "16_ABC" to the index of that item in items, so updateItemState can find
     * the row to redraw.
     */
    private HashMap<String, Integer> keyIndexMap = new HashMap<String, Integer>();
    /**
     * Pixel height given to each new cell container; refreshRows recomputes it, but only cells
     * inflated afterwards pick up the new value.
     */
    private int rowHeight = AbsListView.LayoutParams.WRAP_CONTENT;
    /**
     * Backing list for the adapter; item rows come first, followed by any footer rows.
     */
    private ArrayList<AiMetroQuoteRow> rows = new ArrayList<AiMetroQuoteRow>();
    /**
     * Icon for the action button when the list is empty; both -1 and 0 are treated as "no icon".
     */
    private int emptyIconRes = -1;
    private ImageButton actionButton = null;
    private LinearLayout emptyLayout = null;
    private GridSelectionHelper2 selectionHelper = null;
    /**
     * Latest list from the provider; replaced in refreshRows and set to null on disconnect.
     */
    private ArrayList<FDCAiFluctuationItem> items = null;
    private AiMetroQuoteItemSource listSupplier = new AiMetroQuoteItemSource() {
        @Override
        public ArrayList<StockItem> getQuoteItems() {
            return null;
        }
    };
    /**
     * Lets the popup ask the data provider for the actions that apply to a symbol, so the popup
     * and containsActionValue see the same list.
     */
    private FunctionChange_PopupWindow.ItemProvider functionProvider
            = new FunctionChange_PopupWindow.ItemProvider() {

        @Override
        public ArrayList<CategoryItem> queryItems
                (byte type, String symbolCode, int decimal) {
            return dataProvider.getActionItems(type, symbolCode, decimal);
        }
    };
    /**
     * Created in initViews; both long-click paths call it without a null check, so it must exist
     * before any cell is long-pressed.
     */
    private FunctionChange_PopupWindow functionPopup = null;
    /**
     * Copied from dataProvider.isCompact() in setupListeners.
     */
    private boolean enabledFlag = true;
    /**
     * Forwards the action picked in the popup to the listener, with this fragment as the source.
     */
    private FunctionChange_PopupWindow.SelectListener functionChangeListener
            = new FunctionChange_PopupWindow.SelectListener() {
        @Override
        public void onItemChosen(byte type, String symbolCode, int action) {
            listener.onActionSelected(AiMetroQuoteFragment.this,
                    type, symbolCode, action);
        }
    };

    /**
     * Builds the listeners once per instance; they read items, selectionHelper, prefs and
     * functionPopup at call time, so they only work after those fields are set later in the
     * lifecycle.
     */
    public AiMetroQuoteFragment() {
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.actionButton) {
                    listener.onRefreshClicked(AiMetroQuoteFragment.this);
                }
            }
        };
        gridDataSource = new GridSelectionHelper2.KeyProvider() {
            @Override
            public int count() {
                return items == null ? 0 : items.size();
            }

            @Override
            public String itemAt(int index) {
                // Out-of-range indexes and null entries both give a null key.
                if (items == null ||
                        index >= items.size()) {
                    return null;
                } else {

                    FDCAiFluctuationItem item = items.get(index);
                    if (item == null) {
                        return null;
                    }

                    return (String.valueOf((byte) 16) + "_" +
                            item.v1);
                }
            }
        };
        gridActionHandler = new GridSelectionHelper2.GridItemUpdater() {
            @Override
            public boolean isVisible(int rowIndex) {
                // Returns false when the row is out of range or no requestQueue exists, so nothing
                // is subscribed before the connection is up.
                if (rowIndex < 0 || rowIndex >= items.size() ||
                        requestQueue == null) {
                    return false;
                }

                FDCAiFluctuationItem item = items.get(rowIndex);
                String key = String.valueOf((byte) 16) + "_" + item.v1;
                // Registers only symbols the helper has not marked as loaded, which prevents a
                // second registration for a row that scrolls back into view.
                if (selectionHelper.isLoaded(key) == false) {
                    requestQueue.regSymbol((byte) 16, item.v1);
                    return true;
                } else {
                    return false;
                }
            }
        };
        // The view's tag must be the AiMetroQuoteViewHolder set in getView; its position field
        // picks the row that was pressed.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v != null) {
                    int pos = ((AiMetroQuoteViewHolder) v.getTag()).position;

                    if (listener != null) {
                        if (pos < 0 || pos >= rows.size()) {
                            return true;
                        }

                        FDCAiFluctuationItem item = rows.get(pos).item;
                        if (item != null) {
                            String code = item.v1;
                            // When the saved long-touch preference is on and the stored action
                            // appears in this symbol's action list, the action fires at once;
                            // otherwise the code falls through to the popup, and only the
                            // preference-off branch switches the popup to ACTION mode.
                            if (prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
                                int action = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1);
                                if (containsActionValue((byte) 16, code, action)) {
                                    listener.onActionSelected(AiMetroQuoteFragment.this,
                                            (byte) 16, code, action);
                                    return true;
                                }
                            } else {
                                functionPopup.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
                            }

                            // The popup gets the decimal count from getDecimalPlaces, which is -2
                            // when the quote is not ready.
                            functionPopup.update((byte) 16, code, "",
                                    getDecimalPlaces((byte) 16, code));
                            functionPopup.showAtLocation(gridView, Gravity.CENTER, 0, 0);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
        // Message 100 is consumed without action; every other message goes to the default Handler
        // handling.
        handler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Returns true as soon as any entry equals 0, 7 or 6; for example, [3, 7] returns true and an
     * empty list returns false.
     */
    private boolean hasSuspendedState(ArrayList<Integer> states) {
        for (int state_index = 0; state_index < states.size(); state_index++) {
            if (states.get(state_index) == 0 ||
                    states.get(state_index) == 7 ||
                    states.get(state_index) == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search of the provider's action list for an entry whose action equals val; a null or
     * empty list gives false, and the -1 default from prefs matches only if some item has action
     * -1.
     */
    private boolean containsActionValue
            (byte type, String symbolCode, int val) {
        ArrayList<CategoryItem> actionItems = dataProvider.getActionItems
                (type, symbolCode, getDecimalPlaces(type, symbolCode));
        if (actionItems != null && !actionItems.isEmpty()) {
            for (int index = 0; index < actionItems.size(); index++) {
                if (actionItems.get(index).action == val) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Starts at -2 and replaces it with field 50 of the quote only when the code is non-null,
     * requestQueue exists, type is not -1, and the quote is ready and has that field.
     */
    private int getDecimalPlaces(byte type, String symbolCode) {
        int result = -2;

        if (symbolCode != null && requestQueue != null && -1 != type) {
            SymbolQuote data = requestQueue.getData(type, symbolCode);

            if (data != null && data.isReady() && data.hasField(50)) {
                result = (int) data.getValue(50);
            }
        }

        return result;
    }

    /**
     * Rebuilds the row model from the provider; rows is appended to rather than cleared here, and
     * it is emptied only in initViews and onQuoteDisconnected.
     */
    private void refreshRows() {
        if (dataProvider == null) {
            return;
        }

        // Creates the adapter on demand if initViews has not already done so.
        if (adapter == null) {
            setupGridView();
        }

        // For example, with a scaled density of 2.0 the height is 236 pixels; screenInfo must
        // already be set by applyTheme.
        rowHeight = (int) (118 * screenInfo.getScaledDensity());

        items = dataProvider.getFluctuationItems();

        int totalRows = items != null ? items.size() : 0;
        if (items != null) {
            // The empty layout appears only when the provider reports empty and the list has no
            // items; a non-null empty list with isEmpty() false still shows the grid.
            if (true == dataProvider.isEmpty() && totalRows == 0) {
                emptyLayout.setVisibility(View.VISIBLE);

                if (-1 != emptyIconRes && 0 != emptyIconRes) {
                    actionButton.setImageResource(emptyIconRes);
                }
                gridView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }

            // Created once per connection; onQuoteDisconnected nulls it so the next rebuild starts
            // with no loaded keys.
            if (selectionHelper == null) {
                selectionHelper = new GridSelectionHelper2
                        (1, gridDataSource, gridActionHandler);
            }

            // The index stored in keyIndexMap matches the position in rows only while rows started
            // empty, since item rows are added first.
            for (int i = 0; i < totalRows; i++) {
                FDCAiFluctuationItem item = items.get(i);

                String key = String.valueOf((byte) 16) + "_" + item.v1;

                keyIndexMap.put(key, i);
                AiMetroQuoteRow row = new AiMetroQuoteRow();
                row.item = item;
                row.rowType = 1;
                rows.add(row);
            }
        }

        // Footer rows are added even when items is null, in which case totalRows is 0. With 5
        // items, one placeholder is added first, so the list becomes 5 items, a placeholder,
        // refresh and more, which is 8 rows in total.
        if (dataProvider.hasFooter()) {
            // 为偶数时添加end按钮和more按钮，为奇数时添加一个占位的布局隐藏掉后添加end按钮和more按钮
            if (0 != totalRows && 0 != (totalRows % 2)) {
                AiMetroQuoteRow empty = new AiMetroQuoteRow();
                empty.item = null;
                empty.rowType = 0;
                rows.add(empty);
            }

            // 刷新码
            AiMetroQuoteRow row = new AiMetroQuoteRow();
            row.item = null;
            row.rowType = 2;
            rows.add(row);

            // MORE 码
            row = new AiMetroQuoteRow();
            row.item = null;
            row.rowType = 3;
            rows.add(row);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies column count, spacing and optional padding from the provider, then installs a fresh
     * adapter, so every cell is rebound from scratch.
     */
    private void setupGridView() {
        if (dataProvider == null) {
            return;
        }

        Rect padding = new Rect();

        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setNumColumns(dataProvider.getColumnCount(context));
        gridView.setHorizontalSpacing(dataProvider.getHorizontalSpacing());
        gridView.setVerticalSpacing(dataProvider.getVerticalSpacing());

        if (dataProvider.getPadding() != null) {
            padding = dataProvider.getPadding();
            gridView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }

        // Establish the adapter.
        adapter = null;
        adapter = new AiMetroQuoteAdapter();
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Synchronized because quote callbacks may arrive from other threads. The key uses (int) type,
     * so type 16 with symbol "ABC" gives "16_ABC", the same text as String.valueOf((byte) 16) used
     * elsewhere. Symbols that are not in keyIndexMap are ignored.
     */
    private synchronized void updateItemState(byte type, String symbol, ArrayList<Integer> states) {
        String key = (int) type + "_" + symbol;

        if (keyIndexMap != null && keyIndexMap.get(key) != null) {
            int index = keyIndexMap.get(key);

            // A cell is redrawn only when the state list contains 0, 7 or 6.
            if (hasSuspendedState(states)) {
                refreshItemView(index);
            }
        }
    }

    /**
     * Unregisters only the symbols the helper has marked loaded, then resets the helper so a later
     * scroll registers them again. selectionHelper is non-null whenever items is, because
     * refreshRows creates both together.
     */
    private void unsubscribeItems() {
        if (items == null) {
            return;
        }

        for (FDCAiFluctuationItem item : items) {
            if (item == null) {
                continue;
            }

            String key = String.valueOf((byte) 16) + "_" + item.v1;
            if (selectionHelper.isLoaded(key)) {
                requestQueue.unRegSymbol((byte) 16, item.v1);
            }
        }

        selectionHelper.reset();
    }

    /**
     * Converts an adapter index to a child index; for example, index 12 with the first visible
     * position at 10 uses child 2. Off-screen rows have no child, so nothing is drawn.
     */
    private void refreshItemView(int index) {
        if (adapter == null || gridView == null) {
            return;
        }

        AiMetroQuoteRow row = rows.get(index);

        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        int relativePosition = index - firstVisiblePosition;
        View view = gridView.getChildAt(relativePosition);
        if (view != null) {
            AiMetroQuoteViewHolder viewHolder = (AiMetroQuoteViewHolder) view.getTag();
            // Passes refresh as true, which lets bindItemRow run the fade when the provider is
            // selectable.
            adapter.bindItemRow(index, view, viewHolder, row.item, true);
        }
    }

    // 500ms FadeOut
    private void fadeOutView(final View view) {
        // The listener sets the view's alpha to 0 at the end, so the view stays hidden once the
        // animation itself no longer applies.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new AlphaAnimationListener(view));
        view.startAnimation(animation);
    }

    @Override
    public void onSymbolsChanged(byte type, String symbol, ArrayList<Integer> states) {
        // Redraws the cell first, then tells the listener about the same states.
        updateItemState(type, symbol, states);

        if (listener != null) {
            listener.onStateChanged(type, symbol, states);
        }
    }

    public AiMetroQuoteItemSource getItemSource() {
        return listSupplier;
    }

    /**
     * Drops the subscriptions but keeps rows and items, so the grid still shows its rows;
     * registration starts again as cells are bound and reported.
     */
    @Override
    public void onDataReset() {
        unsubscribeItems();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSymbolsUpdated(byte type, String symbol, ArrayList<Integer> states) {
        updateItemState(type, symbol, states);

        if (listener != null) {
            listener.onStateChanged(type, symbol, states);
        }
    }

    /**
     * Called when quote data is available; the rows are built before the listener is told that the
     * items are ready.
     */
    @Override
    protected void onDataReady() {
        refreshRows();
        listener.onItemsReady();
    }

    /**
     * Unsubscribes and then clears rows, helper and items, so the next onDataReady rebuilds
     * everything from the provider.
     */
    @Override
    protected void onQuoteDisconnected() {
        unsubscribeItems();

        rows.clear();
        selectionHelper = null;
        items = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aiMetroQuoteFragment;
    }

    /**
     * Clears rows before setupGridView so a recreated view starts with an empty grid until
     * onDataReady fills it.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        context = getActivity();

        actionButton = (ImageButton) rootView.findViewById(R.id.actionButton);
        actionButton.setOnClickListener(buttonClickListener);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);

        gridView = (VerticalScrollGridView) rootView.findViewById(R.id.gridView);
        // Without a footer the empty layout is hidden here; refreshRows may still show it later if
        // the list turns out empty.
        if (dataProvider != null && !dataProvider.hasFooter()) {
            // 如果没有刷新按钮，则进行隐藏
            emptyLayout.setVisibility(View.GONE);
        }

        if (rows != null) {
            rows.clear();
        }
        setupGridView();

        // The long-touch preference keys read by both long-click handlers come from this
        // preferences file.
        prefs = getActivity().getSharedPreferences
                ("TheAppInfo", Context.MODE_PRIVATE);

        functionPopup = new FunctionChange_PopupWindow
                (context, functionChangeListener, functionProvider, true);
    }

    @Override
    protected void initChildFragments
            (FragmentManager childManager, View rootView) {
        // NOP
    }

    /**
     * Copies provider settings into fields; nothing is copied if no provider was found in
     * onAttach.
     */
    @Override
    protected void setupListeners(View rootView) {
        if (dataProvider != null) {
            emptyIconRes = dataProvider.getEmptyIconRes();
            enabledFlag = dataProvider.isCompact();
        }
    }

    /**
     * Sets screenInfo and resourceDivisor, which refreshRows and bindItemRow both use.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        screenInfo = ScaledScreenAdapter.getScaledInstance(context);

        resourceDivisor = getActivity().getResources().getInteger(R.integer.heightDivisor);
        adapter.adaptView(actionButton);
    }

    /**
     * The activity is checked after the parent fragment, so when both implement an interface the
     * activity's implementation is the one kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof AiMetroQuoteDataProvider) {
            dataProvider = (AiMetroQuoteDataProvider) parentFragment;
        }
        if (parentFragment instanceof AiMetroQuoteListener) {
            listener = (AiMetroQuoteListener) parentFragment;
        }

        if (activity instanceof AiMetroQuoteDataProvider) {
            dataProvider = (AiMetroQuoteDataProvider) activity;
        }
        if (activity instanceof AiMetroQuoteListener) {
            listener = (AiMetroQuoteListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        dataProvider = null;
        listener = null;
    }

    /**
     * Forwards tick updates as-is; no cell is redrawn here.
     */
    @Override
    public void onTickUpdated(byte type, String symbolCode) {
        if (listener != null) {
            listener.onSymbolUpdated(type, symbolCode);
        }
    }

    /**
     * Callbacks the host must implement to receive actions, order requests, state changes and
     * footer clicks from the grid.
     */
    static public interface AiMetroQuoteListener {
        public void onActionSelected(AiMetroQuoteFragment fragment,
                                     byte type, String symbol, int action);

        public void onOrderRequested(AiMetroQuoteFragment fragment, byte type, String code,
                                     String name, int price, int selectedColumn,
                                     T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bs);

        public void onStateChanged(byte type, String symbol, ArrayList<Integer> states);

        public void onSymbolUpdated(byte type, String symbol);

        public void onFooterClicked(AiMetroQuoteFragment fragment);

        public void onRefreshClicked(AiMetroQuoteFragment fragment);

        public void onItemsReady();
    }

    /**
     * Supplies the items and the layout and behaviour settings for the grid; the host is found in
     * onAttach.
     */
    static public interface AiMetroQuoteDataProvider {

        public boolean isEmpty();

        public int getColumnCount(Context context);

        public ArrayList<FDCAiFluctuationItem> getFluctuationItems();

        public int getVerticalSpacing();

        public int getHorizontalSpacing();

        public Rect getPadding();

        public int getEmptyIconRes();

        public boolean hasFooter();

        public ArrayList<CategoryItem> getActionItems
                (byte type, String symbolCode, int decimal);

        public boolean isTypeHidden(byte type);

        public boolean isCompact();

        public boolean isSelectable();

        public boolean isMarked();
    }

    static public interface AiMetroQuoteItemSource {
        public ArrayList<StockItem> getQuoteItems();
    }

    /**
     * Keeps the view's alpha in step with the fade: 1 when it starts and 0 when it ends.
     */
    public class AlphaAnimationListener implements Animation.AnimationListener {
        View view;

        public AlphaAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.view.setAlpha(0.0f);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            this.view.setAlpha(1.0f);
        }
    }

    /**
     * Simple private class to maintain row information.
     */
    private class AiMetroQuoteRow {
        /**
         * Null for every row except item rows.
         */
        FDCAiFluctuationItem item = null;
        /**
         * 1 is an item row, 0 a hidden placeholder, 2 the refresh footer and 3 the more footer, as
         * set by refreshRows and read by bindFooterRow and onClick.
         */
        int rowType = 1;
    }

    /**
     * Caches the cell's views so recycled cells skip findViewById; the same holder is stored as
     * the view's tag.
     */
    class AiMetroQuoteViewHolder {
        LinearLayout contentLayout;
        LinearLayout buyLayout = null;
        RelativeLayout indexLayout;
        RelativeLayout footerLayout = null;
        RelativeLayout clickLayoutA = null;
        LinearLayout clickLayoutB = null;
        LinearLayout signalLayoutA;
        LinearLayout signalLayoutB;
        LinearLayout signalLayoutC;
        LinearLayout changeLayout = null;
        TextView codeText = null;
        RelativeLayout rowClickLayout = null;
        ImageView typeIcon = null;
        ImageView flagIconA = null;
        ImageView flagIconB = null;
        ImageView flagIconC = null;
        TextView priceText = null;
        TextView bidText = null;
        TextView askText = null;
        TextView changeText = null;
        TextView footerText = null;
        TextView changeRateText = null;
        /**
         * Set in getView after binding; the long-click handler reads it to find the row.
         */
        int position = 0;
    }

    /**
     * Listener for a grid cell that notifies the listener when the user selects the cell.
     */
    class AiMetroQuoteCellListener
            implements View.OnClickListener, View.OnLongClickListener {

        private int position;
        /**
         * Column value passed on to onOrderRequested; bindItemRow uses 47 for the name area and 0
         * or 83 for the buy and change areas.
         */
        private int column;
        private AiMetroQuoteViewHolder holder;

        /**
         * Instantiates a new cell listener.
         *
         * @param position the position
         */
        AiMetroQuoteCellListener(int position, int column, AiMetroQuoteViewHolder holder) {
            this.position = position;
            this.column = column;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A stale position outside rows is ignored, which can happen after the rows are
            // rebuilt.
            if (listener != null) {
                if (position < 0 || position >= rows.size()) {
                    return;
                }

                if (v.getId() == holder.clickLayoutB.getId()) {
                    holder.changeText.getText().equals("-");
                } else {
                    // Item rows request an order; with no item, rowType 3 opens more, rowType 2
                    // refreshes, and placeholders do nothing.
                    AiMetroQuoteRow row = rows.get(position);

                    FDCAiFluctuationItem item = row.item;
                    if (item != null) {
                        listener.onOrderRequested(AiMetroQuoteFragment.this,
                                (byte) 16, item.v1, "", 0,
                                column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
                    } else if (row.rowType == 3) {
                        listener.onFooterClicked(AiMetroQuoteFragment.this);
                    } else if (row.rowType == 2) {
                        listener.onRefreshClicked(AiMetroQuoteFragment.this);
                    }
                }
            }
        }

        /**
         * Follows the same flow as the fragment's longClickListener, but a stored action that is
         * allowed sends onOrderRequested with this listener's column instead of onActionSelected.
         */
        @Override
        public boolean onLongClick(View v) {
            if (v != null) {
                int pos = ((MetroQuoteFragment.ViewHolder) v.getTag()).position;

                if (listener != null) {
                    if (pos < 0 || pos >= rows.size()) {
                        return true;
                    }

                    FDCAiFluctuationItem item = rows.get(pos).item;
                    String code = item.v1;
                    if (item != null) {
                        if (prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
                            int action = prefs.getInt("KEY_LONG_TOUCH_ACTION", -1);
                            if (containsActionValue((byte) 16, code, action)) {
                                listener.onOrderRequested(AiMetroQuoteFragment.this,
                                        (byte) 16, code, "", 0,
                                        column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
                                return true;
                            }
                        } else {
                            functionPopup.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
                        }

                        functionPopup.update((byte) 16, code, "",
                                getDecimalPlaces((byte) 16, code));
                        functionPopup.showAtLocation(gridView, Gravity.CENTER, 0, 0);
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Adapter for the quote grid.
     */
    class AiMetroQuoteAdapter extends BaseAdapter {

        /**
         * Row count, including any placeholder and footer rows.
         */
        @Override
        public int getCount() {
            if (rows != null) {
                return rows.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (rows != null) {
                return rows.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reports each position to the selection helper before binding, so symbols are subscribed
         * as their cells come into view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            AiMetroQuoteViewHolder holder = null;

            // 向列表监视器提供该卡片
            if (selectionHelper != null) {
                selectionHelper.updateRange(position);
            }

            if (view == null) {
                holder = new AiMetroQuoteViewHolder();

                LayoutInflater inflater =
                        LayoutInflater.from(context);

                view = inflater.inflate(R.layout.aiMetroQuoteItem,
                        parent, false);

                holder.contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
                // New cells start fully transparent; content becomes visible only through the
                // alpha set during binding.
                holder.contentLayout.setAlpha(0.0f);

                holder.footerLayout = (RelativeLayout) view.findViewById(R.id.footerLayout);
                holder.clickLayoutA = (RelativeLayout) view.findViewById(R.id.clickLayoutA);
                holder.changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);

                holder.indexLayout = (RelativeLayout) view.findViewById(R.id.indexLayout);
                holder.signalLayoutA = (LinearLayout) view.findViewById(R.id.signalLayoutA);
                holder.signalLayoutB = (LinearLayout) view.findViewById(R.id.signalLayoutB);
                holder.signalLayoutC = (LinearLayout) view.findViewById(R.id.signalLayoutC);

                holder.buyLayout = (LinearLayout) view.findViewById(R.id.buyLayout);
                holder.clickLayoutB = (LinearLayout) view.findViewById(R.id.clickLayoutB);
                holder.codeText = (TextView) view.findViewById(R.id.codeText);

                holder.rowClickLayout = (RelativeLayout) view.findViewById(R.id.rowClickLayout);
                holder.typeIcon = (ImageView) view.findViewById(R.id.typeIcon);
                holder.flagIconA = (ImageView) view.findViewById(R.id.flagIconA);
                holder.flagIconB = (ImageView) view.findViewById(R.id.flagIconB);
                holder.flagIconC = (ImageView) view.findViewById(R.id.flagIconC);

                holder.priceText = (TextView) view.findViewById(R.id.priceText);
                holder.bidText = (TextView) view.findViewById(R.id.bidText);
                holder.askText = (TextView) view.findViewById(R.id.askText);
                holder.footerText = (TextView) view.findViewById(R.id.footerText);

                holder.changeText = (TextView) view.findViewById(R.id.changeText);
                holder.changeRateText = (TextView) view.findViewById(R.id.changeRateText);

                screenInfo.adaptView(holder.codeText);
                screenInfo.adaptView(holder.signalLayoutC);
                screenInfo.adaptTextView(holder.priceText);
                screenInfo.adaptTextView(holder.bidText);
                screenInfo.adaptTextView(holder.askText);
                screenInfo.adaptView(holder.clickLayoutB);
                screenInfo.adaptView(holder.changeLayout);

                // Fixes the name and signal-C heights at 38 scaled units; for example, a density
                // of 2.0 gives 76 pixels.
                holder.codeText.getLayoutParams().height =
                        (int) (38 * screenInfo.getScaledDensity());
                holder.signalLayoutC.getLayoutParams().height =
                        (int) (38 * screenInfo.getScaledDensity());

                FrameLayout container = (FrameLayout) view.findViewById(R.id.itemContainer);
                // The container takes the current rowHeight, so refreshRows must compute it before
                // the first cells are inflated.
                AbsListView.LayoutParams containerParams =
                        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
                container.setLayoutParams(containerParams);

                view.setOnLongClickListener(longClickListener);

                view.setTag(holder);
            } else {
                holder = (AiMetroQuoteViewHolder) view.getTag();
            }

            // Guards against a position past the end of rows; rows of type 1 that have an item are
            // bound as quotes and all others as footers.
            if (rows.size() > position) {
                final AiMetroQuoteRow row = rows.get(position);
                if (row.rowType == 1 && row.item != null) {
                    bindItemRow(position, view, holder, row.item, false);
                } else {
                    bindFooterRow(view, holder, row);
                }
                holder.position = position;
            }

            return view;
        }

        /**
         * Draws one quote cell from the quote that requestQueue holds for the item's code. It
         * returns early, with the content still at alpha 0, when there is no item or no quote yet.
         * A later update from updateItemState draws it again.
         */
        public void bindItemRow(int position, View view, AiMetroQuoteViewHolder holder,
                                final FDCAiFluctuationItem item, Boolean refresh) {
            holder.indexLayout.setVisibility(View.VISIBLE);
            holder.signalLayoutB.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.GONE);

            holder.contentLayout.setAlpha(0.0f);
            if (dataProvider.isSelectable() && refresh) {
                fadeOutView(holder.contentLayout);
            }

            if (item == null) {
                return;
            }

            SymbolQuote data = requestQueue.getData(
                    (byte) 16, item.v1);
            ToggleState state = requestQueue.getMarketStatus
                    ((byte) 16, item.v1);
            if (data == null) {
                return;
            }
            String stockName = data.getText(47);

            // The name from field 47 is dropped when the provider hides this type; the code is
            // then shown instead.
            if (dataProvider == null || dataProvider.isTypeHidden((byte) 16) ||
                    stockName == null || stockName.isEmpty()) {
                stockName = "";
            }

            if (!stockName.isEmpty()) {
                TextSizer.fit(stockName);
                holder.codeText.setText(stockName);
            } else {
                holder.codeText.setText("");
                if (item.v1 != null) {
                    holder.codeText.setText(item.v1);
                }
            }

            BidAskPresenter bidAskPresenter = new BidAskPresenter(data, state);
            bidAskPresenter.bindTo(holder.codeText);

            // 最新价 买入价 卖出价
            int headLastIndex, bidIndex, askIndex;
            // When signal C is on and field 84 is nonzero, the price, bid and ask come from fields
            // 83, 116 and 117; otherwise they come from fields 0, 6 and 7, and ChangeFormatter
            // styles the price first.
            if (bidAskPresenter.isSignalC() && 0.0 != data.getValue(84)) {
                headLastIndex = 83;
                bidIndex = 116;
                askIndex = 117;
            } else {
                new ChangeFormatter(data).applyTo(holder.priceText);

                headLastIndex = 0;
                bidIndex = 6;
                askIndex = 7;
            }

            PriceTextView.bindPriceDefault(holder.priceText, data,
                    headLastIndex);
            // Text height is screen height times 8 divided by resourceDivisor; for example, 1920
            // pixels with a divisor of 100 gives 153, and the ask uses 13 instead, giving 249.
            PriceTextView.bindPriceSignedDefault(holder.bidText, data,
                    bidIndex, getActivity(),
                    (int) (screenInfo.getMetrics().heightPixels * 8.0 /
                            resourceDivisor));
            PriceTextView.bindPriceSignedDefault(holder.askText, data,
                    askIndex, getActivity(),
                    (int) (screenInfo.getMetrics().heightPixels * 13.0 /
                            resourceDivisor));

            // The change area compares the price text on display with the item's own value.
            applyChangeBackground(holder,
                    data.getDisplayText(headLastIndex), item);

            // -1 means the region has no small icon, and the current image is left unchanged.
            int typeIcon = RegionLookup.getRegion((byte) 16,
                    data.getSymbolCode()).uiGetSmallIconRes();
            if (typeIcon != -1) {
                holder.typeIcon.setImageResource(typeIcon);
            }

            // 停牌等图标展示部分
            boolean hiddenFlag = false;
            // Flag A is shown only when the provider marks rows, but any of the three flags routes
            // row clicks to action 34.
            if (true == data.hasNoTradeFlags()) {
                if (dataProvider != null && true == dataProvider.isMarked()) {
                    holder.flagIconA.setVisibility(View.VISIBLE);
                }

                hiddenFlag = true;
            } else {
                holder.flagIconA.setVisibility(View.GONE);
            }

            if (bidAskPresenter.isSignalC()) {
                holder.flagIconC.setVisibility(View.VISIBLE);

                hiddenFlag = true;
            } else {
                holder.flagIconC.setVisibility(View.GONE);
            }

            if (bidAskPresenter.isSignalB()) {
                holder.flagIconB.setVisibility(View.VISIBLE);

                hiddenFlag = true;
            } else {
                holder.flagIconB.setVisibility(View.GONE);
            }

            if (true == hiddenFlag) {
                holder.rowClickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onActionSelected(AiMetroQuoteFragment.this,
                                (byte) 16, item.v1,
                                34);
                    }
                });
            }

            // B /C 信号 背景颜色
            int gridState = 0;
            // The colour state follows field 83 when signal C is on and field 83 is nonzero, and
            // field 0 otherwise; 3 and 4 grey out the prices and dim the body, 0 and 1 change the
            // header, and any other value gives the normal look.
            if (bidAskPresenter.isSignalC() && 0.0 != data.getValue(83)) {
                gridState = data.getTrendState(83);
            } else {
                gridState = data.getTrendState(0);
            }

            if (gridState == 3) {
                holder.priceText.setTextColor(SymbolColors.colorLightGray);
                holder.bidText.setTextColor(SymbolColors.colorLightGray);
                holder.askText.setTextColor(SymbolColors.colorLightGray);

                // 显示并设置B信号颜色
                holder.signalLayoutB.setBackgroundResource(R.drawable.signalBodyInactive);
                holder.signalLayoutA.setBackgroundResource(R.drawable.signalHeaderNormal);

                holder.signalLayoutB.setAlpha(0.7f);

                // 完全不透明
                holder.signalLayoutC.setAlpha(1.0f);

                data.getTrendState(6);
            } else if (gridState == 4) {
                holder.priceText.setTextColor(SymbolColors.colorLightGray);
                holder.bidText.setTextColor(SymbolColors.colorLightGray);
                holder.askText.setTextColor(SymbolColors.colorLightGray);

                holder.signalLayoutB.setBackgroundResource(R.drawable.signalBodyDimmed);
                holder.signalLayoutA.setBackgroundResource(R.drawable.signalHeaderNormal);
                holder.signalLayoutC.setBackgroundResource(R.drawable.signalFooterDimmed);

                holder.signalLayoutB.setAlpha(0.7f);

                holder.signalLayoutC.setAlpha(1.0f);

                data.getTrendState(6);
            } else if (gridState == 0) {
                holder.signalLayoutB.setBackgroundResource(R.drawable.signalBodyNormal);
                holder.signalLayoutA.setBackgroundResource(R.drawable.signalHeaderActive);

                holder.signalLayoutB.setAlpha(1.0f);

                holder.signalLayoutC.setAlpha(1.0f);
            } else if (gridState == 1) {
                holder.signalLayoutB.setBackgroundResource(R.drawable.signalBodyNormal);
                holder.signalLayoutA.setBackgroundResource(R.drawable.signalHeaderAlert);

                holder.signalLayoutB.setAlpha(1.0f);

                holder.signalLayoutC.setAlpha(1.0f);
            } else {
                holder.signalLayoutA.setBackgroundResource(R.drawable.signalHeaderNormal);
                holder.signalLayoutB.setBackgroundResource(R.drawable.signalBodyNormal);

                holder.signalLayoutB.setAlpha(1.0f);

                holder.signalLayoutC.setAlpha(1.0f);
            }

            holder.priceText.setBackgroundResource(R.drawable.clearBackground);

            holder.clickLayoutA.setOnClickListener
                    (new AiMetroQuoteCellListener(position, 47, holder));

            // Buy and change taps pass column 83 in the signal-C case and 0 otherwise.
            int buyTab = 0;
            if (bidAskPresenter.isSignalC() && 0.0 != data.getValue(83)) {
                buyTab = 83;
            }

            holder.buyLayout.setOnClickListener(new AiMetroQuoteCellListener
                    (position, buyTab, holder));
            holder.clickLayoutB.setOnClickListener(new AiMetroQuoteCellListener
                    (position, buyTab, holder));

            view.setOnLongClickListener(longClickListener);
        }

        /**
         * rowType 2 and 3 show the footer image over a hidden quote area; any other row hides
         * both, leaving a blank cell.
         */
        public void bindFooterRow(View view, AiMetroQuoteViewHolder holder,
                                  AiMetroQuoteRow row) {
            holder.indexLayout.setVisibility(View.INVISIBLE);
            holder.signalLayoutB.setVisibility(View.INVISIBLE);

            if (row.rowType == 2) {
                // 显示并设置刷新码
                holder.footerLayout.setVisibility(View.VISIBLE);

                holder.footerText.setBackgroundResource(R.drawable.footerRefresh);
            } else if (row.rowType == 3) {
                // 显示并设置MORE底图
                holder.footerLayout.setVisibility(View.VISIBLE);

                holder.footerText.setBackgroundResource(R.drawable.footerMore);
            } else {
                holder.footerLayout.setVisibility(View.GONE);
                holder.signalLayoutB.setVisibility(View.GONE);
                holder.indexLayout.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Compares the number parsed from the price text with item.v5 parsed as a double. For
         * example, "10.5" against "10.0" gives 0.5, so the up background is used; a negative
         * difference uses the down background and 0 the flat one. A price of "-", a null v5 or a
         * parse failure resets the texts to "-" and clears the background.
         */
        private void applyChangeBackground
                (AiMetroQuoteViewHolder holder, String priceText,
                 FDCAiFluctuationItem item) {

            LinearLayout ll = holder.changeLayout;
            String balance = item.v5;
            holder.changeText.setText("-");
            holder.changeRateText.setText("-");

            if (priceText.equals("-") ||
                    balance == null) {
                ll.setBackgroundResource(R.drawable.clearBackground);
                return;
            }

            double left = 0;
            double right = 0;
            try {
                left = NumberUtil.getSymbol(priceText);
                right = Double.parseDouble(balance);

            } catch (Exception ex) {
                ll.setBackgroundResource(R.drawable.clearBackground);
                return;
            }

            if ((left - right) > 0) {
                holder.changeText.setText(String.format
                        (Locale.getDefault(), "", left - right));

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.changeUpBackground);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, Color.parseColor(""));
                ll.setBackground(drawable);
            } else if ((left - right) < 0) {
                holder.changeText.setText(String.format(Locale.getDefault(),
                        "", left - right));

                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.changeDownBackground);
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, Color.parseColor(""));
                ll.setBackground(drawable);
            } else {
                ll.setBackgroundResource(R.drawable.changeFlatBackground);
            }

            holder.changeText.setText(holder.changeText.getText().toString());

            // The rate text is filled from item.v2 passed through DateUtils.reformatDate.
            holder.changeRateText.setText(String.format
                    ("", DateUtils.reformatDate(item.v2,
                            "", "")));
        }
    }
}
