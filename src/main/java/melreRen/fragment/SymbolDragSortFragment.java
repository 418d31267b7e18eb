/*
 * Lists symbols supplied by a parent fragment or activity as rows that can be dragged to reorder
 * and tapped to remove or open. onAttach picks up the data provider and action listener.
 * onDataReady copies the provider's symbols into a MatrixCursor, registers each one with the
 * inherited requestQueue, and caches its quote in symbolInfoMap under a "serviceId_symbolId" key.
 * SymbolCursorAdapter binds each row from the cursor, that map and live quotes, while quote pushes
 * through onSymbolsChanged or onSymbolsUpdated rebind only the matching visible row. Removing a
 * row unregisters its quote and notifies the listener, and dragCallback lets the owner read the
 * current order and sort state.
 */
package melreRen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.aBkManager.symbol.SymbolQuote;

import app.config.parser.SymbolManager;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.listView.DragSort.DragSortController;
import melreRen.ui.listView.DragSort.DragSortCursorAdapter;
import melreRen.ui.listView.DragSort.DragSortListView;

import regions.RegionLookup;

public class SymbolDragSortFragment extends MBkUIFragment
{
    /*******************************************************************************
     *                             Interface & Class                               *
     ******************************************************************************/
    public interface SymbolDragCallback
    {
        boolean isSortMode();

        void removeItem(int index);

        /**
         * The dragCallback implementation rebuilds this list from the adapter's rows, not from the
         * provider's list.
         */
        ArrayList<SymbolObj> getSymbolList();
    }

    public interface SymbolDataProvider
    {
        ArrayList<SymbolObj> getSymbols();

        /**
         * When this returns false, bindItemView hides the row's action icon.
         */
        boolean canRemove(byte serviceId, String symbolId);

        /**
         * Chooses between the favourite-on and favourite-off images for the row's action icon.
         */
        boolean isFavorite(byte serviceId, String symbolId);

        /**
         * Checked at the end of each onDataReady; once it has returned true there, isSortMode
         * reports true from then on.
         */
        boolean isDataReady();
    }

    //--------------------------------------------------------------------------
    public interface SymbolActionListener
    {
        /**
         * Called with no arguments after a row has already been dropped from the adapter.
         */
        void remove();

        /**
         * Called when a row's deleteButton view is tapped; with no listener attached, the row is
         * removed directly instead.
         */
        void onItemHandle(String symbolName, byte serviceId, String symbolId, int position);

        /**
         * Called when a row's action icon is tapped; nothing happens when no listener is attached.
         */
        void onItemDetail(byte serviceId, String symbolId, String symbolName);
    }

    //--------------------------------------------------------------------------
    class ViewHolder
    {
        RelativeLayout container;
        /**
         * Holds the view with id deleteButton, while removeIcon holds sortHandle;
         * ItemClickListener and the drag controller go by these ids, not by the field names.
         */
        ImageView dragHandle;
        TextView titleText;
        TextView subtitleText;
        ImageView actionIcon;
        ImageView removeIcon;
    }

    /*******************************************************************************
     *                             Instance Variable                               *
     ******************************************************************************/
    private DragSortListView dragListView;
    /**
     * The column order fixes the indexes read everywhere else: 1 for the service id, 2 for the
     * symbol id and 3 for the name. "_id" is the row-id column that CursorAdapter requires, filled
     * here with the list index.
     */
    private static final String[] CURSOR_COLUMNS = new String[] {
            "_id", "ServiceID", "SymbolID", "SymbolName"};
    /**
     * Applied only to rows of services 16 and 122, together with subtitleColor.
     */
    private final int titleColor = Color.rgb(99, 211, 255);
    private final int subtitleColor = Color.rgb(138, 138, 138);
    private SymbolCursorAdapter adapter;
    private SymbolDataProvider dataProvider;
    /**
     * Null until an onDataReady call has both a provider and a list, then rebuilt on each such
     * call; the adapter gets rows only after the map exists, so bindItemView can read it.
     */
    private HashMap<String, SymbolQuote> symbolInfoMap = null;
    private SymbolActionListener actionListener;
    /**
     * Only ever set to true, by onDataReady when the provider reports ready; nothing here resets
     * it.
     */
    private boolean dataReady = false;

    private SymbolDragCallback dragCallback = new SymbolDragCallback()
    {
        @Override
        public boolean isSortMode()
        {
            return dataReady;
        }

        @Override
        public void removeItem(int index)
        {
            dragListView.removeItem(index);
        }

        @Override
        public ArrayList<SymbolObj> getSymbolList()
        {
            ArrayList<SymbolObj> result = new ArrayList<SymbolObj>();
            Cursor cu;
            // Walks the adapter's rows rather than the provider list, so the result follows the
            // adapter's order and removals, with each row rebuilt into a new SymbolObj.
            for (int i = 0; i < adapter.getCount(); ++i)
            {
                cu = (Cursor)adapter.getItem(i);
                // The mask keeps the low 8 bits, which the byte cast would keep anyway; 122 stored
                // by onDataReady reads back as 122.
                byte serviceId = (byte)(cu.getInt(1) & 0xFF);
                String symbolId = cu.getString(2);
                String symbolName = cu.getString(3);

                SymbolObj symbolObj = new SymbolObj(symbolId, symbolName, serviceId);
                result.add(symbolObj);
            }
            return result;
        }
    };

    /*******************************************************************************
     *                              Implement Method                               *
     ******************************************************************************/
    @Override
    public void refresh()
    {
        super.refresh();   // rebinds: the rows again from the provider's list (onDataReady)
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onDataReady()
    {
        // With no provider or no list, the previous cursor and map are left as they are.
        if (dataProvider == null)
            return;

        ArrayList<SymbolObj> symbols = dataProvider.getSymbols();
        if (symbols == null)
            return;

        symbolInfoMap = new HashMap<String, SymbolQuote>();
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMNS);
        for (int a = 0; a < symbols.size(); ++a)
        {
            SymbolObj sym = symbols.get(a);
            // The row _id is the index in the provider list, so ids run 0, 1, 2 and so on in
            // provider order.
            cursor.addRow(new Object[] { a, (int) sym.getServiceId(),
                    sym.getSymbolId(), sym.getSymbolName() });

            // getData may return null; the key is stored anyway, so remove can find and drop it,
            // and later lookups treat null as no quote.
            requestQueue.regSymbol(sym.getServiceId(),
                    sym.getSymbolId());
            SymbolQuote info = requestQueue.getData(
                    sym.getServiceId(), sym.getSymbolId());
            // The key is the service id, an underscore, then the symbol id: 16 and "ABC" give
            // "16_ABC". bindItemView and remove rebuild the same string.
            String symbolKey = sym.getServiceId() + "_"
                    + sym.getSymbolId();
            symbolInfoMap.put(symbolKey, info);
        }
        // changeCursor swaps in the new rows; dataReady is only set after that, so isSortMode
        // stays false while the first rows are bound.
        adapter.changeCursor(cursor);
        if (true == dataProvider.isDataReady())
            dataReady = true;
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onQuoteDisconnected()
    {
        // A null map means onDataReady has not built one yet, so there is nothing to unregister.
        if (symbolInfoMap == null)
            return;
        Iterator<String> it = symbolInfoMap.keySet().iterator();
        while (it.hasNext())
        {
            String key = it.next();
            SymbolQuote info = symbolInfoMap.get(key);
            if (info == null)
                continue;
            // Unregisters using the quote's own market type and code rather than the row's ids;
            // null entries are skipped above.
            requestQueue.unRegSymbol(info.getMarketType(),
                    info.getSymbolCode());
        }
    }

    //--------------------------------------------------------------------------
    @Override
    protected int getLayoutId()
    {
        return R.layout.symbolDragSortFragment;
    }

    //--------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews(LayoutInflater inflater, View contentView)
    {
        dragListView = (DragSortListView)contentView
                .findViewById(R.id.symbolSortList);
        // One DragSortController is given sortHandle as the drag handle and deleteButton as the
        // click-remove view, and it serves as both the float-view manager and the touch listener.
        dragListView.setDragEnabled(true);
        dragListView.setFloatAlpha(0.6F);

        DragSortController dragController = new DragSortController(
                dragListView);
        dragController.setDragHandleId(R.id.sortHandle);
        dragController.setClickRemoveId(R.id.deleteButton);
        dragController.setDragInitMode(0);
        dragController.setRemoveEnabled(true);
        dragController.setRemoveMode(0);
        dragController.setSortEnabled(true);

        int background = getContext().getResources().getColor(
                R.color.dragBackground);
        dragController.setBackgroundColor(background);

        dragListView.setFloatViewManager(dragController);
        dragListView.setOnTouchListener(dragController);

        // Starts with no cursor; rows appear only once onDataReady calls changeCursor.
        adapter = new SymbolCursorAdapter(null);
        dragListView.setAdapter(adapter);
    }

    //--------------------------------------------------------------------------
    @Override
    protected void initChildFragments(FragmentManager fm, View contentView)
    {
    }

    //--------------------------------------------------------------------------
    @Override
    protected void setupListeners(View contentView)
    {
    }

    //--------------------------------------------------------------------------
    @Override
    protected void applyTheme(View contentView, ScreenAdapter viewStyler)
    {
    }

    //--------------------------------------------------------------------------
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The parent fragment is checked first and the host context second, so when both implement
        // an interface, the context's implementation wins.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SymbolDataProvider)
            dataProvider = (SymbolDataProvider)parentFragment;
        if (parentFragment instanceof SymbolActionListener)
            actionListener = (SymbolActionListener)parentFragment;
        if (context instanceof SymbolDataProvider)
            dataProvider = (SymbolDataProvider)context;
        if (context instanceof SymbolActionListener)
            actionListener = (SymbolActionListener)context;
    }

    //--------------------------------------------------------------------------
    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment keeps no reference to its former host after detaching.
        dataProvider = null;
        actionListener = null;
    }

    //--------------------------------------------------------------------------
    private synchronized void refreshItem(byte serviceID,
                                          String commId, ArrayList<Integer> commIndexList)
    {
        // Linear scan over the adapter rows; only the first row whose service id and symbol id
        // both match is refreshed, and a symbol not in the list is ignored.
        for (int a = 0; a < adapter.getCount(); ++a)
        {
            Cursor cu = (Cursor)adapter.getItem(a);
            byte itemServiceId = (byte)(cu.getInt(1));
            String itemCommId = cu.getString(2);
            if (itemServiceId == serviceID && commId.equals(itemCommId))
            {
                refreshItemView(a, cu);
                break;
            }
        }
    }

    //--------------------------------------------------------------------------
    private void refreshItemView(int position, Cursor cu)
    {
        if (dragListView == null)
            return;
        if (adapter == null)
            return;
        // getChildAt counts from the first visible row: with row 5 at the top, position 7 is child
        // 2. A row scrolled off screen gives null and is skipped; it is bound normally when it
        // scrolls back.
        int first = dragListView.getFirstVisiblePosition();
        View itemView = dragListView.getChildAt(position - first);
        if (itemView == null)
            return;
        adapter.bindSymbolName(itemView, cu);
    }

    //--------------------------------------------------------------------------
    public SymbolDragCallback getDragCallback()
    {
        // Lets the owner check the sort state, remove rows and read the current order.
        return dragCallback;
    }

    //--------------------------------------------------------------------------
    public void onSymbolsChanged(byte serviceID, String commodityID,
                                ArrayList<Integer> list)
    {
        // Change and update events rebind the matching visible row in the same way.
        refreshItem(serviceID, commodityID, list);
    }

    //--------------------------------------------------------------------------
    public void onSymbolsUpdated(byte serviceID, String commodityID,
                                  ArrayList<Integer> list)
    {
        refreshItem(serviceID, commodityID, list);
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    // Cursor Adapter
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    private class SymbolCursorAdapter extends DragSortCursorAdapter
    {
        public SymbolCursorAdapter(Cursor c)
        {
            super(getActivity(), c, false);
        }

        //----------------------------------------------------------------------
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // Runs only when the list has no view to recycle; the holder stored in the tag lets
            // bindView skip the findViewById lookups.
            View view = inflater.inflate(R.layout.symbolDragSortItem, parent,
                    false);
            ViewHolder holder = new ViewHolder();
            holder.container = (RelativeLayout)view
                    .findViewById(R.id.itemLayout);
            holder.dragHandle = (ImageView)view
                    .findViewById(R.id.deleteButton);
            holder.titleText = (TextView)view.findViewById(R.id.nameText);
            holder.subtitleText = (TextView)view
                    .findViewById(R.id.idText);
            holder.actionIcon = (ImageView)view
                    .findViewById(R.id.actionIcon);
            holder.removeIcon = (ImageView)view
                    .findViewById(R.id.sortHandle);
            // Sizes are scaled for the screen once, when the view is created, not on every bind.
            bindTagViews(holder);
            // Both clickable views share one listener type, which dispatches on the view id.
            holder.actionIcon.setOnClickListener(new ItemClickListener());
            holder.dragHandle.setOnClickListener(new ItemClickListener());
            view.setTag(holder);
            return view;
        }

        //----------------------------------------------------------------------
        private void bindTagViews(ViewHolder holder)
        {
            ScreenAdapter v = ScaledScreenAdapter
                    .getScaledInstance(getActivity());
            v.adaptView(holder.container);
            v.adaptView(holder.dragHandle);
            v.adaptTextView(holder.titleText);
            v.adaptTextView(holder.subtitleText);
            v.adaptView(holder.actionIcon);
            v.adaptView(holder.removeIcon);
        }

        //----------------------------------------------------------------------
        @Override
        public void bindView(View convertView, Context context, Cursor cursor)
        {
            // Skips null views or cursors; otherwise the holder set in newView is reused.
            if (convertView == null || cursor == null)
                return;
            ViewHolder holder = (ViewHolder)convertView.getTag();
            bindItemView(convertView, holder, cursor);
        }

        //----------------------------------------------------------------------
        public void bindItemView(View convertView, ViewHolder holder,
                                 Cursor cu)
        {
            byte serviceId = (byte)cu.getInt(1);
            String commodityId = cu.getString(2);
            String commodityName = cu.getString(3);
            String displayId = commodityId;

            // Built the same way as in onDataReady, so the cached quote supplies the region icon
            // and label.
            String symbolKey = serviceId + "_" + commodityId;
            SymbolQuote info = symbolInfoMap.get(symbolKey);

            int icon = -1;
            if (info != null)
            {
                icon = RegionLookup.getRegion(info.getMarketType(),
                        info.getSymbolCode()).uiGetSmallIconRes();
                // With id "ABC" and label "L", displayId becomes " ABC.L", and the subtitle below
                // becomes "  ABC.L" with a second leading space.
                String postFix = RegionLookup.getLabel(info
                        .getMarketType(), info.getSymbolCode());
                // The label is appended to a display copy, so the favourite, canRemove and
                // quote lookups below use the plain id.
                if (postFix != null)
                    displayId = String.format(" %s.%s",
                            commodityId, postFix);
            }

            holder.titleText.setText(commodityName);
            holder.subtitleText.setText(" " + displayId);
            // -1 marks no region icon; in that case the subtitle's compound drawable is left as it
            // was.
            if (-1 != icon)
                holder.subtitleText
                        .setCompoundDrawablesWithIntrinsicBounds(
                                icon, 0, 0, 0);
            // The tags hold the cursor position, which ItemClickListener maps back to a list
            // position.
            holder.dragHandle.setTag(cu.getPosition());
            holder.actionIcon.setTag(cu.getPosition());

            int drawableId = R.drawable.favoriteOff;
            if (true == dataProvider.isFavorite(serviceId, commodityId))
                drawableId = R.drawable.favoriteOn;
            holder.actionIcon.setImageResource(drawableId);

            // 設定目前行情
            SymbolQuote detail = requestQueue.getData(serviceId,
                    commodityId);
            if (detail != null)
            {
                // The quote's text field 47, when present, overrides the name taken from the
                // cursor.
                String name = detail.getText(47);
                if (name != null)
                    holder.titleText.setText(name);
            }

            // Services 16 and 122 show the subtitle and action icon except for ids that start with
            // "#" after trimming, and they get the fixed colours. Services 1, 109, 106, 8, 14 and
            // 105 hide both. Service 21 keeps the icon hidden and hides the subtitle only for
            // untrimmed "#" ids. Any other service keeps the icon hidden and shows the subtitle
            // only when SymbolManager.canQuery allows. INVISIBLE keeps the icon's space in the
            // row, while GONE frees the subtitle's.
            if (16 == serviceId
                    || 122 == serviceId)
            {
                if (commodityId.trim().startsWith("#"))
                {
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.actionIcon.setVisibility(View.INVISIBLE);
                } else
                {
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                }

                holder.titleText.setTextColor(titleColor);
                holder.subtitleText.setTextColor(subtitleColor);
            } else if (1 == serviceId
                    || 109 == serviceId
                    || 106 == serviceId
                    || 8 == serviceId
                    || 14 == serviceId)
            {
                holder.subtitleText.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.INVISIBLE);
            } else if (21 == serviceId)
            {
                holder.actionIcon.setVisibility(View.INVISIBLE);
                if (commodityId.startsWith("#"))
                    holder.subtitleText.setVisibility(View.GONE);
                else
                    holder.subtitleText.setVisibility(View.VISIBLE);
            } else if (105 == serviceId)
            {
                holder.subtitleText.setVisibility(View.GONE);
                holder.actionIcon.setVisibility(View.INVISIBLE);
            } else
            {
                SymbolManager symbolManager = SymbolManager.getInstance();
                if (symbolManager.canQuery(serviceId, commodityId))
                {
                    holder.actionIcon.setVisibility(View.INVISIBLE);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                } else
                {
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.actionIcon.setVisibility(View.INVISIBLE);
                }
            }

            // Final override: the action icon can be visible only on a removable service 16 or 122
            // row whose id does not start with "#", since every other branch has already hidden
            // it.
            if (!dataProvider.canRemove(serviceId, commodityId))
                holder.actionIcon.setVisibility(View.INVISIBLE);
        }

        //----------------------------------------------------------------------
        class ItemClickListener implements View.OnClickListener
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                // The tag is a cursor position; it is mapped to the list position for removal,
                // since dragging can reorder the two.
                int index = (Integer)v.getTag();
                int listPos = toListPosition(index);
                Cursor cu = (Cursor)getItem(listPos);
                // getItem returns the cursor, which is then moved to the tapped row's own position
                // so that columns 1 to 3 belong to that row.
                cu.moveToPosition(index);
                int id = v.getId();
                if (id == R.id.deleteButton)
                {
                    // With no listener the row is removed at once; with one, the listener gets the
                    // name, service id, symbol id and list position and decides what to do.
                    if (actionListener == null)
                        dragListView.removeItem(listPos);
                    else
                        actionListener.onItemHandle(cu.getString(3),
                                (byte)cu.getInt(1), cu.getString(2),
                                listPos);
                } else if (id == R.id.actionIcon)
                {
                    if (actionListener != null)
                        actionListener.onItemDetail(
                                (byte)cu.getInt(1), cu.getString(2),
                                cu.getString(3));
                }
                // The analytics click is recorded after dispatch, for both views.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }

        //----------------------------------------------------------------------
        private int toListPosition(int cursorPosition)
        {
            // Returns the list index whose cursor position matches: if getCursorPosition(2) is 0,
            // cursor row 0 maps to list row 2. With no match, the cursor position is returned
            // unchanged.
            for (int i = 0; i < getCount(); ++i)
                if (getCursorPosition(i) == cursorPosition)
                    return i;
            return cursorPosition;
        }

        //----------------------------------------------------------------------
        private void bindSymbolName(View convertView, Cursor cursor)
        {
            ViewHolder holder = (ViewHolder)convertView.getTag();
            // Rows built by newView always carry a holder, so they get a full rebind.
            if (holder != null)
            {
                bindItemView(convertView, holder, cursor);
                return;
            }
            // Without a holder only the name text is refreshed
            TextView tv = (TextView)convertView
                    .findViewById(R.id.nameText);
            byte serviceId = (byte)cursor.getInt(1);
            String commodityId = cursor.getString(2);
            SymbolQuote detail = requestQueue.getData(serviceId,
                    commodityId);
            String name = null;
            if (detail != null)
                name = detail.getText(47);
            if (name != null)
                tv.setText(name);
        }

        //----------------------------------------------------------------------
        @Override
        public void remove(int position)
        {
            // The row's key is read before super.remove, while position still names the row being
            // removed.
            Cursor cu = (Cursor)adapter.getItem(position);
            String symbolKey = cu.getInt(1) + "_" + cu.getString(2);
            if (true == symbolInfoMap.containsKey(symbolKey))
            {
                // Unregisters only when a quote was cached; the key is dropped either way, so
                // onQuoteDisconnected no longer sees it.
                if (symbolInfoMap.get(symbolKey) != null)
                    requestQueue.unRegSymbol(symbolInfoMap.get(symbolKey)
                            .getMarketType(), symbolInfoMap.get(symbolKey)
                            .getSymbolCode());
                symbolInfoMap.remove(symbolKey);
            }
            super.remove(position);
            if (actionListener == null)
                return;
            // The listener hears of the removal only after the adapter has dropped the row.
            actionListener.remove();
        }
    }
}
