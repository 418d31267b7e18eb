/*
 * Runs an account-deletion call for a screen. deleteAccount reads the stored user auth into a
 * DeleteAccountRequest, shows a progress dialog the user cannot cancel, and starts a
 * DeleteAccountTask against the delete URL. The task reports back through the inner Callback2,
 * which closes the dialog and then forwards success, or an error code and message, to the screen's
 * Listener. The dialog field is shared state: showProgress clears it before opening a new one, so
 * at most one dialog is tracked at a time.
 */
package app.deleteaccount;

import wellaBex.object.MLink.MLinkDeleteAccount.MLinkDeleteAccountReqEnumType;
import wellaBex.object.MLink.MLinkLogin.MLinkLoginReqEnumType;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.AppSettings;
import app.log.DebugLog;
import app.support.ServerUrls;

import com.midero.wellaBex.R;

public class DeleteAccountPresenter {
    private FragmentActivity activity = null;
    private DeleteAccountTask task;
    private Listener listener = null;
    private ProgressDialog progressDialog;
    /**
     * Runs on the main thread once the task ends. The dialog is dismissed before the null check,
     * so it closes even when no listener was given.
     */
    private DeleteAccountTask.Callback2 callback = new DeleteAccountTask.Callback2() {
        public void onSuccess() {
            DeleteAccountPresenter.this.dismissProgress();
            if (DeleteAccountPresenter.this.listener != null) {
                DeleteAccountPresenter.this.listener.onSuccess();
            }

        }

        public void onError(int errorCode, String errorMessage) {
            DeleteAccountPresenter.this.dismissProgress();
            if (DeleteAccountPresenter.this.listener != null) {
                DeleteAccountPresenter.this.listener.onError(errorCode, errorMessage);
            }

        }
    };

    public DeleteAccountPresenter(FragmentActivity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        this.initPresenter();
    }

    /**
     * Can be called repeatedly: any exception from dismiss is logged, and the field is cleared
     * either way, so a later call does nothing.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                DebugLog.logException("RDLog", e);
            }

            this.progressDialog = null;
        }

    }

    private void initPresenter() {
    }

    private void showProgress(String text) {
        this.dismissProgress();

        try {
            this.progressDialog = ProgressDialog.show(this.activity, this.activity.getString(R.string.mbroker_app_name), text, false, false);
        } catch (Exception e) {
            DebugLog.logException("RDLog", e);
        }

    }

    public void deleteAccount(Context context, MLinkLoginReqEnumType.LOGIN loginType) {
        DeleteAccountRequest request = new DeleteAccountRequest();
        request.setParam(MLinkDeleteAccountReqEnumType.TAG_AUTH, AppSettings.getInstance2(context).getUserAuth());
        this.showProgress(context.getString(R.string.mbkapp_string_fragment_delete_progess));
        // Keeps the returned task, so a second call while this one is still pending or running
        // reuses it and starts no new request. If the URL cannot be parsed, the field becomes
        // null. The URL is chosen by passing the negated dev-mode setting to getDeleteUrl.
        this.task = DeleteAccountTask.startTask(this.task, ServerUrls.getDeleteUrl(!AppSettings.getInstance2(this.activity).isDevMode()), this.callback, request);
    }

    public interface Listener {
        void onError(int errorCode, String errorMessage);

        void onSuccess();
    }
}
