/*
 * Adapts the subclasses' own size methods to BaseTableAdapter's names: each override only forwards
 * to the matching abstract method, with the same argument.
 */
package table;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Base of the stock tables shown in TableFixHeaders: subclasses give the row count, the width of
 * each column and the height of each row (row -1 is the header row, column -1 the fixed column),
 * and this hands them to the table under the names it asks for.
 */
public abstract class TableAdapter extends BaseTableAdapter {

    public abstract int getCount();

    public abstract int getColumnWidth(int column);

    public abstract int getHeaderHeight(int row);

    @Override
    public int getRowCount() {
        return getCount();
    }

    @Override
    public int getWidth(int column) {
        return getColumnWidth(column);
    }

    @Override
    public int getHeight(int row) {
        // Every row, the header row -1 and the data rows alike, is answered by getHeaderHeight.
        return getHeaderHeight(row);
    }
}
