/*
 * Displays a fixed table of quote figures for a single symbol in market type 16, choosing between
 * "#026" and "#001" by asking a HeightProvider whether it is overseas. onAttach takes the parent
 * fragment or the context as that provider, and onDataReady then picks the symbol, shows the
 * footer only for "#001", registers the symbol with requestQueue, fetches its SymbolInfo and fills
 * the rows. Quote and list callbacks both go through refreshQuotes, which ignores other symbols
 * and writes rows 1 to 12. applyTheme scales every row's text, gives rows 13 to 36 the provider's
 * row height and makes rows 1 to 12 at least as tall as rows 13 to 24.
 */
package melreRen.fragment.StockOverview.Function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.symbol.SymbolInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import com.midero.wellaBex.R;

import app.util.NumberUtil;

/**
 * Subscription state lives in marketType, symbolId and quoteData, which onDataReady, loadSymbol
 * and onQuoteDisconnected change in turn.
 */
public class TableIndexFragment extends MBkUIFragment {

    /**
     * Shown only while the chosen symbol is "#001"; onDataReady sets its visibility, loadSymbol
     * does not.
     */
    private TextView footerView;
    /**
     * Rows 1 to 12 receive quote text in refreshQuotes; rows 13 to 36 only have their heights set
     * in this class.
     */
    private TextView textRow1;
    private TextView textRow2;
    private TextView textRow3;
    private TextView textRow4;
    private TextView textRow5;
    private TextView textRow6;
    private TextView textRow7;
    private TextView textRow8;
    private TextView textRow9;
    private TextView textRow10;
    private TextView textRow11;
    private TextView textRow12;
    private TextView textRow13;
    private TextView textRow14;
    private TextView textRow15;
    private TextView textRow16;
    private TextView textRow17;
    private TextView textRow18;
    private TextView textRow19;
    private TextView textRow20;
    private TextView textRow21;
    private TextView textRow22;
    private TextView textRow23;
    private TextView textRow24;
    private TextView textRow25;
    private TextView textRow26;
    private TextView textRow27;
    private TextView textRow28;
    private TextView textRow29;
    private TextView textRow30;
    private TextView textRow31;
    private TextView textRow32;
    private TextView textRow33;
    private TextView textRow34;
    private TextView textRow35;
    private TextView textRow36;
    //和其他view同步高度用的listener
    private HeightProvider parentListener;
    /**
     * Never reassigned here, so every registration, unregistration and callback check uses 16.
     */
    private byte marketType = 16;
    /**
     * Only ever "#001" or "#026"; onDataReady and loadSymbol overwrite it from the provider's
     * isOverseas answer.
     */
    private String symbolId = "#001";
    /**
     * Null until onDataReady or loadSymbol fetches it, and refreshQuotes draws nothing while it is
     * null.
     */
    private SymbolInfo quoteData = null;
    /**
     * Scratch value, overwritten for each numeric row, so after a refresh it holds only row 11's
     * figure.
     */
    private BigDecimal lastValue = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentTableIndex;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // applyTheme and applyRowHeights dereference every row, so these lookups must have run
        // before either is called.
        textRow1 = (TextView) view.findViewById(R.id.tableIndexRow1);
        textRow2 = (TextView) view.findViewById(R.id.tableIndexRow2);
        textRow3 = (TextView) view.findViewById(R.id.tableIndexRow3);
        textRow4 = (TextView) view.findViewById(R.id.tableIndexRow4);
        textRow5 = (TextView) view.findViewById(R.id.tableIndexRow5);
        textRow6 = (TextView) view.findViewById(R.id.tableIndexRow6);
        textRow7 = (TextView) view.findViewById(R.id.tableIndexRow7);
        textRow8 = (TextView) view.findViewById(R.id.tableIndexRow8);
        textRow9 = (TextView) view.findViewById(R.id.tableIndexRow9);
        textRow10 = (TextView) view.findViewById(R.id.tableIndexRow10);
        textRow11 = (TextView) view.findViewById(R.id.tableIndexRow11);
        textRow12 = (TextView) view.findViewById(R.id.tableIndexRow12);
        textRow13 = (TextView) view.findViewById(R.id.tableIndexRow13);
        textRow14 = (TextView) view.findViewById(R.id.tableIndexRow14);
        textRow15 = (TextView) view.findViewById(R.id.tableIndexRow15);
        textRow16 = (TextView) view.findViewById(R.id.tableIndexRow16);
        textRow17 = (TextView) view.findViewById(R.id.tableIndexRow17);
        textRow18 = (TextView) view.findViewById(R.id.tableIndexRow18);
        textRow19 = (TextView) view.findViewById(R.id.tableIndexRow19);
        textRow20 = (TextView) view.findViewById(R.id.tableIndexRow20);
        textRow21 = (TextView) view.findViewById(R.id.tableIndexRow21);
        textRow22 = (TextView) view.findViewById(R.id.tableIndexRow22);
        textRow23 = (TextView) view.findViewById(R.id.tableIndexRow23);
        textRow24 = (TextView) view.findViewById(R.id.tableIndexRow24);
        textRow25 = (TextView) view.findViewById(R.id.tableIndexRow25);
        textRow26 = (TextView) view.findViewById(R.id.tableIndexRow26);
        textRow27 = (TextView) view.findViewById(R.id.tableIndexRow27);
        textRow28 = (TextView) view.findViewById(R.id.tableIndexRow28);
        textRow29 = (TextView) view.findViewById(R.id.tableIndexRow29);
        textRow30 = (TextView) view.findViewById(R.id.tableIndexRow30);
        textRow31 = (TextView) view.findViewById(R.id.tableIndexRow31);
        textRow32 = (TextView) view.findViewById(R.id.tableIndexRow32);
        textRow33 = (TextView) view.findViewById(R.id.tableIndexRow33);
        textRow34 = (TextView) view.findViewById(R.id.tableIndexRow34);
        textRow35 = (TextView) view.findViewById(R.id.tableIndexRow35);
        textRow36 = (TextView) view.findViewById(R.id.tableIndexRow36);

        textRow25 = (TextView) view.findViewById(R.id.tableIndexRow25);
        textRow26 = (TextView) view.findViewById(R.id.tableIndexRow26);
        textRow27 = (TextView) view.findViewById(R.id.tableIndexRow27);
        textRow28 = (TextView) view.findViewById(R.id.tableIndexRow28);
        textRow29 = (TextView) view.findViewById(R.id.tableIndexRow29);
        textRow30 = (TextView) view.findViewById(R.id.tableIndexRow30);
        textRow31 = (TextView) view.findViewById(R.id.tableIndexRow31);
        textRow32 = (TextView) view.findViewById(R.id.tableIndexRow32);
        textRow33 = (TextView) view.findViewById(R.id.tableIndexRow33);
        textRow34 = (TextView) view.findViewById(R.id.tableIndexRow34);
        textRow35 = (TextView) view.findViewById(R.id.tableIndexRow35);
        textRow36 = (TextView) view.findViewById(R.id.tableIndexRow36);

        footerView = (TextView) view.findViewById(R.id.tableIndexFooter);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragManager, View view) {

    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        // The adapter parameter is not used; text scaling comes from the scaled instance for the
        // hosting activity.
        ScreenAdapter sa = ScaledScreenAdapter.getScaledInstance(getActivity());

        //如果没有就不去执行，防止空指针
        if (parentListener != null) {
            // Heights go first because the setMinHeight calls below read rows 13 to 24's layout
            // heights; with no provider those keep their layout values.
            applyRowHeights();
        }
        sa.adaptTextView(textRow1);
        sa.adaptTextView(textRow2);
        sa.adaptTextView(textRow3);
        sa.adaptTextView(textRow4);
        sa.adaptTextView(textRow5);
        sa.adaptTextView(textRow6);
        sa.adaptTextView(textRow7);
        sa.adaptTextView(textRow8);
        sa.adaptTextView(textRow9);
        sa.adaptTextView(textRow10);
        sa.adaptTextView(textRow11);
        sa.adaptTextView(textRow12);
        sa.adaptTextView(textRow25);
        sa.adaptTextView(textRow26);
        sa.adaptTextView(textRow27);
        sa.adaptTextView(textRow28);
        sa.adaptTextView(textRow29);
        sa.adaptTextView(textRow30);
        sa.adaptTextView(textRow31);
        sa.adaptTextView(textRow32);
        sa.adaptTextView(textRow33);
        sa.adaptTextView(textRow34);
        sa.adaptTextView(textRow35);
        sa.adaptTextView(textRow36);
        sa.adaptTextView(textRow13);
        sa.adaptTextView(textRow14);
        sa.adaptTextView(textRow15);
        sa.adaptTextView(textRow16);
        sa.adaptTextView(textRow17);
        sa.adaptTextView(textRow18);
        sa.adaptTextView(textRow19);
        sa.adaptTextView(textRow20);
        sa.adaptTextView(textRow21);
        sa.adaptTextView(textRow22);
        sa.adaptTextView(textRow23);
        sa.adaptTextView(textRow24);
        sa.adaptTextView(footerView);

        //调整高度
        textRow1.setMinHeight(textRow13.getLayoutParams().height);
        // Here and on the line above, row N takes row N+12's layout height as its minimum, e.g. a
        // provider height of 48 set on row 14 makes row 2 at least 48 tall.
        textRow2.setMinHeight(textRow14.getLayoutParams().height);
        textRow3.setMinHeight(textRow15.getLayoutParams().height);
        textRow4.setMinHeight(textRow16.getLayoutParams().height);
        textRow5.setMinHeight(textRow17.getLayoutParams().height);
        textRow6.setMinHeight(textRow18.getLayoutParams().height);
        textRow7.setMinHeight(textRow19.getLayoutParams().height);
        textRow8.setMinHeight(textRow20.getLayoutParams().height);
        textRow9.setMinHeight(textRow21.getLayoutParams().height);
        textRow10.setMinHeight(textRow22.getLayoutParams().height);
        textRow11.setMinHeight(textRow23.getLayoutParams().height);
        textRow12.setMinHeight(textRow24.getLayoutParams().height);
    }


    /**
     * 更新高度
     */
    public void applyRowHeights() {
        // Dereferences parentListener without a check, so a caller of this public method must make
        // sure a provider is attached, as applyTheme does.
        int rowHeight = parentListener.getRowHeight();

        // A height of 0 leaves every row at its layout height.
        if (rowHeight == 0) {
            return;
        }
        // Rows 25 to 36 and 13 to 24 all take the same pixel height; rows 1 to 12 follow only
        // through the minimum heights set in applyTheme.
        textRow25.getLayoutParams().height = rowHeight;
        textRow26.getLayoutParams().height = rowHeight;
        textRow27.getLayoutParams().height = rowHeight;
        textRow28.getLayoutParams().height = rowHeight;
        textRow29.getLayoutParams().height = rowHeight;
        textRow30.getLayoutParams().height = rowHeight;
        textRow31.getLayoutParams().height = rowHeight;
        textRow32.getLayoutParams().height = rowHeight;
        textRow33.getLayoutParams().height = rowHeight;
        textRow34.getLayoutParams().height = rowHeight;
        textRow35.getLayoutParams().height = rowHeight;
        textRow36.getLayoutParams().height = rowHeight;

        textRow13.getLayoutParams().height = rowHeight;
        textRow14.getLayoutParams().height = rowHeight;
        textRow15.getLayoutParams().height = rowHeight;
        textRow16.getLayoutParams().height = rowHeight;
        textRow17.getLayoutParams().height = rowHeight;
        textRow18.getLayoutParams().height = rowHeight;
        textRow19.getLayoutParams().height = rowHeight;
        textRow20.getLayoutParams().height = rowHeight;
        textRow21.getLayoutParams().height = rowHeight;
        textRow22.getLayoutParams().height = rowHeight;
        textRow23.getLayoutParams().height = rowHeight;
        textRow24.getLayoutParams().height = rowHeight;
    }


    /**
     * Each numeric row divides a raw field by 10000.0 and rounds to two places with HALF_UP, e.g.
     * a raw 123456 becomes 12.3456 and shows as "12.35".
     */
    public void refreshQuotes(byte serviceId, String symbolId) {
        if (quoteData == null)
            return;
        // Updates for another service or symbol are dropped; the symbolId argument must be
        // non-null since equals is called on it.
        if (serviceId != this.marketType || !symbolId.equals(this.symbolId))
            return;
        lastValue = new BigDecimal(quoteData.getValue(188) / 10000.0).setScale(2, RoundingMode.HALF_UP);
        textRow1.setText(lastValue.toString());

        lastValue = new BigDecimal(quoteData.getValue(189) / 10000.0).setScale(2, RoundingMode.HALF_UP);
        textRow2.setText(lastValue.toString());

        lastValue = new BigDecimal(quoteData.getValue(1) / 10000.0).setScale(2, RoundingMode.HALF_UP);
        textRow3.setText(lastValue.toString());

        lastValue = new BigDecimal(quoteData.getValue(190) / 10000.0).setScale(2, RoundingMode.HALF_UP);
        textRow4.setText(lastValue.toString());

        lastValue = new BigDecimal(quoteData.getValue(191) / 10000.0).setScale(2, RoundingMode.HALF_UP);
        textRow5.setText(lastValue.toString());

        lastValue = new BigDecimal(quoteData.getValue(192) / 10000.0).setScale(2, RoundingMode.HALF_UP);
        textRow6.setText(lastValue.toString());

        // Rows 7 to 9 show the library's display text directly, with no scaling or rounding.
        textRow7.setText(quoteData.getDisplayText(193));
        textRow8.setText(quoteData.getDisplayText(194));
        textRow9.setText(quoteData.getDisplayText(195));
        lastValue = new BigDecimal(quoteData.getValue(196) / 10000.0).setScale(2, RoundingMode.HALF_UP);
        textRow10.setText(lastValue.toString());

        lastValue = new BigDecimal(quoteData.getValue(197) / 10000.0).setScale(2, RoundingMode.HALF_UP);
        textRow11.setText(lastValue.toString());

        // Row 12 is the value NumberUtil.getSymbol reads from row 7 minus the value from row 8,
        // rounded to two places through Math.round(x * 100) / 100.0, e.g. 3.456 − 1.2 = 2.256 →
        // 225.6 → 226 → 2.26; whole results print with one decimal, as "2.0".
        double result = Math.round((NumberUtil.getSymbol(textRow7.getText().toString()) - NumberUtil.getSymbol(textRow8.getText().toString())) * 100) / 100.0;
        textRow12.setText(String.valueOf(result));
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> ids) {
        // The ids list is ignored; every matching update redraws all twelve rows.
        refreshQuotes(serviceId, symbolId);
    }


    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> ids) {
        refreshQuotes(serviceId, symbolId);
    }


    @Override
    public void onQuoteConnectFailed() {
        // Re-subscribes through loadSymbol, which does not redraw, so the rows change only when
        // the next matching update arrives.
        loadSymbol();
    }

    @Override

    protected void onDataReady() {
        // An attached provider that reports not overseas selects "#026"; an overseas provider or
        // no provider at all selects "#001".
        if (parentListener != null && !parentListener.isOverseas()) {
            this.symbolId = "#026";
        } else {
            this.symbolId = "#001";
        }
        if (symbolId.equals("#001")) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
        // Registration comes before getData so the fetched SymbolInfo belongs to the symbol now
        // subscribed.
        requestQueue.regSymbol(marketType, symbolId);
        quoteData = requestQueue.getData(marketType, symbolId);
        // Passes its own market and symbol, so the filter in refreshQuotes always lets this first
        // fill through.
        refreshQuotes(marketType, symbolId);
    }

    /**
     * Unregisters the current symbol, then repeats onDataReady's symbol choice and fetch, without
     * touching the footer or redrawing.
     */
    private void loadSymbol() {
        if (this.symbolId != null) {
            requestQueue.unRegSymbol(marketType, this.symbolId);
        }
        if (parentListener != null && !parentListener.isOverseas()) {
            this.symbolId = "#026";
        } else {
            this.symbolId = "#001";
        }
        requestQueue.regSymbol(marketType, symbolId);
        quoteData = requestQueue.getData(marketType, symbolId);
    }

    @Override

    protected void onQuoteDisconnected() {
        // Releases only the symbol currently held in symbolId.
        requestQueue.unRegSymbol(marketType, this.symbolId);
    }

    //   ______    ______   ______  ______  ______   ______   ______  ______  ______
    //  |      |  |      | |      ||      ||      | |      | |      ||      ||      |      抽象出来的接口
    //  |______|  |______| |______||______||______| |______| |______||______||______|
    //

    public interface HeightProvider {
        //和其他的tableView同步的interface
        int getRowHeight();

        /**
         * Answers which of the two symbols the fragment subscribes to, as traced in onDataReady.
         */
        boolean isOverseas();
    }

    //   ______   ______   ______   ______  ______   ______   ______   ______   ______
    //  |      | |      | |      | |      ||      | |      | |      | |      | |      |    重写的生命周期
    //  |______| |______| |______| |______||______| |______| |______| |______| |______|
    //
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //上级fragment或context实现了接口就作为监听，context优先
        Fragment outFragment = getParentFragment();
        // If neither the parent fragment nor the context implements the interface, parentListener
        // keeps its previous value.
        if (outFragment instanceof HeightProvider) {
            parentListener = (HeightProvider) outFragment;
        }
        if (context instanceof HeightProvider) {
            parentListener = (HeightProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the provider cleared, later calls skip the row heights in applyTheme and fall back
        // to symbol "#001".
        parentListener = null;
    }
}
