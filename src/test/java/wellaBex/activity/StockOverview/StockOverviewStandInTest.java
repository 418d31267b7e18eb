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
import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/**
 * The stock overview as a portfolio row opens it (PortfolioQuoteFragment's extras: the first custom
 * group, the row's symbol) against the quote stand-in: it shows that symbol's quote from the data
 * file, its minute chart is built on the session the symbol file gives, with the file's minutes, and
 * its day K-line chart shows its indicator from the file's close and the file's day as its bar.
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
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, Arrays.asList("date 20240102", "account ann granted", "category #077 30",
                "symbol 16 #001 IDX - 17000 加權指數",
                "trade 090000 17010.5 100000",
                "symbol 16 6214 TSE #077 80 精誠",
                "trade 090000 81 12",
                "trade 091500 81.3 3"), StandardCharsets.UTF_8);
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

        Intent intent = new Intent(context, StockOverviewActivity.class)
                .putExtra("啟始進入點", 1)
                .putExtra("自選群組別", 0)
                .putExtra("當前商品ServiceID", (byte) 16)
                .putExtra("當前商品SymbolID", "6214");
        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        List<String> texts = await(activity.getWindow().getDecorView(), t -> t.contains("81.30"));
        assertTrue(texts.toString(), texts.contains("精誠") && texts.contains("81.30"));

        // the minute chart's session table from the symbol file (09:00 to 09:30) and the file's minutes
        OffsetTable sessions = service.getOffsetTable((byte) 16, "6214");
        assertEquals(1, sessions.count);
        assertEquals(540, sessions.keys[0]);
        assertEquals(570, sessions.values[0]);
        assertEquals(2, service.getMinuteDetailSeries((byte) 16, "6214").getCount());

        // the day K-line tab: its price chart is shown (not "unsupported"), its MA from the file's close
        View root = activity.getWindow().getDecorView();
        ((View) find(root, "日").getParent()).performClick();
        texts = await(root, t -> t.stream().anyMatch(x -> x.startsWith("MA20:81.30 ")));   // the legend reads 0.00 until the bars come
        assertTrue(texts.toString(), texts.stream().anyMatch(x -> x.startsWith("MA20:81.30 ")));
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
    public void opensAtTheQuoteOfASymbolThePortfolioGridShowedAndLeft() throws Exception {
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, Arrays.asList("date 20240102", "account ann granted", "category #077 30",
                "symbol 16 6214 TSE #077 80 精誠", "trade 090000 81.3 12"), StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        service = AppHost.bindQuoteService();
        StandInSettings.quoteLogin(context);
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

        Intent intent = new Intent(context, StockOverviewActivity.class).putExtra("啟始進入點", 1)
                .putExtra("自選群組別", 0).putExtra("當前商品ServiceID", (byte) 16).putExtra("當前商品SymbolID", "6214");
        StockOverviewActivity activity = Robolectric.buildActivity(StockOverviewActivity.class, intent).setup().get();
        List<String> texts = await(activity.getWindow().getDecorView(), t -> t.contains("81.30") && t.contains("分時明細"));
        assertTrue(texts.toString(), texts.contains("81.30") && texts.contains("分時明細"));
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
