/*
 * System-settings section covering a logout toggle, a screen wake-lock toggle, a phone-order
 * number input, speech settings, cloud settings info and download, a system sub-page, and
 * symbol-file info and removal. initViews resolves views and builds the wake-lock controller, the
 * cloud download task and the list of cloud setting files. setupListeners routes both checkboxes
 * to one checked-change handler and every tappable view to one click handler that dispatches by
 * view id. onDataReady loads both toggle states from AppSettings. A cloud download collects
 * per-step results in logBuilder and shows them in a dialog when the task reports completion, and
 * applyTheme scales all sections through the ScreenAdapter.
 */
package wellaBex.activity.Main.Settings;

import wellaBex.activity.Settings.CloudSettingInfoActivity;
import wellaBex.activity.Settings.SystemSettingActivity;
import wellaBex.object.MLink.MLinkCloudDownload.CloudDownloadTask;
import wellaBex.ui.dialog.TelOrderSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.AppSettings;
import app.ScreenWakeLock;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;

public class SettingsSystemFragment extends MBkUIFragment {
    /**
     * Optional host callback; null is allowed, and the click handler checks for it before each
     * use.
     */
    private SystemSettingsListener listener = null;

    public interface SystemSettingsListener {
        void onSpeechSettingClick();
    }

    public void setSettingsListener(SystemSettingsListener listener) {
        this.listener = listener;
    }

    private CheckBox logoutCheckBox;
    private CheckBox wakeLockCheckBox;
    private RelativeLayout telOrderNumberLayout;
    private RelativeLayout speechSettingLayout;
    private RelativeLayout cloudSettingInfoLayout;
    private RelativeLayout cloudDownloadLayout;

    // Symbol file 區塊的變數
    private RelativeLayout symbolFileLayout;
    private TextView symbolFileText;
    private ImageView symbolFileEnterIcon;
    private RelativeLayout removeSymbolFileLayout;
    private TextView removeSymbolFileText;

    /**
     * Applies the wake-lock toggle to the screen immediately, in addition to the value stored in
     * AppSettings.
     */
    private ScreenWakeLock wakeLockController = null;
    private TelOrderSettingDialog inputDialog;
    private CloudDownloadTask cloudDownloadTask = null;

    /**
     * Log for the current cloud download. A fresh builder is created on each download tap, and
     * downloadCallback reads it assuming it is non-null.
     */
    private StringBuilder logBuilder = null;

    private ArrayList<CloudSettingInfoActivity.CloudSettingFileData> cloudSettingFiles = null;

    /**
     * Fills the list of cloud setting files shown by CloudSettingInfoActivity, each entry pairing
     * a stored file name with a display label. It holds five entries, added in a fixed order. The
     * list is rebuilt from scratch on each call, so repeated initViews calls do not duplicate
     * entries.
     */
    private void initCloudSettingFiles() {
        cloudSettingFiles = new ArrayList<>();
        cloudSettingFiles.add(new CloudSettingInfoActivity.CloudSettingFileData("SingleFieldOrder.data", "單欄設定"));
        cloudSettingFiles.add(new CloudSettingInfoActivity.CloudSettingFileData("DoubleFieldOrderV2.data", "雙欄設定"));
        cloudSettingFiles.add(new CloudSettingInfoActivity.CloudSettingFileData("portfolio.data", "自選設定"));
        cloudSettingFiles.add(new CloudSettingInfoActivity.CloudSettingFileData("自設", "技術指標設定"));
        cloudSettingFiles.add(new CloudSettingInfoActivity.CloudSettingFileData("庫存", "庫存設定"));
    }

    /**
     * Views for the row that opens SystemSettingActivity; the layout, title and icon each react to
     * a tap.
     */
    private View systemInnerLayout = null;
    private TextView systemTitle = null;
    private TextView systemInnerTitle = null;
    private ImageView systemInnerIcon = null;

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_activity_main_settings_system;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        logoutCheckBox = rootView.findViewById(R.id.checkBox_Logout);
        wakeLockCheckBox = rootView.findViewById(R.id.checkBox_Wake_Lock);
        telOrderNumberLayout = rootView.findViewById(R.id.relativeLayout_Tel_Order_Number);
        speechSettingLayout = rootView.findViewById(R.id.relativeLayout_speech_setting);
        cloudSettingInfoLayout = rootView.findViewById(R.id.relativeLayout_cloud_setting_info);
        cloudDownloadLayout = rootView.findViewById(R.id.relativeLayout_cloud_download_setting);

        wakeLockController = new ScreenWakeLock(getActivity());
        // downloadCallback is a field initializer, so it is already non-null when passed to the
        // task here.
        cloudDownloadTask = new CloudDownloadTask(getActivity(), downloadCallback, false);

        systemInnerLayout = rootView.findViewById(R.id.relativeLayout_system_inner);
        systemTitle = rootView.findViewById(R.id.textView_system_title);
        systemInnerTitle = rootView.findViewById(R.id.textView_system_inner_title);
        systemInnerIcon = rootView.findViewById(R.id.img_system_inner_title);


        // Symbol file 區塊的初始化
        symbolFileLayout = rootView.findViewById(R.id.relativeLayout_SymbolFileInfo);
        symbolFileText = rootView.findViewById(R.id.textView_SymbolFileInfo);
        symbolFileEnterIcon = rootView.findViewById(R.id.imbtn_field_symbolFileInfo_enter);
        removeSymbolFileLayout = rootView.findViewById(R.id.relativeLayout_RemoveSymbolFile);
        removeSymbolFileText = rootView.findViewById(R.id.textView_RemoveSymbolFile);

        initCloudSettingFiles();
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {
        // Both checkboxes share one handler and all tappable views share another. Each handler
        // tells sources apart by view id, so these ids must stay distinct.
        logoutCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        wakeLockCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        telOrderNumberLayout.setOnClickListener(clickListener);
        speechSettingLayout.setOnClickListener(clickListener);
        cloudSettingInfoLayout.setOnClickListener(clickListener);
        cloudDownloadLayout.setOnClickListener(clickListener);

        systemInnerLayout.setOnClickListener(clickListener);
        systemInnerTitle.setOnClickListener(clickListener);
        systemInnerIcon.setOnClickListener(clickListener);

        // Symbol file 區塊的監聽
        symbolFileLayout.setOnClickListener(clickListener);
        // The text and arrow are registered alongside the row layout, so a tap anywhere on the
        // symbol-file row opens the info screen.
        symbolFileText.setOnClickListener(clickListener);
        symbolFileEnterIcon.setOnClickListener(clickListener);
        removeSymbolFileLayout.setOnClickListener(clickListener);
        removeSymbolFileText.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter adapter) {
        bindOtherViews(rootView, adapter);
        bindSystemInnerViews(rootView, adapter);
        bindSymbolFileViews(rootView, adapter);
    }

    @Override
    public void onQuoteConnectFailed() {

    }

    @Override
    protected void onDataReady() {
        // Both toggles are set from stored values. If the handlers are already attached, a changed
        // state fires checkedChangeListener. That stores the value again and, for the wake lock,
        // applies it to the screen.
        logoutCheckBox.setChecked(AppSettings.getInstance2(getActivity()).isLoginOutWork());
        wakeLockCheckBox.setChecked(AppSettings.getInstance2(getActivity()).isWakeLock());
    }

    @Override
    protected void onQuoteDisconnected() {

    }

    /**
     * Saves the new state for whichever checkbox fired. For the wake lock, the setting is written
     * first; the screen is then kept on when checked or allowed to turn off when cleared. This
     * keeps the stored flag and the live screen state matched.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.getId() == logoutCheckBox.getId()) {
                AppSettings.getInstance2(getActivity()).setLoginOutWork(isChecked);
            } else if(buttonView.getId() == wakeLockCheckBox.getId()) {
                AppSettings.getInstance2(getActivity()).setWakeLock(isChecked);

                if(isChecked) {
                    wakeLockController.keepScreenOn();
                }
                else {
                    wakeLockController.allowScreenOff();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Dispatches by comparing the tapped view's id against each known view in turn; the first
     * match wins. Unmatched ids are only tracked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();

            if(id == telOrderNumberLayout.getId()) {
                showInputDialog();
            } else if (id == speechSettingLayout.getId()) {
                if(listener != null) {
                    listener.onSpeechSettingClick();
                }
            } else if (id == cloudSettingInfoLayout.getId()) {
                Intent intent = new Intent(getActivity(), CloudSettingInfoActivity.class);
                // Hands the whole cloud-settings file list to the info screen under the
                // BUNDLE_CLOUD_SETTING_FILE key.
                intent.putExtra("BUNDLE_CLOUD_SETTING_FILE", cloudSettingFiles);
                startActivity(intent);
            } else if(id == cloudDownloadLayout.getId()) {

                // The download starts only when a host listener is set. A new logBuilder is
                // created before start(), so results from an earlier download are not mixed into
                // this one.
                if(listener != null) {
                    logBuilder = new StringBuilder();

                    cloudDownloadTask.start();
                }

            } else if(id == removeSymbolFileLayout.getId() || id == removeSymbolFileText.getId()) {

                // Two-step flow: first a confirmation dialog with a cancel button. After the
                // symbol files are removed, a second message with only a confirm button asks the
                // user to reopen the app. Cancelling the first dialog does nothing.
                showMessageDialog("是否要手動刪除商品檔？", true, new WarnDialog.WarnDialogListener() {
                    @Override
                    public void onConfirm() {
                        requestQueue.removeSymbolFiles();

                        showMessageDialog("執行完畢，請重新開啟App", false, new WarnDialog.WarnDialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if(id == symbolFileLayout.getId() || id == symbolFileText.getId() || id == symbolFileEnterIcon.getId()) {

                Intent intent = new Intent(getActivity(), SymbolFileInfoActivity.class);
                startActivity(intent);
            } else if (id == systemInnerLayout.getId() || id == systemInnerTitle.getId() || id == systemInnerIcon.getId()) {

                Intent intent = new Intent(getActivity(), SystemSettingActivity.class);
                startActivity(intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Receives step results and the final completion from cloudDownloadTask. Each reported step
     * adds one line holding its description and result code. For example, a step reported with
     * code 2 adds its description followed by (2) and a newline.
     */
    private CloudDownloadTask.StepCallback downloadCallback = new CloudDownloadTask.StepCallback() {
        @Override
        public void onStepResult(CloudDownloadTask.DownloadPipeline.Step step, int resultCode, String filename) {
            logBuilder.append(step.getDescription()).append("(").append(resultCode).append(")\n");
        }

        @Override
        public void onComplete() {
            // An empty log means no step reported a result, and this is shown as success.
            // Otherwise a failure heading is inserted at the front, so two reported steps yield
            // the heading followed by two lines.
            if(logBuilder.length() == 0) {
                logBuilder.append("下載成功");
            }
            else {
                logBuilder.insert(0, "下載失敗：\n");
            }

            // The dialog has only a confirm button and takes no action on either callback, so it
            // is purely informational.
            WarnDialog warnDialog = new WarnDialog(getActivity(), new WarnDialog.WarnDialogListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            });

            warnDialog.setHeadingText(getString(R.string.mbroker_app_name));
            warnDialog.setContent(logBuilder.toString());
            warnDialog.setConfirmText(getString(R.string.mbkui_string_confirm));
            warnDialog.show();
        }
    };

    /**
     * Builds a fresh TelOrderSettingDialog on every tap and keeps the newest one in inputDialog.
     * The dialog is configured with no hint, input type 3 and a ten-character limit.
     */
    private void showInputDialog() {
        inputDialog = new TelOrderSettingDialog(getActivity(), new TelOrderSettingDialog.InputConfig() {
            @Override
            public String getHint() {
                return null;
            }

            @Override
            public int getInputType() {
                return 3;
            }

            @Override
            public int getMaxLength() {
                return 10;
            }
        }, new TelOrderSettingDialog.TelOrderListener() {
            @Override
            public void onConfirm(String text) {

            }

            @Override
            public void onCancel() {

            }
        });

        inputDialog.show();
    }

    private void showMessageDialog(String text, boolean hasCancelBtn, WarnDialog.WarnDialogListener listener) {

        // Skips the dialog when the fragment is no longer attached, since WarnDialog needs the
        // activity and getString needs a context.
        if(getActivity() == null) {
            return;
        }

        WarnDialog dialog = new WarnDialog(getActivity(), listener);
        dialog.setHeadingText(getString(R.string.mbroker_app_name));
        dialog.setContent(text);
        dialog.setConfirmText(getString(R.string.mbkui_string_confirm));

        // Only the confirmation prompt passes true; the follow-up message shows the confirm button
        // alone.
        if(hasCancelBtn) {
            dialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }

        dialog.show();
    }

    private void bindSymbolFileViews(View rootView, ScreenAdapter adapter) {
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_SymbolFile));
        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_SymbolFileInfo));

        adapter.adaptTextView(symbolFileText);
        adapter.adaptView(symbolFileEnterIcon);

        adapter.adaptView(removeSymbolFileLayout);
        adapter.adaptTextView(removeSymbolFileText);
    }

    private void bindOtherViews(View rootView, ScreenAdapter adapter) {
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_Other));

        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Logout));
        // The logout row is scaled and then hidden. Its checkbox is still wired and loaded in
        // onDataReady, but it cannot be seen or tapped.
        rootView.findViewById(R.id.relativeLayout_Logout).setVisibility(View.GONE);
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_Logout));
        adapter.adaptView(logoutCheckBox);

        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Wake_Lock));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_Wake_Lock));
        adapter.adaptView(wakeLockCheckBox);

        adapter.adaptView(rootView.findViewById(R.id.relativeLayout_Tel_Order_Number));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_Tel_Order_Number));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_field_order_enter));

        adapter.adaptView(speechSettingLayout);
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_speech_setting));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_speech_setting_enter));

        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_cloud_setting));

        adapter.adaptView(cloudSettingInfoLayout);
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_cloud_setting_info));
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_cloud_setting_info_enter));

        adapter.adaptView(cloudDownloadLayout);
        adapter.adaptTextView((TextView)rootView.findViewById(R.id.textView_cloud_download_setting));
    }

    private void bindSystemInnerViews(View rootView, ScreenAdapter adapter) {
        adapter.adaptView(systemInnerLayout);
        adapter.adaptTextView(systemTitle);
        adapter.adaptTextView(systemInnerTitle);
        adapter.adaptView(systemInnerIcon);
    }
}
