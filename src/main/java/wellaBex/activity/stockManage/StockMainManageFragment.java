/*
 * Shows a portfolio summary of total market value, profit or loss and its percentage above a
 * three-page ViewPager2 whose StockManageFragment pages list the stocks filtered by region.
 * onAttach has to run first: it obtains manageFile, which reading and saving the eye setting and
 * loading the stocks depend on, and it picks up the parent's StockManageCallback. onDataReady
 * loads the stock list, registers each symbol with requestQueue, attaches its quote and market
 * status, and records its key in rowPositions. It then refreshes prices, the visible page and,
 * when amounts are shown, the totals. Quote pushes enter through onQuoteUpdate, which re-reads
 * only registered symbols, and onQuoteDisconnected unregisters the symbols again.
 */
package wellaBex.activity.stockManage;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageFile;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import app.AppSettings;
import app.model.MixedNumber;
import app.model.ToggleState;

import chart.PagerFragmentAdapter;
import chart.PriceFormat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;

import ui.BidAskPresenter;
/**
 * Fragment for managing stock portfolios
 * Displays total value, profit/loss, and tab navigation for different stock types
 */
public class StockMainManageFragment extends MBkUIFragment implements StockManageFragment.StockManageListener {

    /**
     * Callback interface for stock management actions
     */
    public interface StockManageCallback {
        /**
         * Called from onStockItemClick with the stock tapped on a page.
         */
        void onStockChanged(AddStockManageData stockData);
        /**
         * Called from onAddRequested.
         */
        void onRefresh();
    }

    // Views
    private TextView totalMoneyTitle;
    private TextView totalMoneyValue;
    private TextView profitLossText;
    private TextView referenceRemunerationText;
    private TextView rateReturnText;
    private TextView profitLossPercentText;
    private ImageView eyeImage;
    private TextView allStockTab;
    private TextView usStockTab;
    private TextView twStockTab;
    private ViewPager2 viewPager;
    private View eyeContainer;

    // Data
    private StockManageCallback callback;
    /**
     * Filled in the constructor so that initViews can hand it to the pager adapter; page positions
     * 0, 1 and 2 match the indexes passed by the tab click listeners.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PagerFragmentAdapter pagerAdapter;
    private Context context;
    /**
     * Loaded from preferences in initViews and flipped by the eye button; totals are recalculated
     * only while it is true, otherwise the summary stays masked.
     */
    private boolean amountsVisible = true;

    // Quote tracking
    private HashMap<String, SymbolQuote> quoteMap = new HashMap<>();
    /**
     * Replaced wholesale in onDataReady; every price, name and total calculation reads from it.
     */
    private List<AddStockManageData> stocks = new ArrayList<>();
    /**
     * Maps a "serviceId_symbolId" key to the index lists that onQuoteUpdate has received for it.
     */
    private volatile HashMap<String, ArrayList<Integer>> rowIndexes = new HashMap<>();
    /**
     * Maps each loaded stock's key to its position in stocks; onQuoteUpdate refreshes a symbol
     * only when its key is present here.
     */
    private HashMap<String, Integer> rowPositions = new HashMap<>();
    private ArrayList pendingList = new ArrayList<>();

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onAttach; reading and saving the eye setting, loading the stocks and filtering by
     * region all go through it.
     */
    private AddStockManageFile manageFile;

    public StockMainManageFragment(){
        // The pages are built here, before any view exists, so initViews can attach them to the
        // pager right away.
        initPages();
    }

    /**
     * Refresh current prices for all stocks
     */
    private void refreshNowPrices() {
        // Only stocks whose quote is ready are read, and a page redraw is triggered once after the
        // loop instead of once per stock.
        boolean hasChanges = false;
        boolean hasNameChanges = false;

        for (int i = 0; i < stocks.size(); i++) {
            AddStockManageData stock = stocks.get(i);

            if( null != stock.getMemoryData()
                && true == stock.getMemoryData().isReady()) {
                double currentPrice = getNowPrice(stock);
                String currentName = getNowName(stock);

                // A zero price is treated as no data, so the last known price is kept; a new name
                // is taken only if it is non-empty and differs.
                if (0 != currentPrice
                    && stock.getNowPrice() != currentPrice) {
                    stock.setNowPrice(currentPrice);
                    hasChanges = true;
                }

                if (null != currentName && 0 < currentName.length()
                    && !stock.getNowName().equals(currentName)) {
                    stock.setNowName(currentName);
                    hasNameChanges = true;
                }
            }
        }

        if (hasNameChanges || hasChanges) {
            refreshPage(null);
        }
    }

    /**
     * Refresh the current page's stock data
     */
    private void refreshPage(AddStockManageData stockData) {
        // The current pager position is turned into the adapter's item id, and the page is looked
        // up by the "f" + id tag under which the pager adapter adds its fragments; the same id
        // serves as the region filter.
        int currentTabIndex = (int) pagerAdapter.getItemId(viewPager.getCurrentItem());
        StockManageFragment currentFragment =
            (StockManageFragment) getChildFragmentManager().findFragmentByTag("f" + currentTabIndex);

        // If the page has not been created yet, nothing is redrawn.
        if( null != currentFragment ) {
            if (null == stockData) {
                currentFragment.setStockData(manageFile.filterByRegion(stocks, currentTabIndex));
            } else {
                currentFragment.setStockDataWithSelection(
                    manageFile.filterByRegion(stocks, currentTabIndex), stockData);
            }
        }
    }


    /**
     * Calculate and update total portfolio values
     */
    private synchronized void updateTotals() {
        // Value is nowPrice × shares and cost is shares × bought price, each multiplied by 30 for
        // service id 21. Example: price 10.5, 100 shares bought at 9 give value 1050 and cost 900,
        // or 31500 and 27000 with the multiplier.
        double totalValue = 0.0;
        double totalCost = 0.0;

        for (AddStockManageData stock : stocks) {
            // Stocks without a quote add nothing to either total.
            if (null == stock.getMemoryData()) {
                continue;
            }

            double currentTotalValue = 0.0;
            double currentTotalCost = 0.0;

            for( AddStockManageInventoryData inData : stock.getInventoryDataArrayList() ) {
                BigDecimal priceValue = BigDecimal.valueOf(stock.getNowPrice()).multiply(new BigDecimal(inData.getShare()));
                double multiplier = 1d;

                // Service id 21 is scaled by 30
                if( 21 == stock.getServiceId().byteValue() ) {
                    multiplier = 30d;
                    priceValue = priceValue.multiply(BigDecimal.valueOf(30d));
                }

                double cost = BigDecimal.valueOf(Double.parseDouble(inData.getShare()))
                        .multiply(BigDecimal.valueOf(Double.parseDouble(inData.getPrice())))
                        .multiply(BigDecimal.valueOf(multiplier)).doubleValue();

                currentTotalValue += priceValue.doubleValue();
                currentTotalCost += cost;
            }

            // Each stock's value and cost are rounded to whole units before being added, so the
            // totals are sums of rounded per-stock amounts.
            totalValue += Math.round(currentTotalValue);
            totalCost += Math.round(currentTotalCost);
        }

        double totalProfit = totalValue - totalCost;
        // The pattern groups thousands and drops decimals, e.g. 1234567.0 becomes "1,234,567".
        String formattedValue = new DecimalFormat("#,###").format(totalValue);


        // The percent is |profit| / cost, kept to 4 decimals with HALF_DOWN and then multiplied by
        // 100; the sign comes from totalProfit. Example: profit 150 on cost 900 gives 0.1667,
        // which becomes 16.67. With zero cost the percent stays 0 and no division happens.
        double percent = 0;
        if( 0 != totalCost ) {
            percent = BigDecimal.valueOf(Math.abs(totalProfit)).divide(BigDecimal.valueOf(totalCost), 4, RoundingMode.HALF_DOWN)
                    .multiply(new BigDecimal(100)).doubleValue();
        }

        // A non-positive total value forces the value, the profit and the percent to zero in every
        // display.
        if( 0 >= totalValue ) {
            formattedValue = "0";
            totalProfit = 0d;
            percent = 0d;
        }

        totalMoneyValue.setText(formattedValue);
        PriceFormat.setPercentPair(totalProfit, percent, profitLossPercentText, referenceRemunerationText);
        PriceFormat.setSignedAmount(totalProfit, profitLossText, rateReturnText);
    }

    /**
     * Update a single stock's information
     */
    private void updateStock(byte serviceId, String symbolId) {
        // Matches stocks by serviceId byte and symbolId. If a matching stock's quote is missing or
        // not ready, the whole method returns and any later matches are skipped. Otherwise the
        // page is redrawn with this stock passed for selection.
        boolean hasPriceChanges = false;
        boolean hasNameChanges = false;

        for (int i = 0; i < stocks.size(); i++) {
            AddStockManageData stock = stocks.get(i);

            if( serviceId == stock.getServiceId().byteValue()
                    && symbolId.equals(stock.getSymbolId()) ) {

                if (null == stock.getMemoryData() || true != stock.getMemoryData().isReady()) {
                    return;
                }

                double currentPrice = getNowPrice(stock);
                String currentName = getNowName(stock);

                if (0 != currentPrice
                    && stock.getNowPrice() != currentPrice) {
                    stock.setNowPrice(currentPrice);
                    hasPriceChanges = true;
                }

                if (null != currentName && 0 < currentName.length()
                     && !stock.getNowName().equals(currentName)) {
                    stock.setNowName(currentName);
                    hasNameChanges = true;
                }


                if( hasNameChanges || hasPriceChanges ) {
                    refreshPage(stock);
                    if(amountsVisible) {
                        updateTotals();
                    }
                }
            }
        }
    }

    /**
     * Get current name for a stock
     */
    private String getNowName(AddStockManageData stockData) {
        // Reads text field 47 of the quote and returns an empty string when the stock has no
        // quote.
        return null != stockData.getMemoryData() ?
                stockData.getMemoryData().getText(47) : "";
    }

    /**
     * Get current price for a stock
     */
    private Double getNowPrice(AddStockManageData stockData) {
        // Needs a non-null quote, which both callers check first. Field 83 is used only when
        // BidAskPresenter asks for the alternate price and that field is non-zero; otherwise field
        // 0 is used. The formatted value is taken when the field has flag bit 8 set or is field
        // 83, a display field with a fraction overrides it, and an empty result returns 0.
        SymbolQuote quote = stockData.getMemoryData();
        BidAskPresenter bBidAskPresenter = new BidAskPresenter(stockData.getMemoryData(), stockData.getMarketStatus());

        int nFlag = bBidAskPresenter.shouldUseAlternatePrice() && 0d != stockData.getMemoryData().getValue(83)
                ? 83:0;

        MixedNumber bbObj = quote.getDisplayField(nFlag);

        String price = (8 & quote.getField(nFlag).flags) != 0 || 83 == nFlag ?
                quote.getFormattedValue(nFlag):"";

        if( null != bbObj
                && true == bbObj.hasFraction()) {
            price = bbObj.toDisplayText();
        }


        return price.isEmpty() ? 0 : Double.valueOf(price);
    }


    /**
     * Check if amounts should be visible from saved settings
     */
    private Boolean readAmountsVisible() {
        // The preferences are read together with the portfolio code, through manageFile;
        // saveAmountsVisible writes the setting back with the same two inputs.
        SharedPreferences shared = AppSettings.getInstance(getContext()).getPreferences();
        String userId = AppSettings.getInstance(getContext()).getPortfolioCode();
        return manageFile.isShowTop(shared, userId);
    }

    /**
     * Initialize fragment pages
     */
    private void initPages() {
        // Clearing first means repeated calls never stack duplicate pages.
        fragments.clear();
        fragments.add(StockManageFragment.newInstance(0)); // All stocks
        fragments.add(StockManageFragment.newInstance(1)); // TW stocks
        fragments.add(StockManageFragment.newInstance(2)); // US stocks
    }

    private void showAllTabIfSelected() {
        if (allStockTab.isSelected()) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Create new instance of StockMainManageFragment
     */
    public static StockMainManageFragment newInstance() {
        return new StockMainManageFragment();
    }

    /**
     * Rows for the symbol are refreshed only if onDataReady registered its key. The index lists
     * reported for each key keep accumulating across calls and are never reset here.
     */
    public synchronized void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> abm) {
        // The key is built from the signed byte value, while onDataReady builds rowKey from
        // getServiceId()'s own string form. For ids in 0–127 the two match.
        String key = serviceId + "_" + symbolId;
        // Runs under the same lock as updateTotals, so the totals are never recalculated by two
        // updates at the same time.
        if (rowPositions == null) return;

        if( rowPositions.containsKey(key) ) {
            updateStock(serviceId, symbolId);
        }

        if( rowIndexes.get(key) == null ) {
            // The caller's list is stored by reference, so later index lists for the same key are
            // appended into that same list object.
            rowIndexes.put(key, abm);
        } else {
            ArrayList<Integer> value = rowIndexes.get(key);
            if (value != null) {
                value.addAll(abm);
                rowIndexes.put(key, value);
            }
        }
    }

    /**
     * Save amounts visibility to preferences
     */
    private void saveAmountsVisible() {
        // Called on every eye toggle, before the icon and the amounts are redrawn.
        SharedPreferences shared = AppSettings.getInstance(getContext()).getPreferences();
        String userId = AppSettings.getInstance(getContext()).getPortfolioCode();
        manageFile.saveShowTop(shared, userId, amountsVisible);
    }

    /**
     * Update eye icon and value display based on visibility state
     */
    private void updateEyeIcon() {
        // Showing recalculates the totals from the current stocks; before onDataReady the stock
        // list is empty, so the value reads "0". Hiding masks only the value, the profit and the
        // percent text views.
        if (amountsVisible) {
            eyeImage.setImageResource(R.drawable.mbkapp_bg_img_eye);
            updateTotals();
        } else {
            eyeImage.setImageResource(R.drawable.mbkapp_bg_img_eyelish);
            PriceFormat.setMaskedText(totalMoneyValue, PriceFormat.DEFAULT_DIGITS);
            PriceFormat.setMaskedText(profitLossText, PriceFormat.DEFAULT_SCALE);
            PriceFormat.setMaskedText(profitLossPercentText, PriceFormat.DEFAULT_GROUP);
        }
    }

    /**
     * Delegates to onQuoteUpdate so that it shares the synchronization and key handling there.
     */
    public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> abm) {
        onQuoteUpdate(serviceId, symbolId, abm);
    }

    @Override
    public void onStockItemClick(AddStockManageData stockData) {
        // callback stays null when the parent fragment does not implement StockManageCallback.
        if (null != callback) {
            callback.onStockChanged(stockData);
        }
    }

    @Override
    public void onAddRequested() {
        // Unlike onStockItemClick this has no null check, so it needs a parent that implements
        // StockManageCallback.
        callback.onRefresh();
    }

    /**
     * Another entry point for the same update path as onSymbolsChanged.
     */
    public void onQuoteUpdated(byte serviceId, String symbolId, ArrayList<Integer> abm) {
        onQuoteUpdate(serviceId, symbolId, abm);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_stock_main_manage;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        totalMoneyTitle = rootView.findViewById(R.id.tv_total_money_title);
        totalMoneyValue = rootView.findViewById(R.id.tv_total_money_value);
        profitLossText = rootView.findViewById(R.id.tv_profit_loss);
        referenceRemunerationText = rootView.findViewById(R.id.tv_reference_remuneration);
        rateReturnText = rootView.findViewById(R.id.tv_rate_return);
        profitLossPercentText = rootView.findViewById(R.id.tv_profit_loss_percent);
        eyeImage = rootView.findViewById(R.id.img_eye);

        viewPager = rootView.findViewById(R.id.viewPager);
        // Swiping is disabled, so pages change only through the three tab listeners.
        viewPager.setUserInputEnabled(false);
        eyeContainer = rootView.findViewById(R.id.container_img_eye);

        pagerAdapter = new PagerFragmentAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);

        allStockTab = rootView.findViewById(R.id.tv_all_stock);
        twStockTab = rootView.findViewById(R.id.tv_tw_stock);
        usStockTab = rootView.findViewById(R.id.tv_us_stock);

        usStockTab.setTextColor(getResources().getColor(R.color.mbkui_color_a0b8cb));
        twStockTab.setTextColor(getResources().getColor(R.color.mbkui_color_a0b8cb));

        // Used by every tab listener to reset all three tabs to the unselected colour before
        // highlighting the tapped one.
        List<TextView> tabs = new ArrayList<>();
        tabs.add(allStockTab);
        tabs.add(usStockTab);
        tabs.add(twStockTab);

        // amountsVisible has to be read before updateEyeIcon, which decides from it whether to
        // compute the totals or mask them.
        amountsVisible = readAmountsVisible();
        showAllTabIfSelected();
        updateEyeIcon();
        allStockTab.setSelected(true);

        allStockTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Unselect and grey every tab, then highlight the tapped one and show page 0.
                for( View tab : tabs ) {
                    ((TextView)tab).setTextColor(getResources().getColor(R.color.mbkui_color_a0b8cb));
                    tab.setSelected(false);
                }

                ((TextView)view).setTextColor(getResources().getColor(R.color.mbkui_color_White));
                view.setSelected(true);
                viewPager.setCurrentItem(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        twStockTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Same reset as the other tabs, followed by page 1.
                for( View tab : tabs ) {
                    ((TextView)tab).setTextColor(getResources().getColor(R.color.mbkui_color_a0b8cb));
                    tab.setSelected(false);
                }

                ((TextView)view).setTextColor(getResources().getColor(R.color.mbkui_color_White));
                view.setSelected(true);
                viewPager.setCurrentItem(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        usStockTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Same reset as the other tabs, followed by page 2.
                for( View tab : tabs ) {
                    ((TextView)tab).setTextColor(getResources().getColor(R.color.mbkui_color_a0b8cb));
                    tab.setSelected(false);
                }

                ((TextView)view).setTextColor(getResources().getColor(R.color.mbkui_color_White));
                view.setSelected(true);
                viewPager.setCurrentItem(2);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        eyeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The flag is flipped, saved, and only then redrawn, so the stored setting always
                // matches what is shown.
                amountsVisible = !amountsVisible;
                saveAmountsVisible();
                updateEyeIcon();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {
    }

    @Override
    protected void onDataReady() {
        // A fresh quote map replaces the old one. Symbols kept only in the old map are no longer
        // reachable for unregistering in onQuoteDisconnected.
        quoteMap = new HashMap<>();
        // The old list is emptied before the reference is replaced with the list from manageFile.
        stocks.clear();
        stocks = manageFile.getStockList();

        // Both maps are rebuilt below, so keys from the previous load no longer gate
        // onQuoteUpdate.
        rowIndexes.clear();
        rowPositions.clear();

        for( int i = 0; i < stocks.size(); i++ ) {
            AddStockManageData stock = stocks.get(i);
            // Each symbol is registered before its quote is fetched, and every registration is
            // undone in onQuoteDisconnected.
            requestQueue.regSymbol(stock.getServiceId().byteValue(), stock.getSymbolId());
            SymbolQuote quote = requestQueue.getData(stock.getServiceId().byteValue(), stock.getSymbolId());
            ToggleState toggleState = requestQueue.getMarketStatus(stock.getServiceId().byteValue(), stock.getSymbolId());

            // This key uses the int value and is used only for quoteMap, which onQuoteDisconnected
            // walks.
            String key = stock.getServiceId().intValue() + "_" + stock.getSymbolId();
            stock.setMemoryData(quote);
            stock.setMarketStatus(toggleState);

            quoteMap.put(key, quote);

            String rowKey = stock.getServiceId() + "_" + stock.getSymbolId();
            rowPositions.put(rowKey, i);
        }

        // Runs only after every stock has its quote and market status attached, since it reads
        // them through getMemoryData.
        refreshNowPrices();
        showAllTabIfSelected();

        if( amountsVisible ) {
            updateTotals();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        if( null == quoteMap ) return;

        // Symbols are unregistered using the market type and symbol code stored in each quote, not
        // by parsing the map key; null quotes are skipped.
        for (Object o : quoteMap.keySet()) {
            SymbolQuote item = quoteMap.get(o);

            if( null == item ) {
                continue;
            }

            requestQueue.unRegSymbol(item.getMarketType(), item.getSymbolCode());
        }
    }

    @Override
    protected void setupListeners(View rootView) {
        // Listeners are set up in initViews
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // The adapter passed in is not used; a scaled instance is obtained from the context
        // instead.
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(requireContext());

        adapter.adaptView(viewPager);
        adapter.adaptView(rootView.findViewById(R.id.constraintlayout_top));
        adapter.adaptTextView(totalMoneyTitle);
        adapter.adaptTextView(totalMoneyValue);
        adapter.adaptTextView(profitLossText);
        adapter.adaptTextView(profitLossPercentText);
        adapter.adaptTextView(referenceRemunerationText);
        adapter.adaptTextView(rateReturnText);
        adapter.adaptView(eyeImage);
        adapter.adaptView(rootView.findViewById(R.id.container_margin_btn));
        adapter.adaptView(rootView.findViewById(R.id.container_btn));
        adapter.adaptView(rootView.findViewById(R.id.container_img_eye));
        adapter.adaptTextView(allStockTab);
        adapter.adaptTextView(usStockTab);
        adapter.adaptTextView(twStockTab);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        if (getParentFragment() instanceof StockManageCallback) {
            callback = (StockManageCallback) getParentFragment();
        }

        // Must be set here because initViews and onDataReady both use manageFile.
        manageFile = AppSettings.getInstance(context).getStockManageFile();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clears any subscriptions added to disposables.
        disposables.clear();
    }

    @Override
    public void onDetach() {
        // The items held by manageFile are cleared before the fragment detaches.
        manageFile.clearItems();
        super.onDetach();
    }

    @Override
    public List<AddStockManageData> getStockList(int filterConfig) {
        // Filters the current stocks with the same region filter refreshPage applies to the page
        // id.
        return  manageFile.filterByRegion(stocks, filterConfig);
    }

    public ModeQuoteFragment.OrderListener createQuoteListener() {
        // Returns a listener that does nothing: price picks are ignored and it never reports an
        // active task.
        return new ModeQuoteFragment.OrderListener() {
            @Override
            public void onPriceSelected(double price, int isBuy) {
            }

            @Override
            public boolean hasActiveTask() {
                return false;
            }

            @Override
            public void cancelActiveTask() {
            }
        };
    }
}
