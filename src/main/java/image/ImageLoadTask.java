/*
 * Downloads and decodes one bitmap off the main thread, then passes it, or null, to the callback
 * from onPostExecute. doInBackground returns null for a missing or empty URL, a failed connection
 * or read, or a URL that is not HTTP, so the callback sees every failure as a null bitmap.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.log.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image (an avatar) from its URL in the background and hands it to the callback. Like
 * every AsyncTask, an instance runs once.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageLoadCallback callback;

    public ImageLoadTask(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used; any further arguments are ignored.
        if (urls == null || urls.length == 0 || urls[0] == null || urls[0].isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that is not an image, and that null reaches
                // the callback the same way as a failure.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | ClassCastException e) {
            DebugLog.logException("RDLog", e);
            return null;
        } finally {
            // Runs on every path, after try-with-resources has closed the stream.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null) {
            callback.onImageLoaded(bitmap);
        }
    }
}
