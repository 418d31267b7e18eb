/*
 * Loads a DetailResponse. doInBackground fetches the URI by HTTP GET and hands the body text to
 * StockDataParser.parseForeignStats. onPostExecute, on the UI thread, then tells the
 * ResponseCallback the outcome with successCode or failureCode. A new HTTP client is built for
 * every run, and the task keeps no state besides its two codes and the listener. startGet and
 * cancelIfRunning manage the single reference the caller keeps.
 */
package httptask;

import android.os.AsyncTask;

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

import stockapi.StockDataLoader.ResponseCallback;

import app.dataset.DetailResponse;
import app.log.DebugLog;
import app.parser.StockDataParser;

public class DetailGetTask extends AsyncTask<URI, Void, DetailResponse> {
	private int successCode;
	private int failureCode;
	private ResponseCallback listener;

	public DetailGetTask(final int success, final int failure, 
									final ResponseCallback listener) {
		super();
		
		this.successCode = success;
		this.failureCode = failure;
		this.listener = listener;
	}
	
	public static DetailGetTask cancelIfRunning(final DetailGetTask task) {
		if(null != task) {
			if(!task.isCancelled() 
			&& task.getStatus().equals(Status.RUNNING)) {
				
				task.cancel(true);
			}
		}
		
		return task;
	}
	
	/**
	 * Example: while the task is still RUNNING, startGet returns that same task and fetches
	 * nothing new. Once it is FINISHED, a fresh task is created, because an AsyncTask can be
	 * executed only once.
	 */
	public static DetailGetTask startGet( DetailGetTask task,
			final String uri, final int success, final int failure,
			final ResponseCallback listener) {
		try {
			if(null == task) {
				task = new DetailGetTask(success, failure, listener);
				
				// new URI is evaluated before execute, so a bad uri leaves the just-built task
				// unexecuted, and the catch replaces it with null.
				task.execute(new URI(uri));
			} else {
				if(task.isCancelled() 
				|| task.getStatus().equals(Status.FINISHED)) {
					task = new DetailGetTask(success, failure, listener);
					
					task.execute(new URI(uri));
				}
			}
			
		} catch (URISyntaxException e) {
			DebugLog.logException("RDLog:", e);
			
			listener.onResult(failure, null);
			
			task = null;
		}
		
		return task;
	}

	@Override
	protected DetailResponse doInBackground(URI... params) {
		DetailResponse response = null;
		// expected one URI.
		final URI uri = params[0];
		final DefaultHttpClient client = new DefaultHttpClient();
		// Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		final HttpGet get = new HttpGet();
		
		try {
			get.setURI(uri);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1500);
			final HttpResponse httpResponse = client.execute(get);
			
			// Skips reading and parsing the body when cancel arrived while the request was
			// running.
			if(isCancelled()) return null;
			
			final String xmlResponse = EntityUtils.toString(httpResponse.getEntity());
			
			// Whatever body arrives is parsed, for any status code; a null from the parser is
			// reported as failureCode.
			response = StockDataParser.parseForeignStats(xmlResponse);			
			
		} catch (ClientProtocolException e) {
			DebugLog.logException("RDLog:", e);
		} catch (IOException e) {
			DebugLog.logException("RDLog:", e);
		}
		
		return response;
	}

	@Override
	protected void onPostExecute(DetailResponse result) {
		super.onPostExecute(result);
		
		if(isCancelled()) 
			return;
		
		if(null == this.listener)
			return;
		
		if(null == result) {
			this.listener.onResult(failureCode, null);
		} else {
			this.listener.onResult(successCode, result);
		}
		
	}
}
