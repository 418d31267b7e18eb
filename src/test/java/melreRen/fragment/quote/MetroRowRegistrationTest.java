/*
 * Opens a metro-mode list page with two rows and binds its grid to a proxy QuoteDataManager. The
 * proxy records the symbol argument of each isSymbolSubscribed call and answers true. The first
 * data load must register both symbols. The record is then cleared, and onSymbolAdded is called
 * three times for each symbol, as arriving quotes would, with the main looper idled after each
 * round. No further registration may appear, so redraws alone never register a row again.
 */
package melreRen.fragment.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.market2.QuoteDataManager;
import app.quote2.StockItem;

/**
 * The metro grid of a list page (a category or a rank, as QuotePagerActivity shows them): each row's
 * symbol is registered with the quote service once. A registration of an open symbol reopens it,
 * which clears its quote, so a row that registered again whenever a quote redrew it showed "-".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetroRowRegistrationTest {

    @Test
    public void aRowIsRegisteredOnceHoweverOftenItsQuoteRedrawsIt() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.Metro,
                new StockItem((byte) 16, "2317", "鴻海"), new StockItem((byte) 16, "2330", "台積電"));

        List<String> registered = new ArrayList<>();
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) -> {
                    // isSymbolSubscribed is the call this test counts as a registration, and
                    // args[1] holds the symbol code.
                    if (method.getName().equals("isSymbolSubscribed")) {
                        registered.add(args[1].toString());
                        return true;
                    }
                    // All other methods answer through ModeQuotePages.nothing, so boolean and int
                    // returns get false and 0.
                    return ModeQuotePages.nothing(method.getReturnType());
                });

        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        MetroQuoteUsVersionWithoutTendencyFragment grid = (MetroQuoteUsVersionWithoutTendencyFragment)
                page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();         // the page binds the app's service
        // The proxy replaces the service the page bound, before the grid's first load.
        grid.bindDataManager(service, null);
        grid.onDataReady();
        ShadowLooper.idleMainLooper();
        // contains is used rather than equals, so the first load may register a symbol more than
        // once; only its presence is required.
        assertTrue(registered.toString(), registered.contains("2317") && registered.contains("2330"));

        // Cleared so that only calls made by the redraws below are counted.
        registered.clear();
        for (int i = 0; i < 3; i++) {          // the quotes that arrive redraw their rows
            grid.onSymbolAdded((byte) 16, "2317");
            grid.onSymbolAdded((byte) 16, "2330");
            // Idling after each round runs whatever the redraws posted to the main thread, so a
            // registration scheduled there would still be recorded.
            ShadowLooper.idleMainLooper();
        }
        // Compared with an empty list, so a failure prints the symbols that were registered again.
        assertEquals(new ArrayList<String>(), registered);
    }
}
