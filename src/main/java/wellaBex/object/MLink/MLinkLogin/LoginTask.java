/*
 * Performs login as a form-encoded HTTPS POST on a background thread and hands the parsed reply to
 * a callback on the main thread. start reuses a task that is still pending or running and
 * otherwise starts a new one. doInBackground writes every login field as the body, reads a 200
 * reply and parses it. onPostExecute reports a null result or a nonzero ret_code through onError
 * and the rest through onSuccess.
 */
package wellaBex.object.MLink.MLinkLogin;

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
import app.login.LoginResponse;
import app.login.LoginResponseParser;
public class LoginTask extends AsyncTask<URI, Void, LoginResponse> {
    private final int timeoutMillis = 15000;
    private LoginRequest request;
    private LoginCallback callback;

    public LoginTask(LoginCallback callback, LoginRequest request) {
        this.request = request;
        this.callback = callback;
    }

    public interface LoginCallback {
        void onSuccess(LoginResponse data);

        void onError(int code, String message);
    }

    /**
     * Returns null when the address cannot be parsed as a URI; otherwise it returns the task that
     * is now running, since a finished or cancelled AsyncTask cannot be executed again.
     */
    public static LoginTask start(LoginTask task, String address, LoginCallback callback, LoginRequest request) {
        try {
            if (task == null) {
                task = new LoginTask(callback, request);
                task.execute(new URI(address));
            } else {
                if (task.isCancelled() || task.getStatus().equals(Status.FINISHED)) {
                    task = new LoginTask(callback, request);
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
     * Emits every tag in declaration order joined by &, with missing values sent empty. Example:
     * with only the login method ML set, the body starts lw=ML&idf=&ver=.
     */
    private String encodeParams(HashMap<MLinkLoginReqEnumType, String> params) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        boolean isFirst = true;
        for (MLinkLoginReqEnumType key : MLinkLoginReqEnumType.values()) {
            if (isFirst) {
                isFirst = false;
            } else {
                encodedParams.append("&");
            }
            String value = params.get(key);
            encodedParams.append(URLEncoder.encode(key.toString(), "UTF-8")).append("=");
            encodedParams.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
        return encodedParams.toString();
    }

    @Override
    protected LoginResponse doInBackground(URI... uri) {
        LoginResponse result = null;
        HttpsURLConnection conn = null;
        try {
            URL api = new URL(uri[0].toString());
            // A non-https address fails this cast and ends in the catch, giving error 6100.
            conn = (HttpsURLConnection) api.openConnection();

            conn.setRequestMethod("POST");
            conn.setReadTimeout(timeoutMillis);
            conn.setConnectTimeout(timeoutMillis);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Method, timeouts and headers have to be set before connect(), because
            // HttpURLConnection rejects such changes once connected.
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

            // Non-200 replies skip the body, so the parser gets an empty string.
            int responseCode = conn.getResponseCode();
            String strResponse = "";
            if (responseCode == HttpsURLConnection.HTTP_OK) {// 200
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    strResponse += line;
                }
            }
            result = new LoginResponseParser(strResponse).getMap();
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
    protected void onPostExecute(LoginResponse result) {
        super.onPostExecute(result);
        if (isCancelled() || callback == null) return;
        if (result == null) {
            // A null result covers every failure in doInBackground, and each is reported with code
            // 6100 and the same fixed message.
            callback.onError(6100, "連線逾時");
        } else if (!result.getValue(MLinkLoginResEnumType.RESPONSE_CODE).equals("0")) {
            // A non-numeric ret_code is reported as 6100, as Integer.valueOf would throw on the
            // main thread.
            int code;
            try {
                code = Integer.valueOf(result.getValue(MLinkLoginResEnumType.RESPONSE_CODE));
            } catch (NumberFormatException e) {
                code = 6100;
            }
            // Example: ret_code 1234 with its ret_msg gives onError(1234, ret_msg); only the exact
            // string 0 counts as success.
            callback.onError(code, result.getValue(MLinkLoginResEnumType.RESPONSE_MSG));
        } else
            callback.onSuccess(result);
    }
}
