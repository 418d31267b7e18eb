/*
 * Shows a list of StockItem quotes as a table with a fixed name column and a fixed header row,
 * subscribes each row's symbol when the grid reports it visible, and repaints only the rows whose
 * fields change. refreshQuotes pulls the rows from GridDataSource, rebuilds rowIndexBySymbol,
 * restarts gridState and installs either DualRowAdapter (two fields stacked per cell, large font)
 * or SortableColumnAdapter (one field per cell, sortable headers). Price callbacks queue changed
 * field ids in pendingUpdates, whose map object is also the lock for rowIndexBySymbol edits, and a
 * background loop posts message 100 every 500 ms so flushPendingUpdates rebinds the queued rows on
 * the thread that owns messageHandler. Taps and long taps become order, chart, detail-page, popup
 * or portfolio requests on GridActionListener. onAttach has to supply the data source and
 * listener, initViews and applyTheme have to run before onDataReady, and onQuoteDisconnected stops
 * the loop and drops the row and extra subscriptions.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.inqbarna.tablefixheaders.TableFixHeaders.IndexCallback;

import melreRen.ui.popup.functionChangeView.CategoryItem;
import app.colors.SymbolColors;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.fraction.RecordParser;

import httpRequester.FDC.item.FDCNewsItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType;
import melreRen.fragment.quote.T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.ThreeBarView;
import melreRen.ui.component.viewPager.VolumeTextUtil;
import melreRen.ui.dialog.UnShakableProgressDialog;
import melreRen.ui.popup.functionChangeView.FunctionChange_PopupWindow;

import app.market.QuoteManager;
import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.GridSelectionHelper2;
import ui.ViewStyles;
import ui.TextSizer;
import request.SymbolListPacket;

import com.midero.wellaBex.R;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import app.util.NumberUtil;

public class StockGridQuoteFragment extends MBkUIFragment implements Runnable, IndexCallback {
    /**
     * Sentinel meaning "no column sorted" for sortColumn and "no field" for click routing:
     * onCellClick and onCellLongClick do nothing when they get -2, and getSymbolIntField returns
     * it when no product type can be read.
     */
    private static final int NO_SORT_COLUMN = -2;
    /**
     * Interval handed to gridState only when it is first created with more than
     * UPDATE_DELAY_ROW_THRESHOLD rows; for example 1500 rows get setIntervalMs(500), while 1024
     * rows keep the helper's own interval.
     */
    private static final long UPDATE_DELAY_MS = 500;
    private static final int UPDATE_DELAY_ROW_THRESHOLD = 1024;
    /**
     * Sleep between iterations of run(), so message 100 and a flush of queued row updates happen
     * roughly twice per second.
     */
    private static final int DELAY_MS = 500;

    /**
     * Current display rows; the list index is the table row. refreshQuotes replaces the whole
     * list, and rowIndexBySymbol must be rebuilt each time that happens or updates would land on
     * the wrong rows.
     */
    private ArrayList<StockItem> quotes;
    private ArrayList<FDCNewsItem> newsItems;
    /**
     * News items whose symbol equals some row's symbolId, rebuilt by filterNewsBySymbols from
     * newsItems on each refresh.
     */
    private ArrayList<FDCNewsItem> filteredNews;

    private GridDataSource dataSource;
    private GridActionListener actionListener;

    /**
     * Builds the function popup's entries by asking the data source for its alert items;
     * hasLongTouchAction checks a saved long-touch action against the same list.
     */
    private FunctionChange_PopupWindow.ItemProvider functionListProvider = new FunctionChange_PopupWindow.ItemProvider() {
        @Override
        public ArrayList<CategoryItem> queryItems(byte svcId, String symbol, int statusCustType) {
            return dataSource.getAlerts(svcId, symbol, statusCustType);
        }
    };

    /**
     * A popup choice opens the detail page of the chosen symbol on the page the popup reports.
     */
    private FunctionChange_PopupWindow.SelectListener functionActionListener = new FunctionChange_PopupWindow.SelectListener() {

        @Override
        public void onItemChosen(byte svcId, String symbol, int targetPage) {
            actionListener.openDetailPage(svcId, symbol, targetPage);
        }
    };

    /**
     * Gives GridSelectionHelper2 the row count and a "serviceId_symbolId" key per row, for example
     * serviceId 16 and symbolId "A1" give "16_A1". These keys must match the ones used in
     * rowIndexBySymbol and pendingUpdates; positions past the end or null rows yield null.
     */
    private GridSelectionHelper2.KeyProvider gridDataProvider = new GridSelectionHelper2.KeyProvider() {
        @Override
        public int count() {
            if (quotes == null) return 0;
            return quotes.size();
        }

        @Override
        public String itemAt(int position) {
            if (quotes == null) return null;
            if (position >= quotes.size()) return null;

            StockItem q = quotes.get(position);
            if (q == null) return null;

            String svcIdStr = Byte.toString(q.serviceId);
            return svcIdStr + "_" + q.symbolId;
        }
    };

    /**
     * Called by gridState for each visible position. The first time a row's key is not yet loaded
     * it registers the symbol, attaches fresh symbolInfo and extraInfo snapshots and queues a
     * repaint, then returns true; rows already loaded, positions out of range and a missing
     * requestQueue return false.
     */
    private GridSelectionHelper2.GridItemUpdater rowActivateListener =
        new GridSelectionHelper2.GridItemUpdater() {
            // Holds the row handled by the latest isVisible call; it is overwritten on every call
            // rather than kept per row.
            StockItem oOneSymbolMemberData = null;

            @Override
            public boolean isVisible(int position) {
                if (position < 0 || position >= quotes.size())
                    return false;
                if (null == requestQueue)
                    return false;

                oOneSymbolMemberData = quotes.get(position);
                String symbol = gridState.keyOf(oOneSymbolMemberData);

                if (false == gridState.isLoaded(symbol)) {
                    requestQueue.regSymbol(oOneSymbolMemberData.serviceId, oOneSymbolMemberData.symbolId);
                    oOneSymbolMemberData.resetCountdown();

                    oOneSymbolMemberData.setSymbolInfo(requestQueue.getData(oOneSymbolMemberData.serviceId, oOneSymbolMemberData.symbolId));
                    oOneSymbolMemberData.setExtraInfo(requestQueue.getMarketStatus(oOneSymbolMemberData.serviceId, oOneSymbolMemberData.symbolId));

                    // 設定目標價
                    if (true == hasTargetPrice) {
                        String strKeyword = String.format("", oOneSymbolMemberData.symbolId);
                        // Target-price lookup runs only when some key column has value 22; if a
                        // symbol list packet for service 16 is already available it goes through
                        // onSymbolListPacket, which maps the symbol, subscribes it and records its
                        // price.
                        SymbolListPacket oPack = requestQueue.getSymbolCategoryByKeyword((byte) 16, strKeyword);

                        if (oPack != null) {
                            onSymbolListPacket(oPack);
                        }
                    }

                    // Service 16 rows are flagged highlighted, which lets field 26 and 27 cells
                    // show values and makes unsubscribeAll also unregister service 17 for the same
                    // symbol.
                    if (oOneSymbolMemberData.serviceId == 16) {
                        oOneSymbolMemberData.highlighted = true;
                    }
                    // A null field list queues a plain repaint: refreshRowViews sees no field 1 in
                    // it, so the cells rebind without forceUpdate and without the fade flash.
                    synchronized (pendingUpdates) {
                        pendingUpdates.put(symbol, null);
                        return true;
                    }
                }

                return false;
            }
        };

    /**
     * Stores each non-null selection key in scrollPosition; null keys leave the previous value in
     * place.
     */
    private TextSizer.SelectionCallback scrollListener = new TextSizer.SelectionCallback() {
        @Override
        public void onSelectionChanged(Integer key) {
            if (key != null) {
                scrollPosition = key;
            }
        }
    };

    /**
     * Returns whatever list quotes points to at call time, so after refreshQuotes swaps the list,
     * later calls return the new one.
     */
    private QuoteListProvider quoteListProvider = new QuoteListProvider() {
        @Override
        public ArrayList<StockItem> getQuotes() {
            return quotes;
        }
    };

    /**
     * First copy made by refreshQuotes; it is assigned only while null, so it keeps the order from
     * the first load for the fragment's lifetime.
     */
    private ArrayList<StockItem> originalQuotes = null;
    private RowIconProvider parentCallback = null;
    /**
     * Set to 1 by the corner-header tap when J() has 9 entries (length minus one equals 8),
     * otherwise 0, and passed as the mode argument to several listener callbacks.
     */
    private int newsMode = 0;
    private Context context = null;
    private SharedPreferences prefs = null;
    private Thread refreshThread = null;
    /**
     * Loop flag for run(); onDataReady sets it and onQuoteDisconnected clears it, and the loop
     * also exits when interrupted during its sleep.
     */
    private boolean running = false;
    /**
     * Row key to changed field ids, or null for a plain repaint. The map object itself is the lock
     * around rowIndexBySymbol writes, so a flush never reads the index while it is being rebuilt
     * or re-keyed.
     */
    private volatile HashMap<String, ArrayList<Integer>> pendingUpdates = new HashMap<String, ArrayList<Integer>>();
    /**
     * Row key "serviceId_symbolId" to table row; rebuilt by refreshQuotes, re-keyed when a row
     * switches between services 122 and 16, and given alias keys by onSymbolListPacket that point
     * at existing rows.
     */
    private HashMap<String, Integer> rowIndexBySymbol = new HashMap<String, Integer>();
    /**
     * Keyed by symbol id plus "target_final_price", holding the price read from field 0 of that
     * symbol's snapshot; field 22 cells read it to compute their percentage.
     */
    private HashMap<String, Double> targetPrices = new HashMap<String, Double>();
    /**
     * Maps the packet's market string to the symbol id found for it; field 22 cells look it up by
     * the row's symbolId and show "-" when no entry exists.
     */
    private HashMap<String, String> symbolIdMap = new HashMap<String, String>();
    /**
     * Extra subscriptions made by onSymbolListPacket, each "serviceId_symbolId"; unsubscribeAll
     * splits each at the first underscore, unregisters it and then empties the list.
     */
    private ArrayList<String> subscribedKeys = new ArrayList<String>();
    private TableFixHeaders tableView = null;
    private BaseGridAdapter adapter = null;
    /**
     * Holders of the most recently created or rebound cells; each createCellView call overwrites
     * them, so they refer only to the last cell handled.
     */
    private SingleColumnHolder singleHolder = null;
    private DualColumnHolder dualHolder = null;
    private ItemViewHolder itemHolder = null;
    private FunctionChange_PopupWindow functionPopup = null;
    private ImageButton sortButton = null;
    /**
     * Empty-state image for sortButton, read in setupListeners; both -1 and 0 leave the button's
     * current image unchanged.
     */
    private int emptyIconRes = -1;
    private LinearLayout emptyView = null;
    private FunctionChange_PopupWindow functionChangePopup = null;
    private ScreenAdapter screenAdapter = null;
    /**
     * Defaults hold only until applyTheme; density becomes the scaled density, rowHeight becomes
     * density times 50 for the header row, and refreshQuotes sets columnWidth.
     */
    private float density = 150.0f;
    private int rowHeight = 45;
    /**
     * Despite the name this is also the data-row height returned by getHeight; refreshQuotes sets
     * it to density times 62 for the large-font adapter or times 40 otherwise, so density 2.0
     * gives 124 or 80 pixels.
     */
    private int columnWidth = 45;
    /**
     * Width given to header and title containers; binding the name of a service 21 or 22 row
     * raises it to scaleX(90) for later binds.
     */
    private int titleWidth = 58;
    private int textSize = 18;
    /**
     * Written by scrollListener and overwritten in bindItemHolder with the pixel width used to fit
     * the name text.
     */
    private Integer scrollPosition = null;
    private QuoteColumns columnDefs = null;
    private GridSelectionHelper2 gridState = null;
    /**
     * False until the first tap on a sortable header; that tap unsubscribes, refreshes and then
     * replays itself with this flag set, so the sort branch handles the same tap.
     */
    private boolean sortActive = false;
    /**
     * Scroll offset saved by cell taps; refreshQuotes scrolls back to it once and zeroes it, so a
     * refresh triggered by the tap keeps the user's place.
     */
    private int savedScrollX = 0;
    private int savedScrollY = 0;
    private boolean hasTargetPrice = false;
    private E_SortType sortType = E_SortType.SORTTYPE_DEFAULT;
    /**
     * Key-column index of the active sort or NO_SORT_COLUMN; refreshQuotes reloads it from the
     * data source's SortState so the sort survives a rebuild.
     */
    int sortColumn = NO_SORT_COLUMN;
    /**
     * Fresh copy of the rows made on each refresh; sortAndRefresh sorts this copy in place and
     * hands it to the listener, leaving quotes untouched.
     */
    private ArrayList<StockItem> sortedQuotes = null;
    private UnShakableProgressDialog progressDialog = null;
    /**
     * Scroll offset saved by header sort taps and applied once by refreshQuotes after the cell-tap
     * offset, so it wins when both are set.
     */
    int restoreScrollX = 0;
    int restoreScrollY = 0;
    /**
     * Number of corner-header taps since the last onDataReady; an odd count means the expanded
     * state, and bindHeaderHolder uses the same parity to restore the icon after rebinding.
     */
    private int clickCount = 0;
    /**
     * Captured when the corner header view is inflated; header clicks and bindHeaderHolder use it,
     * so they expect that view to have been created first.
     */
    private ImageView toggleIcon = null;

    /**
     * Handles the corner header (titleContainer) and the empty-state button (emptyImageButton);
     * any other view is only passed to the tracking helper.
     */
    View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            if (v.getId() == R.id.titleContainer) {
                clickCount++;

                DebugLog.error("RDLOG", "" + (tableView.J().length - 1));

                // Adds up the entries of the array J() returns into a horizontal scroll offset for
                // the expanded state.
                int scrollWidth = 0;

                for (int i = 0; i < tableView.J().length; i++) {
                    scrollWidth += tableView.J()[i];
                }

                // J() having 9 entries puts later callbacks in mode 1; any other length gives mode
                // 0.
                if (tableView.J().length - 1 == 8) {
                    newsMode = 1;
                } else {
                    newsMode = 0;
                }

                // When the data source hides the toggle, the tap is still counted but nothing
                // scrolls and no callback fires.
                if (true == dataSource.isToggleVisible()) {

                    int scrollDir;

                    // Odd taps scroll to the summed offset and report direction 5, even taps
                    // scroll back to x 0 and report 4; the first tap makes clickCount 1, so it
                    // expands.
                    if (clickCount % 2 == 1) {
                        toggleIcon.setImageResource(R.drawable.toggleExpanded);
                        tableView.scrollTo(scrollWidth, tableView.getActualScrollY());

                        scrollDir = 5;
                    } else {
                        toggleIcon.setImageResource(R.drawable.toggleCollapsed);
                        tableView.scrollTo(0, tableView.getActualScrollY());

                        scrollDir = 4;
                    }

                    actionListener.onColumnScroll(1, newsMode, -1, scrollDir, null);
                }
            } else if (v.getId() == R.id.emptyImageButton) {
                actionListener.onToggleClicked();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Attached to name-column views by bindItemHolder; row and column come from the view's tagRow
     * and tagColumn tags parsed through toString.
     */
    View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (view != null) {

                int nRow = Integer.parseInt(view.getTag(R.id.tagRow).toString());
                int nCol = Integer.parseInt(view.getTag(R.id.tagColumn).toString());
                int nField = NO_SORT_COLUMN;

                // Saving the scroll lets the next refreshQuotes return to the same place after
                // whatever the tap triggers.
                savedScrollX = tableView.getActualScrollX();
                savedScrollY = tableView.getActualScrollY();

                if (quotes == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                StockItem data_mem = quotes.get(nRow);

                // Fills a missing or empty row name from text field 47 of the snapshot so
                // listeners and order requests receive a name.
                if (null != data_mem.symbolInfo && (null == data_mem.name || data_mem.name.isEmpty())) {
                    data_mem.name = data_mem.symbolInfo.getText(47);
                }

                T_StockGridQuoteColumn col = null;

                // 只有左側名稱欄有對應的欄位定義
                if (nCol < 0) {
                    // The name column gets field -1, which reaches the default branch of the order
                    // switch; data columns keep col null and field -2 here, so onCellClick ignores
                    // them.
                    col = columnDefs.getDefaultColumn();
                    nField = -1;
                }

                // The selection callback runs before the click is routed, so the host sees the
                // selected row before any order or page request.
                actionListener.onQuoteSelected(0, newsMode, data_mem);
                onCellClick(nField, col, data_mem);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Same routing as cellClickListener for long presses, without the name backfill; it reports
     * the event consumed whenever the view and the row list exist.
     */
    View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v != null) {

                int nRow = Integer.parseInt(v.getTag(R.id.tagRow).toString());
                int nCol = Integer.parseInt(v.getTag(R.id.tagColumn).toString());
                int nField = NO_SORT_COLUMN;

                savedScrollX = tableView.getActualScrollX();
                savedScrollY = tableView.getActualScrollY();

                if (quotes == null) return false;

                StockItem data_mem = quotes.get(nRow);

                T_StockGridQuoteColumn col = null;

                if (nCol < 0) {
                    col = columnDefs.getDefaultColumn();
                    nField = -1;
                }

                onCellLongClick(nField, col, data_mem);

                return true;
            }
            return false;
        }
    };

    /**
     * Handler created with the no-argument constructor, so it runs on the looper of the thread
     * that built the fragment. Message 100 comes from the background loop and flushes queued rows;
     * message 101 comes from clearSymbolState and reports the row list to the listener.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    flushPendingUpdates();
                    break;
                case 101:
                    actionListener.onQuotesLoaded(quotes);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    // 取得商品類別欄位(50)，無法取得時回傳 -2
    private int getSymbolIntField(byte serviceId, String slStockNo) {
        // Result is the snapshot's field 50 truncated to int; it stays -2 when the symbol or queue
        // is null, the service id is -1, the snapshot is not ready or the field is absent.
        int nType = NO_SORT_COLUMN;

        if (null == slStockNo || null == requestQueue)
            return nType;

        SymbolQuote oType = null;

        if (-1 != serviceId)
            oType = requestQueue.getData(serviceId, slStockNo);

        if (null != oType && oType.isReady()) {
            if (oType.hasField(50)) {
                nType = (int) oType.getValue(50);
            }
        }

        return nType;
    }

    private void refreshQuotes() {

        // Drops the old list before fetching, so a null from the data source leaves quotes null
        // and the early return below applies.
        if (quotes != null) quotes = null;

        ArrayList<StockItem> quoteSorted = new ArrayList<StockItem>();

        // The data source must be attached here; onDataReady checks it before calling, but header
        // taps and sortAndRefresh call this directly.
        quotes = dataSource.getQuotes();

        if (newsItems != null)
            filterNewsBySymbols(newsItems, quotes);

        if (actionListener != null)
            actionListener.setQuotes(quotes);

        // 複製一份當作原始順序
        if (null != quotes) {
            for (StockItem _stockitem : quotes) {
                quoteSorted.add(_stockitem);
            }
        }

        if (null == originalQuotes)
            originalQuotes = quoteSorted;

        sortedQuotes = quoteSorted;

        // Restoring the saved column and type keeps the header indicator and comparator consistent
        // after a rebuild; with no saved state both return to their defaults.
        if (null != dataSource.getSortState()) {
            sortColumn = dataSource.getSortState().column;
            sortType = dataSource.getSortState().sortType;
        } else {
            sortColumn = NO_SORT_COLUMN;
            sortType = E_SortType.SORTTYPE_DEFAULT;
        }

        // With no rows list the method stops after updating the sort state, leaving the views,
        // gridState and adapter as they were.
        if (quotes == null) return;

        // The empty layout appears only when the data source is in empty-state mode and has zero
        // rows; an empty list outside that mode still shows the table.
        if (true == dataSource.isEmptyState() && 0 == quotes.size()) {
            emptyView.setVisibility(View.VISIBLE);

            if (-1 != emptyIconRes && emptyIconRes != 0)
                sortButton.setImageResource(emptyIconRes);

            tableView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            tableView.setVisibility(View.VISIBLE);
        }

        int nCount = quotes.size();

        // Rebuilt under the pendingUpdates lock because flushPendingUpdates holds that lock while
        // reading this map. Example: rows 16_A and 1_B give {"16_A":0, "1_B":1}; a key that
        // appears twice keeps the later row.
        synchronized (pendingUpdates) {
            rowIndexBySymbol.clear();

            for (int i = 0; i < nCount; i++) {
                StockItem _q = quotes.get(i);
                String strTempSymbol = _q.serviceId + "_" + _q.symbolId;
                rowIndexBySymbol.put(strTempSymbol, i);
            }
        }

        // Once any key column has value 22, hasTargetPrice becomes true; nothing in this class
        // resets it, so it stays true for later refreshes.
        for (int i = 0; i < columnDefs.getSecondaryKeyCount(); i++) {
            if (columnDefs.getKeyValue(i) == 22) {
                hasTargetPrice = true;
                break;
            }
        }

        // gridState is built once, so the row-count check for the longer interval only sees the
        // count at the first successful refresh.
        if (null == gridState) {
            gridState = new GridSelectionHelper2(0, gridDataProvider, rowActivateListener);

            if (nCount > UPDATE_DELAY_ROW_THRESHOLD) {
                gridState.setIntervalMs(UPDATE_DELAY_MS);
            }
        }

        // The selection helper is reset and restarted on every refresh so visibility is
        // re-evaluated against the new rows.
        gridState.reset();
        gridState.start();

        adapter = null;
        // The adapter choice also fixes columnWidth, which getHeight returns as the data-row
        // height for both adapters.
        if (dataSource.isLargeFont()) {
            columnWidth = (int) (density * 62.0f);
            adapter = new DualRowAdapter();
        } else {
            columnWidth = (int) (density * 40.0f);
            adapter = new SortableColumnAdapter();
        }
        tableView.setAdapter(adapter);

        // Cell-tap offset first, then header-tap offset, then restoreScrollToColumn; a later step
        // overrides an earlier one's horizontal position.
        if (savedScrollX != 0 || savedScrollY != 0) {
            tableView.scrollTo(savedScrollX, savedScrollY);
            savedScrollX = 0;
            savedScrollY = 0;
        }

        if (restoreScrollX != 0 || restoreScrollY != 0) {
            tableView.scrollTo(restoreScrollX, restoreScrollY);
            restoreScrollX = 0;
            restoreScrollY = 0;
        }

        restoreScrollToColumn();

        // Notifying first makes the table rebuild against the new adapter before queued rows are
        // repainted from pendingUpdates.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
            flushPendingUpdates();
        }
    }

    /**
     * Synchronized on the fragment, while pendingUpdates has its own lock. When a change arrives
     * for a row whose selected flag is set, that row's service 122 subscription is dropped first,
     * then the field ids are queued for the next flush.
     */
    private synchronized void applyPriceUpdate(byte seriesId, String slStockNo,
                                               ArrayList<Integer> vChangedField) {
        if (null == pendingUpdates) {
            return;
        }

        String strTempSymbol = seriesId + "_" + slStockNo;

        if (vChangedField.size() > 0) {

            Integer iTempPos = rowIndexBySymbol.get(strTempSymbol);

            if (iTempPos != null) {

                int nTempPos = iTempPos.intValue();

                if (null != quotes && nTempPos >= 0 && nTempPos < quotes.size()) {

                    StockItem oOneSymbolMemberData = quotes.get(nTempPos);

                    if (oOneSymbolMemberData.selected) {
                        clearSymbolState(oOneSymbolMemberData);
                    }
                }
            }
        }

        synchronized (pendingUpdates) {
            // An absent or null entry is replaced by the incoming list itself; an existing list
            // gets the new ids appended without removing duplicates, for example [0] plus [0, 5]
            // becomes [0, 0, 5].
            if (pendingUpdates.get(strTempSymbol) == null) {
                pendingUpdates.put(strTempSymbol, vChangedField);
            } else {
                ArrayList<Integer> vectorHistory = pendingUpdates.get(strTempSymbol);

                if (vectorHistory != null) {
                    vectorHistory.addAll(vChangedField);
                    pendingUpdates.put(strTempSymbol, vectorHistory);
                }
            }
        }

        // For symbols subscribed through onSymbolListPacket the stored target price is refreshed
        // from formatted field 0; a missing snapshot or "-" stores 0, which makes field 22 cells
        // show "-".
        if (subscribedKeys.contains(strTempSymbol)) {
            String tempTargetPricesHashkey = slStockNo + "target_final_price";

            String strFinalPrice = null;
            if (requestQueue.getData(seriesId, slStockNo) != null)
                strFinalPrice = requestQueue.getData(seriesId, slStockNo).getFormattedValue(0);
            double dFinalPrice = 0;

            if (strFinalPrice != null && !strFinalPrice.equals("-")) {
                dFinalPrice = NumberUtil.getSymbol(strFinalPrice);
            }
            if (targetPrices.get(tempTargetPricesHashkey) != null) {
                targetPrices.remove(tempTargetPricesHashkey);
                targetPrices.put(tempTargetPricesHashkey, dFinalPrice);
            } else {
                targetPrices.put(tempTargetPricesHashkey, dFinalPrice);
            }
        }
    }

    /**
     * Creates the filtered list on first use and clears it otherwise, so null inputs leave it
     * empty rather than null.
     */
    private void filterNewsBySymbols(ArrayList<FDCNewsItem> _news, ArrayList<StockItem> _quotes) {

        if (filteredNews == null) {
            filteredNews = new ArrayList<FDCNewsItem>();
        } else {
            filteredNews.clear();
        }

        if (_news == null || _quotes == null) return;

        // A news item is added once per matching row, so two rows with symbol "A" add the same
        // item twice.
        for (int i = 0; i < _news.size(); i++) {
            for (int j = 0; j < _quotes.size(); j++) {
                if (_news.get(i).getSymbol().equals(_quotes.get(j).symbolId)) {
                    filteredNews.add(_news.get(i));
                }
            }
        }
    }

    /**
     * Dismisses any earlier dialog first so at most one progress dialog is held in progressDialog.
     */
    private void showProgress(String message) {
        dismissProgress();
        progressDialog = UnShakableProgressDialog.show(getActivity(), null, "", message, false, true);
    }

    /**
     * Does nothing unless both rows and gridState exist, and in that case subscribedKeys is also
     * left as is.
     */
    private void unsubscribeAll() {

        if (quotes == null)
            return;

        if (gridState == null)
            return;

        String strSymbolKey;

        byte nSerialID;
        String strNO;

        for (StockItem q : quotes) {

            // Rows with service -15 are skipped because isVisible-driven registration never
            // applies to them in the other paths either.
            if (q.serviceId == -15) {
                continue;
            }

            strSymbolKey = Byte.toString(q.serviceId) + "_" + q.symbolId;

            // Only keys gridState marks as loaded were registered, so only those are unregistered;
            // highlighted rows also had a service 17 subscription dropped.
            if (true == gridState.isLoaded(strSymbolKey)) {
                requestQueue.unRegSymbol(q.serviceId, q.symbolId);

                if (q.highlighted) {
                    requestQueue.unRegSymbol((byte) 17, q.symbolId);
                }
            }
        }

        for (String strSymbol : subscribedKeys) {

            // Splits at the first underscore: "16_ABC" gives service Byte.parseByte("16") and
            // symbol "ABC"; a service part outside the byte range would make parseByte throw.
            String str1 = strSymbol.substring(0, strSymbol.indexOf("_"));
            String str2 = strSymbol.substring(strSymbol.indexOf("_") + 1,
                strSymbol.length());

            nSerialID = Byte.parseByte(str1);
            strNO = str2;
            requestQueue.unRegSymbol(nSerialID, strNO);
        }

        subscribedKeys.clear();

        if (null != gridState)
            gridState.reset();
    }

    /**
     * Runs only for a column definition and a field other than -2; the column's click destination
     * picks order entry, bulletin page 34 or overview page 0.
     */
    private void onCellClick(int field, T_StockGridQuoteColumn col, StockItem data_mem) {
        if (col != null && field != NO_SORT_COLUMN) {

            if (col.getClickGoto() == E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER) {

                BidAskPresenter oSymbolInfoHolder = new BidAskPresenter(data_mem.symbolInfo, data_mem.extraInfo);

                switch (field) {
                    // Field 0: futures with a nonzero field 83 use price source 83, others source
                    // 0, both on the sell side.
                    case 0:
                        if (true == oSymbolInfoHolder.isFutures() && 0 != data_mem.symbolInfo.getValue(83))
                            actionListener.placeOrderForRow(data_mem, 83, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        else
                            actionListener.placeOrderForRow(data_mem, 0, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        break;

                    case 5:
                        // Field 5 uses source 12 on the buy side, switching to source 999 when
                        // field 12 is above 99999999.
                        if (data_mem.symbolInfo.getValue(12) > 99999999.0D) {
                            actionListener.placeOrderForRow(data_mem, 999, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        } else {
                            actionListener.placeOrderForRow(data_mem, 12, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        }
                        break;

                    case 6:
                        // Field 6 uses source 14 on the sell side, switching to source 999 on the
                        // buy side when field 14 is below -999999999.
                        if (data_mem.symbolInfo.getValue(14) < -999999999.0D) {
                            actionListener.placeOrderForRow(data_mem, 999, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        } else {
                            actionListener.placeOrderForRow(data_mem, 14, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        }
                        break;

                    case 26:
                    case 27:
                        int tmpStatus = 0;
                        if (true == oSymbolInfoHolder.isFutures() && 0 != data_mem.symbolInfo.getValue(83))
                            tmpStatus = 83;

                        // Product type read from field 50, or -2 when unavailable; option types
                        // skip direct ordering and open the chart.
                        int nPrdType = getSymbolIntField(data_mem.serviceId, data_mem.symbolId);

                        // 非選擇權才直接下單
                        if (!SymbolColors.isOptionType(nPrdType)) {
                            // Non-option rows of service 122 order on 122 and service 16 rows
                            // order on service 17, both with account "1" and returning before the
                            // chart call; other services fall through to the chart.
                            if (data_mem.serviceId == 122) {
                                actionListener.placeOrder((byte) 122, data_mem.symbolId,
                                    data_mem.name, tmpStatus, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL, "1");
                                return;
                            }
                            if (data_mem.serviceId == 16) {
                                actionListener.placeOrder((byte) 17, data_mem.symbolId,
                                    data_mem.name, tmpStatus, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL, "1");
                                return;
                            }
                        }

                        actionListener.openChart(data_mem.symbolId, data_mem.name);
                        break;

                    default:
                        // Any other field places an order with no side, using source 83 for
                        // futures with a nonzero field 83 and 0 otherwise.
                        if (true == oSymbolInfoHolder.isFutures() && 0 != data_mem.symbolInfo.getValue(83))
                            actionListener.placeOrderForRow(data_mem, 83, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
                        else
                            actionListener.placeOrderForRow(data_mem, 0, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_NONE);
                        break;
                }

            } else if (col.getClickGoto() == E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo) {
                actionListener.openDetailPage(data_mem.serviceId, data_mem.symbolId, 34);
            } else if (col.getClickGoto() == E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW) {
                actionListener.openDetailPage(data_mem.serviceId, data_mem.symbolId, 0);
            }
        }
    }

    /**
     * Mirrors onCellClick for long presses with different defaults: field 0 and unlisted fields go
     * to the sell side, and fields 26 and 27 use source 72 unless a futures row has a nonzero
     * field 83.
     */
    private void onCellLongClick(int field, T_StockGridQuoteColumn col, StockItem data_mem) {
        if (col != null && field != NO_SORT_COLUMN) {

            if (col.getLongClickGoto() == E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ORDER) {
                BidAskPresenter oSymbolInfoHolder = new BidAskPresenter(data_mem.symbolInfo, data_mem.extraInfo);

                switch (field) {
                    case 0:

                        int tmpStatus = 0;
                        if (true == oSymbolInfoHolder.isFutures() && 0 != data_mem.symbolInfo.getValue(83))
                            tmpStatus = 83;

                        actionListener
                            .placeOrderForRow(
                                data_mem,
                                tmpStatus,
                                E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        break;

                    case 5:
                        if (data_mem.symbolInfo.getValue(12) > 99999999.0D) {
                            actionListener.placeOrderForRow(data_mem, 999, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        } else {
                            actionListener.placeOrderForRow(data_mem, 12, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        }
                        break;

                    case 6:
                        if (data_mem.symbolInfo.getValue(14) < -999999999.0D) {
                            actionListener.placeOrderForRow(data_mem, 999, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY);
                        } else {
                            actionListener.placeOrderForRow(data_mem, 14, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        }
                        break;

                    case 26:
                    case 27:

                        int tmpStatus2 = 72;
                        if (true == oSymbolInfoHolder.isFutures() && 0 != data_mem.symbolInfo.getValue(83))
                            tmpStatus2 = 83;

                        actionListener.placeOrderForRow(data_mem, tmpStatus2, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);

                        break;

                    default:
                        if (true == oSymbolInfoHolder.isFutures() && 0 != data_mem.symbolInfo.getValue(83))
                            actionListener.placeOrderForRow(data_mem, 83, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        else
                            actionListener.placeOrderForRow(data_mem, 0, E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL);
                        break;
                }
            } else if (col.getLongClickGoto() == E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW_BulletinInfo) {
                actionListener.openDetailPage(data_mem.serviceId, data_mem.symbolId, 34);
            } else if (col.getLongClickGoto() == E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW) {
                actionListener.openDetailPage(data_mem.serviceId, data_mem.symbolId, 0);
            } else if (col.getLongClickGoto() == E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_LONG_CLICK_SETTING) {
                // 是否設定過動作，有就直接拉出詳細頁，沒有才拉設定頁
                if (prefs.getBoolean("KEY_LONG_TOUCH_BEEN", false)) {
                    int wType = prefs
                        .getInt("KEY_LONG_TOUCH_ACTION", -1);

                    // 判斷之前設定過的功能是否仍可用
                    if (hasLongTouchAction(data_mem.serviceId, data_mem.symbolId, wType)) {
                        actionListener.openDetailPage(data_mem.serviceId, data_mem.symbolId, wType);
                        return;
                    }
                }

                // The popup is refreshed with this row's symbol, name and product type before
                // being centred over the table.
                functionChangePopup.setMode(FunctionChange_PopupWindow.ACTMODE.ACTION);

                functionChangePopup.update(data_mem.serviceId, data_mem.symbolId, data_mem.name,
                    getSymbolIntField(data_mem.serviceId, data_mem.symbolId));

                functionChangePopup.showAtLocation(tableView, Gravity.CENTER, 0, 0);
            } else if (col.getLongClickGoto() == E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_ADD_PORTFOLIO) {
                actionListener.addToPortfolio(data_mem.serviceId, data_mem.symbolId, data_mem.name);
            }
        }
    }

    /**
     * Called from the background loop rather than the main thread. Full rows that are selected are
     * cleared and queued for repaint; other rows consume a countdown tick, and when one fires a
     * selected row switches between services 122 and 16.
     */
    private void pollQuotes() {
        if (quotes == null) return;

        String strSymbolKey;

        for (StockItem q : quotes) {

            if (q.isFull()) {
                if (q.selected) {

                    clearSymbolState(q);

                    strSymbolKey = q.serviceId + "_" + q.symbolId;
                    synchronized (pendingUpdates) {
                        pendingUpdates.put(strSymbolKey, null);
                    }
                }
                continue;
            }

            if (true == q.tryConsume()) {
                if (q.serviceId == 122 && true == q.selected) {
                    DebugLog.error("RDLog", "\u5617\u8a66\u8208\u6ac3\u8f49\u4e0a\u5e02\u6ac3");
                    // After promotion the row is already selected under service 16, so the next
                    // fired tick takes the demotion branch instead.
                    promoteToType16(q);
                    continue;
                }
                if (q.serviceId == 16 && true == q.selected) {
                    DebugLog.error("RDLog", "");
                    demoteToBaseType(q);
                }
            }
        }
    }

    /**
     * Scrolls so the data source's chosen column starts at the left edge by summing the widths
     * before it: scrollColumn 2 with widths 100 and 120 scrolls to x 220. Column 0, no columns or
     * an out-of-range column leave the scroll alone.
     */
    private void restoreScrollToColumn() {

        int scrollColumn = dataSource.getScrollColumn();

        if (adapter.getColumnCount() > 0 && scrollColumn != 0) {
            int width = 0;

            if (scrollColumn >= adapter.getColumnCount()) {
                return;
            }

            for (int i = 0; i < scrollColumn; i++) {
                width += adapter.getWidth(i);
            }

            tableView.scrollTo(width, tableView.getActualScrollY());
        }
    }

    /**
     * The listener raises the view's alpha to 1 when the 500 ms fade starts and sets it back to 0
     * at the end, so the container shows only during the flash.
     */
    private void fadeOutView(View m_v) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500L);
        animation.setAnimationListener(new FadeOutListener(m_v));
        m_v.startAnimation(animation);
    }

    /**
     * Switches a row from its current service back to 122: unregisters the old key if loaded,
     * removes it from the loaded set, clears selected and moves the row index, for example "16_A"
     * at row 3 becomes "122_A" at row 3. Rows without an index are left unchanged.
     */
    private void demoteToBaseType(StockItem m_oOneSymbolMemberData) {
        String oldKey = gridState.keyOf(m_oOneSymbolMemberData);
        Integer iTempPos = rowIndexBySymbol.get(oldKey);

        if (iTempPos == null)
            return;

        if (gridState.isLoaded(oldKey)) {
            requestQueue.unRegSymbol(m_oOneSymbolMemberData.serviceId, m_oOneSymbolMemberData.symbolId);
            gridState.getLoaded().remove(oldKey);
        }

        m_oOneSymbolMemberData.serviceId = (byte) 122;
        m_oOneSymbolMemberData.selected = false;

        synchronized (pendingUpdates) {
            rowIndexBySymbol.remove(oldKey);
            String newKey = m_oOneSymbolMemberData.serviceId + "_" + m_oOneSymbolMemberData.symbolId;
            rowIndexBySymbol.put(newKey, iTempPos);
        }
    }

    /**
     * Always builds the service 122 key regardless of the row's current service, drops that
     * subscription if loaded, clears the selected flag and posts message 101 so onQuotesLoaded
     * runs on the handler's thread.
     */
    private void clearSymbolState(StockItem oOneSymbolMemberData) {
        String tempSymbol = Byte.toString((byte) 122) + "_" + oOneSymbolMemberData.symbolId;

        if (gridState.isLoaded(tempSymbol)) {
            requestQueue.unRegSymbol((byte) 122, oOneSymbolMemberData.symbolId);

            gridState.getLoaded().remove(tempSymbol);
        }

        oOneSymbolMemberData.selected = false;

        Message msg = new Message();
        msg.what = 101;
        messageHandler.sendMessage(msg);
    }

    /**
     * Moves a row's key to service 16, registers it if not loaded and attaches fresh snapshots;
     * the service 122 subscription stays registered here and is dropped later by clearSymbolState.
     */
    private void promoteToType16(StockItem m_oOneSymbolMemberData) {
        String oldKey = gridState.keyOf(m_oOneSymbolMemberData);

        Integer iTempPos = rowIndexBySymbol.get(oldKey);

        if (iTempPos == null) return;

        m_oOneSymbolMemberData.serviceId = (byte) 16;
        m_oOneSymbolMemberData.selected = true;

        String newKey = gridState.keyOf(m_oOneSymbolMemberData);
        synchronized (pendingUpdates) {
            rowIndexBySymbol.remove(oldKey);
            rowIndexBySymbol.put(newKey, iTempPos);
        }
        if (!gridState.isLoaded(newKey)) {
            requestQueue.regSymbol(m_oOneSymbolMemberData.serviceId, m_oOneSymbolMemberData.symbolId);
            m_oOneSymbolMemberData.resetCountdown();
            m_oOneSymbolMemberData.setSymbolInfo(requestQueue.getData(m_oOneSymbolMemberData.serviceId,
                m_oOneSymbolMemberData.symbolId));
            m_oOneSymbolMemberData.setExtraInfo(requestQueue.getMarketStatus(m_oOneSymbolMemberData.serviceId,
                m_oOneSymbolMemberData.symbolId));
            gridState.getLoaded().add(newKey);
        }
    }

    /**
     * Repaints one row in place without notifying the adapter; flushPendingUpdates passes -1 for
     * keys it cannot place, and indices below p() are skipped.
     */
    private void refreshRowViews(int row, ArrayList<Integer> vChangedField) {

        if (row < tableView.p()) return;

        List<View> views = tableView.H(row);

        if (views == null)
            return;

        boolean bSetLonely = false;

        // A change containing field id 1 becomes forceUpdate, which lets the adapters flash the
        // cell when the data source reports it is refreshing.
        if (vChangedField != null && true == vChangedField.contains(1)) {
            bSetLonely = true;
        }

        for (View v : views) {
            if (v != null) {
                // Each data view carries its column in tagColumn and its holder as the plain tag,
                // which is what bindCell expects as its data argument.
                int col = Integer.parseInt(v.getTag(R.id.tagColumn).toString());
                adapter.bindCell(row, col, v, v.getTag(), bSetLonely);
            }
        }

        // The name column (column -1) is rebound separately through its ItemViewHolder, with the
        // bar bound by bindItemHolder and again by bindItemHolderAt.
        View view = tableView.I(row, -1);
        itemHolder = (ItemViewHolder) view.getTag();
        adapter.bindItemHolder(row, view, itemHolder);
        adapter.bindItemHolderAt(row, (ItemViewHolder) view.getTag());
    }

    private boolean hasLongTouchAction(byte serviceId, String symbolId, int action) {
        // Linear search over the same items the popup shows; a null or empty list means the saved
        // action is treated as unavailable.
        ArrayList<CategoryItem> items = dataSource.getAlerts(serviceId, symbolId, getSymbolIntField(serviceId, symbolId));
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).functionId == action) {
                    return true;
                }
            }
        }
        return false;
    }

    // 倒數六字前換行
    private boolean breakBeforeLastSix(StringBuffer targetBuffer) {
        // "ABCDEFGH" (8 characters) becomes "AB\nCDEFGH"; exactly six characters get the break at
        // position 0, and shorter text is left alone.
        if (targetBuffer.length() >= 6) {
            targetBuffer.insert(targetBuffer.length() - 6, "\n");
            return true;
        }
        return false;
    }

    // 分號前六字換行
    private boolean breakBeforeSemicolon(StringBuffer targetBuffer) {
        // With the semicolon at index 8, "ABCDEFGH;X" becomes "AB\nCDEFGH;X"; a semicolon before
        // index 6 or none at all leaves the text unchanged.
        int nFormerSemicolon = targetBuffer.indexOf(";");
        if (nFormerSemicolon >= 6) {
            targetBuffer.insert(nFormerSemicolon - 6, "\n");
            return true;
        }
        return false;
    }

    /**
     * Level 4 uses the CJK wrap test, other levels the default test; a name that needs wrapping is
     * split at its midpoint, so "ABCDEF" becomes "ABC\nDEF", and the return tells whether a break
     * was added.
     */
    private boolean needsLineBreakCJK(int level, StringBuffer symbolNameTemp) {
        boolean needBreakName = true;

        if (4 == level ? TextSizer.needsWrapCjk(symbolNameTemp.toString())
            : TextSizer.needsWrapDefault(symbolNameTemp.toString())) {
            symbolNameTemp.insert(symbolNameTemp.length() / 2, "\n");
        } else {
            needBreakName = false;
        }

        return needBreakName;
    }

    // 長名稱從中間換行，否則在第一個數字前換行；只有中間換行時回傳 true
    private boolean breakBeforeDigit(StringBuffer targetBuffer) {
        if (targetBuffer.length() < 2) {
            DebugLog.info("RDTest", "symbolnameTemp<2");
        } else {
            // Eleven or more characters split at the midpoint and return true; shorter names break
            // before the first digit, so "ABC12" becomes "ABC\n12".
            if (targetBuffer.length() >= 11) {
                targetBuffer.insert(targetBuffer.length() / 2, "\n");
                return true;
            }

            int nFormerDigit = -1;

            Matcher m = Pattern.compile("[0-9]").matcher(targetBuffer);

            if (m.find())
                nFormerDigit = m.start();

            // Without a digit the break goes four from the end when length minus two is at least 7
            // (length 9 breaks at 5), else two from the end (length 6 breaks at 4).
            if (-1 == nFormerDigit) {
                if (targetBuffer.length() - 2 >= 7) {
                    nFormerDigit = targetBuffer.length() - 4;
                } else {
                    nFormerDigit = targetBuffer.length() - 2;
                }
            }

            targetBuffer.insert(nFormerDigit, "\n");
        }
        return false;
    }

    // 中間換行
    private boolean breakAtMiddle(StringBuffer targetBuffer) {
        // Seven or more characters split at the midpoint, so "ABCDEFG" becomes "ABC\nDEFG";
        // shorter text is unchanged.
        if (targetBuffer.length() >= 7) {
            targetBuffer.insert(targetBuffer.length() / 2, "\n");
            return true;
        }
        return false;
    }

    /**
     * Fifteen or more characters split at the midpoint; otherwise a semicolon at index 7 or later
     * breaks two characters before it ("ABCDEFGH;IJ" breaks at 6), one at exactly 6 breaks at 6,
     * and an earlier or missing semicolon adds nothing.
     */
    private boolean breakNearSemicolon(StringBuffer targetBuffer) {
        int breakPoint = targetBuffer.indexOf(";");

        if (targetBuffer.length() >= 15) {
            breakPoint = targetBuffer.length() / 2;
        } else if (breakPoint >= 7) {
            breakPoint -= 2;
        } else if (breakPoint < 6) {
            return false;
        }

        targetBuffer.insert(breakPoint, "\n");
        return true;
    }

    private void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public void onSymbolsChanged(byte nSerialID, String slStockNums, ArrayList<Integer> vFieldsID) {
        applyPriceUpdate(nSerialID, slStockNums, vFieldsID);

        if (actionListener != null)
            actionListener.onPriceUpdate(nSerialID, slStockNums, vFieldsID);
    }

    public QuoteListProvider getQuoteListProvider() {
        return quoteListProvider;
    }

    /**
     * Must run on the thread that owns the views; it is reached from message 100, refreshQuotes,
     * onStart and onNewsList. The lock is held for every rebind, so price callbacks wait during a
     * flush, and each processed entry is removed through the iterator. With no rows list the queue
     * is kept for later.
     */
    public void flushPendingUpdates() {

        if (quotes == null) return;

        synchronized (pendingUpdates) {
            Iterator<Map.Entry<String, ArrayList<Integer>>> iter = pendingUpdates.entrySet().iterator();

            while (iter.hasNext()) {
                String strSymbolKey = iter.next().getKey();

                ArrayList<Integer> vChangedField = pendingUpdates.get(strSymbolKey);

                int nPosition = -1;

                // Keys with no row, such as ones removed by a re-key, pass -1 and are dropped
                // after refreshRowViews declines them.
                Integer iSymbolPos = rowIndexBySymbol.get(strSymbolKey);

                if (iSymbolPos != null) nPosition = iSymbolPos;

                refreshRowViews(nPosition, vChangedField);

                iter.remove();
            }
        }
    }

    /**
     * Clears both the local sort state and the copies cached by the listener, so the next
     * refreshQuotes finds no saved SortState.
     */
    public void resetSort() {
        sortColumn = NO_SORT_COLUMN;

        sortType = E_SortType.SORTTYPE_DEFAULT;

        sortedQuotes = null;

        // 清掉Activity上的快取資料
        actionListener.setSortedQuotes(null);
        actionListener.setSortState(null);
    }

    @Override
    public void onSymbolListPacket(SymbolListPacket oPack) {

        if (null != oPack && null != oPack.symbols) {

            Iterator<SymbolObj> iter1 = oPack.symbols.iterator();

            // 只處理第一筆結果
            if (iter1.hasNext()) {
                SymbolObj oTemp = iter1.next();

                String oMarket = oPack.market
                    .replace("", "");

                symbolIdMap.put(oMarket, oTemp.getSymbolId());

                String strTempSymbolLevel2 = oTemp.getServiceId() + "_"
                    + oTemp.getSymbolId();

                // The key check keeps one registration per symbol even when several rows lead to
                // the same packet.
                if (!subscribedKeys.contains(strTempSymbolLevel2)) {
                    subscribedKeys.add(strTempSymbolLevel2);
                    requestQueue.regSymbol(oTemp.getServiceId(), oTemp.getSymbolId());
                }

                String tempTargetPricesHashkey = oTemp.getSymbolId()
                    + "target_final_price";

                double dFinalPrice = requestQueue.getData(oTemp.getServiceId(), oTemp.getSymbolId()).getRoundedValue(0);

                if (targetPrices
                    .get(tempTargetPricesHashkey) == null) {
                    targetPrices.remove(tempTargetPricesHashkey);
                }

                targetPrices.put(tempTargetPricesHashkey, dFinalPrice);

                String tempMarketKey = oTemp.getServiceId()
                    + "_" + oMarket;

                String tempSymbolKey = oTemp.getServiceId()
                    + "_" + oTemp.getSymbolId();

                // If a row is keyed by the market string and no row yet has the packet's symbol
                // key, that key is pointed at the same row, so updates for the subscribed symbol
                // repaint it: with service 16, market "M" at row 4 and symbol "S", "16_S" maps to
                // 4.
                Integer iTempPos = rowIndexBySymbol.get(tempMarketKey);

                if (iTempPos != null
                    && rowIndexBySymbol.get(tempSymbolKey) == null) {
                    synchronized (pendingUpdates) {
                        rowIndexBySymbol.put(tempSymbolKey,
                            iTempPos);
                    }
                    return;
                }
            }
            return;
        } else {
            DebugLog.error("RDLOG", "");
        }
    }

    @Override
    public void onDataReset() {

        unsubscribeAll();

        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSymbolsUpdated(byte seriesId, String slStockNo,
                              ArrayList<Integer> vChangedField) {
        applyPriceUpdate(seriesId, slStockNo, vChangedField);

        if (actionListener != null) actionListener.onPriceUpdate(seriesId, slStockNo, vChangedField);
    }

    @Override
    protected void onDataReady() {
        if (dataSource == null) return;

        if (dataSource != null)
            columnDefs = dataSource.getColumnDefs();

        clickCount = 0;

        running = true;

        sortActive = false;

        refreshQuotes();

        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        refreshThread = new Thread(this);

        refreshThread.start();

        actionListener.refreshData();
    }

    @Override
    protected void onQuoteDisconnected() {

        tableView.N();

        running = false;

        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        synchronized (pendingUpdates) {
            pendingUpdates.clear();
        }

        targetPrices.clear();
        symbolIdMap.clear();

        unsubscribeAll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentStockGridQuote;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        tableView = (TableFixHeaders) root.findViewById(R.id.tableFixHeaders);
        tableView.G(this);

        context = getActivity();

        sortButton = (ImageButton) root.findViewById(R.id.emptyImageButton);
        sortButton.setOnClickListener(headerClickListener);

        emptyView = (LinearLayout) root.findViewById(R.id.emptyLayout);
        if (null != dataSource && !dataSource.isEmptyAllowed())
            emptyView.setVisibility(View.GONE);

        if (null != dataSource)
            columnDefs = dataSource.getColumnDefs();

        prefs = getActivity().getSharedPreferences("TheAppInfo", 0);

        functionChangePopup = new FunctionChange_PopupWindow(context, functionActionListener, functionListProvider, false);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
        if (dataSource != null) {
            emptyIconRes = dataSource.getEmptyIcon();
        }
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter resizer) {
        screenAdapter = resizer;

        if (null != resizer) {
            density = resizer.getScaledDensity();
            rowHeight = (int) (density * 50.0f);

            textSize = screenAdapter.scaleFontSize(12.0);

            screenAdapter.adaptView(sortButton);
        }
    }

    @Override
    public void onIndexSelected(int direction) {
        actionListener.onColumnPage(direction);
    }

    @Override
    public void onNewsList(List<FDCNewsItem> items) {
        adapter.notifyDataSetChanged();
        flushPendingUpdates();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        Fragment parp = parent != null ? parent.getParentFragment() : null;

        if (parent instanceof GridDataSource)
            dataSource = (GridDataSource) parent;

        if (parent instanceof GridActionListener)
            actionListener = (GridActionListener) parent;

        if (parp instanceof RowIconProvider)
            parentCallback = (RowIconProvider) parp;

        if (activity instanceof GridDataSource)
            dataSource = (GridDataSource) activity;

        if (activity instanceof GridActionListener)
            actionListener = (GridActionListener) activity;

        if (activity instanceof RowIconProvider)
            parentCallback = (RowIconProvider) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.dataSource = null;
        this.actionListener = null;
        this.parentCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        flushPendingUpdates();
    }

    @Override
    public void run() {

        while (running) {

            final Message msg = new Message();
            msg.what = 100;

            messageHandler.sendMessage(msg);

            try {

                if (dataSource != null && dataSource.isRealtime())
                    pollQuotes();
                if (running) Thread.sleep(DELAY_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    @Override
    public void onSymbolRemoved(byte svcId, String symbol) {
        if (actionListener != null)
            actionListener.onUnsubscribe(svcId, symbol);
    }

    /**
     * Cell views for DualRowAdapter, adding the second stacked field's text and icon; bindCell
     * checks the exact class name, so this holder is never bound as a single cell.
     */
    private class DualColumnHolder extends SingleColumnHolder {
        TextView secondTextView;
        ImageView secondIconView;
    }

    /**
     * Cell views and position for SortableColumnAdapter; row and column decide whether a recycled
     * view can be rebound as is.
     */
    private class SingleColumnHolder {
        LinearLayout container;
        TextView textView;
        ImageView iconView;
        int row;
        int column;
    }

    /**
     * Sort state cycled by header taps; value is what the header indicator shows, and the
     * indicator is hidden when value is empty.
     */
    public enum E_SortType {
        SORTTYPE_ASCENDING(""), SORTTYPE_DESCENDING(""), SORTTYPE_DEFAULT("");

        public final String value;

        private E_SortType(String init_value) {
            value = init_value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Supplies a per-row icon index: 0 clears the icon, 1 to 9 pick rowIcon1 to rowIcon9, anything
     * else picks rowIconOther, and display mode 4 passes it to ViewStyles.setLevelBackground.
     */
    public interface RowIconProvider {
        int getRowIconIndex(StockItem sqQuote);
    }

    private class ItemViewHolder {
        LinearLayout container;
        TextView textView;
        ThreeBarView threeBarView;
        int row;
        int column;
        ImageView iconView;
    }

    /**
     * Host callbacks for taps, orders, page requests, sort state and price updates; every call
     * site here expects actionListener to be set by onAttach.
     */
    public interface GridActionListener {
        void onPriceUpdate(byte svcId, String symbol, ArrayList<Integer> dirtyFields);

        void onToggleClicked();

        void onQuoteSelected(int type, int mode, StockItem quote);

        void onQuoteCellTapped(int type, int mode, int column, StockItem quote);

        void onSortRequested(int type, int mode, int column, int order, StockItem quote);

        void onColumnScroll(int type, int mode, int column, int order, StockItem quote);

        void onFlagClicked(int type, int mode, StockItem quote);

        void onTradeRow(int type, int mode, int column, StockItem quote);

        void placeOrder(byte svcId, String symbol, String name, int priceSource, E_StockGridQuoteColumnBSType buySellType, String accountId);

        void placeOrderForRow(StockItem quote, int priceSource, E_StockGridQuoteColumnBSType buySellType);

        void onQuotesLoaded(ArrayList<StockItem> quotes);

        void setSortedQuotes(ArrayList<StockItem> sortedQuotes);

        void openDetailPage(byte svcId, String symbol, int targetPage);

        void openChart(String symbol, String name);

        void setQuotes(ArrayList<StockItem> quotes);

        void onColumnPage(int direction);

        void refreshData();

        void addToPortfolio(byte svcId, String symbol, String name);

        void setSortState(SortState state);

        void onUnsubscribe(byte svcId, String symbol);
    }

    /**
     * Host-side source of rows, display flags, column definitions and saved sort state;
     * refreshQuotes and the binders query it on each pass rather than caching results.
     */
    public interface GridDataSource {
        boolean isEmptyAllowed();

        ArrayList<StockItem> getQuotes();

        boolean isRealtime();

        boolean isHighlighted();

        boolean isLargeFont();

        boolean isRefreshing();

        ArrayList<CategoryItem> getAlerts(byte svcId, String symbol, int statusCustType);

        SortState getSortState();

        int getDisplayMode();

        int getScrollColumn();

        boolean isToggleVisible();

        boolean isBarVisible();

        QuoteColumns getColumnDefs();

        int getEmptyIcon();

        boolean isEmptyState();
    }

    public interface QuoteListProvider {
        ArrayList<StockItem> getQuotes();
    }

    /**
     * Shared table adapter: the corner (-1, -1), column titles (row -1), name column (column -1)
     * and data cells each get their own view path, while column titles and data cells are supplied
     * by the two subclasses.
     */
    protected abstract class BaseGridAdapter extends BaseTableAdapter {

        /**
         * Sizes the corner to titleWidth by rowHeight, shows the default column's name and
         * restores the toggle icon from clickCount parity so a rebind keeps the expanded or
         * collapsed look.
         */
        private void bindHeaderHolder(HeaderHolder holder) {
            LinearLayout container = holder.container;
            TextView text = holder.titleView;

            container.setLayoutParams(new LinearLayout.LayoutParams(titleWidth,
                rowHeight));
            text.setText(columnDefs.getDefaultColumn().getName());

            screenAdapter.adaptView(toggleIcon);

            if (true == dataSource.isToggleVisible()) {
                if (clickCount % 2 == 1) {
                    toggleIcon.setImageResource(R.drawable.toggleExpanded);
                } else {
                    toggleIcon.setImageResource(R.drawable.toggleCollapsed);
                }
            }
        }

        @Override
        public int getRowCount() {
            if (quotes == null) return 0;
            return quotes.size();
        }

        @Override
        public View getView(int row, int column, View pConvertView,
                            ViewGroup pParent) {
            if (getItemViewType(row, column) == 0 && -1 == column) {
                return createHeaderView(row, column, pConvertView, pParent);
            }

            if (getItemViewType(row, column) == 0 && -1 < column) {
                return createTitleView(row, column, pConvertView, pParent);
            }

            if (1 == getItemViewType(row, column)) {
                return createItemView(row, column, pConvertView, pParent);
            }

            return createCellView(row, column, pConvertView, pParent);
        }

        // 0: 標題列, 1: 左側名稱欄, 2: 資料格
        @Override
        public int getItemViewType(int row, int column) {
            return -1 == row ? 0 : -1 == column ? 1 : 2;
        }

        protected abstract View createTitleView(int row, int column,
                                                View convertView, ViewGroup parent);

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        protected abstract View createCellView(int row, int column,
                                               View convertView, ViewGroup parent);

        protected View createHeaderView(int row, int column, View pConvertView,
                                        ViewGroup pParent) {

            HeaderHolder holder = null;

            boolean needCreate = true;
            if (pConvertView != null) {
                CellPosition pos = (CellPosition) pConvertView.getTag();
                if (pos.column == column && pos.row == row) {
                    holder = (HeaderHolder) pConvertView.getTag();
                    needCreate = false;
                }
            }

            if (needCreate) {
                holder = new HeaderHolder();

                pConvertView = LayoutInflater.from(context).inflate(
                    R.layout.gridHeaderCorner, pParent, false);

                holder.container = (LinearLayout) pConvertView
                    .findViewById(R.id.titleContainer);
                holder.titleView = (TextView) pConvertView
                    .findViewById(R.id.firstText);
                toggleIcon = (ImageView) pConvertView
                    .findViewById(R.id.toggleImage);

                // The toggle icon's visibility is set only on inflation, so a later change of
                // isToggleVisible shows up only on newly created corner views.
                if (false == dataSource.isToggleVisible()) {
                    toggleIcon.setVisibility(View.GONE);
                } else {
                    toggleIcon.setVisibility(View.VISIBLE);
                }

                holder.container.setOnClickListener(headerClickListener);

                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textSize);

                holder.row = row;
                holder.column = column;
                pConvertView.setTag(holder);
            }

            if (holder != null) {
                bindHeaderHolder(holder);
            }
            return pConvertView;
        }

        protected View createItemView(int row, int column, View pConvertView,
                                      ViewGroup pParent) {
            if (pConvertView == null) {
                itemHolder = new ItemViewHolder();
            } else {
                itemHolder = (ItemViewHolder) pConvertView.getTag();
                if (Build.VERSION.RELEASE.compareTo("3") < 0
                    || (itemHolder.row == row && itemHolder.column == column)) {
                    bindItemHolder(row, pConvertView, itemHolder);
                    bindItemHolderAt(row, itemHolder);
                    return pConvertView;
                }
            }

            pConvertView = LayoutInflater.from(context).inflate(
                R.layout.gridRowTitle, pParent, false);

            itemHolder.container = (LinearLayout) pConvertView
                .findViewById(R.id.itemLayout);

            itemHolder.textView = (TextView) pConvertView
                .findViewById(R.id.itemText);

            itemHolder.iconView = (ImageView) pConvertView
                .findViewById(R.id.firstImage);

            itemHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize);

            itemHolder.threeBarView = (ThreeBarView) pConvertView
                .findViewById(R.id.threeBar);

            itemHolder.row = row;
            itemHolder.column = column;

            pConvertView.setTag(itemHolder);

            bindItemHolder(row, pConvertView, itemHolder);
            bindItemHolderAt(row, itemHolder);

            return pConvertView;
        }

        protected void bindThreeBar(StockItem data_mem, ThreeBarView q) {

            if (null != dataSource && dataSource.isBarVisible()) {
                q.setVisibility(View.VISIBLE);
                if (!QuoteManager.isIndexSymbol(data_mem.serviceId, data_mem.symbolId)
                    && getSymbolIntField(data_mem.serviceId, data_mem.symbolId) != 0
                    && data_mem.serviceId != -15) {
                    q.setDisable(false);
                    if (null != data_mem.symbolInfo) {
                        q.setRatios(
                            (float) data_mem.symbolInfo.getValue(37)
                                / (float) (data_mem.symbolInfo.getValue(37)
                                + data_mem.symbolInfo.getValue(38) + data_mem.symbolInfo
                                .getValue(39)),
                            (float) data_mem.symbolInfo.getValue(38)
                                / (float) (data_mem.symbolInfo.getValue(37)
                                + data_mem.symbolInfo.getValue(38) + data_mem.symbolInfo
                                .getValue(39))
                        );

                        q.invalidate();
                    }
                } else {
                    q.setVisibility(View.GONE);
                }
                return;
            }
            q.setVisibility(View.GONE);
        }

        public void bindItemHolder(int nPlace, View view,
                                   ItemViewHolder holder) {

            TextView text = holder.textView;
            ThreeBarView triBar = holder.threeBarView;
            ImageView iconView = holder.iconView;

            int textColor = -1;

            if (-1 == nPlace) {
                // Row -1 gets no listeners; every real row gets the shared name-cell click and
                // long-click handlers.
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            } else {
                view.setOnClickListener(cellClickListener);
                view.setOnLongClickListener(cellLongClickListener);
            }

            text.setText("");

            final StockItem data_mem = quotes.get(nPlace);

            int nIconIndex = 0;
            if (parentCallback != null) {
                nIconIndex = parentCallback.getRowIconIndex(data_mem);
            }
            switch (nIconIndex) {
                case 0:
                    iconView.setBackgroundResource(0);
                    break;
                case 1:
                    iconView.setBackgroundResource(R.drawable.rowIcon1);
                    break;
                case 2:
                    iconView.setBackgroundResource(R.drawable.rowIcon2);
                    break;
                case 3:
                    iconView.setBackgroundResource(R.drawable.rowIcon3);
                    break;
                case 4:
                    iconView.setBackgroundResource(R.drawable.rowIcon4);
                    break;
                case 5:
                    iconView.setBackgroundResource(R.drawable.rowIcon5);
                    break;
                case 6:
                    iconView.setBackgroundResource(R.drawable.rowIcon6);
                    break;
                case 7:
                    iconView.setBackgroundResource(R.drawable.rowIcon7);
                    break;
                case 8:
                    iconView.setBackgroundResource(R.drawable.rowIcon8);
                    break;
                case 9:
                    iconView.setBackgroundResource(R.drawable.rowIcon9);
                    break;
                default:
                    iconView.setBackgroundResource(R.drawable.rowIconOther);
                    break;
            }
            iconView.bringToFront();
            // The icon tap reports the flag click and opens detail page 13 for this row.
            iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    actionListener.onFlagClicked(0, newsMode, data_mem);
                    actionListener.openDetailPage(data_mem.serviceId, data_mem.symbolId, 13);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            if (quotes == null || quotes.size() <= nPlace) return;

            if (nPlace != quotes.size()) {

                if (null != data_mem) {

                    BidAskPresenter oSymbolInfoHolderTemp = new BidAskPresenter(data_mem.symbolInfo, data_mem.extraInfo);

                    boolean bNextSymbolName;

                    // Service -15 rows show blank text at 18 dip and no line break.
                    if (data_mem.serviceId == (byte) -15) {
                        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                        text.setText("");
                        bNextSymbolName = false;
                    } else {

                        String strBookOfQuotes = data_mem.name;

                        String strSymbolId = data_mem.symbolId;

                        // Text field 47 from the snapshot takes priority over the stored name when
                        // it is non-empty.
                        if (null != data_mem.symbolInfo) {
                            String strNaBook = data_mem.symbolInfo.getText(47);
                            if (null != strNaBook && !strNaBook.isEmpty()) {
                                strBookOfQuotes = strNaBook;
                            }
                        }

                        if (null != strBookOfQuotes && !strBookOfQuotes.isEmpty()) {
                            StringBuffer sbSymbolTitle = new StringBuffer(strBookOfQuotes);

                            byte nServiceId = data_mem.serviceId;

                            // 依市場決定名稱換行方式
                            if (1 == nServiceId) {
                                bNextSymbolName = breakBeforeDigit(sbSymbolTitle);
                            } else if (8 == nServiceId) {
                                bNextSymbolName = breakBeforeLastSix(sbSymbolTitle);
                            } else if (14 == nServiceId) {
                                bNextSymbolName = breakBeforeSemicolon(sbSymbolTitle);
                            } else if (106 == nServiceId || 109 == nServiceId) {
                                bNextSymbolName = breakNearSemicolon(sbSymbolTitle);
                            } else if (21 == nServiceId || 22 == nServiceId) {
                                titleWidth = screenAdapter.scaleX(90.0);
                                bNextSymbolName = breakAtMiddle(sbSymbolTitle);
                            } else {
                                int nDistanceLvID = SymbolColors.getLevelIndex(nServiceId,
                                    strBookOfQuotes,
                                    getSymbolIntField(nServiceId, strSymbolId));
                                bNextSymbolName = needsLineBreakCJK(nDistanceLvID, sbSymbolTitle);
                            }

                            // -1 is opaque white as an Android colour int; services 22 and 122 get
                            // pale grey and cyan, and a snapshot with warnings turns the name red
                            // when the data source enables highlighting.
                            if (22 == data_mem.serviceId) {
                                textColor = SymbolColors.colorPaleGray;
                            } else if (122 == data_mem.serviceId) {
                                textColor = SymbolColors.colorCyan;
                            }
                            text.setTextColor(textColor);

                            if (data_mem.symbolInfo != null && true == data_mem.symbolInfo.hasWarnings()
                                && null != dataSource && true == dataSource.isHighlighted()) {
                                text.setTextColor(SymbolColors.colorRed);
                            }

                            text.setText(sbSymbolTitle);

                            // Service 16 names also get the bid style from BidAskPresenter.
                            if (16 == data_mem.serviceId) {
                                oSymbolInfoHolderTemp.applyBidStyle(text);
                            }
                        } else {
                            text.setText("");

                            // With no name at all, the symbol id is shown, or nothing if that is
                            // null too.
                            if (null != data_mem.symbolId) {
                                text.setText(data_mem.symbolId);
                            }

                            bNextSymbolName = false;
                        }
                    }

                    final int iPictureSize = screenAdapter.scaleY(14.0);
                    int nDisplayMode = 0;

                    if (null != dataSource) {
                        nDisplayMode = dataSource.getDisplayMode();
                    }

                    // Display mode 1 always draws the title label; mode 4 draws the level
                    // background with its own click handler when the title is empty, else the
                    // label; other modes leave the icon as set above.
                    if (1 == nDisplayMode) {
                        ViewStyles.applyLabel(iconView, iPictureSize, data_mem.title);
                    } else if (4 == nDisplayMode) {
                        if (TextUtils.isEmpty(data_mem.title)) {
                            ViewStyles.setLevelBackground(iconView,
                                parentCallback != null ? parentCallback.getRowIconIndex(data_mem) : 0);
                            iconView.bringToFront();

                            iconView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    actionListener.onFlagClicked(0, newsMode, data_mem);
                                    actionListener.openDetailPage(data_mem.serviceId, data_mem.symbolId, 13);

                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        } else {
                            ViewStyles.applyLabel(iconView, iPictureSize, data_mem.title);
                        }
                    }

                    if (!QuoteManager.isIndexSymbol(data_mem.serviceId, data_mem.symbolId)
                        && data_mem.serviceId != -15) {
                        triBar.setDisable(false);

                        // A row with no snapshot stops here after logging, so the text sizing
                        // below is skipped for it.
                        if (null == data_mem.symbolInfo) {
                            DebugLog.error("RDLOG", "" + nPlace);
                            return;
                        }

                        triBar.setRatios(
                            (float) data_mem.symbolInfo.getValue(37)
                                / (float) (data_mem.symbolInfo.getValue(37)
                                + data_mem.symbolInfo.getValue(38) + data_mem.symbolInfo
                                .getValue(39)),
                            (float) data_mem.symbolInfo.getValue(38)
                                / (float) (data_mem.symbolInfo.getValue(37)
                                + data_mem.symbolInfo.getValue(38) + data_mem.symbolInfo
                                .getValue(39))
                        );
                        triBar.invalidate();
                    } else {
                        triBar.setDisable(true);
                    }

                    // Fitting width is the scaled default column width minus 5 density units,
                    // stored in scrollPosition.
                    scrollPosition = (int) (ScaledScreenAdapter
                        .getScaledInstance(context).scaleX(
                            columnDefs.getDefaultColumn().getWidth())
                        - density * 5.0f);

                    // Height budget is columnWidth minus 9 density units, for example 80 minus 18
                    // gives 62 at density 2.
                    Integer displayWidth = (int) (columnWidth - density * 4.0f - density * 5.0f);

                    // Broken names fit between 14 and 8, single-line names between 16 and 9; more
                    // than ten characters then forces size 9.
                    TextSizer.fitText(screenAdapter, text, scrollPosition, displayWidth,
                        bNextSymbolName ? 14.0 : 16.0, bNextSymbolName ? 8.0 : 9.0);

                    if (text.length() > 10) {
                        screenAdapter.adaptTextViewText(9.0, text);
                    }
                    return;
                }

                DebugLog.error("RDLOG", "" + nPlace);
                return;
            }

            text.setText("");
            triBar.setDisable(true);
            triBar.invalidate();
        }

        public abstract void bindCell(int row, int col, View view, Object data,
                                      boolean forceUpdate);

        /**
         * Rebinds only the bar, used after bindItemHolder by both refreshRowViews and
         * createItemView.
         */
        public void bindItemHolderAt(int nPlace, ItemViewHolder holder) {
            bindThreeBar(quotes.get(nPlace), holder.threeBarView);
        }
    }

    /**
     * Sort column and direction saved through the listener; refreshQuotes reads both fields back
     * from getSortState.
     */
    public static class SortState {
        int column = NO_SORT_COLUMN;
        E_SortType sortType = E_SortType.SORTTYPE_DEFAULT;

        public SortState(int _column, E_SortType _sortType) {
            super();

            this.column = _column;
            this.sortType = _sortType;
        }
    }

    /**
     * Large-font adapter: each column stacks the definitions at sub index 0 and 1, takes the wider
     * of the two as its width and uses getSecondaryItemCount for the column count.
     */
    private class DualRowAdapter extends BaseGridAdapter {

        private View.OnClickListener cellPairClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v != null) {
                    DualColumnHolder holder = (DualColumnHolder) v.getTag();
                    int id = v.getId();
                    int nRow = Integer.parseInt(v.getTag(R.id.tagRow).toString());
                    int nCol = Integer.parseInt(v.getTag(R.id.tagColumn).toString());
                    int nField = NO_SORT_COLUMN;

                    savedScrollX = tableView.getActualScrollX();
                    savedScrollY = tableView.getActualScrollY();

                    // 點到第二行文字時取第二個欄位
                    int nSub;
                    // Sub index 1 is used only when the tapped view is the second text view and
                    // not the first; every other view, including the cell itself, uses sub index
                    // 0.
                    if (holder.textView.getId() == id || holder.secondTextView.getId() != id) {
                        nSub = 0;
                    } else {
                        nSub = 1;
                    }

                    if (quotes == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    StockItem data_mem = quotes.get(nRow);

                    T_StockGridQuoteColumn m_oOneCol = null;

                    if (nCol >= 0) {
                        m_oOneCol = columnDefs.getColumn(nCol, nSub);
                        nField = columnDefs.getItemValue(nCol, nSub);
                    }
                    // Mode 1 is passed fixed here rather than newsMode, before routing through
                    // onCellClick with the tapped sub column's field.
                    actionListener.onQuoteCellTapped(0, 1, nCol, data_mem);
                    onCellClick(nField, m_oOneCol, data_mem);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private View.OnLongClickListener cellPairLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int nSub = 0;
                if (v != null) {
                    DualColumnHolder holder = (DualColumnHolder) v.getTag();
                    int id = v.getId();
                    // Position comes from the holder, not the view tags, and no scroll offset is
                    // saved for long presses.
                    int nRow = holder.row;
                    int nCol = holder.column;
                    int nField = NO_SORT_COLUMN;

                    if (holder.textView.getId() != id && holder.secondTextView.getId() == id) {
                        nSub = 1;
                    }

                    StockItem data_mem = quotes.get(nRow);

                    T_StockGridQuoteColumn m_oOneCol = null;

                    if (nCol >= 0) {
                        m_oOneCol = columnDefs.getColumn(nCol, nSub);
                        nField = columnDefs.getItemValue(nCol, nSub);
                    }
                    onCellLongClick(nField, m_oOneCol, data_mem);
                    return true;
                }
                return false;
            }
        };

        private void bindDualCell(int col, View v, DualColumnHolder holder, StockItem data, boolean forceUpdate) {
            // Starts the container transparent and flashes it only for forced updates while the
            // data source is refreshing, or when there is no data source; each sub field binds
            // only if it has a definition.
            if (v != null && data.symbolInfo != null && holder != null) {
                LinearLayout layout = holder.container;
                layout.setAlpha(0.0f);
                if (dataSource == null && forceUpdate
                    || dataSource != null && dataSource.isRefreshing() && forceUpdate) {
                    fadeOutView(layout);
                }

                T_StockGridQuoteColumn firstCol = columnDefs.getColumn(col, 0);
                int nFirstField = columnDefs.getItemValue(col, 0);
                if (firstCol != null) {
                    // Tagging the text views with the holder lets a tap on either line find the
                    // holder.
                    holder.textView.setTag(holder);
                    bindField(nFirstField, firstCol, holder.textView, holder.iconView, data);
                }

                T_StockGridQuoteColumn secondCol = columnDefs.getColumn(col, 1);
                int nSecondField = columnDefs.getItemValue(col, 1);
                if (secondCol != null) {
                    holder.secondTextView.setTag(holder);
                    bindField(nSecondField, secondCol, holder.secondTextView, holder.secondIconView, data);
                }
                return;
            }
            DebugLog.error("GridCell", "null==ItemViev || null==data.m_memoryData || null==Data_ViewHolder");
        }

        private void bindField(int nField, T_StockGridQuoteColumn column, TextView textView, ImageView iconView, StockItem data) {
            int couple = 0;
            // Resets the text background and collapses the icon to 0 by 0 with zero margins;
            // fields 1 and 2 make the icon visible and hand its size to the price binder.
            textView.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            margin.setMargins(0, 0, 0, 0);
            iconView.getLayoutParams().height = 0;
            iconView.getLayoutParams().width = 0;
            iconView.setLayoutParams(margin);

            BidAskPresenter oSymbolInfoHolderTemp = new BidAskPresenter(data.symbolInfo, data.extraInfo);
            ChangeFormatter oSymbolChangeInfo = new ChangeFormatter(data.symbolInfo);

            // Height budget is half of columnWidth minus 5 density units, for example (124 - 10) /
            // 2 = 57 at density 2, since two fields share the cell.
            Integer targetTextWidth = (int) ((columnWidth - density * 5.0f) / 2.0f);
            Integer calWidth = (int) (ScaledScreenAdapter.getScaledInstance(context).scaleX(column.getWidth())
                - density * 5.0f);

            // Pinned columns break out of the switch to fit their text between 16 and 10; unpinned
            // columns return with the binder's natural size.
            boolean hasSetFreeze = column.isPinned();
            // The column's getSortOrder value is used as the text colour for the plain text fields
            // below.
            int colorOfT = column.getSortOrder();
            String strValue = "";
            SymbolQuote quoteData = data.symbolInfo;

            switch (nField) {
                case 0: {
                    int tmpStatus = oSymbolInfoHolderTemp.isFutures() && 0.0 != quoteData.getValue(83) ? 83 : couple;
                    PriceTextView.bindPriceDefault(textView, quoteData, tmpStatus);
                    oSymbolChangeInfo.applyChange(textView);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 1: {
                    iconView.setVisibility(View.VISIBLE);
                    int tmpStatus = oSymbolInfoHolderTemp.isFutures() && 0.0 != quoteData.getValue(83) ? 116 : 6;
                    PriceTextView.bindIconPriceDefault(textView, iconView, quoteData, tmpStatus, getActivity(),
                        (int) (density * 19.0f));
                    if (hasSetFreeze) {
                        // Pinned field 1 shrinks its width by the icon (19 density units) plus a
                        // quarter of it, 47.5 pixels at density 2, then fits and returns.
                        calWidth = (int) (calWidth.intValue() - (density * 19.0f + density * 19.0f / 4.0f));
                        TextSizer.fitText(screenAdapter, textView, calWidth, targetTextWidth, 16.0, 10.0);
                    }
                    return;
                }
                case 2: {
                    iconView.setVisibility(View.VISIBLE);
                    int tmpStatus = oSymbolInfoHolderTemp.isFutures() && 0.0 != quoteData.getValue(83) ? 117 : 7;
                    PriceTextView.bindIconPriceDefault(textView, iconView, quoteData, tmpStatus, getActivity(),
                        (int) (density * 19.0f));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 3: {
                    String strVolume;
                    // Index symbols show field 34 in yellow, as a ratio for service 16; other rows
                    // show field 84 in cyan for futures with a nonzero field 84, else field 2
                    // coloured by the state in field 40.
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId)) {
                        textView.setTextColor(SymbolColors.colorYellow);
                        if (data.serviceId == 16) {
                            VolumeTextUtil.setRatioText(textView, quoteData.getRoundedValue(34));
                        } else {
                            strVolume = quoteData.getDisplayText(34);
                            VolumeTextUtil.setKMVolume(textView, strVolume);
                        }
                    } else {
                        if (oSymbolInfoHolderTemp.isFutures() && 0.0 != quoteData.getValue(84)) {
                            strVolume = quoteData.getDisplayText(84);
                            if (!strVolume.equals("-")) {
                                strVolume = "" + strVolume;
                            }
                            textView.setTextColor(SymbolColors.colorCyan);
                        } else {
                            strVolume = quoteData.getDisplayText(2);
                            textView.setTextColor(SymbolColors.getStateColor((int) quoteData.getValue(40)));
                        }
                        VolumeTextUtil.setKMVolume(textView, strVolume);
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 4: {
                    // Index symbols show field 100-divided text in yellow, or field 1-divided K/M
                    // text for service 122; other rows show field 1 in cyan.
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId)) {
                        textView.setTextColor(SymbolColors.colorYellow);
                        if (data.serviceId != 122) {
                            textView.setText(quoteData.getDividedText(100, ""));
                        } else {
                            VolumeTextUtil.setKMVolume(textView, quoteData.getDividedText(1, ""));
                        }
                    } else {
                        textView.setTextColor(SymbolColors.colorCyan);
                        VolumeTextUtil.setKMVolume(textView, quoteData.getDisplayText(1));
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 5:
                    PriceTextView.bindPriceDefault(textView, quoteData, 12);
                    oSymbolInfoHolderTemp.applyPriceStyle(textView);
                    oSymbolChangeInfo.applyChange(textView);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 6:
                    PriceTextView.bindPriceDefault(textView, quoteData, 14);
                    oSymbolInfoHolderTemp.applyPriceStyle(textView);
                    oSymbolChangeInfo.applyChange(textView);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 7:
                    textView.setTextColor(colorOfT);
                    VolumeTextUtil.setKMVolume(textView, quoteData.getDisplayText(13));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 8:
                    textView.setTextColor(colorOfT);
                    VolumeTextUtil.setKMVolume(textView, quoteData.getDisplayText(15));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 9:
                    PriceTextView.bindPriceDefault(textView, quoteData, 10);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 10:
                    PriceTextView.bindPriceDefault(textView, quoteData, 11);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 11:
                    textView.setTextColor(colorOfT);
                    textView.setText(quoteData.getDisplayText(8));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 12:
                    PriceTextView.bindPriceDefault(textView, quoteData, 9);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 13:
                    PriceTextView.bindPriceDefault(textView, quoteData, 82);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 14:
                    PriceTextView.bindPriceDefault(textView, quoteData, 3);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 15:
                    textView.setTextColor(colorOfT);
                    textView.setText(quoteData.getDisplayText(32));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 16: {
                    textView.setTextColor(colorOfT);
                    DecimalFormat dfs = new DecimalFormat("#####.######");
                    dfs.applyPattern("");
                    if (quoteData.hasField(57)) {
                        double dbAccrecord = quoteData.getValue(57);
                        // A zero value shows "0"; a missing field 57 shows "-".
                        if (0.0 == Math.abs(dbAccrecord)) {
                            textView.setText("0");
                        } else {
                            textView.setText(dfs.format(dbAccrecord));
                        }
                    } else {
                        textView.setText("-");
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 17:
                    textView.setTextColor(colorOfT);
                    if (quoteData.hasField(53)) {
                        String avgvol = quoteData.getFormattedValue(53);
                        // Field 53 gets a percent sign, so "12.5" shows "12.5%", while "0" and "-"
                        // both show "0%".
                        textView.setText(!avgvol.equals("0") && !avgvol.equals("-") ? avgvol + "%" : "0%");
                    } else {
                        textView.setText("-");
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 18:
                    textView.setTextColor(colorOfT);
                    textView.setText(quoteData.getDisplayText(85));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 19: {
                    textView.setTextColor(colorOfT);
                    DecimalFormat dfs = new DecimalFormat("#####.#######");
                    // Formats field 86 with two decimals, so 3.14159 shows "3.14".
                    dfs.applyPattern("0.00");
                    if (quoteData.hasField(86)) {
                        textView.setText(dfs.format(quoteData.getValue(86)));
                    } else {
                        textView.setText("-");
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 20:
                    textView.setTextColor(colorOfT);
                    textView.setText(quoteData.getDisplayText(87));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 21:
                    textView.setTextColor(colorOfT);
                    textView.setText(quoteData.getDisplayText(88));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 22: {
                    // 目標價
                    String _symbolKey = symbolIdMap.get(data.symbolId);
                    if (_symbolKey == null) {
                        textView.setText("          -");
                        textView.setTextColor(SymbolColors.colorLightGray);
                        return;
                    }
                    String tempTargetPricesHashkey = _symbolKey + "target_final_price";
                    double dCurrentPrice = quoteData.getValue(50);
                    double dFinalPrice = targetPrices.get(tempTargetPricesHashkey);
                    String strPEValue = quoteData.getFormattedValue(86);
                    double dTargetPrice;
                    if (strPEValue != null && !strPEValue.equals("-")) {
                        dTargetPrice = NumberUtil.getSymbol(strPEValue);
                    } else {
                        dTargetPrice = 0.0;
                    }
                    // Field 50 values 34 or 74 give (final / target - 1) × 100 and 35 or 75 give
                    // (1 - final / target) × 100; any other value shows grey "-". Final 110 with
                    // target 100 gives 10.0 for 34 and -10.0 for 35.
                    if (0.0 != dFinalPrice && 0.0 != dTargetPrice) {
                        double dRatio;
                        if (dCurrentPrice != 34.0 && dCurrentPrice != 74.0) {
                            if (dCurrentPrice != 35.0 && dCurrentPrice != 75.0) {
                                textView.setText("                     -");
                                textView.setTextColor(SymbolColors.colorLightGray);
                                dRatio = 0.0;
                            } else {
                                dRatio = (1.0 - dFinalPrice / dTargetPrice) * 100.0;
                                couple = 1;
                            }
                        } else {
                            dRatio = (dFinalPrice / dTargetPrice - 1.0) * 100.0;
                            couple = 1;
                        }
                        if (couple != 0) {
                            // Rounded to six places; negatives show their absolute value in green
                            // and positives in red, so -10.0 shows "10.0%" in green, while exactly
                            // zero shows a padded grey "0%".
                            BigDecimal temptxtnumber_result = new BigDecimal(dRatio).setScale(6, BigDecimal.ROUND_HALF_UP);
                            if (0.0 > temptxtnumber_result.doubleValue()) {
                                textView.setText("" + Math.abs(temptxtnumber_result.doubleValue()) + "%");
                                textView.setTextColor(SymbolColors.colorBrightGreen);
                            } else if (temptxtnumber_result.doubleValue() != 0.0) {
                                textView.setText("" + Math.abs(temptxtnumber_result.doubleValue()) + "%");
                                textView.setTextColor(SymbolColors.colorRed);
                            } else {
                                textView.setText("          0%");
                                textView.setTextColor(SymbolColors.colorLightGray);
                            }
                        }
                    } else {
                        textView.setText("          -");
                        textView.setTextColor(SymbolColors.colorLightGray);
                    }
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 23:
                    textView.setTextColor(colorOfT);
                    textView.setText(quoteData.getMarketCategoryText());
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 24: {
                    textView.setTextColor(colorOfT);
                    String strTemp = quoteData.getText(100);
                    if (strTemp.isEmpty()) {
                        textView.setText("-");
                    } else {
                        textView.setText(strTemp);
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 26:
                    // Only highlighted (service 16) rows show field 150; other rows show grey "-".
                    if (data.highlighted) {
                        PriceTextView.bindPriceDefault(textView, quoteData, 150);
                    } else {
                        textView.setText("-");
                        textView.setTextColor(SymbolColors.colorLightGray);
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 27: {
                    int displayColor = SymbolColors.colorLightGray;
                    // Ask minus bid from the display texts of fields 0 and 150: positive is red,
                    // negative green, zero grey; decimal places come from mapCategory on field 36,
                    // with 2 used when it is negative. Rows that are not highlighted show empty
                    // grey text.
                    if (data.highlighted) {
                        String strAsk = quoteData.getDisplayText(0);
                        String strBid = quoteData.getDisplayText(150);
                        if (!strAsk.equals("-") && !strBid.equals("-")) {
                            double dRet = NumberUtil.getSymbol(strAsk) - NumberUtil.getSymbol(strBid);
                            if (dRet > 0.0) {
                                displayColor = SymbolColors.colorRed;
                            } else if (dRet < 0.0) {
                                displayColor = SymbolColors.colorBrightGreen;
                            }
                            byte _category = RecordParser.mapCategory((byte) (int) quoteData.getValue(36));
                            byte _level = _category < 0 ? (byte) 2 : _category;
                            strValue = String.format(Locale.getDefault(), "%." + (int) _level + "", Double.valueOf(dRet));
                        }
                    }
                    textView.setText(strValue);
                    textView.setTextColor(displayColor);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 28: {
                    textView.setTextColor(colorOfT);
                    String strTemp = quoteData.getText(177);
                    if (strTemp != null && !strTemp.isEmpty()) {
                        textView.setText(strTemp);
                    } else {
                        textView.setText("-");
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                // Unknown field ids leave the text as it was, apart from the background and icon
                // reset above.
                default:
                    return;
            }
            TextSizer.fitText(screenAdapter, textView, calWidth, targetTextWidth, 16.0, 10.0);
        }

        private void bindTitle(int col, SimpleTitleHolder h) {
            LinearLayout layout = h.container;
            TextView textView = h.titleView;
            // The title joins the first definition's name with the second's when present; negative
            // columns only log.
            layout.setLayoutParams(new LinearLayout.LayoutParams(titleWidth,
                rowHeight));
            if (col >= 0) {
                String strTitle = "";
                T_StockGridQuoteColumn firstCol = columnDefs.getColumn(col, 0);
                if (firstCol != null) {
                    strTitle = "" + firstCol.getName();
                }
                T_StockGridQuoteColumn secondCol = columnDefs.getColumn(col, 1);
                if (secondCol != null) {
                    if (firstCol.getName().length() >= 4 && secondCol.getName().length() >= 4) {
                        strTitle = strTitle + "" + secondCol.getName();
                    } else {
                        strTitle = strTitle + "" + secondCol.getName();
                    }
                }
                if (strTitle.length() > 0) {
                    textView.setText(strTitle);
                }
            } else {
                DebugLog.error("RDLOG", "[SGQFr][vDrawViewHolder_TitleRight]col=" + col);
            }
        }

        @Override
        public int getHeight(int row) {
            if (-1 == row) {
                return rowHeight;
            }
            return columnWidth;
        }

        @Override
        public int getWidth(int column) {
            if (-1 == column) {
                return ScaledScreenAdapter.getScaledInstance(context).scaleX(columnDefs.getDefaultColumn().getWidth());
            }
            int nSecondWidth = 0;
            T_StockGridQuoteColumn firstCol = columnDefs.getColumn(column, 0);
            int nFirstWidth;
            if (firstCol != null) {
                nFirstWidth = ScaledScreenAdapter.getScaledInstance(context).scaleX(firstCol.getWidth());
            } else {
                nFirstWidth = 0;
            }
            T_StockGridQuoteColumn secondCol = columnDefs.getColumn(column, 1);
            if (secondCol != null) {
                nSecondWidth = ScaledScreenAdapter.getScaledInstance(context).scaleX(secondCol.getWidth());
            }
            if (nFirstWidth > nSecondWidth) {
                return nFirstWidth;
            }
            return nSecondWidth;
        }

        @Override
        protected View createTitleView(int row, int column, View pConvertView, ViewGroup pParent) {

            SimpleTitleHolder holder = null;

            boolean needCreate = true;

            if (pConvertView != null) {
                CellPosition position = (CellPosition) pConvertView.getTag();
                if (position.column == column && position.row == row) {
                    holder = (SimpleTitleHolder) pConvertView.getTag();
                    needCreate = false;
                }
            }

            if (needCreate) {
                holder = new SimpleTitleHolder();

                pConvertView = LayoutInflater.from(context).inflate(R.layout.gridColumnTitleDual,
                    pParent, false);

                holder.container = (LinearLayout) pConvertView
                    .findViewById(R.id.titleContainer);

                holder.titleView = (TextView) pConvertView
                    .findViewById(R.id.firstText);

                holder.divider = pConvertView.findViewById(R.id.divider);

                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textSize);

                holder.divider.getLayoutParams().height = screenAdapter.scaleY(14.0);

                holder.row = row;
                holder.column = column;
                pConvertView.setTag(holder);
            }

            if (holder != null) {
                bindTitle(column, holder);
            }
            return pConvertView;
        }

        @Override
        public int getColumnCount() {
            return columnDefs.getSecondaryItemCount();
        }

        @Override
        protected View createCellView(int row, int column, View pConvertView,
                                      ViewGroup pParent) {

            if (pConvertView == null) {
                dualHolder = new DualColumnHolder();

                pConvertView = LayoutInflater.from(context).inflate(
                    R.layout.gridCellDual, pParent, false);

                dualHolder.iconView = (ImageView) pConvertView
                    .findViewById(R.id.firstImage);

                dualHolder.secondIconView = (ImageView) pConvertView
                    .findViewById(R.id.secondImage);

                dualHolder.container = (LinearLayout) pConvertView
                    .findViewById(R.id.cellLayout);
            } else {

                dualHolder = (DualColumnHolder) pConvertView.getTag();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                    || (dualHolder.row == row && dualHolder.column == column)) {
                    bindCell(row, column, pConvertView, dualHolder, false);
                    return pConvertView;
                }

                pConvertView = LayoutInflater.from(context).inflate(
                    R.layout.gridCellDual, pParent, false);

                dualHolder.container = (LinearLayout) pConvertView
                    .findViewById(R.id.cellLayout);

                dualHolder.iconView = (ImageView) pConvertView
                    .findViewById(R.id.firstImage);

                dualHolder.secondIconView = (ImageView) pConvertView
                    .findViewById(R.id.secondImage);
            }

            dualHolder.container.setAlpha(0.0f);
            dualHolder.textView = (TextView) pConvertView
                .findViewById(R.id.firstText);

            dualHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize);

            dualHolder.secondTextView = (TextView) pConvertView
                .findViewById(R.id.secondText);

            dualHolder.secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize);

            dualHolder.row = row;
            dualHolder.column = column;
            pConvertView.setTag(dualHolder);
            bindCell(row, column, pConvertView, dualHolder, false);

            return pConvertView;
        }

        @Override
        public void bindCell(int row, int col, View pView, Object data, boolean forceUpdate) {

            if (-1 == row) {
                pView.setOnClickListener(null);
                pView.setOnLongClickListener(null);
            } else {
                pView.setOnClickListener(cellPairClickListener);
                pView.setOnLongClickListener(cellPairLongClickListener);
            }

            if (quotes != null && quotes.size() > row) {
                StockItem data_mem = quotes.get(row);

                if (data.getClass().getName().equals(DualColumnHolder.class.getName())) {
                    bindDualCell(col, pView, (DualColumnHolder) data, data_mem, forceUpdate);
                }
            }
        }
    }

    /**
     * Standard adapter: one key column per table column, with getSecondaryKeyCount columns, and
     * header taps cycle the sort through headerSortListener.
     */
    private class SortableColumnAdapter extends BaseGridAdapter {

        private View.OnClickListener dualClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                if (v != null) {

                    int nRow = Integer.parseInt(v.getTag(R.id.tagRow).toString());
                    int nCol = Integer.parseInt(v.getTag(R.id.tagColumn).toString());
                    int nField = NO_SORT_COLUMN;

                    savedScrollX = tableView.getActualScrollX();
                    savedScrollY = tableView.getActualScrollY();

                    if (quotes == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    StockItem data_mem = quotes.get(nRow);

                    T_StockGridQuoteColumn m_oOneCol = null;

                    // Data columns use the key column's definition and value; the name column
                    // keeps field -2, so onCellClick ignores it after onTradeRow.
                    if (nCol >= 0) {
                        m_oOneCol = columnDefs.getKeyColumn(nCol);
                        nField = columnDefs.getKeyValue(nCol);
                    }
                    actionListener.onTradeRow(0, 0, nCol, data_mem);
                    onCellClick(nField, m_oOneCol, data_mem);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private View.OnLongClickListener dualLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (v != null) {

                    int nRow = Integer.parseInt(v.getTag(R.id.tagRow).toString());
                    int nCol = Integer.parseInt(v.getTag(R.id.tagColumn).toString());

                    StockItem data_mem = quotes.get(nRow);

                    T_StockGridQuoteColumn m_oOneCol;

                    // The name column uses the default definition, while the field still comes
                    // from getKeyValue with the negative index.
                    if (nCol < 0) {
                        m_oOneCol = columnDefs.getDefaultColumn();
                    } else {
                        m_oOneCol = columnDefs.getKeyColumn(nCol);
                    }

                    int nField = columnDefs.getKeyValue(nCol);
                    onCellLongClick(nField, m_oOneCol, data_mem);
                    return true;
                }

                return false;
            }
        };

        private Comparator<StockItem> sortComparator = new Comparator<StockItem>() {

            // Picks the same source field the cell shows for the sort column's key value, for
            // example key 3 reads field 34 for index symbols, 84 for futures with a nonzero 84,
            // else 2. Key 4 divides field 33 by 100 for index symbols except service 122, and
            // unknown keys give 0.
            private double sortValue(StockItem q) {

                BidAskPresenter oSymbolInfoHolderTemp = new BidAskPresenter(q.symbolInfo, q.extraInfo);

                int tmpStatus = 0;

                switch (columnDefs.getKeyValue(sortColumn)) {

                    case 0:
                        if (true == oSymbolInfoHolderTemp.isFutures() && 0.0 != q.symbolInfo.getValue(83)) {
                            tmpStatus = 83;
                        }
                        return q.symbolInfo.getValue(tmpStatus);

                    case 1:
                        if (true == oSymbolInfoHolderTemp.isFutures() && 0.0 != q.symbolInfo.getValue(83)) {
                            tmpStatus = 116;
                        } else {
                            tmpStatus = 6;
                        }
                        return q.symbolInfo.getValue(tmpStatus);

                    case 2:
                        if (true == oSymbolInfoHolderTemp.isFutures() && 0.0 != q.symbolInfo.getValue(83)) {
                            tmpStatus = 117;
                        } else {
                            tmpStatus = 7;
                        }
                        return q.symbolInfo.getValue(tmpStatus);

                    case 3:
                        tmpStatus = 84;
                        if (QuoteManager.isIndexSymbol(q.serviceId, q.symbolId)) {
                            tmpStatus = 34;
                        } else if (!oSymbolInfoHolderTemp.isFutures() || 0.0 == q.symbolInfo.getValue(84)) {
                            tmpStatus = 2;
                        }
                        return q.symbolInfo.getValue(tmpStatus);

                    case 4:
                        if (QuoteManager.isIndexSymbol(q.serviceId, q.symbolId)) {
                            if (q.serviceId == 122) {
                                return BigDecimal.valueOf(q.symbolInfo.getValue(33) / 1.0).doubleValue();
                            }
                            return BigDecimal.valueOf(q.symbolInfo.getValue(33) / 100.0).doubleValue();
                        }
                        return q.symbolInfo.getValue(1);

                    case 5:
                        return q.symbolInfo.getValue(12);

                    case 6:
                        return q.symbolInfo.getValue(14);

                    case 7:
                        return q.symbolInfo.getValue(13);

                    case 8:
                        return q.symbolInfo.getValue(15);

                    case 9:
                        return q.symbolInfo.getValue(10);

                    case 10:
                        return q.symbolInfo.getValue(11);

                    case 11:
                        return q.symbolInfo.getValue(8);

                    case 12:
                        return q.symbolInfo.getValue(9);

                    case 13:
                        return q.symbolInfo.getValue(82);

                    case 14:
                        return q.symbolInfo.getValue(3);

                    case 15:
                        return q.symbolInfo.getValue(32);

                    case 16:
                        return q.symbolInfo.getValue(57);

                    case 17:
                        return q.symbolInfo.getValue(53);

                    case 18:
                        return q.symbolInfo.getValue(85);

                    case 19:
                        return q.symbolInfo.getValue(86);

                    case 20:
                        return q.symbolInfo.getValue(87);

                    case 21:
                        return q.symbolInfo.getValue(88);

                    case 22:
                        return q.symbolInfo.getValue(89);

                    case 23:
                        return q.symbolInfo.getValue(50);

                    case 26:
                        return q.symbolInfo.getValue(150);

                    case 27:
                        if (q.highlighted) {
                            String strAsk = q.symbolInfo.getDisplayText(0);
                            String strBid = q.symbolInfo.getDisplayText(150);

                            if (!strAsk.equals("-") && !strBid.equals("-")) {
                                return NumberUtil.getSymbol(strAsk) - NumberUtil.getSymbol(strBid);
                            }
                        }
                        // Rows without both values get the lowest double, so they come first
                        // ascending and last descending.
                        return -Double.MAX_VALUE;

                    default:
                        return 0.0;
                }
            }

            @Override
            public int compare(StockItem left, StockItem right) {

                try {
                    int nSneedSave = sortType == E_SortType.SORTTYPE_DESCENDING ? -1 : 1;

                    int deDataLost = columnDefs.getKeyValue(sortColumn);

                    switch (deDataLost) {
                        case 24:

                            //排序「個股名稱」
                            String d1 = left.symbolInfo.getText(100);
                            String d2 = right.symbolInfo.getText(100);

                            if (d1 == null || d2 == null) {
                                return 0;
                            }

                            return nSneedSave * (d1.compareTo(d2));

                        case 28:
                            String dt1 = left.symbolInfo.getText(177);
                            String dt2 = right.symbolInfo.getText(177);

                            if (dt1 == null || dt2 == null) {
                                return 0;
                            }

                            return nSneedSave * (dt1.compareTo(dt2));

                        default:
                            break;
                    }

                    Double d1a = sortValue(left);
                    Double d2a = sortValue(right);

                    if (d1a > d2a) {
                        return nSneedSave;
                    } else if (d1a < d2a) {
                        return -nSneedSave;
                    }
                } catch (Exception ee) {
                    DebugLog.logException("RDLog", ee);
                    return 0;
                }

                return 0;
            }
        };

        View.OnClickListener headerSortListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tapped view's tag must be a title holder, since the column index is read
                // from it; non-sortable columns only record the tap.
                int column = ((TitleHolderBase) v.getTag()).column;

                if (!columnDefs.getKeyColumn(column).isSortable()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The first sortable tap saves the scroll, unsubscribes, enters sort mode,
                // refreshes and then replays itself once, so the same tap continues through the
                // sort branch.
                if (!sortActive) {
                    restoreScrollX = tableView.getActualScrollX();
                    restoreScrollY = tableView.getActualScrollY();

                    unsubscribeAll();
                    sortActive = true;

                    refreshQuotes();
                    SortableColumnAdapter.this.headerSortListener.onClick(v);
                } else {
                    restoreScrollX = tableView.getActualScrollX();
                    restoreScrollY = tableView.getActualScrollY();

                    // Switching to a new column restarts its cycle at the default state.
                    if (sortColumn != column) {
                        sortColumn = column;
                        sortType = E_SortType.SORTTYPE_DEFAULT;
                    }

                    // The reported direction describes the state before cycling: default 2,
                    // ascending 0, descending 1.
                    int dir;

                    if (sortType.equals(E_SortType.SORTTYPE_DEFAULT)) {
                        dir = 2;
                    } else if (sortType.equals(E_SortType.SORTTYPE_ASCENDING)) {
                        dir = 0;
                    } else {
                        dir = 1;
                    }
                    actionListener.onSortRequested(1, 0, column, dir, null);

                    // A new column goes default to descending to ascending to default across three
                    // taps; the first tap reports 2 and sorts descending.
                    cycleSortType(sortType);

                    // Returning to the default state clears the saved sort and reloads rows in the
                    // data source's order; other states save the new SortState and sort.
                    if (sortType == E_SortType.SORTTYPE_DEFAULT) {
                        resetSort();
                        unsubscribeAll();
                        refreshQuotes();
                    } else {
                        showProgress("");

                        SortState ss = new SortState(sortColumn, sortType);
                        actionListener.setSortState(ss);
                        sortAndRefresh(sortType, sortColumn);
                    }
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private void bindSingleCell(int col, View v, SingleColumnHolder holder, StockItem data, boolean forceUpdate) {

            if (null == v || null == holder || null == columnDefs.getKeyColumn(col)) {
                DebugLog.error("RDLog", "null==ItemViev || null==Data_ViewHolder || null == m_oDataColDefs.oGetOneSingleCol(_iCol)");
                return;
            }

            SymbolQuote quoteData = data.symbolInfo;
            String strValue = "";

            if (quoteData == null) {
                holder.textView.setText("-");
                return;
            }
            BidAskPresenter oSymbolInfoHolderTemp = new BidAskPresenter(quoteData, data.extraInfo);
            ChangeFormatter oSymbolChangeInfo = new ChangeFormatter(data.symbolInfo);

            LinearLayout layout = holder.container;
            layout.setAlpha(0.0f);
            if (null != dataSource && dataSource.isRefreshing() && forceUpdate) {
                fadeOutView(layout);
            }

            int couple = 0;
            holder.textView.setBackgroundColor(Color.TRANSPARENT);
            // Single cells are right-aligned by default; field 22 later switches to left
            // alignment.
            holder.textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) holder.iconView
                .getLayoutParams();
            margin.setMargins(0, 0, 0, 0);
            holder.iconView.getLayoutParams().height = 0;
            holder.iconView.getLayoutParams().width = 0;
            holder.iconView.setLayoutParams(margin);

            // The height budget is the full columnWidth minus 5 density units, since each cell
            // holds only one field.
            Integer targetTextWidth = (int) (columnWidth - density * 5.0f);

            Integer calWidth = (int) (ScaledScreenAdapter.getScaledInstance(context)
                .scaleX(columnDefs.getKeyColumn(col).getWidth()) - density * 5.0f);

            boolean hasSetFreeze = columnDefs.getKeyColumn(col).isPinned();
            int colorOfT = columnDefs.getKeyColumn(col).getSortOrder();

            int nField = columnDefs.getKeyValue(col);
            String strTemp = "";
            switch (nField) {
                case 0: {
                    int tmpStatus = 0;
                    if (oSymbolInfoHolderTemp.isFutures()) {
                        SymbolQuote h2 = data.symbolInfo;
                        if (h2 != null && 0.0 != h2.getValue(83)) {
                            tmpStatus = 83;
                        }
                    }
                    PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, tmpStatus);
                    oSymbolChangeInfo.applyChange(holder.textView);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 1: {
                    holder.iconView.setVisibility(View.VISIBLE);
                    SymbolQuote h2;
                    int tmpStatus;
                    if (oSymbolInfoHolderTemp.isFutures() && (h2 = data.symbolInfo) != null && 0.0 != h2.getValue(83)) {
                        tmpStatus = 116;
                    } else {
                        tmpStatus = 6;
                    }
                    PriceTextView.bindIconPriceDefault(holder.textView, holder.iconView, data.symbolInfo, tmpStatus, getActivity(),
                        screenAdapter.scaleY(14.0));
                    int iconSize = screenAdapter.scaleY(14.0);
                    // Field 1 always fits, pinned or not, with the width reduced by the 14-unit
                    // icon plus a quarter of it and a minimum size of 14.
                    calWidth = calWidth.intValue() - (iconSize + iconSize / 4);
                    TextSizer.fitText(screenAdapter, holder.textView, calWidth, targetTextWidth, 16.0, 14.0);
                    return;
                }
                case 2: {
                    holder.iconView.setVisibility(View.VISIBLE);
                    SymbolQuote h2;
                    int tmpStatus;
                    if (oSymbolInfoHolderTemp.isFutures() && (h2 = data.symbolInfo) != null && 0.0 != h2.getValue(83)) {
                        tmpStatus = 117;
                    } else {
                        tmpStatus = 7;
                    }
                    PriceTextView.bindIconPriceDefault(holder.textView, holder.iconView, data.symbolInfo, tmpStatus, getActivity(),
                        (int) (density * 19.0f));
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 3: {
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId) && data.symbolInfo != null) {
                        holder.textView.setTextColor(SymbolColors.colorYellow);
                        if (data.serviceId == 16) {
                            VolumeTextUtil.setRatioText(holder.textView, data.symbolInfo.getRoundedValue(34));
                        } else {
                            VolumeTextUtil.setKMVolume(holder.textView, data.symbolInfo.getDisplayText(34));
                        }
                    } else {
                        SymbolQuote h2;
                        int volumeColor;
                        if (oSymbolInfoHolderTemp.isFutures() && (h2 = data.symbolInfo) != null && 0.0 != h2.getValue(84)) {
                            String strVolume = data.symbolInfo.getDisplayText(84);
                            // Futures volume from field 84 gets a "#" prefix unless it is "-";
                            // missing snapshots leave an empty grey text.
                            strValue = !strVolume.equals("-") ? "#" + strVolume : strVolume;
                            volumeColor = SymbolColors.colorCyan;
                        } else {
                            SymbolQuote h3 = data.symbolInfo;
                            if (h3 != null) {
                                strValue = h3.getDisplayText(2);
                                volumeColor = SymbolColors.getStateColor((int) data.symbolInfo.getValue(40));
                            } else {
                                volumeColor = SymbolColors.colorLightGray;
                            }
                        }
                        holder.textView.setTextColor(volumeColor);
                        VolumeTextUtil.setKMVolume(holder.textView, strValue);
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 4: {
                    if (QuoteManager.isIndexSymbol(data.serviceId, data.symbolId)) {
                        holder.textView.setTextColor(SymbolColors.colorYellow);
                        SymbolQuote h2 = data.symbolInfo;
                        if (h2 != null) {
                            if (data.serviceId == 122) {
                                VolumeTextUtil.setKMVolume(holder.textView, h2.getDividedText(1, ""));
                            } else {
                                holder.textView.setText(h2.getDividedText(100, ""));
                            }
                        } else {
                            holder.textView.setText("-");
                        }
                    } else {
                        holder.textView.setTextColor(SymbolColors.colorCyan);
                        SymbolQuote h2 = data.symbolInfo;
                        if (h2 != null) {
                            VolumeTextUtil.setKMVolume(holder.textView, h2.getDisplayText(1));
                        } else {
                            holder.textView.setText("-");
                        }
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 5:
                    PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, 12);
                    oSymbolInfoHolderTemp.applyPriceStyle(holder.textView);
                    oSymbolChangeInfo.applyChange(holder.textView);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 6:
                    PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, 14);
                    oSymbolInfoHolderTemp.applyPriceStyle(holder.textView);
                    oSymbolChangeInfo.applyChange(holder.textView);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 7: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 == null) {
                        holder.textView.setText("-");
                    } else {
                        VolumeTextUtil.setKMVolume(holder.textView, h2.getDisplayText(13));
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 8: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 == null) {
                        holder.textView.setText("-");
                    } else {
                        VolumeTextUtil.setKMVolume(holder.textView, h2.getDisplayText(15));
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 9:
                    PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, 10);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 10:
                    PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, 11);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 11: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 == null) {
                        holder.textView.setText("-");
                    } else {
                        holder.textView.setText(h2.getDisplayText(8));
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 12:
                    PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, 9);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 13:
                    PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, 82);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 14:
                    PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, 3);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 15: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 == null) {
                        holder.textView.setText("-");
                    } else {
                        holder.textView.setText(h2.getDisplayText(32));
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 16: {
                    holder.textView.setTextColor(colorOfT);
                    DecimalFormat dfs = new DecimalFormat("#####.######");
                    dfs.applyPattern("");
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 != null && h2.hasField(57)) {
                        double dbAccrecord = data.symbolInfo.getValue(57);
                        if (0.0 == Math.abs(dbAccrecord)) {
                            holder.textView.setText("0");
                        } else {
                            holder.textView.setText(dfs.format(dbAccrecord));
                        }
                    } else {
                        holder.textView.setText("-");
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 17: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 != null && h2.hasField(53)) {
                        String avgvol = data.symbolInfo.getFormattedValue(53);
                        if (!avgvol.equals("0") && !avgvol.equals("-")) {
                            holder.textView.setText(avgvol + "%");
                        } else {
                            holder.textView.setText("0%");
                        }
                    } else {
                        holder.textView.setText("-");
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 18: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 == null) {
                        holder.textView.setText("-");
                    } else {
                        holder.textView.setText(h2.getDisplayText(85));
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 19: {
                    holder.textView.setTextColor(colorOfT);
                    DecimalFormat dfs = new DecimalFormat("#####.#######");
                    dfs.applyPattern("0.00");
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 != null && h2.hasField(86)) {
                        double dEps = data.symbolInfo.getValue(86);
                        holder.textView.setText(dfs.format(dEps));
                    } else {
                        holder.textView.setText("-");
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 20: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 == null) {
                        holder.textView.setText("-");
                    } else {
                        holder.textView.setText(h2.getDisplayText(87));
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 21: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 == null) {
                        holder.textView.setText("-");
                    } else {
                        holder.textView.setText(h2.getDisplayText(88));
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 22: {
                    //目標價
                    String _symbolKey = symbolIdMap.get(data.symbolId);
                    // Needs both a symbolIdMap entry and a snapshot; otherwise it shows padded
                    // grey "-" and returns without fitting.
                    if (_symbolKey != null && data.symbolInfo != null) {
                        String tempTargetPricesHashkey = _symbolKey + "target_final_price";
                        double dCurrentPrice = data.symbolInfo.getValue(50);
                        double dFinalPrice = targetPrices.get(tempTargetPricesHashkey);
                        String strPEValue = data.symbolInfo.getFormattedValue(86);
                        double dTargetPrice;
                        if (strPEValue != null && !strPEValue.equals("-")) {
                            dTargetPrice = NumberUtil.getSymbol(strPEValue);
                        } else {
                            dTargetPrice = 0.0;
                        }
                        if (0.0 != dFinalPrice && 0.0 != dTargetPrice) {
                            double dRatio;
                            if (dCurrentPrice != 34.0 && dCurrentPrice != 74.0) {
                                if (dCurrentPrice != 35.0 && dCurrentPrice != 75.0) {
                                    holder.textView.setText("                     -");
                                    holder.textView.setTextColor(SymbolColors.colorLightGray);
                                    dRatio = 0.0;
                                } else {
                                    dRatio = (1.0 - dFinalPrice / dTargetPrice) * 100.0;
                                    couple = 1;
                                }
                            } else {
                                dRatio = (dFinalPrice / dTargetPrice - 1.0) * 100.0;
                                couple = 1;
                            }
                            if (couple != 0) {
                                BigDecimal temptxtnumber_result = new BigDecimal(dRatio).setScale(6, BigDecimal.ROUND_HALF_UP);
                                if (0.0 > temptxtnumber_result.doubleValue()) {
                                    holder.textView.setText("" + Math.abs(temptxtnumber_result.doubleValue()) + "%");
                                    holder.textView.setTextColor(SymbolColors.colorBrightGreen);
                                } else if (temptxtnumber_result.doubleValue() != 0.0) {
                                    holder.textView.setText("" + Math.abs(temptxtnumber_result.doubleValue()) + "%");
                                    holder.textView.setTextColor(SymbolColors.colorRed);
                                } else {
                                    holder.textView.setText("          0%");
                                    holder.textView.setTextColor(SymbolColors.colorLightGray);
                                }
                            }
                        } else {
                            holder.textView.setText("          -");
                            holder.textView.setTextColor(SymbolColors.colorLightGray);
                        }
                        holder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        if (hasSetFreeze) {
                            break;
                        }
                        return;
                    }
                    holder.textView.setText("          -");
                    holder.textView.setTextColor(SymbolColors.colorLightGray);
                    return;
                }
                case 23: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 == null) {
                        holder.textView.setText("-");
                    } else {
                        holder.textView.setText(h2.getMarketCategoryText());
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 24: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 != null) {
                        strTemp = h2.getText(100);
                    }
                    if (strTemp.isEmpty()) {
                        holder.textView.setText("-");
                    } else {
                        holder.textView.setText(strTemp);
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 26:
                    if (data.highlighted) {
                        PriceTextView.bindPriceDefault(holder.textView, data.symbolInfo, 150);
                    } else {
                        holder.textView.setText("-");
                        holder.textView.setTextColor(SymbolColors.colorLightGray);
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                case 27: {
                    int displayColor = SymbolColors.colorLightGray;
                    if (data.highlighted) {
                        SymbolQuote h2 = data.symbolInfo;
                        if (h2 != null) {
                            String strAsk = h2.getDisplayText(0);
                            String strBid = data.symbolInfo.getDisplayText(150);
                            if (!strAsk.equals("-") && !strBid.equals("-")) {
                                double dRet = NumberUtil.getSymbol(strAsk) - NumberUtil.getSymbol(strBid);
                                if (dRet > 0.0) {
                                    displayColor = SymbolColors.colorRed;
                                } else if (dRet < 0.0) {
                                    displayColor = SymbolColors.colorBrightGreen;
                                }
                                byte _category = RecordParser.mapCategory((byte) (int) data.symbolInfo.getValue(36));
                                byte _level = _category < 0 ? (byte) 2 : _category;
                                strValue = String.format(Locale.getDefault(), "%." + (int) _level + "",
                                    Double.valueOf(dRet));
                            }
                        }
                    }
                    holder.textView.setText(strValue);
                    holder.textView.setTextColor(displayColor);
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                case 28: {
                    holder.textView.setTextColor(colorOfT);
                    SymbolQuote h2 = data.symbolInfo;
                    if (h2 != null) {
                        strTemp = h2.getText(177);
                    }
                    if (strTemp != null && !strTemp.isEmpty()) {
                        holder.textView.setText(strTemp);
                    } else {
                        holder.textView.setText("-");
                    }
                    if (hasSetFreeze) {
                        break;
                    }
                    return;
                }
                default:
                    return;
            }
            TextSizer.fitText(screenAdapter, holder.textView, calWidth, targetTextWidth, 16.0, 10.0);
        }

        // 排序順序：預設 -> 遞減 -> 遞增 -> 預設
        private void cycleSortType(E_SortType _sortType) {

            if (sortType == E_SortType.SORTTYPE_DEFAULT) {
                sortType = E_SortType.SORTTYPE_DESCENDING;
            } else if (sortType == E_SortType.SORTTYPE_DESCENDING) {
                sortType = E_SortType.SORTTYPE_ASCENDING;
            } else if (sortType == E_SortType.SORTTYPE_ASCENDING) {
                sortType = E_SortType.SORTTYPE_DEFAULT;
            }
        }

        private void bindSortableTitle(int col, SortableTitleHolder h) {

            LinearLayout layout = h.container;
            TextView textView = h.titleView;
            TextView indicatorView = h.sortIndicator;

            layout.setOnClickListener(headerSortListener);
            layout.setLayoutParams(new LinearLayout.LayoutParams(titleWidth,
                rowHeight));

            if (sortColumn == col) {
                textView.setText(columnDefs.getKeyColumn(sortColumn).getName());

                if (!sortType.value.isEmpty()) {
                    indicatorView.setText(sortType.value);
                    indicatorView.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                if (col >= columnDefs.getSecondaryKeyCount() || col < 0) {
                    DebugLog.error("RDLOG", "[SGQFr][vDrawViewHolder_TitleRight]col=" + col);
                    return;
                }
                textView.setText(columnDefs.getKeyColumn(col).getName());
            }

            indicatorView.setVisibility(View.GONE);
        }

        private void sortAndRefresh(E_SortType sortType, int sortColumn) {

            try {
                Collections.sort(sortedQuotes, sortComparator);
            } catch (Exception e) {
            }

            // The sorted copy goes to the host, and the following refresh reloads rows from
            // dataSource, so the order shown is whatever the data source returns after
            // setSortedQuotes.
            actionListener.setSortedQuotes(sortedQuotes);

            dismissProgress();

            unsubscribeAll();

            refreshQuotes();
        }

        @Override
        public int getHeight(int row) {
            if (-1 == row) {
                return rowHeight;
            }
            return columnWidth;
        }

        @Override
        public int getWidth(int column) {
            if (-1 == column) {
                return ScaledScreenAdapter.getScaledInstance(getContext()).scaleX(columnDefs.getDefaultColumn().getWidth());
            }
            if (null != columnDefs.getKeyColumn(column)) {
                return ScreenAdapter.getInstance(getContext()).scaleX(columnDefs.getKeyColumn(column).getWidth());
            }
            return ScreenAdapter.getInstance(getContext()).scaleX(columnDefs.getDefaultColumn().getWidth());
        }

        @Override
        protected View createTitleView(int row, int column, View pConvertView, ViewGroup pParent) {

            SortableTitleHolder holder = null;

            boolean needCreate = true;

            if (pConvertView != null) {
                CellPosition position = (CellPosition) pConvertView.getTag();
                if (position.column == column && position.row == row) {
                    holder = (SortableTitleHolder) pConvertView.getTag();
                    needCreate = false;
                }
            }

            if (needCreate) {
                holder = new SortableTitleHolder();

                pConvertView = LayoutInflater.from(context).inflate(R.layout.gridColumnTitleSortable,
                    pParent, false);

                holder.container = (LinearLayout) pConvertView
                    .findViewById(R.id.titleContainer);

                holder.titleView = (TextView) pConvertView
                    .findViewById(R.id.firstText);

                holder.sortIndicator = (TextView) pConvertView
                    .findViewById(R.id.secondText);

                holder.divider = pConvertView.findViewById(R.id.divider);

                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textSize);

                holder.divider.getLayoutParams().height = screenAdapter.scaleY(14.0);

                holder.row = row;
                holder.column = column;
                pConvertView.setTag(holder);
            }

            if (holder != null) {
                bindSortableTitle(column, holder);
            }
            return pConvertView;
        }

        @Override
        public int getColumnCount() {
            return columnDefs.getSecondaryKeyCount();
        }

        @Override
        protected View createCellView(int row, int column, View pConvertView,
                                      ViewGroup pParent) {

            if (pConvertView == null) {
                singleHolder = new SingleColumnHolder();

                pConvertView = LayoutInflater.from(context).inflate(
                    R.layout.gridCellSingle, pParent, false);

                singleHolder.iconView = (ImageView) pConvertView
                    .findViewById(R.id.firstImage);

                singleHolder.container = (LinearLayout) pConvertView
                    .findViewById(R.id.cellLayout);
            } else {

                singleHolder = (SingleColumnHolder) pConvertView.getTag();
                if (Build.VERSION.RELEASE.compareTo("3") < 0
                    || (singleHolder.row == row && singleHolder.column == column)) {
                    bindCell(row, column, pConvertView, singleHolder, false);
                    return pConvertView;
                }

                pConvertView = LayoutInflater.from(context).inflate(
                    R.layout.gridCellSingle, pParent, false);

                singleHolder.container = (LinearLayout) pConvertView
                    .findViewById(R.id.cellLayout);

                singleHolder.iconView = (ImageView) pConvertView
                    .findViewById(R.id.firstImage);
            }

            singleHolder.container.setAlpha(0.0f);
            singleHolder.textView = (TextView) pConvertView
                .findViewById(R.id.firstText);

            singleHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize);

            singleHolder.row = row;
            singleHolder.column = column;
            pConvertView.setTag(singleHolder);
            bindCell(row, column, pConvertView, singleHolder, false);

            return pConvertView;
        }

        @Override
        public void bindCell(int row, int col, View pView, Object data, boolean forceUpdate) {

            if (-1 == row) {
                pView.setOnClickListener(null);
                pView.setOnLongClickListener(null);
            } else {
                pView.setOnClickListener(dualClickListener);
                pView.setOnLongClickListener(dualLongClickListener);
            }

            if (quotes != null && quotes.size() > row) {
                StockItem data_mem = quotes.get(row);

                if (data.getClass().getName().equals(SingleColumnHolder.class.getName())) {
                    bindSingleCell(col, pView, (SingleColumnHolder) data, data_mem, forceUpdate);
                }
            }
        }
    }

    /**
     * Makes a view visible only while its fade animation runs: alpha 1 at start, 0 at the end.
     */
    public class FadeOutListener implements Animation.AnimationListener {

        View m_Target;

        public FadeOutListener(View _Target) {
            m_Target = _Target;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            m_Target.setAlpha(0.0f);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            m_Target.setAlpha(1.0f);
        }
    }

    /**
     * Extends CellPosition so createHeaderView can read row and column back from a recycled view's
     * tag.
     */
    private class HeaderHolder extends CellPosition {
        LinearLayout container;
        TextView titleView;
    }

    private class SimpleTitleHolder extends TitleHolderBase {
    }

    private class SortableTitleHolder extends TitleHolderBase {
        TextView sortIndicator;
    }

    /**
     * Shared by both title holders; headerSortListener reads the tapped column from it.
     */
    private class TitleHolderBase extends CellPosition {
        LinearLayout container;
        TextView titleView;
        View divider;
    }

    /**
     * Row and column stored in view tags so adapters decide whether a recycled view still belongs
     * to the same position.
     */
    private class CellPosition {
        int row;
        int column;
    }
}
