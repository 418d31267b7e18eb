/*
 * Counts open dialogs in one static counter shared by every instance, and keeps the app info's
 * unShakeUiShow flag true while any such dialog or UnShakableProgressDialog is counted as open.
 * show increments the count and sets the flag, and dismiss decrements it, clamps at zero and
 * recomputes the flag from both counters. Touches beyond the window's touch slop reach the
 * onOutsideTouch hook.
 */
package melreRen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.info.BaseAppInfo;
import app.log.DebugLog;

public class UnShakableDialog extends Dialog {
    private BaseAppInfo appInfo;
    private boolean unShakeUiShow = false;
    /**
     * Shared across all instances and read by UnShakableProgressDialog when it recomputes the
     * flag.
     */
    private static int dialogCount = 0;

    public UnShakableDialog(Context context, int theme, BaseAppInfo appInfo) {
        super(context, theme);
        this.appInfo = appInfo;
    }
    public UnShakableDialog(Context context, BaseAppInfo appInfo) {
        super(context);
        this.appInfo = appInfo;
    }

    @Override
    public void show() {
        dialogCount++;
        if (null != appInfo) {
            appInfo.setUnShakeUiShow(true);
        } else {
            DebugLog.error("RDLOG", "[UnShakableDialog][show]m_theAppInfo NULL");
        }
        super.show();
    }

    public synchronized static int getDialogCount() {
        return dialogCount;
    }

    @Override
    public void dismiss() {
        // Clamping keeps repeated dismiss calls from driving the count negative.
        if (--dialogCount < 0)
            dialogCount = 0;
        if (null != appInfo) {
            if (0 != dialogCount || 0 != UnShakableProgressDialog.iGetDialogCnt()) {
                unShakeUiShow = true;
            } else {
                unShakeUiShow = false;
            }
            appInfo.setUnShakeUiShow(unShakeUiShow);
        } else {
            DebugLog.error("RDLOG", "[UnShakableDialog][dismiss]m_theAppInfo NULL");
        }
        super.dismiss();
    }
    private boolean isTouchOutside(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // Event coordinates are relative to the window, so a point that is more than the slop
        // outside 0..width or 0..height counts as outside. For example, with slop 16 and width
        // 300, x = 317 is outside and x = 310 is not.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Empty hook for subclasses; it runs before the superclass handles the same event.
     */
    protected void onOutsideTouch() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isTouchOutside(getContext(), event)) {

            onOutsideTouch();
        }
        return super.onTouchEvent(event);
    }
}
