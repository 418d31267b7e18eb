/*
 * Shows an opt-in checkbox for news alerts plus an optional HTML link line taken from a string
 * resource. Checkbox changes go to NewsListener.onNewsChecked, and NewsHost supplies the starting
 * state and decides whether a change is kept. Links in the HTML are rewired so a tap calls
 * NewsListener.openUrl instead of the default URL handling. Host and listener are taken in
 * onAttach from the parent fragment or the context and cleared in onDetach.
 */
package melreRen.fragment.Alert.alertAdd;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

/**
 * 输入提醒相关信息
 */
public class AlertAddNewsFragment extends MBkUIFragment {
    private CheckBox checkBox;
    private TextView titleView;
    private NewsHost host;
    private NewsListener listener;

    private TextView linkView = null;

    /**
     * Receives checkbox changes and link taps.
     */
    public interface NewsListener {
        void onNewsChecked(boolean checked);
        void openUrl(String url);
    }

    /**
     * isReady gates the check in onCheckedChanged; isChecked gives the box's starting state and
     * decides whether a change is kept.
     */
    public interface NewsHost {
        boolean isReady();
        boolean isChecked();
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Only changes to this fragment's own checkbox are handled.
            if( button.getId() == checkBox.getId() ){
                if( listener!= null ){
                    listener.onNewsChecked(checked);
                }
                // The listener hears the change first. Then, if the host is ready but reports
                // unchecked, the box is set to the opposite of the new state, so a fresh tick is
                // undone.
                if( host != null && host.isReady() ){
                    if( !host.isChecked() ){
                        checkBox.setChecked(!checked);
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(button);
        }
    };

    private void bindLink(SpannableStringBuilder style, final URLSpan span) {
        // 用 clickable 的 span 替换原来的
        int start = style.getSpanStart(span);
        int end = style.getSpanEnd(span);
        int flags = style.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (null != listener) {
                    // The URL is read from the original span captured by this click handler.
                    listener.openUrl(span.getURL());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        // The clickable span takes the old span's range and flags, so the same text stays linked.
        style.setSpan(clickable, start, end, flags);
        style.removeSpan(span);
    }

    private void showHtmlText(String string) {
        Spanned htmlText = Html.fromHtml(string);
        URLSpan[] spans = null;
        // A SpannableStringBuilder is used because the Spanned type offers no setSpan.
        SpannableStringBuilder style = new SpannableStringBuilder(htmlText);
        // The spans are collected into an array first, so replacing them in the loop does not
        // disturb the iteration.
        spans = style.getSpans(0, htmlText.length(), URLSpan.class);
        for (URLSpan span : spans) {
            bindLink(style, span);
        }
        // HTML that renders to no text leaves the view as it was.
        if (style.length() > 0) {
            linkView.setVisibility(View.VISIBLE);
            linkView.setText(style);
            // LinkMovementMethod is required for taps to reach the ClickableSpan's onClick.
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onDataReady() {}

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onQuoteDisconnected() {}

    @Override
    protected int getLayoutId() {
        return R.layout.alertAddNews;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        checkBox = view.findViewById(R.id.newsCheckBox);
        titleView = view.findViewById(R.id.newsTitle);
        linkView = view.findViewById(R.id.newsLink);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        if( null != host ){
            // The starting state is set before the listener is attached, so setting it doesn't
            // call onNewsChecked.
            checkBox.setChecked( host.isChecked() );
        }
        checkBox.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter uiHelper) {
        uiHelper.adaptView(checkBox);
        uiHelper.adaptTextView(titleView);
        uiHelper.adaptView(rootView.findViewById(R.id.newsContainer));
        uiHelper.adaptTextView(linkView);

        String urlLink = getString(R.string.newsAlertLinkHtml);
        // An empty resource hides the link line entirely.
        if( true == TextUtils.isEmpty(urlLink) ){
            linkView.setVisibility(View.GONE);
        }else{
            showHtmlText(urlLink);
            // The line is made visible here even if showHtmlText found no text, with a minimum
            // height scaled from 30.0 by scaleY.
            linkView.setVisibility(View.VISIBLE);
            linkView.setMinHeight( uiHelper.scaleY(30.0) );
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment instanceof NewsHost) {
            this.host = (NewsHost) fragment;
        }
        if (fragment instanceof NewsListener) {
            this.listener = (NewsListener) fragment;
        }

        // The context is checked after the parent fragment, so when both implement an interface,
        // the context wins.
        if (context instanceof NewsHost) {
            this.host = (NewsHost) context;
        }
        if (context instanceof NewsListener) {
            this.listener = (NewsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so checkbox changes and link taps after detachment reach no old host or
        // listener.
        this.host = null;
        this.listener = null;
    }
}
