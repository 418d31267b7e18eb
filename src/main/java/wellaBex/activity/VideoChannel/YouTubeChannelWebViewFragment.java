/*
 * Shows a channel web page and, each time a page finishes loading, looks for an embedded YouTube
 * video and opens it. The web view callback tidies the loaded URL, then a background thread
 * downloads that page and writes the embed id into the shared videoId field. A message with what
 * 3, sent to the Handler built in initViews, brings control back to that Handler's thread, which
 * calls openVideo. openVideo chooses the standalone YouTube player, the browser or an install
 * prompt, and the playbackStarted flag lets only one of these run until onDataReady clears it.
 */
package wellaBex.activity.VideoChannel;

import wellaBex.activity.WebView.WebViewFragment;
import wellaBex.ui.dialog.WarnDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.AppSettings;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import melreRen.ui.component.CustomWebView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

public class YouTubeChannelWebViewFragment extends WebViewFragment
{
	/**
	 * A successful result carrying this code sets reloadPending, so the next onDataReady skips
	 * loadPage.
	 */
	private final int requestCode = 100;
	/**
	 * Message code the extraction thread sends to the Handler to trigger openVideo.
	 */
	private final int videoIdWhat = 3;
	private final String stockPathMarker = "/stock/";

	private Handler handler = null;
	/**
	 * Written by the extraction thread and read when the Handler message arrives; null means no id
	 * was found.
	 */
	private String videoId = null;
	/**
	 * URL of the last loaded page after repeated /stock/ segments are collapsed; the extraction
	 * thread downloads this address.
	 */
	private String pageUrl = "";
	
	private CustomWebView.WebViewCallback webViewListener = new CustomWebView.WebViewCallback()
	{
		@Override
		public void onPageLoaded(String newUrl)
		{
			pageUrl = newUrl;
			int firstIndex = newUrl.indexOf(stockPathMarker);
			int lastIndex = newUrl.lastIndexOf(stockPathMarker);

			// 找到多個 "/stock/" 時, 處理變更URL
			if (firstIndex != -1 && lastIndex != -1 && firstIndex != lastIndex)
			{
				pageUrl = newUrl.substring(0, firstIndex) + newUrl.substring(lastIndex, newUrl.length());
			}

			// The page download runs off the callback thread, and the result comes back through
			// the Handler.
			new Thread()
			{
				@Override
				public void run()
				{
					videoId = null;

					videoId = extractVideoId(pageUrl);

					if (videoId != null)
					{
						Message message = new Message();
						message.what = videoIdWhat;
						// handler is only assigned in initViews, so initViews must run before any
						// page finishes loading.
						handler.sendMessage(message);
						DebugLog.info("WellaBex", "strVideoId: " + videoId);
					}
					else
					{
						DebugLog.error("WellaBex", "Can't get Youtube Video ID");
					}
				}
			}.start();
		}
		
		@Override
		public void onJsAlert2(String message)
		{ 
			if (null == YouTubeChannelWebViewFragment.this.getActivity())
				return;
			Toast.makeText(YouTubeChannelWebViewFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
		}

		@Override
		public boolean shouldBlockSslError()
		{
			// The answer is simply the app's dev-mode flag.
			return AppSettings.getInstance2(YouTubeChannelWebViewFragment.this.getActivity()).isDevMode();
		}
	};

	@Override
	protected int getLayoutId()
	{
		return R.layout.mbkapp_layout_fragment_youtube_channel_webview;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View container)
	{
		super.initViews(inflater, container);

		// Bound to the thread that runs initViews, so handleMessage and openVideo run there rather
		// than on the extraction thread.
		handler = new Handler()
		{
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message message)
			{
				if (message.what == videoIdWhat)
				{
					openVideo(videoId);
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == this.requestCode)
		{
			if (resultCode == getActivity().RESULT_OK)
			{
				reloadPending = true;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set after every outcome of openVideo so later page loads do not open a video again;
	 * onDataReady resets it to false.
	 */
	boolean playbackStarted = false;
	private void openVideo(String videoId)
	{
		if (playbackStarted)
		{
			return;
		}

		// The standalone player is used only when the YouTube app is installed and its intent
		// resolves to an activity.
		boolean isInstalled = isPackageInstalled("com.google.android.youtube");
		if (true == isInstalled)
		{
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(
					this.getActivity(),
					getString(R.string.google_api_key),
					videoId,
					0,
					true,
					false
			);

			if (true == this.canResolveIntent(intent))
			{
				this.startActivity(intent);
				playbackStarted = true;
				return;
			}
		}

		// Goes to the browser when the app is installed but its intent did not resolve, or when
		// the install prompt was already shown once; otherwise the prompt is shown.
		if (isInstalled || AppSettings.getInstance2(getActivity()).isYoutubeRemind())
		{
			openVideoInBrowser(videoId);
		}
		else
		{
			showInstallDialog(videoId);
		}

		playbackStarted = true;
	}

	// 偵測 youtube 應用程式
	private boolean isPackageInstalled(String packageName)
	{
		PackageManager packageManager = getActivity().getPackageManager();
		try
		{
			// The lookup throws NameNotFoundException when the package is absent, which is the
			// only signal used here.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	// 以 browser 開啟 video
	private void openVideoInBrowser(String videoId)
	{
		String url = "https://www.youtube.com/watch?v=" + videoId;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	// 以 browser 開啟 play store
	private void openPlayStorePage()
	{
		String playStoreUrl = "https://play.google.com/store/apps/details?id=com.google.android.youtube";
		Uri uri = Uri.parse(playStoreUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void showInstallDialog(final String videoId)
	{
		WarnDialog dialog = new WarnDialog(this.getActivity(), new WarnDialog.WarnDialogListener()
		{

			@Override
			public void onConfirm()
			{
				openPlayStorePage();
			}

			@Override
			public void onCancel()
			{
				openVideoInBrowser(videoId);
			}
		});

		// Stored before the dialog appears, so the prompt is shown at most once and later calls go
		// straight to the browser.
		AppSettings.getInstance2(getActivity()).setYoutubeRemind(true);
		dialog.setHeadingText(getString(R.string.mbkapp_string_activity_order_request_waring_dialog_message_text));
		dialog.setContent(getString(R.string.mbkapp_string_video_channel_videoview_gotoYoutube));
		// 前往=>play store 下次前往=>youtube播放
		dialog.setConfirmText("前往");
		dialog.setCancelText("下次前往");
		dialog.show();
	}

	public boolean canResolveIntent(Intent Intent)
	{
		if (null == Intent)
		{
			return false;
		}
		PackageManager PackageManager = this.getActivity().getPackageManager();
		// A null ResolveInfo means no activity can handle the intent.
		ResolveInfo RI = PackageManager.resolveActivity(Intent, 0);
		if (null != RI)
		{
			return true;
		}
		return false;
	}

	@Override
	protected void onDataReady()
	{
		// reloadPending, set from onActivityResult, suppresses the reload here.
		if (reloadPending == false)
		{
			loadPage();
		}

		playbackStarted = false;
	}

	@Override
	protected void onQuoteDisconnected()
	{
		super.onQuoteDisconnected();
	}

	@Override
	protected void loadPage()
	{
		super.loadPage();
		webView.setCallback(webViewListener);
	}

	/**
	 * 網址分析取得影片id
	 */
	public String extractVideoId(final String patternUrl)
	{
		String videoID = "";
		BufferedReader reader = null;

		try
		{
			// A malformed URL throws MalformedURLException, an IOException, so it is logged and
			// null is returned.
			URL url = new URL(patternUrl);

			URLConnection connection = url.openConnection();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

			String line;
			while ((line = reader.readLine()) != null)
			{
				// Only the first iframe line that has no HTML comment opener is used; the loop
				// stops there.
				if (line.contains("<iframe") && !line.contains("<!--"))
				{
					// 文章內嵌youtube語法 ex:<iframe width="420" height="345" src="https://www.youtube.com/embed/EoNRYngo4OU?autoplay=1&mute=1"></iframe>
					int startIndex = line.indexOf(".com/embed/") + 11;
					// The id ends at the closing quote of src, or earlier at a query such as
					// "?autoplay=1".
					int endIndex = line.indexOf("\"", startIndex);
					// In the sample line the id starts 11 characters after the start of
					// .com/embed/ and stops at the question mark, giving EoNRYngo4OU.
					int queryIndex = line.indexOf("?", startIndex);
					if (queryIndex != -1 && queryIndex < endIndex)
					{
						endIndex = queryIndex;
					}
					videoID = line.substring(startIndex, endIndex);
					break;
				}
			}
		}
		catch (IOException e)
		{
			DebugLog.logException("RDLog", e);
		}
		finally
		{
			try
			{
				// reader is still null if opening the connection failed; the generic catch below
				// handles the exception that close then throws.
				reader.close();
			}
			catch (IOException e)
			{
				DebugLog.logException("RDLog", e);
			}
			catch (Exception e)
			{
				DebugLog.logException("RDLog", e);
			}
		}

		// No matching iframe or a read failure leaves the string empty, and it becomes null, which
		// the caller logs as an error.
		if (videoID.length() == 0)
		{
			return null;
		}

		return videoID;
	}
}
