/*
 * Shows a bound symbol's original-signal chart above a list of its detail records on a stock
 * overview screen. The host comes from onAttach or setCallbacks and supplies the symbol, the row
 * limit and the summary height. onDataReady checks the feature permission, registers the symbol
 * with requestQueue, fetches the chart and detail data, and creates the list adapter. Ticks for
 * the same service and symbol post message 314 to a handler, which makes the adapter re-read and
 * trim tickData's records. Quote and list updates redraw the chart, and onQuoteDisconnected
 * unregisters the symbol.
 */
package melreRen.fragment.StockOverview.Function.OriginalSignal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.wellaBex.R;

import app.colors.SymbolColors;
import app.config.parser.SymbolManager;
import app.log.DebugLog;
import app.model.FiveSlotSet;
import app.model.OffsetTable;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.MinuteDataSeries;
import com.midero.aBkManager.symbol.SymbolDataSet;
import com.midero.aBkManager.symbol.SymbolInfo;

import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/**
 * Stock overview signal list for the original signal function.
 */
public class OriginalSignalFragment extends MBkUIFragment
{
    /**
     * Stored by applyTheme and read by the list adapter to scale each newly inflated row, so
     * applyTheme has to run before the first row is drawn.
     */
    private ScaledScreenAdapter screenAdapter = null;
    /**
     * Starts at 23 and is replaced by the host's sum limit in applyListHeight whenever that limit
     * is non-zero.
     */
    private int contentHeight = 23;
    private ListView listView = null;
    private SignalListAdapter adapter = null;
    private View sectionViewFirst = null;
    private View sectionViewSecond = null;
    private View sectionViewThird = null;
    private View sectionViewFourth = null;
    private ConstraintLayout summaryLayout = null;
    /**
     * Content view of the most recently inflated row; bindRowViews scales it right after
     * inflation, so it always points at the newest row created.
     */
    private ConstraintLayout rowLayout = null;
    private TextView emptyView = null;
    private TextView headerTextFirst;
    private TextView headerTextSecond;
    private TextView headerTextThird;
    private TextView headerTextFourth;
    private TextView headerTextFifth;
    private ConstraintLayout contentLayout = null;

    // current signal / time / line label
    protected TextView upperLabel = null;
    protected TextView timeLabel = null;
    protected TextView lowerLabel = null;

    // binded stock symbol
    private String symbolId = null;
    /**
     * Stays 0 until a SymbolObj is read; refreshIfSameSymbol compares it with each tick's id, and
     * the price column skips the foreign marker when it equals 17.
     */
    private byte serviceId;
    /**
     * Filled from the parent fragment or context in onAttach, or by setCallbacks, and cleared in
     * onDetach; onDataReady and onQuoteConnectFailed return early while it is null, and applyTheme
     * skips its height step.
     */
    private OriginalSignalHost host;
    private OnOriginalSignalListener listener;

    // original signal/rtd/depth/offset data
    private SymbolInfo quoteSnapshot = null;
    /**
     * Record source for the list; every assignment in this class comes after symbolId is set,
     * which refreshIfSameSymbol relies on before calling equals.
     */
    private SymbolDataSet tickData = null;
    private MinData signalSource = null;
    private MinuteDataSeries depthData = null;
    private OffsetTable extraData = null;

    // signal record amount
    private int visibleRowLimit = -1;

    // Original signal view set
    private OriginalSignalView signalView = null;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and refreshData runs on that thread rather than on the thread delivering ticks.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only code 314 triggers a list refresh; any other code goes to the default Handler
            // handling.
            if (msg.what != 314)
            {
                super.handleMessage(msg);
                return;
            }
            // adapter stays null until onDataReady creates it, so refresh messages that arrive
            // earlier do nothing.
            if (adapter != null)
                adapter.refreshData();
        }
    };

    private boolean isSignalFeatureEnabled()
    {
        // When this check fails, onDataReady fetches no data and shows only the empty view.
        return SymbolManager.getInstance().checkPermission((byte) 0, "01", "");
    }

    private void applyListHeight()
    {
        // Zero means the host gives no limit, so both the default and the layout's own height are
        // kept; a limit of 120, for example, sets contentHeight and the summary layout height to
        // 120.
        int resolvedHeight = host.getSumLimit();
        if (resolvedHeight == 0)
            return;

        contentHeight = resolvedHeight;
        summaryLayout.getLayoutParams().height = resolvedHeight;
    }

    /**
     * Passing true hides the content layout, chart, summary and list and shows emptyView; passing
     * false shows all four and hides emptyView.
     */
    private void setContentVisible(boolean visible)
    {
        if (true == visible)
        {
            contentLayout.setVisibility(View.GONE);
            signalView.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentLayout.setVisibility(View.VISIBLE);
            signalView.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void refreshIfSameSymbol(byte serviceId, String symbolId)
    {
        // tickData is only assigned after symbolId, so a non-null tickData means symbolId was set
        // before the equals call below.
        if (tickData == null)
            return;
        // Ticks for other symbols are ignored; a match is posted to the handler instead of
        // refreshing directly.
        if (this.serviceId == serviceId && this.symbolId.equals(symbolId))
            refreshHandler.sendEmptyMessage(314);
    }

    // Redraw the signal chart with the current data
    @Override
    public void onQuoteUpdate(byte id, String name, ArrayList<Integer> listFlag)
    {
        // Redraws with the references currently held, which stay null until onDataReady fetches
        // them.
        signalView.setData(quoteSnapshot, signalSource, depthData, extraData);
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> listFlag)
    {
        // Same redraw as for a quote update; the service and symbol arguments do not filter it.
        signalView.setData(quoteSnapshot, signalSource, depthData, extraData);
    }

    @Override
    public void onSymbolInfoUpdated(final byte serviceId, final String symbolId)
    {
        // The base class handles the update first, then the chart is redrawn.
        super.onSymbolInfoUpdated(serviceId, symbolId);

        signalView.setData(quoteSnapshot, signalSource, depthData, extraData);
    }

    // Start to initialize the Original Signal
    @Override
    public void onQuoteConnectFailed()
    {
        // Binds the host's symbol and fetches only the detail records, leaving the chart data
        // references as they were.
        if (host == null)
            return;
        SymbolObj symbolObj = host.getSymbol();
        if (symbolObj == null)
            return;

        serviceId = symbolObj.getServiceId();
        symbolId = symbolObj.getSymbolId();
        // Registered here the same way as in onDataReady; onQuoteDisconnected unregisters it once
        // symbolId is set.
        requestQueue.regSymbol(serviceId, symbolId);
        tickData = null;
        tickData = requestQueue.getOriginalSignalDetail(serviceId, symbolId);
        DebugLog.info("RDTest", ""
                + String.format("",
                serviceId, symbolId));
    }

    @Override
    protected void onDataReady()
    {
        // Without a host there is no symbol or limit to read, so nothing is set up.
        if (host == null)
            return;

        if (isSignalFeatureEnabled())
        {
            SymbolObj symbolObj = host.getSymbol();
            // Read before the null-symbol check, so the row limit is kept even when no symbol is
            // bound; a negative limit means no trimming.
            visibleRowLimit = host.getBuyLimit();

            if (symbolObj == null) // cancel when symbol not found.
                return;
            // Init binded stock symbol id
            serviceId = symbolObj.getServiceId();
            symbolId = symbolObj.getSymbolId();

            requestQueue.regSymbol(serviceId, symbolId);

            // Init the original signal data
            signalSource = requestQueue.getMinuteData(serviceId, symbolId);
            // These fetches fill the references that the chart and the list read later; depthData
            // decides whether the chart is shown and tickData whether the list is.
            depthData = requestQueue.getOriginalSignal(serviceId, symbolId);
            extraData = requestQueue.getSectionTime(serviceId, symbolId);
            tickData = requestQueue.getOriginalSignalDetail(serviceId, symbolId);
            quoteSnapshot = requestQueue.getData(serviceId, symbolId);

            // Without detail records the list is hidden and setup stops, so no adapter is created
            // and later refresh messages do nothing.
            if (tickData == null)
            {
                listView.setVisibility(View.GONE);
                return;
            }

            // The list is only made visible here when records are already loaded; otherwise its
            // current visibility is kept.
            if (tickData.isLoaded())
            {
                DebugLog.info("RDTest",
                        "[SLTF][onMBkServiceConnected]m_TickData.IsDataReady():"
                                + String.format("", serviceId, symbolId));
                listView.setVisibility(View.VISIBLE);
            }

            if (depthData == null)
            {
                signalView.setVisibility(View.GONE);
            }
            else
            {
                signalView.setVisibility(View.VISIBLE);
                signalView.setData(quoteSnapshot, signalSource, depthData,
                        extraData);
            }

            // Limited use hides the summary header; otherwise it is shown.
            if (host.isLimitedUse())
            {
                summaryLayout.setVisibility(View.GONE);
            }
            else
            {
                summaryLayout.setVisibility(View.VISIBLE);
            }

            // Set the adapter.
            adapter = new SignalListAdapter();
            // The message is queued, so when this runs on the handler's thread the refresh happens
            // only after setAdapter below has attached the adapter.
            refreshHandler.sendEmptyMessage(314);
            listView.setAdapter(adapter);
        }
        else
        {
            setContentVisible(true);
        }
    }

    @Override
    protected void onQuoteDisconnected()
    {
        // symbolId stays null until a symbol has been bound, so a fragment that never bound one
        // unregisters nothing.
        if (symbolId != null)
            requestQueue.unRegSymbol(serviceId, symbolId);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.orgsignalview;
    }

    @Override
    protected void initViews(final LayoutInflater inflater, final View parent)
    {
        summaryLayout = parent.findViewById(R.id.orgsignal_summary_layout);

        emptyView = parent.findViewById(R.id.empty_list);
        signalView = parent.findViewById(R.id.orgChartView);
        listView = parent.findViewById(R.id.listView);
        listView.setSelector(R.drawable.news_selector);

        headerTextFirst = parent.findViewById(R.id.headerTextFirst);
        headerTextSecond = parent.findViewById(R.id.headerTextSecond);
        headerTextThird = parent.findViewById(R.id.headerTextThird);
        headerTextFourth = parent.findViewById(R.id.headerTextFourth);
        headerTextFifth = parent.findViewById(R.id.headerTextFifth);
        sectionViewFirst = parent.findViewById(R.id.headerSectionFirst);
        sectionViewSecond = parent.findViewById(R.id.headerSectionSecond);
        sectionViewThird = parent.findViewById(R.id.headerSectionThird);
        sectionViewFourth = parent.findViewById(R.id.headerSectionFourth);
        contentLayout = parent.findViewById(R.id.orgsignal_list_layout);

        //tab1 - signal
        upperLabel = parent.findViewById(R.id.signalValue);
        timeLabel = parent.findViewById(R.id.time);
        lowerLabel = parent.findViewById(R.id.lineLabel);

        // Only serviceId is taken here; symbolId is left to onDataReady or onQuoteConnectFailed,
        // so a disconnect before either of those unregisters nothing.
        if (host != null)
        {
            SymbolObj symbolObj = host.getSymbol();
            if (symbolObj == null)
                return;
            // Init binded stock symbol id
            serviceId = symbolObj.getServiceId();
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View parent)
    {
    }

    @Override
    protected void setupListeners(View parent)
    {
        // Of this listener's callbacks, only onRangeChanged acts, filling the three labels.
        signalView.setListener(signalViewListener);
    }

    @Override
    protected void applyTheme(View parent, ScreenAdapter screenAdapter)
    {
        ScaledScreenAdapter sc = ScaledScreenAdapter.getScaledInstance(getActivity());
        this.screenAdapter = sc;

        // applyListHeight reads the host, so while detached it is skipped and the default height
        // stays.
        if (host != null)
        {
            applyListHeight();
        }

        sc.adaptTextView(emptyView);
        sc.adaptView(summaryLayout);
        sc.adaptTextView(headerTextFirst);
        sc.adaptTextView(headerTextSecond);
        sc.adaptTextView(headerTextThird);
        sc.adaptTextView(headerTextFourth);
        sc.adaptTextView(headerTextFifth);
        sc.adaptView(sectionViewFirst);
        sc.adaptView(sectionViewSecond);
        sc.adaptView(sectionViewThird);
        sc.adaptView(sectionViewFourth);
        sc.adaptTextView(upperLabel);
        sc.adaptTextView(timeLabel);
        sc.adaptTextView(lowerLabel);

        sc.adaptView(parent.findViewById(R.id.ic_time));

        listView.setDividerHeight(sc.scaleY(1.0));

        signalView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.rtdview_bg));
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        // The parent fragment is checked first and the context second, so a context implementing
        // the interfaces overrides the parent fragment.
        if (parentFragment instanceof OriginalSignalHost)
        {
            host = (OriginalSignalHost) parentFragment;
        }
        if (parentFragment instanceof OnOriginalSignalListener)
        {
            listener = (OnOriginalSignalListener) parentFragment;
        }

        if (context instanceof OriginalSignalHost)
        {
            host = (OriginalSignalHost) context;
        }
        if (context instanceof OnOriginalSignalListener)
        {
            listener = (OnOriginalSignalListener) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing both references makes later data callbacks return early instead of reaching a
        // detached host.
        host = null;
        listener = null;
    }

    /**
     * Lets a caller set both callbacks directly; a later onAttach may replace them with the parent
     * fragment or the context.
     */
    public void setCallbacks(final OriginalSignalHost host, final OnOriginalSignalListener listener)
    {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void onTickUpdated(byte id, final String symbolId)
    {
        super.onTickUpdated(id, symbolId);
        // The base class sees every tick; only ticks for the bound service and symbol then refresh
        // the list.
        refreshIfSameSymbol(id, symbolId);
    }

    /**
     * Lists the detail records held in rows, newest first; every access to rows is synchronized on
     * the adapter, so refreshData cannot swap the list while getCount or getView reads it.
     */
    private class SignalListAdapter extends BaseAdapter
    {
        private class RowHolder
        {
            TextView timeView, statusView, typeView, priceView, volumeView;
        }
        /**
         * Holder of the row bound last; it is shared across getView calls and only touched inside
         * the synchronized block.
         */
        RowHolder holder;

        /**
         * Runs only for freshly inflated rows, so recycled rows keep their earlier scaling; it
         * needs screenAdapter from applyTheme.
         */
        private void bindRowViews(RowHolder holder)
        {
            screenAdapter.adaptView(rowLayout);
            screenAdapter.adaptTextView(holder.timeView);
            screenAdapter.adaptTextView(holder.statusView);
            screenAdapter.adaptTextView(holder.typeView);
            screenAdapter.adaptTextView(holder.priceView);
            screenAdapter.adaptTextView(holder.volumeView);
        }

        private ArrayList<FiveSlotSet> rows = null;

        public void refreshData()
        {
            synchronized (this)
            {
                if (tickData != null)
                {
                    // A limit of 0 or more keeps only the newest records when exceeded: for
                    // example, 10 records with a limit of 4 keep subList(6, 10).
                    rows = tickData.getRecords();
                    if (visibleRowLimit >= 0)
                    {
                        if (rows != null && rows.size() > visibleRowLimit)
                        {
                            // The new ArrayList holds the trimmed tail, so the trimming does not
                            // change the list tickData returned.
                            rows = new ArrayList<>(rows.subList(rows.size() - visibleRowLimit, rows.size()));
                        }
                    }
                    // The ListView is notified even when rows is null, which getCount then reports
                    // as zero rows.
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount()
        {
            synchronized (this)
            {
                if (rows == null)
                {
                    return 0;
                }
                else
                {
                    return rows.size();
                }
            }
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not the record.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(final int position, View view, ViewGroup parent)
        {
            synchronized (this)
            {
                String strValue = "";

                // A fresh row is inflated and its five text views are cached in the view's tag; a
                // recycled row reuses the cached holder.
                if (view == null)
                {
                    holder = new RowHolder();
                    view = inflater.inflate(R.layout.orgsignalrow, null);
                    rowLayout = view.findViewById(R.id.orgsignalrow_content);

                    //time status type price volume
                    holder.timeView = view.findViewById(R.id.textTime);
                    holder.statusView = view.findViewById(R.id.textStatus);
                    holder.typeView = view.findViewById(R.id.textType);
                    holder.priceView = view.findViewById(R.id.textPrice);
                    holder.volumeView = view.findViewById(R.id.textVolume);
                    view.setTag(holder);

                    bindRowViews(holder);
                }
                else
                {
                    // reuse the old one
                    holder = (RowHolder) view.getTag();
                }

                // With no records the view is returned without new text; otherwise the index
                // counts from the end, so with 4 records position 0 reads rows[3] and position 3
                // reads rows[0].
                if (rows == null)
                    return view;

                // newest record first
                FiveSlotSet row = rows.get(rows.size() - 1 - position);

                int columnIndex = 167;
                strValue = tickData.formatValue(row, columnIndex);

                holder.timeView.setText(strValue);

                // status flags, followed by a three-digit type code
                columnIndex = 171;
                // The formatted value needs at least six characters, or the substring calls below
                // throw.
                strValue = tickData.formatValue(row, columnIndex);

                // Characters 0 to 2 are single flags and 3 to 5 the type, so 101001 gives a sell,
                // non-foreign, up row of type 001.
                boolean isSell = strValue.substring(0, 1).equals("1");
                boolean isForeign = strValue.substring(1, 2).equals("1");
                boolean isUp = strValue.substring(2, 3).equals("1");

                String type = strValue.substring(3, 6);
                boolean isPreOpen = false;
                boolean isPreClose = false;

                // Only 001 and 010 set a flag; any other code leaves both false, so sType below
                // keeps its initial value.
                if (type.equals("001"))
                {
                    isPreOpen = true;
                }
                else if (type.equals("010"))
                {
                    isPreClose = true;
                }

                // Sell rows get white status text, all others the shs_time colour.
                if (isSell)
                {
                    holder.statusView.setText("");
                    holder.statusView.setTextColor(Color.WHITE);
                }
                else
                {
                    holder.statusView.setText("");
                    holder.statusView.setTextColor(getResources().getColor(R.color.shs_time));
                }

                // Both branches append 1 for type 001 and 2 for type 010 and differ only in
                // colour: red when not up, bright green when up.
                if (!isUp)
                {
                    String sType = "";
                    if (isPreOpen)
                    {
                        sType = "" + "1";
                    }
                    else if (isPreClose)
                    {
                        sType = "" + "2";
                    }
                    holder.typeView.setText(sType);
                    holder.typeView.setTextColor(SymbolColors.colorRed);
                }
                else
                {
                    String sType = "";
                    if (isPreOpen)
                    {
                        sType = "" + "1";
                    }
                    else if (isPreClose)
                    {
                        sType = "" + "2";
                    }
                    holder.typeView.setText(sType);
                    holder.typeView.setTextColor(SymbolColors.colorBrightGreen);
                }

                // price
                {
                    columnIndex = 170;
                    String price = "";

                    // Service 17 shows the price as formatted; for any other service a foreign row
                    // gets a trailing asterisk.
                    if (serviceId == 17)
                    {
                        price = tickData.formatValue(row, columnIndex);
                    }
                    else
                    {
                        price = tickData.formatValue(row, columnIndex);
                        if (isForeign)
                        {
                            price = price + "*";
                        }
                    }

                    // Column 169 is bound to volumeView through PriceTextView, while the price
                    // string built above goes to priceView through VolumeTextUtil and is then
                    // tinted cyan.
                    PriceTextView.bindSymbolField(holder.volumeView, tickData, row, 169);
                    VolumeTextUtil.setKMVolume(holder.priceView, price);
                    holder.priceView.setTextColor(SymbolColors.colorCyan);
                }

                // Each fit uses the view's current width, and a row that has not been laid out yet
                // reports a width of 0.
                TextSizer.fitTextSize(screenAdapter, holder.volumeView,
                        holder.volumeView.getWidth(), 15.0, 8.0);
                TextSizer.fitTextSize(screenAdapter,
                        holder.statusView, holder.statusView.getWidth(), 15.0, 8.0);
                TextSizer.fitTextSize(screenAdapter,
                        holder.typeView, holder.typeView.getWidth(), 15.0, 8.0);
                TextSizer.fitTextSize(screenAdapter,
                        holder.priceView, holder.priceView.getWidth(), 15.0, 8.0);

                return view;
            }
        }
    }

    /**
     * Only onRangeChanged does anything, copying the chart's upper, lower and time texts into the
     * three labels; every other callback is empty.
     */
    protected OriginalSignalView.ChartListener signalViewListener = new OriginalSignalView.ChartListener()
    {
        @Override
        public void setLoading(boolean isStart)
        {
        }

        @Override
        public void onIndexSelected(int index)
        {
        }

        @Override
        public void onRangeChanged(String upperText, String lowerText, String timeText)
        {
            upperLabel.setText(upperText);
            timeLabel.setText(timeText);
            lowerLabel.setText(lowerText);
        }

        @Override
        public void onUpperValue(String upValue)
        {
        }

        @Override
        public void onSignalValue(String value, Boolean isUp)
        {
        }

        @Override
        public void onTimeLabel(String time)
        {
        }

        @Override
        public void onLowerValue(String downValue)
        {
        }

        @Override
        public void onLongPress()
        {
        }
    };
}
