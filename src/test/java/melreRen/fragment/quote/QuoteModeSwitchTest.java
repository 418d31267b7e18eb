/*
 * Each test puts a ModeQuoteFragment in a Robolectric activity and, by reflection, swaps one of
 * its providers for a dynamic proxy, either answering from this class's fields or forwarding to
 * the source already set and overriding one method. Most tests then set the mode through showMode,
 * which calls onDataReady and runs the pending child transactions so the chosen view is in the
 * quote container at once. The checks are on that child: its class, its adapter's row count, the
 * sort state kept across getQuotes, or the stocks a speech task was given. Tests whose grid has a
 * refresh thread end it with onQuoteDisconnected or cancel the speech task.
 */
package melreRen.fragment.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import app.quote2.StockItem;
import app.speech.SymbolListSpeaker;

/**
 * A portfolio page asks its host for the quote mode and shows the matching list or grid; the
 * grid's sort choice is kept by the host in server mode and by the page otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuoteModeSwitchTest {

    /**
     * Read by the proxy's getQuoteMode on every call, so showMode only has to set it before
     * onDataReady for the page to pick a new view.
     */
    private ModeQuoteFragment.E_QuoteMode mode;
    /**
     * Answers isServerMode; it is false until the sort test sets it, which moves where
     * setSortState stores the choice.
     */
    private boolean serverMode;
    /**
     * Stands for the host's stored sort: the proxy's setCallback writes it and getCallback reads
     * it back. It starts null, so a null after setSortState shows the page kept the choice itself.
     */
    private StockGridQuoteFragment.SortState hostSort;

    /** The host hands its data source over in onAttach; here only mode and sorting answer. */
    private ModeQuoteFragment page() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuoteFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        // Set after commitNow, so this proxy replaces whatever source the page took in onAttach
        // for the rest of the test.
        Field source = ModeQuoteFragment.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        source.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ModeQuoteFragment.QuoteDataSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getQuoteMode": return mode;
                        case "isServerMode": return serverMode;
                        case "getCallback": return hostSort;
                        case "setCallback": hostSort = (StockGridQuoteFragment.SortState) args[0]; return null;
                        case "loadQuotes": return new ArrayList<>();
                    }
                    // Any method not named above gets false for a boolean return, 0 for an int and
                    // null for anything else, so for example isAttached answers false here.
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
                }));
        return page;
    }

    private Fragment showMode(ModeQuoteFragment page, ModeQuoteFragment.E_QuoteMode newMode) {
        mode = newMode;
        page.onDataReady();
        // Without running the pending transactions, findFragmentById would still return the
        // previous child (or null) right after onDataReady.
        page.getChildFragmentManager().executePendingTransactions();
        return page.getChildFragmentManager().findFragmentById(R.id.quote_container);
    }

    @Test
    public void theHostsModePicksTheQuoteView() throws Exception {
        ModeQuoteFragment page = page();
        // All four calls reuse one page, so each one replaces the child the call before it showed.
        assertTrue(showMode(page, ModeQuoteFragment.E_QuoteMode.Grid) instanceof StockGridQuoteFragment);
        assertTrue(showMode(page, ModeQuoteFragment.E_QuoteMode.BuySell) instanceof BuySellQuoteFragment);
        assertTrue(showMode(page, ModeQuoteFragment.E_QuoteMode.TendencyMetro)
                instanceof MetroQuoteUsVersionFragment);
        // Modes without a view of their own fall back to the grid.
        assertTrue(showMode(page, ModeQuoteFragment.E_QuoteMode.GridDouble) instanceof StockGridQuoteFragment);
    }

    @Test
    public void sortChoiceIsKeptUntilTheListReloads() throws Exception {
        ModeQuoteFragment page = page();
        // A sort on column index 1, descending; only its identity is checked below, through
        // assertSame.
        StockGridQuoteFragment.SortState byChange = new StockGridQuoteFragment.SortState(1,
                StockGridQuoteFragment.E_SortType.SORTTYPE_DESCENDING);

        page.setSortState(byChange);
        assertSame(byChange, page.getSortState());
        // Outside server mode setCallback was never called, so the choice lives on the page alone.
        assertNull(hostSort);
        page.getQuotes();                       // a fresh load drops the page's own choice
        assertNull(page.getSortState());

        serverMode = true;                      // the host keeps it in server mode
        page.setSortState(byChange);
        assertSame(byChange, hostSort);
        // In server mode the reload keeps the choice: getSortState returns the same object, which
        // the proxy holds in hostSort.
        page.getQuotes();
        assertSame(byChange, page.getSortState());
    }

    /** The world index grid (國際指數) shown again, on a resume, lists each index once. */
    @Test
    public void theIndexGridShownAgainListsEachIndexOnce() throws Exception {
        host.AppHost.bindQuoteService();
        ArrayList<SymbolRecord> records = new ArrayList<>();
        records.add(new SymbolRecord((byte) 101, "DJI", "道瓊指數", 0));
        records.add(new SymbolRecord((byte) 101, "SOX", "費城半導體", 0));
        ModeQuoteFragment page = page();
        Field lists = ModeQuoteFragment.class.getDeclaredField("listProvider");
        lists.setAccessible(true);
        // getListItems answers the two records; every other call on the list provider answers
        // Boolean.FALSE.
        lists.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ModeQuoteFragment.ListProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getListItems") ? records : Boolean.FALSE));
        GlobalMetroQuoteFragment grid = (GlobalMetroQuoteFragment) showMode(page, ModeQuoteFragment.E_QuoteMode.GlobalMetro);
        ShadowLooper.idleMainLooper();
        grid.onDataReady();
        // A second onDataReady on the same view must not append the two records again: the count
        // stays 2, not 4.
        grid.onDataReady();                     // the screen resumed
        ListAdapter rows = ((GridView) grid.getView().findViewById(R.id.grid_quote)).getAdapter();
        assertEquals(2, rows.getCount());
    }

    /** An AI list page (AiMetro) whose list its host has not loaded yet shows no rows. */
    @Test
    public void theAiGridBeforeItsListIsLoadedShowsNoRows() throws Exception {
        host.AppHost.bindQuoteService();
        ModeQuoteFragment page = page();
        Field lists = ModeQuoteFragment.class.getDeclaredField("fluctuationProvider");
        lists.setAccessible(true);
        // The fluctuation provider answers null to every call, so the AI grid has no list to show.
        lists.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ModeQuoteFragment.FluctuationProvider.class}, (proxy, method, args) -> null));
        AiMetroQuoteFragment grid = (AiMetroQuoteFragment) showMode(page, ModeQuoteFragment.E_QuoteMode.AiMetro);
        ShadowLooper.idleMainLooper();
        grid.onDataReady();
        assertEquals(0, ((GridView) grid.getView().findViewById(R.id.gridView)).getAdapter().getCount());
    }
    /** Speech asked for on a page in the metro mode (the portfolio's default) reads the metro grid's stocks. */
    @Test
    public void speechInTheMetroModeReadsTheMetroGridsStocks() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        StockItem row = new StockItem((byte) 16, "2330", "台積電");
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.Metro, row);
        Field source = ModeQuoteFragment.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        Object listed = source.get(page);
        // Wraps the source that ModeQuotePages.open installed: only isAttached is forced true, and
        // method.invoke passes every other call on to that source with its arguments.
        source.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ModeQuoteFragment.QuoteDataSource.class}, (proxy, method, args) ->
                        method.getName().equals("isAttached") ? Boolean.TRUE : method.invoke(listed, args)));
        MetroQuoteUsVersionWithoutTendencyFragment grid = (MetroQuoteUsVersionWithoutTendencyFragment)
                showMode(page, ModeQuoteFragment.E_QuoteMode.Metro);
        ShadowLooper.idleMainLooper();
        grid.onDataReady();
        ShadowLooper.idleMainLooper();

        ModeQuoteFragment.OrderListener speech = page.getOrderListener();
        // Starting speech stores a SymbolListSpeaker in the page's activeTask field; its symbols
        // field must hold exactly the one row the metro grid lists.
        speech.onPriceSelected(1.0, 0);
        assertTrue(speech.hasActiveTask());
        Field task = ModeQuoteFragment.class.getDeclaredField("activeTask");
        task.setAccessible(true);
        Field stocks = SymbolListSpeaker.class.getDeclaredField("symbols");
        stocks.setAccessible(true);
        assertEquals(Arrays.asList(row), stocks.get(task.get(page)));
        // Cancelled so the speech task does not go on after the test ends.
        speech.cancelActiveTask();
    }
}
