package melreRen.fragment.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
}
