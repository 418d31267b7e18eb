/*
 * An activity that hosts the login screen. onCreate puts a LoginFragment in the container, saves
 * today's date, fetches the push token and stores a null user auth. In dev mode the date comes
 * from a web time service, and otherwise from the device clock. The login listener opens the
 * register or forgot-password page in a web view activity. When login completes, it starts
 * MainActivity with the incoming extras plus directMode. The time response reaches a static
 * Handler, and the static save methods write through the static appContext, which onCreate sets
 * before it asks for the time. onBackPressed finds the current fragment by its tag and either
 * shows an exit dialog or returns to the login page.
 */
package wellaBex.activity.Login;

import wellaBex.activity.Main.MainActivity;
import wellaBex.activity.WebView.WebViewWithOutMBKActivity;
import wellaBex.ui.dialog.WarnDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.support.ServerUrls;

import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;

import httpRequester.ImHttpRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import layout.ScreenAdapter;

import app.log.DebugLog;
import app.log.LogcatRecorder;

import melreRen.ui.component.NotifyItem;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import app.AppSettings;

public class LoginActivity extends FragmentActivity implements DialogInterface.OnCancelListener {
    /**
     * Static so that the static handler and save methods can reach AppSettings; onCreate sets it
     * before requestServerTime, which may save at once.
     */
    private static Context appContext;
    /**
     * Created just before the async request; the callback checks it for null and uses it to parse
     * the response.
     */
    private ImHttpRequest httpRequest = null;
    /**
     * The string form of the page ID shown last; onActivityResult and onBackPressed use it to find
     * the fragment.
     */
    private String fragmentTag = "";

    /**
     * Sent to MainActivity as BUNDLE_Direct. It starts as 1<<9 = 512, and onRefresh replaces it
     * with 4105.
     */
    private int directMode = (1 << 9);

    public LoginFragment.LoginListener loginCallback = new LoginFragment.LoginListener() {
        @Override
        public void onRegister() {
            Intent intent = new Intent(LoginActivity.this, WebViewWithOutMBKActivity.class);
            Bundle b = new Bundle();
            // The register address is chosen by the negated dev-mode flag and passed under the key
            // 網址, with the caption under Enter_Point.
            b.putString("網址", ServerUrls.getRegisterUrl(!AppSettings.getInstance2(LoginActivity.this).isDevMode()));
            b.putString("Enter_Point", getString(R.string.mbkapp_string_fragment_login_register));
            intent.putExtras(b);
            startActivity(intent);
        }

        @Override
        public void onLoginComplete(boolean bDestroyed) {
            // When bDestroyed is true, the activity only finishes and MainActivity is not started.
            if (!bDestroyed) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                // Reuses the extras this activity was started with, so they are passed on to
                // MainActivity with BUNDLE_Direct added; a new Bundle is used when there are none.
                Bundle bundle = getIntent().getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                bundle.putInt("BUNDLE_Direct", directMode);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            finish();
        }

        @Override
        public void onRefresh() {
            // Sets (1<<12)|(1<<3)|(1<<0) = 4096+8+1 = 4105, then follows the normal completion
            // path.
            directMode = (1 << 12) | (1 << 3) | (1 << 0);
            onLoginComplete(false);
        }

        @Override
        public void onForgetPassword() {
            Intent intent = new Intent(LoginActivity.this, WebViewWithOutMBKActivity.class);
            Bundle b = new Bundle();
            // Built the same way as the register page, with the forgot-password address and
            // caption.
            b.putString("網址", ServerUrls.getForgotPasswordUrl(!AppSettings.getInstance2(LoginActivity.this).isDevMode()));
            b.putString("Enter_Point", getString(R.string.mbkapp_string_fragment_login_forget_password_caption));
            intent.putExtras(b);
            startActivity(intent);
        }
    };

    private PushManager.NotifyCallback notifyListener = new PushManager.NotifyCallback() {
        // Does nothing with the click; onResume sets it and onPause clears it.
        @Override
        public void onNotifyClick(Bundle clickAction, NotifyItem recvItem) {
        }
    };

    private static final int PAGEID_Login = 101;

    /**
     * An unknown ID gives a null fragment and returns early, so the fragment shown and fragmentTag
     * stay as they were.
     */
    private void showFragment(int pageID) {
        Fragment frag = createFragment(pageID);
        if (frag == null)
            return;

        fragmentTag = String.valueOf(pageID);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragment is in the container, so only one page is there at a
        // time.
        ft.replace(R.id.frameLayout_login, frag, fragmentTag);
        ft.commit();
    }

    private Fragment createFragment(int pageID) {
        Fragment frag = null;
        switch (pageID) {
            // PAGEID_Login is the only page this switch builds. The listener is attached here so
            // that the fragment's callbacks reach this activity.
            case PAGEID_Login:
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setLoginListener(loginCallback);
                frag = loginFragment;
                break;
            default:
                break;
        }

        return frag;
    }

    private int getLayoutId() {
        return R.layout.mbkapp_layout_activity_login;
    }

    private void initViews() {

    }

    private void initFragments(FragmentManager fm) {
        //show fragment
        showFragment(PAGEID_Login);
    }

    private void initData() {

    }

    private void applyConfig(ScreenAdapter sa) {

    }

    private static void saveServerTime(JSONObject json) {
        // optString gives "" when the key is missing, so the length check below also covers a
        // missing field.
        String DT       = json.optString("datetime");
        if (DT.length() < 8) {
            saveLocalTime();
            return;
        }
        // For a value shaped like yyyy-MM-ddThh:mm…, dropping the dashes and keeping the first
        // eight characters leaves yyyyMMdd.
        String strToday = DT.replace("-", "").substring(0, 8);
        if (strToday == null || strToday.equals(""))
            saveLocalTime();
        else
            AppSettings.getInstance2(appContext).setTodaysDate(strToday);
    }

    private static void saveLocalTime() {
        // Same yyyyMMdd form as the server path, in GMT+08, so both paths store the date the same
        // way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String strToday = sdf.format(new Date());
        if (strToday == null || strToday.equals(""))
            return;
        AppSettings.getInstance2(appContext).setTodaysDate(strToday);
    }

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the parsed JSON from a successful response, and message 1 means
            // the request failed.
            switch (msg.what) {
                case 0:
                    JSONObject json = (JSONObject) msg.obj;
                    saveServerTime(json);
                    break;
                case 1:
                    saveLocalTime();
                    break;
            }
        }
    };

    private void showExitDialog(String hint, boolean showCancel) {
        // On confirm, it stops the logcat recorder, finishes the activity and ends the process.
        // Cancel does nothing, and its button is added only when showCancel is true.
        WarnDialog wdg = new WarnDialog(LoginActivity.this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                LogcatRecorder.getInstance().stop();
                finish();
                System.exit(0);//close app
            }

            @Override
            public void onCancel() {

            }
        });
        wdg.setHeadingText(getString(R.string.mbroker_app_name));
        wdg.setContent(hint);
        wdg.setConfirmText(getString(R.string.mbkui_string_exit));
        if (showCancel)
            wdg.setCancelText(getString(R.string.mbkui_string_cancel));
        wdg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only when the current tag finds a LoginFragment.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (frag == null)
            return;
        if (frag instanceof LoginFragment) {
            ((LoginFragment) frag).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // If no fragment is found under the current tag, back does nothing at all.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (frag == null)
            return;

        if (frag instanceof LoginFragment) {
            showExitDialog(getString(R.string.mbkapp_string_system_exit_app), true);
        } else {
            showFragment(PAGEID_Login);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called before setContentView; window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隱藏標題
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        initViews();

        ScreenAdapter sa = ScreenAdapter.getInstance(this);
        applyConfig(sa);
        initData();
        // Set before requestServerTime, because in non-dev mode that call saves the local date
        // right away through appContext.
        appContext = getApplicationContext();

        requestServerTime();

        FragmentManager fm = getSupportFragmentManager();
        initFragments(fm);

        PushManager.getInstance(this).fetchToken(this);

        AppSettings.getInstance2(this).saveUserAuth(this, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The callback is set only while the activity is resumed, so the push manager does not
        // call in while it is paused.
        PushManager.getInstance(this).setNotifyCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PushManager.getInstance(this).setNotifyCallback(notifyListener);
    }

    public synchronized void requestServerTime() {
            // Dev mode asks the time service for the Asia/Taipei time; otherwise the device clock
            // is used at once.
            if (AppSettings.getInstance2(getApplicationContext()).isDevMode()) {
                DebugLog.info("RDLog", "[Request]strHost=" + "https://worldtimeapi.org/api/timezone/Asia/Taipei");
                httpRequest = new ImHttpRequest();
                ImHttpRequest.getAsync("https://worldtimeapi.org/api/timezone/Asia/Taipei", new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Runs on the OkHttp callback thread, so the result is handed to the
                        // handler instead of being saved here.
                        if (httpRequest == null) {
                            DebugLog.info("RDLog", "[response]m_HttpRequest == null");
                            return;
                        }

                        JSONObject json = httpRequest.parseResponse(response);
                        // If parsing gives null, no message is sent and no date is stored on this
                        // path.
                        if (json != null) {
                            DebugLog.info("RDLog", "[response]" + json.toString());
                            handler.obtainMessage(0, json).sendToTarget();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request falls back to the local GMT+08 date through the
                        // handler.
                        handler.obtainMessage(1).sendToTarget();
                    }
                });
            } else
                saveLocalTime();
    }

}
