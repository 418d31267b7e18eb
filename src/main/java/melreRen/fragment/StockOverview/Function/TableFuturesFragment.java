/*
 * Shows a fixed quote row for symbol "WTX&" (type 1), compared against symbol "#001" (type 16).
 * onDataReady records "WTX&" as the current symbol, registers both symbols, keeps their
 * SymbolQuote objects and fills the views. Quote and list updates for "WTX&" repaint the row from
 * those kept objects. A failed connection re-registers both symbols, and a disconnect unregisters
 * them. Row heights come from a RowHeightProvider found on attach, and text sizes from a scaled
 * ScreenAdapter set in applyTheme.
 */
package melreRen.fragment.StockOverview.Function;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.colors.SymbolColors;
import com.midero.wellaBex.R;

import com.midero.aBkManager.symbol.SymbolQuote;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

public class TableFuturesFragment extends MBkUIFragment {
    private TextView statusView;
    private TextView highView;
    private TextView lowView;
    private TextView closeView;
    private TextView volumeView;
    private TextView amountView;
    private TextView lastPriceView;
    private TextView nameView;
    private TextView changeView;
    private TextView changeAmountView;
    private TextView changeRateView;
    private TextView openView;

    /**
     * Parent fragment or activity that supplies a common row height; null when neither implements
     * it.
     */
    private RowHeightProvider parentCallback;
    private SymbolQuote quote = null;
    private SymbolQuote referenceQuote;
    /**
     * Reused for two values: the rounded price difference and then the rounded spread.
     */
    private BigDecimal priceChange = null;
    /**
     * Set only in onDataReady; until then updateQuoteViews matches nothing and draws nothing.
     */
    private byte currentType;
    private String currentSymbol;

    private TextView bottomRowView;
    private ScreenAdapter sizeHelper;

    /**
     * Unregisters both symbols, then registers "WTX&" and "#001" again and re-fetches their quote
     * objects, so the kept references match the new registrations before the row is redrawn.
     */
    private void requestQuotes() {
        this.requestQueue.unRegSymbol((byte) 16, "#001");
        this.requestQueue.unRegSymbol((byte) 1, "WTX&");
        this.requestQueue.regSymbol((byte) 1, "WTX&");
        this.quote = this.requestQueue.getData((byte) 1, "WTX&");
        this.requestQueue.regSymbol((byte) 16, "#001");
        this.referenceQuote = this.requestQueue.getData((byte) 16, "#001");
        updateQuoteViews((byte) 1, "WTX&");
    }

    @Override
    public void onQuoteUpdate(byte productType, String productCode, ArrayList<Integer> list) {
        if (productType == 1 && productCode.equals("WTX&")) {
            updateQuoteViews((byte) 1, "WTX&");
        }
    }

    @Override
    public void onQuoteConnectFailed() {
        requestQuotes();
    }

    @Override
    public void onListUpdate(byte productType, String productCode, ArrayList<Integer> list) {
        if (productType == 1 && productCode.equals("WTX&")) {
            updateQuoteViews((byte) 1, "WTX&");
        }
    }

    @Override
    protected void onDataReady() {
        this.currentType = (byte) 1;
        this.currentSymbol = "WTX&";
        // The bottom row is made visible only once data is ready.
        this.bottomRowView.setVisibility(View.VISIBLE);
        this.requestQueue.regSymbol((byte) 1, "WTX&");
        this.quote = this.requestQueue.getData((byte) 1, "WTX&");
        this.requestQueue.regSymbol((byte) 16, "#001");
        this.referenceQuote = this.requestQueue.getData((byte) 16, "#001");
        updateQuoteViews((byte) 1, "WTX&");
    }

    @Override
    protected void onQuoteDisconnected() {
        this.requestQueue.unRegSymbol((byte) 16, "#001");
        this.requestQueue.unRegSymbol((byte) 1, "WTX&");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tableFuturesFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        this.statusView = (TextView) root.findViewById(R.id.futuresStatus);
        this.highView = (TextView) root.findViewById(R.id.futuresHigh);
        this.lowView = (TextView) root.findViewById(R.id.futuresLow);
        this.closeView = (TextView) root.findViewById(R.id.futuresClose);
        this.volumeView = (TextView) root.findViewById(R.id.futuresVolume);
        this.amountView = (TextView) root.findViewById(R.id.futuresAmount);
        this.lastPriceView = (TextView) root.findViewById(R.id.futuresLastPrice);
        this.nameView = (TextView) root.findViewById(R.id.futuresName);
        this.changeView = (TextView) root.findViewById(R.id.futuresChange);
        this.changeAmountView = (TextView) root.findViewById(R.id.futuresChangeAmount);
        this.changeRateView = (TextView) root.findViewById(R.id.futuresChangeRate);
        this.openView = (TextView) root.findViewById(R.id.futuresOpen);
        this.bottomRowView = (TextView) root.findViewById(R.id.bottomRow);
        // Forces the bottom row's bottom margin to zero, whatever the layout file sets.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.bottomRowView.getLayoutParams();
        params.bottomMargin = 0;
        this.bottomRowView.setLayoutParams(params);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(View root) {
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter adapter) {
        // Stored for updateQuoteViews, which uses it to size the signed change text, so this must
        // run before any quote is drawn.
        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
        this.sizeHelper = scaledAdapter;
        if (this.parentCallback != null) {
            applyRowHeights();
        }
        scaledAdapter.adaptTextView(this.statusView);
        scaledAdapter.adaptTextView(this.highView);
        scaledAdapter.adaptTextView(this.lowView);
        scaledAdapter.adaptTextView(this.closeView);
        scaledAdapter.adaptTextView(this.volumeView);
        scaledAdapter.adaptTextView(this.amountView);
        scaledAdapter.adaptTextView(this.lastPriceView);
        scaledAdapter.adaptTextView(this.nameView);
        scaledAdapter.adaptTextView(this.changeView);
        scaledAdapter.adaptTextView(this.changeAmountView);
        scaledAdapter.adaptTextView(this.changeRateView);
        scaledAdapter.adaptTextView(this.openView);
        scaledAdapter.adaptTextView(this.bottomRowView);
    }

    /**
     * A height of 0 leaves every view's layout height unchanged. Otherwise the value is written
     * into each view's existing layout params; bottomRowView is not included.
     */
    public void applyRowHeights() {
        int height = this.parentCallback.getRowHeight();
        if (height != 0) {
            this.statusView.getLayoutParams().height = height;
            this.highView.getLayoutParams().height = height;
            this.lowView.getLayoutParams().height = height;
            this.closeView.getLayoutParams().height = height;
            this.volumeView.getLayoutParams().height = height;
            this.amountView.getLayoutParams().height = height;
            this.lastPriceView.getLayoutParams().height = height;
            this.nameView.getLayoutParams().height = height;
            this.changeView.getLayoutParams().height = height;
            this.changeAmountView.getLayoutParams().height = height;
            this.changeRateView.getLayoutParams().height = height;
            this.openView.getLayoutParams().height = height;
        }
    }

    /**
     * Draws only when both quotes are loaded and the arguments match the current symbol. The
     * difference is value 0 of the quote minus value 0 of the reference, rounded HALF_UP to 2
     * places. For example, 17010.25 minus 17000 gives "10.25" in trend colour 0, a negative result
     * uses trend colour 1, and exactly zero uses grey.
     */
    public void updateQuoteViews(byte productType, String productCode) {
        if (this.quote != null && this.referenceQuote != null && productType == this.currentType && productCode.equals(this.currentSymbol)) {
            PriceTextView.bindPriceDefault(this.lastPriceView, this.quote, 0);
            this.nameView.setText(this.quote.getDisplayText(51));
            PriceTextView.bindPriceSignedDefault(this.changeView, this.quote, 6, getActivity(), this.sizeHelper.scaleY(14.0));
            VolumeTextUtil.setKMVolume(this.changeAmountView, this.quote.getDisplayText(1));
            int fillColor;
            double change = this.quote.getValue(0) - this.referenceQuote.getValue(0);
            this.priceChange = new BigDecimal(change).setScale(2, RoundingMode.HALF_UP);
            if (change > 0.0) {
                fillColor = SymbolColors.getTrendColor(0);
                this.changeRateView.setTextColor(fillColor);
            } else if (change < 0.0) {
                fillColor = SymbolColors.getTrendColor(1);
                this.changeRateView.setTextColor(fillColor);
            } else {
                fillColor = Color.rgb(187, 187, 187);
                this.changeRateView.setTextColor(fillColor);
            }
            this.changeRateView.setText(this.priceChange.toString());
            // The spread between values 13 and 15 is rounded HALF_UP to a whole number, so 12.5
            // shows "13" and -2.5 shows "-3"; it also replaces priceChange.
            BigDecimal valueSpread = this.priceChange = new BigDecimal(this.quote.getValue(13) - this.quote.getValue(15)).setScale(0, RoundingMode.HALF_UP);
            this.openView.setText(valueSpread.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof RowHeightProvider) {
            this.parentCallback = (RowHeightProvider) parent;
        }
        // Checked after the parent fragment, so when both implement the interface the activity
        // wins.
        if (context instanceof RowHeightProvider) {
            this.parentCallback = (RowHeightProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the provider.
        this.parentCallback = null;
    }

    public interface RowHeightProvider {
        int getRowHeight();
    }
}
