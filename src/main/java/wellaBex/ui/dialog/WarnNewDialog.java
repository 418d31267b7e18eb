/*
 * Shows a warning with a title, a message, up to two buttons and an optional check row for not
 * showing it again. Callers set the texts and options through setters before showing; onCreate
 * reads them once. The check row reads and writes the bulletin no-show-again flag in AppSettings
 * directly, so a change is saved at the tap, whether the user then confirms or cancels. When there
 * is no cancel label, the confirm button gets a long background to fill the row.
 */
package wellaBex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import ui.TextSizer;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class WarnNewDialog extends UnShakableDialog {
    // Member
    private String        title          = null;
    private String        content        = null;
    private String        confirmText    = null;
    private String        cancelText     = null;
    private Button confirmButton = null;
    private Button cancelButton = null;
    private LinearLayout checkBoxLayout = null;
    private ImageView checkImage = null;
    private TextView checkText = null;
    private boolean       linkEnabled    = false;
    private boolean       showCheckBox   = false;

    private WarnNewDialogListener callback = null;

    /**
     * Each button calls the listener, when one is given, then dismisses.
     */
    private View.OnClickListener   clickListener  = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_Yes) {
                if (callback != null)
                    callback.onConfirm();
                dismiss();
            } else if (id == R.id.button_No) {
                if (callback != null)
                    callback.onCancel();
                dismiss();
            } else if (id == R.id.ll_NoShowAgain) {
                // Reads the stored flag rather than a field, so the image and the saved value stay
                // in step. Each tap inverts both.
                if (AppSettings.getInstance2(getContext()).isBulletinNoShowAgain()) {
                    checkImage.setImageResource(R.drawable.btn_uncheck);
                    AppSettings.getInstance2(getContext()).setBulletinNoShowAgain(false);
                } else {
                    checkImage.setImageResource(R.drawable.btn_check);
                    AppSettings.getInstance2(getContext()).setBulletinNoShowAgain(true);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setLinkEnabled(boolean linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * In Android, passing true to setCanceledOnTouchOutside also makes the dialog cancelable, so a
     * touch outside closes it without calling the listener. The back key still goes through
     * onBackPressed.
     */
    public WarnNewDialog(Context context, WarnNewDialogListener callback, Boolean needLinkType) {
        super(context, R.style.dialog, AppSettings.getInstance2(context));
        setCancelable(false);
        setCanceledOnTouchOutside(needLinkType);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.callback = callback;
    }

    // Override
    @Override
    public void onBackPressed() {
        if (callback != null)
            callback.onCancel();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_dialog_warn_new);

        checkBoxLayout = findViewById(R.id.ll_NoShowAgain);
        checkImage = findViewById(R.id.ivCheckBox);
        checkText = findViewById(R.id.tvNoShowAgain);
        final TextView titleView = (TextView) findViewById(R.id.textView_Title);
        final TextView contentView = (TextView) findViewById(R.id.textView_Content);

        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptView(findViewById(R.id.linearLayout_Root));
        adapter.adaptView(checkBoxLayout);
        adapter.adaptView(checkImage);
        adapter.adaptTextView(checkText);
        adapter.adaptTextView(titleView);

        titleView.setText(title);

        contentView.setText(content);
        if (this.linkEnabled) {
            Linkify.addLinks(contentView, Linkify.WEB_URLS);
            contentView.setLinksClickable(true);
        }

        // The check image is initialised from the saved flag, so an earlier choice shows as
        // checked.
        if (true == showCheckBox) {
            boolean isBulletinNoShowAgain = AppSettings.getInstance2(getContext()).isBulletinNoShowAgain();
            checkBoxLayout.setVisibility(View.VISIBLE);
            if (isBulletinNoShowAgain) {
                checkImage.setImageResource(R.drawable.btn_check);
            } else {
                checkImage.setImageResource(R.drawable.btn_uncheck);
            }
            checkBoxLayout.setOnClickListener(clickListener);
        } else {
            // Without showCheckBox the row is removed from the layout and gets no click handler.
            checkBoxLayout.setVisibility(View.GONE);
        }

        adapter.adaptTextView(contentView);
        // Waits for layout to give a line count, then centres a one-line message or left-aligns a
        // longer one, and removes itself once applied.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentView.getLineCount() != 0) {
                    contentView.setGravity((1 >= contentView.getLineCount()) ? Gravity.CENTER : Gravity.LEFT);
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        View layoutButton = findViewById(R.id.relativeLayout_Button);
        adapter.adaptView(layoutButton);

        // The button field is assigned inside the call, so the steps below can use it.
        adapter.adaptButton(confirmButton = (Button) findViewById(R.id.button_Yes));

        if (confirmText != null) {
            confirmButton.setOnClickListener(clickListener);
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        TextSizer.fitButtonTextSize(adapter, confirmButton, confirmButton.getLayoutParams().width, 15, 10);

        adapter.adaptButton(cancelButton = (Button) findViewById(R.id.button_No));

        if (cancelText != null) {
            cancelButton.setOnClickListener(clickListener);
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
            // The long background replaces the paired-button look, and the view is adapted again
            // after the background change.
            confirmButton.setBackgroundResource(R.drawable.mbkapp_new_dialog_warn_popup_btn_long);
            adapter.adaptView(confirmButton);
        }
        // The cancel label is size-fitted even when the button is hidden.
        TextSizer.fitButtonTextSize(adapter, cancelButton, cancelButton.getLayoutParams().width, 15, 10);
    }

    public void setHeadingText(String title) {
        this.title = title;
    }

    // Inner Class
    public interface WarnNewDialogListener {
        void onConfirm();
        void onCancel();
    }
}
