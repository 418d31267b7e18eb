/*
 * Shows the user's quote layout fields as a drag-sortable list and reports the new order back to
 * its host. The host must call attachProviders first, because onDataReady and bindRowText read the
 * mode from the attached QuoteModeProvider and drop calls the attached OnOrderChangedListener.
 * onDataReady builds a MatrixCursor with one row per field from the layout's secondary keys or
 * items and hands it to the FieldCursorAdapter. After the user drags, the returned
 * SortDataProvider walks the adapter in display order and turns each row back into a ColumnBase or
 * ColumnItem whose position is its list index.
 */
package wellaBex.activity.Main.Settings.FieldOrderSetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.midero.wellaBex.R;

import java.util.ArrayList;

import app.QuoteColumnConfig;
import app.columns.ColumnBase;
import app.columns.ColumnItem;
import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.fragment.quote.ModeQuoteFragment;
import melreRen.fragment.quote.ModeQuoteFragment.E_QuoteMode;
import melreRen.fragment.quote.T_StockGridQuoteColumn;
import melreRen.ui.listView.DragSort.DragSortController;
import melreRen.ui.listView.DragSort.DragSortCursorAdapter;
import melreRen.ui.listView.DragSort.DragSortListView;
import app.quote2.QuoteColumns;

public class FieldDragSortFragment extends MBkUIFragment
{
    /**
     * Cursor schema: _id is the row index at build time, columns 1 and 2 hold the first field's
     * title and id, and columns 3 and 4 hold the second field's title and id; bindRowText and the
     * SortDataProvider read them by position (1, 2, 3, 4), so this order must not change.
     */
    final static private String[] columnNames = new String[]{"_id", "FieldTitle0", "FieldId0", "FieldTitle1", "FieldId1"};
    private DragSortListView listView;
    private FieldCursorAdapter adapter;
    /**
     * Both are set only by attachProviders; onDataReady, bindRowText and drop use them without a
     * null check, so attachProviders must run before data arrives or a row is dropped.
     */
    private QuoteModeProvider quoteModeProvider = null;
    private OnOrderChangedListener orderListener = null;


    @Override
    protected void onDataReady()
    {
        // The cursor is built again from the stored user layout on each call, so any drag order
        // not yet saved is replaced by the stored order.
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        QuoteColumns userLayoutQuote = QuoteColumnConfig.getInstance(getActivity()).getUserLayoutQuote();

        ModeQuoteFragment.E_QuoteMode quoteMode = quoteModeProvider.getQuoteMode();
        // Double mode lists secondary items, with two field ids per row; every other mode lists
        // secondary keys, with one field id per row.
        if(quoteMode == E_QuoteMode.IWOWGridDouble)
        {
            for (int i = 0; i < userLayoutQuote.getSecondaryItemCount(); i++)
            {
                int colno1FieldId = userLayoutQuote.getSecondaryItems().get(i).getColNo1();
                int colno2FieldId = userLayoutQuote.getSecondaryItems().get(i).getColNo2();
                T_StockGridQuoteColumn column0 = userLayoutQuote.getColumn(i, 0);
                T_StockGridQuoteColumn column1 = userLayoutQuote.getColumn(i, 1);

                String fieldTitle0 = "";
                String fieldTitle1 = "";
                // Title choice: a non-empty description of column 0 wins, otherwise a non-empty
                // description of column 1, and both go into fieldTitle0 only; only when neither
                // has a description are both names used, e.g. names "A" and "B" give titles "A"
                // and "B", which bindRowText shows as "A/B".
                if (column0 != null && !TextUtils.isEmpty(column0.getDescription()))
                {
                    fieldTitle0 = column0.getDescription();
                }
                else if (column1 != null && !TextUtils.isEmpty(column1.getDescription()))
                {
                    fieldTitle0 = column1.getDescription();
                }
                else
                {
                    if (column0 != null)
                    {
                        fieldTitle0 = column0.getName();
                    }
                    if (column1 != null)
                    {
                        fieldTitle1 = column1.getName();
                    }
                }
                matrixCursor.addRow(new Object[]{i, fieldTitle0, colno1FieldId, fieldTitle1, colno2FieldId});
            }
        }
        else
        {
            // Single mode writes an empty second title and -2 as the second field id; bindRowText
            // appends the second title only in double mode, and getSingleItems reads only column
            // 2.
            for (int i = 0; i < userLayoutQuote.getSecondaryKeyCount(); i++)
            {
                int colno1FieldId = userLayoutQuote.getSecondaryKeys().get(i).getColNo1();
                T_StockGridQuoteColumn column = userLayoutQuote.getKeyColumn(i);
                String fieldTitle0 = (column == null) ? "" : column.getName();
                String fieldTitle1 = "";

                // Single mode has no second field
                matrixCursor.addRow(new Object[]{i, fieldTitle0, colno1FieldId, fieldTitle1, -2});
            }
        }
        // Hands the new cursor to the adapter, which redraws the list from it.
        adapter.changeCursor(matrixCursor);
    }


    @Override
    public void onQuoteConnectFailed()
    {

    }


    @Override
    protected void onQuoteDisconnected()
    {

    }


    @Override
    protected int getLayoutId()
    {
        return (R.layout.mbkui_layout_fragment_symbol_drag_sort);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews(LayoutInflater inflater, View rootView)
    {
        listView = (DragSortListView) rootView.findViewById(R.id.dragSortListView);
        listView.setDragEnabled(true);
        listView.setFloatAlpha(0.6f);
        // Dragging starts on touch-down on the row's imageView_Drag handle, with removal off and
        // sorting on; the controller is registered both as float view manager and as touch
        // listener.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.imageView_Drag);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(Color.TRANSPARENT);

        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);

        // Starts with no cursor; onDataReady supplies the rows later.
        adapter = new FieldCursorAdapter(null);
        listView.setAdapter(adapter);
    }


    private class FieldCursorAdapter extends DragSortCursorAdapter
    {
        public FieldCursorAdapter(Cursor cursor)
        {
            super(getActivity(), cursor, false);
        }


        /**
         * Does nothing; removal is turned off on the controller in initViews.
         */
        @Override
        public void remove(int i)
        {

        }


        @Override
        public void drop(int from, int to)
        {
            // super.drop must run first so the adapter already holds the move when the listener
            // refreshes the preview, which reads the order back through getSingleItems or
            // getDoubleItems.
            super.drop(from, to);
            orderListener.onOrderChanged(from, to);
        }


        /**
         * Scales the row, title and handle through ScreenAdapter once per inflated row, not on
         * each rebind.
         */
        private void bindRowViews(RowViewHolder rowViewHolder)
        {
            ScreenAdapter screenAdapter = ScreenAdapter.getInstance(getActivity());
            screenAdapter.adaptView(rowViewHolder.rowLayout);
            screenAdapter.adaptTextView(rowViewHolder.titleView);
            screenAdapter.adaptView(rowViewHolder.dragHandle);
        }


        // Init cursor views
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
        {
            View rootView = inflater.inflate(R.layout.mbkui_layout_fragment_field_drag_sort_cursor, viewGroup, false);

            RowViewHolder rowViewHolder = new RowViewHolder();
            rowViewHolder.rowLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
            rowViewHolder.titleView = (TextView) rootView.findViewById(R.id.textView_Name);
            rowViewHolder.dragHandle = (ImageView) rootView.findViewById(R.id.imageView_Drag);

            bindRowViews(rowViewHolder);
            // The holder goes into the tag so bindView can reuse the looked-up views when a row is
            // recycled.
            rootView.setTag(rowViewHolder);
            return (rootView);
        }


        @Override
        public void bindView(View v, Context context, Cursor c)
        {
            if (v == null || c == null)
            {
                return;
            }
            final RowViewHolder rowViewHolder = (RowViewHolder) v.getTag();
            bindRowText(v, rowViewHolder, c);
        }

        public void bindRowText(View v, RowViewHolder rowViewHolder, Cursor c)
        {
            // Shows column 1's title; in double mode a non-empty column 3 title is appended after
            // a slash, e.g. "A" and "B" give "A/B", while an empty second title leaves just "A".
            String fieldName = c.getString(1);
            if(quoteModeProvider.getQuoteMode() == E_QuoteMode.IWOWGridDouble)
            {
                String fieldName2 = c.getString(3);
                if(!fieldName2.isEmpty())
                {
                    fieldName += '/' + fieldName2;
                }
            }
            rowViewHolder.titleView.setText(fieldName);
        }

    }



    @Override
    protected void initChildFragments(FragmentManager fm, View rootView)
    {

    }


    @Override
    protected void setupListeners(View rootView)
    {

    }


    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter)
    {

    }


    class RowViewHolder
    {
        RelativeLayout rowLayout;
        TextView titleView;
        ImageView dragHandle;
    }

    public interface QuoteModeProvider
    {
        ModeQuoteFragment.E_QuoteMode getQuoteMode();
    }

    public interface OnOrderChangedListener
    {
        void onOrderChanged(int from, int to);
    }

    public interface SortDataProvider
    {
        ArrayList<ColumnBase> getSingleItems();
        ArrayList<ColumnItem> getDoubleItems();
    }

    /**
     * Stores the host's mode source and drop listener and returns the provider the host uses to
     * read back the dragged order.
     */
    public SortDataProvider attachProviders(QuoteModeProvider quoteModeProvider, OnOrderChangedListener orderChangeListener)
    {
        this.quoteModeProvider = quoteModeProvider;
        this.orderListener = orderChangeListener;
        return sortDataProvider;
    }


    private SortDataProvider sortDataProvider = new SortDataProvider()
    {
        @Override
        public ArrayList<ColumnBase> getSingleItems()
        {
            // Returns null unless providers are attached, the adapter exists and the mode is
            // single grid; otherwise each row becomes ColumnBase(list index, field id from column
            // 2), so a field dragged from row 3 to row 0 comes back with position 0.
            if(quoteModeProvider == null || adapter == null || quoteModeProvider.getQuoteMode() !=  E_QuoteMode.IWOWGrid)
            {
                return null;
            }

            ArrayList<ColumnBase> updatedColumns = new ArrayList<>();
            Cursor cursor = null;
            for (int i = 0; i < adapter.getCount(); i++)
            {
                // Rows are read in current display order, so the loop index i is the field's new
                // position.
                cursor = ((Cursor) adapter.getItem(i));
                updatedColumns.add(new ColumnBase(i, cursor.getInt(2)));
            }
            return updatedColumns;
        }

        @Override
        public ArrayList<ColumnItem> getDoubleItems()
        {
            // Returns null unless the mode is double grid; otherwise each row becomes
            // ColumnItem(list index, first field id from column 2, second field id from column 4).
            if(quoteModeProvider == null || quoteModeProvider.getQuoteMode() !=  E_QuoteMode.IWOWGridDouble)
            {
                return null;
            }

            ArrayList<ColumnItem> updatedColumns = new ArrayList<>();
            Cursor cursor = null;
            for (int i = 0; i < adapter.getCount(); i++)
            {
                cursor = ((Cursor) adapter.getItem(i));
                updatedColumns.add(new ColumnItem(i, cursor.getInt(2), cursor.getInt(4)));
            }
            return updatedColumns;
        }
    };
}
