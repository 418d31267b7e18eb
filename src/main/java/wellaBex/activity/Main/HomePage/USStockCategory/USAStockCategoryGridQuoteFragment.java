/*
 * Shows one tab page as a three-column grid of symbols through SymbolGridAdapter. onAttach finds
 * the SymbolProvider and SymbolClickListener on the parent fragment or the host context.
 * onDataReady maps the page index from the arguments to a page type and builds the grid with the
 * provider's list for that type. refreshItems pulls the list again and copies it into the adapter,
 * and adapter clicks are forwarded to the click listener with the row position.
 */
package wellaBex.activity.Main.HomePage.USStockCategory;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import wellaBex.activity.Main.HomePage.TopHotIndustry.SymbolGridAdapter;

import app.quote2.StockItem;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.VerticalScrollGridView;

/**
 * Grid View to display symbols and quote info of a category page
 */
public class USAStockCategoryGridQuoteFragment extends MBkUIFragment implements SymbolGridAdapter.OnSymbolClickListener{
    private ScaledScreenAdapter styleHelper;

    private SymbolProvider symbolProvider;
    private SymbolClickListener clickListener;
    private VerticalScrollGridView gridView = null;
    private SymbolGridAdapter adapter = null;

    /**
     * Page type passed to getSymbols; it decides the sort the provider applies. It stays 0 until
     * onDataReady maps the page index.
     */
    private int pageType = 0;

    public static USAStockCategoryGridQuoteFragment newInstance(int page) {
        USAStockCategoryGridQuoteFragment instance = new USAStockCategoryGridQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("PageIndex", page);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Returns 20 before applyTheme has created the style helper, and a scaled 7 afterwards. The
     * same rule applies to the horizontal spacing and the padding.
     */
    private int getVerticalSpacing()
    {
        if (styleHelper == null)
        {
            return 20;
        }

        return styleHelper.scaleX(7);
    }

    public int getHorizontalSpacing()
    {
        if (styleHelper == null)
        {
            return 20;
        }

        return styleHelper.scaleX(7);
    }

    private Rect getItemPadding()
    {
        if (styleHelper == null)
        {
            return new Rect(20, 20, 20, 20);
        }

        return new Rect(styleHelper.scaleX(7), styleHelper.scaleX(7), styleHelper.scaleX(7), styleHelper.scaleX(7));
    }

    private int getPageIndex()
    {
        // With no arguments, or no "PageIndex" in them, the first page is used.
        Bundle args = getArguments();
        if (args == null)
        {
            return 0;
        }

        return args.getInt("PageIndex", 0);
    }

    private void setupGrid()
    {
        Rect padding = new Rect();
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Three columns, matching the division by 3 and the two spacings in computeItemHeight.
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(getHorizontalSpacing());
        gridView.setVerticalSpacing(getVerticalSpacing());
        if (getItemPadding() != null) {
            Rect rect = getItemPadding();
            gridView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }
        // Needs symbolProvider from onAttach. The empty market code lets the adapter show quote
        // values, and the list passed in is the provider's own shared list.
        adapter = new SymbolGridAdapter(getContext(), "", computeItemHeight(), symbolProvider.getSymbols(pageType), this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_usa_stock_gridview;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        gridView = rootView.findViewById(R.id.gridView);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        styleHelper = ScaledScreenAdapter.getScaledInstance(getContext());
        styleHelper.adaptView(rootView.findViewById(R.id.gridView));
    }

    @Override
    protected void onDataReady() {
        // An index outside 0 to 2 leaves pageType unchanged.
        int page = getPageIndex();

        switch (page)
        {
            case 0:
                pageType = USAStockCategoryFragment.PAGE_TOP_STRONG;
                break;
            case 1:
                pageType = USAStockCategoryFragment.PAGE_TOP_WEAK;
                break;
            case 2:
                pageType = USAStockCategoryFragment.PAGE_TURNOVER;
                break;
        }

        setupGrid();
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    /**
     * The result is passed as the cell height; with a style helper it is a scaled
     * 80, otherwise five sixths of a third of the grid width less padding and two spacings, e.g.
     * width 330, padding 15 each side and spacing 0 give 100 and height 80.
     */
    public int computeItemHeight() {
        int w = gridView.getWidth();
        int h = gridView.getHeight();
        
        Rect padding = getItemPadding();
        int paddingLeft = padding.left;
        int paddingRight = padding.right;
        int hSpacing = getHorizontalSpacing();

        // compute width for children(keys) of the view
        // w = paddingLeft + numColumns * keyW + paddingRight + (numColumns - 1)*hSpacing
        int remain = w - (paddingLeft + paddingRight + 2 * hSpacing);
        int keyWidth = remain / 3;
        // Dividing by 6 before multiplying truncates, so a key width of 101 also gives 80.
        int keyHeight = keyWidth / 6 * 5;

        // Once the style helper exists, the height no longer depends on the grid's width, which
        // may still be 0 before layout.
        if (styleHelper != null) {
            return styleHelper.scaleY(80);
        } else {
            return keyHeight;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first and the host context second, so a context that
        // implements an interface overrides the parent.
        Fragment parent = this.getParentFragment();
        if (parent instanceof SymbolProvider)
        {
            symbolProvider = (SymbolProvider)parent;
        }

        if (parent instanceof SymbolClickListener)
        {
            clickListener = (SymbolClickListener)parent;
        }

        if (context instanceof SymbolProvider)
        {
            symbolProvider = (SymbolProvider)context;
        }

        if (context instanceof SymbolClickListener)
        {
            clickListener = (SymbolClickListener)context;
        }
    }

    @Override
    public void onDetach() {
        // Clearing the provider makes refreshItems do nothing after detach.
        super.onDetach();

        if (symbolProvider != null) {
            symbolProvider = null;
        }

        if (clickListener != null)
        {
            clickListener = null;
        }
    }

    @Override
    public void onSymbolSelected(int position, SymbolObj selectedSymbol) {
        // Forwards the grid position and the adapter-built symbol to the listener found in
        // onAttach.
        clickListener.onSymbolClick(position, selectedSymbol);
    }

    public void refreshItems()
    {
        // The adapter exists only after onDataReady, so refreshes before that are skipped. The
        // provider also re-sorts the list when this page is the visible one.
        if (adapter != null && symbolProvider != null) {
            adapter.setItems(symbolProvider.getSymbols(pageType));
        }
    }

    public interface SymbolProvider
    {
        ArrayList<StockItem> getSymbols(int pageType);
    }

    public interface SymbolClickListener
    {
        void onSymbolClick(int index, SymbolObj symbol);
    }
}
