/*
 * Shows a non-cancelable, untitled fingerprint guide dialog with confirm and cancel buttons and a
 * "don't show next time" toggle, and shows it only after a given view in the host activity has
 * been laid out. showWhenAnchorReady stores the anchor id and posts showRunnable on the handler,
 * which rechecks on each tick and calls show() once the view has a nonzero size. onCreate inflates
 * the layout, scales its views through ScreenAdapter and wires both buttons to one click listener.
 * A click reports the toggle state to GuideActionListener and dismisses, and dismiss also cancels
 * any pending show check.
 */
package fingerprint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.info.BaseAppInfo;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class FingerprintGuideDialog extends UnShakableDialog {

    private Button confirmButton = null;
    private Button cancelButton = null;
    private ToggleButton dontShowCheckBox = null;
    private GuideActionListener guideActionListener = null;
    private Activity activity = null;
    private int anchorViewId = 0;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the dialog, and all show polling runs there.
     */
    private Handler handler = new Handler();
    /**
     * Both buttons share this listener, and every click routed here dismisses the dialog; a null
     * guideActionListener only skips the report.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The buttons are looked up in onCreate, so this comparison needs onCreate to have
            // run, which holds because the listener is only attached there.
            if (v.getId() == cancelButton.getId()) {
                if (guideActionListener != null) {
                    guideActionListener.onCancel(dontShowCheckBox.isChecked());
                }
            } else if (v.getId() == confirmButton.getId()) {
                if (guideActionListener != null) {
                    guideActionListener.onConfirm(dontShowCheckBox.isChecked());
                }
            }

            dismiss();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The context must be an Activity because the cast feeds activity.findViewById in
     * showRunnable; any other context fails here with ClassCastException. requestWindowFeature has
     * to run before setContentView in onCreate, which Android requires for window features.
     */
    public FingerprintGuideDialog(Context context, BaseAppInfo appInfo, GuideActionListener guideActionListener) {
        super(context, appInfo);
        this.guideActionListener = guideActionListener;
        this.activity = (Activity) context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void dismiss() {
        // Without this removal, a retry still in the queue could call show() again after the
        // dialog was closed.
        handler.removeCallbacks(showRunnable);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_dialog_fingerprint_guide);

        ScreenAdapter screenAdapter = ScreenAdapter.getInstance(getContext());

        cancelButton = (Button) findViewById(R.id.btn_fingerprint_guide_dialog_cancel);
        confirmButton = (Button) findViewById(R.id.btn_fingerprint_guide_dialog_confirm);
        dontShowCheckBox = (ToggleButton) findViewById(R.id.toggleButton_fingerprint_guide_dontshow_nexttime);

        screenAdapter.adaptView(findViewById(R.id.rl_fingerprint_guide_dialog_root));
        screenAdapter.adaptView(findViewById(R.id.ll_fingerprint_guide_dialog_button));

        screenAdapter.adaptView(findViewById(R.id.iv_fingerprint_guide_dialog_illustration));
        screenAdapter.adaptTextView((TextView) findViewById(R.id.tvfingerprint_fragment_switch_content));

        screenAdapter.adaptView(dontShowCheckBox);
        screenAdapter.adaptTextView((TextView) findViewById(R.id.tv_fingerprint_guide_dialog_checkbox_hint));
        screenAdapter.adaptButton(cancelButton);
        screenAdapter.adaptButton(confirmButton);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * Posting rather than checking at once means the first check runs on a later pass of the
     * handler's looper, after the current layout work.
     */
    public void showWhenAnchorReady(int anchorViewId) {
        this.anchorViewId = anchorViewId;
        handler.post(showRunnable);
    }

    // Polls until the anchor view has been laid out, then shows the dialog.
    private Runnable showRunnable = new Runnable() {
        // Delay in milliseconds between checks; there is no retry limit, so an anchor id that
        // never appears keeps polling until dismiss() removes it.
        int retryDelay = 5;

        @Override
        public void run() {
            View holderView = activity.findViewById(anchorViewId);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // findViewById returns null while the id is not yet in the activity's views, and width
            // or height stays 0 until layout, so both cases fall through to another retry.
            if (holderView != null && holderView.getWidth() > 0 && holderView.getHeight() > 0) {
                // Removing the callbacks clears extra queued copies, for example when
                // showWhenAnchorReady was called twice.
                handler.removeCallbacks(this);
                show();
            } else {
                handler.postDelayed(this, retryDelay);
            }
        }
    };

    /**
     * The boolean passed to both methods is the toggle's checked state at the moment of the click.
     */
    public interface GuideActionListener {
        void onConfirm(boolean clickCheckBox);

        void onCancel(boolean clickCheckBox);
    }
}
