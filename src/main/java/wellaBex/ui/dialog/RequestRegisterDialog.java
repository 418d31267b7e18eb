/*
 * Shows a non-cancelable alert built from the register-request strings. Its positive button stops
 * the STRINGUtilityManager service, turns off remember-me and starts LoginActivity with a log-out
 * extra. Its negative button dismisses the alert or finishes the host activity. show and dismiss
 * keep a count of open instances of this class and write the AppSettings unshake flag. The flag is
 * cleared on dismiss only when this count and UnShakableProgressDialog's count are both zero. The
 * context is cast to Activity in the click handler, so it must be one.
 */
package wellaBex.ui.dialog;

import wellaBex.activity.Login.LoginActivity;
import wellaBex.activity.Main.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.AppSettings;
import app.log.DebugLog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;
import com.midero.imessageutility.ws.manager.STRINGUtilityManager;

import melreRen.ui.dialog.UnShakableProgressDialog;

/**
 * AlertDialog that disables shake while shown
 */
public class RequestRegisterDialog extends AlertDialog 
{
    /**
     * Static, so it counts open instances of this class only, across all of them.
     */
    private static int iDialogCnt = 0;
    private AppSettings m_theAppInfo = null;
    private boolean m_bOriUnShakeUiShow = false;
    private Context m_context = null;
    private boolean m_bFinishActivity = false;

    /**
     * 建構子，傳入 Context 
     * @param context: Context of Activity 
     */
    public RequestRegisterDialog(Context context) 
    {
        super(context);
        this.vInitial(context);
    }

    /**
     * The finish flag is read only by the negative button and has no effect when the context is a
     * MainActivity.
     */
    public RequestRegisterDialog(Context context, boolean bFinishActivity)
    {
        super(context);
        this.vInitial(context);
        m_bFinishActivity = bFinishActivity;
    }

    private void vInitial(Context context)
    {
        m_context = context;
        m_theAppInfo = AppSettings.getInstance2(m_context);

        this.setCancelable(false);
        this.setTitle(m_context.getString(R.string.mbkapp_string_dialog_register_request_title));
        this.setMessage(m_context.getString(R.string.mbkapp_string_dialog_register_request_message));		

        // Both buttons share one listener, which tells them apart by the which argument.
        this.setButton(DialogInterface.BUTTON_POSITIVE, m_context.getString(R.string.mbkapp_string_dialog_register_request_button_positive), m_onClickListener);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, m_context.getString(R.string.mbkapp_string_dialog_register_request_button_negative), m_onClickListener);
    }

    /**
     * 對話框消失時，若無其他對話框，讓手機可以搖一搖
     */
    @Override
    public void dismiss()
    {
        // The count is clamped so a dismiss without a matching show cannot go negative. For
        // example, 0 becomes -1 and is then reset to 0.
        iDialogCnt--;

        if (0 > iDialogCnt)
            iDialogCnt = 0;

        if (null != m_theAppInfo)
        {
            // For example, with two of these dialogs open the count is 2, so the first dismiss
            // leaves it at 1 and keeps the flag true.
            if ((0 == iDialogCnt) && (0 == UnShakableProgressDialog.iGetDialogCnt()))
                m_bOriUnShakeUiShow = false;
            else	
                m_bOriUnShakeUiShow = true;

            m_theAppInfo.setUnShakeUiShow(m_bOriUnShakeUiShow);
        }
        else
            DebugLog.error("RDLOG", "[UnShakableDialog][dismiss]m_theAppInfo NULL");

        super.dismiss();
    }

    /**
     * 對話框出現時，讓手機無法搖一搖
     */
    @Override
    public void show()
    {
        // Raises the flag on every show, whatever the other dialogs' counts are.
        iDialogCnt++;

        if (null != m_theAppInfo)
            m_theAppInfo.setUnShakeUiShow(true);
        else
            DebugLog.error("RDLOG", "[UnShakableDialog][show]m_theAppInfo NULL");

        super.show();
    }

    private android.content.DialogInterface.OnClickListener m_onClickListener = new android.content.DialogInterface.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) 
        {
            switch (which)
            {
                case DialogInterface.BUTTON_NEGATIVE:
                {
                    // Inside MainActivity the negative button always only dismisses. Elsewhere
                    // m_bFinishActivity chooses between finishing the activity and dismissing.
                    if (((Activity)m_context) instanceof MainActivity)
                        dismiss();
                    else if (true == m_bFinishActivity)
                        ((Activity)m_context).finish();
                    else
                        dismiss();

                    break;
                }
                case DialogInterface.BUTTON_POSITIVE:
                {
                    // Stops the service and clears remember-me before LoginActivity starts. This
                    // branch does not dismiss the dialog.
                    STRINGUtilityManager.disableService();

                    Intent intent = new Intent(m_context, LoginActivity.class);
                    AppSettings.getInstance2(m_context).setRememberMe(false);
                    intent.putExtra("USER_LOG_OUT", "USER_LOG_OUT");

                    ((Activity) m_context).startActivity(intent);

                    break;
                }
            }
            // Every button press is tracked, whichever branch ran.
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };
}
