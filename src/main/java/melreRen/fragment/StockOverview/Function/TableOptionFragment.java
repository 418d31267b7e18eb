/*
 * Displays quote fields for an option symbol chosen by a SymbolProvider, which onAttach takes from
 * the parent fragment or the context. onDataReady calls loadSymbol, which asks the provider for
 * the selected symbol, accepts it only for service 109 or 106, registers it with requestQueue,
 * fetches its SymbolInfo and fills cells 1 to 11 through refreshTexts. Quote and list callbacks
 * redraw only when their service and symbol match the stored pair. A failed connection unregisters
 * and loads the selection again, a disconnect unregisters, and applyTheme scales every cell and
 * gives it the provider's row height.
 */
package melreRen.fragment.StockOverview.Function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolInfo;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.PriceTextView;

import com.midero.wellaBex.R;

public class TableOptionFragment extends MBkUIFragment {

    /**
     * Set in onAttach and cleared in onDetach; while it is null onDataReady subscribes to nothing.
     */
    private SymbolProvider parentListener;


    /**
     * Cells 1 to 11 receive quote text; cells 12 to 25 (there is no cell 20) are only scaled and
     * sized.
     */
    private TextView optionCell1;
    private TextView optionCell2;
    private TextView optionCell3;
    private TextView optionCell4;
    private TextView optionCell5;
    private TextView optionCell6;
    private TextView optionCell7;
    private TextView optionCell8;
    private TextView optionCell9;
    private TextView optionCell10;
    private TextView optionCell11;
    private TextView optionCell12;
    private TextView optionCell13;
    private TextView optionCell14;
    private TextView optionCell15;
    private TextView optionCell16;
    private TextView optionCell17;
    private TextView optionCell21;
    private TextView optionCell18;
    private TextView optionCell19;
    private TextView optionCell22;
    private TextView optionCell23;
    private TextView optionCell24;
    private TextView optionCell25;
    /**
     * serviceId 0 with a null symbolId means nothing is subscribed; loadSymbol resets to that pair
     * before choosing again.
     */
    private byte serviceId;
    private String symbolId = null;
    /**
     * Null until loadSymbol fetches data, and refreshTexts draws nothing while it is null.
     */
    private SymbolInfo quoteData = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentTableOption;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        optionCell1 = (TextView) view.findViewById(R.id.tableOptionCell1);
        optionCell2 = (TextView) view.findViewById(R.id.tableOptionCell2);
        optionCell3 = (TextView) view.findViewById(R.id.tableOptionCell3);
        optionCell4 = (TextView) view.findViewById(R.id.tableOptionCell4);
        optionCell5 = (TextView) view.findViewById(R.id.tableOptionCell5);
        optionCell6 = (TextView) view.findViewById(R.id.tableOptionCell6);
        optionCell7 = (TextView) view.findViewById(R.id.tableOptionCell7);
        optionCell8 = (TextView) view.findViewById(R.id.tableOptionCell8);
        optionCell9 = (TextView) view.findViewById(R.id.tableOptionCell9);
        optionCell10 = (TextView) view.findViewById(R.id.tableOptionCell10);
        optionCell11 = (TextView) view.findViewById(R.id.tableOptionCell11);
        optionCell12 = (TextView) view.findViewById(R.id.tableOptionCell12);
        optionCell13 = (TextView) view.findViewById(R.id.tableOptionCell13);
        optionCell14 = (TextView) view.findViewById(R.id.tableOptionCell14);
        optionCell15 = (TextView) view.findViewById(R.id.tableOptionCell15);
        optionCell16 = (TextView) view.findViewById(R.id.tableOptionCell16);
        optionCell17 = (TextView) view.findViewById(R.id.tableOptionCell17);
        optionCell18 = (TextView) view.findViewById(R.id.tableOptionCell18);
        optionCell19 = (TextView) view.findViewById(R.id.tableOptionCell19);
        optionCell21 = (TextView) view.findViewById(R.id.tableOptionCell21);
        optionCell22 = (TextView) view.findViewById(R.id.tableOptionCell22);
        optionCell23 = (TextView) view.findViewById(R.id.tableOptionCell23);
        optionCell24 = (TextView) view.findViewById(R.id.tableOptionCell24);
        optionCell25 = (TextView) view.findViewById(R.id.tableOptionCell25);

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
            // Skipped without a provider because applyRowHeights dereferences it unchecked.
            applyRowHeights();
        }
        sa.adaptTextView(optionCell1);
        sa.adaptTextView(optionCell2);
        sa.adaptTextView(optionCell3);
        sa.adaptTextView(optionCell4);
        sa.adaptTextView(optionCell5);
        sa.adaptTextView(optionCell6);
        sa.adaptTextView(optionCell7);
        sa.adaptTextView(optionCell8);
        sa.adaptTextView(optionCell9);
        sa.adaptTextView(optionCell10);
        sa.adaptTextView(optionCell11);
        sa.adaptTextView(optionCell12);
        sa.adaptTextView(optionCell13);
        sa.adaptTextView(optionCell14);
        sa.adaptTextView(optionCell15);
        sa.adaptTextView(optionCell16);
        sa.adaptTextView(optionCell17);
        sa.adaptTextView(optionCell18);
        sa.adaptTextView(optionCell19);
        sa.adaptTextView(optionCell21);
        sa.adaptTextView(optionCell22);
        sa.adaptTextView(optionCell23);
        sa.adaptTextView(optionCell24);
        sa.adaptTextView(optionCell25);
    }

    /**
     * 更新高度
     */
    public void applyRowHeights() {
        // Requires a non-null parentListener, which applyTheme checks before calling.
        int rowHeight = parentListener.getRowHeight();

        // A height of 0 leaves all cells at their layout heights.
        if (rowHeight == 0)
            return;

        // All 24 cells take the same pixel height so their rows line up with the provider's table.
        optionCell1.getLayoutParams().height = rowHeight;
        optionCell2.getLayoutParams().height = rowHeight;
        optionCell3.getLayoutParams().height = rowHeight;
        optionCell4.getLayoutParams().height = rowHeight;
        optionCell5.getLayoutParams().height = rowHeight;
        optionCell6.getLayoutParams().height = rowHeight;
        optionCell7.getLayoutParams().height = rowHeight;
        optionCell8.getLayoutParams().height = rowHeight;
        optionCell9.getLayoutParams().height = rowHeight;
        optionCell10.getLayoutParams().height = rowHeight;
        optionCell11.getLayoutParams().height = rowHeight;
        optionCell12.getLayoutParams().height = rowHeight;
        optionCell13.getLayoutParams().height = rowHeight;
        optionCell14.getLayoutParams().height = rowHeight;
        optionCell15.getLayoutParams().height = rowHeight;
        optionCell16.getLayoutParams().height = rowHeight;
        optionCell17.getLayoutParams().height = rowHeight;
        optionCell18.getLayoutParams().height = rowHeight;
        optionCell19.getLayoutParams().height = rowHeight;
        optionCell21.getLayoutParams().height = rowHeight;
        optionCell22.getLayoutParams().height = rowHeight;
        optionCell23.getLayoutParams().height = rowHeight;
        optionCell24.getLayoutParams().height = rowHeight;
        optionCell25.getLayoutParams().height = rowHeight;

    }

    /**
     * Fills cells 1 to 11 from the current SymbolInfo; cells already filled keep their old text
     * when quoteData is null.
     */
    public void refreshTexts() {
        if (quoteData == null)
            return;
        optionCell1.setText(quoteData.getDisplayText(52));
        optionCell2.setText(quoteData.getDisplayText(54));
        optionCell3.setText(quoteData.getDisplayText(55));
        optionCell4.setText(quoteData.getDisplayText(56));
        // Cell 5 is bound through PriceTextView's helper instead of plain display text.
        PriceTextView.bindPriceDefault(optionCell5, quoteData, 0);
        optionCell6.setText(quoteData.getDisplayText(57));
        optionCell7.setText(quoteData.getDisplayText(58));
        optionCell8.setText(quoteData.getDisplayText(59));
        optionCell9.setText(quoteData.getDisplayText(60));
        optionCell10.setText(quoteData.getDisplayText(61));
        optionCell11.setText(quoteData.getDisplayText(62));
    }


    /**
     * 根据serviceId和symbolId判断自己要不要刷
     */
    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> ids) {
        // While nothing is subscribed this.symbolId is null, so equals returns false and the
        // update is dropped; the incoming symbolId must be non-null.
        if (serviceId != this.serviceId || !symbolId.equals(this.symbolId))
            return;
        refreshTexts();
    }

    /**
     * 根据serviceId和symbolId判断自己要不要刷
     */
    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> ids) {
        if (serviceId != this.serviceId || !symbolId.equals(this.symbolId))
            return;
        refreshTexts();
    }

    @Override
    public void onQuoteConnectFailed() {
        // Drops the old subscription and picks up whatever the provider now reports as selected.
        reloadSymbol();
    }

    @Override

    protected void onDataReady() {
        // Without a provider there is no selection to load, so nothing is subscribed.
        if (parentListener == null) {
            return;
        }
        loadSymbol();
    }

    @Override

    protected void onQuoteDisconnected() {
        // Skipped when loadSymbol found no acceptable selection and left symbolId null.
        if (this.symbolId != null) {
            requestQueue.unRegSymbol(serviceId, this.symbolId);

        }
    }

    private void loadSymbol() {
        // Resetting first means a missing or rejected selection leaves the fragment unsubscribed,
        // so later callbacks are filtered out, though the cells keep their last text.
        serviceId = 0;
        symbolId = null;
        quoteData = null;
        //获取当前选的symbol
        SymbolObj selectedSymbol = parentListener == null ? null : parentListener.getSelectedSymbol();

        if (selectedSymbol == null)
            return;
        // Any selection whose service is neither 109 nor 106 is rejected and nothing is
        // registered.
        if (109 != selectedSymbol.getServiceId() && 106 != selectedSymbol.getServiceId()) {
            return;
        }
        serviceId = selectedSymbol.getServiceId();
        symbolId = selectedSymbol.getSymbolId();
        // Registration comes before getData so the fetched SymbolInfo belongs to the newly
        // subscribed symbol.
        requestQueue.regSymbol(serviceId, symbolId);
        quoteData = requestQueue.getData(serviceId, symbolId);
        // Draws immediately instead of waiting for the first matching update.
        refreshTexts();
    }

    private void reloadSymbol() {
        //判断有没有加过，有的话就取消订阅
        if (this.symbolId != null) {
            // The old subscription is removed before loadSymbol overwrites serviceId and symbolId.
            // Doing it afterwards would remove the new symbol instead. With a null parentListener,
            // loadSymbol leaves nothing subscribed.
            requestQueue.unRegSymbol(serviceId, this.symbolId);
        }
        loadSymbol();
    }

    //   ______    ______   ______  ______  ______   ______   ______  ______  ______
    //  |      |  |      | |      ||      ||      | |      | |      ||      ||      |      抽象出来的接口
    //  |______|  |______| |______||______||______| |______| |______||______||______|
    //
    public interface SymbolProvider {
        /**
         * Read only in loadSymbol; a null result leaves the fragment unsubscribed.
         */
        SymbolObj getSelectedSymbol();

        /**
         * Read by applyRowHeights; 0 keeps the layout heights.
         */
        int getRowHeight();
    }
    //   ______   ______   ______   ______  ______   ______   ______   ______   ______
    //  |      | |      | |      | |      ||      | |      | |      | |      | |      |    重写的生命周期
    //  |______| |______| |______| |______||______| |______| |______| |______| |______|
    //

    @Override
    public void onAttach(Context context) {
        // The parent fragment is checked first and the context second, so a context that
        // implements the interface replaces it.
        super.onAttach(context);

        //上级fragment或context实现了接口就作为监听，context优先
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SymbolProvider) {
            parentListener = (SymbolProvider) parentFragment;
        }
        if (context instanceof SymbolProvider) {
            parentListener = (SymbolProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, reloadSymbol leaves nothing subscribed, while subscribeQuotes
        // returns early instead.
        parentListener = null;
    }
}
