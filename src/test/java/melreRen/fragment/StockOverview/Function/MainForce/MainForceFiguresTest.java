/*
 * Feeds trade ticks into a TradeFlowAggregator and shows its rows through BrokerQuoteAdapter in a
 * RecyclerView that the test measures and lays out itself. Each tick is a FiveSlotSet whose slot 0
 * becomes the row's time label, slot 3 its volume and slot 4 its flag bits. The tests check how
 * runs at one value merge or split, how a buy order fills the secondary row and updates the active
 * buy total, and how a new aggregator replaces the rows already on screen.
 */
package melreRen.fragment.StockOverview.Function.MainForce;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FiveSlotSet;

import com.midero.aBkManager.symbol.TradeFlowAggregator;
import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fake-order tab of the main-force page: one row per price run, in the order the ticks came. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainForceFiguresTest {

    // flags: bit 0 = state "flat" (slot 2), bit 4 = deal, bit 5 = buy order
    private static final int DEAL_FLAT = 0x11;
    /**
     * 0x20 sets bit 5 only, with no deal bit. DEAL_FLAT's 0x11 is bits 0 and 4, a flat deal.
     */
    private static final int BUY_ORDER = 0x20;

    /**
     * Only slots 0, 3 and 4 are set. The aggregator reads them in update, so this call order is
     * all a tick needs.
     */
    private static void tick(TradeFlowAggregator flow, double price, double volume, int flags) {
        FiveSlotSet set = new FiveSlotSet((byte) 0, false);
        set.slots[0].value = price;
        set.slots[3].value = volume;
        set.slots[4].value = flags;
        flow.update(set);
    }

    /**
     * A RecyclerView only creates view holders during layout, so the explicit 1080 x 4000 measure
     * and layout are what let findViewHolderForAdapterPosition return rows instead of null.
     */
    private static RecyclerView bind(TradeFlowAggregator flow) {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        BrokerQuoteAdapter adapter = new BrokerQuoteAdapter();
        list.setAdapter(adapter);
        // The data is set before the first layout, so the first pass already binds the
        // aggregator's rows.
        adapter.setData(flow);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * The inner id is looked up inside the given row block, because the primary and secondary rows
     * reuse the same child ids.
     */
    private static String text(View row, int rowId, int id) {
        return ((TextView) row.findViewById(rowId).findViewById(id)).getText().toString();
    }

    @Test
    public void dealsAtOnePriceAddUpAndOrdersShowPerSide() {
        TradeFlowAggregator flow = new TradeFlowAggregator(null, (byte) 16, "2330", (byte) 2);
        // Two flat deals at 93015 with volumes 5 and 3 form one run and total 5 + 3 = 8. The buy
        // order at 93016 opens a second row.
        tick(flow, 93015, 5, DEAL_FLAT);
        tick(flow, 93015, 3, DEAL_FLAT);
        tick(flow, 93016, 4, BUY_ORDER);

        RecyclerView list = bind(flow);
        assertEquals(2, list.getAdapter().getItemCount());

        View deals = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, deals.findViewById(R.id.primaryRow).getVisibility());
        assertEquals(View.GONE, deals.findViewById(R.id.secondaryRow).getVisibility());
        assertEquals("09:30:15", text(deals, R.id.primaryRow, R.id.rowLabel));
        assertEquals("8 張", text(deals, R.id.primaryRow, R.id.slot2Value));
        assertEquals(View.GONE, deals.findViewById(R.id.primaryRow).findViewById(R.id.slot0Value).getVisibility());

        View orders = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, orders.findViewById(R.id.primaryRow).getVisibility());
        // The order's volume of 4 sits on the left and the right shows "-". That matches an active
        // buy total of 4 and a sell total of 0.
        assertEquals("4", text(orders, R.id.secondaryRow, R.id.slot0Left));
        assertEquals("-", text(orders, R.id.secondaryRow, R.id.slot0Right));
        assertEquals(4.0, flow.getActiveBuyTotal(), 0.0);
        assertEquals(0.0, flow.getActiveSellTotal(), 0.0);
    }

    @Test
    public void aPriceSeenBeforeButNotLastStartsANewRowInTimeOrder() {
        TradeFlowAggregator flow = new TradeFlowAggregator(null, (byte) 16, "2330", (byte) 2);
        // 93015 comes back after 93020, so it does not join the first run. The result is three
        // rows in arrival order, and the last one holds only volume 1.
        tick(flow, 93015, 5, DEAL_FLAT);
        tick(flow, 93020, 2, DEAL_FLAT);
        tick(flow, 93015, 1, DEAL_FLAT);

        RecyclerView list = bind(flow);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("09:30:15", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.primaryRow, R.id.rowLabel));
        assertEquals("09:30:20", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.primaryRow, R.id.rowLabel));
        assertEquals("1 張", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.primaryRow, R.id.slot2Value));
    }

    @Test
    public void aShorterRunListReplacesTheRowsShown() {
        TradeFlowAggregator flow = new TradeFlowAggregator(null, (byte) 16, "2330", (byte) 2);
        tick(flow, 93015, 5, DEAL_FLAT);
        tick(flow, 93020, 2, DEAL_FLAT);
        tick(flow, 93025, 1, DEAL_FLAT);
        RecyclerView list = bind(flow);

        // The new aggregator holds one run, at 100000, against the three runs already shown.
        TradeFlowAggregator fresh = new TradeFlowAggregator(null, (byte) 16, "2330", (byte) 2);
        tick(fresh, 100000, 4, DEAL_FLAT);
        ((BrokerQuoteAdapter) list.getAdapter()).setData(fresh);
        // The adapter is measured and laid out again after setData so the RecyclerView drops its
        // three children and binds the single new row, read as "10:00:00".
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(1, list.getChildCount());
        assertEquals("10:00:00", text(list.getChildAt(0), R.id.primaryRow, R.id.rowLabel));
    }
}
