/*
 * Posts a fixed two-field form to a URI on a background thread and parses the reply into a
 * SymbolList with SymbolListParser.parseSymbolList. Unlike FormPostTask, the caller supplies only
 * the URI; the field values are built inside doInBackground on every run. Results reach the
 * ResponseCallback from onPostExecute. A non-null list is sent with successCode, and a null one or
 * a logged network error with failureCode.
 */
package httptask;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import stockapi.StockDataLoader.ResponseCallback;

import app.dataset.SymbolList;
import app.log.DebugLog;
import app.parser.SymbolListParser;

public class StatPostTask extends AsyncTask<URI, Void, SymbolList> {
	private int successCode;
	private int failureCode;
	private ResponseCallback listener;

	public StatPostTask(int success, int failure, ResponseCallback listener) {
		super();
		
		this.successCode = success;
		this.failureCode = failure;
		this.listener = listener;
	}

	/**
	 * While the given task is PENDING or RUNNING, it is returned unchanged. Otherwise a new task
	 * is started. When uri is malformed, failure is reported and null is returned.
	 */
	public static StatPostTask startPost(StatPostTask task,
			final String uri, final int success, final int failure,
			final ResponseCallback listener) {
		try {
			if(null == task) {
				task = new StatPostTask(success, failure, listener);
				
				task.execute(new URI(uri));
			} else {
				if(task.isCancelled() 
				|| task.getStatus().equals(Status.FINISHED)) {
					task = new StatPostTask(success, failure, listener);
					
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
	protected SymbolList doInBackground(URI... params) {
		SymbolList symbolList = null;
		// expected one URI.
		URI uri = params[0];
		HttpPost post = new HttpPost();		
		DefaultHttpClient client = new DefaultHttpClient();
		// Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		try {
			post.setURI(uri);
			// The form is the same on every call: the fields type and fn with constant values,
			// URL-encoded as UTF-8.
			ArrayList<BasicNameValuePair> formParams = 
					new ArrayList<BasicNameValuePair>();
			formParams.add(new BasicNameValuePair("type", "content"));
			formParams.add(new BasicNameValuePair("fn", "sensors_SearchResultClickiWowHotRank_Last1W"));
			post.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			
			// A task cancelled while the POST was in progress returns null without reading the
			// body, and no callback follows.
			if(isCancelled()) return null;
			
			final String responseText = EntityUtils.toString(response.getEntity());
			
			symbolList = SymbolListParser.parseSymbolList(responseText);
				
		} catch (ClientProtocolException e) {
			DebugLog.logException("RDLog:", e);
		} catch (IOException e) {
			DebugLog.logException("RDLog:", e);
		}
		
		// Null here means failure to the listener; any parser result that is not null counts as
		// success.
		return symbolList;
	}
	
	@Override
	protected void onPostExecute(SymbolList result) {
		super.onPostExecute(result);

		if(isCancelled())
			return;
		
		if(null == listener)
			return;
		
		if(null == result) {
			listener.onResult(failureCode, null);
		} else {
			listener.onResult(successCode, result);
		}
	}
}
