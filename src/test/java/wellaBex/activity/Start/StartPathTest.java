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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.device.DeviceInfo;
import app.update.UpdateInfo;
import billing.BillingManager;
import melreRen.base.QuoteLoginManager;
import receiver.DataReceiver.VersionResultListener;
import renvaTra.MBkService;
import standin.web.WebStandin;
import wellaBex.activity.Login.LoginActivity;
import wellaBex.activity.Login.LoginFragment;
import wellaBex.activity.WebView.WebViewWithOutMBKActivity;
import wellaBex.ui.dialog.WarnDialog;
import wellaBex.ui.dialog.WarnNewDialog;

/**
 * The start path from the launcher: StartActivity's checks and version-check outcomes, the hand-on
 * to LoginActivity and its login screen, and the purchase checks that stay unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Requests (version check, login, cloud sync) are queued here; a test runs them against the web stand-in. */
    private final List<Runnable> heldRequests = Collections.synchronizedList(new ArrayList<Runnable>());

    @Before
    public void setUp() throws Exception {
        // The settings singleton outlives a test in Robolectric's sandbox: start each test from this
        // test's application and its empty preferences.
        Field settings = AppSettings.class.getDeclaredField("settings");
        // The field is static, so set(null, null) clears it; the next getInstance2 call then works
        // from this test's application.
        settings.setAccessible(true);
        settings.set(null, null);

        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so code that checks these permissions finds them held instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every AsyncTask now lands in heldRequests and runs only when pump drains it.
        // launchUntilVersionCheck never drains it, which is why answerVersionCheck calls the
        // callback directly.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                heldRequests.add(command);
            }
        });
    }

    @After
    public void tearDown() {
        // The test purchases are static on the billing client; clearing them keeps a purchase
        // given in one test out of the next.
        BillingClient.setPurchasesForTesting(null);
    }

    /**
     * Reads a private field by reflection; a renamed field makes this throw NoSuchFieldException
     * and fail the test.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Launches StartActivity and waits until its start checks have sent the version request. */
    private StartActivity launchUntilVersionCheck() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        // At most 100 rounds of 50 ms, about five seconds. The looper is idled each round so the
        // network report posted from another thread gets delivered.
        for (int i = 0; i < 100 && field(activity, StartActivity.class, "versionRequest") == null; i++) {
            Thread.sleep(50);       // NetworkChecker reports from its own thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the version check is requested", field(activity, StartActivity.class, "versionRequest"));
        return activity;
    }

    /**
     * Answers the version check as if the request had returned, bypassing the held request.
     * idleFor then advances the paused looper's clock three seconds, running anything posted with
     * a delay up to then.
     */
    private static void answerVersionCheck(StartActivity activity, int type, UpdateInfo info) throws Exception {
        ((VersionResultListener) field(activity, StartActivity.class, "versionCallback")).onResult(type, info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the ad wait, if any
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the next one or
     * null.
     */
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

        // Built from the same intent StartActivity sent, so LoginActivity gets its extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tag "101" is the one LoginActivity gives its login fragment here.
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("101") instanceof LoginFragment);
    }

    /** Runs the held requests and the main looper until done holds (or about twenty seconds pass). */
    private void pump(BooleanSupplier done) throws Exception {
        // At most 800 rounds with a 25 ms sleep. remove(0) drains the queue in FIFO order and also
        // runs requests queued while earlier ones run, all within the same round. The sleep is
        // skipped once done holds.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            while (!heldRequests.isEmpty()) heldRequests.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) Thread.sleep(25);
        }
    }

    /** The start's version check against the web stand-in: its app-info file gives the outcome shown. */
    private WarnNewDialog versionCheckShows(WebStandin web, String appInfo) throws Exception {
        // Each case's lines come after the base lines. The last case's min_version=1.0 follows the
        // base 99.0, and for it the test expects no dialog.
        web.write("appinfo.txt", "title=WellaBex\nnotes=news of the day\nmin_version=99.0\n" + appInfo);
        // versionCheckShows runs several times in one test; resetting makes getLatestDialog null
        // until this launch shows a dialog.
        ShadowDialog.reset();
        StartActivity activity = launchUntilVersionCheck();
        // peekNextStartedActivity leaves the intent queued, so nextStarted below can still read
        // it.
        pump(() -> ShadowDialog.getLatestDialog() != null || shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the ad wait, if any
        // With no dialog the start must have gone on to the login screen.
        if (ShadowDialog.getLatestDialog() == null) {
            assertEquals(LoginActivity.class.getName(), nextStarted(activity));
            return null;
        }
        assertNull("a dialog holds the start", nextStarted(activity));
        // A dialog of another type fails here with a ClassCastException.
        return (WarnNewDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(WarnNewDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void versionCheckOutcomes() throws Exception {
        try (WebStandin web = new WebStandin(tmp.getRoot().toPath())) {
            WarnNewDialog forced = versionCheckShows(web, "force=Y\nupdate=Y\n");
            assertEquals("news of the day", text(forced, R.id.textView_Content));
            assertEquals(View.GONE, forced.findViewById(R.id.button_No).getVisibility());   // no way around it

            WarnNewDialog optional = versionCheckShows(web, "update=Y\n");
            assertEquals(View.VISIBLE, optional.findViewById(R.id.button_No).getVisibility());

            WarnNewDialog bulletin = versionCheckShows(web, "bulletin=Y\n");
            // The bulletin case swaps in its own title while showing the same notes as content.
            assertEquals("公告", text(bulletin, R.id.textView_Title));
            assertEquals("news of the day", text(bulletin, R.id.textView_Content));

            assertNull(versionCheckShows(web, "min_version=1.0\nupdate=Y\nforce=Y\n"));   // nothing to show
        }
    }

    @Test
    public void purchaseChecksAnswerUnpaid() throws Exception {
        StartActivity activity = launchUntilVersionCheck();     // its BillingManager has queried
        AppSettings settings = AppSettings.getInstance2(activity);
        // Nothing was bought, so every purchase check on the stored settings answers no.
        assertFalse(settings.isPurchased("無廣告內購"));
        assertFalse(settings.isSubscribed());
        assertFalse(BillingManager.hasPurchase(settings.getPurchases(), "no_ads_monthly_renewable"));

        // A second manager with a listener that overrides nothing, querying on the same settings.
        BillingManager manager = new BillingManager(activity, false, new BillingManager.BillingListener() {
        });
        shadowOf(Looper.getMainLooper()).idle();
        manager.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        // With no test purchases set, the query stores an empty list.
        assertTrue(settings.getPurchases().isEmpty());

        // Only a purchase the test itself gives the billing client is stored.
        BillingClient.setPurchasesForTesting(Collections.singletonList(new Purchase(
                "{\"productId\":\"no_ads_monthly_renewable\",\"purchaseState\":0}", "")));
        // The query after setPurchasesForTesting stores that one purchase, so hasPurchase finds
        // its product id.
        manager.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingManager.hasPurchase(settings.getPurchases(), "no_ads_monthly_renewable"));
    }

    @Test
    public void logoutForgetsThePassword() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance2(app);
        // A password set first, so clearing it on logout can be seen.
        settings.setPassword("secret");
        Intent logout = new Intent(app, LoginActivity.class).putExtra("USER_LOG_OUT", "USER_LOG_OUT");
        Robolectric.buildActivity(LoginActivity.class, logout).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening LoginActivity with the logout extra must blank the stored password.
        assertEquals("", settings.getPassword());
    }

    @Test
    public void forgottenPasswordPageShowsItsTitle() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentByTag("101");
        // The forgotten-password button starts WebViewWithOutMBKActivity; building that activity
        // from the same intent checks the title it is given.
        fragment.getView().findViewById(R.id.btn_forget_pw).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewWithOutMBKActivity.class.getName(), next.getComponent().getClassName());
        WebViewWithOutMBKActivity page = Robolectric.buildActivity(WebViewWithOutMBKActivity.class, next).setup().get();
        assertEquals("忘記密碼", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /**
     * BooleanSupplier cannot throw checked exceptions, so reflection failures become an
     * AssertionError. This lets the check serve as a pump condition.
     */
    private static boolean quoteLoginStarted() {
        try {
            return (Boolean) field(QuoteLoginManager.getInstance(), QuoteLoginManager.class, "loggingIn");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the login screen, logs in with the member password and follows the login until the quote login starts. */
    private LoginActivity memberLogin(String password, BooleanSupplier until) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking Remember Me before logging in is what makes isRememberMe true after a good
        // login.
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentByTag("101");
        ((EditText) fragment.getView().findViewById(R.id.editText_ID)).setText("ann@example.com");
        ((EditText) fragment.getView().findViewById(R.id.editText_Password)).setText(password);
        ((ToggleButton) fragment.getView().findViewById(R.id.toggleButton_RememberMe)).setChecked(true);
        fragment.getView().findViewById(R.id.button_Login).performClick();
        pump(until);
        return login;
    }

    @Test
    public void memberLoginAndItsPortfolio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance2(app);
        // The quote login that follows binds the quote service: none answers here, so it stays pending.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MBkService.class));
        // loggingIn is cleared so that only this test's login can set it.
        QuoteLoginManager.getInstance().resetLogin();
        PortfolioSymbolGroup portfolio = (PortfolioSymbolGroup) settings.getSymbolGroupFile();
        // One local symbol in custom group 0; a first login uploads it, and the later check
        // expects it back.
        portfolio.saveCustomSymbols(0, new ArrayList<>(Collections.singletonList(new SymbolObj("2330", "台積電", (byte) 16))));
        portfolio.clearPortfolioData();
        try (WebStandin web = new WebStandin(tmp.getRoot().toPath())) {
            web.addAccount("ann@example.com", "M100001", DeviceInfo.md5("examplecorp" + "pw-right" + "examplecorp"), "Ann");

            // A wrong password: the refusal is shown, nobody is logged in, the login screen stays.
            LoginActivity login = memberLogin("pw-wrong", () -> ShadowDialog.getLatestDialog() instanceof WarnDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(settings.isLogin());
            assertFalse(quoteLoginStarted());
            assertNull(shadowOf(login).getNextStartedActivity());

            // The right password: the member's account is stored, the local portfolio goes to the cloud
            // (a first login) and the login goes on to the quote login and the main screen.
            memberLogin("pw-right", StartPathTest::quoteLoginStarted);
            assertTrue(quoteLoginStarted());
            assertTrue(settings.isLogin());
            assertEquals("M100001", settings.getPortfolioCode());
            assertTrue(settings.isRememberMe());

            // A later login downloads the portfolio uploaded: a local change never marked is replaced.
            portfolio.saveCustomSymbols(0, new ArrayList<>(Collections.singletonList(new SymbolObj("2317", "鴻海", (byte) 16))));
            // Cleared again so the second login's start of the quote login is seen anew.
            QuoteLoginManager.getInstance().resetLogin();
            memberLogin("pw-right", StartPathTest::quoteLoginStarted);
            assertFalse(settings.isFirstLogin());
            // The second login is not a first one, so the uploaded 2330 replaces the unmarked
            // local 2317.
            assertEquals("2330", portfolio.getCustomGroup(0).uiGetSymbolGroupItems().get(0).uiGetSymbolID());
        }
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
        // The code prefix shows the trial builds its own device-based code rather than a member's.
        assertTrue(settings.getPortfolioCode().startsWith("WellaBex_"));
        assertEquals("", settings.getPassword());
        assertFalse("a trial account buys nothing", settings.isSubscribed());
    }
}
