/*
 * Lets the user enter volume alert thresholds for one symbol under the item codes SVOL, TVOL,
 * BIDVOL and ASKVOL, then hands them back to the host. onAttach takes the data source and the
 * listener from the parent fragment or, preferring it, the activity. onDataReady copies the symbol
 * identity and existing alerts and restores them into the four edit boxes, and onQuoteDisconnected
 * rebuilds AlertCondition objects from those boxes and submits them. The toggle listener, the
 * focus listener and restoreVolumeState share selectedCount. Before counting a new condition, each
 * listener asks the host whether the limit is reached, and an edit box's tag holds Boolean true
 * while its value is counted.
 */
package melreRen.fragment.alertAdd;

import app.alert.AlertCondition;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.NumberUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;

public class AlertAddVolumeFragment extends MBkUIFragment {
    // ── 提供給父 Activity 的讀取介面 ──────────────────────────
    public interface VolumeAlertData {
        /**
         * Read once in onDataReady; the returned type, symbol code and exchange code are copied
         * into every AlertCondition this fragment builds.
         */
        byte     getType();
        String   getSymbolCode();
        String   getExchangeCode();
        /**
         * Existing conditions to pre-fill; a null result is treated by restoreVolumeState as
         * nothing to restore.
         */
        ArrayList<AlertCondition> getAlerts();
    }

    // ── 向父 Activity 回報事件的監聽介面 ─────────────────────
    public interface VolumeAlertListener {
        /**
         * Receives the number of conditions currently counted on this screen; returning true
         * blocks one more and shows a toast instead.
         */
        boolean isLimitReached(int currentSelectedCount);
        /**
         * Called from onQuoteDisconnected with the conditions rebuilt from the four edit boxes,
         * which may be an empty list.
         */
        void submitAlerts(ArrayList<AlertCondition> alerts);
        void openUrl(String url); // 點擊通知 html 超連結時呼叫
    }

    /**
     * Set in onAttach and cleared in onDetach; while it is null, onDataReady leaves the cached
     * fields and dataLoaded untouched.
     */
    private VolumeAlertData volumeData;
    /**
     * Same lifetime as volumeData; the toggle and focus listeners call it directly, so they need a
     * host that implements VolumeAlertListener to be attached.
     */
    private VolumeAlertListener listener;

    private AlertHostMarker host = new AlertHostMarker() {
    };

    /**
     * 從 VolumeAlertData 取得的快取值（onLoadData 時填入）
     */
    private byte type = 16;
    /**
     * Empty until onDataReady copies it from volumeData.
     */
    private String symbolCode = "";
    private String exchangeCode = "";

    /**
     * 通知訊息
     */
    private TextView messageView = null;

    /**
     * 成交量警示選單
     */
    private EditText svolEdit = null;
    private ImageView svolToggle = null;
    private EditText tvolEdit = null;
    private ImageView tvolToggle = null;

    /**
     * 內外盤單量警示
     */
    private EditText bidVolEdit = null;
    private ImageView bidVolToggle = null;
    private EditText askVolEdit = null;
    private ImageView askVolToggle = null;

    /**
     * 初始化帶入的警示條件（onLoadData 時由 volumeData 取得）
     */
    private ArrayList<AlertCondition> alerts = null;

    /**
     * 目前已選中的項目數量
     */
    private int selectedCount = 0;

    /**
     * 資料是否已載入完成
     */
    private boolean dataLoaded = false;

    /**
     * 點擊開關按鈕方法
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        // Restricts the counting logic to the four toggle images; any other view only gets its
        // click tracked.
        private boolean isToggleView(View v) {
            int id = v.getId();
            return id == svolToggle.getId() ||
                    id == tvolToggle.getId() ||
                    id == bidVolToggle.getId() ||
                    id == askVolToggle.getId();
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (true == isToggleView(v)) {
                // A selected toggle is being switched off, so it gives back its count without
                // consulting the limit.
                if (true == v.isSelected()) {
                    selectedCount--;
                } else {
                    // Switching on asks the host first; when the limit is reached, the toggle
                    // stays unselected and the count is unchanged.
                    if (true == listener.isLimitReached(selectedCount)) {
                        Toast.makeText(getActivity(), "價量警示條件已達上限100組", Toast.LENGTH_SHORT).show();
                        // The early return skips the tracking call at the end, so the click is
                        // tracked here before leaving.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    selectedCount++;
                }
                // The selection flips only after the count is adjusted, e.g. count 3 with an
                // unselected toggle becomes count 4 with the toggle selected.
                v.setSelected(!v.isSelected());
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 數值輸入框對焦變更監聽
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        private boolean hasText(EditText et) {
            // Any character counts, so a box holding only spaces is treated as filled here.
            return et.getText().toString().length() > 0;
        }

        private boolean isToggleView(View v) {
            // Only the four edit boxes get this listener, so any EditText qualifies.
            return v instanceof EditText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (true == isToggleView(v)) {
                EditText et = (EditText) v;
                // The tag marks a box whose value is already counted in selectedCount; a missing
                // tag means not counted.
                boolean isLocked = (et.getTag() != null && true == (boolean) et.getTag());
                // Only losing focus is handled, so the decision is made once the user has finished
                // typing in the box.
                if (true == hasFocus) return;

                Boolean isLock;
                // An emptied box releases its count if it was counted and is unmarked, e.g. tag
                // true and count 2 become tag false and count 1.
                if (false == hasText(et)) {
                    if (true == isLocked) {
                        selectedCount--;
                    }
                    isLock = false;
                } else {
                    // A box already counted that still has text changes nothing, so editing a
                    // value never counts it twice.
                    if (true == isLocked) return;
                    // A new value over the limit is wiped and the box left unmarked, so
                    // buildVolumeAlerts finds it empty and skips it.
                    if (true == listener.isLimitReached(selectedCount)) {
                        Toast.makeText(getActivity(), "價量警示條件已達上限100組", Toast.LENGTH_SHORT).show();
                        et.setText("");
                        et.setTag(false);
                        return;
                    }
                    // E.g. count 1 with a fresh value in an unmarked box becomes count 2 and the
                    // tag becomes true.
                    selectedCount++;
                    isLock = true;
                }
                et.setTag(isLock);
            }
        }
    };

    /**
     * 從目前 UI 狀態組裝成交量警示條件清單，供儲存使用
     */
    private ArrayList<AlertCondition> buildVolumeAlerts() {
        // All four boxes below follow one pattern: a non-empty value is normalized by
        // NumberUtil.toNumberString, parsed as a double and added with operator 1 under its item
        // code.
        ArrayList<AlertCondition> result = new ArrayList<>();

        if (!svolEdit.getText().equals("")) {
            String input = svolEdit.getText().toString();

            if (!input.isEmpty()) {
                try {
                    String num = NumberUtil.toNumberString(input);
                    double value = Double.valueOf(num);
                    // Operator 1 is the only one restoreVolumeState accepts for these items, so a
                    // saved condition comes back into the same box.
                    result.add(new AlertCondition(type, symbolCode, exchangeCode, "SVOL", 1, value));
                } catch (Exception e) {
                    // A value that fails to normalize or parse is logged and skipped, so the other
                    // boxes still produce their conditions.
                    DebugLog.logException("RDLog:", e);
                }
            }
        }

        if (!tvolEdit.getText().equals("")) {
            String input = tvolEdit.getText().toString();

            if (!input.isEmpty()) {
                try {
                    String num = NumberUtil.toNumberString(input);
                    double value = Double.valueOf(num);
                    result.add(new AlertCondition(type, symbolCode, exchangeCode, "TVOL", 1, value));
                } catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }

        if (!bidVolEdit.getText().equals("")) {
            String input = bidVolEdit.getText().toString();

            if (!input.isEmpty()) {
                try {
                    String num = NumberUtil.toNumberString(input);
                    double value = Double.valueOf(num);
                    result.add(new AlertCondition(type, symbolCode, exchangeCode, "BIDVOL", 1, value));
                } catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }

        if (!askVolEdit.getText().equals("")) {
            String input = askVolEdit.getText().toString();

            if (!input.isEmpty()) {
                try {
                    String num = NumberUtil.toNumberString(input);
                    double value = Double.valueOf(num);
                    result.add(new AlertCondition(type, symbolCode, exchangeCode, "ASKVOL", 1, value));
                } catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }

        // Order is SVOL, TVOL, BIDVOL, ASKVOL; the list is empty when no box yields a parsable
        // value.
        return result;
    }

    @Override
    protected void onDataReady() {
        // Without a data source the fragment keeps its defaults and dataLoaded stays false, so
        // onQuoteDisconnected submits nothing.
        if (null == volumeData) return;

        // 從 volumeData 取得股票識別與既有警示
        type = volumeData.getType();
        symbolCode = volumeData.getSymbolCode();
        exchangeCode = volumeData.getExchangeCode();
        alerts = volumeData.getAlerts();
        // Reset before restoring so the count matches exactly the conditions restored by this
        // load, not those of an earlier one.
        selectedCount = 0;

        // 還原既有的成交量警示條件到 UI
        restoreVolumeState();

        // Set only after the restore, so a screen that never loaded its data submits nothing.
        dataLoaded = true;
    } // end onLoadData

    @Override
    protected void onQuoteDisconnected() {
        // 將 UI 狀態回報給父 Activity 儲存
        if (null != listener && true == dataLoaded) {
            // Submits whatever the boxes hold at this moment, including an empty list when every
            // box is empty.
            listener.submitAlerts(buildVolumeAlerts());
        }
    } // end onStopUpdates

    @Override
    protected int getLayoutId() {
        return R.layout.alertAddVolumeLayoutId;
    } // end getLayoutId

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // 成交量
        {
            // 成交量
            svolEdit = (EditText) view.findViewById(R.id.svolEditId);
            svolToggle = (ImageView) view.findViewById(R.id.svolToggleId);

            // 成交量
            tvolEdit = (EditText) view.findViewById(R.id.tvolEditId);
            tvolToggle = (ImageView) view.findViewById(R.id.tvolToggleId);
        }

        // 內外盤單量
        {
            // 內盤單量
            bidVolEdit = (EditText) view.findViewById(R.id.bidVolEditId);
            bidVolToggle = (ImageView) view.findViewById(R.id.bidVolToggleId);

            // 外盤單量
            askVolEdit = (EditText) view.findViewById(R.id.askVolEditId);
            askVolToggle = (ImageView) view.findViewById(R.id.askVolToggleId);
        }
        
        // Filled in applyTheme through showNotice, or hidden when there is no notice text.
        messageView = (TextView) view.findViewById(R.id.messageViewId);
    } // end initViews

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View view) {
        // 此頁面不需要初始化子 Fragment
    } // end initChildFragments

    @Override
    protected void setupListeners(View view) {
        // All four toggles share one listener, which tells them apart by view id.
        svolToggle.setOnClickListener(toggleClickListener);
        tvolToggle.setOnClickListener(toggleClickListener);
        bidVolToggle.setOnClickListener(toggleClickListener);
        askVolToggle.setOnClickListener(toggleClickListener);

        // Focus changes keep selectedCount in step with values typed into the boxes.
        svolEdit.setOnFocusChangeListener(focusChangeListener);
        tvolEdit.setOnFocusChangeListener(focusChangeListener);
        bidVolEdit.setOnFocusChangeListener(focusChangeListener);
        askVolEdit.setOnFocusChangeListener(focusChangeListener);
    } // end setupListeners

    /**
     * 還原成交量警示 UI 狀態
     * 從 alerts 中解析各成交量條件並填入對應輸入框
     */
    private void restoreVolumeState() {
        if (null == alerts) return;

        // Only conditions with operator 1 and one of the four volume item codes fill a box; other
        // items fall through the switch. A repeated item overwrites the box text but counts again.
        for (AlertCondition cond : alerts) {
            String item = cond.getItems();
            int verifyTerm = cond.getOperator();
            String numStr = cond.formatNumber(0);
            switch (item) {
                case "SVOL":
                    // The toggle is selected and the tag set to true so the focus listener treats
                    // the restored value as already counted and won't count it twice.
                    if (verifyTerm == 1) {
                        selectedCount++;
                        svolToggle.setSelected(true);
                        svolEdit.setText(numStr);
                        svolEdit.setTag(true);
                    }
                    break;

                case "TVOL":
                    if (verifyTerm == 1) {
                        selectedCount++;
                        tvolToggle.setSelected(true);
                        tvolEdit.setText(numStr);
                        tvolEdit.setTag(true);
                    }
                    break;

                case "BIDVOL":
                    if (verifyTerm == 1) {
                        selectedCount++;
                        bidVolToggle.setSelected(true);
                        bidVolEdit.setText(numStr);
                        bidVolEdit.setTag(true);
                    }
                    break;

                case "ASKVOL":
                    if (verifyTerm == 1) {
                        selectedCount++;
                        askVolToggle.setSelected(true);
                        askVolEdit.setText(numStr);
                        askVolEdit.setTag(true);
                    }
                    break;
            } // end switch
        }
    } // end restoreVolumeState

    @Override
    protected void applyTheme(View view, ScreenAdapter adapter) {
        // 成交量
        {
            adapter.adaptView(view.findViewById(R.id.svolRowId));
            adapter.adaptTextView((TextView) view.findViewById(R.id.svolLabelId));
            adapter.adaptTextView((TextView) view.findViewById(R.id.svolUnitId));
            adapter.adaptEditText(svolEdit);
            adapter.adaptView(svolToggle);

            adapter.adaptView(view.findViewById(R.id.tvolRowId));
            adapter.adaptTextView((TextView) view.findViewById(R.id.tvolLabelId));
            adapter.adaptTextView((TextView) view.findViewById(R.id.tvolUnitId));
            adapter.adaptEditText(tvolEdit);
            adapter.adaptView(tvolToggle);
        }

        // 內外盤單量
        {
            adapter.adaptView(view.findViewById(R.id.bidVolRowId));
            adapter.adaptTextView((TextView) view.findViewById(R.id.bidVolLabelId));
            adapter.adaptTextView((TextView) view.findViewById(R.id.bidVolUnitId));
            adapter.adaptEditText(bidVolEdit);
            adapter.adaptView(bidVolToggle);

            adapter.adaptView(view.findViewById(R.id.askVolRowId));
            adapter.adaptTextView((TextView) view.findViewById(R.id.askVolLabelId));
            adapter.adaptTextView((TextView) view.findViewById(R.id.askVolUnitId));
            adapter.adaptEditText(askVolEdit);
            adapter.adaptView(askVolToggle);
        }

        adapter.adaptTextView(messageView);

        {   // 隱藏所有開關
            // All four toggles are hidden; GONE views take no clicks, so on this screen the count
            // follows restored values and the focus listener.
            svolToggle.setVisibility(View.GONE);
            tvolToggle.setVisibility(View.GONE);
            bidVolToggle.setVisibility(View.GONE);
            askVolToggle.setVisibility(View.GONE);
        }

        String message = getString(R.string.volumeAlertNotice);
        // An empty notice string hides the message area; otherwise it is rendered as HTML with
        // clickable links.
        if (true == TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            showNotice(message);
            messageView.setVisibility(View.VISIBLE);

            // The minimum height is the adapter-scaled value of 30.0, keeping the notice row sized
            // with the rest of the scaled layout.
            int unitY = adapter.scaleY(30.0);
            messageView.setMinHeight(unitY);
        }
    } // end applyTheme

// ────────────────────────────────────────────────────────────────
// 通知訊息顯示
// ────────────────────────────────────────────────────────────────

    /**
     * URLSpan 替換為自訂 ClickableSpan，點擊時透過 listener 開啟 URL
     */
    private void linkifySpan(SpannableStringBuilder builder, URLSpan urlSpan) {

        // The replacement span reuses the original start, end and flags so the link covers exactly
        // the same text.
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);

        builder.setSpan(
                new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        if (null != listener) {
                            // The URL is read from the original span captured by the closure,
                            // which stays reachable after that span is removed from the builder.
                            listener.openUrl(urlSpan.getURL());
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                },
                start, end, flags
        );

        // Removing the URLSpan leaves only the custom span, so a tap goes to the host listener
        // instead of the span's own URL handling.
        builder.removeSpan(urlSpan);
    } // end linkifySpan

    private void showNotice(String noticeString) {
        CharSequence parsed = Html.fromHtml(noticeString);

        SpannableStringBuilder builder = new SpannableStringBuilder(parsed);

        // Collects every link span across the whole parsed text before any are replaced.
        URLSpan[] spans = builder.getSpans(0, parsed.length(), URLSpan.class);
        for (URLSpan span : spans) {
            linkifySpan(builder, span);
        }

        // Text and link handling are applied only when the parsed result is non-empty;
        // LinkMovementMethod is what lets taps reach a ClickableSpan.
        if (0 < builder.length()) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(builder);
            messageView.setMovementMethod(
                    LinkMovementMethod.getInstance()
            );
        }
    } // end showNotice

// ────────────────────────────────────────────────────────────────
// 繼承MBkUIFragment教必須實作
// ────────────────────────────────────────────────────────────────

    @Override
    public void onQuoteConnectFailed() {
        // 不需要
    } // end onRefresh

    public interface AlertHostMarker {
    }

// ────────────────────────────────────────────────────────────────
// 將裝置轉型
// ────────────────────────────────────────────────────────────────

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // 嘗試從父 Fragment 取得 VolumeAlertData
        Fragment parent = getParentFragment();
        // The parent fragment is checked first for both interfaces.
        if (parent instanceof VolumeAlertData) {
            volumeData = (VolumeAlertData) parent;
        }
        if (parent instanceof VolumeAlertListener) {
            listener = (VolumeAlertListener) parent;
        }

        // 若 Activity 實作介面則覆寫
        if (activity instanceof VolumeAlertData) {
            // The activity is checked after the parent, so when both implement an interface, the
            // activity wins.
            volumeData = (VolumeAlertData) activity;
        }
        if (activity instanceof VolumeAlertListener) {
            listener = (VolumeAlertListener) activity;
        }
    } // end onAttach

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches the host after detach.
        volumeData = null;
        listener = null;
    } // end onDetach

} // end class AlertAddVolumeFragment
