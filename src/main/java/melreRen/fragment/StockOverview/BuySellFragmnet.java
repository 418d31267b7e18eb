/*
 * Shows two volume figures and two price fields for the symbol supplied by a host (a parent
 * fragment or the activity). When data is ready, loadSymbol registers the symbol with
 * QuoteRepository, keeps the returned SymbolQuote and renders fields 12 to 15 into four text
 * views. Quote and list updates for the same service and symbol re-render those views, while a
 * disconnect unregisters the symbol. A failed connection unregisters it and then reloads it from
 * the host.
 */
package melreRen.fragment.StockOverview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import ui.TextSizer;
import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import app.model.MixedNumber;

public class BuySellFragmnet extends MBkUIFragment {
    /**
     * Implemented by the parent fragment or the hosting activity to supply the symbol shown here.
     */
    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    /**
     * Set in onAttach and cleared in onDetach; loadSymbol does nothing while it is null.
     */
    private SymbolProvider host = null;
    private RelativeLayout rlRect01Outside = null;
    private TextView numerator_1_title_content = null;
    private TextView denominator_title_content = null;
    private TextView bid_value = null;
    private RelativeLayout rlRect02Inside = null;
    private TextView denominator_1_title_content = null;
    private TextView numerator_title_content = null;
    private TextView ask_value = null;

    private byte serviceId = 0;
    /**
     * Stays null until a symbol has loaded; the null checks before unregistering rely on this, and
     * it is not cleared after unregistering.
     */
    private String symbolId = null;
    private SymbolQuote quote = null;

    /**
     * Captured in applyTheme and dereferenced by setQuoteText, so theming has to have run before a
     * quote is rendered.
     */
    private ScreenAdapter priceHelper = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy_sell;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        rlRect01Outside = root.findViewById(R.id.rlRect01Outside);
        numerator_1_title_content = root.findViewById(R.id.numerator_1_title_content);
        denominator_title_content = root.findViewById(R.id.denominator_title_content);
        bid_value = root.findViewById(R.id.bid_value);
        rlRect02Inside = root.findViewById(R.id.rlRect02Inside);
        denominator_1_title_content = root.findViewById(R.id.denominator_1_title_content);
        numerator_title_content = root.findViewById(R.id.numerator_title_content);
        ask_value = root.findViewById(R.id.ask_value);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {

    }

    @Override
    protected void applyTheme(View root, ScreenAdapter screenAdapter) {
        this.priceHelper = screenAdapter;

        screenAdapter.adaptView(rlRect01Outside);
        screenAdapter.adaptTextView(numerator_1_title_content);
        screenAdapter.adaptTextView(denominator_title_content);
        screenAdapter.adaptTextView(bid_value);
        screenAdapter.adaptView(rlRect02Inside);
        screenAdapter.adaptTextView(denominator_1_title_content);
        screenAdapter.adaptTextView(numerator_title_content);
        screenAdapter.adaptTextView(ask_value);
    }



    @Override
    protected void onDataReady() {
        loadSymbol();
    }

    @Override
    protected void onQuoteDisconnected() {
        if( null!=symbolId )
            QuoteRepository.unregisterSymbol(serviceId, symbolId);
    }

    /**
     * Drops the old registration first so loadSymbol can register again, possibly for a different
     * symbol if the host's symbol has changed.
     */
    @Override
    public void onQuoteConnectFailed() {
        if( null!=symbolId )
            QuoteRepository.unregisterSymbol(serviceId, symbolId);

        loadSymbol();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof SymbolProvider)
            host = (SymbolProvider) parent;

        // The context is checked after the parent fragment, so when both implement SymbolProvider
        // the activity becomes the host.
        if (context instanceof SymbolProvider) {
            host = (SymbolProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    public void refreshQuote() {
        // A no-op until loadSymbol has obtained a quote.
        if(null==quote)
            return;

        // Fields 13 and 15 go through VolumeTextUtil.setKMVolume as volume text, while fields 12
        // and 14 below go through setQuoteText.
        VolumeTextUtil.setKMVolume(bid_value, quote.getDisplayText(13));

        VolumeTextUtil.setKMVolume(ask_value, quote.getDisplayText(15));

        setQuoteText(denominator_title_content, 12);
        setQuoteText(numerator_title_content, 14);
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> mask) {
        // The incoming symbolId must be non-null; while this.symbolId is still null the comparison
        // is false and nothing is redrawn.
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId))
        {
            refreshQuote();
        }
    }

    /**
     * With no host or no symbol it returns early and keeps the previous ids and quote.
     */
    private void loadSymbol(){
        if(null==host) {
            return;
        }

        SymbolObj symbolObj = host.getSymbol();
        if(null==symbolObj) {
            return;
        }

        serviceId = symbolObj.getServiceId();
        symbolId = symbolObj.getSymbolId();

        // Registers before reading, so getQuote is called for a symbol the repository is already
        // tracking.
        QuoteRepository.registerSymbol(serviceId, symbolId);
        quote = QuoteRepository.getQuote(serviceId, symbolId);
        refreshQuote();
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> mask) {
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId))
        {
            refreshQuote();
        }
    }

    /**
     * Builds the text from the quote's display text; for services 1 and 106 the MixedNumber form
     * replaces it, and "-" is shown when that field is missing.
     */
    private void setQuoteText(TextView textView, int DataID){
        String value = quote.getDisplayText(DataID);
        // these services show the price as a mixed number
        if(1 == serviceId || 106 == serviceId){
            MixedNumber mixed = quote.getDisplayField(DataID);
            if( null!= mixed ) {
                value = mixed.toDisplayText();
            }else {
                value = "-";
            }
        }

        // For any value other than "M" the font is fitted, between 16 and 10, to the view width
        // minus a scaled 20-unit margin.
        if (!value.equals("M")) {
            // If scaleX(20.0) yields 25 on a screen, a 200-pixel view leaves 175; before layout,
            // getWidth is 0 and the width goes negative.
            int iWidth = textView.getWidth() - priceHelper.scaleX(20.0);
            DebugLog.info("RDLog", "AA iWidth="+iWidth);
            TextSizer.fitTextSize(priceHelper, textView, iWidth, 16.0, 10.0);
        }
        textView.setText(value);
    }
}
