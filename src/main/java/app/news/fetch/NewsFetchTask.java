/*
 * Downloads and parses a news list off the main thread. fetch starts a task only when none is
 * pending or running. doInBackground sends an HTTP GET signed with an FDCAUTH header and hands the
 * body to NewsListParser. onPostExecute then reports either the list under the caller's success
 * code or null under its failure code to the ResultListener. I/O and protocol errors leave the
 * result null, which becomes the failure code, and cancelled tasks report nothing. cancelTask and
 * fetch return the task so callers can keep it and pass it back in.
 */
package app.news.fetch;

import android.content.Context;
import android.os.AsyncTask;

import app.log.DebugLog;
import app.parser2.NewsListParser;
import app.res3.DimenResIds;
import httpRequester.FDC.FDCRequestManager.ResultListener;
import httpRequester.FDC.item.FDCNewsItem;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NewsFetchTask extends AsyncTask<URI, Void, List<FDCNewsItem>> {
	private Context context;
	private int failureCode;
	private int successCode;
	private ResultListener callback;

	public NewsFetchTask(Context context, int successCode, int failureCode, ResultListener callback) {
		super();

		this.context = context;
		this.successCode = successCode;
		this.failureCode = failureCode;
		this.callback = callback;
	}

	/**
	 * Returns the lowercase hex MD5 of the text, two digits per byte, so byte 0x0A becomes "0a".
	 * Each char is cast to a byte, which keeps only its low 8 bits. If no MD5 digest can be
	 * obtained, the result is the empty string.
	 */
	private String md5Hex(String plainText) {
		MessageDigest digest = null;

		try { 
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			DebugLog.error("RDLOG","MD5 Error=" + e.toString());
		}

		if ( digest==null )
			return "";

		char[] chars = plainText.toCharArray();
		byte[] bytes = new byte[chars.length];

		for ( int i=0; i<chars.length; i++ )
			bytes[i] = (byte)chars[i];

		byte[] hash = digest.digest(bytes);
		StringBuffer hex = new StringBuffer();

		for ( int i=0; i<hash.length; i++ ) {
			// Masking with 0xFF maps the signed byte onto 0 to 255; without it, byte -1 would
			// print as ffffffff instead of ff.
			int b = hash[i] & 0xFF;

			// Padding values below 16 keeps every byte at exactly two characters, which gives 32
			// characters for an MD5 hash.
			if ( b<0x10 )
				hex.append("0");

			hex.append(Integer.toHexString(b));
		}

		return hex.toString();
	}

	/**
	 * Cancels only a task that is running and not yet cancelled, interrupting its thread. A null,
	 * pending or finished task is returned untouched.
	 */
	public static NewsFetchTask cancelTask(NewsFetchTask task) {
		if(task != null && task.isCancelled() == false &&
					task.getStatus().equals(Status.RUNNING) == true) {
			task.cancel(true);
		}

		return task;
	}

	/**
	 * Starts a new task when task is null, cancelled or finished. A pending or running task is
	 * returned as it is, so the new url and callback are not used. A malformed url sends
	 * failureCode to callback at once and returns null.
	 */
	public static NewsFetchTask fetch(Context context, NewsFetchTask task, String url,
			int successCode, int failureCode, ResultListener callback) {
		
		NewsFetchTask ret = null;
		
		try {
			if (task == null) {
				task = new NewsFetchTask(context, successCode, failureCode, callback);
				task.execute(new URI(url));
			} else if (task.isCancelled() || task.getStatus().equals(Status.FINISHED)) {
				task = new NewsFetchTask(context, successCode, failureCode, callback);
				task.execute(new URI(url));
			}
			ret = task;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			callback.onResult(failureCode, null);
		}
		
		return ret;
	}

	@Override
	protected List<FDCNewsItem> doInBackground(URI... uris) {
		// Only the first URI is used.
		URI uri = uris[0];

		List<FDCNewsItem> list = null;

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet();

		try {
			HttpResponse response;
			get.setURI(uri);
			
			//***************************** Basic Token *****************************//
			String org = "MBrokerAndroid1.0.0";
			// Without a context, the fixed default string identifies the device; with one, two
			// resource strings joined together replace it.
			if(context != null){
				String xsize = context.getResources().getString(DimenResIds.heightResId);
				String ysize = context.getResources().getString(DimenResIds.scaleResId);
				org = xsize + ysize;
			}
			
			String devid = org;
			String millis = String.valueOf(System.currentTimeMillis());
			
			Date d = new Date();
			String tf = "yyyyMMddHH";			 
			SimpleDateFormat sd = new SimpleDateFormat(tf,Locale.TAIWAN);
			sd.setTimeZone(TimeZone.getTimeZone("UTC"));
			String sd_utc = sd.format(d);
			
			// The hashed text joins the device string, the current millis, the UTC hour stamp
			// (yyyyMMddHH) and a fixed label with colons. The header sent is device_millis_md5.
			String tmp2 = String.format("%s:%s:%s:%s",org,millis,sd_utc,"FDC_AUTH_SECRET");
			String md5_tmp2 = md5Hex(tmp2);			
			String hd = String.format("%s_%s_%s",devid,millis,md5_tmp2);				
						
			get.setHeader("FDCAUTH", hd);
			//***************************** Basic Token *****************************//
			
			response = client.execute(get);
			// If the task was cancelled during the request, the response is dropped without being
			// parsed.
			if (isCancelled() == true) {
				return null;
			}
			
			HttpEntity entity = response.getEntity();
			String postString = EntityUtils.toString(entity);
			list = NewsListParser.parseNewsList(postString);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Exceptions are printed and swallowed, so on any error the list stays null and is
		// reported as a failure.
		return list;
	}

	@Override
	protected void onPostExecute(List<FDCNewsItem> result) {
      	super.onPostExecute(result);

      	// A cancelled task reports nothing to the callback.
      	if(isCancelled() == true) {
      		return;
      	}
      	
      	if(callback == null) {
      		return;
      	}

      	if(result == null) {
			callback.onResult(failureCode, null);
      	} else {
      		callback.onResult(successCode, result);
      	}
	}
}
