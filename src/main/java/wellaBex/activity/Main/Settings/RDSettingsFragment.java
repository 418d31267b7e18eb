/*
 * A settings screen that binds spinners, check boxes and buttons to values kept in AppSettings and
 * opens diagnostic dialogs. Each base-class hook does one stage: initViews caches the views and
 * context, setupListeners attaches one shared listener per kind of widget, applyTheme scales the
 * views, and onDataReady fills the spinners and restores saved values. Selections and toggles are
 * written back to AppSettings at once, and the same ids are matched to reselect them later.
 * Clicking an item in the system-info dialog comes back through onItemClick, which copies the
 * chosen file to Downloads on a worker thread and reports the outcome through a main-looper
 * Handler.
 */
package wellaBex.activity.Main.Settings;

import stockapi.AccountFormatter;
import wellaBex.activity.InAppPurchase.InAppPurchaseActivity;
import wellaBex.activity.Main.MainActivity;
import wellaBex.ui.dialog.AboutMeDialog;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.AppSettings;
import app.log.DebugLog;
import app.model.ToggleState;
import app.signature.SignatureUrls;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.ui.component.TitleSpinner;
import melreRen.ui.component.SpinnerItem;

/**
 * Acts as the item-click listener of the system-info dialog, so a tapped row there lands in
 * onItemClick with its position.
 */
public class RDSettingsFragment extends MBkUIFragment implements AboutMeDialog.ItemClickListener{
    /**
     * Captured once in initViews; the handler's toasts and the download thread use it instead of
     * calling getActivity again.
     */
    private Context context;
    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_main_settings_rd;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        connectSiteSpinner = rootView.findViewById(R.id.titleSpinner_ConnectSite);
        connectSite2Spinner = rootView.findViewById(R.id.titleSpinner_ConnectSite2);
        quoteModeSpinner = rootView.findViewById(R.id.titleSpinner_QuoteMode);
        textModeSpinner = rootView.findViewById(R.id.titleSpinner_TextMode);
        pushLabel = rootView.findViewById(R.id.textView_Push);
        stringConnectSiteSpinner = rootView.findViewById(R.id.titleSpinner_StringConnectSite);
        instructionsOnceLabel = rootView.findViewById(R.id.textView_ShowInstructionsOnce);
        showInstructionsOnceButton = rootView.findViewById(R.id.button_ShowInstructionsOnce);
        systemInfoButton = rootView.findViewById(R.id.button_SystemInfo);
        debugLogCheckBox=rootView.findViewById(R.id.checkBox_DebugLog);
        subCheckBox=rootView.findViewById(R.id.checkBox_Sub);
        sectionTimeButton=rootView.findViewById(R.id.button_SectionTime);
        mainforceViewsLabel=rootView.findViewById(R.id.checkBox_mainforce_views);
        androidIdLayout=rootView.findViewById(R.id.relativeLayout_Android_ID);
        androidIdTitle=rootView.findViewById(R.id.textView_Android_ID_title);
        androidIdContent=rootView.findViewById(R.id.textView_Android_ID_content);
        pushTestNewsButton=rootView.findViewById(R.id.button_PushTestNews);
        pushTestPriceButton=rootView.findViewById(R.id.button_PushTestPrice);
        pushSendLayout=rootView.findViewById(R.id.ll_pushsend);
        inAppPurchaseTestButton = rootView.findViewById(R.id.button_in_app_purchase_test);
        // Read here so that context is set before any listener, handler message or background
        // download needs it.
        context=requireContext();

    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        // The four spinners, and stringConnectSiteSpinner below, share one listener that tells
        // them apart by comparing the parent against each field.
        connectSiteSpinner.setOnItemSelectedListener(itemSelectedListener);
        connectSite2Spinner.setOnItemSelectedListener(itemSelectedListener);
        quoteModeSpinner.setOnItemSelectedListener(itemSelectedListener);
        textModeSpinner.setOnItemSelectedListener(itemSelectedListener);
        // A long press on the push label shows or hides the push-test button row.
        pushLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(pushSendLayout.getVisibility()==View.VISIBLE)
                {
                    pushSendLayout.setVisibility(View.GONE);
                }
                else
                {
                    pushSendLayout.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the long press unconsumed, so it is still passed on after
                // the visibility flip.
                return false;
            }
        });
        stringConnectSiteSpinner.setOnItemSelectedListener(itemSelectedListener);
        showInstructionsOnceButton.setOnClickListener(clickListener);
        androidIdLayout.setOnClickListener(clickListener);
        systemInfoButton.setOnClickListener(clickListener);
        debugLogCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        subCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        pushTestNewsButton.setOnClickListener(clickListener);
        pushTestPriceButton.setOnClickListener(clickListener);
        sectionTimeButton.setOnClickListener(clickListener);
        inAppPurchaseTestButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {
        // Each bind method hands one section's views to ScreenAdapter for scaling; the
        // pushSendLayout row is scaled even while it is hidden.
        bindQuoteViews(rootView,screenAdapter);
        bindPushViews(rootView,screenAdapter);
        bindStartViews(rootView,screenAdapter);
        bindOtherViews(rootView,screenAdapter);
        bindPushTestViews(rootView,screenAdapter);

    }

    @Override
    protected void onDataReady() {
        // Spinner lists must be filled before their saved positions can be selected, which is why
        // each setup method sets the adapter data first and then searches it.
        setupSpinners();
        setupEnvironmentSpinner();
        refreshInstructionsLabel();
        restoreSwitches();
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    private TitleSpinner textModeSpinner;


    private TitleSpinner stringConnectSiteSpinner;
    private TextView mainforceViewsLabel;
    private CheckBox subCheckBox;
    private CheckBox debugLogCheckBox;
    private Button systemInfoButton;

    private Button showInstructionsOnceButton;

    /**
     * Holds the one download dialog on screen; null means none is showing, and dismissProgress
     * resets it to null.
     */
    private ProgressDialog progressDialog=null;

    private TextView instructionsOnceLabel;
    private TextView pushLabel;
    private Button sectionTimeButton;
    private Button pushTestNewsButton;
    private Button pushTestPriceButton;
    /**
     * Hidden or shown by the long press on pushLabel; it holds the push-test buttons.
     */
    private LinearLayout pushSendLayout;

    /**
     * Prefixes the device's secure ANDROID_ID with "WellaBex_", so an ID of "abc123" shows as
     * "WellaBex_abc123".
     */
    private String getWellaBexAndroidId() {
        return "WellaBex_" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A new list is built on each call so the two connect-site spinners never share one list
     * object. The ids, not the positions, are what get stored and matched later.
     */
    private ArrayList<SpinnerItem> buildSiteList() {
        ArrayList<SpinnerItem> items = new ArrayList<>();
        items.add(new SpinnerItem(503, "QA(135)"));
        items.add(new SpinnerItem(2, "QA(193)"));
        items.add(new SpinnerItem(1, "QA(172)"));
        items.add(new SpinnerItem(25, "QA(149)"));
        items.add(new SpinnerItem(3, "Systex"));

        return items;
    }

    /**
     * The portfolio code from AppSettings serves as the login ID shown in the ID row.
     */
    private String getLoginId() {
        return AppSettings.getInstance2(getActivity()).getPortfolioCode();
    }

    /**
     * The debug-log box only stores its flag. The other box also asks the host to refresh when the
     * host is a MainActivity, so the main screen picks up the new value at once.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener= new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId())
            {
                case R.id.checkBox_DebugLog:
                    AppSettings.getInstance2(getActivity()).setLogCat(isChecked);
                    break;
                case R.id.checkBox_Sub:
                    AppSettings.getInstance2(getActivity()).setSub(isChecked);
                    if (requireActivity() instanceof MainActivity)
                    {
                        ((MainActivity)requireActivity()).refreshMain();
                    }

                    break;
                default:
                    break;
            }
            // Runs for every box, including ids that fall to the default branch.
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    private void restoreSwitches() {


        // CheckBox.setChecked notifies a listener only when the state changes, so once listeners
        // are attached, a restored value that differs from the layout's default is written back to
        // AppSettings with the same value.
        debugLogCheckBox.setChecked(AppSettings.getInstance2(getActivity()).isLogCat());
        subCheckBox.setChecked(AppSettings.getInstance2(getActivity()).isSub());
        // The ID row always starts in login-ID form; toggleAndroidId switches between that and the
        // device ID.
        androidIdContent.setText(getLoginId());


        mainforceViewsLabel.setText(AppSettings.getInstance2(getActivity()).getMainForceView().toString());
    }

    /**
     * The stored value is searched among the item ids rather than used as a position: a stored 10
     * matches the third item and selects position 2. If no id matches, no selection is made and
     * the spinner keeps its default.
     */
    private void setupEnvironmentSpinner() {
        ArrayList<SpinnerItem> dataList = new ArrayList<>();



        dataList.add(new SpinnerItem(1, "測試(QA)"));
        dataList.add(new SpinnerItem(0, "測試(218)"));
        dataList.add(new SpinnerItem(10, "正式機"));
        stringConnectSiteSpinner.setAdapterData(dataList);

        int iSelectedItem = AppSettings.getInstance2(getActivity()).getStringConnectSite();
        for (int i = 0; i < dataList.size(); i++) {
            if (iSelectedItem == dataList.get(i).id) {
                //set default spinner value
                stringConnectSiteSpinner.setSelection(i);
                break;
            }
        }


    }

    private void setupSpinners() {

        // Both connect spinners get the same site list; setupConnectSpinner picks which stored
        // value to select by comparing the spinner passed in with each field.
        setupConnectSpinner(connectSiteSpinner);
        setupConnectSpinner(connectSite2Spinner);


        // 報價顯示模式選擇
        ArrayList<SpinnerItem> dataList = new ArrayList<>();
        dataList.add(new SpinnerItem(0, "條列式報價"));
        dataList.add(new SpinnerItem(1, "方塊磚報價"));
        quoteModeSpinner.setAdapterData(dataList);

        // Grid selects position 0, which carries id 0; the listener maps id 0 back to Grid, so a
        // saved Grid mode reselects itself, while any other mode lands on position 1.
        ModeQuoteFragment.E_QuoteMode iSelectedItem = AppSettings.getInstance2(getActivity()).getCurrentQuoteMode();
        if (ModeQuoteFragment.E_QuoteMode.Grid==iSelectedItem) {
            quoteModeSpinner.setSelection(0);
        } else {
            quoteModeSpinner.setSelection(1);
        }

        ArrayList<SpinnerItem> fontList = new ArrayList<>();
        fontList.add(new SpinnerItem(0, "DroidSans"));
        textModeSpinner.setAdapterData(fontList);

        // Only one font exists in the list, so position 0 is selected only when the stored font
        // name contains that font's name; otherwise the spinner keeps its default.
        if (AppSettings.getInstance2(getActivity()).getTextFont().contains("DroidSans"))
            textModeSpinner.setSelection(0);


    }

    private void refreshInstructionsLabel() {
        instructionsOnceLabel.setText(AppSettings.getInstance2(getActivity()).getShowInstructionsOnce());
    }

    /**
     * The current title text decides which way to toggle: when it equals the login-ID title, the
     * row changes to the prefixed device ID in the focus color. Any other title, including
     * whatever the layout starts with, leads to the login-ID form in white.
     */
    private void toggleAndroidId() {
        if (androidIdTitle.getText().toString().equals("登入ID")) {
            androidIdTitle.setText("安卓ID");
            androidIdContent.setText(getWellaBexAndroidId());
            androidIdContent.setTextColor(getResources().getColor(R.color.mbkui_color_Focus));
        } else {
            androidIdTitle.setText("登入ID");
            androidIdContent.setText(getLoginId());
            androidIdContent.setTextColor(getResources().getColor(R.color.mbkui_color_White));
        }
    }

    private RelativeLayout androidIdLayout;
    private TextView androidIdTitle;
    private TextView androidIdContent;

    /**
     * Lists each registered key with its counter and its integer set, sorted from largest to
     * smallest. A key such as "3_ABC" splits into subtype 3 and symbol "ABC", the first and last
     * parts. The text before the first underscore must parse as an int, or parseInt throws.
     */
    private void showSectionTimeDialog() {
        Hashtable<String, Set<Integer>> hashtable = requestQueue.getRegisteredSymbols();

        StringBuilder result = new StringBuilder();
        Set<String> keys = hashtable.keySet();
        for (String key : keys) {
            result.append("\n");
            result.append(key);
            result.append(" -> ");

            String[] keyInfo = key.split("_");
            if (keyInfo.length > 0) {
                int iSubType = Integer.parseInt(keyInfo[0]);
                String symbol = keyInfo[keyInfo.length - 1];
                // The cast keeps only the low byte, so a subtype of 200 is passed as -56.
                ToggleState state = requestQueue.getMarketStatus((byte) iSubType, symbol);
                // Keys without a known state still appear, but with no counter in brackets.
                if (state != null) {
                    int iCounter = state.counter;
                    result.append("(");
                    result.append(iCounter);
                    result.append("):");
                }
            }
            result.append("\n");

            Set<Integer> valueList = hashtable.get(key);
            if (valueList != null) {

                ArrayList<Integer> arrayList = new ArrayList<>(valueList);
                // A set {5, 12, 7} is printed as 12, 7, 5, one per line, each after an ideographic
                // space used as an indent.
                Collections.sort(arrayList, Collections.reverseOrder());

                for (int iValue : arrayList) {
                    result.append("\u3000");
                    result.append(iValue);
                    result.append("\n");
                }
            }
        }

        String message = result.toString();


        // Built without an item-click listener, so this dialog has no download rows.
        AboutMeDialog dialog = new AboutMeDialog(getActivity());
        dialog.setSize(ScreenAdapter.getInstance(getActivity()).scaleX(243.0), ScreenAdapter.getInstance(getActivity()).scaleY(384.0));
        dialog.setTitle("跨日資料狀態");
        dialog.setContent(message);
        dialog.show();
    }

    /**
     * The host URLs shown depend on the dev-mode flag. The settings map is turned into one
     * AboutItem per key, and that list becomes the dialog's clickable rows.
     */
    private void showSystemInfoDialog() {
        StringBuilder message = new StringBuilder();
        message.append(requestQueue.getRichLineInfo());
        message.append("【富聯主機】\n");
        message.append(AccountFormatter.b2bHostUrl(AppSettings.getInstance2(getActivity()).isDevMode()));
        message.append("\n");
        message.append("【美股簽署主機】\n");
        message.append(SignatureUrls.getApiBaseUrl(AppSettings.getInstance2(getActivity()).isDevMode()));
        message.append("\n");

        Map<String,String> map = requestQueue.getSettings();
        // Replaced, not cleared, on each call. onItemClick later indexes this same list by
        // position, so it must match the rows the dialog shows.
        systemInfoItems = new ArrayList<>();
        for (String title : map.keySet()) {
            AboutMeDialog.AboutItem item = new AboutMeDialog.AboutItem(title, map.get(title));
            systemInfoItems.add(item);
        }

        AboutMeDialog dialog = new AboutMeDialog(getActivity(), this);
        dialog.setSize(ScreenAdapter.getInstance(getActivity()).scaleX(243.0), ScreenAdapter.getInstance(getActivity()).scaleY(384.0));
        dialog.setTitle(getString(R.string.mbkui_rd_system_info));
        dialog.setContent(message.toString());
        // The packet title counts the rows, for example 4 entries make the size format print 4.
        String amTitle = getString(R.string.mbkui_rd_am_packet) + "\n" + String.format(getString(R.string.mbkui_rd_packet_size),systemInfoItems.size());
        dialog.setAmTitle(amTitle);
        String bottom = requestQueue.getBottomText();
        dialog.setBottom(bottom);
        dialog.show();

        // The rows are handed over only after show().
        dialog.setItems(systemInfoItems);
    }

    /**
     * Filled by showSystemInfoDialog and read by onItemClick, including from the download thread.
     */
    private List<AboutMeDialog.AboutItem> systemInfoItems = new ArrayList<>();

    /**
     * Bound to the main looper so that the download thread's result messages dismiss the dialog
     * and show toasts on the UI thread.
     */
    private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100 carries the success text and 101 the failure text set by downloadFile; both
                // close the progress dialog and toast msg.obj.
                case 100:
                    dismissProgress();
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    dismissProgress();
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);

            }
        }
    };
    /**
     * The stored number is the item id cast to int. When the spinners are set up later, the stored
     * value is matched against SpinnerItem.id, so the ids and values must agree for the saved
     * choice to be reselected.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent == connectSiteSpinner) {
                AppSettings.getInstance2(getActivity()).setQuoteConnectSite(getActivity(), (int) id);
            } else if (parent == connectSite2Spinner) {
                // The same spinner stores to the second quote site in dev mode and to the order
                // site otherwise, mirroring which value setupConnectSpinner reads to reselect it.
                if (AppSettings.getInstance2(context).isDevMode()) {
                    AppSettings.getInstance2(getActivity()).setQuoteConnectSite2(getActivity(), (int) id);
                } else {
                    AppSettings.getInstance2(getActivity()).setOrderConnectSite(getActivity(), (int) id);
                }
            } else if (parent == quoteModeSpinner) {
                // Id 0 maps to Grid and any other id to Metro, matching the 0 and 1 ids set up in
                // setupSpinners.
                ModeQuoteFragment.E_QuoteMode mode = ((0L == id) ? ModeQuoteFragment.E_QuoteMode.Grid: ModeQuoteFragment.E_QuoteMode.Metro);
                AppSettings.getInstance2(getActivity()).setQuoteMode(mode);
            } else if (parent == textModeSpinner) {
                // Only id 0 has a font; any other id leaves the stored font unchanged.
                if (0 == id)
                    AppSettings.getInstance2(getActivity()).setTextFont("DroidSans");
            } else if (parent == stringConnectSiteSpinner) {
                AppSettings.getInstance2(getActivity()).setStringConnectSite((int) id);
            }
            // Reported for every spinner after the setting has been stored.
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Do nothing
        }
    };
    private TitleSpinner connectSiteSpinner;
    private TitleSpinner connectSite2Spinner;

    private TitleSpinner quoteModeSpinner;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // One listener for all buttons and the ID row, dispatched on the view id.
            switch (view.getId()) {
                case R.id.button_ShowInstructionsOnce:
                    // After resetting, the label is read back from AppSettings so it shows the
                    // stored value rather than a guess.
                    AppSettings.getInstance2(getActivity()).resetShowInstructionsOnce();
                    instructionsOnceLabel.setText(AppSettings.getInstance2(getActivity()).getShowInstructionsOnce());
                    break;
                case R.id.button_SystemInfo:
                    showSystemInfoDialog();
                    break;
                case R.id.relativeLayout_Android_ID:
                    toggleAndroidId();
                    break;
                case R.id.button_SectionTime:
                    showSectionTimeDialog();
                    break;
                case R.id.button_PushTestPrice:
                // Both push-test buttons only show a toast; neither sends anything.
                case R.id.button_PushTestNews:
                    Toast.makeText(getActivity(), "此功能暫時停用中", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.button_in_app_purchase_test:

                    Intent intent = new Intent(getActivity(), InAppPurchaseActivity.class);
                    startActivity(intent);
                    break;


                default:
                    break;

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    private Button inAppPurchaseTestButton;

    /**
     * Any earlier dialog is closed first so progressDialog refers to a single dialog. The dialog
     * is indeterminate and cancelable, and cancelling it does nothing else: the download keeps
     * running and still posts its result.
     */
    private void showDownloadProgress()
    {
        dismissProgress();
        progressDialog = ProgressDialog.show(getActivity(), "", "下載檔案中......", true,true,new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }
    /**
     * Runs on the worker thread from onItemClick. The source extension picks the MIME type and
     * suffix: "/a/quote.db" is saved as "<targetName>.db" with type application/x-sqlite3, and
     * ".data" becomes ".txt" with text/plain. Other extensions leave both empty, so the file gets
     * the bare name.
     */
    private void downloadFile(String sourcePath,String targetName,Context context)
    {
        // One Message is obtained per call and sent exactly once, either from a catch block or
        // from the finally block.
        Message msg = handler.obtainMessage();
        String sourceType="";
        String targetType="";
        // extension appended to the saved file name only, not to the toast text
        String targetSuffix="";
        boolean failed=false;
        File file=new File(sourcePath);

        int i=sourcePath.lastIndexOf('.');
        // A dot at index 0 or no dot at all leaves sourceType empty, so no suffix or MIME type is
        // chosen.
        if(i>0)
        {
            sourceType=sourcePath.substring(i+1);
        }

        if(sourceType.equals("data"))
        {
            targetType="text/plain";
            targetSuffix=".txt";
        }
        else if(sourceType.equals("db"))
        {
            targetType="application/x-sqlite3";
            targetSuffix=".db";
        }
        FileInputStream inputStream=null;
        OutputStream outputStream=null;
        try{
            inputStream=new FileInputStream(file);
            // From Android Q on, the file is added to the Downloads collection through MediaStore;
            // "wt" opens it for writing and truncates it. Older versions write straight into the
            // public Downloads directory.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            {
                ContentResolver resolver=context.getContentResolver();
                ContentValues values=new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME,targetName+targetSuffix);
                values.put(MediaStore.Downloads.MIME_TYPE,targetType);
                values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                Uri uri=resolver.insert(MediaStore.Files.getContentUri("external"),values);
                outputStream=resolver.openOutputStream(uri,"wt");
            }
            else
            {
                String targetPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
                File file2=new File(targetPath,targetName+targetSuffix);
                outputStream=new FileOutputStream(file2);
            }
            if(outputStream!=null)
            {
                int len=0;
                byte[] buffer=new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((len=inputStream.read(buffer))>0)
                {
                    outputStream.write(buffer,0,len);
                }
                inputStream.close();
                outputStream.flush();
                outputStream.close();
            }
        }catch (FileNotFoundException e)
        {
            // Marking failure keeps finally from sending the same Message a second time as a
            // success.
            failed=true;
            DebugLog.warn("RDLog", e.toString());
            msg.what=101;
            msg.obj=targetName+"下載失敗";
            handler.sendMessage(msg);
        } catch (IOException e) {
            failed=true;
            DebugLog.logException("RDLog", e);
            msg.what=101;
            msg.obj=targetName+"下載失敗";
            handler.sendMessage(msg);
        }finally {
            // Closes the streams again here so they are released even when the copy threw part
            // way.
            if(inputStream!=null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
            if(outputStream!=null)
            {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    DebugLog.logException("RDLog", e);
                }
            }
            // Success is reported only when neither catch ran.
            if(!failed)
            {
                msg.what=100;
                msg.obj=targetName+"下載成功";
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * Returns at once when no dialog is showing, so a second call, or a call before any download,
     * does nothing.
     */
    private void dismissProgress() {
        if (null == progressDialog)
            return;

        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public void onItemClick(int position) {
        // The row's title is both the key for building the source path and the saved file name.
        String path=requestQueue.buildFilePath(systemInfoItems.get(position).getTitle());
        // The file copy is started on a new thread so the UI thread is never blocked; the handler
        // reports the result back.
        showDownloadProgress();
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(path,systemInfoItems.get(position).getTitle(),context);
            }
        });
        thread.start();
    }


    /**
     * Fills the spinner with the site list, then reads the stored site that matches this spinner:
     * the quote server for the first, and for the second the second quote site in dev mode or the
     * order site otherwise. A stored 25 selects position 3; -1, or a value not among the ids,
     * leaves the default selection.
     */
    private void setupConnectSpinner(TitleSpinner iSpinner) {
        ArrayList<SpinnerItem> siteList = buildSiteList();
        iSpinner.setAdapterData(siteList);

        int iSelectedHost = -1;

        if (connectSiteSpinner == iSpinner) {
            iSelectedHost = AppSettings.getInstance2(getActivity()).getQuoteServer(getActivity());
        } else if (connectSite2Spinner == iSpinner) {
            if (AppSettings.getInstance2(context).isDevMode()) {
                iSelectedHost = AppSettings.getInstance2(getActivity()).getQuoteConnectSite2(getActivity());
            } else {
                iSelectedHost = AppSettings.getInstance2(getActivity()).getOrderConnectSite(getActivity());
            }
        }

        if (-1 != iSelectedHost) {
            for (int i = 0; i < siteList.size(); i++) {
                if (iSelectedHost == siteList.get(i).id) {
                    //set default spinner value
                    iSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    //region private methods for theme
    private void bindOtherViews(View rootView, ScreenAdapter screenAdapter) {
        // Labels are looked up here by id rather than kept as fields, because they are only scaled
        // and never changed.
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_Other));
        screenAdapter.adaptTextView(rootView.findViewById(R.id.textView_Other));
        screenAdapter.adaptButton(systemInfoButton);
        screenAdapter.adaptView(androidIdLayout);
        screenAdapter.adaptTextView(androidIdTitle);
        screenAdapter.adaptTextView(androidIdContent);


        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_DebugLog));
        screenAdapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_DebugLog));
        screenAdapter.adaptView(debugLogCheckBox);

        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_Sub));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_Sub));
        screenAdapter.adaptView(subCheckBox);
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_mainforce_views));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_mainforce_views_title));
        screenAdapter.adaptTextView(mainforceViewsLabel);
        screenAdapter.adaptButton(inAppPurchaseTestButton);
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_SectionTime));
        screenAdapter.adaptButton(sectionTimeButton);
    }


    private void bindPushViews(View rootView, ScreenAdapter screenAdapter) {
        // The push section also holds the environment spinner, which is scaled by size only.
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_Push));
        screenAdapter.adaptTextView(pushLabel);
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_StringConnectSite));
        screenAdapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_StringConnectSite));
        screenAdapter.adaptSize(stringConnectSiteSpinner);
    }
    /**
     * Scales the push-test rows even while pushSendLayout is hidden, so they are already sized
     * when the long press shows them.
     */
    private void bindPushTestViews(View rootView,ScreenAdapter screenAdapter)
    {
        screenAdapter.adaptButton(pushTestNewsButton);
        screenAdapter.adaptButton(pushTestPriceButton);
        screenAdapter.adaptView(pushSendLayout);
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_SendTestMsg));
        screenAdapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_PushSend));
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_PushTest));
        screenAdapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_PushTest_Title));

    }

    /**
     * The four spinners are scaled by size only, while their rows and titles go through the view
     * and text adapters.
     */
    private void bindQuoteViews(View rootView, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_Quote));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_Quote));
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_ConnectSite));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_ConnectSite));
        screenAdapter.adaptSize(connectSiteSpinner);
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_ConnectSite2));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_ConnectSite2));
        screenAdapter.adaptSize(connectSite2Spinner);
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_QuoteMode));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_QuoteMode));
        screenAdapter.adaptSize(quoteModeSpinner);
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_TextMode));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_TextMode));
        screenAdapter.adaptSize(textModeSpinner);
    }

    /**
     * Scales the start section, including the label that refreshInstructionsLabel fills.
     */
    private void bindStartViews(View rootView, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_StartActivity));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_StartActivity));
        screenAdapter.adaptView(rootView.findViewById(R.id.relativeLayout_ShowInstructionsOnce));
        screenAdapter.adaptTextView((TextView) rootView.findViewById(R.id.textView_ShowInstructionsOnce_Title));
        screenAdapter.adaptTextView(instructionsOnceLabel);
        screenAdapter.adaptButton(showInstructionsOnceButton);
    }
    //endregion

    @Override
    public void onQuoteConnectFailed() {
        return;
    }
}
