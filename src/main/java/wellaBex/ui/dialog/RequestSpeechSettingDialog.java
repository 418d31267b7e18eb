/*
 * Shows a non-cancelable alert built from the speech-setting strings. The positive button calls
 * the SpeechSettingListener and the negative button dismisses the alert. show and dismiss keep a
 * count of open instances of this class and raise or clear the AppSettings unshake flag. The flag
 * is cleared only when this count and UnShakableProgressDialog's count are both zero.
 */
package wellaBex.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.AppSettings;
import app.log.DebugLog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import melreRen.ui.dialog.UnShakableProgressDialog;

/**
 * AlertDialog that disables shake while shown
 */
public class RequestSpeechSettingDialog extends AlertDialog
{
    /**
     * Static, so it counts open instances of this class only and is separate from the counters in
     * the other dialog classes.
     */
    private static int iDialogCnt = 0;
    private SpeechSettingListener m_onListener = null;
    private AppSettings m_theAppInfo = null;
    private boolean m_bOriUnShakeUiShow = false;
    private Context m_context = null;

    /**
     * 建構子，傳入 Context
     * @param context: Context of Activity
     */
    public RequestSpeechSettingDialog(Context context, SpeechSettingListener speechlistener)
    {
        super(context);

        m_context = context;
        // May be null. The positive button then does nothing except record the tap.
        m_onListener = speechlistener;

        m_theAppInfo = AppSettings.getInstance2(context);

        this.setCancelable(false);
        this.setTitle(context.getString(R.string.mbkapp_string_dialog_speech_setting_request_title));
        this.setMessage(context.getString(R.string.mbkapp_string_dialog_speech_setting_request_message));

        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.mbkapp_string_dialog_speech_setting_request_button_positive), m_onClickListener);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.mbkapp_string_dialog_speech_setting_request_button_negative), m_onClickListener);
    }

    /**
     * 對話框消失時，若無其他對話框，讓手機可以搖一搖
     */
    @Override
    public void dismiss()
    {
        // The count is clamped at zero, so a dismiss with no matching show, such as a second
        // dismiss, cannot make it negative.
        iDialogCnt--;

        if (0 > iDialogCnt)
            iDialogCnt = 0;

        if (null != m_theAppInfo)
        {
            // The flag stays true while any instance of this class or any progress dialog counted
            // by UnShakableProgressDialog is still open. For example, a count of 1 after this
            // decrement keeps it true.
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
        // Raises the flag on every show, whatever the other counts are.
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
                // Calls the listener and does not dismiss the dialog here.
                case DialogInterface.BUTTON_POSITIVE:
                {
                    if (null != m_onListener)
                        m_onListener.onConfirm();

                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                {
                    dismiss();

                    break;
                }
            }
            // Every button press is tracked, whichever branch ran.
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };

    public interface SpeechSettingListener
    {
        void onConfirm();
    }
}
