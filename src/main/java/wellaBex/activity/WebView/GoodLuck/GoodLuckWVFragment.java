/*
 * Hosts a fortune page in a web view whose URL carries a daily hash token, and turns any
 * JavaScript alert from the page into a purchase prompt. The URL is rebuilt in initViews and again
 * in each onResume before the superclass runs, so the token follows the current date. onDataReady
 * then configures and loads the view. The view is hidden while a page loads and shown when it
 * finishes, and onQuoteDisconnected stops and pauses it. Tapping the free option in the prompt
 * opens PurchaseActivity.
 */
package wellaBex.activity.WebView.GoodLuck;

import wellaBex.activity.InAppPurchase.PurchaseActivity;
import wellaBex.ui.dialog.GoodLuckDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import app.crypto.CryptoUtils;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

import app.AnalyticsTracker;
import app.AppSettings;

public class GoodLuckWVFragment extends MBkUIFragment {
    private CustomWebView        webView           = null;
    private String               url               = "";
    private GoodLuckDialog       purchaseDialog    = null;
    /**
     * Launches PurchaseActivity with the entry-point extra set to 1.
     */
    private GoodLuckDialog.FreeListener purchaseDialogListener = new GoodLuckDialog.FreeListener() {
        @Override
        public void onFreeClicked() {
            final Intent intent = new Intent( getActivity(), PurchaseActivity.class );
            intent.putExtra( "啟始進入點", 1 );
            getActivity().startActivity( intent );
        }
    };
    /**
     * Every alert opens the purchase dialog instead of showing its message. Confirming the result
     * lets the page script continue, and the visit is tracked with the purchase state of the same
     * product key.
     */
    private WebChromeClient     webChromeClient     = new WebChromeClient() {
        @Override
        public boolean onJsAlert ( WebView view, String url, String message, final JsResult result )
        {
            purchaseDialog = new GoodLuckDialog( getContext(), purchaseDialogListener );
            purchaseDialog.show();

            result.confirm();

            AnalyticsTracker.trackVisitSubscriptionArea(
                    "SideMenu",
                    getString(R.string.mbkapp_string_view_main_menu_good_luck),
                    AppSettings.getInstance2(getContext()).isPurchased("算你好運")
            );
            return true;
        }
    };

    /**
     * Subscribers who have not bought the product get an empty token. Everyone else gets an MD5
     * hex of the device-local date as yyyyMMdd (eight digits) wrapped in fixed text, lowercased,
     * so the token changes once per local day.
     */
    private String generateToken() {
        String strHashToken = "";

        if( AppSettings.getInstance2(getContext()).isSubscribed() && !AppSettings.getInstance2(getContext()).isPurchased("算你好運") ) {
        }
        else{
            final Date             NowDate = new Date();
            final SimpleDateFormat format = new SimpleDateFormat( "yyyyMMdd" );
            final String strDate = String.format( "SALT_PREFIX%sSALT_SUFFIX", format.format( NowDate ) );
            strHashToken = CryptoUtils.md5Hex( strDate ).toLowerCase();
        }
        return strHashToken;
    }

    private String getUrl() {
        return url;
    }

    private void setupWebView() {
        if (null == webView) return;

        webView.onResume();

        // Hiding the view on page start and showing it on finish keeps partly drawn pages off
        // screen. Load errors are ignored here.
        webView.setWebViewClient( new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // return true if want to break your url.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.GONE);
            }

        });
        // JavaScript and DOM storage are turned on for the page, and alerts are routed to
        // webChromeClient, which is set below.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setVerticalScrollBarEnabled( false );
        webView.setHorizontalScrollBarEnabled( false );
        webView.setWebChromeClient( webChromeClient );
        // getUrl returns whatever the last buildUrl produced, so this load depends on initViews
        // having run.
        webView.loadUrl( getUrl() );

        JSHookAop.loadUrl(webView, getUrl());
    }

    public static GoodLuckWVFragment newInstance() {
        return new GoodLuckWVFragment();
    }

    private void buildUrl() {
        // The hex token needs no escaping in the query. When the token is empty, the parameter is
        // left with no value.
        url = String.format("http://goodluck.example/iwow/ZHOUYI/UAT/?iWOW=%s", generateToken());

    }

    public void onFirstLoad() {

    }

    @Override
    protected void onDataReady() {
        setupWebView();
    }

    @Override
    protected void onQuoteDisconnected() {
        // Stopping and pausing halts loading and scripts. Within this class, only a later
        // setupWebView calls onResume on the view again.
        if (null == webView) return;

        webView.stopLoading();
        webView.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_good_luck;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        buildUrl();
        
        webView = (CustomWebView) rootView.findViewById( R.id.wv1);
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {

    }

    @Override
    public void onResume() {
        // Rebuilt before super.onResume so the URL carries the current date's token before the
        // superclass resume logic runs.
        buildUrl();
        super.onResume();

    }
}
