/*
 * Backs the editable stock list, where each row shows a symbol's name and id with remove, detail
 * and drag handles. Rows are bound from the items list. When setSymbolData has supplied a quote
 * map holding the row's key, the row gets a region icon, a newer name from the quote queue and
 * per-service id visibility. Taps and the drag-handle touch go out through ItemActionListener,
 * while StockEditTouchCallback calls back into onItemMoved to reorder the same list that getItems
 * returns.
 */
package wellaBex.activity.stockManage.edit;

import wellaBex.ui.dialog.stockmanage.data.AddStockManageData;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.config.parser.SymbolManager;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import melreRen.base.QuoteRequestQueue;
import regions.RegionLookup;

public class StockEditAdapter extends RecyclerView.Adapter<StockEditAdapter.StockEditViewHolder> implements StockEditTouchCallback.ItemTouchListener {

    private final ItemActionListener listener;
    /**
     * Used only for service 16 rows: the name is drawn in highlightColor and the id in dimColor.
     */
    private final int highlightColor = Color.rgb(99, 211, 255);
    private final int dimColor = Color.rgb(138, 138, 138);
    /**
     * Live backing list; getItems returns this same instance, so reorders made by dragging are
     * visible to the caller without a copy.
     */
    private List<AddStockManageData> items = new ArrayList<>();
    /**
     * Keyed by serviceId + "_" + symbolId, so service 5 and symbol "ABC" give "5_ABC"; bind uses
     * the key to choose which branch a row takes.
     */
    private HashMap<String, SymbolQuote> symbolMap;
    /**
     * Set together with symbolMap; bind queries it only for rows found in the map, so
     * setSymbolData must supply it before such rows are bound.
     */
    private QuoteRequestQueue quoteProvider;

    public StockEditAdapter(ItemActionListener listener) {
        this.listener = listener;
    }

    public List<AddStockManageData> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(StockEditViewHolder holder, int position) {
        AddStockManageData data = items.get(position);
        holder.bind(data, position);
    }

    @Override
    public StockEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_layout_item_stock_manage_edit, parent,
                false);
        return new StockEditViewHolder(itemView);
    }

    /**
     * Removal is reported before the new elements go in, so the RecyclerView never sees a count
     * that disagrees with the list; with an empty old list the removed range has length zero. The
     * elements are added into the internal list, so later changes to the argument list itself do
     * not reach the adapter.
     */
    public void setItems(List<AddStockManageData> items) {
        int oldSize = this.items.size();
        this.items.clear();
        this.notifyItemRangeRemoved(0, oldSize);
        this.items.addAll(items);
        this.notifyItemRangeInserted(0, this.items.size());
    }

    /**
     * Forces every row to be rebound: a non-empty list is reported as fully removed and reinserted
     * at the same size, while an empty one falls back to notifyDataSetChanged.
     */
    public void notifyItemsChanged() {
        if(this.items.size() == 0) {
            this.notifyDataSetChanged();
        }
        else {
            this.notifyItemRangeRemoved(0, this.items.size());
            this.notifyItemRangeInserted(0, this.items.size());
        }
    }

    public void setSymbolData(HashMap<String, SymbolQuote> mSymbolMap, QuoteRequestQueue mSymbolDataProvider) {
        this.symbolMap = mSymbolMap;
        this.quoteProvider = mSymbolDataProvider;
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Moves one element by adjacent swaps so the items in between shift by one place; moving 0 to
     * 2 in [A, B, C] gives [B, A, C] and then [B, C, A]. The list is reordered before
     * notifyItemMoved so the data and the views agree when the RecyclerView animates.
     */
    @Override
    public void onItemMoved(int oldIndex, int newIndex) {
        if (oldIndex < newIndex) {
            for (int i = oldIndex; i < newIndex; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = oldIndex; i > newIndex; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        this.notifyItemMoved(oldIndex, newIndex);
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives row actions; onDragStart gets the holder when the order handle is pressed, which is
     * the only way a drag begins because long-press dragging is off in StockEditTouchCallback.
     */
    public interface ItemActionListener {
        void onDetailClick(AddStockManageData data);
        void onRemoveClick(AddStockManageData data);
        void onDragStart(RecyclerView.ViewHolder viewHolder);
    }

    public class StockEditViewHolder extends RecyclerView.ViewHolder {
        private final TextView symbolIdView;
        private final TextView nameView;
        private ImageView orderIcon;
        private ImageView removeIcon;
        private ImageView detailIcon;
        /**
         * Lets the touch lambda in the constructor pass this holder to onDragStart.
         */
        private final StockEditViewHolder holder = this;

        public StockEditViewHolder(View itemView) {
            super(itemView);

            symbolIdView = (TextView) itemView.findViewById(R.id.tv_id);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            orderIcon = (ImageView) itemView.findViewById(R.id.img_order);
            removeIcon = (ImageView) itemView.findViewById(R.id.img_remove);
            detailIcon = (ImageView) itemView.findViewById(R.id.img_detail);

            // 适配大小与位置
            ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(itemView.getContext());
            adapter.adaptView(itemView);
            adapter.adaptTextView(symbolIdView);
            adapter.adaptTextView(nameView);
            adapter.adaptView(orderIcon);
            adapter.adaptView(detailIcon);
            adapter.adaptView(removeIcon);
            adapter.adaptView(itemView.findViewById(R.id.ll_delete));
            adapter.adaptView(itemView.findViewById(R.id.view_div));
            adapter.adaptView(itemView.findViewById(R.id.view_0));

            orderIcon.setOnTouchListener((v, event) -> holder.onOrderTouch(v, event));
        }

        /**
         * Forwards the tap to the listener, then reports the click to SensorsData tracking;
         * onDetailClick follows the same order.
         */
        @SensorsDataInstrumented
        private void onRemoveClick(AddStockManageData data, View v) {
            listener.onRemoveClick(data);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @SensorsDataInstrumented
        private void onDetailClick(AddStockManageData data, View v) {
            listener.onDetailClick(data);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Only ACTION_DOWN starts a drag; returning false leaves the event unconsumed, so the icon
         * does not claim the later move and up events.
         */
        private boolean onOrderTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onDragStart(holder);
            }
            return false;
        }

        public void bind(AddStockManageData data, int position) {
            // Click listeners are replaced on every bind so a recycled holder acts on the row's
            // current data, not on the item it showed before.
            removeIcon.setOnClickListener(v -> onRemoveClick(data, v));
            detailIcon.setOnClickListener(v -> onDetailClick(data, v));
            String symbolId = data.getSymbolId();
            int serviceId = data.getServiceId();
            String symbolName = data.getSymbolName();
            String exSymbolId = data.getServiceId() + "_" + data.getSymbolId();

            // Rows whose key is not in the symbol map show the item's own name and id without an
            // icon.
            if (symbolMap != null && symbolMap.containsKey(exSymbolId)) {
                SymbolQuote symbolQuote = symbolMap.get(exSymbolId);
                // -1 means no icon; it stays -1 when the map holds the key with a null quote, and
                // then no drawable is set.
                int iconId = -1;
                if (symbolQuote != null) {
                    iconId = RegionLookup.getRegion(symbolQuote.getMarketType(), symbolQuote.getSymbolCode()).uiGetSmallIconRes();
                }
                nameView.setText(symbolName);
                symbolIdView.setText(" " + symbolId);
                if (-1 != iconId) {
                    symbolIdView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
                }
                // 若訂閱佇列有資料，以最新名稱顯示
                String _name = null;
                SymbolQuote _symbolQuote = quoteProvider.getData((byte) serviceId, symbolId);
                if (_symbolQuote != null) {
                    _name = _symbolQuote.getText(47);
                }
                if (_name != null) {
                    nameView.setText(_name);
                }

                // Service 16 trims the id before the "#" test but 21 does not, so an id of " #X"
                // is hidden for 16 and shown for 21; only service 16 rows get the highlight and
                // dim colours. Any other service shows the id only when SymbolManager reports the
                // symbol as queryable.
                if (16 == serviceId) {
                    if (symbolId.trim().startsWith("#")) {
                        symbolIdView.setVisibility(View.GONE);
                    } else {
                        symbolIdView.setVisibility(View.VISIBLE);
                    }
                    nameView.setTextColor(highlightColor);
                    symbolIdView.setTextColor(dimColor);
                } else if (21 == serviceId) {
                    if (symbolId.startsWith("#")) {
                        symbolIdView.setVisibility(View.GONE);
                    } else {
                        symbolIdView.setVisibility(View.VISIBLE);
                    }
                } else if (SymbolManager.getInstance().canQuery((byte) serviceId, symbolId)) {
                    symbolIdView.setVisibility(View.VISIBLE);
                } else {
                    symbolIdView.setVisibility(View.GONE);
                }
            } else {
                nameView.setText(symbolName);
                symbolIdView.setText(" " + symbolId);
                // Clears any icon left from an earlier bind of this recycled holder.
                symbolIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Visibility is reset too, since an earlier bind may have hidden the id.
                symbolIdView.setVisibility(View.VISIBLE);
            }
        }
    }
}
