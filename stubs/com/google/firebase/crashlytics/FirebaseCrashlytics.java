// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (the Firebase SDK is served by no registry reachable here): reports are kept on the device, none is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash and non-fatal reporting. No report can be sent from here; logged messages and recorded
 * exceptions go to the Android log under the tag "FirebaseCrashlytics" instead.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled && throwable != null) {
            Log.w(TAG, "non-fatal exception", throwable);
        }
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    /**
     * Applies at once, for this process only; Crashlytics persists the setting and applies it from
     * the next launch.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }
}
