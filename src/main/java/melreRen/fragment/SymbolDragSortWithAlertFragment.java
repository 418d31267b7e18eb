/*
 * Shows a drag-sortable list of symbols that a host supplies, and keeps each row in step with live
 * data from requestQueue. loadSymbols turns the host's list into a cursor with one row per symbol.
 * It registers each symbol and caches its SymbolInfo under a "serviceId_symbolId" key, which the
 * adapter reads when it binds a row. Update callbacks find the one matching row and rebind it only
 * if it is on screen. initViews must run before loadSymbols, because loadSymbols calls
 * adapter.changeCursor. A provider must be attached for it to load anything.
 */
package melreRen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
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
import com.midero.aBkManager.symbol.SymbolInfo;

import app.colors.SymbolColors;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import layout.ScreenAdapter;
import melreRen.base.MBkUIFragment;
import melreRen.ui.listView.DragSort.DragSortController;
import melreRen.ui.listView.DragSort.DragSortCursorAdapter;
import melreRen.ui.listView.DragSort.DragSortListView;

public class SymbolDragSortWithAlertFragment extends MBkUIFragment {

    /**
     * The readers use column positions, not names: 1 is the service id, 2 the symbol id and 3 the
     * display name, while _id holds the list index. Reordering this array breaks every getInt(1),
     * getString(2) and getString(3).
     */
    private static final String[] COLUMNS = {"_id", "ServiceID", "SymbolID", "SymbolName"};
    private SymbolEventMarker eventMarker = new SymbolEventMarker() {
    };
    private DragSortListView dragListView;
    private SymbolAdapter adapter;

    private SymbolProvider symbolProvider;
    private OnSymbolActionListener actionListener;
    /**
     * Stays null until the first loadSymbols, then each load replaces it. The key is the int
     * service id, "_" and the symbol id, so service 21 with symbol "#A1" gives "21_#A1". Rows are
     * bound through this cache.
     */
    private HashMap<String, SymbolInfo> symbolCache = null;
    /**
     * Scans every adapter row in order and stops at the first row whose service id and symbol id
     * both match. TextUtils.equals also treats two nulls as equal. It is synchronized on the
     * fragment, so both update callbacks run their scans one at a time.
     */
    private synchronized void refreshMatchingRow(byte targetServiceId, String targetSymbolId, ArrayList<Integer> flags) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);
            int serviceId = cursor.getInt(1);
            String symbolId = cursor.getString(2);
            // The column holds the service id widened to int, so narrowing it back to byte
            // compares it at the same width as the byte target.
            if ((byte) serviceId == targetServiceId) {
                if (TextUtils.equals(targetSymbolId, symbolId)) {
                    refreshRowAt(i, cursor);
                    break;
                }
            }
        }
    }

    /**
     * Does nothing until initViews has created the list and adapter.
     */
    private void refreshRowAt(int position, Cursor cursor) {
        if (dragListView == null || adapter == null) return;
        int firstVisible = dragListView.getFirstVisiblePosition();
        // Turns an adapter position into a child index; if the first visible row is 5, position 7
        // becomes child 2. A row off screen gives null and is skipped, and it gets its data the
        // next time the list binds it.
        View view = dragListView.getChildAt(position - firstVisible);
        if (view != null) {
            SymbolViewHolder holder = (SymbolViewHolder) view.getTag();
            if (holder != null) {
                adapter.bindItemView(view, holder, cursor);
            }
        }
    }

    public void onSymbolUpdate(byte targetServiceId, String targetSymbolId, ArrayList<Integer> flags) {
        refreshMatchingRow(targetServiceId, targetSymbolId, flags);
    }


    public void onDataLoaded() {

    }

    public void onSymbolsChanged(byte targetServiceId, String targetSymbolId, ArrayList<Integer> flags) {
        refreshMatchingRow(targetServiceId, targetSymbolId, flags);
    }

    /**
     * Leaves the previous cursor and cache untouched when no provider is attached or the provider
     * returns null. An empty list gives an empty cursor and an empty cache.
     */
    protected void loadSymbols() {
        if (symbolProvider == null) return;
        ArrayList<SymbolObj> symbols = symbolProvider.getSymbols();
        if (symbols == null) return;
        symbolCache = new HashMap<>();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < symbols.size(); i++) {
            SymbolObj obj = symbols.get(i);
            cursor.addRow(new Object[]{i, (int) obj.getServiceId(), obj.getSymbolId(), obj.getSymbolName()});
            // Each symbol is registered before its data is read, so the cache holds what getData
            // returns at load time. Later changes arrive through onSymbolUpdate or
            // onSymbolsChanged.
            requestQueue.regSymbol(obj.getServiceId(),
                    obj.getSymbolId());
            SymbolInfo info = requestQueue.getData(
                    obj.getServiceId(),
                    obj.getSymbolId());
            // Key format: "<serviceId>_<symbolId>"
            String key = (int) obj.getServiceId() + "_" + obj.getSymbolId();
            symbolCache.put(key, info);
        }
        // Rows become visible only here, since initViews creates the adapter with no cursor.
        adapter.changeCursor(cursor);
    }

    /**
     * Unregisters every cached symbol, using the market type and code from its SymbolInfo. It does
     * nothing before the first load and leaves the cache in place.
     */
    protected void unregisterQuotes() {
        if (symbolCache == null) return;
        Iterator<String> iterator = symbolCache.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            requestQueue.unRegSymbol(symbolCache.get(key).getMarketType(), symbolCache.get(key).getSymbolCode());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_symbol_drag_sort_with_alert;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews(LayoutInflater inflater, View root) {
        dragListView = root.findViewById(R.id.symbol_drag_sort);
        dragListView.setDragEnabled(true);
        dragListView.setFloatAlpha(0.6f);
        // The one controller is both the float-view manager and the touch listener. It starts
        // drags from the handle view and removes rows from the action button id.
        DragSortController dragController = new DragSortController(dragListView);
        dragController.setDragHandleId(R.id.push_symbol_drag_handle_id);
        dragController.setClickRemoveId(R.id.push_symbol_drag_opbtn_id);
        dragController.setRemoveMode(0);
        dragController.setRemoveEnabled(true);
        dragController.setDragInitMode(0);
        dragController.setSortEnabled(true);
        dragController.setBackgroundColor(0);
        dragListView.setFloatViewManager(dragController);
        dragListView.setOnTouchListener(dragController);
        adapter = new SymbolAdapter(null);
        dragListView.setAdapter(adapter);
    }

    @Override
    protected void initChildFragments(FragmentManager fm, View root) {

    }

    @Override
    protected void setupListeners(View root) {

    }

    @Override
    protected void applyTheme(View root, ScreenAdapter screen) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 1. 先尝试从 Parent Fragment 获取
        Fragment parentFragment = getParentFragment();

        if (parentFragment instanceof SymbolProvider) {
            this.symbolProvider = (SymbolProvider) parentFragment;
        }

        if (parentFragment instanceof OnSymbolActionListener) {
            this.actionListener = (OnSymbolActionListener) parentFragment;
        }

        // 2. 再尝试从 Activity 获取
        if (activity instanceof SymbolProvider) {
            // The activity is checked after the parent fragment, so when both implement an
            // interface the activity's reference wins.
            this.symbolProvider = (SymbolProvider) activity;
        }

        if (activity instanceof OnSymbolActionListener) {
            this.actionListener = (OnSymbolActionListener) activity;
        }
    }

    /**
     * Once the host references are cleared, loadSymbols returns early and removals notify no one.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // 解除绑定
        this.symbolProvider = null;
        this.actionListener = null;
    }

    public interface SymbolEventMarker {
    }

    /**
     * The order of the returned list sets the first row order and the _id values; null means
     * nothing is loaded.
     */
    public interface SymbolProvider {
        ArrayList<SymbolObj> getSymbols();
    }

    /**
     * newView stores a holder as each row view's tag, and bindView and refreshRowAt read it back.
     */
    class SymbolViewHolder {
        RelativeLayout container;
        ImageView actionButton;
        TextView nameText;
        TextView codeText;
        ImageView iconView;
    }

    /**
     * onSymbolClick gets the name from column 3, the symbol id from column 2, and the list
     * position. onSymbolRemoved fires after a row has been removed.
     */
    public interface OnSymbolActionListener {
        void onSymbolClick(String symbolName, String symbolCode, int position);

        void onSymbolRemoved();
    }

    private class SymbolAdapter extends DragSortCursorAdapter {

        public SymbolAdapter(Cursor c) {
            super(SymbolDragSortWithAlertFragment.this.getActivity(), c, false);
        }

        private void registerHolderViews(SymbolViewHolder holder) {
            ScreenAdapter screen = ScreenAdapter.getInstance(getActivity());
            screen.adaptView(holder.container);
            screen.adaptView(holder.actionButton);
            screen.adaptTextView(holder.nameText);
            screen.adaptTextView(holder.codeText);
            screen.adaptView(holder.iconView);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            if (convertView == null || cursor == null) return;
            SymbolViewHolder holder = (SymbolViewHolder) convertView.getTag();
            bindItemView(convertView, holder, cursor);
        }

        /**
         * The row is read and unregistered before super.remove, because after that call the same
         * position may point at a different row. The cache entry is dropped with it, and the
         * listener is told last.
         */
        @Override
        public void remove(int which) {
            Cursor cursor = (Cursor) adapter.getItem(which);
            // Builds the key the same way as loadSymbols; a different format would miss the cache
            // entry.
            String key = cursor.getInt(1) + "_" + cursor.getString(2);
            requestQueue.unRegSymbol(
                    symbolCache.get(key).getMarketType(),
                    symbolCache.get(key).getSymbolCode());
            symbolCache.remove(key);
            super.remove(which);
            if (actionListener != null) actionListener.onSymbolRemoved();
        }

        @Override
        public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
            View convertView = inflater.inflate(R.layout.symbol_item, parent, false);
            SymbolViewHolder holder = new SymbolViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.push_symbol_container_id);
            holder.actionButton = (ImageView) convertView.findViewById(R.id.push_symbol_drag_opbtn_id);
            holder.nameText = (TextView) convertView.findViewById(R.id.push_symbol_name_id);
            holder.codeText = (TextView) convertView.findViewById(R.id.push_symbol_code_id);
            holder.iconView = (ImageView) convertView.findViewById(R.id.push_symbol_drag_handle_id);
            // Tapping the action button reports the symbol to the listener when one is attached.
            // Only when none is attached does it remove the row from the list.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The tag holds the cursor position that bindItemView set on this button. The
                    // position given to the callback and to removeItem goes through
                    // getListPosition.
                    int position = (Integer) v.getTag();
                    Cursor c = (Cursor) getItem(position);
                    c.moveToPosition(position);
                    if (actionListener != null) {
                        actionListener.onSymbolClick(c.getString(3), c.getString(2), getListPosition(position));
                    } else {
                        dragListView.removeItem(getListPosition(position));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            registerHolderViews(holder);
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * bindView and refreshRowAt share this method. It expects a cache entry for the row's key,
         * so loadSymbols must have filled the cache first.
         */
        public void bindItemView(View view, SymbolViewHolder holder, Cursor cursor) {
            final int serviceId = cursor.getInt(1);
            final String symbolId = cursor.getString(2);
            final String symbolName = cursor.getString(3);
            String key = serviceId +"_"+symbolId;
            SymbolInfo quote = symbolCache.get(key);
            holder.nameText.setText(symbolName);
            holder.codeText.setText("(" + symbolId + ")");
            // A recycled row view gets its button tag replaced here, so a click always refers to
            // the row bound most recently.
            holder.actionButton.setTag(cursor.getPosition());

            // A non-null text from the cached quote replaces the cursor name; when it is null the
            // cursor name stays.
            String customName = quote.getText(47);
            if (customName != null) holder.nameText.setText(customName);

            // Show or hide the code depending on the service and on a leading "#"
            if (16 != serviceId &&
                    122 != serviceId) {
                // Services other than 16 and 122 land here. The code is hidden for services 1,
                // 109, 106, 8 and 14, and for service 21 when the symbol starts with "#". So 21
                // with "#X" hides it, while 21 with "X" or service 5 shows it.
                if (1 != serviceId &&
                        109 != serviceId &&
                        106 != serviceId &&
                        8 != serviceId &&
                        14 != serviceId &&
                        (21 != serviceId ||
                                !symbolId.startsWith("#"))) {
                    holder.codeText.setVisibility(View.VISIBLE);
                } else {
                    holder.codeText.setVisibility(View.GONE);
                }
            } else {
                // For services 16 and 122 only a leading "#" hides the code.
                if (symbolId.startsWith("#")) {
                    holder.codeText.setVisibility(View.GONE);
                } else {
                    holder.codeText.setVisibility(View.VISIBLE);
                }
                // Service 122 also draws the name and code in cyan.
                if (122 == serviceId) {
                    int color = SymbolColors.colorCyan;
                    holder.nameText.setTextColor(color);
                    holder.codeText.setTextColor(color);
                }
            }
        }
    }
}
