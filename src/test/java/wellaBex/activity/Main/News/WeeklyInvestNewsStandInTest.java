package wellaBex.activity.Main.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.midero.wellaBex.R;

import httpRequester.FDC.item.FDCDailyNewsItem;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;
import wellaBex.activity.Main.MainActivity;

/**
 * 週刊 (drawer 5380: its 國際焦點 tab, level 4) on the main screen connected to the quote stand-in:
 * the tab asks service 54's headline table for its level, then the headlines, and lists the stories
 * whose topics hold its number, each once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeeklyInvestNewsStandInTest {

    /**
     * Holds the data file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by the test that serves data and null otherwise, which is why tearDown checks it.
     */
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
     * Holds two headlines of service 54: the first has topics 1 only, the second topics 4 and 1
     * with two story lines. The service 46 headline has no topics line. Only the second headline
     * should reach the level-4 tab, and its expected abstract is its first story line.
     */
    private static final List<String> DATA = Arrays.asList("date 20240102", "account ann granted",
            "symbol 16 6214 TSE - 80 精誠", "trade 090000 81 12",
            "headline 54 20240101 080000 Rates stay on hold", "topics 1", "story The bank kept rates.",
            "headline 54 20240102 070000 US inflation cools", "topics 4 1", "story Prices rose less.",
            "story The dollar fell.",
            "headline 46 20240102 093000 Dow opens higher", "story Stocks rose.");

    /** The titles the tab of that level lists. */
    private static List<String> titles(Fragment weekly, int level) {
        List<String> out = new ArrayList<>();
        // Walks every child fragment, since tabs of other levels are children too. A tab whose
        // view is not created yet is skipped, so an unbuilt tab yields an empty list.
        for (Fragment f : weekly.getChildFragmentManager().getFragments())
            if (f instanceof WeeklyInvestNewsListFragment && f.getView() != null
                    && f.getArguments().getInt("DisplayType") == level) {
                ListView list = f.getView().findViewById(R.id.lvHeadline);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    FDCDailyNewsItem item = (FDCDailyNewsItem) list.getAdapter().getItem(i);
                    // Null adapter items are left out of the result.
                    if (item != null)
                        out.add(item.strHeadLine + " / " + item.strAbstract);
                }
            }
        return out;
    }

    @Test
    public void aWeeklyStoryReachesItsTab() throws Exception {
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, DATA, StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        service = AppHost.bindQuoteService();

        Intent intent = new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 5380);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment weekly = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(String.valueOf(weekly), weekly instanceof WeeklyInvestNewsFragment);

        // The server answers on other threads, so the loop keeps idling the main looper until the
        // tab lists something or 15 seconds pass. The loop does not fail on timeout; the assertion
        // below does.
        long end = System.currentTimeMillis() + 15000;
        while (titles(weekly, 4).isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A further half second and idle let late replies arrive, so a story listed twice would
        // show up before the exact-list assertion.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("US inflation cools / Prices rose less."), titles(weekly, 4));
        // the table (85) and the headlines (87) were answered with the replies the retry queue waits for
        for (String key : request.RetryQueue.getInstance().entries.keySet())
            assertTrue(key, !key.startsWith("85") && !key.startsWith("87"));
    }

    /** A recreated main screen (a rotation) rebuilds 週刊 and its tabs. */
    @Test
    public void weeklySurvivesRecreation() {
        Context context = RuntimeEnvironment.getApplication();
        service = AppHost.bindQuoteService();
        Intent intent = new Intent(context, MainActivity.class).putExtra("BUNDLE_Direct", 5380);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // recreate tears down and rebuilds the activity with its saved state, as a configuration
        // change would. The fragment is then read from the new instance that get returns.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Fragment weekly = controller.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(String.valueOf(weekly), weekly instanceof WeeklyInvestNewsFragment);
    }
}
