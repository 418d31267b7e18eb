/*
 * Decides whether the running app is an instant app and caches the answer in static fields, keyed
 * on the application Context it was computed for.
 */
package app.permission;

import android.content.Context;

import compat.BuildVersion;

public class InstantAppChecker {
    private static Boolean cachedInstantAppResult;
    private static Context appContext;

    /**
     * Synchronized, so the static cache fields are read and written together. The cache is reused
     * only when the same application Context object is passed again. On Android O and later the
     * answer comes from PackageManager. On older versions the app counts as an instant app if the
     * runtime class can be loaded.
     */
    public synchronized static boolean isInstantApp2(Context context) {
        Context currentApplicationContext = context.getApplicationContext();
        if (appContext != null
                && cachedInstantAppResult != null
                && appContext == currentApplicationContext) {
            return cachedInstantAppResult;
        }

        // Cache the result of the checks.
        cachedInstantAppResult = null;
        if (BuildVersion.isAtLeastO()) {
            cachedInstantAppResult = currentApplicationContext.getPackageManager().isInstantApp();
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantAppResult = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                // Unable to load, assume it's not an Instant App
                cachedInstantAppResult = Boolean.FALSE;
            }
        }

        // The context is recorded only after the result is set, so the next call with this same
        // application context returns the cached Boolean.
        appContext = currentApplicationContext;
        return cachedInstantAppResult;
    }
}
