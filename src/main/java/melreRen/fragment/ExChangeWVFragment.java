/*
 * Loads a single fixed web page into a CustomWebView and switches between a hint text and the page
 * while it loads. initViews builds the URL and finds the views. onDataReady then runs loadPage,
 * which resumes the view, installs a WebViewClient and the settings, and loads the URL.
 * onQuoteDisconnected stops the load and pauses the view until the next onDataReady. A
 * HostCallback from the parent fragment or activity is kept between onAttach and onDetach.
 */
package melreRen.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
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

public class ExChangeWVFragment extends MBkUIFragment {

    private int pageIndex = 0;
    private String url = "";
    private CustomWebView webView = null;
    private TextView hintText = null;
    private HostCallback hostListener = null;
    /**
     * Passed to the view by setCallback and also called directly from onPageFinished. A JS alert
     * message is shown as a long toast.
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
            // Returns true for every error it is asked about.
            return true;
        }
    };

    private String getProtocol() {
        // Joins the four given letters in order; initViews uses the result as the first format
        // argument of the URL.
        return String.format("%s%s%s%s", "h", "t", "t", "p");
    }

    public static ExChangeWVFragment newInstance() {
        return new ExChangeWVFragment();
    }

    public void onDataRefresh() {

    }

    /**
     * Does nothing until initViews has found the WebView. hintText is not null-checked, so the
     * hint view must also exist in the layout.
     */
    private void loadPage() {
        if (webView != null) {
            webView.onResume();

            // Installed before loadUrl so that onPageStarted fires for this very load. Each call
            // installs a new client with its own loadFailed flag.
            webView.setWebViewClient(
                    new WebViewClient() {
                        private boolean loadFailed = false;

                        // 頁面開始載入
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            hintText.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            hintText.setText("資料回補中...");
                            // Cleared at each page start so that an error from an earlier load
                            // does not keep a later, successful page hidden.
                            loadFailed = false;

                            super.onPageStarted(view, url, favicon);
                        }

                        // 頁面載入完成
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            webViewCallback.onPageLoaded(url);
                            // This is still called after a failed load. The flag keeps the WebView
                            // hidden and the error hint showing in that case.
                            if (!loadFailed) {
                                webView.setVisibility(View.VISIBLE);
                                hintText.setVisibility(View.GONE);
                            }
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public void onReceivedError(
                                WebView view,
                                int errorCode,
                                String description,
                                String failingUrl) {
                            hintText.setVisibility(View.VISIBLE);
                            hintText.setText("查無資料！");
                            // Leaves the WebView hidden, since onPageStarted already set it to
                            // GONE, and marks the load so that onPageFinished will not reveal it.
                            loadFailed = true;

                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                            // Defers to the default, which lets the WebView open the link itself
                            // and not hand it to another app.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    });

            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setCallback(webViewCallback);

            // These locals shadow the fields with the same values, so loadUrl and the SensorsData
            // JSHookAop hook get the same view and URL.
            WebView webView = this.webView;
            String url = this.url;
            webView.loadUrl(url);
            JSHookAop.loadUrl(webView, url);
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Fills each %s of the template in order from getProtocol() and the listed pieces; the
        // final piece fills the query value.
        url =
                String.format(
                        "%ss://%slements.m%sn%sy%sli%sk.com.tw/%sB/e%sh%sge.%s?ver=%s",
                        getProtocol(),
                        "pe",
                        "o",
                        "e",
                        "-",
                        "n",
                        "B2",
                        "xc",
                        "an",
                        "aspx",
                        "dark");
        webView = rootView.findViewById(R.id.webView);
        hintText = rootView.findViewById(R.id.hintText);
    }

    @Override
    protected void initChildFragments(
            FragmentManager parentFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // As in the news fragment, the activity is checked last, so it takes the place of a parent
        // that also implements HostCallback.
        if (parent instanceof HostCallback) {
            hostListener = (HostCallback) parent;
        }

        if (context instanceof HostCallback) {
            hostListener = (HostCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostListener = null;
    }

    @Override
    protected void onDataReady() {
        loadPage();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Null-safe because a disconnect can come before initViews. The next onDataReady resumes
        // the view and loads the page again from the start.
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentExchangeWeb;
    }

    public interface HostCallback {
    }
}
