/*
 * Asks for a new name for one custom group: the hint shows the group's stored name, and confirm
 * checks the text before passing it to the listener. The text must not be blank and must be at
 * most five characters. When the check fails, a WarnDialog shows the error and the listener is not
 * called. Both buttons close this dialog whether or not the text was accepted.
 */
package wellaBex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppSettings;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class InputNameDialog extends Dialog {
    private RelativeLayout confirmLayout;
    private RelativeLayout cancelLayout;
    public EditText editText;
    private ResultListener listener;
    private int groupIndex = 0;

    /**
     * initViews sets the content view itself, so it must run before applyStyles looks up ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        applyStyles();
    }

    public InputNameDialog(Context context, ResultListener listener, int groupIndex) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.listener = listener;
        this.groupIndex = groupIndex;
    }

    /**
     * Runs on each show, so the text is cleared and the hint is read again for the current
     * groupIndex, which setGroupIndex can change between shows.
     */
    @Override
    protected void onStart() {
        super.onStart();

        editText.setText("");
        editText.setHint(((AppSettings) AppSettings.getInstance2(getOwnerActivity())).getSymbolGroupFile().getCustomGroupName(groupIndex));
    }

    private void initViews() {
        setContentView(R.layout.mbkapp_layout_input_dialog);
        editText = (EditText) findViewById(R.id.editText_Check);
        confirmLayout = (RelativeLayout) findViewById(R.id.relativeLayout_Confirm);
        confirmLayout.setOnClickListener(clickListener);
        cancelLayout = (RelativeLayout) findViewById(R.id.relativeLayout_Cancel);
        cancelLayout.setOnClickListener(clickListener);
    }

    private void applyStyles() {
        ScreenAdapter styler = ScaledScreenAdapter.getScaledInstance(getContext());
        styler.adaptView(findViewById(R.id.linearLayout_Root));
        styler.adaptTextView((TextView) findViewById(R.id.textView_Title));
        styler.adaptView(findViewById(R.id.relativeLayout_Edit));
        styler.adaptTextView((TextView) findViewById(R.id.tv_Edit));
        styler.adaptEditText(editText);
        styler.adaptView(findViewById(R.id.linearLayout_Bottom));
        styler.adaptTextView((TextView) findViewById(R.id.textView_Confirm));
        styler.adaptTextView((TextView) findViewById(R.id.textView_Cancel));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (confirmLayout.getId() == view.getId()) {
                onConfirm();
            } else if (cancelLayout.getId() == view.getId()) {
                onCancel();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        private void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }

        private void onConfirm() {
            if (validate()) {
                if (listener != null) {
                    listener.onConfirm(editText.getText().toString());
                }
            }
            dismiss();
        }

        // The blank test uses trimmed text, but the length test counts raw characters. For
        // example, "   " fails as empty, "abcde" passes, and " abcd " has 6 characters and fails
        // even though only four are visible.
        private boolean validate() {
            String inputString = editText.getText().toString();
            if (inputString.trim().isEmpty()){
                showError("\u540d\u7a31\u4e0d\u5f97\u70ba\u7a7a\uff01");
                return false;
            }
            else if (inputString.length()>5){
                showError("\u540d\u7a31\u8d85\u904e\u9577\u5ea6\uff01");
                return false;
            }
            return true;
        }
    };

    public interface ResultListener {
        void onConfirm(String name);
        void onCancel();
    }

    public void setGroupIndex(int index) {
        this.groupIndex = index;
    }

    /**
     * The warning's callbacks are empty, so it only shows the message and changes nothing here.
     */
    private void showError(String error) {
        WarnDialog warnDialog = new WarnDialog(getContext(), new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        warnDialog.setHeadingText("\u7de8\u8f2f\u7fa4\u7d44\u540d\u7a31");
        warnDialog.setContent(error);
        warnDialog.setConfirmText(getContext().getString(R.string.mbkui_string_confirm));
        warnDialog.show();
    }
}
