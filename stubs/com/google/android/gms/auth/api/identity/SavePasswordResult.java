// Stand-in for Google Play services' auth.api.identity.SavePasswordResult (play-services-auth is served by no registry reachable here).
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

/** Holds the PendingIntent that continues the identity flow. */
public final class SavePasswordResult {
    private final PendingIntent pendingIntent;

    public SavePasswordResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
