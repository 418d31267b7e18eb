/*
 * Shows a news page for one region in a WebView. When data is ready, buildUrl picks a region code
 * from the "DisplayType" argument and assembles an address whose CODE parameter is an MD5 hex
 * digest of a salt plus the current UTC hour; setupWebView then configures the WebView and loads
 * that address. A WebViewClient swaps the loading text for the page as loads start, finish or
 * fail, and hands finished .pdf or .docx addresses to an external viewer. When the quote
 * connection drops, the load is stopped and the WebView paused, and setupWebView resumes it on the
 * next load.
 */
package melreRen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import app.log.DebugLog;
import com.midero.wellaBex.R;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

public class SBWebViewNewsFragment extends MBkUIFragment
{
	private CustomWebView webView = null;
	private ImageView placeholderImage = null;
	private TextView loadingText = null;
	/**
	 * Stays empty until buildUrl matches a DisplayType of 0, 1 or 2; any other type leaves the
	 * earlier value, so setupWebView then loads an empty or previous address.
	 */
	private String url = "";
	private ScreenAdapter viewStyler = null;

/*******************************************************************************
 *                             Instance Variable                               *
 ******************************************************************************/
    private CustomWebView.WebViewCallback webViewCallback = new CustomWebView.WebViewCallback()
    {
        @Override
        public void onPageLoaded(String url) {

        }

        @Override
        public void onJsAlert2(String text) {
            // Surfaces the alert text from the page as a long toast over the hosting activity.
            Toast.makeText(SBWebViewNewsFragment.this.getActivity(), text, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            return true;
        }
    };

////////////////////////////////////////////////////////////////////////////////
	private String getDjPrefix()
    {
        return String.format("%s%s%s%s", "A", "R", "E", "A");
    }

	private String getNewsHost()
    {
        return String.format("%s.%s.%s", "news", "feed", "example");
    }

/*******************************************************************************
 *                              Implement Method                               *
 ******************************************************************************/
	@Override public void refresh() {
	}

	@Override protected void onDataReady(){
		// buildUrl must run first: setupWebView loads whatever this.url holds at that moment, so
		// swapping the calls would load the previous or empty address.
		buildUrl();
		setupWebView();
	}

    private String getHkgCode() {
        return String.format("%s%s%s", "H", "K", "G");
    }

	@Override protected void onQuoteDisconnected()
    {
		// Pairs with webView.onResume in setupWebView, which undoes this pause before the next
		// load.
		if(webView != null) {
			//<< Stops any load in progress.
			webView.stopLoading();

			//<< Pause this WebView.
			webView.onPause();
		}
	}

	@Override protected int getLayoutId() {
		return R.layout.webViewNewsFragment;
	}

    @Override protected void initChildFragments(FragmentManager fm, View contentView)
    {
    }

    @SuppressLint("InflateParams")
    @Override protected void initViews(LayoutInflater inflater, View contentView)
    {
        // The layout from getLayoutId must contain these three ids, and the cast assumes
        // newsWebView is a CustomWebView.
        webView = (CustomWebView)contentView.findViewById(R.id.newsWebView);
        loadingText = (TextView)contentView.findViewById(R.id.loadingText);
        placeholderImage = (ImageView)contentView.findViewById(R.id.placeholderImage);
        // Nothing in this class makes the placeholder visible again, so only the WebView and the
        // loading text are ever switched.
        placeholderImage.setVisibility(View.GONE);
    }

    @Override protected void setupListeners(View contentView) {
	}

	@Override protected void applyTheme(View contentView, ScreenAdapter viewStyler) {
	}

/*******************************************************************************
 *                               Private Method                                *
 ******************************************************************************/
	//--------------------------------------------------------------------------
	private String getNewsPath()
    {
        return String.format("%s%s%s%s", "N", "e", "w", "s");
    }

	/**
	 * Produces a 32-character lowercase hex token that changes once per UTC hour: the pattern
	 * gives ten digits (four for the year, two each for month, day and hour), and the zone is
	 * forced to UTC so every device in the same hour builds the same string before md5Hex salts
	 * and hashes it.
	 */
	private String getDateToken() {
        Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.TAIWAN);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return md5Hex("YOUR_SECRET_SALT" + sdf.format(date));
	}

	//--------------------------------------------------------------------------
	private int getDisplayType() { return this.getArguments().getInt("DisplayType", 0); }

	//--------------------------------------------------------------------------
	private void buildUrl()
    {
		// Requires an arguments Bundle; a missing DisplayType key counts as 0.
		int displayType = this.getDisplayType();		
		switch (displayType) {
			case 0:
				url = String.format("%s://%s/BrokerTree/%s_DJ_%s_%s.aspx?APPID=%s&CODE=%s",
						getScheme(), getNewsHost(), getNewsPath(), getDjPrefix(), getHkgCode(), getAppId(), getCode());
				break;
			case 1: // United States
				url = String.format("%s://%s/BrokerTree/%s_DJ_%s_%s.aspx?APPID=%s&CODE=%s",
						getScheme(), getNewsHost(), getNewsPath(), getDjPrefix(), getUsaCode(), getAppId(), getCode());
				break;
			case 2: // GL code
				url = String.format("%s://%s/BrokerTree/%s_DJ_%s_%s.aspx?APPID=%s&CODE=%s",
						getScheme(), getNewsHost(), getNewsPath(), getDjPrefix(), getGlCode(), getAppId(), getCode());
				break;			
		}
	}
	
	//--------------------------------------------------------------------------
	@SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
		if(this.webView != null)
		{
			// Reverses the pause from onQuoteDisconnected so the load at the end of this method
			// can run.
			this.webView.onResume();
			this.webView.setWebViewClient(new WebViewClient(){
				// Per-load flag: onPageStarted clears it and onReceivedError sets it, so after a
				// failure onPageFinished leaves the failure text in place of the page.
				private boolean loadFailed = false;

				@Override public void onPageFinished(WebView view, String url) {
                    webViewCallback.onPageLoaded(url);
					if (!loadFailed) {
						webView.setVisibility(View.VISIBLE);
						loadingText.setVisibility(View.GONE);
					}
					super.onPageFinished(view, url);

					// indexOf > 0 matches the extension anywhere after the first character,
					// including inside a query string; such an address is appended to a docs
					// viewer address and handed to an ACTION_VIEW activity with a text/html type.
					if(url.indexOf(".pdf") > 0 || url.indexOf(".docx") > 0) {
						Intent viewIntent = new Intent("android.intent.action.VIEW");
					    String data = "https://docs.google.com/viewer?url="+url;
				    	Uri uri = Uri.parse(data);
					    viewIntent.setDataAndType(uri, "text/html");
					    startActivity(viewIntent);
					}
				}

				@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Each new load hides the previous page behind the loading text until
					// onPageFinished swaps them back.
					loadingText.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					// Shown in place of the page until onPageFinished hides it again, unless the load
					// failed.
					loadingText.setText("資料回補中...");
					loadFailed = false;
					super.onPageStarted(view, url, favicon);
				}

			    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					loadingText.setVisibility(View.VISIBLE);
					// The page stays hidden from onPageStarted, and the loading text is replaced
					// by the failure message.
					loadingText.setText("查無資料！");
					loadFailed = true;
			    }
	
			    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Defers to the default WebViewClient answer, so the WebView itself follows
					// each link.
					return super.shouldOverrideUrlLoading(view, url);
			    }
			});
			
			WebSettings webSettings = this.webView.getSettings();
			webSettings.setBuiltInZoomControls(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);			

			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setSaveFormData(false);
			webSettings.setSavePassword(false);
			webSettings.setDomStorageEnabled(true);

			// With wide viewport off, the layout width matches the WebView instead of a
			// desktop-width viewport, and overview mode zooms out so the content fits.
			webSettings.setUseWideViewPort(false);
			webSettings.setLoadWithOverviewMode(true);

			// LOAD_DEFAULT uses cached copies while their HTTP caching headers allow; onDestroy
			// clears this cache.
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);

        WebView this_ = webView;
        String url = this.url;

        // The address is read once into a local, so a later buildUrl does not change this load.
        this_.loadUrl(url);
        JSHookAop.loadUrl(this_, url);
	}

	/*******************************************************************************
	 *                              Override Method                                *
	 ******************************************************************************/
	@Override public void onDestroy() {
		if(this.webView != null) {
			// true also deletes the disk cache, so cached pages do not outlive the fragment.
			this.webView.clearCache(true);
		}
		super.onDestroy();
	}

	//--------------------------------------------------------------------------
	private String md5Hex(String message)
    {
		// Returns the lowercase hex of the MD5 digest, or an empty string when no MD5 digest can
		// be obtained; that failure is only logged.
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch ( Exception e ){
			DebugLog.error("RDLOG", "MD5 Error=" + e.toString());
		}
		char[] charArray = message.toCharArray();		
		byte[] byteArray = new byte[charArray.length];

		// Each char keeps only its low 8 bits, so the string is hashed as one byte per char rather
		// than as UTF-8; ASCII text gives the same bytes either way.
		for ( int i = 0; i < charArray.length; i++ )
    	{
    		byteArray[i] = (byte)charArray[i];
		}
		if (md == null) return "";

		byte[] md5Bytes = md.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
    	for ( int i = 0; i < md5Bytes.length; i++ )
    	{
			// Masking turns the signed byte into 0 to 255, and values below 16 get a leading zero
			// so each byte gives two digits: byte -1 becomes 255 and then "ff", byte 10 becomes
			// "0a"; the 16 digest bytes give 32 characters.
			int val = ( (int) md5Bytes[i] ) & 0xff;
			if ( val < 16 ){
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString(); 
	}

    private String getScheme()
    {
        return String.format("%s%s%s%s%s", "h", "t", "t", "p", "s");
    }

    private String getAppId()
    {
        return String.format("%s", "YOUR_APP_ID");
    }

    private String getCode()
    {
        // Recomputed on every call, so each buildUrl gets the token for the current hour.
        return getDateToken();
    }

    private String getGlCode()
    {
        return String.format("%s%s", "G", "L");
    }

    private String getUsaCode()
    {
        return String.format("%s%s%s", "U", "S", "A");
    }
}
