/*
 * A fragment that shows one fixed web page in a CustomWebView. initViews builds the address and
 * looks up the view, and onDataReady calls setupWebView. setupWebView sets the page client, the
 * settings and the alert handler, then loads the page and lets the back key walk the page history.
 * onQuoteDisconnected stops loading and pauses the view. The webView and url fields are shared by
 * these steps, and setupWebView does nothing until initViews has filled in webView.
 */
package wellaBex.activity.InvestmentVideoChannel;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

public class InvestmentChannelWVFragment extends MBkUIFragment {
    /**
     * Null until initViews finds it in the layout, so every method that uses it checks for null
     * first.
     */
    private CustomWebView webView = null;
    /**
     * Empty until initUrl runs; setupWebView reads it through getUrl when it loads the page.
     */
    private String url = "";

    private String getUrl() {
        return url;
    }

    private void setupWebView(){
        // Before initViews has run there is no view to set up, so the whole setup is skipped.
        if(webView != null){
            // Resumes a view that onQuoteDisconnected may have paused, because this method is also
            // the path that starts loading again.
            webView.onResume();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(
                        WebView webView, String url) {
                    // The default returns false, so links keep loading inside this WebView and are
                    // not passed to another app.
                    return super.shouldOverrideUrlLoading(webView, url);
                }
                // Errors are ignored, so only onPageStarted and onPageFinished change whether the
                // view is visible.
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // This uses the field rather than the view parameter, which works because this
                    // client is only set on that one WebView.
                    webView.setVisibility(View.VISIBLE);//防止頁面讀到一半都是空白不會有問題

                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    // The view is hidden while a page loads and shown again by onPageFinished, so
                    // a half-drawn page is never seen.
                    webView.setVisibility(View.GONE);//加載時藏起來

                    super.onPageStarted(view, url, favicon);
                }
            });

            //WebView 基本設定
            WebSettings webViewSetting = webView.getSettings();
            webViewSetting.setBuiltInZoomControls(false);
            webViewSetting.setJavaScriptEnabled(true);
            webViewSetting.setDomStorageEnabled(true);
            webViewSetting.setJavaScriptCanOpenWindowsAutomatically(true);

            webViewSetting.setPluginState(WebSettings.PluginState.ON);
            webViewSetting.setSaveFormData(false);
            webViewSetting.setSavePassword(false);

            webViewSetting.setDomStorageEnabled(true);
            webViewSetting.setUseWideViewPort(false); //按照目前HTML顯示爲大字體, 所以還是不要自動縮放頁面
            webViewSetting.setLoadWithOverviewMode(true);
            webViewSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            webViewSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            webView.setWebChromeClient(chromeClient);

            // The same address is given to the analytics SDK's JS hook right after the real load.
            webView.loadUrl(getUrl());
            JSHookAop.loadUrl(webView,getUrl());


            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The key is consumed only on key-down of BACK when there is page history;
                    // otherwise false lets the host handle back as usual.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_BACK)
                            && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public InvestmentChannelWVFragment(){
    }

    public static InvestmentChannelWVFragment newInstance(){
        return new InvestmentChannelWVFragment();
    }

    private void initUrl(){
        // The address is built by putting four literal pieces into the format string.
        url = String.format("https://www.youtube.com/channel/%sCIq8%si04Ddn%s2qkEIJ%s","U","cv","GA","ccA");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_investment_channel;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        initUrl();
        webView = (CustomWebView) rootView.findViewById(R.id.wv1);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {
    }

    @Override
    protected void setupListeners(View rootView) {
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdaper) {

    }

    @Override
    public void onPageRefresh() {

    }

    @Override
    protected void onDataReady() {
        // The web view is set up only when the base class reports that data is ready, not when the
        // views are created.
        setupWebView();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Stops any page still loading and pauses the view; setupWebView resumes it later.
        if(webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
    }

    // Swallows JavaScript alerts from the page
    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // confirm() ends the page's blocked alert call, and returning true tells the WebView
            // the alert is handled, so no dialog appears.
            result.confirm();
            return true;
        }
    };

}
