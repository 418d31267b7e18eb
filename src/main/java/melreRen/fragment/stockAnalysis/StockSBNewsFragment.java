/*
 * Shows news for the host's current symbol in an embedded web page. When onDataReady runs,
 * loadSymbolInfo reads the service and symbol ids from the host that onAttach found and builds the
 * page URL. setupWebView then installs a client, configures the settings and starts the load.
 * While a page loads, the web view is hidden behind a status text: a clean finish replaces the
 * text with the page, and after a load error the text stays with an error message. A quote
 * disconnect stops and pauses the view, and the next onDataReady resumes it and loads again.
 */
package melreRen.fragment.stockAnalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.aBkManager.dataobj.SymbolObj;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

public class StockSBNewsFragment extends MBkUIFragment {
    /**
     * Implemented by the parent fragment or the activity, and onAttach picks whichever is present.
     * loadSymbolInfo calls it without a null check, so one of them must implement it before
     * onDataReady runs.
     */
    public interface NewsHost {
        SymbolObj getSymbol();
    }

    /**
     * Rebuilt on every onDataReady from the symbol the host returns at that moment.
     */
    private String url = "";
    /**
     * Reset to empty in loadSymbolInfo and passed to webView.onUrlChanged before every load.
     */
    private String sessionKey = "";
    private NewsHost host;
    private byte serviceId;
    private String symbolId = "";
    private CustomWebView webView = null;
    private ImageView imageView = null;
    private TextView statusView = null;

    /**
     * Handed to the CustomWebView in setupWebView. onPageLoaded is also called from the client's
     * onPageFinished, and it does nothing here.
     */
    private CustomWebView.WebViewCallback webCallback = new CustomWebView.WebViewCallback() {
        @Override
        public void onJsAlert2(String message) {
            // Page alerts appear as a long toast over the hosting activity.
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            return true;
        }

        @Override
        public void onPageLoaded(String url) {
        }
    };

    public void onRefresh() {
    }

    /**
     * Reads the symbol from the host each time, so a symbol change in the host takes effect at the
     * next onDataReady.
     */
    private void loadSymbolInfo() {
        symbolId = host.getSymbol().getSymbolId();
        serviceId = host.getSymbol().getServiceId();
        url = NewsUrlBuilder.buildUrl(serviceId, symbolId);
        sessionKey = "";
    }

    @Override
    protected void onDataReady() {
        // The URL must be built before setupWebView, which loads it.
        loadSymbolInfo();
        setupWebView();
    }

    @Override
    protected void onQuoteDisconnected() {
        // stopLoading aborts the current page and onPause suspends the view. setupWebView calls
        // onResume on the next onDataReady to undo this.
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stockSbNews;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        webView = (CustomWebView) root.findViewById(R.id.newsWebView);
        statusView = (TextView) root.findViewById(R.id.newsStatusText);
        imageView = (ImageView) root.findViewById(R.id.newsImage);
        // The image view starts hidden, and nothing in this class shows it again.
        imageView.setVisibility(View.GONE);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void setupListeners(final View view) {
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        if (webView != null) {
            webView.onResume();
            webView.setWebViewClient(new WebViewClient() {
                // Belongs to this client instance. onPageStarted resets it and onReceivedError
                // sets it, and onPageFinished reads it to decide whether the page replaces the
                // status text.
                private boolean loadFailed = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    webCallback.onPageLoaded(url);
                    // After an error the web view stays hidden and the error text set in
                    // onReceivedError remains.
                    if (!loadFailed) {
                        webView.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                    // Documents are handed to an external viewer
                    if ((url.indexOf(".pdf") > 0) || (url.indexOf(".docx") > 0)) {
                        // indexOf greater than 0 matches the extension anywhere after the first
                        // character, such as a URL ending in report.pdf. The wrapped address is
                        // opened with ACTION_VIEW as text/html.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse("https://docs.google.com/viewer?url=" + url), "text/html");
                        startActivity(i);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Every navigation hides the page behind the loading text and clears the error
                    // flag left by the previous load.
                    statusView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    statusView.setText("\u8cc7\u6599\u56de\u88dc\u4e2d...");
                    loadFailed = false;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("\u67e5\u7121\u8cc7\u6599\uff01");
                    loadFailed = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The default result keeps link navigation inside this web view.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            WebSettings ws = webView.getSettings();
            ws.setBuiltInZoomControls(false);
            // JavaScript, script-opened windows and DOM storage are on for the page's scripts,
            // while form and password saving stay off.
            ws.setJavaScriptEnabled(true);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setPluginState(WebSettings.PluginState.ON);
            ws.setSaveFormData(false);
            ws.setSavePassword(false);
            ws.setDomStorageEnabled(true);
            ws.setUseWideViewPort(false);
            ws.setLoadWithOverviewMode(true);
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
            ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The emptied session key is passed before the callback is set and the URL loaded.
        webView.onUrlChanged(this.sessionKey);
        webView.setCallback(this.webCallback);
        WebView wv = webView;
        String wvu = url;
        wv.loadUrl(wvu);
        // The analytics SDK's bridge hook receives the same view and URL after the load has
        // started.
        JSHookAop.loadUrl(wv, wvu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked after the parent fragment, so if both implement NewsHost the
        // activity becomes the host.
        Fragment parent = getParentFragment();
        if (parent instanceof NewsHost) {
            host = (NewsHost) parent;
        }
        if (context instanceof NewsHost) {
            host = (NewsHost) context;
        }
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the cached disk files.
        if (webView != null)
            webView.clearCache(true);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // host stays null until the next onAttach.
        host = null;
    }
}
