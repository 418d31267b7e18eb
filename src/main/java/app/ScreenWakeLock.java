/*
 * Turns the keep-screen-on window flag on or off for the Activity passed in; the context must be
 * an Activity, because both methods cast it to one to reach its window.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class ScreenWakeLock {
    private Context context;

    public ScreenWakeLock(Context context) {
        this.context = context;
    }

    public void allowScreenOff() {
        final android.view.Window window = ((Activity) this.context).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void keepScreenOn() {
        final android.view.Window window = ((Activity) this.context).getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
