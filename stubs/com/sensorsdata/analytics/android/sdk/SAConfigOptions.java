// Stand-in for SensorsData Analytics SDK's SAConfigOptions (the SDK is served by no registry).
package com.sensorsdata.analytics.android.sdk;

/**
 * Start-up options of the analytics SDK. The stand-in keeps what it is given and sends nothing.
 */
public class SAConfigOptions {
    private final String serverUrl;
    private boolean trackAppCrash;
    private int autoTrackEventType;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions enableTrackAppCrash() {
        // Only stored here; the SDK would then collect app crashes.
        this.trackAppCrash = true;
        return this;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        this.autoTrackEventType = eventType;
        return this;
    }
}
