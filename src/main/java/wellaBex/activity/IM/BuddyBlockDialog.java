/*
 * Offers two actions for one buddy, chat and block, in a small title-less dialog. showBuddy opens
 * the dialog, stores the buddy and shows its nickname as the title. Tapping chat or block hands
 * that buddy to the OnBuddyActionListener and closes the dialog. The block option is hidden when
 * the buddy's Phone equals the mbkapp_string_flower_account resource string.
 */
package wellaBex.activity.IM;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;

import app.AppSettings;
import layout.ScreenAdapter;
import melreRen.ui.dialog.UnShakableDialog;

public class BuddyBlockDialog  extends UnShakableDialog implements View.OnClickListener
{
    /** Callback */
    private OnBuddyActionListener actionListener = null;

    /** UI components */
    private LinearLayout rootLayout = null;
    private TextView titleText = null;
    private TextView chatText = null;
    private TextView blockText = null;

    /**
     * Set by showBuddy and read by onClick; it stays null until the first showBuddy call.
     */
    private ImBuddyEntity buddy = null;

    public BuddyBlockDialog( Context context, OnBuddyActionListener actionListener )
    {
        super( context, AppSettings.getInstance( context ) );
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        this.actionListener = actionListener;
    }

    public void showBuddy( ImBuddyEntity buddy )
    {
        // Called before the fields are used because Dialog runs onCreate, which finds titleText
        // and blockText, on the first show.
        super.show();

        this.buddy = buddy;
        this.titleText.setText( this.buddy.Nickname );

        // Visibility is set in both branches because one dialog instance can be reused for
        // different buddies: a match hides block, and any other Phone shows it again.
        if( this.buddy.Phone.equals( this.getContext().getString( R.string.mbkapp_string_flower_account  ) ) )
            this.blockText.setVisibility( View.GONE );
        else
            this.blockText.setVisibility( View.VISIBLE );
    }

    //***************************************************** Override ****************************************************
    /** Override back button event */
    @Override
    public void onBackPressed()
    {
        this.dismiss();
    }

    //***************************************** Implements View.OnClickListener *****************************************
    @Override
    @SensorsDataInstrumented
    public void onClick( View v )
    {
        int id = v.getId();
        if( this.chatText.getId()==id )
        {
            // Reporting needs both a listener and a stored buddy; the dialog closes either way.
            if( this.actionListener!=null && this.buddy!=null )
                this.actionListener.onChatBuddy( this.buddy );
            this.dismiss();
        }
        else if( this.blockText.getId()==id )
        {
            if( this.actionListener!=null && this.buddy!=null )
                this.actionListener.onBlockBuddy( this.buddy );
            this.dismiss();
        }
        // Every click, handled or not, is reported to the Sensors Data auto-tracking helper after
        // the action.
        SensorsDataAutoTrackHelper.trackViewOnClick( v );
    }

    //************************************************** Dialog lifecycle *******************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        //***** Content view *****
        super.setContentView( R.layout.mbkapp_layout_dialog_buddy_block );

        //***** Resource obtain *****
        this.rootLayout = (LinearLayout) super.findViewById( R.id.llRoot );
        this.titleText = (TextView) super.findViewById( R.id.tvTitle );
        this.chatText = (TextView) super.findViewById( R.id.tvChat );
        this.blockText = (TextView) super.findViewById( R.id.tvBlock );

        /***** Screen fit *****/
        ScreenAdapter screenAdapter = ScreenAdapter.getInstance( this.getContext() );
        screenAdapter.adaptView( this.rootLayout );
        screenAdapter.adaptTextView( this.titleText );
        screenAdapter.adaptTextView( this.chatText );
        screenAdapter.adaptTextView( this.blockText );

        /***** Event *****/
        this.chatText.setOnClickListener( this );
        // Only chat and block get this listener; the title text is not clickable.
        this.blockText.setOnClickListener( this );
    }

    public interface OnBuddyActionListener
    {
        /**
         * Both callbacks receive the buddy from the latest showBuddy call.
         */
        void onChatBuddy( ImBuddyEntity buddy );
        void onBlockBuddy( ImBuddyEntity buddy );
    }
}
