/*
 * Opens the broker rank tab with a data manager that answers with defaults and feeds it a
 * two-broker reply through onBrokerOverBsRank. It then measures and lays out the view at a fixed
 * 720 by 420 pixels so row positions can be checked. The assertions cover the row count, the text
 * and colour of a row's third column, that the second row fits inside the page, and that the name
 * and third column sit side by side.
 */
package melreRen.fragment.stockAnalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.fdc.data.BrokerOverBsRankResult;
import httpRequester.FDC.item.FDCBrokerOverBSRankItem;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 券商買超: a rank reply shows its brokers as rows under the header, within the tab's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StockBrokerOverBSFragmentTest {

    /**
     * Fills the item's four string fields in the order given. The fourth value passed is the one
     * the test expects to see in brokerItemThird.
     */
    private static FDCBrokerOverBSRankItem broker(String name, String buy, String sell, String net) {
        FDCBrokerOverBSRankItem item = new FDCBrokerOverBSRankItem();
        item.v1 = name;
        item.v2 = buy;
        item.v3 = sell;
        item.v4 = net;
        return item;
    }

    @Test
    public void aReplysBuyersShowAsRowsWithinThePage() {
        StockBrokerOverBSFragment tab = AnalysisTabHost.open(StockBrokerOverBSFragment.newInstance(0),
                AnalysisTabHost.inert(app.market2.QuoteDataManager.class, AnalysisTabHost.DEFAULTS));
        BrokerOverBsRankResult reply = new BrokerOverBsRankResult();
        reply.items = new ArrayList<>();
        reply.items.add(broker("Yuanta", "5120", "1880", "3240"));
        reply.items.add(broker("Fubon", "2890", "1205", "1685"));
        // extraItems is an empty list rather than null, so the reply carries only the two main
        // rows.
        reply.extraItems = new ArrayList<>();
        tab.onBrokerOverBsRank(1, reply);

        // the tab's page as the overview gives it: the width, the part under the tab strip
        View root = tab.getView();
        // 720 pixels is 360dp at the xhdpi density set in @Config, so the width matches the
        // configured screen. 420 pixels is the height given to the page.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 420);

        ListView list = root.findViewById(R.id.brokerList);
        // A ListView's child count covers only the rows that were laid out, so both rows must fit
        // in the 420-pixel height to be counted.
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        TextView net = second.findViewById(R.id.brokerItemThird);
        assertEquals("1685", net.getText().toString());
        // the buyers' net column is drawn in rankPrimaryColor (a colour the code reads with getColor)
        assertEquals(root.getResources().getColor(R.drawable.rankPrimaryColor), net.getCurrentTextColor());
        int[] rowAt = new int[2], rootAt = new int[2];
        second.getLocationInWindow(rowAt);
        root.getLocationInWindow(rootAt);
        assertTrue("the second row ends within the page", rowAt[1] + second.getHeight() <= rootAt[1] + 420);
        // the name and its figures side by side on the row
        assertEquals(second.findViewById(R.id.brokerItemName).getTop(), net.getTop());
        assertTrue(net.getLeft() > second.findViewById(R.id.brokerItemName).getRight());
    }
}
