/*
 * Lists the expiry dates in the dropdown popup, one row per string in the list handed in. Tapping
 * a row forwards that string to the listener and records the click for analytics. Each row is
 * scaled once through the given ScaledScreenAdapter when it is created.
 */
package wellaBex.activity.CustomizedCommodity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.List;

import layout.ScaledScreenAdapter;

public class CustomizedOptionAdapter extends RecyclerView.Adapter<CustomizedOptionAdapter.OptionDateViewHolder> {
    /**
     * The same list object that the caller passes; it is not copied, so changes to it show on the
     * next bind.
     */
    private List<String> dates;
    private Context context;
    private OnOptionDateSelectedListener listener;
    private ScaledScreenAdapter scaler;

    public CustomizedOptionAdapter(Context context, List<String> dates,
                                   OnOptionDateSelectedListener listener,
                                   ScaledScreenAdapter scaler) {
        this.context = context;
        this.dates = dates;
        this.listener = listener;
        this.scaler = scaler;
    }

    @Override
    public void onBindViewHolder(OptionDateViewHolder holder, int position) {
        String date = dates.get(position);
        // A null entry leaves the row's text, click listener and divider as they were.
        if (date != null) {
            holder.dateText.setText(date);

            holder.itemView.setOnClickListener(view -> {
                notifyDateSelected(date, view);
            });

            // 最後一項不顯示分隔線
            if(dates.size()-1 == position){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }

        }
    }

    @SensorsDataInstrumented
    private void notifyDateSelected(String date, View view) {
        listener.onDateSelected(date);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public OptionDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.mbkapp_layout_popup_window_customized_item, parent, false);
        OptionDateViewHolder holder = new OptionDateViewHolder(content);
        // Scaling runs once per created view, not on each bind.
        holder.bind(content);
        return holder;
    }

    @Override
    public int getItemCount() {
        // Gives the same result as dates.size(); dates must be non-null.
        return dates.isEmpty() ? 0 : dates.size();
    }


    public interface OnOptionDateSelectedListener {
        public void onDateSelected(String date);
    }


    class OptionDateViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private View divider;

        public OptionDateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tvDate);
            divider = itemView.findViewById(R.id.view);
        }

        public void bind(View content) {

            scaler.adaptView(content);
            scaler.adaptTextView(dateText);

        }

    }
}
