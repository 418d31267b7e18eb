/*
 * Drives two after-market fragments inside a Robolectric host activity and checks what their list
 * views show. The first test feeds a rank fragment one-row lists through two callbacks,
 * onBuySellInfos and onBuySellInfosUpdate. Only the second callback may fill the adapter, and each
 * BuySellInfo's four strings must land in the row's four text views. An empty list must then empty
 * the adapter and hide the result layout. The second test parses a one-row XML report with
 * NetAmountParser and checks the row's date, its first amount and a derived amount in a data
 * fragment's list.
 */
package melreRen.fragment.afterMarket;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import app.report.NetAmountParser;
import app.update.BuySellInfo;

/**
 * The after-market top-thirty page of one investor kind: every page hears every list the quote
 * service sends, shows only its own kind's list, and an empty list brings back the empty view; and
 * a report's XML, read by its parser, on the listed market's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AfterMarketRankTest {

    /**
     * Both rank callbacks take a Vector, so this wraps a single BuySellInfo in one; the buy pair
     * goes into the first fields and the sell pair into the second.
     */
    private static Vector<BuySellInfo> list(String buyName, String buyValue, String sellName, String sellValue) {
        BuySellInfo info = new BuySellInfo();
        info.firstName = buyName;
        info.firstValue = buyValue;
        info.secondName = sellName;
        info.secondValue = sellValue;
        Vector<BuySellInfo> v = new Vector<>();
        v.add(info);
        return v;
    }

    @Test
    public void aPageShowsOnlyItsOwnInvestorsList() {
        // setupActivity drives the activity to resumed, so commitNow below creates the fragment's
        // view at once and getView is non-null.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Index 1 picks the kind whose list arrives through onBuySellInfosUpdate, so lists
        // delivered through onBuySellInfos must leave this page untouched.
        AfterMarketRankFragment trusts = AfterMarketRankFragment.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, trusts).commitNow();
        View root = trusts.getView();
        ListView listView = root.findViewById(R.id.listView);

        trusts.onBuySellInfos(list("台積電", "12,000", "鴻海", "-3,000"));       // the foreign investors' list
        // The count stays 0 because a list delivered through onBuySellInfos belongs to another
        // kind's page.
        assertEquals(0, listView.getAdapter().getCount());

        trusts.onBuySellInfosUpdate(list("聯發科", "5,100", "廣達", "-2,200"));  // the investment trusts' list
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultLayout).getVisibility());
        // Passing no convertView makes the adapter inflate a fresh row, so its texts come only
        // from the binding of entry 0.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("聯發科", ((TextView) row.findViewById(R.id.rankNameText)).getText().toString());
        assertEquals("5,100", ((TextView) row.findViewById(R.id.rankPriceText)).getText().toString());
        assertEquals("廣達", ((TextView) row.findViewById(R.id.rankChangeText)).getText().toString());
        assertEquals("-2,200", ((TextView) row.findViewById(R.id.rankRateText)).getText().toString());

        // This is an empty Vector, not null: the page must drop its old row and hide resultLayout
        // rather than keep showing the last list.
        trusts.onBuySellInfosUpdate(new Vector<>());
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.resultLayout).getVisibility());
    }

    @Test
    public void theListedMarketsReportFillsItsPage() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Index 0 selects the listed market's page.
        AfterMarketDataFragment listed = AfterMarketDataFragment.newInstance(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, listed).commitNow();
        ListView listView = listed.getView().findViewById(R.id.data_list);

        // The report as the service sends it: a day a row, read by its parser.
        listed.onNetAmountInfos(NetAmountParser.parseNetAmounts(new ByteArrayInputStream(("<Symbols><Symbol><date>20240105</date>"
                + "<qfiiNetAmount>58.7</qfiiNetAmount><itNetAmount>12.3</itNetAmount><brkNetAmount>-6.4</brkNetAmount></Symbol>"
                + "</Symbols>").getBytes(StandardCharsets.UTF_8))));
        // The parsed amounts are 58.7, 12.3 and -6.4. price_text shows the first one with two
        // decimals ("58.70"), and amount_text shows the sum of all three: 58.7 + 12.3 - 6.4 =
        // 64.60.
        View row = listView.getAdapter().getView(0, null, listView);
        // The date cell shows the parsed date text exactly as it appears in the XML, with no
        // reformatting.
        assertEquals("20240105", ((TextView) row.findViewById(R.id.row_name_text)).getText().toString());
        assertEquals("58.70", ((TextView) row.findViewById(R.id.price_text)).getText().toString());
        assertEquals("64.60", ((TextView) row.findViewById(R.id.amount_text)).getText().toString());
    }
}
