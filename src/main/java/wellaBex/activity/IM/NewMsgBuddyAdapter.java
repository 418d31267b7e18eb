/*
 * Builds a RecyclerView of recent conversations: one header row, then one row per new-message
 * entry. reloadData takes two lists from a NewMsgProvider together. The new-message entries define
 * the rows, and the users list serves only to look up each sender's Base64 avatar by account. Each
 * child row shows the sender's nickname and latest message. For senders other than the
 * mbkapp_string_flower_account account, a row also shows an avatar, a send time and a badge. The
 * time is a clock time for today and a date with weekday otherwise, and the badge holds either a
 * block label or an unread count.
 */
package wellaBex.activity.IM;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.midero.wellaBex.R;
import com.midero.imessageutility.util.ImCalendarUtil;
import com.midero.imessageutility.util.ImImageUtil;
import com.midero.imessageutility.ws.model.entities.ImNewMsgBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

import layout.ScreenAdapter;

public class NewMsgBuddyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /** Provider. */
    private NewMsgProvider provider = null;

    /** Buddies and new messages */
    private ArrayList<ImUsersInfoEntity> users = null;
    /**
     * These entries are the rows; the users list is consulted only for avatars, and its size and
     * order need not match.
     */
    private ArrayList<ImNewMsgBuddyEntity> newMsgs = null;

    /** Header views */
    private int headerCount = 1;

    /** Activity */
    private Activity activity;

    public NewMsgBuddyAdapter( Activity activity )
    {
        this.activity = activity;
    }

    //******************************************************* Private *******************************************************
    private void bindNewMsg( NewMsgBuddyAdapter.NewMsgChildViewHolder viewHolder, int childViewHolderPosition )
    {
        ImNewMsgBuddyEntity newMsg = this.newMsgs.get( childViewHolderPosition );

        viewHolder.nameText.setText( newMsg.SayNickname );
        viewHolder.msgText.setText( newMsg.LatestMsg );
        // Time and badge are hidden first so a recycled row does not keep the previous sender's
        // values; the flower-account branch leaves them hidden.
        viewHolder.timeText.setVisibility( View.INVISIBLE );
        viewHolder.unreadText.setVisibility( View.INVISIBLE );

        if( newMsg.SayPhone.equals( this.activity.getString( R.string.mbkapp_string_flower_account  ) ) )
            viewHolder.avatarImage.setImageResource( R.drawable.mbkapp_fragment_flowerintelligent_icon );
        else
        {
            // The avatar is decoded synchronously from the users list; no network load happens
            // here.
            String iconBase64 = this.getAvatarBase64( newMsg.SayPhone );
            Bitmap iconBitmap = null;
            // The assignment inside the condition runs only for a non-empty string; a failed
            // decode that returns null falls back to the placeholder.
            if( !TextUtils.isEmpty( iconBase64 ) && (iconBitmap=ImImageUtil.stringToBitmap( iconBase64 )) !=null )
                viewHolder.avatarImage.setImageBitmap( iconBitmap );
            else
                viewHolder.avatarImage.setImageResource( R.drawable.mbkapp_icon_users_none );

            String today = ImCalendarUtil.getLocalDate();
            String sendTime = newMsg.SendTime;
            String timeStr = "";
            // An empty SendTime leaves timeStr empty, so the time view is shown with no text.
            if( sendTime.length()>0 )
            {
                // Only the first today.length() characters of SendTime are compared with the local
                // date, so any trailing time part is ignored; a match means the message is from
                // today.
                if( today.equals( sendTime.substring( 0, today.length() ) ) )
                    timeStr = ImCalendarUtil.getFormatHHMM( newMsg.SendTime );
                else
                    timeStr = ImCalendarUtil.getFormatDateWeek( newMsg.SendTime );
            }
            viewHolder.timeText.setVisibility( View.VISIBLE );
            viewHolder.timeText.setText( timeStr );
            // Blocked buddy
            if( newMsg.Block==4 )
            {
                // A Block value of 4 takes this branch, and the unread count is not shown at all;
                // the badge gets the block label, its own background and black text.
                viewHolder.unreadText.setVisibility( View.VISIBLE );
                viewHolder.unreadText.setText( this.activity.getText( R.string.mbkapp_string_activity_iwow_center_Type_block ) );
                viewHolder.unreadText.setBackgroundResource( R.drawable.mbkapp_shape_new_msg_block_type_bg );
                viewHolder.unreadText.setTextColor( this.activity.getResources().getColor( R.color.mbkui_color_Black ) );
            }
            else
            {
                // Background and text color are set in both badge branches because a recycled view
                // may still carry the block styling.
                if( newMsg.UnreadCount == 0 )
                    viewHolder.unreadText.setVisibility( View.INVISIBLE );
                else
                {
                    viewHolder.unreadText.setVisibility( View.VISIBLE );
                    viewHolder.unreadText.setText( String.valueOf( newMsg.UnreadCount ) );
                    viewHolder.unreadText.setBackgroundResource( R.drawable.mbkapp_shape_new_msg_un_read_count_bg );
                    viewHolder.unreadText.setTextColor( this.activity.getResources().getColor( R.color.mbkui_color_White ) );
                }
            }
        }
    }

    /**
     * Find avatar base64 string uses account input by users list.
     */
    private String getAvatarBase64( String account )
    {
        // An empty account, a null users list or no match all return an empty string, which
        // bindNewMsg treats as no avatar.
        if( TextUtils.isEmpty( account ) )
            return "";
        if( this.users==null )
            return "";
        // A linear scan in which the first user whose Account equals the given value, the sender's
        // SayPhone, wins.
        for( ImUsersInfoEntity user : this.users )
            if( account.equals( user.Account ) )
                return user.ImgBase64;
        return "";
    }

    //******************************************** Implements RecyclerView.Adapter **********************************************
    @Override
    public int getItemCount()
    {
        // With 4 entries this returns 5; with a null list, only the header row is counted.
        return (this.newMsgs!=null ? this.newMsgs.size() : 0 ) + this.headerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int position )
    {
        // The parameter holds the view type from getItemViewType, so 0 selects the header layout.
        if( position==0 )
        {
            NewMsgBuddyAdapter.NewMsgHeaderViewHolder headerViewHolder
                    = new NewMsgBuddyAdapter.NewMsgHeaderViewHolder( LayoutInflater.from( viewGroup.getContext() ).inflate(
                    R.layout.mbkapp_layout_new_msg_buddy_adapter_header, viewGroup,false ) );
            headerViewHolder.bind();
            return headerViewHolder;
        }

        NewMsgBuddyAdapter.NewMsgChildViewHolder viewHolder
                = new NewMsgBuddyAdapter.NewMsgChildViewHolder(  LayoutInflater.from( viewGroup.getContext() ).inflate(
                R.layout.mbkapp_layout_new_msg_buddy_adapter_child, viewGroup,false ) );
        viewHolder.bind();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position )
    {
        if( viewHolder instanceof NewMsgBuddyAdapter.NewMsgHeaderViewHolder )
        {
            // Header has nothing to bind
        }
        else if( viewHolder instanceof NewMsgBuddyAdapter.NewMsgChildViewHolder )
            this.bindNewMsg( (NewMsgBuddyAdapter.NewMsgChildViewHolder) viewHolder, position-this.headerCount );
    }

    @Override
    public int getItemViewType( int position )
    {
        // Positions below headerCount are type 0; all others are type 1.
        if( this.headerCount!=0 && position<this.headerCount  )
            return 0;
        return 1;
    }

    //******************************************************* Public ********************************************************
    public int getHeaderCount()
    {
        return this.headerCount;
    }

    public void reloadData()
    {
        if( this.provider!=null )
        {
            // Both lists are replaced in the same call, so avatar lookups use the users list
            // fetched together with the current entries.
            this.users = this.provider.getUsers();
            this.newMsgs = this.provider.getNewMsgs();
        }
        // Runs even without a provider, rebinding with the lists already held.
        super.notifyDataSetChanged();
    }

    public void setProvider( NewMsgProvider provider )
    {
        this.provider = provider;
    }

    //********************************************** NewMsgHeaderViewHolder ******************************************************
    class NewMsgHeaderViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView = null;

        public NewMsgHeaderViewHolder( View itemView )
        {
            super( itemView );

            this.titleView = (TextView) itemView.findViewById( R.id.tvNewMsgBuddyTitle );
        }

        public void bind()
        {
            ScreenAdapter screenAdapter = ScreenAdapter.getInstance( NewMsgBuddyAdapter.this.activity );
            screenAdapter.adaptTextView( this.titleView );
        }
    }

    //******************************************* NewMsgChildViewHolder *********************************************************
    class NewMsgChildViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout rootLayout = null;
        RoundedImageView avatarImage = null;
        TextView nameText = null;
        TextView msgText = null;
        LinearLayout timeLayout = null;
        TextView timeText = null;
        TextView unreadText = null;
        View divider = null;

        public NewMsgChildViewHolder( View v )
        {
            super( v );

            //***** Resources obtain *****
            this.rootLayout = (RelativeLayout) v.findViewById( R.id.rlBk );
            this.avatarImage = (RoundedImageView) v.findViewById( R.id.iv_personal_image );
            this.nameText = (TextView) v.findViewById( R.id.tv_name );
            this.msgText = (TextView) v.findViewById( R.id.tv_msg );
            this.timeLayout = (LinearLayout) v.findViewById( R.id.llTime );
            this.timeText = (TextView) v.findViewById( R.id.tv_time );
            this.unreadText = (TextView) v.findViewById( R.id.tv_un_read );
            this.divider = v.findViewById( R.id.vDiv );
        }

        public void bind()
        {
            /***** Screen fit *****/
            ScreenAdapter screenAdapter = ScreenAdapter.getInstance( NewMsgBuddyAdapter.this.activity );
            screenAdapter.adaptView( this.rootLayout );
            screenAdapter.adaptView( this.avatarImage );
            screenAdapter.adaptTextView( this.nameText );
            screenAdapter.adaptTextView( this.msgText );
            screenAdapter.adaptView( this.timeLayout );
            screenAdapter.adaptTextView( this.timeText );
            // Adaptation runs once per holder at creation; bindNewMsg later changes only text,
            // images, colors and visibility.
            screenAdapter.adaptTextView( this.unreadText );
            screenAdapter.adaptMargins( this.divider );
        }
    }

    //********************************************** Inner Classes *************************************************************
    public interface NewMsgProvider
    {
        ArrayList<ImUsersInfoEntity> getUsers();

        /**
         * Its entries become the rows; a null return leaves only the header.
         */
        ArrayList<ImNewMsgBuddyEntity> getNewMsgs();
    }
}
