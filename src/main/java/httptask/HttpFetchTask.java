/*
 * Fetches one URL on a background thread with Apache HttpClient and parses the body with
 * StockDataParser.parseRatios. It then reports to a ResponseCallback on the UI thread, with either
 * the caller's success code and the parsed response, or the failure code and null. Callers keep
 * the returned task and pass it back to fetch, which starts a new request only when no usable task
 * exists, and to cancel, which stops a running one. Any exception during the request is logged and
 * turns into the failure report.
 */
package httptask;

import android.os.AsyncTask;

import app.dataset.ApiResponse;
import app.log.DebugLog;
import app.parser.StockDataParser;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpFetchTask extends AsyncTask<URI, Void, ApiResponse> {
    private int successCode;
    private int failureCode;
    private stockapi.StockDataLoader.ResponseCallback callback = null;


    public HttpFetchTask(int successCode, int failureCode, stockapi.StockDataLoader.ResponseCallback response) {
        super();
        this.successCode = successCode;
        this.failureCode = failureCode;
        callback = response;
    }

    public static HttpFetchTask cancel(HttpFetchTask task) {
        // Only a running, not yet cancelled task is cancelled, with interruption of its thread;
        // null, pending or finished tasks are returned unchanged.
        if (task != null &&
                !task.isCancelled() &&
                task.getStatus().equals(Status.RUNNING)) {
            task.cancel(true);
        }

        return task;
    }

    public static HttpFetchTask fetch(
            HttpFetchTask task,
            String url,
            int successCode,
            int failureCode,
            stockapi.StockDataLoader.ResponseCallback callback
    ) {
        try {
            HttpFetchTask _task;
            if (task == null) {
                _task = new HttpFetchTask(successCode, failureCode, callback);
                _task.execute(new URI(url));
            } else if (task.isCancelled() || task.getStatus().equals(AsyncTask.Status.FINISHED)) {
                _task = new HttpFetchTask(successCode, failureCode, callback);
                _task.execute(new URI(url));
            } else {
                // A pending or running task is reused as is, so this call's url, codes and
                // callback are not applied and no second request starts.
                _task = task;
            }

            return _task;
        } catch (URISyntaxException e) {
            DebugLog.logException("RDLog:", e);

            callback.onResult(failureCode, null);
            return null;
        }
    }

    @Override
    protected ApiResponse doInBackground(URI... params) {
        URI uri = params[0];
        ApiResponse result = null;

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        HttpGet httpGet = new HttpGet();
        try {
            httpGet.setURI(uri);
            // Limits only connecting, to 1500 ms; reading the response has no timeout set here.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1500);
            HttpResponse httpResponse = httpClient.execute(httpGet);

            // Checked after the request returns so that a cancelled task skips reading and parsing
            // the body.
            if (isCancelled()) {
                return null;
            }

            String content = EntityUtils.toString(httpResponse.getEntity());

            result = StockDataParser.parseRatios(content);

        } catch (ClientProtocolException e) {
            DebugLog.logException("RDLog:", e);
        } catch (IOException e) {
            DebugLog.logException("RDLog:", e);
        }

        return result;
    }


    @Override
    protected void onPostExecute(ApiResponse response) {
        super.onPostExecute(response);

        if (isCancelled()) {
            return;
        }

        if (callback == null) {
            return;
        }

        // A null response comes from a logged exception or from the parser returning null; both
        // report failureCode.
        if (response == null) {
            callback.onResult(failureCode, null);
        } else {
            callback.onResult(successCode, response);
        }
    }

}
