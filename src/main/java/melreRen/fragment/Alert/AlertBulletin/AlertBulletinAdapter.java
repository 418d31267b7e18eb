/*
 * Binds a list of AlertMessageData bulletins to list rows that show an avatar, a time and a title.
 * The list is held by reference, so the owning fragment changes it and then calls
 * notifyDataSetChanged. Each row view is inflated once, scaled through ScaledScreenAdapter, and
 * reused through a ViewHolder kept in the view's tag. Avatars come from an optional
 * AdapterDataProvider set with setListener; without one, every row gets the default avatar, and
 * empty fields show "-".
 */
package melreRen.fragment.Alert.AlertBulletin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.AlertMessageData;

import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import layout.ScaledScreenAdapter;

import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

public class AlertBulletinAdapter extends BaseAdapter {

    /**
     * Supplies user info keyed by account and an avatar drawable id per account, where -1 makes
     * setAvatarResId fall back to the default avatar drawable.
     */
    public interface AdapterDataProvider
    {
        LinkedHashMap<String, SingleUsersInfo> getUsersInfo();
        int getAvatarResId(String account);
    }

    private Context context;
    private AdapterDataProvider listener;

    private LayoutInflater inflater = null;
    /**
     * The same list object the constructor received, so rows added by the owner appear here after
     * notifyDataSetChanged.
     */
    private ArrayList<AlertMessageData> bulletins;
    private ScaledScreenAdapter screenAdapter = null;

    /**
     * Caches the child views so that findViewById and screen scaling run only when a row is first
     * inflated.
     */
    class ViewHolder {
        ConstraintLayout rootLayout;
        ImageView avatarView;
        TextView timeView;
        TextView contentView;
    }

    public AlertBulletinAdapter(ArrayList<AlertMessageData> bulletins, Context context){
        this.context = context;
        this.bulletins = bulletins;
        inflater = LayoutInflater.from(context);
        screenAdapter = ScaledScreenAdapter.getScaledInstance(context);
    }

    public void setListener(AdapterDataProvider listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (null != bulletins)
            return bulletins.size();
        else
            return 0;
    }

    @Override
    public AlertMessageData getItem(int position)
    {
        // Returns null rather than throwing when there is no list or the position is past the end.
        if (bulletins != null && position < bulletins.size()) {
            return bulletins.get(position);
        }
        return null;
    }

    private void setTextOrDefault(TextView text, String value, String defaultValue)
    {
        // When the view or the fallback is null, nothing is set, so a recycled row keeps its old
        // text; a null or empty value shows the fallback.
        if (null == text || null == defaultValue) return;
        if (true == TextUtils.isEmpty(value))
            text.setText(defaultValue);
        else
            text.setText(value);
    }

    private void setAvatarResId(ImageView avatar, int resourceId)
    {
        // -1 means the provider has no avatar for the account, so the bundled default avatar is
        // shown instead.
        if (-1 == resourceId)
            avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.drawableNormalAvatar));
        else
            avatar.setImageResource(resourceId);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when bulletins are inserted at the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup pViewGroup) {
        ViewHolder holder;
        View v;
        // A new row is inflated, wired to its holder and scaled here. A recycled row already
        // carries its holder and its scaling, so only the data binding below runs for it.
        if(convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.layoutBulletinListItem, null);
            holder.rootLayout = (ConstraintLayout) v.findViewById(R.id.item_bulletin_root_layout);
            holder.avatarView = (ImageView) v.findViewById(R.id.item_bulletin_avatar);
            holder.timeView = (TextView) v.findViewById(R.id.item_bulletin_time);
            holder.contentView = (TextView) v.findViewById(R.id.item_bulletin_content);

            screenAdapter.adaptView(holder.avatarView);
            screenAdapter.adaptView(holder.rootLayout);

            screenAdapter.adaptTextView(holder.timeView);
            screenAdapter.adaptTextView(holder.contentView);

            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ViewHolder)v.getTag();
        }

        AlertMessageData item = bulletins.get(position);
        if (null != item)
        {
            // Defaults used when no provider is set: no user map, and -1 so the default avatar is
            // shown.
            LinkedHashMap<String, SingleUsersInfo> map = null;
            SingleUsersInfo info = null;
            int imageResourceId = -1;

            if (null != listener)
            {
                map = listener.getUsersInfo();
                imageResourceId = listener.getAvatarResId(item.viaAccount);
            }

            if (null != map)
            {
                info = map.get(item.viaAccount);
            }

            setAvatarResId(holder.avatarView, imageResourceId);

            String bulletinTime = item.dataTime;
            // Removes every "AM" and "PM" substring, for example "10:15 AM" becomes "10:15 " with
            // the trailing space kept.
            if (null != bulletinTime)
            {
                bulletinTime = bulletinTime.replace("AM","");
                bulletinTime = bulletinTime.replace("PM","");
            }

            setTextOrDefault(holder.timeView, bulletinTime, "-");
            setTextOrDefault(holder.contentView, item.title, "-");

        }
        else
        {
            // A null entry still overwrites all three views, so a recycled row shows no stale
            // data; the provider is asked for the avatar of a null account.
            holder.timeView.setText("-");
            holder.contentView.setText("-");

            int resourceId = -1;
            if (null != listener)
            {
                resourceId = listener.getAvatarResId(null);
            }
            setAvatarResId(holder.avatarView, resourceId);
        }
        return v;
    }
}
