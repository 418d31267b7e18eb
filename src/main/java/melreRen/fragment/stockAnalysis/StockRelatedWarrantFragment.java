/*
 * Shows the related warrants of the stock the host supplies, with live last-price, change and rise
 * columns and a three-bar ratio view per row, and lets the user sort by column and pick a warrant.
 * Loading requests four keyword pages. applyQuoteResponse counts them down through pendingCount,
 * and when the last one arrives it builds the adapter, starts the quote helper and starts a 500 ms
 * timer. Quote callbacks either repaint a row at once or queue its key in pendingRefreshKeys,
 * which the timer's handler drains through keyToIndex. Sorting and reloading stop the timer and
 * helper, rebuild keyToIndex and symbols, then start them again.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolInfo;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.ThreeBarView;

import request.SymbolListPacket;

/**
 * Lists the warrants related to an individual stock.
 */
public class StockRelatedWarrantFragment extends MBkUIFragment implements AdapterView.OnItemClickListener {

    // ======================== Constants ========================

    private static final String ARG_FUNCTION_INDEX = "FunctionIndex";
    /**
     * Preference key under which the one-time sort hint is recorded as shown.
     */
    private static final String POPUP_KEY_STOCK_WARRANT = "StockRelatedWarrant";
    private static final int SYMBOL_LIST_PAGE_COUNT = 4;
    /**
     * Service id used both to look up the warrant pages and to filter which returned symbols are
     * kept.
     */
    private static final byte WARRANT_SERVICE_ID = (byte) 16;

    // Quote symbol prefixes for stock-related warrants
    private static final String QUOTE_PREFIX_W1 = "10_W1_";
    private static final String QUOTE_PREFIX_W2 = "10_W2_";
    private static final String QUOTE_PREFIX_W3 = "10_W3_";
    private static final String QUOTE_PREFIX_W4 = "10_W4_";

    // ======================== Enums ========================

    private enum E_SortType {
        /**
         * The arrow text is only returned by toString; on-screen indicators use drawables chosen
         * in updateSortIndicator.
         */
        SORTTYPE_ASCENDING("▲"),
        SORTTYPE_DESCENDING("▼"),
        SORTTYPE_DEFAULT("");

        private final String value;
        E_SortType(String s) { value = s; }
        @Override public String toString() { return this.value; }
    }

    // ======================== Interfaces ========================

    /**
     * Interface for the parent Activity/Fragment to provide the current symbol context.
     */
    public interface SymbolProvider {
        /**
         * Supplies the stock whose warrants are loaded; loadWarrants does nothing while this
         * returns null.
         */
        SymbolObj getCurrentSymbol();
        /**
         * Checked before the one-time sort hint toast is considered.
         */
        boolean isSortHintEnabled();
    }

    /**
     * Interface for notifying the parent when a warrant is selected from the list.
     */
    public interface WarrantSelectListener {
        /**
         * symbolList is the fragment's own symbols list, in the current display order.
         */
        void onWarrantSelected(int functionIndex, byte serviceId, String symbolId, String symbolName, ArrayList<SymbolObj> symbolList);
    }

    // ======================== Data Classes ========================

    private class WarrantEntry {
        byte serviceId;
        String symbolId;
        String symbolName;
        /**
         * Quote snapshot set when the subscription helper first sees the entry. While it is null,
         * the row shows the no-quote text and sorting ranks the entry below quoted ones.
         */
        SymbolInfo quoteData;

        public WarrantEntry() {}

        public WarrantEntry(byte serviceId, String symbolId, String symbolName) {
            this.serviceId = serviceId;
            this.symbolId = symbolId;
            this.symbolName = symbolName;
        }

        /**
         * Object.clone throws CloneNotSupportedException for a class that does not implement
         * Cloneable. The fallback copies the three identity fields but leaves quoteData null.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                DebugLog.logException("RDTAG", e);
                return new WarrantEntry(serviceId, symbolId, symbolName);
            }
        }
    }

    // ======================== Adapter ========================

    public class WarrantAdapter extends BaseAdapter {

        private ArrayList<WarrantEntry> items;

        public WarrantAdapter(ArrayList<WarrantEntry> initialData) {
            // ArrayList.clone makes a shallow copy. Clearing warrants or sortedWarrants therefore
            // does not empty the rows shown, while the entries stay shared, so their quote updates
            // still show through.
            this.items = (ArrayList<WarrantEntry>) initialData.clone();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // A missing list or a position past the end gives null instead of throwing.
            if (items == null) return null;
            if (position >= items.size()) return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView;
            // Heights, widths and text scaling are set only when a row is first inflated. Recycled
            // rows keep them and only have their content rebound.
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.warrantRowLayout, null);

                holder.rowLayout = (LinearLayout) rowView.findViewById(R.id.rowLayoutId);
                holder.subRowLayout = (LinearLayout) rowView.findViewById(R.id.subRowLayoutId);
                holder.nameView = (TextView) rowView.findViewById(R.id.nameViewId);
                holder.lastPriceView = (TextView) rowView.findViewById(R.id.lastPriceViewId);
                holder.changeView = (TextView) rowView.findViewById(R.id.changeViewId);
                holder.riseView = (TextView) rowView.findViewById(R.id.riseViewId);
                holder.threeBarView = (ThreeBarView) rowView.findViewById(R.id.threeBarViewId);

                // Row height 44 and column width 92 are design units converted by layoutScaler
                // into pixels for this screen.
                holder.rowLayout.getLayoutParams().height = layoutScaler.scaleY(44.0);

                layoutScaler.adaptTextViewText(15.0, holder.changeView);
                layoutScaler.adaptTextViewText(15.0, holder.nameView);
                layoutScaler.adaptTextViewText(15.0, holder.riseView);
                layoutScaler.adaptTextViewText(15.0, holder.lastPriceView);

                holder.nameView.getLayoutParams().width = layoutScaler.scaleX(92.0);
                holder.changeView.getLayoutParams().width = layoutScaler.scaleX(92.0);
                holder.riseView.getLayoutParams().width = layoutScaler.scaleX(92.0);
                holder.subRowLayout.getLayoutParams().width = layoutScaler.scaleX(92.0);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }

            // A drawable with zero bounds in the left slot clears any icon a recycled row carried
            // on its change and rise labels; refreshRowPrices does the same.
            Resources res = getActivity().getResources();
            Drawable blankDrawable = res.getDrawable(R.drawable.listSelector);
            blankDrawable.setBounds(0, 0, 0, 0);
            holder.changeView.setCompoundDrawables(blankDrawable, null, null, null);
            holder.riseView.setCompoundDrawables(blankDrawable, null, null, null);

            // For a position with no entry, the row comes back with only its icons reset.
            if (items == null || position >= items.size()) return rowView;
            WarrantEntry entry = items.get(position);

            holder.nameView.setText(items.get(position).symbolName);
            holder.nameView.setTextColor(StockRelatedWarrantFragment.this.getResources().getColor(R.color.warrantNameColor));
            ui.TextSizer.fitText(layoutScaler, holder.nameView, layoutScaler.scaleX(92.0), 15.0, 8.0);

            // Bound before the quote check because bindThreeBar handles a missing quote itself: it
            // logs and leaves the bar enabled without ratios.
            bindThreeBar(entry, holder);

            if (null == entry.quoteData) {
                showEmptyText(holder.lastPriceView);
                showEmptyText(holder.riseView);
                showEmptyText(holder.changeView);
                return rowView;
            } else {
                // Field 7 fills the rise column and field 6 the change column; the sort click
                // listener uses the same numbers as sortField for those headers.
                PriceTextView.bindPriceDefault(holder.lastPriceView, entry.quoteData, 0, 0, R.drawable.listSelector);
                PriceTextView.setFieldText(holder.riseView, entry.quoteData, 7,
                        getActivity(), layoutScaler.scaleY(15.0));
                PriceTextView.setFieldText(holder.changeView, entry.quoteData, 6,
                        getActivity(), layoutScaler.scaleY(15.0));
            }

            return rowView;
        }

        /**
         * Used for all three price columns while an entry has no quote yet.
         */
        private void showEmptyText(TextView view) {
            if (null == view) return;
            view.setText(getString(R.string.noQuoteText));
            view.setTextColor(Color.WHITE);
        }

        public class ViewHolder {
            LinearLayout rowLayout;
            LinearLayout subRowLayout;
            TextView nameView;
            TextView lastPriceView;
            TextView changeView;
            TextView riseView;
            ThreeBarView threeBarView;
        }
    }

    // ======================== Async Handler ========================

    private static class RefreshHandler extends Handler {
        /**
         * Strong reference to the fragment, kept for the handler's whole life.
         */
        StockRelatedWarrantFragment owner;
        RefreshHandler(StockRelatedWarrantFragment fragment) { owner = fragment; }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, the timer's message, is handled. Ticks that arrive before a list
            // exists (adapter still null) are ignored.
            if (msg.what != 1) return;
            if (owner.adapter == null) return;
            owner.flushPendingRefresh();
        }
    }

    // ======================== Lifecycle ========================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first and the context second, so when both implement an
        // interface the context wins.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SymbolProvider) {
            host = (SymbolProvider) parentFragment;
        }
        if (parentFragment instanceof WarrantSelectListener) {
            selectListener = (WarrantSelectListener) parentFragment;
        }
        if (context instanceof SymbolProvider) {
            host = (SymbolProvider) context;
        }
        if (context instanceof WarrantSelectListener) {
            selectListener = (WarrantSelectListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that loadWarrants returns early and onItemClick only tracks the click once
        // detached.
        host = null;
        selectListener = null;
    }

    /**
     * Returns whether the flag was already set, and sets it if not. The first call returns false
     * and later calls return true. commit writes synchronously before returning.
     */
    private boolean consumePopupFlag(String key) {
        // One-time popup notice keyed by feature name
        SharedPreferences prefs = getActivity().getSharedPreferences("POPUP", Context.MODE_PRIVATE);
        if (null == prefs) return false;
        boolean isShown = prefs.getBoolean(key, false);
        if (!isShown) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, true);
            editor.commit();
        }
        return isShown;
    }

    private int getFunctionIndex() {
        // Without arguments, or without the key, index 0 is used.
        if (null == getArguments()) return 0;
        return getArguments().getInt(ARG_FUNCTION_INDEX, 0);
    }

    /**
     * Restores the header labels and gives every header the neutral icon, before the clicked
     * header receives its own arrow.
     */
    private void resetSortHeaders() {
        turnoverView.setText("成交");
        riseView.setText("漲幅");
        changeView.setText("漲跌");
        updateSortIndicator(turnoverView, E_SortType.SORTTYPE_DEFAULT);
        updateSortIndicator(changeView, E_SortType.SORTTYPE_DEFAULT);
        updateSortIndicator(riseView, E_SortType.SORTTYPE_DEFAULT);
    }

    /**
     * Load all four warrant group pages for the current symbol
     */
    private void loadWarrants() {
        // Both a host and a current symbol are needed; otherwise the screen keeps its previous
        // state.
        if (host == null) return;
        if (host.getCurrentSymbol() == null) return;

        // The helper is created once and kept across loads until releaseSubscriptions releases it.
        if (quoteSubscription == null) {
            quoteSubscription = new ui.GridSelectionHelper2(0, quoteKeyProvider, quoteRequestHandler);
        }
        statusText.setText("資料回補中...");
        statusText.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        // Lists and index are emptied and pendingCount is set to four before any request. A page
        // may be applied synchronously just below, or arrive later through onSymbolListPacket.
        symbols.clear();
        warrants.clear();
        keyToIndex.clear();
        serviceId = host.getCurrentSymbol().getServiceId();
        symbolId = host.getCurrentSymbol().getSymbolId();
        pendingCount = SYMBOL_LIST_PAGE_COUNT;
        // Each keyword is a prefix plus the stock id: symbolId 1234 gives 10_W1_1234 through
        // 10_W4_1234, all looked up under service 16.
        SymbolListPacket page1 = requestQueue.getSymbolCategoryByKeyword(WARRANT_SERVICE_ID, String.format("%s%s", QUOTE_PREFIX_W1, symbolId));
        SymbolListPacket page2 = requestQueue.getSymbolCategoryByKeyword(WARRANT_SERVICE_ID, String.format("%s%s", QUOTE_PREFIX_W2, symbolId));
        SymbolListPacket page3 = requestQueue.getSymbolCategoryByKeyword(WARRANT_SERVICE_ID, String.format("%s%s", QUOTE_PREFIX_W3, symbolId));
        SymbolListPacket page4 = requestQueue.getSymbolCategoryByKeyword(WARRANT_SERVICE_ID, String.format("%s%s", QUOTE_PREFIX_W4, symbolId));
        // Pages are applied here only if all four came back right away. Otherwise, the pages
        // arrive through onSymbolListPacket and are counted there.
        if (page1 != null && page2 != null && page3 != null && page4 != null) {
            applyQuoteResponse(page1);
            applyQuoteResponse(page2);
            applyQuoteResponse(page3);
            applyQuoteResponse(page4);
        }
    }

    /**
     * Adds one page of warrants and counts it toward the four expected. A packet whose market does
     * not end with the current symbolId returns false without changing pendingCount, so it cannot
     * complete this load.
     */
    private boolean applyQuoteResponse(SymbolListPacket result) {
        if (!result.market.endsWith(symbolId)) {
            return false;
        }
        if (result.symbols != null) {
            // Registers the underlying stock itself; releaseSubscriptions unregisters this pair
            // after the warrants.
            requestQueue.regSymbol(serviceId, symbolId);
            for (SymbolObj symbol : result.symbols) {
                // Only symbols under the warrant service id are kept. warrants and symbols
                // therefore grow in step and share indexes.
                if (symbol.getServiceId() == WARRANT_SERVICE_ID) {
                    WarrantEntry entry = new WarrantEntry();
                    entry.serviceId = symbol.getServiceId();
                    entry.symbolId = symbol.getSymbolId();
                    entry.symbolName = symbol.getSymbolName();
                    warrants.add(entry);
                    symbols.add(symbol);
                }
            }
        }
        // A page with a null symbol list still counts as answered.
        pendingCount--;
        // After the last page, an empty result shows the no-warrant message and leaves the list
        // hidden. Otherwise the key index is filled before the helper starts, the list becomes
        // visible, the timer begins and the sort headers are enabled.
        if (pendingCount == 0) {
            if (warrants.size() == 0) {
                statusText.setText("無相關權證！");
            } else {
                rebuildKeyIndex();
                quoteSubscription.start();
                statusText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                adapter = new WarrantAdapter(warrants);
                listView.setAdapter(adapter);
                startRefreshTimer();
                showSortHint();
                turnoverView.setEnabled(true);
                changeView.setEnabled(true);
                riseView.setEnabled(true);
            }
        }
        return true;
    }

    /**
     * Factory method
     */
    public static StockRelatedWarrantFragment newInstance(int functionIndex) {
        StockRelatedWarrantFragment fragment = new StockRelatedWarrantFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FUNCTION_INDEX, functionIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private void markPendingRefresh(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        // Keys use the byte's decimal value: service 16 and symbol ABC give 16_ABC, the same form
        // used by keyToIndex and the helper.
        String key = serviceId + "_" + symbolId;
        // Only symbols that appear in the list are queued; updates for other registered symbols,
        // such as the underlying stock, stop here.
        if (keyToIndex.containsKey(key)) {
            synchronized (pendingRefreshKeys) {
                pendingRefreshKeys.add(key);
            }
        }
    }

    /**
     * Teardown runs in this order: timer, header disabling, per-warrant unregistration, helper
     * stop, list clearing, underlying-stock unregistration, helper release. Without a helper, only
     * the timer is stopped. The adapter keeps its own copy of the entries, so the rows on screen
     * remain.
     */
    private void releaseSubscriptions() {
        stopRefreshTimer();
        if (quoteSubscription == null) return;
        // Sorting needs the helper, so the headers stay disabled until the next load builds a list.
        turnoverView.setEnabled(false);
        changeView.setEnabled(false);
        riseView.setEnabled(false);
        for (int i = 0; i < warrants.size(); i++) {
            WarrantEntry entry = warrants.get(i);
            String key = entry.serviceId + "_" + entry.symbolId;
            if (quoteSubscription.isSubscribed(key)) {
                requestQueue.unRegSymbol(entry.serviceId, entry.symbolId);
            }
        }
        // Stopping forgets the subscribed keys, so it comes after they are released.
        quoteSubscription.stop();
        symbols.clear();
        warrants.clear();
        sortedWarrants.clear();
        requestQueue.unRegSymbol(serviceId, symbolId);
        quoteSubscription.release();
        quoteSubscription = null;
    }

    /**
     * Stops the timer and helper before filling the index; applyQuoteResponse starts the helper
     * and a new timer right after. Each entry maps to its position in warrants, which is the
     * adapter's order right after a load.
     */
    private void rebuildKeyIndex() {
        stopRefreshTimer();
        quoteSubscription.stop();
        for (int i = 0; i < warrants.size(); i++) {
            WarrantEntry entry = warrants.get(i);
            String key = entry.serviceId + "_" + entry.symbolId;
            keyToIndex.put(key, i);
        }
    }

    private void bindThreeBar(WarrantEntry entry, WarrantAdapter.ViewHolder holder) {
        // Index symbols and service id -15 get a disabled bar. All others are shown enabled and
        // receive ratios once a quote exists.
        if (app.market.QuoteManager.isIndexSymbol(entry.serviceId, entry.symbolId) || entry.serviceId == -15) {
            holder.threeBarView.setDisable(true);
        } else {
            holder.threeBarView.setVisibility(View.VISIBLE);
            holder.threeBarView.setDisable(false);
            if (null == entry.quoteData) {
                DebugLog.error("RDLOG",
                        "[setThreeBarView][null == data.m_memory] symbol name = " + entry.symbolName);
                return;
            }
            // Each ratio divides field 37 or 38 by the sum of fields 37, 38 and 39. For example,
            // 30, 50 and 20 give a sell ratio of 0.3 and a buy ratio of 0.5.
            float sellRatio = ((float) entry.quoteData.getValue(37)) /
                    ((float) (entry.quoteData.getValue(37)
                    + entry.quoteData.getValue(38)
                    + entry.quoteData.getValue(39)));
            float buyRatio = ((float) entry.quoteData.getValue(38)) /
                    ((float) (entry.quoteData.getValue(37)
                    + entry.quoteData.getValue(38)
                    + entry.quoteData.getValue(39)));
            holder.threeBarView.setRatios(sellRatio, buyRatio);
            holder.threeBarView.invalidate();
        }
    }

    /**
     * The task runs on the Timer's own thread, so it only posts message 1 and the handler does the
     * flushing. With a delay of 0, the first tick fires immediately.
     */
    private void startRefreshTimer() {
        // Posts a refresh message to the handler every 500 ms
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshHandler.sendEmptyMessage(1);
            }
        }, 0, 500);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled: a later start creates a
     * fresh one, and a repeated stop does nothing.
     */
    private void stopRefreshTimer() {
        if (refreshTimer == null) return;
        refreshTimer.cancel();
        refreshTimer.purge();
        refreshTimer = null;
    }

    /**
     * Cycles default, descending, ascending, default. The first click sorts high to low, the
     * second low to high, and the third restores load order.
     */
    private void toggleSortType() {
        if (sortType == E_SortType.SORTTYPE_DEFAULT) {
            sortType = E_SortType.SORTTYPE_DESCENDING;
        } else if (sortType == E_SortType.SORTTYPE_DESCENDING) {
            sortType = E_SortType.SORTTYPE_ASCENDING;
        } else if (sortType == E_SortType.SORTTYPE_ASCENDING) {
            sortType = E_SortType.SORTTYPE_DEFAULT;
        }
    }

    /**
     * Clears the old drawable, then puts the arrow for direction at the label's right, 13 design
     * units square. Does nothing until applyTheme has created layoutScaler.
     */
    private void updateSortIndicator(TextView label, E_SortType direction) {
        if (null == label) return;
        if (layoutScaler == null) return;
        label.setCompoundDrawables(null, null, null, null);
        Drawable arrowDrawable;
        switch (direction) {
            case SORTTYPE_ASCENDING:
                arrowDrawable = getActivity().getResources().getDrawable(R.drawable.sortAscendingIcon);
                break;
            case SORTTYPE_DESCENDING:
                arrowDrawable = getActivity().getResources().getDrawable(R.drawable.sortDescendingIcon);
                break;
            default:
                arrowDrawable = getActivity().getResources().getDrawable(R.drawable.sortDefaultIcon);
                break;
        }
        int iconSize = layoutScaler.scaleY(13.0);
        arrowDrawable.setBounds(0, 0, iconSize, iconSize);
        label.setCompoundDrawables(null, null, arrowDrawable, null);
    }

    /**
     * Shown at most once while the POPUP preferences keep the key, because consumePopupFlag
     * returns true on every later call.
     */
    private void showSortHint() {
        if (!host.isSortHintEnabled()) return;
        if (consumePopupFlag(POPUP_KEY_STOCK_WARRANT)) return;
        Toast.makeText(getActivity(), "點擊欄位可排序商品列表", Toast.LENGTH_LONG).show();
    }

    /**
     * Starts from a fresh copy of warrants in load order; the default sort type keeps that order,
     * and any other type reorders it with the comparator. The timer, helper and keyToIndex are
     * stopped or cleared here, and refreshListAdapter rebuilds them.
     */
    private void resortWarrants() {
        stopRefreshTimer();
        quoteSubscription.stop();
        keyToIndex.clear();
        sortedWarrants.clear();
        sortedWarrants.addAll(warrants);
        if (sortType == E_SortType.SORTTYPE_DEFAULT) {
            return;
        }
        Collections.sort(sortedWarrants, sortComparator);
    }

    private void refreshListAdapter() {
        resortWarrants();
        // The new adapter copies sortedWarrants, so the list shows the sorted order.
        adapter = new WarrantAdapter(sortedWarrants);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // keyToIndex and symbols are rebuilt in sorted order. Timer refreshes then find the right
        // rows, and the list passed to WarrantSelectListener matches the screen. The rebuilt
        // SymbolObj entries carry only id, name and service.
        symbols.clear();
        int index = 0;
        for (WarrantEntry eachEntry : sortedWarrants) {
            String key = eachEntry.serviceId + "_" + eachEntry.symbolId;
            keyToIndex.put(key, index);
            symbols.add(new SymbolObj(eachEntry.symbolId, eachEntry.symbolName, eachEntry.serviceId));
            index++;
        }
        // Restarted only after the index is complete, mirroring the order applyQuoteResponse uses.
        quoteSubscription.start();
        startRefreshTimer();
    }

    /**
     * Quote update - refresh the row of the updated symbol right away
     */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        try {
            // Scans the adapter for the first entry with a non-empty name and a matching symbolId,
            // ignoring serviceId, and repaints only that row. Before a list exists the adapter is
            // null, and the resulting NullPointerException is logged.
            int visibleCount = adapter.getCount();
            for (int i = 0; i < visibleCount; i++) {
                if (!((WarrantEntry) adapter.getItem(i)).symbolName.equals("")
                        && ((WarrantEntry) adapter.getItem(i)).symbolId.equals(symbolId)) {
                    StockRelatedWarrantFragment.this.refreshRowPrices(i);
                    return;
                }
            }
        } catch (NullPointerException e) {
            DebugLog.error("RDLOG", e.getMessage());
        }
    }

    /**
     * Handle a received symbol list packet.
     */
    @Override
    public void onSymbolListPacket(SymbolListPacket result) {
        // Pages that arrive later go through the same filtering and counting as pages returned at
        // once.
        applyQuoteResponse(result);
    }

    /**
     * Refreshes every row queued since the last timer tick
     */
    void flushPendingRefresh() {
        // Each queued key is looked up in keyToIndex, and keys with no position, such as while a
        // resort has the index cleared, are skipped. The set is emptied either way.
        synchronized (pendingRefreshKeys) {
            for (String key : pendingRefreshKeys) {
                Integer index = keyToIndex.get(key);
                if (index != null) {
                    refreshRowPrices(index);
                }
            }
            pendingRefreshKeys.clear();
        }
    }

    /**
     * Quote update - queue the symbol for the next batched refresh
     */
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields) {
        markPendingRefresh(serviceId, symbolId, fields);
    }

    /**
     * Releasing first removes the old helper and registrations before loadWarrants creates a new
     * helper and issues fresh requests.
     */
    public void onReload() {
        StockRelatedWarrantFragment.this.releaseSubscriptions();
        StockRelatedWarrantFragment.this.loadWarrants();
    }

    void refreshRowPrices(int visibleRow) {
        // Adapter positions map to child views by subtracting the first visible position: row 7
        // with row 5 at the top is child 2. Rows off screen have no child and are skipped.
        int firstVisible = listView.getFirstVisiblePosition();
        View rowContainer = listView.getChildAt(visibleRow - firstVisible);
        if (null == rowContainer) return;
        WarrantEntry entry = (WarrantEntry) adapter.getItem(visibleRow);
        if (null == entry.quoteData) return;
        TextView lastPriceView = (TextView) rowContainer.findViewById(R.id.lastPriceViewId);
        TextView changeLabel = (TextView) rowContainer.findViewById(R.id.changeViewId);
        TextView riseLabel = (TextView) rowContainer.findViewById(R.id.riseViewId);
        Drawable spacerDrawable = getActivity().getResources().getDrawable(R.drawable.listSelector);
        spacerDrawable.setBounds(0, 0, 0, 0);
        changeLabel.setCompoundDrawables(spacerDrawable, null, null, null);
        riseLabel.setCompoundDrawables(spacerDrawable, null, null, null);
        PriceTextView.bindPriceDefault(lastPriceView, entry.quoteData, 0, 0, R.drawable.listSelector);
        PriceTextView.setFieldText(changeLabel, entry.quoteData, 6,
                getActivity(), layoutScaler.scaleY(15.0));
        PriceTextView.setFieldText(riseLabel, entry.quoteData, 7,
                getActivity(), layoutScaler.scaleY(15.0));
        // notifyDataSetChanged also rebinds every visible row through getView.
        adapter.notifyDataSetChanged();
    }

    // ======================== Fragment Contract ========================

    @Override
    protected int getLayoutId() {
        return R.layout.warrantFragmentLayout;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        nameView = (TextView) root.findViewById(R.id.nameHeaderId);
        turnoverView = (TextView) root.findViewById(R.id.turnoverHeaderId);
        changeView = (TextView) root.findViewById(R.id.changeHeaderId);
        riseView = (TextView) root.findViewById(R.id.riseHeaderId);
        headerLayout = root.findViewById(R.id.headerLayoutId);
        subHeaderLayout = root.findViewById(R.id.subHeaderLayoutId);
        footerLayout = root.findViewById(R.id.footerLayoutId);
        statusText = (TextView) root.findViewById(R.id.statusTextId);
        contentLayout = (LinearLayout) root.findViewById(R.id.contentLayoutId);
        listView = (ListView) root.findViewById(R.id.listViewId);
        listView.setSelector(R.drawable.listSelector);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
        // No child fragments
    }

    @Override
    protected void setupListeners(View root) {
        // Headers start disabled. applyQuoteResponse enables them once a list exists, and
        // releaseSubscriptions disables them again.
        listView.setOnItemClickListener(this);
        turnoverView.setOnClickListener(sortClickListener);
        changeView.setOnClickListener(sortClickListener);
        riseView.setOnClickListener(sortClickListener);
        turnoverView.setEnabled(false);
        changeView.setEnabled(false);
        riseView.setEnabled(false);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        // layoutScaler is created here, so getView and updateSortIndicator depend on applyTheme
        // having run.
        layoutScaler = ScaledScreenAdapter.getScaledInstance(getActivity());
        layoutScaler.adaptTextView(nameView);
        layoutScaler.adaptTextView(turnoverView);
        layoutScaler.adaptTextView(changeView);
        layoutScaler.adaptTextView(riseView);
        layoutScaler.adaptTextView(statusText);
        layoutScaler.adaptSize(root.findViewById(R.id.headerContainerId));
        layoutScaler.adaptSize(root.findViewById(R.id.subHeaderContainerId));
        layoutScaler.adaptSize(root.findViewById(R.id.footerContainerId));
        // Each height is read from the layout and replaced by its scaled value, so a second run
        // would scale it again.
        headerLayout.getLayoutParams().height = layoutScaler.scaleY(headerLayout.getLayoutParams().height);
        subHeaderLayout.getLayoutParams().height = layoutScaler.scaleY(subHeaderLayout.getLayoutParams().height);
        footerLayout.getLayoutParams().height = layoutScaler.scaleY(footerLayout.getLayoutParams().height);
        updateSortIndicator(turnoverView, E_SortType.SORTTYPE_DEFAULT);
        updateSortIndicator(changeView, E_SortType.SORTTYPE_DEFAULT);
        updateSortIndicator(riseView, E_SortType.SORTTYPE_DEFAULT);
        listView.setDividerHeight(layoutScaler.scaleY(1.0));
    }

    @Override

    protected void onDataReady() {
        // loadWarrants resets state and requests all four pages.
        loadWarrants();
    }

    @Override
    protected void onQuoteDisconnected() {
        // A lost quote connection tears down the subscriptions and timer; the rows already shown
        // remain until the next load.
        releaseSubscriptions();
    }

    // ======================== Listeners ========================

    /**
     * 排序監聽器
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Clicking a different header first resets sortType to default, so after the toggle it
            // starts at descending. Repeated clicks on the same header continue the cycle.
            resetSortHeaders();
            if (sortViewId != v.getId()) {
                sortType = E_SortType.SORTTYPE_DEFAULT;
            }
            toggleSortType();
            sortViewId = v.getId();
            TextView clickedHeader = (TextView) v;
            updateSortIndicator(clickedHeader, sortType);

            // Headers map to quote fields: turnover 0, change 6, rise 7, name -1.
            if (turnoverView.getId() == v.getId()) {
                sortField = 0;
            } else if (changeView.getId() == v.getId()) {
                sortField = 6;
            } else if (riseView.getId() == v.getId()) {
                sortField = 7;
            } else if (nameView.getId() == v.getId()) {
                sortField = -1;
            }

            refreshListAdapter();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 排序比較器
     */
    private Comparator<WarrantEntry> sortComparator = new Comparator<WarrantEntry>() {
        // Comparator state lives in these fields; multiplier is recomputed from the current
        // sortType on every call.
        int multiplier = 1;
        Double leftValue = null;
        Double rightValue = null;

        @Override
        public int compare(WarrantEntry left, WarrantEntry right) {
            multiplier = 1;
            if (sortType == E_SortType.SORTTYPE_DESCENDING) {
                multiplier = -1;
            }
            // Entries without quotes rank below quoted ones: first when ascending, last when
            // descending, and equal to each other.
            if (left.quoteData == null && right.quoteData == null) {
                return 0;
            } else if (left.quoteData == null) {
                return -multiplier;
            } else if (right.quoteData == null) {
                return multiplier;
            }
            leftValue = left.quoteData.getValue(sortField);
            rightValue = right.quoteData.getValue(sortField);
            // Default returns 0, although resortWarrants skips sorting in that case.
            switch (sortType) {
                case SORTTYPE_ASCENDING:
                    return Double.compare(leftValue, rightValue);
                case SORTTYPE_DESCENDING:
                    return Double.compare(rightValue, leftValue);
                default:
                    return 0;
            }
        }
    };

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener attached, only the click tracking runs.
        if (selectListener == null) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        // The listener receives the fragment's symbols list, which refreshListAdapter keeps in
        // display order.
        WarrantEntry entry = (WarrantEntry) adapter.getItem(position);
        // Notify the parent of the selected warrant
        selectListener.onWarrantSelected(getFunctionIndex(), entry.serviceId, entry.symbolId, entry.symbolName, symbols);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    // ======================== Fields ========================

    // Parent host (implements SymbolProvider)
    private SymbolProvider host;
    // Parent select listener (implements WarrantSelectListener)
    private WarrantSelectListener selectListener;

    // UI views
    private TextView nameView;
    private TextView turnoverView;
    private TextView changeView;
    private TextView riseView;
    private LinearLayout contentLayout;
    private TextView statusText;
    private ListView listView;

    // Layout structure views
    private View headerLayout;
    private View subHeaderLayout;
    private View footerLayout;

    private ScaledScreenAdapter layoutScaler;

    // State
    private WarrantAdapter adapter;
    /**
     * Counts the symbol-list pages still expected; loadWarrants resets it to four on each load.
     */
    private int pendingCount = SYMBOL_LIST_PAGE_COUNT;
    /**
     * Replaced by the host symbol's service id on each load; releaseSubscriptions unregisters this
     * pair.
     */
    private byte serviceId = WARRANT_SERVICE_ID;
    private String symbolId = "";
    private ArrayList<WarrantEntry> warrants = new ArrayList<WarrantEntry>();
    private ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();
    /**
     * Sorted copy of warrants that backs the adapter after any header click.
     */
    private ArrayList<WarrantEntry> sortedWarrants = new ArrayList<WarrantEntry>();

    // Sort state
    private int sortViewId = -1;
    /**
     * Quote field compared by sortComparator; set by header clicks.
     */
    private int sortField = -1;
    private E_SortType sortType = E_SortType.SORTTYPE_DEFAULT;

    // Quote subscription helper
    private ui.GridSelectionHelper2 quoteSubscription = null;

    // Periodic refresh timer
    private Timer refreshTimer = null;
    /**
     * Created during field initialization, so the handler uses the Looper of the thread that
     * constructs the fragment.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this);

    /**
     * Keys waiting for the next 500 ms flush. It is written from quote callbacks and isVisible
     * and emptied by flushPendingRefresh, always under its own lock.
     */
    private final HashSet<String> pendingRefreshKeys = new HashSet<String>();
    /**
     * Maps a service_symbol key to its adapter position; filled after a load and after each
     * resort.
     */
    private final HashMap<String, Integer> keyToIndex = new HashMap<String, Integer>();

    // Quote key/subscription providers for grid selection helper
    private ui.GridSelectionHelper2.KeyProvider quoteKeyProvider = new ui.GridSelectionHelper2.KeyProvider() {
        // Gives the subscription helper one key per warrant in load order, in the same
        // service_symbol form as keyToIndex.
        public int count() {
            return warrants == null ? 0 : warrants.size();
        }

        public String itemAt(int position) {
            if (warrants == null) return null;
            if (position >= warrants.size()) return null;
            WarrantEntry entry = warrants.get(position);
            if (entry == null) return null;
            return entry.serviceId + "_" + entry.symbolId;
        }
    };

    private ui.GridSelectionHelper2.GridItemUpdater quoteRequestHandler = new ui.GridSelectionHelper2.GridItemUpdater() {
        // Returns false for an already subscribed key or when there is no request queue. Otherwise
        // it registers the warrant, stores its current snapshot as quoteData, queues its key so
        // the next tick repaints the row, and returns true.
        public boolean isVisible(int position) {
            if (warrants == null) return false;
            if (position < 0 || position >= warrants.size()) return false;
            WarrantEntry entry = warrants.get(position);
            String key = entry.serviceId + "_" + entry.symbolId;
            if (quoteSubscription.isSubscribed(key)) return false;
            if (requestQueue != null) {
                requestQueue.regSymbol(entry.serviceId, entry.symbolId);
                entry.quoteData = requestQueue.getData(entry.serviceId, entry.symbolId);
            } else return false;
            synchronized (pendingRefreshKeys) {
                pendingRefreshKeys.add(key);
            }
            return true;
        }
    };
}
