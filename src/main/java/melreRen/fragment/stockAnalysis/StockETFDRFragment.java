/*
 * Shows ETF records for the chosen symbol as a list of date, value and change columns. onDataReady
 * reads the symbol from the provider, sends requestEtfInfo when no data is held, and arms a
 * 10-second timer. onEtfData accepts only data whose code starts with symbolId, cancels that
 * timer, and then shows either the no-data text or a new EtfAdapter. onQuoteDisconnected cancels
 * the request and clears etfData, so the next onDataReady asks again. setContentVisible switches
 * the header, content, list and empty text together.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;
import groups.EtfData;
import groups.EtfRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import melreRen.base.MBkUIFragment;

public class StockETFDRFragment extends MBkUIFragment {

    private TextView headerFirst;
    private TextView headerSecond;
    private TextView headerThird;
    private TextView emptyView = null;
    private ListView listView = null;
    private View topSpacer = null;
    private View bottomSpacer = null;
    private View tableHeader = null;
    private LinearLayout contentLayout;
    private SymbolProvider symbolProvider;
    private byte serviceId;
    /**
     * Stays empty until a symbol is read, and startsWith with an empty prefix is true, so
     * onEtfData then accepts any code.
     */
    private String symbolId = "";
    /**
     * Null means no data is held; onDataReady sends a request only in that case.
     */
    private EtfData etfData = null;
    private Timer timeoutTimer = null;
    /**
     * Each newly inflated row writes this, and applyRowStyle reads it right away, so it refers to
     * the correct row only during that call.
     */
    private LinearLayout rowLayout;

    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    /**
     * Content and the empty text are always switched in opposite directions, so exactly one of
     * them is visible.
     */
    private void setContentVisible(boolean visible) {
        if (!visible) {
            contentLayout.setVisibility(View.GONE);
            tableHeader.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            tableHeader.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        setContentVisible(false);
        emptyView.setText("查無資料！");
    }

    /**
     * After 10 seconds it shows the content views and hides the empty text on the UI thread,
     * whether or not data arrived. Any earlier timer is cancelled first, so only one is pending.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        setContentVisible(true);
                    }
                });
            }
        }, 10000);
    }

    private void cancelTimeout() {
        if (timeoutTimer == null) return;
        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    public void onSymbolChanged() {

    }

    public void onDataUnavailable() {
        showEmpty();
    }

    @Override
    public void onEtfData(EtfData etfData) {
        if (etfData != null) {
            if (!etfData.code.startsWith(symbolId)) {//異常的封包
                DebugLog.error("RDLog", "收到資料：" + etfData.code + " 預期資料：" + symbolId);
                return;
            }
            DebugLog.debug("RDLog", "成功回補個股資訊資料： " + etfData.title + "-->" + symbolId);
            this.etfData = etfData;
            cancelTimeout();
            if (this.etfData.items == null || this.etfData.items.size() == 0) {
                showEmpty();
                return;
            }
            setContentVisible(true);
            BaseAdapter adapter = new EtfAdapter();
            listView.setAdapter(adapter);
            listView.setSelector(R.drawable.list_selector);
            listView.setSelection(0);
            adapter.notifyDataSetChanged();

        } else {
            DebugLog.error("RDLog", "收到空的資訊");
        }
    }

    @Override
    protected void onDataReady() {
        if (symbolProvider == null) return;

        // A null symbol keeps the previous ids, so a request still goes out with whatever symbolId
        // was last stored.
        SymbolObj symbol = symbolProvider.getSymbol();
        if (symbol != null) {
            serviceId = symbol.getServiceId();
            symbolId = symbol.getSymbolId();
        }
        // A request is sent only while no data is held. Because onQuoteDisconnected clears
        // etfData, data is fetched again each time the fragment becomes visible.
        if (etfData == null) {
            brokerQuoteService.requestEtfInfo(symbolId);//發request
            startTimeout();
        }

    }

    @Override
    protected void onQuoteDisconnected() {
        brokerQuoteService.cancelEtfInfo();
        etfData = null;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_etf_dr;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        headerFirst = (TextView) rootView.findViewById(R.id.etf_header_first);
        headerSecond = (TextView) rootView.findViewById(R.id.etf_header_second);
        headerThird = (TextView) rootView.findViewById(R.id.etf_header_third);
        topSpacer = rootView.findViewById(R.id.etf_top_spacer);
        bottomSpacer = rootView.findViewById(R.id.etf_bottom_spacer);
        tableHeader = rootView.findViewById(R.id.etf_table_header);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.etf_content_layout);
        emptyView = (TextView) rootView.findViewById(R.id.etf_empty_view);
        listView = (ListView) rootView.findViewById(R.id.etf_list);
    }


    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // The spacer heights read from the layout are replaced by their scaled values.
        screenAdapter.adaptTextView(headerFirst);
        screenAdapter.adaptTextView(headerSecond);
        screenAdapter.adaptTextView(headerThird);

        topSpacer.getLayoutParams().height = screenAdapter.scaleY(topSpacer.getLayoutParams().height);
        bottomSpacer.getLayoutParams().height = screenAdapter.scaleY(bottomSpacer.getLayoutParams().height);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolProvider) {
            symbolProvider = (SymbolProvider) parent;
        }
        if (activity instanceof SymbolProvider) {
            symbolProvider = (SymbolProvider) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        symbolProvider = null;
    }

    /**
     * Reads the outer etfData on every call and returns zero rows while it or its items are null.
     */
    class EtfAdapter extends BaseAdapter {

        private class RowHolder {
            TextView dateView;
            TextView valueView;
            TextView changeView;
        }

        @Override
        public int getCount() {
            if (etfData == null) {
                return 0;
            }
            if (etfData.items == null) {
                return 0;
            }
            return etfData.items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder = null;
            // The RowHolder is stored in the tag, so lookup and styling run only once per inflated
            // row and recycled rows are only rebound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_stock_etf_dr, null);
                holder = new RowHolder();
                rowLayout = (LinearLayout) convertView.findViewById(R.id.etf_row_layout);
                holder.dateView = (TextView) convertView.findViewById(R.id.etf_row_date);
                holder.valueView = (TextView) convertView.findViewById(R.id.etf_row_value);
                holder.changeView = (TextView) convertView.findViewById(R.id.etf_row_change);
                applyRowStyle(holder);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            bindRow(position, holder);
            return convertView;

        }

        /**
         * field1 holds Unix seconds as text; field2 and field3 are shown as they are, or as "-"
         * when null or empty.
         */
        private void bindRow(int position, RowHolder holder) {
            if (etfData == null) return;
            if (etfData.items == null) return;
            EtfRecord record = etfData.items.get(position);
            holder.dateView.setText(formatUnixDate(record.field1));
            holder.valueView.setText(orDash(record.field2));
            holder.changeView.setText(orDash(record.field3));
        }

        @SuppressLint("SimpleDateFormat")
        private String formatUnixDate(String unixTimeString) {
            if (unixTimeString == null || unixTimeString.isEmpty()) return "-";
            long unixDate = 0;
            try {
                unixDate = Long.parseLong(unixTimeString);
            } catch (NumberFormatException e) {
                DebugLog.error("RDTest", "[BO][GetDate]sUnixTime=" + unixTimeString);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            return sdf.format(new Date(unixDate * 1000));
        }

        /**
         * Null and empty both become "-", so a blank cell never collapses.
         */
        private String orDash(String value) {
            if (value == null || value.isEmpty()) {
                return "-";
            }
            return value;
        }

        /**
         * Text is sized at 14 units, the row is 33 units high, and each column is 90 units wide
         * with 5 units of padding. The date gets its padding on the left, and the value and change
         * columns get theirs on the right. rowLayout must already hold this row's layout, which
         * getView sets just before calling this.
         */
        private void applyRowStyle(RowHolder holder) {
            ScreenAdapter adapter = ScreenAdapter.getInstance(getActivity());
            adapter.adaptTextViewText(14.0, holder.dateView);
            adapter.adaptTextViewText(14.0, holder.valueView);
            adapter.adaptTextViewText(14.0, holder.changeView);

            rowLayout.getLayoutParams().height = adapter.scaleY(33.0);
            holder.dateView.setPadding(adapter.scaleX(5.0), 0, 0, 0);
            holder.valueView.setPadding(0, 0, adapter.scaleX(5.0), 0);
            holder.changeView.setPadding(0, 0, adapter.scaleX(5.0), 0);
            holder.dateView.getLayoutParams().width = adapter.scaleX(90.0);
            holder.valueView.getLayoutParams().width = adapter.scaleX(90.0);
            holder.changeView.getLayoutParams().width = adapter.scaleX(90.0);

        }
    }
}
