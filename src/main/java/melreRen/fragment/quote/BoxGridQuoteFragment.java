/*
 * Shows a scrolling list of quote rows whose items, display mode and visibility come from a parent
 * fragment or activity implementing QuoteDataProvider, and reports loads, clicks and changes back
 * through QuoteEventListener. refreshData pulls the list, rebuilds the key-to-position map and
 * feeds QuoteAdapter, while GridSelectionHelper2 is handed keyProvider and itemUpdater, whose
 * isVisible registers a bound symbol with requestQueue. Symbol callbacks collect changed field
 * indexes in pendingIndexesByKey. A background thread posts message 100 every 500 ms so that
 * flushPendingRows redraws visible rows on the UI thread, and between posts pollUpdates may move
 * an item between service ids. stopSubscriptions unregisters loaded symbols and ends polling
 * before a new list is loaded.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.colors.SymbolColors;
import app.info.BaseAppInfo;
import app.log.DebugLog;
import app.market.QuoteManager;
import app.quote2.StockItem;
import com.midero.wellaBex.R;
import app.util.NumberUtil;
import app.util2.DateUtils;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import regions.RegionLookup;

import httpRequester.FDC.item.FDCAiFluctuationItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import melreRen.base.MBkUIFragment;
import melreRen.tools.MBkRegionTool.E_Region;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.ThreeBarView;

//報價頁面
public class BoxGridQuoteFragment extends MBkUIFragment implements Runnable
{
    /**
     * Set in onAttach from the parent fragment or the activity and cleared in onDetach; most
     * methods read it without a null check, so they assume the fragment is attached.
     */
    private QuoteDataProvider dataProvider;
    /**
     * Receives load, click, selection and pending-index notifications; also cleared in onDetach.
     */
    private QuoteEventListener eventListener;

    /**
     * Hands out the live quoteItems reference, so callers see null after stopSubscriptions and the
     * new list after refreshData.
     */
    private QuoteListSupplier listSupplier = new QuoteListSupplier() {
        @Override
        public ArrayList<StockItem> getItems() {
            return quoteItems;
        }
    };

    /**
     * Gives GridSelectionHelper2 one key per list position in the form serviceId_symbolId,
     * returning null for a missing list, an index past the end or a null item.
     */
    private GridSelectionHelper2.KeyProvider keyProvider = new GridSelectionHelper2.KeyProvider() {
        @Override
        public int count() {
            return quoteItems == null ? 0 : quoteItems.size();
        }

        @Override
        public String itemAt(int index)
        {
            if (quoteItems == null) { return null;}
            if (index >= quoteItems.size()) { return null; }

            final StockItem item = quoteItems.get(index);
            if (item == null) { return null; }

            // Byte.toString yields the signed decimal, so serviceId -15 with symbol "X" gives
            // "-15_X", the same text the int cast in refreshData produces for indexByKey.
            return Byte.toString(item.serviceId) +"_"+ item.symbolId;
        }
    };

    /**
     * Called by GridSelectionHelper2 per position; returns true only when this call registered a
     * new symbol, but refreshes the item's snapshot and market status on every in-range call.
     */
    private GridSelectionHelper2.GridItemUpdater itemUpdater = new GridSelectionHelper2.GridItemUpdater() {
        @Override
        public boolean isVisible(int index)
        {
            // Out-of-range positions or a missing requestQueue return false without touching any
            // item.
            if (index < 0 || index >= quoteItems.size()) { return false; }
            if (requestQueue == null) { return false; }

            StockItem item = quoteItems.get(index);

            boolean changed = false;
            String key = subscriptionManager.keyOf(item);
            // A key not yet marked loaded is registered here; marking it loaded is left to
            // GridSelectionHelper2, which sees the true result.
            if (!subscriptionManager.isLoaded(key))
            {
                requestQueue.regSymbol(item.serviceId, item.symbolId);
                changed = true;
            }

            // Runs even for symbols already registered, so a rebound row picks up the latest
            // cached data from requestQueue.
            item.setSymbolInfo( requestQueue.getData(item.serviceId, item.symbolId) );
            item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));

            return changed;
        }
    };

    private Context context = null;
    private ScaledScreenAdapter screenScaler = null;
    private melreRen.ui.dialog.InfoDialog infoDialog = null;

    /**
     * Pixel multiplier for row height, widths and bar height; starts at 150 and becomes the scaled
     * density in setupListeners only when screenScaler is already set by then.
     */
    private float scaleFactor = 150;
    /**
     * Starts at 0x35 (53) and is overwritten by each holder's adaptViews with scaleFactor*44; the
     * bind methods read it to size text, e.g. scaleFactor 2 gives 88.
     */
    private int   rowHeight   = 0x35;
    /**
     * Background loop running run(); replaced on each startUpdates or onDataReady, with the
     * previous one interrupted.
     */
    private Thread pollThread = null;
    private RecyclerView recyclerView = null;
    private QuoteAdapter adapter = null;
    private TextView firstHeaderView = null;
    private TextView secondHeaderView = null;
    private TextView thirdHeaderView = null;
    private TextView fourthHeaderView = null;
    private View firstRowView = null;
    private View secondRowView = null;
    private View thirdRowView = null;
    private LinearLayout headerBar = null;
    /**
     * Created lazily in refreshData, reset in stopSubscriptions and set to null in
     * onQuoteDisconnected so the next load builds a fresh one.
     */
    private GridSelectionHelper2 subscriptionManager = null;
    /**
     * The live list from dataProvider; row positions, view tags and the mode 2 fluctuationItems
     * all index into it by the same position.
     */
    private ArrayList<StockItem> quoteItems = null;
    /**
     * Maps serviceId_symbolId to list position so flushPendingRows can find the row for a pending
     * key; the convert methods move an entry when an item's serviceId changes.
     */
    private HashMap<String, Integer> indexByKey = new HashMap<String, Integer>();
    private LinearLayoutManager layoutManager = null;
    /**
     * Field indexes changed per key since the last flush; filled by the symbol callbacks and
     * pollUpdates and drained by flushPendingRows, with the writing methods synchronized on the
     * fragment.
     */
    private volatile HashMap<String, ArrayList<Integer>> pendingIndexesByKey = new HashMap<String, ArrayList<Integer>>();
    /**
     * Loaded only in mode 2 and read by position alongside quoteItems.
     */
    private ArrayList<FDCAiFluctuationItem> fluctuationItems = null;
    /**
     * Loop condition for run(); set true by refreshData once a list exists and false by
     * stopSubscriptions.
     */
    private boolean polling = false;


    /**
     * Splits the name at its middle when TextSizer.isSpecialCode accepts it, e.g. "ABCDEF" becomes
     * "ABC\nDEF"; the return value tells bindNameView to allow a smaller minimum text size.
     */
    private boolean wrapIfSpecialCode(StringBuffer buffer)
    {
        boolean wrapped = false;
        String nameText = buffer.toString();
        if (TextSizer.isSpecialCode(nameText))
        {
            int split = buffer.length()/2;
            buffer.insert(split, "\n");
            wrapped = true;
        }
        return wrapped;
    }



    private boolean wrapIfLong(StringBuffer buffer)
    {
        boolean wrapped = false;
        // Only names of seven or more characters are split: nine characters split after four,
        // "ABCD\nEFGHI", while six stay on one line.
        if( buffer.length() >= 7 )
        {
            int split = buffer.length()/2;
            buffer.insert(split, "\n");
            wrapped = true;
        }

        return wrapped;
    }



    /**
     * Places a line break near a semicolon for the 106/109 service ids and returns false only when
     * it inserted nothing.
     */
    private boolean wrapAtSemicolon(StringBuffer buffer)
    {
        boolean wrapped = true;
        // indexOf gives -1 when there is no semicolon, which falls into the below-6 case and
        // leaves the text unchanged.
        int semicolonIdx = buffer.indexOf(";");
        // Length 15 or more breaks at the middle; otherwise a semicolon at index 7 or later breaks
        // two characters before it, at index 6 exactly at it, and below 6 not at all, e.g.
        // "ABCDEFGH;XY" has ';' at 8 and becomes "ABCDEF\nGH;XY".
        if( buffer.length() >= 15 )
            semicolonIdx = buffer.length()/2;
        else
            if( semicolonIdx >= 7 )
                semicolonIdx -= 2;
            else
                if( semicolonIdx < 6 )
                    return false;
        buffer.insert(semicolonIdx, "\n");
        return wrapped;
    }



    /**
     * Loads the current list from dataProvider and wires it into the key map and adapter; the
     * listener is notified even when the list is null, but everything after that needs a list.
     */
    private void refreshData()
    {
        if (dataProvider == null) { return; }

        quoteItems = dataProvider.getItems();
        // Fluctuation rows are fetched only for mode 2, the only mode whose binding reads them.
        if (dataProvider.getMode() == 2)
        {
            fluctuationItems = dataProvider.getFluctuationItems();
        }

        if (eventListener != null) {
            eventListener.onItemsLoaded(quoteItems);
        }

        if(quoteItems == null) return;

        // Must be true before the poll thread starts, because run's while loop checks it first and
        // would exit at once.
        polling = true;

        // Keys from the previous list are dropped so a stale key cannot map a pending update onto
        // the wrong row.
        indexByKey.clear();

        if(quoteItems != null)
        {
            // The same helper is reused across reloads; its keyProvider and itemUpdater read
            // quoteItems, so they follow the new list without being replaced.
            if (subscriptionManager == null)
                subscriptionManager = new GridSelectionHelper2(1, keyProvider, itemUpdater);

            int len = quoteItems.size();
            for (int i = 0; i < len; ++i)
            {
                StockItem stockItem = quoteItems.get(i);
                // The int cast renders the byte in signed decimal, e.g. 16 becomes "16_X",
                // matching the Byte.toString keys used elsewhere.
                indexByKey.put( (int)stockItem.serviceId+"_"+stockItem.symbolId, i);
            }

            // This is the only place adapter is assigned, so the full or compact layout chosen
            // from isScrolling at the first load stays for the fragment's life.
            if( adapter == null )
            {
                adapter = new QuoteAdapter( dataProvider.isScrolling() );
                recyclerView.setAdapter(adapter);
            }

            // The adapter keeps its own copy only for the row count; binding reads quoteItems by
            // position.
            adapter.setItems(quoteItems);
        }
    }



    public QuoteListSupplier getListSupplier() {
        return listSupplier;
    }

    //-----------------------------------------------------------------------------------------------------------------
    private synchronized void addPendingIndexes(byte serviceID, String symbol, ArrayList<Integer> indexes) {
        if (pendingIndexesByKey == null) return;
        String key = serviceID + "_" + symbol;
        if (pendingIndexesByKey.get(key) == null) {
            pendingIndexesByKey.put(key, indexes);
        }
        else {
            ArrayList<Integer> storedIndexes = pendingIndexesByKey.get(key);
            storedIndexes.addAll(indexes);
            pendingIndexesByKey.put(key, storedIndexes);
        }
    }

    /**
     * Modes 1 and 2 get their own header texts; any other mode keeps the layout's texts, and the
     * first header is never changed here.
     */
    private void updateHeaderLabels() {
        if (dataProvider.getMode() == 1) {
            secondHeaderView.setText(R.string.leading_header_second);
            thirdHeaderView.setText(R.string.leading_header_third);
            fourthHeaderView.setText(R.string.leading_header_fourth);
        }
        else if (dataProvider.getMode() == 2) {
            secondHeaderView.setText(R.string.index_header_second);
            thirdHeaderView.setText(R.string.index_header_third);
            fourthHeaderView.setText(R.string.index_header_fourth);
        }
    }

    /**
     * Parses date with one formatter and rewrites it in date_format; on a parse failure the
     * exception is logged and the raw string is returned so the row still shows a value.
     */
    private String formatDate(String date, String date_format) {
        DateFormat SDF = new SimpleDateFormat("");
        DateFormat formatter = new SimpleDateFormat(date_format);

        try {
            return formatter.format(SDF.parse(date));
        } catch (ParseException e) {
            DebugLog.logException("RDLog:", e);
            return date;
        }
    }

    /**
     * Synchronized so the poll thread cannot be inside pollUpdates or a flush while the list is
     * torn down; without a requestQueue it does nothing, not even clearing polling.
     */
    private synchronized void stopSubscriptions() {

        if (requestQueue == null) { return; }
        polling = false;
        // The interrupt wakes the thread from its 500 ms sleep so it leaves through the
        // InterruptedException branch instead of finishing another pass.
        if (pollThread != null) { pollThread.interrupt(); }

        // Updates still queued for the old list are dropped, since their positions would no longer
        // match.
        pendingIndexesByKey.clear();

        if (quoteItems != null) {
            final int len = quoteItems.size();
            for (int i = 0; i < len; ++i) {
                StockItem item = quoteItems.get(i);
                String key = Byte.toString(item.serviceId) + "_" + item.symbolId;
                // Only keys the helper marked loaded were registered, so only those are
                // unregistered; the log line records each symbol removed.
                if (subscriptionManager.isLoaded(key)) {
                    Log.e("RDLog", "" + item.symbolId);
                    requestQueue.unRegSymbol(item.serviceId, item.symbolId);
                }
            }
        }

        // Clears the helper's loaded set so the next list registers its symbols from scratch.
        subscriptionManager.reset();

        // With the list null, pollUpdates and flushPendingRows return early until refreshData
        // loads a new one.
        quoteItems = null;
        adapter.clearItems();
    }

    /**
     * Runs on the poll thread while the provider is active and not in mode 2. Selected items
     * reporting isFull are cleared; others whose tryConsume succeeds change service id when
     * selected, moving 122 to 16 (selected) and 16 to 0x7A, which is 122, unselected.
     */
    private synchronized void pollUpdates()
    {
        if (quoteItems == null) { return; }
        for (StockItem item : quoteItems)
        {
            if (item.isFull())
            {
                if (item.selected == true)
                {
                    clearRisingItem(item);
                    // A null entry makes flushPendingRows visit the key, but refreshRow binds
                    // nothing for a null index list, so the row is not redrawn from this entry.
                    pendingIndexesByKey.put( item.serviceId+"_"+item.symbolId, null);
                }
                continue;
            }
            if (item.tryConsume() == true)
            {
                // After convertToListed an item is serviceId 16 and still selected, so a later
                // successful tryConsume sends it to convertToWarrant, which unselects it and stops
                // further switching.
                if (item.serviceId == 122 && item.selected == true)
                {
                    DebugLog.error("RDLog", "嘗試興櫃轉上市櫃");
                    convertToListed(item);
                }
                else if (item.serviceId == 16 && item.selected == true)
                {
                    DebugLog.error("RDLog", "");
                    convertToWarrant(item);
                }
            }
        }
    }

    /**
     * Order matters: the old symbols are unregistered and polling cleared first, refreshData then
     * loads the list and sets polling, and only then is the thread started so its loop sees
     * polling true.
     */
    private void startUpdates() {
        stopSubscriptions();
        refreshData();
        pollThread = new Thread(this);
        pollThread.start();
    }

    /**
     * Fades the row from 0.8 to 0.5 alpha over 500 ms; fill-before applies 0.8 at once, and the
     * listener tints the background on start and clears it on end.
     */
    private void flashBackground(View fragmentRoot)
    {
        AlphaAnimation deepToLight = new AlphaAnimation(0.8f, 0.5f);
        deepToLight.setFillBefore(true);
        deepToLight.setDuration(500L);
        deepToLight.setAnimationListener(new FlashAnimationListener(fragmentRoot));
        fragmentRoot.startAnimation(deepToLight);
    }

    // 輪詢執行緒: 每500毫秒要求界面更新待處理的列
    @Override
    public void run()
    {
        // Each pass posts one redraw request, optionally polls item states, then sleeps 500 ms;
        // the loop ends when polling turns false or the sleep is interrupted.
        while (polling)
        {
            // Message 100 makes uiHandler call flushPendingRows on its own thread, since rows must
            // not be redrawn from this worker thread.
            Message msg = new Message();
            msg.what = 100;
            uiHandler.sendMessage(msg);

            try
            {
                // Mode 2 rows and an inactive provider skip state polling but still get the
                // periodic redraw.
                if (null != dataProvider && 2 != dataProvider.getMode() && dataProvider.isActive() == true)
                {
                    pollUpdates();
                }
                if (polling)
                {
                    Thread.sleep(500);
                    continue;
                }
            }
            catch (InterruptedException e)
            {
                DebugLog.logException("RDLog:", e);
                break;
            }
            // Reached only when polling turned false during this pass; the thread ends without
            // sleeping again.
            break;
        }
    }

    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that created the fragment: 100 flushes pending rows and 101 passes the current list to
     * onItemsRisen.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 100:
                    flushPendingRows(); break;
                case 101:
                    eventListener.onItemsRisen(quoteItems); break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Runs only when the item's current key is in indexByKey. The loaded subscription is removed
     * from requestQueue and from the helper's loaded set, so stopSubscriptions will not unregister
     * it twice.
     */
    private void convertToWarrant(StockItem item)
    {
        final String oldkey   = subscriptionManager.keyOf(item);
        final Integer index   = indexByKey.get(oldkey);
        if (index != null)
        {
            if (subscriptionManager.isLoaded(oldkey) == true)
            {
                requestQueue.unRegSymbol(item.serviceId, item.symbolId);
                subscriptionManager.getLoaded().remove(oldkey);
            }

            // The new key is not registered here; the next time the row is bound, itemUpdater
            // finds it not loaded and registers it.
            item.serviceId = 0x7A;
            item.selected = false;

            //轉換後也要同時修正indexByKey的資料
            indexByKey.remove(oldkey);
            String newkey = (int)item.serviceId +"_"+ item.symbolId;
            indexByKey.put(newkey, index);

        }
    }

    /**
     * Always targets the 0x7A (122) key for the symbol whatever the item's current serviceId, e.g.
     * an item now "16_X" unregisters "122_X" if it is still loaded.
     */
    private void clearRisingItem(StockItem item)
    {
        final String oldkey   = Byte.toString((byte) 0x7A) + "_" + item.symbolId;
        if (subscriptionManager.isLoaded(oldkey) == true)
        {
            requestQueue.unRegSymbol((byte) 0x7A, item.symbolId);
            subscriptionManager.getLoaded().remove(oldkey);

        }
        item.selected = false;

        // Message 101 hands the listener call to the UI thread, because this runs on the poll
        // thread.
        Message msg = new Message();
        msg.what = 101;
        uiHandler.sendMessage(msg);
    }

    /**
     * Switches an item to serviceId 16 and keeps it selected. The old key's subscription stays in
     * place here; clearRisingItem, reached once this still-selected item reports isFull, is what
     * unregisters the 122 key.
     */
    private void convertToListed(StockItem item)
    {
        final String oldkey   = subscriptionManager.keyOf(item);
        final Integer index   = indexByKey.get(oldkey);
        if (index != null)
        {
            item.serviceId = 16;
            item.selected = true;

            //轉換後也要同時修正indexByKey的資料
            indexByKey.remove(oldkey);
            // The new key is registered and marked loaded right away, unlike convertToWarrant, so
            // the row can show the new service's data before it is rebound.
            String newkey = subscriptionManager.keyOf(item);
            indexByKey.put(newkey, index);
            if (!subscriptionManager.isLoaded(newkey))
            {
                requestQueue.regSymbol(item.serviceId, item.symbolId);
                subscriptionManager.getLoaded().add(newkey);

            }
            // The countdown restarts and the snapshot and market status are reloaded so the row
            // reflects the new serviceId at once.
            item.resetCountdown();
            item.setSymbolInfo( requestQueue.getData(item.serviceId, item.symbolId) );
            item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
        }
    }

    /**
     * Off-screen rows are skipped; they are bound fresh when scrolled in.
     */
    private void refreshRow(int updatedIndex, ArrayList<Integer> indexes)
    {
        //僅針對螢幕內的Item更新
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex  = layoutManager.findLastVisibleItemPosition();
        if (updatedIndex < firstIndex || updatedIndex > lastIndex) {
            return;
        }

        final int firstViewOffset = 0;
        //扣除前面Item的數目
        int indexOnView = updatedIndex - firstIndex + firstViewOffset;
        View view = recyclerView.getChildAt(indexOnView);
        if (view == null) {
            return;
        }

        StockItem item = quoteItems.get(updatedIndex);
        RecyclerView.ViewHolder rowView = recyclerView.getChildViewHolder(view);

        // Only a change list containing field index 1 rebinds and flashes the row; lists such as
        // [3,5] or null leave it as is.
        if (indexes != null && true == indexes.contains(Integer.valueOf(1))) {
            adapter.bindRow(rowView, item, updatedIndex, true);
        }
    }

    /**
     * Queues the changed fields for the next flush and also forwards them to the listener right
     * away.
     */
    @Override
    public void onSymbolsChanged(byte serviceID, String symbol, ArrayList<Integer> indexes)
    {
        addPendingIndexes(serviceID, symbol, indexes);

        if (eventListener != null) {
            eventListener.onPendingIndexes(serviceID, symbol, indexes);
        }
    }

    /**
     * Called on the UI thread through message 100. Each pending key is mapped to a position
     * through indexByKey; keys with no position are skipped, and the whole map is cleared
     * afterwards, including skipped keys.
     */
    public synchronized void flushPendingRows()
    {
        if (quoteItems == null) { return; }
        Iterator<Map.Entry<String, ArrayList<Integer>>> iter = pendingIndexesByKey.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<Integer>> entry = iter.next();
            String key = entry.getKey();
            ArrayList<Integer> indexes = pendingIndexesByKey.get(key);
            Integer itemIndex = indexByKey.get(key);
            int newIndex = -1;
            if (itemIndex != null) { newIndex = itemIndex; }
            if (newIndex != -1) { refreshRow(newIndex, indexes); }
        }

        pendingIndexesByKey.clear();
    }






    /**
     * Treats a reset as a full restart: unregister, reload and start a new poll thread.
     */
    @Override
    public void onDataReset()
    {
        startUpdates();
    }

    @Override
    public void onSymbolsUpdated(byte serviceID, String symbol, ArrayList<Integer> indexes)
    {
        addPendingIndexes(serviceID, symbol, indexes);

        if (eventListener != null) {
            eventListener.onPendingIndexes(serviceID, symbol, indexes);
        }
    }

    /**
     * Reloads without unregistering the old symbols first; the old poll thread is interrupted so
     * only the new one keeps posting redraws, and the listener is then asked to refresh.
     */
    @Override
    protected void onDataReady()
    {
        if (adapter != null) { adapter.clearItems(); }
        refreshData();
        if (pollThread != null) { pollThread.interrupt(); }
        pollThread = new Thread(this);
        pollThread.start();
        eventListener.onRefreshRequested();
    }

    /**
     * Dropping the helper after the teardown makes the next refreshData build a new one with an
     * empty loaded set.
     */
    @Override
    protected void onQuoteDisconnected()
    {
        stopSubscriptions();
        subscriptionManager = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_box_grid_quote;

    }

    /**
     * Runs after onAttach in the fragment lifecycle, so dataProvider is available for the
     * mode-dependent header labels.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View viewRoot)
    {
        context = this.getActivity();

        firstHeaderView  = (TextView) viewRoot.findViewById(R.id.header_first_text);
        secondHeaderView = (TextView) viewRoot.findViewById(R.id.header_second_text);
        thirdHeaderView  = (TextView) viewRoot.findViewById(R.id.header_third_text);
        fourthHeaderView = (TextView) viewRoot.findViewById(R.id.header_fourth_text);
        firstRowView     = (View)     viewRoot.findViewById(R.id.header_row_first);
        secondRowView    = (View)     viewRoot.findViewById(R.id.header_row_second);
        thirdRowView     = (View)     viewRoot.findViewById(R.id.header_row_third);
        headerBar        = (LinearLayout)viewRoot.findViewById(R.id.header_bar);

        recyclerView     = (RecyclerView)viewRoot.findViewById(R.id.quote_list);
        // RecyclerView needs a layout manager to lay out rows, and refreshRow reads the visible
        // range from it.
        layoutManager    = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //---------------------------------------------------
        updateHeaderLabels();
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View viewRoot) {
    }

    /**
     * Reads the screenScaler field set in applyTheme, so scaleFactor stays 150 if that has not run
     * yet.
     */
    @Override
    protected void setupListeners(View viewRoot) {

        ScreenAdapter adapterForDensity = screenScaler;
        if( null != adapterForDensity )
            scaleFactor = adapterForDensity.getScaledDensity();
    }

    /**
     * Ignores the screenScaler parameter and builds one from context, which initViews sets, so
     * initViews must have run first.
     */
    @Override
    protected void applyTheme(View viewRoot, ScreenAdapter screenScaler)
    {
        this.screenScaler = ScaledScreenAdapter.getScaledInstance(context);
        this.screenScaler = ScaledScreenAdapter.getScaledInstance(context);
        this.screenScaler.adaptTextView(this.firstHeaderView);
        this.screenScaler.adaptTextView(this.secondHeaderView);
        this.screenScaler.adaptTextView(this.thirdHeaderView);
        this.screenScaler.adaptTextView(this.fourthHeaderView);
        this.screenScaler.adaptView    (this.headerBar);

        ViewGroup.LayoutParams params;
        // The three header row heights are scaled vertically from their layout values.
        params = this.firstRowView.getLayoutParams();
        params.height = this.screenScaler.scaleY(params.height);
        params = this.secondRowView.getLayoutParams();
        params.height = this.screenScaler.scaleY(params.height);
        params = this.thirdRowView.getLayoutParams();
        params.height = this.screenScaler.scaleY(params.height);
        //---------------------------------------------------
    }



    /**
     * The parent fragment is checked first and the activity second, so when both implement an
     * interface the activity's implementation is kept.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof QuoteDataProvider) {
            dataProvider = (QuoteDataProvider)parentFragment;
        }
        if (parentFragment instanceof QuoteEventListener) {
            eventListener = (QuoteEventListener)parentFragment;
        }

        if (activity instanceof QuoteDataProvider) {
            dataProvider = (QuoteDataProvider)activity;
        }
        if (activity instanceof QuoteEventListener) {
            eventListener = (QuoteEventListener)activity;
        }
    }


    @Override
    public void onDetach()
    {
        super.onDetach();

        dataProvider = null;
        eventListener = null;
    }

    /**
     * Forwards a newly added symbol to the listener as a selection.
     */
    @Override
    public void onSymbolAdded(byte serviceID, String symbol)
    {
        if (eventListener != null) {
            eventListener.onItemSelected(serviceID, symbol);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public class QuoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * true gives every row the full layout and false the compact one; fixed at construction
         * because viewType is not used.
         */
        private boolean fullMode = true;
        /**
         * Used only for the row count; rows bind from the fragment's quoteItems, so both lists
         * must keep the same order and size.
         */
        private ArrayList<StockItem> items = null;

        QuoteAdapter(boolean fullMode)
        {
            this.fullMode = fullMode;
        }

        /**
         * Builds the name cell: item -15 shows nothing at 18 sp; otherwise field 47 replaces
         * item.name when non-empty, and an empty name falls back to symbolId. Whether the text was
         * wrapped picks the minimum text size.
         */
        private void bindNameView(TextView nameView, StockItem item)
        {
            nameView.setText("");
            if( item == null )
                return;

            boolean isLastLine_ = false;
            BidAskPresenter presenter = new BidAskPresenter(item.symbolInfo, item.extraInfo);
            if ( item.serviceId == -15 ) {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                nameView.setText("");
            }
            else
            {
                String nameText = item.name;
                int quoteType   = item.serviceId;
                String title    = item.symbolId;

                SymbolQuote symbol = item.symbolInfo;
                if (symbol != null) {
                    String fetchedName = symbol.getText(47);
                    if(fetchedName != null && (fetchedName.isEmpty() == false) )
                        nameText = fetchedName;
                }

                if (nameText != null && false == nameText.isEmpty())
                {
                    StringBuffer buffer = new StringBuffer(nameText);

                    // 21 and 22 wrap by length, 106 and 109 near a semicolon, all others only for
                    // special codes.
                    if ( quoteType == 21|| quoteType == 22 )
                    {
                        isLastLine_ = wrapIfLong(buffer);
                    }
                    else
                    {
                        if ( quoteType == 106 || quoteType == 109 )
                        {
                            isLastLine_ = wrapAtSemicolon(buffer);
                        }
                        else
                        {
                            isLastLine_ = wrapIfSpecialCode(buffer);
                        }
                    }

                    int color = getResources().getColor(R.color.color_six);
                    nameView.setTextColor(color);

                    // For 21, a symbolId not starting with "#" shows the unwrapped name, though
                    // the wrap result still lowers the minimum text size.
                    if ( quoteType == 21 && false == title.startsWith("#") )
                    {
                        nameView.setText(nameText);
                    }
                    else
                    {
                        nameView.setText(buffer);
                    }

                    if( 16 == quoteType )
                        presenter.applyHighlight(nameView);
                }
                else
                {
                    nameView.setText("");
                    String symbolName = item.symbolId;
                    if (symbolName != null)
                        nameView.setText(symbolName);
                }
            }

            // With scaleFactor 2 and rowHeight 88, the box is 182 wide and (88 - 10) / 2 = 39
            // high; wrapped names may shrink to 8 sp instead of 11 sp.
            final Integer txtwidth = (int) (scaleFactor*91);
            final Integer txtheight = (int) ( rowHeight - 5*scaleFactor)/2;
            if( isLastLine_ )
                TextSizer.applyTextLayout(screenScaler, nameView, txtwidth, txtheight, 16.0, 8.0);
            else
                TextSizer.applyTextLayout(screenScaler, nameView, txtwidth, txtheight, 16.0, 11.0);
        }

        /**
         * Binds a full-layout row. A row without a snapshot in item or requestQueue is left as is
         * after the optional flash; otherwise name, icons, price columns, the change column and
         * the three-part bar are filled.
         */
        private void bindFullRow(FullQuoteViewHolder holder, StockItem item, int position, boolean isFlashRequired)
        {
            if( item == null )
                return;

            if( holder == null )
                return;

            // Flashing only happens when the provider says the list is visible and the caller
            // asked for it; plain binds from onBindViewHolder pass false.
            boolean isVisibleToUser = dataProvider.isVisibleToUser();//有被用戶看見, 才要閃
            if( isVisibleToUser == true && isFlashRequired == true )
                flashBackground( holder.rowLayout );

            // Loads the snapshot lazily, since a row can be bound before itemUpdater has stored
            // one.
            if( item.symbolInfo == null )
                item.setSymbolInfo( requestQueue.getData(item.serviceId, item.symbolId) );

            BidAskPresenter presenter = new BidAskPresenter(item.symbolInfo, item.extraInfo);
            ChangeFormatter changeFormatter = new ChangeFormatter(item.symbolInfo);
            SymbolQuote symbol = item.symbolInfo;
            if (symbol == null) {return;}

            bindNameView(holder.nameView, item);
            holder.symbolView.setText(item.symbolId);
            bindRegionIcon(item, holder.regionIcon);
            bindTradeIcons(item, holder.tradeIcon, holder.statusIcon);

            // A rising state with a non-zero field 83 switches the shown fields to 116, 117 and
            // 83; otherwise fields 6, 7 and 0 are used.
            boolean isUpdateField83 = presenter.isRising() && 0.0 != symbol.getValue(83);
            int field1 = isUpdateField83 ? 116 : 6;
            int field2 = isUpdateField83 ? 117 : 7;
            int field3 = isUpdateField83 ? 83 : 0;

            changeFormatter.applyTo(holder.priceView);
            PriceTextView.bindPriceDefault(holder.priceView, symbol, field3);
            PriceTextView.bindPriceSignedDefault(holder.changeView, symbol, field1, getActivity(), (int)(10*screenScaler.getScaledDensity()) );
            // Mode 1 shows a signed value and field 8's display text, gray when it is "-" and cyan
            // otherwise.
            if( 1 == dataProvider.getMode() )
            {
                PriceTextView.bindPriceSignedDefault(holder.extraValueView, symbol, field2, getActivity(), (int) (10 * screenScaler.getScaledDensity()));
                String rate = symbol.getDisplayText(8);
                holder.rateView.setText(rate);
                int color = rate.equals("-")?SymbolColors.colorLightGray:SymbolColors.colorCyan;
                holder.rateView.setTextColor(color);
            }
            else if( 2 == dataProvider.getMode() )
            {
                FDCAiFluctuationItem fluctuationItem = fluctuationItems.get(position);
                String date = fluctuationItem.v2;
                String lastClosePrice = fluctuationItem.v5;

                if(date.equalsIgnoreCase("null")) {
                    holder.extraValueView.setTextColor(SymbolColors.colorLightGray);
                    holder.extraValueView.setText("-");
                }
                else
                {
                    holder.extraValueView.setTextColor(getResources().getColor(R.color.green));
                    holder.extraValueView.setText(DateUtils.reformatDate(date, "", ""));
                }
                if(lastClosePrice.equalsIgnoreCase("null")) {
                    holder.rateView.setTextColor(SymbolColors.colorLightGray);
                    holder.rateView.setText("-");
                }
                else
                {
                    holder.rateView.setTextColor(getResources().getColor(R.color.green));
                    holder.rateView.setText(String.format(Locale.getDefault(), "", Double.parseDouble(lastClosePrice)));
                }
            }

            bindChangeColumn(position, holder.alertRateView, holder.alertDateView, holder.alertIcon, item, symbol.getDisplayText(field3));
            // Text boxes here are half the row content height, e.g. rowHeight 88 and scaleFactor 2
            // give 39.
            int  widthModify = screenScaler.scaleX(60);
            int heightModify = (int) ((rowHeight - 5 * scaleFactor) / 2);
            TextSizer.applyTextLayout(screenScaler, holder.priceView, widthModify, heightModify, 17.0, 8.0);
            TextSizer.applyTextLayout(screenScaler, holder.changeView, widthModify, heightModify, 13.0, 8.0);
            TextSizer.applyTextLayout(screenScaler, holder.extraValueView, widthModify, heightModify, 13.0, 8.0);
            TextSizer.applyTextLayout(screenScaler, holder.rateView, widthModify, heightModify, 13.0, 8.0);

            if (2 == dataProvider.getMode())
            {
                TextSizer.applyTextLayout(screenScaler, holder.alertRateView, screenScaler.scaleX(60), heightModify, 17.0, 11.0);
            }

            LinearLayout.LayoutParams divisorParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (4 * scaleFactor));

            holder.threeBar.setLayoutParams(divisorParam);
            // Index symbols and the -15 empty item have no bar; others get ratios of fields 37 and
            // 38 over the sum of 37, 38 and 39, e.g. 30, 20, 50 give 0.3 and 0.2.
            if (QuoteManager.isIndexSymbol(item.serviceId, item.symbolId) || item.serviceId == -15 /*EMPTY_ID*/)
            {
                holder.threeBar.setDisable(true);
            }
            else
            {
                holder.threeBar.setDisable(false);
                holder.threeBar.setRatios(
                        (float) symbol.getValue(37) / (float) (symbol.getValue(37) + symbol.getValue(38) + symbol.getValue(39)),
                        (float) symbol.getValue(38) / (float) (symbol.getValue(37) + symbol.getValue(38) + symbol.getValue(39)));
                holder.threeBar.setColors(SymbolColors.colorBrightGreen, SymbolColors.colorLightGray, SymbolColors.colorRed);
                holder.threeBar.invalidate();
            }
        }

        /**
         * Same flow as bindFullRow for the compact layout, with fields 116 and 83 when rising with
         * a non-zero field 83, else 6 and 0, and no mode-specific extra columns.
         */
        private void bindCompactRow(CompactQuoteViewHolder holder, StockItem item, int position, boolean isFlashRequired)
        {
            if( item == null )
                return;

            if( holder == null )
                return;

            boolean isVisibleToUser = dataProvider.isVisibleToUser();//有被用戶看見, 才要閃
            if( isVisibleToUser == true && isFlashRequired == true )
                flashBackground( holder.rowLayout );

            if( item.symbolInfo == null )
                item.setSymbolInfo( requestQueue.getData(item.serviceId, item.symbolId) );

            //---------------------------------------------------
            BidAskPresenter presenter = new BidAskPresenter(item.symbolInfo, item.extraInfo);
            ChangeFormatter changeFormatter = new ChangeFormatter(item.symbolInfo);
            SymbolQuote symbol = item.symbolInfo;
            if (symbol == null) {return;}

            bindNameView(holder.nameView, item);
            holder.symbolView.setText(item.symbolId);
            //---------------------------------------------------

            boolean isUpdateField83 = presenter.isRising() && 0.0 != symbol.getValue(83);
            int field1 = isUpdateField83 ? 116 : 6;
            int field2 = isUpdateField83 ? 83 : 0;

            changeFormatter.applyTo(holder.priceView);
            PriceTextView.bindPriceDefault(holder.priceView, symbol, field2);
            PriceTextView.bindPriceSignedDefault(holder.changeView, symbol, field1, getActivity(), (int)(10*screenScaler.getScaledDensity()) );

            int  widthModify = (int)(scaleFactor*66);
            // Unlike the full row, the height is not halved, so rowHeight 88 and scaleFactor 2
            // give 78.
            int heightModify = (int)(rowHeight - 5*scaleFactor);
            TextSizer.applyTextLayout(screenScaler, holder.priceView, widthModify, heightModify, 16.0, 8.0);
            widthModify = screenScaler.scaleX(40);
            TextSizer.applyTextLayout(screenScaler, holder.changeView, widthModify, heightModify, 16.0, 8.0);
            bindChangeColumn(position, holder.alertRateView, holder.alertDateView, holder.alertIcon, item, symbol.getDisplayText(field2));
            bindRegionIcon(item, holder.regionIcon);
            bindTradeIcons(item, holder.tradeIcon, holder.statusIcon);
            LinearLayout.LayoutParams divisorParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (4 * scaleFactor));

            holder.threeBar.setLayoutParams(divisorParam);

            if (QuoteManager.isIndexSymbol(item.serviceId, item.symbolId) || item.serviceId == -15 /*EMPTY_ID*/)
            {
                holder.threeBar.setDisable(true);
            }
            else
            {
                holder.threeBar.setDisable(false);
                holder.threeBar.setRatios(
                        (float) symbol.getValue(37) / (float) (symbol.getValue(37) + symbol.getValue(38) + symbol.getValue(39)),
                        (float) symbol.getValue(38) / (float) (symbol.getValue(37) + symbol.getValue(38) + symbol.getValue(39)));
                holder.threeBar.setColors(SymbolColors.colorBrightGreen, SymbolColors.colorLightGray, SymbolColors.colorRed);
                holder.threeBar.invalidate();
            }
        }

        /**
         * The helper is told the position before binding, then the position is stored as a tag on
         * every clickable part so clickListener can find the item.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rh, int position)
        {
            if( subscriptionManager != null )
                subscriptionManager.updateRange(position);

            // Reads the fragment's list rather than the adapter copy, so a position beyond
            // quoteItems would fail here.
            final StockItem item = quoteItems.get(position);

            bindRow(rh, item, position, false);
            View eventRootView;
            if (rh instanceof CompactQuoteViewHolder)
            {
                CompactQuoteViewHolder holder = (CompactQuoteViewHolder) rh;
                holder.nameLayout.setTag(position);
                holder.priceView.setTag(position);
                holder.changeView.setTag(position);
                eventRootView = holder.alertLayout;
            } else if (rh instanceof FullQuoteViewHolder)
            {
                FullQuoteViewHolder holder = (FullQuoteViewHolder) rh;
                holder.nameLayout.setTag(position);
                holder.secondColumnLayout.setTag(position);
                holder.thirdColumnLayout.setTag(position);
                eventRootView = holder.alertLayout;
            }
            else
                return;

            eventRootView.setTag(position);
        }

        /**
         * One layout is used for all rows, chosen by fullMode; adaptViews also rewrites the
         * fragment-wide rowHeight each time a holder is created.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder result = null;
            View eventRootView = null;

            if (fullMode == false)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_compact_item_layout, parent, false);
                CompactQuoteViewHolder holder = new CompactQuoteViewHolder(view);
                result = holder;
                holder.adaptViews();
                holder.nameLayout.setOnClickListener(clickListener);
                holder.priceView.setOnClickListener(clickListener);
                holder.changeView.setOnClickListener(clickListener);
                eventRootView = holder.alertLayout;
            }
            else
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_full_item_layout, parent, false);
                FullQuoteViewHolder holder = new FullQuoteViewHolder(view);
                result = holder;
                holder.adaptViews();
                holder.nameLayout.setOnClickListener(clickListener);
                holder.secondColumnLayout.setOnClickListener(clickListener);
                holder.thirdColumnLayout.setOnClickListener(clickListener);
                eventRootView = holder.alertLayout;
            }

            // The alert area shares the same listener, which tells the clicked part apart by view
            // id.
            eventRootView.setOnClickListener(clickListener);

            return result;
        }

        @Override
        public int getItemCount()
        {
            if( this.items == null )
                return 0;

            return this.items.size();
        }

        /**
         * Notifies removal of the previous count so the list empties visibly.
         */
        public void clearItems()
        {
            int len = items.size();
            items.clear();
            notifyItemRangeRemoved(0, len);
        }

        /**
         * Copies the list and announces every row as inserted; it does not announce removal of
         * older rows, so callers clear first as stopSubscriptions and onDataReady do.
         */
        public void setItems(ArrayList<StockItem> items)
        {
            this.items = new ArrayList<StockItem>();
            this.items.addAll(items);
            notifyItemRangeInserted(0, this.items.size());
        }

        /**
         * Picks the bind method by holder type; any other holder type is ignored.
         */
        public void bindRow(RecyclerView.ViewHolder rh, StockItem item, int position, boolean isFlashingRequired)
        {
            if (rh instanceof CompactQuoteViewHolder) {
                CompactQuoteViewHolder holder = (CompactQuoteViewHolder) rh;
                bindCompactRow(holder, item, position, isFlashingRequired);

            } else if (rh instanceof FullQuoteViewHolder) {
                FullQuoteViewHolder holder = (FullQuoteViewHolder) rh;
                bindFullRow(holder, item, position, isFlashingRequired);
            }
        }

        protected void bindRegionIcon(StockItem item, ImageView uiTagRegion) {
            E_Region tagRegion = RegionLookup.getRegion(item.serviceId, item.symbolId);
            // Invisible rather than gone, so the icon keeps its space and the row lines up with
            // others.
            if (E_Region.Region_OTHERS == tagRegion) {
                uiTagRegion.setVisibility(View.INVISIBLE);
                return;
            }
            uiTagRegion.setVisibility(View.VISIBLE);
            uiTagRegion.setImageResource(tagRegion.uiGetSmallIconRes());
        }

        protected void bindTradeIcons(StockItem item, ImageView tradeIcon, ImageView statusIcon)
        {
            // Both icons start hidden so a recycled row never keeps an icon from its previous
            // item.
            tradeIcon.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.INVISIBLE);
            if (item == null)
                return;

            SymbolQuote symbol = item.symbolInfo;
            if (symbol == null)
                return;

            // The trade icon is shown only when the symbol carries trade flags; the item is stored
            // as its tag.
            if (true == !symbol.hasNoTradeFlags()) {
                tradeIcon.setTag(item);
                tradeIcon.setVisibility(View.VISIBLE);
            }

            BidAskPresenter presenter = new BidAskPresenter(item.symbolInfo, item.extraInfo);
            // Rising takes precedence over falling; with neither, the status icon stays hidden.
            if (presenter.isRising()) {
                statusIcon.setTag(item);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.ic_status_rising);
            } else if (true == presenter.isFalling()) {
                statusIcon.setTag(item);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.ic_status_falling);
            }
        }

        /**
         * value is only tested for null; the shown number is field 144 rounded half up to a whole
         * number, with the minus sign stripped for negatives. 55.4 gives "55%" with w_warn_50,
         * 59.5 gives "60%" with w_warn_100, and -52.6 gives "53%" with w_warn_0.
         */
        private void bindRateView(TextView rate, ImageView icon, String value, StockItem item)
        {
            try
            {
                rate.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                if (value == null) {
                    rate.setText("-");
                    icon.setVisibility(View.INVISIBLE);
                } else {
                    double valueDouble = item.symbolInfo.getRoundedValue(144);
                    BigDecimal bd = new BigDecimal(valueDouble).setScale(0, RoundingMode.HALF_UP);
                    // Branch order matters: 50 to 59 is caught before the general positive case,
                    // and -59 to -50 before the general negative case; exactly 0 shows "-".
                    if (valueDouble >= 50 && valueDouble <= 59) {
                        rate.setText(bd.toString() + "%");
                        icon.setImageResource(R.drawable.w_warn_50);
                    } else if (valueDouble > 0)
                    {
                        rate.setText(bd.toString() + "%");
                        icon.setImageResource(R.drawable.w_warn_100);
                    } else if (valueDouble >= -59 && valueDouble <= -50) {
                        rate.setText(bd.toString().substring(1, bd.toString().length()) + "%");
                        icon.setImageResource(R.drawable.w_warn_0);
                    } else if (valueDouble < 0)
                    {
                        rate.setText(bd.toString().substring(1, bd.toString().length()) + "%");
                        icon.setImageResource(R.drawable.w_warn_25);
                    } else
                        {
                        rate.setText("-");
                        icon.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                icon.setVisibility(View.INVISIBLE);
                rate.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * marketIndex is the price text from the row; a "-" price, a missing last value or an
         * unparsable number hides the arrow and leaves "-" in both texts.
         */
        private void bindFluctuation(TextView valueTextView, TextView rateTextView, ImageView arrowImageView, String marketIndex, FDCAiFluctuationItem fluctuationItem)
        {

            String lastValueString = fluctuationItem.v5;

            valueTextView.setText("-");
            rateTextView.setText("-");

            if (marketIndex.equals("-") || lastValueString == null)
            {
                arrowImageView.setVisibility(View.GONE);
                return;
            }

            double price;
            double lastValue;
            try
            {
                price = NumberUtil.getSymbol(marketIndex);
                lastValue = Double.parseDouble(lastValueString);
            }
            catch (Exception e)
            {
                arrowImageView.setVisibility(View.GONE);
                return;
            }
            // The change is price minus last value: positive picks the up arrow, negative the down
            // arrow, and zero the equal arrow with "-" as text.
            double changeValue = price - lastValue;

            arrowImageView.setVisibility(View.VISIBLE);

            String changedValueString = "-";
            int arrowRes;
            if (changeValue > 0)
            {
                changedValueString = String.format(Locale.getDefault(), "", changeValue);
                arrowRes = R.drawable.w_up;
            }
            else if (changeValue < 0)
            {
                changedValueString = String.format(Locale.getDefault(), "", changeValue);
                arrowRes = R.drawable.w_down;
            }
            else
            {
                arrowRes = R.drawable.w_equal;
            }
            arrowImageView.setImageResource(arrowRes);
            valueTextView.setText(changedValueString);
            rateTextView.setText(DateUtils.reformatDate(fluctuationItem.v2, "", ""));
        }

        /**
         * Fills the alert column: mode 1 uses field 145 as the date and field 144 for the rate,
         * mode 2 shows the fluctuation change for the row's position, and any other mode leaves it
         * unchanged.
         */
        private void bindChangeColumn(int position, TextView topTextView, TextView bottomTextView, ImageView arrowImageView, StockItem item, String changedValueString)
        {
            if(dataProvider == null) { return; }
            if(dataProvider.getMode() == 1)
            {
                String alerDate = item.symbolInfo.getText(145);
                // A null date leaves the bottom text as it was and makes bindRateView show "-".
                if (alerDate != null) {
                    String alertDateFormatString = formatDate(alerDate, "");
                    bottomTextView.setText(alertDateFormatString + "");
                    bottomTextView.setTextSize(10);
                }
                bindRateView(topTextView, arrowImageView, alerDate, item);
            }
            else if (dataProvider.getMode() == 2)
            {
                if (fluctuationItems == null) {return;}
                FDCAiFluctuationItem fluctuationItem = fluctuationItems.get(position);
                if (fluctuationItem == null) {return;}

                bottomTextView.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                // The arrow's alignment rules are dropped and fixed margins set so it sits on its
                // own, while the value text is centered in the parent.
                RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)arrowImageView.getLayoutParams();
                arrowParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                arrowParams.removeRule(RelativeLayout.ALIGN_TOP);
                arrowParams.removeRule(RelativeLayout.ALIGN_LEFT);
                arrowParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                arrowParams.topMargin = screenScaler.scaleX(8);
                arrowParams.bottomMargin = screenScaler.scaleX(8);
                arrowParams.leftMargin = screenScaler.scaleX(11);
                arrowParams.rightMargin = screenScaler.scaleX(11);
                RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams)topTextView.getLayoutParams();
                valueParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                bindFluctuation(topTextView, bottomTextView, arrowImageView, changedValueString, fluctuationItem);
            }
        }

        /**
         * Shared by every row. Column clicks read the position tag and report the item with index
         * 0; an alert click in mode 1 opens InfoDialog unless the rate shows "-"; every click is
         * then passed to the auto-track helper.
         */
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view)
            {
                LinearLayout layout = null;
                TextView tv = null;
                RelativeLayout rv = null;

                int idx = 0;
                StockItem item = null;
                int id = view.getId();
                // The cast assumes name_layout is a LinearLayout, as in both row layouts.
                if (id == R.id.name_layout ) { //第1欄
                    layout = (LinearLayout) view;
                    idx = (Integer) layout.getTag();
                    item = quoteItems.get(idx);
                    if ( item != null )
                        eventListener.onItemClicked( item.serviceId, item.symbolId, 0 );
                }
                else if( id == R.id.price_text ||
                        id == R.id.change_text )
                {
                    tv = (TextView) view;
                    idx = (Integer) tv.getTag();
                    item = quoteItems.get(idx);
                    if ( item != null )
                        eventListener.onItemClicked( item.serviceId, item.symbolId, 0 );
                }
                else
                {
                    if (id == R.id.second_column_layout || id == R.id.third_column_layout) {
                        layout = (LinearLayout) view;
                        idx = (Integer) layout.getTag();
                        item = quoteItems.get(idx);
                        if (item != null)
                            eventListener.onItemClicked(item.serviceId, item.symbolId, 0);
                    }
                    else if(id == R.id.alert_layout ) {
                        rv = (RelativeLayout) view;
                        // A "-" rate means no alert value, so the dialog is not opened.
                        if (1 == dataProvider.getMode()
                                && !((TextView)rv.findViewById(R.id.alert_rate_text)).getText().equals("-")) {
                            infoDialog = null;
                            infoDialog = new melreRen.ui.dialog.InfoDialog(getContext(), BaseAppInfo.getInstance(getContext()));
                            infoDialog.show();
                        }
                    }//-------------------------------------------------------------------------------------------------------
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }

        };
    }
    //--------------------------------------------------------------------------------------------------------------------------
    public class FlashAnimationListener implements Animation.AnimationListener
    {
        View view;

        public FlashAnimationListener(View item) {
            this.view = item;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Alpha 50 of 255 gives a faint white tint for the flash, cleared in onAnimationEnd.
            view.setBackgroundColor(Color.argb(50, 255, 255, 255));
        }

    }

    /**
     * Returned by getListSupplier to give other code the fragment's current list.
     */
    public interface QuoteListSupplier { public ArrayList<StockItem> getItems(); }
    //-----------------------------------------------------------------------------------------------------------------
    public interface QuoteDataProvider
    {
        /**
         * Gates the row flash in both bind methods.
         */
        boolean isVisibleToUser();
        /**
         * Read once when the adapter is created: true selects the full row layout.
         */
        boolean isScrolling();
        /**
         * Read by refreshData on each load; a null list leaves the view without rows.
         */
        ArrayList<StockItem> getItems();
        /**
         * The poll thread runs pollUpdates only while this is true.
         */
        boolean isActive();
        /**
         * 1 and 2 have their own header texts and columns; other values get neither.
         */
        int getMode();
        /**
         * Read only in mode 2 and indexed by row position.
         */
        ArrayList<FDCAiFluctuationItem> getFluctuationItems();
    }

    public interface QuoteEventListener
    {
        /**
         * Called on every refreshData with a provider, including when the list is null.
         */
        void onItemsLoaded(ArrayList<StockItem> items);
        /**
         * The shown click handler always passes 0 as index.
         */
        void onItemClicked(byte serviceID, String symbol, int index);
        void onItemSelected(byte serviceID, String symbol);
        /**
         * Called on the UI thread through message 100's sibling 101 after clearRisingItem.
         */
        void onItemsRisen(ArrayList<StockItem> items);
        /**
         * Receives the same lists queued for the next flush, right when they arrive.
         */
        void onPendingIndexes(byte serviceID, String symbol, ArrayList<Integer> indexes);
        /**
         * Called by onDataReady after the new poll thread has started.
         */
        void onRefreshRequested();
    }
    //--------------------------------------------------------------------------------------------------------------------------
    public class FullQuoteViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView           = null;
        TextView priceView          = null;
        TextView changeView         = null;
        TextView extraValueView     = null;
        TextView rateView           = null;
        TextView alertRateView      = null;
        TextView alertDateView      = null;

        ImageView alertIcon         = null;
        ImageView regionIcon        = null;

        TextView symbolView         = null;

        ImageView tradeIcon         = null;
        ImageView statusIcon        = null;

        LinearLayout rowLayout          = null;
        LinearLayout nameLayout         = null;
        LinearLayout secondColumnLayout = null;
        LinearLayout thirdColumnLayout  = null;
        LinearLayout contentLayout      = null;
        RelativeLayout alertLayout      = null;
        View          divider           = null;
        ThreeBarView  threeBar          = null;

        /**
         * alertLayout is looked up under rowLayout while the other views are looked up from the
         * row root.
         */
        public FullQuoteViewHolder(View view)
        {

            super(view);
            nameView       = (TextView ) view.findViewById( R.id.name_text);
            priceView      = (TextView ) view.findViewById( R.id.price_text );
            changeView     = (TextView ) view.findViewById( R.id.change_text );
            extraValueView = (TextView ) view.findViewById( R.id.extra_value_text);
            rateView       = (TextView ) view.findViewById( R.id.rate_text );
            alertRateView  = (TextView ) view.findViewById( R.id.alert_rate_text);
            alertDateView  = (TextView ) view.findViewById( R.id.alert_date_text);

            alertIcon      = (ImageView) view.findViewById( R.id.alert_icon );
            regionIcon     = (ImageView) view.findViewById( R.id.region_icon);

            symbolView     = (TextView ) view.findViewById( R.id.symbol_text );

            tradeIcon = (ImageView) view.findViewById(R.id.trade_icon);
            statusIcon = (ImageView) view.findViewById(R.id.status_icon);

            nameLayout = (LinearLayout) view.findViewById(R.id.name_layout);
            secondColumnLayout = (LinearLayout) view.findViewById(R.id.second_column_layout);
            thirdColumnLayout = (LinearLayout) view.findViewById(R.id.third_column_layout);
            rowLayout  = (LinearLayout) view.findViewById(R.id.row_layout);

            contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            alertLayout  = (RelativeLayout) rowLayout.findViewById(R.id.alert_layout);
            threeBar  = (ThreeBarView) view.findViewById(R.id.three_bar);
            divider = (View) view.findViewById(R.id.divider);
        }

        /**
         * Scales the row's views and fixes the row at scaleFactor*44, the content at
         * scaleFactor*43 and the divider at 1 pixel, e.g. scaleFactor 3 gives 132 and 129;
         * rowHeight here is the fragment's shared field.
         */
        public void adaptViews()
        {
            screenScaler.adaptView(secondColumnLayout);
            screenScaler.adaptView(thirdColumnLayout);
            screenScaler.adaptTextView(priceView);
            screenScaler.adaptTextView(changeView);
            screenScaler.adaptTextView(extraValueView);
            screenScaler.adaptTextView(rateView);
            screenScaler.adaptTextView(alertRateView);
            screenScaler.adaptTextView(alertDateView);
            screenScaler.adaptView(alertLayout);
            screenScaler.adaptView(alertIcon);
            screenScaler.adaptView(nameLayout);
            screenScaler.adaptView(threeBar);
            screenScaler.adaptView(regionIcon);
            screenScaler.adaptTextView(symbolView);
            screenScaler.adaptView(tradeIcon);
            screenScaler.adaptView(statusIcon);
            rowHeight = (int) (scaleFactor*44);
            int divisorHeight = (int)(scaleFactor*43);
            float density = scaleFactor;

            LinearLayout.LayoutParams param = null;
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
            this.rowLayout.setLayoutParams(param);
            //---------------------------------------------------
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divisorHeight);
            this.contentLayout.setLayoutParams(param);
            //---------------------------------------------------
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            this.divider.setLayoutParams(param);
            //---------------------------------------------------
            screenScaler.adaptTextView(nameView);
        }
    }
    //---------------------------------------------------
    public class CompactQuoteViewHolder extends RecyclerView.ViewHolder {
        TextView nameView = null;
        TextView priceView = null;
        TextView changeView = null;
        TextView alertRateView = null;
        TextView alertDateView = null;
        ImageView alertIcon = null;
        ImageView regionIcon = null;

        TextView symbolView = null;

        ImageView tradeIcon = null;
        ImageView statusIcon = null;

        LinearLayout rowLayout = null;

        LinearLayout nameLayout = null;
        LinearLayout contentLayout = null;
        RelativeLayout alertLayout = null;
        View          divider  = null;
        ThreeBarView threeBar  = null;

        /**
         * Looks up the compact row's views, which lack the extra value, rate and column layouts of
         * the full row.
         */
        public CompactQuoteViewHolder(View view)
        {
            super(view);
            nameView      = (TextView ) view.findViewById( R.id.name_text );
            priceView     = (TextView ) view.findViewById( R.id.price_text );
            changeView    = (TextView ) view.findViewById( R.id.change_text );
            alertRateView = (TextView ) view.findViewById( R.id.alert_rate_text );
            alertDateView = (TextView ) view.findViewById( R.id.alert_date_text );
            alertIcon     = (ImageView) view.findViewById( R.id.alert_icon );
            regionIcon    = (ImageView) view.findViewById( R.id.region_icon  );
            //-----------------------------------------------

            symbolView    = (TextView ) view.findViewById( R.id.symbol_text );
            tradeIcon     = (ImageView) view.findViewById( R.id.trade_icon);
            statusIcon    = (ImageView) view.findViewById( R.id.status_icon);

            nameLayout = (LinearLayout) view.findViewById(R.id.name_layout);

            rowLayout = (LinearLayout)  view.findViewById( R.id.row_layout );
            contentLayout = (LinearLayout)  view.findViewById( R.id.content_layout );
            alertLayout = (RelativeLayout)view.findViewById( R.id.alert_layout );
            threeBar = (ThreeBarView) view.findViewById( R.id.three_bar );
            divider = (View)          view.findViewById( R.id.divider );
        }

        /**
         * Same sizing as the full holder, also rewriting the fragment's rowHeight, but without the
         * column layouts.
         */
        public void adaptViews()
        {
            screenScaler.adaptTextView(priceView);
            screenScaler.adaptTextView(changeView);
            screenScaler.adaptTextView(alertRateView);
            screenScaler.adaptTextView(alertDateView);

            screenScaler.adaptView(alertIcon);
            screenScaler.adaptView(nameLayout);
            screenScaler.adaptView(threeBar);
            screenScaler.adaptView(regionIcon);

            screenScaler.adaptTextView(symbolView);
            screenScaler.adaptView(tradeIcon);
            screenScaler.adaptView(statusIcon);

            rowHeight = (int) (scaleFactor*44);
            int divisorHeight = (int)(scaleFactor*43);

            LinearLayout.LayoutParams param = null;
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
            this.rowLayout.setLayoutParams(param);
            //---------------------------------------------------
            float density = scaleFactor;
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divisorHeight);
            this.contentLayout.setLayoutParams(param);
            //---------------------------------------------------
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            this.divider.setLayoutParams(param);
            //---------------------------------------------------
            screenScaler.adaptTextView(nameView);

        }
    }
}
