package melreRen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/**
 * The quote login as the login screen runs it (QuoteLoginManager binding the quote service, which
 * connects to the host of KEY_QuoteHost) against the quote stand-in serving a data file of its
 * own: a granted account logs in, an account the file does not name is refused with the client's
 * text for its plan code, and with no server at all the login screen hears the service give up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteStandInLoginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private QuoteServer server;
    private MBkService service;
    private final List<String> heard = new ArrayList<>();

    private final QuoteListener listener = new QuoteListener() {
        public void onDisconnected() { heard.add("disconnected"); }
        public void onLoginError(int code, String message) { heard.add("error " + code + " " + message); }
        public void onMessage(int isConfirm, String msg) { }
        public void onLoginSuccess() { heard.add("success"); }
    };

    static final List<String> DATA = Arrays.asList(
            "date 20240102",
            "account ann granted",
            "category #011 1",
            "symbol 16 1101 TSE #011 40 台泥",
            "trade 090000 40.5 12",
            "trade 091500 40.7 3",
            "symbol 16 1102 TSE #011 38 亞泥",
            "trade 090100 38.5 40",
            "symbol 16 2603 TSE #021 150 長榮",
            "trade 090200 148 9");

    static QuoteServer serve(Path dir) throws Exception {
        Path data = dir.resolve("quote.txt");
        if (!Files.exists(data))
            Files.write(data, DATA, StandardCharsets.UTF_8);
        return StandInSettings.serve(data);
    }

    /** Adds a trade of 1101 to the data file (written so that its time stamp moves on). */
    static void trade(Path dir, String trade) throws Exception {
        List<String> lines = new ArrayList<>(DATA);
        lines.add(lines.indexOf("symbol 16 1102 TSE #011 38 亞泥"), trade);
        Path data = dir.resolve("quote.txt");
        Files.write(data, lines, StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        StandInSettings.resetSingleton(QuoteLoginManager.class, "instance");
        app.market.LoginInfoHolder.getInstance().setLoginInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.resetSingleton(QuoteLoginManager.class, "instance");
        StandInSettings.reset();
    }

    private void login(String userId, String host) throws Exception {
        if (service == null) {
            StandInSettings.apply(host, userId);
            service = AppHost.bindQuoteService();
        }
        QuoteLoginManager manager = QuoteLoginManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), null);
        manager.login(listener);
        long end = System.currentTimeMillis() + 20000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * A granted account logs in, its symbol fetch brings the file's symbols (name, category code,
     * the session its trades show) at the basic level it was granted, and the screens hear the data
     * is ready (57).
     */
    @Test
    public void aGrantedAccountLogsIn() throws Exception {
        server = serve(folder.getRoot().toPath());
        List<Boolean> ready = new ArrayList<>();
        StandInSettings.apply(StandInSettings.HOST, "ann");
        service = AppHost.bindQuoteService();
        ((renvaTra.ListenerBinder) service.onBind(new android.content.Intent())).addListener(
                new broker.BrokerListener() {
                    @Override
                    public void onConnected(boolean success) {
                        ready.add(success);
                    }
                });
        login("ann", StandInSettings.HOST);
        assertEquals(Arrays.asList("success"), heard);
        assertTrue(QuoteLoginManager.getInstance().isLoggedIn());
        await(() -> !ready.isEmpty());
        assertEquals(Arrays.asList(true), ready);
        app.config.parser.SymbolManager symbols = app.config.parser.SymbolManager.getInstance();
        assertTrue(symbols.isReady());
        assertTrue(symbols.canQuery((byte) 16, "1101"));
        assertEquals(1, symbols.getSymbolStatus((byte) 16, "1101"));
        assertEquals("台泥", symbols.getFieldString((byte) 16, "1101", 47));
        assertEquals("1", symbols.getFieldString((byte) 16, "1101", 50));
        assertEquals("0900,0930", symbols.getFieldString((byte) 16, "1101", 180));
        assertEquals(null, symbols.getFieldString((byte) 16, "2330", 47));   // not in the file
    }

    /** A screen's row symbol, registered through the screens' queue, gets its quote and its updates. */
    @Test
    public void aRegisteredSymbolGetsItsQuoteAndTheFilesUpdates() throws Exception {
        server = serve(folder.getRoot().toPath());
        login("ann", StandInSettings.HOST);
        QuoteRequestQueue queue = new QuoteRequestQueue(service);
        assertTrue(queue.regSymbol((byte) 16, "1101"));
        com.midero.aBkManager.symbol.SymbolInfo row = queue.getData((byte) 16, "1101");
        await(() -> row.getValue(0) == 40.7);
        assertEquals(40.0, row.getValue(3), 0);      // reference
        assertEquals(44.0, row.getValue(4), 0);      // limit up
        assertEquals(15.0, row.getValue(1), 0);      // total volume
        assertEquals(40.7, row.getValue(12), 1e-9);  // best bid: the last price
        assertEquals(40.75, row.getValue(14), 1e-9); // best ask: a tick above
        assertEquals("台泥", row.getText(47));

        trade(folder.getRoot().toPath(), "trade 092000 41.1 5");
        await(() -> row.getValue(0) == 41.1);
        assertEquals(20.0, row.getValue(1), 0);
    }

    /** After the connection dropped, the service connects again, logs in again and gets its rows again. */
    @Test
    public void aNewConnectionLogsInAgain() throws Exception {
        server = serve(folder.getRoot().toPath());
        login("ann", StandInSettings.HOST);
        QuoteRequestQueue queue = new QuoteRequestQueue(service);
        queue.regSymbol((byte) 16, "1101");
        com.midero.aBkManager.symbol.SymbolInfo row = queue.getData((byte) 16, "1101");
        await(() -> row.getValue(0) == 40.7);

        trade(folder.getRoot().toPath(), "trade 092000 41.1 5");
        server.stop();
        server = serve(folder.getRoot().toPath());
        await(() -> row.getValue(0) == 41.1);
    }

    /** The listed index's quote carries the listed stocks up, down and flat where the home page reads them (199-201). */
    @Test
    public void theIndexCountsItsStocksUpDownAndFlat() throws Exception {
        Path dir = folder.getRoot().toPath();
        List<String> lines = new ArrayList<>(DATA);
        lines.addAll(Arrays.asList("symbol 16 1103 TSE - 20 嘉泥", "trade 090300 20 1",
                "symbol 16 0050 ETF - 130 元大台灣50", "trade 090300 131 1",
                "symbol 16 #001 IDX - 9000 加權指數", "trade 090000 9010 100"));
        Files.write(dir.resolve("quote.txt"), lines, StandardCharsets.UTF_8);
        server = serve(dir);
        login("ann", StandInSettings.HOST);
        QuoteRequestQueue queue = new QuoteRequestQueue(service);
        queue.regSymbol((byte) 16, "#001");
        com.midero.aBkManager.symbol.SymbolInfo index = queue.getData((byte) 16, "#001");
        await(() -> index.getValue(0) == 9010);
        assertEquals(2.0, index.getValue(199), 0);   // 1101, 1102 (the ETF is not counted)
        assertEquals(1.0, index.getValue(200), 0);   // 2603
        assertEquals(1.0, index.getValue(201), 0);   // 1103
    }

    /** A category list and a rank, asked for as the list screens do, come back from the file. */
    @Test
    public void categoryListsAndRanksComeFromTheFile() throws Exception {
        server = serve(folder.getRoot().toPath());
        login("ann", StandInSettings.HOST);
        List<String> lists = new ArrayList<>();
        renvaTra.ListenerBinder binder = (renvaTra.ListenerBinder) service.onBind(new android.content.Intent());
        binder.addListener(new broker.BrokerListener() {
            @Override
            public void onStatusChange(request.SymbolListPacket packet) {
                StringBuilder ids = new StringBuilder(packet.market);
                for (com.midero.aBkManager.dataobj.SymbolObj o : packet.symbols)
                    ids.append(' ').append(o.getSymbolId());
                lists.add(ids.toString());
            }
        });
        service.getSymbolListPacket((byte) 16, "#011");
        service.getSymbolListPage((byte) 16, "RK_Vol;2", 30);
        service.getSymbolListPage((byte) 16, "RK_UpPer;2", 30);
        service.getSymbolListPage((byte) 16, "RK_Amt;2", 30);   // no hex service before its "_"
        await(() -> lists.size() >= 4);
        assertTrue(lists.toString(), lists.contains("#011 1101 1102"));
        assertTrue(lists.toString(), lists.contains("RK_Vol;2 1102 1101 2603"));
        assertTrue(lists.toString(), lists.contains("RK_UpPer;2 1101 1102"));
        assertTrue(lists.toString(), lists.contains("RK_Amt;2 1102 2603 1101"));
    }

    /**
     * The US lists' requests as they send them (the headline table, the headlines it numbers, a
     * story) come back from the file's headlines to the screens' callbacks.
     */
    @Test
    public void usHeadlinesAndAStoryComeFromTheFile() throws Exception {
        Path dir = folder.getRoot().toPath();
        List<String> lines = new ArrayList<>(DATA);
        lines.addAll(Arrays.asList("headline 53 20240102 081500 Another list's headline",
                "headline 46 20240102 093000 Dow opens higher", "story First.", "story Second."));
        Files.write(dir.resolve("quote.txt"), lines, StandardCharsets.UTF_8);
        server = serve(dir);
        login("ann", StandInSettings.HOST);
        List<request.Packet> replies = new ArrayList<>();
        ((renvaTra.ListenerBinder) service.onBind(new android.content.Intent())).addListener(
                new broker.BrokerListener() {
                    public void onSnapshot(request.SymbolGroup3 index) { replies.add(index); }
                    public void onOrderReply(request.SymbolList headlines) { replies.add(headlines); }
                    public void onPositionUpdate(request.TimePacket story) { replies.add(story); }
                });
        QuoteRequestQueue queue = new QuoteRequestQueue(service);
        com.midero.aBkManager.symbol.StockRecord table = new com.midero.aBkManager.symbol.StockRecord();
        table.kind = 46;
        queue.requestHeadlineTableUSA(table);
        await(() -> replies.size() == 1);
        request.SymbolGroup3 index = (request.SymbolGroup3) replies.get(0);
        assertEquals(2, index.symbols.get(0).records.get(0).seq);

        queue.requestHeadlines((byte) 46, index.symbols);
        await(() -> replies.size() == 2);
        com.midero.aBkManager.symbol.StockRecord headline = ((request.SymbolList) replies.get(1)).symbols.get(0);
        assertEquals("Dow opens higher", headline.title);

        headline.kind = 46;
        queue.requestStory(headline);
        await(() -> replies.size() == 3);
        request.TimePacket story = (request.TimePacket) replies.get(2);
        assertEquals(2, story.index);
        assertEquals("First.@@@@Second.", story.reference);
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void anAccountTheFileDoesNotNameIsRefused() throws Exception {
        server = serve(folder.getRoot().toPath());
        login("bob", StandInSettings.HOST);
        assertEquals(Arrays.asList("error 2 帳號無效"), heard);
    }

    @Test
    public void theLoginScreenHearsTheServiceGiveUp() throws Exception {
        login("ann", "");
        assertEquals(Arrays.asList("disconnected"), heard);
    }
}
