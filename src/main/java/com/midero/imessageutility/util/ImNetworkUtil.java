/*
 * Walks from the context to the connectivity service to the active network, answering false at the
 * first piece that is missing.
 */
package com.midero.imessageutility.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before a request is sent.
 */
public class ImNetworkUtil {

    /**
     * True when the device has a connected network; false without a context.
     */
    public static boolean bIsNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no active network. A network that exists but
        // is not yet connected also counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
