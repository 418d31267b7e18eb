/*
 * Holds one shared item description (status, name, label, symbol, group, url) and loads its image
 * from a URL in the background. getInstance returns the single instance and replaces the static
 * AppSettings source on every call. setAll stores the fields and then calls fetchImage, which
 * starts a BitmapLoadTask only when that source has a map source and the URL is non-empty. The
 * loaded bitmap lands in a static field that getBitmap returns, and parseImageUrl extracts the
 * image URL from a JSON reply.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.log.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader {
    private static ImageLoader instance;
    public static final Integer STATUS_OFF = 0;
    public static final Integer STATUS_ON = 1;
    public static final Integer STATUS_LOADING = 2;

    private String name = "";
    private String label = "";
    private String symbol = "";
    private String group = "";
    private String url = "";
    private Integer status = 0;

    private static AppSettings mapDataSource;
    /**
     * Static, so it holds the result of whichever load finished last; it stays null until then and
     * becomes null again after a failed load.
     */
    private static Bitmap bitmap;

    public static ImageLoader getInstance(AppSettings source) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        mapDataSource = source;
        return instance;
    }

    private void setStatus(Integer status) {
        this.status = status;
    }

    static class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream returns null for data it cannot decode, which is stored just like
                // the null from an IOException.
                return BitmapFactory.decodeStream(connection.getInputStream());
            } catch (IOException e) {
                DebugLog.logException("RDLog", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so the static field is written there.
            ImageLoader.bitmap = bitmap;
        }
    }

    private void loadImage(String url) {
        BitmapLoadTask task = new BitmapLoadTask();
        task.execute(url);
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }


    public String getSymbol() {
        return this.symbol;
    }

    public Bitmap getBitmap() {
        return ImageLoader.bitmap;
    }

    public boolean isStatusOn() {
        return status.equals(STATUS_ON);
    }

    /**
     * For example {"data":{"url":"a.png"}} gives a.png; invalid JSON, a missing data object or a
     * missing url give an empty string.
     */
    public String parseImageUrl(String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            try {
                JSONObject json = new JSONObject(imageUrl);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    return data.optString("url", "");
                }
            } catch (JSONException e) {
                DebugLog.logException("RDLog", e);
            }
        }
        return "";
    }

    public void fetchImage(String url) {
        // url must be non-null; the status set in setAll does not affect whether a load starts.
        if (mapDataSource.getMapSource() == null || url.isEmpty())
            return;
        this.url = url;
        loadImage(url);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setAll(Integer status, String name, String label, String symbol, String group, String url) {
        setStatus(status);
        setName(name);
        setLabel(label);
        setSymbol(symbol);
        setGroup(group);
        fetchImage(url);
    }
}
