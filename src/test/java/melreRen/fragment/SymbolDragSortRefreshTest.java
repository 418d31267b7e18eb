/*
 * Checks that refreshing the sort list picks up a symbol the page added to its own list. The test
 * starts a local quote server from a data file, binds and logs in the quote service, and waits
 * until the service is connected. It then hosts SymbolDragSortTest.Host with a
 * SymbolDragSortFragment inside it. After the page's list changes, sort.refresh() has to bring the
 * new symbol into the editor's list, which is the list that gets saved.
 */
package melreRen.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/**
 * 新聞提醒設定's pick: the page adds the symbol to its list and refreshes the sort list, which then
 * shows it, so that leaving the page saves it (with the quote service logged in, as on the page).
 */
@RunWith(RobolectricTestRunner.class)
public class SymbolDragSortRefreshTest {

    /**
     * Holds the quote data file, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept in fields so that tearDown can stop the server and destroy the service, even when the
     * test fails partway.
     */
    private QuoteServer server;
    private MBkService service;

    @After
    public void tearDown() throws Exception {
        // Clears the login manager's static instance, so no logged-in state reaches a later test.
        StandInSettings.resetSingleton(melreRen.base.QuoteLoginManager.class, "instance");
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.reset();
    }

    @Test
    public void aRefreshShowsTheListsNewSymbol() throws Exception {
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        // Both symbols must be in the server's data, since the second one is added during the
        // test.
        Files.write(data, Arrays.asList("date 20240102", "account ann granted",
                "symbol 16 2330 TSE - 580 台積電", "symbol 16 2317 TSE - 104 鴻海"), StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        service = AppHost.bindQuoteService();
        StandInSettings.quoteLogin(context);
        // Waits up to 10 seconds and idles the main looper on each pass so that connection
        // callbacks run. On timeout the test simply goes on.
        long end = System.currentTimeMillis() + 10000;
        while (!service.isConnected() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SymbolDragSortTest.Host page = new SymbolDragSortTest.Host();
        page.symbols.add(new SymbolObj("2330", "台積電", (byte) 16));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        SymbolDragSortFragment sort = new SymbolDragSortFragment();
        // The sort fragment is placed as a child of the page in the page's CONTAINER frame, so it
        // reaches the page as its symbol provider.
        page.getChildFragmentManager().beginTransaction().add(SymbolDragSortTest.Host.CONTAINER, sort).commitNow();
        SymbolDragSortFragment.SymbolDragCallback editor = sort.getDragCallback();
        ShadowLooper.idleMainLooper();
        // At first the editor shows only the one symbol that was on the page when the sort list
        // was added.
        assertEquals(1, editor.getSymbolList().size());

        // Adding to the page's list directly does not change the editor's list, so refresh() must
        // pull it in.
        page.symbols.add(new SymbolObj("2317", "鴻海", (byte) 16));
        sort.refresh();
        ShadowLooper.idleMainLooper();
        ArrayList<SymbolObj> saved = editor.getSymbolList();
        assertEquals(2, saved.size());
        // The new symbol goes after the existing one, at index 1.
        assertEquals("2317", saved.get(1).getSymbolId());
    }
}
