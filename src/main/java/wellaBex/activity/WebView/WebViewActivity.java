/*
 * Loads one address into a CustomWebView, tracks the last loaded address in currentUrl through the
 * web view's callback, and passes back presses and pause/resume on to the web view. setupWebView
 * does nothing unless initViews has already found the web view, so the page loads only when
 * initViews runs before setupContent calls onInitialize.
 */
package wellaBex.activity.WebView;

import wellaBex.activity.BaseActivity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import app.AppSettings;
import layout.ScreenAdapter;
import melreRen.ui.component.CustomWebView;

/**
 * In-app browser for one page. The caller passes the title under "Enter_Point", the address under
 * "網址" and, optionally, "isShowAdsBanner" to load the banner under the page. Subclasses
 * (SBAnalysisWebActivity) replace initViews/setupWebView and read the same keys through resolveKey.
 */
public class WebViewActivity extends BaseActivity
{
    /**
     * homeUrl is the address taken from the intent; currentUrl follows the last page that finished
     * loading.
     */
    protected String homeUrl = "";
    protected String currentUrl = "";

    private CustomWebView webView = null;
    private ImageView closeButton = null;

    private CustomWebView.WebViewCallback webViewCallback = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String url) {
            // Updated on each finished load, so currentUrl follows navigation inside the page.
            currentUrl = url;
        }

        @Override
        public void onJsAlert2(String message) {
            // JavaScript alerts appear as long toasts instead of dialogs.
            Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            return AppSettings.getInstance2(WebViewActivity.this).isDevMode();
        }
    };

    /** The extra under key, or "" when there are no extras or no such string. */
    protected String resolveKey(String key)
    {
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return "";
        String value = extras.getString(key);
        return (value != null) ? value : "";
    }

    protected void setEnterPoint(String title)
    {
        setTitleText(title);
    }

    /** Takes an ActivityInfo.SCREEN_ORIENTATION_* value. */
    protected void setOrientation(int orientation)
    {
        setRequestedOrientation(orientation);
    }

    /**
     * Empty hook for subclasses to adjust the layout; setupStatusBar calls it after the base
     * status bar setup.
     */
    protected void onBindLayout(ScreenAdapter screenAdapter)
    {
    }

    /** Reads the intent and loads the page; runs once the views exist. */
    protected void onInitialize()
    {
        // The title is set first so that a subclass setting its own title after super, as
        // CMEWebViewActivity does, replaces it.
        setEnterPoint(resolveKey("Enter_Point"));
        homeUrl = resolveKey("網址");
        // currentUrl is cleared so that setupWebView hands onUrlChanged "" for the fresh page
        // instead of an older address.
        currentUrl = "";
        setupWebView();

        Bundle extras = getIntent().getExtras();
        // The banner loads only when the flag is true; without extras or the key, the ad view
        // stays as the layout left it.
        if (extras != null && extras.getBoolean("isShowAdsBanner", false))
        {
            AdView adView = (AdView) findViewById(R.id.publisherAdView);
            if (adView != null)
            {
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    protected void setupWebView()
    {
        // Returns before any loading when initViews found no R.id.wv1, so homeUrl is then never
        // requested.
        if (null == webView) return;

        webView.onResume();
        webView.setupWebView();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.onUrlChanged(currentUrl);
        // The callback is attached before loadUrl so that the first page's load reaches
        // onPageLoaded.
        webView.setCallback(webViewCallback);
        webView.getSettings().setDomStorageEnabled(true);

        webView.loadUrl(homeUrl);
        // The same address is also handed to the analytics library's JSHookAop.
        JSHookAop.loadUrl(webView, homeUrl);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.mbkapp_layout_activity_web_view;
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        webView = (CustomWebView) findViewById(R.id.wv1);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        // The close view is optional in the layout; without it only back leaves the screen.
        if (closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    finish();
                    // finish only schedules the close, so the analytics click report after it
                    // still runs.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    protected void setupContent(FragmentManager fm)
    {
        onInitialize();
    }

    @Override
    protected void bindListeners()
    {
    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenAdapter)
    {
        super.setupStatusBar(screenAdapter);
        // onBindLayout runs after the base setup, so subclass changes are applied on top of it.
        onBindLayout(screenAdapter);
    }

    @Override
    public void onBackPressed()
    {
        // Back first walks the page history and leaves the activity only when none is left.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Passes the pause on so the page's processing stops while hidden; the null check covers a
        // layout without the web view.
        if (webView != null)
            webView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected boolean handleCustomMessage(Message msg)
    {
        // Returns false for every message, so this screen handles none.
        return false;
    }

    /**
     * These lifecycle and data events need no action in the plain browser.
     */
    @Override
    protected void onPostCreate()
    {
    }

    @Override
    protected void onAppClosing()
    {
    }

    @Override
    protected void onControllerReset()
    {
    }

    @Override
    protected void onRefreshRequested()
    {
    }

    @Override
    protected void onSymbolsReady()
    {
    }
}
