/*
 * Shows a list of price rows with volume bars for one symbol, taken from a SymbolProvider found on
 * the parent fragment or the host context. onDataReady subscribes through requestQueue, fetches
 * the quote snapshot and the tick price/volume rows, installs a TickPriceAdapter and starts a
 * thread that runs this Runnable. Tick and trade callbacks only set dataChanged for the current
 * symbol. The thread checks that flag every pollIntervalMs and posts a message to uiHandler, which
 * calls adapter.refresh on the handler's thread. onQuoteDisconnected unsubscribes and clears
 * running, which ends the loop.
 */
package melreRen.fragment.StockOverview.Function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.TickPriceVolumeData;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

import app.model.MixedNumber;
import app.model.Holding;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import ui.TextSizer;
/**
 * 成交價量表，由 SymbolProvider 取得商品
 */
public class TickPriceVolumeFragment extends MBkUIFragment implements Runnable {

    /**
     * Supplies the symbol to show; it is looked up in onAttach and read again in initViews,
     * onDataReady and onQuoteConnectFailed.
     */
    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    private ScaledScreenAdapter priceScaler = null;

    private RelativeLayout headerLayout;
    private TextView titleLeft, titleRight;
    private View divider;
    private ListView listView;

    private SymbolProvider symbolProvider;
    /**
     * Service and symbol that are currently registered; flagUpdate matches incoming callbacks
     * against this pair, and the unregister calls use it.
     */
    private byte serviceId = 0;
    private String symbolId = null;

    private TickPriceAdapter adapter;
    private TickPriceVolumeData priceVolumeData;

    /**
     * Sleep between checks of dataChanged, so any number of updates within one 100 ms interval
     * leads to a single refresh.
     */
    private final int pollIntervalMs = 100;
    /**
     * Loop condition for run: set true just before the thread starts and false in
     * onQuoteDisconnected, so the thread exits after its current sleep.
     */
    private boolean running = false;
    /**
     * Written by the update callbacks and read and cleared by the polling thread.
     */
    private boolean dataChanged = false;
    private Thread refreshThread = null;

    /**
     * Latest quote snapshot; TickPriceAdapter.refresh compares it by reference with its own copy
     * to decide whether to reset its reference and last prices.
     */
    private SymbolQuote snapshot = null;

    /**
     * Marks the list stale only for the registered service and symbol, and ignores every update
     * until onDataReady or a reconnect has loaded priceVolumeData.
     */
    private void flagUpdate(byte svc, String sym) {
        if (priceVolumeData == null)
            return;
        if (serviceId == svc && symbolId.equals(sym))
            dataChanged = true;
    }

    @Override
    public void onQuoteConnectFailed() {
        // Drops the old subscription, then re-reads the provider's symbol. Only if an adapter
        // already exists does it subscribe again and refresh with fresh data; the polling thread
        // is not started here.
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        if (symbolProvider == null)
            return;
        SymbolObj sym = symbolProvider.getSymbol();
        if (sym == null)
            return;

        serviceId = sym.getServiceId();
        symbolId = sym.getSymbolId();

        if (adapter != null) {
            requestQueue.regSymbol(serviceId, symbolId);
            snapshot = requestQueue.getData(serviceId, symbolId);
            priceVolumeData = requestQueue.getTickPriceVolume(serviceId, symbolId);
            adapter.refresh();
        }
    }

    /**
     * Subscribes, builds a new adapter on the latest snapshot and starts a fresh polling thread;
     * onQuoteDisconnected stops it by clearing running.
     */
    @Override
    protected void onDataReady() {
        if (symbolProvider == null)
            return;
        SymbolObj sym = symbolProvider.getSymbol();
        if (sym == null)
            return;

        serviceId = sym.getServiceId();
        symbolId = sym.getSymbolId();
        requestQueue.regSymbol(serviceId, symbolId);
        snapshot = requestQueue.getData(serviceId, symbolId);
        priceVolumeData = requestQueue.getTickPriceVolume(serviceId, symbolId);

        adapter = new TickPriceAdapter(getActivity(), priceVolumeData, snapshot);
        listView.setAdapter(adapter);

        // running must be true before start, or run would see false and return at once.
        running = true;
        refreshThread = new Thread(this);
        refreshThread.start();
    }

    @Override
    protected void onQuoteDisconnected() {
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        running = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tickdata;
    }

    /**
     * Only records the symbol here; registration and data loading wait for onDataReady.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        headerLayout = root.findViewById(R.id.layout_tickdata_linearlayout_head);
        titleLeft = root.findViewById(R.id.layout_tickdata_textview_left);
        titleRight = root.findViewById(R.id.layout_tickdata_textview_right);
        divider = root.findViewById(R.id.layout_tickdata_imageview_space);
        listView = root.findViewById(R.id.layout_tickdata_listview_main);
        if (symbolProvider != null) {
            SymbolObj sym = symbolProvider.getSymbol();
            if (sym != null) {
                symbolId = sym.getSymbolId();
                serviceId = sym.getServiceId();
            }
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
    }

    /**
     * Creates priceScaler, which getView also uses on every new row, so rows must not be built
     * before this has run.
     */
    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        priceScaler = ScaledScreenAdapter.getScaledInstance(getActivity());
        priceScaler.adaptView(headerLayout);
        priceScaler.adaptTextView(titleLeft);
        priceScaler.adaptTextView(titleRight);
        priceScaler.adaptView(divider);
        priceScaler.adaptView(root.findViewById(R.id.layout_tickdata_linearlayout));
        listView.setDividerHeight(priceScaler.scaleY(1.0));
    }

    /**
     * A host context that implements SymbolProvider wins over a parent fragment, because it is
     * checked second and overwrites the field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolProvider)
            symbolProvider = (SymbolProvider) parent;
        if (context instanceof SymbolProvider)
            symbolProvider = (SymbolProvider) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        symbolProvider = null;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment. 0xD7E2 is the code run sends, and it triggers adapter.refresh
     * there.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0xD7E2) {
                adapter.refresh();
            } else
                super.handleMessage(msg);
        }
    };

    /**
     * Polls instead of refreshing from each callback, so adapter work stays on the handler's
     * thread and a burst of updates costs one refresh per interval.
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void run() {
        while (running) {
            if (true == dataChanged) {
                // The flag is cleared before posting, so an update that arrives after this line
                // sets it again and is picked up on the next pass.
                dataChanged = false;
                if (adapter != null) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 0xD7E2;
                    uiHandler.sendMessage(msg);
                }
            }
            try {
                Thread.sleep(pollIntervalMs);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Tick and trade updates are treated alike: both only raise the flag through flagUpdate.
     */
    @Override
    public void onTickUpdated(byte svc, String sym) {
        flagUpdate(svc, sym);
    }

    @Override
    public void onTradeUpdated(byte svc, String sym) {
        flagUpdate(svc, sym);
    }

    /**
     * Keeps its own copy of the rows and the snapshot, so the drawn data changes only inside
     * refresh. The reference price and last price decide which row gets a marker, and the data's
     * maximum volume scales the bars.
     */
    private class TickPriceAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView priceView;
            TextView flagView;
            FrameLayout barContainer;
            TextView volumeView;
            TextView barView;
            TextView detailView;
        }

        private Context context;
        private LayoutInflater inflater;
        private ViewHolder holder;
        /**
         * A clone of the source rows, so the adapter's count stays fixed between refreshes even if
         * the source list changes.
         */
        private ArrayList<Holding> tickList;
        private TickPriceVolumeData tickData;
        private SymbolQuote snapshot;
        private double referencePrice;
        private double lastPrice;
        private int screenWidth = 0;

        private final int leftWeight = 1;
        private final int rightWeight = 2;
        private final int maxWeight = 4;
        private final int gap = 2;
        private final int digitCount = 9;
        private final int barMaxDp = 270;

        public TickPriceAdapter(Context ctx, TickPriceVolumeData data, SymbolQuote quote) {
            this.context = ctx;
            this.inflater = LayoutInflater.from(ctx);
            this.snapshot = quote;
            this.tickData = data;
            loadSnapshot();
        }

        /**
         * True when the text is longer than limit characters; with limit 7, an 8-character text
         * overflows.
         */
        private boolean hasOverflow(StringBuffer sb, int limit) {
            return sb.length() > limit;
        }

        /**
         * Splits text longer than limit at its middle. With limit 7, "12345678" becomes "1234" and
         * "5678" on two lines; text of 7 or fewer characters is left unchanged.
         */
        private boolean wrapTwoLines(StringBuffer sb, int limit) {
            if (sb.length() > limit) {
                sb.insert(sb.length() / 2, "\n");
                return true;
            }
            return false;
        }

        /**
         * Compares the exact binary values through BigDecimal and returns 0 only when they are
         * equal, so 0.1 and 0.10000000000000002 count as different.
         */
        private int compareDouble(double a, double b) {
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        }

        /**
         * Takes the reference price from snapshot value 9, or 0 when there is no snapshot, and
         * uses an empty list when there is no data. lastPrice stays 0 until refresh or getView
         * sets it.
         */
        private void loadSnapshot() {
            this.referencePrice = snapshot != null ? snapshot.getValue(9) : 0;
            this.tickList = tickData != null ? (ArrayList<Holding>) tickData.getRows().clone()
                    : new ArrayList<>();
            // 取得螢幕寬度
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Screen width in pixels sets the bar and column widths in getView.
            screenWidth = dm.widthPixels;
        }

        /**
         * Reloads the rows and snapshot from the fragment. Reference and last price are only
         * filled in while they are still 0 or when a different snapshot is taken over.
         */
        public void refresh() {
            synchronized (this) {
                if (priceVolumeData != null) {
                    this.tickData = priceVolumeData;
                    tickList = (ArrayList<Holding>) tickData.getRows().clone();
                }
                if (TickPriceVolumeFragment.this.snapshot != null) {
                    // A different snapshot object resets both prices to 0 so that the checks below
                    // reload them from it; the same object keeps the earlier values.
                    if (this.snapshot != TickPriceVolumeFragment.this.snapshot) {
                        referencePrice = 0;
                        lastPrice = 0;
                    }
                    this.snapshot = TickPriceVolumeFragment.this.snapshot;
                }
                if (snapshot != null) {
                    // 0 serves as "unset", so a reference price that is really 0 is read again on
                    // every refresh.
                    if (0 == referencePrice)
                        referencePrice = snapshot.getValue(9);
                    if (0 == lastPrice)
                        lastPrice = snapshot.getValue(0);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return tickList == null ? 0 : tickList.size();
        }

        @Override
        public Object getItem(int i) {
            return tickList == null ? null : tickList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.tickdata_item, null);
                holder.priceView = convertView.findViewById(R.id.m3_header_price);
                holder.flagView = convertView.findViewById(R.id.m3_header_pf);
                holder.barContainer = convertView.findViewById(R.id.m3_header_linearlayout);
                holder.volumeView = convertView.findViewById(R.id.m3_header_volumn);
                holder.barView = convertView.findViewById(R.id.m3_header_tv_space);
                holder.detailView = convertView.findViewById(R.id.m3_header_durability);

                // Scaling is applied only to newly inflated rows; recycled rows keep the scaling
                // they already have.
                priceScaler.adaptView(convertView.findViewById(R.id.tickdata_item_root));
                priceScaler.adaptView(holder.barContainer);
                priceScaler.adaptTextView(holder.priceView);
                priceScaler.adaptTextView(holder.flagView);
                priceScaler.adaptTextView(holder.volumeView);
                priceScaler.adaptTextView(holder.barView);
                priceScaler.adaptTextView(holder.detailView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Holding tick = null;
            // A position past the end of the list is drawn from a blank Holding and logged, rather
            // than throwing.
            if (tickList.size() <= position) {
                DebugLog.error("RDLOG", "m_alTickPriceVolData.size() :" + tickList.size()
                        + " <= iPosition :" + position);
                tick = new Holding();
            } else {
                tick = tickList.get(position);
            }

            double price = tick.cost;
            double vol = tick.total;
            MixedNumber barVal = tick.detail;
            String barStr = barVal != null ? barVal.toDisplayText() : "";
            String durStr = tick.totalText;

            // The last price is re-read from the snapshot for each row, so the marker follows the
            // current price without waiting for a refresh.
            if (snapshot != null)
                lastPrice = snapshot.getValue(0);

            // INVISIBLE rather than GONE, so the marker keeps its space even when hidden.
            holder.flagView.setVisibility(View.INVISIBLE);

            // Both checks can match. Because the second check sets its text last, a row equal to
            // both the reference and the last price shows "現".
            if (0 == compareDouble(referencePrice, price)) {
                holder.flagView.setVisibility(View.VISIBLE);
                holder.flagView.setText("開");
            }

            if (0 == compareDouble(lastPrice, price)) {
                holder.flagView.setVisibility(View.VISIBLE);
                holder.flagView.setText("現");
            }

            // 累計量條狀圖
            double barWidth = screenWidth * 4 / 9;
            holder.volumeView.setWidth((int) barWidth);
            int barLen = (int) (barWidth * vol / tickData.getMaxVolume());
            // A bar that truncates to 0 px is removed with GONE instead of being drawn empty.
            if (barLen != 0) {
                holder.barView.setVisibility(View.VISIBLE);
                holder.barView.setWidth(barLen);
            } else {
                holder.barView.setVisibility(View.GONE);
            }

            // 右欄文字大小調整，過長時折成兩行
            double durWidth = screenWidth * 2 / 9;
            StringBuffer sb = new StringBuffer(durStr);
            if (true == wrapTwoLines(sb, 7)) {
                TextSizer.applyTextSize(priceScaler, holder.detailView, (int) durWidth, 12.0, 10.0);
            } else {
                TextSizer.applyTextSize(priceScaler, holder.detailView, (int) durWidth, 15.0, 12.0);
            }
            holder.detailView.setText(sb);

            // 價格欄文字大小調整
            sb = new StringBuffer(barStr);
            if (true == hasOverflow(sb, 7)) {
                TextSizer.applyTextSize(priceScaler, holder.priceView, (int) durWidth, 10.0, 8.0);
            } else {
                TextSizer.applyTextSize(priceScaler, holder.priceView, (int) durWidth, 15.0, 12.0);
            }
            holder.priceView.setText(sb);
            PriceTextView.bindPriceCompare(holder.priceView, price, this.snapshot);

            return convertView;
        }
    }
}
