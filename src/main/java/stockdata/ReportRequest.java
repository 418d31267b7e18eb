/*
 * Runs one HTTP GET on an AsyncTask. The static helpers let subclasses keep one task handle per
 * caller, doInBackground downloads and calls the subclass's parse off the main thread, and
 * onPostExecute reports on the main thread. Any non-null parse result counts as success.
 */
package stockdata;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.log.DebugLog;
import app.stockapi.StockRequester.ResultListener;

/**
 * One stock report request: GETs the url, hands the XML stream to parse, and reports the result
 * with successCode, or null with failureCode when the request fails. A cancelled request reports
 * nothing.
 */
public abstract class ReportRequest extends AsyncTask<String, Void, Object> {
    private final int successCode;
    private final int failureCode;
    private final ResultListener listener;

    protected ReportRequest(int successCode, int failureCode, ResultListener listener) {
        this.successCode = successCode;
        this.failureCode = failureCode;
        this.listener = listener;
    }

    protected abstract Object parse(InputStream in);

    static boolean isIdle(ReportRequest task) {
        // A task may be replaced once it is absent, cancelled or finished; a pending or running
        // one blocks a new start.
        return null == task || task.isCancelled() || task.getStatus() == Status.FINISHED;
    }

    static <T extends ReportRequest> T start(T task, String url) {
        task.execute(url);
        return task;
    }

    static <T extends ReportRequest> T stop(T task) {
        if (null != task && !task.isCancelled() && task.getStatus() != Status.FINISHED) {
            // cancel(true) also interrupts the worker thread if it is already downloading.
            task.cancel(true);
        }
        return task;
    }

    @Override
    protected Object doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // A non-200 status, or a cancel by the time the status is known, yields null without
            // the body being read.
            if (connection.getResponseCode() != 200 || isCancelled()) return null;
            InputStream in = connection.getInputStream();
            try {
                return parse(in);
            } finally {
                // The stream is closed before the outer finally disconnects, whether parse returns
                // or throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, a parser exception included, is logged and falls through to null, which
            // onPostExecute reports with failureCode.
            DebugLog.logException("RDLog:", e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (isCancelled() || null == listener) return;
        // Example: an empty Vector from parse is not null, so successCode is sent; only null maps
        // to failureCode.
        listener.onResult(null == result ? failureCode : successCode, result);
    }
}
