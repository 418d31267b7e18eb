/*
 * Search input bar that checks on each text change whether the text qualifies for a search. It
 * reports to a SearchListener with state 1 for a search and state 0 for a plain text change.
 * Constructors build the view through the base init, focus the field and force the soft keyboard
 * open. The keyboard search key and setQuery can also send reports, and the cancel button forwards
 * to onCancel.
 */
package melreRen.ui.component.smartSearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIView;

/**
 * 智能搜索的输入bar
 */
public class SmartSearchBarView extends MBkUIView {
    private EditText inputField = null;
    private Button cancelButton = null;
    /**
     * Latest text of the field, updated on every change and null until the first edit.
     */
    private String currentText = null;
    private SearchListener searchListener = null;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Qualifying text sends a state-1 report, and other text sends state 0, e.g. "ab"
            // gives (0, "ab") and "abc" gives (1, "abc").
            currentText = s.toString();
            /**
             * 判断是否满足搜索长度，仅在不满足搜索长度3时提醒上层搜索框文本发生变化
             */
            if (shouldSearch(currentText)) {
                notifySearch(currentText);
            } else {
                if(searchListener != null)
                    searchListener.onSearchTextChanged(0, currentText);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (searchListener != null)
                searchListener.onCancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search key sends a report, but returning true marks every editor action as
            // handled, so the IME skips its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
                notifySearch(currentText);
            return true;
        }
    };

    public SmartSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // The field takes focus before the keyboard is forced, so typed input goes to it.
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public SmartSearchBarView(Context context) {
        super(context);
        init();

        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * 判断输入是否满足触发搜索的条件
     */
    private boolean shouldSearch(String query) {
        if (query == null) {
            return false;
        }

        // 判断是否含有中文，若有，则无需判定长度是否>=3
        if (query.getBytes().length != query.length()) {
            // Any character that the default charset encodes in more than one byte makes byte and
            // char counts differ, so a single Chinese character already qualifies.
            return true;
        }

        // ASCII-only text needs at least three characters: "ab" fails and "abc" passes.
        return 3 <= query.length();
    }

    /**
     * 通知监听者以当前文本执行搜索
     */
    private void notifySearch(String text) {
        // Sends no report when there is no listener or the text is null or empty.
        if (searchListener == null || text == null || text.isEmpty())
            return;
        searchListener.onSearchTextChanged(1, currentText);
    }

    /**
     * 复位搜索框，并直接触发智能搜索
     */
    public void setQuery(String text) {
        // setText runs the text watcher first, which updates currentText and reports as usual. The
        // cursor is then moved to the end of the text.
        if (text != null && !text.isEmpty()) {
            inputField.setText(text);
            inputField.setSelection(text.length());

            // Text that fails the search rule still gets an explicit state-1 report, so a chosen
            // short entry also searches.
            if (!shouldSearch(text))
                notifySearch(text);
        }
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.smart_search_bar_view;
    }

    @Override
    protected void onConnected() {
    }

    @Override
    protected final void onLoggedIn() {

    }

    @Override
    protected void onLoginReset() {
    }

    public void setCancelBtnTextColor(int color) {
        cancelButton.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        inputField.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        inputField.setTextColor(color);
    }

    @Override
    protected void setTextSizeAndLayoutParams(ScreenAdapter scaledAdapter) {

    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        inputField = (EditText) findViewById(R.id.search_input);
        cancelButton = (Button) findViewById(R.id.cancel_button);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Relies on the field and button having been found in initViews.
     */
    @Override
    protected void initData() {
        inputField.addTextChangedListener(textWatcher);
        inputField.setOnEditorActionListener(editorActionListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * onSearchTextChanged receives state 1 when a search should run and 0 when only the text
     * changed.
     */
    public interface SearchListener {

        void onSearchTextChanged(int state, String keyword);

        void onCancel();
    }
}
