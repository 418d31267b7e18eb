/*
 * Opens StockBasicAnalysisActivity with a symbol extra, as the overview's menu does, after binding
 * the quote service. It checks the toolbar title, then enters and leaves categories in the grid to
 * check when the back button shows.
 */
package wellaBex.activity.StockOverview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;

/** The basic-analysis screen the overview's menu opens shows the symbol in its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class StockBasicAnalysisActivityTest {

    @Test
    public void toolbarNamesTheSymbol() {
        // The screen needs the quote service bound before it is built.
        AppHost.bindQuoteService();
        // the extras the overview's menu item hands over (StockOverviewActivity.handleMenuAction)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockBasicAnalysisActivity.class)
                .putExtra("Symbol", new SymbolObj("2330", "台積電", (byte) 16))
                .putExtra("", 0);
        StockBasicAnalysisActivity activity = Robolectric.buildActivity(StockBasicAnalysisActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView title = activity.findViewById(R.id.toolbar_title);
        // The title is the symbol's name, a space, then its ID.
        assertEquals("台積電 2330", title.getText().toString());
    }

    /** A root category opens its sub-page with the back button shown, also after one return to the root. */
    @Test
    public void aCategoryShowsTheBackButton() {
        AppHost.bindQuoteService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockBasicAnalysisActivity.class)
                .putExtra("Symbol", new SymbolObj("2330", "台積電", (byte) 16))
                .putExtra("", 0);
        StockBasicAnalysisActivity activity = Robolectric.buildActivity(StockBasicAnalysisActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The grid's first two children are its first two root categories; the views exist after
        // setup, so no layout pass is forced.
        GridView list = activity.findViewById(R.id.list_view_stock_basic_analysis);
        TextView back = activity.findViewById(R.id.text_view_stock_basic_analysis_back);

        // The position and id passed to performItemClick are both the child index.
        list.performItemClick(list.getChildAt(0), 0, 0);  // 業務營收
        assertEquals(View.VISIBLE, back.getVisibility());
        // Back returns to the root grid and hides the button. The second category must show it
        // again, so the button is set visible on each entry, not only the first.
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());
        list.performItemClick(list.getChildAt(1), 1, 1);  // 股本股權
        assertEquals(View.VISIBLE, back.getVisibility());
    }
}
