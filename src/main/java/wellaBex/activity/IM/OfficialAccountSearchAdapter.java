/*
 * Shows one header row followed by official-account search results in a RecyclerView. refreshData
 * pulls the list from the provider and redraws. A single click listener sends taps on a row or its
 * add button to OfficialAccountListener, and it finds the entity through the index stored in the
 * view's tag. setDependencies must run before refreshData can load anything, and before any click
 * reaches the listener. Avatars load asynchronously, and the URL kept in the image view's tag
 * stops a late result from landing on a recycled row.
 */
package wellaBex.activity.IM;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;
import image.ImageLoadCallback;
import image.ImageLoadTask;
import layout.ScreenAdapter;

import java.util.ArrayList;

public class OfficialAccountSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the current result list, and it is queried again on every refreshData call.
     */
    public interface OfficialAccountProvider {
        ArrayList<ImOfficialAccountEntity> getEntities();
    }

    public interface OfficialAccountListener {
        public void onEntityClick(ImOfficialAccountEntity  entity);
        public void onAddBuddy(String account, String name);
    }

    /**
     * Number of header rows placed before the results. Every adapter position is offset by it, so
     * with 1, position 3 maps to entity index 2.
     */
    private int headerCount = 1;
    private Activity activity = null;
    private OfficialAccountProvider provider = null;
    private OfficialAccountListener listener = null;
    private ArrayList<ImOfficialAccountEntity> entities = null;

    public OfficialAccountSearchAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {

        } else if (holder instanceof ItemViewHolder) {
            // Converts the adapter position into an index into entities. For example, position 1
            // becomes index 0.
            int childPosition = position - this.headerCount;
            this.bindChildItem((ItemViewHolder)holder, childPosition);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is the header and any other type is a result row, matching the values returned by
        // getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_layout_search_official_adapter_header, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(view);
            holder.applyTheme();
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbkapp_layout_search_official_adapter_child, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            holder.applyTheme();
            // Both views share one listener. The listener tells them apart by view id and reads
            // the entity index from the tag that bindChildItem sets.
            holder.rootView.setOnClickListener(this.itemClickListener);
            holder.addButton.setOnClickListener(this.itemClickListener);
            return holder;
        }
    }

    /**
     * Without a provider the previous list is kept, but notifyDataSetChanged still redraws every
     * row.
     */
    public  void refreshData() {
        if (this.provider != null) {
            entities = this.provider.getEntities();
        }
        super.notifyDataSetChanged();
    }

    public void setDependencies(OfficialAccountProvider provider, OfficialAccountListener listener) {
        this.provider = provider;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null list counts as zero, so only the header is shown.
        if (this.entities != null) count = this.entities.size();
        return this.headerCount + count;
    }

    @Override
    public int getItemViewType(int position) {
        // With headerCount 1, only position 0 is the header and every later position is a result
        // row.
        if (this.headerCount != 0 && position < this.headerCount) {
            return 0;
        } else {
            return 1;
        }
    }

    private void bindChildItem(ItemViewHolder holder, int position) {
        // Holders are recycled, so both tags are rewritten on every bind to keep clicks pointing
        // at the entity currently shown.
        holder.rootView.setTag(position);
        holder.addButton.setTag(position);
        ImOfficialAccountEntity entity = this.entities.get(position);
        if (!TextUtils.isEmpty(entity.IconUrlEx)) {
            this.loadAvatar(entity.IconUrlEx, holder.avatarView);
        } else {
            // Clearing the tag makes a load still pending for the row's previous URL fail its tag
            // check, so it cannot replace this placeholder.
            holder.avatarView.setTag(null);
            holder.avatarView.setImageResource(R.drawable.mbkapp_icon_users_none);
        }
        holder.nameView.setText(entity.Nickname);
        holder.emotionView.setText(entity.Emotion);
    }

    private void loadAvatar(String url, RoundedImageView avatar) {
        // The placeholder stays until the bitmap arrives. The tag records which URL this view
        // currently expects.
        avatar.setImageResource(R.drawable.mbkapp_icon_users_none);
        avatar.setTag(url);
        ImageLoadTask task = new ImageLoadTask(new ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // By the time the load finishes, the view may have been rebound to another entity.
                // The bitmap is applied only if the tag still equals this URL and the load
                // returned an image.
                if (bitmap != null && url.equals(avatar.getTag())) {
                    avatar.setImageBitmap(bitmap);
                }
            }
        });
        task.execute(url);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlBk: {
                    // The tag holds an index into entities that already excludes the header, so no
                    // offset is subtracted here.
                    int position = (int)v.getTag();
                    ImOfficialAccountEntity entity = entities.get(position);
                    listener.onEntityClick(entity);
                    break;
                }
                case R.id.ibAddBuddy:
                    int position = (int) v.getTag();
                    ImOfficialAccountEntity entity = entities.get(position);
                    listener.onAddBuddy(entity.Account, entity.Nickname);
                    break;
            }
            // Runs after the switch for every clicked view, whichever id matched.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView = null;

        public HeaderViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tvSearchHeaderTitle);
        }

        public void applyTheme() {
            // Scales the header title through the ScreenAdapter obtained for the outer adapter's
            // activity.
            ScreenAdapter adapter = ScreenAdapter.getInstance(activity);
            adapter.adaptTextView(this.titleView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView = null;
        RoundedImageView avatarView = null;
        TextView nameView = null;
        TextView emotionView = null;
        ImageButton addButton = null;
        View divider = null;

        public ItemViewHolder(View view) {
            super(view);
            this.rootView = (RelativeLayout) view.findViewById(R.id.rlBk);
            this.avatarView = (RoundedImageView) view.findViewById(R.id.iv_personal_image);
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.emotionView = (TextView) view.findViewById(R.id.tv_emotion);
            this.addButton = (ImageButton) view.findViewById(R.id.ibAddBuddy);
            this.divider = view.findViewById(R.id.vDiv);
        }

        public  void applyTheme() {
            ScreenAdapter adapter = ScreenAdapter.getInstance(activity);
            adapter.adaptView(this.rootView);
            adapter.adaptView(this.avatarView);
            adapter.adaptTextView(this.nameView);
            adapter.adaptTextView(this.emotionView);
            adapter.adaptView(this.addButton);
            // The divider has only its margins adapted, unlike the other views, which use
            // adaptView or adaptTextView.
            adapter.adaptMargins(this.divider);
        }
    }
}
