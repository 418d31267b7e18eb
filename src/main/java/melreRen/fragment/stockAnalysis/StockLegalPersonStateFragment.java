/*
 * Shows a per-day table of buy, sell and net figures for the host's current symbol, with a summary
 * row for the latest twenty entries. The display type from the arguments picks which data ids are
 * read: types 3 and 4 also read a separate net series, and other types compute net as buy minus
 * sell. onDataReady or onSymbolChanged registers the symbol and calls requestData, which asks for
 * one missing piece at a time. Each matching onExtendedRequest or onDetailResponse re-enters
 * requestData until buildEntries can merge the series into entries and attach a StateAdapter.
 * Whether entries is null decides, in showMessage, between the message text and the table, and a
 * 10-second timer posts the no-data text when a step stalls.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dataset.DetailResponse;
import app.log.DebugLog;
import app.model.Slot;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.TimedRecord;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import request.ExtendedRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StockLegalPersonStateFragment extends MBkUIFragment {
    /**
     * Selects which field sumColumn adds up.
     */
    private enum SumType {
        Buy,
        Sell,
        Net
    }

    public StockLegalPersonStateFragment() {
    }

    /**
     * Types 3 and 4 read a net series from the data source; every other type derives net from buy
     * minus sell in bindRow.
     */
    private boolean isNetDisplay() {
        return (3 == getDisplayType()) || (4 == getDisplayType());
    }

    /**
     * Falls back to type 0 when the fragment was created without arguments, as with the public
     * constructor instead of newInstance.
     */
    private int getDisplayType() {
        Bundle args = getArguments();
        if (args == null) {
            return 0;
        }

        return args.getInt("DisplayType", 0);      /* default of this fragment */
    }

    /**
     * When the symbol changes, the old symbol is unregistered before the new one is registered.
     * This switch never sets netDataId, so it keeps the value from onDataReady.
     */
    private void initSymbolData() {
        // symbolId starts as an empty string, so this unregister also runs before the first
        // registration.
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        if (host == null) {
            return;
        }
        switch (getDisplayType()) {
            case 0:
                buyDataId = 1769;
                sellDataId = 1770;
                break;

            case 1:
                buyDataId = 1784;
                sellDataId = 1785;
                break;

            case 2:
                buyDataId = 1780;
                sellDataId = 1781;
                break;

            case 3:
                buyDataId = 1728;
                sellDataId = 1729;
                break;

            default:
                buyDataId = 1733;
                sellDataId = 1734;
                break;
        }

        // getSymbol() is used without a null check here, unlike in onDataReady.
        serviceId = host.getSymbol().getServiceId();
        symbolId = host.getSymbol().getSymbolId();
        requestQueue.regSymbol(serviceId, symbolId);
        // Clearing entries makes showMessage display text again until buildEntries rebuilds the
        // table for the new symbol.
        entries = null;
        symbolData = null;
        requestData();
    }

    /**
     * Stores the type under the key getDisplayType reads; any value above 3 falls into the default
     * data ids.
     */
    public static StockLegalPersonStateFragment newInstance(int displayType) {
        StockLegalPersonStateFragment fragment = new StockLegalPersonStateFragment();
        Bundle args = new Bundle();
        args.putInt("DisplayType", displayType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the host's row height into the shared static rowHeight and the four header cells; a
     * height of 0 keeps the previous value, initially 28, and leaves the headers unchanged.
     */
    private void applyRowHeight() {
        int h = host.getRowHeight();
        if (h == 0) {
            return;
        }
        rowHeight = h;
        headerView3Placeholder.getLayoutParams().height = rowHeight;
        headerView2.getLayoutParams().height = rowHeight;
        headerView3.getLayoutParams().height = rowHeight;
        headerView4.getLayoutParams().height = rowHeight;
    }

    /**
     * Replaces any pending timer with one that fires once after 10000 ms. TimerTask runs on the
     * timer's own thread, so the message is posted to the UI thread, and nothing happens once the
     * fragment has no activity. Because showMessage ignores its text once entries exist, the
     * firing only changes the screen while no table has been built.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("查無資料！");
                    }
                });
            }
        }, 10000);
    }

    /**
     * Does nothing without a pending timer; nulling the field makes startTimeout create a fresh
     * Timer, since a cancelled java.util.Timer cannot schedule again.
     */
    private void cancelTimeout() {
        if (timeoutTimer == null) {
            return;
        }
        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    /**
     * One table row; date is the record index shared by the matched buy and sell records. The
     * three-argument constructor leaves netValue at 0, which bindRow does not read for non-net
     * types.
     */
    private class LegalPersonEntry {
        public int date;
        public double buyValue;
        public double sellValue;
        public double netValue;

        public LegalPersonEntry(int date, double buyValue, double sellValue) {
            this.date = date;
            this.buyValue = buyValue;
            this.sellValue = sellValue;
        }

        public LegalPersonEntry(int date, double buyValue, double sellValue, double netValue) {
            this.date = date;
            this.buyValue = buyValue;
            this.sellValue = sellValue;
            this.netValue = netValue;
        }
    }

    /**
     * Null until buildEntries runs; index 0 holds the first pair found from the ends of the lists,
     * which bindRow shows right under the summary row.
     */
    private ArrayList<LegalPersonEntry> entries;

    private void buildEntries() {
        ArrayList<TimedRecord> buyList = symbolData.getHistory(buyDataId);
        ArrayList<TimedRecord> sellList = symbolData.getHistory(sellDataId);
        ArrayList<TimedRecord> netList = null;
        // ni stays 0 for non-net types, so its loop test always passes and only bi and si end the
        // loop.
        int bi, si, ni = 0;

        if (isNetDisplay()) {
            netList = symbolData.getHistory(netDataId);

            if ((buyList == null) || (sellList == null) || (netList == null)) {
                DebugLog.error("RDLOG", "LIST NULL");
                return;
            }
            ni = netList.size() - 1;
        } else {
            if ((buyList == null) || (sellList == null)) {
                DebugLog.error("RDLOG", "LIST NULL");
                return;
            }
        }

        // The walk starts at the last element of each list and moves toward the front.
        bi = buyList.size() - 1;
        si = sellList.size() - 1;

        entries = new ArrayList<>();
        while ((bi >= 0) && (si >= 0) && (ni >= 0)) {
            TimedRecord buy = buyList.get(bi), sell = sellList.get(si);
            // On unequal indexes the record with the larger index is dropped, so only indexes
            // present in both lists produce rows. Example: buy indexes 1,2,4 and sell indexes
            // 1,2,3,4 give rows 4, 2, 1 in that order; sell 3 is skipped when it meets buy 2.
            if (buy.index < sell.index) {
                --si;
                continue;
            }
            if (buy.index > sell.index) {
                --bi;
                continue;
            }

            if (isNetDisplay()) {
                TimedRecord net = netList.get(ni);
                // Net records newer than this pair are skipped one at a time until the net list
                // reaches this date.
                if ((net.index > buy.index) || (net.index > sell.index)) {
                    --ni;       // skip for net, find next net data
                    continue;
                }

                // Each net record is paired with at most one row, because ni moves on after it is
                // used.
                entries.add(new LegalPersonEntry(buy.index, buy.slot.value, sell.slot.value, net.slot.value));
                --ni;
            } else {
                entries.add(new LegalPersonEntry(buy.index, buy.slot.value, sell.slot.value));
            }
            --bi;
            --si;
        }

        // Totals cover only the first twenty entries, those found first from the list ends;
        // netTotal is only refreshed for net types.
        buyTotal = sumColumn(20, SumType.Buy);
        sellTotal = sumColumn(20, SumType.Sell);
        if(isNetDisplay()) {
            netTotal = sumColumn(20, SumType.Net);
        }

        // A new adapter is attached each time the data completes, and the list is scrolled back to
        // the summary row.
        StateAdapter adapter = new StateAdapter();
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.listSelector);
        listView.setSelection(0);

        // entries is non-null here, so this call hides the message and shows the table; the text
        // itself is not displayed.
        showMessage("資料回補中...");
    }

    private void requestData() {
        cancelTimeout();

        // Loading is a chain: latest quote first, then buy, sell and, for net display, net
        // history. Each step asks for one missing piece, and the next onExtendedRequest or
        // onDetailResponse calls this method again until all parts are ready.
        symbolData = requestQueue.getBasicInfo(serviceId, symbolId, 0);
        // Without basic info nothing can be requested yet, and no timer is started, so the loading
        // text stays until a later callback calls this method again.
        if (symbolData == null) {
            showMessage("資料回補中...");
            return;
        }

        // The latest quote must be present before any history subscription is requested;
        // onDetailResponse stores it and re-enters here.
        if (!symbolData.hasLatest()) {
            quoteService.requestLatest(symbolId);
        } else {
            if (!symbolData.isReady(buyDataId)) {
                symbolData.requestSubscribe(buyDataId);
            } else if (!symbolData.isReady(sellDataId)) {
                symbolData.requestSubscribe(sellDataId);
            } else if (isNetDisplay() && !symbolData.isReady(netDataId)) {
                symbolData.requestSubscribe(netDataId);
            } else {
                // data ready ...
                buildEntries();
                return;
            }
        }

        // The timer is restarted after every request, giving each step its own 10-second window;
        // the ready branch returns earlier and leaves the timer cancelled by the first line.
        startTimeout();
        showMessage("資料回補中...");
    }

    /**
     * Adds the chosen field over the first min(maxCount, size) entries, truncating each value to
     * int before adding: buy values 1.9 and 2.9 sum to 3, not 4. An empty list gives 0.
     */
    private int sumColumn(int maxCount, SumType type) {
        int result = 0;
        int cnt = entries.size();
        LegalPersonEntry entry;
        if (cnt < maxCount) {
            maxCount = cnt;
        }
        for (int i = 0; i < maxCount; ++i) {
            entry = entries.get(i);
            switch (type) {
                case Buy:
                    result += (int) entry.buyValue;
                    break;

                case Sell:
                    result += (int) entry.sellValue;
                    break;

                case Net:
                    result += (int) entry.netValue;
                    break;
            }
        }
        return result;
    }

    /**
     * Row 0 shows the twenty-entry totals and row p > 0 shows entries.get(p - 1); the adapter
     * reads the fragment's entries, totals, scaler and rowHeight directly.
     */
    class StateAdapter extends BaseAdapter {
        private class RowViewHolder {
            TextView dateView;
            TextView buyView;
            TextView sellView;
            TextView netView;
        }

        /**
         * Positive values turn red, negative green and zero white, with zero written as a dash.
         */
        private void setColoredValue(int nValue, TextView tv) {
            tv.setTextColor(nValue > 0 ? Color.RED : nValue < 0 ? Color.GREEN : Color.WHITE);
            tv.setText((nValue == 0) ? "-" : "" + nValue);
        }

        /**
         * Zero prints as a dash, like the summary cells.
         */
        @SuppressLint("DefaultLocale")
        private String formatValue(int iValue) {
            if (iValue == 0) {
                return "-";
            }
            return String.format("%d", iValue);
        }

        /**
         * Splits a yyyymmdd-style integer by division and keeps two year digits; for 1234567, yyyy
         * is 123, mm is 45 and dd is 67, giving "23-45-67". Zero yields an empty cell.
         */
        @SuppressLint("DefaultLocale")
        private String formatDate(int iValue) {
            if (iValue == 0) {
                return "";
            }
            int yyyy = iValue / 10000;
            int mm = iValue / 100 % 100;
            int dd = iValue % 100;
            return String.format("%d-%02d-%02d", yyyy % 100, mm, dd);
        }

        /**
         * Position 0 fills the summary cells from the totals; later positions shift down by one to
         * index entries. For non-net types the net cell is (int)(buy - sell), so 5.0 and 2.0 show
         * a red 3.
         */
        private void bindRow(int position, RowViewHolder holder) {
            if (0 < position) {
                if(position < 0) {
                    return;
                }
                LegalPersonEntry e = entries.get(position - 1);
                holder.dateView.setText(formatDate(e.date));
                holder.buyView.setText(formatValue((int) e.buyValue));
                holder.sellView.setText(formatValue((int) e.sellValue));
                int nValue = (int) (isNetDisplay() ?
                        e.netValue : (e.buyValue - e.sellValue));
                setColoredValue(nValue, holder.netView);
            } else {
                if (position != 0) {
                    return;
                }
                holder.dateView.setText("近20日");
                holder.buyView.setText((buyTotal == 0) ? "-" : "" + buyTotal);
                holder.sellView.setText((sellTotal == 0) ? "-" : "" + sellTotal);
                int nNetValue = isNetDisplay() ?
                        netTotal : (buyTotal - sellTotal);
                setColoredValue(nNetValue, holder.netView);
            }
        }

        /**
         * Scales the four text cells and sets the row height from the shared rowHeight through
         * toPixels. firstRowLayout was just set to the new row's layout, so the height lands on
         * that row only. Needs scaler, which applyTheme sets.
         */
        private void styleRow(RowViewHolder holder) {
            scaler.adaptTextView(holder.dateView);
            scaler.adaptTextView(holder.buyView);
            scaler.adaptTextView(holder.sellView);
            scaler.adaptTextView(holder.netView);
            firstRowLayout.getLayoutParams().height = scaler.toPixels(rowHeight);
        }

        /**
         * A row is built and styled only when no recycled view is offered; recycled views keep
         * their earlier styling and only get new values from bindRow.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stockLegalPersonStateItem, null);
                holder = new RowViewHolder();
                firstRowLayout    = (LinearLayout)convertView.findViewById(R.id.rowLayout);
                holder.dateView = (TextView) convertView.findViewById(R.id.rowDate);
                holder.buyView = (TextView) convertView.findViewById(R.id.rowBuy);
                holder.sellView = (TextView) convertView.findViewById(R.id.rowSell);
                holder.netView = (TextView) convertView.findViewById(R.id.rowNet);
                styleRow(holder);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }
            bindRow(position, holder);
            return convertView;
        }

        /**
         * Caps data rows at 100 and adds one for the summary, so 250 entries give 101 rows and an
         * empty list gives only the summary row; null entries give no rows.
         */
        @Override
        public int getCount() {
            if (entries == null) {
                return 0;
            }

            int len = entries.size();
            if (len > 100) {
                len = 100;
            }
            // summary row
            return ++len;
        }

        /**
         * Item and id are the position itself; row data is looked up in bindRow.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * The text is used only while entries is null; once a table exists, any call hides the message
     * and shows contentLayout and the list, whatever text is passed.
     */
    private void showMessage(String strErrorMessage) {
        if (entries == null) {
            messageView.setText(strErrorMessage);
            messageView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the parent fragment or the activity; getSymbol may return null, and a
     * getRowHeight of 0 keeps the current row height.
     */
    public interface StockSymbolProvider {
        SymbolObj getSymbol();
        int getRowHeight();
    }

    /**
     * Set in onAttach and cleared in onDetach; callbacks that need it return early while it is
     * null.
     */
    private StockSymbolProvider host;


    private int netTotal;

    /**
     * Static, so the last height applied by any instance is shared by all of them.
     */
    private static int rowHeight = 28;

    private ScaledScreenAdapter scaler = null;

    private LinearLayout firstRowLayout;

    /**
     * Record ids passed to getHistory, isReady and requestSubscribe, chosen from the display type.
     */
    private int buyDataId;
    private int sellDataId;
    /**
     * Assigned only for types 3 and 4, in onDataReady.
     */
    private int netDataId;

    private int buyTotal;
    private int sellTotal;

    private TextView messageView = null;

    private ListView listView = null;
    private TextView headerView2;
    private TextView headerView3;
    private TextView headerView4;
    private TextView headerView3Placeholder;

    private View separator1 = null;
    private View separator2 = null;
    private View separator3 = null;

    /**
     * Identify the registered symbol; onExtendedRequest drops responses that do not match both.
     */
    private byte serviceId = 16;
    private String symbolId = "";

    /**
     * Basic info from the request queue; onDetailResponse writes the latest quote into it.
     */
    private QuoteHistory symbolData = null;

    private Timer timeoutTimer = null;

    /**
     * Sets all three ids for the display type, then registers the symbol and starts the request
     * chain. Without a symbol only the timer starts, so the no-data text appears after 10 seconds
     * while no table exists.
     */
    @Override
    protected void onDataReady() {
        if (host == null) {
            return;
        }

        int displayType = getDisplayType();

        switch (displayType) {
            case 0:
                buyDataId = 1769;
                sellDataId = 1770;
                break;

            case 1:
                buyDataId = 1784;
                sellDataId = 1785;
                break;

            case 2:
                buyDataId = 1780;
                sellDataId = 1781;
                break;

            case 3:
                buyDataId = 1728;
                sellDataId = 1729;
                netDataId = 1730;
                break;

            default:
                buyDataId = 1733;
                sellDataId = 1734;
                netDataId = 1735;
                break;
        }

        if (host.getSymbol() != null) {
            serviceId = host.getSymbol().getServiceId();
            symbolId = host.getSymbol().getSymbolId();
            requestQueue.regSymbol(serviceId, symbolId);
            requestData();
        } else {
            startTimeout();
        }
    }

    /**
     * Drops the registration and outstanding requests and forgets symbolData; the next requestData
     * fetches it again from the queue.
     */
    @Override
    protected void onQuoteDisconnected() {
        requestQueue.unRegSymbol(serviceId, symbolId);
        quoteService.cancelRequests();
        symbolData = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stockLegalPersonState;
    }

    /**
     * Looks up the header cells, separators, message and list views that applyTheme, showMessage
     * and buildEntries use later.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        headerView3Placeholder = (TextView) rootView.findViewById(R.id.headerDate);
        headerView2 = (TextView) rootView.findViewById(R.id.headerBuy);
        headerView3 = (TextView) rootView.findViewById(R.id.headerSell);
        headerView4 = (TextView) rootView.findViewById(R.id.headerNet);
        separator1  = rootView.findViewById(R.id.separator1);
        separator2 = rootView.findViewById(R.id.separator2);
        separator3 = rootView.findViewById(R.id.separator3);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
        messageView = (TextView) rootView.findViewById(R.id.messageText);
        listView = (ListView) rootView.findViewById(R.id.legalPersonList);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View view) {
    }

    @Override
    protected void setupListeners(View rootView) {
    }

    /**
     * Keeps the scaled adapter for StateAdapter rows; the parameter s is not used. Header heights
     * follow the host only when one is attached.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter s) {
        ScaledScreenAdapter scaler = ScaledScreenAdapter.getScaledInstance(getActivity());

        this.scaler = scaler;

        if (host != null) {
            applyRowHeight();
        }

        scaler.adaptTextView(headerView3Placeholder);
        scaler.adaptTextView(headerView2);
        scaler.adaptTextView(headerView3);
        scaler.adaptTextView(headerView4);

        scaler.adaptView(separator1);
        scaler.adaptView(separator2);
        scaler.adaptView(separator3);
        scaler.adaptView(rootView.findViewById(R.id.bottomSeparator));        // last separator

        listView.setDividerHeight(scaler.toPixels(1.0));
    }

    /**
     * Shows the no-data text only while no table has been built.
     */
    public void onNoData() {
        showMessage("查無資料！");
    }

    /**
     * Re-reads the symbol from the host and reloads through initSymbolData.
     */
    public void onSymbolChanged() {
        initSymbolData();
    }

    /**
     * Ignores responses for other symbols and for ids this display type does not read; a matching
     * one means a subscribed series changed, so the chain continues.
     */
    @Override
    public void onExtendedRequest(ExtendedRequest response) {
        if ((response.serviceId != serviceId) || !response.symbolId.equals(symbolId)) {
            return;      /* not for me */
        }

        int rid = response.dataId;
        if (isNetDisplay()) {
            if ((rid != buyDataId) && (rid != sellDataId) && (rid != netDataId)) {
                return;
            }
        } else if ((rid != buyDataId) && (rid != sellDataId)) {
            return;
        }

        requestData();
    }

    /**
     * Packs the quote into seven slots in the order price, open, high, low, volume, order, total
     * volume, all kind 0, stores them as symbolData's latest and continues the chain. Only price
     * is checked for null before the conversions.
     */
    @Override
    public void onDetailResponse(DetailResponse response) {
        if ((response.price == null)) {
            return;
        }

        Slot[] slots = new Slot[7];
        slots[0] = new Slot();
        slots[0].isSet = true;
        slots[0].value = Double.valueOf(response.price);
        slots[0].kind = 0;
        slots[1] = new Slot();
        slots[1].isSet = true;
        slots[1].value = Double.valueOf(response.open);
        slots[1].kind = 0;
        slots[2] = new Slot();
        slots[2].isSet = true;
        slots[2].value = Double.valueOf(response.high);
        slots[2].kind = 0;
        slots[3] = new Slot();
        slots[3].isSet = true;
        slots[3].value = Double.valueOf(response.low);
        slots[3].kind = 0;
        slots[4] = new Slot();
        slots[4].isSet = true;
        slots[4].value = Double.valueOf(response.volume);
        slots[4].kind = 0;
        slots[5] = new Slot();
        slots[5].isSet = true;
        slots[5].value = Double.valueOf(response.order);
        slots[5].kind = 0;
        slots[6] = new Slot();
        slots[6].isSet = true;
        slots[6].value = Double.valueOf(response.totalVolume);
        slots[6].kind = 0;

        symbolData.setLatest(slots);
        requestData();
    }

    /**
     * The context is checked after the parent fragment, so when both implement StockSymbolProvider
     * the activity becomes the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof StockSymbolProvider) {
            host = (StockSymbolProvider) parent;
        }

        if (context instanceof StockSymbolProvider) {
            host = (StockSymbolProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Wraps the table; showMessage shows or hides it together with listView.
     */
    private LinearLayout contentLayout;
}
