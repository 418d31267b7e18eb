/*
 * Decodes one ReplyFrame per reply type through a shared PacketDecoder and checks the packet class
 * it produces and the fields it fills. decode takes the last packet the listener received, asserts
 * its status is 16 and casts it to the type the test expects, so a packet of the wrong class fails
 * with a ClassCastException. The market registry singleton is released after each test.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.pricing.MarketManagerRegistry;
import request.CountPacket;
import request.DataPacket;
import request.ExtendedRequest;
import request.ItemPage;
import request.MapRequest;
import request.Packet;
import request.SessionPacket;
import request.SortedGroupRequest;
import request.SymbolArrayData;
import request.SymbolListPacket;
import request.SymbolGroup2;
import request.SymbolGroup3;
import request.SymbolIndex;
import request.SymbolList;
import request.SymbolObjListData;
import request.TimePacket;
import request.TripleListData;

/** Each reply layout PacketDecoder reads, on a frame written as the stand-in writes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReplyLayoutsTest {

    /**
     * Collects packets in arrival order; decode reads only the newest.
     */
    private final ArrayList<Packet> received = new ArrayList<Packet>();
    private final PacketDecoder decoder = new PacketDecoder(new SymbolListener() {
        public void onSymbols(SymbolObj[] symbols) {}
        public void onResult(Packet packet) { received.add(packet); }
    }, false);

    @SuppressWarnings("unchecked")
    private <T extends Packet> T decode(ReplyFrame frame) {
        frame.decodeWith(decoder);
        Packet p = received.get(received.size() - 1);
        // Every frame here is written for service 16, and status is expected to carry that same
        // 16.
        assertEquals(16, p.status);
        return (T) p;
    }

    @After
    public void releaseMarkets() {
        MarketManagerRegistry.releaseInstance();
    }

    @Test
    public void tickRows() {
        // The i32 date and the u8 after it come back as startIndex and pageNo; the two rows give
        // count 2.
        ItemPage page = decode(new ReplyFrame(9, 16, "2330").i32(20240315).u8(3).columns(25, 143, 125, 413)
                .row(90530, 57700, 12).row(90612, 57800, 3));
        assertEquals(20240315, page.startIndex);
        assertEquals(3, page.pageNo);
        assertEquals(2, page.count);
        // With three cells per row, index 4 is the second row's second cell: 57800 in hundredths
        // is 578.0.
        assertEquals(578.0, page.items.get(4).value, 1e-9);
    }

    @Test
    public void categoryListOfSymbols() {
        // u8 1 is the mode and u16 1 the symbol count, followed by one id and one name.
        SymbolListPacket list = decode(new ReplyFrame(17, 16, "10_S1_17").u8(1).u16(1).text("2881").text("富邦金"));
        assertEquals("10_S1_17", list.market);
        assertEquals(1, list.mode);   // symbols to quote, not a menu of lists
        assertEquals("富邦金", list.symbols.get(0).getSymbolName());
    }

    @Test
    public void keywordSearch() {
        SymbolGroup2 found = decode(new ReplyFrame(59, 16, "23").symbols("2330", "台積電", "2317", "鴻海"));
        assertEquals("23", found.title);
        assertEquals("鴻海", found.symbols.get(1).getSymbolName());
        assertEquals(16, found.symbols.get(1).getServiceId());
    }

    @Test
    public void minuteRows() {
        SymbolArrayData minutes = decode(new ReplyFrame(13, 16, "2330").i32(20240315)
                .columns(25, 143, 126, 129, 130, 131, 404).row(546, 57700, 57800, 57800, 57700, 300));
        // The date is read into count and the six columns into start.
        assertEquals(20240315, minutes.count);
        assertEquals(6, minutes.start);
        // Minute time 546 stays whole because columns forces field 143 to scale 21.
        assertEquals(546.0, minutes.sources[0].value, 0);
        assertEquals(300.0, minutes.sources[5].value, 0);
    }

    @Test
    public void kLineBars() {
        TripleListData bars = decode(new ReplyFrame(15, 16, "2330").u8(4).u8(3).columns(25, 144, 143, 127)
                .row(20240315, 90500, 57700).row(20240315, 90600, 57750));
        assertEquals(4, bars.mode);
        assertEquals(3, bars.end);
        // Two rows of three cells give six sources; index 5, 57750 under scale 25, is 577.5.
        assertEquals(6, bars.sources.size());
        assertEquals(577.5, bars.sources.get(5).value, 1e-9);
    }

    @Test
    public void fieldHistory() {
        ExtendedRequest history = decode(new ReplyFrame(37, 16, "2330").u8(1).u16(1769)
                .u8(0).u16(2).i32(20240314).i32(-1200).i32(20240315).i32(800));
        assertEquals(1, history.mode);
        assertEquals(1769, history.extra);
        // The u16 field id 1769 fills both extra and dataId.
        assertEquals(1769, history.dataId);
        assertEquals("2330", history.symbolId);
        // sources alternate date and value: index 1 is the first value and index 2 the second
        // date.
        assertEquals(-1200.0, history.sources.get(1).value, 0);
        assertEquals(20240315.0, history.sources.get(2).value, 0);
    }

    @Test
    public void adjustmentRatios() {
        MapRequest ratios = decode(new ReplyFrame(41, 16, "2330").u8(4).u16(1).i32(20240101).i32(9500));
        // 9500 becomes 0.95, so the ratio is read as ten-thousandths.
        assertEquals(0.95, ratios.table.get(20240101).value, 1e-9);
    }

    @Test
    public void priceSteps() {
        SessionPacket steps = decode(new ReplyFrame(47, 16, "").u8(1).u8(1).u8(0).u8(2).u8(2)
                .i32(0).i32(1000).i32(1).i32(1000).i32(5000).i32(5));
        assertEquals(0.05, steps.session.getLevels((byte) 1).lookupUp(20), 1e-9);
    }

    @Test
    public void mainContracts() {
        // The empty symbols() call writes a count of 0, which becomes the empty extraSymbols list.
        SymbolObjListData contracts = decode(new ReplyFrame(67, 16, "Main_Contract").symbols("2330", "台積電").symbols());
        assertEquals("Main_Contract", contracts.title);
        assertEquals("2330", contracts.symbols.get(0).getSymbolId());
        assertTrue(contracts.extraSymbols.isEmpty());
    }

    @Test
    public void detailSeries() {
        // u16 1736 is read as count, then a series of one date/value pair whose value 42 is at
        // sources index 1.
        CountPacket details = decode(new ReplyFrame(70, 16, "2330").u16(1736).u8(0).u16(1).i32(20240315).i32(42));
        assertEquals(1736, details.count);
        assertEquals(42.0, details.sources.get(1).value, 0);
    }

    @Test
    public void newsIndex() {
        // The type, then a one-entry list dated 20240315 holding two u16 record numbers, 11 and
        // 12; records index 1 is 12.
        SymbolGroup3 index = decode(new ReplyFrame(86, 16, "U").u16(7).u16(1).i32(20240315).u16(2).u16(11).u16(12));
        assertEquals(7, index.type);
        assertEquals(2024, index.symbols.get(0).timestamp.year);
        assertEquals(12, index.symbols.get(0).records.get(1).seq);
    }

    @Test
    public void newsHeadlines() {
        // Story number 11, date and time 93000 (read as hour 9), four BIG5 texts, then one u16 in
        // list1 and one symbol on service 16 in quotes.
        SymbolList headlines = decode(new ReplyFrame(88, 16, "").u16(1).u16(11).i32(20240315).i32(93000)
                .text("2330").text("標題").text("記者").text("摘要").u8(1).u16(3).u8(1).u8(16).text("2330"));
        assertEquals("標題", headlines.symbols.get(0).title);
        assertEquals(9, headlines.symbols.get(0).time.hour);
        assertEquals(3, (int) headlines.symbols.get(0).list1.get(0));
        assertEquals("2330", headlines.symbols.get(0).quotes.get(0).symbolName);
    }

    @Test
    public void newsStory() {
        byte[] text = "First.@@@@二段".getBytes(java.nio.charset.Charset.forName("BIG5"));
        // The story text is prefixed by an i32 length, not a length byte, so its bytes are written
        // straight after it.
        ReplyFrame frame = new ReplyFrame(35, 16, "").u16(11).i32(20240315).i32(93000).i32(text.length);
        frame.write(text, 0, text.length);
        TimePacket story = decode(frame);
        assertEquals(11, story.index);
        assertEquals(9, story.timestamp.hour);
        // The @@@@ run is kept in reference exactly as sent.
        assertEquals("First.@@@@二段", story.reference);
    }

    @Test
    public void smartSearchPages() {
        // Each symbols list is keyed in the map by the u8 written before it, so key 32 returns the
        // second list.
        DataPacket result = decode(new ReplyFrame(80, 16, "台").u8(1).u8(0).u8(2)
                .u8(16).symbols("2330", "台積電").u8(32).symbols("0050", "元大台灣50"));
        assertEquals("台", result.getText());
        assertEquals(0, result.getRecords().get(0).getType());
        assertEquals("0050", result.getRecords().get(0).getSymbolMap().get(32).get(0).getSymbolId());
    }

    @Test
    public void strikePrices() {
        SortedGroupRequest strikes = decode(new ReplyFrame(90, 16, "").u8(1).text("TXO").u16(1)
                .text("TXO03").u8(2).text("18000").text("17900"));
        // Strikes sent as 18000 then 17900 come back in ascending order.
        assertEquals("[17900, 18000]", strikes.keys.toString());
        assertTrue(strikes.containsInGroup("TXO", "TXO03", "18000"));
    }

    @Test
    public void contractLists() {
        SymbolIndex lists = decode(new ReplyFrame(92, 16, "").u8(1).text("TX").u8(1).text("near").u16(2)
                .text("2").i32(2).text("1").i32(1));
        // Items sent as "2" then "1" come back with "1" first.
        assertEquals("1", lists.index.get("TX").get(0).items.get(0).key);
    }
}
