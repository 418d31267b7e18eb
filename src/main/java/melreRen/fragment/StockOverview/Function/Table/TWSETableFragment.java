/*
 * Shows one fixed quote, service 16 and symbol "#001" (or "#026" when an override of
 * isSecondaryMarket returns true), across text views filled from numbered quote fields.
 * onDataReady picks the symbol, sets the hint's visibility, registers the symbol with the
 * inherited requestQueue and binds the current quote. Quote and list updates for the same pair
 * re-bind the views, a connect failure re-registers through reloadSymbol, and a disconnect
 * unregisters. A HeightProvider found in the parent fragment or host can fix the row heights,
 * which applyTheme sets before scaling the rows.
 */
package melreRen.fragment.StockOverview.Function.Table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

public class TWSETableFragment extends MBkUIFragment
{
    // ==================== Member Variables ====================

    // TextView
    private TextView priceView1  = null;
    private TextView volumeView  = null;
    private TextView priceView2  = null;
    private TextView priceView3  = null;
    private TextView valueView1  = null;
    private TextView valueView2  = null;
    private TextView valueView3  = null;
    private TextView valueView4  = null;
    private TextView valueView5  = null;
    private TextView valueView6  = null;
    private TextView labelView1  = null;
    private TextView labelView2  = null;
    private TextView labelView3  = null;
    private TextView labelView4  = null;
    private TextView labelView5  = null;
    private TextView labelView6  = null;
    private TextView labelView7  = null;
    private TextView labelView8  = null;
    private TextView labelView9  = null;
    private TextView labelView10 = null;
    private TextView hintView    = null;

    // LinearLayout
    private LinearLayout rowLayout1 = null;
    private LinearLayout rowLayout2 = null;
    private LinearLayout rowLayout3 = null;
    private LinearLayout rowLayout4 = null;
    private LinearLayout rowLayout5 = null;
    private LinearLayout rowLayout6 = null;
    private LinearLayout rowLayout7 = null;

    // byte
    private byte serviceId = (byte) 16;

    // String
    private String symbolId = "#001";

    /**
     * Set in onAttach and cleared in onDetach; when present, its height is applied to all seven
     * rows.
     */
    private HeightProvider heightProvider;

    // ==================== Inner Interfaces ====================

    public interface HeightProvider
    {
        /**
         * The result is used directly as the LayoutParams height, so it is in pixels; 0 keeps the
         * heights from the layout.
         */
        int getHeight ();
    }

    // ==================== Methods ====================

    // private

    private void reloadSymbol ()
    {
        if (this.symbolId != null)
        {
            this
                    .requestQueue
                    .unRegSymbol(this.serviceId, this.symbolId);
        }

        // Chooses the symbol the same way as onDataReady, but leaves the hint view's visibility as
        // it was.
        this.symbolId = true == this.isSecondaryMarket () ? "#026" : "#001";
        this
                .requestQueue
                .regSymbol(this.serviceId, this.symbolId);

        this.bindQuote (this.serviceId, this.symbolId);
    }

    /**
     * Callers pass the same pair as the fields after matching, and the lookup uses the fields. The
     * views stay untouched while no data exists yet.
     */
    private void bindQuote (byte serviceId, String symbolId)
    {
        SymbolQuote q = this.requestQueue.getData (this.serviceId, this.symbolId);
        if (q == null)
            return;

        // Fields 9, 10 and 11 go through the price formatter; field 8 and fields 185 to 187 and
        // 199 to 201 are shown as plain display text.
        PriceTextView.bindPriceDefault(this.priceView1, q, 9);
        this.volumeView.setText (q.getDisplayText (8));

        PriceTextView.bindPriceDefault(this.priceView2, q, 10);
        PriceTextView.bindPriceDefault(this.priceView3, q, 11);
        this.valueView1.setText (q.getDisplayText (199));
        this.valueView2.setText (q.getDisplayText (185));
        this.valueView3.setText (q.getDisplayText (187));
        this.valueView4.setText (q.getDisplayText (201));
        this.valueView5.setText (q.getDisplayText (200));
        this.valueView6.setText (q.getDisplayText (186));
    }

    // public

    @Override
    public void onQuoteUpdate (byte serviceId, String symbolId, ArrayList<Integer> fields)
    {
        // The incoming symbolId must be non-null; only the registered pair triggers a re-bind.
        if (serviceId == this.serviceId && symbolId.equals (this.symbolId))
            this.bindQuote (serviceId, symbolId);
    }

    @Override
    public void onQuoteConnectFailed ()
    {
        // Unregisters the current symbol, registers the chosen one again and re-binds.
        this.reloadSymbol ();
    }

    @Override
    public void onListUpdate (byte serviceId, String symbolId, ArrayList<Integer> fields)
    {
        if (serviceId == this.serviceId && symbolId.equals (this.symbolId))
            this.bindQuote (serviceId, symbolId);
    }

    @Override
    protected void onDataReady ()
    {
        // The default isSecondaryMarket keeps "#001"; an override returning true switches to
        // "#026".
        if (true == this.isSecondaryMarket ())
            this.symbolId = "#026";
        else
            this.symbolId = "#001";

        // The hint shows only for "#001".
        if (this.symbolId.equals ("#001"))
            this.hintView.setVisibility (View.VISIBLE);
        else
            this.hintView.setVisibility (View.GONE);
        this
                .requestQueue
                .regSymbol(this.serviceId, this.symbolId);
        this.bindQuote (this.serviceId, this.symbolId);
    }

    @Override
    protected void onQuoteDisconnected()
    {
        // No null check is needed here: symbolId starts as "#001" and is only ever set to "#001"
        // or "#026".
        this
                .requestQueue
                .unRegSymbol(this.serviceId, this.symbolId);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_twse_table;
    }

    @Override
    protected void initViews (LayoutInflater inflater, View view)
    {
        {
            this.labelView1 = view.findViewById (R.id.twse_label1);
            this.labelView2 = view.findViewById (R.id.twse_label2);
            this.labelView3 = view.findViewById (R.id.twse_label3);
            this.labelView4 = view.findViewById (R.id.twse_label4);

            this.labelView5 = view.findViewById (R.id.twse_label5);
            this.labelView6 = view.findViewById (R.id.twse_label6);
            this.labelView7 = view.findViewById (R.id.twse_label7);
            this.labelView8 = view.findViewById (R.id.twse_label8);
            this.labelView9 = view.findViewById (R.id.twse_label9);
            this.labelView10 = view.findViewById (R.id.twse_label10);

            this.priceView1 = view.findViewById (R.id.price1);
            this.volumeView = view.findViewById (R.id.volume);
            this.priceView2 = view.findViewById (R.id.price2);
            this.priceView3 = view.findViewById (R.id.price3);

            this.valueView1 = view.findViewById (R.id.twse_value1);
            this.valueView2 = view.findViewById (R.id.twse_value2);
            this.valueView3 = view.findViewById (R.id.twse_value3);
            this.valueView4 = view.findViewById (R.id.twse_value4);
            this.valueView5 = view.findViewById (R.id.twse_value5);
            this.valueView6 = view.findViewById (R.id.twse_value6);

            this.hintView = view.findViewById (R.id.hint);

            // applyRowHeights reads these seven rows, so it must not run before this point.
            this.rowLayout1 = view.findViewById (R.id.row_1_layout);
            this.rowLayout2 = view.findViewById (R.id.row_2_layout);
            this.rowLayout3 = view.findViewById (R.id.row_3_layout);
            this.rowLayout4 = view.findViewById (R.id.row_4_layout);
            this.rowLayout5 = view.findViewById (R.id.row_5_layout);
            this.rowLayout6 = view.findViewById (R.id.row_6_layout);
            this.rowLayout7 = view.findViewById (R.id.row_7_layout);
        }
    }

    /**
     * This table has no child fragments and no listeners to set.
     */
    @Override
    protected void initChildFragments (FragmentManager fragmentManager, View view)
    {
    }

    @Override
    protected void setupListeners (View view)
    {
    }

    @Override
    protected void applyTheme (View view, ScreenAdapter screen)
    {
        // A scaled instance is fetched for the activity; the screen argument is not used.
        ScreenAdapter scaler = ScaledScreenAdapter.getScaledInstance (this.getActivity ());
        {
            scaler.adaptTextView (this.labelView1);
            scaler.adaptTextView (this.labelView2);
            scaler.adaptTextView (this.labelView3);
            scaler.adaptTextView (this.labelView4);

            scaler.adaptTextView (this.labelView5);
            scaler.adaptTextView (this.labelView6);
            scaler.adaptTextView (this.labelView7);
            scaler.adaptTextView (this.labelView8);
            scaler.adaptTextView (this.labelView9);
            scaler.adaptTextView (this.labelView10);

            scaler.adaptTextView (this.priceView1);
            scaler.adaptTextView (this.volumeView);
            scaler.adaptTextView (this.priceView2);
            scaler.adaptTextView (this.priceView3);

            scaler.adaptTextView (this.valueView1);
            scaler.adaptTextView (this.valueView2);
            scaler.adaptTextView (this.valueView3);
            scaler.adaptTextView (this.valueView4);
            scaler.adaptTextView (this.valueView5);
            scaler.adaptTextView (this.valueView6);

            scaler.adaptTextView (this.hintView);

            // Row heights are assigned before the rows go through adaptView.
            if (this.heightProvider != null)
                this.applyRowHeights ();
            scaler.adaptView (this.rowLayout1);
            scaler.adaptView (this.rowLayout3);
            scaler.adaptView (this.rowLayout5);
            scaler.adaptView (this.rowLayout6);
            scaler.adaptView (this.rowLayout7);

            scaler.adaptView (this.rowLayout2);
            scaler.adaptView (this.rowLayout4);
        }
    }

    /**
     * A protected hook: returning true switches both onDataReady and reloadSymbol to "#026", and
     * onDataReady then hides the hint.
     */
    protected boolean isSecondaryMarket ()
    {
        return false;
    }

    /**
     * Public, but it needs heightProvider set and the rows from initViews. For example, getHeight
     * 48 sets every row's LayoutParams height to 48 px, while 0 leaves the rows as laid out. It
     * only changes the params and makes no layout request itself.
     */
    public void applyRowHeights ()
    {
        int height = this.heightProvider.getHeight ();
        if (height == 0)
            return;

        this.rowLayout1.getLayoutParams ().height = height;
        this.rowLayout2.getLayoutParams ().height = height;
        this.rowLayout3.getLayoutParams ().height = height;
        this.rowLayout4.getLayoutParams ().height = height;
        this.rowLayout5.getLayoutParams ().height = height;
        this.rowLayout6.getLayoutParams ().height = height;
        this.rowLayout7.getLayoutParams ().height = height;
    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach (context);
        // The parent fragment is checked first and the host context second, so the context wins
        // when both implement HeightProvider.
        Fragment parent = this.getParentFragment ();

        if (parent instanceof HeightProvider)
            this.heightProvider = (HeightProvider) parent;

        if (context instanceof HeightProvider)
            this.heightProvider = (HeightProvider) context;
    }

    @Override
    public void onDetach ()
    {
        super.onDetach ();
        // After detach, applyTheme skips the row heights because the provider is null.
        this.heightProvider = null;
    }
}
