/*
 * Shows one function tab's web page in a CustomWebView, with a TextView that shows loading and
 * error text over it. The URL comes from a WebViewHost, found on the parent fragment or the host
 * context, which is given the FunctionIndex argument. onDataReady loads the page the first time
 * and afterwards only resumes the WebView, while onQuoteDisconnected stops loading and pauses it.
 * The WebViewClient switches visibility between the text and the WebView as each load starts,
 * finishes or fails.
 */
package melreRen.fragment.StockOverview.Function;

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

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

public class WebViewForTabFragment extends MBkUIFragment {

    /**
     * buildFunctionUrl turns a tab's function index into the page URL; isReady supplies the answer
     * to shouldBlockSslError.
     */
    public interface WebViewHost {
        String buildFunctionUrl(int functionIndex);

        Boolean isReady();
    }

    private CustomWebView webView = null;
    private TextView loadingText = null;
    private WebViewHost host;

    @Override
    public void onQuoteConnectFailed() {

    }


    @Override
    protected void onDataReady() {
        // A non-empty current URL means a page has already been loaded, so it is resumed;
        // otherwise the WebView is set up and loaded for the first time.
        if (webView != null) {
            if (null != webView.getUrl() && !webView.getUrl().isEmpty())
                webView.onResume();
            else
                loadPage();
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_webview_for_tab;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        webView = root.findViewById(R.id.layout_webview_for_E_Trade_activity_webView_http);
        loadingText = root.findViewById(R.id.layout_webview_for_E_Trade_activity_TextView_loading);


    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {

    }

    /**
     * A host context that implements WebViewHost takes priority over a parent fragment, because it
     * is checked second.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof WebViewHost) {
            host = (WebViewHost) parent;
        }

        if (context instanceof WebViewHost) {
            host = (WebViewHost) context;
        }
    }


    @Override
    public void onDestroy() {
        if (webView != null) {
            // Passing true also clears the WebView's cached files on disk.
            webView.clearCache(true);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Configures the WebView and installs the client before loadUrl, so the first page's start,
     * finish and error callbacks all reach it.
     */
    protected void loadPage() {
        if (webView != null) {
            webView.setupWebView();
            webView.setWebViewClient(new WebViewClient() {
                // Flag for one load: reset in onPageStarted, set by onReceivedError, and read in
                // onPageFinished so that after a failure the error text stays visible and the page
                // stays hidden.
                private boolean loadFailed = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    webCallback.onPageLoaded(url);
                    if (!loadFailed) {
                        webView.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);
                    }

                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap bitmap) {

                    // Each navigation hides the page and shows the loading text until it finishes.
                    loadingText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    loadingText.setText("資料回補中...");
                    loadFailed = false;
                    super.onPageStarted(view, url, bitmap);

                }

                @Override
                public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText("查無資料！");
                    loadFailed = true;
                }
            });

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setCallback(webCallback);
            webView.setBackgroundColor(Color.BLACK);

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            String url = buildUrl();
            webView.loadUrl(url);
            JSHookAop.loadUrl(webView, url);
        }
    }

    /**
     * Returns an empty URL when no host is attached; otherwise asks the host for the URL of this
     * tab's function index.
     */
    private String buildUrl() {
        if (null == host) return "";
        int idx = getFunctionIndex();
        return host.buildFunctionUrl(idx);
    }

    /**
     * The index comes from the FunctionIndex argument and defaults to 0 when there are no
     * arguments or the key is missing.
     */
    private int getFunctionIndex() {
        Bundle args = getArguments();
        if (args == null) return 0;
        return args.getInt("FunctionIndex", 0);
    }

    /**
     * Used both by onPageFinished and through setCallback. JavaScript alerts become long toasts
     * only while an activity is attached, and the SSL error decision is passed to host.isReady.
     */
    private CustomWebView.WebViewCallback webCallback = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String url) {

        }

        @Override
        public void onJsAlert2(String message) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public boolean shouldBlockSslError() {
            return host.isReady();
        }
    };
}
