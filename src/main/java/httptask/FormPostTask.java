/*
 * Posts a URL-encoded form on a background thread and parses the reply into a HotNewsList with
 * HotNewsParser.parseHotNews. The form fields are fixed when the task is built, by the constructor
 * or by startPost. They are stored in formParams until doInBackground encodes them as UTF-8.
 * onPostExecute then reports to the ResponseCallback with successCode for a non-null list or
 * failureCode otherwise; a cancelled task reports nothing.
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

import app.dataset.HotNewsList;
import app.log.DebugLog;
import app.parser.HotNewsParser;

public class FormPostTask extends 
AsyncTask<URI, Void, HotNewsList> { 
	private int successCode;
	private int failureCode;
	private ResponseCallback listener;
	
	/**
	 * The name-value pairs sent as the request body. The constructor stores the caller's list by
	 * reference, and it is encoded only in doInBackground, so changes made to it before then are
	 * sent.
	 */
	private ArrayList<BasicNameValuePair> formParams;
	
	public FormPostTask(final int success, final int failure, 
								final ResponseCallback listener,
								final ArrayList<BasicNameValuePair> params) {
		super();

		this.successCode = success;
		this.failureCode = failure;
		this.listener = listener;
		this.formParams = params;
	}
	
	public static FormPostTask cancelIfRunning(final FormPostTask task) {
		if(null != task) {
			if(!task.isCancelled() 
			&& task.getStatus().equals(Status.RUNNING)) {
				task.cancel(true);
			}
		}
		
		return task;
	}
	
	/**
	 * params are used only when a new task is created. If the given task is PENDING or RUNNING, it
	 * is returned unchanged and the new form is not sent.
	 */
	public static FormPostTask startPost(FormPostTask task,
											final String uri, 
											final ArrayList<BasicNameValuePair> params, 
											final int success, final int failure, 
											final ResponseCallback listener) {
		try {
			if(null == task) {
				task = new FormPostTask(success, failure, listener, params);
				
				task.execute(new URI(uri));
			} else {
				if(task.isCancelled() 
				|| task.getStatus().equals(Status.FINISHED)) {
					task = new FormPostTask(success, failure, listener, params);
					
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
	protected HotNewsList doInBackground(URI... params) {
		HotNewsList hotNews = null;
		// expected one URI.
		URI uri = params[0];
		// No connection timeout is set here, unlike in ConfigGetTask, DetailGetTask and
		// RankGetTask, so connecting waits as long as the client's defaults allow.
		HttpPost post = new HttpPost();		
		DefaultHttpClient client = new DefaultHttpClient();
		// Routed as the JVM's proxy settings say, as the app's other HTTP clients are.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		try {
			post.setURI(uri);
			// Building the entity can throw UnsupportedEncodingException, which is an IOException;
			// it is logged and ends as a failureCode callback.
			post.setEntity(new UrlEncodedFormEntity(this.formParams, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			
			if(isCancelled()) return null;
			
			final String responseText = EntityUtils.toString(response.getEntity());
			
			hotNews = HotNewsParser.parseHotNews(responseText);
				
		} catch (ClientProtocolException e) {
			DebugLog.logException("RDLog:", e);
		} catch (IOException e) {
			DebugLog.logException("RDLog:", e);
		}
		
		return hotNews;
	}


	@Override
	protected void onPostExecute(HotNewsList result) {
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
