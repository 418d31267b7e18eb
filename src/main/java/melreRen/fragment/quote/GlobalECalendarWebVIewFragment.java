/*
 * Shows one web page inside a CustomWebView, with a TextView that reports loading state and load
 * errors in the page's place. initViews builds the page address and finds both views. onDataReady
 * then calls setupWebView, which resumes the view, installs a WebViewClient that switches
 * visibility between the page and the status text, applies WebSettings, attaches the shared
 * callback and starts the load. onQuoteDisconnected stops loading and pauses the view until the
 * next onDataReady resumes and reloads it.
 */
package melreRen.fragment.quote;

import android.graphics.Bitmap;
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

public class GlobalECalendarWebVIewFragment extends MBkUIFragment  {

    public GlobalECalendarWebVIewFragment() {
    }

    private String url = "";
    private CustomWebView webView = null;
    private TextView statusText = null;
    private UnShakableProgressDialog progressDialog = null;

    /**
     * Handed to the CustomWebView in setupWebView, and also called directly from onPageFinished.
     * Page-loaded is a no-op, and JS alert messages become long toasts only while the fragment has
     * an activity. The SSL query is answered true on every call.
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
        return R.layout.fragment_global_ecalendar_webview;
    }

    private String httpPrefix() {
        return String.format("%s%s%s%s", "h", "t", "t", "p");
    }

    /**
     * Built the same way as httpPrefix. Its result fills the next-to-last placeholder of the
     * address format, right after the dot of the file name.
     */
    private String htmlSuffix() {
        return String.format("%s%s%s%s", "h", "t", "m", "l");
    }


    /**
     * Fills the address format's placeholders in order: httpPrefix, eight literal pieces,
     * htmlSuffix, and a last value that becomes the ver query parameter. It then looks up the web
     * and status views. setupWebView reads url, webView and statusText, so this needs to run
     * before onDataReady.
     */
    @Override
    protected void initViews(android.view.LayoutInflater inflater, View view) {
        // The page address is assembled from pieces at runtime
        url = String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sb/E%sle%sar.%s?ver=%s",
                httpPrefix(),"pe","o","e","-","n","b2","Ca","nd",htmlSuffix(),"dark");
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
     * Stops any load in progress and pauses the WebView. The page stays paused until onDataReady
     * runs setupWebView again, which resumes it and loads url from the start.
     */
    @Override
    protected void onQuoteDisconnected() {
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
    }

    /**
     * Does nothing when webView was never found. Each call installs a fresh WebViewClient, whose
     * loadFailed flag starts false, and reapplies the settings before loading url.
     */
    private void setupWebView() {

        if (webView != null) {
            webView.onResume();

            webView.setWebViewClient(new WebViewClient() {
                // Set by onReceivedError and cleared at each onPageStarted; onPageFinished checks
                // it to decide whether the page replaces the status text. Example: start hides the
                // page, an error sets the flag and the no-data text, and the later finish leaves
                // the page hidden with that text still shown.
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
                    // Reset for each navigation, so an error from an earlier load does not keep a
                    // later successful load hidden.
                    loadFailed = false;

                    statusText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    statusText.setText("資料回補中...");
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Does not hide the page itself. onPageStarted has already hidden it, and it
                    // stays hidden because onPageFinished checks this flag.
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
            // The wide viewport is off, so layout width follows the WebView's own width. Overview
            // mode zooms out content to fit that width.
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);


            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);


            // Attached before loadUrl so it is in place for the first load.
            webView.setCallback(callback);

            webView.loadUrl(url);

            // After the WebView's own loadUrl, the same view and url are also passed to
            // JSHookAop.loadUrl from the analytics SDK's jsbridge package.
            JSHookAop.loadUrl(webView,url);
        }
    }
    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
    }
}
