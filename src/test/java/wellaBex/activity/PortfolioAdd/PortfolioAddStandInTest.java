package wellaBex.activity.PortfolioAdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.AppSettings;
import host.AppHost;
import melreRen.object.symbolGroupFile.SymbolGroup;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import renvaTra.MBkService;
import renvaTra.StandInSettings;
import standin.quote.QuoteServer;

/**
 * Adding a category's symbol to a portfolio group, as a category page's add-portfolio menu starts it
 * (the page's symbols kept as the classified group, entry point 1), connected to the quote stand-in:
 * the screen lists the symbols with the ones the first group holds checked; a tapped symbol is in
 * the group once the user leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortfolioAddStandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QuoteServer server;
    private MBkService service;

    @After
    public void tearDown() throws Exception {
        if (server != null)
            server.stop();
        if (service != null)
            service.onDestroy();
        StandInSettings.reset();
    }

    @Test
    public void tappedSymbolIsAddedToTheChosenGroup() throws Exception {
        Path data = folder.getRoot().toPath().resolve("quote.txt");
        // Two symbols with one trade each; both symbol lines carry #077, the same key the
        // classified symbols are saved under below.
        Files.write(data, Arrays.asList("date 20240102", "account ann granted",
                "symbol 16 6214 TSE #077 80 精誠", "trade 090000 81 12",
                "symbol 16 2330 TSE #077 580 台積電", "trade 090000 585 20"), StandardCharsets.UTF_8);
        server = StandInSettings.serve(data);
        StandInSettings.apply(StandInSettings.HOST, "ann");
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance2(context).setTodaysDate("20240102");
        service = AppHost.bindQuoteService();

        // what QuotePagerActivity's add-portfolio menu does before it starts the screen
        AppSettings.getInstance2(context).getSymbolGroupFile().saveClassifiedSymbols("#077", new ArrayList<>(Arrays.asList(
                new SymbolObj("6214", "精誠", (byte) 16), new SymbolObj("2330", "台積電", (byte) 16))));
        // Entry point 1 is the start the class comment describes, where the list comes from the
        // classified group saved just above.
        PortfolioAddActivity activity = Robolectric.buildActivity(PortfolioAddActivity.class,
                new Intent(context, PortfolioAddActivity.class).putExtra("啟始進入點", 1)).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.symbol_list);
        long end = System.currentTimeMillis() + 15000;
        // A do-while, so at least one layout pass runs. A RecyclerView creates child views only
        // when measured and laid out, so its child count stays 0 without these calls.
        do {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Thread.sleep(50);
        } while (list.getChildCount() < 2 && System.currentTimeMillis() < end);
        // Rows follow the saved order, so row 1 is 2330 and row 0 is 6214.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("台積電", ((TextView) row.findViewById(R.id.symbol_name)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.check_icon).isSelected());   // 6214 is in the first group

        // The tap marks 2330, but the group is read only after onBackPressed and an idle, because
        // the save happens when the user leaves.
        row.performClick();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Custom group 0 is the first group, the one whose membership drove the check icons.
        SymbolGroup group = AppSettings.getInstance2(context).getSymbolGroupFile().getCustomGroup(0);
        assertTrue(group.uiIsItemExist(new SymbolGroupItem((byte) 16, "2330", "台積電")));
        assertTrue(group.uiIsItemExist(new SymbolGroupItem((byte) 16, "6214", "精誠")));
    }
}
