// Stand-in for Google Mobile Ads' AdapterStatus (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads.initialization;

/** The state of one ad adapter. */
public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();

    String getDescription();
}
