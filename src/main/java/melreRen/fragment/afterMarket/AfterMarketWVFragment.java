/*
 * Shows one fixed web page inside a CustomWebView, switching between the web view and a status
 * text as a load starts, fails or finishes. initViews assembles the address and finds both views.
 * startLoading then runs setupWebView, which installs a WebViewClient, sets the WebSettings,
 * registers the callback and loads the address; stopLoading halts the load and pauses the view.
 * The client tracks visibility through its own failure flag, so a page that reported an error
 * stays hidden even after it finishes.
 */
package melreRen.fragment.afterMarket;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;
import melreRen.ui.dialog.UnShakableProgressDialog;

public class AfterMarketWVFragment extends MBkUIFragment {
    private int state = 0;
    private String url = "";
    private CustomWebView webView = null;
    private TextView statusText = null;

    private UnShakableProgressDialog progressDialog = null;

    /**
     * Callback handed to the web view in setupWebView; the client's onPageFinished also calls
     * onPageLoaded directly. JavaScript alert text is shown as a long Toast, and
     * shouldBlockSslError answers true on every call.
     */
    private CustomWebView.WebViewCallback webViewCallback = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String url) {
        }

        @Override
        public void onJsAlert2(String message) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            return true;
        }
    };

    /**
     * Builds the leading part of the address one character at a time; initViews feeds the result
     * into the first %s of its format string.
     */
    private String getScheme() {
        StringBuilder sb = new StringBuilder();
        sb.append("h");
        sb.append("t");
        sb.append("t");
        sb.append("p");
        return sb.toString();
    }

    /**
     * Does nothing until initViews has found the web view. statusText and url must also be set by
     * then, because the client uses statusText without a check. Each call installs a fresh client
     * and reloads url, and the onResume here pairs with the onPause in stopLoading.
     */
    private void setupWebView() {
        if (null == webView) {
            return;
        }
        webView.onResume();
        webView.setWebViewClient(new WebViewClient() {
            // Set when an error arrives and cleared in onPageStarted, so it only describes the
            // page that is loading now.
            private boolean loadFailed = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                webViewCallback.onPageLoaded(url);
                // After an error the web view stays hidden, since onPageStarted hid it, and the
                // status text keeps its no-data message.
                if (!loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                statusText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // Shows a data-backfilling message until the page finishes or fails.
                statusText.setText("資料回補中...");
                loadFailed = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("查無資料！");
                loadFailed = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setCallback(webViewCallback);
        webView.loadUrl(url);
        // Repeats the load call through the analytics hook, with the same view and address, after
        // WebView.loadUrl itself.
        JSHookAop.loadUrl(webView, url);
    }


    public void releaseResources() {

    }

    protected void startLoading() {
        setupWebView();
    }

    /**
     * The null check makes this do nothing when no web view was found.
     */
    protected void stopLoading() {
        if (null != webView) {
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.afterMarketWebFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View fragmentView) {
        // The page address is assembled from fragments at runtime
        url = String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sB/t%sock/in%stuti%s_c%st.%s?ver=%s", getScheme(), "pe", "o", "e", "-", "n", "B2", "wst", "sti", "onal", "har", "aspx", "dark");
        webView = fragmentView.findViewById(R.id.afterMarketWebView);
        statusText = fragmentView.findViewById(R.id.afterMarketStatusText);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {

    }

}
