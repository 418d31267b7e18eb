/*
 * Wraps one push SDK client held in static fields and fans each SDK callback out to every
 * registered Listener. getInstance creates the shared instance, and init builds and initializes
 * the client using a server URL, app id and version taken from settings and resources. Each
 * request method reruns init while the client is still null. Requests such as bindUser,
 * requestLogin and sendRequest go to the client keyed by buildKey. Results return through the
 * static sdkCallback, which updates AppSettings (guid, sync dates, update token) before notifying
 * listeners. The context, listener list and flags are static and shared by all callers.
 */
package com.midero.wellaBex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;

import java.util.ArrayList;

import melreRen.ui.component.NotifyItem;

import app.AppSettings;
import app.constants.ImClient;
import app.constants.ImListener;
import app.constants.ImUtils;
import app.log.DebugLog;
import app.push.PushMessage;
import app.support.ServerUrls;
import account.AccountBase;
import account.AccountInfo;
import users.UsersResponse;
import message.MessageData;
import app.accountinfo.AccountInfoResult;
import app.send.SendMessageResult;

public class PushManager {
    private static PushManager instance = null;
    /**
     * Static so init can hand it to ImClient; it reads appContext and listeners only when called,
     * after both are set.
     */
    public static ImListener sdkCallback = new ImListener() {

        @Override
        public void onGetAccountInfoResult(AccountInfoResult result) {

            // A toast needs the SDK to ask for it, a context and non-empty text; listeners are
            // told in every case.
            if (true == result.isShowMessage() && appContext != null && !TextUtils.isEmpty(result.getMessage())) {
                Toast.makeText(appContext, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onAlert(result);
                }
            }
        }

        @Override
        public void onSetSessionResult(AccountInfoResult result) {
            if (true == result.isShowMessage() && appContext != null && !TextUtils.isEmpty(result.getMessage())) {
                Toast.makeText(appContext, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onNewsAlert(result);
                }
            }
        }

        // Stores the sync date for the function code that was sent
        private void handleSyncCode(int functionCode) {
            // 5000 and 5001 both stamp the alert date, so a token sync also resets the alert
            // staleness check; 5002 stamps the news date and other codes store nothing.
            switch (functionCode) {
                case 5000:
                case 5001:
                    AppSettings.getInstance2(appContext).setSendMsgDateAlert(ImUtils.getTodayStartMillis());
                    break;
                case 5002:
                    AppSettings.getInstance2(appContext).setSendMsgDateNews(ImUtils.getTodayStartMillis());
                    break;
            }

        }

        @Override
        public void onSendMessageResult(SendMessageResult result) {
            final int code = result.getFunctionCode();

            // The date is saved before listeners run, so any staleness check they start sees the
            // new date.
            handleSyncCode(code);
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onRequestCode(code);
                }
            }
        }

        @Override
        public void onSendMessageError(SendMessageResult result) {
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onSyncError(result.getFunctionCode(), result.getErrorCode(), result.getErrorMessage());
                }
            }
            DebugLog.error("RDLog", "ErrorCode :" + result.getErrorCode() + " ErrorMsg:" + result.getErrorMessage());
        }

        @Override
        public void onLoginResult(AccountBase result) {
            tokenUpdated = true;
            String token = result.guid;
            if (token != null) {
                AppSettings.getInstance2(appContext).setUpdateToken(token);
            }
            DebugLog.error("RDLog", "updateTokenY success:");
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onTokenRefresh();
                }
            }
        }

        @Override
        public void onLoginError(String ErrorCode, String ErrorMsg) {
            tokenUpdated = false;
            if (appContext != null && !TextUtils.isEmpty(ErrorMsg)) {
                Toast.makeText(appContext, ErrorMsg, Toast.LENGTH_SHORT).show();
            }
            DebugLog.error("RDLog", "ErrorCode :" + ErrorCode + " ErrorMsg:" + ErrorMsg);
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onTokenRefresh();
                }
            }
        }


        @Override
        public void onValidateResult(AccountInfo result) {
            String token = result.guid;
            if (token != null) {
                AppSettings.getInstance2(appContext).setGuid(token);
                STRINGUtilityManager.setLoginData(result.accessAccount, token);
            }
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onLoginSuccess();
                }
            }
        }

        @Override
        public void onValidateError(String ErrorCode, String ErrorMsg) {
            DebugLog.error("RDLog", "ErrorCode :" + ErrorCode + " ErrorMsg:" + ErrorMsg);
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onLoginError(ErrorMsg);
                }
            }
        }

        @Override
        public void onLogoutSuccess() {
            AppSettings.getInstance2(appContext).setGuid("");
        }

        @Override
        public void onLogoutError(String ErrorCode, String ErrorMsg) {
            DebugLog.error("RDLog", "ErrorCode :" + ErrorCode + " ErrorMsg:" + ErrorMsg);
        }

        @Override
        public void onUserInfoUpdated(UsersResponse result) {
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onMessage(result);
                }
            }
        }

        @Override
        public void onGetMessagesResult(MessageData result) {
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onNotification(result);
                }
            }
        }

        @Override
        public void onGetMessagesError(String funcode, String ErrorCode, String ErrorMes) {
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onDataUpdate(funcode, ErrorCode, ErrorMes);
                }
            }
        }

        @Override
        public void onGetGroupResult(PushMessage result) {
            if (true == result.isShowMessage() && appContext != null && !TextUtils.isEmpty(result.getMessage())) {
                Toast.makeText(appContext, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onGroupResult(result);
                }
            }
        }

        @Override
        public void onGetGroupInfoResult(PushMessage result) {
            if (true == result.isShowMessage() && appContext != null && !TextUtils.isEmpty(result.getMessage())) {
                Toast.makeText(appContext, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onGroupInfoResult(result);
                }
            }
        }

        @Override
        public void onUserInfoError(String ErrorCode, String ErrorMsg) {
            if (appContext != null && !TextUtils.isEmpty(ErrorMsg)) {
                Toast.makeText(appContext, ErrorMsg, Toast.LENGTH_SHORT).show();
            }
            for (Listener listener : listeners) {
                if (listener != null) {
                    listener.onWarning(ErrorCode, ErrorMsg);
                }
            }
        }

    };

    /**
     * Builds the instance and client only on the first call; later calls just fill appContext if
     * it is still null, so their context is otherwise ignored.
     */
    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
            init(context);
        }
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Each step runs only while still needed, so repeat calls do not rebuild or re-initialize the
     * client; the server URL is picked by a settings value, the app id and version name come from
     * string resources.
     */
    private static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (client == null) {
            client = ImClient.getInstance(appContext, sdkCallback,
                    AppSettings.getInstance2(appContext), -1);
        }
        if (!client.isInited()) {
            client.init(
                    ServerUrls.getUrlByType(AppSettings.getInstance2(context)
                            .getSelectedTendencyMainForceBsDefault()),
                    context.getString(R.string.mbroker_string_server_app_id),
                    context.getString(R.string.mbroker_app_version_name));
        }
    }

    private static ImClient client;
    /**
     * Shared by all callers; addListener keeps it free of duplicates, and each SDK callback walks
     * it in order, skipping null entries.
     */
    private static ArrayList<Listener> listeners = new ArrayList<>();
    private static Boolean enabled = false;
    /**
     * Used by the static callback for settings and toasts; requestLogin overwrites it.
     */
    private static Context appContext = null;
    /**
     * Set true on a login result and false on a login error.
     */
    private static Boolean tokenUpdated = false;
    /**
     * Per-instance, unlike the rest of the state here; this class only stores and returns it.
     */
    private NotifyCallback notifyCallback = null;

    public interface NotifyCallback {
        void onNotifyClick(Bundle bundle, NotifyItem info);
    }

    /**
     * Events that sdkCallback forwards; implementers such as AlertNewsManager leave the ones they
     * do not need empty.
     */
    public interface Listener {
        void onMessage(UsersResponse response);

        void onLoginError(String error);

        void onWarning(String code, String message);

        void onNotification(MessageData response);

        void onLoginSuccess();

        void onRequestCode(int code);

        void onGroupResult(PushMessage result);

        void onGroupInfoResult(PushMessage result);

        void onSyncError(int functionCode, String errorCode, String errorMsg);

        void onAlert(AccountInfoResult result);

        void onTokenChanged(String token);

        void onDataUpdate(String funcode, String ErrorCode, String ErrorMes);

        void onTokenRefresh();

        void onNewsAlert(AccountInfoResult result);
    }


    public Boolean getEnabled() {
        return enabled;
    }

    public NotifyCallback getNotifyCallback() {
        return notifyCallback;
    }

    /**
     * Asks the client for group info under this user's key with the given status.
     */
    public void requestSubscribe(Context context, int status) {
        if (client == null) {
            init(context);
        }
        client.requestGroupInfo(buildKey(context), status);
    }

    public void checkMessage(Context context, String code, int limit) {
        if (client == null) {
            init(context);
        }
        // The category list is a fixed comma-separated string sent on every call.
        client.requestMessages(code, "IWOW_EC001,IWOW_EC002,IWOW_EC003,IWOW_EC004,IWOW_EC005", limit);
    }

    public void requestLogin(Context context, String token) {
        // This replaces the stored application context with the application context of whatever
        // context the caller passed.
        appContext = context.getApplicationContext();
        if (client == null) {
            init(context);
        }
        // Logs in only when a guid is stored, sending it with the user key and the push token;
        // with no guid nothing is sent and no listener is called.
        if (!TextUtils.isEmpty(AppSettings.getInstance2(appContext).getGuid())) {
            client.requestLogin(AppSettings.getInstance2(context).getGuid(),
                    buildKey(context), token);
        }
    }

    /**
     * Broadcasts the guid as onTokenChanged; AlertNewsManager rebinds on a non-empty value and
     * clears its login flag on an empty one.
     */
    public void dispatchAccount(Context context, String guid) {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onTokenChanged(guid);
            }
        }
    }

    public void setEnabled(Boolean enabled) {
        PushManager.enabled = enabled;
    }

    /**
     * Duplicates are ignored, so registering twice still yields one callback per event.
     */
    public void addListener(Listener listener) {
        if (true == listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void setNotifyCallback(NotifyCallback callback) {
        notifyCallback = callback;
    }

    /**
     * Removing a listener that is not registered changes nothing.
     */
    public void removeListener(Listener listener) {
        if (true == listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private static int retryCount = 0;

    /**
     * Stores the token, empty or not, without binding the user.
     */
    private static void saveToken(Context context, String token) {
        Log.e("Updated Token", token);
        AppSettings.getInstance2(context).setPushToken(token);
    }

    /**
     * Clears the stored token while the new one is pending; the cast requires an Activity, which
     * scopes the success listener to it.
     */
    public void fetchToken(Context context) {
        AppSettings.getInstance2(context).setPushToken("");
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener((Activity) context, instanceIdResult -> {
            saveToken(context, instanceIdResult);
        });
    }

    /**
     * Sends a bare function code; its outcome returns through onSendMessageResult or
     * onSendMessageError on sdkCallback.
     */
    private void sendRequest(Context context, int code) {
        if (client == null) {
            init(context);
        }
        client.sendMessageOnly(code, buildKey(context));
    }

    /**
     * 5001 is the token sync; its success also stamps the alert date.
     */
    public void requestTokenSync(Context context) {
        sendRequest(context, 5001);
    }

    public void requestAlertSync(Context context) {
        sendRequest(context, 5000);
    }

    public void requestNewsSync(Context context) {
        sendRequest(context, 5002);
    }

    /**
     * Validates the user key with the push token; success reaches every listener as
     * onLoginSuccess, failure as onLoginError.
     */
    public void bindUser(Context context, String token) {
        if (client == null) {
            init(context);
        }
        client.validateByAdapter(buildKey(context), token);
    }

    /**
     * Unlike sendDataWithKey, no user key is sent.
     */
    public void sendData(Context context, String data) {
        if (client == null) {
            init(context);
        }
        client.requestUserInfo(context, data);
    }

    public void sendDataWithKey(Context context, String data) {
        if (client == null) {
            init(context);
        }
        client.requestSessionInfo(context, buildKey(context), data);
    }

    /**
     * Joins the fixed prefix with the broker id, so broker id 42 gives MBiWow_42; every keyed
     * request uses this value.
     */
    public static String buildKey(Context context) {
        return String.format("%s%s", "MBiWow_", AppSettings.getInstance2(context).getUserBrokerId());
    }

    /**
     * Resends the login with the saved push token; an empty token skips it.
     */
    public void restoreToken(Context context) {
        String token = AppSettings.getInstance2(context).getPushToken();
        if (!TextUtils.isEmpty(token)) {
            requestLogin(context, token);
        }
    }

    /**
     * Static so it can run before any instance exists; it sets the stored badge to 0, then
     * requests new messages under the user key and guid with "0" as the last argument.
     */
    public static void resetPush(Context context) {
        if (client == null) {
            init(context);
        }
        AppSettings.getInstance2(appContext).setBadge("0");
        client.requestNewMessages(buildKey(context),
                AppSettings.getInstance2(context).getGuid(), "0");
    }

}
