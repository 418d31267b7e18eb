/*
 * Retrieves a NumbersNewsList. doInBackground sends a GET to the given URI, reads the whole body
 * as a string and hands it to NumbersNewsParser.parseNumbersNews. onPostExecute then passes the
 * list to the ResponseCallback. successCode and failureCode, fixed at construction, tell the
 * listener which outcome it got. startGet creates and executes a fresh task only when the caller
 * has none or the last one is finished or cancelled.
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
import org.apache.http.util.EntityUtils;

import stockapi.StockDataLoader.ResponseCallback;

import app.dataset.NumbersNewsList;
import app.log.DebugLog;
import app.parser.NumbersNewsParser;

public class SimpleGetTask extends AsyncTask<URI, Void, NumbersNewsList> {
	private int successCode;
	private int failureCode;
	private ResponseCallback listener;
	
	public SimpleGetTask(final int success, final int failure, final ResponseCallback listener) {
		super();
		
		this.successCode = success;
		this.failureCode = failure;
		this.listener = listener;
	}
	
	/**
	 * Both the null branch and the cancelled-or-finished branch build a new task from the given
	 * codes and listener; the old task's codes are not reused.
	 */
	public static SimpleGetTask startGet( SimpleGetTask task,
										final String uri, 
										final int success, final int failure, 
										final ResponseCallback listener) {
		try {
			if(null == task) {
				task = new SimpleGetTask(success, failure, listener);
				
				task.execute(new URI(uri));
			} else {
				if(task.isCancelled() 
				|| task.getStatus().equals(Status.FINISHED)) {
					task = new SimpleGetTask(success, failure, listener);
					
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
	protected NumbersNewsList doInBackground(URI... params) {
		NumbersNewsList newsList = null;
		// expected one uri.
		URI uri = params[0];
		DefaultHttpClient client = new DefaultHttpClient();
		// Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		// Unlike ConfigGetTask, DetailGetTask and RankGetTask, this task sets no connection
		// timeout, so the client's defaults apply.
		HttpGet get = new HttpGet();
		
		try {
			get.setURI(uri);
			HttpResponse response = client.execute(get);
			
			if(isCancelled()) return null;
			
			// EntityUtils.toString decodes with the charset the response declares, or ISO-8859-1
			// when it declares none.
			final String numbersNews = EntityUtils.toString(response.getEntity());
			
			newsList = NumbersNewsParser.parseNumbersNews(numbersNews);
				
		} catch (ClientProtocolException e) {
			DebugLog.logException("RDLog:", e);
		} catch (IOException e) {
			DebugLog.logException("RDLog:", e);
		}
		
		return newsList;
	}

	
	@Override
	protected void onPostExecute(NumbersNewsList result) {
		super.onPostExecute(result);
		
		if(isCancelled()) 
			return;
		
		if(null == this.listener)
			return;
		
		if(null == result) {
			this.listener.onResult(this.failureCode, null);
		} else {
			this.listener.onResult(this.successCode, result);
		}
		
	}
}
