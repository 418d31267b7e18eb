/*
 * Shows a scrolling list of quote rows and keeps it in step with streaming quote updates. A list
 * comes from the host's data source, or from a list handed in through the holder, and is indexed
 * by a "serviceId_symbolId" key. Quote callbacks merge changed field ids into a pending map. A
 * worker thread posts message 100 about every 500 ms so the main-thread handler flushes that map
 * into rows on screen; the same worker moves selected items between services 122 and 16, with
 * matching register and unregister calls on requestQueue. startRefresh stops the old worker and
 * subscriptions before it reloads the list and starts a new worker.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import app.quote2.StockItem;
import com.midero.wellaBex.R;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.dialog.InfoDialog;

/**
 * 報價網格主 Fragment。
 *
 * 職責：
 *   - 安裝 RecyclerView adapter 並繫結每列版面
 *   - 管理背景更新執行緒與 Handler 主執行緒調度
 *   - 透過 GridSelectionHelper2 管理訂閱生命週期
 *   - 透過 QuoteListener 通知父層事件
 */
public class RewGridQuoteFragment extends MBkUIFragment implements Runnable
{
    // ── 上層介面 ──────────────────────────────────────────

    public interface QuoteDataSource
    {
        /**
         * Used by refreshQuoteList only when no list was handed in through the holder; a null
         * result leaves the grid with zero rows.
         */
        ArrayList<StockItem> getQuoteList();
        /**
         * Polled by the worker loop on each pass; state transitions run only on passes where this
         * returns true.
         */
        boolean              isDataReady();
        /**
         * Checked together with bindItem's needHighlight argument; a row flashes only when both
         * are true.
         */
        boolean              isHighlightEnabled();
    }

    /**
     * Resolved in onAttach and cleared in onDetach; the quote callbacks check it for null before
     * each call.
     */
    public interface QuoteListener
    {
        void onListLoaded(ArrayList<StockItem> items);
        void onListUpdated(ArrayList<StockItem> items);
        /**
         * Fired by both onSymbolsChanged and onSymbolsUpdated, after the fields have been queued
         * for the next flush.
         */
        void onQuoteChanged(byte serviceId, String symbolId, ArrayList<Integer> fields);
        void onQuoteRemoved(byte serviceId, String symbolId);
        void onRefreshStarted();
        /**
         * Each click path in the adapter passes 0 as actionType.
         */
        void onItemTapped(byte serviceId, String symbolId, int actionType);
    }

    /**
     * If both the parent fragment and the activity implement an interface, the activity wins,
     * because onAttach checks it second.
     */
    private QuoteDataSource dataSource;
    private QuoteListener   listener;

    // ── UI 元件 ───────────────────────────────────────────

    private TextView headerLeftText;
    private TextView headerCenterText;
    private TextView headerRightText;
    private TextView headerExtraText;

    private RecyclerView   recyclerView    = null;
    private QuoteGridAdapter adapter       = null;
    private LinearLayoutManager layoutManager = null;

    /**
     * Heights of these three rows are rescaled once in applyTheme.
     */
    private View rowTopView    = null;
    private View rowMiddleView = null;
    private View rowBottomView = null;

    private LinearLayout contentLayout = null;

    // ── 內部狀態 ──────────────────────────────────────────

    private Context               context         = null;
    /**
     * Created in applyTheme; the view holders and every fitText call read it, so rows must not be
     * created before applyTheme has run.
     */
    private ScaledScreenAdapter   textSizer       = null;
    /**
     * Created once in onDataReady from keyProvider and updateCallback; holds the set of loaded
     * keys read through isLoaded and getLoaded, and is emptied by stopRefresh.
     */
    private GridSelectionHelper2  draroVik      = null;
    /**
     * Volatile so the worker sees a replacement; a worker whose thread is no longer this reference
     * leaves its loop.
     */
    private volatile Thread       loaderThread    = null;

    /** 報價彈窗 */
    private InfoDialog infoDialog = null;
    /**
     * Swapped on the main thread by refreshQuoteList and walked by the worker in
     * applyStateChanges; both methods are synchronized on the fragment.
     */
    private ArrayList<StockItem> items                       = null;
    /**
     * Set by message 102 and used once by the next refreshQuoteList, which then clears it.
     */
    private ArrayList<StockItem> heldList                    = null;
    /**
     * Maps each key to its list position, e.g. "16_ABC" at 3; subscribeItem and demoteItem re-key
     * an entry when an item changes service.
     */
    private HashMap<String, Integer> indexByKey  = new HashMap<String, Integer>();

    /**
     * 待處理的 UI 更新佇列。
     * volatile 確保執行緒可見性。
     */
    private volatile HashMap<String, ArrayList<Integer>> pendingUpdates = new HashMap<String, ArrayList<Integer>>();

    /**
     * Set true by refreshQuoteList and false by stopRefresh; the worker loop runs only while it is
     * true.
     */
    private boolean running        = false;
    /**
     * Stays 150 unless setupListeners finds textSizer already created; it multiplies dp sizes such
     * as the 53 used for the row height.
     */
    private float   scale          = 150f;
    /**
     * Overwritten with 53 * scale by each holder's applyLayout, e.g. 159 px at scale 3, and used
     * as the height limit when text is fitted.
     */
    private int     itemRowHeightPx = 53;

    // ── Handler ───────────────────────────────────────────

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Code 100 comes from the worker loop, 101 from resetItem and 102 from the holder's
            // setData, so each list or listener action here runs on the handler's thread.
            switch (msg.what)
            {
                case 100:
                    flushPendingUpdates();
                    break;
                case 101:
                    listener.onListUpdated(items);
                    break;
                case 102:
                    // refreshQuoteList prefers this list over the data source on the restart that
                    // follows.
                    heldList = (ArrayList<StockItem>) msg.obj;
                    startRefresh();
                default:
                    super.handleMessage(msg);
            }
        }
    };

    // ── 公開工具 ──────────────────────────────────────────

    public interface QuoteHolder
    {
        public ArrayList<StockItem> getData();
        public void                 setData(ArrayList<StockItem> list);
    }

    /**
     * setData does not touch items; it posts message 102, so the list swap and restart happen on
     * the handler's thread.
     */
    private QuoteHolder dataHolder = new QuoteHolder()
    {
        @Override
        public ArrayList<StockItem> getData()
        {
            return items;
        }

        @Override
        public void setData(ArrayList<StockItem> list)
        {
            // A null list throws here, before any message is posted.
            DebugLog.info("RDLog", "AA alstockQuoteData=" + list.size());
            Message msg = new Message();
            msg.what = 102;
            msg.obj = list;
            handler.sendMessage(msg);
        }
    };

    /**
     * Returns the same holder instance on each call.
     */
    public QuoteHolder getDataHolder()
    {
        return dataHolder;
    }

    // ── GridSelectionHelper2 回呼 ─────────────────────────

    /** 提供給 GridSelectionHelper2 的 key 計算 */
    private GridSelectionHelper2.KeyProvider keyProvider = new GridSelectionHelper2.KeyProvider()
    {
        // Reports zero rows while no list is loaded.
        @Override
        public int count()
        {
            if (items == null)
                return 0;
            return items.size();
        }

        // Returns null for a missing list, a position at or past the end, or a null entry.
        @Override
        public String itemAt(int position)
        {
            if (items == null)
                return null;

            if (position >= items.size())
                return null;

            StockItem item = items.get(position);
            if (item == null)
                return null;

            // The int cast prints the byte as decimal, as Byte.toString does elsewhere, so service
            // 122 with symbol "ABC" gives "122_ABC" either way and keys built both ways match.
            return ((int) item.serviceId) + "_" + item.symbolId;
        }
    };

    /** 提供給 GridSelectionHelper2 的更新回呼 */
    private GridSelectionHelper2.GridItemUpdater updateCallback = new GridSelectionHelper2.GridItemUpdater()
    {
        // Despite its name, returns true only when the key is not yet loaded, after registering
        // the symbol and copying its data and market status onto the item; a position out of
        // range, a null requestQueue or a loaded key gives false.
        @Override
        public boolean isVisible(int position)
        {
            if (position < 0 || position >= items.size())
                return false;
            if (requestQueue == null)
                return false;

            StockItem item = items.get(position);
            String key = draroVik.keyOf(item);

            if (!draroVik.isLoaded(key))
            {
                requestQueue.regSymbol(item.serviceId, item.symbolId);
                item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
                item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
                return true;
            }

            return false;
        }
    };

    // ── 商業邏輯 ──────────────────────────────────────────

    private synchronized void refreshQuoteList()
    {
        // Returns at once without a data source, leaving running unchanged; otherwise it picks a
        // list, tells the listener, sets running and rebuilds the position index.
        if (dataSource == null)
            return;

        if (items != null)
            items = null;

        if (heldList != null)
            items = heldList;
        else
            items = dataSource.getQuoteList();
        // Cleared so the next refresh falls back to the data source.
        heldList = null;
        if (listener != null)
            listener.onListLoaded(items);
        // Must be true before a worker starts, since stopRefresh cleared it and run() loops only
        // while it holds.
        running = true;

        // Rebuilt from scratch; if two items share a key, the later position overwrites the
        // earlier, so updates reach only the last one.
        indexByKey.clear();
        if (items != null)
        {
            int count = items.size();
            for (int i = 0; i < count; i++)
            {
                StockItem item = items.get(i);
                indexByKey.put(((int) item.serviceId) + "_" + item.symbolId, i);
            }
        }
    }

    /**
     * 將報價更新加入待處理佇列（執行緒安全）。
     * 下次 handler 100 訊息到來時統一刷新 UI。
     */
    private synchronized void addPendingUpdate(byte serviceId, String symbolId, ArrayList<Integer> fields)
    {
        // The first list for a key is stored as the map value itself and later lists are appended
        // to it, duplicates kept: [1] then [1, 5] gives [1, 1, 5].
        if (pendingUpdates == null)
            return;

        String key = ((int) serviceId) + "_" + symbolId;

        if (pendingUpdates.get(key) == null)
        {
            pendingUpdates.put(key, fields);
        }
        else
        {
            ArrayList<Integer> merged = pendingUpdates.get(key);
            merged.addAll(fields);
            pendingUpdates.put(key, merged);
        }
    }

    /**
     * Without requestQueue it does nothing at all; otherwise it stops the loop, interrupts the
     * worker's sleep, drops queued updates, unregisters each loaded symbol of the current list and
     * resets the helper.
     */
    private synchronized void stopRefresh()
    {
        if (requestQueue == null)
            return;

        running = false;
        if (loaderThread != null)
            loaderThread.interrupt();

        pendingUpdates.clear();

        // 取消已訂閱項目
        if (items != null)
        {
            int count = items.size();
            for (int i = 0; i < count; i++)
            {
                StockItem item = items.get(i);
                // Byte.toString yields the same decimal text as the int cast used in the index
                // keys.
                String key = Byte.toString(item.serviceId) + "_" + item.symbolId;
                if (draroVik.isLoaded(key))
                    requestQueue.unRegSymbol(item.serviceId, item.symbolId);
            }
        }

        draroVik.reset();
    }

    /**
     * 執行報價狀態轉換：
     *   - flagL=true + full → resetItem
     *   - flagL=true + tryConsume 成功 → subscribeItem（服務122）或 demoteItem（服務16）
     */
    private synchronized void applyStateChanges()
    {
        // Runs on the worker thread. A full item skips the tryConsume branch because of the
        // continue, and tryConsume is called on each other item whether or not it is selected.
        if (items == null)
            return;

        for (StockItem item : items)
        {
            if (item.isFull())
            {
                if (item.selected == true)
                {
                    resetItem(item);
                    // A null field list sets no field 1, so the flush does not rebind the row for
                    // this entry alone; a later quote update for the key replaces the null with
                    // its own list.
                    pendingUpdates.put(((int) item.serviceId) + "_" + item.symbolId, null);
                }
                continue;
            }

            // Only a selected item at service 122 or 16 changes service when this succeeds.
            if (item.tryConsume())
            {
                if (item.serviceId == 122 && item.selected == true)
                {
                    subscribeItem(item);
                }
                else if (item.serviceId == 16 && item.selected == true)
                {
                    demoteItem(item);
                }
            }
        }
    }

    /**
     * Stopping first unregisters symbols of the old list before items is replaced. Reassigning
     * loaderThread also ends an older worker, since run() checks that it is still the current
     * thread.
     */
    private void startRefresh()
    {
        stopRefresh();
        refreshQuoteList();

        if (adapter != null)
            adapter.notifyDataSetChanged();

        loaderThread = new Thread(this);
        loaderThread.start();
    }

    // ── 格子更新邏輯 ──────────────────────────────────────

    /**
     * 將待處理佇列中的更新套用到對應列，完成後清空佇列。
     */
    public synchronized void flushPendingUpdates()
    {
        // Runs on the main thread for message 100. Keys missing from indexByKey, such as symbols
        // outside the list or keys re-keyed after they were queued, are dropped by the clear at
        // the end.
        if (items == null)
            return;

        for (Map.Entry<String, ArrayList<Integer>> entry : pendingUpdates.entrySet())
        {
            String key = entry.getKey();
            ArrayList<Integer> fields = pendingUpdates.get(key);
            Integer idx = indexByKey.get(key);
            int position;
            if (idx != null)
                position = idx;
            else
                position = -1;

            if (position != -1)
                refreshVisibleItem(position, fields);
        }

        pendingUpdates.clear();
    }

    /**
     * 將可視範圍內符合條件的項目更新到 UI。
     *
     * @param position RecyclerView item 位置
     * @param fields   更新的欄位清單
     */
    private void refreshVisibleItem(int position, ArrayList<Integer> fields)
    {
        // Only rows on screen are rebound; the child index counts from the first visible row, so
        // position 12 with row 10 first visible is child 2.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible  = layoutManager.findLastVisibleItemPosition();
        int headerOffset = 0;

        if (position < firstVisible || position > lastVisible)
            return;

        int childIndex = position + headerOffset - firstVisible;
        View child = recyclerView.getChildAt(childIndex);
        if (child == null)
            return;

        StockItem item = items.get(position);
        QuoteViewHolder viewHolder = (QuoteViewHolder) recyclerView.getChildViewHolder(child);

        // Only field id 1 triggers a rebind, which also flashes the row; other field ids leave the
        // row as drawn until its next normal bind.
        boolean hasPrice = fields != null && fields.contains(1);

        if (true == hasPrice)
            adapter.bindItem(viewHolder, item, childIndex, true);
    }

    /**
     * Fades the row from 0.8 to 0.5 alpha over 500 ms; with no fill-after, the view returns to
     * full alpha when it ends, and the listener tints and clears its background.
     */
    private void flashView(final View view)
    {
        AlphaAnimation alpha = new AlphaAnimation(0.8f, 0.5f);
        alpha.setFillBefore(true);
        alpha.setDuration(500);
        alpha.setAnimationListener(new FlashAnimationListener(view));
        view.startAnimation(alpha);
    }

    // ── 狀態轉移 ──────────────────────────────────────────

    /**
     * 將項目從服務16切換至服務122，並取消原有訂閱。
     */
    private void demoteItem(StockItem item)
    {
        // Returns without change when the key is not indexed. The item keeps its position, but its
        // index entry moves to the new key.
        String key  = draroVik.keyOf(item);
        Integer idx = indexByKey.get(key);

        if (idx == null)
            return;

        if (draroVik.isLoaded(key))
        {
            requestQueue.unRegSymbol(item.serviceId, item.symbolId);
            // Removing the key lets a later subscribe or visibility check register the symbol
            // again.
            draroVik.getLoaded().remove(key);
        }

        item.serviceId = 122;
        item.selected     = false;

        indexByKey.remove(key);
        String newKey = ((int) item.serviceId) + "_" + item.symbolId;
        indexByKey.put(newKey, idx);
    }

    /**
     * 取消服務122的訂閱並通知 UI。
     */
    private void resetItem(StockItem item)
    {
        // The key is built with service 122 whatever the item's current service, so an item at 16
        // with symbol "ABC" checks "122_ABC".
        String key = Byte.toString((byte) 122) + "_" + item.symbolId;

        if (draroVik.isLoaded(key))
        {
            requestQueue.unRegSymbol((byte) 122, item.symbolId);
            draroVik.getLoaded().remove(key);
        }

        item.selected = false;

        // Posted so listener.onListUpdated runs on the handler's thread, not on the worker that
        // called this.
        Message msg = new Message();
        msg.what = 101;
        handler.sendMessage(msg);
    }

    /**
     * 將項目從服務122切換至服務16，並建立訂閱。
     */
    private void subscribeItem(StockItem item)
    {
        // Returns without change when the key is not indexed; otherwise it re-keys the index, then
        // registers and loads data only if the new key is not already loaded, marking it loaded
        // afterwards.
        String key  = draroVik.keyOf(item);
        Integer idx = indexByKey.get(key);

        if (idx == null)
            return;

        item.serviceId = 16;
        item.selected     = true;

        indexByKey.remove(key);
        String newKey = draroVik.keyOf(item);
        indexByKey.put(newKey, idx);

        if (!draroVik.isLoaded(newKey))
        {
            requestQueue.regSymbol(item.serviceId, item.symbolId);
            item.resetCountdown();
            item.setSymbolInfo(requestQueue.getData(item.serviceId, item.symbolId));
            item.setExtraInfo(requestQueue.getMarketStatus(item.serviceId, item.symbolId));
            draroVik.getLoaded().add(newKey);
        }
    }

    // ── Fragment 生命週期 ─────────────────────────────────

    @Override
    public void onDataReset()
    {
        // Full restart: stop, reload, rebind and start a new worker.
        startRefresh();
    }

    @Override
    protected void onDataReady()
    {
        // Loads the list before the helper exists; the helper is built only on the first call and
        // kept across later ones.
        refreshQuoteList();

        if (draroVik == null)
            draroVik = new GridSelectionHelper2(1, keyProvider, updateCallback);

        if (adapter != null)
            adapter.notifyDataSetChanged();

        loaderThread = new Thread(this);
        loaderThread.start();

        listener.onRefreshStarted();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.QUOTE_GRID;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view)
    {
        // Kept for the ScreenAdapter lookup in bindItem.
        context = this.getActivity();

        headerLeftText   = (TextView) view.findViewById(R.id.HEADER_LEFT_TEXT);
        headerCenterText = (TextView) view.findViewById(R.id.HEADER_CENTER_TEXT);
        headerRightText  = (TextView) view.findViewById(R.id.HEADER_RIGHT_TEXT);
        headerExtraText  = (TextView) view.findViewById(R.id.HEADER_EXTRA_TEXT);

        rowTopView    = view.findViewById(R.id.ROW_TOP);
        rowMiddleView = view.findViewById(R.id.ROW_MIDDLE);
        rowBottomView = view.findViewById(R.id.ROW_BOTTOM);

        contentLayout = (LinearLayout) view.findViewById(R.id.CONTENT_LAYOUT);

        // Until this runs, adapter is null and the notifyDataSetChanged calls are skipped.
        recyclerView   = (RecyclerView) view.findViewById(R.id.RECYCLER_VIEW);
        adapter        = new QuoteGridAdapter();
        recyclerView.setAdapter(adapter);

        // refreshVisibleItem asks this manager for the visible range.
        layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View view)
    {
    }

    @Override
    protected void setupListeners(View view)
    {
        // Reads the density only if applyTheme has already created textSizer; otherwise scale
        // keeps its default of 150.
        if (textSizer != null)
            scale = textSizer.getScaledDensity();
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter)
    {
        // The adapter parameter here is the ScreenAdapter argument, which hides the grid adapter
        // field within this method.
        textSizer = ScaledScreenAdapter.getScaledInstance(this.getContext());
        textSizer.adaptView(view.findViewById(R.id.CONTENT_LAYOUT));
        textSizer.adaptTextView(headerLeftText);
        textSizer.adaptTextView(headerCenterText);
        textSizer.adaptTextView(headerRightText);
        textSizer.adaptTextView(headerExtraText);

        // Each row keeps its layout height, passed through scaleY of the given ScreenAdapter.
        rowTopView.getLayoutParams().height    = adapter.scaleY(rowTopView.getLayoutParams().height);
        rowMiddleView.getLayoutParams().height = adapter.scaleY(rowMiddleView.getLayoutParams().height);
        rowBottomView.getLayoutParams().height = adapter.scaleY(rowBottomView.getLayoutParams().height);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        if (parent instanceof QuoteDataSource)
            dataSource = (QuoteDataSource) parent;
        if (parent instanceof QuoteListener)
            listener = (QuoteListener) parent;

        // Checked after the parent, so an activity implementation replaces the parent's.
        if (activity instanceof QuoteDataSource)
            dataSource = (QuoteDataSource) activity;
        if (activity instanceof QuoteListener)
            listener = (QuoteListener) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that guarded callbacks stop reaching the detached host.
        dataSource = null;
        listener   = null;
    }

    @Override
    protected void onQuoteDisconnected()
    {
        // Stops the worker and unregisters loaded symbols when the quote connection drops.
        stopRefresh();
    }

    // ── 報價回呼 ──────────────────────────────────────────

    @Override
    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> fields)
    {
        // The row is not bound here; the queued fields wait for the next message 100 flush.
        addPendingUpdate(serviceId, symbolId, fields);

        if (listener != null)
            listener.onQuoteChanged(serviceId, symbolId, fields);
    }

    @Override
    public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> fields)
    {
        addPendingUpdate(serviceId, symbolId, fields);

        if (listener != null)
            listener.onQuoteChanged(serviceId, symbolId, fields);
    }

    @Override
    public void onSymbolCleared(byte serviceId, String symbolId)
    {
        // Only forwarded; nothing is queued, so the row stays as last drawn.
        if (listener != null)
            listener.onQuoteRemoved(serviceId, symbolId);
    }

    // ── 背景執行緒 Runnable ───────────────────────────────

    @Override
    public void run()
    {
        // Each pass posts a flush, runs state changes when data is ready, then sleeps. An
        // interrupt from stopRefresh is caught, and the loop then exits because running is false.
        while (running && Thread.currentThread() == loaderThread)
        {
            Message msg = new Message();
            msg.what = 100;
            // Posted before the readiness check, so queued updates are flushed even while the data
            // is not ready.
            handler.sendMessage(msg);

            try
            {
                if (dataSource.isDataReady())
                    applyStateChanges();

                // Skips the sleep when a stop happened during this pass, so the loop ends at once.
                if (running)
                    Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    // ── 內部類別：FlashAnimationListener ─────────────────

    public class FlashAnimationListener implements Animation.AnimationListener
    {
        /**
         * View whose background is tinted white at alpha 50 of 255 while the flash runs and set
         * transparent when it ends.
         */
        View view;

        public FlashAnimationListener(View view)
        {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            view.setBackgroundColor(Color.argb(50, 255, 255, 255));
        }
    }

    // ── 內部類別：QuoteViewHolder ─────────────────────────

    public class QuoteViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Row views are looked up once in the constructor so each bind skips the tree search.
         */
        TextView       levelText    = null;
        TextView       nameText     = null;
        TextView       priceText    = null;
        TextView       rangeText    = null;
        TextView       percentText  = null;
        TextView       statText     = null;
        ImageView      iconView     = null;
        RelativeLayout priceRow     = null;
        LinearLayout   rowContainer = null;
        LinearLayout   clickArea    = null;
        LinearLayout   bottomRow    = null;
        View           divider      = null;

        public QuoteViewHolder(View row)
        {
            super(row);

            levelText    = (TextView)       row.findViewById(R.id.LEVEL_TEXT);
            nameText     = (TextView)       row.findViewById(R.id.NAME_TEXT);
            priceText    = (TextView)       row.findViewById(R.id.PRICE_TEXT);
            rangeText    = (TextView)       row.findViewById(R.id.RANGE_TEXT);
            percentText  = (TextView)       row.findViewById(R.id.PERCENT_TEXT);
            statText     = (TextView)       row.findViewById(R.id.STAT_TEXT);
            iconView     = (ImageView)      row.findViewById(R.id.ICON);
            priceRow     = (RelativeLayout) row.findViewById(R.id.PRICE_ROW);
            clickArea    = (LinearLayout)   row.findViewById(R.id.CLICK_AREA);
            rowContainer = (LinearLayout)   row.findViewById(R.id.ROW_CONTAINER);
            bottomRow    = (LinearLayout)   row.findViewById(R.id.BOTTOM_ROW);
            divider      = row.findViewById(R.id.DIVIDER);
        }

        /**
         * Called once per holder from onCreateViewHolder. At scale 2 the container gets 106 px,
         * the bottom row 104 px and the divider 1 px; it also writes the fragment's
         * itemRowHeightPx used by the fitting code.
         */
        public void applyLayout()
        {
            textSizer.adaptTextView(nameText);
            textSizer.adaptTextView(rangeText);
            textSizer.adaptTextView(priceText);
            textSizer.adaptTextView(levelText);
            textSizer.adaptTextView(percentText);
            textSizer.adaptTextView(statText);
            textSizer.adaptView(rowContainer);
            textSizer.adaptView(divider);

            itemRowHeightPx = (int) (53 * scale);
            int bottomRowHeightPx = (int) (52 * scale);

            LinearLayout.LayoutParams containerLp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemRowHeightPx);
            rowContainer.setLayoutParams(containerLp);

            LinearLayout.LayoutParams bottomLp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomRowHeightPx);
            bottomRow.setLayoutParams(bottomLp);

            LinearLayout.LayoutParams dividerLp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            divider.setLayoutParams(dividerLp);
        }
    }

    // ── 內部類別：QuoteGridAdapter ────────────────────────

    public class QuoteGridAdapter extends RecyclerView.Adapter<QuoteViewHolder>
    {
        /**
         * One listener is shared by all rows; the position comes from the tag set in the last
         * onBindViewHolder, so it matches the row's current item.
         */
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                int id = v.getId();

                if (id == R.id.CLICK_AREA)
                {
                    LinearLayout row = (LinearLayout) v;
                    // Row-area, price and range taps all report the item with action 0.
                    int position     = (Integer) row.getTag();
                    StockItem item   = items.get(position);
                    if (item != null)
                        listener.onItemTapped(item.serviceId, item.symbolId, 0);
                }
                else if (id == R.id.PRICE_TEXT || id == R.id.RANGE_TEXT)
                {
                    TextView tv    = (TextView) v;
                    int position   = (Integer) tv.getTag();
                    StockItem item = items.get(position);
                    if (item != null)
                        listener.onItemTapped(item.serviceId, item.symbolId, 0);
                }
                else if (id == R.id.PRICE_ROW)
                {
                    RelativeLayout layout = (RelativeLayout) v;
                    TextView percentTv    = (TextView) layout.findViewById(R.id.PERCENT_TEXT);
                    // bindChange writes "-" when there is no date or no change, so such a row
                    // opens no dialog.
                    if (!percentTv.getText().equals("-"))
                    {
                        infoDialog = null;
                        infoDialog = new InfoDialog(getContext(), BaseAppInfo.getInstance(getContext()));
                        infoDialog.show();
                    }
                }

                // Tracked for every click, including ids that match no branch.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        /**
         * Reads the input as yyyyMMdd and returns MM/dd; text that fails to parse is returned
         * unchanged.
         */
        private String formatDate(String raw)
        {
            SimpleDateFormat sdfInput  = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd");
            try
            {
                return sdfOutput.format(sdfInput.parse(raw));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
                return raw;
            }
        }

        /**
         * Levels 1 to 3 get the highlight background; any other level gets the default one.
         */
        private void applyLevelBackground(TextView levelTv, StockItem item)
        {
            switch (item.level)
            {
                case 1:
                case 2:
                case 3:
                    levelTv.setBackgroundResource(R.drawable.LEVEL_HIGHLIGHT_BACKGROUND);
                    break;
                default:
                    levelTv.setBackgroundResource(R.drawable.LEVEL_DEFAULT_BACKGROUND);
                    break;
            }
        }

        /**
         * Does nothing when symbolInfo is null. Text field 47 replaces item.name when it is
         * non-empty.
         */
        private void bindName(QuoteViewHolder holder, StockItem item)
        {
            if (item.symbolInfo == null)
                return;

            Boolean flagged = SymbolColors.isFlagged(item.serviceId, item.symbolId);

            // 優先使用報價資料中的名稱
            String name = item.name;
            SymbolQuote info = item.symbolInfo;
            if (info != null)
            {
                String tmp = info.getText(47);
                if (tmp != null && !tmp.isEmpty())
                    name = tmp;
            }

            // 依服務代碼決定名稱顯示方式
            if (name != null && !name.isEmpty())
            {
                // When TextSizer.isSingleLine reports false for the name, the symbol is added on a
                // second line.
                if ((false == flagged && item.serviceId == 16)
                        || item.serviceId == 122)
                {
                    if (TextSizer.isSingleLine(name))
                        holder.nameText.setText(name);
                    else
                        holder.nameText.setText(name + "\n" + item.symbolId);
                }
                else if (item.serviceId == 21 && !item.symbolId.startsWith("#"))
                {
                    holder.nameText.setText(item.symbolId);
                }
                else
                {
                    holder.nameText.setText(name);
                }
            }
            else
            {
                // Cleared first, so a null symbol leaves the cell empty instead of showing
                // recycled text.
                holder.nameText.setText("");
                if (item.symbolId != null)
                    holder.nameText.setText(item.symbolId);
            }

            // 套用名稱文字樣式
            BidAskPresenter ba = new BidAskPresenter(item.symbolInfo, item.extraInfo);
            ba.bind(holder.nameText);

            // 動態調整股票名稱大小
            int width  = (int) (100 * scale);
            int height = (int) (itemRowHeightPx - (5 * scale));

            // The box is 100 * scale wide and the row height less 5 * scale tall, e.g. 200 by 96
            // at scale 2 with a 106 px row; names over three characters use size arguments 12 and
            // 8 instead of 14 and 8.
            if (name != null && name.length() > 3)
                TextSizer.fitText(textSizer, holder.nameText, width, height, 12.0, 8.0);
            else
                TextSizer.fitText(textSizer, holder.nameText, width, height, 14.0, 8.0);
        }

        /**
         * Field 144 is only read when the date text is present; any exception hides both the
         * percent text and the icon.
         */
        private void bindChange(TextView percentTv, ImageView icon, String currentChange, StockItem item)
        {
            try
            {
                // Made visible first so a recycled row hidden by an earlier failure shows again.
                percentTv.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);

                if (currentChange == null)
                {
                    percentTv.setText("-");
                    icon.setVisibility(View.INVISIBLE);
                    return;
                }

                double change = item.symbolInfo.getRoundedValue(144);
                // Rounded half-up to a whole number, e.g. 52.5 becomes 53.
                BigDecimal roundedChange = new BigDecimal(change).setScale(0, RoundingMode.HALF_UP);

                // The ranges test the unrounded value, so 49.7 shows "50%" with the plain up
                // arrow.
                if (change >= 50 && change <= 59)
                {
                    percentTv.setText(roundedChange.toString() + "%");
                    icon.setImageResource(R.drawable.ARROW_UP_STRONG);
                }
                else if (change > 0)
                {
                    percentTv.setText(roundedChange.toString() + "%");
                    icon.setImageResource(R.drawable.ARROW_UP);
                }
                else if (change >= -59 && change <= -50)
                {
                    // substring(1) drops the minus sign, so -52.4 rounds to "-52" and shows "52%"
                    // beside a down arrow.
                    percentTv.setText(roundedChange.toString().substring(1, roundedChange.toString().length()) + "%");
                    icon.setImageResource(R.drawable.ARROW_DOWN_STRONG);
                }
                else if (change < 0)
                {
                    percentTv.setText(roundedChange.toString().substring(1, roundedChange.toString().length()) + "%");
                    icon.setImageResource(R.drawable.ARROW_DOWN);
                }
                else
                {
                    percentTv.setText("-");
                    icon.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception ex)
            {
                icon.setVisibility(View.INVISIBLE);
                percentTv.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 繫結單一報價列的所有欄位。
         *
         * @param holder        ViewHolder
         * @param item          股票項目
         * @param position      列表位置
         * @param needHighlight 是否需要閃爍效果
         */
        public void bindItem(QuoteViewHolder holder, StockItem item, int position, boolean needHighlight)
        {
            // Returns early when the item, holder or symbolInfo is null, leaving the row's
            // previous content.
            if (item == null)
                return;
            if (holder == null)
                return;
            if (item.symbolInfo == null)
                return;

            // 更新時閃爍顯示
            if (dataSource.isHighlightEnabled() && needHighlight)
                flashView(holder.rowContainer);

            BidAskPresenter ba  = new BidAskPresenter(item.symbolInfo, item.extraInfo);
            ChangeFormatter cf  = new ChangeFormatter(item.symbolInfo);

            // 1. 等級背景
            applyLevelBackground(holder.levelText, item);
            holder.levelText.setText(String.valueOf(item.level));

            // 2. 股票名稱（含樣式）
            bindName(holder, item);

            // 3. 報價欄位
            int priceFid;
            int rangeFidType;
            // Field 83 with range type 116 is used when the presenter is available and field 83 is
            // nonzero; otherwise field 0 with range type 6.
            if (ba.isAvailable() && 0.0 != item.symbolInfo.getValue(83))
            {
                priceFid     = 83;
                rangeFidType = 116;
            }
            else
            {
                priceFid     = 0;
                rangeFidType = 6;
            }
            cf.applyTo(holder.priceText);
            PriceTextView.bindPriceDefault(holder.priceText, item.symbolInfo, priceFid);

            // 報價文字大小 + 顯示
            int maxRangeTextWidth  = ((int) (ScreenAdapter.getInstance(context).scaleX(66.0) - (5 * scale)));
            int maxRangeTextHeight = ((int) (itemRowHeightPx - (5 * scale)));
            TextSizer.fitText(textSizer, holder.priceText, maxRangeTextWidth, maxRangeTextHeight, 17.0, 8.0);
            // The size argument is 13 times the scaled density, e.g. 39 at density 3.
            PriceTextView.bindPriceSignedDefault(holder.rangeText, item.symbolInfo, rangeFidType, getActivity(), (int) (13 * textSizer.getScaledDensity()));

            // The range text gets a narrower scaleX(40) width but keeps the same height limit.
            maxRangeTextWidth = ((int) (textSizer.scaleX(40.0)));
            TextSizer.fitText(textSizer, holder.rangeText, maxRangeTextWidth, maxRangeTextHeight, 17.0, 8.0);

            // 4. 統計日期
            String currentChangeDate = item.symbolInfo.getText(145);
            // Without a date the statistics text keeps whatever the recycled row showed.
            if (currentChangeDate != null)
                holder.statText.setText(formatDate(currentChangeDate) + " 統計");

            // 5. 漲跌幅度及圖示
            bindChange(holder.percentText, holder.iconView, currentChangeDate, item);
        }

        @Override
        public void onBindViewHolder(QuoteViewHolder holder, int position)
        {
            // The helper learns each bound position before the row is drawn.
            if (draroVik != null)
                draroVik.updateRange(position);

            StockItem item = items.get(position);
            bindItem(holder, item, position, false);

            // Tags are set after binding so the shared click listener can map a tapped view back
            // to items.
            holder.clickArea.setTag(position);
            holder.priceText.setTag(position);
            holder.rangeText.setTag(position);
            holder.priceRow.setTag(position);
        }

        @Override
        public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflated with attachToRoot false, since RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.QUOTE_GRID_ITEM, parent, false);

            QuoteViewHolder holder = new QuoteViewHolder(itemView);
            // Sizing happens here once per holder, not on each bind.
            holder.applyLayout();

            holder.clickArea.setOnClickListener(clickListener);
            holder.priceText.setOnClickListener(clickListener);
            holder.rangeText.setOnClickListener(clickListener);
            holder.priceRow.setOnClickListener(clickListener);

            return holder;
        }

        @Override
        public int getItemCount()
        {
            // Zero rows while no list is loaded.
            if (items == null)
                return 0;
            return items.size();
        }
    }
}
