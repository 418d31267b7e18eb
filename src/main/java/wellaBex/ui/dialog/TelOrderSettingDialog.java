/*
 * Shows a two-mode dialog for a telephone ordering number that is stored in AppSettings. In
 * setting mode, the default, an input field is filled with the stored number, and confirm saves
 * the typed text back and passes it to the listener. In order mode the stored number is shown in
 * the message, and confirm opens the phone dialer with it. If no number is stored, confirm in
 * order mode closes this dialog and opens a fresh setting-mode dialog instead. bindTexts reads the
 * stored number and picks the strings inside onCreate, so setOrderMode must be called before the
 * dialog is first shown.
 */
package wellaBex.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import app.AppSettings;
import app.log.DebugLog;
import ui.TextSizer;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class TelOrderSettingDialog extends UnShakableDialog {
    // Member
    private String title                        = null;
    private String content                      = null;
    private String confirmText                  = null;
    private String cancelText                   = null;

	private EditText inputField                 = null;
    /**
     * Holds the setting-mode dialog that is opened from order mode when no number is stored.
     */
    private TelOrderSettingDialog orderDialog   = null;

    private TelOrderListener listener    = null;
    private InputConfig inputConfig             = null;
    /**
     * Number read from AppSettings in bindTexts; in order mode it decides whether confirm dials or
     * opens the setting dialog.
     */
    private String phoneNumber                  = null;
    private boolean orderMode                   = false;

    /**
     * In order mode, confirm either dials or, when the stored number is empty, swaps to the
     * setting dialog. In setting mode, confirm saves the typed text. Both paths run only when a
     * listener was supplied, while the dismiss after them runs in every case.
     */
    private View.OnClickListener clickListener  = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_Yes) {
              if (listener != null) {
                  if(orderMode) {
                      // The early return skips the shared dismiss and tracking at the end of the
                      // handler, so both are done here before leaving.
                      if(phoneNumber.isEmpty()) {
                          dismiss();
                          showOrderDialog();//尚未設定號碼，改顯示號碼設定dialog
                          SensorsDataAutoTrackHelper.trackViewOnClick(v);
                          return;
                      }
                      dialPhone(phoneNumber);
                  }
                  else {
                      // This local shadows the field. If the input field is absent the result is
                      // an empty string, and that empty string is still saved and reported.
                      String phoneNumber = "";
                      if (inputField != null)
                          phoneNumber = inputField.getText().toString();

                      // The number is saved before onConfirm runs, so the listener can already
                      // read the new value from AppSettings.
                      AppSettings.getInstance2(TelOrderSettingDialog.this.getContext()).setTelOrderNumber(phoneNumber);
                      listener.onConfirm(phoneNumber);
                  }
              }
              dismiss();
            } else if (id == R.id.button_No) {
                if (listener != null)
                    listener.onCancel();
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Forces the soft keyboard to stay visible whenever the input field takes focus.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener(){

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus)
            {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    };

    public TelOrderSettingDialog(Context context, InputConfig inputConfig, TelOrderListener listener) {
        super(context, R.style.dialog, AppSettings.getInstance2(context));
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.inputConfig = inputConfig;
        this.listener = listener;
    }

    /**
     * Chooses the four texts from the mode and the stored number. In order mode with no stored
     * number, cancelText stays null, so onCreate hides the cancel button and only confirm remains,
     * which leads to the setting dialog. Example: with "0212345678" stored and order mode on, that
     * number is formatted into the content and confirm is labelled with the dial text.
     */
    private void bindTexts() {
        phoneNumber = AppSettings.getInstance2(getContext()).getTelOrderNumber();
        boolean isEmptyPhone = phoneNumber.isEmpty();
        if (!orderMode) {
            title = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_setting_title);
            content = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_setting_content);
            confirmText = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_setting_confirm_text);
            cancelText = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_setting_cancel_text);
        } else {
            if(isEmptyPhone) {
                title = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_order_title);
                content = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_order_setting_content);
                confirmText = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_order_setting_confirm_text);
            } else {
                title = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_order_title);
                content = String.format(getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_order_content), phoneNumber);
                confirmText = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_order_dial);
                cancelText = getContext().getString(R.string.mbkapp_string_dialog_tel_order_number_order_cancel);
            }
        }
    }

    /**
     * The new dialog is never switched to order mode, so it opens as a setting dialog with a phone
     * keypad and a 10-character limit on input. Its listener does nothing, because saving happens
     * inside that dialog's own click handler.
     */
    private void showOrderDialog() {
        orderDialog = new TelOrderSettingDialog(getContext(), new InputConfig() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            public int getMaxLength() {
                return 10;
            }

            @Override
            public String getHint() {
                return null;
            }
        }, new TelOrderListener() {
            @Override
            public void onConfirm(String phoneNumber) {
            }

            @Override
            public void onCancel() {

            }
        });
        orderDialog.show();
    }

    private void dialPhone(String phoneNumber) {
        // The tel: URI with ACTION_DIAL opens the dialer with the number filled in but does not
        // place the call. If no dialer app is found, the error is logged, not thrown.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.phoneNumber));

        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.error("RDLOG", "e=" + e.toString());
        }
    }

    // Override
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbkapp_layout_dialog_tel_order_setting);
        // The texts must be chosen here, before the views below are filled with them.
        bindTexts();

        ScreenAdapter adapter = ScreenAdapter.getInstance(getContext());
        adapter.adaptView(findViewById(R.id.linearLayout_Root));

        TextView titleView = (TextView) findViewById(R.id.textView_Title);
        titleView.setText(title);
        adapter.adaptTextView(titleView);

        adapter.adaptView(findViewById(R.id.imageView_Line));

        TextView contentView = (TextView) findViewById(R.id.textView_Content);
        contentView.setText(content);
        adapter.adaptTextView(contentView);

        // In setting mode the content is held to one line and fitted to a width scaled from 195,
        // with 15 and 10 passed to TextSizer.
        if(!orderMode) {
            contentView.setLines(1);
            TextSizer.fitTextSize(adapter, contentView, adapter.scaleX(195.0), 15, 10);
        }

        inputField = (EditText) findViewById(R.id.editText_Input);
        adapter.adaptEditText(inputField);

        // The input field is configured or hidden only when an inputConfig was given; without one
        // it keeps its layout defaults.
        if(inputConfig != null) {
            if(orderMode){
                inputField.setVisibility(View.GONE);
            }else {

                inputField.setInputType(inputConfig.getInputType());
                inputField.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(inputConfig.getMaxLength())
                });
                inputField.setHint(inputConfig.getHint());
                // Prefills the stored number and places the cursor after its last character.
                inputField.setText(phoneNumber);
                inputField.setSelection(phoneNumber.length());
            }
        }
        inputField.setOnFocusChangeListener(focusListener);
        View layoutButton = findViewById(R.id.relativeLayout_Button);
        adapter.adaptView(layoutButton);

        Button confirm = (Button) findViewById(R.id.button_Yes);
        adapter.adaptButton(confirm);

        // A null label hides the button rather than leaving it shown without a handler.
        if (confirmText != null) {
            confirm.setOnClickListener(clickListener);
            confirm.setText(confirmText);
        } else {
            confirm.setVisibility(View.GONE);
        }
        TextSizer.fitButtonTextSize(adapter, confirm, confirm.getLayoutParams().width, 15, 10);

        Button cancel = (Button) findViewById(R.id.button_No);
        adapter.adaptButton(cancel);

        if (cancelText != null) {
          cancel.setOnClickListener(clickListener);
          cancel.setText(cancelText);
        } else {
            cancel.setVisibility(View.GONE);
        }
        TextSizer.fitButtonTextSize(adapter, cancel, cancel.getLayoutParams().width, 15, 10);
    }

    public interface TelOrderListener {
        void onConfirm(String phoneNumber);
        void onCancel();
    }

    /**
     * Takes effect only if called before the dialog is first shown, because onCreate reads the
     * mode once.
     */
    public void setOrderMode(boolean orderMode) {
        this.orderMode = orderMode;
    }

    public interface InputConfig {
        int getInputType();

        int getMaxLength();

        String getHint();
    }
}
