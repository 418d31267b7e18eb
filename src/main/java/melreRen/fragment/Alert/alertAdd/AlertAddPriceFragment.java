/*
 * Shows eight toggleable alert conditions for one quote (up limit, down limit, and above/below
 * thresholds for price, price change and change ratio), fills them from an existing alert list and
 * turns the current selection back into AlertCondition objects. The host, a parent fragment or the
 * attaching context, supplies the quote identity and initial alerts through AlertDataSource and
 * receives results, URL taps and limit checks through SelectionListener. onDataReady copies host
 * data into fields, applies it to the views and only then sets the loaded flag. That flag gates
 * both the AlertSelectionCallback returned by getSelectionCallback and the submission in
 * onQuoteDisconnected, while selectedCount is kept in step by both the initial fill and the click
 * listener.
 */
package melreRen.fragment.Alert.alertAdd;

import app.alert.AlertCondition;

import android.content.Context;
import android.os.Bundle;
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

import app.log.DebugLog;

import com.midero.wellaBex.R;

import ui.PriceKeyListener;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class AlertAddPriceFragment extends MBkUIFragment {
    public interface SelectionListener {
        void onSelectionSubmit(int displayType, ArrayList<AlertCondition> alerts);

        void openUrl(String url);

        boolean isLimitReached(int displayType, int currentCount);
    }

    public interface AlertDataSource {
        String getName();

        int getAlertId();

        ArrayList<AlertCondition> getInitialAlerts();

        byte getType();

        String getCode();
    }

    public interface AlertSelectionCallback {
        boolean isReady();

        boolean isSupportedType(AlertCondition alert);

        ArrayList<AlertCondition> getAlerts();

        int getCount();
    }

    /**
     * Read from the fragment arguments in onAttach and passed back to the listener so it can tell
     * which caller a limit check or submission belongs to.
     */
    private int displayType;
    private AlertDataSource dataSource;
    private SelectionListener listener;
    /**
     * Lets an outside caller poll readiness and the current selection without touching the views;
     * it reads the same loaded flag and selectedCount the fragment updates.
     */
    private AlertSelectionCallback selectionCallback = new AlertSelectionCallback() {
        @Override
        public boolean isReady() {
            return loaded;
        }

        @Override
        public boolean isSupportedType(AlertCondition alert) {
            // A null alert or a null item string is rejected; only the five item strings this
            // screen can display count as supported.
            if (alert == null) {
                return false;
            }

            String items = alert.getItems();
            if (items == null) {
                return false;
            }

            if (items.equals("UPLIMIT") ||
                    items.equals("DOWNLIMIT") ||
                    items.equals("PRICE") ||
                    items.equals("UPDOWNPRICE") ||
                    items.equals("UPDOWNRATIO")) {
                return true;
            }

            return false;
        }

        @Override
        public ArrayList<AlertCondition> getAlerts() {
            // Before onDataReady has run the views hold no host data, so null is returned rather
            // than an empty or partial list.
            if (true == loaded) {
                return buildAlerts();
            }
            return null;
        }

        @Override
        public int getCount() {
            return selectedCount;
        }
    };

    /**
     * Default quote identity used only until onDataReady copies the real values from the data
     * source.
     */
    private byte quoteType = 0x10;
    private String quoteCode = "";
    private String quoteName = "";

    private TextView messageView = null;
    private ImageView upLimitIcon = null;
    private ImageView downLimitIcon = null;
    private EditText priceInput = null;
    private ImageView priceAboveIcon = null;
    private EditText priceBelowInput = null;
    private ImageView priceBelowIcon = null;
    private EditText rangeAboveInput = null;
    private ImageView rangeAboveIcon = null;
    private EditText rangeBelowInput = null;
    private ImageView rangeBelowIcon = null;
    private EditText ratioAboveInput = null;
    private ImageView ratioAboveIcon = null;
    private EditText ratioBelowInput = null;
    private ImageView ratioBelowIcon = null;

    /**
     * Alerts handed in by the data source; when null, applyInitialState leaves every icon
     * unselected and installs no key listener.
     */
    private ArrayList<AlertCondition> initialAlerts = null;
    /**
     * Number of currently selected icons; incremented by applyInitialState and changed by one on
     * each accepted toggle, and handed to isLimitReached before a new selection.
     */
    private int selectedCount = 0;
    /**
     * Passed as the decimal-place count to the input key listener and to
     * AlertCondition.formatNumber; -1 means no key listener is installed.
     */
    private int alertId = -1;
    private boolean loaded = false;
    private PriceKeyListener digitsFilter = new PriceKeyListener();

    /**
     * Builds one condition per selected icon, reading the matching input field; up and down limit
     * carry operator 0 and value 0, the others use operator 1 for above and 2 for below. A
     * selected threshold whose field is empty, or whose text fails to parse, is skipped and the
     * exception only logged, so the list can be shorter than selectedCount.
     */
    private ArrayList<AlertCondition> buildAlerts() {
        ArrayList<AlertCondition> alerts = new ArrayList<AlertCondition>();
        AlertCondition priceAlert;

        double nValue = 0;
        String priceString;

        // Both limit conditions need no number, so they are added without reading any input.
        if (true == upLimitIcon.isSelected()) {
            priceAlert = new AlertCondition(quoteType, quoteCode, quoteName, "UPLIMIT", 0, 0);
            alerts.add(priceAlert);
        }
        if (true == downLimitIcon.isSelected()) {
            priceAlert = new AlertCondition(quoteType, quoteCode, quoteName, "DOWNLIMIT", 0, 0);
            alerts.add(priceAlert);
        }

        if (true == priceAboveIcon.isSelected()) {
            priceString = priceInput.getText().toString();
            if (false == priceString.isEmpty()) {
                try {
                	nValue = Double.valueOf(NumberUtil.toNumberString(priceString));
                    priceAlert = new AlertCondition(quoteType, quoteCode, quoteName, "PRICE", 1, nValue);
                    alerts.add(priceAlert);
                } catch (Exception e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }

        if (true == priceBelowIcon.isSelected()) {
            priceString = priceBelowInput.getText().toString();
            if (false == priceString.isEmpty()) {
                try {
                	nValue = Double.valueOf(NumberUtil.toNumberString(priceString));
                    priceAlert = new AlertCondition(quoteType, quoteCode, quoteName, "PRICE", 2, nValue);
                    alerts.add(priceAlert);
                } catch (Exception e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }

        if (true == rangeAboveIcon.isSelected()) {
            priceString = rangeAboveInput.getText().toString();
            if (false == priceString.isEmpty()) {
                try {
                    nValue = Double.valueOf(NumberUtil.toNumberString(priceString));
                    priceAlert = new AlertCondition(quoteType, quoteCode, quoteName, "UPDOWNPRICE", 1, nValue);
                    alerts.add(priceAlert);
                } catch (Exception e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }

        if (true == rangeBelowIcon.isSelected()) {
            priceString = rangeBelowInput.getText().toString();
            if (false == priceString.isEmpty()) {
                try {
                    // Below thresholds for price change are stored negated: typing 1.5 yields
                    // UPDOWNPRICE, operator 2, value -1.5. The plain price below threshold is not
                    // negated.
                    nValue = 0 - Double.valueOf(NumberUtil.toNumberString(priceString));
                    priceAlert = new AlertCondition(quoteType, quoteCode, quoteName, "UPDOWNPRICE", 2, nValue);
                    alerts.add(priceAlert);
                } catch (Exception e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }

        if (true == ratioAboveIcon.isSelected()) {
            priceString = ratioAboveInput.getText().toString();
            if (false == priceString.isEmpty()) {
                try {
                    nValue = Double.valueOf(NumberUtil.toNumberString(priceString));
                    priceAlert = new AlertCondition(quoteType, quoteCode, quoteName, "UPDOWNRATIO", 1, nValue);
                    alerts.add(priceAlert);
                } catch (Exception e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }

        if (true == ratioBelowIcon.isSelected()) {
            priceString = ratioBelowInput.getText().toString();
            if (false == priceString.isEmpty()) {
                try {
                    // Same negation as the price-change case: 3 in this field becomes UPDOWNRATIO,
                    // operator 2, value -3.
                    nValue = 0 - Double.valueOf(NumberUtil.toNumberString(priceString));
                    priceAlert = new AlertCondition(quoteType, quoteCode, quoteName, "UPDOWNRATIO", 2, nValue);
                    alerts.add(priceAlert);
                } catch (Exception e) {
                    DebugLog.logException("RDLog", e);
                }
            }
        }

        return alerts;
    }

    private View.OnClickListener selectionClickListener = new View.OnClickListener() {
        // Matches by view id against the eight icon fields, so those fields must already be set by
        // initViews when a click arrives.
        private boolean isSelectionView(View v) {
            int id = v.getId();
            if (id == upLimitIcon.getId() ||
                    id == downLimitIcon.getId() ||
                    id == priceAboveIcon.getId() ||
                    id == priceBelowIcon.getId() ||
                    id == rangeAboveIcon.getId() ||
                    id == rangeBelowIcon.getId() ||
                    id == ratioAboveIcon.getId() ||
                    id == ratioBelowIcon.getId()) {
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // 選擇警示時
            if (true == isSelectionView(v)) {
                // Deselecting always succeeds and lowers the count; selecting first asks the
                // listener whether the count has reached the limit, and if so shows a toast and
                // returns with the icon unchanged.
                if (true == v.isSelected()) {
                    --selectedCount;
                } else {
                    if (listener.isLimitReached(displayType, selectedCount)) {
                        Toast.makeText(getActivity(), "價量警示條件已達上限100組", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ++selectedCount;
                }
                // The toggle comes after the count update so selectedCount always matches the
                // number of selected icons once a click is handled.
                v.setSelected(!v.isSelected());
            }
        }
    };

    private int getDisplayType() {
        // Returns 0 when no arguments were set or the key is absent.
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("DisplayType", 0);
    }

    /**
     * Swaps a URL span for a clickable span over the same range with the same flags, so a tap
     * hands the URL to listener.openUrl instead of the default link handling. The listener is read
     * at tap time, so nothing happens if the fragment has been detached.
     */
    private void replaceUrlSpan(SpannableStringBuilder builder, final URLSpan s) {
        int start = builder.getSpanStart(s);
        int end = builder.getSpanEnd(s);
        int flags = builder.getSpanFlags(s);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.openUrl(s.getURL());
                }
            }
        };
        builder.setSpan(clickable, start, end, flags);
        builder.removeSpan(s);
    }

    /**
     * Stores the display type in the argument bundle, which the framework keeps when it recreates
     * the fragment, and getDisplayType reads it back.
     */
    public static AlertAddPriceFragment newInstance(int displayType) {
        AlertAddPriceFragment fragment = new AlertAddPriceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("DisplayType", displayType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void applyInitialState() {
        if (null == initialAlerts) {
            return;
        }
        // One shared key listener limits all six inputs to alertId decimal places.
        if (-1 != alertId) {
            digitsFilter.setDecimalPlaces(alertId);
            priceInput.setKeyListener(digitsFilter);
            priceBelowInput.setKeyListener(digitsFilter);
            rangeAboveInput.setKeyListener(digitsFilter);
            rangeBelowInput.setKeyListener(digitsFilter);
            ratioAboveInput.setKeyListener(digitsFilter);
            ratioBelowInput.setKeyListener(digitsFilter);
        }
        // Each alert selects the icon for its item and operator and fills its field with the value
        // formatted to alertId decimals. Items or operators with no matching branch are ignored
        // and not counted; a repeated item counts twice but leaves one selected icon and the later
        // value in the field.
        for (AlertCondition alert : initialAlerts) {
            String items = alert.getItems();
            int operator = alert.getOperator();
            String alertString = alert.formatNumber(alertId);
            if (items.equals("UPLIMIT")) {
                ++selectedCount;
                upLimitIcon.setSelected(true);
            } else if (items.equals("DOWNLIMIT")) {
                ++selectedCount;
                downLimitIcon.setSelected(true);
            } else if (items.equals("PRICE") && 1 == operator) {
                ++selectedCount;
                priceAboveIcon.setSelected(true);
                priceInput.setText(alertString);
            } else if (items.equals("PRICE") && 2 == operator) {
                ++selectedCount;
                priceBelowIcon.setSelected(true);
                priceBelowInput.setText(alertString);
            } else if (items.equals("UPDOWNPRICE") && 1 == operator) {
                ++selectedCount;
                rangeAboveIcon.setSelected(true);
                rangeAboveInput.setText(alertString);
            } else if (items.equals("UPDOWNPRICE") && 2 == operator) {
                ++selectedCount;
                rangeBelowIcon.setSelected(true);
                rangeBelowInput.setText(alertString);
            } else if (items.equals("UPDOWNRATIO") && 1 == operator) {
                ++selectedCount;
                ratioAboveIcon.setSelected(true);
                ratioAboveInput.setText(alertString);
            } else if (items.equals("UPDOWNRATIO") && 2 == operator) {
                ++selectedCount;
                ratioBelowIcon.setSelected(true);
                ratioBelowInput.setText(alertString);
            }
        }
    }

    /**
     * Parses the HTML notice, replaces every link span via replaceUrlSpan, and shows the view only
     * when the result has text.
     */
    private void showHtmlMessage(String message) {
        CharSequence text = Html.fromHtml(message);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        URLSpan[] urlSpans = builder.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            replaceUrlSpan(builder, span);
        }

        if (builder.length() > 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(builder);
            // Without this movement method the clickable spans would not receive taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns the same callback instance on every call; its answers change once onDataReady has
     * run.
     */
    public AlertSelectionCallback getSelectionCallback() {
        return selectionCallback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alert_add_price;
    }

    /**
     * Every later step (theme, listeners, initial state, buildAlerts) dereferences these fields,
     * so they must be assigned before any of them run.
     */
    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        upLimitIcon = root.findViewById(R.id.price_alert_uplimit);
        downLimitIcon = root.findViewById(R.id.price_alert_downlimit);
        priceInput = root.findViewById(R.id.price_alert_input_price_above);
        priceAboveIcon = root.findViewById(R.id.price_alert_icon_price_above);
        priceBelowInput = root.findViewById(R.id.price_alert_input_price_below);
        priceBelowIcon = root.findViewById(R.id.price_alert_icon_price_below);
        rangeAboveInput = root.findViewById(R.id.price_alert_input_updown_price_above);
        rangeAboveIcon = root.findViewById(R.id.price_alert_icon_updown_price_above);
        rangeBelowInput = root.findViewById(R.id.price_alert_input_updown_price_below);
        rangeBelowIcon = root.findViewById(R.id.price_alert_icon_updown_price_below);
        ratioAboveInput = root.findViewById(R.id.price_alert_input_ratio_above);
        ratioAboveIcon = root.findViewById(R.id.price_alert_icon_ratio_above);
        ratioBelowInput = root.findViewById(R.id.price_alert_input_ratio_below);
        ratioBelowIcon = root.findViewById(R.id.price_alert_icon_ratio_below);
        messageView = root.findViewById(R.id.price_alert_message);
    }

    /**
     * This screen hosts no child fragments.
     */
    @Override
    protected void initChildFragments(FragmentManager fm, View root) {
    }

    @Override
    protected void applyTheme(View root, ScreenAdapter layoutAdapter) {
        layoutAdapter.adaptView(root.findViewById(R.id.priceAlertUpLimit));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_uplimit));
        layoutAdapter.adaptView(upLimitIcon);
        layoutAdapter.adaptView(root.findViewById(R.id.priceAlertDownLimit));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_downlimit));
        layoutAdapter.adaptView(downLimitIcon);
        layoutAdapter.adaptView(root.findViewById(R.id.priceAlertPriceAbove));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_price_above1));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_price_above2));
        layoutAdapter.adaptEditText(priceInput);
        layoutAdapter.adaptView(priceAboveIcon);
        layoutAdapter.adaptView(root.findViewById(R.id.priceAlertPriceBelow));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_price_below1));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_price_below2));
        layoutAdapter.adaptEditText(priceBelowInput);
        layoutAdapter.adaptView(priceBelowIcon);
        layoutAdapter.adaptView(root.findViewById(R.id.priceAlertRangeAbove));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_range_above1));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_range_above2));
        layoutAdapter.adaptEditText(rangeAboveInput);
        layoutAdapter.adaptView(rangeAboveIcon);
        layoutAdapter.adaptView(root.findViewById(R.id.priceAlertRangeBelow));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_range_below1));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_range_below2));
        layoutAdapter.adaptEditText(rangeBelowInput);
        layoutAdapter.adaptView(rangeBelowIcon);
        layoutAdapter.adaptView(root.findViewById(R.id.priceAlertRatioAbove));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_ratio_above1));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_ratio_above2));
        layoutAdapter.adaptEditText(ratioAboveInput);
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_ratio_above3));
        layoutAdapter.adaptView(ratioAboveIcon);
        layoutAdapter.adaptView(root.findViewById(R.id.priceAlertRatioBelow));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_ratio_below1));
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_ratio_below2));
        layoutAdapter.adaptEditText(ratioBelowInput);
        layoutAdapter.adaptTextView((TextView)root.findViewById(R.id.price_alert_text_ratio_below3));
        layoutAdapter.adaptView(ratioBelowIcon);
        layoutAdapter.adaptTextView(messageView);

        // An empty notice string hides the message view; otherwise the view is made visible with a
        // minimum height scaled from 30, even if the parsed HTML yields no text.
        String message = getString(R.string.price_alert_notice);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            showHtmlMessage(message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setMinHeight(layoutAdapter.scaleY(30.0));
        }
    }

    /**
     * All eight icons share one click listener, which tells them apart by view id.
     */
    @Override
    protected void setupListeners(View root) {
        upLimitIcon.setOnClickListener(selectionClickListener);
        downLimitIcon.setOnClickListener(selectionClickListener);
        priceAboveIcon.setOnClickListener(selectionClickListener);
        priceBelowIcon.setOnClickListener(selectionClickListener);
        rangeAboveIcon.setOnClickListener(selectionClickListener);
        rangeBelowIcon.setOnClickListener(selectionClickListener);
        ratioAboveIcon.setOnClickListener(selectionClickListener);
        ratioBelowIcon.setOnClickListener(selectionClickListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        displayType = getDisplayType();

        // The parent fragment is checked first and the context second, so when both implement an
        // interface the context's implementation is the one kept.
        Fragment parent = getParentFragment();
        if (parent instanceof AlertDataSource) {
            dataSource = (AlertDataSource)parent;
        }
        if (parent instanceof SelectionListener) {
            listener = (SelectionListener)parent;
        }

        if (context instanceof AlertDataSource) {
            dataSource = (AlertDataSource)context;
        }
        if (context instanceof SelectionListener) {
            listener = (SelectionListener)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping both references stops later clicks or callbacks from reaching a host the
        // fragment is no longer attached to.
        dataSource = null;
        listener = null;
    }

    @Override
    protected void onDataReady() {
        // With no data source nothing is loaded and loaded stays false, so getAlerts keeps
        // returning null and onQuoteDisconnected submits nothing.
        if (dataSource != null) {
            quoteType = dataSource.getType();
            quoteCode = dataSource.getCode();
            quoteName = dataSource.getName();
            initialAlerts = dataSource.getInitialAlerts();
            alertId = dataSource.getAlertId();
            // Reset before applyInitialState so a repeated call counts the initial alerts afresh
            // instead of adding to the earlier total.
            selectedCount = 0;
            applyInitialState();
            // Set last so the callback reports ready only after the views reflect the host data.
            loaded = true;
        }
    }

    @Override
    protected void onQuoteDisconnected() {
        // Submits the current selection, built from the views, only after the initial data has
        // been applied.
        if (listener != null && true == loaded) {
            listener.onSelectionSubmit(displayType, buildAlerts());
        }
    }

    /**
     * Connection failures are ignored here; nothing is submitted.
     */
    @Override
    public void onQuoteConnectFailed() {
    }
}
