/*
 * Shows a popup dialog that displays one drawable resource inside a caller-supplied layout, but
 * only once the soft keyboard has gone. showAfterKeyboardHidden and showOnce first hide the
 * keyboard of the focused view, then post a polling runnable that calls show() once the visible
 * frame of the anchor view fills the screen. show() starts a one-second countdown that calls
 * dismiss() when it runs out. dismiss() cancels both runnables, so a pending poll cannot open the
 * dialog afterwards. showOnce records each code in the "POPUP" preferences file, so a popup with a
 * given code appears at most once.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.InputStream;

import com.midero.wellaBex.R;

public class ImagePopupDialog extends Dialog {
	/**
	 * Callbacks reported by show() after the window is up and by dismiss() before the runnables
	 * are cancelled; every call site checks the listener for null first.
	 */
	public interface ImageDialogListener {
		void onShow();

		void onDismiss();
	}

	private ImageDialogListener listener = null;
	private Activity activity = null;
	private SharedPreferences prefs = null;
	private int anchorViewId = 0;
	private int imageResId = 0;
	private int layoutResId = 0;
	/**
	 * Countdown length in seconds; zero or a negative value stops show() from starting the
	 * countdown, so the dialog stays open until closed.
	 */
	private int autoDismissDelay = 10;
	private int remainingSeconds = autoDismissDelay;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, and both runnables
	 * run on it, so build the dialog on the UI thread.
	 */
	private Handler handler = new Handler();
	private ImageView closeButton = null;
	private ImageView contentImage = null;

	public ImagePopupDialog(Context context, int anchorViewId, int imageId,
			int layoutId) {
		super(context, R.style.popupDialog);
		// The context must be an Activity: the cast throws ClassCastException otherwise, and the
		// activity is needed for view lookup, preferences and the finishing check.
		activity = (Activity) context;
		// Window features must be requested before content is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		layoutResId = layoutId;
		this.anchorViewId = anchorViewId;
		imageResId = imageId;
	}

	// Polls until the soft keyboard is hidden, then shows the dialog
	private Runnable showWhenKeyboardHidden = new Runnable() {
		// Delay in milliseconds between checks while the keyboard is still up or the anchor is not
		// laid out.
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
				// The screen height minus the visible frame height is treated as the keyboard
				// height. For example, with heightPixels 1920 and a frame from top 60 to bottom
				// 1100, the result is 880, which is above a 60 px status bar, so polling
				// continues. Once bottom returns to 1920 the result is 60, and the dialog shows.
				int keyboardHeight = dm.heightPixels - (r.bottom - r.top);
				int statusBarHeight = getStatusBarHeight();
				if (keyboardHeight <= statusBarHeight) {
					handler.removeCallbacks(this);
					show();
					return;
				}
			}
			// Reached also when the anchor view is missing or has zero size, so polling continues
			// until layout finishes.
			handler.postDelayed(this, pollInterval);
		}
	};

	private Runnable countdownTask = new Runnable() {
		final int tickInterval = 1000;

		@Override
		public void run() {
			// show() posts this immediately with remainingSeconds set to the delay. With a delay
			// of 2, runs at 0 s and 1 s repost and count down to 0, and the run at 2 s dismisses.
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
		// Both popup classes use this same file name, so a code marked here also counts as shown
		// for the other class.
		prefs = activity.getSharedPreferences("POPUP", Context.MODE_PRIVATE);
		if (prefs == null) {
			return isShowed;
		}

		isShowed = prefs.getBoolean(code, false);
		if (!isShowed) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(code, true);
			// commit writes synchronously, so a second call made right away already sees the flag.
			editor.commit();
		}
		return isShowed;
	}

	private static Bitmap loadBigImage(Context cContext, int iDrawableId) {
		Bitmap bm = null;
		if (cContext == null) {
			Log.e("RDLOG", "[ImageUtil][bmLoadBigImage]context NULL");
		}
		if (iDrawableId <= 0) {
			Log.e("RDLOG", "[ImageUtil][bmLoadBigImage]iDrawableId <= 0");
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = new byte[16 * 1024];
		// ALPHA_8 keeps one byte per pixel, which reduces memory for large images.
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		options.inPurgeable = true;
		options.inInputShareable = true;

		InputStream is = cContext.getResources().openRawResource(iDrawableId);
		try {
			bm = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			Log.e("RDLOG", "[ImageUtil][bmLoadBigImage]記憶體不夠"
					+ " e=" + e.toString());
		}
		System.gc();
		return bm;

	}

	private int getStatusBarHeight() {
		if (activity == null) {
			return 0;
		}

		Rect r = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// The top of the decor view's visible frame is the status bar height; when it reads 0 (for
		// example before layout), the system dimension is used instead.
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

	private static void setBigImage(Context cContext, ImageView ivView,
			int iDrawableId) {
		if (ivView == null) {
			Log.e("RDLOG", "[ImageUtil][vSetBigImage]imageView NULL");
		}

		Bitmap bmImg = loadBigImage(cContext, iDrawableId);
		if (bmImg == null) {
			Log.e("RDLOG", "[ImageUtil][vSetBigImage]bitmap NULL");
		}

		ivView.setImageBitmap(bmImg);
	}

	@Override
	public void dismiss() {
		if (listener != null) {
			listener.onDismiss();
		}
		// Removing both callbacks stops a pending poll from showing the dialog later, also when it
		// is not showing yet, and stops further countdown ticks.
		handler.removeCallbacks(showWhenKeyboardHidden);
		handler.removeCallbacks(countdownTask);
		// onDismiss and the callback removal above happen even when the dialog never appeared.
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
		// Read only by the next show(), so a countdown already running keeps its length.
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
		// An already shown code returns without telling the listener anything.
		if (checkAndMarkShown(code)) {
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
		// onCreate runs on the first show(), so layout inflation and image loading wait until the
		// keyboard poll succeeds.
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
		contentImage = (ImageView) findViewById(R.id.contentImage);
		setBigImage(activity, contentImage, imageResId);
	}

	@Override
	public void show() {
		// Skips showing while the activity is finishing, so no window is added to a closing
		// activity.
		if (!activity.isFinishing()) {
			super.show();
			if (listener != null) {
				listener.onShow();
			}
			if (autoDismissDelay > 0 && isShowing()) {
				// Reset on every show so that a reopened dialog gets the full delay again.
				remainingSeconds = autoDismissDelay;
				handler.post(countdownTask);
			}
		}
	}
}
