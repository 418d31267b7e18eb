/*
 * Each test binds the quote service through AppHost, builds MainSmartSearchActivity with
 * Robolectric, and drives the screen by pushing messages into the service's ListenerBinder. After
 * each push it idles the main looper so the queued work runs before the views are read. The search
 * tests type a keyword, idle, and deliver a ReplyFrame for that same keyword; then they read the
 * result RecyclerView inside the view pager. The hot-search test sends a parsed symbol list as
 * message 5178. The dialog test checks AppSettings' shake flag across the add dialog's opening and
 * its cancel.
 */
package wellaBex.activity.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

import app.AppSettings;
import app.market.ReplyFrame;
import app.parser.SymbolListParser;
import host.AppHost;
import renvaTra.ListenerBinder;
import wellaBex.ui.dialog.stockmanage.AddStockSelfAndManageDialog;

/** A symbol search: the quote service's answer (reply 80) fills the result list under the keyword; the page opens
 *  on its header, the search ranking's stocks under 挖友熱搜股. */
@RunWith(RobolectricTestRunner.class)
public class MainSmartSearchActivityTest {

    @Test
    public void theSearchAnswerFillsTheResultList() {
        // The binder is taken from the service directly so the test can queue replies into it
        // without a real connection.
        ListenerBinder binder = (ListenerBinder) AppHost.bindQuoteService().onBind(null);
        MainSmartSearchActivity activity = Robolectric.buildActivity(MainSmartSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("台");
        // The typed keyword is handled before the reply arrives; the frame below carries the same
        // keyword, "台".
        ShadowLooper.idleMainLooper();

        // the answer as the stand-in writes it: page 0 with a stock and an ETF
        new ReplyFrame(80, 0, "台").u8(1).u8(0).u8(2)
                .u8(16).symbols("2330", "台積電").u8(32).symbols("0050", "元大台灣50")
                .deliver(binder::queueMessage);
        // Delivery only queues the message; idling dispatches it to the activity on the main
        // thread.
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.view_pager).findViewById(R.id.result_recycler_view);
        // The list's parent being visible shows that the result page, not the opening page, is on
        // screen.
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());   // two category headers, two symbols
        // A RecyclerView creates its row views only when laid out, so without measure and layout
        // getChildAt would return null; 480 by 800 leaves room for all four rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Child 0 is the first category header, so child 1 is the first symbol row, 2330.
        assertEquals("台積電", ((TextView) list.getChildAt(1).findViewById(R.id.result_symbol_name)).getText().toString());
    }

    @Test
    public void anIndexRowShowsItsName() {   // an index (#001): the row shows its name, not its id
        ListenerBinder binder = (ListenerBinder) AppHost.bindQuoteService().onBind(null);
        MainSmartSearchActivity activity = Robolectric.buildActivity(MainSmartSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_input)).setText("加權");
        ShadowLooper.idleMainLooper();
        // One symbol, id "#001", in a frame of the same shape as the first test's.
        new ReplyFrame(80, 0, "加權").u8(1).u8(0).u8(1).u8(16).symbols("#001", "加權指數").deliver(binder::queueMessage);
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.view_pager).findViewById(R.id.result_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The name text must be the index's name, not its "#001" id.
        assertEquals("加權指數", ((TextView) list.getChildAt(1).findViewById(R.id.result_symbol_name)).getText().toString());
    }

    @Test
    public void theAddDialogHoldsTheShakeWhileItIsOpen() {   // a row's add button (result_default_action)
        AppHost.bindQuoteService();
        MainSmartSearchActivity activity = Robolectric.buildActivity(MainSmartSearchActivity.class).setup().get();
        AppSettings settings = AppSettings.getInstance2(activity);
        // The row's add action is called directly with the symbol, instead of clicking a laid-out
        // row.
        activity.onDefaultActionClick(new SymbolObj("2330", "台積電", (byte) 16));
        ShadowLooper.idleMainLooper();
        assertFalse(settings.isShakeWork());   // a shake doesn't switch the symbol under the open dialog

        // get(0) relies on the add dialog being the only fragment the activity holds.
        AddStockSelfAndManageDialog dialog = (AddStockSelfAndManageDialog) activity.getSupportFragmentManager().getFragments().get(0);
        // Cancel is clicked through the dialog's own view so that its close path is what turns the
        // shake back on.
        dialog.getView().findViewById(R.id.relativeLayout_Cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isShakeWork());
    }

    @Test
    public void theHotSearchStocksShowWhenThePageOpens() {
        ListenerBinder binder = (ListenerBinder) AppHost.bindQuoteService().onBind(null);
        MainSmartSearchActivity activity = Robolectric.buildActivity(MainSmartSearchActivity.class).setup().get();
        // the ranking download's answer (5178) as the web stand-in writes it
        String data = "{\"1\":{\"product_type\":16,\"product_id\":\"2330\",\"product_name\":\"台積電\"}}";
        // The inner symbol map travels URL-encoded as the data field of the outer JSON.
        binder.sendMessage(5178, SymbolListParser.parseSymbolList(
                "{\"time\":\"20240102030405\",\"data\":\"" + URLEncoder.encode(data) + "\"}"));
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.results_page).findViewById(R.id.symbol_list);
        // One child, because the ranking holds one symbol and setup has already laid out the page.
        assertEquals(1, list.getChildCount());   // laid out: the header is the page shown
        TextView name = list.getChildAt(0).findViewById(R.id.symbolNameView);
        assertEquals("台積電", name.getText().toString());
        // isShown also requires every ancestor to be visible, so this confirms the header page is
        // the one displayed.
        assertTrue(name.isShown());
    }
}
