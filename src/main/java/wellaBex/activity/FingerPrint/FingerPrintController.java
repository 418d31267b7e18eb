/*
 * Entry point for a fingerprint check. It checks for enrolled prints and, if there are any, shows
 * a FingerPrintScanDialog. It then folds the dialog's three outcomes into one boolean for the
 * ResultListener: success reports true, while failure, cancel and the no-enrolled case report
 * false.
 */
package wellaBex.activity.FingerPrint;

import android.content.Context;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat.CryptoObject;
import androidx.fragment.app.FragmentManager;

import com.midero.wellaBex.R;

public class FingerPrintController {

    private Context context = null;
    private FragmentManager fragmentManager = null;
    private FingerprintManagerCompat fingerprintManager = null;
    private CryptoObject cryptoObject = null;

    private ResultListener resultListener = null;
    /**
     * Maps each dialog outcome to a boolean; with a null resultListener the result is dropped.
     */
    private FingerPrintScanDialog.ScanListener dialogListener = new FingerPrintScanDialog.ScanListener() {
        @Override
        public void onFailure() {
            if(resultListener != null){
                resultListener.onResult(false);
            }
        }

        @Override
        public void onSuccess() {
            if(resultListener != null){
                resultListener.onResult(true);
            }
        }

        @Override
        public void onCancel() {
            if(resultListener != null){
                resultListener.onResult(false);
            }
        }
    };



    public FingerPrintController(Context context, FragmentManager fragmentManager, ResultListener listener){
        this.context = context;
        this.fragmentManager = fragmentManager;
        // Fingerprint manager taken from the given context and used for both the hardware check
        // and the enrolment check.
        this.fingerprintManager = FingerprintManagerCompat.from(context);
        this.resultListener = listener;
    }

    public boolean isHardwareDetected(){
        return fingerprintManager.isHardwareDetected();
    }

    public void authenticate(){
        // With no enrolled prints the dialog is never shown: the user gets a short toast and the
        // listener gets false at once.
        if(!fingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(context, context.getString(R.string.mbkapp_string_fingerprint_task_has_noEnrolledFingerprints), Toast.LENGTH_SHORT).show();

            if(resultListener != null){
                resultListener.onResult(false);
            }
        } else {
            FingerPrintScanDialog dialog = new FingerPrintScanDialog();
            dialog.setListener(dialogListener);
            dialog.setCryptoObject(cryptoObject);
            // The dialog's own toString serves as its fragment tag.
            dialog.show(fragmentManager, dialog.toString());
        }
    }

    public interface ResultListener {

        void onResult(boolean result);
    }
}
