/*
 * Shows a quote table for one symbol, three label/value cells per row, with a last-tick child
 * fragment and a banner ad below it. The symbol comes from a SymbolSource that onAttach finds on
 * the parent fragment or host context. initData reads it, subscribes through requestQueue, reads
 * the quote snapshot and builds the adapter. Quote and list callbacks for the same service and
 * symbol only call notifyDataSetChanged. onBindViewHolder then reads symbolInfo again for each
 * visible cell. Disconnecting unsubscribes and empties the shared cell-id list, so the table draws
 * no rows until initData runs again.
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

import com.google.android.gms.ads.AdView;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.model.ToggleState;
import ui.BidAskPresenter;
import ui.ChangeFormatter;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.StockOverview.Function.LastTick.StockLastTickFragment_v2;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;
import com.google.android.gms.ads.AdListener;

public class FuturesTableFragment_v2 extends MBkUIFragment {

    /**
     * Supplies the symbol whose service id and symbol id initData copies into the subscription
     * fields. onAttach looks for it on the parent fragment and on the host context.
     */
    public interface SymbolSource {
        SymbolObj getSymbol();
    }

    /**
     * Declares no methods; the listener field of this type is only ever cleared, in onDetach.
     */
    public interface TableCallback {
    }

    private SymbolSource symbolSource;
    private TableCallback listener;
    private boolean adEnabled = false;


    /**
     * Set in applyTheme. The CellHolder constructor and autoSizeText dereference it, so no row may
     * be created or bound before applyTheme has run.
     */
    private ScaledScreenAdapter textSizer = null;

    private StockLastTickFragment_v2 lastTickFragment = null;



    private RecyclerView recyclerView = null;
    private FrameLayout container = null;
    private AdView adView = null;

    /**
     * Together with symbolId this is the subscription key. initData copies it from symbolSource,
     * the update callbacks compare against it, and onQuoteDisconnected uses it to unregister.
     */
    private byte serviceId = 0;
    /**
     * Stays null until initData runs, so quote and list updates are ignored until then.
     */
    private String symbolId = null;


    /**
     * Ordered cell ids for the table. The adapter keeps this same list object rather than a copy,
     * so clearing it here also empties the adapter's columns.
     */
    private ArrayList<Integer> rowIndexes = new ArrayList<>();

    /**
     * Quote snapshot that every cell is drawn from. While it is null, refreshTable and
     * onBindViewHolder both return without drawing.
     */
    private SymbolQuote symbolInfo = null;

    private ToggleState quoteData = null;
    private BidAskPresenter bidAskPresenter = null;
    private ChangeFormatter tickModel = null;

    private TableAdapter adapter = null;


    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }
    };

    public FuturesTableFragment_v2() {
    }

    /**
     * When Android recreates a fragment it uses the no-argument constructor, so adEnabled is false
     * in a recreated instance.
     */
    public FuturesTableFragment_v2(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_futures_table;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.futures_table_list);
        container = (FrameLayout) rootView.findViewById(R.id.last_tick_container);
        adView = (AdView) rootView.findViewById(R.id.ad_view);

        setViewGone(adEnabled, rootView.findViewById(R.id.ad_view));
    }

    @Override
    protected void initChildFragments(FragmentManager manager, View rootView) {
        lastTickFragment = new StockLastTickFragment_v2();
        FragmentTransaction tx = manager.beginTransaction();
        tx.replace(R.id.last_tick_container, lastTickFragment, lastTickFragment.toString());
        tx.commit();
        // The listeners are bound on the instance held in this field, not on a fragment looked up
        // by the tag given to replace. The instance is therefore reachable before the transaction
        // has executed.
        lastTickFragment.bindListeners(lastTickSource, lastTickListener);
    }

    @Override
    protected void setupListeners(View rootView) {
        adView.setAdListener(adListener);

        // Builds a default AdRequest and loads it every time setupListeners runs; adEnabled is not
        // checked here.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // The adapter argument is ignored. The scaled instance for the activity is used instead
        // and kept in textSizer for the row holders.
        ScaledScreenAdapter scaler = ScaledScreenAdapter.getScaledInstance(getActivity());
        this.textSizer = scaler;
        scaler.adaptView(container);
        scaler.adaptView(adView);
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIds) {
        // equals is called on the incoming id. While this.symbolId is still null, before initData,
        // the check is just false.
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId)) {
            refreshTable();
        }
    }

    @Override
    public void onQuoteConnectFailed() {
        // Re-runs the whole initData: it registers the symbol again, re-reads the snapshot and
        // rebuilds the adapter.
        initData();
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIds) {
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId)) {
            refreshTable();
        }
    }

    @Override
    protected void onDataReady() {
        initData();
    }

    @Override
    protected void onQuoteDisconnected() {
        if (symbolId != null) {
            // Guarded because symbolId is null until initData has run.
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        // The adapter shares this list, so after the next redraw getItemCount sees size 0: 0 % 3
        // is 0, which gives 0 / 3 = 0 rows.
        rowIndexes.clear();
    }


    private void initData() {
        // With no source nothing is subscribed and symbolId stays null, so all later update
        // callbacks are ignored.
        if (symbolSource == null) return;

        serviceId = symbolSource.getSymbol().getServiceId();
        symbolId = symbolSource.getSymbol().getSymbolId();

        // 通知 Repository 開始訂閱
        requestQueue.regSymbol(serviceId, symbolId);

        // Read only here, right after regSymbol. If it is null, updates keep returning from
        // refreshTable until onDataReady or a connect failure calls initData again.
        symbolInfo = requestQueue.getData(serviceId, symbolId);
        quoteData = requestQueue.getMarketStatus(serviceId, symbolId);

        bidAskPresenter = new BidAskPresenter(symbolInfo, quoteData);
        tickModel = new ChangeFormatter(symbolInfo);

        setupAdapter();
        refreshTable();
    }

    private void setupAdapter() {
        // The order of ids fixes where each cell appears: position p shows ids p*3 to p*3+2. Row 0
        // holds 0, 1 and 2, row 1 holds 3, 4 and 5, and the 15 ids fill 5 full rows.
        rowIndexes.clear();
        rowIndexes.add(0);
        rowIndexes.add(1);
        rowIndexes.add(2);
        rowIndexes.add(3);
        rowIndexes.add(4);
        rowIndexes.add(5);
        rowIndexes.add(6);
        rowIndexes.add(7);
        rowIndexes.add(8);
        rowIndexes.add(9);
        rowIndexes.add(10);
        rowIndexes.add(11);
        rowIndexes.add(12);
        rowIndexes.add(13);
        rowIndexes.add(14);
        adapter = new TableAdapter();
        adapter.setColumns(rowIndexes);
        // Each call to initData installs a new layout manager and a new adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void refreshTable() {
        // symbolInfo is assigned only in initData, just before setupAdapter creates the adapter.
        // Passing this check therefore means adapter is already set.
        if (symbolInfo == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Each getSymbol call builds a new SymbolObj from the current field values, so before initData
     * it carries a null symbol id. The child is asked to hide its header and show at most 3 rows,
     * with a row height of 0.
     */
    private StockLastTickFragment_v2.LastTickDataProvider lastTickSource = new StockLastTickFragment_v2.LastTickDataProvider() {
        @Override
        public SymbolObj getSymbol() {
            return new SymbolObj(symbolId, symbolId, serviceId);
        }

        @Override
        public boolean isHeaderHidden() {
            return true;
        }

        @Override
        public int getRowHeight() {
            return 0;
        }

        @Override
        public int getRowLimit() {
            return 3;
        }
    };

    /**
     * Tick column clicks are accepted and ignored.
     */
    private StockLastTickFragment_v2.TickColumnClickListener lastTickListener = new StockLastTickFragment_v2.TickColumnClickListener() {
        @Override
        public void onTickColumnClick(int row, String symbolId, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, QuoteRequestQueue requestQueue) {

        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent is checked first and the context last. When both implement SymbolSource, the
        // context wins because it is assigned last.
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolSource) {
            symbolSource = (SymbolSource) parent;
        }
        if (parent instanceof SymbolSource) {
            symbolSource = (SymbolSource) parent;
        }
        if (context instanceof SymbolSource) {
            symbolSource = (SymbolSource) context;
        }
        if (context instanceof SymbolSource) {
            symbolSource = (SymbolSource) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, initData returns immediately until the fragment is attached again.
        symbolSource = null;
        listener = null;
    }

    /**
     * Lays out columnIds three per row, with each id choosing one label/value pair in the row.
     */
    private class TableAdapter extends RecyclerView.Adapter<TableAdapter.CellHolder> {
        private java.util.ArrayList<Integer> columnIds = null;

        /**
         * Waits for the next global layout so that getWidth returns the measured width. The
         * listener removes itself first, so each registration fits the text once. Each bind
         * registers a new listener.
         */
        private void autoSizeText(final TextView textView) {
            textView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // Remove the listener before proceeding
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Fits the text to the view's current width between the bounds 15.0
                            // and 8.0, using the fragment's scaled adapter.
                            TextSizer.fitTextSize(textSizer, textView, textView.getWidth(), 15.0, 8.0);

                        }
                    }
            );
        }

        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            android.view.LayoutInflater inflater = android.view.LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.item_futures_table_row, parent, false);
            return new CellHolder(view);
        }

        @Override
        public void onBindViewHolder(CellHolder holder, int position) {
            if (symbolInfo == null) return;
            if (columnIds == null) return;

            // Number of cells filled in this row (the last row may be partial)
            int rowFillNum = (position + 1) * 3 <= columnIds.size() ? 3 : (columnIds.size() % 3);

            for (int i = 0; i < rowFillNum; i++) {
                int columnId = columnIds.get(position * 3 + i);
                // Holders are recycled, so margins and padding are reset on every bind. The value
                // view's layout params must be ConstraintLayout.LayoutParams or this cast throws.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.getValue(i).getLayoutParams();
                params.topMargin = 0;
                params.bottomMargin = 0;

                holder.getValue(i).setPadding(0, 0, 0, 0);

                // Each id sets a label string and reads one field index from symbolInfo. Price
                // cells go through PriceTextView.bindPriceDefault, volume cells through
                // VolumeTextUtil with serviceId, and the rest are set as display text. An id
                // outside 0 to 14 matches no case, so the cell keeps its previous text and is
                // still auto-sized.
                switch (columnId) {
                    case 0:
                        holder.getLabel(i).setText(R.string.futures_bid_price);
                        PriceTextView.bindPriceDefault(holder.getValue(i), symbolInfo, 12);
                        break;
                    case 1:
                        holder.getLabel(i).setText(R.string.futures_bid_volume);
                        holder.getValue(i).setTextColor(getResources().getColor(R.color.volume_text));
                        VolumeTextUtil.setVolumeText(holder.getValue(i), symbolInfo.getDisplayText(13), serviceId);
                        break;
                    case 2:
                        holder.getLabel(i).setText(R.string.futures_last_price);
                        PriceTextView.bindPriceDefault(holder.getValue(i), symbolInfo, 9);
                        break;
                    case 3:
                        holder.getLabel(i).setText(R.string.futures_ask_price);
                        PriceTextView.bindPriceDefault(holder.getValue(i), symbolInfo, 14);
                        break;
                    case 4:
                        holder.getLabel(i).setText(R.string.futures_ask_volume);
                        holder.getValue(i).setTextColor(getResources().getColor(R.color.volume_text));
                        VolumeTextUtil.setVolumeText(holder.getValue(i), symbolInfo.getDisplayText(15), serviceId);
                        break;
                    case 5:
                        holder.getLabel(i).setText(R.string.futures_change);
                        holder.getValue(i).setText(symbolInfo.getDisplayText(8));
                        break;
                    case 6:
                        holder.getLabel(i).setText(R.string.futures_high);
                        PriceTextView.bindPriceDefault(holder.getValue(i), symbolInfo, 10);
                        break;
                    case 7:
                        holder.getLabel(i).setText(R.string.futures_buy_count);
                        holder.getValue(i).setText(symbolInfo.getDisplayText(37));
                        holder.getValue(i).setTextColor(getResources().getColor(R.color.buy_count_text));
                        break;
                    case 8:
                        holder.getLabel(i).setText(R.string.futures_change_percent);
                        holder.getValue(i).setText(symbolInfo.getDisplayText(78));
                        break;
                    case 9:
                        holder.getLabel(i).setText(R.string.futures_low);
                        PriceTextView.bindPriceDefault(holder.getValue(i), symbolInfo, 11);
                        break;
                    case 10:
                        holder.getLabel(i).setText(R.string.futures_sell_count);
                        holder.getValue(i).setText(symbolInfo.getDisplayText(38));
                        holder.getValue(i).setTextColor(getResources().getColor(R.color.sell_count_text));
                        break;
                    case 11:
                        holder.getLabel(i).setText(R.string.futures_amplitude);
                        holder.getValue(i).setText(symbolInfo.getDisplayText(140));
                        break;
                    case 12:
                        holder.getLabel(i).setText(R.string.futures_reference_price);
                        PriceTextView.bindPriceDefault(holder.getValue(i), symbolInfo, 3);
                        break;
                    case 13:
                        holder.getLabel(i).setText(R.string.futures_total_volume);
                        VolumeTextUtil.setVolumeText(holder.getValue(i), symbolInfo.getDisplayText(51), serviceId);
                        break;
                    case 14:
                        holder.getLabel(i).setText(R.string.futures_open_interest);
                        holder.getValue(i).setText(symbolInfo.getDisplayText(91));
                        break;
                }

                // Runs after the text is set, so the deferred fit measures the new text.
                autoSizeText(holder.getValue(i));
            }

        }

        @Override
        public int getItemCount() {
            // Null until setColumns is called from setupAdapter.
            if (columnIds == null) return 0;

            // Example: 16 ids gives 16 / 3 + 1 = 6 rows, and 15 ids gives 15 / 3 = 5. rowIndexes
            // is the list that setupAdapter passes to setColumns, so both branches count the same
            // ids.
            if (columnIds.size() % 3 != 0) {
                return (rowIndexes.size() / 3) + 1;
            }
            return columnIds.size() / 3;
        }

        /**
         * Stores the caller's list by reference, so later changes to that list change what the
         * adapter shows.
         */
        void setColumns(java.util.ArrayList<Integer> columnIds) {
            this.columnIds = columnIds;
        }

        /**
         * Holds three label/value pairs, one per cell of a row. All of them are scaled through
         * textSizer at creation, which requires applyTheme to have run first.
         */
        public class CellHolder extends RecyclerView.ViewHolder {
            private final android.widget.TextView labelView;
            private final android.widget.TextView valueView;
            private final android.widget.TextView midView;
            private final android.widget.TextView rightView;
            private final android.widget.TextView altView;
            private final android.widget.TextView endView;

            public CellHolder(View itemView) {
                super(itemView);

                labelView = (android.widget.TextView) itemView.findViewById(R.id.row_label_first);
                valueView = (android.widget.TextView) itemView.findViewById(R.id.row_value_first);
                midView = (android.widget.TextView) itemView.findViewById(R.id.row_label_second);
                rightView = (android.widget.TextView) itemView.findViewById(R.id.row_value_second);
                altView = (android.widget.TextView) itemView.findViewById(R.id.row_label_third);
                endView = (android.widget.TextView) itemView.findViewById(R.id.row_value_third);

                FuturesTableFragment_v2.this.textSizer.adaptView(itemView);
                FuturesTableFragment_v2.this.textSizer.adaptTextView(labelView);
                FuturesTableFragment_v2.this.textSizer.adaptTextView(valueView);
                FuturesTableFragment_v2.this.textSizer.adaptTextView(midView);
                FuturesTableFragment_v2.this.textSizer.adaptTextView(rightView);
                FuturesTableFragment_v2.this.textSizer.adaptTextView(altView);
                FuturesTableFragment_v2.this.textSizer.adaptTextView(endView);
                FuturesTableFragment_v2.this.textSizer.adaptView(itemView.findViewById(R.id.row_content));
            }

            /**
             * Index 0, 1 and 2 map to the first, second and third label. Any other index falls
             * back to the third, and getValue follows the same mapping.
             */
            public android.widget.TextView getLabel(int index) {
                switch (index) {
                    case 0:
                        return labelView;
                    case 1:
                        return midView;
                    case 2:
                        return altView;
                }

                return altView;
            }

            public android.widget.TextView getValue(int index) {
                switch (index) {
                    case 0:
                        return valueView;
                    case 1:
                        return rightView;
                    case 2:
                        return endView;
                }

                return endView;
            }
        }
    }
}
