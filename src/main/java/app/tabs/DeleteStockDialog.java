/*
 * Shows a two-button confirmation dialog for deleting a stock. The constructor removes the title
 * bar and stores the listener. onCreate sets the layout, binds the four text views, and scales
 * them and the container through ScaledScreenAdapter. It then wires confirm and cancel clicks,
 * which each notify the listener, dismiss the dialog and report the click to Sensors analytics.
 */
package app.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class DeleteStockDialog extends UnShakableDialog {

    private TextView tvTitle, tvContent, tvConfirm, tvCancel;
    private DeleteStockDialogListener listener;
    private ScaledScreenAdapter themeManager;

    public interface DeleteStockDialogListener {
        void onConfirm();
        void onCancel();
    }

    public DeleteStockDialog(Context context, DeleteStockDialogListener listener) {
        super(context, AppSettings.getInstance2(context));
        themeManager = ScaledScreenAdapter.getScaledInstance(context);
        this.listener = listener;
        // Must happen before setContentView, which Android requires for requestWindowFeature.
        // setContentView runs later, in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void bindViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
    }

    private void applyTheme() {
        ScreenAdapter scaledManager = ScaledScreenAdapter.getScaledInstance(getContext());
        scaledManager.adaptTextView(tvTitle);
        scaledManager.adaptTextView(tvContent);
        scaledManager.adaptTextView(tvConfirm);
        scaledManager.adaptTextView(tvCancel);
        scaledManager.adaptView(findViewById(R.id.ll_dialog));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_dialog_delete_stock_manage);
        // Binding comes first because applyTheme and the click wiring both use the bound fields.
        bindViews();
        applyTheme();

        tvConfirm.setOnClickListener(this::onConfirmClicked);
        tvCancel.setOnClickListener(this::onCancelClicked);
    }

    /**
     * The listener is called before dismiss, and it must not be null.
     */
    @SensorsDataInstrumented
    private void onConfirmClicked(View v) {
        listener.onConfirm();
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCancelClicked(View v) {
        listener.onCancel();
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
