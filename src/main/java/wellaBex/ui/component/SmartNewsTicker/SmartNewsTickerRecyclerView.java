/*
 * A horizontal RecyclerView whose own adapter shows one padded TextView per entry in an internal
 * list; setSymbols replaces that list and rebinds every row. Each label comes from labelOf, which
 * falls back from the quote's name to the symbol id.
 */
package wellaBex.ui.component.SmartNewsTicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wellaBex.activity.Main.News.SymbolEntry;
/**
 * The row of related stocks under a smart-news item: one label per symbol, side by side, each
 * showing the stock's name (quote field 47), or its code while the quote has no name.
 */
public class SmartNewsTickerRecyclerView extends RecyclerView {

    /**
     * Owned copy of the entries; the caller's list is copied in, so later changes to it appear
     * only after another setSymbols.
     */
    private final ArrayList<SymbolEntry> symbols = new ArrayList<>();

    public SmartNewsTickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal and not reversed, so labels run left to right in list order.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new SymbolAdapter());
    }

    public void setSymbols(ArrayList<SymbolEntry> list) {
        symbols.clear();
        if (list != null)
            symbols.addAll(list);
        // A full rebind, since old and new lists are not compared.
        getAdapter().notifyDataSetChanged();
    }

    private static String labelOf(SymbolEntry entry) {
        // A missing quote or a null name falls back to the id, and a null id falls back to "", so
        // a label is never null.
        if (entry.quote != null && entry.quote.getText(47) != null)
            return entry.quote.getText(47);
        return entry.symbolId != null ? entry.symbolId : "";
    }

    private class SymbolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView label = new TextView(parent.getContext());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // 6 dp of padding on each side: at a density of 3 this is 18 px.
            int pad = (int) (6 * parent.getResources().getDisplayMetrics().density);
            label.setPadding(pad, 0, pad, 0);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the label.
            return new RecyclerView.ViewHolder(label) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(labelOf(symbols.get(position)));
        }

        @Override
        public int getItemCount() {
            return symbols.size();
        }
    }
}
