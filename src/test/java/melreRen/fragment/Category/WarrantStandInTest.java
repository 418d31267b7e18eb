/*
 * Logs in to a quote server started from a written file of two warrants on one stock, then checks
 * the broker page's issuer menu and the warrant volume rank. login writes the file, starts the
 * server, sets the day, binds the service, runs the quote login and waits until SymbolManager
 * reports ready; each test calls it first. await and texts poll the window's visible TextViews
 * until a condition holds, while the rank test polls getSymbolListPacket until a reply is kept.
 * tearDown clears the QuoteLoginManager singleton, stops the server, destroys the service and
 * resets settings so each test logs in afresh.
 */
package melreRen.fragment.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import request.SymbolListPacket;
import standin.quote.QuoteServer;
import wellaBex.activity.Main.MainActivity;

/**
 * The warrant pages against the quote stand-in serving a file with warrants: 券商專區 shows the
 * issuers, the reply to 10_W5 being a menu of lists (mode 0), and a warrant rank of board 4 (";4")
 * orders the file's warrants only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarrantStandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QuoteServer server;
    private MBkService service;

    @After
    public void tearDown() throws Exception {
        StandInSettings.resetSingleton(melreRen.base.QuoteLoginManager.class, "instance");
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.reset();
    }

    /** The login screen's quote login against a file with two issuers' warrants on one stock. */
    private Context login() throws Exception {
        // Two issuer records, two categories, one stock and two warrants; each warrant line names
        // the underlying stock and an issuer id, and both warrants carry category 10_S0_34.
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, Arrays.asList("date 20240102", "account ann granted",
                "issuer 9200 凱基", "issuer 9800 元大", "category #024 24", "category 10_S0_34 34",
                "symbol 16 2330 TSE #024 580 台積電", "trade 090000 590 5000",
                "symbol 16 030001 WRT 10_S0_34 2 台積電凱基購01", "warrant 2330 1 9200", "trade 090000 2.1 300",
                "symbol 16 030002 WRT 10_S0_34 1.5 台積電元大購01", "warrant 2330 1 9800", "trade 090100 1.6 700"),
                StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        // setTodaysDate gets the same value as the file's date line, before the service is bound.
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        service = AppHost.bindQuoteService();
        StandInSettings.quoteLogin(context);
        // Waits up to 10 seconds; if SymbolManager never becomes ready the method still returns,
        // and the tests then fail at their own checks.
        long end = System.currentTimeMillis() + 10000;
        while (!app.config.parser.SymbolManager.getInstance().isReady() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return context;
    }

    @Test
    public void theBrokerPageShowsTheIssuerMenu() throws Exception {
        Context context = login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 1282)).setup().get();   // 權證ETF → 券商專區
        // Polling stops once the second issuer's name is among the texts, and the first name is
        // checked on that same snapshot; the message shows every text collected.
        List<String> texts = await(main.getWindow().getDecorView(), t -> t.contains("元大"));
        assertTrue(texts.toString(), texts.contains("凱基") && texts.contains("元大"));
    }

    @Test
    public void theWarrantBoardRanksTheFilesWarrants() throws Exception {
        login();
        // The first call may return null while the reply is still on its way; later calls with the
        // same type and key find the reply the service kept.
        SymbolListPacket rank = service.getSymbolListPacket((byte) 16, "RK_Vol;4");   // 權證成交量排行, as the rank page asks it
        long end = System.currentTimeMillis() + 10000;
        while (rank == null && System.currentTimeMillis() < end) {   // the page's next look finds the reply kept
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            rank = service.getSymbolListPacket((byte) 16, "RK_Vol;4");
        }
        // Ranked by volume, 030002 with 700 leads 030001 with 300, and the stock's 5000 is left
        // out because board 4 holds warrants only.
        assertEquals(2, rank.symbols.size());   // the warrants, not their stock
        assertEquals("030002", rank.symbols.get(0).getSymbolId());
        assertEquals("030001", rank.symbols.get(1).getSymbolId());
    }

    /**
     * Each pass idles the main looper for 20 ms of scheduled work and collects the texts afresh,
     * so the result is the last snapshot even if the condition never held within 15 seconds.
     */
    private static List<String> await(View root, Predicate<List<String>> shown) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        List<String> texts = new ArrayList<>();
        do {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            texts.clear();
            texts(root, texts);
            Thread.sleep(20);
        } while (!shown.test(texts) && System.currentTimeMillis() < end);
        return texts;
    }

    /**
     * Walks the tree depth first, skipping a view that is not shown together with its whole
     * subtree, and adds each TextView's text in layout order.
     */
    private static void texts(View v, List<String> into) {
        if (!v.isShown())
            return;
        if (v instanceof android.widget.TextView)
            into.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                texts(((android.view.ViewGroup) v).getChildAt(i), into);
    }
}
