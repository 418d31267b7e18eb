// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads is served by no registry reachable here).
package com.google.android.gms.ads.initialization;

import java.util.Map;

/** The state of each ad adapter after initialisation. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
