/*
 * Lists yearly dividend rows for the host's symbol. onDataReady takes the symbol id and calls
 * refreshData, which clears the list, asks BrokerQuoteService for dividends and starts a
 * ten-second timer. The results come back through onDividendResult or showNoData, which fill
 * dividendItems and switch between the list and a message in updateEmptyState. DividendAdapter
 * draws up to 100 rows from dividendItems, scaled by dividerHelper. The host supplies the symbol
 * and an optional row height.
 */
package melreRen.fragment.StockOverview.Function;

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

import httpRequester.FDC.item.FDCDividendItem;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import app.fdc.data.DividendResult;

public class DividendFragment extends MBkUIFragment {
    /**
     * getRowHeight returns a height in pixels for the header cells; 0 leaves the layout's own
     * heights.
     */
    public interface DividendHost{
        SymbolObj getSymbol();
        int getRowHeight();
    }

    private DividendHost host;
    /**
     * Built in applyTheme and reused by the adapter to scale each newly inflated row.
     */
    private ScaledScreenAdapter dividerHelper = null;
    /**
     * Overwritten every time a row is inflated; it is only meaningful for the adaptView call that
     * follows in initialLayoutComponent_ViewHolder.
     */
    private LinearLayout rowLayout;       // Row Layout
    private TextView yearView;
    private TextView cashDividendView;
    private TextView stockDividendView;
    private TextView exDateView;
    private TextView payDateView;
    //EmptyView
    private TextView emptyView = null;
    private ListView listView = null;
    private View emptyLayout = null;
    private View dividerRow1 = null;
    private View dividerRow2 = null;
    private View dividerRow3 = null;
    private View dividerRow4 = null;
    //header
    private LinearLayout headerLayout;
    private String symbolId = "";
    /**
     * Null before any result and while a request is pending; the adapter reports zero rows for
     * null.
     */
    private ArrayList<FDCDividendItem> dividendItems = null;
    private DividendAdapter adapter;

    //data fetch timeout :10 sec
    private Timer timeoutTimer = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dividend;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        yearView = root.findViewById(R.id.dividend_year);
        cashDividendView = root.findViewById(R.id.dividend_cash);
        stockDividendView = root.findViewById(R.id.dividend_stock);
        exDateView = root.findViewById(R.id.dividend_ex_date);
        payDateView = root.findViewById(R.id.dividend_pay_date);
        emptyLayout = root.findViewById(R.id.dividend_footer);
        dividerRow1 = root.findViewById(R.id.dividend_divider1);
        dividerRow2 = root.findViewById(R.id.dividend_divider2);
        dividerRow3 = root.findViewById(R.id.dividend_divider3);
        dividerRow4 = root.findViewById(R.id.dividend_divider4);
        headerLayout = root.findViewById(R.id.dividend_header);
        emptyView = root.findViewById(R.id.dividend_empty);
        listView = root.findViewById(R.id.dividend_list);
        adapter = new DividendAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {

    }

    @Override
    protected void applyTheme(View root, ScreenAdapter screenAdapter) {
        dividerHelper = ScaledScreenAdapter.getScaledInstance(getActivity());
        // The row height is applied only once a host is attached.
        if(host!=null){
            applyRowHeight();
        }
        dividerHelper.adaptTextView(yearView);
        dividerHelper.adaptTextView(cashDividendView);
        dividerHelper.adaptTextView(stockDividendView);
        dividerHelper.adaptTextView(exDateView);
        dividerHelper.adaptTextView(payDateView);
        dividerHelper.adaptView(dividerRow1);
        dividerHelper.adaptView(dividerRow2);
        dividerHelper.adaptView(dividerRow3);
        dividerHelper.adaptView(dividerRow4);
        // The list divider is one unit high, scaled vertically for the screen.
        listView.setDividerHeight(dividerHelper.scaleY(1.0));
    }

    @Override

    protected void onDataReady() {
        // Without a host or symbol nothing is requested and the view keeps its current state.
        if (host == null) {
            return;
        }
        if (host.getSymbol() == null) {
            return;
        }

        SymbolObj symbolObj = host.getSymbol();
        symbolId = symbolObj.getSymbolId();
        refreshData();
    }

    @Override

    protected void onQuoteDisconnected() {
        // Stops the timer before cancelling the request, so no late no-data message appears after
        // a disconnect.
        cancelTimeout();
        //取消標的對應的股利請求
        BrokerQuoteService.cancelDividendRequest();
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    public void showNoData() {
        DebugLog.error("RDLOG","[DF][onRequestDividendError]");
        updateEmptyState("查無資料！");
    }

    @Override
    public void onDividendResult(DividendResult result) {
        // A non-empty result is shown; an empty one shows the no-data message.
        if(result.items.size()>0) {
            showData(result);
        } else {
            updateEmptyState("查無資料！");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof DividendHost) {
            host = (DividendHost) parent;
        }
        if (context instanceof DividendHost) {
            host = (DividendHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Reads rows straight from the fragment's dividendItems and inflater, reusing recycled rows
     * through a tag holder.
     */
    class DividendAdapter extends BaseAdapter {
        private class RowViewHolder {
            TextView dateText;
            TextView value1Text;
            TextView value2Text;
            TextView value3Text;
            TextView value4Text;
        }

        @Override
        public int getCount() {
            if(dividendItems == null){
                return 0;
            }
            int iSize = dividendItems.size();
            // Caps the row count, so 150 items show as 100 rows.
            if( iSize>100 ) {
                iSize = 100;
            }

            return iSize;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the dividend item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViewHolder holder;
            if (convertView == null) {
                // Inflated with no parent, so the list applies its own layout params to the row.
                convertView = inflater.inflate(R.layout.item_dividend, null);
                holder = new RowViewHolder();
                rowLayout = convertView.findViewById(R.id.dividend_row);
                holder.dateText = convertView.findViewById(R.id.dividend_year);
                holder.value1Text = convertView.findViewById(R.id.dividend_cash);
                holder.value2Text = convertView.findViewById(R.id.dividend_stock);
                holder.value3Text = convertView.findViewById(R.id.dividend_ex_date);
                holder.value4Text = convertView.findViewById(R.id.dividend_pay_date);
                initialLayoutComponent_ViewHolder(holder);
                convertView.setTag(holder);
            }else {
                holder = (RowViewHolder) convertView.getTag();
            }
            bindRow_ViewHolder(position,holder);
            return convertView;
        }

        private void bindRow_ViewHolder(int position,RowViewHolder holder) {
            // An out-of-range position is only logged, and a recycled row keeps its previous text.
            if(position<0||position>=dividendItems.size()){
                DebugLog.error("RDLOG","[DF][initialLayoutComponent_ViewHolder]position="+position);
            } else{
                FDCDividendItem item = dividendItems.get(position);
                // The first column shows a year from v2On; the other four columns go through
                // GetData.
                holder.dateText.setText(GetDate(item.v2On));
                holder.value1Text.setText(GetData(item.v6));
                holder.value2Text.setText(GetData(item.v8));
                holder.value3Text.setText(GetData(item.v9));
                holder.value4Text.setText(GetData(item.v10));
            }

        }

        private void initialLayoutComponent_ViewHolder(RowViewHolder holder) {
            dividerHelper.adaptView(rowLayout);

            dividerHelper.adaptTextView(holder.dateText);
            dividerHelper.adaptTextView(holder.value1Text);
            dividerHelper.adaptTextView(holder.value2Text);
            dividerHelper.adaptTextView(holder.value3Text);
            dividerHelper.adaptTextView(holder.value4Text);
        }

        @SuppressLint("DefaultLocale")
        private String GetData(String sValue){
            if( null==sValue || sValue.isEmpty() || sValue.equals("null") ) {
                sValue = "-";
            }
            else {
                double dDivid = 0;
                try {
                    dDivid = Double.parseDouble(sValue);
                }catch(NumberFormatException e){
                    DebugLog.error("RDLOG","[DF][GetData]sValue="+sValue);
                }
                sValue = String.format("%.4f",dDivid);
            }
            return sValue;
        }

        private String GetDate(String sUnixTime){
            // Treats the text as Unix seconds, multiplies by 1000 for milliseconds and shows the
            // year in the default time zone; unparsable text leaves 0 and yields the epoch year.
            String sDate = "";
            if( null==sUnixTime || sUnixTime.isEmpty() ) {
                sDate = "";
            }
            else {
                long lUnixTime = 0;
                try {
                    lUnixTime = Long.parseLong(sUnixTime);
                }catch(NumberFormatException e){
                    DebugLog.error("RDLOG","[DF][GetDate]sUnixTime="+sUnixTime);
                }
                Date date = new Date(lUnixTime * 1000);
                sDate = "" + (date.getYear() + 1900);
            }
            return sDate;
        }
    }

    /**
     * Keeps the result's list itself, resets the adapter, scrolls to the top and then shows the
     * list, since updateEmptyState ignores its message when items exist.
     */
    private void showData(DividendResult result) {
        dividendItems = result.items;
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
        updateEmptyState("查無資料！");
    }

    /**
     * Clears the old rows before requesting, so the list is hidden while the loading message
     * shows. The timer is not cancelled when a result arrives, but a late firing leaves a
     * non-empty list visible.
     */
    private void refreshData(){
        cancelTimeout();
        dividendItems = null;
        adapter.notifyDataSetChanged();

        //網路請求股利資料
        BrokerQuoteService.requestDividend(getActivity(), symbolId);

        //請求計時10秒
        startTimeout();
        updateEmptyState("資料回補中...");
    }

    /**
     * The message is used only when there are no items; in that case the header, list and footer
     * are hidden together.
     */
    private void updateEmptyState(String sEmptyMsg) {
        if (dividendItems == null || dividendItems.size() == 0) {
            emptyView.setText(sEmptyMsg);
            emptyView.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startTimeout() {
        cancelTimeout();
        timeoutTimer = new Timer();
        // The task runs once after 10,000 ms on the Timer's own thread, so the view change is
        // posted to the UI thread; the null check skips it when the fragment has no activity.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> updateEmptyState("查無資料！"));
            }
        }, 10 * 1000);
    }

    private void cancelTimeout() {
        if (timeoutTimer == null) {
            return;
        }
        // A cancelled Timer cannot be scheduled again, so the field is nulled and startTimeout
        // creates a new one.
        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    /**
     * Requires a non-null host. It sets the five header cells to the host's height and stores it
     * in the static rowHeight, which every instance of the class shares.
     */
    public void applyRowHeight() {
        int h = host.getRowHeight();
        if(h==0){
            return;
        }
        yearView.getLayoutParams().height = h;
        cashDividendView.getLayoutParams().height = h;
        stockDividendView.getLayoutParams().height = h;
        exDateView.getLayoutParams().height = h;
        payDateView.getLayoutParams().height = h;
        rowHeight = h;
    }

    /**
     * Starts at 28 and is replaced whenever applyRowHeight gets a non-zero height.
     */
    private static int rowHeight = 28;

}
