/*
 * Caches the child views of a text chat row (date header, avatar, message text and send time) so
 * the adapter can fill them without repeated lookups.
 */
package wellaBex.activity.IM.ImMessageTalk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.midero.wellaBex.R;

public class TextMessageViewHolder extends RecyclerView.ViewHolder
{
    LinearLayout dateLayout = null;
    TextView dateText = null;
    /**
     * Always filled by the adapter, either with the decoded Base64 avatar or with the default
     * users icon.
     */
    RoundedImageView avatarImage = null;
    TextView messageText = null;
    TextView sendTimeText = null;

    public TextMessageViewHolder(@NonNull View itemView)
    {
        super(itemView);

        dateLayout = itemView.findViewById(R.id.lldate);
        dateText = itemView.findViewById(R.id.tvDate);
        avatarImage = itemView.findViewById(R.id.iv_personal_image);
        messageText = itemView.findViewById(R.id.tvMessage);
        sendTimeText = itemView.findViewById(R.id.tvSendTime);
    }


}
