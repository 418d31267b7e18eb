/*
 * Lets the user pick up to four volume-based alert conditions for one symbol, SVOL, TVOL, BIDVOL
 * and ASKVOL, each set with a check image and a numeric input, and hands them to a host. In
 * onAttach the host is found as the parent fragment or the Activity context, implementing
 * VolumeSource and/or VolumeListener. onDataReady reads the symbol and the existing alerts from
 * the source, fills the fields and sets loaded. Only after that do the VolumeCondition methods
 * return items and onQuoteDisconnected submit them. Check clicks keep selectedCount equal to the
 * number of selected checks and ask the listener for the limit before each new selection.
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

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import java.util.ArrayList;

import melreRen.base.MBkUIFragment;

public class AlertAddVolumeFragment extends MBkUIFragment {
    /**
     * Read from the arguments in onAttach and passed back to the listener for both the limit check
     * and the submission, so the host can tell which display the call came from.
     */
    private int displayType;

    /**
     * Both host references are set in onAttach and cleared in onDetach, so they are null outside
     * that window.
     */
    private VolumeSource source;
    private VolumeListener listener;

    /**
     * The state exposed to the host through getVolumeCondition; isReady and getItems both depend
     * on loaded, so before onDataReady has run with a source the host gets false and null.
     */
    private VolumeCondition volumeCondition = new VolumeCondition() {
        @Override
        public boolean isReady() {
            return loaded;
        }

        @Override
        public boolean isVolumeItem(AlertCondition condition) {
            // Returns true only for the four item codes this fragment edits, and false for a null
            // condition; a non-null condition must return non-null items, since equals is called
            // on them.
            if (condition != null) {
                String items = condition.getItems();
                if (items.equals("SVOL")
                        || items.equals("TVOL")
                        || items.equals("BIDVOL")
                        || items.equals("ASKVOL") ) {

                    return true;
                }
            }

            return false;
        }

        @Override
        public ArrayList<AlertCondition> getItems() {
            // Each call builds a new list from the current check and input views, so it reflects
            // edits made since the last call.
            if (loaded) {
                return buildItems();
            }

            return null;
        }

        @Override
        public int getSelectedCount() {
            return selectedCount;
        }
    };

    /**
     * Stays 16 only until onDataReady replaces it with source.getType().
     */
    private byte market = 16;
    private String symbolCode = "";
    private String symbolName = "";

    private TextView noteView = null;

    private EditText svolInput = null;
    private ImageView svolCheck = null;

    private EditText tvolInput = null;
    private ImageView tvolCheck = null;

    private EditText bidVolInput = null;
    private ImageView bidVolCheck = null;

    private EditText askVolInput = null;
    private ImageView askVolCheck = null;

    /**
     * Existing alerts from the source; fillFields reads them once per onDataReady and uses only
     * entries with operator 1 for the four codes.
     */
    private ArrayList<AlertCondition> initialItems = null;

    /**
     * Count of selected checks; onDataReady resets it to zero, fillFields rebuilds it, and then
     * each click raises or lowers it by one.
     */
    private int selectedCount = 0;

    /**
     * Set only in onDataReady when a source exists; it gates getItems, isReady and the submission
     * on disconnect.
     */
    private boolean loaded = false;

    /**
     * One listener shared by all four check views; the toggle and the count change happen together
     * here.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        // Compares ids with the four check views, so initViews must have found them before any
        // click arrives.
        private boolean isCheckView(View view) {
            int viewId = view.getId();
            if (viewId == svolCheck.getId()
                    || viewId == tvolCheck.getId()
                    || viewId == bidVolCheck.getId()
                    || viewId == askVolCheck.getId())
                return true;
            else
                return false;
        }
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
			if(isCheckView(view))
			{
				// Deselecting always succeeds and lowers the count without asking the listener.
				if (true == view.isSelected()) {
					selectedCount--;
				}
				else {
					// Before a new selection the listener decides from displayType and the current
					// count; when it says the limit is reached, a toast is shown, the click is
					// tracked and the view stays unselected. listener must be non-null here.
					if (listener.isLimitReached(displayType, selectedCount)) {
						Toast.makeText(getActivity(), "\u50f9\u91cf\u8b66\u793a\u689d\u4ef6\u5df2\u9054\u4e0a\u9650100\u7d44", Toast.LENGTH_SHORT).show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
						return;
					}
					selectedCount++;						
				}
				// The count is changed before the toggle, so after every accepted click it equals
				// the number of selected checks.
				view.setSelected(!view.isSelected());
			}			
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Marks each check that has a matching initial alert, increments the count and writes the
     * value into its input. Any other item takes the continue branch, so editTextView is never
     * null when setText runs.
     */
    private void fillFields() {
        if (initialItems == null) {
            return;
        }

        for (AlertCondition item : initialItems) {
            String items = item.getItems();
            int operator = item.getOperator();
            String value = item.formatNumber(0);

            EditText editTextView = null;

            if (items.equals("SVOL")
                    && operator == 1) {
                selectedCount++;
                svolCheck.setSelected(true);
                editTextView = svolInput;
            }
            else if (items.equals("TVOL")
                    && operator == 1) {
                selectedCount++;
                tvolCheck.setSelected(true);
                editTextView = tvolInput;
            }
            else if (items.equals("BIDVOL")
                    && operator == 1) {
                selectedCount++;
                bidVolCheck.setSelected(true);
                editTextView = bidVolInput;
            }
            else if (items.equals("ASKVOL")
                    && operator == 1) {
                selectedCount++;
                askVolCheck.setSelected(true);
                editTextView = askVolInput;
            }
            else {
                continue;
            }

            editTextView.setText(value);
        }
    }

    /**
     * Parses the note as HTML and swaps every link span for a clickable span that routes through
     * the listener. The view is shown only when the text is non-empty, and LinkMovementMethod is
     * needed for the spans to receive clicks.
     */
    private void showNote(String noteHtml) {
        CharSequence text = Html.fromHtml(noteHtml);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // The spans are collected before the loop because replaceUrlSpan adds and removes spans on
        // the same builder.
        URLSpan[] spans = spannableString.getSpans(0, text.length(), URLSpan.class);

        for (final URLSpan span : spans) {
            replaceUrlSpan(spannableString, span);
        }

        if (spannableString.length() > 0) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(spannableString);
            noteView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Adds one operator-1 condition, in the order SVOL, TVOL, BIDVOL, ASKVOL, for each selected
     * check whose input is non-empty and parses. Example: SVOL checked with "500" and TVOL checked
     * but empty gives one SVOL condition of 500.0. Unparsable text is logged and skipped, so the
     * list can be shorter than selectedCount.
     */
    private ArrayList<AlertCondition> buildItems() {
        ArrayList<AlertCondition> alerts = new ArrayList<>();

        if (true == svolCheck.isSelected()) {
            String input = svolInput.getText().toString();
            if (false == input.isEmpty()) {
                try {
                    // NumberUtil.toNumberString is applied before parsing; Double.valueOf throws on text it
                    // cannot read, which the catch below handles.
                    double tempIn = Double.valueOf(NumberUtil.toNumberString(input));
                    alerts.add(new AlertCondition(market, symbolCode, symbolName, "SVOL", 1, tempIn));
                }
                catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }

        if (true == tvolCheck.isSelected()) {
            String input = tvolInput.getText().toString();
            if (false == input.isEmpty()) {
                try {
                    double tempIn = Double.valueOf(NumberUtil.toNumberString(input));
                    alerts.add(new AlertCondition(market, symbolCode, symbolName, "TVOL", 1, tempIn));
                }
                catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }

        if (true == bidVolCheck.isSelected()) {
            String input = bidVolInput.getText().toString();
            if (false == input.isEmpty()) {
                try {
                    double tempIn = Double.valueOf(NumberUtil.toNumberString(input));
                    alerts.add(new AlertCondition(market, symbolCode, symbolName, "BIDVOL", 1, tempIn));
                }
                catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }

        if (true == askVolCheck.isSelected()) {
            String input = askVolInput.getText().toString();
            if (false == input.isEmpty()) {
                try {
                    double tempIn = Double.valueOf(NumberUtil.toNumberString(input));
                    alerts.add(new AlertCondition(market, symbolCode, symbolName, "ASKVOL", 1, tempIn));
                }
                catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
        }
        return alerts;
    }

    /**
     * Falls back to 0 when the fragment was created without arguments or without the key.
     */
    private int readDisplayType() {
        if (getArguments() == null) {
            return 0;
        }

        return getArguments().getInt("DisplayType", 0);
    }

    /**
     * The replacement covers the same range with the same flags; it keeps the original span so it
     * can read the URL at click time. With no listener a click is only tracked.
     */
    private void replaceUrlSpan(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (listener != null) {
                    listener.openUrl(span.getURL());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };

        // Start, end and flags were read first, so removing the old span afterwards does not lose
        // its position.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Keeps displayType in the arguments Bundle, which the framework restores when the fragment is
     * recreated, and onAttach reads it back.
     */
    public static AlertAddVolumeFragment newInstance(int displayType) {
        AlertAddVolumeFragment fragment = new AlertAddVolumeFragment();

        Bundle args = new Bundle();
        args.putInt("DisplayType", displayType);
        fragment.setArguments(args);

        return fragment;
    }

    public VolumeCondition getVolumeCondition() {
        return volumeCondition;
    }

    @Override
    public void onQuoteConnectFailed() {
        // NO USE
    }

    /**
     * Without a source nothing is read and loaded stays false. The count is reset before
     * fillFields because fillFields only increments it.
     */
    @Override
    protected void onDataReady() {
        if (source != null) {
            market = source.getType();
            symbolCode = source.getCode();
            symbolName = source.getName();
            initialItems = source.getInitialAlerts();
            selectedCount = 0;
            fillFields();
            loaded = true;
        }
    }

    /**
     * Submits the current selection to the host on disconnect, but only once data has loaded and a
     * listener is attached.
     */
    @Override
    protected void onQuoteDisconnected() {
        if (listener != null && true == loaded) {
            listener.onSelectionSubmit(displayType, buildItems());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmentAlertAddVolume;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // initial views
        svolInput = view.findViewById(R.id.svolEdit);
        svolCheck = view.findViewById(R.id.svolCheck);
        tvolInput = view.findViewById(R.id.tvolEdit);
        tvolCheck = view.findViewById(R.id.tvolCheck);
        bidVolInput = view.findViewById(R.id.bidVolEdit);
        bidVolCheck = view.findViewById(R.id.bidVolCheck);
        askVolInput = view.findViewById(R.id.askVolEdit);
        askVolCheck = view.findViewById(R.id.askVolCheck);
        noteView = view.findViewById(R.id.volumeNoteText);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View view) {
        // NO USE
    }

    @Override
    protected void setupListeners(View view) {
        // setup listeners
        svolCheck.setOnClickListener(checkClickListener);
        tvolCheck.setOnClickListener(checkClickListener);
        bidVolCheck.setOnClickListener(checkClickListener);
        askVolCheck.setOnClickListener(checkClickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter layoutHelper) {
        // setup theme
        layoutHelper.adaptView(rootView.findViewById(R.id.svolRow));
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.svolTitle));
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.svolUnit));
        layoutHelper.adaptEditText(svolInput);
        layoutHelper.adaptView(svolCheck);
        layoutHelper.adaptView(rootView.findViewById(R.id.tvolRow));
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.tvolTitle));
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.tvolUnit));
        layoutHelper.adaptEditText(tvolInput);
        layoutHelper.adaptView(tvolCheck);
        layoutHelper.adaptView(rootView.findViewById(R.id.bidVolRow));
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.bidVolTitle));
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.bidVolUnit));
        layoutHelper.adaptEditText(bidVolInput);
        layoutHelper.adaptView(bidVolCheck);
        layoutHelper.adaptView(rootView.findViewById(R.id.askVolRow));
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.askVolTitle));
        layoutHelper.adaptTextView((TextView) rootView.findViewById(R.id.askVolUnit));
        layoutHelper.adaptEditText(askVolInput);
        layoutHelper.adaptView(askVolCheck);
        layoutHelper.adaptTextView(noteView);

        // note block
        String note = getString(R.string.volumeAlertNote);
        // An empty note string hides the view; otherwise showNote fills it and a minimum height
        // scaled from 30 is applied.
        if (TextUtils.isEmpty(note)) {
            noteView.setVisibility(View.GONE);
        }
        else {
            showNote(note);
            noteView.setVisibility(View.VISIBLE);
            noteView.setMinHeight(layoutHelper.scaleY(30.0));
        }
    }

    /**
     * The parent fragment is checked first and the context second, so an Activity implementing an
     * interface replaces what the parent provided.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        displayType = readDisplayType();

        Fragment parent = getParentFragment();
        if (parent instanceof VolumeSource) {
            source = (VolumeSource) parent;
        }
        if (parent instanceof VolumeListener) {
            listener = (VolumeListener) parent;
        }

        if (context instanceof VolumeSource) {
            source = (VolumeSource) context;
        }
        if (context instanceof VolumeListener) {
            listener = (VolumeListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        source = null;
        listener = null;
    }

    /**
     * Supplies the symbol identity and the existing alerts that onDataReady reads.
     */
    public interface VolumeSource {
        byte getType();
        String getCode();
        String getName();
        ArrayList<AlertCondition> getInitialAlerts();
    }

    /**
     * Host callbacks for link clicks, the selection limit and the final submission of built
     * conditions.
     */
    public interface VolumeListener {
        void openUrl(String url);
        boolean isLimitReached(int type, int selectedCount);
        void onSelectionSubmit(int type, ArrayList<AlertCondition> items);
    }

    /**
     * Read-only access to the selection for the host; see the volumeCondition field for when each
     * method gives data.
     */
    public interface VolumeCondition {
        boolean isReady();
        boolean isVolumeItem(AlertCondition alertCondition);
        ArrayList<AlertCondition> getItems();
        int getSelectedCount();
    }
}
