/*
 * Fetches one URI by HTTP GET on a background thread and turns the body into a CompanyInfo with
 * StockDataParser.parseCorpInfo. It then reports to a ResponseCallback on the UI thread. Callers
 * hold the task reference themselves: startGet starts a task and cancelIfRunning stops it. A
 * non-null result goes out with successCode, and anything else goes out with failureCode.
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

import app.dataset.CompanyInfo;
import app.log.DebugLog;
import app.parser.StockDataParser;

public class ConfigGetTask extends AsyncTask<URI, Void, CompanyInfo> {	
	/**
	 * Caller-chosen codes, handed back unchanged as the first argument of onResult.
	 */
	private int successCode;
	private int failureCode;
	private ResponseCallback listener;
	
	public ConfigGetTask(final int success, final int failure, 
									final ResponseCallback listener) {
		super();
		
		this.successCode = success;
		this.failureCode = failure;
		this.listener = listener;
	}
	
	/**
	 * Cancels, interrupting the worker thread, only a task that is RUNNING and not yet cancelled;
	 * PENDING and FINISHED tasks are left alone. The same reference, possibly null, is returned
	 * for the caller to store.
	 */
	public static ConfigGetTask cancelIfRunning(final ConfigGetTask task) {
		if(null != task) {
			if(!task.isCancelled() 
			&& task.getStatus().equals(Status.RUNNING)) {
				
				task.cancel(true);
			}
		}
		
		return task;
	}
	
	/**
	 * A PENDING or RUNNING task is returned untouched, so the new uri and codes are dropped while
	 * one request is in flight. An unparsable uri reports failure synchronously on the calling
	 * thread and returns null.
	 */
	public static ConfigGetTask startGet( ConfigGetTask task,
											final String uri, 
											final int success, final int failure, 
											final ResponseCallback listener) {
		try {
			if(null == task) {
				task = new ConfigGetTask(success, failure, listener);
				
				task.execute(new URI(uri));
			} else {
				if(task.isCancelled() 
				|| task.getStatus().equals(Status.FINISHED)) {
					task = new ConfigGetTask(success, failure, listener);
					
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
	protected CompanyInfo doInBackground(URI... params) {
		CompanyInfo corpInfo = null;
		// expected one URI.
		URI uri = params[0];		
		DefaultHttpClient client = new DefaultHttpClient();
		// Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		HttpGet get = new HttpGet();
		try {
			get.setURI(uri);
			// Limits connecting to 1500 ms; reading the response is not bounded by this setting.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1500);
			HttpResponse response = client.execute(get);
			
			if(isCancelled()) return null;
			
			final String xmlResponse = EntityUtils.toString(response.getEntity());
			
			corpInfo = StockDataParser.parseCorpInfo(xmlResponse);				
				
		} catch (ClientProtocolException e) {
			DebugLog.logException("RDLog:", e);
		} catch (IOException e) {
			DebugLog.logException("RDLog:", e);
		}
		
		return corpInfo;
	}
	
	@Override
	protected void onPostExecute(CompanyInfo result) {
		super.onPostExecute(result);
		
		// A cancelled task sends no callback, not even with failureCode.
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
