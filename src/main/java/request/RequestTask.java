/*
 * Runs one app-version check off the UI thread. start creates and executes a task, doInBackground
 * posts the form body and parses the reply into UpdateInfo, and onPostExecute turns a null or
 * non-null result into the failure or success callback. The caller keeps the returned task and
 * passes it back to start, so a check still in flight is reused instead of duplicated.
 */
package request;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

import app.log.DebugLog;
import app.report.AppVersionParser;
import app.update.UpdateInfo;
import receiver.DataReceiver.VersionResultListener;

/**
 * Posts the version check (form parameters from ParamBuilder) and reports the parsed UpdateInfo
 * with successCode, or null with failureCode.
 */
public class RequestTask extends AsyncTask<URI, Void, UpdateInfo> {
	private int successCode;
	private int failureCode;
	private VersionResultListener listener;
	private String formParams;

	public RequestTask(final int success, final int failure,
					   final VersionResultListener listener, final String params) {
		super();

		this.successCode = success;
		this.failureCode = failure;
		this.listener = listener;
		this.formParams = params;
	}

	/**
	 * A task still pending or running is kept and no new request starts.
	 */
	public static RequestTask start(RequestTask task, final String uri, final String params,
									final int success, final int failure,
									final VersionResultListener listener) {
		try {
			// An AsyncTask can be executed only once, so a new instance is made whenever the old
			// one is missing, cancelled or finished.
			if (null == task || task.isCancelled() || task.getStatus().equals(Status.FINISHED)) {
				task = new RequestTask(success, failure, listener, params);
				task.execute(new URI(uri));
			}
		} catch (URISyntaxException e) {
			// A malformed uri reports failure at once, on the caller's thread, and returns null in
			// place of the old task.
			DebugLog.logException("RDLog:", e);
			listener.onResult(failure, null);
			task = null;
		}
		return task;
	}

	@Override
	protected UpdateInfo doInBackground(URI... uris) {
		HttpPost post = new HttpPost();
		DefaultHttpClient client = new DefaultHttpClient();
		// Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		try {
			post.setURI(uris[0]);
			// A null parameter string is sent as an empty form body.
			StringEntity entity = new StringEntity(formParams == null ? "" : formParams, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// A cancel that lands during the network call discards the reply; AsyncTask then calls
			// onCancelled rather than onPostExecute.
			if (isCancelled()) return null;
			// Any status other than 200 counts as failure, and the body is not read.
			if (response.getStatusLine().getStatusCode() != 200) return null;
			return AppVersionParser.parseAppVersion(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (IOException | RuntimeException e) {
			// Network errors and runtime errors from the parser are logged and become a null
			// result, which reports the failure code.
			DebugLog.logException("RDLog:", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(UpdateInfo result) {
		super.onPostExecute(result);
		// Without a listener the result is dropped and nothing is reported.
		if (isCancelled() || null == listener) return;
		if (null == result) {
			listener.onResult(failureCode, null);
		} else {
			listener.onResult(successCode, result);
		}
	}
}
