/*
 * Gives subclasses a two-button confirm dialog: they supply the layout id, and the base finds the
 * shared title, confirm, cancel and divider views in it. It sets a default title from resources
 * and routes both buttons through one click handler. On confirm the onConfirmClicked hook runs
 * first, then the listener is told and the dialog closes; cancel tells the listener and closes.
 * The layout from getLayoutId must contain every id that initViews looks up.
 */
package wellaBex.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppSettings;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public abstract class BaseConfirmDialog extends UnShakableDialog {
    private TextView titleView;
    private RelativeLayout confirmLayout;
    private RelativeLayout cancelLayout;
    private View divider;
    private ProgressDialog progressDialog = null;
    protected ConfirmListener listener;
    protected String title;

    /**
     * With no listener set, clicks only record the analytics event and the dialog stays open.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (confirmLayout.getId() == v.getId()) {
                onConfirmClicked();
                listener.onConfirm();
                dismiss();
            } else if (cancelLayout.getId() == v.getId()) {
                listener.onCancel();
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The title is set before onCreate, so a subclass constructor can replace it before initViews
     * puts it on screen. Back and outside touches are turned off, leaving only the buttons.
     */
    public BaseConfirmDialog(Activity parent, ConfirmListener listener) {
        super(parent, AppSettings.getInstance2(parent));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.title = parent.getString(R.string.mbkapp_string_dialog_base_warn_in_main_force_title);
    }

    protected abstract int getLayoutId();

    protected void onConfirmClicked() {
        // Runs before the listener is told of a confirm; subclasses may override.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // A background colour of 0 makes the window transparent, so only the layout's own drawing
        // shows around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initViews();
        applyStyles();
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.textView_Name);
        confirmLayout = (RelativeLayout) findViewById(R.id.relativeLayout_Confirm);
        cancelLayout = (RelativeLayout) findViewById(R.id.relativeLayout_Cancel);
        divider = findViewById(R.id.view_Divider);
        // The title text is applied here, after titleView is found. A subclass that overrides
        // initViews must call this version, or the title and button handlers are never set.
        setTitleText(title);
        confirmLayout.setOnClickListener(clickListener);
        cancelLayout.setOnClickListener(clickListener);
    }

    private void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Hides the divider along with the cancel button so the confirm button stands alone. Call it
     * only after initViews has found both views.
     */
    protected void hideCancelButton() {
        cancelLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    protected void applyStyles() {
        ScreenAdapter styler = ScaledScreenAdapter.getScaledInstance(getContext());
        styler.adaptView(findViewById(R.id.linearLayout_Root));
        styler.adaptView(findViewById(R.id.ll_title));
        styler.adaptTextView(titleView);
        styler.adaptView(findViewById(R.id.linearLayout_Bottom));
        styler.adaptTextView((TextView) findViewById(R.id.textView_Confirm));
        styler.adaptTextView((TextView) findViewById(R.id.textView_Cancel));
    }

    public interface ConfirmListener {
        void onCancel();  // Cancel
        void onConfirm();  // Confirm
    }
}
