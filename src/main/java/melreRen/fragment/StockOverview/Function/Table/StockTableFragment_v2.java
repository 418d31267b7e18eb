/*
 * Shows one symbol's quote as a table of label/value cells, three per row, with a last-tick child
 * fragment and an ad view below it. onAttach finds a SymbolProvider in the parent fragment or
 * host. When data is ready, loadSymbol reads the symbol from that provider and registers it with
 * the inherited requestQueue. It then fetches the SymbolQuote and builds the column id list, and
 * ColumnAdapter binds each id to a label and a quote field. Quote and list updates for the same
 * service and symbol re-bind every row, while a disconnect unregisters the symbol and empties the
 * list.
 */
package melreRen.fragment.StockOverview.Function.Table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import app.model.ToggleState;

import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.TextSizer;
import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.StockOverview.Function.LastTick.StockLastTickFragment_v2;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import com.google.android.gms.ads.AdListener;

public class StockTableFragment_v2 extends MBkUIFragment
{
    // ==================== Member Variables ====================

    // boolean
    private boolean         compact             = false;

    // class
    private ScaledScreenAdapter scaler          = null;
    /**
     * The source of the shown symbol, found in onAttach and cleared in onDetach; while it is null,
     * loadSymbol returns before registering or building anything.
     */
    private SymbolProvider      symbolProvider  = null;
    private TableHost           tableHost       = null;
    /**
     * A new child is created in initChildFragments and placed in the stock_lastticks container.
     */
    private StockLastTickFragment_v2 lastTickFragment = null;
    private RecyclerView        recyclerView    = null;
    private FrameLayout         lastTickContainer = null;
    private AdView              adView          = null;

    // byte
    private byte                serviceId           = 0;

    // String
    private String              symbolId            = null;

    /**
     * Ordered column ids, three per table row. setupColumns refills this list and the adapter
     * keeps this same list object, so clearing it here empties the table after the next notify.
     */
    private ArrayList<Integer>  columnIds           = new ArrayList<> ();

    // SymbolQuote
    private SymbolQuote symbol = null;

    // ToggleState
    private ToggleState quoteData = null;

    /**
     * Built in loadSymbol from the fetched quote and the market status toggle, and rebuilt on
     * every loadSymbol call.
     */
    private BidAskPresenter tableModel = null;
    /**
     * Wraps the same SymbolQuote as the table and is replaced on every loadSymbol call.
     */
    private ChangeFormatter     lastTickModel   = null;

    // UI
    private ColumnAdapter       adapter         = null;

    /**
     * Each callback only forwards to AdListener's own handling; setupListeners attaches it to
     * adView.
     */
    private AdListener                 adListener      = new AdListener()
    {
        @Override
        public void onAdClosed()
        {
            super.onAdClosed ();
        }

        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded ();
        }

        @Override
        public void onAdOpened()
        {
            super.onAdOpened ();
        }
    };

    /**
     * Both callbacks only forward to the base class; setupColumns adds this listener to the
     * recycler view.
     */
    private RecyclerView.OnScrollListener       scrollListener  = new RecyclerView.OnScrollListener ()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged (recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled (recyclerView, dx, dy);
        }
    };

    /**
     * Tells the last-tick child which symbol to show and how to lay it out: the symbol id fills
     * both id arguments of SymbolObj, the row limit is 3, the row height is 0 and the header is
     * hidden. The values are read at call time, so before loadSymbol runs the SymbolObj carries a
     * null id and service 0.
     */
    private StockLastTickFragment_v2.LastTickDataProvider lastTickSource = new StockLastTickFragment_v2.LastTickDataProvider () {
        @Override
        public SymbolObj getSymbol ()
        {
            return new SymbolObj (
                    StockTableFragment_v2.this.symbolId,
                    StockTableFragment_v2.this.symbolId,
                    StockTableFragment_v2.this.serviceId
            );
        }

        @Override
        public int getRowLimit ()
        {
            return 3;
        }

        @Override
        public int getRowHeight ()
        {
            return 0;
        }

        @Override
        public boolean isHeaderHidden ()
        {
            return true;
        }
    };

    /**
     * Tick column clicks from the child are accepted and ignored.
     */
    private StockLastTickFragment_v2.TickColumnClickListener lastTickCallback = new StockLastTickFragment_v2.TickColumnClickListener ()
    {
        @Override
        public void onTickColumnClick(int tickColumn, String symbolId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType columnType, QuoteRequestQueue requestQueue)
        {
        }
    };

    // ==================== Inner Classes (UI) ====================

    private class ColumnAdapter extends RecyclerView.Adapter<ColumnAdapter.CellHolder>
    {
        // member variables
        private ArrayList<Integer>          columnIds   = null;

        // Inner class
        public class CellHolder extends RecyclerView.ViewHolder
        {
            /**
             * Three label/value pairs, one per cell of a row, picked by index through getLabel and
             * getValue.
             */
            private final TextView label1;
            private final TextView value1;
            private final TextView label2;
            private final TextView value2;
            private final TextView label3;
            private final TextView value3;

            /**
             * Reads the outer scaler, so applyTheme must have set it before the first holder is
             * created. Each holder is scaled once here, not on every bind.
             */
            public CellHolder (View itemView)
            {
                super (itemView);

                label1 = (TextView) itemView.findViewById (R.id.label1);
                value1 = (TextView) itemView.findViewById (R.id.value1);
                label2 = (TextView) itemView.findViewById (R.id.label2);
                value2 = (TextView) itemView.findViewById (R.id.value2);
                label3 = (TextView) itemView.findViewById (R.id.label3);
                value3 = (TextView) itemView.findViewById (R.id.value3);

                scaler.adaptView (itemView);
                scaler.adaptTextView (label1);
                scaler.adaptTextView (value1);
                scaler.adaptTextView (label2);
                scaler.adaptTextView (value2);
                scaler.adaptTextView (label3);
                scaler.adaptTextView (value3);
                // The row's BarLayout child is scaled too, so three_column_item has to contain
                // that id.
                scaler.adaptView (itemView.findViewById (R.id.BarLayout));
            }

            /**
             * Index 0 picks the first cell and index 1 the second; any other value, including a
             * negative one, falls to the third.
             */
            public TextView getLabel (int index)
            {
                if (index == 0)
                    return label1;
                else if (index == 1)
                    return label2;
                else
                    return label3;
            }

            /**
             * Uses the same index mapping as getLabel.
             */
            public TextView getValue (int index)
            {
                if (index == 0)
                    return value1;
                else if (index == 1)
                    return value2;
                else
                    return value3;
            }
        }

        /**
         * Mutates the view's own LayoutParams object: the width wraps the text, the height fills
         * the row, and the value gets 2-unit scaled vertical margins and 4-unit horizontal
         * padding. onBindViewHolder zeroes the margins and padding first, so cells that skip this
         * call keep zero spacing.
         */
        private void applyCellLayout (TextView v, ConstraintLayout.LayoutParams params)
        {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.topMargin = scaler.scaleX (2.0);
            params.bottomMargin = scaler.scaleX (2.0);
            v.setPadding (
                    scaler.scaleX (4.0),
                    0,
                    scaler.scaleX (4.0),
                    0);
        }

        /**
         * Waits for a layout pass so the cell's real width is known, then fits the text into that
         * width, passing the sizes 15 and 8 to TextSizer.fitText.
         */
        private void addLayoutListener (TextView textView)
        {
            textView.getViewTreeObserver ().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () {
                @Override
                public void onGlobalLayout ()
                {
                    // The listener removes itself first so fitting runs once per bind, not on
                    // every later layout.
                    textView.getViewTreeObserver ().removeGlobalOnLayoutListener (this);
                    TextSizer.fitText (
                            scaler,
                            textView,
                            textView.getWidth (),
                            15.0,
                            8.0);
                }
            });
        }

        /**
         * Binds cells position*3 through position*3+2 of columnIds. The row is left untouched
         * while there is no quote or no list.
         */
        @Override
        public void onBindViewHolder(
                CellHolder viewHolder,
                int position)
        {
            int     columnCount     = 3;
            int     columnId        = 0;
            int     index           = 0;

            if (symbol == null)
                return;

            if (columnIds == null)
                return;

            // the last row may hold fewer than three cells
            if ((position + 1) * columnCount <= columnIds.size ())
                columnCount = 3;
            else
                columnCount = columnIds.size () % columnCount;

            // Example: with 14 ids, row 4 would need 15 > 14, so it binds 14 % 3 = 2 cells. With
            // 15 ids, every row binds 3 cells.
            for (int i = 0; i < columnCount; i++)
            {
                // Uses the constant 3 rather than columnCount, because columnCount only shrinks on
                // the last row and must not shift the start index.
                index = position * 3 + i;
                columnId = columnIds.get (index);

                // Holders are recycled, so the value view's margins and padding are reset before
                // each bind. Cases that call applyCellLayout set them again.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewHolder.getValue (i).getLayoutParams ();
                params.topMargin = 0;
                params.bottomMargin = 0;
                viewHolder.getValue (i).setPadding (
                        0, 0, 0, 0
                );
                // bind text view
                switch (columnId)
                {
                    // Each id picks a label resource and a quote field; for example, id 0 shows
                    // field 12 with labelField12. Price fields go through
                    // PriceTextView.bindPriceDefault, volume fields go through
                    // VolumeTextUtil.setVolumeText with the service id, and the rest set display
                    // text directly, some with a fixed color.
                    case 0:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField12
                        );
                        applyCellLayout (viewHolder.getValue (i), params);
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                12
                        );
                        break;
                    case 1:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField13
                        );
                        viewHolder.getValue (i).setTextColor (
                                StockTableFragment_v2.this.getResources ().getColor (R.color.valueText)
                        );
                        VolumeTextUtil.setVolumeText (
                                viewHolder.getValue (i),
                                symbol.getDisplayText (13),
                                serviceId);
                        break;
                    case 2:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField9
                        );
                        applyCellLayout (viewHolder.getValue (i), params);
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                9
                        );
                        break;
                    case 3:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField14
                        );
                        applyCellLayout (viewHolder.getValue (i), params);
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                14
                        );
                        break;
                    case 4:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField15
                        );
                        viewHolder.getValue (
                                i
                        ).setTextColor (
                                StockTableFragment_v2.this.getResources ().getColor (R.color.valueText)
                        );
                        VolumeTextUtil.setVolumeText (
                                viewHolder.getValue (i),
                                symbol.getDisplayText (
                                        15
                                ),
                                serviceId);
                        break;
                    case 5:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField10
                        );
                        applyCellLayout (viewHolder.getValue (i), params);
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                10
                        );
                        break;
                    case 6:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField11
                        );
                        applyCellLayout (viewHolder.getValue (i), params);
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                11
                        );
                        break;
                    case 7:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField3
                        );
                        viewHolder.getValue (i).setText (
                                symbol.getDisplayText (3)
                        );
                        break;
                    case 8:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField1
                        );
                        viewHolder.getValue (
                                i
                        ).setTextColor (
                                StockTableFragment_v2.this.getResources ().getColor (R.color.valueText)
                        );
                        VolumeTextUtil.setVolumeText (
                                viewHolder.getValue (i),
                                symbol.getDisplayText (1),
                                serviceId);
                        break;
                    // Uses the raw value of field 33 rather than its display text and passes it to
                    // showAbbreviatedValue with the service id.
                    case 9:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField33
                        );
                        viewHolder.getValue (
                                i
                        ).setTextColor (
                                StockTableFragment_v2.this.getResources ().getColor (R.color.valueText)
                        );
                        PriceTextView.showAbbreviatedValue (
                                viewHolder.getValue (i),
                                symbol.getValue (33),
                                serviceId
                        );
                        break;
                    case 10:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField8
                        );
                        viewHolder.getValue (
                                i
                        ).setText (
                                symbol.getDisplayText (8)
                        );
                        viewHolder.getValue (
                                i
                        ).setTextColor (
                                StockTableFragment_v2.this.getResources ().getColor (R.color.valueText)
                        );
                        break;
                    // Ids 11 to 14 appear only in the list for services 21 and 22. None of them
                    // calls applyCellLayout, so their value views keep the zeroed margins and
                    // padding.
                    case 11:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField158
                        );
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                158
                        );
                        break;
                    case 12:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField159
                        );
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                159
                        );
                        break;
                    case 13:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField160
                        );
                        VolumeTextUtil.setVolumeText (
                                viewHolder.getValue (i),
                                symbol.getDisplayText (160),
                                serviceId);
                        break;
                    case 14:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField161
                        );
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                161
                        );
                        break;
                    // Ids 15 to 18 appear only in the list for services other than 21 and 22.
                    case 15:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField37
                        );
                        viewHolder.getValue (i).setTextColor (
                                StockTableFragment_v2.this.getResources ().getColor (R.color.field37Text)
                        );
                        viewHolder.getValue (i).setText (
                                symbol.getDisplayText (37)
                        );
                        break;
                    case 16:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField4
                        );
                        applyCellLayout (viewHolder.getValue (i), params);
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                4
                        );
                        break;
                    case 17:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField38
                        );
                        viewHolder.getValue (
                                i
                        ).setTextColor (
                                StockTableFragment_v2.this.getResources ().getColor (R.color.field38Text)
                        );
                        viewHolder.getValue (i).setText (
                                symbol.getDisplayText (38)
                        );
                        break;
                    case 18:
                        viewHolder.getLabel (i).setText (
                                R.string.labelField5
                        );
                        applyCellLayout (viewHolder.getValue (i), params);
                        PriceTextView.bindPriceDefault(
                                viewHolder.getValue (i),
                                symbol,
                                5
                        );
                        break;
                    // An id without a case leaves the cell's previous label and value in place,
                    // but the cell still gets a fit pass below.
                    default:
                        break;
                }

                // Runs for every bound cell, so each bind schedules one text fit per cell.
                addLayoutListener (viewHolder.getValue (i));
            }
        }

        /**
         * Every row uses the same three-cell layout; attachToRoot is false because RecyclerView
         * adds the row view itself.
         */
        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater
                    .from (StockTableFragment_v2.this.getContext ())
                    .inflate(R.layout.three_column_item, parent, false);
            return new CellHolder(view);
        }

        /**
         * Keeps the caller's list by reference, so later changes to it show after
         * notifyDataSetChanged.
         */
        void setColumns (ArrayList<Integer> columnIds)
        {
            this.columnIds = columnIds;
        }

        /**
         * The row count rounds up: 15 ids give 5 rows, 14 or 13 ids give 5 rows with a short last
         * row, and an empty list gives 0.
         */
        @Override
        public int getItemCount()
        {
            if (this.columnIds == null)
                return 0;

            if (this.columnIds.size () % 3 != 0)
                return StockTableFragment_v2.this.columnIds.size () / 3 + 1;
            else
                return this.columnIds.size () / 3;
        }
    }

    // ==================== Inner Interfaces ====================

    public interface SymbolProvider
    {
        /**
         * A null result makes loadSymbol return early, leaving the table unbuilt.
         */
        SymbolObj getSymbol ();
    }

    /**
     * A marker with no methods, picked up in onAttach the same way as SymbolProvider.
     */
    public interface TableHost
    {
    }

    // ==================== Constructors ====================

    public StockTableFragment_v2 ()
    {
    }

    /**
     * Pass true for the compact form, which sends the ad view to setViewGone.
     */
    public StockTableFragment_v2 (boolean compact)
    {
        this.compact = compact;
    }

    // ==================== Methods ====================

    // private

    private void loadSymbol ()
    {
        // NPE check
        {
            // Nothing is registered or built until a provider with a non-null symbol exists.
            if (this.symbolProvider == null)
                return;
            if (this.symbolProvider.getSymbol () == null)
                return;
        }

        // symbol parameters
        {
            // Stored before registering, because the update callbacks compare against these fields
            // and lastTickSource reads them.
            this.serviceId = this.symbolProvider.getSymbol ().getServiceId ();
            this.symbolId = this.symbolProvider.getSymbol ().getSymbolId ();
        }

        // bind symbol
        this.requestQueue
                .regSymbol(this.serviceId, this.symbolId);
        // Fetched right after registering and may still be null. symbol is only assigned here, so
        // a null quote keeps refreshTable and onBindViewHolder idle until loadSymbol runs again.
        this.symbol = this.requestQueue.getData (this.serviceId, this.symbolId);

        // bind table model
        {
            // The presenter and formatter are rebuilt on every call so that they wrap the newly
            // fetched quote.
            this.quoteData = this
                    .requestQueue
                    .getMarketStatus(this.serviceId, this.symbolId);
            this.tableModel = new BidAskPresenter (this.symbol, this.quoteData);
            this.lastTickModel = new ChangeFormatter (this.symbol);
        }

        // update view
        {
            // setupColumns must come first, because refreshTable notifies the adapter that
            // setupColumns creates.
            this.setupColumns ();
            this.refreshTable ();
        }
    }

    /**
     * Services 21 and 22 get one 15-id order and every other service gets another, and both orders
     * fill five full rows. Each call replaces the adapter and the layout manager with new ones.
     */
    private void setupColumns ()
    {
        // setup column IDs
        {
            // Cleared first so that a repeated call doesn't append a second set of ids.
            this.columnIds.clear ();
            if (this.serviceId == 21 || this.serviceId == 22)
            {
                this.columnIds.add(0);
                this.columnIds.add(1);
                this.columnIds.add(2);
                this.columnIds.add(3);
                this.columnIds.add(4);
                this.columnIds.add(11);
                this.columnIds.add(5);
                this.columnIds.add(10);
                this.columnIds.add(12);
                this.columnIds.add(6);
                this.columnIds.add(7);
                this.columnIds.add(13);
                this.columnIds.add(8);
                this.columnIds.add(9);
                this.columnIds.add(14);
            }
            else
            {
                this.columnIds.add(0);
                this.columnIds.add(1);
                this.columnIds.add(2);
                this.columnIds.add(3);
                this.columnIds.add(4);
                this.columnIds.add(10);
                this.columnIds.add(5);
                this.columnIds.add(15);
                this.columnIds.add(16);
                this.columnIds.add(6);
                this.columnIds.add(17);
                this.columnIds.add(18);
                this.columnIds.add(8);
                this.columnIds.add(9);
                this.columnIds.add(7);
            }
        }

        // update recycler view
        {
            this.adapter = new ColumnAdapter ();
            this.adapter.setColumns (this.columnIds);

            this
                    .recyclerView
                    .setLayoutManager (
                            new LinearLayoutManager (
                                    this.getContext ()
                            )
                    );
            this
                    .recyclerView
                    .setAdapter (
                            this.adapter
                    );
            this
                    .recyclerView
                    .addOnScrollListener (this.scrollListener);
        }
    }

    /**
     * Re-binds every row. symbol is set in loadSymbol just before setupColumns creates the
     * adapter, so a non-null symbol means an adapter has been created.
     */
    private void refreshTable ()
    {
        if (this.symbol == null)
            return;

        this.adapter.notifyDataSetChanged ();
    }

    // public

    @Override
    public void onQuoteUpdate (byte serviceId, String symbolId, ArrayList<Integer> fields)
    {
        // Ignores updates for other symbols. The incoming symbolId must be non-null, while a null
        // stored id never matches.
        if (serviceId == this.serviceId && symbolId.equals (this.symbolId))
            this.refreshTable ();
    }

    // ==================== Lifecycle ====================

    @Override
    public void onQuoteConnectFailed ()
    {
        // Runs the full load again, which registers the symbol and rebuilds the columns and the
        // adapter.
        this.loadSymbol ();
    }

    @Override
    public void onListUpdate (
            byte serviceType,
            String symbolId,
            ArrayList<Integer> updatedFields)
    {
        // Applies the same filter as onQuoteUpdate, written as an early return.
        if (serviceType != this.serviceId || !symbolId.equals (this.symbolId))
            return;

        this.refreshTable ();
    }

    @Override
    protected void onDataReady ()
    {
        // loadSymbol uses recyclerView from initViews, and the rows it creates use scaler from
        // applyTheme.
        this.loadSymbol ();
    }

    @Override
    protected void onQuoteDisconnected()
    {
        // Skipped while no symbol has ever been loaded.
        if (this.symbolId != null)
        {
            this
                    .requestQueue
                    .unRegSymbol(this.serviceId, this.symbolId);
        }
        // The adapter shares this list, so clearing it and notifying shows an empty table.
        // serviceId, symbolId and symbol keep their values.
        this.columnIds.clear ();
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged ();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_stock_table_v2;
    }

    @Override
    protected void initViews (LayoutInflater inflater, View view)
    {
        // The ids rv, stock_lastticks and adView must exist in fragment_stock_table_v2.
        this.recyclerView = view.findViewById (R.id.rv);
        this.lastTickContainer = view.findViewById (R.id.stock_lastticks);
        this.adView = view.findViewById (R.id.adView);
        {
            this.setViewGone (
                    this.compact,
                    view.findViewById (R.id.adView)
            );
        }
    }

    @Override
    protected void initChildFragments (FragmentManager fragmentManager, View view)
    {
        // A new child is made on every call, and replace swaps out whatever fragment the container
        // already holds.
        this.lastTickFragment = new StockLastTickFragment_v2 ();

        FragmentTransaction transaction = fragmentManager.beginTransaction ();
        {
            transaction.replace (R.id.stock_lastticks, this.lastTickFragment, this.lastTickFragment.toString ());
        }
        // commit schedules the transaction rather than running it at once. The listeners are bound
        // to the same instance that was added.
        transaction.commit ();

        this
                .lastTickFragment
                .bindListeners (
                        this.lastTickSource,
                        this.lastTickCallback
                );
    }

    @Override
    protected void setupListeners (View view)
    {
        // Uses adView from initViews, so initViews must run first. An ad is requested with a
        // default request even in compact mode.
        this.adView.setAdListener (this.adListener);
        AdRequest   adRequest = new AdRequest.Builder ().build ();
        this.adView.loadAd (adRequest);
    }

    @Override
    protected void applyTheme (View view, ScreenAdapter screen)
    {
        // scaler is created here and used by every CellHolder and by applyCellLayout, so this must
        // run before the adapter creates or binds rows.
        this.scaler = ScaledScreenAdapter.getScaledInstance (this.getActivity ());
        this.scaler.adaptView (this.lastTickContainer);
        this.scaler.adaptView (this.adView);
    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach (context);
        // The parent fragment is checked first and the host context second, so when both implement
        // an interface the context's reference wins.
        Fragment parent = this.getParentFragment ();

        if (parent instanceof SymbolProvider)
            this.symbolProvider = (SymbolProvider) parent;
        if (parent instanceof TableHost)
            this.tableHost = (TableHost) parent;

        if (context instanceof SymbolProvider)
            this.symbolProvider = (SymbolProvider) context;
        if (context instanceof TableHost)
            this.tableHost = (TableHost) context;
    }

    @Override
    public void onDetach ()
    {
        super.onDetach ();
        // After this, a later loadSymbol returns early because the provider is null.
        this.symbolProvider = null;
        this.tableHost = null;
    }
}
