/*
 * Shows a live quote for one symbol taken from a SymbolProvider. onDataLoaded and loadSymbol copy
 * the provider's service and symbol ids into fields, subscribe them with quoteManager and cache
 * the quote in symbol. List and quote callbacks then redraw through refreshViews, but only when
 * they carry that same service and symbol. initViews must run before any other method, because
 * they all use the bound views. applyTheme must run before any redraw, because it stores
 * screenAdapter and widthUnit, which refreshViews and applyServiceLayout read.
 */
package melreRen.fragment.StockOverview.NewInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.log.DebugLog;
import com.midero.wellaBex.R;
import ui.ChangeFormatter;
import ui.TextSizer;
import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.fragment.StockOverview.Info.BaseInfoFragment;
import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

/**
 * 股票資訊
 */
public class NewGlobalStockInfoFragment extends BaseInfoFragment {
    private TextView lastPriceView = null;
    private TextView changeView = null;
    private TextView rangeView = null;
    private TextView openView = null;
    private TextView highView = null;
    private TextView lowView = null;
    private TextView nameView = null;
    private TextView codeView = null;
    private Button buyButton, sellButton;
    private Button refreshButton = null;
    /**
     * refreshViews divides heightPixels by this value times 13.0 to get the last argument of
     * bindPriceSignedDefault, so applyTheme must replace the -1 first. For example, 1920 px and
     * 120 units give 208.
     */
    private int widthUnit = -1;// 螢幕單位定位 -1:表示還沒用

    private ScreenAdapter screenAdapter;
    /**
     * serviceId and symbolId together form the subscription key that every update callback is
     * matched against.
     */
    private byte serviceId = 0;
    private String symbolId = null;
    /**
     * Cached by onDataLoaded and loadSymbol from quoteManager.getQuote, and read by refreshViews
     * without being fetched again.
     */
    private SymbolQuote symbol = null;
    /**
     * While this provider is null, or returns a null symbol, onDataLoaded and loadSymbol return
     * without subscribing, so nothing is drawn.
     */
    private SymbolProvider symbolProvider;
    private ClickCallback clickCallback;

    public interface ClickCallback {
        void onRefreshClick();
    }

    public interface SymbolProvider {
        SymbolObj getSymbol();
    }

    @Override
    public void onListUpdate(byte service, String symbol, ArrayList<Integer> fields) {
        // Quote callbacks can arrive before loadData has run, when symbolId is still null; such a
        // callback is skipped.
        if (service == serviceId && symbolId != null && symbolId.equals(symbol)) {
            refreshViews();
        }
    }

    @Override
    public void onQuoteUpdate(byte service, String symbol, ArrayList<Integer> fields) {
        refreshIfSymbolMatches(service, symbol);
    }

    /**
     * A null symbolId never matches, so callbacks that arrive before any symbol is loaded are
     * ignored.
     */
    private void refreshIfSymbolMatches(byte service, String symbol) {
        if (serviceId != service) {
            return;
        }
        if (symbolId != null && symbolId.equals(symbol)) {
            refreshViews();
        }
    }

    /**
     * The ids must be set before applyServiceLayout, which formats symbolId, and the subscription
     * must come before getQuote. The final check passes the fragment's own ids, so it redraws
     * whenever symbolId is non-null.
     */
    @Override
    protected void onDataLoaded() {
        if (symbolProvider == null) {
            return;
        }

        if (symbolProvider.getSymbol() == null) {
            return;
        }

        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        symbolName = symbolProvider.getSymbol().getSymbolName();//帶入預設名稱;

        applyServiceLayout(serviceId);

        quoteManager.subscribe(serviceId, symbolId);
        symbol = quoteManager.getQuote(serviceId, symbolId);

        refreshIfSymbolMatches(serviceId, symbolId);
    }

    /**
     * symbolId becomes an empty string rather than null, so a later loadSymbol still passes its
     * null check and unsubscribes service 0 with the empty id before subscribing anew.
     */
    @Override
    protected void onDataCleared() {
        if (symbolId != null) {
            quoteManager.unsubscribe(serviceId, symbolId);
        }
        symbol = null;
        serviceId = 0;
        symbolId = "";// 將商品代碼清空
    }

    /**
     * Service 21 swaps the two views: nameView gets the id plus "(US)", for example "ABC(US)", and
     * codeView gets the name. Service 22 keeps the name in nameView and puts, for example,
     * "ABC(HK)" in codeView. Both views are then shrunk to fit their widths, codeView between 14
     * and 11 and nameView between 18 and 16.
     */
    private void applyServiceLayout(byte sId) {// 判斷那一個交易所的服務
        switch (sId) {// 設定動態字樣
            case 21:// 美股(現貨)
                setTitleTexts(String.format("%s%s", symbolId, "(US)"), symbolName);
                break;
            case 22: // 港股
                setTitleTexts(symbolName, String.format("%s%s", symbolId, "(HK)"));
                break;
            default:
                setTitleTexts(symbolName, symbolId);
                break;
        }
        TextSizer.fitTextWidth(screenAdapter, codeView, screenAdapter.scaleX(250), 14, 11);
        TextSizer.fitTextWidth(screenAdapter, nameView, nameView.getLayoutParams().width, 18, 16);
    }

    private void setTitleTexts(String nameText, String codeText) {
        codeView.setText(codeText);
        nameView.setText(nameText);
    }


    /**
     * Views are told apart by comparing ids with the three bound buttons. Every click reaches
     * trackViewOnClick, whichever branch ran.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // isSell is not used; buy and sell write the same warning.
        private void logNoOrderChecker(boolean isSell) {
            DebugLog.warn("RDLOG", "[GSIF][onClick_Order]NO orderChecker!");
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == buyButton.getId()) {
                logNoOrderChecker(false);
            } else if (v.getId() == sellButton.getId()) {
                logNoOrderChecker(true);
            } else if (v.getId() == refreshButton.getId()) {
                if (clickCallback != null) {
                    clickCallback.onRefreshClick();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.globalStockInfoFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        nameView = rootView.findViewById(R.id.globalNameText);
        codeView = rootView.findViewById(R.id.globalCodeText);
        refreshButton = rootView.findViewById(R.id.refreshButton);

        lastPriceView = rootView.findViewById(R.id.globalLastPriceText);
        buyButton = rootView.findViewById(R.id.globalBuyButton);
        sellButton = rootView.findViewById(R.id.globalSellButton);

        changeView = rootView.findViewById(R.id.globalChangeText);
        rangeView = rootView.findViewById(R.id.globalRangeText);

        openView = rootView.findViewById(R.id.globalOpenText);
        highView = rootView.findViewById(R.id.globalHighText);
        lowView = rootView.findViewById(R.id.globalLowText);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        buyButton.setOnClickListener(clickListener);
        sellButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
    }

    /**
     * Keeps the adapter for the later text fitting in applyServiceLayout and refreshViews.
     */
    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        this.screenAdapter = adapter;
        widthUnit = getActivity().getResources().getInteger(R.integer.screenHeightUnits);
        adapter.adaptTextView(lastPriceView);
        adapter.adaptTextView(changeView);

        adapter.adaptTextView(openView);
        adapter.adaptTextView(highView);
        adapter.adaptTextView(lowView);
        adapter.adaptTextView(nameView);
        adapter.adaptTextView(codeView);

        adapter.adaptButton(buyButton);
        adapter.adaptButton(sellButton);

        adapter.adaptTextView(rootView.findViewById(R.id.globalCaptionText));
        adapter.adaptTextView(rootView.findViewById(R.id.globalNoteText));

        adapter.adaptView(rootView.findViewById(R.id.globalInfoBlock));
        adapter.adaptView(rootView.findViewById(R.id.globalHeaderBlock));
        adapter.adaptView(rootView.findViewById(R.id.globalPriceBlock));
        adapter.adaptView(rootView.findViewById(R.id.globalDetailBlock));
        adapter.adaptButton(refreshButton);
    }

    /**
     * The title is rebuilt only when the quote's text 47 is non-empty; otherwise the provider's
     * default name stays on screen. Prices, the change and range fields and the button texts are
     * then bound from the cached quote and shrunk to fit. Each button is fitted to 90% of its
     * current width.
     */
    public void refreshViews() {
        symbolName = symbol.getText(47);
        if (symbolName != null && !symbolName.equals("")) {
            applyServiceLayout(serviceId);
        }

        PriceTextView.bindPriceDefault(lastPriceView, symbol, 0);
        new ChangeFormatter(symbol).applyTo(lastPriceView);

        PriceTextView.bindPriceSignedDefault(changeView, symbol, 6,
                getActivity(), (int) (screenAdapter.getMetrics().heightPixels *
                        13.0 / widthUnit));
        PriceTextView.bindPriceSignedDefault(rangeView, symbol, 7,
                getActivity(), (int) (screenAdapter.getMetrics().heightPixels *
                        13.0 / widthUnit));

        buyButton.setText(symbol.getDisplayText(12));
        sellButton.setText(symbol.getDisplayText(14));

        TextSizer.fitTextWidth(screenAdapter, lastPriceView, screenAdapter.scaleX(125), 30, 20);
        TextSizer.fitTextWidth(screenAdapter, rangeView, screenAdapter.scaleX(47), 13, 12);
        TextSizer.fitTextWidth(screenAdapter, changeView, changeView.getWidth(), 13, 12);

        TextSizer.fitButtonWidth(screenAdapter, buyButton, (int) (buyButton.getWidth() * 0.9), 13, 8);
        TextSizer.fitButtonWidth(screenAdapter, sellButton, (int) (sellButton.getWidth() * 0.9), 13, 8);

        // The cast drops the fraction, so a value of 1234.9 is passed to setKMVolume as "1234".
        int tmpValue = (int) symbol.getValue(1);
        VolumeTextUtil.setKMVolume(openView, String.valueOf(tmpValue));
    }

    /**
     * After a reconnect, the provider's symbol is subscribed again through loadSymbol.
     */
    @Override
    public void onServerConnected() {
        loadSymbol();
    }

    /**
     * Unlike onDataLoaded, this does not call applyServiceLayout, so the title changes only when
     * refreshViews finds a non-empty text 47 in the quote.
     */
    private void loadSymbol() {
        if (symbolProvider == null) {
            return;
        }

        if (symbolProvider.getSymbol() == null) {
            return;
        }

        // Releases the symbol held before this call, then reads the new symbol.
        if (symbolId != null) {
            quoteManager.unsubscribe(serviceId, symbolId);
        }
        serviceId = symbolProvider.getSymbol().getServiceId();
        symbolId = symbolProvider.getSymbol().getSymbolId();
        symbolName = symbolProvider.getSymbol().getSymbolName();//帶入預設名稱;

        quoteManager.subscribe(serviceId, symbolId);
        symbol = quoteManager.getQuote(serviceId, symbolId);

        refreshIfSymbolMatches(serviceId, symbolId);
    }

}
