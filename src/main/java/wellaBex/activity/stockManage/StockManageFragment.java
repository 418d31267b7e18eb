/*
 * Shows one category of holdings, chosen by stockType, as a pie chart of market-value shares, a
 * side list of those slices and a fixed-header table. New lists enter through setStockData or
 * setStockDataWithSelection. These update the table, the add button and the centre text, then
 * rebuild the slices in updatePieData. The chosen slice is saved per stockType in stockFile, and
 * each rebuild restores it through onItemSelected or onSelectionRejected. A PieItem's highlighted
 * flag marks the slices other than the chosen one. The visibility of rightMoneyLayout is the
 * shared state that tells updateCenterText and updateLeftInfo whether a slice is chosen.
 */
package wellaBex.activity.stockManage;

import com.github.mikephil.charting.data.PieData;

import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import com.midero.wellaBex.R;

import app.AppSettings;

import chart.PieItem;
import chart.PriceFormat;
import chart.ReorderCallback;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.github.mikephil.charting.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;

import popup.WebPopupDialog;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.highlight.Highlight;

/**
 * Both adapters are built in initViews with this fragment as their listener. Slice and row events
 * come back through the overridden callbacks below: onItemSelected, onSelectionRejected,
 * onStockSelect and onStockClick.
 */
public class StockManageFragment
        extends MBkUIFragment
        implements ModeQuoteFragment.OrderListener, PieStockAdapter.PieItemListener, StockTableAdapter.QuoteActionListener {
    private StockManageListener listener;
    /**
     * Upper bound on pie slices. When there are more than six items, those from index maxSlices -
     * 1 onward are merged into one aggregate slice, so the five largest plus the aggregate make
     * six, matching the six colours added in initSliceColors.
     */
    private final int maxSlices=6;
    private TableFixHeaders tableHeaders = null;
    private RecyclerView stockRecyclerView = null;
    private PieChart pieChart = null;
    private ImageView imageView = null;
    private StockTableAdapter tableAdapter = null;
    /**
     * Working copy of the holdings for this stockType. setStockData and setStockDataWithSelection
     * replace it whole, and the table adapter, updatePieData and updateCenterText read it.
     */
    private final List<AddStockManageData> dataList=new ArrayList<>();
    /**
     * Table rows already marked by selectRow. A row is added at most once, and nothing in this
     * class removes one.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Slice colours indexed by slice position after sorting. The largest sorted slice takes the
     * first colour, and the aggregate slice, appended last, takes the sixth.
     */
    private ArrayList<Integer> sliceColors = new ArrayList<>();
    private View allMoneyLayout;
    private View stockShowLayout;
    private View dividerView;
    private View rightMoneyLayout;
    private TextView proportionText;
    private TextView leftStockNameText;
    private TextView leftRightMoneyText;
    private TextView profitLessText;
    private TextView profitLessPercentText;
    private View addInvestLayout;
    private View operationBookLayout;
    /**
     * Chart entries built from stockItems in the same order, so a chart entry index equals the
     * item's index in stockItems; onItemSelected relies on this.
     */
    private ArrayList<PieEntry> pieEntries = new ArrayList<>();
    private Context context;
    /**
     * Slice model shared by the side list and the chart. It is rebuilt and sorted by value
     * (largest first) in updatePieData, and its highlighted flags are rewritten on every selection
     * change.
     */
    private List<PieItem> stockItems = new ArrayList<>();
    /**
     * Per-stockType storage of the chosen slice. Its label is read at the end of updatePieData to
     * restore the selection after a rebuild.
     */
    private AddStockManageFile stockFile;
    private PieStockAdapter listAdapter = null;
    private TextView noDataView;
    private Button addStockButton;
    /**
     * Holdings category, -1 until onAttach reads the argument. Values 0, 1 and other pick
     * different add-button texts. Values 1 and 2 pick the centre-text labels, and 2 also applies
     * the ×30 factor in updateCenterText.
     */
    private int stockType = -1;
    private WebPopupDialog tutorialPopup;

    /**
     * Stores stockType under the key that onAttach reads back. A fragment created without this
     * bundle would make onAttach read from a null Bundle.
     */
    public static StockManageFragment newInstance(int stockType) {
        StockManageFragment fragment = new StockManageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_STOCK_TYPE", stockType);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Callbacks supplied by the parent: row clicks, add requests and the holdings list for a given
     * stockType. onAttach only takes it from the parent fragment, not from the activity.
     */
    interface StockManageListener {
        void onStockItemClick(AddStockManageData stockData);
        void onAddRequested();
        List<AddStockManageData> getStockList (int stockType);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_stock_manage;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        allMoneyLayout=rootView.findViewById(R.id.ll_all_money);
        stockShowLayout=rootView.findViewById(R.id.ll_stock_show);
        dividerView=rootView.findViewById(R.id.view_div);
        rightMoneyLayout=rootView.findViewById(R.id.rl_right_money);
        proportionText=rootView.findViewById(R.id.tv_proportion_of_access);
        leftStockNameText =rootView.findViewById(R.id.tv_left_stock_name);
        leftRightMoneyText =rootView.findViewById(R.id.tv_left_right_money);
        profitLessText =rootView.findViewById(R.id.tv_profit_less);
        profitLessPercentText =rootView.findViewById(R.id.tv_profit_less_percent);
        addInvestLayout =rootView.findViewById(R.id.ll_add_invest);
        operationBookLayout =rootView.findViewById(R.id.ll_operation_book);
        addStockButton = rootView.findViewById(R.id.btn_add_stock_manage);
        tableHeaders = rootView.findViewById(R.id.stock_manage_table_fix_header);
        pieChart = rootView.findViewById(R.id.stock_manage_piechart);
        stockRecyclerView = rootView.findViewById(R.id.stock_manage_recyclerview);
        noDataView = rootView.findViewById(R.id.tv_stock_manage_no_data);
        // The adapters exist from here on. setStockData and setStockDataWithSelection stop at
        // their tableAdapter null check until this line has run.
        tableAdapter = new StockTableAdapter(requireContext(), this);
        listAdapter = new PieStockAdapter(this);
        tableHeaders.setAdapter(tableAdapter);
        stockRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        stockRecyclerView.setAdapter(listAdapter);
        stockRecyclerView.setNestedScrollingEnabled(false);
        stockRecyclerView.setItemAnimator(new ReorderCallback());
        // Colours must be filled before any updatePieData call, because slices take sliceColors by
        // index.
        initSliceColors();
        // Initialize Pie
        setupPieChart();
        //initialize click
        bindClickListeners();
    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screen) {
        // Scaling uses a scaled instance obtained from ScaledScreenAdapter for the current
        // context; the screen argument is not used here.
        ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        screenAdapter.adaptView(tableHeaders);
        screenAdapter.adaptView(pieChart);
        screenAdapter.adaptView(imageView);
        screenAdapter.adaptView(rootView.findViewById(R.id.ll_all_top));
        screenAdapter.adaptView(allMoneyLayout);
        screenAdapter.adaptView(stockShowLayout);
        screenAdapter.adaptView(dividerView);
        screenAdapter.adaptView(rightMoneyLayout);
        screenAdapter.adaptView(addInvestLayout);
        screenAdapter.adaptView(operationBookLayout);
        screenAdapter.adaptView(rootView.findViewById(R.id.rl_stock_manage_btn));
        screenAdapter.adaptView(rootView.findViewById(R.id.img_operation_book));
        screenAdapter.adaptView(rootView.findViewById(R.id.img_add_invest));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.tv_add_invest));
        screenAdapter.adaptTextView((TextView)rootView.findViewById(R.id.tv_operation_book));
        screenAdapter.adaptTextView(proportionText);
        screenAdapter.adaptTextView(leftStockNameText);
        screenAdapter.adaptTextView(leftRightMoneyText);
        screenAdapter.adaptTextView(profitLessText);
        screenAdapter.adaptTextView(profitLessPercentText);
        screenAdapter.adaptTextView(noDataView);
        screenAdapter.adaptButton(addStockButton);
        screenAdapter.adaptView(rootView.findViewById(R.id.container_expandView));
        screenAdapter.adaptView(stockRecyclerView);
        screenAdapter.adaptView(stockShowLayout);
    }

    @Override
    protected void onDataReady() {
        // Without a StockManageListener parent nothing is loaded, and the views keep whatever the
        // last setStockData call gave them.
        if(listener != null){
            setStockData(listener.getStockList(stockType));
        }
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    /**
     * These interface callbacks are no-ops here: no price handling, no active task (hasActiveTask
     * reports false) and nothing to cancel.
     */
    @Override
    public void onPriceSelected(double price, int index) {
    }

    @Override
    public boolean hasActiveTask() {
        return false;
    }

    @Override
    public void cancelActiveTask() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // A missing key yields 0, but a null Bundle, from a fragment not made by newInstance,
        // would throw here.
        stockType = bundle.getInt("ARG_STOCK_TYPE", 0);
        this.context = context;
        // Starts from an empty list so a reattached fragment drops the previous holdings; the
        // views only change on the next setStockData call.
        dataList.clear();
        // stockFile holds the saved slice selection. It must be set before updatePieData runs,
        // because that method reads it at its end.
        stockFile = AppSettings.getInstance2(context).getStockManageFile();
        Fragment parent = getParentFragment();
        if (parent instanceof StockManageListener) {
            this.listener = (StockManageListener) parent;
        }
    }
    /**
     * Replaces the holdings and refreshes in a fixed order: table rows, add button, centre text,
     * then pie slices. The pie rebuild ends by restoring the saved selection, which refreshes the
     * centre text again against the new slices.
     */
    public void setStockData(List<AddStockManageData> newData) {
        dataList.clear();
        dataList.addAll(newData);

        // Before initViews creates the adapter, data is only stored. onDataReady later reloads it
        // from the listener.
        if (tableAdapter == null){
            return;
        }
        tableAdapter.setData(dataList);
        tableAdapter.notifyDataSetChanged(); // refresh view
        updateAddButton(); // show or hide the add button
        updateCenterText(); // update center text
        updatePieData();
    }
    /**
     * Marks a table row as selected and rebinds its visible cells so the new state shows at once.
     * row is an index into dataList.
     */
    private void selectRow(int row) {
        // Each non-null view in the returned list must carry a column number under R.id.tag_column
        // whose toString parses as an int; otherwise parseInt throws.
        List<View> rowViews = tableHeaders.H(row);

        // notifyDataSetChanged runs only for a newly added row, so calling this again for the same
        // row only rebinds the cells below.
        if (!selectedPositions.contains(row)) {
            selectedPositions.add(row);
            tableAdapter.notifyDataSetChanged();
        }

        if (rowViews != null) {
            for (View view : rowViews) {
                if (view != null) {
                    int col = Integer.parseInt(view.getTag(R.id.tag_column).toString());
                    tableAdapter.bindDoubleRow(row, col, view, view.getTag());
                }
            }
        }
        // Column -1 is passed to bindTitleRow, separately from the data columns bound above.
        View colView = tableHeaders.I(row,-1);
        if(colView != null){
            tableAdapter.bindTitleRow(row, colView, colView.getTag());
        }
    }
    @Override
    public void onStockSelect(AddStockManageData stockData) {
        // Forwards the table's row selection to the parent. listener must be set, and onAttach
        // sets it only for a StockManageListener parent.
        listener.onStockItemClick(stockData);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

    }
    /**
     * Like setStockData, but it also selects the table row for stockData before refreshing the
     * pie. A match needs both symbolId and serviceId equal, and the first match wins. Example:
     * with the target at position 1 of three items, index is 1 and selectRow(1) runs. With no
     * match, index stays -1 and no row is selected. This method calls no notifyDataSetChanged
     * itself; selectRow does so only when it adds a new row.
     */
    public void setStockDataWithSelection(List<AddStockManageData> newData, AddStockManageData stockData){
        int index = -1;                           // ✅ -1 代表找不到
        for (int i = 0; i < newData.size(); i++) {
            AddStockManageData item = newData.get(i);
            if (stockData.getSymbolId().equals(item.getSymbolId())
                    && stockData.getServiceId().equals(item.getServiceId())) {
                index = i;
                break;                              // ✅ 找到就跳出
            }
        }
        dataList.clear();
        dataList.addAll(newData);
        // As in setStockData, before initViews only the list is stored.
        if (tableAdapter == null){
            return;
        }
        tableAdapter.setData(dataList);
        if (index != -1) {
            selectRow(index);
        }
        updateAddButton(); // show or hide the add button
        updateCenterText(); // update center text
        updatePieData();
    }
    /**
     * Opens StockOverviewActivity for the clicked holding. It passes an entry-point code of 14,
     * the service id narrowed to a byte, the symbol id, the full list for this stockType and the
     * clicked item's position in that list.
     */
    @Override
    public void onStockClick(AddStockManageData data) {
        //取得股票清單資料
        Intent intent = new Intent(requireActivity(), StockOverviewActivity.class);
        intent.putExtra("啟始進入點",14);
        intent.putExtra("當前商品ServiceID", data.getServiceId().byteValue());
        intent.putExtra("當前商品SymbolID", data.getSymbolId());

        //創建 AddStockManageData 的 ArrayList
        ArrayList<AddStockManageData> stockItemList = new ArrayList<>(listener.getStockList(stockType));
        int newPosition = 0;

        // There is no break, so the last item matching both ids wins; with no match the position
        // stays 0. Example: matches at 1 and 3 give 3.
        for(int i = 0; i < stockItemList.size() ; i++){
            AddStockManageData stockData = stockItemList.get(i);
            if(data.getSymbolId().equals((stockData.getSymbolId())) &&
                    data.getServiceId().equals(stockData.getServiceId())){
                newPosition = i;
            }
        }
        intent.putExtra("BUNDLE_POSITION_StockManage",newPosition);
        intent.putExtra("BUNDLE_List_StockManage", stockItemList);
        requireActivity().startActivity(intent);
    }
    /**
     * Rebuilds the slice model from dataList. It computes each holding's market-value share, sorts
     * slices by share and folds everything past the fifth into one aggregate slice when there are
     * more than six. It then colours the slices, feeds the side list and chart, and restores the
     * saved selection from stockFile. Requires initViews to have run, since it uses listAdapter,
     * pieChart and noDataView.
     */
    private void updatePieData() {
        pieEntries.clear();
        stockItems.clear();
        // Copy of the list adapter's items taken before the rebuild. It is read later only to
        // carry over the highlighted state of the previous aggregate slice.
        List<PieItem> bakHollderStockItems = new ArrayList<>();

        for (PieItem item : listAdapter.getItems()) {
            PieItem clonedItem = new PieItem(
                    true,
                    item.getLabel(),
                    item.getValue(),
                    item.getOffset(),
                    item.getAngle(),
                    item.getPercent(),
                    item.getLevel(),
                    item.isHighlighted()
            );
            bakHollderStockItems.add(clonedItem);
        }
        //計算所有金額
        double marketValueMoney = 0.00;
        BigDecimal bigMarketValueProfit = BigDecimal.valueOf(0.00);
        // Service id 21 multiplies every price by 30. The ratio is reset to 1 after each holding
        // so the factor never carries over to the next one.
        int optionRatio = 1;//選擇權需乘以30
        // Total market value is the sum over all lots of share × nowPrice × ratio. Example:
        // nowPrice 10 with service id 21 and two lots of 2 shares gives 2×300 + 2×300 = 1200. This
        // total is the denominator of every slice's percentage.
        for (AddStockManageData item : dataList) {
            int serviceId = item.getServiceId();
            if (21 == serviceId) {
                optionRatio = 30;
            }
            for (AddStockManageInventoryData inventoryDataArrayList : item.getInventoryDataArrayList()) {
                bigMarketValueProfit = BigDecimal.valueOf(item.getNowPrice()).multiply(BigDecimal.valueOf(optionRatio));

                // Shares and lot prices are strings, and Double.parseDouble throws
                // NumberFormatException on a non-numeric one, which aborts the whole rebuild.
                marketValueMoney += Double.parseDouble(inventoryDataArrayList.getShare())
                        * bigMarketValueProfit.doubleValue();
            }
            optionRatio = 1;
        }

        // Second pass, per holding: market value, invested cost (share × lot price × ratio), share
        // count and profit or loss. Example: lots of 10 shares at 50 and 10 at 70, with nowPrice
        // 65, give market value 1300, cost 1200, profit 100 and a percentage of 100 / 1200 × 100,
        // about 8.33.
        for (AddStockManageData item : dataList) {
            int serviceId = item.getServiceId();
            if (21 == serviceId) {
                optionRatio = 30;
            }
            double oneItemAllMoney = 0.00;
            double oneItemMarketValueMoney = 0.00;
            double oneItemTotalInvest = 0.00;
            int oneItemTotalStock = 0;
            BigDecimal bigNowPrice;//市價*放大倍數
            BigDecimal bigInvestPrice;//投資成本*放大倍數

            for (AddStockManageInventoryData inventoryDataArrayList : item.getInventoryDataArrayList()) {
                bigNowPrice = BigDecimal.valueOf(item.getNowPrice()).multiply(BigDecimal.valueOf(optionRatio));
                bigInvestPrice = BigDecimal.valueOf(Double.parseDouble(inventoryDataArrayList.getPrice())).multiply(BigDecimal.valueOf(optionRatio));
                oneItemAllMoney = Double.parseDouble(inventoryDataArrayList.getShare())
                        * bigNowPrice.doubleValue();
                oneItemMarketValueMoney += oneItemAllMoney;

                oneItemTotalInvest += Double.parseDouble(inventoryDataArrayList.getShare())
                        * bigInvestPrice.doubleValue();

                // int += double narrows the sum back to int at each step, so fractional shares are
                // truncated. Example: 2 followed by a lot of 1.5 gives (int) 3.5 = 3.
                oneItemTotalStock += Double.parseDouble(inventoryDataArrayList.getShare());
            }
            double profitAndLess = oneItemMarketValueMoney - oneItemTotalInvest;
            // The percentage is built from the magnitude only; the sign of the result stays in
            // profitAndLess, which goes into the angle slot.
            double floatUpAndDown = Math.abs(profitAndLess);

            // 检查是否选中
            boolean isHighlighted = false;
            // Highlighted means not the chosen slice. An item is highlighted only when a non-empty
            // label is saved for this stockType and that label differs from the item's nowName.
            // With no saved label, or an empty nowName, the item is not highlighted.
            if (!item.getNowName().isEmpty() && stockFile != null && stockType != -1) {
                isHighlighted = !item.getNowName().equals(stockFile.getItem(stockType).getLabel())
                        && !stockFile.getItem(stockType).getLabel().isEmpty();
            } else {
                isHighlighted = false;
            }

            // The slice label is nowName when set, otherwise the symbol name. The selection
            // restore at the end of updatePieData matches slices by this label.
            String cusName = item.getSymbolName();
            if(!item.getNowName().isEmpty()){
                cusName = item.getNowName();
            }
            // Holdings without memory data get only a label and share, with PieItem.NO_VALUE in
            // the value slots and level 0. Otherwise the offset, angle, percent and level slots
            // carry market value, profit or loss, its percentage and the share count, which
            // updateLeftInfo reads back. Share example: 250 of a 1000 total gives 25.0.
            if(item.getMemoryData() == null){
                // 添加数据到选择的stockItems
                stockItems.add(new PieItem(
                        false,
                        cusName, //名稱
                        PriceFormat.roundToCents((oneItemMarketValueMoney / marketValueMoney) * 100).doubleValue(),//市值比率
                        PieItem.NO_VALUE,
                        PieItem.NO_VALUE,
                        PieItem.NO_VALUE,
                        0,
                        isHighlighted
                ));
            }else{
                stockItems.add(new PieItem(
                        true,
                        cusName, //名稱
                        PriceFormat.roundToCents((oneItemMarketValueMoney / marketValueMoney) * 100).doubleValue(),//市值比率
                        oneItemMarketValueMoney,
                        PriceFormat.roundToCents(profitAndLess).doubleValue(),
                        PriceFormat.roundToCents((floatUpAndDown / oneItemTotalInvest) * 100).doubleValue(),
                        oneItemTotalStock,
                        isHighlighted
                ));
            }
            optionRatio = 1;

        }
        // Bubble sort, largest value first. Contents are swapped through a temporary PieItem with
        // copyStockItem, so the objects keep their list positions and only their fields move.
        // Example: values 10, 40, 50 end as 50, 40, 10.
        for (int i = 0; i < stockItems.size(); i++) {
            for (int j = 0; j < stockItems.size() - i - 1; j++) {
                if (stockItems.get(j).getValue() < stockItems.get(j + 1).getValue()) {
                    PieItem tempStockShow = new PieItem();
                    copyStockItem(tempStockShow,stockItems.get(j));
                    copyStockItem((stockItems.get(j)),stockItems.get(j + 1));
                    copyStockItem(stockItems.get(j + 1),tempStockShow);
                }
            }
        }
        // Iteration runs over this copy while items are removed from stockItems, so the removals
        // do not shift the indices being walked.
        List <PieItem> tempStockItems = new ArrayList<>(stockItems);
        // Example with eight slices: indices 5, 6 and 7 are folded, leaving five slices plus the
        // aggregate, six in all. With exactly six slices nothing is folded.
        if(tempStockItems.size() > 6){
            boolean isOfficial = false;
            double hollderOtherMarketValueMoney = 0.00;
            double hollderOtherTotalInvest = 0.00;
            double sumOtherValue = 0.00;
            int sumShare = 0;
            for(int i = 0 ; i < tempStockItems.size() ; i ++){
                if(i  >= (maxSlices-1)){
                    // Each folded slice adds the market value, cost and shares of the holdings
                    // whose nowName equals its label, using the same ×30 rule for service id 21.
                    for(AddStockManageData item : dataList){
                        if(item.getNowName().equals(tempStockItems.get(i).getLabel())){
                            int serviceId = item.getServiceId();
                            if (21 == serviceId) {
                                optionRatio = 30;
                            }
                            BigDecimal oneOtherNowPrice;//市價*放大倍數
                            BigDecimal oneOtherInvestPrice;//投資成本*放大倍數
                            for (AddStockManageInventoryData sameInventoryDataArrayList : item.getInventoryDataArrayList()) {
                                oneOtherNowPrice = BigDecimal.valueOf(item.getNowPrice()).multiply(BigDecimal.valueOf(optionRatio));
                                oneOtherInvestPrice = BigDecimal.valueOf(Double.parseDouble(sameInventoryDataArrayList.getPrice())).multiply(BigDecimal.valueOf(optionRatio));

                                hollderOtherMarketValueMoney += Double.parseDouble(sameInventoryDataArrayList.getShare())
                                        * oneOtherNowPrice.doubleValue();
                                hollderOtherTotalInvest += Double.parseDouble(sameInventoryDataArrayList.getShare())
                                        * oneOtherInvestPrice.doubleValue();
                                sumShare += Double.parseDouble(sameInventoryDataArrayList.getShare());
                            }
                            optionRatio = 1;
                        }
                    }
                    sumOtherValue +=tempStockItems.get(i).getValue();
                    stockItems.remove(tempStockItems.get(i));
                }
            }
            // The new aggregate slice keeps the highlighted state of the previous aggregate found
            // in the snapshot. If the snapshot has none, it is not highlighted.
            for (PieItem h : bakHollderStockItems) {

                if (h.getLabel().equals("其他")) {
                    isOfficial = h.isHighlighted();
                    break;
                }
            }
            double otherProfitAndLess = hollderOtherMarketValueMoney - hollderOtherTotalInvest;
            double otherFloatUpAndDown = Math.abs(otherProfitAndLess);
            // Appended after sorting, so the aggregate is last whatever its value. Unlike the
            // per-holding slices, its profit or loss is not rounded.
            stockItems.add(
                    new PieItem(
                            true,
                            "其他",//Label
                            PriceFormat.roundToCents((hollderOtherMarketValueMoney / marketValueMoney) * 100).doubleValue(),
                            hollderOtherMarketValueMoney,
                            otherProfitAndLess,
                            PriceFormat.roundToCents((otherFloatUpAndDown / hollderOtherTotalInvest) * 100).doubleValue(),
                            sumShare,
                            isOfficial
                    )
            );
        }
        // Only the first six slices receive a colour; the guard keeps the index inside
        // sliceColors.
        for (int i = 0; i < stockItems.size(); i++) {
            if (i <= sliceColors.size() - 1) {
                stockItems.get(i).setColor(sliceColors.get(i));
            }
        }

        listAdapter.setItems(stockItems);

        for(PieItem item : stockItems){
            pieEntries.add(item.getEntry());
        }
        // For stockType 0 the centre text is refreshed here against the new slices. Other types
        // rely on the selection restore at the end of this method.
        if(stockType == 0){
            updateCenterText();
        }
        boolean isRateData = true;
        if(pieEntries.size() >0){
            // When holdings exist but their market value sums to zero, one entry of 100 drawn in a
            // transparent colour replaces all slices.
            if (marketValueMoney == 0.00) {
                isRateData = false;
                pieEntries.clear();
                //假資料
                pieEntries.add(new PieEntry(
                        100
                        , ""));
            }
        }
        // With no holdings at all, a single full-circle entry in a fixed colour is drawn, and the
        // no-data text replaces the side list.
        boolean isEmptyData = pieEntries.isEmpty();
        if (isEmptyData) {
            pieEntries.add(new PieEntry(100, ""));
        }
        // 創建數據集
        PieDataSet pieDataSet = new PieDataSet(pieEntries, "圓餅圖-成交金額");
        pieDataSet.setSelectionShift(3f);
        pieDataSet.setValueTextSize(12f); // 值文本大小
        if (!isRateData){
            pieDataSet.setColor(requireContext().getResources().getColor(R.color.mbkui_color_transparent));
        } else {
            if(isEmptyData){
                pieDataSet.setColor(requireContext().getResources().getColor(R.color.mbkui_color_234263));
                noDataView.setVisibility(View.VISIBLE);
                stockRecyclerView.setVisibility(View.GONE);
            }else{
                pieDataSet.setColors(sliceColors);
                noDataView.setVisibility(View.GONE);
                stockRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        // 創建 PieData
        PieData pieData = new PieData(pieDataSet);
        // Values are not drawn on the slices. With usePercentValues the chart treats entries as
        // percentages of their sum.
        pieData.setDrawValues(false);
        // 顯示百分比
        pieChart.setUsePercentValues(true);
        pieChart.setData(pieData);
        pieChart.invalidate();
        // Restores the saved selection. An empty label clears it; otherwise every slice with that
        // label is selected with fromUser true, so the chart highlights it too. If several slices
        // share the label, the last one processed ends as the only unhighlighted slice.
        String stockItemLabel = stockFile.getItem(stockType).getLabel();
        if(stockItemLabel.isEmpty()){
            onSelectionRejected();
        }else{
            for(int i = 0; i < stockItems.size() ; i++){
                if (stockItems.get(i).getLabel().equals(stockItemLabel)){
                    onItemSelected(i,stockItems.get(i),true);
                }
            }
        }
    }
    /**
     * Copies each field used here from item2 into item1, entry and colour included, so a sort swap
     * moves the chart entry together with the label and value.
     */
    private void copyStockItem(PieItem item1, PieItem item2) {
        item1.setLabel(item2.getLabel());
        item1.setValue(item2.getValue());
        item1.setEntry(item2.getEntry());
        item1.setOffset(item2.getOffset());
        item1.setAngle(item2.getAngle());
        item1.setPercent(item2.getPercent());
        item1.setHighlighted(item2.isHighlighted());
        item1.setColor(item2.getColor());
        item1.setSelected(item2.isSelected());
        item1.setLevel(item2.getLevel());
    }
    /**
     * Makes position the only unhighlighted slice, switches to the single-slice panels and saves
     * the item for this stockType, then refreshes the left info and centre text. The panel
     * visibility must be set first, because updateLeftInfo and updateCenterText both branch on
     * rightMoneyLayout being VISIBLE.
     */
    @Override
    public void onItemSelected(int position, PieItem item, boolean fromUser) {
        //如果是使用者使用手機點餅圖 餅圖動畫選擇
        //如果是使用點擊右邊清單 餅圖動畫反應
        if (position < pieEntries.size()) {
            // With callListener false, the chart highlight moves without firing onValueSelected,
            // which would send the entry back through the list adapter. For a pie chart the x
            // value is the entry index. When fromUser is false the chart is left untouched.
            if (pieChart != null && fromUser) {
                pieChart.highlightValue(
                        position,
                        item.getEntry().getY(),
                        0,
                        false
                );
            }
        }

        // The loop runs to the list adapter's item count but indexes stockItems, so the two must
        // have the same size.
        for (int i = 0; i < listAdapter.getItemCount(); i++) {
            stockItems.get(i).setHighlighted(i != position);
        }

        listAdapter.setItems(stockItems);

        //餅圖所選Item 左方显示几分比介绍
        allMoneyLayout.setVisibility(View.GONE);
        proportionText.setText("");

        //餅圖所選Item 左方显示近五日介绍
        stockShowLayout.setVisibility(View.VISIBLE);

        //餅圖所選Item 右方显示总类 info
        rightMoneyLayout.setVisibility(View.VISIBLE);

        if (stockType != -1) {
            // Persists the choice so that the next updatePieData can restore it by label.
            stockFile.putItem(stockType,item);
        }
        //點選餅圖 左上角顯示總類
        updateLeftInfo();

        //餅圖中央加$數字
        updateCenterText();
    }
    /**
     * Undoes onItemSelected. It clears the chart highlight and all highlighted flags, shows the
     * overall proportion panel, hides the single-slice panels and drops the saved selection for
     * this stockType. The centre text then shows total assets, because rightMoneyLayout is GONE.
     */
    @Override
    public void onSelectionRejected() {
        //餅圖失去焦點：取消點選項目
        pieChart.highlightValues(null);
        proportionText.setText(getString(R.string.mbkapp_string_stock_manage_proportion_access));
        // 餅圖所選 Item 左方显示几分比介绍
        allMoneyLayout.setVisibility(View.VISIBLE);
        // 餅圖所選 Item 左方显示近五日介绍
        stockShowLayout.setVisibility(View.GONE);
        // 餅圖所選 Item 右方显示总类 info
        rightMoneyLayout.setVisibility(View.GONE);

        for (int i = 0; i < listAdapter.getItemCount(); i++) {
            stockItems.get(i).setHighlighted(false);
        }
        listAdapter.setItems(stockItems);

        if (stockType != -1) {
            stockFile.removeItem(stockType);
        }
        //餅圖中央加上$數字
        updateCenterText();
    }
    /**
     * Legend, rotation, entry labels and description are off. The hole takes 70% of the radius,
     * and a transparent circle radius of 0 draws no ring around it. The hole colour comes from the
     * later of the two setHoleColor calls.
     */
    private void setupPieChart() {
        pieChart.getLegend().setEnabled(false);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawEntryLabels(false);
        ScreenAdapter mScreenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
        // 設置圓餅圖顏色
        pieChart.setHoleColor(getContext().getResources().getColor(R.color.mbkapp_color_fragment_home_page_background));
        pieChart.setHoleRadius(70f);
        pieChart.setRotationAngle(0f);

        pieChart.setTransparentCircleRadius(0f);
        pieChart.getDescription().setEnabled(false);
        pieChart.setHoleColor(getResources().getColor(R.color.mbkui_colorPrimary_081B2A));
        pieChart.setCenterTextColor(getContext().getResources().getColor(R.color.wellaBexUI_color_White));
        // setCenterTextSize expects dp, so the scaled font size is first converted from pixels to
        // dp.
        pieChart.setCenterTextSize( Utils.convertPixelsToDp((float) mScreenAdapter.scaleFontSize(16.0)));
        pieChart.setHighlightPerTapEnabled(true);
        setChartListener();
    }
    /**
     * Chart taps are not applied here. A picked entry is handed to the list adapter's
     * onPieEntrySelected, and a tap on empty space clears the selection through
     * onSelectionRejected.
     */
    private void setChartListener() {
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onNothingSelected() {
                onSelectionRejected();
            }
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                listAdapter.onPieEntrySelected(e);
            }
        });
    }
    /**
     * Chooses the centre text from the panel state. If rightMoneyLayout is not visible, it shows
     * total asset value for stockType 1 or 2 and nothing for other types. If it is visible, it
     * shows the percentage of the single unhighlighted slice, or nothing when the count does not
     * fit that case.
     */
    private void updateCenterText() {
        double allMoney = 0;
        double highlightedCount = 0;
        double nonHighlightedValue = 0;
        for (AddStockManageData item : dataList) {
            double oneItemAllMoney = 0.00;
            for (AddStockManageInventoryData inventoryDataArrayList : item.getInventoryDataArrayList()) {
                // Each lot adds nowPrice × share, times 30 when stockType is 2, and each holding
                // is rounded to a whole number before summing. Example: nowPrice 12.5 and share 3
                // give 37.5, rounded to 38. A non-numeric share string makes new BigDecimal throw.
                BigDecimal nowPrice = BigDecimal.valueOf(item.getNowPrice())
                        .multiply(new BigDecimal(inventoryDataArrayList.getShare()));
                if (2 == stockType) {
                    nowPrice = nowPrice.multiply(BigDecimal.valueOf(30));
                }
                oneItemAllMoney += nowPrice.doubleValue();
            }
            oneItemAllMoney = Math.round(oneItemAllMoney);
            allMoney += oneItemAllMoney;
        }
        // Counts highlighted slices and keeps the value of the last unhighlighted one.
        for (int i = 0; i < stockItems.size(); i++) {
            if (stockItems.get(i).isHighlighted()) {
                highlightedCount++;
            } else {
                nonHighlightedValue = stockItems.get(i).getValue();
            }
        }
        // 右方資訊未顯示時顯示總資產
        boolean showHighlightedRatio = !(rightMoneyLayout.getVisibility() == View.VISIBLE && rightMoneyLayout.getVisibility() == View.VISIBLE);
        if (showHighlightedRatio) {
            // Whole numbers with grouping: 1234567 is shown as 1,234,567.
            String formattedMoney = new DecimalFormat("#,###").format(allMoney);
            if (2 == stockType) {
                pieChart.setCenterText("美股資產\n" + formattedMoney);
            } else if (1 == stockType) {
                pieChart.setCenterText("台股資產\n" + formattedMoney);
            } else {
                pieChart.setCenterText("");
            }
        } else {
            // 显示非高亮值
            if (highlightedCount == stockItems.size() - 1) {
                String formattedValue = String.format("%.2f", nonHighlightedValue);
                pieChart.setCenterText(formattedValue + "%");
            } else {
                pieChart.setCenterText("");
            }
        }
    }
    // Set Slice Color
    private void initSliceColors() {
        // Order matters: the first colour goes to the largest sorted slice, and the sixth to the
        // last slice, which is the aggregate when holdings were folded.
        sliceColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_stock_manage_top1_amount));
        sliceColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_stock_manage_top2_amount));
        sliceColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_stock_manage_top3_amount));
        sliceColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_stock_manage_top4_amount));
        sliceColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_stock_manage_top5_amount));
        sliceColors.add(getContext().getResources().getColor(R.color.mbkapp_color_fragment_stock_manage_top6_amount));
    }
    /**
     * Fills the left panel from the unhighlighted slice, or from an empty PieItem when there is
     * none, and only while rightMoneyLayout is visible. If that item reports isSelected(), it
     * shows market value from offset, signed profit or loss from angle, and the percentage from
     * percent, signed by angle. Otherwise all three fields read "-".
     */
    private void updateLeftInfo(){
        // last item that is not highlighted, i.e. the selected one
        PieItem tempStockShow = new PieItem();
        for (PieItem item : stockItems){
            if (!item.isHighlighted()){
                tempStockShow = item;
            }
        }
        if(rightMoneyLayout.getVisibility() == View.VISIBLE && rightMoneyLayout.getVisibility() == View.VISIBLE){
            leftStockNameText.setText("市值");
            if (tempStockShow.isSelected()) {
                PriceFormat.setWholeNumber(tempStockShow.getOffset(), leftRightMoneyText);
                PriceFormat.setSignedNumber(tempStockShow.getAngle(), profitLessText);
                PriceFormat.setPercentText(tempStockShow.getAngle(), tempStockShow.getPercent(), profitLessPercentText);
            }
            else {
                leftRightMoneyText.setText("-");
                profitLessText.setText("-");
                profitLessPercentText.setText("-");
            }
        }
    }
    /**
     * The button is shown only when dataList is empty. Its label depends on stockType: 0 and 1
     * have their own texts, and any other value uses the third.
     */
    private void updateAddButton(){

        if(dataList.isEmpty()){
            if(stockType == 0){
                addStockButton.setText(getString(R.string.mbkapp_string_add_asset));
            }else if (stockType == 1){
                addStockButton.setText(getString(R.string.mbkapp_string_add_tw_asset));
            }else {
                addStockButton.setText(getString(R.string.mbkapp_string_add_us_asset));
            }
            addStockButton.setVisibility(View.VISIBLE);
        }else{
            addStockButton.setVisibility(View.GONE);
        }
    }
    /**
     * Both add controls call listener.onAddRequested, so they need a StockManageListener parent.
     * The operation-book control opens the tutorial popup with once set to false.
     */
    private void bindClickListeners() {
        // Add Stock Button
        addStockButton.setOnClickListener(v -> {
            listener.onAddRequested();
        });
        addInvestLayout.setOnClickListener(v->{
            listener.onAddRequested();
        });
        operationBookLayout.setOnClickListener(v->{
            showTutorialPopup(false,
                    "STOCK_MANAGEMENT_POP_KEY",
                    "https://tutorial.example/guide/IM_tutorial.html");
        });
    }
    /**
     * Dismisses any popup still open so that only one exists, then builds a new one in
     * R.id.rl_main_root with a window animation and an auto-dismiss delay of 60. With once true it
     * is shown through showOnce keyed by prefKey. Otherwise showAfterKeyboardHidden is used, and
     * prefKey is unused.
     */
    private void showTutorialPopup(boolean once, String prefKey, String url) {
        if (tutorialPopup != null) {
            tutorialPopup.dismiss();
            tutorialPopup = null;
        }
        tutorialPopup = new WebPopupDialog(requireActivity(), R.id.rl_main_root, url);
        tutorialPopup.getWindow().setWindowAnimations(R.style.style_tutorial_popup_anim);
        tutorialPopup.setAutoDismissDelay(60);
        if(once) tutorialPopup.showOnce(requireActivity(), prefKey);
        else tutorialPopup.showAfterKeyboardHidden(requireActivity());
    }
}
