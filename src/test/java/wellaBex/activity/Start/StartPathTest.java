package wellaBex.activity.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.midero.wellaBex.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.AppSettings;
import app.login.LoginResponse;
import app.login.LoginResponseParser;
import app.update.UpdateInfo;
import billing.BillingManager;
import receiver.DataReceiver.VersionResultListener;
import renvaTra.MBkService;
import wellaBex.activity.Login.LoginActivity;
import wellaBex.activity.Login.LoginFragment;
import wellaBex.object.MLink.MLinkLogin.LoginTask;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginController;
import wellaBex.ui.dialog.WarnDialog;

/**
 * The start path from the launcher: StartActivity's checks and version-check outcomes, the hand-on
 * to LoginActivity and its login screen, and the purchase checks that stay unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /** Requests (version check, login, cloud sync) are queued here and never sent: no test reaches a server. */
    private final List<Runnable> heldRequests = Collections.synchronizedList(new ArrayList<Runnable>());

    @Before
    public void setUp() throws Exception {
        // The settings singleton outlives a test in Robolectric's sandbox: start each test from this
        // test's application and its empty preferences.
        Field settings = AppSettings.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(null, null);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                heldRequests.add(command);
            }
        });
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTesting(null);
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Launches StartActivity and waits until its start checks have sent the version request. */
    private StartActivity launchUntilVersionCheck() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        for (int i = 0; i < 100 && field(activity, StartActivity.class, "versionRequest") == null; i++) {
            Thread.sleep(50);       // NetworkChecker reports from its own thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the version check is requested", field(activity, StartActivity.class, "versionRequest"));
        return activity;
    }

    private static void answerVersionCheck(StartActivity activity, int type, UpdateInfo info) throws Exception {
        ((VersionResultListener) field(activity, StartActivity.class, "versionCallback")).onResult(type, info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the ad wait, if any
    }

    private static String nextStarted(StartActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherGoesOnToLoginScreen() throws Exception {
        StartActivity activity = launchUntilVersionCheck();
        answerVersionCheck(activity, 5161, null);            // the check failed: start anyway

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("101") instanceof LoginFragment);
    }

    @Test
    public void versionCheckOutcomes() throws Exception {
        UpdateInfo forced = new UpdateInfo();
        forced.forceFlag = "Y";
        forced.minVersion = "999";
        StartActivity activity = launchUntilVersionCheck();
        answerVersionCheck(activity, 5160, forced);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull("a forced update stops the start", nextStarted(activity));

        UpdateInfo optional = new UpdateInfo();
        optional.updateFlag = "Y";
        optional.minVersion = "999";
        activity = launchUntilVersionCheck();
        answerVersionCheck(activity, 5160, optional);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(activity));

        UpdateInfo bulletin = new UpdateInfo();
        bulletin.popupFlag = "Y";
        bulletin.bulletinNumber = String.valueOf(Integer.parseInt(AppSettings.getInstance2(activity).getBulletinRecordNumber()) + 1);
        activity = launchUntilVersionCheck();
        answerVersionCheck(activity, 5160, bulletin);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(activity));

        activity = launchUntilVersionCheck();
        answerVersionCheck(activity, 5160, new UpdateInfo());   // nothing to show
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void purchaseChecksAnswerUnpaid() throws Exception {
        StartActivity activity = launchUntilVersionCheck();     // its BillingManager has queried
        AppSettings settings = AppSettings.getInstance2(activity);
        assertFalse(settings.isPurchased("無廣告內購"));
        assertFalse(settings.isSubscribed());
        assertFalse(BillingManager.hasPurchase(settings.getPurchases(), "no_ads_monthly_renewable"));

        BillingManager manager = new BillingManager(activity, false, new BillingManager.BillingListener() {
        });
        shadowOf(Looper.getMainLooper()).idle();
        manager.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getPurchases().isEmpty());

        // Only a purchase the test itself gives the billing client is stored.
        BillingClient.setPurchasesForTesting(Collections.singletonList(new Purchase(
                "{\"productId\":\"no_ads_monthly_renewable\",\"purchaseState\":0}", "")));
        manager.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingManager.hasPurchase(settings.getPurchases(), "no_ads_monthly_renewable"));
    }

    /** Answers the login request the login screen has sent (held, never run) with a server reply. */
    private static void answerLogin(LoginFragment fragment, String reply) throws Exception {
        Object controller = field(fragment, LoginFragment.class, "loginHelper");
        LoginTask task = (LoginTask) field(controller, MLinkLoginController.class, "request");
        assertNotNull("the login request is sent", task);
        Method onPostExecute = LoginTask.class.getDeclaredMethod("onPostExecute", LoginResponse.class);
        onPostExecute.setAccessible(true);
        onPostExecute.invoke(task, new LoginResponseParser(reply).getMap());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutForgetsThePassword() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance2(app);
        settings.setPassword("secret");
        Intent logout = new Intent(app, LoginActivity.class).putExtra("USER_LOG_OUT", "USER_LOG_OUT");
        Robolectric.buildActivity(LoginActivity.class, logout).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", settings.getPassword());
    }

    @Test
    public void loginReplies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance2(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentByTag("101");
        ((EditText) fragment.getView().findViewById(R.id.editText_ID)).setText("ann@example.com");
        ((EditText) fragment.getView().findViewById(R.id.editText_Password)).setText("pw");
        ((ToggleButton) fragment.getView().findViewById(R.id.toggleButton_RememberMe)).setChecked(true);
        fragment.getView().findViewById(R.id.button_Login).performClick();

        // A refused login: the reason is shown, nobody is logged in, the login screen stays.
        answerLogin(fragment, "{\"ret_code\":\"12\",\"ret_msg\":\"wrong password\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarnDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(settings.isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // An accepted login stores the member's account and the remember-me choice.
        answerLogin(fragment, "{\"ret_code\":\"0\",\"account\":\"A123\",\"username\":\"Ann\",\"firstlogin\":\"N\"}");
        assertTrue(settings.isLogin());
        assertFalse(settings.isFirstLogin());
        assertEquals("A123", settings.getPortfolioCode());
        assertTrue(settings.isRememberMe());
    }

    @Test
    public void trialLoginUsesTheDeviceAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance2(app);
        // The trial goes on to the quote login, which binds the quote service: no service answers
        // here, so that login stays pending (as with no quote host set).
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MBkService.class));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentByTag("101");
        fragment.getView().findViewById(R.id.button_Login_Trial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isTrialAccount());
        assertTrue(settings.getPortfolioCode().startsWith("WellaBex_"));
        assertEquals("", settings.getPassword());
        assertFalse("a trial account buys nothing", settings.isSubscribed());
    }
}
