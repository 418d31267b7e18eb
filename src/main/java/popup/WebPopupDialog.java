/*
 * Shows a popup dialog that loads a URL into a WebView, opened only once the soft keyboard has
 * gone and closed again after a countdown. The public show methods hide the keyboard and post a
 * polling runnable that calls show() once the anchor view's visible frame fills the screen. show()
 * starts a one-second countdown that ends in dismiss(), and dismiss() cancels both runnables.
 * showOnce keeps a per-code flag in the "POPUP" preferences file. The page loads in onCreate with
 * a progress bar shown until the page finishes.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import com.midero.wellaBex.R;

public class WebPopupDialog extends Dialog {
	/**
	 * Notified by show() after the window is up and by dismiss(); showOnce also reports onDismiss
	 * when the code was already shown, so the caller learns the popup will not appear.
	 */
	public interface WebDialogListener {
		void onShow();
		void onDismiss();
	}

	private WebDialogListener listener = null;
	private Activity activity = null;
	private SharedPreferences prefs = null;
	private int anchorViewId = 0;
	/**
	 * Must be non-empty by onCreate, or loadWebPage logs and leaves the WebView without a page.
	 */
	private String url = "";
	private int layoutResId = 0;
	/**
	 * Countdown length in seconds; zero or below disables the auto-dismiss.
	 */
	private int autoDismissDelay = 10;
	private int remainingSeconds = autoDismissDelay;
	/**
	 * Bound to the Looper of the constructing thread, which runs the poll and the countdown, so
	 * construct on the UI thread.
	 */
	private Handler handler = new Handler();

	private WebView webView = null;
	private ProgressBar loadingBar = null;
	private ImageView closeButton = null;

	public WebPopupDialog(Context context, int anchorViewId, String url) {
		super(context, R.style.popupDialog);
		// A non-Activity context fails this cast with ClassCastException.
		activity = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The layout is fixed here, unlike the image popup, and must contain the webView,
		// loadingBar and closeButton ids used in onCreate.
		layoutResId = R.layout.webPopupLayout;
		this.anchorViewId = anchorViewId;
		this.url = url;
	}

	// Polls until the soft keyboard is hidden, then shows the dialog
	private Runnable showWhenKeyboardHidden = new Runnable() {
		int pollInterval = 5;

		@Override
		public void run() {
			View anchorView = activity.findViewById(anchorViewId);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			if (anchorView != null && anchorView.getWidth() > 0
					&& anchorView.getHeight() > 0) {
				Rect r = new Rect();
				anchorView.getWindowVisibleDisplayFrame(r);
				// For example, with a 1920 px screen and a visible frame from 60 to 1920, the
				// result is 60; at or below the status bar height the keyboard counts as hidden.
				int keyboardHeight = dm.heightPixels - (r.bottom - r.top);
				int statusBarHeight = getStatusBarHeight();
				if (keyboardHeight <= statusBarHeight) {
					handler.removeCallbacks(this);
					show();
					return;
				}
			}
			// Also taken while the anchor is missing or unmeasured, retrying every 5 ms.
			handler.postDelayed(this, pollInterval);
		}
	};

	private Runnable countdownTask = new Runnable() {
		final int tickInterval = 1000;

		@Override
		public void run() {
			// With a delay of 3, runs at 0, 1 and 2 s repost, and the run at 3 s dismisses.
			if (remainingSeconds <= 0) {
				handler.removeCallbacks(this);
				dismiss();
			} else {
				handler.postDelayed(this, tickInterval);
			}
			--remainingSeconds;
		}
	};

	// Returns whether the popup was already shown; marks it as shown otherwise
	private boolean checkAndMarkShown(String code) {
		boolean isShowed = false;
		// Shared with the image popup, so one code suppresses both popup types.
		prefs = activity.getSharedPreferences("POPUP", Context.MODE_PRIVATE);
		if (prefs == null) {
			return isShowed;
		}

		isShowed = prefs.getBoolean(code, false);
		if (!isShowed) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(code, true);
			editor.commit();
		}
		return isShowed;
	}

	private int getStatusBarHeight() {
		if (activity == null) {
			return 0;
		}

		Rect r = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// Falls back to the platform status_bar_height dimension when the visible frame top is 0.
		int statusBarHeight = r.top;
		if (statusBarHeight == 0) {
			int resourceId = activity.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = activity.getResources()
						.getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}

	private static void loadWebPage(final WebView wvView,
			final ProgressBar progressbar, String sUrl) {
		if (wvView == null) {
			Log.e("RDLOG", "[WebViewUtil][vSetWebView]WebView NULL");
			return;
		}
		if (TextUtils.isEmpty(sUrl)) {
			Log.e("RDLOG", "[WebViewUtil][vSetWebView]_Url NULL");
			return;
		}
		WebSettings webSettings = wvView.getSettings();
		// JavaScript and DOM storage are enabled so that scripted pages can run in the popup.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		wvView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Reveals the page only after loading ends, replacing the progress bar.
				wvView.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});

		wvView.loadUrl(sUrl);
		JSHookAop.loadUrl(wvView, sUrl);

		// Set after loadUrl, but the page-finished callback arrives later through the main thread,
		// so the WebView ends up visible.
		wvView.setVisibility(View.INVISIBLE);
		progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismiss() {
		if (listener != null) {
			listener.onDismiss();
		}
		// Removing both callbacks stops a pending poll from showing the dialog later, also when it
		// is not showing yet, and stops further ticks.
		handler.removeCallbacks(showWhenKeyboardHidden);
		handler.removeCallbacks(countdownTask);
		// Listener notification and callback removal run even if the dialog never became visible.
		if (!isShowing()) {
			return;
		}
		try {
			super.dismiss();
		} catch (Exception e) {
			Log.e("RDLOG", "[TutorialDialog][dismiss]e=" + e.getMessage());
		}
	}

	public void setAutoDismissDelay(int autoDismissDelay) {
		this.autoDismissDelay = autoDismissDelay;
	}

	public void showAfterKeyboardHidden(Activity activity) {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			if (view != null) {
				IBinder binder = view.getWindowToken();
				if (binder != null) {
					imm.hideSoftInputFromWindow(binder, 0);
				}
			}
		}
		handler.post(showWhenKeyboardHidden);
	}

	public void showOnce(Activity activity, String code) {
		if (checkAndMarkShown(code)) {
			if (listener != null) {
				listener.onDismiss();
			}
			return;
		}

		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			if (view != null) {
				IBinder binder = view.getWindowToken();
				if (binder != null) {
					imm.hideSoftInputFromWindow(binder, 0);
				}
			}
		}
		handler.post(showWhenKeyboardHidden);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(layoutResId);
		closeButton = (ImageView) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		webView = (WebView)findViewById(R.id.webView);
		loadingBar = (ProgressBar)findViewById(R.id.loadingBar);
		// Runs on the first show(), so the page starts loading only once the dialog appears.
		loadWebPage(webView, loadingBar, url);
	}

	@Override
	public void show() {
		// A finishing activity skips showing, and also skips the countdown.
		if (!activity.isFinishing()) {
			super.show();
			if (listener != null) {
				listener.onShow();
			}
			if (autoDismissDelay > 0 && isShowing()) {
				remainingSeconds = autoDismissDelay;
				handler.post(countdownTask);
			}
		}
	}
}
