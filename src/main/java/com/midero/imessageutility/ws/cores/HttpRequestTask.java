/*
 * Runs one HTTP or HTTPS request on AsyncTask's thread pool and reports the outcome through an
 * ImWSResponseCallback. connection() stores the request and callback, and doInBackground then
 * hands the first request to dispatchRequest. dispatchRequest picks a connection type by URL
 * scheme, executeConnection configures it and calls writeBody and then readResponse, and the
 * results land in the responseCode, responseBody and response fields before the callback runs.
 * Subclasses supply the timeouts and extra headers.
 */
package com.midero.imessageutility.ws.cores;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.midero.imessageutility.util.ImLogUtil;
import com.midero.imessageutility.ws.cores.object.ImWSRequest;
import com.midero.imessageutility.ws.cores.object.ImWSResponse;
import com.midero.imessageutility.ws.cores.object.ImWSResponseCallback;
import com.midero.imessageutility.ws.define.ImWSConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class HttpRequestTask extends AsyncTask<ImWSRequest, Void, Void> implements ImWebservice {
    protected final String tag = getClass().getSimpleName();

    protected ImWSRequest request = null;
    protected ImWSResponseCallback callback = null;

    protected int responseCode = 0;
    protected String responseBody = null;
    /**
     * Assigned only after a complete read, so on a fresh task it is still null when onError
     * reports an early failure.
     */
    protected ImWSResponse response = null;

    @Override
    protected void onPreExecute() {
    }

    private void readResponse(HttpURLConnection connection) throws IOException {
        responseCode = connection.getResponseCode();

        StringBuilder resultStr = new StringBuilder();
        // Reading the status first sends the request. For error statuses getInputStream throws, so
        // the error stream is read instead, and a null error stream leaves an empty body.
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        if (in == null) {
            connection.disconnect();
            responseBody = "";
            return;
        }

        // No charset is given, so the platform default decodes the body, which is read in chunks
        // of up to 1024 chars until read returns -1.
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);
        char[] buffer = new char[1024];
        int readcount = 0;
        for (; ; ) {
            readcount = br.read(buffer);
            if (-1 == readcount) {
                break;
            }
            resultStr.append(buffer, 0, readcount);
        }
        br.close();
        connection.disconnect();
        responseBody = resultStr.toString();
    }

    private void executeConnection(HttpURLConnection connection, ImWSRequest request) throws IOException {
        connection.setConnectTimeout(getConnectTimeout());
        connection.setReadTimeout(getReadTimeout());
        connection.setDoInput(true);
        // Output is enabled only for a non-null body with a non-null, non-GET method, such as POST
        // with a body.
        connection.setDoOutput(request.body() != null && request.method() != null
                && !request.method().name().equalsIgnoreCase(ImWSConfig.DEF_METHOD_GET));
        connection.setUseCaches(false);
        connection.setChunkedStreamingMode(0);
        // With no method set, the connection keeps its default GET, which writeBody then treats as
        // GET and so sends no body.
        if (request.method() != null) {
            connection.setRequestMethod(request.method().name());
        }
        // Extra headers are added first and request headers are set afterward, so a request header
        // replaces an extra header that has the same key.
        if (getExtraHeaders() != null) {
            for (String key : getExtraHeaders().keySet()) {
                connection.addRequestProperty(key, getExtraHeaders().get(key));
            }
        }
        if (request.headers() != null) {
            for (String key : request.headers().keySet()) {
                connection.setRequestProperty(key, request.headers().get(key));
            }
        }
        writeBody(connection, request.body());
        readResponse(connection);
        // The URL and method come from the request field set by connection(), not from the
        // parameter, so connection() has to run first.
        response = new ImWSResponse(this.request.url(), this.request.method(), connection.getHeaderFields(), responseBody, responseCode);
    }

    private void writeBody(HttpURLConnection connection, String requestBody) throws IOException {
        if (requestBody != null && !connection.getRequestMethod().equalsIgnoreCase(ImWSConfig.DEF_METHOD_GET)) {
            connection.setDoInput(true);
            OutputStream out = connection.getOutputStream();
            OutputStreamWriter output = new OutputStreamWriter(out, ImWSConfig.DEF_CHARSET_UTF8);
            output.write(requestBody);
            output.flush();
            output.close();
        }
    }

    private void openHttpConnection(ImWSRequest request) throws IOException {
        URL u = new URL(request.url());
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        executeConnection(connection, request);
    }

    private void openHttpsConnection(ImWSRequest request) throws IOException {
        URL u = new URL(request.url());
        HttpsURLConnection connection = (HttpsURLConnection) u.openConnection();
        try {
            // A null key store makes the trust manager factory fall back to the platform's default
            // trust store. If building the factory fails, the error is printed and the connection
            // keeps its default socket factory.
            SSLSocketFactory sf = new EasySSLSocketFactory(null).getContextSocketFactory();
            connection.setSSLSocketFactory(sf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        executeConnection(connection, request);
    }

    protected abstract int getConnectTimeout();

    protected abstract int getReadTimeout();

    protected abstract Map<String, String> getExtraHeaders();

    @Override
    protected Void doInBackground(ImWSRequest... params) {
        dispatchRequest(params[0]);
        return null;
    }

    protected void dispatchRequest(ImWSRequest request) {
        Exception err = null;
        try {
            // The HTTPS path casts to HttpsURLConnection. A URL whose connection is not an
            // HttpURLConnection fails the cast and ends in the ClassCastException branch, which
            // leaves responseCode unchanged.
            if (URLUtil.isHttpsUrl(request.url())) {
                openHttpsConnection(request);
            } else {
                openHttpConnection(request);
            }
            err = null;
        } catch (ClassCastException e) {
            err = e;
            ImLogUtil.logWS(tag + "==================================================================");
            e.printStackTrace();
        } catch (IOException exParam) {
            err = exParam;
            ImLogUtil.logWS(tag + "==================================================================");
            // Any IOException sets the code to a fixed 9999 for the callback.
            responseCode = Integer.valueOf("9999");
            exParam.printStackTrace();
        }
        // A cancelled task delivers no callback at all, whether the request succeeded or failed.
        if (isCancelled()) return;

        if (null == err) {
            // Callbacks run on the worker thread because dispatchRequest is called from
            // doInBackground. Any status from 300 up counts as a failure; for example, 404 gives
            // onError with code 404 and a ConnectException reading Http state:404.
            if (responseCode >= 300) {
                callback.onError(response, responseCode, new ConnectException("Http state:" + response.code()));
            } else {
                callback.onSuccess(responseBody, responseCode);
            }
        } else {
            callback.onError(response, responseCode, err);
        }
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
    }

    @Override
    public void connection(ImWSRequest request, ImWSResponseCallback callback) {
        this.request = request;
        this.callback = callback;
        // The task runs on the shared pool, so several tasks can run at once. An AsyncTask
        // instance can execute only once, so each request needs a new task.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }
}
