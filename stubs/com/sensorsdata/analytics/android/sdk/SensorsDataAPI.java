// Stand-in for SensorsData Analytics SDK's SensorsDataAPI (the SDK is served by no registry): it records and sends nothing.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * The analytics entry point. No collector is reachable from here, so every call is accepted and
 * dropped; nothing leaves the device.
 */
public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private SensorsDataAPI() {
    }

    /**
     * The SDK initialises itself from these options; this body ignores them.
     */
    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void registerSuperProperties(JSONObject superProperties) {
    }

    public void enableLog(boolean enable) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void trackInstallation(String eventName, JSONObject properties) {
    }

    public void login(String loginId) {
    }
}
