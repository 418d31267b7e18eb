/*
 * Lists the ticks of the symbol supplied by a parent fragment or activity implementing SymbolHost,
 * newest first, in four columns: time, price, volume and change. Services 21 and 101 get narrower
 * layouts. bindDataManager runs onFragmentShow, which registers the symbol with requestQueue,
 * takes its tick cache and, unless the symbol's price scale is exactly 2.0, builds a TickAdapter
 * and starts this fragment as a polling thread. Tick and trade callbacks only raise dataChanged.
 * The thread checks that flag every 200 ms and sends message 314 to uiHandler, which reloads the
 * adapter's records and redraws the list. onQuoteDisconnected unregisters the symbol and clears
 * running so the thread ends.
 */
package melreRen.fragment.StockOverview.Function.LastTick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import app.colors.SymbolColors;
import app.log.DebugLog;
import app.model.SlotGroup;
import app.config.parser.SymbolManager;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

public class IndexLastTickFragment extends MBkUIFragment implements Runnable
{
    /**
     * Supplies the symbol to show and a header row height; applyTheme keeps the default of 28 when
     * getRowHeight returns 0.
     */
    public interface SymbolHost
    {
        public SymbolObj getSymbol();
        public int       getRowHeight();
    }
    // inner class
    private class ViewHolder
    {
        /**
         * Holds one row's four text views so a recycled row can be rebound without searching its
         * layout again.
         */
        TextView  timeView;
        TextView  priceView;
        TextView  volumeView;
        TextView  changeView;
    }
    /**
     * Binds the cache's record list to the ListView. It reverses the order so position 0 is the
     * newest record, and it locks on itself while it reads or swaps the list.
     */
    public class TickAdapter extends BaseAdapter
    {
        private ArrayList<SlotGroup> items    = null;
        ViewHolder holder;

        /**
         * Sizes a freshly inflated row in design units scaled for the screen. It also styles the
         * fragment's itemLayout and detailLayout fields, so it must run right after getView points
         * them at this row. The default branch returns early, and only services 21 and 101 reach
         * the last two steps.
         */
        private void applyItemStyle(ViewHolder itemHolder)
        {
            ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
            itemLayout.getLayoutParams().height = screenAdapter.scaleY(rowHeight);
            itemHolder.timeView.setPadding(screenAdapter.scaleX(3.0), 0, 0, 0);
            screenAdapter.adaptTextViewText(14.0, itemHolder.timeView);
            screenAdapter.adaptTextViewText(14.0, itemHolder.changeView);
            screenAdapter.adaptTextViewText(14.0, itemHolder.priceView);
            screenAdapter.adaptTextViewText(14.0, itemHolder.volumeView);

            itemHolder.timeView.getLayoutParams().width = screenAdapter.scaleX(94.0);
            detailLayout.getLayoutParams().width = screenAdapter.scaleX(94.0);
            itemHolder.volumeView.getLayoutParams().width = screenAdapter.scaleX(94.0);
            itemHolder.changeView.getLayoutParams().width = screenAdapter.scaleX(94.0);

            // Service 21 hides volume and widens the remaining columns to 124 so three columns
            // fill the row.
            if(serviceId == 21)
            {
                itemHolder.volumeView.setVisibility(View.GONE);
                itemHolder.timeView.getLayoutParams().width = screenAdapter.scaleX(124.0);
                detailLayout.getLayoutParams().width = screenAdapter.scaleX(124.0);
                itemHolder.changeView.getLayoutParams().width = screenAdapter.scaleX(124.0);
                detailLayout.setPadding(0, 0, screenAdapter.scaleX(7.0), 0);
            }
            else if(serviceId == 101)
            {
                itemHolder.volumeView.setVisibility(View.GONE);
                itemHolder.changeView.setVisibility(View.GONE);
                itemHolder.timeView.setGravity(Gravity.CENTER);
                itemHolder.timeView.getLayoutParams().width = screenAdapter.scaleX(184.0);
                detailLayout.getLayoutParams().width = screenAdapter.scaleX(184.0);
                detailLayout.setPadding(0, 0, screenAdapter.scaleX(7.0), 0);
                detailLayout.setGravity(Gravity.CENTER);
                itemHolder.changeView.setGravity(Gravity.CENTER);
            }
            else
            {
                detailLayout.setPadding(0, 0, screenAdapter.scaleX(7.0), 0);
                itemHolder.volumeView.setPadding(0, 0, screenAdapter.scaleX(7.0), 0);
                itemHolder.changeView.setPadding(0, 0, screenAdapter.scaleX(3.0), 0);
                return;
            }
            itemHolder.changeView.setPadding(0, 0, screenAdapter.scaleX(3.0), 0);
            // This reads the adapter's shared holder field, which getView set to the same holder
            // just before it called this method.
            TextSizer.fitTextSize(screenAdapter, holder.priceView, screenAdapter.scaleX(124.0), 14.0, 10.0);
        }

        /**
         * Takes a fresh reference to the cache's record list. With no cache the old list stays, or
         * null, and then getCount is 0.
         */
        public void refreshItems()
        {
            synchronized(this)
            {
                if(quoteData!=null)
                {
                    this.items = quoteData.getRecords();
                }
            }
        }

        public int getCount()
        {
            synchronized(this)
            {
                if(items!=null)
                {
                    return items.size();
                }
                return 0;
            }
        }

        /**
         * Items are looked up in getView, so the boxed position is all callers receive.
         */
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent)
        {
            synchronized(this)
            {
                // A null convertView means a new row: inflate it, cache its views in the tag, and
                // style it once. A recycled row keeps the styling from its first use.
                View itemView = convertView;
                if(itemView == null)
                {
                    holder = new ViewHolder();
                    itemView = IndexLastTickFragment.this.inflater.inflate(R.layout.index_last_tick_item, null);
                    holder.timeView   = (TextView)itemView.findViewById(R.id.item_time);
                    holder.priceView  = (TextView)itemView.findViewById(R.id.item_price);
                    holder.volumeView = (TextView)itemView.findViewById(R.id.item_volume);
                    holder.changeView = (TextView)itemView.findViewById(R.id.item_change);
                    itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
                    detailLayout = (LinearLayout) itemView.findViewById(R.id.detail_layout);
                    itemView.setTag(holder);
                    applyItemStyle(holder);
                }
                else
                {
                    holder = (ViewHolder)itemView.getTag();
                }
                // Before refreshItems has found a cache, rows stay empty.
                if(items==null)
                {
                    return itemView;
                }
                // newest record first
                SlotGroup slot = items.get(items.size()-1-position);
                ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
                String timeValue = quoteData.formatValue(slot,32);
                holder.timeView.setText(timeValue);
                PriceTextView.bindQuoteField(holder.priceView, quoteData, slot, 0);
                // Refits the price for every row because bindQuoteField has just changed its text;
                // the width matches the column width that applyItemStyle gave this service.
                if(serviceId == 21)
                {
                    TextSizer.fitTextSize(screenAdapter, holder.priceView, screenAdapter.scaleX(124.0), 14.0, 10.0);
                }
                else if(serviceId == 101)
                {
                    TextSizer.fitTextSize(screenAdapter, holder.priceView, screenAdapter.scaleX(184.0), 14.0, 10.0);
                }
                else
                {
                    TextSizer.fitTextSize(screenAdapter, holder.priceView, screenAdapter.scaleX(78.0), 14.0, 10.0);
                }
                String volumeString = quoteData.formatValue(slot,2);
                int volume = (int)quoteData.getValue(slot, 2);
                int sortKey = quoteData.getSortKey(slot);
                // Keys 0 and 2 give cyan and 1 red. Any other key leaves the colour a recycled row
                // had before.
                if(sortKey == 0)
                {
                    holder.volumeView.setTextColor(SymbolColors.colorCyan);
                }
                else if(sortKey == 1)
                {
                    holder.volumeView.setTextColor(SymbolColors.colorRed);
                }
                else if(sortKey == 2)
                {
                    holder.volumeView.setTextColor(SymbolColors.colorCyan);
                }

                // Integer division makes this true only for volumes of 10000 and up, which are
                // shown in thousands with the remainder cut off, e.g. 25300 gives "25K". Smaller
                // and negative volumes use the cache's own formatting.
                if(volume/10000 >= 1)
                {
                    holder.volumeView.setText(String.valueOf(volume/1000) + "K");
                }
                else
                {
                    holder.volumeView.setText(volumeString);
                }
                // The raw value is in hundredths, e.g. 1234 shows as "12.34" and -5 as "-0.05".
                double change = quoteData.getValue(slot, 33);
                holder.changeView.setText(String.format("%.2f", change/100.0));
                holder.changeView.setTextColor(getActivity().getResources().getColor(R.color.change_text));
                holder.changeView.setBackgroundColor(Color.TRANSPARENT);
                // Long results shrink the text: exactly 9 characters uses 13 and longer uses 12.
                // Shorter text keeps whatever size the view already had.
                if(holder.changeView.getText().length()==9)
                {
                    screenAdapter.adaptTextViewText(13.0, holder.changeView);
                }
                else if(holder.changeView.getText().length()>9)
                {
                    screenAdapter.adaptTextViewText(12.0, holder.changeView);
                }
                return itemView;
            }
        }
    }


    /**
     * Sleep between dataChanged checks in run, so list redraws happen at most five times a second.
     */
    private final int refreshIntervalMS = 200;

    private SymbolHost host;

    private TextView firstColumn;
    private TextView secondColumn;
    private TextView thirdColumn;
    private TextView fourthColumn;

    private TextView   statusView;
    private ListView   listView                = null;
    private TickAdapter adapter                = null;

    /**
     * Row height in design units, scaled in applyItemStyle; applyTheme replaces it with the host's
     * value when that value is non-zero.
     */
    private int  rowHeight = 28;
    /**
     * Point at the layouts of the row inflated most recently, set in getView and read by
     * applyItemStyle.
     */
    private LinearLayout itemLayout = null;
    private LinearLayout detailLayout = null;

    private View topDivider    = null;
    private View middleDivider = null;
    private View bottomDivider = null;

    private String              symbolId  = null;
    /**
     * Chooses the column layout: 21 and 101 get reduced layouts, and any other value gets all four
     * columns.
     */
    private byte                serviceId;

    /**
     * The tick cache from requestQueue. It is only set after symbolId, so the update callbacks
     * that pass its null check can compare symbolId safely.
     */
    private SymbolIndicatorCache quoteData = null;
    private SymbolQuote symbolInfo = null;

    private Thread  refreshThread   = null;
    private boolean running         = false;
    /**
     * Set by the tick and trade callbacks and cleared by the polling thread and uiHandler, so
     * several updates between checks cause a single redraw.
     */
    private boolean dataChanged     = false;
    /**
     * True when the symbol's price scale is 2.0. The fragment then shows statusView and ignores
     * tick and trade updates.
     */
    private boolean isAvailable     = false;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler       = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // tick list refresh request from the polling thread
                case 314:
                    // Reloads the record list before notifying so the redraw counts and reads the
                    // current records.
                    adapter.refreshItems();
                    adapter.notifyDataSetChanged();
                    dataChanged = false;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onListUpdate(byte serviceId, String agent, ArrayList<Integer> fields) {
        // Reacts only to updates for this symbol that include field 143, rechecking availability
        // and toggling the status text to match.
        if(serviceId != this.serviceId || !agent.equals(this.symbolId) || !fields.contains(143))
            return;
        updateAvailability();
        setStatusVisible(isAvailable);
    }

    @Override
    public void onTradeUpdated(byte serviceId, String symbol) {
        // Once the status text is showing, or before a cache exists, updates are dropped and the
        // list is not redrawn.
        if(true == isAvailable) return;
        if(quoteData == null) return;
        if(this.serviceId == serviceId && this.symbolId.equals(symbol))
            this.dataChanged = true;
    }

    /**
     * Reconnect path: it drops the old registration, registers the host's current symbol, takes a
     * new cache and starts another polling thread. It builds no adapter, so the thread only posts
     * once onFragmentShow has set one.
     */
    @Override
    public void onDataReady() {
        DebugLog.info("RDLog","AA onF1NetServerIsConnect_UI");
        if(symbolId!=null)
        {
            requestQueue.unRegSymbol(this.serviceId, this.symbolId);
        }
        if(host == null) {
            return;
        }
        this.serviceId = host.getSymbol().getServiceId();
        this.symbolId = host.getSymbol().getSymbolId();
        requestQueue.regSymbol(this.serviceId, this.symbolId);
        this.quoteData = null;
        this.quoteData = requestQueue.getTick(this.serviceId, this.symbolId);
        running = true;
        refreshThread = new Thread(this);
        refreshThread.start();
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String agent, ArrayList<Integer> fields) {
        if(serviceId == this.serviceId && agent.equals(this.symbolId) && fields.contains(143)) {
            this.updateAvailability();
            this.setStatusVisible(this.isAvailable);
        }
    }

    /**
     * Leaves without registering when there is no host or symbol. When the symbol is available it
     * shows statusView and starts no polling thread.
     */
    protected void onFragmentShow() {
        if(host == null) return;
        SymbolObj symbol = host.getSymbol();
        if(symbol == null) return;

        this.serviceId = symbol.getServiceId();
        this.symbolId = symbol.getSymbolId();

        requestQueue.regSymbol(this.serviceId, this.symbolId);

        this.quoteData = requestQueue.getTick(this.serviceId, this.symbolId);
        this.symbolInfo = requestQueue.getData(this.serviceId, this.symbolId);

        this.updateAvailability();
        if(this.isAvailable) {
            this.setStatusVisible(true);
        } else {
            this.setStatusVisible(false);
            // Without a cache (none held yet, or the service let go as the page pauses) there are
            // no ticks to list, and the polling thread is not started.
            if(this.quoteData == null) return;
            // The list becomes visible only once the cache reports ready; otherwise it keeps its
            // layout visibility.
            if(this.quoteData.isReady()) listView.setVisibility(View.VISIBLE);

            adapter = new TickAdapter();
            listView.setAdapter(adapter);
            // Loads the records at once, since the polling thread only reacts to later updates.
            adapter.refreshItems();

            running = true;
            refreshThread = new Thread(this);
            refreshThread.start();
        }
    }

    // The page's hook for the bound quote service, run from the base class's own.
    @Override
    public void bindDataManager(app.market2.QuoteDataManager quoteDataManager, app.market2.NewsDetailLauncher launcher) {
        super.bindDataManager(quoteDataManager, launcher);
        onFragmentShow();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Unregisters only if a symbol was ever set. Clearing running lets the polling thread exit
        // on its next check.
        if(this.symbolId != null) {
            requestQueue.unRegSymbol(this.serviceId, this.symbolId);
        }
        this.running = false;
    }


    // override method
    public void onAttach(Context activity)
    {
        super.onAttach(activity);

        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof SymbolHost)
        {
            host = (SymbolHost)parentFragment;
        }

        if(activity instanceof SymbolHost)
        {
            host = (SymbolHost)activity;
        }
    }

    public void onDetach()
    {
        super.onDetach();
        // With host null, onFragmentShow and onDataReady return before registering anything.
        host =null;
    }

    /**
     * Runs on the background thread started in onFragmentShow and polls dataChanged every
     * refreshIntervalMS. It ends on the first check after running turns false, so it can outlive
     * onQuoteDisconnected by up to one sleep.
     */
    public void run()
    {
        while(running)
        {
            // Clears the flag before posting, so updates that come in while the UI catches up
            // raise it again for the next cycle.
            if(dataChanged)
            {
                dataChanged = false;
                // Without an adapter nothing can be redrawn, and the cleared flag means the update
                // is dropped.
                if(adapter!=null)
                {
                    Message msg = new Message();
                    msg.what = 314;
                    uiHandler.sendMessage(msg);
                }
            }
            try
            {
                Thread.sleep(refreshIntervalMS);
            }
            catch(Exception ignored)
            {
            }
        }
    }

    // ticks are not shown when the symbol uses price scale 2
    private void updateAvailability() {
        // An exact comparison, so any other scale, e.g. 4.0, leaves the tick list in use.
        isAvailable = 2.0 ==
                SymbolManager.getInstance().getPriceScale(serviceId, symbolId, symbolInfo);
    }

    private void setStatusVisible(boolean visible) {
        // Needs statusView from initViews, so this must not run before the views exist.
        this.statusView.setVisibility( visible == true ? View.VISIBLE : View.GONE );
    }

    @Override
    public void onTickUpdated(byte serviceId, String agent) {
        // Same filter as onTradeUpdated: ignored while the status text shows or while no cache is
        // held.
        if(true == isAvailable) return;
        if(quoteData == null) return;
        if(this.serviceId == serviceId && this.symbolId.equals(agent)) {
            this.dataChanged = true;
        }
    }

    // MBkUIFragment
    @Override
    protected int getLayoutId() {
        return R.layout.index_last_tick_fragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        this.listView = (ListView)view.findViewById(R.id.tick_list);
        this.listView.setSelector(R.drawable.list_selector);
        this.statusView = (TextView)view.findViewById(R.id.status_text);
        firstColumn  = (TextView)view.findViewById(R.id.first_column_title);
        secondColumn = (TextView)view.findViewById(R.id.second_column_title);
        thirdColumn  = (TextView)view.findViewById(R.id.third_column_title);
        fourthColumn = (TextView)view.findViewById(R.id.fourth_column_title);
        topDivider    = (View)view.findViewById(R.id.top_divider);
        middleDivider = (View)view.findViewById(R.id.middle_divider);
        bottomDivider = (View)view.findViewById(R.id.bottom_divider);
        // Takes serviceId early so applyTheme, which runs with these views, can choose the column
        // layout even when the host has no row height.
        if(host != null) {
            SymbolObj symbol = host.getSymbol();
            if(symbol != null) {
                this.serviceId = symbol.getServiceId();
            }
        }
    }

    @Override
    protected void initChildFragments(FragmentManager fragManager, View root) {
    }

    @Override
    protected void setupListeners(View root) {
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
        if(this.host != null && this.host.getSymbol() != null) {
            this.serviceId =  this.host.getSymbol().getServiceId();
            int hostRowHeight = this.host.getRowHeight();
            // The header heights get the host's value without screen scaling, while rows scale
            // rowHeight later in applyItemStyle.
            if(hostRowHeight != 0) {
                this.rowHeight = hostRowHeight;
                this.firstColumn.getLayoutParams().height = hostRowHeight;
                this.secondColumn.getLayoutParams().height = hostRowHeight;
                this.thirdColumn.getLayoutParams().height = hostRowHeight;
                this.fourthColumn.getLayoutParams().height = hostRowHeight;
            }
        }

        // These header layouts mirror the row layouts in applyItemStyle: service 21 drops the
        // third column and its divider, and 101 keeps only the first two.
        if(this.serviceId == 21) {
            this.thirdColumn.setVisibility(View.GONE);
            this.middleDivider.setVisibility(View.GONE);
            this.firstColumn.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.three_column_width);
            this.secondColumn.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.three_column_width);
            this.fourthColumn.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.three_column_width);
        }
        else if(this.serviceId == 101) {
            this.thirdColumn.setVisibility(View.GONE);
            this.middleDivider.setVisibility(View.GONE);
            this.fourthColumn.setVisibility(View.GONE);
            this.bottomDivider.setVisibility(View.GONE);
            this.firstColumn.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.two_column_width);
            this.secondColumn.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.two_column_width);
        }

        screenAdapter.adaptTextView(this.statusView);
        screenAdapter.adaptTextView(this.firstColumn);
        screenAdapter.adaptTextView(this.secondColumn);
        screenAdapter.adaptTextView(this.thirdColumn);
        screenAdapter.adaptTextView(this.fourthColumn);

        // Each divider's current layout height is read and its scaled value written back, so every
        // call scales again from the last result.
        this.topDivider.getLayoutParams().height    = screenAdapter.scaleY(this.topDivider.getLayoutParams().height);
        this.middleDivider.getLayoutParams().height = screenAdapter.scaleY(this.middleDivider.getLayoutParams().height);
        this.bottomDivider.getLayoutParams().height = screenAdapter.scaleY(this.bottomDivider.getLayoutParams().height);
    }
}
