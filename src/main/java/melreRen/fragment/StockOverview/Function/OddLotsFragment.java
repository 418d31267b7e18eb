/*
 * Shows odd-lot quote fields for the host's symbol in ten text views. refreshQuote fills views 6
 * to 10 from quote fields 71 to 75, while views 1 to 5 are only scaled and sized. onDataReady
 * resets the ids, registers the symbol with the inherited requestQueue and reads its quote. A
 * failed connection re-registers through loadSymbol, and quote or list updates for the same
 * service and symbol re-render the views.
 */
package melreRen.fragment.StockOverview.Function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

public class OddLotsFragment extends MBkUIFragment {
    /**
     * Implemented by the parent fragment or the activity; getRowHeight returns 0 when the layout
     * heights should stay as they are.
     */
    public interface OddLotsHost{
        SymbolObj getSymbol();
        int getRowHeight();
    }

    private OddLotsHost host;

    private byte serviceId = 0;
    /**
     * Null marks that nothing is registered; the unregister paths check it first.
     */
    private String symbolId = null;
    private SymbolQuote quote = null;

    private TextView field1View = null;
    private TextView field2View = null;
    private TextView field3View = null;
    private TextView field4View = null;
    private TextView field5View = null;
    private TextView field6View = null;
    private TextView field7View = null;
    private TextView field8View = null;
    private TextView field9View = null;
    private TextView field10View = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_odd_lots;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        field1View = root.findViewById(R.id.odd_lots_field1);
        field2View = root.findViewById(R.id.odd_lots_field2);
        field3View = root.findViewById(R.id.odd_lots_field3);
        field4View = root.findViewById(R.id.odd_lots_field4);
        field5View = root.findViewById(R.id.odd_lots_field5);
        field6View = root.findViewById(R.id.odd_lots_field6);
        field7View = root.findViewById(R.id.odd_lots_field7);
        field8View = root.findViewById(R.id.odd_lots_field8);
        field9View = root.findViewById(R.id.odd_lots_field9);
        field10View = root.findViewById(R.id.odd_lots_field10);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {

    }

    @Override
    protected void applyTheme(View root, ScreenAdapter screenAdapter) {
        // Created locally on each call, unlike DividendFragment, which keeps its scaled adapter in
        // a field.
        ScreenAdapter dividerHelper = ScaledScreenAdapter.getScaledInstance(getActivity());
        if(host!=null){
            applyRowHeight();
        }
        dividerHelper.adaptTextView(field1View);
        dividerHelper.adaptTextView(field2View);
        dividerHelper.adaptTextView(field3View);
        dividerHelper.adaptTextView(field4View);
        dividerHelper.adaptTextView(field5View);
        dividerHelper.adaptTextView(field6View);
        dividerHelper.adaptTextView(field7View);
        dividerHelper.adaptTextView(field8View);
        dividerHelper.adaptTextView(field9View);
        dividerHelper.adaptTextView(field10View);

        dividerHelper.adaptView(root.findViewById(R.id.odd_lots_divider1));
        dividerHelper.adaptView(root.findViewById(R.id.odd_lots_divider2));
        dividerHelper.adaptView(root.findViewById(R.id.odd_lots_divider3));
        dividerHelper.adaptView(root.findViewById(R.id.odd_lots_divider4));
        dividerHelper.adaptView(root.findViewById(R.id.odd_lots_divider5));
    }

    @Override

    protected void onDataReady() {
        // Cleared first, so a missing host or symbol leaves no quote and refreshQuote does
        // nothing.
        serviceId = 0;
        symbolId = null;
        quote = null;

        if(null==host) {
            return;
        }

        SymbolObj symbolObj = host.getSymbol();
        if (null == symbolObj) {
            return;
        }

        serviceId = symbolObj.getServiceId();
        symbolId = symbolObj.getSymbolId();

        // Registers before reading the data, as loadSymbol also does.
        requestQueue.regSymbol(serviceId, symbolId);
        quote = requestQueue.getData(serviceId, symbolId);
        refreshQuote();
    }

    @Override

    protected void onQuoteDisconnected() {
        // symbolId is kept after unregistering, so loadSymbol later unregisters it again before
        // registering.
        if (null != symbolId)
            requestQueue.unRegSymbol(serviceId, symbolId);
    }

    @Override
    public void onQuoteConnectFailed() {

        loadSymbol();
    }

    /**
     * Unlike onDataReady, it unregisters first and keeps the old ids and quote when the host or
     * symbol is missing.
     */
    private void loadSymbol() {
        if (null != symbolId)
            requestQueue.unRegSymbol(serviceId, symbolId);

        if (null == host) {
            return;
        }

        SymbolObj symbolObj = host.getSymbol();
        if (null == symbolObj) {
            return;
        }

        serviceId = symbolObj.getServiceId();
        symbolId = symbolObj.getSymbolId();

        requestQueue.regSymbol(serviceId, symbolId);
        quote = requestQueue.getData(serviceId, symbolId);
        refreshQuote();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof OddLotsFragment.OddLotsHost) {
            host = (OddLotsFragment.OddLotsHost) parent;
        }
        // Checked after the parent, so an activity that implements OddLotsHost takes precedence.
        if (context instanceof OddLotsFragment.OddLotsHost) {
            host = (OddLotsFragment.OddLotsHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    private void refreshQuote() {
        if (null == quote)
            return;

        // Field 71 is shown as plain text; 73, 74 and 72 are bound as prices to views 7, 8 and 9;
        // 75 becomes volume text formatted for the current serviceId.
        field6View.setText(quote.getDisplayText(71));

        PriceTextView.bindPriceDefault(field7View, quote, 73);

        PriceTextView.bindPriceDefault(field8View, quote, 74);

        PriceTextView.bindPriceDefault(field9View, quote, 72);

        VolumeTextUtil.setVolumeText(field10View, quote.getDisplayText(75), serviceId);
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> mask) {
        // The incoming symbolId must be non-null; before a symbol loads, the match fails and
        // nothing is redrawn.
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId))
        {
            refreshQuote();
        }
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> mask) {
        if (serviceId == this.serviceId && symbolId.equals(this.symbolId))
        {
            refreshQuote();
        }
    }

    /**
     * Requires a non-null host, which applyTheme checks. Only views 1 to 5 take the height, and 0
     * leaves them unchanged.
     */
    public void applyRowHeight() {
        int h = host.getRowHeight();
        if(h==0){
            return;
        }
        field1View.getLayoutParams().height = h;
        field2View.getLayoutParams().height = h;
        field3View.getLayoutParams().height = h;
        field4View.getLayoutParams().height = h;
        field5View.getLayoutParams().height = h;
    }
}
