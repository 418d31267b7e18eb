/*
 * Shows one news web page chosen by a display type stored in the arguments. When the base class
 * reports data ready, it builds the URL from that type, sets up the web view, loads the page and
 * resumes the view. A disconnect stops loading and pauses the view. While a page loads, a status
 * text takes the web view's place, and the view comes back once loading finishes without an error.
 * A finished page whose URL contains a PDF or DOCX extension is also sent out in a viewer intent.
 */
package melreRen.fragment.News;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

public class SBWebViewNewsFragment extends MBkUIFragment
{
    private CustomWebView				webView 		 = null;
    private ImageView               placeholderImage = null;
    private TextView                statusText       = null;
    /**
     * Empty until onDataReady builds it from the display type.
     */
    private String 					url 			 = "";
    private ScreenAdapter			screenAdapter 	 = null;

    /**
     * Reads the type stored by newInstance; 0 if that key is absent.
     */
    private int getDisplayType()
    {
        Bundle bundlePayload = getArguments();
        return bundlePayload.getInt("DisplayType", 0);
    }

    /**
     * Keeps the type in the arguments so it survives recreation.
     */
    public static SBWebViewNewsFragment newInstance(int nType)
    {
        SBWebViewNewsFragment fragment = new SBWebViewNewsFragment();

        Bundle bundlePayload = new Bundle();
        bundlePayload.putInt("DisplayType", nType);
        fragment.setArguments(bundlePayload);
        return fragment;
    }

    @Override
    public void onPageRefresh()
    {

    }

    /**
     * Rebuilds the URL and the web view setup each time data becomes ready, then resumes a view
     * that onQuoteDisconnected may have paused.
     */
    @Override
    protected void onDataReady()
    {
        int nType = getDisplayType();
        url = NewsUrlBuilder.buildUrl(nType);
        setupWebView();
        webView.onResume();
    }

    /**
     * Halts any load in progress and pauses the view; skipped before initViews has found the view.
     */
    @Override
    protected void onQuoteDisconnected()
    {
        if(webView!= null){
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.webViewNews;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        webView = (CustomWebView)rootView.findViewById(R.id.newsWebView);
        statusText = (TextView)rootView.findViewById(R.id.newsStatusText);

        placeholderImage = (ImageView) rootView.findViewById(R.id.newsPlaceholderImage);
        placeholderImage.setVisibility(View.GONE);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView)
    {

    }

    @Override
    protected void setupListeners(View rootView)
    {

    }

    /**
     * Alert messages are shown as long toasts; onPageLoaded is called from onPageFinished below
     * and does nothing.
     */
    private CustomWebView.WebViewCallback webViewListener = new CustomWebView.WebViewCallback()
    {
        @Override
        public void onPageLoaded(String url)
        {

        }

        @Override
        public boolean shouldBlockSslError()
        {
            return true;
        }

        @Override
        public void onJsAlert2(String message)
        {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Clears the web cache, disk files included, before the base teardown.
     */
    @Override
    public void onDestroy()
    {
        if(webView!= null){
            webView.clearCache(true);
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        if (webView != null)
        {
            webView.setWebViewClient(new WebViewClient()
            {
                // Reset when each page starts and set by onReceivedError. onPageFinished uses it
                // to decide whether to show the web view again.
                private boolean loadFailed = false;

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    webViewListener.onPageLoaded(url);
                    if (!loadFailed)
                    {
                        webView.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                    // indexOf greater than 0 matches the extension anywhere after the first
                    // character, including inside a query string, so a URL ending in "report.pdf"
                    // qualifies. That URL is wrapped in an online viewer address and opened as an
                    // HTML page.
                    if (url.indexOf(".pdf") > 0 || url.indexOf(".docx") > 0)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + url), "text/html");
                        startActivity(intent);
                    }
                }

                // Hides the web view behind the loading message and clears any earlier failure, so
                // each load starts over.
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    statusText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    statusText.setText("資料回補中...");
                    loadFailed = false;
                    super.onPageStarted(view, url, favicon);

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    // Shows the status text on error. The web view stays hidden until the
                    // next load starts.
                    loadFailed = true;
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("查無資料！");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            // Built-in zoom is off and JavaScript, pop-up windows and DOM storage are on. Form
            // data and passwords are not saved, and the page uses the default cache mode.
            WebSettings websettings = webView.getSettings();
            websettings.setBuiltInZoomControls(false);
            websettings.setJavaScriptEnabled(true);
            websettings.setJavaScriptCanOpenWindowsAutomatically(true);
            websettings.setPluginState(WebSettings.PluginState.ON);
            websettings.setSaveFormData(false);
            websettings.setSavePassword(false);
            websettings.setDomStorageEnabled(true);
            websettings.setUseWideViewPort(false);
            websettings.setLoadWithOverviewMode(true);
            websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.BLACK);

        // Renders with a software layer on a black background without scroll bars, then loads the
        // URL and passes the same view and URL to the analytics library's loadUrl hook.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
    {

    }
}
