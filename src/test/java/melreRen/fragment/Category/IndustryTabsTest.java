/*
 * Starts a quote server from a written data file, opens the main screen against it and waits for
 * the industry category page to show its tabs. The file lists two stocks and three industry nodes,
 * where C21 names C2 as its parent, so only C1 and C2 are top level. The test polls the ViewPager
 * adapter's titles until two appear or 20 seconds pass, then checks that SymbolManager files C21
 * under C2. tearDown stops the server, destroys the service and resets StandInSettings so the next
 * test starts unconfigured.
 */
package melreRen.fragment.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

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
 * 產業分類 (SystexCategoryFragment, root F307_400IndustryCate) on the main screen connected to the
 * quote stand-in: the industry tree the login's symbol fetch brings (section 98 of service 105,
 * read by ConfigParser.parseNodeTree) gives the page a tab per top-level industry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IndustryTabsTest {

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

    @Test
    public void theIndustryTreeGivesThePageItsTabs() throws Exception {
        // the client's symbol-file cache (a folder "null..." while its base folder is unset) may hold an earlier run's tree
        Files.deleteIfExists(java.nio.file.Paths.get("nullSymbolFile", "Industry.data"));
        // One record per line: two stocks with a trade each, three industry nodes whose second
        // field is the parent or "-", and the member list of each leaf industry.
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, Arrays.asList("date 20240102", "account ann granted",
                "symbol 16 1101 TSE - 40 台泥", "trade 090000 40.5 12",
                "symbol 16 2603 TSE - 150 長榮", "trade 090200 148 9",
                "industry C1 - 水泥", "industry C2 - 航運", "industry C21 C2 貨櫃",
                "list C1 1101", "list C21 2603"), StandardCharsets.UTF_8);
        // The server is started and its host applied before the service is bound and the activity
        // built, so the login and symbol fetch reach this file's data.
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        service = AppHost.bindQuoteService();
        // The extra opens MainActivity directly on a page; the pager looked up below belongs to
        // that page.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 516)).setup().get();

        List<String> tabs = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        // The pager and its adapter may not exist until the tree arrives, so each pass looks them
        // up again and rebuilds the title list from scratch; after 20 seconds the loop ends and
        // the assertion reports whatever titles it found.
        while (tabs.size() < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ViewPager pager = activity.findViewById(R.id.symbol_cate_view_pager);
            tabs.clear();
            if (pager != null && pager.getAdapter() != null)
                for (int i = 0; i < pager.getAdapter().getCount(); i++)
                    tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        assertEquals("[水泥, 航運]", tabs.toString());
        // buildNodeTree returns the node for C2 with its children as symbols; C21 is the only
        // industry whose parent field is C2, so it comes first.
        assertTrue(app.config.parser.SymbolManager.getInstance().buildNodeTree("C2").symbols.get(0)
                .getSymbolId().equals("C21"));
    }
}
