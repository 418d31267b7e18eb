/*
 * Sends a type 65 quote reply with no records through PacketDecoder into a live MBkService binder
 * and checks that a bound fragment receives exactly one onSymbolsUpdated call for service 16 and
 * symbol 2330. The decoder's listener forwards each packet to binder.queueMessage, and idling the
 * main looper then runs what was queued. The screen is removed and the service destroyed at the
 * end.
 */
package app.market;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import melreRen.base.MBkFragment;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;
import request.Packet;

/**
 * A quote reply (type 65) as the decoder reads it off the wire reaches a screen bound to the quote
 * service as a field update. (Here, in the decoder's package: PacketDecoder is package-private.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuoteUpdatePathTest {

    public static class Screen extends MBkFragment {
        final ArrayList<String> updates = new ArrayList<>();

        @Override
        public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> fields) {
            // Only service and symbol are recorded; the field list is not, because the reply has
            // no records.
            updates.add(serviceId + " " + symbolId);
        }
    }

    @Test
    public void aQuoteReplyReachesTheScreenAsAFieldUpdate() {
        ServiceController<MBkService> controller = Robolectric.buildService(MBkService.class).create();
        ListenerBinder binder = (ListenerBinder) controller.get().onBind(new Intent());
        Screen screen = new Screen();
        binder.addListener(screen);
        // the service's quote thread hands each decoded packet to the binder (processPendingQuotes)
        SymbolListener serviceLoop = new SymbolListener() {
            public void onSymbols(SymbolObj[] symbols) {}
            public void onResult(Packet packet) { binder.queueMessage(packet); }
        };

        // The key's length byte is 4, followed by the four ASCII bytes of 2330.
        byte[] reply = {65, 16, 4, '2', '3', '3', '0'};   // type, service 16, key "2330", no records
        new PacketDecoder(serviceLoop, false).processPacket(reply, reply.length);
        // Runs what the binder posted to the main looper; the assertion must come after it.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("16 2330"), screen.updates);
        binder.removeListener(screen);
        controller.destroy();
    }
}
