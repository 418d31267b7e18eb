/*
 * Checks the price-volume tab: the rows it builds from a TickPriceVolumeData, the summing and
 * decimal text of each row's volume, and the layout of a row's cells. The proxy quote service
 * returns the prepared levels and, in some tests, a quote, and OverviewTabHost opens the tab on
 * Host. The screen qualifiers fix the width, so a 720-pixel measure matches a full-width row.
 */
package melreRen.fragment.StockOverview.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.TickPriceVolumeData;
import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The overview's price-volume tab: one row per traded price, highest price on top, its cells side by side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PriceVolumeTableTest {

    public static class Host extends FragmentActivity implements TickPriceVolumeFragment.SymbolProvider {
        @Override public SymbolObj getSymbol() { return OverviewTabHost.SYMBOL; }
    }

    @Test
    public void listsEachTradedPriceHighestFirst() {
        final TickPriceVolumeData levels = new TickPriceVolumeData(null, (byte) 16, "2330", (byte) 2, (byte) 0);
        // Price 600 appears twice and 605 once, so two rows are expected, with 605 on top.
        levels.addOrUpdateTick(600, 10, (byte) 0);
        levels.addOrUpdateTick(605, 5, (byte) 0);
        levels.addOrUpdateTick(600, 3, (byte) 0);
        final SymbolInfo quote = new SymbolInfo(null, (byte) 16, "2330", false, (byte) 2, (byte) 16);
        // Both getTickPriceVolumeData and getSymbolInfo are answered, and every other call returns
        // its default.
        app.market2.QuoteDataManager service = OverviewTabHost.service(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> method.getName().equals("getTickPriceVolumeData") ? levels
                        : method.getName().equals("getSymbolInfo") ? quote
                        : OverviewTabHost.defaultValue(method.getReturnType()));

        TickPriceVolumeFragment tab = OverviewTabHost.open(Host.class, new TickPriceVolumeFragment(), service);
        // Runs the posted work that fills the list once the tab has connected.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = tab.getView().findViewById(R.id.layout_tickdata_listview_main);
        assertEquals(2, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        // Checks only the start of the text, so the price row is checked without depending on the
        // rest of the price text.
        assertTrue(((TextView) top.findViewById(R.id.m3_header_price)).getText().toString().startsWith("605"));
        // the price, the volume bar's frame and the volume text side by side within the row's width
        top.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout gives each child its real position, which the left, right and top checks below
        // compare.
        top.layout(0, 0, 720, top.getMeasuredHeight());
        View price = top.findViewById(R.id.m3_header_price);
        View bar = top.findViewById(R.id.m3_header_linearlayout);
        View volume = top.findViewById(R.id.m3_header_durability);
        // The price, bar and volume must stand left to right without overlapping.
        assertTrue(price.getRight() <= bar.getLeft() && bar.getRight() <= volume.getLeft());
        // The volume cell must fit inside the 720-pixel row and not collapse to zero width.
        assertTrue(volume.getRight() <= 720 && volume.getWidth() > 0);
        assertEquals(price.getTop(), volume.getTop());
    }

    @Test
    public void showsAPricesSummedVolumeInShortDecimals() {
        TickPriceVolumeData levels = new TickPriceVolumeData(null, (byte) 16, "2330", (byte) 2, (byte) 0);
        // For 600 the sum is 10 + 3 = 13 and shows with no decimals, and for 605 the sum is 0.1 +
        // 0.1 = 0.2.
        levels.addOrUpdateTick(600, 10, (byte) 0);
        levels.addOrUpdateTick(600, 3, (byte) 0);
        levels.addOrUpdateTick(605, 0.1, (byte) 0);
        levels.addOrUpdateTick(605, 0.1, (byte) 0);
        levels.addOrUpdateTick(610, 0.1, (byte) 0);
        // Looks up each row by its price, since the test does not rely on the row order.
        for (app.model.Holding row : levels.getRows()) {
            assertEquals(row.cost == 600 ? "13" : row.cost == 605 ? "0.2" : "0.1", row.totalText);
        }
    }

    /**
     * getSymbolInfo is not answered here, so the tab gets a null quote and must still draw the two
     * rows.
     */
    @Test
    public void rowsAreDrawnBeforeTheQuoteArrives() {
        final TickPriceVolumeData levels = new TickPriceVolumeData(null, (byte) 16, "2330", (byte) 2, (byte) 0);
        levels.addOrUpdateTick(600, 10, (byte) 0);
        levels.addOrUpdateTick(605, 5, (byte) 0);
        app.market2.QuoteDataManager service = OverviewTabHost.service(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> method.getName().equals("getTickPriceVolumeData") ? levels
                        : OverviewTabHost.defaultValue(method.getReturnType()));

        TickPriceVolumeFragment tab = OverviewTabHost.open(Host.class, new TickPriceVolumeFragment(), service);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = tab.getView().findViewById(R.id.layout_tickdata_listview_main);
        assertEquals(2, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) top.findViewById(R.id.m3_header_price)).getText().toString().startsWith("605"));
    }
}
