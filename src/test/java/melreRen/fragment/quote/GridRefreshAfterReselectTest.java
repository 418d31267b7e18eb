package melreRen.fragment.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.quote2.StockItem;

/**
 * A portfolio grid page left and shown again (the portfolio's tabs, a screen opened over them):
 * its refresh loop goes on at its pace, one refresh each half second, so the screen's queue stays
 * free for the quotes a later screen waits for. Before, the ending loop's late interrupt reached
 * the new loop, which then refreshed without pause and flooded the queue: a stock overview opened
 * from the search after the holdings tab was tapped again ran out of its wait before its quote was
 * handled (無法取得[2330]報價資料).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GridRefreshAfterReselectTest {

    /** The grid's refresh loops now running. */
    private static List<Thread> loops(Class<?> grid) {
        List<Thread> found = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement e : t.getValue())
                if (e.getClassName().equals(grid.getName()) && e.getMethodName().equals("run")) {
                    found.add(t.getKey());
                    break;
                }
        return found;
    }

    @Test
    public void theGridRefreshesAtItsPaceAfterItIsShownAgain() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.IWOWGrid,
                new StockItem((byte) 16, "2330", "台積電"));
        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        iWOWStockGridQuoteFragment grid = (iWOWStockGridQuoteFragment)
                page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();
        grid.onDataReady();
        Thread.sleep(200);
        List<Thread> earlier = loops(iWOWStockGridQuoteFragment.class);   // the shown page's loop, waiting for its next refresh

        // The page is left (its loop is interrupted) and shown again (a new loop); the earlier loop
        // takes its interrupt once the new one runs.
        grid.onDataReady();
        for (Thread t : earlier) t.interrupt();
        Thread.sleep(200);
        int seen = 0;
        for (int i = 0; i < 20; i++) {
            for (Thread t : loops(iWOWStockGridQuoteFragment.class)) if (t.getState() != Thread.State.TIMED_WAITING) seen++;
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        grid.onQuoteDisconnected();
        assertTrue("refresh loops seen running instead of waiting, in 20 looks: " + seen, seen <= 3);
    }

    /** The same for the old single-column grid (舊版單欄). */
    @Test
    public void theOldGridRefreshesAtItsPaceAfterItIsShownAgain() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.Grid,
                new StockItem((byte) 16, "2330", "台積電"));
        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        StockGridQuoteFragment grid = (StockGridQuoteFragment)
                page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();
        grid.onDataReady();
        Thread.sleep(200);
        List<Thread> earlier = loops(StockGridQuoteFragment.class);
        grid.onDataReady();
        for (Thread t : earlier) t.interrupt();
        Thread.sleep(200);
        int seen = 0;
        for (int i = 0; i < 20; i++) {
            for (Thread t : loops(StockGridQuoteFragment.class)) if (t.getState() != Thread.State.TIMED_WAITING) seen++;
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        grid.onQuoteDisconnected();
        assertTrue("refresh loops seen running instead of waiting, in 20 looks: " + seen, seen <= 3);
    }

    /** The last-price list, whose data comes ready again (the quote link back up): one loop goes on, not two. */
    @Test
    public void theLastPriceListKeepsOneLoopWhenItsDataComesReadyAgain() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.LastPrice,
                new StockItem((byte) 16, "2330", "台積電"));
        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        LastPriceQuoteFragment list = (LastPriceQuoteFragment)
                page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();
        java.lang.reflect.Field loop = LastPriceQuoteFragment.class.getDeclaredField("updateLoop");
        loop.setAccessible(true);
        Class<?> updateLoop = loop.get(list).getClass();
        list.onDataReady();
        list.onDataReady();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        int running = loops(updateLoop).size();
        list.onQuoteDisconnected();
        assertEquals("refresh loops running", 1, running);
    }

    /** The quote link up again (a reconnect's login): the quote service tells its listeners, the grid too, that their data is ready. */
    private static void dataReadyAgain(melreRen.base.MBkFragment grid) throws Exception {
        java.lang.reflect.Field manager = melreRen.base.MBkFragment.class.getDeclaredField("dataManager");
        manager.setAccessible(true);
        request.Packet ready = new request.Packet(57);
        ready.hasPayload = true;
        ((renvaTra.ListenerBinder) ((renvaTra.MBkService) manager.get(grid)).onBind(null)).queueMessage(ready);
        ShadowLooper.idleMainLooper();
    }

    /** The portfolio grid, whose data comes ready again with no drop told between: one loop goes on, not two. */
    @Test
    public void theGridKeepsOneLoopWhenItsDataComesReadyAgain() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.IWOWGrid,
                new StockItem((byte) 16, "2330", "台積電"));
        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        iWOWStockGridQuoteFragment grid = (iWOWStockGridQuoteFragment)
                page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();
        dataReadyAgain(grid);
        dataReadyAgain(grid);
        Thread.sleep(300);
        int running = loops(iWOWStockGridQuoteFragment.class).size();
        grid.onQuoteDisconnected();
        assertEquals("refresh loops running", 1, running);
    }

    /** The same for the box grid, which also inserted its rows again over the shown ones (the list failed at its next layout). */
    @Test
    public void theBoxGridKeepsOneLoopWhenItsDataComesReadyAgain() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.WindGrid,
                new StockItem((byte) 16, "2330", "台積電"));
        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        BoxGridQuoteFragment grid = (BoxGridQuoteFragment)
                page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();
        dataReadyAgain(grid);
        dataReadyAgain(grid);
        Thread.sleep(300);
        int running = loops(BoxGridQuoteFragment.class).size();
        grid.onQuoteDisconnected();
        assertEquals("refresh loops running", 1, running);
    }
}
