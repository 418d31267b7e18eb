/*
 * Shows the consent dialog and records the user's agreement. startSignature checks the stored
 * state after a login, the public show methods choose the message text, and the private show
 * builds a dialog that closes only through its two buttons. Cancelling changes nothing stored. The
 * SignatureListener overload maps confirm and cancel onto that listener's done and cancelled
 * events.
 */
package app.signature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.midero.wellaBex.R;

import app.AppSettings;
import signature.SignatureCallback;
import signature.SignatureListener;

/**
 * The signature (consent) state for US-stock data. The screens decide from AppSettings whether to
 * ask; the dialog asks, and only the user's agreement stores the signed state. Nothing is signed by
 * default.
 */
public class SignatureManager {

    /**
     * Used both as the context for the settings lookup and as the host of the dialog.
     */
    private final Activity activity;

    public SignatureManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Run after a login: an account that has not signed yet is asked at once.
     */
    public void startSignature(String account) {
        AppSettings settings = AppSettings.getInstance2(activity);
        // A null account skips the dialog. The login prompt always uses the short message, never
        // the full one, and its callback ignores a cancel.
        if (account != null && !settings.isSignatureStatus()) {
            showSignDialog(activity, false, settings.isGuest(), new SignatureCallback() {
                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * @param isFullSignature the statement changed since the last signature (shown in full)
     * @param isGuest         guest/trial users and renewals are told so in the message
     */
    public static void showSignDialog(Context context, boolean isFullSignature, boolean isGuest, SignatureCallback callback) {
        // isFullSignature only picks the longer message; the guest note is added later in show.
        show(context, isFullSignature ? R.string.signature_dialog_message_full : R.string.signature_dialog_message,
                isGuest, callback);
    }

    public static void showSignatureDialog(Activity activity, boolean isFullSignature, boolean isGuest, SignatureCallback callback) {
        showSignDialog(activity, isFullSignature, isGuest, callback);
    }

    public static void showRenewSignDialog(Activity activity, SignatureCallback callback) {
        // Renewal has its own message and never adds the guest note.
        show(activity, R.string.signature_dialog_message_renew, false, callback);
    }

    public static void showSignDialog(Context context, boolean isFullSignature, boolean isGuest, final SignatureListener listener) {
        showSignDialog(context, isFullSignature, isGuest, new SignatureCallback() {
            @Override
            public void onConfirm() {
                listener.onSignatureDone();
            }

            @Override
            public void onCancel() {
                listener.onSignatureCancelled();
            }
        });
    }

    private static void show(final Context context, int messageId, boolean isGuest, final SignatureCallback callback) {
        String message = context.getString(messageId);
        // The guest note goes on its own line after the chosen message.
        if (isGuest) {
            message += "\n" + context.getString(R.string.signature_dialog_guest_note);
        }
        // Not cancelable, so neither the back key nor a touch outside can dismiss it; the user
        // must press agree or cancel.
        new AlertDialog.Builder(context)
                .setTitle(R.string.signature_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.signature_dialog_agree, (dialog, which) -> {
                    // Written before the callback runs, so a callback that reads AppSettings
                    // already sees the account as signed.
                    AppSettings.getInstance2(context).setSignatureStatus(true, context);
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(R.string.signature_dialog_cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
