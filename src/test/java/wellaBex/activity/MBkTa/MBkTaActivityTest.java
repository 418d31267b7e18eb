package wellaBex.activity.MBkTa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midero.aBkManager.symbol.QuoteSeries;
import com.midero.wellaBex.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import app.chart.ChartOptions;
import app.chart.ChartState;
import app.chart2.ProfileStore;
import melreRen.fragment.MBkTa.MBkTaContainer;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/** The chart screen the quote lists open: it shows the symbol picked in the group it was given, and its K-line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MBkTaActivityTest {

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
        if (v instanceof TextView && v.isShown())
            into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), into);
    }

    /**
     * Opened as the overview's 更多 opens it, after the quote login (the screen binds the service and
     * is told it is ready; the login's symbols-ready message came before it): it shows the group's
     * symbol and asks for its day K-line: its K線圖 panel's MA5 is the file's last five closes.
     */
    @Test
    @Config(shadows = host.DrawnSurfaceView.class)   // the chart draws on its surface
    public void opensOnTheSymbolPickedInItsGroupWithItsKLine() throws Exception {
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        Files.write(data, Arrays.asList("date 20240102", "account ann granted",
                "symbol 16 2330 TSE - 580 台積電", "trade 090000 584 10",
                "symbol 16 2317 TSE - 100 鴻海", "day 20231222", "trade 090000 100 5", "day 20231226", "trade 090000 99 5",
                "day 20231227", "trade 090000 100.5 5", "day 20231228", "trade 090000 101 5", "day 20231229",
                "trade 090000 100.5 5", "day 20240102", "trade 090000 101 12", "trade 091500 101.5 3"),
                StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        service = AppHost.bindQuoteService();
        StandInSettings.quoteLogin(context);
        // the login's screen hears the connection's ready message (57) before the chart is opened
        AtomicBoolean connected = new AtomicBoolean();
        ((renvaTra.ListenerBinder) service.onBind(new Intent(context, MBkService.class))).addListener(
                (news.view.BrokerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{news.view.BrokerListener.class}, (proxy, method, args) -> {
                            if (method.getName().equals("onConnected") && args != null && Boolean.TRUE.equals(args[0]))
                                connected.set(true);
                            Class<?> r = method.getReturnType();
                            return r == boolean.class ? false : r == int.class ? 0 : null;
                        }));
        long end = System.currentTimeMillis() + 10000;
        while (!connected.get() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ProfileStore.getInstance().deleteObservers();   // a static store: earlier tests' charts leave their observers

        SymbolGroup group = new SymbolGroup(0, "自選", 50);
        group.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "2330", "台積電"));
        group.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "2317", "鴻海"));
        Intent intent = new Intent(context, MBkTaActivity.class)
                .putExtra("SymbolGroup", group)
                .putExtra("SymbolGroupIdx", 1);
        ActivityController<MBkTaActivity> screen = Robolectric.buildActivity(MBkTaActivity.class, intent).setup();
        MBkTaActivity activity = screen.get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        end = System.currentTimeMillis() + 15000;
        do {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Thread.sleep(50);
            texts.clear();
            texts(root, texts);
        } while (texts.stream().noneMatch(t -> t.startsWith("MA5:100.50")) && System.currentTimeMillis() < end);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("MA5:100.50")));
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("鴻海(2317)", title.getText().toString());
        // the last symbol of the group: no next one to the right, the previous one to the left
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar_right).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_left).getVisibility());
        // left for its settings page: the screen lets its symbol go while it still holds the service
        screen.pause();
    }

    /** An index (#001) is an extended series: its touch bar's items are built, not a crash on an empty title. */
    @Test
    public void touchBarsOfAnIndexAreBuilt() {
        MBkTaContainer container = new MBkTaContainer(RuntimeEnvironment.getApplication(), null);
        List<Integer> sizes = new ArrayList<>();
        container.setTouchDataChangeListner((items, cursorShown) -> sizes.add(items.size()));
        ChartState.getInstance().symbol = new QuoteSeries((byte) 16, "#001", "", true, 0, (byte) 2, null, null, null);
        try {
            container.refreshTouchBars();
        } finally {
            ChartState.getInstance().symbol = null;
            ChartOptions.getInstance().deleteObserver(container);
        }
        assertEquals(Arrays.asList(7), sizes);
    }

    /** 50 bars over 1000 px (20 px apart, a 4 px gap): a touch at x 38, where bar 2's span begins, picks bar 2. */
    @Test
    public void aTouchWhereABarsSpanBeginsPicksThatBar() {
        MBkTaContainer container = new MBkTaContainer(RuntimeEnvironment.getApplication(), null);
        ChartState state = ChartState.getInstance();
        state.pixelsPerUnit = 20;
        state.paddingRatio = 4;
        for (int i = 0; i <= 50; i++)
            state.pointOffsets.add(20f * i);
        try {
            assertEquals(2, container.indexAt(38));
        } finally {
            state.pointOffsets.clear();
            state.pixelsPerUnit = 0;
            state.paddingRatio = 0;
            ChartOptions.getInstance().deleteObserver(container);
        }
    }

    @Test
    public void landscapeOpensBeforeTheSymbolsHistoryArrives() {
        AppHost.bindQuoteService();   // the service binds at once; no quote server: no history yet
        SymbolGroup group = new SymbolGroup(0, "自選", 50);
        group.uiAddSymbolGroupItemToLast(new SymbolGroupItem((byte) 16, "2330", "台積電"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MBkTaLandscapeActivity.class)
                .putExtra("SymbolGroup", group)
                .putExtra("SymbolGroupIdx", 0)
                .putExtra("iDataType", -1);

        MBkTaLandscapeActivity activity = Robolectric.buildActivity(MBkTaLandscapeActivity.class, intent).setup().get();

        assertEquals("台積電", ((TextView) activity.findViewById(R.id.tv_symbol_name)).getText().toString());
    }
}
