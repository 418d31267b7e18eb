/*
 * Both methods check the logging flag on every call, so switching it takes effect at once. The two
 * tags let web-service traffic be filtered apart from other library logs.
 */
package com.midero.imessageutility.util;

import android.util.Log;

import com.midero.imessageutility.define.ImLibConfig;

/**
 * Log output of the library; written only while the library's logging flag is on.
 */
public class ImLogUtil {

    private static final String TAG = "ImLib";
    private static final String TAG_WS = "ImLibWS";

    public static void log(String message) {
        if (ImLibConfig.getInstance().getEnableLogging()) {
            // String.valueOf turns a null message into the text "null".
            Log.d(TAG, String.valueOf(message));
        }
    }

    /**
     * Web-service traffic.
     */
    public static void logWS(String message) {
        if (ImLibConfig.getInstance().getEnableLogging()) {
            Log.d(TAG_WS, String.valueOf(message));
        }
    }
}
