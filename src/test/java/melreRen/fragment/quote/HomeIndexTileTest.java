/*
 * Builds the home page's index tile with its data source and quote service replaced by dynamic
 * proxies. The source puts the page in MetroInHome mode with one index row, and the service
 * answers getSymbolInfo with a SymbolInfo whose four fields are preset. The tile is measured 720
 * px wide with its height capped at 1280. The test then checks the four texts and the name's
 * colour, and that each text view is shown, has height and ends within its cell. ScreenAdapter's
 * static instance is cleared before and after, so no screen scale carries over between tests.
 */
package melreRen.fragment.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.wellaBex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import app.market2.QuoteDataManager;
import app.model.Slot;
import app.quote2.StockItem;

/**
 * The home page's index tile (MetroQuoteFragmentInHomePage on its black grid): the index's name, price,
 * change and percent all show, whole, within the cell height the code gives the tile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")   // the run's screen
public class HomeIndexTileTest {

    @Test
    public void theTileShowsNamePriceChangeAndPercentWithinItsCell() throws Exception {
        // The service is bound before the page starts, so the page finds it when it binds.
        host.AppHost.bindQuoteService();
        // Called here as well as after the test, so a scale left by any earlier test is cleared
        // too.
        resetScreenScale();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ModeQuoteFragment page = ModeQuoteFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ArrayList<StockItem> rows = new ArrayList<>();
        rows.add(new StockItem((byte) 16, "#001", "加權指數"));
        // dataSource is private. It is set by reflection after commitNow, so these answers are in
        // place when onDataReady runs below.
        Field source = ModeQuoteFragment.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        source.set(page, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ModeQuoteFragment.QuoteDataSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getQuoteMode": return ModeQuoteFragment.E_QuoteMode.MetroInHome;
                        case "isCompactLayout": return true;
                        case "loadQuotes": return rows;
                    }
                    return defaultValue(method.getReturnType());
                }));
        SymbolInfo quote = new SymbolInfo(null, (byte) 16, "#001", false, (byte) 2, (byte) 16);
        // Each pair is a field id and its value. The values agree with each other: 17568.35 -
        // 17512.36 = 55.99, and 55.99 / 17512.36 ≈ 0.32%. Fields 0, 6 and 7 are the ones asserted
        // below as price, change and percent.
        double[][] fields = {{3, 17512.36}, {0, 17568.35}, {6, 55.99}, {7, 0.32}};
        for (double[] f : fields)
            quote.setField((int) f[0], new Slot((int) f[0], f[1], true, (byte) 2, 0, null));
        // Only getSymbolInfo gives a real answer; all other methods return false, 0 or null, so
        // the tile can draw only from this one SymbolInfo.
        QuoteDataManager service = (QuoteDataManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuoteDataManager.class}, (proxy, method, args) ->
                        method.getName().equals("getSymbolInfo") ? quote : defaultValue(method.getReturnType()));

        page.onDataReady();
        page.getChildFragmentManager().executePendingTransactions();
        MetroQuoteFragmentInHomePage grid = (MetroQuoteFragmentInHomePage)
                page.getChildFragmentManager().findFragmentById(R.id.quote_container);
        ShadowLooper.idleMainLooper();
        // The service is bound to the grid after the child fragment exists and before its
        // onDataReady, so the first binding already reads the preset quote.
        grid.bindDataManager(service, null);
        grid.onDataReady();
        ShadowLooper.idleMainLooper();
        View root = grid.getView();
        // AT_MOST lets the root take the height it needs, up to 1280, and layout then uses that
        // measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());

        View cell = ((ViewGroup) root.findViewById(R.id.quoteGrid)).getChildAt(0);
        assertEquals("加權指數", text(cell, R.id.nameText));
        int name = ((TextView) cell.findViewById(R.id.nameText)).getCurrentTextColor();
        // A channel sum above 384 means an average above 128, lighter than mid grey: white sums to
        // 765 and passes, black to 0 and fails.
        assertTrue("a light name on the black grid", Color.red(name) + Color.green(name) + Color.blue(name) > 384);
        assertEquals("17568.35", text(cell, R.id.priceText));
        assertEquals("55.99", text(cell, R.id.changeText));
        // a rising index's change keeps the trend arrow its binding puts at the right of the text
        assertNotNull("the up arrow after 55.99", ((TextView) cell.findViewById(R.id.changeText)).getCompoundDrawables()[2]);
        assertEquals("0.32%", text(cell, R.id.percentText));
        // The view's window position minus the cell's gives its top inside the cell, and its
        // bottom must not pass the cell's height. For example, top 60 with height 30 passes in a
        // 100 px cell but fails in an 80 px one.
        for (int id : new int[]{R.id.nameText, R.id.priceText, R.id.changeText, R.id.percentText}) {
            View v = cell.findViewById(id);
            int[] at = new int[2];
            int[] cellAt = new int[2];
            v.getLocationInWindow(at);
            cell.getLocationInWindow(cellAt);
            assertTrue(text(cell, id) + " at " + (at[1] - cellAt[1]) + "+" + v.getHeight() + " in " + cell.getHeight(),
                    v.isShown() && v.getHeight() > 0 && at[1] + v.getHeight() <= cellAt[1] + cell.getHeight());
        }
    }

    /** The screen scale is kept from the first screen of a process: each test's screen gets its own. */
    @After
    public void resetScreenScale() throws Exception {
        // instance is a private static field; setting it to null makes the next use build a fresh
        // scale from that test's screen.
        Field scale = layout.ScreenAdapter.class.getDeclaredField("instance");
        scale.setAccessible(true);
        scale.set(null, null);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Answers false for boolean and 0 for int, so those primitive returns are never unboxed from
     * null; every other return type gets null.
     */
    private static Object defaultValue(Class<?> type) {
        return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
    }
}
