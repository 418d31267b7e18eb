/*
 * Shows the records of a TradeFlowAggregator in a RecyclerView, with two stacked rows per item
 * built from one layout. setData takes a fresh copy of the aggregator's records and, depending on
 * how the count moved, asks for a full refresh, a refresh of the last item, or an insertion of the
 * new tail. onCreateViewHolder sets the context, scale helper and item width that the holder
 * constructor and every bind rely on, so it must run before any holder is built. Each bind asks
 * the aggregator whether each side is empty and for the text of four slots, then routes that text
 * through the slot helpers, which size it through applyTextSize.
 */
package melreRen.fragment.StockOverview.Function.MainForce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.symbol.TradeFlowAggregator;

import com.midero.wellaBex.R;

import app.model.SlotCache;

import ui.TextSizer;
import layout.ScaledScreenAdapter;

import java.util.ArrayList;

/**************************************************************************
 * Broker Quote 的 RecyclerView.Adapter
 **************************************************************************/
class BrokerQuoteAdapter extends RecyclerView.Adapter<BrokerQuoteAdapter.RowHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and null until the first holder is created;
     * bindSlotText uses it to load the format string.
     */
    private Context context;
    /**
     * Obtained in onCreateViewHolder; RowHolder.setupViews and applyTextSize both read it, so a
     * holder can only be built after it is set.
     */
    private ScaledScreenAdapter helper;
    /**
     * Stays null until setData, but items is empty until then, so no row binds against it.
     */
    private TradeFlowAggregator symbolQuotes = null;
    /**
     * Replaced on each setData with the aggregator's copied records; getItemCount and the binds
     * index into it.
     */
    private ArrayList<SlotCache> items = new ArrayList<>();
    /**
     * Recomputed on each onCreateViewHolder; applyTextSize takes fixed fractions of it.
     */
    private int itemWidth;

    public BrokerQuoteAdapter() {}

    /** 已有資料且未減少時只通知變動的範圍 */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(TradeFlowAggregator symbolQuotes) {
        // Counts before and after the swap decide the notification. An empty start or a shrink
        // redraws everything. An equal count refreshes only the last position, e.g. 10 to 10
        // redraws position 9. Growth inserts the new tail, e.g. 10 to 13 inserts 3 rows starting
        // at position 10. A null argument throws at copyRecords.
        int oldSize = items.size();
        this.symbolQuotes = symbolQuotes;
        this.items = this.symbolQuotes.copyRecords();
        int currentSize = this.items.size();
        if (oldSize == 0 || currentSize < oldSize) {
            notifyDataSetChanged();
        } else {
            if (oldSize == currentSize) {
                notifyItemRangeChanged(oldSize - 1, 1);
            } else {
                notifyItemRangeInserted(oldSize, currentSize - oldSize);
            }
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context, helper and width are refreshed on every holder creation and must be set before
        // the RowHolder constructor below, because its setupViews uses the helper.
        context = parent.getContext();
        helper = ScaledScreenAdapter.getScaledInstance(context);
        double margin = (helper.scaleX(4.0));
        // The scaled margin is truncated to int before subtracting, e.g. widthPixels 1080 and a
        // margin of 4.0 give itemWidth 1076.
        itemWidth = helper.getMetrics().widthPixels - (int) margin;
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.mainForceDetailItem, parent, false);
        return new RowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Indexes items by the holder's adapter position rather than by the position argument.
        int pos = holder.getAdapterPosition();
        SlotCache symbolInfo = items.get(pos);

        // The same string labels both rows of this item.
        String hhmmss = symbolQuotes.formatTime(symbolInfo, 167);

        // Passing true asks about the primary side. When that side is empty, the whole primary row
        // is hidden and its slot views are left as they were.
        if (symbolQuotes.isSideEmpty(symbolInfo, true)) {
            holder.primaryRow.setVisibility(View.GONE);
        } else {
            holder.primaryRow.setVisibility(View.VISIBLE);
            holder.primaryLabel.setText(hhmmss);

            // Each of the four slots either shows its value or, when the aggregator returns
            // exactly "-", switches to the left/right pair through hideSlot. Both paths set the
            // visibility of all three views, so a recycled holder does not keep the previous
            // item's layout.
            for (int i = 0; i < 4; i++) {
                String volume = symbolQuotes.formatVolume(symbolInfo, i, true, false);
                if (!TextUtils.equals(volume, "-")) {
                    bindSlotText(holder, i, volume);
                } else {
                    hideSlot(holder, i);
                }
            }
        }

        // Passing false asks about the secondary side, which is hidden the same way when empty.
        if (symbolQuotes.isSideEmpty(symbolInfo, false)) {
            holder.secondaryRow.setVisibility(View.GONE);
        } else {
            holder.secondaryRow.setVisibility(View.VISIBLE);
            holder.secondaryLabel.setText(hhmmss);

            // Unlike the primary row, every slot here always receives two values with no "-"
            // check; the two calls differ only in the fourth argument, true feeding the Buy view
            // and false the Sell view.
            for (int i = 0; i < 4; i++) {
                String bidVolume = symbolQuotes.formatVolume(symbolInfo, i, false, true);
                String askVolume = symbolQuotes.formatVolume(symbolInfo, i, false, false);
                bindSlotValue(holder, i, true, bidVolume);
                bindSlotValue(holder, i, false, askVolume);
            }
        }
    }

    /**
     * Formats the value through slotValueFormat, shows it in the slot's single text view and hides
     * that slot's left/right pair. An index outside 0–3 returns before any text is set or sized.
     * The result gets the wider size budget.
     */
    private void bindSlotText(RowHolder holder, int slotIndex, String volume) {
        String pieceLabel = context.getString(R.string.slotValueFormat, volume);
        TextView targetText;
        switch (slotIndex) {
            case 0:
                holder.slot0Left.setVisibility(View.GONE);
                holder.slot0Right.setVisibility(View.GONE);
                holder.slot0Text.setVisibility(View.VISIBLE);
                holder.slot0Text.setText(pieceLabel);
                targetText = holder.slot0Text;
                break;
            case 1:
                holder.slot1Left.setVisibility(View.GONE);
                holder.slot1Right.setVisibility(View.GONE);
                holder.slot1Text.setVisibility(View.VISIBLE);
                holder.slot1Text.setText(pieceLabel);
                targetText = holder.slot1Text;
                break;
            case 2:
                holder.slot2Left.setVisibility(View.GONE);
                holder.slot2Right.setVisibility(View.GONE);
                holder.slot2Text.setVisibility(View.VISIBLE);
                holder.slot2Text.setText(pieceLabel);
                targetText = holder.slot2Text;
                break;
            case 3:
                holder.slot3Left.setVisibility(View.GONE);
                holder.slot3Right.setVisibility(View.GONE);
                holder.slot3Text.setVisibility(View.VISIBLE);
                holder.slot3Text.setText(pieceLabel);
                targetText = holder.slot3Text;
                break;
            default:
                return;
        }
        applyTextSize(true, targetText);
    }

    /**
     * Writes the value into the Buy view (isBid) or the Sell view of one secondary-row slot and
     * sizes it with the narrower budget. An index outside 0–3 does nothing.
     */
    private void bindSlotValue(RowHolder holder, int slotIndex, boolean isBid, String volume) {
        TextView target;
        switch (slotIndex) {
            case 0:
                if (isBid) {
                    holder.slot0Buy.setText(volume);
                    target = holder.slot0Buy;
                } else {
                    holder.slot0Sell.setText(volume);
                    target = holder.slot0Sell;
                }
                break;
            case 1:
                if (isBid) {
                    holder.slot1Buy.setText(volume);
                    target = holder.slot1Buy;
                } else {
                    holder.slot1Sell.setText(volume);
                    target = holder.slot1Sell;
                }
                break;
            case 2:
                if (isBid) {
                    holder.slot2Buy.setText(volume);
                    target = holder.slot2Buy;
                } else {
                    holder.slot2Sell.setText(volume);
                    target = holder.slot2Sell;
                }
                break;
            case 3:
                if (isBid) {
                    holder.slot3Buy.setText(volume);
                    target = holder.slot3Buy;
                } else {
                    holder.slot3Sell.setText(volume);
                    target = holder.slot3Sell;
                }
                break;
            default:
                return;
        }
        applyTextSize(false, target);
    }

    /**
     * The reverse of bindSlotText for one slot: it shows the left/right pair and removes the
     * single text view from the layout. The pair's text is not set here.
     */
    private void hideSlot(RowHolder holder, int slotIndex) {
        TextView placeholder;
        switch (slotIndex) {
            case 0:
                holder.slot0Left.setVisibility(View.VISIBLE);
                holder.slot0Right.setVisibility(View.VISIBLE);
                placeholder = holder.slot0Text;
                break;
            case 1:
                holder.slot1Left.setVisibility(View.VISIBLE);
                holder.slot1Right.setVisibility(View.VISIBLE);
                placeholder = holder.slot1Text;
                break;
            case 2:
                holder.slot2Left.setVisibility(View.VISIBLE);
                holder.slot2Right.setVisibility(View.VISIBLE);
                placeholder = holder.slot2Text;
                break;
            case 3:
                holder.slot3Left.setVisibility(View.VISIBLE);
                holder.slot3Right.setVisibility(View.VISIBLE);
                placeholder = holder.slot3Text;
                break;
            default:
                return;
        }
        placeholder.setVisibility(View.GONE);
    }

    /**
     * Labels may use 21% of itemWidth and values 10.5%. For example, itemWidth 1000 gives 210 and
     * 105 pixels after the float result is cast down; that width goes to TextSizer together with
     * the fixed 15.0 and 12.0.
     */
    private void applyTextSize(boolean isSlotLabel, TextView target) {
        float factor = isSlotLabel ? 0.21f : 0.105f;
        int width = (int) (itemWidth * factor);
        TextSizer.fitTextSize(helper, target, width, 15.0, 12.0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The two rows reuse the same view ids, such as rowLabel and slot0Left, so each lookup is
     * scoped to its own row's ConstraintLayout to get distinct views. In the secondary row the
     * Left/Right views serve as Buy/Sell.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout primaryRow;
        private TextView primaryLabel;
        private TextView slot0Left;
        private TextView slot0Right;
        private TextView slot0Text;
        private TextView slot1Left;
        private TextView slot1Right;
        private TextView slot1Text;
        private TextView slot2Left;
        private TextView slot2Right;
        private TextView slot2Text;
        private TextView slot3Left;
        private TextView slot3Right;
        private TextView slot3Text;

        private ConstraintLayout secondaryRow;
        private TextView secondaryLabel;
        private TextView slot0Buy;
        private TextView slot0Sell;
        private TextView slot1Buy;
        private TextView slot1Sell;
        private TextView slot2Buy;
        private TextView slot2Sell;
        private TextView slot3Buy;
        private TextView slot3Sell;

        public RowHolder(View itemView) {
            super(itemView);
            primaryRow = itemView.findViewById(R.id.primaryRow);
            primaryLabel = primaryRow.findViewById(R.id.rowLabel);
            slot0Left = primaryRow.findViewById(R.id.slot0Left);
            slot0Right = primaryRow.findViewById(R.id.slot0Right);
            slot0Text = primaryRow.findViewById(R.id.slot0Value);
            slot1Left = primaryRow.findViewById(R.id.slot1Left);
            slot1Right = primaryRow.findViewById(R.id.slot1Right);
            slot1Text = primaryRow.findViewById(R.id.slot1Value);
            slot2Left = primaryRow.findViewById(R.id.slot2Left);
            slot2Right = primaryRow.findViewById(R.id.slot2Right);
            slot2Text = primaryRow.findViewById(R.id.slot2Value);
            slot3Left = primaryRow.findViewById(R.id.slot3Left);
            slot3Right = primaryRow.findViewById(R.id.slot3Right);
            slot3Text = primaryRow.findViewById(R.id.slot3Value);

            secondaryRow = itemView.findViewById(R.id.secondaryRow);
            secondaryLabel = secondaryRow.findViewById(R.id.rowLabel);
            slot0Buy = secondaryRow.findViewById(R.id.slot0Left);
            slot0Sell = secondaryRow.findViewById(R.id.slot0Right);
            slot1Buy = secondaryRow.findViewById(R.id.slot1Left);
            slot1Sell = secondaryRow.findViewById(R.id.slot1Right);
            slot2Buy = secondaryRow.findViewById(R.id.slot2Left);
            slot2Sell = secondaryRow.findViewById(R.id.slot2Right);
            slot3Buy = secondaryRow.findViewById(R.id.slot3Left);
            slot3Sell = secondaryRow.findViewById(R.id.slot3Right);

            // Runs inside the constructor, so it depends on the adapter's helper already being set
            // by onCreateViewHolder.
            setupViews();
        }

        private void setupViews() {
            // Scales every text view plus the five dividers of each row. The dividers are looked
            // up only here and are not kept as fields.
            helper.adaptTextView(primaryLabel);
            helper.adaptTextView(slot1Left);
            helper.adaptTextView(slot1Right);
            helper.adaptTextView(slot1Text);
            helper.adaptTextView(slot0Left);
            helper.adaptTextView(slot0Right);
            helper.adaptTextView(slot0Text);
            helper.adaptTextView(slot2Left);
            helper.adaptTextView(slot2Right);
            helper.adaptTextView(slot2Text);
            helper.adaptTextView(slot3Left);
            helper.adaptTextView(slot3Right);
            helper.adaptTextView(slot3Text);
            helper.adaptView(primaryRow.findViewById(R.id.divider1));
            helper.adaptView(primaryRow.findViewById(R.id.divider2));
            helper.adaptView(primaryRow.findViewById(R.id.divider3));
            helper.adaptView(primaryRow.findViewById(R.id.divider4));
            helper.adaptView(primaryRow.findViewById(R.id.divider5));
            helper.adaptTextView(secondaryLabel);
            helper.adaptTextView(slot1Buy);
            helper.adaptTextView(slot1Sell);
            helper.adaptTextView(slot0Buy);
            helper.adaptTextView(slot0Sell);
            helper.adaptTextView(slot2Buy);
            helper.adaptTextView(slot2Sell);
            helper.adaptTextView(slot3Buy);
            helper.adaptTextView(slot3Sell);
            helper.adaptView(secondaryRow.findViewById(R.id.divider1));
            helper.adaptView(secondaryRow.findViewById(R.id.divider2));
            helper.adaptView(secondaryRow.findViewById(R.id.divider3));
            helper.adaptView(secondaryRow.findViewById(R.id.divider4));
            helper.adaptView(secondaryRow.findViewById(R.id.divider5));
        }
    }
}
