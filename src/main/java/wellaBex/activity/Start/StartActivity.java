/*
 * Runs the launch screen. It shows an animated splash, then moves through start-up by messages on
 * its handler: it asks for runtime permissions on newer Android, fetches version information, and
 * then chooses between an update dialog, a notice dialog, an interstitial ad, or going straight to
 * login. Code 6021 starts initialisation. The version callback and the dialogs post 6001 to
 * continue toward login or 6002 to exit, and 6022/6023 show a message that exits on confirm.
 * Intent extras from onCreate or onNewIntent are passed to whichever activity opens next. The
 * activity finishes itself when paused, unless a dialog is showing or a permission prompt is
 * pending.
 */
package wellaBex.activity.Start;

import wellaBex.activity.Login.LoginActivity;
import wellaBex.activity.Main.MainActivity;
import wellaBex.ui.dialog.WarnDialog;
import wellaBex.ui.dialog.WarnNewDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.midero.wellaBex.MBrokerApplication;
import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;

import app.AppSettings;
import app.InterstitialAdManager;
import app.TimeUtils;
import app.info.NetworkChecker;
import app.log.DebugLog;
import app.support.ServerUrls;
import app.update.UpdateInfo;

import params.ParamBuilder;

import ui.ImageLoader;

import billing.BillingManager;

import melreRen.ui.component.NotifyItem;
import melreRen.ui.dialog.UnShakableProgressDialog;

import renvaTra.BrokerConfig;

import receiver.DataReceiver.VersionResultListener;

import request.RequestTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StartActivity extends Activity {
    /**
     * Given the activity and the handler in onCreate.
     */
    private NetworkChecker    startupChecker 	         = new NetworkChecker();
    /**
     * Extras of the launching intent. onNewIntent replaces them, and they are copied into the
     * LoginActivity or MainActivity intent.
     */
    private Bundle 			extras		                 = null;
    /**
     * Passed back into RequestTask.start on each version check, so the previous task object is
     * handed to it.
     */
    private RequestTask versionRequest = null;               // 取得版本資訊要求
    private UnShakableProgressDialog progressDialog        = null;
    /**
     * This is the only dialog field onPause checks. The WarnDialog from showMessageDialog is a
     * local variable and is not tracked here.
     */
    private WarnNewDialog   dialog                    = null;
    private BillingManager loginHelper                   = null;
    /**
     * Set when permissions are requested so the pause caused by the system prompt does not finish
     * the activity. That pause clears it again.
     */
    private boolean         permissionRequested          = false;     // 是否已發送權限詢問
    /**
     * Created by startCountdown and cancelled in onDestroy.
     */
    private CountDownTimer  timer                        = null;

    private void initAfterStart() {
        AppSettings.init(this);
        AppSettings.getInstance(this).loadSettings();

        // The stored version is the version-name string followed directly by the develop-name
        // string, with no separator.
        BrokerConfig.getInstance(this).setApVersion(String.format("%s%s", getResources().getString(R.string.mbroker_app_version_name),
                getResources().getString(R.string.mbroker_app_develop_name)));

        // 動態權限詢問
        if (!requestPermissions()) {
            // When permissions were requested, the version check starts from
            // onRequestPermissionsResult instead.
            requestVersionCheck();
        }
    }

// ── 動態權限詢問 ───────────────────────────────────────────────

    /**
     * Android 13+ 詢問以下權限：
     * - CALL_PHONE：電話功能
     * - POST_NOTIFICATIONS：推播通知
     *
     * @return true 表示已發送權限詢問，等待回調；false 表示無需詢問
     */
    private boolean requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;   // Android 13 以前不詢問
        }

        // Both permissions are requested together, even when only one of them is missing.
        List<String> permissionsNeeded = new ArrayList<>();
        permissionsNeeded.add(Manifest.permission.CALL_PHONE);
        permissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);

        // 目前只有電話權限與推播通知是必要的
        boolean needCallPhone = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
        boolean needPostNotification = ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;

        if (needCallPhone || needPostNotification) {
            permissionRequested = true;
            // Request code 1 is the value onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(
                    this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    1);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // 無論成功或拒絕，都繼續初始化
            requestVersionCheck();
        }
    }

    private void startCountdown(long seconds) {
        // The total duration is seconds × 1000 ms, with a tick each second. For example,
        // startCountdown(2) reaches onFinish after 2000 ms.
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 目前不需要更新 UI
            }

            @Override
            public void onFinish() {
                // When the application is not an MBrokerApplication, the ad step is skipped.
                if (!(getApplication() instanceof MBrokerApplication)) {
                    goToLogin();
                    return;
                }
                showAdsThenLogin();
            }
        };
        timer.start();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            // Exceptions from dismiss are logged and swallowed. The field is cleared either way,
            // so later calls do nothing.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                DebugLog.logException("RDLog", e);
            }
            progressDialog = null;
        }
    }

    private void removeHandlerMessages() {
        // Removes every message code the handler acts on, so no queued start-up step runs after
        // the activity pauses.
        handler.removeMessages(6021);
        handler.removeMessages(6022);
        handler.removeMessages(6023);
        handler.removeMessages(6001);
        handler.removeMessages(6002);
        handler.removeMessages(6004);
    }

    private void showAdsThenLogin() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        // The click count is reset before showing the ad, and goToLogin runs from the ad manager's
        // completion callback.
        manager.resetClickCount();
        manager.showAd(this, () -> goToLogin());
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Forwards the start extras so LoginActivity receives what launched the app.
        if (extras != null) {
            DebugLog.info("StartActivity", "getExtras ");
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    /**
     * 解析版本資訊回傳資料
     */
    private UpdateInfo parseVersionInfo(Object obj) {
        // A wrong type throws ClassCastException, and a null obj makes the first field read throw.
        // Both are caught and return null, which the callback treats as an unusable result.
        try {
            UpdateInfo info = (UpdateInfo) obj;
            DebugLog.info("RD", "Appinfo : " + info.updateFlag);
            DebugLog.info("RD", "Appinfo : " + info.appId);
            DebugLog.info("RD", "Appinfo : " + info.content);
            DebugLog.info("RD", "Appinfo : " + info.title);
            DebugLog.info("RD", "Appinfo : " + info.minVersion);
            DebugLog.info("RD", "Appinfo : " + info.forceUpdateDate);
            DebugLog.info("RD", "Appinfo : " + info.noticeId);
            return info;
        } catch (Exception e) {
            DebugLog.error("RD", "StartActivity parserVersionInfo 錯誤");
            DebugLog.logException("RDLog", e);
            return null;
        }
    }

    private void requestVersionCheck()
    {
        // Product name and version name are used both to build the URL and again as the appId and
        // version parameters.
        String appId = AppSettings.getInstance(this).getProductName();
        String ver = AppSettings.getInstance(this).getVersionName();      // 版本
        String verLinkPath = (AppSettings.getInstance(this).useSecondaryUrl() ?
                ServerUrls.getSecondaryVersionUrl(appId, ver) : ServerUrls.getVersionUrl(appId, ver));
        List<String> params = new ArrayList<String>();
        params.add(ParamBuilder.param("appId", AppSettings.getInstance(this).getProductName()));
        params.add(ParamBuilder.param("version", AppSettings.getInstance(this).getVersionName()));
        DebugLog.info("RD", "url: " + verLinkPath);

        // versionCallback treats only type 5160 with a parsed result as usable. Every other type
        // continues toward login through 6001.
        versionRequest = RequestTask.start(versionRequest, verLinkPath, ParamBuilder.join(params),
                5160, 5161, versionCallback);
    }

    private void checkAdsAndNavigate() {
        // The current time is formatted and parsed again, so it compares with the fixed bounds at
        // one-second precision.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowText = dateFormat.format(new Date());
        boolean inAdTimeRange = false;
        try {
            // A parse failure is caught below and leaves inAdTimeRange false.
            Date startDate = dateFormat.parse("2023-01-18 00:00:00");
            Date endDate = dateFormat.parse("2023-01-29 24:00:00");
            Date now = dateFormat.parse(nowText);
            inAdTimeRange = TimeUtils.isBetween(now, startDate, endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An ad is used only when the in-app item is not purchased and either the fixed date
        // window or TimeUtils.isInTimeRange(15, 0, 7, 0) holds. The ad loads during a 2-second
        // countdown, and its finish shows the ad and then login.
        if (!AppSettings.getInstance(getApplicationContext()).isPurchased("無廣告內購")
                && (inAdTimeRange || TimeUtils.isInTimeRange(15, 0, 7, 0))) {
            InterstitialAdManager.getInstance().loadAd(getApplicationContext());
            startCountdown(2);
        } else {
            goToLogin();
        }
    }

    /**
     * Handler
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        // Every start-up step goes through these codes, so removeHandlerMessages in onPause can
        // cancel any pending one.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6001:
                    checkAdsAndNavigate();
                    break;
                case 6002:
                    finish();
                    // System.exit(0) ends the whole process, not just this activity.
                    System.exit(0);
                    break;
                case 6004:
                    openStoreListing();
                    break;
                case 6022:
                    showMessageDialog(String.format("%s 需要使用SD卡，目前偵測不到您有安裝SD卡\n點選確認將離開程式", getString(R.string.mbroker_app_name)));
                    break;
                case 6023:
                    showMessageDialog(String.format("%s 需要使用網路，目前偵測不到您的可用網路\n點選確認將離開程式", getString(R.string.mbroker_app_name)));
                    break;
                case 6021:
                    initAfterStart();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    // 推播通知回調
    private PushManager.NotifyCallback pushListener = new PushManager.NotifyCallback() {
        @Override
        public void onNotifyClick(Bundle bundle, NotifyItem notifyItem) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        if (extras != null) {
            DebugLog.info("LoginActivity", "getExtras ");
        }

        // When this activity is not the task root and extras are present without the checked
        // boolean set to true, the extras go straight to MainActivity and the splash is skipped.
        if (!isTaskRoot() && extras != null
               && !extras.getBoolean("是否自動登出", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            finish();
            return;
        }

        // requestWindowFeature must be called before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mbkapp_layout_activity_start);
        showSplashImage();

        // From here, start-up continues through messages delivered to handler.
        startupChecker.init(this, handler);
        PushManager.getInstance(this).setEnabled(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        loginHelper = new BillingManager(this, true, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Later navigation forwards these newer extras.
        extras = intent.getExtras();
        if (extras != null) {
            DebugLog.info("LoginActivity", "getExtras ");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels the progress dialog, queued steps and the push callback.
        dismissProgress();
        removeHandlerMessages();
        PushManager.getInstance(this).setNotifyCallback(null);
        // The activity finishes on a pause unless a WarnNewDialog is showing or the pause came
        // from the permission prompt. The permission exemption applies only once.
        if (dialog == null || !dialog.isShowing()) {
            if (permissionRequested) {
                permissionRequested = false;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // All notifications are cleared each time the splash comes to the front.
        manager.cancelAll();
        AppSettings.getInstance(this).setSnGcm(0);
        // Registered only while resumed, and onPause sets the callback back to null.
        PushManager.getInstance(this).setNotifyCallback(pushListener);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending countdown so onFinish cannot open login after destroy.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    protected void showSplashImage() {
        final ImageView imageView = findViewById(R.id.imageView);
        imageView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.mbkui_anim_activity_start));
        ImageLoader.setBigImage(this, imageView, R.drawable.mbkapp_icon_activiry_start);
    }

    protected final void showForceUpdateDialog(String messageToShow, String linkUrl) {
        dialog = new WarnNewDialog(this, new WarnNewDialog.WarnNewDialogListener() {
            @Override
            public void onConfirm() {
                // Confirm stores linkUrl as the bulletin record number, which the next version
                // check compares against, and then continues start-up with 6001. Cancel does
                // nothing.
                AppSettings.getInstance(StartActivity.this).setBulletinRecordNumber(linkUrl);
                handler.sendEmptyMessage(6001);
            }

            @Override
            public void onCancel() {

            }
        }, false);
        dialog.setHeadingText("公告");
        dialog.setContent(messageToShow);
        dialog.setConfirmText(getString(R.string.mbkui_string_ok));
        dialog.setShowCheckBox(true);
        dialog.setLinkEnabled(true);
        // Shown only while the activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    protected final void showMessageDialog(String messageToShow) {
        WarnDialog dialog = new WarnDialog(this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                // Confirm exits the app through 6002.
                handler.obtainMessage(6002).sendToTarget();
            }

            @Override
            public void onCancel() {

            }

        });
        dialog.setContent(messageToShow);
        dialog.setConfirmText(getString(R.string.mbkui_string_confirm));
        dialog.show();
    }

    protected final void showUpdateDialog(String strTitle, String strContent) {
        // Confirm opens the store page and cancel exits through 6002, so there is no path onward
        // to login from this dialog.
        dialog = new WarnNewDialog(this, new WarnNewDialog.WarnNewDialogListener() {
            @Override
            public void onConfirm() {
                openStoreListing();
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(6002);
            }
        }, false);
        dialog.setHeadingText(getString(R.string.mbkui_string_update_version_title));
        dialog.setContent(strContent);
        dialog.setConfirmText(getString(R.string.mbkui_string_update_confirm));
        dialog.setLinkEnabled(true);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    protected final void showOptionalUpdateDialog(String strTitle, String strContent) {
        // Works like showUpdateDialog, except it shows a cancel button and cancel continues
        // start-up with 6001.
        dialog = new WarnNewDialog(this, new WarnNewDialog.WarnNewDialogListener() {
            @Override
            public void onConfirm() {
                openStoreListing();
            }

            @Override
            public void onCancel() {
                handler.sendEmptyMessage(6001);
            }
        }, false);
        dialog.setHeadingText(getString(R.string.mbkui_string_update_version_title));
        dialog.setContent(strContent);
        dialog.setConfirmText(getString(R.string.mbkui_string_update_confirm));
        dialog.setCancelText(getString(R.string.mbkui_string_update_cancel));
        dialog.setLinkEnabled(true);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void openStoreListing() {
        // Store page for this app's package name.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private VersionResultListener versionCallback = new VersionResultListener() {
        @Override
        public void onResult(int type, Object obj) {
            UpdateInfo info = parseVersionInfo(obj);
            if (5160 == type && info != null) {
                // Order matters: a forced update comes before an optional update, which comes
                // before the bulletin. Each dialog path returns without posting 6001 and leaves
                // the dialog's buttons to continue or exit.
                if (info.needsForceUpdate(AppSettings.getInstance(StartActivity.this).getVersionName())) {
                    showUpdateDialog(info.title, info.content);
                    return;
                } else if (info.hasOptionalUpdate(AppSettings.getInstance(StartActivity.this).getVersionName())) {
                    if (!isFinishing()) {
                        showOptionalUpdateDialog(info.title, info.content);
                    }
                    return;
                } else {
                    if (!info.hasBulletin()) {
                        handler.sendEmptyMessage(6001);
                        return;
                    }

                    // Worked case: a stored record of 3 and bulletinNumber "5" give 3 < 5, so the
                    // notice shows, and confirming stores 5. On the next start, 5 < 5 fails, and
                    // the notice shows again only while isBulletinRead is false. An unparsable
                    // bulletinNumber leaves the limit at 0.
                    int appRecord_Number = Integer.parseInt(AppSettings.getInstance(StartActivity.this).getBulletinRecordNumber());
                    int appPopupLimit = 0;

                    try {
                        appPopupLimit = Integer.parseInt(info.bulletinNumber);
                    } catch (Exception e) {
                        DebugLog.error("RDLog", e.toString());
                    }

                    if (appRecord_Number < appPopupLimit) {
                        showForceUpdateDialog(info.content, info.bulletinNumber);
                    } else if (!(AppSettings.getInstance(StartActivity.this).isBulletinRead())) {
                        showForceUpdateDialog(info.content, String.valueOf(appRecord_Number));
                    } else {
                        handler.sendEmptyMessage(6001);
                    }
                }
            } else {
                // A failed parse or any type other than 5160 still continues toward login.
                handler.sendEmptyMessage(6001);
            }
        }
    };
}
