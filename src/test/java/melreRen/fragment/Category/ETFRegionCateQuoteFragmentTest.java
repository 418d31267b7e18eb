/*
 * Runs ETFRegionCateQuoteFragment against a web feed served from an empty temporary folder and
 * checks that a failed region request leaves no progress dialog up. The test fires onConnected on
 * the grid first, so the grid shows its dialog, then on the page, which starts the request. It
 * then polls the main looper until no ProgressDialog is showing, and finally replays a service
 * message to check the dialog stays gone. tearDown closes the feed and ends the quote service so
 * later tests start without them.
 */
package melreRen.fragment.Category;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import melreRen.fragment.symbolCategory.FDC.FDCSymbolCateChildMenuFragment;
import standin.web.WebStandin;

/**
 * ETF區域 asks the feed for its region list; a feed that has no such table answers 404, and the
 * page's wait (the region grid's progress dialog) ends with an empty grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ETFRegionCateQuoteFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created inside the test so tearDown can close it; it stays null if the test fails before
     * creating it.
     */
    private WebStandin web;

    @After
    public void tearDown() throws Exception {
        if (web != null)
            web.close();
        AppHost.endQuoteService();
    }

    @Test
    public void aFailedRegionListEndsThePagesWait() throws Exception {
        web = new WebStandin(folder.getRoot().toPath());   // a feed without the region table
        // its request runs as a device runs it, not queued behind an earlier test's tasks on the shared serial executor
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
        renvaTra.MBkService service = AppHost.bindQuoteService();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ETFRegionCateQuoteFragment page = ETFRegionCateQuoteFragment.newInstance(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getChildFragmentManager().executePendingTransactions();
        // Index 0 takes the first child, which executePendingTransactions above has made sure is
        // added.
        FDCSymbolCateChildMenuFragment grid = (FDCSymbolCateChildMenuFragment) page.getChildFragmentManager().getFragments().get(0);

        // the quote connection comes up: the grid waits for its list, the page asks the feed for it
        grid.onConnected();
        page.onConnected();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // the grid's progress dialog ends
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 seconds, idling the main looper so the request's result, coming from
        // its own thread, can be handled and the dialog dismissed; the sleep gives that thread
        // time to run.
        while (aWaitIsShowing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(aWaitIsShowing());

        // and the service's next connection attempt (its 5001) brings no wait back
        ((renvaTra.ListenerBinder) service.onBind(null)).sendMessage(5001, null);
        ShadowLooper.idleMainLooper();
        assertFalse(aWaitIsShowing());
    }

    /**
     * Scans every dialog shown during the test, not only the latest, so a later dialog cannot hide
     * a ProgressDialog that is still showing.
     */
    private static boolean aWaitIsShowing() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof android.app.ProgressDialog && d.isShowing())
                return true;
        return false;
    }
}
