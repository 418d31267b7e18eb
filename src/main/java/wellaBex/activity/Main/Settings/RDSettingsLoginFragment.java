/*
 * Builds a developer-facing settings screen that reads and writes values held in AppSettings:
 * connection sites, quote mode, text font, debug logging, the "sub" flag and the one-time
 * instructions. onCreateView inflates the layout. onViewCreated then looks up the views, scales
 * them through ScreenAdapter and attaches listeners, in that order, because the later steps read
 * the view fields the lookup fills. Each onResume re-reads AppSettings to fill the spinners,
 * checkboxes and text fields. User changes come back through three shared listener fields, which
 * dispatch on the view and write the chosen value to AppSettings. Every lifecycle override also
 * forwards to FragmentTrackHelper for analytics tracking.
 */
package wellaBex.activity.Main.Settings;

import stockapi.AccountFormatter;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import wellaBex.ui.dialog.AboutMeDialog;

import app.AppSettings;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScreenAdapter;

import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.ui.component.SpinnerItem;
import melreRen.ui.component.TitleSpinner;

public class RDSettingsLoginFragment extends Fragment {
    private Button systemInfoButton;
    private CheckBox debugLogCheckBox;
    private CheckBox subCheckBox;
    private TextView androidIdContentView;
    private TextView androidIdTitleView;
    private RelativeLayout androidIdLayout;
    private Button pushTestPriceButton;
    private Button pushTestNewsButton;
    private LinearLayout pushSendLayout;
    private LayoutInflater layoutInflater;
    private TitleSpinner connectSiteSpinner;
    private TitleSpinner quoteModeSpinner;
    private TitleSpinner textModeSpinner;
    private TitleSpinner stringConnectSiteSpinner;
    private TextView pushTextView;

    private TextView showInstructionsTextView;
    private Button showInstructionsButton;

    /**
     * Prefixes the device's secure Android ID with a fixed label. It goes through getActivity(),
     * so it only works while the fragment is attached.
     */
    private String buildAndroidIdLabel()
    {
        return "WellaBex_" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private int getLayoutId()
    {
        return R.layout.mbkui_layout_fragment_main_settings_rd;
    }

    /**
     * The value shown as the login ID is the portfolio code stored in AppSettings.
     */
    private String getLoginIdText()
    {
        return AppSettings.getInstance2(getActivity()).getPortfolioCode();
    }

    /**
     * Must run before applyTheme and bindListeners, which both dereference these fields. Each cast
     * assumes the layout declares the matching widget type for that id.
     */
    private void bindViews(LayoutInflater inflater, View rootView)
    {
        connectSiteSpinner = (TitleSpinner) rootView.findViewById(R.id.titleSpinner_ConnectSite);
        quoteModeSpinner = (TitleSpinner) rootView.findViewById(R.id.titleSpinner_QuoteMode);
        textModeSpinner = (TitleSpinner) rootView.findViewById(R.id.titleSpinner_TextMode);
        pushTextView = (TextView) rootView.findViewById(R.id.textView_Push);
        stringConnectSiteSpinner = (TitleSpinner) rootView.findViewById(R.id.titleSpinner_StringConnectSite);
        showInstructionsTextView = (TextView) rootView.findViewById(R.id.textView_ShowInstructionsOnce);
        showInstructionsButton = (Button) rootView.findViewById(R.id.button_ShowInstructionsOnce);
        systemInfoButton = (Button) rootView.findViewById(R.id.button_SystemInfo);
        debugLogCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_DebugLog);
        subCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_Sub);
        androidIdLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_Android_ID);
        androidIdTitleView = (TextView) rootView.findViewById(R.id.textView_Android_ID_title);
        androidIdContentView = (TextView) rootView.findViewById(R.id.textView_Android_ID_content);
        pushTestNewsButton = (Button) rootView.findViewById(R.id.button_PushTestNews);
        pushTestPriceButton = (Button) rootView.findViewById(R.id.button_PushTestPrice);
        pushSendLayout = (LinearLayout) rootView.findViewById(R.id.ll_pushsend);
    }

    /**
     * Also resets the ID row's content to the login ID. With listeners already attached,
     * setChecked fires checkedChangeListener whenever the state changes, which writes the value
     * just read back into AppSettings.
     */
    private void refreshCheckboxes()
    {
        debugLogCheckBox.setChecked(AppSettings.getInstance2(getActivity()).isLogCat());
        subCheckBox.setChecked(AppSettings.getInstance2(getActivity()).isSub());
        androidIdContentView.setText(getLoginIdText());
    }

    /**
     * Item ids are the stored setting values, not positions, so the loop maps the stored id to a
     * list position. For example, a stored value of 10 selects position 2. If no item matches, the
     * spinner's selection is left as it was.
     */
    private void populateStringConnectSite()
    {
        SpinnerItem spinnerItem = null;
        ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
        items.add(new SpinnerItem(1, "測試(QA)"));
        items.add(new SpinnerItem(0, "測試(218)"));
        items.add(new SpinnerItem(10, "正式機"));

        stringConnectSiteSpinner.setAdapterData(items);
        int currentConnectSite = AppSettings.getInstance2(getActivity()).getStringConnectSite();
        for(int i = 0 ; i < items.size() ; ++i){
            spinnerItem = items.get(i);
            if(currentConnectSite == spinnerItem.id){
                stringConnectSiteSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Same id-to-position lookup as the string site list. A stored site of 25 selects position 3,
     * and a site not in the list leaves the selection untouched.
     */
    private void populateSpinners()
    {
        SpinnerItem spinnerItem = null;
        ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
        items.add(new SpinnerItem(503, "QA(135)"));// server id is 503
        items.add(new SpinnerItem(2, "QA(193)"));// server id is 2
        items.add(new SpinnerItem(1, "QA(172)"));// server id is 1
        items.add(new SpinnerItem(25, "QA(149)"));// server id is 25
        items.add(new SpinnerItem(3, "Corvana"));// server id is 3

        connectSiteSpinner.setAdapterData(items);
        int currentConnectSite = AppSettings.getInstance2(getActivity()).getConnectSite(getActivity());
        for(int i = 0 ; i < items.size() ; ++i){
            spinnerItem = items.get(i);
            if(currentConnectSite == spinnerItem.id){
                connectSiteSpinner.setSelection(i);
                break;
            }
        }

        items = new ArrayList<SpinnerItem>();
        items.add(new SpinnerItem(0, "條列式報價"));
        items.add(new SpinnerItem(1, "方塊磚報價"));
        quoteModeSpinner.setAdapterData(items);

        // Grid maps to position 0 and every other mode to position 1. onItemSelected maps id 0
        // back to Grid and anything else to Metro, so the round trip matches.
        ModeQuoteFragment.E_QuoteMode currentQuoteMode = AppSettings.getInstance2(getActivity()).getCurrentQuoteMode();
        if(ModeQuoteFragment.E_QuoteMode.Grid == currentQuoteMode){
            quoteModeSpinner.setSelection(0);
        }else {
            quoteModeSpinner.setSelection(1);
        }

        items = new ArrayList<SpinnerItem>();
        items.add(new SpinnerItem(0, "DroidSans"));
        textModeSpinner.setAdapterData(items);

        // There is only one font item, so a stored font name that does not contain "DroidSans"
        // leaves the spinner unselected rather than choosing a fallback.
        String currentTextFont = AppSettings.getInstance2(getActivity()).getTextFont();
        if(currentTextFont.contains("DroidSans")) {
            textModeSpinner.setSelection(0);
        }
    }

    private void refreshShowInstructions()
    {
        showInstructionsTextView.setText(AppSettings.getInstance2(getActivity()).getShowInstructionsOnce());
    }

    /**
     * The title text itself serves as the toggle state. While it equals the login-ID literal, a
     * click switches to the prefixed Android ID in the focus colour. Any other title text leads
     * back to the login ID in white.
     */
    private void toggleAndroidId()
    {
        if(androidIdTitleView.getText().toString().equals("登入ID")) {
            androidIdTitleView.setText("安卓ID");
            androidIdContentView.setText(buildAndroidIdLabel());
            androidIdContentView.setTextColor(getResources().getColor(R.color.mbkui_color_Focus));
        }else {
            androidIdTitleView.setText("登入ID");
            androidIdContentView.setText(getLoginIdText());
            androidIdContentView.setTextColor(getResources().getColor(R.color.mbkui_color_White));
        }
    }

    private void setupChildFragments(FragmentManager childFragmentManager, View rootView)
    {

    }


    /**
     * Every spinner shares one item listener, every checkbox one change listener, and every button
     * one click listener. Each listener tells views apart itself. The long press on the push label
     * shows or hides the push test row; returning false leaves the long press unconsumed.
     */
    private void bindListeners(View rootView)
    {
        connectSiteSpinner.setOnItemSelectedListener(itemSelectedListener);
        quoteModeSpinner.setOnItemSelectedListener(itemSelectedListener);
        textModeSpinner.setOnItemSelectedListener(itemSelectedListener);
        pushTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (pushSendLayout.getVisibility() == View.VISIBLE)
                    pushSendLayout.setVisibility(View.GONE);
                else
                    pushSendLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
        stringConnectSiteSpinner.setOnItemSelectedListener(itemSelectedListener);
        showInstructionsButton.setOnClickListener(clickListener);
        androidIdLayout.setOnClickListener(clickListener);
        systemInfoButton.setOnClickListener(clickListener);
        debugLogCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        subCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        pushTestNewsButton.setOnClickListener(clickListener);
        pushTestPriceButton.setOnClickListener(clickListener);
    }


    /**
     * Runs after bindViews because it passes bound fields as well as fresh lookups. Each section
     * helper hands its own group of containers, labels and controls to the adapter.
     */
    private void applyTheme(View rootView, ScreenAdapter adapter)
    {
        applyQuoteSectionTheme(rootView, adapter);
        applyPushSectionTheme(rootView, adapter);
        applyStartSectionTheme(rootView, adapter);
        applySettingsSectionTheme(rootView, adapter);
        applyPushSendTheme(rootView, adapter);
    }

    private void applyQuoteSectionTheme(View rootView, ScreenAdapter adapter)
    {
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Quote));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_Quote));
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_ConnectSite));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_ConnectSite));
        adapter.adaptSize(connectSiteSpinner);
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_QuoteMode));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_QuoteMode));
        adapter.adaptSize(quoteModeSpinner);
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_TextMode));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_TextMode));
        adapter.adaptSize(textModeSpinner);
    }

    private void applyPushSectionTheme(View rootView, ScreenAdapter adapter)
    {
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Push));
        adapter.adaptTextView(pushTextView);
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_StringConnectSite));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_StringConnectSite));
        adapter.adaptSize(stringConnectSiteSpinner);
    }

    private void applyStartSectionTheme(View rootView, ScreenAdapter adapter)
    {
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_StartActivity));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_StartActivity));
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_ShowInstructionsOnce));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_ShowInstructionsOnce_Title));
        adapter.adaptTextView(showInstructionsTextView);
        adapter.adaptButton(showInstructionsButton);
    }

    private void applySettingsSectionTheme(View rootView, ScreenAdapter adapter)
    {
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Other));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_Other));
        adapter.adaptButton(systemInfoButton);
        adapter.adaptView(androidIdLayout);
        adapter.adaptTextView(androidIdTitleView);
        adapter.adaptTextView(androidIdContentView);
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_DebugLog));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_DebugLog));
        adapter.adaptView(debugLogCheckBox);
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Sub));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_Sub));
        adapter.adaptView(subCheckBox);
    }

    private void applyPushSendTheme(View rootView, ScreenAdapter adapter)
    {
        adapter.adaptButton(pushTestNewsButton);
        adapter.adaptButton(pushTestPriceButton);
        adapter.adaptView(pushSendLayout);
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_SendTestMsg));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_PushSend));
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_PushTest));
        adapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_PushTest_Title));
    }

    /**
     * The inflater is kept for bindViews. attachToRoot is false because the fragment manager
     * attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    /**
     * Refreshing here instead of once in onViewCreated means values changed elsewhere show up
     * whenever the fragment resumes. The view fields are already bound by then.
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        populateSpinners();
        populateStringConnectSite();
        refreshShowInstructions();
        refreshCheckboxes();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * Lookup, then scaling, then listeners: the last two both need the fields set by bindViews.
     */
    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        bindViews(layoutInflater, rootView);
        applyTheme(rootView, ScreenAdapter.getInstance(getActivity()));
        bindListeners(rootView);
        FragmentManager childFragmentManager = getChildFragmentManager();
        setupChildFragments(childFragmentManager, rootView);
        FragmentTrackHelper.onFragmentViewCreated(this, rootView, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Initialised with the fragment instance, so it already exists when bindListeners attaches it.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The spinners are told apart by identity. Each one stores the item id l, which the
            // adapter is expected to fill from SpinnerItem.id.
            if(adapterView == connectSiteSpinner) {
                AppSettings.getInstance2(getActivity()).setConnectSite(getActivity(), (int) l);
            }else if(adapterView == quoteModeSpinner){
                // Id 0 stores Grid; any other id stores Metro.
                AppSettings.getInstance2(getActivity()).setQuoteMode(0 == l ? ModeQuoteFragment.E_QuoteMode.Grid : ModeQuoteFragment.E_QuoteMode.Metro);
            }else if(adapterView == textModeSpinner){
                // Only id 0 has a font name, so any other id stores nothing.
                if(0 == l){
                    AppSettings.getInstance2(getActivity()).setTextFont("DroidSans");
                }
            }
            else if(adapterView == stringConnectSiteSpinner){
                AppSettings.getInstance2(getActivity()).setStringConnectSite((int)l);
            }
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Dispatches on the view id, and each checkbox writes its own AppSettings flag. Unknown ids
     * still reach the tracking call.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.checkBox_DebugLog:
                    AppSettings.getInstance2(getActivity()).setLogCat(b);
                    break;
                case R.id.checkBox_Sub:
                    AppSettings.getInstance2(getActivity()).setSub(b);
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }
    };

    /**
     * The push test buttons only show a short toast and send nothing. The instructions button
     * first resets the one-time flag, then re-reads it, so the label shows the reset value before
     * the dialog opens.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.relativeLayout_Android_ID:
                    toggleAndroidId();
                    break;
                case R.id.button_PushTestNews:
                case R.id.button_PushTestPrice:
                    Toast.makeText(getActivity(), "此功能暫時停用中", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.button_ShowInstructionsOnce:
                    AppSettings.getInstance2(getActivity()).resetShowInstructionsOnce();
                    showInstructionsTextView.setText(AppSettings.getInstance2(getActivity()).getShowInstructionsOnce());
                    // falls through: the system info dialog is shown as well
                case R.id.button_SystemInfo:
                    showSystemInfoDialog();
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        // The content comes from the host URL that AccountFormatter picks from the dev-mode flag.
        // The 243 by 384 base size is scaled separately on each axis through ScreenAdapter.
        private void showSystemInfoDialog(){
            String strInfo = "【富聯主機】\n" + AccountFormatter.b2bHostUrl(AppSettings.getInstance2(getActivity()).isDevMode());
            AboutMeDialog dialog = new AboutMeDialog(getActivity());
            dialog.setSize(ScreenAdapter.getInstance(getActivity()).scaleX(243.0), ScreenAdapter.getInstance(getActivity()).scaleY(384.0));
            dialog.setTitle("系統資訊");
            dialog.setContent(strInfo);
            dialog.show();
        }
    };

}
