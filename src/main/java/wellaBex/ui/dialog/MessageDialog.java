/*
 * Shows a title, a message and up to two buttons, with their texts set through setters before the
 * dialog is first shown. onCreate copies those strings into the views and then wires each button
 * to tell the listener and close. A listener must be supplied, because both button handlers call
 * it directly.
 */
package wellaBex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.AppSettings;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class MessageDialog extends UnShakableDialog {
    private ScaledScreenAdapter styler;
    private TextView titleView, contentView, confirmView, cancelView;
    private ButtonListener listener;
    private String title = "";
    private String content = "";
    private String confirmText = "";
    private String cancelText = "";
    public MessageDialog(Context context, ButtonListener listener) {
        super(context, AppSettings.getInstance2(context));
        styler = ScaledScreenAdapter.getScaledInstance(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The stored strings are read only here, so setter calls made after the dialog is first
     * created do not change the text on screen.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        // An empty cancel text hides the cancel button and leaves only confirm.
        if (cancelText.isEmpty())
            cancelView.setVisibility(View.GONE);

        contentView.setText(content);
        cancelView.setText(cancelText);
        confirmView.setText(confirmText);
        titleView.setText(title);
    }

    @SensorsDataInstrumented
    private void onConfirm(View view) {
        listener.onConfirm();
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCancel(View view) {
        listener.onCancel();
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void applyStyles() {
        ScreenAdapter styler = ScaledScreenAdapter.getScaledInstance(getContext());
        styler.adaptTextView(titleView);
        styler.adaptTextView(contentView);
        styler.adaptTextView(confirmView);
        styler.adaptTextView(cancelView);
        styler.adaptView(findViewById(R.id.ll_dialog));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_dialog_delete_stock_manage);
        initViews();
        // Styles are applied after initViews has found the views, and the click handlers are
        // attached last.
        applyStyles();

        // The captured reference lets the lambdas reach this dialog's private handlers.
        MessageDialog messageDialog = this;
        confirmView.setOnClickListener(view -> messageDialog.onConfirm(view));
        cancelView.setOnClickListener(view -> messageDialog.onCancel(view));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setConfirmText(String text) {
        confirmText = text;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public interface ButtonListener {
        void onConfirm();  // Confirm
        void onCancel();  // Cancel
    }
}
