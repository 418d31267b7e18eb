/*
 * Supplies the rows for a string-list popup, as used by the option list in PayStatusDialog. The
 * closed view and the drop-down rows come from one builder, which inflates a row layout, scales
 * its text and content through the scaled screen adapter, sets the label and hides the divider on
 * the final row.
 */
package wellaBex.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class PaySpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] items;

    public PaySpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * Every call inflates a new row from the layout, and convertView is not reused. position
     * indexes items directly, so it must be below items.length or the array lookup throws.
     */
    private View createItemView(final Integer position, final View convertView, final ViewGroup parent, Boolean isDropDown) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.mbkapp_layout_edit_portfolio_item,parent,false);
        TextView textView = (TextView) item.findViewById(R.id.text_view_spinner_item);
        View rowContent = item.findViewById(R.id.row_content);
        View rowDiv = item.findViewById(R.id.view_div);

        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(this.context);
        adapter.adaptTextView(textView);
        adapter.adaptView(rowContent);

        textView.setText(items[position]);

        // the last row has no divider
        if (position == this.items.length-1) {
            // With three options, only position 2 equals length-1, so its divider is set GONE,
            // which also removes the space it took.
            rowDiv.setVisibility(View.GONE);
        }
        return  item;
    }

    /**
     * Drop-down rows and the closed view are built the same way, so both look alike.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return  createItemView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, false);
    }
}
