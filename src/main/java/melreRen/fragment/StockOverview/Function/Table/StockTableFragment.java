/*
 * Shows a quote table for one symbol and refreshes it as quote data arrives. The symbol comes from
 * a parent fragment or host context that implements SymbolProvider; it is picked up in onAttach
 * and cleared in onDetach. onDataReady and loadSymbol register the symbol with the inherited
 * requestQueue, fetch its SymbolQuote and ToggleState, and wrap them in the two formatters.
 * refreshPrices then writes the values into the TextViews, and update callbacks for other symbols
 * are ignored. Taps on the bid and sell rows go to an OrderListener, and a
 * StockLastTickFragment_v2 child in tickContainer draws its rows from tickDataSource.
 */
package melreRen.fragment.StockOverview.Function.Table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import com.midero.wellaBex.R;

import app.colors.SymbolColors;
import app.model.ToggleState;

import ui.BidAskPresenter;
import ui.ChangeFormatter;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;
import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.StockOverview.Function.LastTick.StockLastTickFragment_v2;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import com.google.android.gms.ads.AdListener;

/**
 * Stock table fragment showing the quote columns of one symbol
 */
public class StockTableFragment extends MBkUIFragment {
    // Price texts
    private TextView bidPriceView = null;
    private TextView bidVolumeView = null;
    private TextView askPriceView = null;
    private TextView askVolumeView = null;
    private TextView highPriceView = null;
    private TextView lowPriceView = null;
    private TextView openPriceView = null;
    private TextView prevClosePriceView = null;
    private TextView totalVolumeView = null;
    private TextView turnoverView = null;
    private TextView amountView = null;

    // Data texts
    private TextView changeView = null;
    private TextView rangeView = null;
    private TextView limitUpView = null;
    private TextView limitDownView = null;
    private TextView buyVolumeView = null;
    private TextView sellVolumeView = null;
    private TextView openInterestView = null;
    private TextView settlePriceView = null;
    private TextView outerVolumeView = null;
    private TextView innerVolumeView = null;
    private TextView avgPriceView = null;
    private TextView dealCountView = null;
    private TextView tickCountView = null;
    private TextView marginView = null;
    private TextView premiumView = null;
    private TextView strikeView = null;
    private TextView yieldView = null;
    private TextView dividendView = null;
    private TextView epsView = null;

    // Rows
    private LinearLayout bidRow = null;
    private LinearLayout askRow = null;
    private LinearLayout row3 = null;
    private LinearLayout sellRow = null;
    private LinearLayout row5 = null;
    private LinearLayout row6 = null;
    private LinearLayout buyRow = null;
    private LinearLayout row8 = null;
    private LinearLayout row9 = null;  // shown only for service 16
    private LinearLayout row10 = null;
    private LinearLayout row11 = null;
    private LinearLayout row12 = null;  // shown only for service 16
    private LinearLayout row13 = null;
    private LinearLayout row14 = null;
    private LinearLayout row15 = null;

    /**
     * Created and committed in initChildFragments, and bound to tickDataSource and tickCallback
     * there.
     */
    private StockLastTickFragment_v2 lastTickFragment = null;
    private FrameLayout tickContainer = null;

    /**
     * Together with symbolId, identifies the symbol registered with requestQueue; a null symbolId
     * means nothing has been registered yet, so loadSymbol and onQuoteDisconnected skip
     * unregistering.
     */
    private byte serviceId = 0;
    private String symbolId = null;
    /**
     * Stays null until a symbol is registered, and refreshPrices returns early while it is null.
     */
    private SymbolQuote quote = null;
    private ToggleState stockData = null;
    /**
     * Both formatters wrap the current quote and stockData objects, so they are rebuilt whenever
     * those are fetched again.
     */
    private BidAskPresenter priceFormatter = null;
    private ChangeFormatter colorFormatter = null;

    private AdView adView;

    /**
     * Assigned in onAttach from the parent fragment or the context and reset to null in onDetach;
     * a null value makes loadSymbol and onDataReady return without doing anything.
     */
    private SymbolProvider symbolProvider;
    private OrderListener orderListener;
    /**
     * Null until applyTheme runs; tickDataSource.getRowLimit dereferences it, so the child must
     * not ask for a row limit before the theme is applied.
     */
    private ScaledScreenAdapter themeManager = null;

    /**
     * Only bidRow and sellRow get this listener, in setupListeners.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // With no listener attached the click is still tracked before returning, so tracking
            // happens on every path.
            if (orderListener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            // Defaults are column 0 and the SELL type, which any view id other than the two rows
            // below keeps.
            int column = 0;
            T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_SELL;
            int id = view.getId();
            // A bidRow tap maps to column 12 with BUY, and a sellRow tap maps to column 14 with
            // the default SELL. For example, a sellRow tap while quote.getValue(14) is 0.0 sends
            // no order.
            if (R.id.bidRow == id) {
                column = 12;
                bsType = T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType.GRID_QUOTE_COL_BSTYPE_BUY;
            } else if (R.id.sellRow == id) {
                column = 14;
            }

            // Only request an order when the column has a value
            if (quote != null && quote.getValue(column) != 0.0) {
                orderListener.onOrderRequested(column, bsType, requestQueue);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Each override only delegates to super, so ad events have no effect on this fragment.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };

    private StockLastTickFragment_v2.LastTickDataProvider tickDataSource = new StockLastTickFragment_v2.LastTickDataProvider() {
        @Override
        public int getRowLimit() {
            // Converts a scaled 24-unit row into pixels, then caps the count at 3. For example, if
            // scaleY(24.0) gives 30 and the scaled density is 2.0, rowHeight is 60; a 150 px
            // container then fits 150 / 60 = 2 rows, and a 400 px container is capped at 3.
            int rowHeight = (int) (themeManager.scaleY(24.0) * themeManager.getScaledDensity());
            return Math.min(tickContainer.getHeight() / rowHeight, 3);
        }

        @Override
        public int getRowHeight() {
            return 0;
        }

        @Override
        public boolean isHeaderHidden() {
            return true;
        }

        @Override
        public SymbolObj getSymbol() {
            // Builds a new SymbolObj from the current fields on each call, passing symbolId as
            // both of the first two arguments, so the child sees the symbol that loadSymbol last
            // switched to.
            return new SymbolObj(symbolId, symbolId, serviceId);
        }
    };

    /**
     * The body is empty, so clicks on the child's tick columns do nothing here.
     */
    private StockLastTickFragment_v2.TickColumnClickListener tickCallback = new StockLastTickFragment_v2.TickColumnClickListener() {
        @Override
        public void onTickColumnClick(int column, String symbol, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, QuoteRequestQueue queue) {

        }
    };

    /**
     * Loads the symbol information and refreshes the display
     */
    private void loadSymbol() {
        // Without a provider the current registration and quote are left as they are.
        if (symbolProvider == null) {
            return;
        }

        // Releases the symbol held before this call, then reads the new symbol.
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        // Steps run in order: the old symbol is released, the new one is registered, and only then
        // are its data and market status read from the queue. Unlike onDataReady, this method
        // leaves the visibility of row9 and row12 unchanged.
        requestQueue.regSymbol(serviceId, symbolId);
        quote = requestQueue.getData(serviceId, symbolId);
        stockData = requestQueue.getMarketStatus(serviceId, symbolId);
        // priceFormatter and colorFormatter are rebuilt so they wrap the newly fetched objects.
        priceFormatter = new BidAskPresenter(quote, stockData);
        colorFormatter = new ChangeFormatter(quote);
        refreshPrices(serviceId, symbolId);
    }

    /**
     * Sets every row height to 80% of the provider's row height
     */
    private void applyRowHeights() {
        // Truncates 80% of the provider's height. For example, 50 gives 40; a provider height of 1
        // gives (int) 0.8 = 0, which returns early and leaves the layout's own heights in place.
        // All row fields must already be bound by initViews.
        int rowHeight = (int) (symbolProvider.getRowHeight() * 0.8);
        if (rowHeight == 0) {
            return;
        }

        bidRow.getLayoutParams().height = rowHeight;
        askRow.getLayoutParams().height = rowHeight;
        row3.getLayoutParams().height = rowHeight;
        sellRow.getLayoutParams().height = rowHeight;
        row5.getLayoutParams().height = rowHeight;
        row6.getLayoutParams().height = rowHeight;
        buyRow.getLayoutParams().height = rowHeight;
        row8.getLayoutParams().height = rowHeight;
        row9.getLayoutParams().height = rowHeight;
        row10.getLayoutParams().height = rowHeight;
        row11.getLayoutParams().height = rowHeight;
        row12.getLayoutParams().height = rowHeight;
        row13.getLayoutParams().height = rowHeight;
        row14.getLayoutParams().height = rowHeight;
        row15.getLayoutParams().height = rowHeight;
    }

    @Override
    public void onQuoteUpdate(byte serviceId, String symbolId, ArrayList<Integer> columns) {
        // Filters on both the byte service id and the string symbol id. The columns list is not
        // consulted: any matching update redraws every field.
        if (serviceId != this.serviceId || !symbolId.equals(this.symbolId)) {
            return;
        }
        refreshPrices(serviceId, symbolId);
    }

    @Override
    public void onQuoteConnectFailed() {
        // loadSymbol unregisters the current symbol and registers it again from the provider,
        // fetching fresh quote objects.
        loadSymbol();
    }

    @Override
    public void onListUpdate(byte serviceId, String symbolId, ArrayList<Integer> columns) {
        // Uses the same filter as onQuoteUpdate, and also redraws every field.
        if (serviceId != this.serviceId || !symbolId.equals(this.symbolId)) {
            return;
        }
        refreshPrices(serviceId, symbolId);
    }

    @Override
    protected void onDataReady() {
        if (symbolProvider == null) {
            return;
        }
        // Unlike loadSymbol, this does not unregister a previously registered symbol before
        // registering the provider's current one.
        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        // Service 16 shows row9 and row12; every other service hides them with GONE, so they take
        // no space.
        int visibility = (16 != serviceId) ? View.GONE : View.VISIBLE;
        row9.setVisibility(visibility);
        row12.setVisibility(visibility);
        requestQueue.regSymbol(serviceId, symbolId);
        quote = requestQueue.getData(serviceId, symbolId);
        stockData = requestQueue.getMarketStatus(serviceId, symbolId);
        priceFormatter = new BidAskPresenter(quote, stockData);
        colorFormatter = new ChangeFormatter(quote);
        refreshPrices(serviceId, symbolId);
    }

    @Override
    protected void onQuoteDisconnected() {
        // Only the registration is released; symbolId, quote and the formatters keep their values,
        // and loadSymbol later unregisters this symbolId again.
        if (symbolId != null) {
            requestQueue.unRegSymbol(serviceId, symbolId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stockTable;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        // Binds every view field used by applyTheme, setupListeners and refreshPrices, so this
        // must run before those methods. Each cast must match the view type in
        // R.layout.stockTable.
        tickContainer = (FrameLayout) root.findViewById(R.id.tickContainer);

        limitUpView = (TextView) root.findViewById(R.id.limitUpText);
        limitDownView = (TextView) root.findViewById(R.id.limitDownText);
        buyVolumeView = (TextView) root.findViewById(R.id.buyVolumeText);
        sellVolumeView = (TextView) root.findViewById(R.id.sellVolumeText);
        openInterestView = (TextView) root.findViewById(R.id.openInterestText);
        settlePriceView = (TextView) root.findViewById(R.id.settlePriceText);
        outerVolumeView = (TextView) root.findViewById(R.id.outerVolumeText);
        innerVolumeView = (TextView) root.findViewById(R.id.innerVolumeText);
        avgPriceView = (TextView) root.findViewById(R.id.avgPriceText);
        dealCountView = (TextView) root.findViewById(R.id.dealCountText);
        tickCountView = (TextView) root.findViewById(R.id.tickCountText);
        marginView = (TextView) root.findViewById(R.id.marginText);
        premiumView = (TextView) root.findViewById(R.id.premiumText);
        strikeView = (TextView) root.findViewById(R.id.strikeText);
        dividendView = (TextView) root.findViewById(R.id.dividendText);

        bidPriceView = (TextView) root.findViewById(R.id.bidPriceText);
        bidVolumeView = (TextView) root.findViewById(R.id.bidVolumeText);
        askPriceView = (TextView) root.findViewById(R.id.askPriceText);
        askVolumeView = (TextView) root.findViewById(R.id.askVolumeText);
        highPriceView = (TextView) root.findViewById(R.id.highPriceText);
        lowPriceView = (TextView) root.findViewById(R.id.lowPriceText);
        openPriceView = (TextView) root.findViewById(R.id.openPriceText);
        prevClosePriceView = (TextView) root.findViewById(R.id.prevClosePriceText);
        totalVolumeView = (TextView) root.findViewById(R.id.totalVolumeText);
        turnoverView = (TextView) root.findViewById(R.id.turnoverText);
        amountView = (TextView) root.findViewById(R.id.amountText);
        changeView = (TextView) root.findViewById(R.id.changeText);
        rangeView = (TextView) root.findViewById(R.id.rangeText);
        yieldView = (TextView) root.findViewById(R.id.yieldText);
        epsView = (TextView) root.findViewById(R.id.epsText);

        bidRow = (LinearLayout) root.findViewById(R.id.bidRow);
        sellRow = (LinearLayout) root.findViewById(R.id.sellRow);
        buyRow = (LinearLayout) root.findViewById(R.id.buyRow);
        row10 = (LinearLayout) root.findViewById(R.id.row10);
        row13 = (LinearLayout) root.findViewById(R.id.row13);
        askRow = (LinearLayout) root.findViewById(R.id.askRow);
        row5 = (LinearLayout) root.findViewById(R.id.row5);
        row8 = (LinearLayout) root.findViewById(R.id.row8);
        row11 = (LinearLayout) root.findViewById(R.id.row11);
        row14 = (LinearLayout) root.findViewById(R.id.row14);
        row3 = (LinearLayout) root.findViewById(R.id.row3);
        row6 = (LinearLayout) root.findViewById(R.id.row6);
        row9 = (LinearLayout) root.findViewById(R.id.row9);
        row12 = (LinearLayout) root.findViewById(R.id.row12);
        row15 = (LinearLayout) root.findViewById(R.id.row15);

        adView = (AdView) root.findViewById(R.id.adView);
    }


    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
        // The transaction is committed asynchronously, so bindListeners runs on the new instance
        // before the child is attached.
        lastTickFragment = new StockLastTickFragment_v2();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.tickContainer,
                lastTickFragment, lastTickFragment.toString());
        ft.commit();
        lastTickFragment.bindListeners(tickDataSource, tickCallback);
    }

    @Override
    protected void setupListeners(View root) {
        // Only these two rows are clickable; the other rows have no listener.
        bidRow.setOnClickListener(clickListener);
        sellRow.setOnClickListener(clickListener);
        adView.setAdListener(adListener);
        // A new ad request is built and loaded each time this method runs.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter sa) {
        // themeManager is kept for getRowLimit, while layoutAdapter is a second instance from the
        // same factory, used only within this method.
        themeManager = ScaledScreenAdapter.getScaledInstance(getActivity());
        ScreenAdapter layoutAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
        layoutAdapter.adaptTextView(limitUpView);
        layoutAdapter.adaptTextView(limitDownView);
        layoutAdapter.adaptTextView(buyVolumeView);
        layoutAdapter.adaptTextView(sellVolumeView);
        layoutAdapter.adaptTextView(openInterestView);
        layoutAdapter.adaptTextView(settlePriceView);
        layoutAdapter.adaptTextView(outerVolumeView);
        layoutAdapter.adaptTextView(innerVolumeView);
        layoutAdapter.adaptTextView(avgPriceView);
        layoutAdapter.adaptTextView(dealCountView);
        layoutAdapter.adaptTextView(tickCountView);
        layoutAdapter.adaptTextView(marginView);
        layoutAdapter.adaptTextView(premiumView);
        layoutAdapter.adaptTextView(strikeView);
        layoutAdapter.adaptTextView(dividendView);
        layoutAdapter.adaptTextView(bidPriceView);
        layoutAdapter.adaptTextView(bidVolumeView);
        layoutAdapter.adaptTextView(askPriceView);
        layoutAdapter.adaptTextView(askVolumeView);
        layoutAdapter.adaptTextView(highPriceView);
        layoutAdapter.adaptTextView(lowPriceView);
        layoutAdapter.adaptTextView(openPriceView);
        layoutAdapter.adaptTextView(prevClosePriceView);
        layoutAdapter.adaptTextView(totalVolumeView);
        layoutAdapter.adaptTextView(turnoverView);
        layoutAdapter.adaptTextView(amountView);
        layoutAdapter.adaptTextView(changeView);
        layoutAdapter.adaptTextView(rangeView);
        layoutAdapter.adaptTextView(yieldView);
        layoutAdapter.adaptTextView(epsView);

        // Row heights come from the symbol provider
        if (symbolProvider != null) {
            applyRowHeights();
        }

        layoutAdapter.adaptView(bidRow);
        layoutAdapter.adaptView(sellRow);
        layoutAdapter.adaptView(buyRow);
        layoutAdapter.adaptView(row10);
        layoutAdapter.adaptView(row13);
        layoutAdapter.adaptView(askRow);
        layoutAdapter.adaptView(row5);
        layoutAdapter.adaptView(row8);
        layoutAdapter.adaptView(row11);
        layoutAdapter.adaptView(row14);
        layoutAdapter.adaptView(row3);
        layoutAdapter.adaptView(row6);
        layoutAdapter.adaptView(row9);
        layoutAdapter.adaptView(row12);
        layoutAdapter.adaptView(row15);
    }

    /**
     * getRowHeight gives the raw height that applyRowHeights scales by 0.8, and getSymbol supplies
     * the service and symbol ids that are registered.
     */
    public interface SymbolProvider {
        SymbolObj getSymbol();

        int getRowHeight();
    }

    /**
     * Receives column 12 with BUY for the bid row or column 14 with SELL for the sell row, and
     * only when the quote value in that column is non-zero.
     */
    public interface OrderListener {
        void onOrderRequested(int column, T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType bsType, QuoteRequestQueue queue);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked first and the context second, so when both implement an
        // interface, the context's implementation wins.
        Fragment parent = getParentFragment();
        if (parent instanceof SymbolProvider) {
            symbolProvider = (SymbolProvider) parent;
        }
        if (parent instanceof OrderListener) {
            orderListener = (OrderListener) parent;
        }

        if (context instanceof SymbolProvider) {
            symbolProvider = (SymbolProvider) context;
        }
        if (context instanceof OrderListener) {
            orderListener = (OrderListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detach, loadSymbol and onDataReady return early, and row clicks are only tracked.
        symbolProvider = null;
        orderListener = null;
    }

    /**
     * Refreshes all price displays from the current quote data
     */
    public void refreshPrices(byte serviceId, String symbolId) {
        // The arguments are not read; the method uses the quote and formatter fields set by the
        // last onDataReady or loadSymbol.
        if (quote == null) {
            return;
        }

        // The bid volume from column 8 is set as plain display text, while the neighbouring price
        // fields go through PriceTextView.bindPriceDefault with their column index.
        PriceTextView.bindPriceDefault(bidPriceView, quote, 9);
        bidVolumeView.setText(quote.getDisplayText(8));

        PriceTextView.bindPriceDefault(askPriceView, quote, 10);
        PriceTextView.bindPriceDefault(askVolumeView, quote, 11);

        PriceTextView.bindPriceDefault(highPriceView, quote, 12);
        // For the high and low prices, highlight runs first and applyColor second, so the color
        // step is applied last.
        priceFormatter.highlight(highPriceView);
        colorFormatter.applyColor(highPriceView);

        PriceTextView.bindPriceDefault(lowPriceView, quote, 14);
        priceFormatter.highlight(lowPriceView);
        colorFormatter.applyColor(lowPriceView);

        // The open and previous-close fields take display columns 13 and 15 through setKMVolume,
        // then get the fixed quoteText color.
        VolumeTextUtil.setKMVolume(openPriceView, quote.getDisplayText(13));
        openPriceView.setTextColor(getResources().getColor(R.color.quoteText));

        VolumeTextUtil.setKMVolume(prevClosePriceView, quote.getDisplayText(15));
        prevClosePriceView.setTextColor(getResources().getColor(R.color.quoteText));

        VolumeTextUtil.setKMVolume(totalVolumeView, quote.getDisplayText(37));

        VolumeTextUtil.setKMVolume(turnoverView, quote.getDisplayText(38));

        // Amount unit depends on the service
        String amountText;
        // Reads the field this.serviceId, not the parameter: service 122 uses a divisor of 1000
        // with suffix "K", and every other service uses 1 with "M".
        if (this.serviceId == 122) {
            amountText = quote.getDividedText(1000, "K");
        } else {
            amountText = quote.getDividedText(1, "M");
        }
        amountView.setText(amountText);
        amountView.setTextColor(getResources().getColor(R.color.quoteText));

        // The trend state of column 3 selects the text color through SymbolColors, and the color
        // is set before the text.
        int state = quote.getTrendState(3);
        changeView.setTextColor(SymbolColors.getTrendColor(state));
        changeView.setText(quote.getDisplayText(3));

        VolumeTextUtil.setKMVolume(rangeView, quote.getDisplayText(1));
        rangeView.setTextColor(getResources().getColor(R.color.quoteText));

        // Yield and EPS come from columns 4 and 5 and use PriceTextView's default binding, with no
        // extra coloring here.
        PriceTextView.bindPriceDefault(yieldView, quote, 4);

        PriceTextView.bindPriceDefault(epsView, quote, 5);
    }
}
