/*
 * Base for the FDC feed tasks. Each subclass supplies parse, optionally onParsed, and a static
 * request that checks the caller's previous task with isIdle before calling start. The GET and the
 * parse run on the background thread, and the listener is called on the UI thread in
 * onPostExecute. A null from any step means failure, and an exception thrown by parse is caught
 * and treated the same way.
 */
package requests;

import android.os.AsyncTask;

import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

import app.log.DebugLog;
import httpRequester.FDC.FDCRequestManager.ResultListener;

/**
 * One FDC feed request: GETs the url, hands the body to parse, and reports the result with
 * successCode, or failureValue with failureCode when the request or the parse fails. A cancelled
 * request reports nothing.
 */
public abstract class FdcRequest extends AsyncTask<String, Void, Object> {
    private final int successCode;
    private final int failureCode;
    private final ResultListener listener;
    /**
     * Subclasses set this in their constructor so the listener can tell which item failed, such as
     * a category or a page number.
     */
    protected Object failureValue = null;

    protected FdcRequest(int successCode, int failureCode, ResultListener listener) {
        this.successCode = successCode;
        this.failureCode = failureCode;
        this.listener = listener;
    }

    /** Returns null when the text holds no result. */
    protected abstract Object parse(String text);

    /** Called in the background with a parsed result before it is reported. */
    protected void onParsed(Object result) {
    }

    /** A task still pending or running is kept; a missing, finished or cancelled one is replaced. */
    static boolean isIdle(FdcRequest task) {
        return null == task || task.isCancelled() || task.getStatus() == Status.FINISHED;
    }

    /**
     * A task can be executed only once, so callers always pass a new instance; it runs on
     * AsyncTask's default executor.
     */
    static <T extends FdcRequest> T start(T task, String url) {
        task.execute(url);
        return task;
    }

    static <T extends FdcRequest> T stop(T task) {
        // Cancelling with interruption asks a running request to stop; a finished or
        // already-cancelled task is returned untouched.
        if (null != task && !task.isCancelled() && task.getStatus() != Status.FINISHED) {
            task.cancel(true);
        }
        return task;
    }

    @Override
    protected Object doInBackground(String... urls) {
        DefaultHttpClient client = new DefaultHttpClient();
        // Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        try {
            HttpResponse response = client.execute(new HttpGet(urls[0]));
            // A cancel during the network call discards the reply before it is parsed.
            if (isCancelled()) return null;
            if (response.getStatusLine().getStatusCode() != 200) return null;
            Object result = parse(EntityUtils.toString(response.getEntity(), "UTF-8"));
            // onParsed runs only for non-null results and on the background thread, so a cache
            // write finishes before the UI callback.
            if (null != result) onParsed(result);
            return result;
        } catch (Exception e) {
            // Any exception, whether from the network, parse or onParsed, is logged and turns into
            // a failure report.
            DebugLog.logException("RDLog:", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (isCancelled() || null == listener) return;
        if (null == result) {
            listener.onResult(failureCode, failureValue);
        } else {
            listener.onResult(successCode, result);
        }
    }
}
