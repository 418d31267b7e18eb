/*
 * Feeds a RecyclerView a buddy list topped by one header row. reloadData pulls the list from a
 * BuddyProvider and refreshes every row. getItemViewType marks header positions as type 0 and all
 * others as 1, and onCreateViewHolder inflates the matching layout and adapts it to the screen
 * once. onBindViewHolder maps each child position back to a list index by subtracting headerCount.
 * Avatars are loaded asynchronously from a URL, except for the account matching
 * mbkapp_string_flower_account, which gets a fixed drawable.
 */
package wellaBex.activity.IM;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.midero.wellaBex.R;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;

import java.util.ArrayList;

import image.ImageLoadCallback;
import image.ImageLoadTask;
import layout.ScreenAdapter;

public class BuddyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /** Provider. */
    private BuddyProvider provider = null;

    /** Buddies */
    private ArrayList<ImBuddyEntity> buddies = null;

    /** Header views */
    private int headerCount = 1;

    /** Activity */
    private Activity activity;

    public BuddyListAdapter( Activity activity )
    {
        this.activity = activity;
    }

    //******************************************************* Private *******************************************************
    private void bindBuddy( BuddyChildViewHolder viewHolder, int childViewHolderPosition )
    {
        // The index has already been shifted past the header: with headerCount 1, adapter position
        // 3 reads buddies index 2.
        ImBuddyEntity buddy = this.buddies.get( childViewHolderPosition );

        viewHolder.nameText.setText( buddy.Nickname );
        // Clearing the tag makes any load still pending for this recycled row fail its token check
        // in loadAvatar, so that load cannot replace the icon set below.
        viewHolder.avatarImage.setTag( null );

        // This check runs before the URL check, so the flower account shows its fixed drawable
        // even if it has an IconUrlEx.
        if( buddy.Phone.equals( this.activity.getString( R.string.mbkapp_string_flower_account  ) ) )
            viewHolder.avatarImage.setImageResource( R.drawable.mbkapp_fragment_flowerintelligent_icon );
        else
        {
            if( !TextUtils.isEmpty( buddy.IconUrlEx ) )
                loadAvatar( buddy.IconUrlEx, viewHolder.avatarImage );
            else
                viewHolder.avatarImage.setImageResource( R.drawable.mbkapp_icon_users_none );
        }
    }

    /**
     * Load account avatar image by url and storage it to imageView.
     */
    private void loadAvatar( String iconUrl, final RoundedImageView imageView )
    {
        // Resetting first clears a recycled row's old avatar. A slower earlier load is ignored
        // once the row has been rebound.
        imageView.setImageResource( R.drawable.mbkapp_icon_users_none );
        // A new Object is made for each call, so the identity check in the callback matches only
        // the latest load started for this view.
        final Object loadToken = new Object();
        imageView.setTag( loadToken );
        new ImageLoadTask( new ImageLoadCallback()
        {
            @Override
            public void onImageLoaded( Bitmap bitmap )
            {
                // If the row was rebound in the meantime, its tag is a newer token or null and the
                // bitmap is dropped; a null bitmap keeps the placeholder.
                if( bitmap!=null && imageView.getTag()==loadToken )
                    imageView.setImageBitmap( bitmap );
            }
        }).execute( iconUrl );
    }

    //******************************************** Implements RecyclerView.Adapter **********************************************
    @Override
    public int getItemCount()
    {
        // Example: 5 buddies give 6 rows, with the header at 0 and buddies at 1 to 5; a null list
        // gives 1.
        return (this.buddies!=null ? this.buddies.size() : 0 ) + this.headerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int position )
    {
        // Despite its name, the second parameter is the view type from getItemViewType, so 0 here
        // means header.
        if( position==0 )
        {
            BuddyListAdapter.BuddyHeaderViewHolder headerViewHolder
                    = new BuddyListAdapter.BuddyHeaderViewHolder( LayoutInflater.from( viewGroup.getContext() ).inflate(
                    R.layout.mbkapp_layout_buddy_list_adapter_header, viewGroup,false ) );
            // Screen adaptation runs once when the holder is created, not on every bind.
            headerViewHolder.bind();
            return headerViewHolder;
        }

        BuddyListAdapter.BuddyChildViewHolder viewHolder
                = new BuddyListAdapter.BuddyChildViewHolder(  LayoutInflater.from( viewGroup.getContext() ).inflate(
                R.layout.mbkapp_layout_buddy_list_adapter_child, viewGroup,false ) );
        viewHolder.bind();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position )
    {
        // Dispatch goes by holder class; header rows do no work.
        if( viewHolder instanceof BuddyListAdapter.BuddyHeaderViewHolder )
        {
            // Header has nothing to bind
        }
        else if( viewHolder instanceof BuddyListAdapter.BuddyChildViewHolder )
            this.bindBuddy( (BuddyListAdapter.BuddyChildViewHolder) viewHolder, position-this.headerCount );
    }

    @Override
    public int getItemViewType( int position )
    {
        // Positions below headerCount are headers of type 0; every other position is a child of
        // type 1.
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
            this.buddies = this.provider.getBuddies();
        // Called even without a provider, in which case it redraws the list already held.
        super.notifyDataSetChanged();
    }

    public void setProvider( BuddyProvider provider )
    {
        // Takes effect on the next reloadData call.
        this.provider = provider;
    }

    //********************************************* BuddyHeaderViewHolder ******************************************************
    class BuddyHeaderViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView = null;

        public BuddyHeaderViewHolder( View itemView )
        {
            super( itemView );

            this.titleView = (TextView) itemView.findViewById( R.id.tvBuddyListTitle );
        }

        public void bind()
        {
            ScreenAdapter screenAdapter = ScreenAdapter.getInstance( BuddyListAdapter.this.activity );
            screenAdapter.adaptTextView( this.titleView );
        }
    }

    //******************************************* BuddyChildViewHolder *********************************************************
    class BuddyChildViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout layout = null;
        RoundedImageView avatarImage = null;
        TextView nameText = null;
        View divider = null;

        public BuddyChildViewHolder( View v )
        {
            super( v );

            //***** Resources obtain *****
            this.layout = (LinearLayout) v.findViewById( R.id.llBk );
            this.avatarImage = (RoundedImageView) v.findViewById( R.id.iv_personal_image );
            this.nameText = (TextView) v.findViewById( R.id.tv_name );
            this.divider = v.findViewById( R.id.vDiv );
        }

        public void bind()
        {
            /***** Screen fit *****/
            ScreenAdapter screenAdapter = ScreenAdapter.getInstance( BuddyListAdapter.this.activity );
            screenAdapter.adaptView( this.layout );
            screenAdapter.adaptView( this.avatarImage );
            screenAdapter.adaptTextView( this.nameText );
            screenAdapter.adaptMargins( this.divider );
        }
    }

    //********************************************** Inner Classes *************************************************************
    public interface BuddyProvider
    {
        /**
         * Read on each reloadData; a null return makes the list show only the header.
         */
        ArrayList<ImBuddyEntity> getBuddies();
    }
}
