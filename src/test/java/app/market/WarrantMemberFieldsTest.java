/*
 * Builds one binary reply frame by hand and runs it through a PacketDecoder whose listener
 * collects every result packet. The last packet must be a SymbolListPacket whose groups, keyed by
 * warrant code, hold each requested field under its field number, with the wire integer divided by
 * a hundred.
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
import request.Packet;
import request.SymbolListPacket;

/**
 * 權證篩選 asks an underlying's warrant lists with the fields it filters on (50 kind, 88 days left, 89 in/out of the
 * money, sent as their codes 1021, 229, 822): the reply's values reach the list's groups under the fields the filter
 * reads, per warrant (the decoder read the symbols only, so every warrant failed the filter: 無符合篩選條件之權證商品).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WarrantMemberFieldsTest {

    /**
     * Filled from the decoder's onResult callback; the test reads only its last entry.
     */
    private final ArrayList<Packet> received = new ArrayList<Packet>();

    @After
    public void releaseMarkets() {
        MarketManagerRegistry.releaseInstance();
    }

    @Test
    public void warrantListCarriesTheFilterFieldsPerWarrant() {
        // Two code and name pairs follow the u16 count, and three field codes follow the u8 count.
        // Six i32 values then come warrant by warrant in code order: 3400, 7300, 618 for the first
        // warrant and 3500, 1500, -429 for the second.
        new ReplyFrame(17, 16, "10_W1_2330").u8(1).u16(2).text("030001").text("台積電凱基購01").text("03001P").text("台積電元大售01")
                .u8(3).u16(1021).u16(229).u16(822).i32(3400).i32(7300).i32(618).i32(3500).i32(1500).i32(-429)
                .decodeWith(new PacketDecoder(new SymbolListener() {
                    public void onSymbols(SymbolObj[] symbols) {}
                    public void onResult(Packet packet) { received.add(packet); }
                }, false));
        SymbolListPacket list = (SymbolListPacket) received.get(received.size() - 1);
        assertEquals(2, list.symbols.size());
        assertEquals(34.0, list.groups.get("030001").itemMap.get(50).value, 1e-9);
        assertEquals(73.0, list.groups.get("030001").itemMap.get(88).value, 1e-9);
        // 618 / 100 = 6.18; the second warrant's -429 keeps its sign and becomes -4.29.
        assertEquals(6.18, list.groups.get("030001").itemMap.get(89).value, 1e-9);
        assertEquals(-4.29, list.groups.get("03001P").itemMap.get(89).value, 1e-9);
        assertTrue(list.groups.get("03001P").itemMap.get(88).isSet);
    }
}
