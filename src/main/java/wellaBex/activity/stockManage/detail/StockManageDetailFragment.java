/*
 * Shows the live quote of one symbol above a list of its inventory lots and lets the user edit or
 * delete lots. On attach it takes the host's data through StockDataProvider and reloads a sorted
 * copy from the stock-manage file into the adapter. onDataReady then registers the symbol with
 * requestQueue, builds a BidAskPresenter and draws the price. Quote callbacks redraw through
 * updatePrice, which also passes the parsed price to the adapter. Edits and deletes go through
 * dialogs and the shared stock-manage file, and getSaveData lets the host compare the result with
 * its baseline.
 */
package wellaBex.activity.stockManage.detail;

import wellaBex.activity.BaseFragment;
import wellaBex.ui.dialog.stockmanage.AddStockSelfAndManageDialog;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.AppSettings;
import app.colors.SymbolColors;
import app.tabs.DeleteStockDialog;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;
import app.model.ToggleState;
import ui.BidAskPresenter;
public class StockManageDetailFragment extends BaseFragment implements StockManageDetailAdapter.ItemActionListener {
    private TextView priceTextView, singleQuantityTextView, totalQuantityTextView,
            detailTextView, singleQuantityValueTextView,totalQuantityValueTextView;
    //漲跌值,漲跌幅
    private TextView fluctuationTextView = null, changePercentTextView = null;
    private View topView, dividerView;
    /**
     * Quote from requestQueue; null until onDataReady, which updatePrice and onQuoteDisconnected
     * both check.
     */
    private SymbolQuote symbol;
    /**
     * Replaced by the file's sorted copy in each reloadStockData; deletes write its list back to
     * the file.
     */
    private AddStockManageData stockManageData = new AddStockManageData();
    private RecyclerView recyclerView;
    private StockManageDetailAdapter adapter = new StockManageDetailAdapter(this);
    /**
     * The host activity, set in onAttach only when it implements StockDataProvider;
     * reloadStockData needs it.
     */
    private QuoteRepository.StockDataProvider listener;
    private AddStockManageFile stockManageFile = AppSettings.getInstance2(getContext()).getStockManageFile();
    private ToggleState quoteDetail = null;
    /**
     * Decides bid/ask mode in updatePriceViews; created in onDataReady after symbol, so any
     * updatePrice that gets past the null check finds it set.
     */
    private BidAskPresenter quoteCalculator = null;
    /**
     * Copied from the data in onDataReady; services 16, 17, 21 and 122 change which fields, colors
     * or ratio are used.
     */
    private byte serviceId = 0;
    /**
     * Set in applyTheme together with weightSum; updatePriceViews reads both, so applyTheme must
     * run before the first price draw.
     */
    private ScreenAdapter themeConfig;
    private int weightSum = 0;

    /**
     * Reload stock data from file
     */
    public void reloadStockData() {
        // Asks the host for its data, replaces the local data with the file's sorted copy and
        // hands its list to the adapter; usable only after onAttach has set listener.
        stockManageData = stockManageFile.findSortedStockCopy(listener.getStockManageData());
        adapter.setItems(stockManageData.getInventoryDataArrayList());
    }

    /**
     * Update price display with latest quote data
     */
    private void updatePrice() {
        // Read before the redraw so that a price change can be detected afterwards.
        String oldText = priceTextView.getText().toString();
        if (symbol == null) return;
        updatePriceViews();
        // Everything but digits and dots is stripped, e.g. "1,234.50" becomes "1234.50", which
        // Double.valueOf can parse.
        String newText = priceTextView.getText().toString().replaceAll("[^0-9.]", "");
        // The adapter gets a new price only when the stripped text is non-empty and differs from
        // the text shown before the redraw.
        if (!newText.equals("-") && !oldText.equals(newText) && !newText.isEmpty()) {
            adapter.setCurrentPrice(Double.valueOf(newText));
        }
        // For services 16 and 122 the single-quantity color follows the mode: cyan in bid/ask
        // mode, otherwise the state color taken from field 40.
        if (serviceId == 16 || serviceId == 122) {
            singleQuantityTextView.setTextColor(quoteCalculator.isBidAsk()
                    ? SymbolColors.colorCyan
                    : SymbolColors.getStateColor((int) symbol.getValue(40)));
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // 初始化資料
        adapter.setItems(stockManageData.getInventoryDataArrayList());
    }

    /**
     * Writes one quantity field and its unit suffix; the suffix is always computed from the full,
     * unscaled quantity.
     */
    private void updateQuantityViews(TextView quantityView, TextView textQuantityView, int quantityIndex) {
        int quantity = (int) symbol.getValue(quantityIndex);
        String displayText;
        // Large values are shown in millions or thousands
        if (quantity / 10_000_000 >= 1) {
            // For 12,345,678 the first test holds and "12" is shown; for 250,000 only the second
            // holds and "250" is shown. Values below 100,000, and negative values, use the quote's
            // own display text. Integer division truncates.
            displayText = String.valueOf(quantity / 1_000_000);
        } else if (quantity / 100_000 >= 1) {
            displayText = String.valueOf(quantity / 1_000);
        } else {
            displayText = symbol.getDisplayText(quantityIndex);
        }
        quantityView.setText(displayText);
        textQuantityView.setText(VolumeTextUtil.unitSuffix(String.valueOf(quantity), serviceId));
    }

    /**
     * Picks the quote fields for the current mode and draws price, change, change percent and both
     * quantities.
     */
    private void updatePriceViews() {
        int tmpQuantityIndex;
        int tmpTotalQuantityIndex;
        int tmpPriceIndex = 83;
        int changeAbsIndex;
        int changePctIndex;
        // Bid/ask fields are used only when the presenter is in bid/ask mode and field 83 is
        // non-zero; a zero falls back to the regular fields.
        if (quoteCalculator.isBidAsk() && 0.0 != symbol.getValue(83)) {
            changeAbsIndex = 116;
            changePctIndex = 117;
            tmpQuantityIndex = 84;
        } else {
            tmpPriceIndex = 0;
            changeAbsIndex = 6;
            changePctIndex = 7;
            // Service 17 reads the single quantity from field 148 instead of 2.
            if (serviceId == 17) {
                tmpQuantityIndex = 148;
            } else {
                tmpQuantityIndex = 2;
            }
        }
        PriceTextView.bindPriceDefault(priceTextView, symbol, tmpPriceIndex);
        // 漲跌值 / 漲跌比例
        PriceTextView.bindPriceSignedDefault(fluctuationTextView, symbol, changeAbsIndex, getActivity(), (int)(themeConfig.getMetrics().heightPixels * 8.0 / weightSum));
        PriceTextView.bindPriceSignedDefault(changePercentTextView, symbol, changePctIndex, getActivity(), (int)(themeConfig.getMetrics().heightPixels * 8.0 / weightSum));
        updateQuantityViews(singleQuantityTextView, singleQuantityValueTextView, tmpQuantityIndex);
        // The total quantity does not depend on the mode: field 147 for service 17, field 1
        // otherwise.
        tmpTotalQuantityIndex = serviceId == 17 ? 147 : 1;
        updateQuantityViews(totalQuantityTextView, totalQuantityValueTextView, tmpTotalQuantityIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_stock_manage_detail;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        priceTextView = view.findViewById(R.id.tv_price);
        fluctuationTextView = view.findViewById(R.id.tv_fluctuation);
        changePercentTextView = view.findViewById(R.id.tv_change_percent);
        singleQuantityTextView = view.findViewById(R.id.tv_single_quantity);
        singleQuantityValueTextView = view.findViewById(R.id.tv_single_quantity_value);
        totalQuantityTextView = view.findViewById(R.id.tv_total_quantity);
        totalQuantityValueTextView = view.findViewById(R.id.tv_total_quantity_value);
        detailTextView = view.findViewById(R.id.tv_detail);
        topView = view.findViewById(R.id.view_1);
        dividerView = view.findViewById(R.id.view_div);

        setupRecyclerView();
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View view) {

    }

    @Override
    protected void onDataReady() {
        // 取得商品資訊
        serviceId = stockManageData.getServiceId().byteValue();
        // The symbol is registered before its data and market status are fetched from
        // requestQueue.
        requestQueue.regSymbol(stockManageData.getServiceId().byteValue(), stockManageData.getSymbolId());
        symbol = requestQueue.getData(stockManageData.getServiceId().byteValue(), stockManageData.getSymbolId());
        quoteDetail = requestQueue.getMarketStatus(stockManageData.getServiceId().byteValue(), stockManageData.getSymbolId());
        // The presenter must exist before updatePrice, which reads it through updatePriceViews.
        quoteCalculator = new BidAskPresenter(symbol, quoteDetail);
        updatePrice();
        // Service 21 passes a ratio of 30 to the adapter; every other service passes 1.
        double ratio = 21 == serviceId ? 30 : 1;
        adapter.setSymbol(symbol, requestQueue, ratio);
        adapter.refreshHeader();
    }

    @Override
    protected void onQuoteDisconnected() {
        if(symbol == null){
            return;
        }
        // Unregisters by the quote's own market type and code; the null check covers a disconnect
        // that comes before onDataReady.
        requestQueue.unRegSymbol(symbol.getMarketType(),symbol.getSymbolCode());
    }

    @Override
    protected void setupListeners(View view) {

    }

    @Override
    protected void applyTheme(View view, ScreenAdapter themeLevel) {
        ScreenAdapter scaledScreenAdapter = ScaledScreenAdapter.getScaledInstance(view.getContext());
        //adaptTextView : 取得共用參數設定自適應
        scaledScreenAdapter.adaptTextView(priceTextView);
        scaledScreenAdapter.adaptTextView(singleQuantityTextView);
        scaledScreenAdapter.adaptTextView(singleQuantityValueTextView);
        scaledScreenAdapter.adaptTextView(totalQuantityTextView);
        scaledScreenAdapter.adaptTextView(totalQuantityValueTextView);
        scaledScreenAdapter.adaptTextView(detailTextView);
        scaledScreenAdapter.adaptTextView(fluctuationTextView);
        scaledScreenAdapter.adaptTextView(changePercentTextView);
        scaledScreenAdapter.adaptView(dividerView);
        scaledScreenAdapter.adaptView(topView);
        TextView totalVolTitle = view.findViewById(R.id.tv_total_vol_title);
        scaledScreenAdapter.adaptTextView(totalVolTitle);
        TextView singleVolTitle = view.findViewById(R.id.tv_single_vol_title);
        scaledScreenAdapter.adaptTextView(singleVolTitle);
        scaledScreenAdapter.adaptView(view.findViewById(R.id.view_container_top));
        scaledScreenAdapter.adaptView(view.findViewById(R.id.view_single_quantity));
        scaledScreenAdapter.adaptView(view.findViewById(R.id.view_total_quantity));
        // Kept for updatePriceViews, which divides the screen height by weightSum.
        themeConfig = themeLevel;
        weightSum = getActivity().getResources().getInteger(R.integer.mbkui_integer_activity_weight_sum_horizontal_new);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Data loads only when the host implements the provider; otherwise listener stays null,
        // and every later reloadStockData call needs it.
        if (context instanceof QuoteRepository.StockDataProvider) {
            listener = (QuoteRepository.StockDataProvider) context;
            reloadStockData();
        }
    }

    /**
     * Update UI quote data
     */
    public void onSymbolsUpdated(byte marketType, String symbolCode, ArrayList<Integer> updateIds) {
        // The market, code and field list are ignored; the whole quote area is redrawn.
        updatePrice();
    }

    public void onSymbolsChanged(byte marketType, String symbolCode, ArrayList<Integer> updateIds) {
        // Same full redraw as onSymbolsUpdated.
        updatePrice();
    }

    @Override
    public void onDeleteClick(AddStockManageInventoryData data) {
        new DeleteStockDialog(requireContext(), new DeleteStockDialog.DeleteStockDialogListener() {
            @Override
            public void onConfirm() {
                // The lot's index is looked up when the user confirms, not when the dialog opens;
                // -1 means it is no longer in the list, and nothing is changed.
                int position = stockManageFile.indexOfInventory(adapter.getItems(), data);
                if (position == -1) return;
                adapter.getItems().remove(position);
                // Adapter rows run one ahead of list indices, so the lot at index 2 is notified as
                // row 3.
                adapter.notifyItemRemoved(position + 1);
                // The shortened list goes back into the data, the file's entry is updated, and
                // only then is the file written.
                stockManageData.setInventoryDataArrayList(adapter.getItems());
                stockManageFile.updateInventory(stockManageData);
                stockManageFile.writeStockFile();
                stockManageFile.removeSavedInventory();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    @Override
    public void onEditClick(AddStockManageInventoryData data) {
        // The index is fixed before the dialog opens and reused by both callbacks.
        int position = stockManageFile.indexOfInventory(adapter.getItems(), data);
        if (position == -1) return;
        new AddStockSelfAndManageDialog(AddStockSelfAndManageDialog.SHOW_ONLY_STOCK_MANAGE_MODE,
                position,
                stockManageData,
                stockManageData.getServiceId().byteValue(), stockManageData.getSymbolId(), stockManageData.getSymbolName(),
                new AddStockSelfAndManageDialog.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        onCancel();
                    }

                    @Override
                    public void onCancel() {
                        // Both outcomes reload from the file and redraw the edited row, one past
                        // its list index.
                        reloadStockData();
                        adapter.notifyItemChanged(position + 1);
                    }
                }).showDialog(getChildFragmentManager());
    }

    /**
     * Set delete mode (show/hide delete buttons)
     */
    public void setDeleteMode(boolean deleteMode) {
        // Reloading first replaces the items, so the flag is set on the new objects the adapter
        // now holds.
        reloadStockData();
        for (AddStockManageInventoryData data : adapter.getItems()) {
            data.setShowDelete(deleteMode);
        }
        refreshAdapter();
    }

    /**
     * Get data to save
     */
    public AddStockManageData getSaveData() {
        // Returns the file's sorted entry for the current data; the host compares it with its
        // baseline on exit to decide whether to upload.
        return stockManageFile.findSortedStock(stockManageData);
    }

    /**
     * Refresh adapter
     */
    public void refreshAdapter() {
        // Delegates to refreshHeader; the host calls it after the add dialog closes, and
        // setDeleteMode after setting the flags.
        adapter.refreshHeader();
    }
}
