/*
 * Drives sign-in for an activity through three routes: a stored account and password, Google
 * sign-in, and Facebook login, all ending in one login request to the server. Each route first
 * gathers an account, name and email from the caller, the Google account or a Graph profile call.
 * Then sendLoginRequest builds the request, starts it and saves the credentials and login type
 * into AppSettings. Server results and sign-in failures both pass through loginCallback, which
 * closes the progress dialog, shows a warning and forwards to LoginListener. The hosting activity
 * must forward onActivityResult here, because Google and Facebook deliver their results that way.
 */
package wellaBex.object.MLink.MLinkLogin;

import wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.LOGIN;
import wellaBex.ui.dialog.WarnDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.midero.wellaBex.R;

import httpRequester.ImHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

import layout.DeviceTokenProvider;

import org.json.JSONObject;

import app.AppSettings;
import app.ImageLoader;
import app.deleteaccount.DeleteAccountTask;
import app.device.DeviceInfo;
import app.log.DebugLog;
import app.login.LoginResponse;
import app.signature.SignatureManager;
import app.support.ServerUrls;

import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_ACCOUNT;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_DEVICE;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_DEVICE_ID;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_EMAIL;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_IDENTIFY;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_MAC_ADDRESS;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_NAME;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_OS;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_PASSWORD;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_PHONE;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_PLATFORM;
import static wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType.TAG_VERSION;

/**
 * A controller is built either for login, with a LoginListener and the sign-in clients set up, or
 * for logout, with a LogoutListener and no clients; the other listener stays null.
 */
public class MLinkLoginController {

    private DeviceTokenProvider ledger = null;
    private FragmentActivity activity = null;

    private LoginListener loginListener = null;
    private LogoutListener logoutListener = null;

    /**
     * Holds the last started login task; it is handed back to LoginTask.start on the next request
     * and replaced by the returned one.
     */
    private LoginTask request = null;
    private DeleteAccountTask deleteAccountTask = null;

    private ImHttpRequest httpRequest = new ImHttpRequest();

    private GoogleSignInClient googleClient = null;
    private CallbackManager callbackManager = null;

    /**
     * At most one progress dialog is held at a time, because showProgress closes any earlier one
     * before showing a new one.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Stores the signed-in user's display details, such as name, email and photo URL, gathered
     * from each route.
     */
    private ImageLoader accountManager = null;
    private SignatureManager signatureManager = null;


    public MLinkLoginController(FragmentActivity activity, LoginListener listener) {
        this.activity = activity;
        this.loginListener = listener;
        // Only this constructor sets up the Google client, the Facebook callback manager and the
        // account store, so the login methods need it.
        initClients();
    }

    public MLinkLoginController(FragmentActivity activity, LogoutListener listener) {
        this.activity = activity;
        this.logoutListener = listener;
    }

    /**
     * Releases nothing; the progress dialog and any running task are left as they are.
     */
    public void onDestroy() {}

    public void checkLoginStatus() {

        // The login type saved by the last sendLoginRequest chooses which route to replay; when
        // none is saved, nothing happens.
        LOGIN loginType = AppSettings.getInstance2(activity).getLoginType();

        if (loginType == null)
            return;

        switch (loginType) {
            default:
                DebugLog.error("RD", "should not be here!");
                break;
            case Iw_MoneyLink:
                // Replays the stored account and the stored plain password, which
                // loginWithPassword checks and encodes again.
                loginWithPassword(AppSettings.getInstance2(activity).getAccount(), AppSettings.getInstance2(activity).getPassword());
                break; // end of MONEYLINK
            case Iw_Google:
                checkGoogleLogin();
                break; // end of google
            case Iw_Facebook:
                DebugLog.info("RD", "uiCheckLoginStatus: checkLoginStatus_Facebook");
                checkFacebookLogin();
                break; // end of facebook
        }
    }

    /** 使用者登入 **/
    public void loginWithPassword(String email, String password) {
        // An empty account or password shows a warning and stops before any progress dialog
        // appears.
        if (!checkCredentials(email, password)) return;

        showProgress("登入中...");
        accountManager.setLabel(email);
        loginWithMoneyLinkAccount(email, password);
    }

    public void loginWithFacebook() {

        if (callbackManager == null) {
            loginCallback.onError(6200, "Facebook 登入設定初始失敗");
            return;
        }

        showProgress("登入中...");
        // The outcome arrives later through onActivityResult, which passes it to callbackManager
        // and so to the callback registered in initClients.
        LoginManager.getInstance().logInWithReadPermissions(
                activity, Collections.singletonList("email"));
    }

    public void loginWithGoogle() {

        if (googleClient == null) {
            loginCallback.onError(6200, "Google 登入設定初始失敗");
            return;
        }

        showProgress("登入中...");
        Intent signInIntent = googleClient.getSignInIntent();
        // 9001 is the request code that onActivityResult uses to tell the Google result apart from
        // every other result.
        activity.startActivityForResult(signInIntent, 9001);
    }

    /** 使用者登出 **/
    public void logout() {
        // Clears both the Google and the Facebook session whatever the current login type, so the
        // caller need not know how the user signed in.
        signOutGoogle();
        LoginManager.getInstance().logOut();
    }
    public void logoutGoogle() {
        logout();
        // Reports Google as the logged-out type right away, without waiting for the asynchronous
        // Google sign-out to finish.
        logoutListener.onLogout(LOGIN.Iw_Google);
    }
    public void revokeFacebookPermissions(){
        // Deletes all granted permissions through the Graph API; the response is not checked, so
        // the logout listener is told once the call completes, whether it succeeded or failed.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
                .Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                logoutListener.onLogout(LOGIN.Iw_Facebook);
            }
        }).executeAsync();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            // Example: requestCode 9001 is handled here, while any other code, such as the
            // Facebook login's, falls to the else branch.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, and that is
                // reported as a 6200 error.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Uri imageUri = null;
                String photoUrl = "";
                String googleDisplayName = "";
                // These defaults stay empty if no account came back, so setAll and the login
                // request still run with empty strings.
                String googleEmail = "";

                if (account != null) {
                    imageUri = account.getPhotoUrl();
                    googleDisplayName = account.getDisplayName();
                    googleEmail = account.getEmail();

                    if (imageUri != null) {
                        photoUrl = imageUri.toString();
                    }
                }
                accountManager.setAll(ImageLoader.STATUS_ON, googleDisplayName, googleEmail, googleEmail, "", photoUrl);
                // Google logins use the email both as the account and as the email, with no phone.
                loginWithSocialAccount(LOGIN.Iw_Google, googleEmail, googleDisplayName, null, googleEmail);
            } catch (ApiException e) {
                loginCallback.onError(6200, "Google登入失敗");
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    public interface LoginListener {
        void onLoginSuccess(LoginResponse resp);
        void onLoginFailed(int code, String msg);
    }

    public interface LogoutListener {
        void onLogout(LOGIN reqTag);
    }

    /**
     * Shared by the server request and every sign-in route; each path closes the progress dialog
     * before it notifies the listener.
     */
    private LoginTask.LoginCallback loginCallback = new LoginTask.LoginCallback() {
        @Override
        public void onError(int errorCode, String errorString) {
            dismissProgress();
            // Code -9004 shows a toast instead of a dialog and turns off fingerprint use in the
            // settings.
            if (errorCode == -9004) {
                Toast.makeText(activity,
                        "登入失敗:" + errorString,
                        Toast.LENGTH_LONG).show();
                AppSettings.getInstance2(activity).setUseFingerPrint(false);
            }
            else if (errorCode == 6200) {
                // A cancelled Facebook login is recognised by its exact message and only logged,
                // with no dialog; the listener is still told below.
                if (errorString.equals("Facebook使用者取消登入"))
                    DebugLog.error("RD", "使用者取消登入");
                else
                    showMessage("登入失敗：" + errorString);
            }
            else {
                showMessage("登入失敗：" + errorString);
            }


            if (loginListener != null) {
                loginListener.onLoginFailed(errorCode, errorString);
            }
        }

        @Override
        public void onSuccess(LoginResponse resp) {
            dismissProgress();

            if (loginListener != null) {
                loginListener.onLoginSuccess(resp);
            }
        }
    };

    /**
     * Expects both strings to be non-null; only emptiness is checked, so a value of spaces passes.
     */
    private boolean checkCredentials(String email, String password) {

        if (email.isEmpty()) {
            showMessage("使用者帳號不得為空！");
            return false;
        }
        if (password.isEmpty()) {
            showMessage("登入密碼不得為空！");
            return false;
        }

        return true;
    }

    /**
     * Must run before sendLoginRequest saves the new account, because it compares against the
     * stored one; any change of account turns auto login off.
     */
    private void resetAutoLoginIfAccountChanged(String newEmail) {
        String oldEmail = AppSettings.getInstance2(activity).getAccount();
        if (!oldEmail.equals(newEmail)) {
            AppSettings.getInstance2(activity).setAutoLogin(false);
        }
    }

    private boolean checkFacebookLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken!= null){ //有登入FB
            DebugLog.debug("RDLog", " FB 已登入");
            showProgress("登入中...");
            fetchFacebookProfile(accessToken);
        }
        else
            loginWithFacebook();

        // Returns true only when a Facebook token already existed and the profile fetch was
        // started.
        return accessToken != null;
    }

    private boolean checkGoogleLogin() {
        // The task is checked at once without waiting, so only a sign-in that has already
        // completed with success takes the fast path; a pending or failed task starts the
        // interactive sign-in instead.
        Task<GoogleSignInAccount> signInAccountTask = googleClient.silentSignIn();

        if (signInAccountTask.isSuccessful()) { // 已登入
            DebugLog.debug("RDLog", " google 已登入");
            showProgress("登入中...");

            Uri imageUri = null;
            String photoUrl = "";
            String googleDisplayName = "";
            String googleEmail = "";
            GoogleSignInAccount account = signInAccountTask.getResult();

            if (account != null) {
                imageUri = account.getPhotoUrl();
                googleDisplayName = account.getDisplayName();
                googleEmail = account.getEmail();

                if(imageUri!=null)
                    photoUrl = imageUri.toString();
            }

            accountManager.setAll(ImageLoader.STATUS_ON, googleDisplayName, googleEmail, googleEmail, "", photoUrl);

            loginWithSocialAccount(LOGIN.Iw_Google, googleEmail, googleDisplayName, null, googleEmail);

            return true;
        }

        loginWithGoogle();
        return false;
    }

    /**
     * Does nothing when no dialog is held; a failed dismiss is logged and the field is still
     * cleared, so later calls do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                DebugLog.logException("RDLog", e);
            }
            progressDialog = null;
        }
    }

    private String encodePassword(String password) {

        // Social logins pass an empty password, so they send an empty string rather than a hash.
        if (password == null || password.isEmpty())
            return "";

        try {
            // The password is URL-encoded, wrapped on both sides with a fixed string and hashed
            // with MD5; for example, "a b" becomes "a+b" before wrapping.
            return DeviceInfo.md5("examplecorp" + URLEncoder.encode(password, "UTF-8") + "examplecorp");
        } catch (UnsupportedEncodingException e) {
            // Unsupported character set
            DebugLog.error("RD", "password encode UTF-8 fail");
            DebugLog.logException("RDLog", e);
            // If UTF-8 encoding is unavailable, the raw password is wrapped instead, which gives a
            // different hash for any password that the encoding would have changed.
            return DeviceInfo.md5("examplecorp" + password + "examplecorp");
        }
    }

    private void initClients() {
        accountManager = ImageLoader.getInstance(AppSettings.getInstance2(activity));

        ledger = new DeviceTokenProvider();

        // Configure Google sign in
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso
        googleClient = GoogleSignIn.getClient(activity, gso);

        signatureManager = new SignatureManager(activity);

        // Facebook init callback manager
        callbackManager = CallbackManager.Factory.create();
        // The registered callback receives every Facebook login result, and each of its paths ends
        // in fetchFacebookProfile or a 6200 error.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // 登入成功
                        AccessToken accessToken = loginResult.getAccessToken();
                        fetchFacebookProfile(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        // loginCallback.onError calls dismissProgress again; that second call does
                        // nothing because the field is already null.
                        dismissProgress();
                        loginCallback.onError(6200, "Facebook使用者取消登入");
                        DebugLog.info("RD", "CANCEL");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        dismissProgress();
                        loginCallback.onError(6200, exception.toString());
                        DebugLog.info("RD", exception.toString());
                    }
                });
    }

    private void fetchFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object,
                                            final GraphResponse response) {

                        if (object == null) {
                            // When no profile object came back, the response's error decides the
                            // path; a missing response is treated as having no error.
                            FacebookRequestError error = response != null ? response.getError() : null;
                            String errMsg;
                            if (error == null) {
                                errMsg = "FB登入失敗, object == null, error == null";
                                loginCallback.onError(6200, "FB登入失敗");
                            }
                            else {
                                switch (error.getCategory()) {
                                    case LOGIN_RECOVERABLE:
                                        // A recoverable error hands the response to the login
                                        // manager and returns without reporting a failure, so the
                                        // progress dialog stays up.
                                        LoginManager.getInstance().resolveError(activity, response);
                                        return;

                                    default:
                                        errMsg = String.format("FB登入失敗, Category=%s, ErrorMessage=%s",
                                                error.getCategory().name(), error.getErrorMessage());
                                        loginCallback.onError(6200, "FB登入失敗");
                                        break;
                                }
                            }

                            // Only the detailed message is logged and sent to Crashlytics, while
                            // the user sees the short one.
                            DebugLog.error("RD", errMsg);
                            FirebaseCrashlytics.getInstance().log(errMsg);
                            return;
                        }

                        String strUID = object.optString("id");
                        String strName = object.optString("name");
                        String strEmail = object.optString("email");
                        // The picture field comes back as a nested JSON object; optString yields
                        // its JSON text, which is passed to parseImageUrl.
                        String strPicUrl = object.optString("picture");
                        strPicUrl = accountManager.parseImageUrl(strPicUrl);

                        DebugLog.info("RD", "臉書 登入complete");
                        DebugLog.info("RD", "strUID: "+strUID);
                        DebugLog.info("RD", "strName: "+strName);
                        DebugLog.info("RD", "strEmail: "+strEmail);

                        accountManager.setAll(ImageLoader.STATUS_ON, strName, "FB登入", strEmail, "", strPicUrl);

                        // Facebook logins send the profile id as the account and the profile email
                        // separately.
                        loginWithSocialAccount(LOGIN.Iw_Facebook, strUID, strName, null, strEmail);
                    }
                });

        Bundle parameters = new Bundle();
        // Only these fields are requested; a field that does not come back makes optString above
        // yield an empty string.
        parameters.putString("fields", "id,name,link,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void loginWithSocialAccount(LOGIN reqTag, String account, String name, String phone, String email) {
        // Social accounts send an empty password, which encodePassword turns into an empty string.
        sendLoginRequest(reqTag, account, "", name, phone, email);
    }

    private void loginWithMoneyLinkAccount(String account, String password) {
        // For password logins the account also serves as the email.
        sendLoginRequest(LOGIN.Iw_MoneyLink, account, password, null, null, account);
    }

    private void sendLoginRequest(LOGIN reqTag, String account, String password, String name, String phone, String email) {

        LoginRequest reqData = new LoginRequest(reqTag);
        reqData.setValue(TAG_IDENTIFY, "Iwow");
        reqData.setValue(TAG_VERSION, AppSettings.getInstance2(activity).getVersion());
        reqData.setValue(TAG_PLATFORM, "Android");
        reqData.setValue(TAG_ACCOUNT, account);
        reqData.setValue(TAG_PASSWORD, encodePassword(password));
        reqData.setValue(TAG_OS, DeviceInfo.getOsVersion());
        reqData.setValue(TAG_DEVICE, DeviceInfo.getDeviceName());
        reqData.setValue(TAG_DEVICE_ID, DeviceInfo.getAndroidId(activity));
        reqData.setValue(TAG_MAC_ADDRESS, DeviceInfo.getMacAddress(activity));
        reqData.setValue(TAG_NAME, name);
        reqData.setValue(TAG_PHONE, phone);
        reqData.setValue(TAG_EMAIL, email);

        // getLoginUrl is passed true unless dev mode is on in the settings.
        request = LoginTask.start(request,
                ServerUrls.getLoginUrl(!AppSettings.getInstance2(activity).isDevMode()),
                loginCallback,
                reqData);

        // Backup parameters
        resetAutoLoginIfAccountChanged(account);

        // These values are stored before any response arrives, so a failed login still leaves them
        // for checkLoginStatus to replay; the password is kept unencoded.
        AppSettings.getInstance2(activity).setAccount(account);
        AppSettings.getInstance2(activity).setPassword(password);
        AppSettings.getInstance2(activity).setLoginType(reqTag);
        AppSettings.getInstance2(activity).setEmail(email);

        // Marks a login as requested but not yet logged in.
        AppSettings.getInstance2(activity).setLoggedIn(activity, false);
        AppSettings.getInstance2(activity).setLoginRequested(true);

        // Do signature after login
        signatureManager.startSignature(account);
    }

    private void showProgress(String message) {
        dismissProgress();
        try {
            // The dialog cannot be cancelled, so it stays until dismissProgress runs; a failure to
            // show it is only logged.
            progressDialog = ProgressDialog.show(activity,
                    activity.getString(R.string.mbroker_app_name),
                    message,
                    false, // determinate
                    false); // cancelable
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }
    }

    private void showMessage(final String message) {
        WarnDialog warnDialog = new WarnDialog(activity, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {}

            @Override
            public void onCancel() {}
        });

        warnDialog.setHeadingText(activity.getString(R.string.mbroker_app_name));
        warnDialog.setContent(message);
        warnDialog.setConfirmText(activity.getString(R.string.mbkui_string_confirm));
        // The dialog is not shown once the activity is finishing, and the message is then dropped.
        if (!activity.isFinishing())
            warnDialog.show();
    }

    private void signOutGoogle() {
        // googleClient is set only in initClients.
        if (googleClient == null)
            return;

        // The completion listener is bound to the activity and only writes a log line.
        googleClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                DebugLog.debug("RDLog", "User Logged out");
            }
        });
    }
}
