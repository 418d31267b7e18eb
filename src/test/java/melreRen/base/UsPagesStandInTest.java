/*
 * Checks the US rank request against a local QuoteServer serving this test's own file. start()
 * writes the file, starts the server, applies host and account, and binds MBkService. It registers
 * a listener for onConnected and list packets before logging in through a freshly reset
 * QuoteLoginManager. It waits until the connection is reported and returns the list that later
 * packets fill. The test then sends the rank request on service 21 and polls that list.
 */
package melreRen.base;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/**
 * The US pages' quote requests as the client sends them, against the quote stand-in serving a
 * data file of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsPagesStandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private QuoteServer server;
    private MBkService service;

    /**
     * Two symbols on service 21 and one on 16, which has the largest volume, so a rank that leaked
     * across services would show it.
     */
    static final List<String> DATA = Arrays.asList(
            "date 20240102",
            "account ann granted",
            "symbol 21 AAPL TSE - 170 Apple",
            "trade 093000 171 500",
            "symbol 21 NVDA TSE - 500 NVIDIA",
            "trade 093000 490 900",
            "symbol 16 2330 TSE - 580 台積電",
            "trade 090000 590 5000");

    @After
    public void tearDown() throws Exception {
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.resetSingleton(QuoteLoginManager.class, "instance");
        StandInSettings.reset();
    }

    /** Serves the lines and logs in as the granted account; returns the lists the screens hear. */
    private List<String> start(List<String> lines) throws Exception {
        // The file is overwritten on each call, so only the lines passed in are served.
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, lines, StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        service = AppHost.bindQuoteService();
        List<String> lists = new ArrayList<>();
        List<Boolean> ready = new ArrayList<>();
        ((renvaTra.ListenerBinder) service.onBind(new android.content.Intent())).addListener(
                new broker.BrokerListener() {
                    @Override
                    public void onConnected(boolean success) {
                        ready.add(success);
                    }

                    @Override
                    public void onStatusChange(request.SymbolListPacket packet) {
                        StringBuilder ids = new StringBuilder(packet.market);
                        for (com.midero.aBkManager.dataobj.SymbolObj o : packet.symbols)
                            ids.append(' ').append(o.getSymbolId());
                        lists.add(ids.toString());
                    }
                });
        // Cleared before getInstance so a manager left by an earlier test is not reused.
        StandInSettings.resetSingleton(QuoteLoginManager.class, "instance");
        QuoteLoginManager.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), null);
        // All login callbacks are ignored; readiness is taken from onConnected instead.
        QuoteLoginManager.getInstance().login(new QuoteListener() {
            public void onDisconnected() { }
            public void onLoginError(int code, String message) { }
            public void onMessage(int isConfirm, String msg) { }
            public void onLoginSuccess() { }
        });
        // Returns only once the service reports a connection, so requests sent afterwards reach a
        // logged-in server.
        await(() -> !ready.isEmpty());
        return lists;
    }

    /**
     * 美股排行's tabs ask for "RK_Vol;6" on service 21 (the ";6" sent as board 1): the rank comes
     * back under that key, which the tab matches exactly, ranking the US stocks only.
     */
    @Test
    public void theUsRankIsAnsweredUnderTheKeyAsked() throws Exception {
        List<String> lists = start(DATA);
        // By volume, 900 for NVDA over 500 for AAPL gives "NVDA AAPL"; 2330, at 5000 on service
        // 16, must not appear.
        service.getSymbolListPage((byte) 21, "RK_Vol;6", 30);
        await(() -> !lists.isEmpty());
        assertTrue(lists.toString(), lists.contains("RK_Vol;6 NVDA AAPL"));
    }

    /**
     * Polls for up to 10 s, idling the main looper between 20 ms sleeps, and ends with an
     * assertion so a timeout fails the test.
     */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
