/*
 * Builds a QuoteColumns from a map of column number to column, a key list and an item list, then
 * reads it back through both the single-row accessors (getKeyColumn, getKeyValue) and the two-row
 * accessors (getColumn, getItemValue). The test sets the map before the lists. Lookups past the
 * end of either list are expected to give null for the column and -2 for the number.
 */
package melreRen.fragment.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import app.columns.ColumnBase;
import app.columns.ColumnItem;
import app.quote2.QuoteColumns;

/**
 * The grids lay their columns out from the user's column order: a single-row grid reads the
 * key list, a two-row grid reads each item's first and second column number.
 */
public class QuoteColumnOrderTest {

    /**
     * Only the identity of each column matters, because the assertions use assertSame. The header
     * and width vary per column, and every other argument stays fixed.
     */
    private static T_StockGridQuoteColumn column(String name, int width) {
        return new T_StockGridQuoteColumn(name, "", width, 0,
                T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_OVERVIEW,
                T_StockGridQuoteColumn.E_StockGridQuoteColumnGoto.GRID_QUOTE_COL_GOTO_NOWHERE,
                false, true);
    }

    @Test
    public void gridColumnsFollowTheConfiguredOrder() {
        T_StockGridQuoteColumn price = column("成交", 70);
        T_StockGridQuoteColumn change = column("漲跌", 60);
        T_StockGridQuoteColumn volume = column("總量", 80);
        HashMap<Integer, T_StockGridQuoteColumn> byId = new HashMap<>();
        byId.put(0, price);
        byId.put(1, change);
        byId.put(4, volume);

        QuoteColumns columns = new QuoteColumns();
        columns.setColumnsById(byId);
        ArrayList<ColumnBase> keys = new ArrayList<>();
        // The second argument is the column number that getKeyValue gives back. Here the first key
        // resolves to volume (4) and the second to price (0), the reverse of the map's order.
        keys.add(new ColumnBase(0, 4));
        keys.add(new ColumnBase(1, 0));
        columns.setSecondaryKeys(keys);
        ArrayList<ColumnItem> pairs = new ArrayList<>();
        // The last two arguments are the upper and lower column numbers. Item 0 puts change (1)
        // over price (0), and item 1 puts volume (4) over change (1).
        pairs.add(new ColumnItem(0, 1, 0));
        pairs.add(new ColumnItem(1, 4, 1));
        columns.setSecondaryItems(pairs);

        // Single-row grid: the key list decides which column comes first.
        assertEquals(2, columns.getSecondaryKeyCount());
        assertSame(volume, columns.getKeyColumn(0));
        assertSame(price, columns.getKeyColumn(1));
        assertEquals(4, columns.getKeyValue(0));

        // Two-row grid: 0 picks the upper cell's column, anything else the lower one.
        assertSame(change, columns.getColumn(0, 0));
        assertSame(price, columns.getColumn(0, 1));
        assertSame(volume, columns.getColumn(1, 0));
        assertEquals(1, columns.getItemValue(1, 1));

        // Past the end: no column, and -2 for the column number.
        assertNull(columns.getKeyColumn(2));
        assertNull(columns.getColumn(2, 0));
        // Both item and key lookups report a missing position as -2, not -1. Index 5 lies well
        // past the two keys.
        assertEquals(-2, columns.getItemValue(2, 0));
        assertEquals(-2, columns.getKeyValue(5));
    }
}
