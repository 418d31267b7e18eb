/*
 * Shows a live quote table for one futures symbol. The attached host (parent fragment or activity)
 * supplies the symbol and a row height through QuoteHost. Once data is ready, the symbol is
 * registered with the inherited requestQueue and its SymbolQuote is bound into the price views and
 * labels by numeric field index. Quote and list pushes for the same service and symbol redraw the
 * table. Taps on the buy and sell rows go to OrderCallback. Row heights come either from the
 * host's list height during theming or from splitting the fragment's own height into seven.
 */
package melreRen.fragment.StockOverview.Function.Table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.NewPriceView;

import layout.ScreenAdapter;

public class FuturesTableFragment extends MBkUIFragment {

    /**
     * Supplies the symbol to show and the row height used by applyLayoutHeight, where a height of
     * 0 leaves the rows unchanged.
     */
    public interface QuoteHost {
        SymbolObj getSymbolObj();

        int getListHeight();
    }

    /**
     * Receives the quote field index that was tapped, the buy or sell side, and this fragment's
     * request queue, so the host can build an order from the same data source.
     */
    public interface OrderCallback {
        void placeOrder(int position, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type, QuoteRequestQueue queue);
    }

    private QuoteHost quoteHost;
    private OrderCallback orderCallback;
    private TextView label1 = null;
    private TextView label2 = null;
    private TextView label3 = null;
    private TextView label4 = null;
    private TextView label5 = null;
    private TextView label6 = null;
    private TextView label7 = null;
    private TextView label8 = null;
    private TextView label9 = null;
    private TextView label10 = null;
    private TextView label11 = null;
    private TextView label12 = null;
    private TextView label13 = null;
    private TextView label14 = null;
    private TextView label15 = null;
    private TextView label16 = null;
    private TextView label17 = null;
    private TextView label18 = null;
    private TextView label19 = null;
    private TextView label20 = null;
    private TextView label21 = null;
    private TextView label22 = null;
    private TextView label23 = null;
    private NewPriceView priceView1 = null;
    private NewPriceView priceView2 = null;
    private NewPriceView priceView3 = null;
    private NewPriceView priceView4 = null;
    private NewPriceView priceView5 = null;
    private NewPriceView priceView6 = null;
    private NewPriceView priceView7 = null;
    private LinearLayout rowLayout1 = null;
    private LinearLayout rowLayout2 = null;
    private LinearLayout rowLayout3 = null;
    private LinearLayout rowLayout4 = null;
    private LinearLayout rowLayout5 = null;
    private LinearLayout rowLayout6 = null;
    private LinearLayout rowLayout7 = null;
    private LinearLayout rowLayout8 = null;
    private LinearLayout rowLayout9 = null;
    private LinearLayout rowLayout10 = null;
    private LinearLayout rowLayout11 = null;
    private LinearLayout rowLayout12 = null;
    private LinearLayout rowLayout13 = null;
    private LinearLayout rowLayout14 = null;
    private LinearLayout rowLayout15 = null;
    /**
     * The pair identifies the current subscription; update callbacks are ignored unless both
     * match, and a null symbolId means nothing is registered yet.
     */
    private byte serviceId = 0;
    private String symbolId = null;
    /**
     * Live quote object taken from the request queue for the registered symbol; while it is null,
     * updateQuote and clicks do nothing.
     */
    private SymbolQuote quoteData = null;
    /**
     * Set once rowLayout1 fits within a seventh of the view height, after which onDataReady stops
     * trying to shrink the rows.
     */
    private boolean heightsAdjusted = false;
    /**
     * Shared by the buy and sell rows, which it tells apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Defaults are the sell side and field 0, so a click from any other view id checks
            // field 0.
            int position = 0;
            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType type = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;

            int id = v.getId();
            // The buy row uses field 12 and the sell row field 14, the same fields updateQuote
            // binds to priceView5 and priceView6.
            if (id == R.id.buyRow) {
                type = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
                position = 12; // 買
            } else if (id == R.id.sellRow) {
                position = 14; // 賣
            }
            // An order is forwarded only after a quote has loaded and the tapped field holds a
            // nonzero value, so tapping an empty row does nothing.
            if (quoteData != null && quoteData.getValue(position) != 0) {
                orderCallback.placeOrder(position, type, requestQueue);
            }
        }
    };

    /**
     * Gives the first fourteen rows the host's list height; applyTheme calls it only when
     * quoteHost is set, since it is dereferenced here.
     */
    public void applyLayoutHeight() {
        int height = quoteHost.getListHeight();
        // A zero height means the host has no measured size yet, so the XML heights are kept.
        if (height == 0) {
            return;
        }
        rowLayout1.getLayoutParams().height = height;
        rowLayout2.getLayoutParams().height = height;
        rowLayout3.getLayoutParams().height = height;
        rowLayout4.getLayoutParams().height = height;
        rowLayout5.getLayoutParams().height = height;
        rowLayout6.getLayoutParams().height = height;
        rowLayout7.getLayoutParams().height = height;
        rowLayout8.getLayoutParams().height = height;
        rowLayout9.getLayoutParams().height = height;
        rowLayout10.getLayoutParams().height = height;
        rowLayout11.getLayoutParams().height = height;
        rowLayout12.getLayoutParams().height = height;
        rowLayout13.getLayoutParams().height = height;
        rowLayout14.getLayoutParams().height = height;
    }

    /**
     * Redraws every bound view from quoteData; the arguments are not read, because quoteData
     * already belongs to the registered symbol.
     */
    public void updateQuote(byte serviceId, String symbolId) {
        if (quoteData == null) {
            return;
        }

        // Each number picks a field of the SymbolQuote: price views bind it with their default
        // formatting, and labels show its display text.
        priceView2.bindQuoteDefault(quoteData, 9);
        label16.setText(quoteData.getDisplayText(8));
        priceView3.bindQuoteDefault(quoteData, 10);
        priceView4.bindQuoteDefault(quoteData, 11);
        priceView5.bindQuoteDefault(quoteData, 12);
        priceView6.bindQuoteDefault(quoteData, 14);
        label17.setText(quoteData.getDisplayText(13));
        label18.setText(quoteData.getDisplayText(15));
        label19.setText(quoteData.getDisplayText(37));
        label20.setText(quoteData.getDisplayText(38));
        label21.setText(quoteData.getDisplayText(51));
        priceView7.bindQuoteDefault(quoteData, 3);
        label22.setText(quoteData.getDisplayText(91));
        label23.setText(quoteData.getDisplayText(140));
        priceView1.bindQuoteDefault(quoteData, 78);
    }

    /**
     * Shrinks rows so seven of them fit the fragment's current height, using integer division; for
     * example a height of 705 gives 100 per row.
     */
    public void adjustRowHeights() {
        int height = getView().getHeight();
        if (height != 0) {
            // Fit seven rows into the view height
            height /= 7;
            // Rows are resized only when rowLayout1 is taller than its share; for example at 120
            // against a share of 100, all fourteen rows are set to 100. Heights already within the
            // share are left alone.
            if (rowLayout1.getHeight() > height) {
                rowLayout1.getLayoutParams().height = height;
                rowLayout3.getLayoutParams().height = height;
                rowLayout5.getLayoutParams().height = height;
                rowLayout7.getLayoutParams().height = height;
                rowLayout9.getLayoutParams().height = height;
                rowLayout11.getLayoutParams().height = height;
                rowLayout13.getLayoutParams().height = height;
                rowLayout2.getLayoutParams().height = height;
                rowLayout4.getLayoutParams().height = height;
                rowLayout6.getLayoutParams().height = height;
                rowLayout8.getLayoutParams().height = height;
                rowLayout10.getLayoutParams().height = height;
                rowLayout12.getLayoutParams().height = height;
                rowLayout14.getLayoutParams().height = height;
            } else {
                // Reached only when rowLayout1 already fits, usually on a later call after layout
                // has applied the smaller height; this stops further calls from onDataReady.
                heightsAdjusted = true;
            }
        }
    }

    /**
     * Moves the subscription to the host's current symbol, and also redraws the table when the
     * symbol is unchanged.
     */
    private void refreshSymbol() {
        if (symbolId != null) {
            // The old symbol is unregistered first so the queue does not keep pushing updates for
            // a symbol this fragment no longer shows.
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        // Without a host there is no symbol to switch to, so the fragment stays unsubscribed.
        if (quoteHost == null)
            return;

        serviceId = quoteHost.getSymbolObj().getServiceId();
        symbolId = quoteHost.getSymbolObj().getSymbolId();
        requestQueue.regSymbol(serviceId, symbolId);
        quoteData = requestQueue.getData(serviceId, symbolId);
        updateQuote(serviceId, symbolId);
    }

    /**
     * Pushes arrive for every registered symbol, so only the pair stored in serviceId and symbolId
     * triggers a redraw.
     */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> pageColumn) {
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId)) {
            updateQuote(serviceId, symbolId);
        }
    }

    /**
     * After a failed connection the symbol is unregistered and registered again to get fresh data.
     */
    @Override
    public void onQuoteConnectFailed() {
        refreshSymbol();
    }

    /**
     * List updates are filtered and redrawn the same way as quote updates.
     */
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> pageColumn) {
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId)) {
            updateQuote(serviceId, symbolId);
        }
    }

    /**
     * Registers the host's symbol and draws the first quote; unlike refreshSymbol it does not
     * unregister a previous symbol first.
     */
    @Override
    protected void onDataReady() {
        // Row shrinking runs before binding and is repeated on each data-ready call until
        // heightsAdjusted is set.
        if (!heightsAdjusted) {
            adjustRowHeights();
        }
        // Rows may still be resized without a host, but nothing can be subscribed.
        if (quoteHost == null) {
            return;
        }
        serviceId = quoteHost.getSymbolObj().getServiceId();
        symbolId = quoteHost.getSymbolObj().getSymbolId();
        // getData is read right after registering, so quoteData may hold only what the queue
        // already has, and later pushes fill it in.
        requestQueue.regSymbol(serviceId, symbolId);
        quoteData = requestQueue.getData(serviceId, symbolId);
        updateQuote(serviceId, symbolId);
    }

    /**
     * Unregisters the symbol but keeps serviceId, symbolId and quoteData, so refreshSymbol can
     * unregister the same pair again later.
     */
    @Override
    protected void onQuoteDisconnected() {
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.futuresTableFragment;
    }

    /**
     * Looks up every view once; the buy and sell rows are found by their own ids rather than by
     * rowLayout ids, and these fields get the click listener.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        label1 = rootView.findViewById(R.id.label1);
        label2 = rootView.findViewById(R.id.label2);
        label3 = rootView.findViewById(R.id.label3);
        label4 = rootView.findViewById(R.id.label4);
        label5 = rootView.findViewById(R.id.label5);
        label6 = rootView.findViewById(R.id.label6);
        label7 = rootView.findViewById(R.id.label7);
        label8 = rootView.findViewById(R.id.label8);
        label9 = rootView.findViewById(R.id.label9);
        label10 = rootView.findViewById(R.id.label10);
        label11 = rootView.findViewById(R.id.label11);
        label12 = rootView.findViewById(R.id.label12);
        label13 = rootView.findViewById(R.id.label13);
        label14 = rootView.findViewById(R.id.label14);
        label15 = rootView.findViewById(R.id.label15);
        label16 = rootView.findViewById(R.id.label16);
        label17 = rootView.findViewById(R.id.label17);
        label18 = rootView.findViewById(R.id.label18);
        label19 = rootView.findViewById(R.id.label19);
        label20 = rootView.findViewById(R.id.label20);
        label21 = rootView.findViewById(R.id.label21);
        label22 = rootView.findViewById(R.id.label22);
        label23 = rootView.findViewById(R.id.label23);
        priceView2 = rootView.findViewById(R.id.priceView2);
        priceView3 = rootView.findViewById(R.id.priceView3);
        priceView4 = rootView.findViewById(R.id.priceView4);
        priceView5 = rootView.findViewById(R.id.priceView5);
        priceView6 = rootView.findViewById(R.id.priceView6);
        priceView7 = rootView.findViewById(R.id.priceView7);
        priceView1 = rootView.findViewById(R.id.priceView1);
        rowLayout1 = rootView.findViewById(R.id.rowLayout1);
        rowLayout3 = rootView.findViewById(R.id.rowLayout3);
        rowLayout5 = rootView.findViewById(R.id.buyRow);
        rowLayout7 = rootView.findViewById(R.id.sellRow);
        rowLayout9 = rootView.findViewById(R.id.rowLayout9);
        rowLayout11 = rootView.findViewById(R.id.rowLayout11);
        rowLayout13 = rootView.findViewById(R.id.rowLayout13);
        rowLayout2 = rootView.findViewById(R.id.rowLayout2);
        rowLayout4 = rootView.findViewById(R.id.rowLayout4);
        rowLayout6 = rootView.findViewById(R.id.sellRow); // 賣
        rowLayout8 = rootView.findViewById(R.id.rowLayout8);
        rowLayout10 = rootView.findViewById(R.id.rowLayout10);
        rowLayout12 = rootView.findViewById(R.id.rowLayout12);
        rowLayout14 = rootView.findViewById(R.id.rowLayout14);
        rowLayout15 = rootView.findViewById(R.id.rowLayout15);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {
    }

    /**
     * Only the rows held in rowLayout5 and rowLayout6 react to taps; clickListener picks the field
     * and side from the tapped view's id.
     */
    @Override
    protected void setupListeners(View rootView) {
        rowLayout5.setOnClickListener(clickListener);
        rowLayout6.setOnClickListener(clickListener);
    }

    /**
     * Scales the labels and price views for the screen, with 14.0 for each price view's main text
     * and 12.0 for its detail text.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        adapter.adaptTextView(label1);
        adapter.adaptTextView(label2);
        adapter.adaptTextView(label3);
        adapter.adaptTextView(label4);
        adapter.adaptTextView(label5);
        adapter.adaptTextView(label6);
        adapter.adaptTextView(label7);
        adapter.adaptTextView(label8);
        adapter.adaptTextView(label9);
        adapter.adaptTextView(label10);
        adapter.adaptTextView(label11);
        adapter.adaptTextView(label12);
        adapter.adaptTextView(label13);
        adapter.adaptTextView(label14);
        adapter.adaptTextView(label15);
        adapter.adaptView(priceView2);
        adapter.adaptView(priceView3);
        adapter.adaptView(priceView4);
        adapter.adaptView(priceView5);
        adapter.adaptView(priceView6);
        adapter.adaptView(priceView7);
        priceView2.styleMainViews(adapter, 14.0);
        priceView3.styleMainViews(adapter, 14.0);
        priceView4.styleMainViews(adapter, 14.0);
        priceView5.styleMainViews(adapter, 14.0);
        priceView6.styleMainViews(adapter, 14.0);
        priceView7.styleMainViews(adapter, 14.0);
        priceView2.styleDetailViews(adapter, 12.0);
        priceView3.styleDetailViews(adapter, 12.0);
        priceView4.styleDetailViews(adapter, 12.0);
        priceView5.styleDetailViews(adapter, 12.0);
        priceView6.styleDetailViews(adapter, 12.0);
        priceView7.styleDetailViews(adapter, 12.0);
        adapter.adaptTextView(label16);
        adapter.adaptTextView(label17);
        adapter.adaptTextView(label18);
        adapter.adaptTextView(label19);
        adapter.adaptTextView(label20);
        adapter.adaptTextView(label21);
        adapter.adaptTextView(label22);
        adapter.adaptTextView(label23);
        adapter.adaptView(priceView1);
        priceView1.styleMainViews(adapter, 14.0);
        priceView1.styleDetailViews(adapter, 12.0);
        // Row heights from the host are set before adapting the row layouts, so the adapter works
        // on the host-supplied heights.
        if (quoteHost != null) {
            applyLayoutHeight();
        }
        adapter.adaptView(rowLayout1);
        adapter.adaptView(rowLayout3);
        adapter.adaptView(rowLayout5);
        adapter.adaptView(rowLayout7);
        adapter.adaptView(rowLayout9);
        adapter.adaptView(rowLayout11);
        adapter.adaptView(rowLayout2);
        adapter.adaptView(rowLayout4);
        adapter.adaptView(rowLayout6);
        adapter.adaptView(rowLayout8);
        adapter.adaptView(rowLayout10);
        adapter.adaptView(rowLayout12);
        adapter.adaptView(rowLayout13);
        adapter.adaptView(rowLayout14);
        adapter.adaptView(rowLayout15);
    }

    /**
     * The parent fragment is checked first and then the context, so an activity implementing an
     * interface replaces a parent fragment that also implements it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        androidx.fragment.app.Fragment parent = getParentFragment();
        if (parent instanceof QuoteHost) {
            quoteHost = (QuoteHost) parent;
        }
        if (parent instanceof OrderCallback) {
            orderCallback = (OrderCallback) parent;
        }
        if (context instanceof QuoteHost) {
            quoteHost = (QuoteHost) context;
        }
        if (context instanceof OrderCallback) {
            orderCallback = (OrderCallback) context;
        }
    }

    /**
     * Only quoteHost is cleared, so refreshSymbol and onDataReady stop subscribing after detach;
     * orderCallback keeps its reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        quoteHost = null;
    }
}
