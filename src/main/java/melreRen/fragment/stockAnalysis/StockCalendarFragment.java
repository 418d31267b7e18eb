/*
 * Shows the chosen symbol's event calendar as a list, newest event first, and opens a detail
 * dialog when a row is tapped. The symbol comes from a SymbolProvider picked in onAttach.
 * onDataReady and onSymbolChanged start calendar updates in quoteRepository and call reloadData,
 * which loads events between startDate and endDate into calendarData and rebuilds the adapter.
 * While the list is empty, a loading text shows and a 10-second timer is armed to switch it to the
 * no-data text. onReplyPacket reloads on a matching reply, and lifecycle and recovery calls are
 * passed on to the open dialog.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;

import app.log.DebugLog;
import com.midero.wellaBex.R;
import app.stock.query.CalendarData;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import request.ReplyPacket;

import java.util.Timer;
import java.util.TimerTask;

import melreRen.base.MBkUIFragment;

public class StockCalendarFragment extends MBkUIFragment implements AdapterView.OnItemClickListener {
    private ScaledScreenAdapter scaler = null;
    private SymbolProvider symbolProvider;
    /**
     * Used until a symbol has been read, so a stop call made before onDataReady runs uses this
     * value and the empty symbolId.
     */
    private byte serviceId = 16;
    private String symbolId = "";
    /**
     * Both hold yyyymmdd integers built in initViews and passed unchanged to every loadCalendar
     * call.
     */
    private int startDate, endDate;
    /**
     * The adapter reads this field directly on each call, so replacing it in reloadData or
     * onDataReady changes what the rows show.
     */
    private CalendarData calendarData = new CalendarData();
    private Timer timeoutTimer = null;
    private TextView emptyView = null;
    private ListView listView = null;
    private CalendarAdapter adapter = null;
    /**
     * Holds the last dialog opened; it stays set after the dialog closes, so later lifecycle and
     * recovery calls still reach it.
     */
    private StockCalendarDialog dialog = null;

    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    /**
     * Cancels any pending timer first, so at most one is armed. The task runs on the Timer thread
     * and posts to the UI thread, because views may only be changed there.
     */
    private void showEmptyAfterDelay() {
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once the fragment is detached there is no activity to post to, so the task does
                // nothing.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        emptyView.setText("查無資料！");
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 10000);
    }

    /**
     * Nulling the field lets this be called any number of times, including when no timer is armed.
     */
    private void cancelTimeout() {
        if (timeoutTimer == null) return;

        timeoutTimer.cancel();
        timeoutTimer = null;
    }
    public void onHistoryRecovery(byte eMarketType, String symbolId, int iIndex) {
        if (dialog != null) {
            dialog.onHistoryRecovery(eMarketType, symbolId, iIndex);
        }
    }


    /**
     * Updates are stopped with the old ids before the new ones are read; stopping after the read
     * would stop the new symbol instead. With no provider or no symbol, updates stay stopped and
     * the old rows stay shown.
     */
    public void onSymbolChanged() {
        quoteRepository.stopCalendarUpdates(serviceId, symbolId);
        if (dialog != null) {
            dialog.onPause();
        }
        if (symbolProvider == null) {
            return;
        }
        // The ids are read again after the provider check. A null symbol is skipped here,
        // as in onDataReady.
        SymbolObj symbolObj = symbolProvider.getSymbol();
        if (symbolObj == null) {
            return;
        }
        serviceId = symbolObj.getServiceId();
        symbolId = symbolObj.getSymbolId();
        quoteRepository.startCalendarUpdates(serviceId, symbolId);
        reloadData();
        if (dialog != null) {
            dialog.regetData();
        }

    }

    /**
     * Each entry in groupValues holds the event date as a yyyymmdd number in slots[0] and the
     * event type code in slots[1].
     */
    class CalendarAdapter extends BaseAdapter {

        @SuppressLint("DefaultLocale")
        private String formatDate(int position) {
            String date = "-";
            if (calendarData != null && calendarData.groupValues != null && calendarData.groupValues.size() > position) {
                int eventTime = (int) (calendarData.groupValues.get(position).slots[0].value);
                date = String.format("%04d-%02d-%02d", eventTime / 10000, (eventTime / 100) % 100, eventTime % 100);
            }
            return date;
        }

        /**
         * The value is cast through int to byte. Codes 0 to 9 get a label, and any other code
         * keeps "-".
         */
        private String getEventName(int position) {
            String name = "-";
            if (calendarData != null && calendarData.groupValues != null && calendarData.groupValues.size() > position) {
                byte type = (byte) (int) (calendarData.groupValues.get(position).slots[1].value);
                switch (type) {
                    case 0:
                        name = "IPO";
                        break;
                    case 1:
                        name = "終止掛牌";
                        break;
                    case 2:
                        name = "股東會";
                        break;
                    case 3:
                        name = "除權息";
                        break;
                    case 4:
                        name = "增減資股上市";
                        break;
                    case 5:
                        name = "董監事質押";
                        break;
                    case 6:
                        name = "買回庫藏股";
                        break;
                    case 7:
                        name = "國內法說會";
                        break;
                    case 8:
                        name = "國外法說會";
                        break;
                    case 9:
                        name = "公佈月報";
                        break;
                }
            }
            return name;
        }

        /**
         * Uses the scaler created in applyTheme, so rows must not be built before applyTheme has
         * run.
         */
        private void applyScaling(ViewHolder holder) {
            scaler.adaptView(holder.icon);
            scaler.adaptTextView(holder.dateView);
            scaler.adaptTextView(holder.typeView);
        }

        @Override
        public int getCount() {
            if (calendarData != null && calendarData.groupValues != null) {
                return calendarData.groupValues.size();
            }
            return 0;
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
            ViewHolder holder = null;
            // rows show the events in reverse order
            int p = calendarData.groupValues.size() - position - 1;
            // A recycled row keeps its ViewHolder in the tag, so findViewById and scaling run only
            // once per inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_stock_calendar, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.calendar_row_date);
                holder.typeView = (TextView) convertView.findViewById(R.id.calendar_row_type);
                holder.icon = (ImageView) convertView.findViewById(R.id.calendar_row_icon);
                applyScaling(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.dateView.setText(formatDate(p));
            holder.typeView.setText(getEventName(p));

            return convertView;
        }

        class ViewHolder {
            ImageView icon = null;
            TextView dateView = null, typeView = null;
        }

    }


    @Override
    protected void onDataReady() {
        // Without a provider or a symbol, nothing is requested and the list keeps what it had.
        if (symbolProvider == null) return;
        SymbolObj symbolObj = symbolProvider.getSymbol();
        if (symbolObj == null) return;

        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        quoteRepository.startCalendarUpdates(serviceId, symbolId);

        // Starts from an empty CalendarData, so loadCalendar fills a new object rather than the
        // previous symbol's.
        calendarData = new CalendarData();
        reloadData();
        if (dialog != null) {
            dialog.onResume(serviceId, symbolId);
        }
    }

    @Override
    public void onReplyPacket(ReplyPacket packet) {
        // Only a reply with subType 70 whose count equals calendarData.codecId reloads the list.
        // If it is still empty afterwards, the reply is taken as final: the no-data text shows at
        // once and the timer that reloadData just armed is cancelled. Every packet is still passed
        // to the dialog.
        if (packet.subType == 70 && calendarData.codecId == packet.count) {
            reloadData();

            if (adapter.getCount() == 0) {
                emptyView.setText("查無資料！");
                emptyView.setVisibility(View.VISIBLE);

                cancelTimeout();
            }
        }
        if (dialog != null) {
            dialog.OnSQLRecovery(packet);
        }
    }


    @Override
    protected void onQuoteDisconnected() {
        DebugLog.error("RDTest", "reset onpause");
        // Stops the updates started in onDataReady or onSymbolChanged; the next onDataReady starts
        // them again.
        quoteRepository.stopCalendarUpdates(serviceId, symbolId);
        if (dialog != null) {
            dialog.onPause();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_calendar;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // query range runs from 13 months back to 6 months ahead, on the 28th
        Time today = new Time();
        today.setToNow();
        today.monthDay = 28;
        // Time.month counts from 0, so the value needs wrapping and 1 is added when the date is
        // built. For example, month index 8 plus 6 gives 14, which becomes index 2 of the next
        // year, written as month 3. Day 28 is valid in every month.
        today.month += 6;
        if (today.month > 11) {
            today.month -= 12;
            today.year += 1;
        }
        endDate = today.year * 10000 + (today.month + 1) * 100 + 28;
        
        today.setToNow();
        today.monthDay = 28;
        // One year and one month back. In month index 0 the month becomes -1 and wraps to 11, so
        // the year drops by 2 in total.
        today.year -= 1;
        today.month -= 1;
        if (today.month < 0) {
            today.month += 12;
            today.year -= 1;
        }
        
        startDate = today.year * 10000 + (today.month + 1) * 100 + 28;
        
        emptyView = (TextView) rootView.findViewById(R.id.calendar_empty_view);
        listView = (ListView) rootView.findViewById(R.id.calendar_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // Creates the scaler that CalendarAdapter.applyScaling needs.
        scaler = ScaledScreenAdapter.getScaledInstance(getActivity());

        listView.setDividerHeight(scaler.scaleY(1.0));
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

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // While a dialog is showing, a tap only records tracking; the tracking call is made on
        // both exits.
        if (dialog != null && dialog.isShowing()) {
            DebugLog.error("RDTest", "[dana]個股行事曆視窗已開啟");
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
         }
        // Uses the same reversed mapping as getView. index is the event type code from slots[1],
        // not a list position.
        int p = calendarData.groupValues.size() - position - 1;
        int time = (int) (calendarData.groupValues.get(p).slots[0].value);
        int index = (int) (calendarData.groupValues.get(p).slots[1].value);
        ScreenAdapter.getInstance(getActivity());
        // IPO and delisting events open no dialog
        if (index != 0 && index != 1) {
            // The dialog gets the type code and the date value, and onResume after show gives it
            // the current ids.
            dialog = new StockCalendarDialog(getActivity(), index, time, requestQueue);
            dialog.show();
            dialog.onResume(serviceId, symbolId);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * The pending timer is cancelled first, so an old timer cannot show the no-data text over new
     * rows. loadCalendar fills the current calendarData, which is then replaced by the object
     * returned from copy(). A new adapter is set on every call.
     */
    public void reloadData() {
        cancelTimeout();
        quoteRepository.loadCalendar(calendarData, serviceId, symbolId, startDate, endDate);
        calendarData = calendarData.copy();
        adapter = new CalendarAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (adapter.getCount() == 0) {
            emptyView.setText("資料回補中...");
            emptyView.setVisibility(View.VISIBLE);

            showEmptyAfterDelay();
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
