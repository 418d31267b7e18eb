/*
 * Sends a cloud upload as a form-encoded HTTPS POST on a background thread and reports the parsed
 * reply to a callback on the main thread. doInBackground sends the auth value as a header and the
 * other request fields as the body, then parses a 200 reply. onPostExecute maps a null result or a
 * nonzero ret_code to onError and the rest to onSuccess. responseMessage carries the HTTP status
 * text from the worker thread to that error path.
 */
package wellaBex.object.MLink.MLinkCloudUpload;

import android.os.AsyncTask;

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
import app.mlink.cloud.ApiResponse;
import app.mlink.cloud.ResponseParser;
public class CloudUploadTask extends AsyncTask<URI, Void, ApiResponse> {
    /**
     * Written in doInBackground and read in onPostExecute; it stays empty if an exception is
     * thrown before the status is read.
     */
    private String responseMessage = "";
    private final int timeoutMillis = 15000;
    private CloudUploadRequest request;
    private UploadCallback callback;

    public CloudUploadTask(UploadCallback callback, CloudUploadRequest request) {
        this.request = request;
        this.callback = callback;
    }

    public interface UploadCallback {
        void onSuccess(ApiResponse data);

        void onError(int code, String message);
    }

    /**
     * Keeps a task that is still pending or running, and replaces a cancelled or finished one,
     * since an AsyncTask can execute only once. A malformed address returns null and nothing runs.
     */
    public static CloudUploadTask start(CloudUploadTask task, String address, UploadCallback callback, CloudUploadRequest request) {
        try {
            if (task == null) {
                task = new CloudUploadTask(callback, request);
                task.execute(new URI(address));
            } else {
                if (task.isCancelled() || task.getStatus().equals(Status.FINISHED)) {
                    task = new CloudUploadTask(callback, request);
                    task.execute(new URI(address));
                }
            }
        } catch (URISyntaxException e) {
            DebugLog.logException("RDLog", e);
            task = null;
        }
        return task;
    }

    /**
     * Walks every tag in declaration order and URL-encodes both key and value, so a field absent
     * from the map is still sent as key= with an empty value.
     */
    private String encodeParams(HashMap<MLinkCloudUpReqEnumType, String> params) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        boolean isFirst = true;
        for (MLinkCloudUpReqEnumType key : MLinkCloudUpReqEnumType.values()) {
            if (isFirst) {
                isFirst = false;
            } else {
                encodedParams.append("&");
            }
            // the auth value is sent as a request header, not in the body
            if (!MLinkCloudUpReqEnumType.TAG_AUTH.equals(key)) {
                String value = params.get(key);
                encodedParams.append(URLEncoder.encode(key.toString(), "UTF-8")).append("=");
                encodedParams.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        }
        return encodedParams.toString();
    }

    @Override
    protected ApiResponse doInBackground(URI... uri) {
        ApiResponse result = null;
        HttpsURLConnection conn = null;
        try {
            URL api = new URL(uri[0].toString());
            // An address that is not https makes this cast fail; the ClassCastException lands in
            // the catch below and the caller sees error 6100.
            conn = (HttpsURLConnection) api.openConnection();
            // getValue returns an empty string for an unset auth value, so this header is always
            // sent. All properties must be set before connect().
            conn.setRequestProperty(MLinkCloudUpReqEnumType.TAG_AUTH.toString(), request.getValue(MLinkCloudUpReqEnumType.TAG_AUTH));
            conn.setRequestMethod("POST");
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            {
                //deal request
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(encodeParams(request.getParams()));
                writer.flush();
                writer.close();
                os.close();
            }

            // Only a 200 reply has its body read; any other status leaves strResponse empty when
            // it is parsed.
            int responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();
            String strResponse = "";
            if (responseCode == HttpsURLConnection.HTTP_OK) {// 200
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    strResponse += line;
                }
            }
            result = new ResponseParser(strResponse).parse();
        } catch (Exception e) {
            DebugLog.error("RD", "不明錯誤");
            DebugLog.logException("RDLog", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        super.onPostExecute(result);
        if (isCancelled() || callback == null) return;
        if (result == null) {
            // Null means the request or the parse threw; the HTTP status text, possibly empty,
            // goes with code 6100.
            callback.onError(6100, responseMessage);
        } else if (!result.getValue(MLinkCloudUpResEnumType.RESPONSE_CODE).equals("0")) {
            // A non-numeric ret_code is reported as 6100, as Integer.valueOf would throw on the
            // main thread.
            int code;
            try {
                code = Integer.valueOf(result.getValue(MLinkCloudUpResEnumType.RESPONSE_CODE));
            } catch (NumberFormatException e) {
                code = 6100;
            }
            callback.onError(code, result.getValue(MLinkCloudUpResEnumType.RESPONSE_MSG));
        } else
            callback.onSuccess(result);
    }
}
