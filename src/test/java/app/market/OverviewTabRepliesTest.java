/*
 * Checks two overview tabs end to end: a type 53 price-volume reply delivered through the
 * service's binder reaches a listening fragment and the symbol's TickPriceVolumeData, and type 37
 * field histories fill the margin tab's list. Before each test the dispatcher, DraroVik and
 * KeyAliasMap are initialised and service 16's manager opens 2330; after it all of them are
 * released. Replies are decoded by ReplyFrame.deliver: the first test queues the packet on the
 * binder and idles the main looper, while the history tests drop the packet and read the symbol's
 * QuoteHistory, which decoding filled. The tab is then opened in Host with a proxy
 * QuoteDataManager that returns that history.
 */
package app.market;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.QuoteHistory;
import com.midero.aBkManager.symbol.TickPriceVolumeData;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.dataset.DetailResponse;
import app.pricing.MarketManagerRegistry;
import app.pricing.MarketSymbolManager;
import melreRen.base.MBkFragment;
import melreRen.fragment.StockOverview.Function.OverviewTabHost;
import melreRen.fragment.stockAnalysis.StockLegalPersonStateFragment;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;
import request.Packet;
import request.RequestDispatcher;

/**
 * The stock overview's quote tabs: the price-volume table (53) and a field's daily history (37), as the
 * stand-in writes them, reach the symbol's stores and the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OverviewTabRepliesTest {

    /**
     * Records each trade callback as "service symbol", so a test can assert which symbols were
     * announced and how often.
     */
    public static class Screen extends MBkFragment {
        final ArrayList<String> trades = new ArrayList<>();

        @Override
        public void onTradeUpdated(byte serviceId, String symbolId) {
            trades.add(serviceId + " " + symbolId);
        }
    }

    /**
     * Hosts the tab, answering StockSymbolProvider with OverviewTabHost.SYMBOL and a row height of
     * 0.
     */
    public static class Host extends FragmentActivity implements StockLegalPersonStateFragment.StockSymbolProvider {
        @Override public SymbolObj getSymbol() { return OverviewTabHost.SYMBOL; }
        @Override public int getRowHeight() { return 0; }
    }

    private MarketSymbolManager market;

    @Before
    public void openSymbol() {
        RequestDispatcher.init("u", "c", "e");
        DraroVik.init();
        KeyAliasMap.init();
        market = MarketManagerRegistry.getInstance().getMarketManager((byte) 16);
        market.openSymbol("2330");
    }

    @After
    public void close() {
        RequestDispatcher.release();
        DraroVik.release();
        KeyAliasMap.release();
        MarketManagerRegistry.releaseInstance();
    }

    @Test
    public void thePriceVolumeTableFillsTheSymbolsTableAndReachesTheScreen() {
        MBkService service = Robolectric.buildService(MBkService.class).create().get();
        // The screen is added to the binder before the reply is delivered, so it is listening when
        // the callback runs.
        ListenerBinder binder = (ListenerBinder) service.onBind(new Intent());
        Screen screen = new Screen();
        binder.addListener(screen);
        TickPriceVolumeData table = market.getSymbolTickData("2330");

        new ReplyFrame(53, 16, "2330").columns(25, 125, 413).row(58500, 1200).row(58400, 3400)
                .deliver(binder::queueMessage);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("16 2330"), screen.trades);
        assertEquals(2, table.getRows().size());
        // 58500 under scale 25 is 585.0; columns writes field 413 whole (scale 21), so 3400 stays
        // 3400.
        assertEquals(585.0, table.getRows().get(0).cost, 1e-9);
        assertEquals(3400.0, table.getRows().get(1).total, 1e-9);
        // Removed so the screen does not stay registered past the test.
        binder.removeListener(screen);
    }

    /**
     * Reads a row cell's text by view id; the view found must be a TextView or the cast throws.
     */
    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void marginHistoriesFillTheMarginTab() {
        QuoteHistory daily = market.getSymbolDetail("2330", 0);
        int[][] figures = {{1728, 3410, 3560}, {1729, 2880, 2930}, {1730, 29010, 29640}};   // buys, sells, balance
        for (int[] f : figures)
            new ReplyFrame(37, 16, "2330").u8(0).u16(f[0]).u8(0).u16(2).i32(20240314).i32(f[1]).i32(20240315).i32(f[2])
                    .deliver(p -> {});
        app.market2.QuoteDataManager quotes = OverviewTabHost.service(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> method.getName().equals("getQuoteHistory") ? daily
                        : OverviewTabHost.defaultValue(method.getReturnType()));
        StockLegalPersonStateFragment tab = OverviewTabHost.open(Host.class, StockLegalPersonStateFragment.newInstance(3), quotes);

        // the day's investor figures (GetInfo FRN3Stock) come first; the histories are then ready
        DetailResponse latest = new DetailResponse();
        latest.price = "20240105";
        // latest.price carries a date string here, and every other figure is "0".
        latest.open = latest.high = latest.low = latest.volume = latest.order = latest.totalVolume = "0";
        tab.onDetailResponse(latest);

        ListView list = tab.getView().findViewById(R.id.legalPersonList);
        assertEquals(3, list.getAdapter().getCount());   // the 20 days' totals, then a row a day, newest first
        View newest = list.getAdapter().getView(1, null, list);
        // 20240315 is shown as 24-03-15 in row 1, the first day row after the totals row.
        assertEquals("24-03-15", cell(newest, R.id.rowDate));
        assertEquals("3560", cell(newest, R.id.rowBuy));
        assertEquals("2930", cell(newest, R.id.rowSell));
        assertEquals("29640", cell(newest, R.id.rowNet));
    }

    @Test
    public void aBalanceADayAheadIsNotShownOnTheDayBefore() {
        QuoteHistory daily = market.getSymbolDetail("2330", 0);
        new ReplyFrame(37, 16, "2330").u8(0).u16(1728).u8(0).u16(2).i32(20240314).i32(3410).i32(20240315).i32(3560)
                .deliver(p -> {});
        new ReplyFrame(37, 16, "2330").u8(0).u16(1729).u8(0).u16(2).i32(20240314).i32(2880).i32(20240315).i32(2930)
                .deliver(p -> {});
        // the balance already has the next day's figure
        new ReplyFrame(37, 16, "2330").u8(0).u16(1730).u8(0).u16(3).i32(20240314).i32(29010).i32(20240315).i32(29640)
                .i32(20240318).i32(29800).deliver(p -> {});
        app.market2.QuoteDataManager quotes = OverviewTabHost.service(app.market2.QuoteDataManager.class,
                (proxy, method, args) -> method.getName().equals("getQuoteHistory") ? daily
                        : OverviewTabHost.defaultValue(method.getReturnType()));
        StockLegalPersonStateFragment tab = OverviewTabHost.open(Host.class, StockLegalPersonStateFragment.newInstance(3), quotes);
        DetailResponse latest = new DetailResponse();
        latest.price = "20240105";
        latest.open = latest.high = latest.low = latest.volume = latest.order = latest.totalVolume = "0";
        tab.onDetailResponse(latest);

        ListView list = tab.getView().findViewById(R.id.legalPersonList);
        // Still three rows: the 20240318 balance alone does not add a day.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("29640", cell(list.getAdapter().getView(1, null, list), R.id.rowNet));   // 24-03-15's own
        assertEquals("29010", cell(list.getAdapter().getView(2, null, list), R.id.rowNet));   // 24-03-14's own
    }
}
