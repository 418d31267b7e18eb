/*
 * Shows a web page, loaded from AccountFormatter.getCorporationAmountUrl, in a CustomWebView next
 * to a "more" image that asks a listener to open tab 518. The listener is found in onAttach.
 * onDataReady resumes, configures and loads the web view, and onQuoteDisconnected stops and pauses
 * it, so the two act as a start/stop pair. The web view stays hidden while a page loads and
 * reappears when loading finishes. JavaScript alerts are confirmed without showing a dialog.
 */
package wellaBex.activity.Main.HomePage;

import stockapi.AccountFormatter;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.AnalyticsTracker;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

public class CorporationAmountWVHomePage extends MBkUIFragment implements View.OnClickListener
{
	private CustomWebView webView = null;
	private ImageView moreImage = null;
	/**
	 * Set in onAttach from the parent fragment or the host context; it stays null when neither
	 * implements OnMoreClickListener.
	 */
	private OnMoreClickListener moreListener = null;

	public interface OnMoreClickListener
	{
		void openTab(int index);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.mbkapp_layout_fragment_webview_corporation_amount;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View rootView)
	{
		webView = (CustomWebView) rootView.findViewById(R.id.wv1);
		moreImage = rootView.findViewById(R.id.corporation_amount_image_more);
	}

	@Override
	protected void initChildFragments(FragmentManager fragmentManager, View rootView)
	{

	}

	@Override
	public void onPageRefresh()
	{

	}

	@Override
	protected void setupListeners(View rootView)
	{
		moreImage.setOnClickListener(this);
	}

	@Override
	protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
	{
		// The adapter passed in is replaced by the scaled instance, so these three views are
		// always scaled by ScaledScreenAdapter whatever the caller supplied.
		screenAdapter = ScaledScreenAdapter.getScaledInstance(getContext());
		screenAdapter.adaptView(rootView.findViewById(R.id.rlCorporation_amount));
		screenAdapter.adaptView(rootView.findViewById(R.id.corporation_amount_image_title));
		screenAdapter.adaptView(rootView.findViewById(R.id.corporation_amount_image_more));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		Fragment parent = getParentFragment();
		if (parent instanceof OnMoreClickListener)
		{
			moreListener = (OnMoreClickListener) parent;
		}
		// Checked after the parent, so a host context that implements the interface takes
		// precedence over a parent fragment that also does.
		if (context instanceof OnMoreClickListener)
		{
			moreListener = (OnMoreClickListener) context;
		}
	}

	@Override
	protected void onDataReady()
	{
		// Each time data becomes ready, the web view is reconfigured and the URL is loaded again.
		setupWebView();
	}

	@Override
	protected void onQuoteDisconnected()
	{
		// The null check covers a disconnect that arrives before initViews has found the web view.
		if (webView != null)
		{
			webView.stopLoading();
			webView.onPause();
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view)
	{
		if (view.getId() == R.id.corporation_amount_image_more)
		{
			AnalyticsTracker.trackBrowseHome("三大法人", "更多", "", "", "", "");
			moreListener.openTab(518);
		}
		// The click is reported to the Sensors Data auto-track helper for every view, after the
		// "more" handling.
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	private void setupWebView()
	{
		if (webView != null)
		{
			// Resuming here pairs with the onPause in onQuoteDisconnected, so a paused view starts
			// working again before the reload.
			webView.onResume();
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					// keep the page hidden until it has finished loading
					webView.setVisibility(View.GONE);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					webView.setVisibility(View.VISIBLE);
					super.onPageFinished(view, url);
				}

				// Load errors are left unhandled; nothing is shown or logged for them.
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
				}

			});

			WebSettings ws = webView.getSettings();
			ws.setBuiltInZoomControls(false);
			ws.setJavaScriptEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);

			ws.setPluginState(WebSettings.PluginState.ON);
			ws.setSaveFormData(false);
			ws.setSavePassword(false);
			ws.setDomStorageEnabled(true);

			ws.setUseWideViewPort(false);
			ws.setLoadWithOverviewMode(true);
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			// chromeClient is a field initialised with the instance, so it already exists when
			// this runs.
			webView.setWebChromeClient(chromeClient);
			String url = AccountFormatter.getCorporationAmountUrl();
			webView.loadUrl(url);
			// The same URL is also passed to the Sensors Data JS bridge hook after the load call.
			JSHookAop.loadUrl(webView, url);
		}

	}

	private WebChromeClient chromeClient = new WebChromeClient()
	{
		// Returning true tells the WebView the alert is handled, so no dialog appears; the
		// JsResult is confirmed so the page's script continues.
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			result.confirm();
			return true;
		}
	};
}
