/*
 * Shows one page in a zoomable web view, with its title, an optional banner ad and a black or
 * white background all taken from the launching intent's extras. Setup runs in one chain:
 * initViews, then loadEntryPoint, then initialize, then initPageViews, then setupWebView, so the
 * view lookups happen before the web view is configured and loaded. A page's request for a new
 * window gets a detached WebView whose navigations are passed to an external viewer. A file
 * chooser request is parked in filePathCallback until onActivityResult with request code 100
 * delivers the picked files.
 */
package wellaBex.activity.WebView.PrivacyWeb;

import wellaBex.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.ui.component.CustomWebView;

import com.google.android.gms.ads.AdListener;

import app.AppSettings;

public class SupportZoomAndViewportWebActivity extends BaseActivity
{
    /**
     * Filled from the "網址" extra in initialize; an absent extra leaves it as an empty string.
     */
    protected String url = "";
    protected String baseUrl = "";
    private CustomWebView webView = null;
    private ImageView closeButton = null;
    private AdView adView;

    /**
     * The single pending file-chooser callback: set in onShowFileChooser, answered and cleared in
     * onActivityResult, and reset to null when a chooser cannot be opened.
     */
    public ValueCallback<Uri[]> filePathCallback;

    private ProgressDialog progressDialog = null;



    /**
     * Must run before setupWebView, which does nothing at all unless webView was found here.
     */
    private void initPageViews() {

        this.webView = (CustomWebView) findViewById(R.id.wv1);

        closeButton = (ImageView) findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        adView = (AdView) findViewById(R.id.publisherAdView);

        // The ad is requested only when the boolean extra is true; with no extras or no such key,
        // getBooleanExtra yields false and the banner is never loaded.
        if(getBooleanExtra("isShowAdsBanner")){
            adView.setAdListener(adListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupWebView() {
        if (this.webView != null) {
            this.webView.onResume();
            this.webView.setupWebView();
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            // baseUrl is always empty at this point because initialize resets it just before this
            // call.
            this.webView.onUrlChanged(this.baseUrl);
            this.webView.setCallback(this.webViewCallback);
            this.webView.setBackgroundColor(getResources().getColor(R.color.mbkui_color_Black));
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setAllowContentAccess(true);
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setSupportMultipleWindows(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // A wide viewport plus built-in zoom with the on-screen controls hidden leaves pinch
            // gestures as the only way to zoom.
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            this.webView.getSettings().setDisplayZoomControls(false);

            WebView view = this.webView;
            // All settings above are applied before this load, so they already hold for the first
            // page.
            view.loadUrl(this.url);
            JSHookAop.loadUrl(view,  this.url);
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    // The new WebView is never added to the layout. The transport hands it back to
                    // the requesting page, returning true reports the window as created, and its
                    // client forwards each URL it is asked to load.
                    WebView newWebView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    // Pages opened in a new window are handed to an external viewer
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // A null or empty URL returns false, so the detached WebView handles
                            // that load itself.
                            if (url != null && !url.isEmpty()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // With component and selector cleared, the intent is resolved only
                                // by its action, category and data.
                                intent.setComponent(null);
                                intent.setSelector(null);
                                try {
                                    view.getContext().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // When no app can open the link, the URL is shown in a toast
                                    // instead.
                                    Toast.makeText(SupportZoomAndViewportWebActivity.this, url, Toast.LENGTH_LONG).show();
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // An earlier chooser that is still pending is answered with null before the
                    // new callback replaces it, so the page is not left waiting on it.
                    if (null != SupportZoomAndViewportWebActivity.this.filePathCallback) {
                        SupportZoomAndViewportWebActivity.this.filePathCallback.onReceiveValue(null);
                        SupportZoomAndViewportWebActivity.this.filePathCallback = null;
                    }
                    SupportZoomAndViewportWebActivity.this.filePathCallback = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException e) {
                        // The callback is dropped and false is returned, so WebView does not treat
                        // the request as handled.
                        SupportZoomAndViewportWebActivity.this.filePathCallback = null;
                        Toast.makeText(SupportZoomAndViewportWebActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    return true;
                }
            });

            // Only the system-license entry point gets a white background; all others keep the
            // black one set above.
            if (TextUtils.equals(getString(R.string.mbkapp_string_view_main_menu_SystemLicense), getStringExtra("Enter_Point")))
            {
                webView.setBackgroundColor(getResources().getColor(R.color.mbkui_color_White));
            }
        }
    }

    /**
     * Created when the activity object is built, so it is already non-null when setupWebView
     * passes it to the web view.
     */
    private CustomWebView.WebViewCallback webViewCallback = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(final String url) {

        }

        @Override
        public void onJsAlert2(String message) {
            Toast.makeText(SupportZoomAndViewportWebActivity.this, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            // The SSL-error decision is the app's dev-mode flag, handed back to CustomWebView.
            return AppSettings.getInstance2(SupportZoomAndViewportWebActivity.this).isDevMode();
        }
    };

    private AdListener adListener = new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();
        }
    };

    private void initialize()
    {
        this.url = getStringExtra("網址");
        this.baseUrl = "";

        initPageViews();

        setupWebView();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_privacy_web;
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadEntryPoint();
    }

    @Override
    protected void setupContent(FragmentManager paramFragmentManager) {

    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    protected void onPostCreate() {
        // Stops loading and pauses the web view; onResume later calls webView.onResume again.
        if (this.webView != null)
        {
            this.webView.stopLoading();
            this.webView.onPause();
        }
    }
    @Override
    protected void bindListeners() {

    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter) {
        super.setupStatusBar(screenAdapter);
    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        return false;
    }

    @Override
    protected void onSymbolsReady() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results arriving with no chooser pending, are
        // ignored.
        if (requestCode != 100 || this.filePathCallback == null) {
            return;
        }
        // parseResult turns the result code and data into the Uri array; for a cancelled pick this
        // may be null.
        this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        // Cleared so that the next chooser request does not see a stale pending callback.
        this.filePathCallback = null;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history and closes the activity only when no earlier
        // page exists.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    /**
     * Returns false both when the intent has no extras and when the key is absent.
     */
    protected boolean getBooleanExtra(String key) {
        boolean flag = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return flag;
        }
        flag = bundle.getBoolean(key, false);

        return flag;
    }

    /**
     * The title comes from the entry-point extra, and the same extra later picks the background
     * colour in setupWebView.
     */
    protected void loadEntryPoint()
    {
        String str = getStringExtra("Enter_Point");
        setTitleText(str);

        initialize();
    }

    /**
     * Never returns null: missing extras or a missing key give an empty string, so callers such as
     * TextUtils.equals compare against an empty string.
     */
    protected String getStringExtra(String key) {
        String str = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return str;
        }
        str = bundle.getString(key);

        return (str != null) ? str : "";
    }
}
