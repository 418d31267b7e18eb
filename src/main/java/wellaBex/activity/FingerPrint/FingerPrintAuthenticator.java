/*
 * Drives one fingerprint scan and shows each framework callback in a status text and icon that the
 * caller supplies. startListening starts a scan under a fresh cancellation signal and
 * stopListening cancels it; between the two, the fingerprint manager calls back into this object.
 * A failed match or a help hint only changes the display, so the scan keeps running. An error or a
 * success updates the display and then, after a short pause on the icon view's message queue,
 * hands the outcome to the AuthListener.
 */
package wellaBex.activity.FingerPrint;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.midero.wellaBex.R;

public class FingerPrintAuthenticator extends FingerprintManagerCompat.AuthenticationCallback {

    private FingerprintManagerCompat fingerprintManager = null;
    private FingerprintManagerCompat.CryptoObject cryptoObject = null;
    private CancellationSignal cancellationSignal = null;

    private AuthListener callback = null;
    private Context context = null;
    private TextView statusView = null;
    private ImageView iconView = null;

    public FingerPrintAuthenticator(FingerprintManagerCompat fingerprintManager, FingerprintManagerCompat.CryptoObject cryptoObject, AuthListener callback,
                                    Context context, TextView statusView, ImageView iconView) {
        this.fingerprintManager = fingerprintManager;
        this.cryptoObject = cryptoObject;
        this.callback = callback;
        this.context = context;
        this.statusView = statusView;
        this.iconView = iconView;
    }

    /**
     * Shared by the error, failure and help callbacks: shows the message in the error colour with
     * the error icon.
     */
    private void showError(CharSequence error) {
        statusView.setText(error);
        statusView.setTextColor(ContextCompat.getColor(context, R.color.mbkui_color_dialog_fingerprint_scan_error));
        iconView.setImageResource(R.drawable.mbkui_icon_dialog_fingerprint_scan_error);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        showError(errString);
        // The 1600 ms delay keeps the error message on screen before the listener reacts; the
        // runnable runs on the icon view's thread.
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        }, 1600);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // A print that did not match is not final: the scan goes on and only the status changes.
        showError(context.getString(R.string.mbkapp_string_dialog_fingerprint_scan_recognize_fail));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        statusView.setText(context.getString(R.string.mbkapp_string_dialog_fingerprint_scan_recognize));
        statusView.setTextColor(ContextCompat.getColor(context, R.color.mbkui_color_dialog_fingerprint_scan_success));
        iconView.setImageResource(R.drawable.mbkui_icon_dialog_fingerprint_scan_sucess);

        // Success stays on screen for 1300 ms before the listener gets the result's crypto object.
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAuthSucceeded(result.getCryptoObject());
            }
        }, 1300);
    }

    public void startListening() {
        // A new signal is made on each call, so a cancelled signal is never reused; flags 0 and a
        // null handler go straight to the manager.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
    }

    public void stopListening() {
        // The null check means a repeated call, or a call before startListening, does nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public interface AuthListener {

        void onAuthSucceeded(FingerprintManagerCompat.CryptoObject cryptoObject);

        void onError();
    }


}
