/*
 * Runs a one-time readiness check and reports the outcome as empty messages to a caller-supplied
 * Handler. init stores the context and handler, then starts a background thread that may briefly
 * toggle Wi-Fi before calling notifyReady. notifyReady checks external storage and then the active
 * network. Each failing check sends its own message code, and success sends 6021.
 */
package app.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;

import app.log.DebugLog;

public class NetworkChecker {

    private Context context;
    /**
     * Static, so a later init on any instance replaces the handler that every instance sends to.
     */
    private static Handler handler;

    private boolean isReady() {
        if (!checkStorageMounted()) return false;
        if (!checkNetworkAvailable()) return false;
        return true;
    }

    private void ensureWifiEnabled() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread because the wait below can sleep in 100 ms steps for
                // about five seconds.
                WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                // With no MAC address reported, switch Wi-Fi on briefly (up to 5 s) and off again
                if (wm.getConnectionInfo().getMacAddress() == null) {
                    long start = System.currentTimeMillis();
                    wm.setWifiEnabled(true);
                    while (wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            DebugLog.logException("RDLog:", e);
                        }
                        if (System.currentTimeMillis() - start > 5000) break; // <-- timeout
                    }
                    wm.setWifiEnabled(false);
                }
                // Reached whether or not Wi-Fi was toggled and whether or not the wait timed out.
                notifyReady();
            }
        }).start();
    }

    private boolean checkNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) return true;
        handler.sendEmptyMessage(6023);
        return false;
    }

    public static boolean isNetworkAvailable(Context context){
        // Needs no init, and any exception from the system service is swallowed and reported as no
        // network.
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null)
                return false;
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable())
                return true;
        }catch(Exception e){
        }
        return false;
    }

    private boolean checkStorageMounted() {
        if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) return true;
        handler.sendEmptyMessage(6022);
        return false;
    }
    private void notifyReady() {
        // Storage is checked before the network, so when both fail only the storage code 6022 is
        // sent.
        if (!isReady())  return;
        handler.sendEmptyMessage(6021);
    }

    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        ensureWifiEnabled();
    }
}
