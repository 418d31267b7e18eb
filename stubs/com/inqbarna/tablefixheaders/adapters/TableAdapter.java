// Stand-in for TableFixHeaders' adapters.TableAdapter (TableFixHeaders is served by no registry reachable here).
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a table's cells. Row -1 is the header row, column -1 the header column; the cell
 * (-1, -1) is the fixed corner. Widths and heights are in pixels.
 */
public interface TableAdapter {
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getRowCount();

    int getColumnCount();

    View getView(int row, int column, View convertView, ViewGroup parent);

    int getWidth(int column);

    int getHeight(int row);

    int getItemViewType(int row, int column);

    int getViewTypeCount();
}
