/*
 * Places a SymbolCatePagerFragment child in fragmentContainer and connects it to whichever parent
 * fragment or activity implements QuoteHost and QuoteListener. initViews creates the pager and
 * initChildFragments adds it. onAttach reads the menu view flag and finds the host and listener,
 * and onDetach drops them. Queries from the pager are answered by asking quoteHost with that flag,
 * falling back to null, 0 or false when no host is attached. The pager's events go on to
 * quoteListener, mostly with the flag added in front, and are dropped when none is attached.
 * Subclasses supply the root keyword and root service id.
 */
package melreRen.fragment.Category;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;

import app.quote2.QuoteColumns;
import app.quote2.StockItem;
import com.midero.wellaBex.R;
import layout.ScreenAdapter;
import melreRen.ui.popup.functionChangeView.CategoryItem;
import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.fragment.symbolCategory.SymbolCatePagerFragment;

/**
 * 行情分页分类基础页面。
 * 负责承接分类分页器与行情 Host/Listener 的统一转接。
 */
public abstract class BasePagerCategoryFragment extends MBkUIFragment implements
        SymbolCatePagerFragment.PageHost,
        SymbolCatePagerFragment.SymbolPageListener {

    /**
     * Set in onAttach and cleared in onDetach. Every method that reads either field checks for
     * null first, so calls made while detached return defaults or do nothing.
     */
    private QuoteHost quoteHost;
    private QuoteListener quoteListener;
    /**
     * Created in initViews, so initChildFragments must run after it or it would commit a null
     * fragment.
     */
    private SymbolCatePagerFragment pagerFragment;
    /**
     * Read from the arguments in onAttach and passed as the first argument of most host queries
     * and listener calls, so the receiver can tell which menu view they came from.
     */
    protected int mainMenuViewFlag;

    /**
     * Data source keyed by menu view flag. The pager's queries map onto it one to one:
     * isQuoteReady to isFirstEnabled, isRefreshing to isSecondEnabled, isFilterEnabled to
     * isThirdEnabled, and getColumnCount to getHostMode.
     */
    public interface QuoteHost {
        int getHostMode();

        QuoteColumns queryHostData(int menuViewFlag);

        boolean isFirstEnabled(int menuViewFlag);

        boolean isSecondEnabled(int menuViewFlag);

        boolean isThirdEnabled(int menuViewFlag);

        ArrayList<CategoryItem> queryQuoteItems(int menuViewFlag, byte groupCode, String symbol, int limit);
    }

    /**
     * Receives the pager's events. Each method mirrors a callback below, most with the menu view
     * flag as an extra first parameter.
     */
    public interface QuoteListener {
        void onCategoryChanged(boolean enabled, int level, String key, String name, String path);

        void notifyItemUpdate(int menuViewFlag, byte categoryCode, String symbol, String name);

        void onPageSelected(int currentPage, String key, String title, String statusText);

        void onSymbolsSelected(int menuViewFlag, byte categoryCode, String key, String category, String title, ArrayList<SymbolObj> symbolList, int totalCount);

        void onGroupSymbolsUpdated(int menuViewFlag, byte categoryCode, String key, String category, String title, String statusText, ArrayList<SymbolObj> symbolList, boolean transposeList);

        void onSymbolListUpdated(int menuViewFlag, byte categoryCode, String key, String category, String title, String statusText, ArrayList<SymbolObj> symbolList);

        void onOrderRequest(int menuViewFlag, StockItem item, int orderType, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderKind);

        void onOrderSubmitted(int menuViewFlag, byte categoryCode, String symbol, String name, int serviceId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType orderKind, String extraInfo);
    }

    /**
     * Handed to the pager as its root keyword by getRootKeyword.
     */
    protected abstract String getQuoteKey();

    /**
     * Handed to the pager as its root service id by getRootServiceId.
     */
    protected abstract byte getCategoryType();

    @Override
    protected int getLayoutId() {
        return R.layout.pagerCategoryFragment;
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    /**
     * Returns 0 when the fragment has no arguments or the MainMenuViewFlag key is absent.
     */
    protected int getViewFlag() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt("MainMenuViewFlag", 0);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        pagerFragment = new SymbolCatePagerFragment();
    }

    /**
     * replace removes whatever already sits in fragmentContainer, and the pager's toString value
     * serves as its tag. commit is asynchronous, so the pager is not yet attached when this
     * returns.
     */
    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, pagerFragment, pagerFragment.toString());
        transaction.commit();
    }

    @Override
    protected void setupListeners(View rootView) {
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
    }

    /**
     * The parent fragment is checked before the activity, so when both implement an interface the
     * activity wins. If neither implements it, the field stays null.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mainMenuViewFlag = getViewFlag();
        Fragment parent = getParentFragment();
        if (parent instanceof QuoteHost) {
            quoteHost = (QuoteHost) parent;
        }
        if (parent instanceof QuoteListener) {
            quoteListener = (QuoteListener) parent;
        }
        if (context instanceof QuoteHost) {
            quoteHost = (QuoteHost) context;
        }
        if (context instanceof QuoteListener) {
            quoteListener = (QuoteListener) context;
        }
    }

    /**
     * A later onAttach finds the host and listener again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        quoteHost = null;
        quoteListener = null;
    }

    @Override
    public byte getRootServiceId() {
        return getCategoryType();
    }

    @Override
    public String getRootKeyword() {
        return getQuoteKey();
    }

    @Override
    public String getCategoryTitle() {
        return "";
    }

    @Override
    public String getSelectedKeyword() {
        return "";
    }

    /**
     * With no host attached this returns null rather than an empty list, so the pager must handle
     * null.
     */
    @Override
    public ArrayList<CategoryItem> getQuoteRows(byte categoryCode, String stockNo, int visibleRows) {
        return quoteHost == null ? null : quoteHost.queryQuoteItems(mainMenuViewFlag, categoryCode, stockNo, visibleRows);
    }

    @Override
    public boolean isRefreshing() {
        return quoteHost != null && quoteHost.isSecondEnabled(mainMenuViewFlag);
    }

    /**
     * Both quote modes are fixed to Metro and hasQuoteData always returns false, whatever the host
     * says.
     */
    @Override
    public ModeQuoteFragment.E_QuoteMode getCurrentQuoteMode() {
        return ModeQuoteFragment.E_QuoteMode.Metro;
    }

    @Override
    public boolean hasQuoteData() {
        return false;
    }

    @Override
    public ModeQuoteFragment.E_QuoteMode getGridQuoteMode() {
        return ModeQuoteFragment.E_QuoteMode.Metro;
    }

    @Override
    public boolean isFilterEnabled() {
        return quoteHost != null && quoteHost.isThirdEnabled(mainMenuViewFlag);
    }

    @Override
    public boolean isQuoteReady() {
        return quoteHost != null && quoteHost.isFirstEnabled(mainMenuViewFlag);
    }

    @Override
    public QuoteColumns getQuoteInfo() {
        return quoteHost == null ? null : quoteHost.queryHostData(mainMenuViewFlag);
    }

    /**
     * Reports the host's mode value as the column count, or 0 without a host.
     */
    @Override
    public int getColumnCount() {
        return quoteHost == null ? 0 : quoteHost.getHostMode();
    }

    @Override
    public void onQuoteConnectFailed() {
    }

    /**
     * The grid position becomes the listener's orderType argument, with the flag added in front.
     */
    @Override
    public void onBsColumnUpdate(StockItem item, int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type) {
        if (quoteListener != null) {
            quoteListener.onOrderRequest(mainMenuViewFlag, item, position, type);
        }
    }

    @Override
    public void onGridUpdate(int position, byte categoryCode, String symbol, String name, int serviceId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, String extraInfo) {
        if (quoteListener != null) {
            quoteListener.onOrderSubmitted(mainMenuViewFlag, categoryCode, symbol, name, serviceId, type, extraInfo);
        }
    }

    /**
     * Forwarded without the menu view flag, unlike most events. Several subclasses override this
     * with an empty body, which stops the forwarding.
     */
    @Override
    public void onPageSelected(int currentPage, String key, String title, String statusText) {
        if (quoteListener != null) {
            quoteListener.onPageSelected(currentPage, key, title, statusText);
        }
    }

    @Override
    public void onSymbolsSelected(byte categoryCode, String key, String category, String title, ArrayList<SymbolObj> symbolList, int totalCount) {
        if (quoteListener != null) {
            quoteListener.onSymbolsSelected(mainMenuViewFlag, categoryCode, key, category, title, symbolList, totalCount);
        }
    }

    @Override
    public void onGroupSymbolsUpdated(byte categoryCode, String key, String category, String title, String statusText, ArrayList<SymbolObj> symbolList, boolean transposeList) {
        if (quoteListener != null) {
            quoteListener.onGroupSymbolsUpdated(mainMenuViewFlag, categoryCode, key, category, title, statusText, symbolList, transposeList);
        }
    }

    @Override
    public void onSymbolListUpdated(byte categoryCode, String key, String category, String title, String statusText, ArrayList<SymbolObj> symbolList) {
        if (quoteListener != null) {
            quoteListener.onSymbolListUpdated(mainMenuViewFlag, categoryCode, key, category, title, statusText, symbolList);
        }
    }

    /**
     * Also forwarded without the flag. Arguments map by position, so groupChanged arrives as
     * enabled and buttonIndex as level.
     */
    @Override
    public void onCategoryChanged(boolean groupChanged, int buttonIndex, String rootId, String categoryId, String title) {
        if (quoteListener != null) {
            quoteListener.onCategoryChanged(groupChanged, buttonIndex, rootId, categoryId, title);
        }
    }

    /**
     * The status code is passed on as notifyItemUpdate's category code, together with the flag.
     */
    @Override
    public void onChildStatus(byte statusCode, String key, String name) {
        if (quoteListener != null) {
            quoteListener.notifyItemUpdate(mainMenuViewFlag, statusCode, key, name);
        }
    }
}
