/*
 * Feeds a list view with personal alert messages, one row per AlertMessageData showing a time, a
 * title and an avatar. Rows are inflated and scaled once by ScaledScreenAdapter, then recycled
 * through a ViewHolder kept in the view's tag. The avatar drawable comes from the optional
 * UsersLookup set with setListener, looked up by the message's sayPhone. Without a lookup, or when
 * the lookup returns -1, the icon is hidden. Empty texts fall back to a dash.
 */
package melreRen.fragment.Alert.AlertPersonalMessage;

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

public class AlertPersonalMessageAdapter extends BaseAdapter {
    /**
     * Supplies what a row needs about its sender. getUserIndex returns a drawable resource id for
     * an account, or -1, which bindIcon treats as no avatar.
     */
    public interface UsersLookup {
        LinkedHashMap<String, SingleUsersInfo> getUsersInfo();
        int getUserIndex(String accountID);
    }

    private Context context = null;
    private LayoutInflater inflater = null;
    private ScaledScreenAdapter uiHelper = null;
    /**
     * The caller's list itself is kept, not a copy, so rows the owner adds or removes appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<AlertMessageData> items = null;
    /**
     * Optional; while it is null, every row's icon is hidden.
     */
    private UsersLookup listener;
    public AlertPersonalMessageAdapter(ArrayList<AlertMessageData> list, Context context) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
        uiHelper = ScaledScreenAdapter.getScaledInstance(context);
    }

    public void setListener(UsersLookup listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public AlertMessageData getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return (null != items && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id does not follow its message across inserts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and scaled. A recycled view already carries its scaled
        // children in the holder tag, so scaling is not applied twice.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.personalMessageItem, null);
            holder.layout = convertView.findViewById(R.id.messageItemLayout);
            holder.icon = convertView.findViewById(R.id.messageIcon);
            holder.titleView = convertView.findViewById(R.id.messageTime);
            holder.subtitleView = convertView.findViewById(R.id.messageDetail);
            uiHelper.adaptView(holder.icon);
            uiHelper.adaptView(holder.layout);
            uiHelper.adaptTextView(holder.titleView);
            uiHelper.adaptTextView(holder.subtitleView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlertMessageData message = items.get(position);
        int avatarResID = -1;
        if (null != message) {
            LinkedHashMap<String, SingleUsersInfo> userInfo = null;
            if (null != listener) {
                userInfo = listener.getUsersInfo();
                // The sender's sayPhone is the key for the avatar lookup.
                avatarResID = listener.getUserIndex(message.sayPhone);
            }
            SingleUsersInfo singleUsersInfo = null;
            if (null != userInfo) {
                singleUsersInfo = userInfo.get(message.sayPhone);
            }
            bindIcon(holder.icon, avatarResID);
            String time = message.dataTime;
            // AM and PM markers are removed: "09:30 AM" becomes "09:30 ", and the trailing space
            // stays. A null time shows the default dash.
            if (null != time) {
                time = time.replace("AM", "");
                time = time.replace("PM", "");
            }
            bindText(holder.titleView, time, "-");
            bindText(holder.subtitleView, message.title, "-");
        } else {
            holder.titleView.setText("-");
            holder.subtitleView.setText("-");
            if (null != listener) {
                avatarResID = listener.getUserIndex(null);
            }
            bindIcon(holder.icon, avatarResID);
        }
        return convertView;
    }

    private void bindText(TextView textView, String value, String defValue) {
        // Without a text view or a fallback, nothing is written.
        if (null == textView || null == defValue) { return; }
        // Both null and empty values show the fallback; for example, an empty title shows "-".
        if (true == TextUtils.isEmpty(value)) {
            textView.setText(defValue);
        } else {
            textView.setText(value);
        }
    }

    private void bindIcon(ImageView imageView, int iconResId) {
        // The default drawable replaces any avatar left by a recycled row. INVISIBLE rather than
        // GONE keeps the icon's space in the row.
        if (-1 == iconResId) {
            imageView.setImageResource(R.drawable.defaultIcon);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            // This branch makes the view visible again, so a recycled row that was hidden shows
            // its avatar.
            imageView.setImageResource(iconResId);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the row's child views, so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        ConstraintLayout layout;
        ImageView icon;
        TextView titleView;
        TextView subtitleView;
    }
}
