/*
 * Shows index quote values for one symbol, supplied by an IndexSymbolSource found on the parent
 * fragment or host context. onDataReady subscribes through requestQueue and fills the views.
 * Matching quote and list updates refill them, a connect failure swaps the subscription to the
 * source's current symbol, and a disconnect unsubscribes. The six rows take a fixed height from
 * the source when it gives a nonzero value. Otherwise, on each onDataReady, they are shrunk to a
 * third of the fragment's height until row1 already fits.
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

import app.colors.SymbolColors;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

public class IndexTableFragment extends MBkUIFragment {

    /**
     * A row height of 0 leaves sizing to adjustRowHeights. Any other value is applied to all six
     * rows by applyFixedHeight.
     */
    public interface IndexSymbolSource {
        SymbolObj getSymbol();

        int getRowHeight();
    }

    private IndexSymbolSource symbolSource;

    private TextView openView = null;
    private TextView prevCloseView = null;
    private TextView bidView = null;
    private TextView askView = null;
    private TextView tradeCountView = null;
    private TextView turnoverView = null;

    private TextView lastPriceView = null;
    private TextView changeView = null;
    private TextView highView = null;
    private TextView lowView = null;
    private TextView volumeView = null;
    private TextView amountView = null;

    private LinearLayout row1 = null;
    private LinearLayout row2 = null;
    private LinearLayout row3 = null;
    private LinearLayout row4 = null;
    private LinearLayout row5 = null;
    private LinearLayout row6 = null;

    /**
     * Becomes true once the rows already fit, so onDataReady stops shrinking them after that.
     */
    private boolean heightFixed = false;

    /**
     * Together with symbolId this forms the subscription key. It is set from the source in
     * onDataReady or refreshSymbol.
     */
    private byte serviceId = 0;
    private String symbolId = null;

    public IndexTableFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index_table;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        openView = (TextView) rootView.findViewById(R.id.index_open);
        prevCloseView = (TextView) rootView.findViewById(R.id.index_prev_close);
        bidView = (TextView) rootView.findViewById(R.id.index_bid);
        askView = (TextView) rootView.findViewById(R.id.index_ask);
        tradeCountView = (TextView) rootView.findViewById(R.id.index_trade_count);
        turnoverView = (TextView) rootView.findViewById(R.id.index_turnover);

        lastPriceView = (TextView) rootView.findViewById(R.id.index_last_price);
        changeView = (TextView) rootView.findViewById(R.id.index_change);
        highView = (TextView) rootView.findViewById(R.id.index_high);
        lowView = (TextView) rootView.findViewById(R.id.index_low);
        volumeView = (TextView) rootView.findViewById(R.id.index_volume);
        amountView = (TextView) rootView.findViewById(R.id.index_amount);

        row1 = (LinearLayout) rootView.findViewById(R.id.index_row_1);
        row3 = (LinearLayout) rootView.findViewById(R.id.index_row_3);
        row5 = (LinearLayout) rootView.findViewById(R.id.index_row_5);

        row2 = (LinearLayout) rootView.findViewById(R.id.index_row_2);
        row4 = (LinearLayout) rootView.findViewById(R.id.index_row_4);
        row6 = (LinearLayout) rootView.findViewById(R.id.index_row_6);
    }

    @Override
    protected void initChildFragments(FragmentManager manager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        // The adapter argument is ignored in favour of the activity's scaled instance.
        ScreenAdapter scaled = ScaledScreenAdapter.getScaledInstance(getActivity());
        scaled.adaptTextView(openView);
        scaled.adaptTextView(prevCloseView);
        scaled.adaptTextView(bidView);
        scaled.adaptTextView(askView);
        scaled.adaptTextView(tradeCountView);
        scaled.adaptTextView(turnoverView);
        scaled.adaptTextView(lastPriceView);
        scaled.adaptTextView(changeView);
        scaled.adaptTextView(highView);
        scaled.adaptTextView(lowView);
        scaled.adaptTextView(volumeView);
        scaled.adaptTextView(amountView);

        // applyFixedHeight reads symbolSource without a null check, so it is only called when a
        // source is attached.
        if (symbolSource != null) {
            applyFixedHeight();
        }

        // The rows are scaled after any fixed height has been written into their layout params.
        scaled.adaptView(row1);
        scaled.adaptView(row3);
        scaled.adaptView(row5);
        scaled.adaptView(row2);
        scaled.adaptView(row4);
        scaled.adaptView(row6);
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIds) {
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId)) {
            updateQuote(serviceId, symbolId);
        }
    }

    @Override
    public void onQuoteConnectFailed() {
        // Drops the current subscription and subscribes to whatever symbol the source reports now.
        refreshSymbol();
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> fieldIds) {
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId)) {
            updateQuote(serviceId, symbolId);
        }
    }

    @Override
    protected void onDataReady() {
        // Runs only while the rows are not yet known to fit and the source gives no height. It
        // comes before the source null check, so it runs even with no source attached.
        if (!heightFixed && (symbolSource == null || symbolSource.getRowHeight() == 0)) {
            adjustRowHeights();
        }

        if (symbolSource == null) return;

        serviceId = symbolSource.getSymbol().getServiceId();
        symbolId = symbolSource.getSymbol().getSymbolId();

        // 通知 Repository 開始訂閱
        requestQueue.regSymbol(serviceId, symbolId);

        updateQuote(serviceId, symbolId);
    }

    @Override
    protected void onQuoteDisconnected() {
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
    }

    private void refreshSymbol() {
        // Unregistering the old key first keeps a symbol change from leaving the previous
        // subscription active.
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        if (symbolSource == null) return;

        serviceId = symbolSource.getSymbol().getServiceId();
        symbolId = symbolSource.getSymbol().getSymbolId();

        requestQueue.regSymbol(serviceId, symbolId);
        updateQuote(serviceId, symbolId);
    }

    /**
     * Requires a non-null symbolSource. A height of 0 leaves the layout's own heights unchanged.
     */
    public void applyFixedHeight() {
        int rowHeight = symbolSource.getRowHeight();

        if (rowHeight == 0) return;

        row1.getLayoutParams().height = rowHeight;
        row2.getLayoutParams().height = rowHeight;
        row3.getLayoutParams().height = rowHeight;
        row4.getLayoutParams().height = rowHeight;
        row5.getLayoutParams().height = rowHeight;
        row6.getLayoutParams().height = rowHeight;
    }

    public void updateQuote(byte serviceId, String symbolId) {
        // Reads with the stored fields rather than the parameters; both callers pass those same
        // stored values.
        SymbolQuote quoteChtInfo = requestQueue.getData(this.serviceId, this.symbolId);
        if (quoteChtInfo == null) return;
        PriceTextView.bindPriceDefault(lastPriceView, quoteChtInfo, 9);
        changeView.setText(quoteChtInfo.getDisplayText(8));
        PriceTextView.bindPriceDefault(highView, quoteChtInfo, 10);
        PriceTextView.bindPriceDefault(lowView, quoteChtInfo, 11);

        // For service 122 the divided text uses a divisor of 1000 and a "K" suffix; every other
        // service uses 100 and no suffix.
        int div = this.serviceId == 122 ? 1000 : 100;
        volumeView.setText(quoteChtInfo.getDividedText(div, this.serviceId == 122 ? "K" : ""));
        volumeView.setTextColor(SymbolColors.colorYellow);

        // The amount view takes its colour from the trend state of field 3 and its text from that
        // same field.
        int trend = quoteChtInfo.getTrendState(3);
        amountView.setTextColor(SymbolColors.getTrendColor(trend));
        amountView.setText(quoteChtInfo.getDisplayText(3));
    }

    public void adjustRowHeights() {
        // getView must be non-null here. Before layout the height is 0, and returning without
        // setting heightFixed lets a later onDataReady try again.
        int viewHeight = getView().getHeight();
        if (viewHeight == 0) return;

        // Example: a view height of 600 gives 200 per row. If row1 measures 240, all six rows are
        // set to 200. On a later call row1 measures 200, which is not above 200, so heightFixed
        // becomes true and shrinking stops.
        int heightForSingleRow = viewHeight / 3;

        if (row1.getHeight() > heightForSingleRow) {
            row1.getLayoutParams().height = heightForSingleRow;
            row3.getLayoutParams().height = heightForSingleRow;
            row5.getLayoutParams().height = heightForSingleRow;

            row2.getLayoutParams().height = heightForSingleRow;
            row4.getLayoutParams().height = heightForSingleRow;
            row6.getLayoutParams().height = heightForSingleRow;
        } else {
            heightFixed = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // The parent is checked before the context, so when both implement the interface the
        // context is kept.
        if (parent instanceof IndexSymbolSource) {
            symbolSource = (IndexSymbolSource) parent;
        }
        if (context instanceof IndexSymbolSource) {
            symbolSource = (IndexSymbolSource) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the source cleared, onDataReady skips subscribing and refreshSymbol only
        // unregisters.
        symbolSource = null;
    }
}
