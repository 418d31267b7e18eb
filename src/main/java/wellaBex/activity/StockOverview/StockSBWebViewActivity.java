/*
 * Shows a web page loaded with a POST request under a header with live quote values for one
 * symbol. onRefreshRequested reads the URL, POST data, title and symbol from the intent extras. It
 * loads the page, registers the symbol with controller for quote pushes and fills the header once.
 * Quote and list updates redraw the header only when their symbol id matches, and
 * onControllerReset unregisters the symbol.
 */
package wellaBex.activity.StockOverview;

import wellaBex.activity.BaseActivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.model.ToggleState;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import ui.BidAskPresenter;
import me.drakeet.support.toast.ToastCompat;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.ui.component.CustomWebView;
import melreRen.ui.component.PriceTextView;

public class StockSBWebViewActivity extends BaseActivity {

    /**
     * Intent extra keys that the caller uses to pass the page URL, POST body, title and symbol.
     */
    public static String urlKey = "URL";
    public static String postDataKey = "PostData";
    public static String pageTitleKey = "PageTitle";
    public static String symbolKey = "SymbolObject";

    private CustomWebView webView = null;
    private TextView symbolNameView;
    private TextView priceView;
    private TextView fluctuationView;
    private TextView changePercentView;
    private TextView marketStatusView;

    private SymbolObj symbol;

    private String pageTitle = "";
    private String url = "";
    private String postData = "";

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_stock_analysis_basic;
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView = findViewById(R.id.wv1);
        symbolNameView = findViewById(R.id.tv_SymbolName);
        priceView = findViewById(R.id.tv_Price);
        fluctuationView = findViewById(R.id.tv_Fluctuation);
        changePercentView = findViewById(R.id.tv_ChangePercentage);
        marketStatusView = findViewById(R.id.tv_MarketStatus);
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {

    }

    @Override
    protected void bindListeners() {

    }

    /**
     * Scales the quote header and its text views on top of the base status bar setup.
     */
    @Override
    protected void setupStatusBar(ScreenAdapter adapter) {
        super.setupStatusBar(adapter);

        ScreenAdapter scaledAdapter = ScaledScreenAdapter.getScaledInstance(this);
        scaledAdapter.adaptView(findViewById(R.id.cl_StockInfo));
        scaledAdapter.adaptTextView(symbolNameView);
        scaledAdapter.adaptTextView(priceView);
        scaledAdapter.adaptTextView(fluctuationView);
        scaledAdapter.adaptTextView(changePercentView);
        scaledAdapter.adaptTextView(marketStatusView);
    }

    @Override
    protected boolean handleCustomMessage(Message msg) {
        return false;
    }

    /**
     * Updates for other symbols are ignored; this check also keeps updateQuoteViews from running
     * before a symbol has been read.
     */
    @Override
    public void onQuoteUpdate(byte quoteType, String symbolId, ArrayList<Integer> fields) {
        if (symbol != null && symbolId.equals(symbol.getSymbolId())) {
            updateQuoteViews();
        }
    }

    @Override
    public void onListUpdate(byte quoteType, String symbolId, ArrayList<Integer> fields) {
        if (symbol != null && symbolId.equals(symbol.getSymbolId())) {
            updateQuoteViews();
        }
    }

    @Override
    protected void onPostCreate() {

    }

    @Override
    protected void onSymbolsReady() {

    }

    @Override
    protected void onAppClosing() {

    }

    /**
     * Reads the extras each time it runs, so a refresh loads the page from the intent again.
     */
    @Override
    protected void onRefreshRequested() {
        if (getIntent().getExtras() != null) {
            pageTitle = getIntent().getExtras().getString(pageTitleKey);
            url = getIntent().getExtras().getString(urlKey);
            postData = getIntent().getExtras().getString(postDataKey);
            symbol = (SymbolObj) getIntent().getSerializableExtra(symbolKey);

            setTitleText(pageTitle);
        }

        loadWebPage();

        // Registering first means later pushes for this symbol reach onQuoteUpdate; the direct
        // call fills the header with whatever data controller already has.
        if (symbol != null && controller != null) {
            controller.regSymbol(symbol.getServiceId(), symbol.getSymbolId());
            updateQuoteViews();
        }
    }

    private void loadWebPage() {
        if (webView == null) {
            return;
        }

        webView.setBackgroundColor(Color.BLACK);
        webView.setupWebView();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setCallback(webListener);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The body is encoded with the platform default charset. The same URL and bytes are also
        // given to the analytics SDK's web view hook.
        byte[] postBytes = postData.getBytes();
        webView.postUrl(url, postBytes);
        JSHookAop.postUrl(webView, url, postBytes);

        // The client is set after the load starts, and its page-finished event is forwarded to
        // webListener.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webListener.onPageLoaded(url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    private CustomWebView.WebViewCallback webListener = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String url) {
        }

        @Override
        public void onJsAlert2(String message) {
            ToastCompat.makeText(StockSBWebViewActivity.this, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            return true;
        }
    };

    @Override
    protected void onControllerReset() {
        if (symbol != null) {
            controller.unRegSymbol(symbol.getServiceId(), symbol.getSymbolId());
        }
    }

    /**
     * Fills the header from controller's quote and market status for the symbol, and does nothing
     * while there is no quote yet. It needs symbol to be set.
     */
    private void updateQuoteViews() {

        SymbolQuote mySymbolQuote = controller.getData(symbol.getServiceId(), symbol.getSymbolId());
        ToggleState statusObj = controller.getMarketStatus(symbol.getServiceId(), symbol.getSymbolId());
        BidAskPresenter quotePresenter = new BidAskPresenter(mySymbolQuote, statusObj);
        if (mySymbolQuote != null) {
            String stockNameString = mySymbolQuote.getText(47); // 47 = stock name field
            // With no name text only the symbol id is shown, otherwise the id and name separated
            // by a space.
            if (stockNameString == null || stockNameString.isEmpty()) {
                symbolNameView.setText(symbol.getSymbolId());
            } else {
                symbolNameView.setText(symbol.getSymbolId() + " " + stockNameString);
            }

            int priceField;
            int change;
            int changePercent;

            //是否顯示最後價格
            if (quotePresenter.showLastPrice() && 0.0 != mySymbolQuote.getValue(83)) {
                priceField = 83;
                change = 116;
                changePercent = 117;
            } else {
                priceField = 0;
                change = 6;
                changePercent = 7;
            }
            PriceTextView.setTextColorField(priceView, mySymbolQuote, priceField);
            // Text size is the screen scale times ten, cast to int, so a scale of 1.5 gives 15.
            PriceTextView.setTextColorFieldScaled(fluctuationView, mySymbolQuote, change, this,
                    (int) (ScaledScreenAdapter.getScaledInstance(this).getScale() * 10.0F));
            PriceTextView.setTextColorFieldScaled(changePercentView, mySymbolQuote, changePercent, this,
                    (int) (ScaledScreenAdapter.getScaledInstance(this).getScale() * 10.0F));

            String marketStatus = "";
            String timeString = "";
            if (statusObj != null) {
                byte status = statusObj.secondaryIndex;
                // A secondary index of -1 means use the primary index instead.
                if (status == -1) {
                    status = statusObj.primaryIndex;
                }

                if (status == 2) {
                    marketStatus = "";
                } else {
                    marketStatus = "";
                }

                // A zero counter leaves the time text empty; any other value is reformatted as a
                // date string.
                if (statusObj.counter != 0) {
                    String timeStamp = String.valueOf(statusObj.counter);
                    timeString = app.util2.DateUtils.reformatDate(timeStamp, "", "");
                }
            }

            String dealTime = mySymbolQuote.getDisplayText(32);
            // A dash from the quote's deal time counts as no time.
            if (dealTime.equals("-")) {
                dealTime = "";
            }
            String status = String.format("", marketStatus, timeString, dealTime);

            if (!timeString.isEmpty() || !dealTime.isEmpty()) {
                status += "";
            }

            marketStatusView.setText(status);
        }
    }
}
