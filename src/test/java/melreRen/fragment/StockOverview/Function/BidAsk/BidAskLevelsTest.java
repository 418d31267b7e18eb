/*
 * Hosts the bid/ask tabs in test activities that implement their host interfaces, feeds them a
 * quote through a proxied QuoteDataManager, then taps buttons or reads text views. Host records
 * every callback as a string: the price from onPriceSelected, and the column id with its side from
 * onQuoteColumnClick, so a test can assert the order of calls. quote builds five bid and ask
 * levels, and openOn opens BidAskFragment through OverviewTabHost with a service whose
 * getSymbolInfo returns that quote and whose other calls return defaults.
 */
package melreRen.fragment.StockOverview.Function.BidAsk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

import melreRen.base.QuoteRequestQueue;
import melreRen.fragment.StockOverview.Function.OverviewTabHost;
import melreRen.fragment.quote.T_StockGridQuoteColumn.E_StockGridQuoteColumnBSType;

/** The five bid/ask levels of the overview: a tap on a level's buy or sell button reports that level's price. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BidAskLevelsTest {

    public static class Host extends FragmentActivity implements BidAskFragment.BidAskHost, BidAskFragment.QuoteColumnListener {
        /**
         * One entry per callback, in the order the callbacks arrive.
         */
        final ArrayList<String> taps = new ArrayList<>();

        @Override public SymbolObj getSymbol() { return OverviewTabHost.SYMBOL; }
        @Override public boolean isAdHidden() { return true; }
        @Override public boolean isLastTickHidden() { return true; }
        @Override public int getRowHeight() { return 0; }
        @Override public int getBackgroundColorRes() { return 0; }
        @Override public BidAskFragment.ThreeBarViewStyle getViewStyle() { return BidAskFragment.ThreeBarViewStyle.LABEL_THREE_BAR_VIEW; }

        @Override
        public void onQuoteColumnClick(int columnId, E_StockGridQuoteColumnBSType action, QuoteRequestQueue queue) {
            taps.add(columnId + " " + action);
        }

        @Override
        public void onPriceSelected(double price) {
            taps.add(String.valueOf(price));
        }
    }

    public static class FullHost extends FragmentActivity implements BidAskFullFragment.SymbolProvider {
        @Override public SymbolObj getSymbol() { return OverviewTabHost.SYMBOL; }
    }

    private static void set(SymbolInfo quote, int field, double value) {
        // Wraps the value in a set Slot filed under the same field id.
        quote.setField(field, new Slot(field, value, true, (byte) 2, 0, null));
    }

    /** Opens the tab on a quote whose bids (fields 12, 16 ... 28) and asks (14, 18 ... 30) step by 0.5. */
    private static Host openOn(SymbolInfo quote) {
        // Every method other than getSymbolInfo answers its return type's default, so the tab sees
        // this quote and nothing else.
        app.market2.QuoteDataManager service = OverviewTabHost.service(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> method.getName().equals("getSymbolInfo")
                        ? quote : OverviewTabHost.defaultValue(method.getReturnType()));
        BidAskFragment tab = OverviewTabHost.open(Host.class, new BidAskFragment(), service);
        return (Host) tab.getActivity();
    }

    private static SymbolInfo quote() {
        SymbolInfo quote = new SymbolInfo(null, (byte) 16, "2330", false, (byte) 2, (byte) 16);
        set(quote, 0, 600.5);
        // Level i counts from 0: its bid goes to field 12 + 4i at 600 - 0.5i and its ask to field
        // 14 + 4i at 601 + 0.5i, so the third bid is field 20 at 599.0 and the fifth ask is field
        // 30 at 603.0.
        for (int level = 0; level < 5; level++) {
            set(quote, 12 + 4 * level, 600 - 0.5 * level);
            set(quote, 14 + 4 * level, 601 + 0.5 * level);
        }
        return quote;
    }

    private static void tap(Host host, int buttonId) {
        host.findViewById(buttonId).performClick();
    }

    @Test
    public void eachButtonReportsItsOwnLevelAndSide() {
        Host host = openOn(quote());
        tap(host, R.id.buy_button_3);
        tap(host, R.id.sell_button_1);
        tap(host, R.id.sell_button_5);
        // Each tap adds its price first and its column id and side second: buy_button_3 gives
        // 599.0 and field 20, sell_button_1 gives 601.0 and 14, and sell_button_5 gives 603.0 and
        // 30.
        assertEquals("[599.0, 20 GRID_QUOTE_COL_BSTYPE_BUY, 601.0, 14 GRID_QUOTE_COL_BSTYPE_SELL, "
                + "603.0, 30 GRID_QUOTE_COL_BSTYPE_SELL]", host.taps.toString());
    }

    @Test
    public void aMarketOrderLevelReportsTheDealPriceAndAnEmptyLevelNothing() {
        SymbolInfo quote = quote();
        set(quote, 12, 999999999);   // level 1 bid holds a market order
        set(quote, 24, 0);           // level 4 bid is empty
        Host host = openOn(quote);
        tap(host, R.id.buy_button_1);
        tap(host, R.id.buy_button_4);
        // The market-order tap adds two entries, the price 600.5 and a column click with id 999,
        // while the empty fourth level adds none, so two taps leave two entries.
        assertEquals(2, host.taps.size());
        assertEquals("600.5", host.taps.get(0));
        assertTrue(host.taps.get(1).startsWith("999 "));
    }

    /** The full book's bid count: with no volume at any bid level it shows "-", also when the book is drawn again. */
    @Test
    public void theFullBooksEmptyBidSideStaysEmptyOnTheNextDraw() {
        SymbolInfo quote = quote();   // prices only: no volume at any level
        set(quote, 37, 120);          // the day's bid and ask totals
        set(quote, 38, 80);
        // The indicator cache is built on the same quote object, and the service returns both, so
        // the full tab reads its book from these two.
        SymbolIndicatorCache ticks = new SymbolIndicatorCache(null, (byte) 16, "2330", false, (byte) 2, (byte) 0, quote);
        app.market2.QuoteDataManager service = OverviewTabHost.service(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> method.getName().equals("getSymbolInfo") ? quote
                        : method.getName().equals("getSymbolIndicatorCache") ? ticks
                        : OverviewTabHost.defaultValue(method.getReturnType()));
        BidAskFullFragment tab = OverviewTabHost.open(FullHost.class, new BidAskFullFragment(), service);
        // The same TextView is read after the rebind, so the second check sees the redrawn text.
        TextView bidCount = tab.getActivity().findViewById(R.id.bid_count_text);
        assertEquals("-", bidCount.getText().toString());
        // shown again (the screen back in front binds the service anew): drawn from the same book
        tab.bindDataManager(service, OverviewTabHost.service(app.market2.NewsDetailLauncher.class, OverviewTabHost.DEFAULTS));
        assertEquals("-", bidCount.getText().toString());
    }
}
