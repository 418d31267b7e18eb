/*
 * Shared base for the app's screens. It builds the toolbar and title, reacts to shake, volume-key
 * and back gestures, and listens to push and session events from PushManager. Push payloads and
 * in-app notification taps become NotifyItem objects and then Intents for the quote overview,
 * chat, bulletin, news or main screens, with a signature check before some products open. Exit,
 * restart, retry and popup requests are posted to one handler as messages 6002, 6003, 6006 and
 * 6031 rather than acted on inside dialog callbacks. onResume registers this activity with
 * PushManager and starts the shake detector, and onPause undoes both and clears pending handler
 * messages. Subclasses supply handleCustomMessage and onPostCreate and may override the upload,
 * close and timeout hooks.
 */
package wellaBex.activity;

import wellaBex.activity.Alert.AlertAdd.AlertAddActivity;
import wellaBex.activity.Alert.AlertDailyMsg.AlertBulletStoryActivity;
import wellaBex.activity.Alert.AlertNews.NewAlertNewsStoryActivity;
import wellaBex.activity.IM.ImMessageTalk.ImMessageTalkActivity;
import wellaBex.activity.Login.LoginActivity;
import wellaBex.activity.Main.MainActivity;
import wellaBex.activity.Start.StartActivity;
import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.object.MLink.MLinkCloudUpload.CloudUploadTask;
import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpReqEnumType;
import wellaBex.object.MLink.MLinkCloudUtils;
import wellaBex.ui.dialog.AboutMeDialog;
import wellaBex.ui.dialog.AddStockDialog;
import wellaBex.ui.dialog.TelOrderSettingDialog;
import wellaBex.ui.dialog.WarnDialog;
import app.accountinfo.AccountInfoResult;
import app.mlink.cloud.ApiResponse;
import app.AppSettings;
import app.PortfolioSymbolGroup;
import app.ScreenWakeLock;
import app.ShakeDetector;
import app.colors.SymbolColors;
import app.constants.ImUtils;
import layout.ScreenAdapter;
import app.log.DebugLog;
import app.log.LogcatRecorder;
import message.MessageData;
import app.notify.NotifyPopup;
import app.notify.NotifyPopupManager;
import popup.ImagePopupDialog;
import popup.WebPopupDialog;
import app.push.PushMessage;
import request.LoginAuthInfo;
import request.StatusPacket;
import signature.SignatureCallback;
import app.signature.SignatureManager;
import app.support.AdHelper;
import users.UsersResponse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.PushManager;
import com.midero.wellaBex.R;
import com.midero.aBkManager.symbol.SymbolQuote;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import melreRen.base.MBkUIActivity;
import melreRen.base.MBkView;
import melreRen.object.symbolGroupFile.SymbolGroupItem;
import melreRen.ui.component.NotifyItem;
import melreRen.ui.component.NotifyItemAlert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends MBkUIActivity implements ShakeDetector.OnShakeListener, PushManager.Listener, PushManager.NotifyCallback  {
    /**
     * Number of volume-up long presses in a row that opens the product info dialog; onKeyDown
     * compares tapCount against it.
     */
    private final int tapTarget = 2;
    /**
     * Counts long presses so far. Any other key resets it to 0, and so does opening the dialog.
     */
    private int tapCount = 0; // 上下第一個按鍵

    /**
     * Filled by setupWindow. It stays null when the layout has no R.id.toolbar, and most users of
     * these views check for null first.
     */
    protected Toolbar toolbar = null;
    protected View toolbarContent = null;
    protected TextView titleView = null;
    /**
     * These four are set only by setupActionBarView, so setTitleInfo needs that method to have run
     * first.
     */
    private Button backButton = null;
    private TextView nameView = null;                   // Title: 商品名稱
    private TextView idView = null;                     // Title: 商品代號
    private TextView actionTitleView = null;            // Title: Action Bar 名稱
    private View contentView = null;                    // Setup Full Window

    private ShakeDetector shakeDetector = null;
    protected ScreenWakeLock screenWakeLock = null;
    private AboutMeDialog aboutMeDialog = null;
    private TelOrderSettingDialog telOrderDialog = null;
    protected Bundle savedBundle = null;
    /**
     * Created lazily by the first startCloudUpload call that passes the settings check, then
     * reused for later uploads.
     */
    private MLinkCloudUtils cloudUtils = null;

    /**
     * Type of the popup last shown through message 6031. notifyTimeoutListener reports this value
     * rather than the type of the item it is given.
     */
    private int pendingNotifyType = NotifyItem.NOTIFY_TYPE_UNKNOW;

    /**
     * Parses a JSON push payload and, when it lists products, opens the quote overview on the
     * first one. Symbols may be an array of objects or a single object; each entry gives a
     * ServiceId and a SymbolId. For example, a Symbols object with ServiceId 1, SymbolId X and a
     * Tab of t yields one item, and the intent carries service 1, symbol X and tab t. A null
     * payload or JSON that fails to parse starts nothing.
     */
    protected void handlePushPayload( String strPayload )
    {
        NotifyItem notifyItem = new NotifyItem() ;

        if ( strPayload != null )
        {
            JSONObject obj = null;

            try
            {
                obj = new JSONObject(strPayload);
            }
            catch (JSONException e)
            {
                // A parse failure is only logged. obj stays null, so the method falls through
                // without opening anything.
                DebugLog.info("RDLog", e.getMessage());
            }

            if ( obj != null )
            {
                if ( obj.has("Symbols") && !obj.isNull("Symbols") )
                {
                    // optJSONArray returns null when Symbols is an object rather than an array,
                    // and that case takes the else branch below.
                    JSONArray symbolArr = obj.optJSONArray("Symbols");
                    ArrayList<SymbolGroupItem> symbolList = new ArrayList<SymbolGroupItem>() ;

                    if ( symbolArr != null ) // JSONObj 轉成 JSONArray 格式
                    {
                        for ( int i = 0 ; i < symbolArr.length(); i++ )
                        {
                            JSONObject objDetail = symbolArr.optJSONObject( i );

                            // The ServiceId int is narrowed to a byte, so values above 127 wrap to
                            // negatives (200 becomes -56). The name field is left empty.
                            SymbolGroupItem symbolObj = new SymbolGroupItem( ( byte )objDetail.optInt("ServiceId") , objDetail.optString("SymbolId") , "" ) ;
                            symbolList.add( symbolObj ) ;
                        }
                    }
                    else
                    {
                        JSONObject objDetail = obj.optJSONObject("Symbols");

                        if ( objDetail != null ) // 原始JSONObj 格式
                        {
                            SymbolGroupItem symbolObj = new SymbolGroupItem( ( byte )objDetail.optInt("ServiceId") , objDetail.optString("SymbolId") , "" ) ;
                            symbolList.add( symbolObj ) ;
                        }
                    }

                    // Tags the item with the same symbol-group key that notifyActionListener
                    // tests. The next lines store the tab and add the products to the portfolio
                    // group file's push records; this happens before the signature check, so
                    // products are recorded even when no screen opens.
                    notifyItem.setCMD( ImUtils.SYMBOL_GROUP_KEY );
                    notifyItem.setSymbolList( symbolList );
                    notifyItem.setTab( obj.optString("Tab") );
                    ( ( PortfolioSymbolGroup )AppSettings.getInstance2( this ).getSymbolGroupFile() ).addPushRecords( symbolList );
                }

                // Returns early when the user must still sign. In that case checkSignatureRequired
                // has already shown the signature dialog.
                if ( !checkSignatureRequired( notifyItem ) )
                    return;

                // 沒有商品可開啟
                if ( notifyItem.getSymbolList().isEmpty() )
                    return;

                // Only the first product opens, with entry-point extra 11. Any later products in
                // the list are only recorded.
                Intent intent = new Intent( BaseActivity.this, StockOverviewActivity.class );
                intent.putExtra("啟始進入點", 11 );
                intent.putExtra("當前商品ServiceID", notifyItem.getSymbolList().get(0).uiGetServiceID());
                intent.putExtra("當前商品SymbolID", notifyItem.getSymbolList().get(0).uiGetSymbolID());

                // optString returns an empty string for a missing Tab, so the tab extra is left
                // out in that case.
                if ( ! TextUtils.isEmpty( notifyItem.getTab() ) )
                    intent.putExtra("推播跳轉指定頁籤", notifyItem.getTab() );

                startActivity(intent);
            }
        }
    }

    /**
     * Returns false after showing the signature dialog when all of these hold: a listed product
     * has service ID 21 or 31, the stored signature status is false, and either the dialog was not
     * seen today or today is past the minimum version date. In every other case it returns true
     * without showing anything.
     */
    protected boolean checkSignatureRequired( NotifyItem notifyItem )
    {
        boolean bNeedSignState = false;

        // One matching product is enough, so the loop stops at the first one.
        for( SymbolGroupItem item : notifyItem.getSymbolList() )
        {
            if( item.uiGetServiceID() == 21 )
            {
                bNeedSignState = true;
                break;
            }

            if( item.uiGetServiceID() == 31 )
            {
                bNeedSignState = true;
                break;
            }
        }

        // 不需要簽署，直接返回true
        if( bNeedSignState == false )
            return true;

        if( AppSettings.getInstance2( getApplicationContext() ).isSignatureStatus() == false )
        {
            // The date key is the GMT+8 calendar day as yyyyMMdd. The "seen today" check therefore
            // rolls over at midnight in that zone, and the string parses as an eight-digit int
            // whose order matches calendar order.
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd", Locale.TAIWAN );
            sdf.setTimeZone( TimeZone.getTimeZone( "GMT+08" ) );
            String dateStr = sdf.format( new Date() );

            boolean bHasSignature = AppSettings.getInstance2( getApplicationContext() ).isSawSignatureDialog( dateStr );
            boolean bMeetVersionDate = false;

            // The test is strictly greater, so on the minimum version date itself this test does
            // not force the dialog.
            if( Integer.parseInt( dateStr ) > ( AppSettings.getInstance2( getApplicationContext() ).getMinVersionDate() ) )
                bMeetVersionDate = true;

            boolean renew = AppSettings.getInstance2( getApplicationContext() ).isRenewUsSignNeeded();

            // The dialog shows when it has not been seen today, or when the date is past the
            // minimum version date even if it was already seen.
            if( ( bHasSignature == false ) || ( bMeetVersionDate ) )
            {
                // Both callbacks are empty, so the caller gets false now, and the push is not
                // reopened after the user answers.
                SignatureManager.showSignDialog(this, bMeetVersionDate, renew, new SignatureCallback() {

                    @Override
                    public void onConfirm() {}

                    @Override
                    public void onCancel() {

                    }
                });

                return false;
            }
        }


        return true;
    }

    /**
     * 錯誤代碼提示
     */
    protected void handleErrorMessage( String code , String msg )
    {
        // Null or empty messages are ignored. code must not be null, because equals is called on
        // it.
        if( true == TextUtils.isEmpty( msg ) ) return;

        // CODE_0004 leads to the logout dialog. Any other code shows a short toast and leaves the
        // screen through closeActivity.
        if( true == code.equals( ImUtils.CODE_0004 ) )
        {
            showLogoutDialog(msg);
        }
        else
        {
            Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT ).show();
            closeActivity();
        }
    }

    /**
     * Overridable exit point. Non-logout errors and the logout dialog's cancel both go through it,
     * so an override changes both.
     */
    protected void closeActivity()
    {
        this.finish();
    }

    /**
     * Has no effect until setupWindow has found a toolbar and its title view.
     */
    public void setTitleText( String text )
    {
        if( titleView != null )
            titleView.setText( text );
    }

    /** The title under the names the news screens use; see setTitleText. */
    public void setScreenTitle( String text )
    {
        setTitleText( text );
    }

    public void setPageTitle( String text )
    {
        setTitleText( text );
    }

    public void setTitleVisibility( int visibility )
    {
        if( titleView != null )
            titleView.setVisibility( visibility );
    }

    /**
     * Shows view in the toolbar in place of the title text. A quote view also gets the quote
     * service, like any view given to attachView.
     */
    public void setActionBarCustomView( View view )
    {
        setTitleVisibility( View.GONE );

        // With no toolbar the view is added nowhere, but a quote view is still attached below.
        if( toolbar != null )
            toolbar.addView( view );

        if( view instanceof MBkView )
            attachView( ( MBkView ) view );
    }

    public void setToolbarVisibility( int visibility )
    {
        if( toolbar != null )
            toolbar.setVisibility( visibility );
    }

    @Override
    public void onBackPressed()
    {
        // Only the last activity in the task asks before exiting; any other screen goes back
        // normally.
        if( isTaskRoot() ) // root activity
        {
            // Passing true adds a cancel button so the user can stay in the app.
            showExitDialog( getString( R.string.mbkapp_string_system_exit_app ), true);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // onResume and onPause use these without null checks, so they must be created here before
        // either runs.
        shakeDetector = new ShakeDetector( this, this );
        screenWakeLock = new ScreenWakeLock( this );
        aboutMeDialog = new AboutMeDialog(this);
        contentView = findViewById( android.R.id.content );

    }

    /**
     * Two long presses of volume-up with no other key between them open the product info dialog.
     * The event is always passed on to super.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if( keyCode == KeyEvent.KEYCODE_VOLUME_UP )
        {
            if( event.isLongPress() )
            {
                tapCount++ ;
                // The toast shows the running count, for example 1 after the first long press.
                Toast.makeText( this , tapCount + "" , Toast.LENGTH_SHORT ).show();
            }
        }
        else
        {
            // Any non-volume-up key resets the count. A short volume-up press neither counts nor
            // resets.
            tapCount	= 0;
        }

        // With tapTarget 2, the second counted long press opens the dialog and resets the count to
        // 0.
        if( tapTarget == tapCount )
        {
            tapCount	= 0;
            showProductInfoDialog();
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean bHandled;

        // The toolbar's up button finishes this screen directly without calling onBackPressed, so
        // the root-task exit prompt is skipped here.
        if( android.R.id.home == item.getItemId() )
        {
            finish();
            bHandled = true;
        }
        else
        {
            bHandled = super.onOptionsItemSelected( item );
        }

        // Analytics records every item, whether it was handled here or by super.
        SensorsDataAutoTrackHelper.trackMenuItem( this, item );
        return bHandled;
    }

    @Override
    protected void initViews()
    {
        // setupWindow assigns toolbar and titleView. The ad view is looked up by
        // R.id.publisherAdView and passed to AdHelper.
        setupWindow();
        AdHelper.updateAdViewVisibility(getApplicationContext(), findViewById(R.id.publisherAdView));
    }

    @Override
    protected void setupStatusBar( ScreenAdapter screenAdapter )
    {
        // Scales the toolbar, then makes it taller by the status bar height, because setupWindow
        // lets content draw under the status bar. AlertAddActivity is the one screen that skips
        // the extra height.
        if( toolbar != null )
        {
            screenAdapter.adaptView( toolbar );
            toolbar.setMinimumHeight( toolbar.getHeight() );

            // 處理 Toolbar 高度, 重新計算與 Status Bar 高度
            // 新開啟Activity所新增Toolbar時，該Activity會有Status Bar被蓋住的情況，故在新設置時皆需加上Status Bar高度及差
            if(!(this instanceof AlertAddActivity)) {
                toolbar.getLayoutParams().height += getStatusBarHeight();
            }
        }

        // The title text is scaled after the toolbar, and only when setupWindow found a title
        // view.
        if( titleView != null )
            screenAdapter.adaptTextView( titleView );
    }

    // 抓StatusBar高度
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; the result is 0 when that
        // resource is missing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Handles app-wide exit, restart and retry requests and notification popups. Any other code
     * goes to handleCustomMessage and then to Handler's default, which does nothing.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler()
    {
        // Closes the controller if one exists, relaunches StartActivity in a fresh task with the
        // auto-logout extra, then ends the process. System.exit follows startActivity directly, so
        // no later code in this process runs.
        private void restartApp()
        {
            if(controller != null)
            {
                controller.close();
            }

            Intent i = new Intent( BaseActivity.this , StartActivity.class ) ;
            i.putExtra("是否自動登出", true);
            i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity(i);
            System.exit(0);
        }

        @Override
        public void handleMessage( Message msg )
        {
            switch( msg.what )
            {
                case 6002: // exit
                    LogcatRecorder.getInstance().stop();
                    exitApp();
                    break;
                case 6006: // retry
                    presenter.restart();
                    break;
                case 6003: // restart
                    restartApp();
                    break;
                case 6031: // NotifyPopup
                    Bundle bundle = msg.getData();
                    // The item arrives in the bundle built by onNotifyClick. A missing item ends
                    // handling without a popup.
                    final NotifyItem notifyItem = (NotifyItem)bundle.getSerializable( "NotifyItem" );

                    if( ( notifyItem == null ) )
                        return ;

                    // Saved before showing, so a later timeout can report this type.
                    BaseActivity.this.pendingNotifyType = notifyItem.m_nNotifyType;
                    // The manager is fetched for this activity and toolbar. The tap and timeout
                    // listeners are the public fields at the end of the class.
                    NotifyPopupManager.getInstance( BaseActivity.this , toolbar ).show( notifyItem , notifyActionListener , notifyTimeoutListener ) ;

                    break ;
                default:
                    if( !handleCustomMessage(msg) )
                    {
                        super.handleMessage(msg);
                    }
                    break;
            }
        }

    };

    /**
     * Called from handler for any code other than 6002, 6003, 6006 and 6031. Return true to stop
     * the default handling.
     */
    protected abstract boolean handleCustomMessage(Message msg);

    /**
     * Drops pending exit, restart and retry messages so they cannot act after the screen pauses;
     * queued popup messages (6031) stay. It then calls the subclass hook onPostCreate.
     */
    private void clearHandlerMessages()
    {
        handler.removeMessages(6002);
        handler.removeMessages(6003);
        handler.removeMessages(6006);
        onPostCreate();
    }

    /**
     * Subclass hook. In this class it is called only from clearHandlerMessages, so it runs on
     * every onPause.
     */
    protected abstract void onPostCreate();

    /**
     * Returns a new listener that dismisses the dialog and records the click for analytics.
     */
    public DialogInterface.OnClickListener createDismissListener()
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick( DialogInterface dialog, int which )
            {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog( dialog, which );
            }
        };
    }

    /**
     * setupActionBarView puts this on the symbol header's back button. It behaves like the system
     * back key, including the exit prompt at the root of the task.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick( View v )
        {
            BaseActivity.this.onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick( v );
        }
    };

    protected ImagePopupDialog imagePopup = null;
    protected WebPopupDialog tutorialPopup;
    protected WebPopupDialog mainTutorialPopup = null;

    /**
     * Shared by every upload type in startCloudUpload. It logs the outcome and forwards it to the
     * overridable onUploadSuccess and onUploadError hooks.
     */
    private CloudUploadTask.UploadCallback uploadCallback = new CloudUploadTask.UploadCallback() {
        @Override
        public void onSuccess(ApiResponse response) {
            DebugLog.info( "RD" , "上傳自選股成功" );
            onUploadSuccess();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            DebugLog.error( "RD" , "上傳自選股 失敗: " + errorMsg );
            onUploadError(errorCode, errorMsg);
        }
    };

    /**
     * Builds the dialog but does not show it; callers must call show. The button and message text
     * are rescaled to 14 inside onShow, because AlertDialog creates those views only when it is
     * shown.
     */
    protected Dialog showMessageDialog(String title, String message)
    {
        final AlertDialog dlg = new AlertDialog.Builder( BaseActivity.this )
                .setTitle( title )
                .setMessage( message )
                .setPositiveButton( getString( R.string.mbkapp_string_dialog_confirm_text ) , createDismissListener() )
                .create();
        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlgInterface) {
                Button button = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                ScreenAdapter.getInstance(BaseActivity.this).adaptButtonText(14.0, button );
                TextView msgTx = (TextView) dlg.findViewById(android.R.id.message);
                ScreenAdapter.getInstance(BaseActivity.this).adaptTextViewText(14.0, msgTx );
            }
        };
        dlg.setOnShowListener( onShowListener );
        return dlg;
    }

    @Override
    public void onLoginSuccess()
    {

    }

    @Override
    public void onLoginError(String info)
    {
    }

    @Override
    public void onStatusMessage(String info)
    {
    }

    @Override
    public void onServerDisconnect()
    {
        // Retry posts 6006 (presenter.restart); cancel posts 6002, which exits the app.
        WarnDialog dialog = new WarnDialog( BaseActivity.this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                handler.obtainMessage(6006).sendToTarget();
            }

            @Override
            public void onCancel() {
                handler.obtainMessage(6002).sendToTarget();
            }
        });

        dialog.setHeadingText( getString( R.string.mbroker_app_name ) );
        dialog.setContent( getString( R.string.mbkapp_string_quote_server_disconnect ) );
        dialog.setCancelText( getString( R.string.mbkui_string_exit ) );
        dialog.setConfirmText( getString( R.string.mbkapp_string_quote_server_disconnect_retry ) );
        dialog.show();
    }

    @Override
    public void onAuthError(LoginAuthInfo authInfo)
    {
        // Only real auth errors produce a dialog. No cancel label is set; confirm exits the app
        // through message 6002.
        if( ! authInfo.isAuthError() )
            return ;

        WarnDialog dialog = new WarnDialog( BaseActivity.this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                handler.obtainMessage(6002).sendToTarget();
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.setHeadingText( getString( R.string.mbkapp_string_quote_login_error ) );
        // The dialog body is the plan description taken from the auth info.
        dialog.setContent( authInfo.getPlanDescription() );
        dialog.setConfirmText( getString( R.string.mbkui_string_exit ) );
        dialog.show();
    }

    @Override
    public void onSyncError(int userDataType , String code, String message)
    {
    }

    @Override
    public void onAliveError(StatusPacket statusPacket)
    {
        // Ignores packets that are not failures. For a failure, confirm exits the app through
        // 6002, as in onAuthError.
        if( ! statusPacket.isFailure() )
            return ;

        WarnDialog dialog = new WarnDialog( BaseActivity.this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                handler.obtainMessage(6002).sendToTarget();
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.setHeadingText( getString( R.string.mbkapp_string_quote_alive_error ) );
        dialog.setContent( statusPacket.describe() );
        dialog.setConfirmText( getString( R.string.mbkui_string_exit ) );
        dialog.show();
    }

    @Override
    public void onMessage(UsersResponse message)
    {

    }

    @Override
    public void onResultMessage(int icode , int iMessageId )
    {
        // Looks up the text for iMessageId. An empty result is logged but still shown in the
        // chosen mode.
        String msg = ImUtils.getErrorMessage( this, iMessageId);

        if( true == TextUtils.isEmpty( msg ) )
          DebugLog.error( "RDLog", "OnMessage" + iMessageId );

        // 0 shows a dialog, 1 a short toast and 2 a long toast; any other code shows nothing.
        switch( icode )
        {
            case 0: // 對話框模式
                showMessageDialog("訊息", msg).show();
                break;
            case 1: // Toast模式 Length_SHORT
                Toast.makeText(this , msg,  Toast.LENGTH_SHORT).show();
                break;
            case 2: // Toast模式 Length_LONG
                Toast.makeText(this , msg, Toast.LENGTH_LONG ).show();
                break;
        }
    }

    @Override
    public void onWarning(String code, String message)
    {

    }

    @Override
    public void onDataUpdate( String key, final String orderNo , String orderIdx)
    {

    }

    @Override
    public void onNotification(MessageData message)
    {

    }

    @Override
    public void onTokenRefresh() {

    }

    @Override
    public void onTokenChanged(String token) {

    }

    @Override
    public void onAlert(AccountInfoResult alert)
    {
        // Alerts and news alerts both go through handlePushPayload with their JSON payload string.
        handlePushPayload( alert.payload );
    }

    @Override
    public void onNewsAlert(AccountInfoResult news)
    {
        handlePushPayload( news.payload );
    }

    @Override
    public void onGroupResult(PushMessage info)
    {

    }

    @Override
    public void onGroupInfoResult(PushMessage info)
    {

    }

    /**
     * Confirm always exits through message 6002. bIsCancel only decides whether a cancel label is
     * set.
     */
    protected final void showExitDialog( final String strExit , boolean bIsCancel )
    {
        WarnDialog dialog = new WarnDialog( BaseActivity.this, new WarnDialog.WarnDialogListener() {
            @Override
            public void onConfirm() {
                handler.obtainMessage(6002).sendToTarget();
            }

            @Override
            public void onCancel() {

            }
        });

        dialog.setHeadingText( getString( R.string.mbroker_app_name ) );
        dialog.setContent( strExit );
        dialog.setConfirmText( getString( R.string.mbkui_string_exit ) );

        if( bIsCancel )
        {
            dialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }

        dialog.show();
    }

    protected final void showConfirmDialog( String strMessage , boolean bIsCancel ,
                                            WarnDialog.WarnDialogListener dialogListener )
    {
        // A null message and a null listener are replaced by empty text and a do-nothing listener,
        // so WarnDialog always receives both.
        if( strMessage == null )
            strMessage = "";

        if( dialogListener == null )
            dialogListener = new WarnDialog.WarnDialogListener() {

                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            };

        WarnDialog dialog = new WarnDialog( BaseActivity.this, dialogListener );

        dialog.setHeadingText( getString( R.string.mbroker_app_name ) );
        dialog.setContent( strMessage );
        dialog.setConfirmText( getString( R.string.mbkui_string_confirm ) );

        if( bIsCancel )
        {
            dialog.setCancelText(getString(R.string.mbkui_string_cancel));
        }

        dialog.show();
    }
    /**
     * 顯示商品註冊資訊
     */
    private void showProductInfoDialog()
    {
        // The size is scaled from base units 243 by 384. The content is the controller's session
        // ID, so controller must be non-null when this runs.
        int width = ScreenAdapter.getInstance(this).scaleX( 243 );
        int height = ScreenAdapter.getInstance(this).scaleY( 384 );

        aboutMeDialog.setSize(width, height);
        aboutMeDialog.setTitle("商品註冊資訊");
        aboutMeDialog.setContent( controller.getSessionId() );
        aboutMeDialog.show();
    }

    protected void showAddStockDialog( byte bServiceID, String strSymbolID , String strSymbolName )
    {
        // Index -1 means no index is set, and both callbacks do nothing.
        showAddStockDialog( bServiceID , strSymbolID , strSymbolName , -1,
                new AddStockDialog.ActionListener() {

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    protected void showAddStockDialog( byte bServiceID, String strSymbolID, String strSymbolName ,
                                     int nMaxIndex , final AddStockDialog.ActionListener actionListener )
    {
        AddStockDialog addStockDialog = new AddStockDialog(this, bServiceID, strSymbolID, strSymbolName, actionListener ) ;

        // A negative index leaves the dialog's own default.
        if( nMaxIndex >= 0 )
            addStockDialog.setIndex( nMaxIndex );

        addStockDialog.show();
    }

    protected void showTelOrderSettingDialog()
    {
        // Each call makes a new dialog and replaces the field. The input settings are phone input, at
        // most 10 characters, and no hint.
        telOrderDialog = new TelOrderSettingDialog( this , new TelOrderSettingDialog.InputConfig()
        {
            @Override
            public int getInputType()
            {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            public int getMaxLength()
            {
                return 10;
            }

            @Override
            public String getHint()
            {
                return null;
            }
        } , new TelOrderSettingDialog.TelOrderListener()
        {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String strUserInput) {

            }
        } );

        // Order mode is switched on before show.
        telOrderDialog.setOrderMode( true ) ;
        telOrderDialog.show();
    }

    public void showMainTutorial( final boolean bOnce , final String strCheckKey , String strTitle)
    {
        // Any earlier main tutorial is dismissed first so that only one is on screen.
        if( mainTutorialPopup != null )
        {
            mainTutorialPopup.dismiss();
            mainTutorialPopup = null;
        }

        // The popup is anchored on R.id.rl_main_root, so the current layout must contain that
        // view. The auto-dismiss delay is 60.
        mainTutorialPopup = new WebPopupDialog( this , R.id.rl_main_root , strTitle );
        mainTutorialPopup.getWindow().setWindowAnimations( R.style.style_tutorial_popup_anim );
        mainTutorialPopup.setAutoDismissDelay( 60 );

        // bOnce selects showOnce with strCheckKey; otherwise showAfterKeyboardHidden is used and
        // strCheckKey is ignored.
        if( bOnce )
        {
            mainTutorialPopup.showOnce(this, strCheckKey);
        }
        else
        {
            mainTutorialPopup.showAfterKeyboardHidden(this);
        }
    }

    /**
     * Works like showMainTutorial but is anchored on resId and kept in tutorialPopup, so each
     * popup replaces only its own kind.
     */
    protected void showTutorial(int resId, final boolean bOnce, final String strCheckKey, String strTitle) {
        if (tutorialPopup != null) {
            tutorialPopup.dismiss();
            tutorialPopup = null;
        }
        tutorialPopup = new WebPopupDialog(this, resId, strTitle);
        tutorialPopup.getWindow().setWindowAnimations(R.style.style_tutorial_popup_anim);

        tutorialPopup.setAutoDismissDelay(60);
        if(bOnce)
        {
            tutorialPopup.showOnce(this, strCheckKey);
        }
        else
        {
            tutorialPopup.showAfterKeyboardHidden(this);
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();

        // Auto-logout cuts resume short. A restart is queued as message 6003, and the wake lock,
        // shake detector and push registration are skipped.
        if( AppSettings.getInstance2( this ).isAutoLoginOut() )
        {
            // 返回登入頁
            Toast.makeText( BaseActivity.this, getString(R.string.mbkapp_string_system_auto_login_out), Toast.LENGTH_LONG).show();
            handler.sendEmptyMessage( 6003 );
            return;
        }

        if( AppSettings.getInstance2( this ).isKeepScreenOn() )
        {
            screenWakeLock.keepScreenOn();
        }

        shakeDetector.start();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // On every resume this hides any soft keyboard, clears this app's notifications and resets
        // SnGcm to 0.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        AppSettings.getInstance2( BaseActivity.this ).setSnGcm( 0 );

        // Pairs with the removal in onPause, so only the resumed screen receives push callbacks.
        PushManager.getInstance(this).setNotifyCallback(this);
        PushManager.getInstance(this).addListener(this);
    }

    @Override
    protected void onPause()
    {
        // The popup is dismissed before super.onPause so that it does not outlive this screen.
        NotifyPopupManager.getInstance( this , toolbar ).dismissPopup() ;

        super.onPause();
        shakeDetector.stop();
        screenWakeLock.allowScreenOff();
        // Runs clearHandlerMessages, which also calls the subclass's onPostCreate.
        clearHandlerMessages();
        PushManager.getInstance(this).setNotifyCallback(null);
        PushManager.getInstance(this).removeListener(this);
    }

    /**
     * Replaces the plain title with an inflated header holding the name, ID, action title and back
     * button. toolbar must be non-null here. The method also sets the fields that setTitleInfo
     * writes.
     */
    public void setupActionBarView( Activity activity )
    {
        setTitleVisibility( View.GONE );

        // change title as symbol name and id
        LayoutInflater inflater = LayoutInflater.from( this ) ;
        View headerView = inflater.inflate( R.layout.mbkui_layout_symbol_name_id_style_actionbar , null ) ;

        toolbar.addView( headerView );

        getSupportActionBar().setDisplayShowTitleEnabled( false ) ;

        nameView = ( TextView ) headerView.findViewById( R.id.tv_name ) ;
        idView = ( TextView ) headerView.findViewById( R.id.tv_id ) ;
        actionTitleView = ( TextView ) headerView.findViewById( R.id.tv_title ) ;
        backButton = ( Button ) headerView.findViewById( R.id.btn_back );

        backButton.setOnClickListener( backClickListener );

        ScreenAdapter screenAdapter = ScreenAdapter.getInstance( activity );

        // Adapt
        RelativeLayout.LayoutParams headLp = ( RelativeLayout.LayoutParams ) idView.getLayoutParams() ;
        headLp.leftMargin = screenAdapter.scaleX( 4 );

        RelativeLayout.LayoutParams leftLp = ( RelativeLayout.LayoutParams ) actionTitleView.getLayoutParams() ;
        leftLp.leftMargin = screenAdapter.scaleX( 9 );

        screenAdapter.adaptTextViewText( 13 , nameView );
        screenAdapter.adaptTextViewText( 13 , idView );
        screenAdapter.adaptTextViewText( 13 , actionTitleView );
    }

    /**
     * GroupIndex 122 colours the name cyan and any other value light gray. strActionTitle must be
     * non-null. An empty title hides the view with INVISIBLE, so it still takes up its space.
     */
    public void setTitleInfo( final String strName , final String strID , final byte GroupIndex , final String strActionTitle )
    {
        /*
        * 休市中顯示亮藍色
        * 其他顯示亮灰色
        * */
        int nColor = SymbolColors.colorLightGray;

        if( 122 == GroupIndex  )
            nColor = SymbolColors.colorCyan;

        nameView.setTextColor( nColor );

        // update name and ID
        nameView.setText( strName );
        idView.setText( strID );

        // update Action name
        if( strActionTitle.length() <= 0  )
        {
            actionTitleView.setText( "" );
            actionTitleView.setVisibility( View.INVISIBLE );
        }
        else
        {
            actionTitleView.setVisibility( View.VISIBLE );
            actionTitleView.setText( strActionTitle );
        }
    }

    /**
     * 設定頂端 Bar 背景與字顏色
     */
    protected void setupWindow()
    {
        // Lets content draw under a transparent status bar and colours the navigation bar and
        // window background. It then installs R.id.toolbar as the support action bar and adds the
        // base toolbar content to it.
        Window window = getWindow();
        // Translucent status must be cleared, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, for
        // setStatusBarColor to take effect.
        window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS ) ;

        // Setup: 控制透明稿
        View decorView = window.getDecorView() ;
        // LAYOUT_FULLSCREEN puts content under the status bar, which is why setupStatusBar adds
        // the status bar height to the toolbar.
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ;

        decorView.setSystemUiVisibility( uiOption ) ;

        window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS ) ;

        // Setup: 狀態列與虛擬導覽列 (Navigation Bar)
        window.setStatusBarColor( Color.TRANSPARENT ) ;
        window.setNavigationBarColor( getResources().getColor( R.color.mbkui_colorPrimaryDark ) ) ;

        // Setup: 視窗背景
        window.setBackgroundDrawableResource( R.color.mbkui_colorPrimaryDark ) ;

        toolbar = ( Toolbar ) findViewById( R.id.toolbar ) ;

        if( toolbar != null )
        {
            int resId = R.layout.mbkapp_layout_toolbar_style_base ;

            toolbarContent = LayoutInflater.from( this ).inflate( resId , null ) ;
            // Depends on setSupportActionBar installing the toolbar as the support action bar, since the
            // getSupportActionBar calls below would otherwise fail.
            setSupportActionBar( toolbar ) ;
            toolbar.addView( toolbarContent ) ;

            getSupportActionBar().setDisplayShowTitleEnabled( false ) ;
            getSupportActionBar().setDisplayHomeAsUpEnabled( true ) ;

            // titleView stays null when there is no toolbar, so the title setters then do nothing.
            titleView = ( TextView ) toolbarContent.findViewById( R.id.toolbar_title ) ;
        }
    }

    /**
     * Returns text field 47 of the controller's quote for this product. It returns an empty string
     * when the service ID is negative, the symbol ID is null or empty, there is no controller, or
     * the quote is missing or not ready.
     */
    protected String getSymbolDisplayText( byte bServiceID , String strSymbolID )
    {
        String strSymbolName = "";

        if( bServiceID >= 0 &&
                strSymbolID != null && strSymbolID.length() != 0 &&
                controller != null )
        {
            SymbolQuote data = controller.getData(bServiceID, strSymbolID);
            if ((data != null) && (data.isReady()))
                strSymbolName = data.getText(47);
        }

        return strSymbolName;
    }


    /**
     * Called by uploadCallback; empty by default so subclasses override only the hook they need.
     */
    protected void onUploadSuccess() {}

    protected void onUploadError(int errorCode, String errorMsg) {}

    protected void startCloudUpload(MLinkCloudUpReqEnumType.UPLOAD type, String symbolCode) {
        // When the settings forbid cloud upload, nothing is sent and neither hook runs.
        if (!AppSettings.getInstance2(this).isCanUploadToMoneyLink()) {
            return;
        }

        if (cloudUtils == null) {
            cloudUtils = new MLinkCloudUtils(this);
        }

        // PORTFOLIO ignores symbolCode, while ALERT and CONFIG pass it on.
        switch (type) {
            case PORTFOLIO:
                cloudUtils.uploadPortfolioContent(uploadCallback, false);
                break;
            case ALERT:
                cloudUtils.uploadNewsAlerts(uploadCallback, symbolCode);
                break;
            case CONFIG:
                cloudUtils.uploadFieldOrders(uploadCallback, symbolCode);
                break;
            default:
                DebugLog.error( "RD" , "Wrong Upload Type: " + type );
                break;
        }
    }

	@Override
    public void onRequestCode(int nRequestCode)
    {

    }

    @Override
    public void onNotifyClick(Bundle bundle, NotifyItem notifyItem)
    {
        // The item is posted to handler as message 6031 instead of being shown directly; the 6031
        // case then records its type and shows the popup.
        Bundle innerBundle = new Bundle();
        innerBundle.putSerializable( "NotifyItem" , notifyItem );

        Message msg = handler.obtainMessage();
        msg.what = 6031;
        msg.setData( innerBundle );
        handler.sendMessage(msg);
    }

    protected WarnDialog.WarnDialogListener createLogoutListener() {

        // Confirm disables the IM service, turns remember-me off and opens LoginActivity with the
        // USER_LOG_OUT extra before finishing. Cancel goes through closeActivity, so either choice
        // leaves this screen.
        WarnDialog.WarnDialogListener logoutListener = new WarnDialog.WarnDialogListener() {

            @Override
            public void onConfirm() {

                // 關閉IM
                STRINGUtilityManager.disableService();
                // 設定用戶資訊不自動登入
                AppSettings.getInstance2( BaseActivity.this ).setRememberMe( false );
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class );

                intent.putExtra("USER_LOG_OUT", "USER_LOG_OUT" );

                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                closeActivity();
            }
        };

        return logoutListener;
    }

    protected void showLogoutDialog( final String strExit )
    {
        WarnDialog dialog = new WarnDialog( BaseActivity.this, createLogoutListener() );

        dialog.setHeadingText( getString( R.string.mbroker_app_name ) );
        dialog.setContent( strExit );
        dialog.setConfirmText( getString( R.string.mbkui_string_confirm ) );
        dialog.setCancelText( getString( R.string.mbkui_string_cancel ) );
        dialog.show();
    }

    @Override
    public void onShake()
    {
        // Shaking opens MainActivity with MShakeWork set to Y. CLEAR_TOP removes any screens above
        // an existing MainActivity.
        Toast.makeText(this, "進入「自選報價」畫面", Toast.LENGTH_SHORT ).show();
        // 晃動手機進入「自選報價」畫面
        Intent intent = new Intent(BaseActivity.this, MainActivity.class );
        intent.putExtra("MShakeWork", "Y");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public NotifyPopup.NotifyTimeoutListener notifyTimeoutListener = new NotifyPopup.NotifyTimeoutListener()
    {
        @Override
        public void onNotifyTimeout( NotifyItem item )
        {
            // Passes pendingNotifyType, the type of the last popup shown through 6031, rather than
            // the timed-out item's own type.
            BaseActivity.this.handleNotifyTimeout( pendingNotifyType );
        }
    };

    /**
     * Maps the tapped popup's type to a target screen. Unmatched types, an invalid alert symbol
     * and symbol-group bulletins without a content route start nothing.
     */
    public NotifyPopupManager.NotifyActionListener notifyActionListener = new NotifyPopupManager.NotifyActionListener()
    {
        @Override
        public void onNotifyAction(NotifyItem notifyItem)
        {
            Intent intent = null;

            switch (notifyItem.m_nNotifyType) {
                // A chat message opens the talk screen with entry point 1 and the item's ID as
                // Target.
                case NotifyItem.NOTIFY_TYPE_IM_MSG_TALK: //single
                {
                    intent = new Intent(BaseActivity.this, ImMessageTalkActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("啟始進入點", 1);

                    String targetData = notifyItem.getID();
                    intent.putExtra("Target", targetData);
                    break;
                }

                case NotifyItem.NOTIFY_TYPE_ALERT_Bulletin: // IM 單向訊息
                {
                    intent = new Intent(BaseActivity.this, AlertBulletStoryActivity.class);

                    // IM 未讀訊息
                    if (!TextUtils.isEmpty(notifyItem.m_strExt))
                        intent.putExtra("KEY_MessageID", notifyItem.m_strExt);

                    // CODE_201 adds the function number. A symbol-group bulletin without a content
                    // route opens no screen; its data goes to PushManager instead, keyed by CI
                    // when present and otherwise by m_strExt.
                    if (notifyItem.getCMD().equals(ImUtils.CODE_201)) {
                        intent.putExtra("KEY_FunctionNo", notifyItem.getFunNo());
                    } else if (notifyItem.getCMD().equals(ImUtils.SYMBOL_GROUP_KEY)) {
                        // 沒有 ContentRoute 表示將 資料清單儲存至本機
                        //有 ContentRoute 表示將有額外動作
                        if (notifyItem.getIsContentRoute() == false) {
                            // 直接略過 不顯示訊息
                            intent = null;

                            if (!TextUtils.isEmpty(notifyItem.getCI())) {
                                PushManager.getInstance( getApplicationContext() )
                                        .sendDataWithKey( getApplicationContext() , notifyItem.getCI() );
                            } else {
                                // itemCode
                                PushManager.getInstance( getApplicationContext() )
                                        .sendData( getApplicationContext() , notifyItem.m_strExt );
                            }

                            // Leaves the switch with intent null, so the final check starts
                            // nothing.
                            break;
                        }
                    }

                    // ContentType
                    if (!TextUtils.isEmpty(notifyItem.getCI())) {
                        // A non-empty CI marks the bulletin as a personal message and is passed as
                        // the chat ID.
                        intent.putExtra("KEY_ContentType", "KEY_PersonalMessage");
                        intent.putExtra("KEY_ChatID", notifyItem.getCI());
                    }

                    break;
                }

                case NotifyItem.NOTIFY_TYPE_FUNCTION_JUMP: //系統消息
                {
                    intent = new Intent( BaseActivity.this, MainActivity.class);
                    // Each known function number picks a BUNDLE_Direct target. F1001 to F1003
                    // share one target and differ only in the selected index 0, 1 or 2 saved in
                    // settings. strFuncNo must be non-null.
                    int BUNDLE_Direct = 0x0000;

                    String strFuncNo = notifyItem.getFunNo();

                    if (strFuncNo.equals(ImUtils.FUNC_F000)) {
                        BUNDLE_Direct = 1030;
                    } else if (strFuncNo.equals(ImUtils.FUNC_F100)) {
                        BUNDLE_Direct = 1025;
                    } else if (strFuncNo.equals(ImUtils.FUNC_F200)) {
                        BUNDLE_Direct = 5892;
                    } else if (strFuncNo.equals(ImUtils.FUNC_F201)) {
                        BUNDLE_Direct = 5890;
                    } else if (strFuncNo.equals(ImUtils.FUNC_F202)) {
                        BUNDLE_Direct = 5891;
                    } else if (strFuncNo.equals(ImUtils.FUNC_F300)) {
                        BUNDLE_Direct = 5123;
                    } else if (strFuncNo.equals(ImUtils.FUNC_F700)) {
                        BUNDLE_Direct = 773;
                    } else if (strFuncNo.equals(ImUtils.FUNC_F800)) {
                        BUNDLE_Direct = 768;
                    } else if (strFuncNo.equals(ImUtils.FUNC_F900)) {
                        BUNDLE_Direct = 8193;
                    }else if(strFuncNo.equals(ImUtils.FUNC_F1001)){
                        BUNDLE_Direct = 1793;
                        AppSettings.getInstance2( getBaseContext() ).setSelectedIndex( 0 );
                    }else if(strFuncNo.equals(ImUtils.FUNC_F1002)){
                        BUNDLE_Direct = 1793;
                        AppSettings.getInstance2( getBaseContext() ).setSelectedIndex( 1 );
                    }else if(strFuncNo.equals(ImUtils.FUNC_F1003)){
                        BUNDLE_Direct = 1793;
                        AppSettings.getInstance2( getBaseContext() ).setSelectedIndex( 2 );
                    }

                    // 未知功能代碼不指定跳轉頁
                    if( BUNDLE_Direct != 0x0000 )
                        intent.putExtra("BUNDLE_Direct", BUNDLE_Direct);
                    // The function number is passed even when it matched no target.
                    intent.putExtra("KEY_FunctionNo", strFuncNo);
                    break;
                }
                case NotifyItem.NOTIFY_TYPE_PRICE_VOLUME_ALERT_TASK: //漲跌幅警戒
                {
                    NotifyItemAlert inc_over = new NotifyItemAlert( notifyItem ) ;
                    intent = new Intent( BaseActivity.this , StockOverviewActivity.class ) ;
                    intent.putExtra("啟始進入點", 7 ) ;

                    // An invalid symbol returns before startActivity, although the intent was
                    // already built.
                    if( ! inc_over.bIsSymbolObjVaild() )
                        return ;

                    intent.putExtra("當前商品ServiceID", inc_over.m_SymbolObj.getServiceId() ) ;
                    intent.putExtra("當前商品SymbolID", inc_over.m_SymbolObj.getSymbolId() ) ;
                    int issue_times = inc_over.m_iAlertCount; // issue_times = 1, first issuse alert
                    intent.putExtra("價量警示次數", issue_times ) ;
                    break;
                }
                case NotifyItem.NOTIFY_TYPE_ALERT_NEWS: // 報刊
                {
                    intent = new Intent( BaseActivity.this, NewAlertNewsStoryActivity.class );
                    // The whole item is passed on. This needs NotifyItem to be Serializable, just
                    // as the bundle in onNotifyClick does.
                    intent.putExtra( "NotifyItem", notifyItem );
                    break;
                }
            }

            if( intent != null )
                BaseActivity.this.startActivity( intent ) ;
        }
    };

    /**
     * Empty hook. notifyTimeoutListener calls it with the saved pending type.
     */
    protected void handleNotifyTimeout( int nNotifyType )
    {

    }
}
