/*
 * Progress dialog that takes part in the same open-dialog bookkeeping as UnShakableDialog: its own
 * static counter rises in show and falls in dismiss. The app info's unShakeUiShow flag stays true
 * while either counter is above zero. Static show overloads build, configure and show a dialog in
 * one call, filling missing arguments with indeterminate false, cancelable false and no cancel
 * listener. One family shows a custom view in place of the message, and the other shows a text
 * message.
 */
package melreRen.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.info.BaseAppInfo;
import app.log.DebugLog;

public class UnShakableProgressDialog extends ProgressDialog {
    private BaseAppInfo m_theAppInfo;
    private boolean m_bOriUnShakeUiShow = false;
    /**
     * Shared by all instances; UnShakableDialog reads it through iGetDialogCnt when recomputing
     * the flag.
     */
    private static int iDialogCnt = 0;
    public UnShakableProgressDialog(Context context, int theme, BaseAppInfo appInfo) {
        super(context, theme);
        m_theAppInfo = appInfo;
    }

    public UnShakableProgressDialog(Context context, BaseAppInfo appInfo) {
        super(context);
        m_theAppInfo = appInfo;
    }

    public synchronized static int iGetDialogCnt() {
        return iDialogCnt;
    }

    /**
     * Every shorter overload ends in one of the two seven-argument versions.
     */
    public static UnShakableProgressDialog show(Context context, BaseAppInfo appInfo, CharSequence title, View customView)  {
        return show(context, appInfo, title, customView, false);
    }

    public static UnShakableProgressDialog show(Context context, BaseAppInfo appInfo, CharSequence title, View customView, boolean indeterminate)  {
        return show(context, appInfo, title, customView, indeterminate, false, null);
    }

    public static UnShakableProgressDialog show(Context context, BaseAppInfo appInfo, CharSequence title, View customView, boolean indeterminate, boolean cancelable)  {
        return show(context, appInfo, title, customView, indeterminate, cancelable, null);
    }

    public static UnShakableProgressDialog show(Context context, BaseAppInfo appInfo, CharSequence title, View customView, boolean indeterminate, boolean cancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        UnShakableProgressDialog dialog = new UnShakableProgressDialog(context, appInfo);
        dialog.setTitle(title);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // dialog.show() runs the override below, so dialogs made here are counted like any other.
        dialog.show();
        // after show: its first show lays out the progress layout over any view set before
        dialog.setContentView(customView);

        return dialog;
    }

    public static UnShakableProgressDialog show(Context context, BaseAppInfo appInfo, CharSequence title, CharSequence message) {
        return show(context, appInfo, title, message, false);
    }

    public static UnShakableProgressDialog show(Context context, BaseAppInfo appInfo, CharSequence title, CharSequence message, boolean indeterminate)  {
        return show(context, appInfo, title, message, indeterminate, false, null);
    }

    public static UnShakableProgressDialog show(Context context, BaseAppInfo appInfo, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)  {
        return show(context, appInfo, title, message, indeterminate, cancelable, null);
    }

    public static UnShakableProgressDialog show(Context context, BaseAppInfo appInfo, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        UnShakableProgressDialog dialog = new UnShakableProgressDialog(context, appInfo);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        // Returned already visible; the caller must dismiss it to release its count.
        return dialog;
    }

    @Override
    public void dismiss() {
        // The decrement happens before the flag is recomputed, so the dialog being closed no
        // longer counts; repeated calls are clamped at zero.
        if (--iDialogCnt < 0)
            iDialogCnt = 0;

        if (null != m_theAppInfo) {
            // Both counters are checked, so closing the last progress dialog keeps the flag set
            // while an UnShakableDialog is still open.
            if (0 != iDialogCnt || 0 != UnShakableDialog.getDialogCount()) {
                m_bOriUnShakeUiShow = true;
            } else {
                m_bOriUnShakeUiShow = false;
            }
            m_theAppInfo.setUnShakeUiShow(m_bOriUnShakeUiShow);
        } else {
            DebugLog.error("RDLOG", "[UnShakableProgressDialog][dismiss]m_theAppInfo NULL");
        }
        super.dismiss();
    }

    @Override
    public void show() {
        // Counted before super.show, so the flag is already true when the window appears.
        iDialogCnt++;
        if (null != m_theAppInfo) {
            m_theAppInfo.setUnShakeUiShow(true);
        } else {
            DebugLog.error("RDLOG", "[UnShakableProgressDialog][show]m_theAppInfo NULL");
        }
        super.show();
    }
}
