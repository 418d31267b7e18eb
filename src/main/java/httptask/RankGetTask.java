/*
 * Fetches a URI by HTTP GET off the UI thread and parses the body into an ItemLists with
 * StockDataParser.parseSupplyChain. The ResponseCallback receives the result with successCode. A
 * null parse, or any ClientProtocolException or IOException, yields failureCode instead. startGet
 * is the entry point, and it reuses a PENDING or RUNNING task rather than starting a second one.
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

import app.dataset.ItemLists;
import app.log.DebugLog;
import app.parser.StockDataParser;

public class RankGetTask extends AsyncTask<URI, Void, ItemLists> {
	private int successCode;
	private int failureCode;
	private ResponseCallback listener;
	
	public RankGetTask(int success, int failure, ResponseCallback listener) {
		super();
		
		this.successCode = success;
		this.failureCode = failure;
		this.listener = listener;		
	}
	
	/**
	 * The returned reference is the one to keep. It is the old task while that task is still in
	 * flight and a new task otherwise. It is null when uri fails to parse, after failure has been
	 * sent to listener on the calling thread.
	 */
	public static RankGetTask startGet( RankGetTask task, 
											final String uri, 
											final int success, final int failure, 
											final ResponseCallback listener) {
		try {
			if(null == task) {
				task = new RankGetTask(success, failure, listener);
				
				task.execute(new URI(uri));
			} else {
				if(task.isCancelled() 
				|| task.getStatus().equals(Status.FINISHED)) {
					task = new RankGetTask(success, failure, listener);
					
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
	protected ItemLists doInBackground(URI... params) {
		ItemLists lists = null;
		// expected one URI.
		URI uri = params[0];		
		DefaultHttpClient client = new DefaultHttpClient();
		// Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		HttpGet get = new HttpGet();
		
		try {
			get.setURI(uri);
			// Sets a 1500 ms limit on connecting; a host that accepts the connection but answers
			// slowly is not cut off by it.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1500);
			HttpResponse response = client.execute(get);
			
			if(isCancelled()) return null;
			
			String xmlResponse = EntityUtils.toString(response.getEntity());
			
			lists = StockDataParser.parseSupplyChain(xmlResponse);			
				
		} catch (ClientProtocolException e) {
			DebugLog.logException("RDLog:", e);
		} catch (IOException e) {
			DebugLog.logException("RDLog:", e);
		}
		
		return lists;
	}
	

	@Override
	protected void onPostExecute(ItemLists result) {
		super.onPostExecute(result);
		
		// isCancelled is checked again on the UI thread, so a cancelled task never reaches the
		// listener.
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
