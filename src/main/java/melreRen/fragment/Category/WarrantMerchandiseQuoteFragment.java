/*
 * Shows the warrants tied to one chosen underlying symbol and hosts a child mode view that
 * displays them. A selection sends four list requests, each key made of one of four prefixes plus
 * the symbol id. Replies from either the direct return or onSymbolListPacket go through
 * onWarrantData, which counts them down with pendingRequests. On the last reply it merges them
 * into symbols and posts MSG_SHOW_MODE to ModeSwitchHandler, which swaps in a fresh
 * ModeQuoteFragment. That child reads rows through loadQuotes and reports taps back; they are
 * forwarded to QuoteActionListener, while ParentQuoteHost supplies modes, columns and state flags.
 */
package melreRen.fragment.Category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.report2.AlertDialogHelper;
import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;

import request.SymbolListPacket;

import melreRen.ui.popup.functionChangeView.CategoryItem;
/**
 * Acts both as the data source and as the callback target for the child ModeQuoteFragment. Both
 * host references are resolved in onAttach.
 */
public class WarrantMerchandiseQuoteFragment extends MBkUIFragment implements ModeQuoteFragment.QuoteDataSource, ModeQuoteFragment.QuoteCallback {
    /**
     * Made visible when a selection's four requests cannot all be issued, and hidden again by
     * notifyFinish.
     */
    private RelativeLayout emptyView;
    /**
     * Each list holds the latest reply for its prefix until all four have arrived and they are
     * merged into symbols.
     */
    private ArrayList<SymbolObj> warrantListW1;
    private ArrayList<SymbolObj> warrantListW2;
    private ArrayList<SymbolObj> warrantListW3;
    private ArrayList<SymbolObj> warrantListW4;
    /**
     * Counts replies still expected for the current selection; the merge runs only on the step
     * from 1 to 0. It is reset to 4 on each new selection, so a fourth matching reply brings it
     * from 1 to 0.
     */
    private int pendingRequests = 4;
    private ModeSwitchHandler handler = new ModeSwitchHandler();
    private boolean destroyed;
    /**
     * Set by a new selection and cleared when the empty-result dialog is confirmed, so that dialog
     * only follows a fresh selection.
     */
    private boolean symbolChanged;
    private Menu optionsMenu;
    private SymbolObj selectedSymbol;
    /**
     * Merged warrant list, null until the first selection. Row order is W1, W2, W4, then W3, and
     * loadQuotes and the listener callbacks rely on that order.
     */
    private ArrayList<SymbolObj> symbols;

    private QuoteActionListener actionListener;
    private ParentQuoteHost parentHost;

    /**
     * Hides all mode items, then, when there are results, shows the warrant-list item plus only
     * the item for the host's current mode. For example, in Metro mode only menuItemWarrantList
     * and menuItemMetro end up visible.
     */
    private void updateMenuVisibility() {
        if (optionsMenu == null) {
            return;
        }
        // With no results, every item is hidden, including the warrant-list entry.
        if (symbols == null || symbols.isEmpty() || symbols.size() == 0) {
            optionsMenu.findItem(R.id.menuItemWarrantList).setVisible(false);
            optionsMenu.findItem(R.id.menuItemIwowGrid).setVisible(false);
            optionsMenu.findItem(R.id.menuItemIwowGridDouble).setVisible(false);
            optionsMenu.findItem(R.id.menuItemBuySell).setVisible(false);
            optionsMenu.findItem(R.id.menuItemLastPrice).setVisible(false);
            optionsMenu.findItem(R.id.menuItemMetro).setVisible(false);
            optionsMenu.findItem(R.id.menuItemGrid).setVisible(false);
        } else {
            optionsMenu.findItem(R.id.menuItemWarrantList).setVisible(true);
            optionsMenu.findItem(R.id.menuItemIwowGrid).setVisible(false);
            optionsMenu.findItem(R.id.menuItemIwowGridDouble).setVisible(false);
            optionsMenu.findItem(R.id.menuItemMetro).setVisible(false);
            optionsMenu.findItem(R.id.menuItemBuySell).setVisible(false);
            optionsMenu.findItem(R.id.menuItemLastPrice).setVisible(false);
            optionsMenu.findItem(R.id.menuItemGrid).setVisible(false);
            ModeQuoteFragment.E_QuoteMode currentQuoteMode = parentHost.getCurrentQuoteMode();
            MenuItem menuItem;
            if (ModeQuoteFragment.E_QuoteMode.BuySell == currentQuoteMode) {
                menuItem = optionsMenu.findItem(R.id.menuItemBuySell);
            } else if (ModeQuoteFragment.E_QuoteMode.LastPrice == currentQuoteMode) {
                menuItem = optionsMenu.findItem(R.id.menuItemLastPrice);
            } else if (ModeQuoteFragment.E_QuoteMode.IWOWGrid == currentQuoteMode) {
                menuItem = optionsMenu.findItem(R.id.menuItemIwowGrid);
            } else if (ModeQuoteFragment.E_QuoteMode.Metro == currentQuoteMode) {
                menuItem = optionsMenu.findItem(R.id.menuItemMetro);
            } else if (ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == currentQuoteMode) {
                menuItem = optionsMenu.findItem(R.id.menuItemIwowGridDouble);
            } else if (ModeQuoteFragment.E_QuoteMode.Grid == currentQuoteMode) {
                menuItem = optionsMenu.findItem(R.id.menuItemGrid);
            } else {
                // A mode outside these six returns before setVisible, so only the warrant-list
                // item is left showing.
                return;
            }
            menuItem.setVisible(true);
        }
    }

    /**
     * Builds the message from the selected symbol's id and name, so selectedSymbol must be
     * non-null when this is called. Confirming clears symbolChanged.
     */
    private Dialog createNoWarrantDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("訊息")
                .setMessage(String.format("查無以[%s %s]為標的之相關權證",
                        selectedSymbol.getSymbolId(),
                        selectedSymbol.getSymbolName()))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        symbolChanged = false;
                        dialog.dismiss();
                    }
                })
                .create();
        // AlertDialog creates its button and message views only when shown, so text sizing waits
        // for the show listener; -1 is DialogInterface.BUTTON_POSITIVE.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(-1);
                ScreenAdapter.getInstance(getActivity()).adaptButtonText(14.0, button);
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                ScreenAdapter.getInstance(getActivity()).adaptTextViewText(14.0, textView);
            }
        });
        return dialog;
    }

    /**
     * Drops a reply whose market key does not end with the selected id, so replies for an earlier
     * selection are not counted. For example, with "2330" selected, a market of "10_W1_2317"
     * returns false and leaves the counter unchanged. Any other reply is stored by prefix and
     * counted.
     */
    private boolean onWarrantData(SymbolListPacket responsePacket) {
        if (responsePacket != null && selectedSymbol != null) {
            if (selectedSymbol.getSymbolId() != null) {
                if (!responsePacket.market.endsWith(selectedSymbol.getSymbolId())) {
                    return false;
                }
            }
        }

        // A matching market that starts with none of the four prefixes stores nothing but still
        // decrements the counter below.
        if (responsePacket.market.startsWith("10_W1_")) {
            warrantListW1 = responsePacket.symbols;
        } else if (responsePacket.market.startsWith("10_W2_")) {
            warrantListW2 = responsePacket.symbols;
        } else if (responsePacket.market.startsWith("10_W4_")) {
            warrantListW4 = responsePacket.symbols;
        } else if (responsePacket.market.startsWith("10_W3_")) {
            warrantListW3 = responsePacket.symbols;
        }

        pendingRequests--;
        if (pendingRequests == 0) {
            // Merge order fixes the row positions later passed to the listener.
            if (warrantListW1 != null) symbols.addAll(warrantListW1);
            if (warrantListW2 != null) symbols.addAll(warrantListW2);
            if (warrantListW4 != null) symbols.addAll(warrantListW4);
            if (warrantListW3 != null) symbols.addAll(warrantListW3);
            // The no-results dialog appears only if the merged list is empty and the selection is
            // new.
            if (symbols != null && symbols.size() == 0 && true == symbolChanged) {
                createNoWarrantDialog().show();
            }
            // Posting rather than calling directly runs the child transaction from the handler's
            // queue, and cancelModeSwitch can still drop it.
            handler.obtainMessage(ModeSwitchHandler.MSG_SHOW_MODE).sendToTarget();
        }

        return true;
    }

    public void openChat() {
        // Does nothing while no listener is attached. Otherwise it passes the host's current title
        // and fixed labels to AlertDialogHelper.send, then notifies the listener.
        if (actionListener != null) {
            AlertDialogHelper.send(getActivity(),
                    parentHost.getCurrentTitle(),
                    getString(R.string.chatEntryName),
                    "寶兒智能聊天室", "依標的");
            actionListener.onChatRequested();
        }
    }

    /**
     * 依標的
     */
    public SymbolSelectListener getSymbolSelectListener() {
        return symbolSelectListener;
    }

    /**
     * 依標的 , 權證列表
     */
    private SymbolSelectListener symbolSelectListener = new SymbolSelectListener() {
        @Override
        public void onSymbolSelected(SymbolObj symbolObj) {
            // Selecting the same id again is ignored, so lists already loaded or in flight are
            // kept.
            if (selectedSymbol != null && selectedSymbol.getSymbolId().equals(symbolObj.getSymbolId())) {
                return;
            }

            selectedSymbol = symbolObj;
            symbolChanged = true;
            if (symbols != null) {
                // The existing list object is emptied and reused; it is created only on the first
                // selection.
                symbols.clear();
            } else {
                symbols = new ArrayList<SymbolObj>();
            }
            // The reset must come before the requests, because a non-null result is fed to
            // onWarrantData right away and counts against this value.
            pendingRequests = 4;
            SymbolListPacket submitObj1 = requestQueue.getSymbolCategoryByKeyword((byte) 16, String.format("%s%s", "10_W1_", selectedSymbol.getSymbolId()));
            SymbolListPacket submitObj2 = requestQueue.getSymbolCategoryByKeyword((byte) 16, String.format("%s%s", "10_W2_", selectedSymbol.getSymbolId()));
            SymbolListPacket submitObj3 = requestQueue.getSymbolCategoryByKeyword((byte) 16, String.format("%s%s", "10_W3_", selectedSymbol.getSymbolId()));
            SymbolListPacket submitObj4 = requestQueue.getSymbolCategoryByKeyword((byte) 16, String.format("%s%s", "10_W4_", selectedSymbol.getSymbolId()));

            // A non-null packet from getSymbolList is fed straight into onWarrantData, the same
            // path as an async onSymbolListPacket. If any of the four is null, only the empty
            // view is shown and pendingRequests stays at 4.
            if (submitObj1 != null && submitObj2 != null && submitObj3 != null && submitObj4 != null) {
                // The menu is refreshed before the merge, while symbols is still empty, so mode
                // items stay hidden until a later menu pass.
                updateMenuVisibility();
                onWarrantData(submitObj1);
                onWarrantData(submitObj2);
                onWarrantData(submitObj3);
                onWarrantData(submitObj4);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Asynchronous arrival path; it shares the suffix filter and the counter with the direct path.
     */
    public void onSymbolListPacket(SymbolListPacket symbolObjArrayList) {
        onWarrantData(symbolObjArrayList);
    }

    /**
     * 見 ModeQuoteFragment
     */
    @Override
    public void notifyStatus(int index, byte serviceId, String symbolId, String symbolName) {
        actionListener.onOrderRequest(this, serviceId, symbolId, symbolName);
    }

    /**
     * 見 ModeQuoteFragment
     */
    @Override
    public void notifyOrder(int index, StockItem stockQuote, int rowPosition, int columnPosition, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        // Passes the merged list along with the grid position, so the listener can map the row
        // back to a symbol.
        actionListener.onGridBsClick(this, stockQuote, symbols, rowPosition, columnPosition, bsType);
    }

    /**
     * 見 ModeQuoteFragment
     */
    @Override
    public void notifyFinish() {
        // Called once the child has finished loading: it hides the empty view and re-evaluates the
        // menu for the now-filled list.
        emptyView.setVisibility(View.GONE);
        updateMenuVisibility();
    }

    /**
     * 見 ModeQuoteFragment
     */
    @Override
    public void notifyRequest(int index) {
        actionListener.onModeChanged(this);
    }

    /**
     * 見 ModeQuoteFragment
     */
    @Override
    public void notifyEvent(int index, byte serviceId, String symbolId, int position) {
        actionListener.onListRequest(this, serviceId, symbolId, symbols, position);
    }

    /**
     * 見 ModeQuoteFragment
     */
    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() {
        // Seeds the child with the host's default mode rather than its current one.
        return parentHost.getDefaultQuoteMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentWarrantMerchandiseQuote;
    }

    @Override
    protected void onQuoteDisconnected() {
        // Drops any queued MSG_SHOW_MODE so no child transaction runs after the disconnect.
        destroyed = true;
        handler.cancelModeSwitch();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        // Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
        emptyView = (RelativeLayout) v.findViewById(R.id.emptyLayout);
        // Cleared on each view rebuild, so onDataReady only treats the fragment as disconnected
        // after a later onQuoteDisconnected.
        destroyed = false;
    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View v, ScreenAdapter adapt) {

    }

    @Override
    protected void initChildFragments(FragmentManager childFm, View container) {

    }


    @Override
    protected void onDataReady() {
        // Shows the mode view at once when nothing is selected or after a disconnect. Otherwise it
        // waits for onWarrantData to post the message after the fourth reply.
        if (selectedSymbol == null || true == destroyed) {
            handler.obtainMessage(ModeSwitchHandler.MSG_SHOW_MODE).sendToTarget();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is checked first and the activity second, so when both implement an
        // interface the activity's reference wins.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ParentQuoteHost) {
            parentHost = (ParentQuoteHost) parentFragment;
        }
        if (parentFragment instanceof QuoteActionListener) {
            actionListener = (QuoteActionListener) parentFragment;
        }

        if (activity instanceof ParentQuoteHost) {
            parentHost = (ParentQuoteHost) activity;
        }
        if (activity instanceof QuoteActionListener) {
            actionListener = (QuoteActionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, the host-backed getters below fall back to false or null.
        parentHost = null;
        actionListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.warrantQuoteMenu, menu);
        optionsMenu = menu;
        updateMenuVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false, leaving the item unhandled, before any selection has been made; otherwise
        // the merged list is sent under a fixed title.
        if (R.id.menuItemWarrantList == item.getItemId()) {
            if (symbols == null) {
                return false;
            }
            actionListener.onSendResults("依標的", symbols);
        } else if (R.id.menuItemIwowGrid == item.getItemId()
                || R.id.menuItemIwowGridDouble == item.getItemId()
                || R.id.menuItemMetro == item.getItemId()
                || R.id.menuItemGrid == item.getItemId()) {
            // The listener is told first, then the menu is re-evaluated, and then refresh() runs.
            actionListener.onRefreshRequested2();
            updateMenuVisibility();
            refresh();
        } else {
            // Chat is opened, but the item is still passed to the superclass, whose return value
            // is used.
            if (R.id.menuItemChat == item.getItemId()) {
                openChat();
            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Re-caches the menu passed in here, which updateMenuVisibility works on.
        optionsMenu = menu;
        updateMenuVisibility();
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    /**
     * 見 ModeQuoteFragment
     */
    @Override
    public ArrayList<StockItem> loadQuotes(int itemPosition) {
        // Ignores itemPosition and builds one StockItem per merged symbol, in merge order. With
        // three symbols this gives three items, and with no selection an empty list.
        ArrayList<StockItem> stockItems = new ArrayList<StockItem>();
        if (symbols != null) {
            for (SymbolObj symbolObj : symbols) {
                stockItems.add(new StockItem(symbolObj.getServiceId(), symbolObj.getSymbolId(), symbolObj.getSymbolName()));
            }
        }
        return stockItems;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        // These host-backed flags are forwarded to differently named host methods and return false
        // when no host is attached.
        return parentHost == null ? false : parentHost.canScroll();
    }

    @Override
    public boolean isServerMode() {
        return false;
    }

    @Override
    public boolean hasFlag(byte type) {
        return false;
    }

    @Override
    public boolean hasPendingData(int pageIndex) {
        return true;
    }

    @Override
    public boolean isPageLoadedFor(int pageIndex) {
        return false;
    }

    @Override
    public boolean isPageReady(int pageIndex) {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return parentHost == null ? false : parentHost.isBusy();
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public void notifyRefresh() {
    }

    public void notifyReset() {
    }

    @Override
    public void notifyModeChange(int mode) {
    }

    @Override
    public void notifyQuoteUpdate(int serviceId, int pageId, StockItem stockObj) {
    }

    @Override
    public void notifyQuoteInsert(int serviceId, int pageId, int pageType, int rowType, StockItem stockObj) {
    }

    @Override
    public void notifyQuoteShift(int serviceId, int pageId, int pageType, int rowType, StockItem stockObj) {
    }

    @Override
    public void notifyQuoteChange(int serviceId, int pageId, int pageType, StockItem stockObj) {
    }

    @Override
    public void notifyQuoteList(int index, ArrayList<StockItem> stockItems) {
    }

    @Override
    public void setQuotes(ArrayList<StockItem> stockItems) {
    }

    @Override
    public void notifyPageIndex(int index) {
    }

    @Override
    public void notifyPageLoad(int index) {
    }

    @Override
    public void notifyStockChange(String stockId, String stockName) {
    }

    @Override
    public void notifyDetailOrder(int index, byte serviceId, String symbolId, String symbolName, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, String extra) {
    }

    @Override
    public void notifyQuoteReplace(int serviceId, int pageId, StockItem stockObj) {
    }

    public void notifyItemChange(int serviceId, StockItem stockObj) {
    }

    @Override
    public void notifyQuoteMove(int serviceId, int pageId, int pageType, StockItem stockObj) {
    }

    @Override
    public void notifyItemChange(int index, StockItem stockQuote, int rowPosition, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType) {
        // Forwards a column buy/sell tap; unlike notifyOrder, it does not pass the symbol list.
        actionListener.onColumnBsClick(this, stockQuote, rowPosition, bsType);
    }

    @Override
    public boolean isLoading() {
        return parentHost == null ? false : parentHost.isPageVisible();
    }

    @Override
    public QuoteColumns getDisplayConfig() {
        return parentHost == null ? null : parentHost.getGridColumns();
    }

    @Override
    public boolean isCompactLayout() {
        return false;
    }

    @Override
    public ArrayList<CategoryItem> getPriceFluctuations(byte type, String symbolId, int width) {
        return parentHost == null ? null : parentHost.getQuoteItems(type, symbolId, width);
    }

    @Override
    public boolean isFiltering() {
        return false;
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public StockGridQuoteFragment.SortState getCallback() {
        return null;
    }

    @Override
    public void setCallback(StockGridQuoteFragment.SortState callback) {
    }

    @Override
    public int getRequestedIndex() {
        return R.drawable.defaultRequestedIndex;
    }

    /**
     * Each call with a new symbol id starts a fresh four-part lookup; the instance is handed out
     * by getSymbolSelectListener.
     */
    public interface SymbolSelectListener {
        void onSymbolSelected(SymbolObj symbol);
    }

    /**
     * Implemented by the parent fragment or the activity; it receives the user actions this
     * fragment and its child produce, with the fragment itself as first argument.
     */
    public interface QuoteActionListener {

        void onOrderRequest(WarrantMerchandiseQuoteFragment fragment, byte serviceId, String symbolId, String symbolName);

        void onListRequest(WarrantMerchandiseQuoteFragment fragment, byte serviceId, String symbolId, ArrayList<SymbolObj> items, int position);

        void onModeChanged(WarrantMerchandiseQuoteFragment fragment);

        void onGridBsClick(WarrantMerchandiseQuoteFragment fragment, StockItem stockQuote, ArrayList<SymbolObj> symbolItems, int rowPosition, int columnPosition, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType);

        void onColumnBsClick(WarrantMerchandiseQuoteFragment fragment, StockItem stockQuote, int rowPosition, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType);

        void onRefreshRequested2();

        void onSendResults(String title, ArrayList<SymbolObj> symbols);

        void onChatRequested();
    }

    /**
     * Source of quote modes, titles, columns and state flags, found on the parent fragment or
     * activity.
     */
    public interface ParentQuoteHost {
        ModeQuoteFragment.E_QuoteMode getDefaultQuoteMode();

        ModeQuoteFragment.E_QuoteMode getCurrentQuoteMode();

        String getCurrentTitle();

        boolean canScroll();

        boolean isPageVisible();

        boolean isBusy();

        QuoteColumns getGridColumns();

        ArrayList<CategoryItem> getQuoteItems(byte type, String symbolId, int width);
    }

    /**
     * Non-static inner handler: it reaches the fragment's child FragmentManager, so it must be
     * cleared (cancelModeSwitch()) when the view is rebuilt.
     */
    @SuppressLint("HandlerLeak")
    private class ModeSwitchHandler extends Handler {

        /**
         * The only message code handled here; cancelModeSwitch removes any queued copies.
         */
        public static final int MSG_SHOW_MODE = 6005;

        private void showModeFragment() {
            // Each call replaces the container with a brand-new ModeQuoteFragment, so the previous
            // child and its state are discarded.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment fragment = ModeQuoteFragment.newInstance();
            ft.replace(R.id.fragmentContainer, fragment, fragment.toString());
            ft.commit();
        }

        public void cancelModeSwitch() {
            removeMessages(MSG_SHOW_MODE);
        }

        @Override
        public void handleMessage(Message msg) {
            // Other codes fall through to the default Handler behavior.
            switch (msg.what) {
                case MSG_SHOW_MODE:
                    showModeFragment();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }
}
