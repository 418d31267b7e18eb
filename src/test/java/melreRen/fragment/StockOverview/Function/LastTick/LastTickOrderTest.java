/*
 * Checks the tick list of a listed stock and of an index by giving each fragment a proxy quote
 * service whose only real answer is a prepared tick cache. The listed-stock test drains the main
 * looper before it reads the rows. The index test first pauses the fragment and rebinds it. Each
 * row's time text comes from field 32, so a value such as 90003 is expected to read "09:00:03".
 */
package melreRen.fragment.StockOverview.Function.LastTick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model.Slot;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import melreRen.fragment.StockOverview.Function.OverviewTabHost;
import request.ItemPage;

/** The last-tick list under the bid/ask tab: newest tick on top, only the newest rows the host allows; an index's 分時明細 through a pause. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LastTickOrderTest {

    /**
     * Caps the list at 2 rows, so with three ticks the oldest one drops out. A row height of 0 and
     * a visible header are the other answers the fragment gets.
     */
    public static class Host extends FragmentActivity implements StockLastTickFragment_v2.LastTickDataProvider {
        @Override public int getRowLimit() { return 2; }
        @Override public SymbolObj getSymbol() { return OverviewTabHost.SYMBOL; }
        @Override public int getRowHeight() { return 0; }
        @Override public boolean isHeaderHidden() { return false; }
    }

    /**
     * Gives the index fragment only a symbol and a row height. This host has no row limit to
     * supply.
     */
    public static class IndexHost extends FragmentActivity implements IndexLastTickFragment.SymbolHost {
        @Override public SymbolObj getSymbol() { return OverviewTabHost.SYMBOL; }
        @Override public int getRowHeight() { return 0; }
    }

    /**
     * Every slot is built with the same trailing arguments; only the field id and the value change
     * from tick to tick.
     */
    private static Slot slot(int field, double value) {
        return new Slot(field, value, true, (byte) 2, 0, null);
    }

    /** The tick reply of a listed stock: per tick the time (32), price (0), volume (2), bid (12), ask (14). */
    private static SymbolIndicatorCache ticksOldestFirst(int... times) {
        // The quote and the cache share service 16 and symbol "2330", which ties the reply to the
        // one symbol the hosts report.
        SymbolInfo quote = new SymbolInfo(null, (byte) 16, "2330", false, (byte) 2, (byte) 16);
        SymbolIndicatorCache ticks = new SymbolIndicatorCache(null, (byte) 16, "2330", false, (byte) 2, (byte) 0, quote);
        ItemPage page = new ItemPage(0);
        page.pageNo = 5;
        // The count matches the number of ticks, and the loop adds five slots for each of them.
        page.count = times.length;
        page.items = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            page.items.add(slot(32, times[i]));
            // Prices, bids and asks grow with i, so every tick carries its own numbers: the third
            // tick (i = 2) has price 602, bid 601 and ask 603.
            page.items.add(slot(0, 600 + i));
            page.items.add(slot(2, 10));
            page.items.add(slot(12, 599 + i));
            page.items.add(slot(14, 601 + i));
        }
        // The page goes in as a received reply, so the cache holds the ticks oldest first before
        // any fragment reads it.
        ticks.onDataReceived(page);
        return ticks;
    }

    // The row's first cell (priceView) carries the tick time, field 32.
    private static String rowTime(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so no text carries over from a
        // recycled one.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.priceView)).getText().toString();
    }

    @Test
    public void newestTickFirstAndOnlyTheNewestRowsOfTheLimit() {
        final SymbolIndicatorCache ticks = ticksOldestFirst(90001, 90002, 90003);
        // Any call other than getSymbolIndicatorCache gets the default value for its return type.
        app.market2.QuoteDataManager service = OverviewTabHost.service(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> method.getName().equals("getSymbolIndicatorCache")
                        ? ticks : OverviewTabHost.defaultValue(method.getReturnType()));

        StockLastTickFragment_v2 tab = OverviewTabHost.open(Host.class, new StockLastTickFragment_v2(), service);
        // Drains the main looper so the work the fragment posts has filled the list before the
        // asserts run.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = tab.getView().findViewById(R.id.tickList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Three ticks against a limit of 2 leave 2 rows. Row 0 is the newest (90003) and row 1 is
        // 90002, which shows that both the order is reversed and the oldest tick is cut.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("09:00:03", rowTime(list, 0));
        assertEquals("09:00:02", rowTime(list, 1));
    }

    /** An index's 分時明細 as its page pauses (the service let go: no tick cache) and resumes. */
    @Test
    public void indexTicksOutlastAPauseAndShowAgainOnResume() {
        final SymbolIndicatorCache ticks = ticksOldestFirst(90001, 90002);
        app.market2.QuoteDataManager service = OverviewTabHost.service(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> method.getName().equals("getSymbolIndicatorCache")
                        ? ticks : OverviewTabHost.defaultValue(method.getReturnType()));
        IndexLastTickFragment tab = OverviewTabHost.open(IndexHost.class, new IndexLastTickFragment(), service);

        // Disconnecting and then binding null leaves the fragment with no service while it is
        // paused. Binding the real service again then has to fetch the ticks anew.
        tab.onDisconnected();                 // MBkFragment.onPause: the quote view manager lets the service go
        tab.bindDataManager(null, null);
        tab.bindDataManager(service, OverviewTabHost.service(app.market2.NewsDetailLauncher.class, OverviewTabHost.DEFAULTS));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = tab.getView().findViewById(R.id.tick_list);
        View row = list.getAdapter().getView(0, null, list);
        // Of the two ticks, 90002 is the newest, so it has to be row 0 after the resume.
        assertEquals("09:00:02", ((TextView) row.findViewById(R.id.item_time)).getText().toString());
    }
}
