/*
 * Shows the top-menu items from MenuActionTracker as RecyclerView rows with each item's icon and
 * title, scaled through the ScaledScreenAdapter. onBindViewHolder stores the row position as the
 * item view's tag, and the adapter itself handles clicks on those views. onClick reads the tag
 * back, looks up the item, and passes its index and menuFlag to the registered
 * OnMenuClickListener.
 */
package app.topmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

public class TopMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private ArrayList<MenuActionTracker.TopMenuItem> items;
    private Context context;
    private ScaledScreenAdapter tracker;

    public interface OnMenuClickListener {
        void onItemClick(int itemIndex, int menuFlag);
    }

    /**
     * Looks up the icon and title views once per created row, then scales the row, the icon and
     * the title text through the outer adapter's tracker.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon = null;
        private TextView title = null;

        public MenuViewHolder(View view, ScreenAdapter tracker) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.ivMenuImage);
            title = (TextView) view.findViewById(R.id.tvMenuText);

            //設定各個View大小
            TopMenuAdapter.this.tracker.adaptView(view);
            TopMenuAdapter.this.tracker.adaptView(icon);
            TopMenuAdapter.this.tracker.adaptTextView(title);
        }
    }

    public TopMenuAdapter(Context context, ScaledScreenAdapter tracker, ArrayList<MenuActionTracker.TopMenuItem> items) {
        this.context = context;
        this.tracker = tracker;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuActionTracker.TopMenuItem item = items.get(position);

        if (holder instanceof MenuViewHolder) {

            // Refreshed on every bind, so a recycled view reports its current position when
            // clicked.
            holder.itemView.setTag(position);

            MenuViewHolder menuHolder = (MenuViewHolder) holder;
            menuHolder.icon.setImageResource(item.iconRes);
            menuHolder.title.setText(item.title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.mbkapp_layout_fragment_home_top_menu_item, parent, false);
        // One shared listener serves every row; the tag identifies the row later.
        itemView.setOnClickListener(this);
        return new MenuViewHolder(itemView, tracker);
    }



    private OnMenuClickListener listener = null;
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only views with id clTopMenuItem are dispatched. The analytics click is recorded on
        // every path, including when no listener is set.
        if (v.getId() == R.id.clTopMenuItem) {
            if (listener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The tag is the Integer set in onBindViewHolder; unboxing it throws if the view was
            // never bound.
            int itemIndex = (int) v.getTag();
            listener.onItemClick(itemIndex, items.get(itemIndex).menuFlag);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getItemCount() {
        // Reports no rows when constructed with a null list.
        if (items == null)
            return 0;
        return items.size();
    }
}
