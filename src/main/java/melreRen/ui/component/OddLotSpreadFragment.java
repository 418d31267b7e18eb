/*
 * Shows the price difference between a symbol quoted under its own service id and the same symbol
 * under service 17, and colours the label by the sign of that difference. onAttach finds a
 * SymbolProvider on the parent fragment or the host context. onDataReady registers both quotes
 * with the request queue and wraps each one in a BidAskPresenter. Each quote or list update for
 * the symbol id recomputes the spread, and onQuoteDisconnected unregisters both quotes.
 */
package melreRen.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import ui.BidAskPresenter;
import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import app.model.ToggleState;

public class OddLotSpreadFragment extends MBkUIFragment {
    /**
     * Implemented by the parent fragment or the host to supply the symbol being compared.
     */
    public interface SymbolProvider { SymbolObj getSymbol(); }
    private TextView tvSpread = null;
    private SymbolProvider symbolProvider = null;
    private byte serviceId = 0;
    private String symbolId = null;
    private SymbolQuote mainQuote = null;
    private ToggleState mainInfo = null;
    private BidAskPresenter mainPair = null;
    private SymbolQuote oddQuote = null;
    private ToggleState oddInfo = null;
    private BidAskPresenter oddPair = null;
    @Override protected int getLayoutId() { return R.layout.oddLotSpreadFragment; }
    @Override protected void initViews(LayoutInflater inflater, View rootView) {
        tvSpread = (TextView) rootView.findViewById(R.id.spreadText);
    }
    @Override protected void initChildFragments(FragmentManager fm, View rootView) { }
    @Override protected void setupListeners(View rootView) { }
    @Override protected void applyTheme(View rootView, ScreenAdapter styler) {
        styler.adaptTextView(tvSpread);
        styler.adaptTextView((TextView) rootView.findViewById(R.id.spreadLabel));
    }
    @SuppressLint("DefaultLocale")
    private void updateSpread() {
        // Returns when either quote is missing.
        if (mainQuote == null || oddQuote == null) return;
        // Each side uses field 83 when its presenter asks for the alternate price and that field
        // is non-zero; otherwise it uses field 0.
        double mainAsk = mainPair.useAlternatePrice() && 0 != mainQuote.getValue(83) ? mainQuote.getRoundedValue(83) : mainQuote.getRoundedValue(0);
        double oddAsk = oddPair.useAlternatePrice() && 0 != oddQuote.getValue(83) ? oddQuote.getRoundedValue(83) : oddQuote.getRoundedValue(0);
        // A zero on either side shows the no-spread text on the neutral background instead of a
        // difference.
        if (mainAsk == 0.0 || oddAsk == 0.0) {
            tvSpread.setText(getText(R.string.noSpreadText));
            tvSpread.setBackgroundResource(R.drawable.neutralBackground);
            return;
        }
        double spread = mainAsk - oddAsk;
        // A main price of 101.5 against an odd-lot price of 101.0 gives a spread of 0.50,
        // formatted to two decimals and shown on the positive background.
        tvSpread.setText(String.format("價差 %.2f", spread));
        if      (spread > 0) tvSpread.setBackgroundResource(R.color.positiveBackground);
        else if (spread < 0) tvSpread.setBackgroundResource(R.color.negativeBackground);
        else                 tvSpread.setBackgroundResource(R.drawable.neutralBackground);
    }
    @Override public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> arrDataFields) {
        // Matches on the symbol id alone, so an update for either service id triggers a recompute.
        if (this.symbolId.equals(symbolId)) updateSpread();
    }
    @Override public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> arrDataFields) {
        if (this.symbolId.equals(symbolId)) updateSpread();
    }
    @Override protected void onQuoteDisconnected() {
        if (requestQueue != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
            // Matches the two registrations in onDataReady.
            requestQueue.unRegSymbol((byte) 17, symbolId);
        }
    }
    protected void onViewReady() { }
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolProvider) symbolProvider = (SymbolProvider) parent;
        // The context check runs second, so a host that provides symbols takes precedence over the
        // parent fragment.
        if (context instanceof SymbolProvider) symbolProvider = (SymbolProvider) context;
    }
    @Override protected void onDataReady() {
        SymbolObj symbol = symbolProvider.getSymbol();
        // A null symbol keeps the previous ids, and with no symbol id nothing is registered.
        if (symbol != null) { serviceId = symbol.getServiceId(); symbolId = symbol.getSymbolId(); }
        if (symbolId != null) {
            requestQueue.regSymbol(serviceId, symbolId);
            mainQuote = requestQueue.getData(serviceId, symbolId);
            mainInfo = requestQueue.getMarketStatus(serviceId, symbolId);
            mainPair = new BidAskPresenter(mainQuote, mainInfo);
            requestQueue.regSymbol((byte) 17, symbolId);
            oddQuote = requestQueue.getData((byte) 17, symbolId);
            oddInfo = requestQueue.getMarketStatus((byte) 17, symbolId);
            oddPair = new BidAskPresenter(oddQuote, oddInfo);
            // Computes once right away, so the spread shows before the first update arrives.
            updateSpread();
        }
    }
}
