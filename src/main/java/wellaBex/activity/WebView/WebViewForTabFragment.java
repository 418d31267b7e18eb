/*
 * Shows the web page for one function index inside a tab. The index is stored in the fragment
 * arguments. The URL, current symbol and POST body come from a SymbolDataSource, taken from the
 * parent fragment or the host context at attach time. When data becomes ready, the web view is
 * resumed if it already holds a URL; otherwise it is set up and loaded, by POST for indices 45 to
 * 51 and by GET for all others. A custom WebViewClient swaps a status message and the web view as
 * loading starts, fails or finishes. Data the page sends back through the JS bridge goes to a
 * FunctionResultListener, tagged with the function index.
 */
package wellaBex.activity.WebView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.AppSettings;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;
import melreRen.ui.component.viewPager.WebViewJSBridge;

/**
 * Shows the web page of one function index inside a tab.
 */
public class WebViewForTabFragment extends MBkUIFragment implements WebViewJSBridge.UrlOpenListener, WebViewJSBridge.BridgeHost {

    /**
     * Bound in initViews and hidden until a page finishes without error; onDataReady and
     * onQuoteDisconnected do nothing while it is null.
     */
    private CustomWebView webView = null;
    /**
     * Status text shown while a page loads or after it fails; the WebViewClient in setupWebView
     * always shows it opposite to the web view.
     */
    private TextView messageView = null;

    /**
     * Set in onAttach from the parent fragment or context and cleared in onDetach; while null,
     * getUrl and buildPostBody fall back to empty strings and getSymbol returns null.
     */
    private SymbolDataSource dataSource;
    /**
     * Receives page data from openUrl; if neither the parent fragment nor the context implements
     * the listener it stays null and that data is dropped.
     */
    private FunctionResultListener callback;

    /**
     * Callbacks CustomWebView raises for page loads, JS alerts and SSL errors; alerts become long
     * toasts only while the fragment is attached to an activity.
     */
    private CustomWebView.WebViewCallback webListener = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String url) {
        }

        @Override
        public void onJsAlert2(String message) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), message, android.widget.Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public boolean shouldBlockSslError() {
            // The answer given to CustomWebView on an SSL error is the app's dev-mode setting.
            return AppSettings.getInstance2(getActivity()).isDevMode();
        }
    };

    /**
     * Host-side supplier of the current symbol, the URL for a function index and the POST body
     * used for POST-loaded indices.
     */
    public interface SymbolDataSource {
        SymbolObj getSymbol();
        String getUrlFor(int iFunction);
        String formatPostBody(int iFunction, String symbolId, String serviceNo);
    }
    public interface FunctionResultListener {
        void onFunctionResult(int iFunction, String data);
    }

    /**
     * The index is stored in the arguments under "FunctionIndex", so it is kept when the framework
     * recreates the fragment; getFunctionIndex reads it back.
     */
    public static WebViewForTabFragment newInstance(int iFunction) {
        WebViewForTabFragment fragment = new WebViewForTabFragment();
        Bundle args = new Bundle();
        args.putInt("FunctionIndex", iFunction);
        fragment.setArguments(args);
        return fragment;
    }

    private SymbolObj getSymbol() {
        if (dataSource == null) {
            return null;
        }
        return dataSource.getSymbol();
    }

    private String getUrl() {
        if (dataSource == null) {
            return "";
        }
        return dataSource.getUrlFor(getFunctionIndex());
    }

    /**
     * Returns 0 when there are no arguments or the key is absent, so a fragment built without
     * newInstance behaves as index 0 and loads by GET.
     */
    private int getFunctionIndex() {
        Bundle args = getArguments();
        if (args == null) {
            return 0;
        }
        return args.getInt("FunctionIndex", 0);
    }

    // These functions load their page by POST with the symbol data
    private boolean isPostFunction() {
        // Example: index 47 matches a case and returns true, while 44 or 52 reach the default and
        // return false.
        switch (getFunctionIndex()) {
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_stock_overview_webview;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        webView = view.findViewById(R.id.wv1);
        messageView = view.findViewById(R.id.tvMsg);

        // Hidden from the start so nothing shows until the first load finishes successfully.
        webView.setVisibility(View.GONE);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View parentView) {
    }

    @Override
    protected void setupListeners(View parentView) {
    }

    @Override
    protected void applyTheme(View parentView, ScreenAdapter screenAdapter) {
    }

    @Override
    protected void onDataReady() {
        // A web view that already holds a non-empty URL has loaded before, so it is only resumed;
        // otherwise the page is set up and loaded for the first time.
        if(null != webView) {
            if (null != webView.getUrl() && !webView.getUrl().isEmpty())
                webView.onResume();
            else
                setupWebView();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        if(null != webView) {
            // Stops any load in progress and pauses the view; the URL is kept, so the next
            // onDataReady resumes instead of reloading.
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first and the context second, so when both implement an
        // interface the context's implementation wins.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SymbolDataSource) {
            dataSource = (SymbolDataSource) parentFragment;
        }
        if (parentFragment instanceof FunctionResultListener) {
            callback = (FunctionResultListener) parentFragment;
        }
        if (context instanceof SymbolDataSource) {
            dataSource = (SymbolDataSource)context;
        }
        if (context instanceof FunctionResultListener) {
            callback = (FunctionResultListener)context;
        }
    }

    @Override
    public void openUrl(String data) {
        // Called through the JS bridge; tags the page data with this tab's function index before
        // handing it to the listener.
        if (callback != null) {
            callback.onFunctionResult(this.getFunctionIndex(), data);
        }
    }

    @Override
    public void onPageRefresh() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, URL and body lookups fall back to empty strings until the next
        // onAttach.
        dataSource = null;
    }

    /**
     * Configures and loads the web view; onDataReady calls it only while the view holds no URL.
     */
    protected void setupWebView() {
        if(webView != null){
            webView.setupWebView();
            webView.setVisibility(View.GONE);
            webView.setWebViewClient(new WebViewClient(){
                // Per-load failure flag, reset each time a page starts, so an earlier error does
                // not keep a later page hidden.
                private boolean loadFailed = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    webListener.onPageLoaded(url);
                    // A load that reported an error keeps the web view hidden and the error text
                    // showing.
                    if (!loadFailed) {
                        webView.setVisibility(View.VISIBLE);
                        messageView.setVisibility(View.GONE);
                    }

                    super.onPageFinished(view, url);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each new load hides the web view behind the loading text until
                    // onPageFinished runs.
                    messageView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);

                    messageView.setText("資料回補中...");
                    loadFailed = false;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Sets the flag that onPageFinished checks, so the failure text stays in place
                    // after loading ends.
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("查無資料！");
                    loadFailed = true;
                }
            });

            // 拿掉捲軸
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            // set callback
            webView.setCallback(webListener);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundResource(R.color.mbkui_color_Black);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Both paths pass the same view and URL to the web view and to the analytics JS hook;
            // only the HTTP method and the body differ.
            if (isPostFunction()) {
                WebView webView = this.webView;
                String url = this.getUrl();
                // getBytes uses the platform default charset; with no data source or symbol the
                // posted body is empty.
                byte[] post = this.buildPostBody().getBytes();
                webView.postUrl(url, post);
                JSHookAop.postUrl(webView, url, post);
            } else {
                WebView webView = this.webView;
                String url = this.getUrl();
                webView.loadUrl(url);
                JSHookAop.loadUrl(webView, url);
            }
            // setting js
            webView.addJavascriptInterface(new WebViewJSBridge(getContext(), this, this), "jsToApp");
        }
    }

    /**
     * Returns an empty string when there is no data source or current symbol; otherwise the data
     * source formats the body from the function index and symbol ID, with an empty service number.
     */
    private String buildPostBody() {
        if (dataSource == null) {
            return "";
        }
        SymbolObj symbol = this.getSymbol();
        if (symbol != null) {
            return dataSource.formatPostBody(this.getFunctionIndex(), symbol.m_strSymbolID, "");
        }
        return "";
    }
}
