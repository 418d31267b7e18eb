/*
 * Shows a scrolling list of the tick records held in a SymbolIndicatorCache for one symbol, with
 * the last record of the cache at the top. A LastTickDataProvider, taken from the parent fragment,
 * the host activity or bindListeners, supplies the symbol, an optional row limit, a header height
 * and whether the header shows. When the quote service is bound, onServiceConnected registers the
 * symbol with requestQueue, fetches the tick cache and attaches a TickAdapter. Later tick
 * callbacks post message 314 to messageHandler, which makes the adapter re-read the cache. Taps on
 * the buy, sell and time cells pass the formatted value and a buy/sell side to a
 * TickColumnClickListener.
 */
package melreRen.fragment.StockOverview.Function.LastTick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolInfo;

import app.colors.SymbolColors;
import app.log.DebugLog;
import app.model.SlotGroup;
import com.midero.wellaBex.R;

import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

public class StockLastTickFragment_v2 extends MBkUIFragment {
    // UI references
    private ScaledScreenAdapter layoutSizer = null;
    private TextView topLeftText;
    private TextView topRightText;
    private TextView bottomLeftText;
    private TextView bottomRightText;
    private TextView extraText;
    /**
     * Default header height, replaced by the provider's row height when that is non-zero and
     * written straight into tickLayout's layout params.
     */
    private int tickHeight = 23;
    private ListView tickList = null;

    // Runtime state
    private View firstRowView = null;
    private View secondRowView = null;
    private View thirdRowView = null;
    private View fourthRowView = null;
    private ConstraintLayout tickLayout = null;
    private ConstraintLayout rowLayout = null;
    private TextView emptyHintView = null;

    private String symbolId = null;
    /**
     * Together with symbolId this identifies the shown symbol; every quote callback compares both
     * before acting.
     */
    private byte serviceId;
    private SymbolInfo symbolInfo = null;
    /**
     * Assigned only after symbolId has been set, so a non-null tickData means symbolId is
     * non-null, which requestTickRefresh relies on.
     */
    private SymbolIndicatorCache tickData = null;
    /**
     * When true, onServiceConnected shows the empty hint and skips all list setup.
     */
    private boolean isTickDisabled = false;
    /**
     * A negative value keeps every record; zero or more trims the list to that many records from
     * the end of the cache.
     */
    private int rowLimit = -1;

    private LastTickDataProvider dataProvider;
    private TickAdapter tickAdapter = null;
    private TickColumnClickListener clickListener;

    /**
     * CALLBACK: Handles UI refresh messages
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only code 314 is handled here. Because a Handler built without a Looper binds to the
            // creating thread's Looper, refreshRows and its notifyDataSetChanged run there rather
            // than on the thread that delivered the tick callback.
            if (message.what == 314) {
                if (tickAdapter != null) tickAdapter.refreshRows();
                return;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Request tick refresh if matches current symbol
     */
    private void requestTickRefresh(byte serviceID, String symbolId) {
        // Drops refreshes before a cache exists, which also covers the case where no adapter has
        // been made yet.
        if (isTickDisabled) return;
        if (tickData == null) return;
        if (this.serviceId == serviceID && this.symbolId.equals(symbolId)) {
            // Send refresh message
            this.messageHandler.sendEmptyMessage(314);
        }
    }

    /**
     * Handle tick list change notification
     */
    private void onTickListChanged(byte serviceID, String symbolId, ArrayList<Integer> tickList) {
        // If not same symbol, ignore
        if (serviceID != this.serviceId) return;
        // Both parts must match: the same symbolId under a different serviceId is ignored.
        if (!symbolId.equals(this.symbolId)) return;

        // If tick disabled, show hint
        if (!tickList.contains(143)) return;

        // Reached only when the changed-field list contains 143; the hint then follows
        // isTickDisabled.
        clearTickCache();
        setHintVisible(this.isTickDisabled);
    }

    private void clearTickCache() {
    }

    private void updateLayoutHeight() {
        int height = dataProvider.getRowHeight();
        // A zero height from the provider leaves both tickHeight and the layout params unchanged.
        if (height == 0) return;
        this.tickHeight = height;
        this.tickLayout.getLayoutParams().height = tickHeight;
    }

    private void setHintVisible(boolean visible) {
        emptyHintView.setVisibility(true == visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onQuoteUpdate(byte serviceID, String symbolId, ArrayList<Integer> tickList) {
        // Quote and list updates share one path, so both are filtered by symbol and by the 143
        // check.
        onTickListChanged(serviceID, symbolId, tickList);
    }

    @Override
    public void onTickUpdated(byte serviceID, String symbolId) {
        DebugLog.info("RDTest", "[SLTF][onTickRecovery]:" + String.format("%02X_%s", serviceID, symbolId));
        // The service id is logged as two hex digits, e.g. serviceId 5 and symbol "ABC" give
        // "05_ABC".
        requestTickRefresh(serviceID, symbolId);
    }

    @Override
    public void onListUpdate(byte serviceID, String symbolId, ArrayList<Integer> tickList) {
        onTickListChanged(serviceID, symbolId, tickList);
    }

    @Override
    public void onDataReady() {
        // Only re-registers and swaps tickData; the adapter reads the field at each refresh, so
        // the next refresh uses the new cache.
        if (this.dataProvider == null) return;
        SymbolObj symbol = dataProvider.getSymbol();
        if (symbol == null) return;
        this.serviceId = symbol.getServiceId();
        this.symbolId = symbol.getSymbolId();

        requestQueue.regSymbol(serviceId, symbolId);

        this.tickData = null;
        this.tickData = requestQueue.getTick(serviceId, symbolId);
        DebugLog.info("RDTest", "[SLTF][onF1NetServerIsConnect_UI]GetTick:" + String.format("%02X_%s", serviceId, symbolId));
    }

    protected void onServiceConnected() {
        if (this.dataProvider == null) return;
        SymbolObj symbol = dataProvider.getSymbol();
        // The row limit is read before the symbol check, so it is updated even when no symbol is
        // available yet.
        this.rowLimit = this.dataProvider.getRowLimit();
        if (symbol == null) return;
        this.serviceId = symbol.getServiceId();
        this.symbolId = symbol.getSymbolId();

        requestQueue.regSymbol(serviceId, symbolId);

        // symbolId is already set at this point, keeping the tickData/symbolId rule.
        this.tickData = requestQueue.getTick(serviceId, symbolId);
        this.symbolInfo = requestQueue.getData(serviceId, symbolId);
        clearTickCache();

        // Early return: tick disabled
        if (true == this.isTickDisabled) {
            setHintVisible(true);
            return;
        }

        // Setup UI for tick data
        setHintVisible(false);
        // With no cache the list is hidden and no adapter is created; requestTickRefresh then
        // returns early because tickData is null.
        if (this.tickData == null) {
            this.tickList.setVisibility(View.GONE);
            return;
        }

        // The list is made visible only when the cache reports ready; otherwise it keeps the
        // visibility it already had.
        if (this.tickData.isReady() == true) {
            DebugLog.info("RDTest", "[SLTF][onMBkServiceConnected]m_TickData.IsDataReady():" + String.format("%02X_%s", serviceId, symbolId));
            this.tickList.setVisibility(View.VISIBLE);
        }

        if (this.dataProvider.isHeaderHidden()) {
            this.tickLayout.setVisibility(View.GONE);
        } else {
            this.tickLayout.setVisibility(View.VISIBLE);
        }
        // A fresh adapter is built on each connect. The refresh is sent as a message rather than
        // called inline, so refreshRows runs on the handler's thread and fills the adapter once it
        // is attached below.
        this.tickAdapter = new TickAdapter();

        // For display
        this.messageHandler.sendEmptyMessage(314);

        this.tickList.setAdapter(this.tickAdapter);
    }

    // The page's hook for the bound quote service, run from the base class's own.
    @Override
    public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher) {
        super.bindDataManager(quoteDataManager, launcher);
        // Symbol registration and adapter setup happen only after the base binding has completed.
        onServiceConnected();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Without a symbol nothing was registered, so there is nothing to unregister.
        if (this.symbolId == null) return;
        requestQueue.unRegSymbol(serviceId, symbolId);
    }

    /**
     * Returns the layout resource ID for this fragment
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragmentStockLastTick;
    }

    /**
     * Initialize all UI views
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // applyTheme and onServiceConnected use these views, so this method must have run before
        // either of them.
        this.tickLayout = rootView.findViewById(R.id.tickLayout);
        this.emptyHintView = rootView.findViewById(R.id.emptyHint);
        this.tickList = rootView.findViewById(R.id.tickList);
        this.tickList.setSelector(R.drawable.listSelector);

        // Header views
        this.topLeftText = rootView.findViewById(R.id.topLeftText);
        this.topRightText = rootView.findViewById(R.id.topRightText);
        this.bottomLeftText = rootView.findViewById(R.id.bottomLeftText);
        this.bottomRightText = rootView.findViewById(R.id.bottomRightText);
        this.extraText = rootView.findViewById(R.id.extraText);

        this.firstRowView = rootView.findViewById(R.id.firstRowView);
        this.secondRowView = rootView.findViewById(R.id.secondRowView);
        this.thirdRowView = rootView.findViewById(R.id.thirdRowView);
        this.fourthRowView = rootView.findViewById(R.id.fourthRowView);
        // Only serviceId is taken here; symbolId waits for onServiceConnected, and a null symbol
        // stops the method early.
        if(this.dataProvider != null) {
            SymbolObj symbol = dataProvider.getSymbol();
            if (symbol == null) return;
            this.serviceId = symbol.getServiceId();
        }
    }


    /**
     * Initialize child fragments
     */
    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    /**
     * Setup event listeners
     */
    @Override
    protected void setupListeners(View rootView) {
    }

    /**
     * Apply screen scaling to the views
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // Scaling uses a scaled instance for the activity instead of the screenAdapter argument.
        this.layoutSizer = ScaledScreenAdapter.getScaledInstance(getActivity());
        // The provider's height is written to tickLayout before tickLayout is adapted below.
        if (this.dataProvider != null) this.updateLayoutHeight();

        this.layoutSizer.adaptTextView(emptyHintView);
        this.layoutSizer.adaptView(tickLayout);
        this.layoutSizer.adaptTextView(topLeftText);
        this.layoutSizer.adaptTextView(topRightText);
        this.layoutSizer.adaptTextView(bottomLeftText);
        this.layoutSizer.adaptTextView(bottomRightText);
        this.layoutSizer.adaptTextView(extraText);

        this.layoutSizer.adaptView(firstRowView);
        this.layoutSizer.adaptView(secondRowView);
        this.layoutSizer.adaptView(thirdRowView);
        this.layoutSizer.adaptView(fourthRowView);
        this.layoutSizer.adaptView(rootView.findViewById(R.id.contentLayout));
        // The divider is one unit scaled on the vertical axis.
        this.tickList.setDividerHeight(layoutSizer.scaleY(1.0));
    }

    //===============================================
    //  Lifecycle
    //===============================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first and the context second, so an activity implementing
        // either interface overrides the parent fragment.
        Fragment fragment = this.getParentFragment();
        if(fragment instanceof LastTickDataProvider){
            this.dataProvider = (LastTickDataProvider) fragment;
        }
        if(fragment instanceof TickColumnClickListener){
            this.clickListener = (TickColumnClickListener)fragment;
        }
        if(context instanceof LastTickDataProvider){
            this.dataProvider = (LastTickDataProvider) context;
        }
        if(context instanceof TickColumnClickListener){
            this.clickListener = (TickColumnClickListener)context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing both references ensures nothing outside is called through them after detach.
        this.dataProvider = null;
        this.clickListener = null;

    }

    /**
     * Public entry point for refreshes, subject to the same symbol match and guards as the tick
     * callbacks.
     */
    public void onTickRefresh(byte serviceID, String symbolId) {
        requestTickRefresh(serviceID, symbolId);
    }

    /**
     * Replaces whatever onAttach found; a later onAttach would replace these again.
     */
    public void bindListeners(LastTickDataProvider provider, TickColumnClickListener listener) {
        this.dataProvider = provider;
        this.clickListener = listener;
    }

    /**
     * ListView adapter for tick data display
     */
    private class TickAdapter extends BaseAdapter {
        private ArrayList<SlotGroup> tickRows = null;
        /**
         * Holds the holder of the row most recently bound in getView.
         */
        TickAdapter.TickRowHolder cachedHolder;

        private class TickRowHolder {
            TextView timeView;
            TextView priceView;
            TextView directionView;
            TextView buyView;
            TextView sellView;
        }

        private void applyRowSizing(TickAdapter.TickRowHolder holder) {
            // rowLayout is the container of the row most recently inflated in getView.
            layoutSizer.adaptView(rowLayout);
            layoutSizer.adaptTextView(holder.timeView);
            layoutSizer.adaptTextView(holder.buyView);
            layoutSizer.adaptTextView(holder.priceView);
            layoutSizer.adaptTextView(holder.directionView);
            layoutSizer.adaptTextView(holder.sellView);
        }

        /**
         * Refresh row data from tick cache
         */
        public void refreshRows() {
            // Same lock as getCount and getView, so a list is never swapped while a row is being
            // bound.
            synchronized (this) {
                // Early return: no tick data
                if (tickData == null) return;
                ArrayList<SlotGroup> tmp = tickData.getRecords();
                this.tickRows = tmp;

                // Apply row limit if configured
                if (rowLimit >= 0 && tickRows != null && tickRows.size() > rowLimit) {
                    // With 50 records and rowLimit 20 this copies subList(30, 50), the last 20
                    // records; the copy detaches the list from the cache's own list.
                    List<SlotGroup> subList = tickRows.subList(tickRows.size() - rowLimit, tickRows.size());
                    this.tickRows = new ArrayList<>(subList);
                }

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            synchronized (this) {
                // A null list, e.g. before the first refresh, shows as zero rows.
                return this.tickRows == null ? 0 : this.tickRows.size();
            }
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not a record; rows are looked up from tickRows
            // directly.
            return i;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            synchronized (this) {
                // Only newly inflated rows look up their views and get sized; recycled rows reuse
                // the holder stored in the tag.
                if (convertView == null) {
                    this.cachedHolder = new TickRowHolder();
                    convertView = inflater.inflate(R.layout.itemStockLastTick, null);
                    rowLayout = (ConstraintLayout) convertView.findViewById(R.id.rowLayout);
                    this.cachedHolder.timeView = convertView.findViewById(R.id.timeView);
                    this.cachedHolder.priceView = convertView.findViewById(R.id.priceView);
                    this.cachedHolder.buyView = convertView.findViewById(R.id.buyView);
                    this.cachedHolder.directionView = convertView.findViewById(R.id.directionView);
                    this.cachedHolder.sellView = convertView.findViewById(R.id.sellView);
                    convertView.setTag(this.cachedHolder);
                    this.applyRowSizing(this.cachedHolder);
                } else {
                    this.cachedHolder = (TickRowHolder) convertView.getTag();
                }

                if (tickRows == null) return convertView;
                // Rows are read in reverse: with 5 records, position 0 shows index 4 and position
                // 4 shows index 0.
                SlotGroup currentRow = this.tickRows.get(this.tickRows.size() -1-i);

                // Field 32 fills the price cell; buy, sell and time use fields 0, 12 and 14, the
                // same columns the click listener reports.
                String priceString = tickData.formatValue(currentRow, 32);
                this.cachedHolder.priceView.setText(priceString);
                PriceTextView.bindQuoteField(this.cachedHolder.buyView, tickData, currentRow, 0);

                String directionVolume = null;
                // For serviceId 17 the direction cell shows field 148, for any other service field
                // 2.
                if(serviceId == 17) {
                    directionVolume = tickData.formatValue(currentRow, 148);
                } else {
                    directionVolume = tickData.formatValue(currentRow, 2);
                }
                int bs = tickData.getSortKey(currentRow);
                // Sort keys 0, 1 and 2 map to yellow, red and cyan; any other value leaves
                // whatever colour the view already had.
                if (bs == 0) this.cachedHolder.directionView.setTextColor(SymbolColors.colorYellow);
                else if (bs == 1) this.cachedHolder.directionView.setTextColor(SymbolColors.colorRed);
                else if (bs == 2) this.cachedHolder.directionView.setTextColor(SymbolColors.colorCyan);
                VolumeTextUtil.setKMVolume(this.cachedHolder.directionView, directionVolume);

                PriceTextView.bindQuoteField(this.cachedHolder.sellView, tickData, currentRow, 12);

                PriceTextView.bindQuoteField(this.cachedHolder.timeView, tickData, currentRow, 14);

                // Each cell's text is fitted to its current width, with a size between 15 and 8.
                TextSizer.fitText(layoutSizer, cachedHolder.buyView, cachedHolder.buyView.getWidth(), 15.0, 8.0);
                TextSizer.fitText(layoutSizer, cachedHolder.sellView, cachedHolder.sellView.getWidth(), 15.0, 8.0);
                TextSizer.fitText(layoutSizer, cachedHolder.timeView, cachedHolder.timeView.getWidth(), 15.0, 8.0);
                TextSizer.fitText(layoutSizer, cachedHolder.directionView, cachedHolder.directionView.getWidth(), 15.0, 8.0);

                // New listeners are attached on every bind, so a recycled row reports its current
                // position.
                this.cachedHolder.sellView.setOnClickListener(new RowClickListener(i));
                this.cachedHolder.timeView.setOnClickListener(new RowClickListener(i));
                this.cachedHolder.buyView.setOnClickListener(new RowClickListener(i));

                return convertView;
            }
        }


        class RowClickListener implements View.OnClickListener {
            private int position;

            RowClickListener(int position) {
                this.position = position;
            }

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The side defaults to sell; only a tap on the sell cell switches it to buy.
                T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bs = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
                int id = v.getId();

                String fillPrice = "-";
                int column = 14;
                SlotGroup currentRow = this.get();
                if (R.id.sellView == id) {
                    column = 12;
                    bs = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                    fillPrice = tickData.formatValue(currentRow, 12);
                } else if (R.id.timeView == id) {
                    column = 14;
                    fillPrice = tickData.formatValue(currentRow, 14);
                } else if (R.id.buyView == id) {
                    column = 0;
                    fillPrice = tickData.formatValue(currentRow, 0);
                }

                // A value of "-" sends nothing, whether it came from an unmatched view id or from
                // formatValue itself.
                if(!fillPrice.contentEquals("-")) {
                    clickListener.onTickColumnClick(column, fillPrice, bs, requestQueue);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

            private SlotGroup get() {
                // Uses the same reverse mapping as getView, but reads tickRows at tap time, so the
                // position maps into whatever list the last refresh left.
                return tickRows.get(tickRows.size()-1-this.position);
            }
        }

    }


    //===============================================
    //  Data Provider Interface
    //===============================================



    public interface LastTickDataProvider {
        /**
         * A negative value means no limit; see refreshRows.
         */
        int getRowLimit();
        SymbolObj getSymbol();
        /**
         * Zero keeps the default header height.
         */
        int getRowHeight();
        /**
         * True hides the tickLayout header.
         */
        boolean isHeaderHidden();
    }

    public interface TickColumnClickListener {
        /**
         * columnIndex is 0, 12 or 14 for the buy, sell or time cell, and value is that field's
         * formatted text.
         */
        void onTickColumnClick(int columnIndex, String value, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, QuoteRequestQueue requestQueue);
    }
}
