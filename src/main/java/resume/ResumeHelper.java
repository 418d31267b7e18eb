/*
 * Defers a callback to the main thread: start posts a runnable on a handler bound to the main
 * looper, and that runnable calls onFinished.
 */
package resume;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs the step that follows the quote-server login: the login screen resumes its own flow
 * (fingerprint guide, then completion) once start() has handed back on the main thread.
 */
public class ResumeHelper {

    private final Activity activity;
    private final ResumeCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResumeHelper(Activity activity, ResumeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start() {
        // Posting, rather than calling directly, runs onFinished after the current main-thread
        // message ends, even when start itself is called on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished();
            }
        });
    }

    public interface ResumeCallback {
        void onFinished();
    }
}
