/*
 * Drives two stock-management adapters directly, without an activity. One check covers the detail
 * adapter's bound row for a single lot against a current price. The other covers the edit
 * adapter's item order after two drag moves.
 */
package wellaBex.activity.stockManage;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import wellaBex.activity.stockManage.detail.StockManageDetailAdapter;
import wellaBex.activity.stockManage.edit.StockEditAdapter;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;
import wellaBex.ui.dialog.stockmanage.data.AddStockManageInventoryData;

/** Stock management: the per-lot figures (worked by hand) and the drag reorder of the edit list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockManageFiguresTest {

    /**
     * Reads the text of the TextView with the given id inside a bound holder's item view.
     */
    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void lotShowsCostMarketValueProfitAndRatio() {
        StockManageDetailAdapter adapter = new StockManageDetailAdapter(null);
        // 1000 shares bought at 45, now 50: cost 45000, value 50000, profit 5000, 5000/45000 = 11.11%
        adapter.setItems(Arrays.asList(new AddStockManageInventoryData("1000", "20240131", "45", "", 20240131)));
        adapter.setCurrentPrice(50.0);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Position 1 is used both for the view type and for the bind, which makes the lot the row
        // after position 0, in the same way the page test reads lots from child 1 on.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("45,000", text(holder, R.id.tv_stock_cost_price));
        assertEquals("50,000", text(holder, R.id.tv_stock_market_price));
        assertEquals("5,000", text(holder, R.id.tv_stock_profit));
        assertEquals("11.11%", text(holder, R.id.tv_stock_loss));
        // The lot's date string is shown split with dashes.
        assertEquals("2024-01-31", text(holder, R.id.tv_date));
    }

    @Test
    public void editListMovesRowsStepByStep() {
        StockEditAdapter adapter = new StockEditAdapter(null);
        List<AddStockManageData> rows = new ArrayList<>();
        for (String id : new String[]{"A", "B", "C", "D"}) rows.add(new AddStockManageData(id, id, 1, new ArrayList<>()));
        adapter.setItems(rows);
        // Moving 0 to 2 takes A out and reinserts it, so ABCD becomes BCAD.
        adapter.onItemMoved(0, 2);
        // Moving 3 to 1 then takes D out, so BCAD becomes BDCA. Two plain swaps of the same
        // positions would instead give CDAB, so the expected order proves that each move removes
        // and reinserts.
        adapter.onItemMoved(3, 1);
        StringBuilder order = new StringBuilder();
        for (AddStockManageData d : adapter.getItems()) order.append(d.getSymbolId());
        assertEquals("BDCA", order.toString());
    }
}
