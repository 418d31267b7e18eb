/*
 * Shows one page of a server-ranked symbol list, chosen by page index, inside a child quote grid,
 * and acts as that grid's data source and callback. onDataReady, onQuoteConnectFailed and
 * onSymbolListPacket get a SymbolListPacket and pass it to sendQuoteIfMatch, which posts only
 * packets whose market equals currentKey to QuoteHandler. The handler stores the packet, clears
 * the cached rows and, when needed, puts a new ModeQuoteFragment under the tag currentKey. The
 * grid then pulls rows through loadQuotes, and its user events are passed with this page's index
 * to the SymbolActionListener found in onAttach.
 */
package melreRen.fragment.symbolCategory.Growth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;
import app.speech.SymbolListSpeaker;
import app.speech.TtsSpeaker;

import com.midero.aBkManager.dataobj.SymbolObj;

import request.SymbolListPacket;

import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.SymbolCateChildMenuFragment;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public class GrowthSymbolCateChildFragment extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback, SymbolCateChildMenuFragment.ContractProvider, SymbolCateChildMenuFragment.SelectionCallback {
    /**
     * Starts as the up key; onDataReady sets it from the page index, and it is used as the request
     * keyword, the packet match key and the child fragment tag.
     */
    private String currentKey = GrowthSymbolCateChildFragment.upKey;
    /**
     * Service id sent with every symbol-category request here and returned by getServiceId.
     */
    private byte quoteType = 16;
    /**
     * Handler built with no looper argument when the fragment is created, so its messages run on
     * that thread's looper; message 6005 carries a SymbolListPacket.
     */
    @SuppressLint("HandlerLeak")
    private class QuoteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6005: {
                    SymbolListPacket pq = (SymbolListPacket)msg.obj;
                    showQuotePage(pq);
                }
                break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Drops queued packets, so a packet posted before a disconnect does not rebuild the page
         * afterwards.
         */
        public void clearPending() {
            removeMessages(6005);
        }

        /**
         * Runs on the handler's looper; clearing the cache first makes the next loadQuotes build
         * rows from the new packet rather than return the old list.
         */
        private void showQuotePage(SymbolListPacket pq) {
            packet = pq;

            clearCache();

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // An existing grid with this tag is kept unless onPendingSymbol has set m_refresh, so
            // a new packet for the same key does not recreate the child.
            Fragment gf = fragmentManager.findFragmentByTag(currentKey);
            if (gf == null || true == m_refresh) {
                m_refresh = false;
                ModeQuoteFragment grid = ModeQuoteFragment.newInstanceWithType(0, 1);
                // Kept so symbolSource.getQuoteHost hands out the listener of the grid now on
                // screen.
                orderListener = grid.getOrderListener();
                fragmentTransaction.replace(R.id.quote_container, grid, currentKey);
            }
            // Committed even when nothing was replaced; the loading bar is hidden in both cases.
            fragmentTransaction.commit();

            loadingBar.setVisibility(View.INVISIBLE);
        }

    }

    private ProgressBar loadingBar;
    private SymbolListPacket packet;
    /**
     * getSymbols returns the packet's symbols only when a packet exists and its mode is 1,
     * otherwise null.
     */
    private SymbolSource symbolSource = new SymbolSource() {

        @Override
        public ArrayList<SymbolObj> getSymbols() {
            if (false == isSymbolListReady())
                return null;

            return packet.symbols;
        }

        @Override
        public ModeQuoteFragment.OrderListener getQuoteHost() {
            return orderListener;
        }

        public boolean isSymbolListReady() {
            if (packet == null)
                return false;
            if (1 == packet.mode)
                return true;

            return false;
        }
    };
    public SymbolSource getSymbolSource() {
        return symbolSource;
    }

    /**
     * Any TTS state change drops the current speaker request and reports the state to the listener
     * as a page change.
     */
    private class StateListener implements TtsSpeaker.StateListener {
        @Override
        public void onStateChanged(int state) {
            m_request = null;
            if (listener != null)
                listener.onPageChanged(state);
        }
    }

    public static GrowthSymbolCateChildFragment newInstance(int pageIndex) {
        return newInstanceWithCount(pageIndex, 0);
    }

    /**
     * A maxCount of 0 or less makes onDataReady request the list without a limit.
     */
    public static GrowthSymbolCateChildFragment newInstanceWithCount(int pageIndex, int maxCount) {
        GrowthSymbolCateChildFragment f = new GrowthSymbolCateChildFragment();
        Bundle args = new Bundle();
        args.putInt("PageIndex", pageIndex);
        args.putInt("MaxCount", maxCount);
        f.setArguments(args);
        return f;
    }

    /**
     * With no arguments the page index is 0, which onDataReady maps to the up key.
     */
    private int getPageIndex() {
        Bundle args = getArguments();
        if (args == null)
            return 0;
        return args.getInt("PageIndex", 0);
    }

    private int getMaxCount() {
        Bundle args = getArguments();
        if (args == null)
            return 0;
        return args.getInt("MaxCount", 0);
    }

    /**
     * Example: newInstanceWithCount(1, 20) sets currentKey to downKey and asks for at most 20
     * symbols; a null result returns, and a packet that arrives later through onSymbolListPacket
     * goes through the same match.
     */
    @Override
    protected void onDataReady() {

        switch (getPageIndex()) {
            case 0: currentKey = upKey; break;
            case 1: currentKey = downKey; break;
        }

        int maxCount = getMaxCount();
        // Only a positive maxCount selects the limited request.
        SymbolListPacket pq = (0 < maxCount)
                ? requestQueue.getSymbolCategoryByKeywordWithLimit(quoteType, currentKey, maxCount)
                : requestQueue.getSymbolCategoryByKeyword(quoteType, currentKey);

        if (pq == null)
            return;

        sendQuoteIfMatch(pq);
    }

    private QuoteHandler m_QuoteHandler = new QuoteHandler();
    private boolean sendQuoteIfMatch(SymbolListPacket pq) {
        // Packets whose key (market) differs from currentKey (for example, the other page's ranking)
        // are dropped. A matching packet is not handled at once but posted to the handler, so the
        // page is built on the handler's looper.
        if (pq.market.equals(currentKey) != true)
            return false; // No match

        m_QuoteHandler.obtainMessage(6005, pq).sendToTarget();
        return true;
    }

    @Override
    protected void onQuoteDisconnected() {
        // Called when the quote connection drops.
        m_QuoteHandler.clearPending();
    }

    /**
     * Resets both row lists and the sort state together, so loadQuotes and getCallback start fresh
     * for the next packet.
     */
    public void clearCache() {
        m_SymbolCache = null;
        m_SymbolRows = null;
        m_SpeechHolder = null;
    }

    private SymbolListSpeaker m_request = null;
    private TtsSpeaker.StateListener m_callback = new StateListener();

    /**
     * Each key is both a request keyword and the market value a packet must carry to be shown on
     * that page.
     */
    public static String upKey = "RK_287UP;1";
    public static String downKey = "RK_287DOWN;1";

    /**
     * Supplies the quote mode and column config; set in onAttach from the parent fragment or the
     * context.
     */
    public interface QuoteModeProvider {
        ModeQuoteFragment.E_QuoteMode getQuoteMode();

        QuoteColumns getDisplayConfig();
    }
    private QuoteModeProvider host;

    public interface SymbolActionListener {
        void onSymbolAction(int pageIndex, byte serviceId, String symbolId, String data);

        void onSymbolPopup(int pageIndex, byte serviceId, String symbolId, String name, int amount, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType);

        void onSymbolListOpen(int pageIndex, byte serviceId, String symbolId, ArrayList<SymbolObj> symbols, int row);

        void onPageChanged(int state);
    }
    private SymbolActionListener listener;

    public interface SymbolSource {
        ArrayList<SymbolObj> getSymbols();

        ModeQuoteFragment.OrderListener getQuoteHost();
    }

    /**
     * onPendingSymbol acts only when the symbol code it gets equals this value.
     */
    private String pendingSymbolCode = "";
    private String pendingSymbolName = "";
    private ModeQuoteFragment.OrderListener orderListener = null;

    private ScreenAdapter m_Resources = null;
    /**
     * Rows given by the grid through setQuotes; when set, loadQuotes and notifyEvent use them
     * instead of the packet.
     */
    ArrayList<StockItem> m_SymbolRows = null;
    /**
     * Rows loadQuotes last built from the packet.
     */
    ArrayList<StockItem> m_SymbolCache = null;
    /**
     * Sort state stored through setCallback and reset whenever rows are rebuilt.
     */
    StockGridQuoteFragment.SortState m_SpeechHolder = null;

    @Override
    protected int getLayoutId() {
        return R.layout.growth_symbol_cate_child;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter r) {
        m_Resources = r;
    }

    @Override
    protected void initChildFragments(FragmentManager manager, View rootView) {

    }

    /**
     * Set by onPendingSymbol to force the next showQuotePage to replace the child grid.
     */
    private boolean m_refresh = false;
    /**
     * Falls back to the list the request queue already holds for this key, without a limit, and
     * shows it if its market matches.
     */
    @Override
    public void onQuoteConnectFailed() {
        SymbolListPacket pq = requestQueue.getSymbolCategoryByKeyword(quoteType, currentKey);
        if (pq == null)
            return;

        sendQuoteIfMatch(pq);
    }

    @Override
    public void notifyStockChange(String symbolId, String name) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment master = getParentFragment();
        if (master instanceof QuoteModeProvider)
            host = (QuoteModeProvider) master;
        if (master instanceof SymbolActionListener)
            listener = (SymbolActionListener) master;

        // Context is checked after the parent fragment, so a context that implements an interface
        // takes precedence over the parent.
        if (context instanceof QuoteModeProvider)
            host = (QuoteModeProvider) context;
        if (context instanceof SymbolActionListener)
            listener = (SymbolActionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so callbacks after detach do not reach the old host or listener.
        host = null;
        listener = null;
    }

    @Override
    public void setQuotes(ArrayList<StockItem> rows) {
        m_SymbolRows = rows;
    }

    /**
     * Order of checks: no packet gives null, built cache without grid rows gives the cache, grid
     * rows win next, and only then is a new list built.
     */
    @Override
    public ArrayList<StockItem> loadQuotes(int pageCount) {
        if (packet == null)
            return null;

        if (null != m_SymbolCache && null == m_SymbolRows)
            return m_SymbolCache;

        if (m_SymbolRows != null)
            return m_SymbolRows;

        m_SymbolRows = null;
        m_SpeechHolder = null;

        // The built list is cached without being marked as the externally set rows
        ArrayList<StockItem> rows = new ArrayList<>();

        ArrayList<SymbolObj> os = packet.symbols;
        // Example: a packet with three symbols gives three StockItems in the same order, each
        // holding service id, symbol id and name.
        for (SymbolObj obj : os) {
            StockItem temp = new StockItem(
                    obj.getServiceId(),
                    obj.getSymbolId(),
                    obj.getSymbolName()
            );

            rows.add(temp);
        }

        m_SymbolCache = rows;
        return rows;
    }

    @Override
    public boolean hasPendingData(int token) {
        return false;
    }

    @Override
    public boolean hasFlag(byte mask) {
        return false;
    }

    @Override
    public boolean isServerMode() {
        return true;
    }

    @Override
    public String getCategoryId() {
        return currentKey;
    }

    @Override
    public byte getServiceId() {
        return quoteType;
    }

    @Override
    public void notifyQuoteUpdate(int token, int pageCount, StockItem item) {

    }

    @Override
    public void notifyQuoteList(int token, ArrayList<StockItem> rows) {

    }

    @Override
    public void notifyQuoteChange(int token, int index, int type, StockItem item) {

    }

    @Override
    public void notifyQuoteInsert(int token, int pageCount, int type, int index, StockItem item) {

    }

    @Override
    public void notifyQuoteShift(int token, int pageCount, int type, int index, StockItem item) {

    }

    @Override
    public void notifyQuoteReplace(int token, int index, StockItem item) {

    }

    @Override
    public void notifyQuoteMove(int token, int type, int index, StockItem item) {

    }

    @Override
    public void notifyItemChange(int index, StockItem item) {

    }

    @Override
    public boolean isPageLoadedFor(int token) {
        return false;
    }

    @Override
    public void notifyPageLoad(int pageCount) {

    }

    /**
     * Passes the grid's popup request on with this page's index.
     */
    public void notifyItemChange(int token, StockItem item, int amount, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        listener.onSymbolPopup(
                getPageIndex(),
                item.serviceId,
                item.symbolId,
                item.name,
                amount,
                bsType
        );
    }

    @Override
    public void notifyDetailOrder(int token, byte serviceId, String symbolId, String name, int amount, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, String comment) {

    }

    @Override
    public void notifyOrder(int token, StockItem item, int amount, int price, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {

    }

    /**
     * Packets for other keys are dropped by sendQuoteIfMatch.
     */
    public void onSymbolListPacket(SymbolListPacket packet) {
        sendQuoteIfMatch(packet);
    }

    @Override
    public void notifyRefresh() {

    }

    @Override
    public void notifyModeChange(int mode) {
        listener.onPageChanged(mode);
    }

    /**
     * Shows the loading bar only when the code matches the pending symbol and the queue has no
     * list for currentKey yet; the next shown packet rebuilds the grid and hides the bar.
     */
    public void onPendingSymbol(byte serviceId, String symbolCode) {
        if (pendingSymbolCode.equals(symbolCode) != true)
            return;

        SymbolListPacket pq = requestQueue.getSymbolCategoryByKeyword(quoteType, currentKey);
        if (pq != null)
            return;

        m_refresh = true;
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSymbolSelected(boolean isFromRequest, String symbolID, String serviceID, ArrayList<SymbolObj> symbolObjs) {

    }

    @Override
    public boolean isFiltering() {
        return false;
    }

    /**
     * Without grid rows the packet's symbol list is opened directly; otherwise each grid row is
     * turned into a SymbolObj in the order setQuotes gave, so row matches the rows the grid
     * supplied.
     */
    @Override
    public void notifyEvent(int event, byte serviceId, String symbolId, int row) {

        if (m_SymbolRows == null)
            listener.onSymbolListOpen(
                    getPageIndex(),
                    serviceId,
                    symbolId,
                    packet.symbols,
                    row
            );
        else {
            ArrayList<SymbolObj> rows = new ArrayList<>();
            for (int i = 0; i < m_SymbolRows.size(); i++) {
                rows.add(new SymbolObj(m_SymbolRows.get(i).symbolId, m_SymbolRows.get(i).name, m_SymbolRows.get(i).serviceId));
            }

            listener.onSymbolListOpen(
                    getPageIndex(),
                    serviceId,
                    symbolId,
                    rows,
                    row
            );
        }
    }

    /**
     * Reported to the listener as a symbol action tagged with this page's index.
     */
    @Override
    public void notifyStatus(int type, byte serviceId, String symbolId, String data) {
        listener.onSymbolAction(
                getPageIndex(),
                serviceId,
                symbolId,
                data
        );
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        // Depends on host having been set in onAttach.
        return host.getQuoteMode();
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte mode, String category, int arrayId) {
        return null;
    }

    /**
     * Returns the sort state from setCallback, or null after clearCache or a rebuild in
     * loadQuotes.
     */
    @Override
    public StockGridQuoteFragment.SortState getCallback() {
        return m_SpeechHolder;
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState callback) {
        m_SpeechHolder = callback;
    }

    /**
     * The data source reports itself as always ready.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isPageReady(int pageIndex) {
        return false;
    }

    @Override
    public void notifyFinish() {}

    public void notifyRequest(int index) {}

    public void notifyPageIndex(int position) {}

    private int counter = 0;

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public int getRequestedIndex() {
        return -1;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    public boolean isCompactLayout() {
        return false;
    }

    public boolean isMainContractAllowed() {
        return false;
    }

    /**
     * Reports the connection as up to the grid in all cases.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    public boolean isAttached() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public QuoteColumns getDisplayConfig() {
        // Gives null when no provider was found in onAttach or after onDetach.
        return host == null ? null : host.getDisplayConfig();
    }
}
