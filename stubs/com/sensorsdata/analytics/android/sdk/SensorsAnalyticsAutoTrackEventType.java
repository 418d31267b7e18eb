// Stand-in for SensorsData Analytics SDK's SensorsAnalyticsAutoTrackEventType (the SDK is served by no registry).
package com.sensorsdata.analytics.android.sdk;

/**
 * Bit flags for the events the SDK records by itself; they are OR-ed together.
 */
public final class SensorsAnalyticsAutoTrackEventType {
    public static final int APP_START = 1;
    public static final int APP_END = 1 << 1;

    private SensorsAnalyticsAutoTrackEventType() {
    }
}
