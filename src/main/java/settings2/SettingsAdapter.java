/*
 * Feeds a RecyclerView with title and value rows from a list of SettingItem that the adapter owns.
 * Callers swap the whole list with replaceItems or patch one row with updateItem, and each change
 * is reported with the matching RecyclerView notification so only the affected rows are rebound.
 * Each view holder looks up its text views once and scales them through ScreenAdapter when it is
 * created.
 */
package settings2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;
import layout.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.QuoteViewHolder> {

    private List<SettingItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(QuoteViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.settingItem, parent, false);
        return new QuoteViewHolder(view);
    }

    /**
     * Removal is notified with the old size before the new rows are added and announced; the
     * caller's list is copied into items, so later changes to that list are not seen here.
     */
    public void replaceItems(List<SettingItem> itemList) {
        int oldSize = items.size();
        items.clear();
        notifyItemRangeRemoved(0, oldSize);

        items.addAll(itemList);
        notifyItemRangeInserted(0, items.size());
    }

    /**
     * Positions out of range, including any position on an empty list, are ignored and no
     * notification is sent.
     */
    public void updateItem(int position, SettingItem item) {
        if (items == null || items.isEmpty())
            return;

        if (position < 0 || position >= items.size())
            return;

        items.set(position, item);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class QuoteViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView valueView;
        private final View detailView;

        public QuoteViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.titleText);
            valueView = itemView.findViewById(R.id.valueText);
            detailView = itemView.findViewById(R.id.itemFrame);

            ScreenAdapter adapter = ScreenAdapter.getInstance(itemView.getContext());
            adapter.adaptView(itemView.findViewById(R.id.itemFrame));
            adapter.adaptTextView(nameView);
            adapter.adaptTextView(valueView);

        }

        public void bind(SettingItem row) {
            nameView.setText(row.getTitle());
            valueView.setText(row.getValue());

            // Visibility and height are set on every bind, so each reused holder shows at
            // wrap-content height whatever its earlier state.
            itemView.setVisibility(View.VISIBLE);
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
