/*
 * Holds only the callback interface that RequestTask uses to hand its result back on the UI
 * thread.
 */
package receiver;

/**
 * Listeners that the HTTP request tasks report their results to.
 */
public class DataReceiver {

    /** Told the type code (success or failure) and the parsed version information (or null). */
    public interface VersionResultListener {
        void onResult(int type, Object obj);
    }
}
