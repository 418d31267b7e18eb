/*
 * Posts one login event per call as a URL-encoded form, from a new background thread, so the
 * caller never waits. The single instance keeps only the application context. The address is read
 * on the calling thread and the request is made on the new one. The request's result is neither
 * read nor reported.
 */
package bigdata;

import android.content.Context;

import com.midero.wellaBex.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the big-data login event (product, user, broker and version text) to the address in the
 * string resource big_data_login_url, on a background thread; a failed send is dropped.
 */
public class BigDataTracker {
    private static BigDataTracker instance = null;
    private final Context context;

    private BigDataTracker(Context context) {
        // The application context lives as long as the app, so the instance does not hold on to
        // whichever screen first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized BigDataTracker getInstance(Context context) {
        if (instance == null)
            instance = new BigDataTracker(context);
        return instance;
    }

    public void trackLogin(final String firmName, final String userId, final String broker, final String os) {
        final String address = context.getString(R.string.big_data_login_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Only userId is turned from null into an empty string. Any exception while
                    // encoding or sending is caught, and the event is lost.
                    String body = "firm=" + URLEncoder.encode(firmName, "UTF-8")
                            + "&user=" + URLEncoder.encode(userId == null ? "" : userId, "UTF-8")
                            + "&broker=" + URLEncoder.encode(broker, "UTF-8")
                            + "&os=" + URLEncoder.encode(os, "UTF-8");
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Asking for the response code waits for the server's answer; the value itself
                    // is discarded.
                    connection.getResponseCode();
                } catch (Exception ignored) {
                } finally {
                    // Runs after a failure too, whenever a connection was opened.
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }).start();
    }
}
