/*
 * Shows one page of main-contract symbols for a parent category view. When quote data is ready it
 * reads the category prefix, keyword and market type for its page index from the parent provider,
 * then requests the main-contract list for that market type. A response titled with this page's
 * keyword is posted to a Handler. The Handler stores the response and keeps only symbols whose
 * field 118 string matches a code cut from the prefix. It then resets selection, adds a quote
 * child fragment tagged with the keyword if none exists, and tells the parent the category is
 * shown. loadQuotes, the symbol provider and notifyEvent then serve the filtered list or the
 * current selection.
 */
package melreRen.fragment.symbolCategory.MainContract;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import app.config.parser.SymbolManager;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.symbolCategory.SymbolCateChildFragment;

import request.SymbolObjListData;

public class MainContractChildFragment extends SymbolCateChildFragment {
    /**
     * Gets a trailing "_" when the page keyword contains it; its text after the last "_" is the
     * code the filter compares against.
     */
    private String categoryPrefix2 = "";
    /**
     * Page keyword from the parent; used both to accept responses by title and as the tag of the
     * quote child fragment.
     */
    private String fragmentTag;
    /**
     * Market type for this page, sent with every main-contract list request.
     */
    private byte marketType = 0;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so response
     * handling runs there.
     */
    private ResponseHandler responseHandler = new ResponseHandler();
    /**
     * Cleared and refilled in place by filterSymbols, so the provider below always hands out this
     * same list object.
     */
    private ArrayList<SymbolObj> filteredSymbols = new ArrayList<SymbolObj>();
    /**
     * Stays null until the first accepted response is handled; while null, loadQuotes returns null
     * and hasSymbols is false.
     */
    private SymbolObjListData pendingResponse = null;
    /**
     * Reads the live fields on every call, so it reflects each new response without being
     * replaced.
     */
    private SymbolListProvider symbolSource = new SymbolListProvider() {
        @Override
        public ArrayList<SymbolObj> getSymbols() {
            return filteredSymbols;
        }

        @Override
        public boolean isEmptyCategory() {
            return false;
        }

        @Override
        public boolean hasSymbols() {
            // True once any response was accepted, even when the filter kept no symbols.
            return pendingResponse != null;
        }
    };

    /**
     * Only the page index goes into the arguments; prefix, keyword and type come from the parent
     * provider once data is ready.
     */
    public static MainContractChildFragment newInstance2(
            int pageIndex) {
        MainContractChildFragment fragment = new MainContractChildFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("PageIndex", pageIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    private int getPageIndex() {
        // Falls back to page 0 when the key is absent; getArguments must be non-null, as it is for
        // fragments made by newInstance2.
        return getArguments().getInt("PageIndex", 0);
    }

    @Override
    protected void onDataReady() {
        // With no parent provider nothing is requested, so the page stays empty until
        // refreshCategory2 runs.
        if (parentProvider == null) {
            return;
        }
        categoryPrefix2 = parentProvider.getCategoryPrefix();
        fragmentTag = parentProvider.getCategoryKeyword(getPageIndex());
        marketType  = parentProvider.getCategoryType(getPageIndex());

        // The "_" is appended only when the non-empty prefix appears in the keyword;
        // parseCategoryCode later cuts after the last "_".
        if(categoryPrefix2 != null && !categoryPrefix2.isEmpty() && true == fragmentTag.contains(categoryPrefix2)){
            categoryPrefix2 += "_";
        }

        // The reply comes back through onSymbolObjList.
        requestQueue.getMainContractList(marketType);
    }

    @Override
    protected void onQuoteDisconnected() {
        // Drops an accepted response that is still queued, so no filtering or fragment transaction
        // runs after the disconnect.
        responseHandler.cancelPending();
    }

    private boolean dispatchResponse(SymbolObjListData response) {
        // Every page receives the same callbacks; only the page whose keyword equals the title
        // queues the response. The return value tells whether it was accepted.
        if (!response.title.equals(this.fragmentTag)) {
            return false;
        }

        // Message 6005 carries the response object to handleMessage.
        responseHandler.obtainMessage(6005, response).sendToTarget();
        return true;
    }

    /**
     * Incremental updates are ignored; only full list responses change this page.
     */
    public void onSymbolObjListUpdate(SymbolObjListData response) {

    }

    public void onSymbolObjList(SymbolObjListData response) {
        // Filtering runs on the main thread, and only for a response accepted by title.
        this.dispatchResponse(response);
    }

    /**
     * Keeps a symbol when its field 118 string equals the category code ignoring case; symbols
     * with no such field are dropped. Clearing first means a response with no match leaves the
     * list empty.
     */
    private void filterSymbols(ArrayList<SymbolObj> symbols) {
        String categoryCode;
        this.filteredSymbols.clear();
        categoryCode = parseCategoryCode(this.categoryPrefix2);
        for (SymbolObj symbol : symbols) {
            String fieldValue = SymbolManager.getInstance().getFieldString(symbol.m_byServiceID, symbol.m_strSymbolID,
                    118);
            if (null != fieldValue &&  fieldValue.equalsIgnoreCase(categoryCode)) {
                this.filteredSymbols.add(symbol);
            }
        }
    }

    /**
     * Returns the text after the last "_", or the whole prefix when there is none, since
     * lastIndexOf gives -1 and substring(0) follows. Example: "Stock_Tw" gives "Tw". The one named
     * prefix maps to "0" instead.
     */
    private String parseCategoryCode(String categoryPrefix) {

        if( true == categoryPrefix.equalsIgnoreCase("Systex_Futures_Commodity")){
            return "0";
        }
        int index = categoryPrefix.lastIndexOf("_");
        return categoryPrefix.substring(index + 1);
    }

    /**
     * Same steps as onDataReady but without its null check, so parentProvider must be set when
     * this is called.
     */
    public void refreshCategory2() {
        categoryPrefix2 = parentProvider.getCategoryPrefix();
        fragmentTag = parentProvider.getCategoryKeyword(getPageIndex());
        marketType  = parentProvider.getCategoryType(getPageIndex());

        if(categoryPrefix2 != null && !categoryPrefix2.isEmpty() && true == fragmentTag.contains(categoryPrefix2)){
            categoryPrefix2 += "_";
        }

        requestQueue.getMainContractList(marketType);
    }

    @Override
    public ArrayList<StockItem> loadQuotes(int index) {
        if (this.pendingResponse == null) {
            return null;
        }

        if (this.symbolList != null && this.selectedSymbols == null) {
            return this.symbolList;
        }

        if (this.selectedSymbols == null) {
            this.selectedSymbols = null;
            this.gridSelection = null;
            // Clears the grid selection along with building the list, so the fresh list starts
            // unselected.
            ArrayList<StockItem> items = new ArrayList<StockItem>();
            for (SymbolObj symbol : this.filteredSymbols) {
                items.add(new StockItem(symbol.getServiceId(), symbol.getSymbolId(), symbol.getSymbolName()));
            }

            this.symbolList = items;
            return this.symbolList;
        }

        return this.selectedSymbols;
    }

    @Override
    public SymbolListProvider getSymbolProvider() {
        return this.symbolSource;
    }

    @Override
    public void notifyEvent(int event, byte serviceId, String symbolId, int position) {
        // With no selection a copy of the filtered symbol list is passed on, matching the shown
        // positions.
        if (this.selectedSymbols == null) {
            this.parentCallback.onSymbolListOpened(this.getPageIndex(), serviceId, symbolId, new ArrayList<SymbolObj>(this.filteredSymbols), position);
            return;
        }

        // Rebuilds SymbolObj entries from the selected items in selection order, so the position
        // refers to the same entry the user sees.
        ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();
        int i;
        for (i = 0; i < this.selectedSymbols.size(); ++i) {
            symbols.add(new SymbolObj(this.selectedSymbols.get(i).symbolId,
                    this.selectedSymbols.get(i).name,
                    this.selectedSymbols.get(i).serviceId));
        }

        this.parentCallback.onSymbolListOpened(this.getPageIndex(), serviceId, symbolId, symbols, position);
    }

    @SuppressLint(value = {"HandlerLeak"})
    private class ResponseHandler extends Handler {
        private void cancelPending() {
            this.removeMessages(6005);
        }

        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                case 6005: {
                    // Stored before filtering so hasSymbols and loadQuotes already see the
                    // response when the quote fragment asks for data.
                    MainContractChildFragment.this.pendingResponse = (SymbolObjListData)message.obj;
                    MainContractChildFragment.this.filterSymbols(MainContractChildFragment.this.pendingResponse.symbols);
                    MainContractChildFragment.this.resetSelection();
                    FragmentTransaction transaction = MainContractChildFragment.this.getChildFragmentManager().beginTransaction();
                    // The quote fragment is added only when no child carries this keyword's tag;
                    // later responses refresh the fields and commit a transaction with no
                    // operations.
                    if (MainContractChildFragment.this.getChildFragmentManager().findFragmentByTag(MainContractChildFragment.this.fragmentTag) == null) {
                        ModeQuoteFragment quoteFragment = ModeQuoteFragment.newInstance();
                        transaction.replace(R.id.modeQuoteContainer, quoteFragment, MainContractChildFragment.this.fragmentTag);
                    }
                    transaction.commit();
                    // The parent is told only after the transaction is committed, and only while a
                    // parent callback is set.
                    if (MainContractChildFragment.this.parentCallback != null) {
                        MainContractChildFragment.this.parentCallback.onCategoryShown(MainContractChildFragment.this.getPageIndex());
                    }
                    break;
                }
                default: {
                    super.handleMessage(message);
                }
            }
        }
    }
}
