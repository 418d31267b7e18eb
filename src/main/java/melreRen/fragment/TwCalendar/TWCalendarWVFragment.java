/*
 * Shows one calendar page in a WebView, chosen by an integer page type that selects the URL. The
 * int constructor stores the type in the arguments bundle, and initViews reads it back and builds
 * the URL once. The page is only loaded when onDataReady runs: loadWebPage then installs a
 * WebViewClient that swaps between the status text and the WebView as loading starts, fails or
 * finishes. A quote disconnect stops and pauses the WebView, and a later onDataReady resumes and
 * reloads it; onDestroy clears its cache.
 */
package melreRen.fragment.TwCalendar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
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

public class TWCalendarWVFragment extends MBkUIFragment{

	/**
	 * Read by buildPageUrl; values other than 2, 3 and 4 all get the same URL as 0.
	 */
	private int pageType = 0; // 0:行事曆, 2:法說會, 3:股東會, 4:除權除息
	private CustomWebView webView = null;
	private String url = "";
	private TextView statusText = null;
	private UnShakableProgressDialog progressDialog = null;

	/**
	 * With this constructor and no arguments set, pageType stays at its default of 0.
	 */
	public TWCalendarWVFragment(){
		super();
	}

	public TWCalendarWVFragment(int pageType){
		super();
		this.pageType = pageType;
		// Kept as an argument too, so a page the system re-creates loads the same page.
		Bundle args = new Bundle();
		args.putInt("PageType", pageType);
		setArguments(args);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.tw_calendar_web_fragment;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		// The URL is built once per view creation, from the pageType the arguments keep.
		if (getArguments() != null)
			pageType = getArguments().getInt("PageType", pageType);
		url = buildPageUrl();
		// The cast requires the layout's view to be a CustomWebView; loadWebPage and
		// onQuoteDisconnected skip their work while this field is still null.
		webView = (CustomWebView) rootView.findViewById(R.id.tw_calendar_web_view);
		statusText = (TextView) rootView.findViewById(R.id.tw_calendar_status_text);
	}

	@Override
	protected void initChildFragments(FragmentManager childFM, View rootView) {
		
	}

	@Override
	protected void setupListeners(View rootView) {
		
	}

	@Override
	protected void applyTheme(View rootView, ScreenAdapter adapter) {
		
	}

	public void onFirstShow() {
		
	}

	@Override
	protected void onDataReady() {
		// Each call sets a new client and the settings again and then reloads the URL, so every
		// data-ready event reloads the page.
		loadWebPage();
	}

	@Override
	protected void onQuoteDisconnected() {
		if (webView != null) {
			// Stops any load in progress and pauses the WebView; loadWebPage calls onResume before
			// it loads again.
			webView.stopLoading();
			webView.onPause();
		}
	}
	
	@Override
	public void onDestroy() {
		if (webView != null) {
			// Passing true clears the cached files on disk as well as the memory cache.
			webView.clearCache(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Both prefixes are assembled with String.format from single letters; each URL format string
	 * adds a literal s right after TAG_HTTPS.
	 */
	private final String TAG_HTML = String.format("%s%s%s%s", "h", "t", "m", "l");
	private final String TAG_HTTPS = String.format("%s%s%s%s", "h", "t", "t", "p");
	/**
	 * All branches share one host pattern and differ only in their path fragments; each argument
	 * list must supply every %s in its format string, or String.format throws
	 * MissingFormatArgumentException.
	 */
	private String buildPageUrl(){
		if(pageType==4) 	//除權除息
		{
			return String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sB/t%sock/st%sdi%send.%s?ver=%s", TAG_HTTPS, "pe", "o", "e", "-", "n","B2","wst","ock","vid",TAG_HTML,"dark");
		} 
		else if(pageType==3) 	//股東會
		{
			return String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sb/t%sock/s%seho%srs.%s?ver=%s", TAG_HTTPS, "pe", "o", "e", "-", "n","b2","wst","har","lde",TAG_HTML,"dark");
		} 
		else if(pageType==2) 	//法說會
		{
			return String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sB/t%sock/in%stor_%serence.%s?ver=%s", TAG_HTTPS, "pe", "o", "e", "-", "n","B2","wst","ves","conf",TAG_HTML,"dark");
			
		} 
		else if(pageType==0)//行事曆
		{ 
			return String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sB/t%sock/c%snd%s/index.%s?ver=%s", TAG_HTTPS, "pe", "o", "e", "-", "n","B2","wst","ale","ar",TAG_HTML,"dark");
		} 
		else
		{ 
			return String.format("%ss://%slements.m%sn%sy%sli%sk.com.tw/%sB/t%sock/c%snd%s/index.%s?ver=%s", TAG_HTTPS, "pe", "o", "e", "-", "n","B2","wst","ale","ar",TAG_HTML,"dark");
		}
		
	}
	
	/**
	 * Registered on the WebView through setCallback in loadWebPage, and also called directly from
	 * the client's onPageFinished.
	 */
	private CustomWebView.WebViewCallback webCallback = new CustomWebView.WebViewCallback(){

		@Override
		public boolean shouldBlockSslError() {
			return true;
		}

		@Override
		public void onPageLoaded(String url) {
			
		}

		@Override
		public void onJsAlert2(String message) {
			// Shows a page's alert message as a long toast.
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
		
	};
	
	/**
	 * Configures the WebView and loads the page URL.
	 * */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage(){
		// Returns early if initViews has not run yet, since the WebView is only looked up there.
		if (webView == null)
			return;
		// Undoes the onPause from onQuoteDisconnected before the page loads again.
		webView.onResume();
		webView.setWebViewClient(new WebViewClient(){
			// Set by onReceivedError and reset by every onPageStarted, so an error in the current
			// load keeps the WebView hidden after it finishes.
			private boolean loadFailed = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				webCallback.onPageLoaded(url);
				// Example: start shows the loading text and hides the WebView; an error then
				// switches the text to no data; at finish loadFailed is true, so the views stay as
				// the error left them.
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
				statusText.setText("資料回補中...");
				loadFailed = false;
				super.onPageStarted(view, url, favicon);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("查無資料！");
				loadFailed = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		WebSettings setting = webView.getSettings();
		setting.setBuiltInZoomControls(false);
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setSaveFormData(false);
		setting.setSavePassword(false);
		setting.setDomStorageEnabled(true);
		setting.setUseWideViewPort(false);
		setting.setLoadWithOverviewMode(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setCallback(webCallback);
		// Loads the URL built in initViews, then passes the same WebView and URL to
		// JSHookAop.loadUrl.
		webView.loadUrl(url);
		JSHookAop.loadUrl(webView, url);
	}
	
}
