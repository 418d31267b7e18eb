/*
 * Shows one category page of symbols. It looks up or receives a SymbolListPacket for the page's
 * category keyword, then swaps into R.id.child_container a child fragment chosen by the packet's
 * mode. Packets arrive through onDataReady, refreshCategory or onSymbolListPacket. Each one passes
 * through handleCategoryData, which drops packets for other markets and posts the rest as message
 * 6005, so applyCategory runs on the handler's looper. Child fragments query this page through the
 * interfaces it implements, and it answers mostly from the DataProvider. User actions are
 * forwarded to the ParentCallback with this page's index. Both links are bound in onAttach and
 * cleared in onDetach.
 */
package melreRen.fragment.symbolCategory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolInfo;

import com.midero.wellaBex.R;

import app.log.DebugLog;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.StockGridQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;

import melreRen.base.QuoteRequestQueue;
import app.quote2.StockItem;

import request.SymbolListPacket;

/**
 * The page index comes from the arguments set by newInstance. The selection state in
 * selectedSymbols and gridSelection is shared with the quote child and is cleared by
 * resetSelection after a list is opened, a packet is applied or an order is submitted.
 */
public class SymbolCateChildFragment extends MBkUIFragment
    implements ModeQuoteFragment.QuoteDataSource,
               ModeQuoteFragment.QuoteCallback,
               MetroCategoryFragment.CategoryProvider,
               MetroCategoryFragment.SymbolSelectListener,
               SymbolCateChildMenuFragment.ContractProvider,
               SymbolCateChildMenuFragment.SelectionCallback
{
    /**
     * Supplied by the parent fragment or activity. The page calls it with its own page index to
     * learn which category keyword and service id to load, and passes many quote-child queries
     * straight to it.
     */
    public interface DataProvider
    {
        // 類別的 super 關鍵字
        String getCategoryPrefix();
        // 類別的關鍵字
        String getCategoryKeyword(int nIndex);
        // 類別的 id，也就是 service id
        byte getCategoryType(int nIndex);

        /**
         * Backs getStatus, which reports 0 when no provider is bound.
         */
        int getSortMode();

        QuoteRequestQueue getQuoteRepository();

        /**
         * Backs getPriceFluctuations, which returns null when no provider is bound.
         */
        ArrayList<melreRen.ui.popup.functionChangeView.CategoryItem> getQuoteData(byte byServiceId, String strSymbolId, int nIndex);

        /**
         * Backs isMainContractAllowed.
         */
        boolean isEditable();

        /**
         * Backs isReady, which reports true instead when no provider is bound.
         */
        boolean isPageEnabled();

        /**
         * Backs isConnected.
         */
        boolean isLoaded();

        /**
         * Backs isLoading.
         */
        boolean isSearchActive();

        /**
         * Backs isEnabled.
         */
        boolean isRefreshing();

        ModeQuoteFragment.E_QuoteMode getQuoteMode();

        /**
         * Backs getDisplayConfig.
         */
        app.quote2.QuoteColumns getCategoryFilter();
    }
    /**
     * Receives this page's events. Methods taking an index are given getPageIndex(), not the index
     * the child reported.
     */
    public interface ParentCallback
    {
        void onCategoryShown(int nIndex);
        void onItemSelected(int type, StockItem item);
        void onItemAction(int type, int mode, StockItem item);
        /**
         * Reached from notifyStatus, which passes its status string as strPageName.
         */
        void notifyItemUpdate(int nIndex, byte byServiceId, String strSymbolID, String strPageName);
        /**
         * Receives the list to browse: the selected items, the last list built by loadQuotes, or
         * the packet's own symbols, in that order of preference.
         */
        void onSymbolListOpened(int nIndex, byte byServiceId, String strSymbolID, ArrayList<SymbolObj> symbols, int nSelectIndex);
        void onOrderRequest(int nIndex, StockItem item, int nSelectIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBsType);
        void onOrderSubmitted(int nIndex, byte byServiceId, String strSymbolID, String strSymbolName, int nBsType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBsNormal, String strCommand);

        /**
         * The five grid actions here are reached from notifyQuoteChange, notifyQuoteInsert,
         * notifyQuoteShift, notifyQuoteMove and notifyQuoteReplace, in that order. The names do
         * not line up, so check this mapping before renaming.
         */
        void onGridCellAction(int type, int mode, int column, StockItem item);
        void onGridRangeAction(int type, int mode, int column, int order, StockItem item);
        void onGridSpanAction(int type, int mode, int column, int order, StockItem item);
        void onRowAction(int type, int mode, int column, StockItem item);
        void onColumnAction(int type, int mode, StockItem item);
        void showSymbolSelection(int nIndex, boolean bShowAll, String strSymbolID, String strSymbolName, ArrayList<SymbolObj> symbols);

    }

    /**
     * Exposed through getSymbolProvider. Its answers describe the last packet stored by
     * applyCategory and change only when a new one is applied.
     */
    public interface SymbolListProvider
    {
        ArrayList<SymbolObj> getSymbols();

        boolean hasSymbols();

        /**
         * True only for a mode 0 packet. It is false before any packet arrives, so it is not
         * simply the opposite of hasSymbols.
         */
        boolean isEmptyCategory();
    }

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it uses the
     * looper of the thread that constructs the fragment. Message 6005 carries a SymbolListPacket
     * in obj.
     */
    @SuppressLint("HandlerLeak")
    private class CategoryHandler extends Handler
    {
        /**
         * Drops queued 6005 messages that have not run yet, so packets posted before
         * onQuoteDisconnected are never applied.
         */
        public void cancelPending()
        {
            removeMessages(6005);
        }
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 6005:
                {
                    applyCategory((SymbolListPacket) msg.obj);
                    break;
                }
                default:
                {
                    super.handleMessage(msg);
                    break;
                }
            }
        }

        /**
         * Mode 0 packets show a menu child that is replaced on every packet. Other modes show a
         * ModeQuoteFragment tagged with the category keyword, which is replaced only when none is
         * found or a reload is pending. As a result, repeated packets for the same category keep
         * the existing quote child.
         */
        private void applyCategory(SymbolListPacket data)
        {
            categoryData = null;
            categoryData = data;
            // Clearing selectedSymbols here makes the next loadQuotes rebuild its list from the
            // new packet instead of returning the earlier selection.
            resetSelection();

            Fragment previousChild = null;
            Fragment nestedFragment;

            Fragment nestedEmpty;

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            if (categoryData.mode == 0)
            {
                // These four exact market names get the metro category grid; any other mode 0
                // market gets the symbol menu.
                if (categoryData.market.equals("Yahoo_CateIndex_TWSE")
                    || categoryData.market.equals("Yahoo_CateIndex_OTC")
                    || categoryData.market.equals("Systex_Stock_TWSE")
                    || categoryData.market.equals("Systex_Stock_OTC")
                   )
                    nestedEmpty = new MetroCategoryFragment();
                else
                    nestedEmpty = new SymbolCateChildMenuFragment();
                // Tagged with the fragment's toString rather than the category keyword, so the
                // keyword lookup below does not find this menu child.
                transaction.replace(R.id.child_container, nestedEmpty, nestedEmpty.toString());
            }
            else
            {
                // Finds the quote child an earlier packet added under the category keyword.
                previousChild = getChildFragmentManager().findFragmentByTag(categoryKeyword);
                // pendingReload is set by showLoadingIfMissing. It forces one new quote child and
                // is cleared here.
                if (previousChild == null || pendingReload == true)
                {
                    pendingReload = false;
                    nestedFragment = ModeQuoteFragment.newInstance();
                    transaction.replace(R.id.child_container, nestedFragment, categoryKeyword);
                }
            }
            // commit is asynchronous, so the new child may not be in the manager yet when
            // onCategoryShown runs below.
            transaction.commit();
            // Hides the bar that showLoadingIfMissing may have shown.
            loadingBar.setVisibility(View.INVISIBLE);
            if(parentCallback != null)
                parentCallback.onCategoryShown(SymbolCateChildFragment.this.getPageIndex());
        }

    }

    private ProgressBar loadingBar;
    private SymbolCateChildFragment.CategoryHandler handler = new SymbolCateChildFragment.CategoryHandler();
    /**
     * Set from the provider in onDataReady and refreshCategory. handleCategoryData compares packet
     * markets to it, and it is the quote child's tag.
     */
    private String categoryKeyword;
    /**
     * Service id for this page, used with categoryKeyword for repository lookups.
     */
    private byte categoryType = 0;
    /**
     * Last packet applied on the handler. It stays null until then, and loadQuotes and the symbol
     * provider report null or false while it is null.
     */
    private SymbolListPacket categoryData;
    private boolean pendingReload = false;
    private layout.ScreenAdapter displayConfig = null;
    /**
     * When the keyword contains the prefix, an underscore is appended here, and the suffixed value
     * stays until the prefix is next reloaded.
     */
    private String categoryPrefix = "";
    /**
     * Keyword text after prefix_; for example prefix AB with keyword AB_X12 gives X12. It stays as
     * before when the keyword does not start that way.
     */
    private String subKeyword ="";
    public DataProvider parentProvider;
    public ParentCallback parentCallback;
    public StockGridQuoteFragment.SortState gridSelection = null;
    /**
     * Set by the quote child through setQuotes. While it is non-null, loadQuotes returns it and
     * list openings are built from it.
     */
    public ArrayList<StockItem> selectedSymbols = null;
    /**
     * The list last built by loadQuotes from the packet. notifyEvent prefers it over the packet's
     * own symbols.
     */
    public ArrayList<StockItem> symbolList = null;
    /**
     * Needs the arguments bundle set by newInstance. The default 0 applies only when the key is
     * missing from that bundle.
     */
    private int getPageIndex()
    {
        return getArguments().getInt("PageIndex", 0);
    }


    @Override
    public int getRowCount() { return 0; }
    @Override
    public int getColumnCount() {return 3;}
    /**
     * Uses 7 scaled by the screen adapter on every side, or 20 on each side when no scaled adapter
     * is available. The two spacing methods below follow the same rule.
     */
    @Override
    public Rect getPadding()
    {
        layout.ScreenAdapter adapter = layout.ScaledScreenAdapter.getScaledInstance(getContext());
        if (adapter == null)
            return new Rect(20, 20, 20, 20);
        return new Rect(adapter.scaleX(7.0), adapter.scaleX(7.0), adapter.scaleX(7.0), adapter.scaleX(7.0));
    }
    @Override
    public int getHorizontalSpacing()
    {
        layout.ScreenAdapter adapter = layout.ScaledScreenAdapter.getScaledInstance(getContext());
        if (adapter == null)
            return 20;
        return adapter.scaleX(7.0);
    }
    @Override
    public int getVerticalSpacing()
    {
        layout.ScreenAdapter adapter = layout.ScaledScreenAdapter.getScaledInstance(getContext());
        if (adapter == null)
            return 20;
        return adapter.scaleX(7.0);
    }
    @Override
    public boolean isCompactLayout() { return false;}
    @Override
    public boolean isScrollable() {return false;}

    /**
     * A non-null list overrides the packet's symbols until resetSelection clears it.
     */
    @Override
    public void setQuotes(ArrayList<StockItem> items)
    {
        selectedSymbols = items;
    }
    @Override
    public StockGridQuoteFragment.SortState getCallback() {return gridSelection;}
    @Override
    public void setCallback(StockGridQuoteFragment.SortState callback) { gridSelection = callback; }
    /**
     * Reads the provider without a null check, unlike its neighbours, so it works only while the
     * page is attached.
     */
    @Override
    public byte getServiceId(){return parentProvider.getCategoryType(getPageIndex());}
    @Override
    public String getCategoryId()
    {
        return parentProvider.getCategoryKeyword(getPageIndex());
    }
    /**
     * These boolean queries report false when no provider is bound, and otherwise defer to a
     * provider method with a different name.
     */
    @Override
    public boolean isConnected() { return parentProvider == null ? false : parentProvider.isLoaded(); }
    @Override
    public boolean isFiltering() {return false;}
    @Override
    public boolean isLoading() { return parentProvider == null ? false : parentProvider.isSearchActive(); }
    @Override
    public boolean isEnabled() { return parentProvider == null ? false : parentProvider.isRefreshing(); }
    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode() { return parentProvider.getQuoteMode(); }
    @Override
    public boolean hasFlag(byte byServiceId) {return false;}
    @Override
    public int getStatus() { return parentProvider == null ? 0 : parentProvider.getSortMode(); }
    @Override
    public boolean isPageReady(int nIndex) {return false;}
    @Override
    public boolean hasPendingData(int nIndex){return false;}
    @Override
    public int getRequestedIndex() { return -1; }
    @Override
    public boolean isPageLoadedFor(int nIndex){return false;}
    @Override
    public boolean isAttached() {return false;}
    @Override
    public boolean isMainContractAllowed() { return parentProvider == null ? false : parentProvider.isEditable(); }
    @Override
    public boolean isServerMode() { return true;}

    @Override
    public app.quote2.QuoteColumns getDisplayConfig() {
        return parentProvider == null ? null : parentProvider.getCategoryFilter();
    }

    public QuoteRequestQueue getQuoteRepository()
    {
        if(parentProvider == null)
            return null;
        return parentProvider.getQuoteRepository();
    }

    /**
     * With no selection it passes the packet's symbols directly and so needs categoryData to be
     * set. Otherwise it copies each selected StockItem into a new SymbolObj with the same id, name
     * and service id. nIndex, nColumnIndex and eBsType do not affect the call, and the selection
     * is cleared afterwards either way.
     */
    @Override
    public void notifyOrder(int nIndex, StockItem item, int nSelectIndex, int nColumnIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBsType) {
        if(selectedSymbols == null)
            parentCallback.onSymbolListOpened(getPageIndex(), item.serviceId, item.symbolId, categoryData.symbols, nSelectIndex);
        else
        {
            ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();
            for (int i=0; i<selectedSymbols.size(); i++)
                symbols.add( new SymbolObj(selectedSymbols.get(i).symbolId, selectedSymbols.get(i).name, selectedSymbols.get(i).serviceId));

            parentCallback.onSymbolListOpened(getPageIndex(), item.serviceId, item.symbolId, symbols, nSelectIndex);
        }
        resetSelection();
    }

    /**
     * Passes the menu child's choice up with this page's index.
     */
    @Override
    public void onSymbolSelected(boolean bShowAll, String strSymbolID, String strSymbolName, ArrayList<SymbolObj> symbols) {
        parentCallback.showSymbolSelection(getPageIndex(), bShowAll, strSymbolID, strSymbolName, symbols);
    }

    @Override
    public void notifyItemChange(int type, StockItem item)
    {
        parentCallback.onItemSelected(type, item);
    }

    @Override
    public void notifyQuoteChange(int type, int mode, int column, StockItem item)
    {
        parentCallback.onGridCellAction(type, mode, column, item);
    }
    @Override
    public void notifyQuoteInsert(int type, int mode, int column, int order, StockItem item)
    {
        parentCallback.onGridRangeAction(type, mode, column, order, item);
    }
    @Override
    public void notifyQuoteShift(int type, int mode, int column, int order, StockItem item)
    {
        parentCallback.onGridSpanAction(type, mode, column, order, item);
    }
    @Override
    public void notifyQuoteReplace(int type, int mode, StockItem item)
    {
        parentCallback.onColumnAction(type, mode, item);
    }
    @Override
    public void notifyQuoteMove(int type, int mode, int column, StockItem item)
    {
        parentCallback.onRowAction(type, mode, column, item);
    }
    @Override
    public void notifyQuoteList(int nServiceId, ArrayList<StockItem> codes) { }
    /**
     * The selection is cleared before the parent sees the order, so anything the parent triggers
     * finds no selection.
     */
    @Override
    public void notifyDetailOrder(int nIndex, byte byServiceId, String strSymbolID, String strSymbolName, int nBsType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBsNormal, String strCommand)
    {
        resetSelection();
        parentCallback.onOrderSubmitted(getPageIndex(), byServiceId, strSymbolID, strSymbolName, nBsType, eBsNormal, strCommand);
    }

    @Override
    public void notifyQuoteUpdate(int type, int mode, StockItem item)
    {
        parentCallback.onItemAction(type, mode, item);
    }
    /**
     * An overload not tied to an interface. It forwards to onOrderRequest with this page's index,
     * and nIndex is not used.
     */
    public void notifyItemChange(int nIndex, StockItem item, int nSelectIndex, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType eBsType)
    {
        parentCallback.onOrderRequest(getPageIndex(), item, nSelectIndex,eBsType);
    }
    @Override
    public void notifyPageIndex(int nIndex){}
    @Override
    public void notifyRefresh(){}
    @Override
    public void notifyModeChange(int nIndex){}
    @Override
    public void notifyRequest(int nIndex){}
    @Override
    public void notifyFinish(){}
    @Override
    public void notifyPageLoad(int nIndex){}
    /**
     * nServiceId is not used, and strStatus reaches the parent as the page name.
     */
    @Override
    public void notifyStatus(int nServiceId, byte byServiceId, String strSymbolID, String strStatus)
    {
        parentCallback.notifyItemUpdate(getPageIndex(), byServiceId, strSymbolID, strStatus);
    }
    @Override
    public void notifyStockChange(String strSymbolID, String strSymbolName){}
    /**
     * Reacts only when strSymbolID equals subKeyword. If the repository has no packet for this
     * category yet, it shows the loading bar and sets pendingReload, so the next non-zero mode
     * packet replaces the quote child instead of reusing it.
     */
    public void showLoadingIfMissing(byte byServiceId, String strSymbolID)
    {
        if (this.subKeyword.equals(strSymbolID))
        {
            if (this.requestQueue.getSymbolCategoryByKeyword(categoryType, categoryKeyword) == null)
            {
                this.pendingReload = true;
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Builds the list from selectedSymbols if set, else from symbolList converted to SymbolObj,
     * else from the packet's symbols. nIndex2 is passed on as the selected position, and the
     * selection is cleared afterwards.
     */
    @Override
    public void notifyEvent(int nIndex, byte byServiceId, String strSymbolID, int nIndex2)
    {
        if (selectedSymbols == null)
        {
            if (symbolList != null)
            {
                ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();
                for (int i=0; i<symbolList.size(); i++)
                {
                    symbols.add( new SymbolObj(symbolList.get(i).symbolId, symbolList.get(i).name, symbolList.get(i).serviceId));
                }
                parentCallback.onSymbolListOpened(getPageIndex(), byServiceId, strSymbolID, symbols, nIndex2);
            }
            else
                parentCallback.onSymbolListOpened(getPageIndex(), byServiceId, strSymbolID, categoryData.symbols, nIndex2);
        }
        else
        {
            ArrayList<SymbolObj> symbols = new ArrayList<SymbolObj>();
            for (int i=0; i<selectedSymbols.size(); i++)
            {
                symbols.add(new SymbolObj(selectedSymbols.get(i).symbolId, selectedSymbols.get(i).name, selectedSymbols.get(i).serviceId));
            }
            parentCallback.onSymbolListOpened(getPageIndex(), byServiceId, strSymbolID, symbols, nIndex2);
        }
        resetSelection();
    }

    /**
     * Returns null until a packet is applied. Without a selection it builds one StockItem per
     * packet symbol in the same order, so a packet with three symbols yields three items. It keeps
     * that list in symbolList and clears gridSelection. nIndex is not used.
     */
    @Override
    public ArrayList<StockItem> loadQuotes(int nIndex)
    {
        if (categoryData == null)
            return null;

        if (selectedSymbols == null)
        {
            gridSelection = null;
            ArrayList<StockItem> items = new ArrayList<StockItem>();
            for (SymbolObj obj: categoryData.symbols)
                items.add(new StockItem(obj.getServiceId(), obj.getSymbolId(), obj.getSymbolName()));
            symbolList = items;
            return symbolList;
        }

        return selectedSymbols;
    }

    public void resetSelection()
    {
        selectedSymbols = null;
        gridSelection = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_symbol_cate_child;
    }

    /**
     * The loading bar must be found here before applyCategory or showLoadingIfMissing touch it.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        this.loadingBar = rootView.findViewById(R.id.loading_progress);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView){}

    @Override
    protected void setupListeners(View rootView){}

    @Override
    protected void applyTheme(View rootView, layout.ScreenAdapter adapter)
    {
        displayConfig = adapter;
    }

    /**
     * Reloads the keyword and service id for this page, derives subKeyword, and posts any packet
     * requestQueue already holds for them.
     */
    @Override
    protected void onDataReady()
    {
        if(parentProvider == null)
            return;

        categoryPrefix = parentProvider.getCategoryPrefix();
        categoryKeyword = parentProvider.getCategoryKeyword(getPageIndex());
        categoryType = parentProvider.getCategoryType(getPageIndex());
        // Only updates subKeyword. Prefix P with keyword P_A gives A. Keyword XP_A contains the
        // prefix, so the underscore is still appended, but subKeyword is left unchanged because
        // the index is not 0.
        if (categoryPrefix != null && !categoryPrefix.isEmpty() && categoryKeyword != null)
        {
            if(true == categoryKeyword.contains(categoryPrefix))
            {
                categoryPrefix = categoryPrefix + "_";
                if (0 == categoryKeyword.indexOf(categoryPrefix))
                    subKeyword = categoryKeyword.substring(categoryPrefix.length(), categoryKeyword.length());
            }
        }

        // No packet in the repository yet means nothing is shown here; the page waits for
        // onSymbolListPacket to deliver one.
        SymbolListPacket packet = requestQueue.getSymbolCategoryByKeyword(categoryType, categoryKeyword);

        DebugLog.error("RDLOG", "m_byServiceID= " + categoryType + "m_strCategoryKeyword= " + categoryKeyword);

        if(packet == null)
            return;

        handleCategoryData(packet);
    }

    /**
     * Reports true when no provider is bound, so an unattached page never blocks.
     */
    @Override
    public boolean isReady ()
    {
        if (parentProvider == null)
            return true;
        return parentProvider.isPageEnabled();
    }

    /**
     * Entry point for packets pushed from outside. Packets for other markets are ignored, and
     * matching ones are applied later on the handler's looper.
     */
    public void onSymbolListPacket(final SymbolListPacket symbols)
    {
        handleCategoryData(symbols);
    }

    @Override
    public ArrayList<melreRen.ui.popup.functionChangeView.CategoryItem> getPriceFluctuations(byte byServiceId, String strSymbolId, int nIndex)
    {
        if(parentProvider == null)
            return null;
        return parentProvider.getQuoteData(byServiceId, strSymbolId, nIndex);
    }

    /**
     * Cancels packets posted but not yet applied.
     */
    protected void onQuoteDisconnected()
    {
        handler.cancelPending();
    }

    /**
     * Repeats onDataReady's lookup, but without checking categoryKeyword for null before contains.
     * The provider must therefore return a keyword whenever the prefix is non-empty.
     */
    public void refreshCategory()
    {
        if(parentProvider == null)
            return;

        categoryPrefix = parentProvider.getCategoryPrefix();
        categoryKeyword = parentProvider.getCategoryKeyword(getPageIndex());
        categoryType = parentProvider.getCategoryType(getPageIndex());
        if (categoryPrefix != null && !categoryPrefix.isEmpty())
        {
            if(true == categoryKeyword.contains(categoryPrefix))
            {
                categoryPrefix = categoryPrefix + "_";
                if (0 == categoryKeyword.indexOf(categoryPrefix))
                    subKeyword = categoryKeyword.substring(categoryPrefix.length(), categoryKeyword.length());
            }
        }

        SymbolListPacket packet = requestQueue.getSymbolCategoryByKeyword(categoryType, categoryKeyword);
        if(packet == null)
            return;

        handleCategoryData(packet);
    }

    // Posts the packet to the handler only when it belongs to this page's category
    private boolean handleCategoryData(SymbolListPacket packet)
    {
        // Exact, case-sensitive match. The packet and its market must be non-null.
        if(!packet.market.equals(categoryKeyword))
            return false;

        // Defers applyCategory to the handler's looper, so the child transaction always runs
        // there.
        handler.obtainMessage(6005, packet).sendToTarget();
        return true;
    }

    private SymbolListProvider symbolProvider = new SymbolListProvider()
    {
        @Override
        public boolean isEmptyCategory()
        {
            if (categoryData == null)
                return false;
            return categoryData.mode == 0;
        }

        @Override
        public boolean hasSymbols()
        {
            if (categoryData == null)
                return false;
            return 1 == categoryData.mode;
        }

        // Fills in missing names in place. For each non-null symbol with an empty name, it asks
        // requestQueue and copies field 47's text when present. The packet's own list is returned
        // and changed, not a copy.
        @Override
        public ArrayList<SymbolObj> getSymbols()
        {
            if (!hasSymbols())
                return null;
            // When requestQueue is null, empty names are left as they are.
            if(requestQueue != null)
            {
                for(int i = 0; i <categoryData.symbols.size(); i++)
                {
                    SymbolObj symbolObj = categoryData.symbols.get(i);
                    if(symbolObj == null) continue;
                    if(true == TextUtils.isEmpty(symbolObj.getSymbolName()))
                    {
                        //沒有商品名稱進行複查
                        SymbolInfo symbolInfo = requestQueue.getData(symbolObj.getServiceId(), symbolObj.getSymbolId());
                        if(symbolInfo != null && symbolInfo.hasField(47))
                        {
                            //有名稱
                            String strName = symbolInfo.getText(47);
                            categoryData.symbols.get(i).setSymbolName(strName);
                        }
                    }
                }
            }
            return categoryData.symbols;
        }
    };

    public SymbolListProvider getSymbolProvider() { return symbolProvider;}

    /**
     * Same as newInstance with page index 0.
     */
    public static SymbolCateChildFragment newDefaultInstance()
    {
        return newInstance(0);
    }
    /**
     * The stored index selects which keyword and service id the provider hands this page.
     */
    public static SymbolCateChildFragment newInstance(int pageIndex)
    {
        SymbolCateChildFragment fragment = new SymbolCateChildFragment();
        Bundle args = new Bundle();
        args.putInt("PageIndex", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The activity checks run after the parent-fragment checks, so when both implement an
     * interface the activity wins. When neither does, the field keeps its earlier value, which is
     * null after onDetach.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Fragment parent = this.getParentFragment();
        if(parent instanceof DataProvider)
            parentProvider = (DataProvider) parent;

        if(parent instanceof ParentCallback)
            parentCallback = (ParentCallback) parent;

        if(activity instanceof DataProvider)
            parentProvider = (DataProvider) activity;

        if(activity instanceof ParentCallback)
            parentCallback = (ParentCallback) activity;
    }

    /**
     * After this, methods that call parentCallback or parentProvider without a null check must not
     * run.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        parentProvider = null;
        parentCallback = null;
    }
}
