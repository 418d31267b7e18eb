/*
 * Runs the login screen: it binds the views, fills in saved credentials, and sends password,
 * Google, fingerprint and trial logins through MLinkLoginController. When a login succeeds,
 * resolveLoginFlow picks one of three paths: copy local files and upload them in a chain, run a
 * NorriVanManager sync, or start the CloudDownloadTask. Every path ends in goToMainScreen, which
 * logs into the quote server. Quote login success starts ResumeHelper, whose finish leads to the
 * fingerprint check and then completeLogin, which notifies the LoginListener. The steps share one
 * progressDialog, the account field and the AppSettings instance, and onViewCreated must build the
 * helpers before onResume handles the launch intent.
 */
package wellaBex.activity.Login;

import wellaBex.activity.FingerPrint.FingerPrintController;
import wellaBex.activity.Settings.LoginSettingSystemActivity;
import wellaBex.activity.Settings.RDSettingsActivity;
import wellaBex.object.MLink.MLinkCloudDownload.CloudDownloadTask;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginController;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginResEnumType;
import wellaBex.ui.dialog.WarnDialog;

import app.AnalyticsTracker;
import app.AppSettings;
import app.ImageLoader;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midero.wellaBex.AlertNewsManager;
import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import fingerprint.FingerprintGuideDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import resume.ResumeHelper;

import app.mlink.cloud.ApiResponse;
import app.login.LoginResponse;
import billing.BillingManager;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import app.log.DebugLog;
import app.log.LogcatRecorder;

import melreRen.base.QuoteListener;
import melreRen.base.QuoteLoginManager;

import newsdata.AlertData;

import app.support.AdHelper;
import app.support.ServerUrls;

import norrivan.NorriVanManager;

public class LoginFragment extends Fragment {

    // ===================== Fields (private) ==============
    private String account = "";
    /**
     * Whether the password field shows plain text; flipped only by the eye icon branch of
     * clickListener, which also swaps the icon and the transformation method.
     */
    private boolean passwordVisible = false;
    private LayoutInflater layoutInflater;
    private LoginListener loginListener;
    /**
     * At most one progress dialog is kept here; null means none is on screen, and the upload steps
     * test for null so that a dialog left open by an earlier step is reused instead of replaced.
     */
    private ProgressDialog progressDialog = null;
    private HashMap<String, AlertData> sessionCache = new HashMap<>();
    private MLinkLoginController loginHelper = null;

    /**
     * Created in saveLoginSettings just before resolveLoginFlow runs, because the upload chain and
     * uploadPortfolio call it.
     */
    private MLinkCloudUtils cloudUtils = null;
    /**
     * Makes handleLaunchIntent act once per fragment instance, even though onResume calls it on
     * every resume.
     */
    private volatile boolean launchHandled = false;
    /**
     * Dismissed and cleared in onPause so no dialog outlives the paused screen.
     */
    private Dialog activeDialog = null;
    private BillingManager unusedHelper = null;
    /**
     * Counts taps on the logo and is reset in initViews. Taps one and two raise it from 0 to 2,
     * and the third and later taps make versionText visible.
     */
    private int settingsTapCount = 0;
    /**
     * Built in initViews; asked for hardware support and used to start authentication, with
     * results sent to fingerPrintListener.
     */
    private FingerPrintController fingerPrintHelper = null;
    /**
     * Built in initViews; it is started by a successful quote login, and its onFinished callback
     * runs checkFingerPrintLogin.
     */
    private ResumeHelper resumeHelper = null;

    // ===================== Views (binding) ==============
    private ImageButton settingsButton;
    private ImageView logoView;
    private EditText accountInput;
    private EditText passwordInput;
    private ToggleButton rememberMeToggle;
    private TextView rememberMeLabel;
    private Button loginButton;
    private Button forgetPasswordButton;
    private Button registerButton;

    private ImageView passwordToggleIcon;
    private Button trialLoginButton;
    private Button googleLoginButton;
    private TextView versionText;

    private AdView adView;
    /**
     * Read from the launch intent in handleLaunchIntent and passed unchanged to
     * LoginListener.onLoginComplete.
     */
    private boolean quickLogin = false;

    // ===================== Listeners (anonymous owners) ==
    private final QuoteLoginManager quoteConnection = QuoteLoginManager.getInstance();

    /**
     * Built in initViews. resolveLoginFlow starts it for returning users, and uploadPortfolio
     * resumes it from the portfolio step after an upload; its completion goes to
     * cloudDownloadListener.
     */
    private CloudDownloadTask downloadTask = null;

    /**
     * Receives quote-server events; its onLoginSuccess is the gate that lets the login reach
     * completeLogin.
     */
    private QuoteListener quoteListener = new QuoteListener() {
        @Override
        public void onDisconnected() {
            // Login state is reset before offering a reconnect, so a confirmed retry starts a
            // fresh login.
            quoteConnection.resetLogin();
            showReconnectDialog(getString(R.string.mbkapp_string_quote_server_disconnect));
        }
        @Override
        public void onLoginError(int error_code, String error_mesg) {

            // An empty server message is replaced by the localized error title plus the code, for
            // example code 12 gives "<title>(12)".
            if (true == TextUtils.isEmpty(error_mesg))
                error_mesg = String.format("%s(%s)",getString(R.string.mbkapp_string_quote_login_error), error_code);

            quoteConnection.resetLogin();
            // The dialog has no listener, so confirming only closes it; the user stays on the
            // login screen with the quote login reset.
            WarnDialog err_dialog = new WarnDialog(getActivity(), null);
            err_dialog.setHeadingText(getString(R.string.mbkapp_string_quote_login_error));
            err_dialog.setContent(error_mesg);
            err_dialog.setConfirmText(getString(R.string.mbkapp_string_dialog_exit_text));
            err_dialog.show();
        }

        @Override
        public void onMessage(int isConfirm, String msg) {
            // Empty messages are only logged and never shown.
            if(true == TextUtils.isEmpty(msg)){
                DebugLog.warn("RDLog","OnMessage :" + msg);
                return;
            }

            // Nothing is shown when the fragment has no activity or the activity is finishing,
            // because the dialog and toast need a live window.
            if (getActivity() == null || (getActivity() != null && getActivity().isFinishing()))
            {
                DebugLog.warn("RDLog","OnMessage: " + msg);
                return;
            }

            // The first argument picks how msg is shown: 0 a modal dialog, 1 a short toast, 2 a
            // long toast; any other value shows nothing.
            switch (isConfirm){
                case 0:
                    WarnDialog dialog = new WarnDialog(getActivity(), null);
                    dialog.setHeadingText("訊息");
                    dialog.setContent(msg);
                    dialog.setConfirmText(getString(R.string.mbkapp_string_dialog_confirm_text));
                    dialog.show();
                    break;
                case 1:
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        @Override
        public void onLoginSuccess() {
            // Quote login success does not complete the login here; ResumeHelper runs first and
            // its onFinished continues with checkFingerPrintLogin.
            resumeHelper.start();
        }

        private void showReconnectDialog(String error_mesg) {

            // Confirm retries the quote login with the same listener; cancel stops the logcat
            // recorder, finishes the activity and exits the whole process.
            WarnDialog err_dialog = new WarnDialog(getActivity(), new WarnDialog.WarnDialogListener() {
                @Override
                public void onConfirm() {
                    quoteConnection.login(quoteListener);
                }

                @Override
                public void onCancel() {
                    LogcatRecorder.getInstance().stop();
                    getActivity().finish();
                    System.exit(0);
                }
            });
            err_dialog.setHeadingText(getString(R.string.mbroker_app_name));
            err_dialog.setContent(error_mesg);
            err_dialog.setConfirmText("重新連線");
            err_dialog.setCancelText(getString(R.string.mbkui_string_exit));
            err_dialog.show();
        }
    };

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    };

    /**
     * Receives the result of the NorriVanManager sync started by downloadCloudSettings.
     */
    private NorriVanManager.SyncCallback loginCheckListener = new NorriVanManager.SyncCallback() {
        @Override
        public void onResult(String msg) {
            // Closes the progress dialog opened by downloadCloudSettings before branching, since
            // uploadPortfolio opens its own.
            dismissProgress();
            // This flag is set true only in saveLoginSettings and set false by startTrialLogin, so
            // here it tells a full account login from a trial one.
            boolean isUseLocalData = AppSettings.getInstance2(getActivity()).isCanUploadToMoneyLink();
            // A null, empty or not-found result sets the portfolio upgrade flag to true; a full
            // login then uploads the local portfolio and a trial goes straight to the main screen.
            // Any other result sets the flag to false and goes to the main screen.
            if (isEmptyResult(msg)) {
                if (isUseLocalData) {
                    AppSettings.getInstance2(getActivity()).setPortFolioUpgrade(true);
                    uploadPortfolio();
                } else {
                    AppSettings.getInstance2(getActivity()).setPortFolioUpgrade(true);
                    goToMainScreen();
                }
            } else {
                AppSettings.getInstance2(getActivity()).setPortFolioUpgrade(false);
                goToMainScreen();
            }
        }

        // Treats null, the empty string and one exact message text as no data; any other text,
        // even whitespace, counts as a result.
        private boolean isEmptyResult(String msg) {
            if (msg == null)
                return true;
            else if (true == msg.isEmpty())
                return true;
            else if (msg.equals("沒找到檔案"))
                return true;
            return false;
        }
    };

    /**
     * Results of password, Google and fingerprint logins from MLinkLoginController; both success
     * and one failure code continue into saveLoginSettings.
     */
    private MLinkLoginController.LoginListener loginCallback = new MLinkLoginController.LoginListener() {
        @Override
        public void onLoginSuccess(LoginResponse response) {
            AppSettings.getInstance2(getActivity()).setIsLogin(true);
            // First-login status is true only when the FIRST_LOGIN field equals "Y" in any letter
            // case; resolveLoginFlow reads it right after to choose the data path.
            AppSettings.getInstance2(getActivity()).setFirstLogin(response.getValue(MLinkLoginResEnumType.FIRST_LOGIN).equalsIgnoreCase("Y"));
            AppSettings.getInstance2(getActivity()).updateDateTime();
            AppSettings.getInstance2(getActivity()).setPortfolioCode(getActivity(), response.getValue(MLinkLoginResEnumType.ACCOUNT));
            AppSettings.getInstance2(getActivity()).saveUserAuth(getActivity(), response.getValue(MLinkLoginResEnumType.RESPONSE_MSG));
            ImageLoader.getInstance(AppSettings.getInstance2(getActivity())).setName(response.getValue(MLinkLoginResEnumType.USER_NAME));
            // The avatar is fetched only when the response has an avatar path; its URL is the
            // broker base URL, chosen by dev mode, followed by that path.
            if (!response.getValue(MLinkLoginResEnumType.AVATAR).equals("")) {
                ImageLoader.getInstance(AppSettings.getInstance2(getActivity())).fetchImage(ServerUrls.getBrokerUrl(!AppSettings.getInstance2(getActivity()).isDevMode())+response.getValue(MLinkLoginResEnumType.AVATAR));
            }

            // Called after every field is stored, because resolveLoginFlow reads the first-login
            // flag set above.
            saveLoginSettings();
        }

        @Override
        public void onLoginFailed(int errorCode, String response) {
            DebugLog.error("RD","userLoginFail: " + response);
            // Code -9004 continues the flow exactly like a success, without storing the response
            // fields; code 6200 only unchecks remember me; every other code is only logged here.
            if (errorCode == - 9004) {
                saveLoginSettings();
            } else if (errorCode == 6200) {
                rememberMeToggle.setChecked(false);
            }
        }

        // Both remember flags follow the toggle at the moment of login, and uploads are allowed.
        // cloudUtils is built before resolveLoginFlow, because the upload chain it may start calls
        // that object.
        private void saveLoginSettings() {
            AppSettings.getInstance2(getActivity()).setRememberMe(rememberMeToggle.isChecked());
            AppSettings.getInstance2(getActivity()).setRememberPassword(rememberMeToggle.isChecked());
            AppSettings.getInstance2(getActivity()).setCanUploadToMoneyLink(true);

            cloudUtils = new MLinkCloudUtils(getActivity());
            AlertNewsManager.getInstance(getActivity(), AppSettings.getInstance2(getActivity())).registerPush();
            resolveLoginFlow();
        }
    };

    /**
     * One watcher serves both inputs; it keeps account in sync with the account field and recolors
     * the login button.
     */
    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only edits to the account field update account; password edits skip this block and
            // go straight to the button color check.
            if(accountInput.getText().hashCode() == s.hashCode()) {
                String tmp = s.toString();
                // Any text containing '*' is wiped; clearing fires this watcher again with empty
                // text, which stores "" into account before this call returns.
                if(tmp.contains("*"))
                {
                    s.clear();
                    return;
                }
                account = tmp;
            }

            // The color only shows whether both fields have text; the login button stays clickable
            // either way.
            if(TextUtils.isEmpty(accountInput.getText().toString()) == false && TextUtils.isEmpty(passwordInput.getText().toString()) == false) {
                loginButton.setBackgroundResource(R.color.mbkapp_color_fragment_login_login_button_has_input);
            } else {
                loginButton.setBackgroundResource(R.color.mbkapp_color_fragment_login_login_button);
            }
        }
    };

    /**
     * Attached to the password field only; the IME Go action sends the login, and returning false
     * leaves the default editor handling in place.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_GO) {
                sendLogin();
            }
            return false;
        }
    };

    private CompoundButton.OnCheckedChangeListener rememberMeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @SensorsDataInstrumented
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The label color follows the toggle, including changes made from code by
            // fillSavedCredentials and loginCallback.
            if (isChecked) {
                rememberMeLabel.setTextColor(getResources().getColor(R.color.mbkapp_color_fragment_login_input));
            } else {
                rememberMeLabel.setTextColor(getResources().getColor(R.color.mbkapp_color_fragment_login_iwow_title));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * A long press on the logo opens the login setting system screen. Returning false does not
     * consume the press, so Android also delivers the click, which counts as one logo tap.
     */
    private final View.OnLongClickListener settingsLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(v.getId() == logoView.getId()) {
                goToLoginSettingSystem();
            }

            return  false;
        }
    };

    /**
     * Dispatches by view id; itemName labels the analytics event and stays empty for the settings
     * button, logo, label and eye icon.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            String itemName = "";
            if(settingsButton.getId() == v.getId()) {
                openRdSettings();
            } else if(logoView.getId() == v.getId()) {
                // Repeated taps on the logo reveal the version label
                if(settingsTapCount < 2) {
                    ++settingsTapCount;
                } else {
                    versionText.setVisibility(View.VISIBLE);
                }
            }
            else if(loginButton.getId() == v.getId()) {
                itemName = "登入";
                // Password login first restores the push token when a Google account is stored,
                // then logs in with the current account and password.
                signOutGoogleIfLinked();
                sendLogin();
            }
            else if(googleLoginButton.getId() == v.getId()) {
                itemName = "Google登入";
                signOutGoogleIfLinked();
                // Google login is started by the controller; its result arrives through
                // onActivityResult, which forwards it to loginHelper.
                loginHelper.loginWithGoogle();
            }
            else if(registerButton.getId() == v.getId()) {
                itemName = "新會員註冊";
                // Without a listener the click is still auto-tracked, but it returns before the
                // AnalyticsTracker event below.
                if( null == loginListener ) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return ;
                }
                loginListener.onRegister();
            }
            else if(forgetPasswordButton.getId() == v.getId()) {
                itemName = "忘記密碼";
                if( null == loginListener ) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return ;
                }
                loginListener.onForgetPassword();
            }
            else if(rememberMeLabel.getId() == v.getId()) {
                // Tapping the label flips the toggle through performClick, so
                // rememberMeCheckListener runs as if the toggle itself was tapped.
                rememberMeToggle.performClick();
            }
            else if(trialLoginButton.getId() == v.getId()) {
                itemName = "略過註冊";
                // startTrialLogin rewrites the stored account settings first. A trial account then
                // goes straight to the main screen, while any other account runs the cloud sync
                // first; push registration happens on both paths.
                startTrialLogin();
                if (!AppSettings.getInstance2(getActivity()).isTrialAccount()) {
                    downloadCloudSettings();
                }
                else {
                    goToMainScreen();
                }
                AlertNewsManager.getInstance(getActivity(), AppSettings.getInstance2(getActivity())).registerPush();
            }
            else if (passwordToggleIcon.getId() == v.getId()) {
                // Switches between plain and masked password text and keeps the icon matching the
                // state.
                if (!passwordVisible) {
                    passwordVisible = true;
                    passwordToggleIcon.setImageResource(R.drawable.mbkapp_icon_eyes_open);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordVisible = false;
                    passwordToggleIcon.setImageResource(R.drawable.mbkapp_icon_eyes_close);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
            // Every click except a register or forgot-password click without a listener sends this
            // event, with an empty item name for unlabelled views.
            AnalyticsTracker.trackRegisterLoginButtonClick("登入頁",itemName);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private void openRdSettings() {
            Intent intent = new Intent(getActivity(), RDSettingsActivity.class);
            startActivity(intent);
        }

    };

    // ===================== My Biz Logic ==================
    private boolean copyUserFiles() {
        // Copies everything under the data file path into the base directory. An IOException is
        // logged and returns false, and resolveLoginFlow then skips the upload chain.
        AppSettings settings = AppSettings.getInstance2(getActivity());
        try {
            File src = new File(settings.getDataFilePath());
            File dst = new File(settings.getBaseDirectory());
            copyRecursively(src, dst);
            return true;
        } catch (IOException e) {
            DebugLog.logException("RDLog",e);
            return false;
        }
    }

    /**
     * Handles the fingerprint guide dialog; both buttons store whether to show the guide again as
     * the opposite of the dismiss flag.
     */
    private FingerprintGuideDialog.GuideActionListener authDialogListener = new FingerprintGuideDialog.GuideActionListener() {
        @Override
        public void onConfirm(boolean isDialogDismiss) {
            AppSettings.getInstance2(getActivity()).setShowFingerPrintGuide(!isDialogDismiss);
            // Confirm asks the host to refresh instead of completing the login; only cancel calls
            // completeLogin.
            if (loginListener != null)
                loginListener.onRefresh();
        }

        @Override
        public void onCancel(boolean isDialogDismiss) {
            AppSettings.getInstance2(getActivity()).setShowFingerPrintGuide(!isDialogDismiss);
            completeLogin();
        }
    };

    /**
     * A passed fingerprint logs in with the current account and the stored password, and the
     * result goes through loginCallback; a failed check does nothing.
     */
    private FingerPrintController.ResultListener fingerPrintListener = new FingerPrintController.ResultListener() {

        @Override
        public void onResult(boolean passed) {
            if (true == passed) {
                loginHelper.loginWithPassword(account, AppSettings.getInstance2(getActivity()).getPassword());
            }
        }
    };

    /**
     * Receives the CloudDownloadTask progress; completion always leads to goToMainScreen.
     */
    private CloudDownloadTask.StepCallback cloudDownloadListener = new CloudDownloadTask.StepCallback() {
        @Override
        public void onComplete() {
            goToMainScreen();
        }

        @Override
        public void onStepResult(CloudDownloadTask.DownloadPipeline.Step step, int result, String msg) {
            // Settings steps and portfolio steps each get a failure toast that includes the result
            // code, for example result 5 inserts "5"; any other step shows nothing.
            String hint_msg = "";
            if (step == CloudDownloadTask.DownloadPipeline.Step.CLOUD_USER_SETTING_SINGLE_FIELD ||
                    step == CloudDownloadTask.DownloadPipeline.Step.CLOUD_USER_SETTING_DOUBLE_FIELD ||
                    step == CloudDownloadTask.DownloadPipeline.Step.MBK_TA_SETTING) {

                hint_msg = getString(R.string.mbkapp_string_dialog_cloud_setting_message_download_fail, getString(R.string.mbkapp_string_cloud_All), Integer.toString(result));
            } else if (step == CloudDownloadTask.DownloadPipeline.Step.CLOUD_PORTFOLIO ||
                    step == CloudDownloadTask.DownloadPipeline.Step.STOCK_MANAGE) {

                hint_msg = getString(R.string.mbkapp_string_dialog_cloud_setting_message_download_fail, getString(R.string.mbkapp_string_cloud_Portfolio), Integer.toString(result));
            } else {
                return;
            }
            showToast(hint_msg);
        }
    };

    // ===================== Internal Helpers ==============
    public static void copyRecursively(File src, File dst) throws IOException {
        // A directory is copied by creating the target if missing and recursing into each entry,
        // which creates parent folders before their children. A file is copied in 1 KB chunks
        // until read returns no more bytes.
        if(src.isDirectory()) {
            if(!dst.exists())
                dst.mkdir();
            String[] fn = src.list();
            for(int i = 0; i<src.listFiles().length; i++)
                copyRecursively(new File(src, fn[i]), new File(dst, fn[i]));
        } else {
            InputStream in  = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * The reference is cleared only when the dialog was showing; exceptions, such as a dismiss
     * after the window is gone, are logged and swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog",e);
        }
    }

    private int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_login;
    }

    private void goToLoginSettingSystem() {
        Intent intent = new Intent(getActivity(), LoginSettingSystemActivity.class);
        startActivity(intent);
    }

    /**
     * When a Google account is stored, the push token is restored through PushManager; without one
     * nothing happens.
     */
    private void signOutGoogleIfLinked() {
        if( !TextUtils.isEmpty(AppSettings.getInstance2(getActivity()).getGoogleAccount())) {
            PushManager.getInstance(getActivity()).restoreToken(getActivity());
        }
    }

    /**
     * The views are bound and the saved credentials filled in before bindClickListeners runs.
     * Because of that order, the setText calls in fillSavedCredentials do not reach
     * inputTextWatcher, and the login button keeps its default color.
     */
    private void initViews(LayoutInflater inflater, View view) {
        AdHelper.updateAdViewVisibility(getContext(), view.findViewById(R.id.publisherAdView));
        settingsButton = (ImageButton) view.findViewById(R.id.imageButton_RDSettings);
        // The settings button is removed from the layout unless settings visibility is enabled.
        if ( !AppSettings.getInstance2(getActivity()).isSettingsVisible() ) {
            settingsButton.setVisibility(View.GONE);
        }

        logoView = (ImageView) view.findViewById(R.id.iv_login_iwow_logo);
        accountInput = (EditText) view.findViewById(R.id.editText_ID);
        passwordInput = (EditText) view.findViewById(R.id.editText_Password);
        rememberMeToggle = (ToggleButton) view.findViewById(R.id.toggleButton_RememberMe);
        loginButton =  (Button) view.findViewById(R.id.button_Login);
        googleLoginButton =  (Button) view.findViewById(R.id.button_google_login);
        trialLoginButton = (Button) view.findViewById(R.id.button_Login_Trial);
        registerButton = (Button) view.findViewById(R.id.button_Register);
        forgetPasswordButton = (Button) view.findViewById(R.id.btn_forget_pw);
        passwordToggleIcon = (ImageView) view.findViewById(R.id.iv_eyes);
        versionText =(TextView) view.findViewById(R.id.textView_VersionName);
        rememberMeLabel = (TextView) view.findViewById(R.id.textView_RememberMe);

        String verStr = getResources().getString(R.string.mbkapp_string_fragment_login_version) +  AppSettings.getInstance2(getActivity()).getVersion();
        versionText.setText(verStr);
        // The version label turns red whenever the environment type is any value other than 3.
        if (3 != AppSettings.getInstance2(getActivity()).getEnvironmentType(getActivity())) {
            versionText.setTextColor(Color.RED);
        }

        adView = (AdView) view.findViewById(R.id.publisherAdView);
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        fillSavedCredentials();

        // The helpers are built last, because they need the activity, and handleLaunchIntent in
        // onResume depends on loginHelper and fingerPrintHelper existing.
        loginHelper = new MLinkLoginController(getActivity(), loginCallback);
        settingsTapCount = 0;
        // The version label starts hidden and appears on the third logo tap.
        versionText.setVisibility(View.INVISIBLE);
        fingerPrintHelper = new FingerPrintController(getActivity(), getFragmentManager(), fingerPrintListener);
        resumeHelper = new ResumeHelper(getActivity(), new ResumeHelper.ResumeCallback() {
            @Override
            public void onFinished() {
                checkFingerPrintLogin();
            }
        });
        downloadTask = new CloudDownloadTask(getActivity(), cloudDownloadListener, true);
    }

    /**
     * Links each view to its handler; the IME action is bound to the password field only, so Go on
     * the account field does not log in.
     */
    private void bindClickListeners(View view) {
        settingsButton.setOnClickListener(clickListener);
        logoView.setOnClickListener(clickListener);
        logoView.setOnLongClickListener(settingsLongClickListener);

        accountInput.addTextChangedListener(inputTextWatcher);
        passwordInput.addTextChangedListener(inputTextWatcher);
        passwordInput.setOnEditorActionListener(editorActionListener);
        rememberMeToggle.setOnCheckedChangeListener(rememberMeCheckListener);
        rememberMeLabel.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        googleLoginButton.setOnClickListener(clickListener);
        trialLoginButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        forgetPasswordButton.setOnClickListener(clickListener);
        passwordToggleIcon.setOnClickListener(clickListener);
    }

    /**
     * Scales each bound view and container through the screen adapter; it relies on initViews
     * having set the fields.
     */
    private void applyTheme(View view, ScreenAdapter screenAdapter) {
        screenAdapter.adaptView(settingsButton);
        screenAdapter.adaptView(logoView);
        screenAdapter.adaptView(view.findViewById(R.id.RelativeLayout_ID));
        screenAdapter.adaptView(view.findViewById(R.id.iv_id_logo));
        screenAdapter.adaptEditText(accountInput);
        screenAdapter.adaptView(view.findViewById(R.id.RelativeLayout_Password));
        screenAdapter.adaptView(view.findViewById(R.id.iv_pw_logo));
        screenAdapter.adaptEditText(passwordInput);
        screenAdapter.adaptView(passwordToggleIcon);
        screenAdapter.adaptView(view.findViewById(R.id.relativeLayout_RememberMe));
        screenAdapter.adaptView(rememberMeToggle);
        screenAdapter.adaptTextView(rememberMeLabel);
        screenAdapter.adaptButton(loginButton);
        screenAdapter.adaptView(view.findViewById(R.id.RelativeLayout_forget_pw));
        screenAdapter.adaptButton(forgetPasswordButton);
        screenAdapter.adaptButton(trialLoginButton);
        screenAdapter.adaptView(view.findViewById(R.id.iv_login_mlink_logo));
        screenAdapter.adaptView(view.findViewById(R.id.RelativeLayout_Register));
        screenAdapter.adaptView(view.findViewById(R.id.view_leftLine));
        screenAdapter.adaptButton(registerButton);
        screenAdapter.adaptTextView((TextView) view.findViewById(R.id.tvOtherLoginWay));
        screenAdapter.adaptView(view.findViewById(R.id.view_rightLine));
        screenAdapter.adaptView(view.findViewById(R.id.RelativeLayout_Other_Login));
        screenAdapter.adaptView(googleLoginButton);
        screenAdapter.adaptTextView(versionText);
        screenAdapter.adaptView(view.findViewById(R.id.LinearLayout_AdView));
    }

    /**
     * The saved email is restored only for the Iw_MoneyLink login type; otherwise account keeps
     * its current value, which is "" on first creation.
     */
    private void fillSavedCredentials() {
        if (AppSettings.getInstance2(getActivity()).getLoginType() == MLinkLoginReqEnumType.LOGIN.Iw_MoneyLink) {
            account = AppSettings.getInstance2(getActivity()).getLoginEmail();
        }
        accountInput.setText(account);
        // Focus goes to the password field when an account is prefilled, and to the account field
        // otherwise.
        if(account.length() > 0) passwordInput.requestFocus();
        else accountInput.requestFocus();

        boolean rememberMe = AppSettings.getInstance2(getActivity()).isRememberMe();
        // The saved password is filled in only when remember me is on, and the toggle is set to
        // match.
        if(true == rememberMe)
            passwordInput.setText(AppSettings.getInstance2(getActivity()).getPassword());
        rememberMeToggle.setChecked(rememberMe);
    }

    /**
     * Marks the login completed and clears the stored AI content even when no listener is set; the
     * analytics login and the host callback happen only when a listener exists.
     */
    private void completeLogin() {
        AppSettings.getInstance2(getActivity()).setLoginCompleted(true);
        AppSettings.getInstance2(getActivity()).saveFlowerAiContent(null);
        if ( null == loginListener ) {
            return;
        }
        SensorsDataAPI.sharedInstance().login(AppSettings.getInstance2(getActivity()).getPortfolioCode());
        loginListener.onLoginComplete(quickLogin);
    }

    // ===================== Dialogs / UI Builders ========

    private void showProgress(String message) {
        // Any current dialog is closed first, then a new one is made that the user cannot cancel
        // and that is titled with the app name.
        dismissProgress();
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.mbroker_app_name), message, false, false);
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog",e);
        }
    }

    /**
     * Empty or null messages are skipped, so callers may pass unchecked text.
     */
    private void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        Log.d("YRYR", "showToast: " + msg);
    }

    // ===================== My Biz Logic ==================
    private void resolveLoginFlow() {
        // A first login with a local data file copies it and starts the upload chain, or goes to
        // the main screen if the copy fails. A first login without a data file runs the cloud
        // sync. A returning login starts the cloud download.
        AppSettings settings = AppSettings.getInstance2(getActivity());
        if (true == settings.isFirstLogin()) {
            if (true == settings.hasDataFile()) {

                if (true == copyUserFiles()) {
                    AppSettings.getInstance2(getActivity()).setPortFolioUpgrade(true);
                    uploadSingleFieldOrder();
                } else {
                    AppSettings.getInstance2(getActivity()).setPortFolioUpgrade(false);
                    goToMainScreen();
                }
            } else {
                downloadCloudSettings();
            }
        } else {
            //download
            downloadTask.start();
        }
    }

    private void sendLogin() {
        // Uses the tracked account value, not the field text, and stores the typed password
        // whatever the login result.
        loginHelper.loginWithPassword(account, passwordInput.getText().toString());
        AppSettings.getInstance2(getActivity()).setPassword(passwordInput.getText().toString());
    }

    /**
     * Clears the stored password, portfolio code, AI content and trial flag, logs the controller
     * out, and restores the push token when a Google account is stored.
     */
    private void logout() {
        AppSettings.getInstance2(getActivity()).saveFlowerAiContent(null);
        AppSettings.getInstance2(getActivity()).setPassword("");
        AppSettings.getInstance2(getActivity()).setPortfolioCode(getActivity(), "");
        AppSettings.getInstance2(getActivity()).setTrialAccount(getActivity(), false);
        loginHelper.logout();
        signOutGoogleIfLinked();
    }

    /**
     * Opens a progress dialog that loginCheckListener closes when the sync returns.
     */
    private void downloadCloudSettings() {
        showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_download));
        new NorriVanManager(getActivity(), loginCheckListener).startSync();
    }

    private void uploadPortfolio() {
        showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_portfolio_message_upload));
        // On success the download task resumes from the portfolio step and its completion opens
        // the main screen. On error the upgrade flag is cleared for code -6, a toast shows any
        // other code, and the main screen opens directly.
        cloudUtils.uploadPortfolioContent(new CloudUploadTask.UploadCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                dismissProgress();
                downloadTask.resume(CloudDownloadTask.DownloadPipeline.Step.CLOUD_PORTFOLIO);
            }

            @Override
            public void onError(int errCode, String msg) {
                dismissProgress();
                if (errCode != -6) {
                    showToast(getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, getString(R.string.mbkapp_string_cloud_Portfolio), Integer.toString(errCode)));
                } else {
                    AppSettings.getInstance2(getActivity()).setPortFolioUpgrade(false);
                }
                goToMainScreen();
            }
        }, true);
    }


    /**
     * Second step of the upload chain after the single field order. A dialog left open by the
     * first step is reused, and both outcomes continue to uploadSynchronizeData.
     */
    private void uploadDoubleFieldOrder() {
        if( null == progressDialog )
            showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_config_message_download));
        cloudUtils.uploadFieldOrders(new CloudUploadTask.UploadCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                dismissProgress();
                uploadSynchronizeData();
            }

            @Override
            public void onError(int errCode, String msg) {
                dismissProgress();
                if (errCode != -6)
                    showToast(getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, getString(R.string.mbkapp_string_cloud_All), Integer.toString(errCode)));
                uploadSynchronizeData();
            }
        }, "DoubleFieldOrderV2.data");
    }

    /**
     * First step of the upload chain: single field order, then double field order, then settings
     * file, then portfolio. A failure never stops the chain, and error code -6 leaves the dialog
     * open and shows no toast.
     */
    private void uploadSingleFieldOrder() {
        showProgress(getString(R.string.mbkapp_string_dialog_cloud_setting_config_message_download));
        cloudUtils.uploadFieldOrders(new CloudUploadTask.UploadCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                uploadDoubleFieldOrder();
            }

            @Override
            public void onError(int errCode, String msg) {
                if (errCode != -6) {
                    dismissProgress();
                    showToast(getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, getString(R.string.mbkapp_string_cloud_All), Integer.toString(errCode)));
                }
                uploadDoubleFieldOrder();
            }
        }, "SingleFieldOrder.data");
    }

    /**
     * Third step of the upload chain; it reuses an open dialog and moves on to uploadPortfolio
     * whether the upload succeeds or fails.
     */
    private void uploadSynchronizeData() {
        if( null == progressDialog )
            showProgress(getString(R.string.mbkapp_string_synchronize_message_upload));
        cloudUtils.uploadSettingsFile(new CloudUploadTask.UploadCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                dismissProgress();
                uploadPortfolio();
            }

            @Override
            public void onError(int errCode, String msg) {
                dismissProgress();
                if (errCode != -6) {
                    showToast(getString(R.string.mbkapp_string_dialog_cloud_setting_message_upload_fail, getString(R.string.mbkapp_string_cloud_All), Integer.toString(errCode)));
                }
                uploadPortfolio();
            }
        });
    }

    /**
     * Does not navigate by itself. It sets up the broker functions and starts the quote login, and
     * the host is notified later through quoteListener, ResumeHelper, checkFingerPrintLogin and
     * completeLogin.
     */
    private void goToMainScreen() {

        AppSettings.getInstance2(getContext()).setupBrokerFunction(getContext());
        quoteConnection.login(quoteListener);
    }

    /**
     * Replaces the stored identity with a device-based trial account, logs the controller out, and
     * turns off remember me, remember password, uploads and the signature status.
     */
    private void startTrialLogin() {
        AppSettings.getInstance2(getActivity()).updateDateTime();
        AppSettings.getInstance2(getActivity()).saveFlowerAiContent(null);
        AppSettings.getInstance2(getActivity()).setPassword("");
        loginHelper.logout();
        AppSettings.getInstance2(getActivity()).registerDevice();
        AppSettings.getInstance2(getActivity()).setPortfolioCode(getActivity(), buildTrialAccountName());
        AppSettings.getInstance2(getActivity()).setAccountId(buildTrialAccountName());
        AppSettings.getInstance2(getActivity()).setLoginType(MLinkLoginReqEnumType.LOGIN.Trial);
        AppSettings.getInstance2(getActivity()).setLoginEmail("");
        AppSettings.getInstance2(getActivity()).setTrialAccount(getActivity(), true);
        AppSettings.getInstance2(getActivity()).setRememberMe(false);
        AppSettings.getInstance2(getActivity()).setRememberPassword(false);
        AppSettings.getInstance2(getActivity()).setCanUploadToMoneyLink(false);
        AppSettings.getInstance2(getContext()).setSignatureStatus(false,getContext());
    }

    /**
     * Stores whether fingerprint hardware exists. The guide is shown only for an Iw_MoneyLink
     * login with hardware present, fingerprint login off and the guide still enabled; otherwise
     * the login completes at once.
     */
    private void checkFingerPrintLogin() {
        boolean hasHardware = fingerPrintHelper.isHardwareDetected();
        AppSettings.getInstance2(getActivity()).setHardwareSupportFingerPrint(hasHardware);
        MLinkLoginReqEnumType.LOGIN login_type =  AppSettings.getInstance2(getActivity()).getLoginType();
        if (MLinkLoginReqEnumType.LOGIN.Iw_MoneyLink == login_type &&
                true == hasHardware &&
                false == AppSettings.getInstance2(getActivity()).isUseFingerPrint() &&
                true == AppSettings.getInstance2(getActivity()).isShowFingerPrintGuide()) {
            FingerprintGuideDialog guideDialog = new FingerprintGuideDialog(getActivity(), AppSettings.getInstance2(getActivity()), authDialogListener);
            guideDialog.showWhenAnchorReady(R.id.linearLayout_bg);
        } else {
            completeLogin();
        }
    }

    /**
     * With no logout extra, a remembered login is checked by the controller. Otherwise fingerprint
     * authentication starts only when it is enabled, the hardware is present and both a stored
     * password and an account exist. The extra "USER_LOG_OUT" logs out, and any other value is
     * ignored.
     */
    private void handleLaunchIntent() {
        if (launchHandled)
            return;
        launchHandled = true;

        String logoutMode = getActivity().getIntent().getStringExtra("USER_LOG_OUT");
        quickLogin = getActivity().getIntent().getBooleanExtra("USER_QUICK_LOGIN", false);

        if (logoutMode == null) {
            if (AppSettings.getInstance2(getActivity()).isRememberMe()) {
                loginHelper.checkLoginStatus();
            } else {
                if (true == AppSettings.getInstance2(getActivity()).isUseFingerPrint() &&
                        true == fingerPrintHelper.isHardwareDetected() &&
                        false == AppSettings.getInstance2(getActivity()).getPassword().isEmpty() &&
                        false == account.isEmpty()) {
                    fingerPrintHelper.authenticate();
                }
            }
        } else if (logoutMode.equals("USER_LOG_OUT")) {
            logout();
        }
    }

    // ===================== Public API =====
    public String getAndroidId() {
        // Returns the device's ANDROID_ID from the secure settings; it requires an attached
        // activity.
        return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The trial account name is the prefix plus the ANDROID_ID, for example "abc" gives
     * "WellaBex_abc"; startTrialLogin uses it for both the portfolio code and the account id.
     */
    private String buildTrialAccountName() {
        return "WellaBex_" + getAndroidId();
    }

    /**
     * The listener may be left null; every call site checks for null before using it.
     */
    public void setLoginListener(LoginListener listener) {
       this.loginListener = listener;
    }

    /**
     * Callbacks to the host: login completion with the quick login flag from the intent, the
     * register and forgot-password buttons, and a refresh after the fingerprint guide is
     * confirmed.
     */
    public interface LoginListener {
        void onLoginComplete(boolean quickLogin);
        void onForgetPassword();
        void onRegister();
        void onRefresh();
    }

    // ===================== Lifecycle =====================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the controller so it can handle results of the activities it
        // launched.
        loginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept for initViews, which runs later in onViewCreated.
        layoutInflater = inflater;
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller is torn down with the view; initViews builds a new one if the view is
        // created again.
        loginHelper.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onPause() {
        super.onPause();
        if (quoteConnection != null) {
            // Pausing cancels a quote login that is still in progress, so its callbacks do not
            // open dialogs on a hidden screen.
            quoteConnection.cancelIfLoggingIn();
        }
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        // The quote connection is set up on every resume, before handleLaunchIntent can start any
        // login that later reaches quoteConnection.login.
        quoteConnection.init(getActivity(), AppSettings.getInstance2(getActivity()));
        handleLaunchIntent();
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because applyTheme and bindClickListeners both read the view fields
        // set in initViews.
        initViews(layoutInflater, view);
        ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(getActivity());
        applyTheme(view, screenAdapter);

        bindClickListeners(view);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
