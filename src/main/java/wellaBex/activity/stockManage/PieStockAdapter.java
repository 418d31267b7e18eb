/*
 * Lists pie-chart slices in a RecyclerView, one row per PieItem showing its label and either its
 * percentage or a level string, and routes selections to a PieItemListener. Row taps (through
 * onRowClicked) and chart selections (through onPieEntrySelected) both pass through
 * handleItemClick, which accepts or rejects them. The two flags shared by all rows, selectable and
 * showPercentOnly, are recomputed in setItems. bind reads showPercentOnly, and handleItemClick
 * reads and clears selectable, so after one accepted selection, taps on non-highlighted rows are
 * rejected until setItems runs again.
 */
package wellaBex.activity.stockManage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import chart.PieItem;
import chart.PriceFormat;

import com.github.mikephil.charting.data.PieEntry;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.List;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class PieStockAdapter extends RecyclerView.Adapter<PieStockAdapter.PieViewHolder> {

    /**
     * getItems returns this list itself rather than a copy, and onPieEntrySelected iterates it
     * through that getter.
     */
    private List<PieItem> items = new ArrayList<>();
    /**
     * Set to true only by setItems and cleared by setItems or by an accepted selection; while it
     * is false, handleItemClick rejects non-highlighted items.
     */
    private boolean selectable = true;
    /**
     * True unless at least one item is highlighted; bind uses it to choose between the plain
     * percent layout and the highlighted/level layout.
     */
    private boolean showPercentOnly = true;
    private final PieItemListener listener;

    public PieStockAdapter(PieItemListener listener) {
        this.listener = listener;
    }

    @Override
    public PieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mbkapp_layout_item_stock_manage_pie, parent, false);
        PieViewHolder holder = new PieViewHolder(view);
        // Screen scaling is applied once per holder when it is created, not on every rebind.
        holder.bindConstraints();
        return holder;
    }

    @Override
    public void onBindViewHolder(PieViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<PieItem> getItems() {
        return items;
    }

    /**
     * A null list is ignored entirely, so the old items and both flags stay as they were.
     */
    public void setItems(List<PieItem> newItems) {
        if (newItems != null) {

            // The old size is captured before clearing so the removal notice covers the rows that
            // are actually gone, e.g. 3 old rows give notifyItemRangeRemoved(0, 3).
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0, size);

            items.addAll(newItems);
            notifyItemRangeInserted(0, items.size());

            selectable = true;
            showPercentOnly = true;

            for (PieItem item : items) {
                if (item.isHighlighted()) {
                    showPercentOnly = false;
                    break;
                }
            }

            // Selection is locked when any item is highlighted, or when a single item has an even
            // index: a lone item with index 0 locks it, while index 1 leaves it selectable.
            for (PieItem item : items) {
                if (item.isHighlighted() || (items.size() == 1 && item.getIndex() % 2 == 0)) {
                    selectable = false;
                    break;
                }
            }
        }
    }

    /**
     * A rejected selection decrements the item's index; an accepted one locks selection and, for a
     * single-item list, increments the index. Example: a lone item with index 1 is accepted and
     * becomes 2, and the next setItems then locks selection because 2 is even.
     */
    private void handleItemClick(PieItem item, int position, boolean byUser) {
        if (!selectable && !item.isHighlighted()) {
            item.setIndex(item.getIndex() - 1);
            listener.onSelectionRejected();
        } else {
            selectable = false;
            if (items.size() == 1) {
                item.setIndex(item.getIndex() + 1);
            }
            listener.onItemSelected(position, item, byUser);
        }
    }

    /**
     * Anything that is not a PieEntry is ignored. Items are matched by equals, every matching item
     * goes through handleItemClick, and byUser is false because the selection came from the chart.
     */
    public void onPieEntrySelected(Object entry) {
        if (entry instanceof PieEntry) {
            for (int i = 0; i < getItems().size(); i++) {
                PieItem item = getItems().get(i);
                if (item.getEntry().equals(entry)) {
                    handleItemClick(item, i, false);
                }
            }
        }
    }

    public class PieViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final TextView nameText;
        private final TextView percentText;
        private final ConstraintLayout pieContainer;
        private final View maskView;

        public PieViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();

            nameText = itemView.findViewById(

                R.id.tv_stock_name);

            percentText = itemView.findViewById(

                R.id.tv_stock_percent);

            pieContainer = itemView.findViewById(

                R.id.cl_pie_view);

            maskView = itemView.findViewById(

                R.id.v_mask);
        }

        public void bind(PieItem item, int position) {
            nameText.setText(item.getLabel());
            // The value is rounded by PriceFormat.roundToCents and then printed with two decimals
            // in the default locale.
            String formatted = String.format("%.2f", PriceFormat.roundToCents(item.getValue()));
            percentText.setTextColor(item.getColor());
            nameText.setTextColor(item.getColor());

            // Three cases: no highlight anywhere shows the percent with no mask; a highlighted row
            // shows the percent with the mask; other rows show the level in the stock string
            // resource.
            if (showPercentOnly) {
                percentText.setText(formatted + "%");
                maskView.setVisibility(View.GONE);
            } else if (item.isHighlighted()) {
                percentText.setText(formatted + "%");
                maskView.setVisibility(View.VISIBLE);
            } else {
                String stockLabel = String.format(itemView.getContext().getString(R.string.mbkapp_string_stock_manage_stock),
                        String.valueOf(item.getLevel()));
                percentText.setText(stockLabel);
                maskView.setVisibility(View.GONE);
            }

            // The click listener is replaced on each bind and captures the item and the position
            // as they were at bind time.
            itemView.setOnClickListener(v -> onRowClicked(item, position, v));
        }


        @SensorsDataInstrumented
        private void onRowClicked(PieItem item, int position, View view) {
            handleItemClick(item, position, true);

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        public void bindConstraints() {
            ScreenAdapter screenAdapter = ScaledScreenAdapter.getScaledInstance(context);
            screenAdapter.adaptView(pieContainer);
            screenAdapter.adaptTextView(nameText);
            screenAdapter.adaptTextView(percentText);
        }
    }

    /**
     * byUser is true for row taps and false for chart selections; onSelectionRejected fires when a
     * tap arrives while selection is locked.
     */
    interface PieItemListener {
        void onItemSelected(int position, PieItem item, boolean byUser);
        void onSelectionRejected();
    }
}
