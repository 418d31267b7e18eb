/*
 * Base for quote screens that show one symbol category through an embedded
 * SymbolCateChildFragment, serving as that child's data provider and callback target. Settings and
 * quote lists come from a QuoteHost, and user actions go out to a QuoteActionListener. Both are
 * looked up in onAttach from the parent fragment and the activity, and dropped in onDetach.
 * Subclasses supply the category code, name and quote key. The options menu offers adding symbols
 * and switching display mode, with its items shown according to the host's current quote mode.
 */
package melreRen.fragment.Category;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.SymbolCateChildFragment;

import melreRen.ui.popup.functionChangeView.CategoryItem;
public abstract class BaseCategoryQuoteFragment
extends MBkUIFragment
implements SymbolCateChildFragment.DataProvider,
            SymbolCateChildFragment.ParentCallback
{
    /**
     * Supplies view settings and quote data keyed by the main menu view flag, and receives row
     * selections.
     */
    public interface QuoteHost
    {
        QuoteColumns getColumnSettingsOf(int mainMenuViewFlag);
        ModeQuoteFragment.E_QuoteMode getQuoteModeOf(int mainMenuViewFlag);
        ArrayList<CategoryItem> getQuoteListOf(int mainMenuViewFlag, byte catType, String keyword, int sortType);
        int getQuoteCountOf();

        void onColumnSelected(int mainMenuViewFlag, StockItem clickItem, int rowNumber, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderSide);
        boolean isSortableQuote(int viewFlag);
        boolean isFrozenQuote(int viewFlag);
        boolean canEditQuote(int viewFlag);
    }

    /**
     * Receives list changes, added symbols, detail requests and mode resets, each tagged with the
     * view flag.
     */
    public interface QuoteActionListener
    {
        void onSymbolListChanged(int viewFlag, String quoteKey, int rowCount, byte catType, String keyword, ArrayList<SymbolObj> symbols, int sortType);
        void onSymbolsAdded(int viewFlag, String quoteKey, ArrayList<SymbolObj> symbols);
        void onDetailRequest(int mainMenuViewFlag, byte catType, String keyword, String marketCode);
        void onReset(int mainMenuViewFlag);
    }

    private QuoteHost quoteHost;
    private QuoteActionListener actionListener;
    /**
     * Read from the MainMenuViewFlag argument in onAttach and passed to every host and listener
     * call.
     */
    protected int mainMenuViewFlag;
    /**
     * Stays null until onCreateOptionsMenu, so updateMenuVisibility does nothing before then.
     */
    protected Menu optionsMenu;
    private SymbolCateChildFragment childFragment;
    /**
     * Taken from the child in setupListeners; while null, the add-symbol item returns false.
     */
    private SymbolCateChildFragment.SymbolListProvider symbolProvider;

    /*
     * Abstract methods
     */
    protected abstract byte getCategoryCode();
    protected abstract String getCategoryName();
    protected abstract String getQuoteKey();

    @Override
    public void onSymbolListOpened(int mainMenuViewFlag, byte categoryCode, String symbolCode, ArrayList<SymbolObj> itemList, int accessSettingFlags)
    {
        // Argument positions: the stored view flag as viewFlag, getCategoryName() as quoteKey, the
        // incoming mainMenuViewFlag as rowCount, symbolCode as keyword, and accessSettingFlags as
        // sortType.
        actionListener.onSymbolListChanged
        (
            this.mainMenuViewFlag,
            getCategoryName(), mainMenuViewFlag,
            categoryCode, symbolCode, itemList, accessSettingFlags
        );
    }

    @Override
    public void onCategoryShown(int index)
    {

    }

    @Override
    public void showSymbolSelection(int pos, boolean selStatus, String SPCode, String SSCode, ArrayList<SymbolObj> symbolList)
    {

    }

    @Override
    public void notifyItemUpdate(int pos, byte cateCode, String symbolCode, String marketCode)
    {
        actionListener.onDetailRequest(this.mainMenuViewFlag, cateCode, symbolCode, marketCode);
    }

    @Override
    public String getCategoryPrefix()
    {
        return "";
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }

    @Override
    public boolean isRefreshing()
    {
        // These getters answer from the host and fall back to false, null or 0 with no host:
        // isRefreshing maps to isFrozenQuote, isSearchActive to isSortableQuote, getSortMode to
        // getQuoteCountOf, and isLoaded to canEditQuote.
        return quoteHost == null ? false : quoteHost.isFrozenQuote(this.mainMenuViewFlag);
    }

    @Override
    public boolean isSearchActive()
    {
        return quoteHost == null ? false : quoteHost.isSortableQuote(this.mainMenuViewFlag);
    }

    public QuoteColumns getCategoryFilter()
    {
        return quoteHost == null ? null : quoteHost.getColumnSettingsOf(this.mainMenuViewFlag);
    }

    @Override
    public int getSortMode()
    {
        return quoteHost == null ? 0 : quoteHost.getQuoteCountOf();
    }

    @Override
    public String getCategoryKeyword(int index)
    {
        // The index is ignored: every position reports the same quote key and category code.
        return getQuoteKey();
    }

    @Override
    public byte getCategoryType(int index)
    {
        return getCategoryCode();
    }

    @Override
    public ArrayList<CategoryItem> getQuoteData(byte categoryCode, String filter, int accessSettingsFlags)
    {
        return quoteHost == null ? null : quoteHost.getQuoteListOf(this.mainMenuViewFlag, categoryCode, filter, accessSettingsFlags);
    }

    @Override
    public void onOrderSubmitted(int index, byte serviceId, String symbolId, String symbolName, int bsType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderSide, String command)
    {

    }

    @Override
    public void onOrderRequest(int index, StockItem details, int accessSettingsFlags, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderSide)
    {
        // Needs an attached host; accessSettingsFlags is passed in the host's rowNumber position.
        quoteHost.onColumnSelected(this.mainMenuViewFlag, details, accessSettingsFlags, orderSide);
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getQuoteMode()
    {
        // Unlike the getters above, this has no null check, so it needs an attached host.
        return quoteHost.getQuoteModeOf(this.mainMenuViewFlag);
    }

    @Override
    public boolean isPageEnabled()
    {
        return false;
    }

    protected int getViewFlag()
    {
        // Returns 0 when no arguments were set or the key is absent.
        Bundle params = getArguments();

        if (params == null)
            return 0;

        return params.getInt("MainMenuViewFlag", 0);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mainMenuViewFlag = getViewFlag();

        // The parent fragment is checked first and the activity second, so when both implement an
        // interface the activity's implementation wins.
        Fragment parent = getParentFragment();

        if(parent instanceof QuoteHost) {
            this.quoteHost = (QuoteHost)parent;
        }

        if(parent instanceof QuoteActionListener) {
            this.actionListener = (QuoteActionListener)parent;
        }

        if(activity instanceof QuoteHost) {
            this.quoteHost = (QuoteHost)activity;
        }

        if(activity instanceof QuoteActionListener) {
            this.actionListener = (QuoteActionListener)activity;
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.categoryQuoteFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View contentView)
    {
        // Without this flag Android does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // The child created here is used by initChildFragments and setupListeners, so those rely
        // on this having run first.
        childFragment = SymbolCateChildFragment.newDefaultInstance();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.categoryQuote, menu);
        // Kept so mode switches can change item visibility later.
        optionsMenu = menu;

        updateMenuVisibility();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared so no reference to a detached host is kept; the null-checked getters then use
        // their fallbacks.
        quoteHost = null;
        actionListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(R.id.menuAddSymbol == item.getItemId())
        {
            // 加入商品，取得當前清單並傳給監聽者。
            if(symbolProvider == null)
                return false;

            // Returns false without notifying when there is no provider or no list; otherwise the
            // list goes out under getQuoteKey().
            ArrayList<SymbolObj> currentItems = symbolProvider.getSymbols();

            if(currentItems == null)
                return false;

            actionListener.onSymbolsAdded(this.mainMenuViewFlag, getQuoteKey(), currentItems);
        }
        else if(R.id.menuMetroMode == item.getItemId() ||
                R.id.menuGridMode == item.getItemId() ||
                R.id.menuSimpleMode == item.getItemId() ||
                R.id.menuDoubleGridMode == item.getItemId())
        {
            // 清單模式與格狀模式切換。
            actionListener.onReset(mainMenuViewFlag);
            // Visibility is recomputed from the host's mode after the listener's reset, then
            // refresh() is called.
            updateMenuVisibility();
            refresh();
        }
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    protected void updateMenuVisibility()
    {
        if(optionsMenu == null)
            return;

        // 加入商品的功能入口一律顯示。
        optionsMenu.findItem(R.id.menuAddSymbol).setVisible(true);

        // Each mode shows one mode item: IWOWGrid the grid item, TendencyMetro the metro item, any
        // other mode the simple item, and for these the double-grid item is hidden at the end. The
        // host is queried for each comparison, so it must be attached.
        if(ModeQuoteFragment.E_QuoteMode.IWOWGrid == quoteHost.getQuoteModeOf(this.mainMenuViewFlag)) {
            optionsMenu.findItem(R.id.menuMetroMode).setVisible(false);
            optionsMenu.findItem(R.id.menuGridMode).setVisible(true);
            optionsMenu.findItem(R.id.menuSimpleMode).setVisible(false);
        }
        else if(ModeQuoteFragment.E_QuoteMode.IWOWGridDouble == quoteHost.getQuoteModeOf(this.mainMenuViewFlag))
        {
            optionsMenu.findItem(R.id.menuMetroMode).setVisible(false);
            optionsMenu.findItem(R.id.menuGridMode).setVisible(false);
            optionsMenu.findItem(R.id.menuSimpleMode).setVisible(false);
            optionsMenu.findItem(R.id.menuDoubleGridMode).setVisible(true);
            // Returns early so the closing line does not hide the double-grid item.
            return;
        }
        else if(ModeQuoteFragment.E_QuoteMode.TendencyMetro == quoteHost.getQuoteModeOf(this.mainMenuViewFlag))
        {
            optionsMenu.findItem(R.id.menuMetroMode).setVisible(true);
            optionsMenu.findItem(R.id.menuGridMode).setVisible(false);
            optionsMenu.findItem(R.id.menuSimpleMode).setVisible(false);
        }
        else
        {
            optionsMenu.findItem(R.id.menuMetroMode).setVisible(false);
            optionsMenu.findItem(R.id.menuGridMode).setVisible(false);
            optionsMenu.findItem(R.id.menuSimpleMode).setVisible(true);
        }

        optionsMenu.findItem(R.id.menuDoubleGridMode).setVisible(false);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View contentView)
    {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replaces whatever the container holds, tagging the child with its toString().
        ft.replace(R.id.categoryChildContainer, childFragment, childFragment.toString()).commit();
    }

    @Override
    protected void applyTheme(View contentView, ScreenAdapter resAdapter)
    {

    }

    @Override
    protected void setupListeners(View contentView)
    {
        // Relies on childFragment from initViews.
        symbolProvider = childFragment.getSymbolProvider();
    }

    @Override
    public boolean isLoaded()
    {
        return quoteHost == null ? false : quoteHost.canEditQuote(this.mainMenuViewFlag);
    }

    @Override
    protected void onDataReady()
    {

    }

    @Override
    protected void onQuoteDisconnected()
    {

    }

    @Override
    public melreRen.base.QuoteRequestQueue getQuoteRepository() {
        // Exposes the inherited requestQueue as this provider's repository.
        return requestQueue;
    }
}
