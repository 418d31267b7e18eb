/*
 * Shows one page of industry quotes in a three-column grid: on view creation it reads its page
 * index from the arguments, asks the host ItemsProvider for that page's list and hands it to a
 * SymbolGridAdapter. onAttach finds the host, checking the parent fragment first and then the
 * context, which wins when both match. Taps go through onSymbolSelected to the
 * SymbolSelectionListener, and refreshItems asks the host for a newly sorted list. Spacing,
 * padding and column width come from the ScaledScreenAdapter set in applyTheme, with fixed pixel
 * fallbacks while it is still null.
 */
package wellaBex.activity.Main.HomePage.TopHotIndustry;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.VerticalScrollGridView;

import app.quote2.StockItem;

public class TopHotIndustryGridQuoteFragment extends MBkUIFragment implements
        SymbolGridAdapter.OnSymbolClickListener {

    private ScaledScreenAdapter quoteHelper;
    private String sSymbolGroupName = "10_N3_HOTIND";
    private VerticalScrollGridView gvTopHotQuote = null;
    private SymbolGridAdapter gvAdapter = null;
    /**
     * Set by loadData from the PageIndex argument and passed as the page index to
     * ItemsProvider.getItems.
     */
    private int pageType = 0; // 0：前50強, 1：前50弱, 2：成交金額
    private ItemsProvider listener;
    private SymbolSelectionListener symbolListener;

    public int getHorizontalSpacing() {
        if (quoteHelper == null) {
            return 20;
        }
        return quoteHelper.scaleX(7.0);
    }

    private Rect getGridPadding() {
        if (quoteHelper == null) {
            return new Rect(20, 20, 20, 20);
        }
        return new Rect(quoteHelper.scaleX(7.0), quoteHelper.scaleX(7.0), quoteHelper.scaleX(7.0), quoteHelper.scaleX(7.0));
    }

    private int getVerticalSpacing() {
        if (quoteHelper == null) {
            return 20;
        }
        return quoteHelper.scaleX(7.0);
    }

    /**
     * The width share is computed first and then replaced. With a scaler it is scaleY(80)
     * regardless of grid width; without, five sixths of the share. Example: width 1080, spacing
     * 20, padding 20 each side gives content 1000, share 333, then 333 / 6 * 5 = 275 with integer
     * division.
     */
    public int getColumnWidth() {
        int itemWidth = 0;
        int totalWidth = gvTopHotQuote.getWidth();
        int totalHeight = gvTopHotQuote.getHeight();
        Rect padding = getGridPadding();
        int contentWidth = totalWidth - (getHorizontalSpacing() * 2 + padding.left + padding.right);
        itemWidth = contentWidth / 3;

        if (quoteHelper != null) {
            itemWidth = quoteHelper.scaleY(80.0);
        }
        else {
            itemWidth = (itemWidth / 6 * 5);
        }
        return itemWidth;
    }

    /**
     * Returns 0 when there are no arguments or no PageIndex, which selects the strong page.
     */
    private int getPageIndex () {
        Bundle args = getArguments();
        if (args == null) return 0;
        return args.getInt("PageIndex", 0);
    }

    private void initGridView() {
        Rect tempRect = new Rect();
        this.gvTopHotQuote.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.gvTopHotQuote.setNumColumns(3);
        this.gvTopHotQuote.setHorizontalSpacing(this.getHorizontalSpacing());
        this.gvTopHotQuote.setVerticalSpacing(this.getVerticalSpacing());
        if (getGridPadding() != null) {
            tempRect = getGridPadding();
            this.gvTopHotQuote.setPadding(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
        }

        // The list comes from the host, so onAttach must already have set listener; before the
        // host has items getItems returns null.
        gvAdapter = new SymbolGridAdapter(this.getContext(), sSymbolGroupName, this.getColumnWidth(), listener.getItems(pageType), this);
        this.gvTopHotQuote.setAdapter(gvAdapter);
    }

    public static TopHotIndustryGridQuoteFragment newInstance(int pageIndex) {
        return newInstanceWithCount(pageIndex, 0);
    }

    /**
     * Both values go into the arguments bundle, so they survive the fragment being recreated by
     * its manager.
     */
    public static TopHotIndustryGridQuoteFragment newInstanceWithCount(int pageIndex, int maxCount) {
        TopHotIndustryGridQuoteFragment fragment = new TopHotIndustryGridQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("PageIndex", pageIndex);
        args.putInt("MaxCount", maxCount);

        fragment.setArguments(args);
        return fragment;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSymbolSelected(int layoutFlag, SymbolObj symbolObj) {
        if (null != symbolListener) {
            symbolListener.onSymbolSelected(layoutFlag, symbolObj);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Fragment Structure
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_tophot_industries_gridview;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        this.gvTopHotQuote = (VerticalScrollGridView) view.findViewById(R.id.gridView);
        // Builds the grid while creating views, so the host must already be attached and able to
        // answer getItems.
        loadData();
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenAdapter) {
        quoteHelper = ScaledScreenAdapter.getScaledInstance(getContext());

        // Scales the grid view itself; the spacing values use the same scaler afterwards.
        quoteHelper.adaptView(view.findViewById(R.id.gridView));
    }

    protected void loadData () {
        // Indexes 0 to 2 copy straight across; any other index leaves pageType at 0.
        switch (getPageIndex()) {
            case 0:
                pageType=0;
                break;
            case 1:
                pageType=1;
                break;
            case 2:
                pageType=2;
                break;
        }
        initGridView();
    }

    @Override
    protected void onDataReady() {}

    public interface SymbolSelectionListener {
        void onSymbolSelected (int layoutFlag, SymbolObj symbolObj);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Host Listener
    ///////////////////////////////////////////////////////////////////////////

    public interface ItemsProvider {
        public ArrayList<StockItem> getItems (int pageIndex);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getParentFragment();
        if (fragment instanceof ItemsProvider) {
            this.listener = (ItemsProvider) fragment;
        }
        if (fragment instanceof SymbolSelectionListener) {
            this.symbolListener = (SymbolSelectionListener) fragment;
        }

        if (context instanceof ItemsProvider) {
            this.listener = (ItemsProvider)context;
        }
        if (context instanceof SymbolSelectionListener) {
            this.symbolListener = (SymbolSelectionListener)context;
        }
    }

    /**
     * Asks the host again, which hands back a copy of the shared list sorted for this page's
     * type.
     */
    public void refreshItems() {
        // Does nothing until initGridView has built the adapter.
        if (gvAdapter != null) {
            gvAdapter.setItems(listener.getItems(pageType));
        }
    }


}
