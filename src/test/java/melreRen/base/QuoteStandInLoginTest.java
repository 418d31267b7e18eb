package melreRen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import renvaTra.BrokerConfig;
import renvaTra.InProcessService;
import renvaTra.MBkService;
import standin.quote.QuoteServer;

/**
 * The quote login as the login screen runs it (QuoteLoginManager binding the quote service, which
 * connects to the host of KEY_QuoteHost) against the quote stand-in serving a data file of its
 * own: a granted account logs in, an account the file does not name is refused with the client's
 * text for its plan code, and with no server at all the login screen hears the service give up.
 *
 * The client's PS port is fixed (2343), so the stand-in listens on 127.0.0.2 to stay clear of one
 * a run may have on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteStandInLoginTest {

    static final String HOST = "127.0.0.2";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private QuoteServer server;
    private MBkService service;
    private final List<String> heard = new ArrayList<>();

    private final QuoteListener listener = new QuoteListener() {
        public void onDisconnected() { heard.add("disconnected"); }
        public void onLoginError(int code, String message) { heard.add("error " + code + " " + message); }
        public void onMessage(int isConfirm, String msg) { }
        public void onLoginSuccess() { heard.add("success"); }
    };

    static void resetSingleton(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Points the app at HOST for userId, as a run's settings do. */
    static void settings(String host, String userId) throws Exception {
        resetSingleton(BrokerConfig.class, "instance");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MBkServiceSettings", 0).edit().putString("KEY_QuoteHost", host).commit();
        BrokerConfig.getInstance(app).setUserId(userId);
    }

    static QuoteServer serve(Path dir) throws Exception {
        Path data = dir.resolve("quote.txt");
        Files.write(data, Arrays.asList(
                "date 20240102",
                "account ann granted",
                "symbol 16 1101 TSE #011 40 台泥",
                "trade 090000 40.5 12",
                "trade 091500 40.7 3"), StandardCharsets.UTF_8);
        return new QuoteServer(data, HOST, 2343).start();
    }

    @Before
    public void setUp() throws Exception {
        resetSingleton(QuoteLoginManager.class, "instance");
        app.market.LoginInfoHolder.getInstance().setLoginInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        resetSingleton(QuoteLoginManager.class, "instance");
        resetSingleton(BrokerConfig.class, "instance");
    }

    private void login(String userId, String host) throws Exception {
        settings(host, userId);
        service = InProcessService.register();
        QuoteLoginManager manager = QuoteLoginManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), null);
        manager.login(listener);
        long end = System.currentTimeMillis() + 20000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void aGrantedAccountLogsIn() throws Exception {
        server = serve(folder.getRoot().toPath());
        login("ann", HOST);
        assertEquals(Arrays.asList("success"), heard);
        assertTrue(QuoteLoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void anAccountTheFileDoesNotNameIsRefused() throws Exception {
        server = serve(folder.getRoot().toPath());
        login("bob", HOST);
        assertEquals(Arrays.asList("error 2 帳號無效"), heard);
    }

    @Test
    public void theLoginScreenHearsTheServiceGiveUp() throws Exception {
        login("ann", "");
        assertEquals(Arrays.asList("disconnected"), heard);
    }
}
