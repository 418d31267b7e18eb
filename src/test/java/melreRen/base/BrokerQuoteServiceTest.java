/*
 * Builds MBkService through Robolectric, takes its binder from onBind and registers a Screen as a
 * listener. The screen is then bound to the MarketDataHost that addListener returns. Tests feed
 * work in three ways: a request through the screen's brokerQuoteService, IntValues messages queued
 * on the binder, and payloads sent under a numeric code. Each test then idles the main looper so
 * the replies are delivered. The Screen's overrides record what arrived, in arrival order, and
 * tearDown detaches the listener before destroying the service.
 */
package melreRen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.fdc.data.AiFluctuationResult;
import app.update.BuySellInfo;
import app.update.NetAmountInfo;
import app.market2.MarketDataHost;
import cache.FdcCache;
import renvaTra.ListenerBinder;
import renvaTra.MBkService;
import request.IntValues;

/**
 * A screen bound to the quote service the way BrokerServiceBinder binds it: its requests go to the
 * service, and the service's replies reach it under the callbacks the screens override.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrokerQuoteServiceTest {

    /** A screen that keeps what the service hands it. */
    public static class Screen extends MBkFragment {
        /**
         * Null until onAiFluctuationResult runs; the assertion on it shows whether the reply
         * reached the screen at all.
         */
        AiFluctuationResult fluctuation;
        /**
         * One line per callback in call order, so a single equality check covers both the content
         * and the order.
         */
        final ArrayList<String> updates = new ArrayList<>();

        @Override
        public void onAiFluctuationResult(AiFluctuationResult result) {
            fluctuation = result;
        }

        @Override
        public void onSymbolsUpdated(byte serviceId, String symbolId, ArrayList<Integer> fields) {
            updates.add("updated " + serviceId + " " + symbolId + " " + fields);
        }

        @Override
        public void onSymbolsChanged(byte serviceId, String symbolId, ArrayList<Integer> fields) {
            updates.add("changed " + serviceId + " " + symbolId + " " + fields);
        }

        @Override
        public void onBuySellInfos(Vector<BuySellInfo> rows) {
            // Only the first row is recorded, and each test sends exactly one row.
            updates.add("top thirty " + rows.get(0).firstName);
        }

        @Override
        public void onNetAmountInfos(Vector<NetAmountInfo> rows) {
            updates.add("three investors " + rows.get(0).name);
        }
    }

    private ServiceController<MBkService> controller;
    private ListenerBinder binder;
    private Screen screen;

    @Before
    public void setUp() {
        // create() runs the service's onCreate; onBind is then called directly instead of binding
        // through a context.
        controller = Robolectric.buildService(MBkService.class).create();
        binder = (ListenerBinder) controller.get().onBind(new Intent());
        screen = new Screen();
        // The same host object is passed as both arguments of bindDataManager.
        MarketDataHost host = binder.addListener(screen);
        screen.bindDataManager(host, host);
    }

    @After
    public void tearDown() {
        // The listener is removed while the service still exists, before destroy runs.
        binder.removeListener(screen);
        controller.destroy();
    }

    @Test
    public void theHomePageFluctuationRequestIsAnsweredThroughTheScreensCallback() {
        // The cached list rolls over at 19:00 (a list saved in that hour is already stale): the day runs
        // in a zone where it is noon now.
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour, in milliseconds. At 03:xx UTC it is +9 h,
        // and at 23:xx UTC it is -11 h; either way the local hour is 12. Noon lies before the
        // 19:00 rollover, so the list saved next counts as current.
        TimeZone.setDefault(new SimpleTimeZone((12 - Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                .get(Calendar.HOUR_OF_DAY)) * 3600000, "noon"));
        try {
            AiFluctuationResult saved = new AiFluctuationResult();
            saved.title = "AI 異動";
            // Saved before the request so the request finds the cached list.
            FdcCache.getInstance(RuntimeEnvironment.getApplication()).saveAiFluctuation(saved);

            // The reply is posted to the main looper; the idle that follows delivers it to
            // onAiFluctuationResult.
            screen.brokerQuoteService.requestQuote();
            ShadowLooper.idleMainLooper();
        } finally {
            // Restored in finally so the altered zone never outlives this test, even when the
            // request throws.
            TimeZone.setDefault(zone);
        }

        assertNotNull(screen.fluctuation);
        assertEquals("AI 異動", screen.fluctuation.title);
    }

    @Test
    public void quoteAndListUpdatesReachTheQuoteListCallbacks() {
        // The constructor argument selects the callback: 6 reaches onSymbolsUpdated and 0 reaches
        // onSymbolsChanged. In both, status arrives as the service id, message as the symbol id
        // and the added values as the field list, so 16, "2330" and 102 give "updated 16 2330
        // [102]".
        IntValues update = new IntValues(6);
        update.status = 16;
        update.message = "2330";
        update.addValue(102);
        IntValues listed = new IntValues(0);
        listed.status = 16;
        listed.message = "2317";
        listed.addValue(50);

        // Queued in this order, and the expected list shows they are delivered in the same order.
        binder.queueMessage(update);
        binder.queueMessage(listed);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("updated 16 2330 [102]", "changed 16 2317 [50]"), screen.updates);
    }

    @Test
    public void afterMarketTablesReachTheCallbacksOfTheirKind() {
        // The stock requester answers the foreign investors' top thirty with 5111 and the listed
        // market's three-investor amounts with 5103 (StockRequester), each as its parser's rows.
        Vector<BuySellInfo> topThirty = new Vector<>();
        topThirty.add(new BuySellInfo());
        topThirty.get(0).firstName = "台積電";
        Vector<NetAmountInfo> amounts = new Vector<>();
        amounts.add(new NetAmountInfo());
        amounts.get(0).name = "12/11";

        // Code 5111 reaches onBuySellInfos and 5103 reaches onNetAmountInfos, each with the vector
        // it was sent.
        binder.sendMessage(5111, topThirty);
        binder.sendMessage(5103, amounts);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("top thirty 台積電", "three investors 12/11"), screen.updates);
    }
}
