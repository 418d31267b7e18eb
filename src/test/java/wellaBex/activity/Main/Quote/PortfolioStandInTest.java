package wellaBex.activity.Main.Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.wellaBex.R;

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
import wellaBex.activity.Main.MainActivity;

/**
 * The portfolio page (自選1, with the client's default symbols #001 and 6214) on the main screen
 * connected to the quote stand-in: its rows register their symbols, and the quotes computed from
 * the data file, and then the file's next trade, reach the rows' quotes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortfolioStandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QuoteServer server;
    private MBkService service;

    @After
    public void tearDown() throws Exception {
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.reset();
    }

    /**
     * Trade lines follow their symbol line, and the last trade of each sets the expected last
     * price: 17025.25 for #001 and 81.3 for 6214.
     */
    private static List<String> DATA = Arrays.asList("date 20240102", "account ann granted",
            "symbol 16 #001 IDX - 17000 加權指數",
            "trade 090000 17010.5 100000",
            "trade 093000 17025.25 200000",
            "symbol 16 6214 TSE #077 80 精誠",
            "trade 090000 81 12",
            "trade 091500 81.3 3");

    /**
     * Depth-first search: returns the view itself if it is of the given kind, otherwise the first
     * match among its descendants in child order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> kind) {
        if (kind.isInstance(v))
            return kind.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), kind);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Waits for the condition while the page is laid out on a phone-sized frame (its rows register when shown). */
    private static void await(View page, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds, so the assertion at the end fails instead of the test
        // hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Measures with exact specs on every pass, so the page has a size and newly shown rows
            // are laid out and register their symbols.
            page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 720, 1100);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The last price the rows of a symbol show (NaN before the login opened the symbol). */
    private double last(String symbol) {
        // Market byte 16 matches the data file's symbol lines; value 0 is what the test reads as
        // the last price.
        SymbolInfo quote = service.getSymbolInfo((byte) 16, symbol);
        return quote == null ? Double.NaN : quote.getValue(0);
    }

    @Test
    public void portfolioRowsShowTheFilesQuotesAndUpdates() throws Exception {
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, DATA, StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        service = AppHost.bindQuoteService();

        Intent intent = new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 512);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        find(page, ViewPager.class).setCurrentItem(1);

        // the rows hold the quotes the page's queue hands out (requestQueue.getData)
        await(page, () -> last("#001") == 17025.25 && last("6214") == 81.3);
        SymbolInfo stock = service.getSymbolInfo((byte) 16, "6214");
        assertEquals("精誠", stock.getText(47));
        assertEquals(81.4, stock.getValue(14), 1e-9);   // best ask: a tick (0.1) above

        // Index 5 puts the new #001 trade after its 093000 trade and before 6214's symbol line, so
        // the trade belongs to #001. The file is overwritten while the page stays open, and await
        // then waits for the server to deliver 17031.5.
        List<String> lines = new ArrayList<>(DATA);
        lines.add(5, "trade 094000 17031.5 50000");
        Files.write(data, lines, StandardCharsets.UTF_8);
        await(page, () -> last("#001") == 17031.5);
        // A final idle runs tasks the last update queued before tearDown stops the server.
        ShadowLooper.idleMainLooper();
    }
}
