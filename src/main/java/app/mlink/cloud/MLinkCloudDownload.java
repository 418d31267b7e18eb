/*
 * Runs an HTTPS POST in the background, sending the request parameters form-encoded and the auth
 * parameter as a header. A 200 body is parsed into DownloadData and reported on the main thread
 * through DownloadListener. doInBackground returns null on any exception. onPostExecute turns a
 * null result into onError(6100) with the HTTP message, a non-"0" response code into onError, and
 * "0" into onSuccess.
 */
package app.mlink.cloud;

import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnReqEnumType;
import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnResEnumType;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import app.log.DebugLog;

public class MLinkCloudDownload extends AsyncTask<URI, Void, DownloadData> {
    /**
     * Used for both the connect and the read timeout.
     */
    private final int timeoutMs = 15 * 1000;
    private MLinkCloudUploadRequest request = null;
    private String responseMessage = "";
    private DownloadListener listener = null;
    public interface DownloadListener {
        void onError(int code, String message);
        void onSuccess(DownloadData data);
    }

    public MLinkCloudDownload(DownloadListener listener, MLinkCloudUploadRequest request) {
       this.request = request;
       this.listener = listener;
    }

    /**
     * Returns the given task unchanged while it is pending or running, ignoring the new listener
     * and request. A new task starts only when none exists or the old one is cancelled or
     * finished. A malformed URL logs and returns null.
     */
    public static MLinkCloudDownload start(MLinkCloudDownload task, String url, DownloadListener listener, MLinkCloudUploadRequest request) {
        try {
            MLinkCloudDownload loader = task;
            if (task == null) {
                loader = new MLinkCloudDownload(listener, request);
                loader.execute(new URI(url));
            } else if (task.isCancelled() || task.getStatus().equals(Status.FINISHED)) {
                loader = new MLinkCloudDownload(listener, request);
                loader.execute(new URI(url));
            }

            task = loader;
        } catch (URISyntaxException err) {
            task = null;
            DebugLog.logException("RDLog", err);
        }

        return task;
    }

    /**
     * Walks every request enum constant in declaration order. Each one except TAG_AUTH becomes
     * key=value, both URL-encoded, and a missing value becomes empty; for example, "a b" is sent
     * as "a+b".
     */
    private String encodeForm(HashMap<MLinkCloudDnReqEnumType, String> params) throws UnsupportedEncodingException {
       StringBuilder sb = new StringBuilder();
       boolean first = true;
        for(MLinkCloudDnReqEnumType type : MLinkCloudDnReqEnumType.values()) {
            if(first) {
               first = false;
            } else {
                sb.append("&");
            }

            if(type == MLinkCloudDnReqEnumType.TAG_AUTH) {
               continue; // header參數
            }

            String val = params.get(type);
            sb.append(URLEncoder.encode(type.toString(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(val == null ? "" : val, "UTF-8"));
        }

        return sb.toString();
    }

    @Override
    protected DownloadData doInBackground(URI... params) {
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(params[0].toString()).openConnection();
            // getParam yields "" when no auth value was set.
            conn.setRequestProperty(MLinkCloudDnReqEnumType.TAG_AUTH.toString(), request.getParam(MLinkCloudDnReqEnumType.TAG_AUTH));

            conn.setRequestMethod("POST");
            conn.setReadTimeout(timeoutMs);
            conn.setConnectTimeout(timeoutMs);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            //Send request
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeForm(request.getParams()));
            writer.flush();
            writer.close();
            os.close();

            int response = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();

            String data = "";
            // On a non-200 code data stays "", and parsing "" throws JSONException. It is caught
            // below, so the listener gets onError(6100) with the HTTP message.
            if (response == HttpsURLConnection.HTTP_OK) {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                while((line = bReader.readLine()) != null) {
                    // Lines are joined with no separator, decoded with the platform default
                    // charset.
                    data += line;
                }
            }

            Log.e("20231030", "自選: " + data);

            return new CloudDnResponseParser(data).getResult();
        } catch (Exception err) {
            DebugLog.error("RD", "不明錯誤");
            DebugLog.logException("RDLog", err);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(DownloadData result) {
        super.onPostExecute(result);

        if(isCancelled()) {
            return;
        }

        if(listener == null) {
            return;
        }

        // Null means the request or parsing failed in the background.
        if(result == null) {
            listener.onError(6100, responseMessage);
            return;
        }

        // "0" means success. Any other code goes to onError as an integer (6100 if it is not
        // numeric), with the server's message.
        if(!result.getValue(MLinkCloudDnResEnumType.RESPONSE_CODE).equals("0")) {
            int code;
            try {
                code = Integer.valueOf(result.getValue(MLinkCloudDnResEnumType.RESPONSE_CODE));
            } catch (NumberFormatException err) {
                code = 6100;
            }
            listener.onError(code, result.getValue(MLinkCloudDnResEnumType.RESPONSE_MSG));
            return;
        }

        listener.onSuccess(result);
    }
}
