/*
 * Shows a grid of quote cells for symbol records supplied by a host that implements
 * QuoteDataProvider, and reports taps, long presses and data events to a host that implements
 * QuoteFragmentListener. loadItems pulls the records and builds gridItems and symbolIndexes, which
 * share positions and use the key "serviceId_symbolId". QuoteAdapter binds each cell from quote,
 * minute and offset data looked up per symbol. While cells are drawn, GridSelectionHelper and
 * gridSelectionListener register symbols that are not yet loaded with requestQueue, and
 * unsubscribeAll unregisters them on reset or disconnect. Update callbacks map a symbol key to its
 * row and redraw only that row, so applyTheme must have set screenScaler before loadItems or any
 * cell inflation.
 */
package melreRen.fragment.quote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.colors.SymbolColors;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.SymbolQuote;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper;
import ui.TextSizer;
import com.midero.wellaBex.R;
import regions.RegionLookup;
import layout.ScreenAdapter;
import app.model.OffsetTable;
import app.model.ToggleState;
import app.config.parser.SymbolManager;
import app.quote2.StockItem;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import java.util.ArrayList;
import java.util.HashMap;

import melreRen.base.MBkUIFragment;
import melreRen.ui.MiniTendency.MiniTendencyView;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.VerticalScrollGridView;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;

public class GlobalMetroQuoteFragment extends MBkUIFragment {

    /**
     * The built-in source returns null, so callers of getItemSource get no default list from this
     * fragment.
     */
    private QuoteItemSource itemSource = new QuoteItemSource() {
        @Override
        public ArrayList<StockItem> getDefaultItems() {
            return null;
        }
    };

    /**
     * Returns true at the first entry equal to 0, 7 or 6. For example, [3, 7] returns true at
     * index 1. An empty list returns false, and a null list throws on size().
     */
    private  boolean        hasStatusFlag(ArrayList<Integer> list) { // 是否包含需要刷新畫面的狀態旗標
        for (int i = 0; i < list.size(); i++) {
            int nStatus = list.get(i);
            if (nStatus == 0
                    || nStatus == 7
                    || nStatus == 6)
                return true;
        }

        return  false;
    }

    /**
     * Lets the function popup ask the data provider for its action list, passing the popup's type
     * through as the rights argument.
     */
    private FunctionChange_PopupWindow.ItemProvider popupDataSource = new FunctionChange_PopupWindow.ItemProvider() {
        @Override
        public ArrayList<CategoryItem> queryItems(byte nServiceID, String sSymbolCode, int nType) {
            return dataProvider.getActionList(nServiceID, sSymbolCode, nType);
        }
    };


    /**
     * Forwards the action picked in the popup to the host as an operate request with this fragment
     * as the source. It relies on hostListener still being set.
     */
    private FunctionChange_PopupWindow.SelectListener popupActionListener = new FunctionChange_PopupWindow.SelectListener() {
        @Override
        public void onItemChosen(byte nServiceID, String sSymbolCode, int nActionType) {
            hostListener.onItemOperate(GlobalMetroQuoteFragment.this, nServiceID, sSymbolCode, nActionType);
        }
    };

    /**
     * Set in onAttach from the parent fragment or the activity, and cleared in onDetach. Most
     * methods return early or do nothing while it is null.
     */
    private QuoteDataProvider dataProvider = null;
    private QuoteFragmentListener hostListener = null;
    private Context context = null;

    private ImageButton backButton = null;
    private LinearLayout emptyView = null;
    private VerticalScrollGridView gridView = null;
    private QuoteAdapter adapter = null;
    private FunctionChange_PopupWindow functionPopup = null;

    private SharedPreferences preferences = null;
    /**
     * Starts at -2, the value of ViewGroup.LayoutParams.WRAP_CONTENT. loadItems replaces it with
     * 118 scaled units, and getView applies it only when it inflates a new cell.
     */
    private int itemHeight = -2;
    /**
     * Rebuilt on every loadItems and set to null on disconnect or detach. While it is null,
     * getView skips range updates and unsubscribeAll does nothing.
     */
    private GridSelectionHelper selectionTracker = null;
    /**
     * Stays -1 until setupListeners reads it from the provider. loadItems applies it only when it
     * is neither -1 nor 0.
     */
    private int emptyImageRes = -1;

    private ScreenAdapter screenScaler = null;

    /**
     * Holds the list object the provider returned, not a copy made here. Index i in this list
     * matches index i in gridItems because loadItems appends one GridItem per record in order.
     */
    private ArrayList<SymbolRecord> quoteItems = null;
    /**
     * Maps "serviceId_symbolId" to a row index. If two records share a key, the later index
     * overwrites the earlier one, so only that row is refreshed for the key.
     */
    private HashMap<String, Integer> symbolIndexes = new HashMap<>();
    private ArrayList<GridItem> gridItems = new ArrayList<>();

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() ==  R.id.btn_back) {
                hostListener.onCloseRequest(GlobalMetroQuoteFragment.this);
            }
        }
    };

    /**
     * Rebuilds the row model from the provider's records. It builds the grid on the first call,
     * computes the cell height, toggles the empty view and then refills gridItems and
     * symbolIndexes. If the provider returns null, the previous rows, indexes and tracker stay as
     * they were. The adapter reads gridItems directly, so later getView calls draw the rebuilt
     * list.
     */
    private void loadItems() {
        if (dataProvider == null)
            return;

        if (adapter == null) {
            setupGrid();
        }

        // With a scaled density of 2.0 this gives 236 px. Cells inflated earlier keep their old
        // height because getView only sets the height when it inflates.
        itemHeight = (int)(screenScaler.getScaledDensity() * 118);

        quoteItems = dataProvider.getSymbolRecords();
        int nCount = quoteItems != null ? quoteItems.size() : 0;

        if (quoteItems != null) {
            // The empty view appears only when the provider reports ready with zero records. While
            // data is not ready, an empty list still shows the grid.
            if (true == dataProvider.isDataReady() &&
                    nCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
                // The empty-state image is put on the back button, not on the empty view.
                if (-1 != emptyImageRes && emptyImageRes != 0)
                    backButton.setImageResource(emptyImageRes);
                gridView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }

            // The fresh helper starts with no loaded keys. It reads labels through gridDataSource
            // and asks gridSelectionListener whether a position still needs registering.
            selectionTracker = new GridSelectionHelper(gridDataSource, gridSelectionListener);
            SymbolRecord item = null;
            gridItems.clear();
            symbolIndexes.clear();

            for (int iIndex = 0; iIndex < nCount; iIndex++) {
                item = quoteItems.get(iIndex);
                // Example: serviceId 2 and symbolId "X" at index 0 give the entry "2_X" → 0. Every
                // lookup in this class builds the key the same way.
                String symbolKey = item.serviceId + "_" + item.symbolId;
                symbolIndexes.put(symbolKey, iIndex);

                GridItem quoteItem = new GridItem();
                quoteItem.quote = item;
                quoteItem.rowType = 1;
                gridItems.add(quoteItem);
            }
        }
    }

    /**
     * Applies the provider's column count, spacing and padding, then creates and attaches the
     * adapter. loadItems calls it only while adapter is null, so these settings are read once per
     * view.
     */
    private void setupGrid() {
        if (dataProvider == null) {
            return;
        }

        Rect gridPadding = new Rect();

        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setNumColumns(dataProvider.getColumnCount(context));
        gridView.setHorizontalSpacing(dataProvider.getHorizontalSpacing());
        gridView.setVerticalSpacing(dataProvider.getVerticalSpacing());
        // A null padding from the provider leaves the grid's own padding as it is.
        if (dataProvider.getPadding() != null) {
            gridPadding = dataProvider.getPadding();
            gridView.setPadding(gridPadding.left, gridPadding.top, gridPadding.right, gridPadding.bottom);
        }

        adapter = null;
        adapter = new QuoteAdapter();
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Synchronized on the fragment. It ignores symbols missing from the current index and redraws
     * a known row only when the status list holds 0, 7 or 6.
     */
    private synchronized void refreshItem(byte nServiceID, String sSymbolCode, ArrayList<Integer> statusList) {
        final String symbolKey = nServiceID + "_" + sSymbolCode;
        if (symbolIndexes == null || symbolIndexes.get(symbolKey) == null) {
            return;
        }

        final int rowPosition = symbolIndexes.get(symbolKey);

        if (hasStatusFlag(statusList)) {
            refreshRow(rowPosition);
        }
    }

    /**
     * Unregisters every non-null record whose key the tracker reports as loaded, then resets the
     * tracker so that later drawing registers symbols again. It does nothing when there are no
     * records or no tracker.
     */
    private void unsubscribeAll() {
        if (quoteItems == null || selectionTracker == null) {
            return;
        }

        for (int i = 0; i < quoteItems.size(); i++) {
            SymbolRecord sr = quoteItems.get(i);
            if (sr == null)
                continue;

            String symbolKey = sr.serviceId + "_" + sr.symbolId;
            if (selectionTracker.isLoaded(symbolKey)) {
                requestQueue.unRegSymbol(sr.serviceId, sr.symbolId);
            }
        }
        selectionTracker.reset();
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position. For
     * example, row 10 with first visible 8 gives child 2. An off-screen row gives a null child, so
     * no in-place bind happens.
     */
    private void refreshRow(int row) {
        if (adapter != null && gridView != null && dataProvider != null) {
            GridItem item = gridItems.get(row);
            int visRow = gridView.getFirstVisiblePosition();
            View view = gridView.getChildAt(row - visRow);
            if (view != null) {
                ViewHolder holder =  (ViewHolder)view.getTag();
                // Passing true makes bindItem play the flash fade, which only refreshes get.
                adapter.bindItem(row, view, holder, item.quote, true);
            }

            if (gridView.getAdapter() != null) {
                // Calls getView again on the same position, which also runs the selection range
                // update. The returned view is not used.
                gridView.getAdapter().getView(row, view, gridView);
            }
        }

    }

    /**
     * rowType 1 marks a quote row. bindHeaderRow and ItemClickListener also handle types 2 and 3,
     * but loadItems only creates type 1.
     */
    private class GridItem {                 // 單支商品
        SymbolRecord quote = null;
        int rowType = 1;    // 1=quote
    }


    //등록종목 GridView
    class QuoteAdapter extends BaseAdapter {

        public int getCount() {
            if( gridItems != null )
                return gridItems.size();
            else
                return 0;
        }

        /**
         * Returns the GridItem itself. Callers in this class read gridItems directly instead.
         */
        public Object getItem(int position) {
            if (gridItems != null) {
                return gridItems.get(position);
            } else {
                return 0;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The range update runs first, so drawing a position can register its symbol through
         * gridSelectionListener. The cell is then inflated or reused, checked against the current
         * list size, bound, and tagged with its position.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (selectionTracker != null && gridItems.get(i).quote.enabled) {
                selectionTracker.updateRange(i);
            }

            GlobalMetroQuoteFragment.ViewHolder holder = null;
            if (view == null) {
                holder = new GlobalMetroQuoteFragment.ViewHolder();

                // New cells are scaled, sized, given the long-click listener and tagged with their
                // holder once. Reused cells skip all of this.
                view = LayoutInflater.from(context).inflate(R.layout.item_global_metro_quote, viewGroup, false);

                holder.flashLayout = (LinearLayout) view.findViewById(R.id.layout_flash);
                // The flash layer stays transparent except during fadeOut.
                holder.flashLayout.setAlpha(0.0F);

                holder.headerLayout = (RelativeLayout) view.findViewById(R.id.layout_header);
                holder.nameLayout = (RelativeLayout) view.findViewById(R.id.layout_name);
                holder.quoteLayout = (RelativeLayout) view.findViewById(R.id.layout_quote);
                holder.statusLayout = (LinearLayout) view.findViewById(R.id.layout_status);
                holder.trendLayout = (LinearLayout) view.findViewById(R.id.layout_trend);
                holder.priceLayout = (LinearLayout) view.findViewById(R.id.layout_price);

                holder.tendencyView = (MiniTendencyView) view.findViewById(R.id.view_tendency);
                holder.suspendIcon = (ImageView) view.findViewById(R.id.img_suspend);

                holder.nameText = (TextView) view.findViewById(R.id.txt_name);
                holder.priceText = (TextView) view.findViewById(R.id.txt_price);
                holder.changeText = (TextView) view.findViewById(R.id.txt_change);
                holder.changeIcon = (ImageView) view.findViewById(R.id.img_change);
                holder.amountText = (TextView) view.findViewById(R.id.txt_amount);
                holder.headerText = (TextView) view.findViewById(R.id.txt_header);

                holder.regionIcon = (ImageView) view.findViewById(R.id.img_region);
                holder.tradeIcon = (ImageView) view.findViewById(R.id.img_trade); //交易此商品
                holder.marketOrderIcon = (ImageView) view.findViewById(R.id.img_market); //市價買賣或限價買賣
                holder.quoteRequestIcon = (ImageView) view.findViewById(R.id.img_quote_request); //有報價請求

                holder.addLayout = (RelativeLayout) view.findViewById(R.id.layout_add);
                holder.addIcon = (ImageView) view.findViewById(R.id.img_add);

                screenScaler.adaptView((View) holder.nameText);
                screenScaler.adaptView((View) holder.trendLayout);
                screenScaler.adaptView((View) holder.priceText);
                screenScaler.adaptView((View) holder.changeText);
                screenScaler.adaptView((View) holder.changeIcon);
                screenScaler.adaptView((View) holder.amountText);
                screenScaler.adaptView((View) view.findViewById(R.id.layout_cell_body));
                screenScaler.adaptView((View) holder.suspendIcon);
                screenScaler.adaptView((View) view.findViewById(R.id.layout_cell_footer));

                // Fixes the name row and trend strip at 38 scaled units each, for example 76 px at
                // a density of 2.0.
                holder.nameText.getLayoutParams().height = (int) (screenScaler.getScaledDensity() * 38f);
                holder.trendLayout.getLayoutParams().height = (int) (screenScaler.getScaledDensity() * 38f);

                FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.layout_cell);
                // The whole cell takes itemHeight, so only cells inflated after loadItems get the
                // computed height.
                frameLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

                holder.tendencyView.setMaxDisplayTickRatio(0.5d);
                holder.tendencyView.setBackgroundColor(ContextCompat.getColor(context, R.color.tendency_background));
                view.setOnLongClickListener(itemLongClickListener);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            // 列表可能已被清空，避免越界
            if(gridItems.size() <= i) {
                return view;
            }

            GridItem gridItem = gridItems.get(i);
            // Normal drawing passes false, so scrolling never plays the flash. Only refreshRow
            // does.
            if ( gridItem.rowType == 1 && gridItem.quote != null ) { // 一般報價列 Row
                this.bindItem(i, view, holder, gridItem.quote, false);
            }
            else {
                this.bindHeaderRow(view, holder, gridItem);
            }

            // The long-click listeners read this position to find the row, so it must be updated
            // on every bind, including for reused views.
            holder.position = i;
            return view;
        }

        /**
         * Reports whether there is anything to draw: a quote, minute data with points and a
         * non-empty offset table.
         */
        private boolean hasDisplayData(SymbolQuote quote, MinData minData, OffsetTable offset) {
            return quote != null && minData != null && minData.getCount() != 0 && offset != null && offset.count != 0;
        }


        /**
         * Fills a quote cell. It resets visibility, maybe flashes, fetches the quote, minute data,
         * offset table and toggle state, then picks the name text. Disabled records on an unlocked
         * provider show the add state. Otherwise it binds prices, colors, icons and click
         * handlers. If the record, dataManager or quote is missing, it returns early and the
         * reused view keeps its earlier text.
         */
        private void bindItem(int i, View view, ViewHolder holder, SymbolRecord localQuote, boolean isRefresh) {
            holder.quoteLayout.setVisibility(View.VISIBLE);
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.INVISIBLE);
            holder.flashLayout.setAlpha(0.0F);
            // Flashes only on a refresh, only when the provider enables the mini tendency, and
            // only for enabled records.
            if (dataProvider.isMiniTendencyEnabled() && isRefresh ) {
                if (localQuote.enabled) {
                    fadeOut(holder.flashLayout);
                }
            }

            MinData minData;
            if (localQuote == null || dataManager == null) {
                return;
            }

            SymbolQuote quote = dataManager.getSymbolInfo(localQuote.serviceId, localQuote.symbolId);
            minData = requestQueue.getMinuteData(localQuote.serviceId, localQuote.symbolId);
            OffsetTable offset = dataManager.getOffsetTable(localQuote.serviceId, localQuote.symbolId);
            ToggleState fieldToggle = dataManager.getToggleState(localQuote.serviceId, localQuote.symbolId);

            if (quote == null) {
                return;
            }

            // The name falls back in order. Field 47 text is used unless the provider hides names
            // for service 16. Next comes the record's symbolName, then symbolId, then "-". For
            // example, empty field text, an empty symbolName and symbolId "ABC" show "ABC".
            String sNameString = quote.getText(47);
            if (dataProvider == null || dataProvider.isNameHidden((byte) 16) || sNameString ==null || sNameString.isEmpty()) {
                sNameString = "";
            }

            if (!sNameString.isEmpty()) {
                holder.nameText.setText(sNameString);
            } else if (!TextUtils.isEmpty(localQuote.symbolName)) {
                holder.nameText.setText(localQuote.symbolName);
            } else if (!TextUtils.isEmpty(localQuote.symbolId)) {
                holder.nameText.setText(localQuote.symbolId);
            } else {
                holder.nameText.setText("-");
            }

            // A disabled record on an unlocked provider shows the add button, hides the prices and
            // returns before any price binding. When the provider is locked, a disabled record is
            // bound like an enabled one.
            if (!localQuote.enabled && !dataProvider.isLocked() ) {
                holder.addIcon.setVisibility(View.VISIBLE);
                holder.priceLayout.setVisibility(View.INVISIBLE);
                holder.addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hostListener.onAddClicked();
                    }
                });
                holder.addLayout.invalidate();

                holder.quoteLayout.setBackgroundResource(R.drawable.bg_quote_normal);
                holder.statusLayout.setBackgroundResource(R.drawable.bg_status_normal);
                holder.trendLayout.setBackgroundResource(R.drawable.bg_trend_disabled);
                holder.statusLayout.setAlpha(1f);
                holder.trendLayout.setAlpha(1f);
                return;
            }

            holder.addIcon.setVisibility(View.INVISIBLE);
            holder.priceLayout.setVisibility(View.VISIBLE);

            BidAskPresenter presenter = new BidAskPresenter(quote, fieldToggle);
            presenter.applyNameStyle((TextView)holder.nameText);

            int amtStringKey;
            int fieldId;
            // With a quote request and a nonzero field 84, the amount uses key 117 and the price
            // uses field 83. Otherwise the amount uses key 7 and the price uses field 0, and
            // ChangeFormatter styles priceText before the price is bound.
            if (presenter.hasQuoteRequest() && 0 != quote.getValue(84)) {
                amtStringKey = 117;
                fieldId = 83;
            }
            else {
                amtStringKey = 7;
                ChangeFormatter formatter = new ChangeFormatter(quote);
                formatter.format((TextView)holder.priceText);
                fieldId = 0;
            }

            PriceTextView.bindPriceDefault(holder.priceText, quote, fieldId);

            // The change icon is sized at 12 scaled units, for example 24 px at a density of 2.0.
            PriceTextView.bindIconPriceDefault(holder.changeText, holder.changeIcon, quote, 6, GlobalMetroQuoteFragment.this.getActivity(), (int)(screenScaler.getScaledDensity() * 12));

            // Shrinks the change text between 14 and 8 so it fits in 40 scaled vertical units.
            TextSizer.fitTextSize(screenScaler, holder.changeText, screenScaler.scaleY(40), 14.0D, 8.0D);

            PriceTextView.bindPriceSignedDefault(holder.amountText, quote, amtStringKey, GlobalMetroQuoteFragment.this.getActivity(), (int)(screenScaler.getScaledDensity() * 12));

            // 個股狀態圖示
            bindTendency(holder, quote, minData, fieldToggle, offset);

            // Without a region icon, this method clears the image and leaves the icon's visibility
            // as it was.
            int symbolRegion = RegionLookup.getRegion(localQuote.serviceId, localQuote.symbolId).uiGetSmallIconRes();
            if (symbolRegion != -1) {
                holder.regionIcon.setVisibility(View.VISIBLE);
                holder.regionIcon.setImageResource(symbolRegion);
            } else {
                holder.regionIcon.setImageResource(0);
            }

            // The color comes from the trend state of field 83 when a quote request exists and
            // field 83 is nonzero, and otherwise from field 0. Cases 0 and 3 color red with an up
            // arrow, 1 and 4 color green with a down arrow, and 3 and 4 also grey the price text.
            int nColorIndex;
            if (presenter.hasQuoteRequest() && 0 != quote.getValue(83)) {
                nColorIndex = quote.getTrendState(83);
            }
            else {
                nColorIndex = quote.getTrendState(0);
            }
            switch (nColorIndex) {
                case 0: { // 漲
                    holder.changeText.setTextColor(SymbolColors.colorRed);
                    holder.amountText.setTextColor(SymbolColors.colorRed);

                    holder.changeIcon.setImageResource(R.drawable.ic_arrow_up);

                    holder.quoteLayout.setBackgroundResource(R.drawable.bg_quote_up);
                    holder.priceText.setBackgroundColor(SymbolColors.colorLightRed);
                }
                break;
                case 1: {// 跌
                    holder.changeText.setTextColor(SymbolColors.colorBrightGreen);
                    holder.amountText.setTextColor(SymbolColors.colorBrightGreen);

                    holder.changeIcon.setImageResource(R.drawable.ic_arrow_down);

                    holder.quoteLayout.setBackgroundResource(R.drawable.bg_quote_down);
                    holder.priceText.setBackgroundColor(SymbolColors.colorLightGreen);
                }
                break;
                case 3: {// 鎖漲
                    holder.priceText.setTextColor(SymbolColors.colorLightGray);
                    holder.changeText.setTextColor(SymbolColors.colorRed);
                    holder.amountText.setTextColor(SymbolColors.colorRed);

                    holder.changeIcon.setImageResource(R.drawable.ic_arrow_up);

                    holder.quoteLayout.setBackgroundResource(R.drawable.bg_quote_normal);
                    holder.priceText.setBackgroundColor(SymbolColors.colorLightRed);
                }
                break;
                case 4: { // 鎖跌
                    holder.priceText.setTextColor(SymbolColors.colorLightGray);
                    holder.changeText.setTextColor(SymbolColors.colorBrightGreen);
                    holder.amountText.setTextColor(SymbolColors.colorBrightGreen);

                    holder.changeIcon.setImageResource(R.drawable.ic_arrow_down);

                    holder.quoteLayout.setBackgroundResource(R.drawable.bg_quote_normal);
                    holder.priceText.setBackgroundColor(SymbolColors.colorLightGreen);
                }
                break;
                default: {
                    holder.quoteLayout.setBackgroundResource(R.drawable.bg_quote_normal);
                    holder.changeIcon.setImageResource(R.drawable.ic_arrow_none);
                    holder.statusLayout.setBackgroundResource(R.drawable.bg_status_normal);
                }
                break;
            }

            // These lines run after the switch, so every bound quote cell ends with a navy trend
            // strip and the bg_price drawable on priceText, whatever the switch set.
            holder.trendLayout.setBackgroundColor(SymbolColors.colorNavy);
            holder.priceText.setBackgroundResource(R.drawable.bg_price);

            // Uses the same test as the color choice, so a price tap reports field 83 exactly when
            // the color came from field 83.
            int nTouchColumnKey = (presenter.hasQuoteRequest() && 0 != quote.getValue(83)) ?
                    83 : 0;

            // A new listener is built on each bind, so the row and column it captured match this
            // bind. The name area reports column 47.
            holder.priceLayout.setOnClickListener(new GlobalMetroQuoteFragment.ItemClickListener(i, nTouchColumnKey, holder));//報價
            holder.priceLayout.invalidate();

            holder.nameLayout.setOnClickListener(new GlobalMetroQuoteFragment.ItemClickListener(i, 47, holder));//名稱

            view.setOnLongClickListener(itemLongClickListener);

            // The trade icon is hidden when the quote has no-trade flags. It is shown only when
            // the provider also enables trading. If trading is disabled, its visibility is left
            // unchanged.
            if (!quote.hasNoTradeFlags()) { // 是否開放下單
                if( dataProvider != null && true == dataProvider.isTradeEnabled()) {
                    holder.tradeIcon.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.tradeIcon.setVisibility(View.GONE);
            }

            if (presenter.hasQuoteRequest()) {
                holder.quoteRequestIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.quoteRequestIcon.setVisibility(View.GONE);
            }

            if( presenter.isMarketOrder() ) { // 市價買賣或限價買賣
                holder.marketOrderIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.marketOrderIcon.setVisibility(View.GONE);
            }
        }

        // 淡出動畫
        private void fadeOut(View view) {
            // Runs a 500 ms fade from 1 to 0. An AlphaAnimation is combined with the view's own
            // alpha, which is kept at 0, so the listener raises it to 1 for the run and drops it
            // back afterwards.
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setAnimationListener( new FadeOutListener(view));
            view.startAnimation(anim);
        }


        // 「淡出動畫」AnimationListener
        public class FadeOutListener implements Animation.AnimationListener {
            View view;

            public FadeOutListener(View view) {
                this.view = view;
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setAlpha(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }


        /**
         * Type 2 shows the header with the header background, and type 3 shows it with the add-row
         * background. Any other type hides both the header and the status strip. The quote area
         * stays invisible in every case.
         */
        public void bindHeaderRow(View view, ViewHolder holder, GlobalMetroQuoteFragment.GridItem gridItem) {
            holder.quoteLayout.setVisibility(View.INVISIBLE);
            holder.statusLayout.setVisibility(View.INVISIBLE);

            if (gridItem.rowType == 2) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerText.setBackgroundResource(R.drawable.bg_header);
            } else if (gridItem.rowType == 3) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerText.setBackgroundResource(R.drawable.bg_add_row);
            } else {
                holder.headerLayout.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.GONE);
                holder.quoteLayout.setVisibility(View.INVISIBLE);
                return;
            }
        }

        /**
         * The price scale comes from the SymbolManager singleton for the quote's market type and
         * code.
         */
        private void bindTendency(ViewHolder holder, SymbolQuote quote, MinData minData, ToggleState fieldToggle, OffsetTable offset) {

            // A price scale of exactly 2.0 shows the suspend icon instead of the trend line. Any
            // other scale hides the icon and shows the trend view again.
            boolean isShowTendency = (2.0D == SymbolManager.getInstance().getPriceScale(quote.getMarketType(), quote.getSymbolCode(), quote));
            if ( isShowTendency) {
                holder.suspendIcon.setVisibility(View.VISIBLE);
                holder.tendencyView.setVisibility(View.GONE);
            } else {
                holder.suspendIcon.setVisibility(View.GONE);
                holder.tendencyView.setVisibility(View.VISIBLE);
                // When any part is missing or empty, setData is skipped and the view keeps
                // whatever it last drew.
                if (hasDisplayData(quote, minData, offset)) {
                    holder.tendencyView.setData(quote, minData, offset);
                }
            }
        }

    }

    /**
     * One holder exists per inflated cell and is stored as the view's tag. Every field except
     * position is set once when the cell is inflated.
     */
    class ViewHolder {

        LinearLayout flashLayout;
        RelativeLayout quoteLayout;
        LinearLayout statusLayout; // 個股狀態線
        LinearLayout trendLayout; // 漲跌顏色
        LinearLayout priceLayout = null;
        RelativeLayout headerLayout = null;
        RelativeLayout nameLayout = null; //名稱點擊
        RelativeLayout addLayout; // 新增按鈕（＋）
        ImageView addIcon; // 新增按鈕（＋）圖示
        ImageView suspendIcon;
        MiniTendencyView tendencyView;// 分時線

        ImageView regionIcon = null;
        ImageView tradeIcon = null;
        ImageView marketOrderIcon = null;
        ImageView quoteRequestIcon = null;

        TextView nameText = null;
        TextView priceText = null;
        ImageView changeIcon;
        TextView changeText, amountText, headerText;

        int position = 0;
    }

    /**
     * Captures a row, a column and a holder when bound. It checks the row against the current
     * gridItems at click time, because the list may have been rebuilt since the bind.
     */
    class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {

        private int rowPosition;
        private int columnType;
        private GlobalMetroQuoteFragment.ViewHolder holder;

        ItemClickListener(int rowPosition, int columnType, GlobalMetroQuoteFragment.ViewHolder tag) {
            this.rowPosition = rowPosition;
            this.columnType = columnType;
            holder = tag;
        }

        @Override
        public void onClick(View view) {
            if (hostListener != null
                    && rowPosition >= 0 && rowPosition < gridItems.size()) {
                SymbolRecord localQuote;

                GlobalMetroQuoteFragment.GridItem item = gridItems.get(rowPosition);
                localQuote = item.quote;
                if (localQuote != null) {
                    hostListener.onItemAction(
                            GlobalMetroQuoteFragment.this,
                            localQuote.serviceId,
                            localQuote.symbolId,
                            "",
                            0,
                            columnType,
                            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE
                    );
                } else if (item.rowType == 3) {
                    hostListener.onEmptyAction(GlobalMetroQuoteFragment.this);
                } else if (item.rowType == 2) {
                    hostListener.onCloseRequest(GlobalMetroQuoteFragment.this);
                }

            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (view != null) {
                int nRowInd = ((ViewHolder) view.getTag()).position;
                if (hostListener != null && nRowInd >= 0 && nRowInd < gridItems.size()) {
                    SymbolRecord localQuote = gridItems.get(nRowInd).quote;
                    String sSymbolCode = localQuote.symbolId;

                    if (localQuote != null) {
                        if (preferences.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
                            int actionID = preferences.getInt("KEY_LONG_TOUCH_ACTION", -1);
                            if (hasActionFor((byte)16, sSymbolCode, actionID)) {
                                hostListener.onItemAction(
                                        GlobalMetroQuoteFragment.this,
                                        (byte) 16,
                                        sSymbolCode,
                                        "",
                                        0,
                                        columnType,
                                        T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE
                                );
                                return true;
                            }
                        } else {
                            functionPopup.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
                        }
                        functionPopup.update((byte) 16, sSymbolCode, "", readSymbolField((byte) 16, sSymbolCode));
                        functionPopup.showAtLocation(gridView, Gravity.CENTER, 0, 0);
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Gives GridSelectionHelper the record count and the same "serviceId_symbolId" key per
     * position that symbolIndexes uses. It returns null for positions past the end or null
     * records.
     */
    private GridSelectionHelper.LabelProvider gridDataSource = new GridSelectionHelper.LabelProvider() {
        @Override
        public int count() {
            if (quoteItems == null) {
                return 0;
            }
            return quoteItems.size();
        }

        @Override
        public String itemAt(int position) {
            if (quoteItems == null || position >= quoteItems.size()) {
                return null;
            }
            SymbolRecord record = quoteItems.get(position);
            if (record == null) {
                return null;
            }
            return record.serviceId + "_" + record.symbolId;
        }
    };

    /**
     * The listener attached to every cell. It reads the row from the view's holder and looks up
     * saved choices in the "TheAppInfo" preferences. If the saved action is available for service
     * 16, it sends onItemOperate with that action id. Otherwise it shows the popup. It consumes
     * the long press whenever the view is non-null, even for an out-of-range row.
     */
    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            if (view != null) {
                int nRowInd = 0;
                ViewHolder holder = (ViewHolder) view.getTag();
                nRowInd = holder.position;

                if (hostListener != null && nRowInd >= 0 && nRowInd < gridItems.size()) {
                    SymbolRecord localQuote = gridItems.get(nRowInd).quote;
                    String sSymbolCode = localQuote.symbolId;

                    if (localQuote != null) {
                        if (preferences.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
                            int actionID = preferences.getInt("KEY_LONG_TOUCH_ACTION", -1);
                            if (hasActionFor((byte)16, sSymbolCode, actionID)) {
                                hostListener.onItemOperate(GlobalMetroQuoteFragment.this, (byte)16, sSymbolCode, actionID);
                                return true;
                            }
                        } else {
                            functionPopup.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);
                        }
                        functionPopup.update((byte)16, sSymbolCode, "", readSymbolField((byte)16, sSymbolCode));
                        functionPopup.showAtLocation(gridView, Gravity.CENTER, 0, 0);
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * For an in-range position, it registers the symbol with requestQueue only when the tracker
     * does not report its key as loaded. It returns true only when it has just issued a
     * registration.
     */
    private GridSelectionHelper.SelectionCallback gridSelectionListener = new GridSelectionHelper.SelectionCallback() {
        @Override
        public boolean isVisible(int position) {
            if (position < 0 || position >= quoteItems.size()) {
                return false;
            }
            if (requestQueue == null) {
                return false;
            }

            SymbolRecord record = quoteItems.get(position);
            String key = record.serviceId + "_" + record.symbolId;

            boolean isSelected = selectionTracker.isLoaded(key);
            if (!isSelected) {
                requestQueue.regSymbol(record.serviceId, record.symbolId);
                return true;
            }
            return false;
        }
    };


    /**
     * Fetches the action list using the symbol's field-50 value as the rights argument, then
     * searches it for an item whose actionId equals i. For example, ids [3, 5] with i = 5 return
     * true. A null or empty list returns false.
     */
    private boolean hasActionFor(byte serviceID, String symbolId, int i) {
        ArrayList<CategoryItem> localActionList = dataProvider.getActionList(serviceID, symbolId, this.readSymbolField(serviceID, symbolId));
        if (localActionList != null && !localActionList.isEmpty()) {
            for (int j = 0; j < localActionList.size(); j++) {
                if (localActionList.get(j).actionId == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns -2 unless the code is non-null, dataManager exists, the service is not -1 and a
     * ready quote has field 50. In that case it returns field 50 cast to int.
     */
    private int readSymbolField(byte nServiceID, String sSymbolCode) {
        int nFlag = -2;

        if (sSymbolCode != null && dataManager != null && -1 != nServiceID) {
            SymbolQuote quote = dataManager.getSymbolInfo(nServiceID, sSymbolCode);
            if (quote != null && quote.isReady() && quote.hasField(50)) {
                nFlag = (int) quote.getValue(50);
            }
        }
        return nFlag;
    }

    /**
     * A tick redraws the symbol's row without any status filter. Symbols missing from the current
     * index are ignored.
     */
    @Override
    public void onTickUpdated(byte nServiceID, String sSymbolCode) {

        String symbolKey = nServiceID + "_" + sSymbolCode;
        if (symbolIndexes == null || symbolIndexes.get(symbolKey) == null) {
            return;
        }
        refreshRow(symbolIndexes.get(symbolKey));
    }

    @Override
    public void onDataReset() {

        // Unregisters before notifying, so redrawn cells go through gridSelectionListener and
        // register their symbols again with the reset tracker.
        unsubscribeAll();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only redraws a symbol already present in the last loadItems result. A symbol missing from
     * that list gets no row until loadItems runs again.
     */
    @Override
    public void onSymbolAdded(byte nServiceID, String sSymbolCode) {
        String symbolKey = nServiceID + "_" + sSymbolCode;
        if (symbolIndexes == null || symbolIndexes.get(symbolKey) == null) {
            return;
        }

        refreshRow(symbolIndexes.get(symbolKey));
    }

    /**
     * The row is redrawn only for the status values 0, 7 or 6. The host is told about every
     * change, including changes for symbols not shown here.
     */
    @Override
    public void onSymbolsChanged(byte nServiceID, String sSymbolCode, ArrayList<Integer> statusList) {

        refreshItem(nServiceID, sSymbolCode, statusList);

        if (this.hostListener != null) {
            hostListener.onItemsUpdated(nServiceID, sSymbolCode, statusList);
        }
    }

    @Override
    public void onSymbolsUpdated(byte nServiceID, String sSymbolCode, ArrayList<Integer> statusList) {

        refreshItem(nServiceID, sSymbolCode, statusList);

        if (this.hostListener != null) {
            hostListener.onItemsUpdated(nServiceID, sSymbolCode, statusList);
        }
    }

    /**
     * Builds the rows and then tells the host. This needs a host listener, because it is used
     * without a null check.
     */
    @Override
    protected void onDataReady() {
        loadItems();
        hostListener.onDataLoaded();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Dropping the tracker stops range updates in getView until the next loadItems creates a
        // new one.
        unsubscribeAll();
        selectionTracker = null;
    }

    /**
     * The parent fragment is checked first and the activity second. When both implement an
     * interface, the activity's implementation is the one kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parent = getParentFragment();

        if (parent instanceof QuoteDataProvider) {
            dataProvider = (QuoteDataProvider) parent;
        }
        if (parent instanceof QuoteFragmentListener) {
            hostListener = (QuoteFragmentListener) parent;

        }

        if (activity instanceof QuoteDataProvider) {
            dataProvider = (QuoteDataProvider) activity;
        }

        if (activity instanceof QuoteFragmentListener) {
            hostListener = (QuoteFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // With the provider cleared, loadItems, setupGrid and refreshRow do nothing until the
        // fragment is attached again.
        super.onDetach();
        dataProvider = null;
        hostListener = null;
        selectionTracker = null;
    }

    @Override
    public void onSymbolRemoved(byte nServiceID, String sSymbolCode) {
        String symbolKey = nServiceID + "_" + sSymbolCode;
        if (symbolIndexes == null || symbolIndexes.get(symbolKey) == null) {
            return;
        }
        refreshRow(symbolIndexes.get(symbolKey));
        if (hostListener != null) {
            hostListener.onItemRemoved(nServiceID, sSymbolCode);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_global_metro_quote;
    }

    /**
     * Stores the context, wires the back button, hides the empty view when the provider hides the
     * header, and empties the record list kept from an earlier load. The popup gets the two
     * forwarding objects declared at the top of the class.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View content) {
        context = getActivity();

        backButton = (ImageButton) content.findViewById(R.id.btn_back);
        backButton.setOnClickListener(closeClickListener);

        emptyView = (LinearLayout) content.findViewById(R.id.layout_empty);
        gridView = (VerticalScrollGridView) content.findViewById(R.id.grid_quote);
        if (dataProvider != null && !dataProvider.isHeaderVisible()) {
            emptyView.setVisibility(View.GONE);
        }
        if (quoteItems != null)
            quoteItems.clear();

        // The long-click listeners read the saved flag and action from this private preferences
        // file.
        preferences = getActivity().getSharedPreferences("TheAppInfo", Context.MODE_PRIVATE);

        // 功能選單 popup
        functionPopup = new FunctionChange_PopupWindow(context, popupActionListener, popupDataSource, true);

    }

    @Override
    protected void initChildFragments(FragmentManager fragmentMgr, View content) {

    }

    /**
     * Reads the empty-state icon here. loadItems later puts it on the back button.
     */
    @Override
    protected void setupListeners(View content) {

        if (dataProvider != null) {
            emptyImageRes = dataProvider.getIconRes();
        }
    }

    /**
     * Keeps the scaler that loadItems and getView use for every size, so this must run before data
     * is loaded or cells are drawn.
     */
    @Override
    protected void applyTheme(View content, ScreenAdapter adapter) {
        screenScaler = adapter;
        screenScaler.adaptView(backButton);
    }


    /**
     * The host's side of this fragment. Taps, long presses, the back button and data events from
     * the quote service all end up here.
     */
    public interface QuoteFragmentListener {

        /**
         * 新增鈕被點選（UI）。
         */
        void onAddClicked();

        /**
         * Calls from this fragment always pass an empty click state, action 0 and the NONE
         * buy/sell type. keyColumn is 0, 83 or 47 depending on the area tapped.
         */
        void onItemAction(
                GlobalMetroQuoteFragment qf,
                byte nServiceID,
                String sSymbolCode,
                String clickState,
                int actionID,
                int keyColumn,
                T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType
        );

        /**
         * Called with the action picked in the popup, or with the saved long-touch action when it
         * is available.
         */
        void onItemOperate(
                GlobalMetroQuoteFragment qf,
                byte nServiceID,
                String sSymbolCode,
                int operateType
        );

        void onEmptyAction(GlobalMetroQuoteFragment qf);

        void onCloseRequest(GlobalMetroQuoteFragment qf);

        void onDataLoaded();

        void onItemsUpdated(byte nServiceID, String sSymbolCode, ArrayList<Integer> statusList);

        void onItemRemoved(byte nServiceID, String sSymbolCode);
    }

    /**
     * Supplies the records, the action lists and the grid layout values. getColumnCount, the
     * spacings and getPadding are read only once, when the grid is built.
     */
    public interface QuoteDataProvider {

        /**
         * Returning null leaves the grid showing the rows from the previous load.
         */
        public ArrayList<SymbolRecord> getSymbolRecords();

        /**
         * nRights receives the symbol's field-50 value, or -2 when it cannot be read, when the
         * call comes through hasActionFor.
         */
        public ArrayList<CategoryItem> getActionList(byte nServiceID, String sSymbolCode, int nRights);

        public boolean isLocked();

        public boolean isHeaderVisible();

        public boolean isMiniTendencyEnabled();

        public boolean isTradeEnabled();

        public boolean isNameHidden(byte nServiceID);

        public int getColumnCount(Context context);

        public int getIconRes();

        public int getVerticalSpacing();

        public int getHorizontalSpacing();

        public Rect getPadding();

        /**
         * While this is false, an empty record list still shows the grid instead of the empty
         * view.
         */
        public boolean isDataReady();

    }

    public interface QuoteItemSource {
        public ArrayList<StockItem> getDefaultItems();
    }

    /**
     * Returns the built-in source, whose getDefaultItems returns null.
     */
    public QuoteItemSource getItemSource() {
        return itemSource;
    }
}
