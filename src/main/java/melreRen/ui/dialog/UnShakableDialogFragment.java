/*
 * Base for dialog fragments that join the shared unShakeUiShow bookkeeping: showDialog counts the
 * fragment as open and sets the flag. dismiss decrements a static counter and recomputes the flag
 * from it and from UnShakableProgressDialog's count. The counter is separate from
 * UnShakableDialog's.
 */
package melreRen.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import app.AppSettings;
import app.info.BaseAppInfo;
import app.log.DebugLog;
import melreRen.base.MBkUIDialogFragment;

public abstract class UnShakableDialogFragment extends MBkUIDialogFragment {
    private static int openDialogCount = 0;
    private BaseAppInfo appInfo = AppSettings.getInstance();
    private boolean isUnShakeUiShow = false;


    @Override
    public void dismiss() {
        if (--openDialogCount < 0)
            openDialogCount = 0;
        // Only showDialog increments, so a fragment shown through show() still decrements here,
        // and the clamp keeps the count at zero or above.
        if (null != appInfo) {
            if (0 != openDialogCount || 0 != UnShakableProgressDialog.iGetDialogCnt()) {
                isUnShakeUiShow = true;
            } else {
                isUnShakeUiShow = false;
            }
            appInfo.setUnShakeUiShow(isUnShakeUiShow);
        } else {
            DebugLog.debug("RDLog", "The AppInfo is null");
        }
        super.dismiss();
    }

    public void showDialog(FragmentManager fragmentManager) {
        openDialogCount++;
        if (null != appInfo) {
            appInfo.setUnShakeUiShow(true);
        } else {
            DebugLog.debug("RDLog","The AppInfo is null");
        }
        // The fragment's toString serves as the transaction tag.
        show(fragmentManager, this.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the view is created, since a window feature cannot be requested after
        // content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
