/*
 * Checks that FluctuationAdapter clears a reused row. Its quote provider answers only for code
 * 2330, so one row is bound for that code and then rebound, after the list item changes, to code
 * 2317, for which getQuote returns null.
 */
package wellaBex.activity.Main.HomePage.AiFluctuation;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.symbol.SymbolInfo;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.model.Slot;
import app.model.ToggleState;
import httpRequester.FDC.item.FDCAiFluctuationItem;

/** The home page's AI反轉訊號 tile: a row per signalled stock, with its quote. */
@RunWith(RobolectricTestRunner.class)
public class FluctuationAdapterTest {

    /**
     * Only v1, the stock code, and v5 are set; v5 holds the text "null", not a Java null.
     */
    private static FDCAiFluctuationItem item(String code) {
        FDCAiFluctuationItem item = new FDCAiFluctuationItem();
        item.v1 = code;
        item.v5 = "null";
        return item;
    }

    /** A row rebound to a stock whose quote has not come shows that stock's code, not the last one's name and price. */
    @Test
    public void aRowReboundToAStockWithoutAQuoteShowsNoneOfThePreviousStock() {
        // Field 47 carries the name text that the row is expected to show, and field 0 a numeric
        // value.
        SymbolInfo tsmc = new SymbolInfo(null, (byte) 16, "2330", false, (byte) 2, (byte) 16);
        tsmc.setField(47, new Slot(47, 0, true, (byte) 0, 0, "台積電"));
        tsmc.setField(0, new Slot(0, 584.0, true, (byte) 2, 0, null));
        FluctuationAdapter adapter = new FluctuationAdapter(RuntimeEnvironment.getApplication(), 1);
        adapter.setCallbacks(new FluctuationAdapter.QuoteProvider() {
            public SymbolQuote getQuote(String stockCode) { return "2330".equals(stockCode) ? tsmc : null; }
            public ToggleState getQuoteInfo(String stockCode) { return null; }
        }, null);
        ArrayList<FDCAiFluctuationItem> items = new ArrayList<>();
        items.add(item("2330"));
        adapter.setItems(items);
        // The row is bound at position 1 while the list holds a single item, and the name
        // assertion shows that this position reaches that item.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        adapter.onBindViewHolder(row, 1);
        assertEquals("台積電", ((TextView) row.itemView.findViewById(R.id.tv_StockName)).getText().toString());

        // This changes the same list object the adapter was handed, so the rebind reads the new
        // code without setItems being called again.
        items.set(0, item("2317"));
        adapter.onBindViewHolder(row, 1);
        assertEquals("2317", ((TextView) row.itemView.findViewById(R.id.tv_StockName)).getText().toString());
        // "-" is what the price shows when the provider returns no quote.
        assertEquals("-", ((TextView) row.itemView.findViewById(R.id.tv_LastPrice)).getText().toString());
    }
}
