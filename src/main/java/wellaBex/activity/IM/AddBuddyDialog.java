/*
 * Shows a title-less dialog with one IM account's avatar, nickname and emotion text, and lets the
 * user ask to add that account as a buddy. A caller creates it with an OnAddBuddyListener, then
 * calls showOfficialAccount or showUserInfo. Each of those opens the dialog, copies the account
 * and nickname into fields and fills the views. The add button hands the stored values to the
 * listener and closes the dialog, while the close button and Back only close it. The views are
 * found in onCreate, so they exist only after the dialog has been shown once.
 */
package wellaBex.activity.IM;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import app.AppSettings;
import image.ImageLoadCallback;
import image.ImageLoadTask;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class AddBuddyDialog extends UnShakableDialog implements View.OnClickListener
{
    /** Callback */
    private OnAddBuddyListener listener = null;

    /** Account and nickname to add */
    private String account = "";
    /**
     * Both start empty and are overwritten only by a show method given a non-null entity; while
     * account is empty, the add button dismisses without calling the listener.
     */
    private String nickname = "";

    /** UI components */
    private RelativeLayout rootLayout = null;
    private ImageButton closeButton = null;
    private RoundedImageView avatarImage = null;
    private TextView nameText = null;
    private TextView emotionText = null;
    private Button addButton = null;

    public AddBuddyDialog( Context context, OnAddBuddyListener listener )
    {
        // The title feature is requested here, before onCreate sets the content view, because
        // Window.requestFeature must come before setContentView.
        super( context, AppSettings.getInstance( context ) );
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        this.listener = listener;
    }

    //***************************************************** Private *****************************************************
    /**
     * Load account avatar image by url and storage it to imageView.
     */
    private void loadAvatar( String iconUrl, final RoundedImageView imageView )
    {
        if( imageView==null )
            return;

        // The placeholder stays until the asynchronous load returns; a null bitmap leaves it in
        // place.
        imageView.setImageResource( R.drawable.mbkapp_icon_users_none );
        new ImageLoadTask( new ImageLoadCallback()
        {
            @Override
            public void onImageLoaded( Bitmap bitmap )
            {
                if( bitmap!=null )
                    imageView.setImageBitmap( bitmap );
            }
        }).execute( iconUrl );
    }

    //**************************************************** Public *****************************************************
    public void showOfficialAccount( ImOfficialAccountEntity officialAccount )
    {
        // show() must come first because Dialog runs onCreate on the first show, and only onCreate
        // assigns avatarImage, nameText and emotionText; filling them earlier would hit null
        // fields.
        super.show();
        // A null entity opens the dialog without touching the fields or views, so they keep
        // whatever an earlier call set.
        if( officialAccount!=null )
        {
            // These are kept for onClick, which passes them to the listener when add is pressed.
            this.account = officialAccount.Account;
            this.nickname = officialAccount.Nickname;

            // Avatar
            if( !TextUtils.isEmpty( officialAccount.IconUrlEx ) )
                loadAvatar( officialAccount.IconUrlEx, this.avatarImage );
            else
                this.avatarImage.setImageResource( R.drawable.mbkapp_icon_users_none );

            // Nickname
            nameText.setText( officialAccount.Nickname );

            // Emotion
            this.emotionText.setText( officialAccount.Emotion );
        }
    }

    public void showUserInfo( ImUsersInfoEntity user )
    {
        // Same order as showOfficialAccount: show first, so that onCreate has found the views.
        super.show();
        if( user!=null )
        {
            // The account stored here comes from ProfileAccount, not from an Account field.
            this.account = user.ProfileAccount;
            this.nickname = user.Nickname;

            // Avatar
            if( !TextUtils.isEmpty( user.IconUrlEx ) )
                loadAvatar( user.IconUrlEx, this.avatarImage );
            else
                this.avatarImage.setImageResource( R.drawable.mbkapp_icon_users_none );

            // Nickname
            nameText.setText( user.Nickname );

            // Emotion
            this.emotionText.setText( user.Emotion );
        }
    }

    //***************************************************** Override ****************************************************
    /** Override back button event */
    @Override
    public void onBackPressed()
    {
        // Back only dismisses; it never reports an add.
        this.dismiss();
    }

    //***************************************** Implements View.OnClickListener *****************************************
    @Override
    @SensorsDataInstrumented
    public void onClick( View v )
    {
        int id = v.getId();
        // Ids are compared rather than view references; onCreate registers this listener on just
        // the two buttons.
        if( closeButton.getId()==id )
            this.dismiss();
        else if( addButton.getId()==id )
        {
            // The dialog closes after add whether or not the listener was called.
            if( this.listener!=null && !this.account.isEmpty() )
                this.listener.onAddBuddy( this.account, this.nickname );
            this.dismiss();
        }
        // Runs after the action for every click, reporting it to the Sensors Data auto-tracking
        // helper.
        SensorsDataAutoTrackHelper.trackViewOnClick( v );
    }

    //************************************************** Dialog lifecycle **************************************************
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        //***** Content view *****
        super.setContentView( R.layout.mbkapp_layout_dialog_add_buddy );

        //***** Resource obtain *****
        this.rootLayout = (RelativeLayout) super.findViewById( R.id.rlRoot );
        this.closeButton = (ImageButton) super.findViewById( R.id.ibClose );
        this.avatarImage = (RoundedImageView) super.findViewById( R.id.iv_personal_image );
        this.nameText = (TextView) super.findViewById( R.id.tv_name );
        this.emotionText = (TextView) super.findViewById( R.id.tv_emotion );
        this.addButton = (Button) super.findViewById( R.id.btnAddBuddy );

        /***** Screen fit *****/
        ScreenAdapter screenAdapter = ScreenAdapter.getInstance( this.getContext() );
        screenAdapter.adaptView( this.rootLayout );
        screenAdapter.adaptView( this.closeButton );
        screenAdapter.adaptView( this.avatarImage );
        screenAdapter.adaptTextView( this.nameText );
        screenAdapter.adaptTextView( this.emotionText );
        screenAdapter.adaptButton( this.addButton );

        /***** Event *****/
        this.closeButton.setOnClickListener( this );
        // Listeners are set only after findViewById has filled both button fields, so onClick
        // never reads null buttons.
        this.addButton.setOnClickListener( this );
    }

    //*************************************************** Inner Class ***************************************************
    public interface OnAddBuddyListener
    {
        /**
         * Receives the stored account and nickname; the account passed here is never empty.
         */
        void onAddBuddy( String account, String nickname );
    }
}
