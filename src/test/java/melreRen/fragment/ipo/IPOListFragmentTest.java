/*
 * Runs IPOFragment end to end against a local QuoteServer. The test writes a script of a trading
 * date, an account, a symbol, a trade and three offerings, serves it, logs the app in, and waits
 * for the quote service to connect. It then adds the fragment and lays out the window repeatedly
 * until the list has rows. Those rows must come newest first, with the offering dated outside the
 * asked range left out. A click on the first row opens a dialog, where one detail label and its
 * value must sit side by side within the dialog's height.
 */
package melreRen.fragment.ipo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.midero.wellaBex.R;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/**
 * 台股行事曆's 承銷公告 (IPOFragment's list) against the quote stand-in: on 2024-03-15 it asks for the
 * offerings from 2024-02-15 to 2024-05-28; the stand-in's reply 25 (string table 78) reaches the list,
 * whose rows show them newest first, the one dated outside the range left out; a row opens its details, each
 * column's label beside its value.
 */
@RunWith(RobolectricTestRunner.class)
public class IPOListFragmentTest {

    /**
     * TemporaryFolder gives each run its own directory for the server's script, and removes it
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QuoteServer server;
    private MBkService service;

    /**
     * The login manager's static instance is cleared first, so the next test logs in anew. Server
     * and service may still be null if the test failed before creating them.
     */
    @After
    public void tearDown() throws Exception {
        StandInSettings.resetSingleton(melreRen.base.QuoteLoginManager.class, "instance");
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.reset();
    }

    @Test
    public void listsTheOfferingsOfTheAskedMonths() throws Exception {
        // The fragment derives the range it asks for from the current time, so which offerings
        // fall inside that range depends on this pinned clock.
        SystemClock.setCurrentTimeMillis(1710468000000L);   // 2024-03-15 02:00 UTC
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        // Each line is one record the server can reply with. The first offering is dated before
        // the asked range and must not appear; the other two fall inside it.
        Files.write(data, Arrays.asList("date 20240315", "account ann granted",
                "symbol 16 2330 TSE - 580 台積電", "trade 090000 584 10",
                "offering 20240110 6900 32 海港航運",
                "offering 20240320 6901 45 宏觀科技",
                "offering 20240408 6902 120.5 晶創電子"), StandardCharsets.UTF_8);
        // serve starts the server on the script, and HOST then points the app at it under the
        // account the script grants.
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        service = AppHost.bindQuoteService();
        StandInSettings.quoteLogin(context);
        // Connecting is asynchronous, so each pass idles the main looper to run queued callbacks.
        // The wait gives up after ten seconds, leaving the assertions below to fail instead of
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!service.isConnected() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IPOFragment()).commitNow();
        ListView list = activity.findViewById(R.id.ipo_list_view);
        List<String> rows = new ArrayList<>();
        // A ListView creates its children only during layout, and rows exist only after the reply
        // arrives. So each pass idles the looper, measures and lays out the decor at 720×1280, and
        // rereads the visible rows. It stops once two rows show or ten seconds pass.
        end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++)
                rows.add(text(list.getChildAt(i), R.id.ipo_item_date) + " " + text(list.getChildAt(i), R.id.ipo_item_code_name)
                        + " " + text(list.getChildAt(i), R.id.ipo_item_price));
        } while (rows.size() < 2 && System.currentTimeMillis() < end);
        // The later offering heads the list. Prices carry two decimals, so 120.5 reads "120.50"
        // and 45 reads "45.00".
        assertEquals(Arrays.asList("2024-04-08 6902 晶創電子 120.50", "2024-03-20 6901 宏觀科技 45.00"), rows);

        // a row's details (IPODetailDialog): each column's label beside its value, within the dialog
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Nothing lays out the dialog on its own here, so its decor is measured and laid out by
        // hand at 720×1024 to give the views positions and sizes to compare.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, 720, 1024);
        TextView label = dialog.findViewById(R.id.ipo_detail_label4), value = dialog.findViewById(R.id.ipo_detail_value4);
        // bottom starts at the value's height and adds each ancestor's top offset up to the decor,
        // giving the value's bottom edge in dialog coordinates. For example, height 40 under
        // parents at tops 300 and 20 gives 360, which must not exceed 1024.
        int bottom = value.getHeight();
        for (View x = value; x != dialog; x = (View) x.getParent())
            bottom += x.getTop();
        // The three checks are joined into one string, so a failure prints label, value and layout
        // verdict together. The verdict needs one shared parent, the value starting at or after
        // the label's right edge, and the bottom within the dialog.
        assertEquals("承銷價 120.50 true", label.getText() + " " + value.getText() + " "
                + (value.getParent() == label.getParent() && value.getLeft() >= label.getRight() && bottom <= 1024));
    }

    /**
     * The id must resolve to a TextView inside the row; otherwise the cast fails or findViewById
     * yields null and the test throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
