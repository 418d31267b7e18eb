/*
 * Drives a two-stage check that runs after push registration. Once the push login settles, it
 * reads the stored alert settings and decides whether to send an alert sync. It then does the same
 * for news and finally detaches itself from PushManager. registerPush adds this object as a
 * listener, fetches the Firebase token and binds the user; the login outcome arrives as
 * onLoginSuccess or onLoginError and starts requestAlerts. Function codes 5000 and 5002 come back
 * through onRequestCode and onSyncError and route to the alert or news step, while the static
 * loggedIn flag is read by both callbacks.
 */
package com.midero.wellaBex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.midero.aBkManager.dataobj.SymbolObj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.alert.AlertCondition;
import app.constants.ImUtils;
import app.log.DebugLog;
import app.AppSettings;
import app.CloudSyncManager;
import newsdata.AlertRequest;
import newsdata.AlertData;
import users.UsersResponse;
import message.MessageData;
import app.push.PushMessage;
import app.accountinfo.AccountInfoResult;
public class AlertNewsManager implements PushManager.Listener {
    /**
     * Set by the first getInstance call; later calls return it and ignore their arguments.
     */
    private static AlertNewsManager instance;
    /**
     * Stays null when the constructor got a null context.
     */
    private CloudSyncManager dataRequester = null;
    private PushManager manager = null;
    /**
     * Holds the handle from the latest registerCallback; each request step overwrites it.
     */
    private CloudSyncManager.SyncRequestListener currentRequest;
    private Context appContext = null;
    /**
     * Weak so this long-lived manager does not keep the Activity alive; registerPush reads it to
     * scope the Firebase listener.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Static, so every instance shares it; onLoginSuccess sets it, and onLoginError and an empty
     * token in onTokenChanged clear it.
     */
    private static Boolean loggedIn = false;

    public AlertNewsManager(Context context, AppSettings settings) {
        if (context != null) {
            appContext = context.getApplicationContext();
            // The cast requires any non-null context to be an Activity.
            activityRef = new WeakReference<>((Activity) context);
        }
        if (appContext != null) {
            dataRequester = new CloudSyncManager(appContext, settings);
        }
        manager = PushManager.getInstance(context);
    }

    public static AlertNewsManager getInstance
            (Context context, AppSettings settings) {
        if (instance == null) {
            instance = new AlertNewsManager(context, settings);
        }
        return instance;
    }

    static Boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * True when the server marks the data as updated, or when the last send is over a week old and
     * there is at least one entry to sync. Example: not updated, last send ten days ago, three
     * conditions gives true; the same with zero conditions gives false.
     */
    private boolean shouldShow(AlertData data, long sendDate, int count) {
        if (true == data.isUpdated()) {
            return true;
        }
        if (true == ImUtils.isOlderThanWeek(sendDate)
                && 0 < count) {
            return true;
        }
        return false;
    }

    /**
     * Stores the token even when empty, but binds the user only for a non-empty one; binding leads
     * to onLoginSuccess or onLoginError.
     */
    private void handleToken(String token) {
        Log.e("Updated Token", token);
        AppSettings.getInstance2(appContext).setPushToken(token);
        if (!TextUtils.isEmpty(token)) {
            manager.bindUser(appContext, token);
        }
    }

    /**
     * First stage of the chain, handling the alert.data file; every path except sending a sync
     * moves on to the news stage.
     */
    private CloudSyncManager.SyncCallback alertCallback = new CloudSyncManager.SyncCallback() {

        @Override
        public void onResult(int code, String result, boolean hasMore, HashMap<String, AlertData> data) {
            // A non-empty result string, missing data or a failed push login skips the alert sync
            // and goes straight to news.
            if (!TextUtils.isEmpty(result)
                    || null == data
                    || false == AlertNewsManager.isLoggedIn()) {
                requestNews();
                return;
            }
            if (data.containsKey("alert.data")) {
                AlertData alert = data.get("alert.data");
                long lastTime = AppSettings.getInstance2(appContext).getSendMsgDateAlert();
                // The count of saved alert conditions, together with the last alert send date,
                // decides whether a stale sync is sent.
                ArrayList<AlertCondition> codes =
                        AppSettings.getInstance2(appContext).getQuoteServer().getConditionGroup().getConditions();

                if (true == shouldShow(alert, lastTime, codes != null ? codes.size() : 0)) {
                    // Sends function code 5000; success returns through onRequestCode, failure
                    // through onSyncError, which continues to news.
                    manager.requestAlertSync(appContext);

                } else {
                    requestNews();
                }
            } else {
                requestNews();
            }
        }

        @Override
        public void onError(int code, String result) {
            DebugLog.info("RDLog", "ErrorCode :" + code + " ErrorMsg:" + result);
            requestNews();
        }
    };

    /**
     * Returns without a request when the app user is logged out, so no callback fires and the
     * chain stops here.
     */
    private void requestAlerts() {
        if (!AppSettings.getInstance2(appContext).isLogin()) {
            return;
        }
        // Registering alertCallback first makes the file result land in the alert stage.
        currentRequest = dataRequester.registerCallback(alertCallback);
        currentRequest.onFileRequest("alert.data", "UserSetting");
    }

    private void requestNews() {
        if (!AppSettings.getInstance2(appContext).isLogin()) {
            return;
        }
        currentRequest = dataRequester.registerCallback(newsCallback);
        currentRequest.onFileRequest("news.data", "UserSetting");
    }

    /**
     * Last stage, handling the news.data file; it unregisters unless a news sync (5002) is sent.
     */
    private CloudSyncManager.SyncCallback newsCallback = new CloudSyncManager.SyncCallback() {

        @Override
        public void onResult(int code, String result, boolean hasMore, HashMap<String, AlertData> data) {
            if (!TextUtils.isEmpty(result)
                    || null == data
                    || false == AlertNewsManager.isLoggedIn()) {
                unregister();
                return;
            }
            if (data.containsKey("news.data")) {
                AlertData alert = data.get("news.data");
                long lastTime = AppSettings.getInstance2(appContext).getSendMsgDateNews();
                // With no news symbols, a week-old date alone does not trigger a sync.
                ArrayList<SymbolObj> symbols = AppSettings.getInstance2(appContext).getSymbolGroupFile().getNewsSymbols();
                if (true == shouldShow(alert, lastTime, symbols != null ? symbols.size() : 0)) {
                    manager.requestNewsSync(appContext);

                } else {
                    unregister();
                }
            } else {
                unregister();
            }
        }

        @Override
        public void onError(int code, String result) {
            unregister();
        }
    };

    /**
     * Detaches from PushManager so later SDK events no longer reach this object; registerPush adds
     * it back.
     */
    private void unregister() {
        manager.removeListener(this);
    }

    @Override
    public void onMessage(UsersResponse response) {

    }

    /**
     * The flag is cleared before requestAlerts, so both callbacks see a failed login and the chain
     * runs alert file, news file, then unregister without sending any sync.
     */
    @Override
    public void onLoginError(String error) {
        if (appContext != null && !TextUtils.isEmpty(error)) {
            Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
        }
        loggedIn = false;
        requestAlerts();
    }

    @Override
    public void onWarning(String code, String message) {
    }

    @Override
    public void onNotification(MessageData response) {

    }

    @Override
    public void onLoginSuccess() {
        loggedIn = true;
        requestAlerts();
    }

    /**
     * Runs after a send succeeds: 5000 continues with the alert settings upload and 5002 with the
     * news one; other codes, 5001 included, do nothing here.
     */
    @Override
    public void onRequestCode(int code) {
        if (5000 == code) {
            sendAlertSetting();
        } else if (5002 == code) {
            sendNewsSetting();
        }
    }

    @Override
    public void onGroupResult(PushMessage result) {

    }

    @Override
    public void onGroupInfoResult(PushMessage result) {

    }

    /**
     * Uploads the alert settings as an AlertRequest tagged with the app name; alertCallback
     * receives the reply.
     */
    private void sendAlertSetting() {
        if (!AppSettings.getInstance2(appContext).isLogin()) {
            return;
        }
        currentRequest = dataRequester.registerCallback(alertCallback);
        AlertRequest request = new AlertRequest("alert.data",
                "UserSetting",
                AppSettings.getInstance2(appContext).getAppName());
        currentRequest.onRequest(request);
    }

    private void sendNewsSetting() {
        if (!AppSettings.getInstance2(appContext).isLogin()) {
            return;
        }
        currentRequest = dataRequester.registerCallback(newsCallback);
        AlertRequest request = new AlertRequest("news.data",
                "UserSetting",
                AppSettings.getInstance2(appContext).getAppName());
        currentRequest.onRequest(request);
    }

    /**
     * A failed alert send still moves on to news; a failed news send ends the chain.
     */
    @Override
    public void onSyncError(int functionCode, String errorCode, String errorMsg) {
        if (functionCode == 5000) {
            requestNews();
        } else if (functionCode == 5002) {
            unregister();
        }
    }

    @Override
    public void onAlert(AccountInfoResult result) {

    }

    /**
     * A non-empty guid rebinds the user; an empty one marks the push login as lost and restarts
     * the alert stage if the app user is still logged in.
     */
    @Override
    public void onTokenChanged(String token) {
        if (!TextUtils.isEmpty(token)) {
            manager.bindUser(appContext, token);
        } else {
            loggedIn = false;

            if (AppSettings.getInstance2(appContext).isLogin()) {
                requestAlerts();
            }
        }
    }

    /**
     * Adds the listener before the token request so login results are not missed, and clears the
     * stored push token until Firebase returns a new one.
     */
    public void registerPush() {
        manager.addListener(this);
        AppSettings.getInstance2(appContext).setPushToken("");

        Activity current = activityRef != null ? activityRef.get() : null;
        // With a live Activity the success listener is activity-scoped, so the Tasks API drops it
        // when that Activity stops; otherwise it stays until the task completes.
        if (current != null) {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(current, instanceIdResult -> {
                handleToken(instanceIdResult);
            });
        } else {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(instanceIdResult -> {
                handleToken(instanceIdResult);
            });
        }
    }

    @Override
    public void onDataUpdate(String funcode, String ErrorCode, String ErrorMes) {

    }

    @Override
    public void onTokenRefresh() {

    }

    @Override
    public void onNewsAlert(AccountInfoResult result) {

    }
}
