/*
 * Shows a symbol analysis page in a zoomable web view, with a close button and a menu item that
 * adds the symbol to a portfolio. onInitialize drives setup: it reads the symbol and group from
 * the launching intent, resolves the home URL, binds the views and loads the page, then creates an
 * orientation listener that onResume enables and onPause disables. The menu is captured in
 * onPrepareOptionsMenu so that its quote entries can be hidden each time it is shown. serviceId,
 * symbolId, symbolName and portfolioGroupIndex are shared state that the add-to-portfolio dialog
 * reads later.
 */
package wellaBex.activity.WebView.Analysis;

import wellaBex.activity.WebView.WebViewActivity;
import wellaBex.ui.dialog.AddStockDialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.ui.component.CustomWebView;

import app.AppSettings;

public class SBAnalysisWebActivity extends WebViewActivity {
    /**
     * Created in onInitialize, so onResume and onPause depend on that having run first; otherwise
     * they would call enable or disable on null.
     */
    private OrientationListener orientationListener = null;

    private Boolean isActive    = true;
    private Boolean isResumed   = true;

    private CustomWebView webView       = null;
    private ImageView     closeButton   = null;
    private Menu          optionsMenu   = null;

    /**
     * Filled by readIntentExtras. symbolId stays null when the intent has no extras, and in that
     * case the add-to-portfolio action opens nothing.
     */
    private byte	 serviceId     	   = 0;
    private String	 symbolId 		   = null;		// parse Intent
    private String 	 symbolName      = null;
	private int 	 portfolioGroupIndex = 0;

    /**
     * Passed to the web view in setupWebView. Page-load events are ignored, and JavaScript alerts
     * are shown as long toasts.
     */
    private CustomWebView.WebViewCallback webViewCallback = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String URL) {

        }

        @Override
        public void onJsAlert2(String Message) {
            Toast.makeText(SBAnalysisWebActivity.this, Message, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            // The SSL-error decision follows the dev-mode setting from AppSettings, not anything
            // about the page.
            return AppSettings.getInstance2(SBAnalysisWebActivity.this).isDevMode();
        }
    };

	/**
	 * Compares display pixels rather than the configuration, so a square screen counts as not
	 * portrait.
	 */
	private boolean isPortrait() {
		final DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		return mDisplayMetrics.heightPixels > mDisplayMetrics.widthPixels;
	}
	
    class OrientationListener extends OrientationEventListener
    {
        public OrientationListener(Context context) {
            super(context);
        }

        /**
         * The sensor angle is ignored. Each change re-reads the display shape and passes 0 when
         * the screen is taller than wide, and 8 otherwise.
         */
        @Override
        public void onOrientationChanged(int iOrientation)
        {
		
			if( true == isPortrait() ) {
				SBAnalysisWebActivity.this.setOrientation( 0 );
			}
			else{
				SBAnalysisWebActivity.this.setOrientation( 8 );
			}
        }

    }

    private void hideQuoteMenuItems() {
        // The menu is only known after onPrepareOptionsMenu, so a call made before then does
        // nothing.
        if ( null == optionsMenu  ) return;
        optionsMenu.findItem(R.id.menu_GridQuote).setVisible(false);
        optionsMenu.findItem(R.id.menu_GridDoubleQuote).setVisible(false);
        optionsMenu.findItem(R.id.menu_MetroQuote).setVisible(false);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if ( null == extras ) return;

        // Missing keys fall back to Bundle defaults, which are 0 for the byte and the int and null
        // for the strings.
        serviceId 	          = extras.getByte("KEY_by_ServiceID");
        symbolId   		      = extras.getString("KEY_str_SymbolID");
        symbolName = extras.getString("KEY_str_SymbolName");
		portfolioGroupIndex   = extras.getInt("KEY_int_iPortfolioGroupIndex");
    }

    private void setupData() {
        // homeUrl must be set before setupWebView loads it. initViews must also bind webView
        // first, or setupWebView returns early.
        homeUrl = resolveKey("網址");
        currentUrl = "";

        initViews();
        setupWebView();
    }

    /***********************************************************
     * Override
     ***********************************************************/
    @Override
    protected void onBindLayout(ScreenAdapter screenAdapter) {
        super.onBindLayout(screenAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mbkapp_menu_activity_category_quote, menu);
        return true;
    }

    /***********************************************************
     * UI Events
     ***********************************************************/
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean r;

        if ( R.id.menu_AddPortfolio == item.getItemId() ) {
            // Without a symbol the item is still reported as handled (r is true), but no dialog
            // opens.
            if( symbolId != null )
            {
                final AddStockDialog addStockDialog = new AddStockDialog(SBAnalysisWebActivity.this,
                        serviceId, symbolId, symbolName, new AddStockDialog.ActionListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

				// A missing extra gives index 0, which passes this check. Only a negative value
				// such as -1 leaves the dialog on its own default group.
				if( portfolioGroupIndex >= 0 ) {
					addStockDialog.setIndex( portfolioGroupIndex );
				}
                addStockDialog.show();
            }
            r = true;
        }
        else  {
            r = super.onOptionsItemSelected(item);
        }
        // Tracking runs for every item, whether this method handles it or the superclass does.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return r;
    }

    /***********************************************************
     * Implements
     ***********************************************************/
    @Override
    protected void onPause()
    {
        super.onPause();
        orientationListener.disable();

        isResumed = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept so that hideQuoteMenuItems can reach the inflated items. Hiding runs on every
        // preparation because the shared menu resource includes those entries.
        optionsMenu = menu;

        hideQuoteMenuItems();

        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        isResumed = true;

        orientationListener.enable();
    }

    @Override
    protected void onInitialize() {
        // Order matters here: the extras and the URL come before view setup, and the orientation
        // listener is created last.
        setEnterPoint(resolveKey("Enter_Point"));

        readIntentExtras();
        setupData();

        orientationListener = new OrientationListener(this);

    }

    @Override
    protected void initViews() {
        webView = (CustomWebView) findViewById(R.id.wv1);

        closeButton = (ImageView) findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void setupWebView() {
        if ( null == webView ) return;

        // The page loads fitted to the screen in overview mode, with zoom controls on and scroll
        // bars hidden.
        webView.onResume();
        webView.setupWebView();

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.onUrlChanged(currentUrl);

        webView.setCallback(webViewCallback);

        webView.setBackgroundColor(getResources().getColor(R.color.mbkui_color_Black));

        webView.loadUrl(homeUrl);
        // The analytics hook gets the same URL right after the real load call.
        JSHookAop.loadUrl(webView, homeUrl);
    }
}
