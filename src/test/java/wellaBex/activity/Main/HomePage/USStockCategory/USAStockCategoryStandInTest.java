/*
 * Serves a small quote data file from a temporary folder, points StandInSettings at it, binds the
 * quote service, then opens MainActivity straight on drawer 1027 and polls the page until its
 * shown grid lists the category cells in the expected order. cells lays the page out on a fixed
 * frame, grid finds the visible GridView, and names collects the cell titles inside it. tearDown
 * releases the server and the service and resets the settings so the next test starts from
 * defaults.
 */
package wellaBex.activity.Main.HomePage.USStockCategory;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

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

import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;
import wellaBex.activity.Main.MainActivity;

/**
 * 美股分類 (drawer 1027) on the main screen connected to the quote stand-in: the page asks service 17
 * for the list 15_S0, quotes each category's index and lays out a cell per category, the strongest
 * first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class USAStockCategoryStandInTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so quote.txt never
     * outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QuoteServer server;
    private MBkService service;

    @After
    public void tearDown() throws Exception {
        // Either field stays null if the test failed before assigning it, hence the checks.
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.reset();
    }

    /**
     * Each symbol line is followed by its trade line. The two #C001 symbols give the Chips total
     * in the test's comment: 500 + 100 = 600 before and 490 + 100 = 590 after. The single #C002
     * symbol gives Cars 200 -> 210.
     */
    private static final List<String> DATA = Arrays.asList("date 20240102", "account ann granted",
            "uscategory 1 Chips", "uscategory 2 Cars",
            "symbol 21 NVDA TSE #C001 500 NVIDIA", "trade 093000 490 900",
            "symbol 21 AMD TSE #C001 100 AMD", "trade 093000 100 100",
            "symbol 21 TSLA TSE #C002 200 Tesla", "trade 093000 210 300");

    /**
     * Walks depth-first in child order, so the list follows the grid's cell order. A GridView only
     * holds the cells it has laid out, so only those are counted.
     */
    private static void names(View v, List<String> out) {
        if (v instanceof TextView && v.getId() == R.id.tvName)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                names(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * isShown is true only if the view and all its ancestors are visible and attached, so a hidden
     * grid is skipped. A hidden GridView is still a ViewGroup, so the search goes on into its
     * children.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView && v.isShown())
            return (GridView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView found = grid(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The names of the shown grid's cells, the page laid out on a phone-sized frame. */
    private static List<String> cells(View page) {
        // Without measure and layout the GridView creates no children. At xhdpi, 720 px is the
        // 360dp width of the @Config qualifier.
        page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 720, 1100);
        List<String> out = new ArrayList<>();
        GridView grid = grid(page);
        if (grid != null)
            names(grid, out);
        return out;
    }

    @Test
    public void theCategoriesShowStrongestFirst() throws Exception {
        // The file has to exist before serve reads it.
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, DATA, StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        service = AppHost.bindQuoteService();

        Intent intent = new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 1027);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the fragment transaction posted during setup so the frame holds the page.
        ShadowLooper.idleMainLooper();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();

        // Cars (Tesla +5%) before Chips (600 -> 590: -1.67%), once both indices' quotes came
        long end = System.currentTimeMillis() + 15000;
        // Each pass lays the page out again, runs posted main-thread work, then sleeps so answers
        // from other threads can arrive. On timeout the assert below reports the last order seen.
        while (!cells(page).equals(Arrays.asList("Cars", "Chips")) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("Cars", "Chips"), cells(page));
    }
}
