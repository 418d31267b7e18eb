package melreRen.fragment.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.inqbarna.tablefixheaders.TableFixHeaders;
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
import java.util.List;

import app.model.Slot;
import app.quote2.StockItem;
import com.midero.aBkManager.symbol.SymbolQuote;
import melreRen.ui.popup.functionChangeView.CategoryItem;

/**
 * The grid quote mode (a portfolio page, the field order preview): a quote that arrives rebinds its
 * row's cells on screen, each found by the row and column the table tags it with, and a tap on a
 * cell opens that row's symbol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GridRowTagTest {

    @Test
    public void aQuoteRebindsItsRowAndATapOpensTheRowsSymbol() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.IWOWGrid,
                new StockItem((byte) 16, "2317", "鴻海"), new StockItem((byte) 16, "2330", "台積電"));
        List<String> opened = new ArrayList<>();
        Field callback = ModeQuoteFragment.class.getDeclaredField("callback");
        callback.setAccessible(true);
        callback.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ModeQuoteFragment.QuoteCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyEvent")) opened.add(args[2] + "/" + args[3]);
                    return null;
                }));

        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        iWOWStockGridQuoteFragment grid = (iWOWStockGridQuoteFragment)
                page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();         // the page binds the app's service
        grid.onDataReady();
        ShadowLooper.idleMainLooper();
        TableFixHeaders table = grid.getView().findViewById(R.id.quoteTable);
        assertNotNull("row 1 on screen", table.H(1));

        grid.onSymbolsChanged((byte) 16, "2330", new ArrayList<>(Arrays.asList(0, 1)));
        grid.flushPendingRows();
        ShadowLooper.idleMainLooper();

        table.I(1, 0).performClick();          // its price: the symbol's overview
        assertEquals(Arrays.asList("2330/0"), opened);
        grid.onQuoteDisconnected();            // ends its refresh thread
    }

    /** The two-value grid hides a one-value column's second line by its right layout (a recycled cell keeps its old text). */
    @Test
    public void aDualCellHidesItsSecondLineWithItsRightLayout() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        android.view.View cell = android.view.LayoutInflater.from(activity).inflate(R.layout.dualCell, null);
        activity.setContentView(cell);
        ((android.widget.TextView) cell.findViewById(R.id.secondText)).setText("2.89%");
        cell.findViewById(R.id.rightLayout).setVisibility(android.view.View.GONE);
        assertEquals(false, cell.findViewById(R.id.secondText).isShown());
    }

    /** The box grid (AI pages): a marked row on screen whose quote came in full is unmarked, and its screen goes on. */
    @Test
    public void aBoxGridRowOnScreenWhoseQuoteCameInFullIsUnmarked() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        StockItem row = new StockItem((byte) 16, "2330", "台積電");
        ModeQuoteFragment page = ModeQuotePages.open(activity, ModeQuoteFragment.E_QuoteMode.BoxGridDouble, row);
        Field source = ModeQuoteFragment.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        Object listed = source.get(page);
        source.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ModeQuoteFragment.QuoteDataSource.class}, (proxy, method, args) ->
                        method.getName().equals("isPageReady") ? Boolean.TRUE : method.invoke(listed, args)));
        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        BoxGridQuoteFragment grid = (BoxGridQuoteFragment) page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();
        grid.onDataReady();
        ShadowLooper.idleMainLooper();
        SymbolQuote quote = new SymbolQuote(null, (byte) 16, "2330", false, (byte) 2, (byte) 16);
        quote.setField(50, new Slot(50, 1, true, (byte) 2, 16, null));   // the quote's last field: full
        row.symbolInfo = quote;
        row.selected = true;
        Thread.sleep(700);                     // a pass of its refresh thread queues the row
        ShadowLooper.idleMainLooper();
        assertEquals(false, row.selected);
        grid.onQuoteDisconnected();
    }

    /**
     * The two-column grids (條列式雙欄, and the old grid, 舊版單欄, in its two-value layout): a long
     * press on a cell of a scrolled grid runs the saved long-press action on that cell's row; a cell
     * taken over from a row scrolled away acted on that row.
     */
    @Test
    public void aLongPressOnAScrolledTwoColumnGridActsOnThePressedRow() throws Exception {
        for (ModeQuoteFragment.E_QuoteMode mode : new ModeQuoteFragment.E_QuoteMode[]{
                ModeQuoteFragment.E_QuoteMode.IWOWGridDouble, ModeQuoteFragment.E_QuoteMode.Grid}) {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            activity.getSharedPreferences("TheAppInfo", 0).edit()
                    .putBoolean("KEY_LONG_TOUCH_BEEN", true).putInt("KEY_LONG_TOUCH_ACTION", 5).commit();
            StockItem[] rows = new StockItem[30];
            for (int i = 0; i < rows.length; i++) rows[i] = new StockItem((byte) 16, String.valueOf(1101 + i), "股" + i);
            ModeQuoteFragment page = ModeQuotePages.open(activity, mode, rows);
            Field source = ModeQuoteFragment.class.getDeclaredField("dataSource");
            source.setAccessible(true);
            Object listed = source.get(page);
            source.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ModeQuoteFragment.QuoteDataSource.class}, (proxy, method, args) ->
                            method.getName().equals("getPriceFluctuations")   // the actions offered: the saved one
                                    ? new ArrayList<>(Arrays.asList(new CategoryItem(5, "技術分析", 0)))
                                    : method.invoke(listed, args)));
            List<String> opened = new ArrayList<>();
            Field callback = ModeQuoteFragment.class.getDeclaredField("callback");
            callback.setAccessible(true);
            callback.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ModeQuoteFragment.QuoteCallback.class}, (proxy, method, args) -> {
                        if (method.getName().equals("notifyEvent")) opened.add(args[2] + "/" + args[3]);
                        return null;
                    }));
            page.onDataReady();
            page.getChildFragmentManager().executePendingTransactions();
            Fragment grid = page.getChildFragmentManager().findFragmentById(R.id.quote_container);
            ShadowLooper.idleMainLooper();
            if (grid instanceof StockGridQuoteFragment) ((StockGridQuoteFragment) grid).onDataReady();
            else ((iWOWStockGridQuoteFragment) grid).onDataReady();
            ShadowLooper.idleMainLooper();
            TableFixHeaders table = (TableFixHeaders) grid.getView().findViewById(
                    grid instanceof StockGridQuoteFragment ? R.id.tableFixHeaders : R.id.quoteTable);
            table.scrollBy(0, 1000);           // the rows at the top go, their cells show the rows below
            ShadowLooper.idleMainLooper();
            int row = 29;
            while (table.I(row, 0) == null) row--;   // the last row on screen
            table.I(row, 0).performLongClick();
            assertEquals(mode.toString(), Arrays.asList((1101 + row) + "/5"), opened);
            if (grid instanceof StockGridQuoteFragment) ((StockGridQuoteFragment) grid).onQuoteDisconnected();
            else ((iWOWStockGridQuoteFragment) grid).onQuoteDisconnected();   // ends its refresh thread
        }
    }
}
