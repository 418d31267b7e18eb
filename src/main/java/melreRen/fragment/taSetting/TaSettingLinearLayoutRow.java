/*
 * Shows one editable setting row for a ChartLine: an optional check box, an optional colour
 * swatch, a title and a numeric text field, all inflated from a layout and scaled through
 * ScreenAdapter. The widgets write straight into the shared item: toggling the box sets
 * item.checked and every text edit sets item.value. Commits go out through CommitListener from two
 * paths, an IME action and loss of focus. The suppressFocusCommit flag keeps a commit made by the
 * action from being repeated by a later focus loss. The RowChecker gates only the focus-loss
 * commit.
 */
package melreRen.fragment.taSetting;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import app.ta.chart.ChartLine;

import ui.TextSizer;
import layout.ScreenAdapter;

public class TaSettingLinearLayoutRow extends LinearLayout {

    // --- Views ---
    private LinearLayout labelLayout = null;
    private LinearLayout checkLayout = null;
    private LinearLayout inputLayout = null;
    private LinearLayout titleLayout = null;
    private LinearLayout colorLayout = null;

    private CheckBox checkBox = null;
    public EditText editText = null;
    private TextView titleView = null;

    private ImageView iconView = null;
    private ImageView colorView = null;

    // --- Support ---
    private ScreenAdapter layoutHelper = null;
    private Context context = null;

    // --- Data model ---
    public ChartLine item = null;

    // --- Callbacks ---
    public interface CommitListener { void onCommit(EditText editText, ChartLine item); }
    private CommitListener commitListener = null;

    public interface RowChecker { boolean canCommit(); }
    /**
     * Called without a null check in the focus listener, as commitListener is in both listeners,
     * so both must be supplied to the constructor.
     */
    private RowChecker checker = null;

    /**
     * Title width in unscaled units, run through layoutHelper.scaleX when fitting the title text;
     * adjustWidths raises it from 96 to 115 when the check box is hidden.
     */
    private int titleWidth = 96;

    // --- Listeners ---
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs on user taps and also when applyCheckState's setChecked changes the state,
            // because listeners are bound first; either way item.checked mirrors the box.
            item.checked = isChecked;
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps item.value equal to the raw field text on every change, including the
            // constructor's setText and an empty string when the field is cleared; nothing is
            // validated here.
            item.value = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * true lets the next focus loss commit; the editor-action path sets it false after committing,
     * so the focus listener skips exactly one commit and sets it back to true.
     */
    private boolean suppressFocusCommit = true;

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView arg0, int aid, KeyEvent event) {
            // A non-null KeyEvent means the action came as a key event; SEARCH, NEXT, DONE or
            // Enter key-down without Shift is consumed with no commit, and other keys fall through
            // to false.
            if (event != null) {
                // 舊版的 Key 事件 / click enter key event
                if ((aid == EditorInfo.IME_ACTION_SEARCH || aid == EditorInfo.IME_ACTION_NEXT || aid == EditorInfo.IME_ACTION_DONE
                        || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && !event.isShiftPressed()) {
                    return true;
                }
            } else if (aid == EditorInfo.IME_ACTION_SEARCH || aid == EditorInfo.IME_ACTION_NEXT || aid == EditorInfo.IME_ACTION_DONE) {
                // Text that is empty or outside [minValue, maxValue] is committed at once for
                // SEARCH, NEXT and DONE; the flag is cleared first so a following focus loss does
                // not commit it a second time.
                if (isValueInRange() == false) {
                    suppressFocusCommit = false;
                    commitListener.onCommit(editText, item);
                } else {
                    // An in-range value needs no commit; only DONE closes the keyboard and drops
                    // focus, and the focus loss this causes does nothing because the value is in
                    // range.
                    if (aid == EditorInfo.IME_ACTION_DONE) {
                        // 已完成設定, 收鍵盤,
                        hideKeyboard(editText);

                        editText.clearFocus();
                    }
                }
                // Returning false lets the default IME action handling run as well, such as NEXT
                // moving focus to the following field.
                return false;
            }
            return false;
        }

    };

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == false) {
                // Only a focus loss with empty or out-of-range text leads to a commit.
                if (isValueInRange() == false && context != null) {
                    // A false flag means the editor action already committed this value, so this
                    // loss is skipped once and the flag restored.
                    if (suppressFocusCommit == false) {
                        suppressFocusCommit = true;
                    } else {
                        // Only this path consults RowChecker, letting the owner veto commits
                        // caused by focus moving away.
                        if (checker.canCommit()) {
                            commitListener.onCommit(editText, item);
                        }
                    }
                }
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------
    public TaSettingLinearLayoutRow(Context context, ChartLine lineItem, CommitListener commitListener, RowChecker checker) {
        super(context);
        this.context = context;

        // get the layout xml file and create views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this row as root attaches the children that bindViews then looks up;
        // layoutHelper must exist before registerViews and adjustWidths use it.
        inflater.inflate(R.layout.ta_setting_row, this);
        layoutHelper = ScreenAdapter.getInstance(context);

        this.item = lineItem;
        this.commitListener = commitListener;
        this.checker = checker;

        bindViews();
        bindListeners();

        registerViews();

        // Visibility is settled here because adjustWidths reads it: a null color hides the swatch
        // but keeps its space (INVISIBLE), a null checked state removes the check box area (GONE).
        applyColor(lineItem.color);
        applyCheckState(lineItem.checked);
        // Must precede setTitle, which sizes the title text to the titleWidth chosen here.
        adjustWidths();

        // setup view content
        setTitle(lineItem.getTitle());
        // Runs after bindListeners, so the text watcher fires and writes the same string back into
        // item.value.
        setInputText(lineItem.value);
    }

    // ---------------------------------------------------------------------------------------------
    // Sub functions
    // ---------------------------------------------------------------------------------------------
    private void bindViews() {
        // bind view object
        labelLayout = (LinearLayout) findViewById(R.id.ta_setting_label_layout);
        checkLayout = (LinearLayout) findViewById(R.id.ta_setting_check_layout);
        inputLayout = (LinearLayout) findViewById(R.id.ta_setting_input_layout);
        titleLayout = (LinearLayout) findViewById(R.id.ta_setting_title_layout);
        colorLayout = (LinearLayout) findViewById(R.id.ta_setting_color_layout);

        checkBox = (CheckBox) findViewById(R.id.ta_setting_check_box);
        editText = (EditText) findViewById(R.id.ta_setting_edit_text);
        titleView = (TextView) findViewById(R.id.ta_setting_title);

        iconView = (ImageView) findViewById(R.id.ta_setting_icon);
        colorView = (ImageView) findViewById(R.id.ta_setting_color);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); //強制隱藏鍵盤
        // Uses v's window token, so v must still be attached to a window for the keyboard to be
        // hidden.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * A null state means the line has no on/off switch; the Boolean is unboxed only in the
     * non-null branch.
     */
    private void applyCheckState(Boolean checkState) {
        if (checkState == null) {
            checkLayout.setVisibility(View.GONE);
        } else {
            checkBox.setChecked(checkState);
        }
    }

    private void applyColor(Integer color) {
        if (color == null) {
            colorLayout.setVisibility(View.INVISIBLE);
        } else {
            colorView.setBackgroundColor(color);
        }
    }

    private void registerViews() {
        // Each widget is handed to ScreenAdapter so its size follows the screen; the title text is
        // then forced to white.
        layoutHelper.adaptView(labelLayout);
        layoutHelper.adaptView(checkLayout);
        layoutHelper.adaptView(inputLayout);
        layoutHelper.adaptView(titleLayout);
        layoutHelper.adaptView(colorLayout);
        layoutHelper.adaptCheckBox(checkBox);
        layoutHelper.adaptEditText(editText);
        layoutHelper.adaptTextView(titleView);
        layoutHelper.adaptView(colorView);
        layoutHelper.adaptView(iconView);

        titleView.setTextColor(Color.WHITE);
    }

    private void adjustWidths() {
        // Widths change only when the check box is gone; otherwise the XML widths stay and
        // titleWidth keeps 96. Without a check box the input gets 58 and the title 115 units, and
        // a visible swatch also gets 58.
        if (checkLayout.getVisibility() == View.GONE) {
            if (colorLayout.getVisibility() == View.INVISIBLE) {
                LayoutParams p = (LayoutParams) inputLayout.getLayoutParams();
                p.width = layoutHelper.scaleX(58.0);
                inputLayout.setLayoutParams(p);
                p = (LayoutParams) titleLayout.getLayoutParams();
                p.width = layoutHelper.scaleX(115.0);
                titleLayout.setLayoutParams(p);
                titleWidth = 115;
            } else {
                LayoutParams p = (LayoutParams) inputLayout.getLayoutParams();
                p.width = layoutHelper.scaleX(58.0);
                inputLayout.setLayoutParams(p);
                p = (LayoutParams) titleLayout.getLayoutParams();
                p.width = layoutHelper.scaleX(115.0);
                titleLayout.setLayoutParams(p);
                titleWidth = 115;
                p = (LayoutParams) colorLayout.getLayoutParams();
                p.width = layoutHelper.scaleX(58.0);
                colorLayout.setLayoutParams(p);
            }
        }

    }

    private void bindListeners() {
        // set the listener for user clicking check box
        checkBox.setOnCheckedChangeListener(checkListener);

        // set the listener for user input
        editText.addTextChangedListener(textWatcher);

        // set the listener for checking all editText input when losing focus
        editText.setOnFocusChangeListener(focusListener);

        // set the listener to commit values when user finishes inputing data
        editText.setOnEditorActionListener(editorActionListener);
    }

    private void setInputText(String value) {
        // setup editText from input data
        editText.setText(value);
    }

    private void setTitle(String title) {
        // setup title
        titleView.setText(title);
        // The space available is titleWidth scaled, e.g. scaleX(115) when the check box is hidden,
        // scaleX(96) otherwise.
        TextSizer.fitTextSize(layoutHelper, titleView, layoutHelper.scaleX(titleWidth), 14.0, 10.0);
    }

    /**
     * Bounds are inclusive: with minValue 1 and maxValue 100, 1 and 100 pass while 0 and 101 fail.
     * Empty text counts as out of range.
     */
    public boolean isValueInRange() {
        // check the input data is in specifed range
        if (editText.getText().toString().isEmpty()) {
            return false;
        }

        int value;
        // parseInt throws NumberFormatException when the text is not a decimal int, e.g. a lone
        // '-' or a value beyond int range.
        value = Integer.parseInt(editText.getText().toString());
        if (value > item.maxValue || value < item.minValue) {
            return false;
        } else {
            return true;
        }
    }

}
