package wellaBex.activity.StockOverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import app.model.OffsetTable;
import com.midero.aBkManager.dataobj.SymbolObj;
import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/**
 * The stock overview as a portfolio row opens it (PortfolioQuoteFragment's extras: the first custom
 * group, the row's symbol) against the quote stand-in: it shows that symbol's quote from the data
 * file, its minute chart is built on the session the symbol file gives, with the file's minutes, and
 * its day K-line chart shows its indicator from the file's close and the file's day as its bar; a future's
 * overview (as the 期貨 list opens it) builds its minute chart on its product's session and draws the file's minutes,
 * and its 最佳量價 tab shows the levels as rows within the window; an emerging index's ⋮, built by its id, offers no 基本分析.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = host.DrawnSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockOverviewStandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QuoteServer server;
    private MBkService service;

    @After
    public void tearDown() throws Exception {
        StandInSettings.resetSingleton(melreRen.base.QuoteLoginManager.class, "instance");
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.reset();
    }

    private static void texts(View v, List<String> into) {
        if (!v.isShown())
            return;
        if (v instanceof android.widget.TextView)
            into.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                texts(((android.view.ViewGroup) v).getChildAt(i), into);
    }

    private static List<String> await(View root, java.util.function.Predicate<List<String>> shown) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        List<String> texts = new ArrayList<>();
        do {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            texts.clear();
            texts(root, texts);
            Thread.sleep(50);
        } while (!shown.test(texts) && System.currentTimeMillis() < end);
        return texts;
    }

    @Test
    public void opensAtTheRowsSymbolWithItsQuoteAndMinuteChart() throws Exception {
        Intent intent = login("category #077 30",
                "symbol 16 #001 IDX - 17000 加權指數",
                "trade 090000 17010.5 100000",
                "symbol 16 6214 TSE #077 80 精誠", "day 20231222", "trade 090000 80 5", "day 20231226", "trade 090000 80.5 5",
                "day 20231227", "trade 090000 79 5", "day 20231228", "trade 090000 79.5 5", "day 20231229",
                "trade 090000 80 5", "day 20240102",
                "trade 090000 81 12",
                "trade 091500 81.3 3").putExtra("啟始進入點", 1).putExtra("自選群組別", 0)
                .putExtra("當前商品ServiceID", (byte) 16).putExtra("當前商品SymbolID", "6214");
        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        List<String> texts = await(activity.getWindow().getDecorView(), t -> t.contains("81.30")   // and the minutes, asked after it
                && service.getMinuteDetailSeries((byte) 16, "6214") != null && service.getMinuteDetailSeries((byte) 16, "6214").getCount() == 2);
        assertTrue(texts.toString(), texts.contains("精誠") && texts.contains("81.30"));

        // the minute chart's session table from the symbol file (09:00 to 09:30) and the file's minutes
        OffsetTable sessions = service.getOffsetTable((byte) 16, "6214");
        assertEquals(1, sessions.count);
        assertEquals(540, sessions.keys[0]);
        assertEquals(570, sessions.values[0]);
        assertEquals(2, service.getMinuteDetailSeries((byte) 16, "6214").getCount());

        // the day K-line tab: its price chart is shown (not "unsupported"), its MA5 from the file's closes
        View root = activity.getWindow().getDecorView();
        ((View) find(root, "日").getParent()).performClick();
        texts = await(root, t -> t.stream().anyMatch(x -> x.matches("(?s)MA5:80\\.06\\D.*")));   // the last five closes, to the indicators' 2 decimals; 0 until the bars come
        assertTrue(texts.toString(), texts.stream().anyMatch(x -> x.matches("(?s)MA5:80\\.06\\D.*")));
        assertTrue(find(root, melreRen.fragment.MBkTa.MBkTaView.class).hasData());
        // and its bar of the file's day on the chart's surface (81 to 81.30: a rising, red candle)
        int red = 0;
        for (long until = System.currentTimeMillis() + 15000; red <= 100 && System.currentTimeMillis() < until; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();   // the surface is drawn as the chart asks for a frame, after its data came
            Bitmap frame = ((host.DrawnSurfaceView) Shadow.extract(find(root, melreRen.fragment.MBkTa.MBkTaView.class))).frame();
            red = 0;
            for (int x = 0; x < frame.getWidth(); x++)
                for (int y = 0; y < frame.getHeight(); y++)
                    red += frame.getPixel(x, y) == Color.RED ? 1 : 0;
        }
        assertTrue("red pixels: " + red, red > 100);
    }

    @Test
    @Config(shadows = host.DrawnTextureView.class)
    public void historyTabDrawsTheFilesDays() throws Exception {
        Intent intent = login("category #077 30", "symbol 16 6214 TSE #077 80 精誠", "day 20231227", "trade 090000 80 5",
                "day 20231228", "trade 090000 86 5", "day 20231229", "trade 090000 79 5", "day 20240102", "trade 090000 82 5")
                .putExtra("啟始進入點", 1)
                .putExtra("自選群組別", 0).putExtra("當前商品ServiceID", (byte) 16).putExtra("當前商品SymbolID", "6214");
        View root = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get().getWindow().getDecorView();
        await(root, t -> t.contains("82.00"));
        // the 歷史 tab's range (its low, middle and high labels) is laid out from the file's days once they come
        ((View) find(root, "歷史").getParent()).performClick();
        java.util.function.Predicate<List<String>> shown = t -> java.util.Collections.indexOfSubList(
                t.stream().filter(x -> !x.isEmpty()).collect(java.util.stream.Collectors.toList()),
                Arrays.asList("走勢", "79.00", "82.50", "86.00")) >= 0;   // before the days: -1.00, 0.00, --
        List<String> texts = await(root, shown);
        assertTrue(texts.toString(), shown.test(texts));
    }

    @Test
    public void aFuturesOverviewDrawsItsMinuteChartFromTheFilesTrades() throws Exception {
        Intent intent = login("symbol 1 TXFC4 TSE 01_S1_3_TX 17498 台指期03", "trade 084500 17505 1820", "trade 091500 17488 2410")
                .putExtra("啟始進入點", 2).putExtra("當前商品ServiceID", (byte) 1).putExtra("當前商品SymbolID", "TXFC4");
        // as the 期貨 list's row opens it (MainActivity.onSymbolsSelected): its list is the classified group, and
        // the list had the future's quote before (these lines give it no category, field 50, for the overview to wait for)
        AppSettings.getInstance2(RuntimeEnvironment.getApplication()).getSymbolGroupFile()
                .saveClassifiedSymbols("近月期貨", new ArrayList<>(List.of(new SymbolObj("TXFC4", "台指期03", (byte) 1))));
        app.market.QuoteManager.refreshSymbol((byte) 1, "TXFC4");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !(service.getSymbolInfo((byte) 1, "TXFC4") != null && service.getSymbolInfo((byte) 1, "TXFC4").isReady()); Thread.sleep(20))
            ShadowLooper.idleMainLooper();
        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        // the chart is built on its product's session (TXF's row of the symbol file: 08:30 to 09:30)
        View root = activity.getWindow().getDecorView();
        List<String> texts = await(root, t -> t.contains("09:15") && t.contains("2410"));
        OffsetTable sessions = service.getOffsetTable((byte) 1, "TXFC4");
        assertEquals(1, sessions.count);
        assertEquals(510, sessions.keys[0]);
        assertEquals(570, sessions.values[0]);
        // and shows the file's last minute (its time and volume) from the minutes it asked for
        assertTrue(texts.toString(), find(root, melreRen.fragment.QuoteTendencyview.QuoteTendencyView.class) != null
                && texts.contains("09:15") && texts.contains("2410"));
        assertEquals(2, service.getMinuteDetailSeries((byte) 1, "TXFC4").getCount());
        // its 最佳量價 tab (BidAskFullFragment): the first level one row of bid volume and price, ask price and volume,
        // within the window
        java.util.function.Supplier<List<String>> level = () -> {
            List<String> row = new ArrayList<>();
            View r = root.findViewById(com.midero.wellaBex.R.id.row_1);
            if (r != null)
                texts(r, row);
            row.removeIf(String::isEmpty);
            return row;
        };
        await(root, t -> level.get().contains("2115"));   // "-" until the quote comes
        View row = root.findViewById(com.midero.wellaBex.R.id.row_1);
        int[] ids = {com.midero.wellaBex.R.id.row_cell_1, com.midero.wellaBex.R.id.row_bid_price,
                com.midero.wellaBex.R.id.row_ask_price, com.midero.wellaBex.R.id.row_cell_4}, x = new int[4], at = new int[2];
        boolean within = true;
        for (int i = 0; i < 4; i++) {
            row.findViewById(ids[i]).getLocationInWindow(at);
            x[i] = at[0];
            within &= at[1] + row.findViewById(ids[i]).getHeight() <= 1280;
        }
        assertEquals(Arrays.asList("2115", "17488.00", "17493.00", "2115"), level.get());
        assertTrue(Arrays.toString(x) + within, within && x[0] < x[1] && x[1] < x[2] && x[2] < x[3]);
    }

    @Test
    public void aFuturesOverviewOpenedFromTheSearchWaitsForItsProductsCategory() throws Exception {
        Intent intent = login("category 01_S1_4 4", "symbol 1 GDFC4 TSE 01_S1_4 2160.4 黃金期03", "trade 090000 2158.1 41")
                .putExtra("啟始進入點", 3).putExtra("當前商品ServiceID", (byte) 1).putExtra("當前商品SymbolID", "GDFC4");
        // as the search opens it (its search group), with no quote held: ProgressBarFragment waits for the
        // category, field 50, that the client reads from the product's row of the symbol file (GDF)
        ((app.PortfolioSymbolGroup) AppSettings.getInstance2(RuntimeEnvironment.getApplication()).getSymbolGroupFile())
                .addSearchItem(new melreRen.object.symbolGroupFile.SymbolGroupItem((byte) 1, "GDFC4", "黃金期03"));
        View root = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get().getWindow().getDecorView();
        List<String> texts = await(root, t -> t.contains("2158.10") && t.contains("分時明細"));
        assertTrue(texts.toString(), texts.contains("2158.10") && texts.contains("分時明細"));
    }

    @Test
    public void opensAtTheQuoteOfASymbolThePortfolioGridShowedAndLeft() throws Exception {
        Intent intent = login("category #077 30", "symbol 16 6214 TSE #077 80 精誠", "trade 090000 81.3 12")
                .putExtra("啟始進入點", 1).putExtra("自選群組別", 0).putExtra("當前商品ServiceID", (byte) 16).putExtra("當前商品SymbolID", "6214");
        Context context = RuntimeEnvironment.getApplication();
        // the portfolio page's grid (自選1: the client's default #001 and 6214) shows 6214's quote, then the screen is left
        org.robolectric.android.controller.ActivityController<wellaBex.activity.Main.MainActivity> main = Robolectric.buildActivity(
                wellaBex.activity.Main.MainActivity.class, new Intent(context, wellaBex.activity.Main.MainActivity.class).putExtra("BUNDLE_Direct", 512)).setup();
        View page = main.get().getSupportFragmentManager().findFragmentById(com.midero.wellaBex.R.id.frameLayout).getView();
        find(page, androidx.viewpager.widget.ViewPager.class).setCurrentItem(1);
        assertTrue(await(page, t -> t.contains("81.30")).contains("81.30"));
        main.pause().stop();   // the grid lets 6214 go: the quote service drops it some 10 s later, then the overview asks anew
        for (long until = System.currentTimeMillis() + 20000; service.getSymbolInfo((byte) 16, "6214") != null && System.currentTimeMillis() < until; Thread.sleep(100))
            ShadowLooper.idleMainLooper();
        assertTrue(service.getSymbolInfo((byte) 16, "6214") == null);   // no quote held: the overview's ProgressBarFragment waits for it

        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        List<String> texts = await(activity.getWindow().getDecorView(), t -> t.contains("81.30") && t.contains("分時明細"));
        assertTrue(texts.toString(), texts.contains("81.30") && texts.contains("分時明細"));
    }

    @Test
    public void anEmergingIndexsMenuOffersNoBasicAnalysis() throws Exception {
        Intent intent = login("symbol 122 #7A0 IDX - 100 興櫃指數", "trade 090000 101 5")
                .putExtra("啟始進入點", 3).putExtra("當前商品ServiceID", (byte) 122).putExtra("當前商品SymbolID", "#7A0");
        // as the search opens it: its row names the index (興櫃指數), the tabs and menu go by its id (#7A0)
        ((app.PortfolioSymbolGroup) AppSettings.getInstance2(RuntimeEnvironment.getApplication()).getSymbolGroupFile())
                .addSearchItem(new melreRen.object.symbolGroupFile.SymbolGroupItem((byte) 122, "#7A0", "興櫃指數"));
        View root = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get().getWindow().getDecorView();
        await(root, t -> t.contains("101.00") && t.contains("分時明細"));
        android.view.Menu menu = find(root, androidx.appcompat.widget.Toolbar.class).getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            items.add(String.valueOf(menu.getItem(i).getTitle()));
        assertTrue(items.toString(), items.contains("分時明細") && !items.contains("基本分析"));
    }

    /** The quote stand-in serving the lines, the login and symbol fetch; an overview's intent to fill in. */
    private Intent login(String... lines) throws Exception {
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        List<String> file = new ArrayList<>(Arrays.asList("date 20240102", "account ann granted"));
        file.addAll(Arrays.asList(lines));
        Files.write(data, file, StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        service = AppHost.bindQuoteService();
        // the login screen's quote login (QuoteLoginManager), then the symbol fetch
        StandInSettings.quoteLogin(context);
        long end = System.currentTimeMillis() + 10000;
        while (!app.config.parser.SymbolManager.getInstance().isReady() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return new Intent(context, StockOverviewActivity.class);
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T> T find(View v, Class<T> kind) {
        if (kind.isInstance(v))
            return kind.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), kind);
                if (found != null)
                    return found;
            }
        return null;
    }
}
