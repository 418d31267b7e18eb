/*
 * Drives the warrant quote screen in Robolectric through a symbol search. It fixes the app's
 * current-day setting, binds the quote service and starts the activity through AppHost, then types
 * a code into the search field. It then hands the search view a one-symbol answer as if its symbol
 * source had replied. After every step settle() gives the field's filter thread real time and runs
 * the main looper, so the drop-down can appear. The test checks that exactly one popup carries the
 * name, taps the confirm control through AppHost.act, and expects the popup gone, the activity
 * still alive and the name shown on the page.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.midero.aBkManager.dataobj.SymbolObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.AppSettings;
import melreRen.ui.searchView.symbol.SymbolSearchView;
import request.SymbolGroup2;
import wellaBex.activity.Warrant.MerchandiseQuote.WarrantMerchandiseQuoteActivity;

/** An in-screen symbol search: its answer shows as the field's drop-down (it needs window focus), and a tap inside
 *  that popup, which takes no focus, picks the symbol. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchSuggestionTest {

    @Test
    public void theSuggestionsShowAndTakeATap() throws InterruptedException {
        // Set before the activity starts, since the screen may read it while starting; the service
        // is bound before the host is built for the same reason.
        AppSettings.getInstance2(RuntimeEnvironment.getApplication()).setTodaysDate("20240102");
        AppHost.bindQuoteService();
        AppHost host = new AppHost();
        WarrantMerchandiseQuoteActivity page = (WarrantMerchandiseQuoteActivity)
                host.start(new Intent(host.app, WarrantMerchandiseQuoteActivity.class), -1).c.get();
        View window = page.getWindow().getDecorView();
        // Lets the work posted during start finish before the field is touched.
        settle();
        ((EditText) AppHost.find(window, "search_src_text")).setText("2330");   // the search opens expanded
        // The reply is built here rather than fetched: its title matches the typed text and it
        // holds a single symbol, so one row is expected in the drop-down.
        SymbolGroup2 answer = new SymbolGroup2(55);
        answer.title = "2330";
        answer.symbols.add(new SymbolObj("2330", "台積電", (byte) 16));
        // Runs the filtering that the text change started, so the answer arrives after it and not
        // before.
        settle();
        searchView(window).onSymbolSourceUpdated(answer);
        settle();
        // Exactly one popup must exist at this point, and the name is looked up inside it rather
        // than in the page.
        List<View> popups = host.untouchedPopups(window);
        assertEquals(1, popups.size());
        assertNotNull(AppHost.find(popups.get(0), "台積電"));
        // act reports through its return value whether the tap was delivered; the assertion fails
        // if it was not.
        assertTrue(host.act("tap:imgMerchandiseConfirm"));
        settle();

        // Checked again after settling, because the collapse is posted rather than done inside the
        // tap.
        assertTrue(host.untouchedPopups(window).isEmpty());   // the pick collapsed the search
        assertFalse(page.isFinishing());
        assertNotNull(AppHost.find(window, "台積電"));   // the page's underlying
    }

    /** Half a second as the host runs it: the field's filter thread posts its result to the main looper. */
    private static void settle() throws InterruptedException {
        // Twenty-five rounds of a 20 ms sleep and 20 ms of looper time, 500 ms of each in total.
        // The sleep lets the background filter thread post its result, and the idle runs it.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Depth-first search that checks the view itself before its children in child order. It
     * returns the first match, or null when the tree holds none.
     */
    private static SymbolSearchView searchView(View v) {
        if (v instanceof SymbolSearchView) return (SymbolSearchView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            SymbolSearchView s = searchView(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }
}
