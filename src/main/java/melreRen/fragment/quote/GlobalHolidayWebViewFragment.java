/*
 * Shows a second web page using the same pattern as the calendar fragment beside it, with its own
 * layout and address. initViews assembles the address and finds a CustomWebView and a status
 * TextView. Each onDataReady runs setupWebView, which resumes the view, installs a
 * visibility-switching WebViewClient, applies settings and loads the page. onQuoteDisconnected
 * halts and pauses it.
 */
package melreRen.fragment.quote;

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

public class GlobalHolidayWebViewFragment extends MBkUIFragment {

    public GlobalHolidayWebViewFragment() {
    }
    private String url = "";
    private CustomWebView webView = null;
    private TextView statusText = null;
    private UnShakableProgressDialog progressDialog = null;

    /**
     * Used by the CustomWebView and directly by onPageFinished. Alerts become long toasts only
     * when an activity is attached, and the SSL question always gets true.
     */
    private CustomWebView.WebViewCallback callback = new CustomWebView.WebViewCallback() {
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
            return true;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_global_holiday_webview;
    }

    private String httpPrefix() {
        return String.format("%s%s%s%s", "h", "t", "t", "p");
    }

    /**
     * Assembled like httpPrefix. It fills the placeholder after the final dot of the page path.
     */
    private String htmlSuffix() {
        return String.format("%s%s%s%s", "h", "t", "m", "l");
    }

    /**
     * The address format takes, in order: httpPrefix, nine literal pieces, htmlSuffix, and a last
     * value used as the ver query parameter. setupWebView loads url and touches both views found
     * here, so this must have run before onDataReady.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // The page address is assembled from pieces at runtime
        url = String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sB/t%sock/%sli%sy.%s?ver=%s",
                httpPrefix(),"pe","o","e","-","n","B2","wst","ho","da",htmlSuffix(),"dark");
        webView = (CustomWebView) view.findViewById(R.id.web_view);
        statusText = (TextView) view.findViewById(R.id.status_text);
    }

    @Override
    public void refresh() {
    }
    @Override
    protected void initChildFragments(FragmentManager childFM, View view) {
    }
    @Override
    protected void setupListeners(View view) {
    }
    @Override
    protected void onDataReady() {
        setupWebView();
    }
    /**
     * Halts the current load and pauses the WebView. Nothing resumes it until onDataReady calls
     * setupWebView, which also reloads url.
     */
    @Override
    protected void onQuoteDisconnected() {
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
    }
    /**
     * Skipped entirely if the layout had no web_view. Every call replaces the WebViewClient with a
     * new one, so loadFailed begins false again, then settings are reapplied and url is loaded.
     */
    private void setupWebView() {

        if (webView != null) {
            webView.onResume();
            webView.setWebViewClient(new WebViewClient() {
                // Cleared at each page start and set on error. onPageFinished reveals the page
                // only while it is still false. Example: start, then error, then finish leaves the
                // page hidden and the no-data message showing.
                private boolean loadFailed = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    callback.onPageLoaded(url);
                    if (!loadFailed) {
                        webView.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Clearing it here means a failure from an earlier navigation cannot hide a
                    // later successful page.
                    loadFailed = false;

                    statusText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    statusText.setText("資料回補中...");
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The page was already hidden in onPageStarted, and onPageFinished keeps it
                    // hidden because of this flag.
                    loadFailed = true;
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("查無資料！");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }


            });

            WebSettings settings = webView.getSettings();

            settings.setBuiltInZoomControls(false);     //不显示缩放控制条
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setSaveFormData(false);
            settings.setSavePassword(false);

            settings.setDomStorageEnabled(true);
            // Layout width tracks the WebView's width, and overview mode zooms out content to fit
            // it.
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);


            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            // Set before loading so the first page load already has the callback.
            webView.setCallback(callback);
            webView.loadUrl(url);
            // The WebView loads url itself first. The same view and url then go to
            // JSHookAop.loadUrl from the analytics SDK's jsbridge package.
            JSHookAop.loadUrl(webView,url);
        }
    }
    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
    }
}
