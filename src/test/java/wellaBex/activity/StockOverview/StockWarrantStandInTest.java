/*
 * Writes a quote data file, serves it through StandInSettings, logs in to quotes and waits for
 * SymbolManager to be ready, then opens the overview for warrant 030001. The test then repeatedly
 * lays out the window and collects the shown texts until the in-the-money figure appears or
 * fifteen seconds pass. Finally it asserts that the terms tab shows the underlying, strike, ratio,
 * days and moneyness. The server and the service are kept in fields so that tearDown can release
 * them even when the test fails.
 */
package wellaBex.activity.StockOverview;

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

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/**
 * A warrant's overview against the quote stand-in opens at its 權證資訊 tab (StockWarrantFragment),
 * which asks for the warrant's underlying (the list 10_R1_ID) and reads the warrant's terms from its
 * quote: the underlying's name and code, the strike, the exercise ratio, the days to expiry and how far
 * the underlying's price is in the money.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StockWarrantStandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QuoteServer server;
    private MBkService service;

    @After
    public void tearDown() throws Exception {
        // Clears the QuoteLoginManager singleton so a later test in the same process starts
        // without this test's login.
        StandInSettings.resetSingleton(melreRen.base.QuoteLoginManager.class, "instance");
        // Either one stays null when the test failed before creating it, hence the checks.
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.reset();
    }

    /**
     * Collects the text of every shown TextView in depth-first order. A view that is not shown
     * cuts off its whole subtree, so texts on hidden tabs or gone views never count.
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

    @Test
    public void showsTheWarrantsTermsAndItsUnderlying() throws Exception {
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        // The underlying 2330 trades at 605. The warrant line names 2330 as the underlying with
        // issuer 9200. The terms give strike 550, ratio 0.125 and an expiry thirty days after the
        // date line.
        Files.write(data, Arrays.asList("date 20240102", "account ann granted", "category 10_S0_34 34",
                "issuer 9200 凱基",
                "symbol 16 2330 TSE - 580 台積電",
                "trade 090000 605 12",
                "symbol 16 030001 WRT 10_S0_34 2 台積電凱基購01",
                "warrant 2330 1 9200",
                "trade 090000 2.5 30",
                "terms 030001 550 0.125 20240201"), StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        // Today's date matches the file's date line, so the days to expiry count from it and the
        // expected 30 holds.
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        service = AppHost.bindQuoteService();
        StandInSettings.quoteLogin(context);
        // Polls for up to ten seconds, idling the main looper so posted replies are handled, and
        // opens the overview only once the symbols are parsed.
        long end = System.currentTimeMillis() + 10000;
        while (!app.config.parser.SymbolManager.getInstance().isReady() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        Intent intent = new Intent(context, StockOverviewActivity.class)
                .putExtra("啟始進入點", 8)   // a symbol opened from elsewhere (the browse history)
                .putExtra("當前商品ServiceID", (byte) 16)
                .putExtra("當前商品SymbolID", "030001");
        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        end = System.currentTimeMillis() + 15000;
        // The tab's data arrives asynchronously, so layout and text capture repeat each round. If
        // the loop times out, the assertion message reports the last texts read.
        do {
            ShadowLooper.idleMainLooper();
            // Lays the window out at a fixed 720 by 1280 each round, so views added since the last
            // round are laid out before their texts are read.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            texts.clear();
            texts(root, texts);
            Thread.sleep(50);
        } while (!texts.contains("價內 10.0%") && System.currentTimeMillis() < end);
        // 605 against the strike 550: 10 % in the money; 30 days from 2024-01-02 to 2024-02-01
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("權證資訊", "台積電(2330)", "550.00", "0.125", "30", "價內 10.0%")));
    }
}
