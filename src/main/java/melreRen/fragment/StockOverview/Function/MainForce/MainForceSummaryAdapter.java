/*
 * Lists the records of a SymbolDataSet, one row per record, each showing a label, two
 * status-coloured markers, a volume and a price. setData swaps in the data set's record list and
 * either redraws all rows or announces the appended ones. Each bind decodes a flag string from the
 * record into colours and an optional suffix. It then formats the volume and price through shared
 * helpers and fits their text to fractions of the screen width.
 */
package melreRen.fragment.StockOverview.Function.MainForce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.aBkManager.symbol.SymbolDataSet;

import com.midero.wellaBex.R;

import app.model.FiveSlotSet;

import ui.TextSizer;
import layout.ScaledScreenAdapter;

import melreRen.ui.component.PriceTextView;
import melreRen.ui.component.viewPager.VolumeTextUtil;

import java.util.ArrayList;

/**************************************************************************
 * 主力 RecyclerView 的 Adapter
 **************************************************************************/
class MainForceSummaryAdapter extends RecyclerView.Adapter<MainForceSummaryAdapter.SummaryHolder> {
    /**
     * Set in onCreateViewHolder before each holder is built; the SummaryHolder constructor uses it
     * immediately.
     */
    private ScaledScreenAdapter helper;
    private Context context;
    /**
     * Null until setData, but items stays empty until then, so no bind reads it.
     */
    private SymbolDataSet symbolSummary = null;
    private ArrayList<FiveSlotSet> items = new ArrayList<>();

    public MainForceSummaryAdapter() {}

    /** 已有資料且未減少時只通知新增的範圍 */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(SymbolDataSet symbolQuotes) {
        int oldSize = items.size();
        this.symbolSummary = symbolQuotes;
        this.items = this.symbolSummary.getRecords();
        int currentSize = this.items.size();
        // An empty start or a shrinking list redraws everything. Otherwise the new tail is
        // inserted, e.g. 8 to 11 inserts 3 rows at position 8. An unchanged count inserts a
        // zero-length range, so no row is redrawn.
        if (oldSize == 0 || currentSize < oldSize) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(oldSize, currentSize - oldSize);
        }
    }

    @Override
    public SummaryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        helper = ScaledScreenAdapter.getScaledInstance(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.mainForceSummaryItem, parent, false);
        return new SummaryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SummaryHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        FiveSlotSet record = items.get(pos);
        String hhmmss = symbolSummary.formatValue(record, 167);
        holder.nameView.setText(hhmmss);

        String status = symbolSummary.formatValue(record, 171);
        // The first three characters are independent flags and characters 3–5 pick the suffix. For
        // example, "110001" sets isBroker and isAgree, clears isMore and gives suffix "1". charAt
        // needs at least three characters; a shorter string throws
        // StringIndexOutOfBoundsException.
        boolean isBroker = status.charAt(0) == '1';
        boolean isAgree = status.charAt(1) == '1';
        boolean isMore = status.charAt(2) == '1';
        String morelabel;

        // startsWith with offset 3 returns false on a string that is too short, leaving the suffix
        // empty.
        if (status.startsWith("001", 3)) {
            morelabel = "1";
        } else if (status.startsWith("010", 3)) {
            morelabel = "2";
        } else {
            morelabel = "";
        }

        // The text is always cleared and only the colour varies; isAgree takes precedence over
        // isBroker when both are set.
        if (isAgree) {
            holder.firstView.setText("");
            holder.firstView.setTextColor(ContextCompat.getColor(context, R.color.agreeText));
        } else if (isBroker) {
            holder.firstView.setText("");
            holder.firstView.setTextColor(ContextCompat.getColor(context, R.color.brokerText));
        } else {
            holder.firstView.setText("");
            holder.firstView.setTextColor(ContextCompat.getColor(context, R.color.defaultText));
        }

        // The suffix text is the same in both branches; isMore changes only the colour.
        if (isMore) {
            holder.secondView.setText("" + morelabel);
            holder.secondView.setTextColor(ContextCompat.getColor(context, R.color.moreText));
        } else {
            holder.secondView.setText("" + morelabel);
            holder.secondView.setTextColor(ContextCompat.getColor(context, R.color.normalText));
        }
        String condition = symbolSummary.formatValue(record, 170);
        VolumeTextUtil.setKMVolume(holder.volumeView, condition);

        PriceTextView.bindSymbolField(holder.priceView, symbolSummary, record, 169);

        // Budgets come from the full screen width, not a margin-reduced width. With 1080 pixels,
        // the volume gets 172 and the price 237 after truncation.
        int width = helper.getMetrics().widthPixels;
        TextSizer.fitTextSize(helper, holder.volumeView, (int) (width * 0.16), 15.0, 12.0);
        TextSizer.fitTextSize(helper, holder.priceView, (int) (width * 0.22), 15.0, 12.0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up five text views and scales them together with the root, the content area and one
     * divider. Depends on helper already being set by onCreateViewHolder.
     */
    class SummaryHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView firstView;
        private TextView secondView;
        private TextView volumeView;
        private TextView priceView;

        public SummaryHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.rowLabel);
            firstView = itemView.findViewById(R.id.statusText);
            secondView = itemView.findViewById(R.id.conditionText);
            volumeView = itemView.findViewById(R.id.volumeText);
            priceView = itemView.findViewById(R.id.priceText);
            helper.adaptView(itemView.getRootView());
            helper.adaptView(itemView.findViewById(R.id.itemContent));
            helper.adaptTextView(nameView);
            helper.adaptTextView(firstView);
            helper.adaptTextView(secondView);
            helper.adaptTextView(volumeView);
            helper.adaptTextView(priceView);
            helper.adaptView(itemView.findViewById(R.id.divider5));
        }
    }
}
