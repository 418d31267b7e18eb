/*
 * Shows one quote web page inside a fragment and picks its URL from the page number stored in the
 * fragment's arguments. onAttach copies that number into pageIndex, and initViews turns it into
 * url and finds the web view and status text. onDataReady then configures the web view and loads
 * the URL. While a page loads, the status text takes the web view's place, and a load error leaves
 * the error text showing. onQuoteDisconnected stops and pauses the web view, and the next
 * onDataReady resumes it and loads the URL again.
 */
package melreRen.fragment.quote;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class GlobalQuoteWebViewAllFragment extends MBkUIFragment {

//================================================================================
// Members
//================================================================================
	private int pageIndex                 = 0;
	/**
	 * Filled in initViews from pageIndex, which onAttach sets from the PageNo argument; stays
	 * empty until then.
	 */
	private String url                    = "";
	private CustomWebView webView    = null;
	private TextView statusText           = null;
	/**
	 * Hooks that the custom web view calls; onPageLoaded is also called from the WebViewClient's
	 * onPageFinished below.
	 */
	private final CustomWebView.WebViewCallback webCallback = new CustomWebView.WebViewCallback() {

		@Override
		public void onPageLoaded(final String url) { }

		@Override
		public void onJsAlert2(final String message) {

			// The alert can arrive after the fragment has left its activity, and then no toast is
			// shown.
			if ( null == GlobalQuoteWebViewAllFragment.this.getActivity() )
				return;
			Toast.makeText(
					GlobalQuoteWebViewAllFragment.this.getActivity(),
					message,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public boolean shouldBlockSslError() {

			return true;
		}
	};


//================================================================================
// Factory
//================================================================================
	static public GlobalQuoteWebViewAllFragment newInstance(final int pageNo) {

		final GlobalQuoteWebViewAllFragment fragment = new GlobalQuoteWebViewAllFragment();

		final Bundle args = new Bundle();
		args.putInt("PageNo", pageNo);

		fragment.setArguments(args);
		return fragment;
	}


//================================================================================
// Configuration Helpers
//================================================================================
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		// webView is only set in initViews, so a call made before the views exist does nothing.
		if ( null == webView ) return; // 異常情況

		// Undoes the onPause from onQuoteDisconnected, so after a reconnect the view runs again
		// before the reload.
		webView.onResume();
		// A new client is installed on each call, so loadFailed starts false every time the page
		// is loaded again.
		webView.setWebViewClient(new WebViewClient() {

			// Set by an error and cleared at each page start. WebView still calls onPageFinished
			// after an error, and this flag keeps the web view hidden so the error text stays on
			// screen.
			private boolean loadFailed = false;

			@Override
			public void onPageFinished(final WebView view, final String url) {

				webCallback.onPageLoaded(url);

				if ( !loadFailed ) {
					// hide loading icon
					webView.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

				// show loading icon
				loadFailed = false;
				// INVISIBLE rather than GONE, so the web view keeps its layout space while the
				// loading text shows.
				statusText.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				statusText.setText("資料回補中...");

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {

				// show message
				loadFailed = true;
				// The web view is left as it is here, so it stays invisible from onPageStarted and
				// only the error text is seen.
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("查無資料！");
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				return super.shouldOverrideUrlLoading(view, url);
			}
		});


		final WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);           // 不使用內建縮放控制
		settings.setJavaScriptEnabled(true);              // 是否可執行 JavaScript
		settings.setJavaScriptCanOpenWindowsAutomatically(true);  // JavaScript 可自由彈出Window
		settings.setPluginState(WebSettings.PluginState.ON);          // flash 動畫外掛
		settings.setSaveFormData(false);           // 不存取表單資料
		settings.setSavePassword(false);           // 不存取密碼資料
		settings.setDomStorageEnabled(true);              // 啟用 DOM storage
		settings.setUseWideViewPort(false);              // 不使用 wide viewport
		settings.setLoadWithOverviewMode(true);           // 縮小內容以符合螢幕寬度
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);  // 預設快取模式

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);              // 提高渲染優先權

		webView.setVerticalScrollBarEnabled(false);   // 無直向捲軸
		webView.setHorizontalScrollBarEnabled(false); // 無橫向捲軸

		// The callback is attached before loading starts.
		webView.setCallback(this.webCallback);
		webView.loadUrl(url);
		JSHookAop.loadUrl(webView, url);
	}


//================================================================================
// Overrides
//================================================================================
	@Override
	public void onDataReset() { }


	@Override
	protected void onDataReady() {

		// Each data-ready event installs a fresh client and settings and reloads the page from the
		// start.
		setupWebView();
	}


	@Override
	protected void onQuoteDisconnected() {

		if ( null != webView ) {

			// Any load in progress is stopped before the view is paused; setupWebView resumes it
			// later.
			webView.stopLoading();
			webView.onPause();
		}
	}


	@Override
	protected int getLayoutId() {

		return R.layout.globalQuoteWebViewAll;
	}


	@Override
	protected void initViews(final LayoutInflater inflater, final View rootView) {

		// Depends on onAttach having already set pageIndex; without arguments the default 0
		// selects the first page.
		this.url = QuoteUrls.getUrl(pageIndex);

		this.webView = (CustomWebView) rootView.findViewById(R.id.webView);
		this.statusText = (TextView) rootView.findViewById(R.id.statusText);
	}


	@Override
	protected void initChildFragments(final FragmentManager childFragMan, final View rootView) {

	}


	@Override
	protected void setupListeners(final View rootView) {

	}


	@Override
	protected void applyTheme(final View rootView, final ScreenAdapter adapter) {

	}


//================================================================================
// 叫用此物件的 Fragment API
//================================================================================
	public int getPageNo() {

		// A fragment built without newInstance has no arguments and falls back to page 0, as does
		// a bundle without PageNo.
		final Bundle args = getArguments();
		if ( null == args )
			return 0; // default value
		else
			return args.getInt("PageNo", 0);
	}


//================================================================================
// Implementation of Fragment
//================================================================================
	@Override
	public void onAttach(final Context context) {

		super.onAttach(context);

		// Read here so that pageIndex is already set when initViews builds the URL.
		pageIndex = getPageNo();
	}


	@Override
	public void onDestroy() {

		// clearCache(true) also deletes the cache files on disk, not only the in-memory cache.
		if ( null != webView )
			webView.clearCache(true);

		super.onDestroy();
	}

}
