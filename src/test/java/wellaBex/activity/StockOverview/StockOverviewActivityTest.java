package wellaBex.activity.StockOverview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melreRen.fragment.QuotePageViewFragment;
import renvaTra.InProcessService;

/** The symbol page a search result opens: once the quote service is bound it lays out its chart period tabs. */
@RunWith(RobolectricTestRunner.class)
public class StockOverviewActivityTest {

    @Test
    public void laysOutItsChartTabsForTheSymbol() {
        InProcessService.register();
        // the extras a search result hands over (LiveWebActivity.onSearchResultSelected)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockOverviewActivity.class)
                .putExtra("啟始進入點", 3)
                .putExtra("當前商品ServiceID", (byte) 16)
                .putExtra("當前商品SymbolID", "6214");

        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        QuotePageViewFragment page = (QuotePageViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.middle_fragment);
        // one tab per type the screen gives: intraday, history and the three chart periods
        assertEquals(activity.getTabTypes().size(), page.tabBlock.tabContainer.getChildCount());
    }
}
