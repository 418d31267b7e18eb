/*
 * Lets the user edit the price alert conditions of one symbol through two limit toggles and six
 * numeric fields, set out as pairs for price, up/down amount and up/down ratio. onAttach finds an
 * AlertPriceProvider and an AlertPriceListener on the parent fragment or the activity. onDataReady
 * reads the symbol and existing conditions from the provider and fills the views;
 * onQuoteDisconnected turns the current views back into an AlertCondition list for the listener.
 * selectedCount counts active conditions across all eight controls, and the click and focus
 * listeners keep it in step, asking the listener whether the limit is reached before raising it.
 * Each EditText's Boolean tag records whether that field is already counted.
 */
package melreRen.fragment.alertAdd;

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

import app.alert.AlertCondition;
import app.log.DebugLog;
import com.midero.wellaBex.R;
import app.util.NumberUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import ui.PriceKeyListener;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

import java.util.ArrayList;

public class AlertAddPriceFragment extends MBkUIFragment {
    /**
     * Source of the arguments read in onDataReady: alert type, symbol, market, the decimal-place
     * setting stored as editIndex, and the conditions to pre-fill.
     */
    public interface AlertPriceProvider {
        byte getAlertType();

        String getSymbol();

        String getMarket();

        int getEditIndex();

        ArrayList<AlertCondition> getConditions();
    }

    /**
     * Receives this fragment's results. isLimitReached is asked with the current selectedCount
     * before any increment, onConditionsChanged gets the list from buildConditions, and
     * onLinkClick gets the address of a link tapped in the tip text.
     */
    public interface AlertPriceListener {
        boolean isLimitReached(int selectedCount);

        void onConditionsChanged(ArrayList<AlertCondition> conditions);

        void onLinkClick(String url);
    }

    public interface AlertPriceMarker {
    }

    private AlertPriceProvider argsProvider;

    private AlertPriceListener listener;

    private AlertPriceMarker marker = new AlertPriceMarker() {
    };

    private byte alertType = 16;

    private String symbol = "";

    private String market = "";


    private TextView tipText = null;

    private ImageView upLimitIcon = null;
    private ImageView downLimitIcon = null;

    private EditText priceInput1 = null;
    private ImageView priceHint1 = null;
    private EditText priceInput2 = null;
    private ImageView priceHint2 = null;

    private EditText updownInput1 = null;
    private ImageView updownHint1 = null;
    private EditText updownInput2 = null;
    private ImageView updownHint2 = null;

    private EditText ratioInput1 = null;
    private ImageView ratioHint1 = null;
    private EditText ratioInput2 = null;
    private ImageView ratioHint2 = null;

    /**
     * List given by the provider in onDataReady and read only by fillConditions; it stays null
     * when no provider is attached, and fillConditions then returns at once.
     */
    private ArrayList<AlertCondition> conditions = null;

    /**
     * Number of conditions active across the two limit icons and the six inputs; onDataReady
     * resets it to 0 before fillConditions recounts.
     */
    private int selectedCount = 0;

    /**
     * Decimal places for the input key listener and for formatting pre-filled values; -1 leaves
     * the key listeners as they are.
     */
    private int editIndex = -1;

    /**
     * Set once onDataReady has filled the views, so onQuoteDisconnected never reports a list built
     * from views that were never loaded.
     */
    private boolean argsLoaded = false;

    /**
     * Shared by all six inputs once fillConditions sees an editIndex other than -1; until then the
     * inputs keep whatever key listener they already had.
     */
    private PriceKeyListener priceKeyListener = new PriceKeyListener();

    /**
     * Handles taps on the two limit icons; a tap on any other view is only tracked.
     */
    private View.OnClickListener selectListener = new View.OnClickListener() {
        private boolean isLimitIcon(View selector) {
            final int selectorId = selector.getId();
            return selectorId == upLimitIcon.getId() || selectorId == downLimitIcon.getId();
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View selector) {
            // Deselecting always frees a slot. Selecting needs the listener to allow one more;
            // otherwise a toast says the 100-condition limit is reached and the icon keeps its
            // state. Tracking runs on both return paths.
            if (true == isLimitIcon(selector)) {
                if (true == selector.isSelected()) {
                    selectedCount--;
                } else {
                    if (true == listener.isLimitReached(selectedCount)) {
                        Toast.makeText(getActivity(), "價量警示條件已達上限100組", Toast.LENGTH_SHORT).show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(selector);
                        return;
                    }

                    selectedCount++;
                }

                // The toggle comes after the count change, so the isSelected check above read the
                // state from before the tap.
                selector.setSelected(!selector.isSelected());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(selector);
        }
    };

    /**
     * Counts an input when it loses focus while holding text, and uncounts it when it loses focus
     * while empty; gaining focus changes nothing.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        private boolean isEditText(View view) {
            return view instanceof EditText;
        }

        private boolean hasText(EditText view) {
            // Any text counts as filled, including text that later fails to parse in
            // buildConditions.
            return view.getText().toString().length() > 0;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (true == isEditText(view)) {
                final EditText editText = (EditText) view;
                // The tag is true only while this field is counted in selectedCount; a missing tag
                // is treated as false.
                final boolean prevMarked = editText.getTag() != null && (Boolean) editText.getTag();

                if (true == hasFocus) {
                    return;
                }

                if (false == hasText(editText)) {
                    if (true == prevMarked) {
                        selectedCount--;
                    }
                    editText.setTag(false);
                } else {
                    // Changing the value of a field that is already counted leaves the count
                    // alone; for example, editing 10 to 12 keeps selectedCount unchanged.
                    if (true == prevMarked) {
                        return;
                    }

                    // At the limit the typed text is thrown away, so a field can't keep a value
                    // that was never counted.
                    if (true == listener.isLimitReached(selectedCount)) {
                        Toast.makeText(getActivity(), "價量警示條件已達上限100組", Toast.LENGTH_SHORT).show();
                        editText.setText("");
                        editText.setTag(false);
                        return;
                    }

                    selectedCount++;
                    editText.setTag(true);
                }
            }
        }
    };

    /**
     * Reads the views in a fixed order: upper limit, lower limit, then price, up/down amount and
     * ratio, each with operator 1 before operator 2. Every entry carries the alertType, symbol and
     * market loaded in onDataReady.
     */
    private ArrayList<AlertCondition> buildConditions() {
        final ArrayList<AlertCondition> conditions = new ArrayList<AlertCondition>();

        if (true == upLimitIcon.isSelected()) {
            // Limit conditions carry operator 0 and value 0; only the icon state matters for them.
            conditions.add(new AlertCondition(alertType, symbol, market, "UPLIMIT", 0, 0));
        }
        if (true == downLimitIcon.isSelected()) {
            conditions.add(new AlertCondition(alertType, symbol, market, "DOWNLIMIT", 0, 0));
        }

        if (false == priceInput1.getText().equals("")) {
            String editTextInput = priceInput1.getText().toString();
            // Empty fields add no condition. Text passes through NumberUtil.toNumberString before
            // Double.valueOf, and a parse failure is only logged, so that field is dropped while
            // the others are still collected.
            if (false == editTextInput.isEmpty()) {
                try {
                    editTextInput = NumberUtil.toNumberString(editTextInput);
                    final double conditionValue = Double.valueOf(editTextInput);
                    conditions.add(new AlertCondition(alertType, symbol, market, "PRICE", 1, conditionValue));
                } catch (Exception ex) {
                    DebugLog.logException("RDLog", ex);
                }
            }
        }
        if (false == priceInput2.getText().equals("")) {
            String editTextInput = priceInput2.getText().toString();
            if (false == editTextInput.isEmpty()) {
                try {
                    editTextInput = NumberUtil.toNumberString(editTextInput);
                    final double conditionValue = Double.valueOf(editTextInput);
                    conditions.add(new AlertCondition(alertType, symbol, market, "PRICE", 2, conditionValue));
                } catch (Exception ex) {
                    DebugLog.logException("RDLog", ex);
                }
            }
        }
        if (false == updownInput1.getText().equals("")) {
            String editTextInput = updownInput1.getText().toString();
            if (false == editTextInput.isEmpty()) {
                try {
                    editTextInput = NumberUtil.toNumberString(editTextInput);
                    final double conditionValue = Double.valueOf(editTextInput);
                    conditions.add(new AlertCondition(alertType, symbol, market, "UPDOWNPRICE", 1, conditionValue));
                } catch (Exception ex) {
                    DebugLog.logException("RDLog", ex);
                }
            }
        }
        if (false == updownInput2.getText().equals("")) {
            String editTextInput = updownInput2.getText().toString();
            if (false == editTextInput.isEmpty()) {
                try {
                    editTextInput = NumberUtil.toNumberString(editTextInput);
                    final double conditionValue = Double.valueOf(editTextInput);
                    // Downward thresholds are stored as negative values
                    conditions.add(new AlertCondition(alertType, symbol, market, "UPDOWNPRICE", 2, 0 - conditionValue));
                } catch (Exception ex) {
                    DebugLog.logException("RDLog", ex);
                }
            }
        }

        if (false == ratioInput1.getText().equals("")) {
            String editTextInput = ratioInput1.getText().toString();
            if (false == editTextInput.isEmpty()) {
                try {
                    editTextInput = NumberUtil.toNumberString(editTextInput);
                    final double conditionValue = Double.valueOf(editTextInput);
                    conditions.add(new AlertCondition(alertType, symbol, market, "UPDOWNRATIO", 1, conditionValue));
                } catch (Exception ex) {
                    DebugLog.logException("RDLog", ex);
                }
            }
        }
        if (false == ratioInput2.getText().equals("")) {
            String editTextInput = ratioInput2.getText().toString();
            if (false == editTextInput.isEmpty()) {
                try {
                    editTextInput = NumberUtil.toNumberString(editTextInput);
                    final double conditionValue = Double.valueOf(editTextInput);
                    // The second ratio field is negated like the second amount field; for example,
                    // an entry of 3 is stored as -3.0.
                    conditions.add(new AlertCondition(alertType, symbol, market, "UPDOWNRATIO", 2, 0 - conditionValue));
                } catch (Exception ex) {
                    DebugLog.logException("RDLog", ex);
                }
            }
        }
        return conditions;
    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and flags, so a tap sends the
     * address to the listener instead of using the span's own handling. Removing the URLSpan
     * leaves only the new span on that text. A tap after onDetach is only tracked, because the
     * listener is null by then.
     */
    private void makeLinkClickable(SpannableStringBuilder stringBuilder, final URLSpan span) {
        final int start = stringBuilder.getSpanStart(span);
        final int end = stringBuilder.getSpanEnd(span);
        final int flags = stringBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (null != listener) {
                    listener.onLinkClick(span.getURL());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        stringBuilder.setSpan(clickable, start, end, flags);
        stringBuilder.removeSpan(span);
    }

    /**
     * Maps each provided condition onto its control by item name and operator, marks the control
     * selected or tagged, and counts it. Because of the tag, a later focus loss on a pre-filled
     * field does not count it a second time. Entries with any other item name or operator are
     * skipped.
     */
    private void fillConditions() {
        if (null == conditions) {
            return;
        }
        if (-1 != editIndex) {
            // editIndex serves as the decimal-place count both here and in formatNumber below.
            priceKeyListener.setDecimalPlaces(editIndex);
            priceInput1.setKeyListener(priceKeyListener);
            priceInput2.setKeyListener(priceKeyListener);
            updownInput1.setKeyListener(priceKeyListener);
            updownInput2.setKeyListener(priceKeyListener);
            ratioInput1.setKeyListener(priceKeyListener);
            ratioInput2.setKeyListener(priceKeyListener);
        }
        for (AlertCondition entry : conditions) {

            String conditionType = entry.getItems();
            // conditionValue holds the operator, 1 or 2, which picks the first or second field of
            // a pair.
            int conditionValue = entry.getOperator();

            String conditionValueStr = entry.formatNumber(editIndex);

            if (conditionType.equals("UPLIMIT")) {
                selectedCount++;
                upLimitIcon.setSelected(true);
            } else if (conditionType.equals("DOWNLIMIT")) {
                selectedCount++;
                downLimitIcon.setSelected(true);
            } else if (conditionType.equals("PRICE") && conditionValue == 1) {
                selectedCount++;
                priceInput1.setText(conditionValueStr);
                priceInput1.setTag(true);
            } else if (conditionType.equals("PRICE") && conditionValue == 2) {
                selectedCount++;
                priceInput2.setText(conditionValueStr);
                priceInput2.setTag(true);
            } else if (conditionType.equals("UPDOWNPRICE") && conditionValue == 1) {
                selectedCount++;
                updownInput1.setText(conditionValueStr);
                updownInput1.setTag(true);
            } else if (conditionType.equals("UPDOWNPRICE") && conditionValue == 2) {
                selectedCount++;
                updownInput2.setText(conditionValueStr);
                updownInput2.setTag(true);
            } else if (conditionType.equals("UPDOWNRATIO") && conditionValue == 1) {
                selectedCount++;
                ratioInput1.setText(conditionValueStr);
                ratioInput1.setTag(true);
            } else if (conditionType.equals("UPDOWNRATIO") && conditionValue == 2) {
                selectedCount++;
                ratioInput2.setText(conditionValueStr);
                ratioInput2.setTag(true);
            }
        }
    }

    /**
     * Parses the tip resource as HTML, turns every link in it into a span handled by
     * makeLinkClickable, and shows the text only when something is left after parsing.
     * LinkMovementMethod is needed for the spans to receive taps.
     */
    private void showTip(String tipString) {
        final CharSequence tipSource = Html.fromHtml(tipString);
        final SpannableStringBuilder tipBuilder = new SpannableStringBuilder(tipSource);

        final URLSpan[] spans = tipBuilder.getSpans(0, tipSource.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            makeLinkClickable(tipBuilder, span);
        }

        if (tipBuilder.length() > 0) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tipBuilder);
            tipText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    /**
     * Does nothing without a provider, so argsLoaded stays false and onQuoteDisconnected sends
     * nothing. The count is reset before fillConditions, so each call recounts from zero.
     */
    @Override
    protected void onDataReady() {
        if (null != argsProvider) {
            alertType = argsProvider.getAlertType();
            symbol = argsProvider.getSymbol();
            market = argsProvider.getMarket();
            conditions = argsProvider.getConditions();
            editIndex = argsProvider.getEditIndex();
            selectedCount = 0;
            fillConditions();
            argsLoaded = true;
        }
    }

    /**
     * Sends the list rebuilt from the views, not the provider's list, and only when a listener is
     * attached and onDataReady has loaded the arguments.
     */
    @Override
    protected void onQuoteDisconnected() {
        if (null != listener) {
            if (true == argsLoaded) {
                ArrayList<AlertCondition> conditionsBuffer = buildConditions();
                listener.onConditionsChanged(conditionsBuffer);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alertAddPriceFragment;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View fragmentView) {
        upLimitIcon = (ImageView) fragmentView.findViewById(R.id.upLimitIcon);
        downLimitIcon = (ImageView) fragmentView.findViewById(R.id.downLimitIcon);

        priceInput1 = (EditText) fragmentView.findViewById(R.id.priceInput1);
        priceHint1 = (ImageView) fragmentView.findViewById(R.id.priceHint1);
        priceInput2 = (EditText) fragmentView.findViewById(R.id.priceInput2);
        priceHint2 = (ImageView) fragmentView.findViewById(R.id.priceHint2);

        updownInput1 = (EditText) fragmentView.findViewById(R.id.updownInput1);
        updownHint1 = (ImageView) fragmentView.findViewById(R.id.updownHint1);
        updownInput2 = (EditText) fragmentView.findViewById(R.id.updownInput2);
        updownHint2 = (ImageView) fragmentView.findViewById(R.id.updownHint2);

        ratioInput1 = (EditText) fragmentView.findViewById(R.id.ratioInput1);
        ratioHint1 = (ImageView) fragmentView.findViewById(R.id.ratioHint1);
        ratioInput2 = (EditText) fragmentView.findViewById(R.id.ratioInput2);
        ratioHint2 = (ImageView) fragmentView.findViewById(R.id.ratioHint2);

        tipText = (TextView) fragmentView.findViewById(R.id.alertPriceTipText);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View rootView) {

    }

    /**
     * The click listener goes only on the two limit icons and the focus listener only on the six
     * inputs; the hint icons get neither.
     */
    @Override
    protected void setupListeners(View rootView) {
        upLimitIcon.setOnClickListener(selectListener);
        downLimitIcon.setOnClickListener(selectListener);

        priceInput1.setOnFocusChangeListener(focusListener);
        priceInput2.setOnFocusChangeListener(focusListener);
        updownInput1.setOnFocusChangeListener(focusListener);
        updownInput2.setOnFocusChangeListener(focusListener);
        ratioInput1.setOnFocusChangeListener(focusListener);
        ratioInput2.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(rootView.findViewById(R.id.upLimitRow));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.upLimitLabel));

        screenAdapter.adaptView(upLimitIcon);
        screenAdapter.adaptView(rootView.findViewById(R.id.downLimitRow));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.downLimitLabel));
        screenAdapter.adaptView(downLimitIcon);
        screenAdapter.adaptView(rootView.findViewById(R.id.priceRow1));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.priceLabel1));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.priceUnit1));

        screenAdapter.adaptEditText(priceInput1);
        screenAdapter.adaptView(rootView.findViewById(R.id.priceRow2));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.priceLabel2));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.priceUnit2));
        screenAdapter.adaptEditText(priceInput2);

        screenAdapter.adaptView(rootView.findViewById(R.id.updownRow1));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.updownLabel1));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.updownUnit1));
        screenAdapter.adaptEditText(updownInput1);
        screenAdapter.adaptView(rootView.findViewById(R.id.updownRow2));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.updownLabel2));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.updownUnit2));
        screenAdapter.adaptEditText(updownInput2);

        screenAdapter.adaptView(rootView.findViewById(R.id.ratioRow1));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.ratioLabel1));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.ratioUnit1));
        screenAdapter.adaptEditText(ratioInput1);
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.ratioSuffix1));
        screenAdapter.adaptView(rootView.findViewById(R.id.ratioRow2));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.ratioLabel2));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.ratioUnit2));
        screenAdapter.adaptEditText(ratioInput2);
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.ratioSuffix2));

        // All six hint icons are hidden here, whatever the layout declares.
        priceHint1.setVisibility(View.GONE);
        priceHint2.setVisibility(View.GONE);
        updownHint1.setVisibility(View.GONE);
        updownHint2.setVisibility(View.GONE);
        ratioHint1.setVisibility(View.GONE);
        ratioHint2.setVisibility(View.GONE);

        screenAdapter.adaptTextView(tipText);
        String tipString = getString(R.string.alertAddPriceTip);
        // An empty tip resource hides the tip text. Otherwise showTip fills it, and its minimum
        // height is 30 scaled through the screen adapter.
        if (true == TextUtils.isEmpty(tipString)) {
            tipText.setVisibility(View.GONE);
        } else {
            showTip(tipString);
            tipText.setVisibility(View.VISIBLE);
            tipText.setMinHeight(screenAdapter.scaleY(30));
        }
    }

    /**
     * The parent fragment is checked first and the activity second, so when both implement an
     * interface, the activity's implementation is the one kept.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment parent = getParentFragment();
        if (parent instanceof AlertPriceProvider) {
            argsProvider = (AlertPriceProvider) parent;
        }
        if (parent instanceof AlertPriceListener) {
            listener = (AlertPriceListener) parent;
        }

        if (activity instanceof AlertPriceProvider) {
            argsProvider = (AlertPriceProvider) activity;
        }
        if (activity instanceof AlertPriceListener) {
            listener = (AlertPriceListener) activity;
        }
    }

    /**
     * Clearing both references makes the null checks in onDataReady, onQuoteDisconnected and the
     * link taps skip their work after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        argsProvider = null;
        listener = null;
    }


}
