/*
 * Shows a frameless dialog pinned to the bottom of the screen where the user types a message,
 * sends it or switches to the microphone, and reports each action through SpeechInputListener. The
 * base class hooks do the setup: getLayoutId names the layout, initViews binds the views and
 * configures the window, applyTheme records the scaled send-button height, and setupListeners
 * wires clicks, text changes and the edit text's own events, then restores any message passed in
 * the arguments. While the user types, the send button's color and the listener's hint follow the
 * text, and updateLayout lets the button stretch once the text grows taller than the recorded
 * height. Sending non-empty text or tapping the mic notifies the listener and dismisses. Turning
 * to landscape also dismisses, and each dismissal reports onDismissed.
 */
package wellaBex.activity.FlowerIntelligent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIDialogFragment;

/**
 * Fintelligent輸入式對話方塊
 * 對話窗有分:文字和語音輸入
 */
public class FintelligentInputDialog extends MBkUIDialogFragment implements View.OnClickListener {
    /**
     * Set by the factory methods, and in onAttach from the parent chat when the system recreates the
     * dialog. Every callback below uses it without a null check, so build the dialog through
     * newInstance or newInstanceWithMessage.
     */
    private SpeechInputListener listener;
    private ImageView micButton;
    private Button speechButton;
    private FintelligentExtendedEditText editText;
    /**
     * Send button height in pixels after screen adaptation, recorded in applyTheme; updateLayout
     * restores the button to this height whenever the text fits within it.
     */
    private int  buttonHeight;
    /**
     * Treats only height strictly greater than width as portrait, so a 1080x1080 display returns
     * false and onConfigurationChanged would dismiss the dialog.
     */
    public static boolean isPortrait(final Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels > displayMetrics.widthPixels;
    }
    /**
     * Uses editText, so it must run after initViews has bound the views.
     */
    private void setupWindow() {
        final Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        // Leaves the screen behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        editText.requestFocus();
        editText.setEms(20);
        editText.setMaxEms(10);

        // Asks for the soft keyboard to be shown when the window takes focus, so the user can type
        // straight away.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        if (getView() != null) {
            // Posted to the view's queue so the flag is applied after the current setup pass;
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    getView().invalidate();
                }
            });
        }


    }
    /**
     * An empty Bundle keeps getArguments() non-null for restoreInputText, which then finds no
     * message and leaves the field empty.
     */
    public static FintelligentInputDialog newInstance(SpeechInputListener speechinputlistener) {
        FintelligentInputDialog inputdialog = new FintelligentInputDialog();
        inputdialog.listener = speechinputlistener;
        inputdialog.setArguments(new Bundle());
        return inputdialog;
    }
    /**
     * The message goes into the arguments, which survive recreation; the listener does not and is
     * restored in onAttach.
     */
    public static FintelligentInputDialog newInstanceWithMessage(String message, SpeechInputListener speechinputlistener) {
        FintelligentInputDialog inputdialog = new FintelligentInputDialog();
        inputdialog.listener = speechinputlistener;
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_SPEECH_INPUT_DIALOG_INPUT_MSG", message);
        inputdialog.setArguments(bundle);
        return inputdialog;
    }
    /**
     * Puts the cursor after the last character, e.g. "hello" gives selection 5. It runs after the
     * TextWatcher is added, so setText also fires afterTextChanged and the listener receives the
     * restored text as its hint.
     */
    private void restoreInputText() {
        String s = getArguments().getString("BUNDLE_KEY_SPEECH_INPUT_DIALOG_INPUT_MSG");
        if (s != null) {
            editText.setText(s);
            editText.setSelection(s.length());
            speechButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mbkui_color_White));
        }
    }
    @Override
    public void onDialogReady() {

    }

    @Override
    protected void onRefreshRequested() {

    }

    @Override
    protected void onControllerReset() {

    }

    /**
     * The button takes MATCH_PARENT when the text is taller than buttonHeight, e.g. a measured 180
     * against 120, so it stretches with the row; otherwise it returns to the recorded height.
     */
    private void updateLayout() {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) speechButton.getLayoutParams();
        editText.measure(LinearLayout.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        int measuredHeight = editText.getMeasuredHeight();
        if (measuredHeight > buttonHeight) {
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = buttonHeight;
        }
        editText.setEms(22);
        editText.setMaxEms(10);

    }
    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_dialog_fintelligent_input;
    }

    @Override
    protected void initViews(LayoutInflater layoutinflater, View view) {
        speechButton = (Button) view.findViewById(R.id.button_dialog_fragment_speech);
        micButton = (ImageView) view.findViewById(R.id.iv_dialog_fragment_mic);
        editText = (FintelligentExtendedEditText) view.findViewById(R.id.et_dialog_fragment_speech);

        // Runs last so that all three views are bound before the window is configured.
        setupWindow();
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentmanager, View view) {

    }

    @Override
    protected void setupListeners(View view) {
        speechButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Non-empty text turns the button white and becomes the hint. Empty text sets the
                // disabled color and falls back to the default hint string.
                if (s.length() > 0) {
                    speechButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mbkui_color_White));
                    listener.onHintChanged(editable.toString());
                } else {
                    speechButton.setTextColor(ContextCompat.getColor(getContext(), R.color.mbkapp_color_fragment_speech_button_disable_text_color));
                    listener.onHintChanged(getString(R.string.mbkapp_string_fragment_speech_input_hint));
                }
                updateLayout();
            }

            @Override
            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
            }

            @Override
            public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
            }
        });
        // Touching the field reports onEditorFocused. A back press caught by the edit text reports
        // onDismissed without calling dismiss here.
        editText.setOnListener(new FintelligentExtendedEditText.EditTextListener() {
            @Override
            public void onTouched() {
                listener.onEditorFocused();
            }

            @Override
            public void onBackPressed() {
                listener.onDismissed();
            }
        });
        restoreInputText();
    }

    @Override
    protected void applyTheme(View view, ScreenAdapter screenadapter) {
        screenadapter.adaptButton(speechButton);
        screenadapter.adaptView(micButton);
        // Read after adaptButton so buttonHeight holds the scaled value and not the one from the
        // layout file.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams)speechButton.getLayoutParams());
        buttonHeight = layoutParams.height;
        layoutParams = ((LinearLayout.LayoutParams)editText.getLayoutParams());
        // Gives the edit text equal left and right margins of 2.0 in scaled units.
        layoutParams.setMargins(screenadapter.scaleX(2.0),0,screenadapter.scaleX(2.0),0);
        screenadapter.adaptEditText(editText);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Send with empty text does nothing and keeps the dialog open. Clicks on the edit text
        // only reach the tracking call at the end, which runs for every click.
        int id = view.getId();
        if (id != R.id.button_dialog_fragment_speech) {
            if (id == R.id.iv_dialog_fragment_mic) {
                listener.onMicClicked();
                dismiss();
            }
        } else {
            String s = editText.getText().toString();
            if (!s.isEmpty()) {
                listener.onSpeechSubmitted(s);
                // Resets the hint to the default once the text has been handed over.
                listener.onHintChanged(getString(R.string.mbkapp_string_fragment_speech_input_hint));
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Any configuration change that leaves the display not portrait closes the dialog.
        if (!isPortrait(getActivity())) {
            dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Recovers the listener from the parent chat fragment only when none is set and the parent
        // has that type; otherwise the listener stays as it was.
        if (listener == null && getParentFragment() instanceof FlowerIntelligentFragment) {
            listener = ((FlowerIntelligentFragment) getParentFragment()).getInputDialogListener();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No frame, and theme 0 keeps the default theme for that style.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface) {
        super.onDismiss(dialoginterface);
        // Runs for every dismissal, including those from onClick and onConfigurationChanged.
        listener.onDismissed();
    }
    /**
     * Callbacks the dialog uses to report dismissal, focus, mic taps, submitted text and hint
     * changes to its owner.
     */
    public interface SpeechInputListener {
        public void onDismissed();
        public void onEditorFocused();
        public void onMicClicked();
        public void onSpeechSubmitted(String s);
        public void onHintChanged(String s);
    }
}
