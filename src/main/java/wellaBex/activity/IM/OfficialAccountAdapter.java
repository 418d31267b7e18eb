/*
 * Lists official accounts in a RecyclerView, one row per entry, with no header. reloadData pulls
 * the entries from an OfficialAccountProvider and refreshes the list. Each created row is adapted
 * to the screen once. Each bind shows the nickname and an avatar loaded asynchronously from the
 * account's icon URL, or a placeholder when there is no URL. A keyed tag on the avatar view holds
 * the URL being loaded, so results from earlier binds of a recycled row are discarded.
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
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;

import java.util.ArrayList;

import image.ImageLoadCallback;
import image.ImageLoadTask;
import layout.ScreenAdapter;

public class OfficialAccountAdapter extends RecyclerView.Adapter<OfficialAccountAdapter.OfficialAccountViewHolder>
{
    /** Provider. */
    private OfficialAccountProvider provider = null;

    /** Accounts */
    private ArrayList<ImOfficialAccountEntity> entries = null;

    /** Activity */
    private Activity activity;

    public OfficialAccountAdapter( Activity activity )
    {
        this.activity = activity;
    }

    //******************************************************* Private *******************************************************
    /**
     * Load account avatar image by url and storage it to imageView.
     */
    private void loadAvatar( final String iconUrl, final RoundedImageView imageView )
    {
        // The placeholder is set before loading so a recycled row does not show the previous
        // account's avatar; a late earlier load for another url is ignored.
        imageView.setImageResource( R.drawable.mbkapp_icon_users_none );
        // The URL is stored under a keyed tag; View.setTag with a key needs an application
        // resource id, so the view's own id serves as the key.
        imageView.setTag( R.id.iv_personal_image, iconUrl );
        new ImageLoadTask( new ImageLoadCallback()
        {
            @Override
            public void onImageLoaded( Bitmap bitmap )
            {
                // The bitmap is applied only if the view still holds this URL, so a row rebound to
                // another account drops the older result, while a row rebound to the same URL
                // still accepts it.
                if( bitmap!=null && iconUrl.equals( imageView.getTag( R.id.iv_personal_image ) ) )
                    imageView.setImageBitmap( bitmap );
            }
        }).execute( iconUrl );
    }

    //******************************************** Implements RecyclerView.Adapter **********************************************
    @Override
    public int getItemCount()
    {
        // Rows map one to one to entries, with no header offset: position 3 binds entries index 3.
        return this.entries==null ? 0 : this.entries.size();
    }

    @Override
    public OfficialAccountViewHolder onCreateViewHolder( ViewGroup viewGroup, int position )
    {
        OfficialAccountAdapter.OfficialAccountViewHolder viewHolder
                = new OfficialAccountAdapter.OfficialAccountViewHolder( LayoutInflater.from( viewGroup.getContext() ).inflate(
                R.layout.mbkapp_layout_official_account_adapter_child, viewGroup,false ) );
        viewHolder.bind();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( OfficialAccountViewHolder viewHolder, int position )
    {
        ImOfficialAccountEntity account = this.entries.get( position );
        // A null entry returns before any view is changed.
        if( account==null )
            return;

        // Avatar
        if( !TextUtils.isEmpty( account.IconUrlEx ) )
            this.loadAvatar( account.IconUrlEx, viewHolder.avatarImage );
        else
        {
            // Clearing the tag makes any pending load for this holder fail its URL check, so the
            // placeholder stays.
            viewHolder.avatarImage.setTag( R.id.iv_personal_image, null );
            viewHolder.avatarImage.setImageResource( R.drawable.mbkapp_icon_users_none );
        }

        // Nickname
        viewHolder.nameText.setText( account.Nickname );
    }

    //******************************************************* Public ********************************************************
    public void reloadData()
    {
        if( this.provider!=null )
            this.entries = this.provider.getOfficialAccounts();
        // Runs even without a provider, redrawing the entries already held.
        super.notifyDataSetChanged();
    }

    public void setProvider( OfficialAccountProvider provider )
    {
        this.provider = provider;
    }

    //********************************************* OfficialAccountViewHolder ******************************************************
    class OfficialAccountViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout layout = null;
        RoundedImageView avatarImage = null;
        TextView nameText = null;

        public OfficialAccountViewHolder( View v )
        {
            super( v );

            //***** Resources obtain *****
            this.layout = (LinearLayout) v.findViewById( R.id.llBk );
            this.avatarImage = (RoundedImageView) v.findViewById( R.id.iv_personal_image );
            this.nameText = (TextView) v.findViewById( R.id.tvName );
        }

        public void bind()
        {
            /***** Screen fit *****/
            ScreenAdapter screenAdapter = ScreenAdapter.getInstance( OfficialAccountAdapter.this.activity );
            screenAdapter.adaptView( this.layout );
            screenAdapter.adaptView( this.avatarImage );
            // Runs once when the holder is created, not on every bind.
            screenAdapter.adaptTextView( this.nameText );
        }
    }

    //********************************************** Inner Classes *************************************************************
    public interface OfficialAccountProvider
    {
        /**
         * Read on every reloadData; a null return empties the list.
         */
        ArrayList<ImOfficialAccountEntity> getOfficialAccounts();
    }
}
