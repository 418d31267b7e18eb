/*
 * Adds the US stock list fragment to an activity, hands it one day quote and lays out its view at
 * 720 x 1280. It then checks the stock table against that laid-out state.
 */
package melreRen.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.midero.wellaBex.R;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.update.QuoteInfo;

/** The US stock list: the report service's day quotes, a row per stock in its table. */
@RunWith(RobolectricTestRunner.class)
public class USStockListFragmentTest {

    @Test
    public void theTableLaysOutTheQuotesRows() {
        // commitNow attaches the fragment at once, so its view and table exist before the quote
        // arrives.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        USStockListFragment list = new USStockListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        QuoteInfo quote = new QuoteInfo();
        quote.symbol = "AAPL";
        quote.name = "Apple";
        quote.closePrice = "190.5";
        quote.change = "1.2";
        quote.date = "20240315";
        // The quote is delivered inside a Vector holding exactly one element.
        list.onQuoteInfos(new Vector<>(List.of(quote)));

        View root = list.getView();
        // The table fills its rows only while it lays out, so the size check needs this explicit
        // measure and layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);   // the table reports its first row shown as it lays its rows out
        TableFixHeaders table = root.findViewById(R.id.stockTable);
        assertEquals(3, table.H(0).size());
    }
}
