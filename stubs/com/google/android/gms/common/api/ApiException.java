// Stand-in for Google Play services' common.api.ApiException (play-services-base is served by no registry reachable here).
package com.google.android.gms.common.api;

/** A failed Play services call, carrying its {@link Status}. */
public class ApiException extends Exception {
    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
