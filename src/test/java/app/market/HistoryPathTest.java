/*
 * Drives decoded replies through PacketDecoder into one market manager and checks that K-line
 * bars, minute rows and tick rows land in the series, minute data and tick cache the manager hands
 * out for a symbol. Before each test the dispatcher, DraroVik and KeyAliasMap are initialised,
 * service 16's manager opens symbol 2330 and a type 51 reply sets the trading day. After each test
 * all four are released, so no state carries into the next test. Each store is fetched before its
 * reply is decoded and read afterwards, so the tests check that decoding fills the objects already
 * handed out.
 */
package app.market;

import static org.junit.Assert.assertEquals;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.MinData;
import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.aBkManager.symbol.SymbolIndicatorCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.pricing.MarketManagerRegistry;
import app.pricing.MarketSymbolManager;
import request.Packet;
import request.RequestDispatcher;

/**
 * A symbol's trading day (51), then its K-line bars (15), minute rows (13) and tick rows (9) as the
 * stand-in writes them reach the symbol's stores the charts and the tick list read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HistoryPathTest {

    /**
     * The listener ignores everything: these tests read the market's stores, not the packets.
     */
    private final PacketDecoder decoder = new PacketDecoder(new SymbolListener() {
        public void onSymbols(SymbolObj[] symbols) {}
        public void onResult(Packet packet) {}
    }, false);
    private MarketSymbolManager market;

    private void decode(ReplyFrame f) {
        f.decodeWith(decoder);
    }

    @Before
    public void openSymbol() {
        RequestDispatcher.init("u", "c", "e");
        DraroVik.init();
        KeyAliasMap.init();
        market = MarketManagerRegistry.getInstance().getMarketManager((byte) 16);
        market.openSymbol("2330");
        // The trading day is decoded before any test runs; the minute and tick replies below carry
        // the same date, 20240315.
        decode(new ReplyFrame(51, 16, "").i32(0).i32(20240315).u8(0));   // the market's trading day
    }

    @After
    public void close() {
        RequestDispatcher.release();
        DraroVik.release();
        KeyAliasMap.release();
        MarketManagerRegistry.releaseInstance();
    }

    @Test
    public void kLineBarsReachTheSymbolsDailySeries() {
        QuoteSeries daily = market.getSymbolField("2330", 0);
        // Scale 25 makes prices hundredths, so the second row's 58100 in the third column becomes
        // 581.0 in field 3; columns 144 and 404 are written whole whatever the scale.
        decode(new ReplyFrame(15, 16, "2330").u8(0).u8(7).columns(25, 144, 126, 127, 130, 131, 404, 206)
                .row(20240314, 57900, 57600, 57900, 57600, 6403, 3700000)
                .row(20240315, 57700, 58100, 58200, 57700, 9000, 5200000));
        assertEquals(2, daily.getCount());
        assertEquals(581.0, daily.getNumericValue(1, 3), 1e-9);   // the second day's close
    }

    @Test
    public void minuteRowsReachTheSymbolsMinuteData() {
        MinData minutes = market.getSymbolNote("2330");
        // The second row's time 547 = 9 * 60 + 7 shows as 09:07, and its volume 500 is stored as
        // 200, the difference from the first row's 300.
        decode(new ReplyFrame(13, 16, "2330").i32(20240315).columns(25, 143, 126, 129, 130, 131, 404)
                .row(546, 57700, 57800, 57800, 57700, 300)
                .row(547, 57800, 58000, 58000, 57800, 500));
        assertEquals(2, minutes.getCount());
        assertEquals("09:07", minutes.getDisplayText(1, 32));
        assertEquals(200.0, minutes.getValue(1, 2), 0);    // the minute's own volume
    }

    @Test
    public void tickRowsReachTheSymbolsTickList() {
        SymbolIndicatorCache ticks = market.getSymbolPriceInfo("2330");
        // Tick times are hhmmss integers, so 90612 shows as 09:06:12, and the price 57800 in
        // hundredths is 578.0.
        decode(new ReplyFrame(9, 16, "2330").i32(20240315).u8(6).columns(25, 143, 125, 413, 101, 102, 392)
                .row(90530, 57700, 12, 57700, 57800, 0)
                .row(90612, 57800, 3, 57800, 57900, 0));
        assertEquals(2, ticks.getRecordCount());
        assertEquals("09:06:12", ticks.formatValue(ticks.getRecords().get(1), 32));
        assertEquals(578.0, ticks.getValue(ticks.getRecords().get(1), 0), 1e-9);
    }

    @Test
    public void theTickListKeepsTheNewestTicksOfALongDay() {
        SymbolIndicatorCache ticks = market.getSymbolPriceInfo("2330");
        ReplyFrame reply = new ReplyFrame(9, 16, "2330").i32(20240315).u8(6).columns(25, 143, 125, 413, 101, 102, 392);
        for (int i = 0; i < 250; i++)   // a tick a second from 09:00:00 to 09:04:09
            reply.row(90000 + (i / 60) * 100 + i % 60, 57700, 1, 57700, 57800, 0);
        decode(reply);
        // 250 ticks were sent but only 200 are kept, the newest, so record 199 is the last tick
        // sent.
        assertEquals(200, ticks.getRecordCount());
        assertEquals("09:04:09", ticks.formatValue(ticks.getRecords().get(199), 32));
    }
}
