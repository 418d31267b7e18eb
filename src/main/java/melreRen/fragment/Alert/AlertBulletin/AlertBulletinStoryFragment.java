/*
 * Shows one bulletin's details: time, account, nickname, avatar and HTML content in a WebView,
 * plus either an open-link button or a share button. The StoryHost, taken in onAttach from the
 * parent fragment or the activity, supplies the story and share text once in onDataReady.
 * showStory then fills the views, and it can run again through the StoryRefreshListener to redraw
 * the cached story with fresh user info. initViews must run before showStory, because it binds
 * every view and sets up the WebView.
 */
package melreRen.fragment.Alert.AlertBulletin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import app.log.DebugLog;

import com.midero.wellaBex.R;

import java.util.LinkedHashMap;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

import app.accountinfo.AccountInfoResult;
public class AlertBulletinStoryFragment extends MBkUIFragment {

    private ImageView avatarView = null;
    private TextView nicknameView = null;
    private TextView accountView = null;
    private TextView timeView = null;
    private WebView webView = null;

    private RelativeLayout urlButton = null;
    private RelativeLayout shareButton = null;

    private ProgressBar progressBar = null;

    private LinearLayout emptyView = null;
    private TextView titleView = null;

    /**
     * Cached after the first successful fetch; while non-null, onDataReady does not ask the host
     * again.
     */
    private AccountInfoResult story = null;
    private StoryHost host = null;

    /**
     * Filled from story.url inside loadHtml and read when the link button is clicked.
     */
    private String url = "";
    private String shareText = "";

    /**
     * Supplies the story and share text, performs sharing, and resolves user info and avatars by
     * account.
     */
    public interface StoryHost
    {
        AccountInfoResult getData();
        String getShareText();
        void share(String info);
        LinkedHashMap<String, SingleUsersInfo> getUsersInfo();
        int getAvatarResId(String account);

        boolean isSslCheckEnabled();
    }

    /**
     * One listener for both buttons, chosen by view id: the link button opens url externally, and
     * the share button hands shareText to the host.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            final int id = v.getId();

            if (urlButton.getId() == id)
            {
                openUrl(url);
            }
            else if (shareButton.getId() == id)
            {
                host.share(shareText);

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // certificate errors are always rejected
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView viewWeb, String egUrl)
        {
            viewWeb.loadUrl(egUrl);
            JSHookAop.loadUrl(viewWeb, egUrl);
            return true;
        }
    };

    /**
     * Multiple windows are enabled, so a page asking for a new window gets a new WebView passed
     * back through the transport; sendToTarget completes the request. The child view is never
     * added to the layout.
     */
    private WebChromeClient webChromeClient = new WebChromeClient()
    {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            WebView childView = new WebView(view.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();

            return true;
        }
    };

    private void setTextOrDefault(TextView text, String value, String defaultValue)
    {
        if (null == text || null == defaultValue) return;
        // Also shows the fallback when the value is one specific fixed text; the isEmpty check
        // runs first, so equals is never called on null.
        if (true == TextUtils.isEmpty(value) || value.equals("系統測試訊息"))
            text.setText(defaultValue);
        else
            text.setText(value);
    }

    /**
     * Fills the header, then the content, then picks a button, then sets the avatar. The progress
     * bar is hidden only when a story exists.
     */
    private void showStory()
    {
        if (story != null)
        {
            emptyView.setVisibility(View.GONE);

            setTextOrDefault(timeView, story.time, "-");
            setTextOrDefault(accountView, story.accountName, "-");

            byte[] byImg = null;
            int resourceId = -1;
            SingleUsersInfo info = null;
            LinkedHashMap<String, SingleUsersInfo> map = null;
            if (null != host)
            {
                map = host.getUsersInfo();
            }

            if (null != map)
            {
                info = map.get(story.userAccount);
            }

            // Nickname, image bytes and avatar id come only from a matching user entry; with no
            // entry the nickname shows "-" and the avatar falls back.
            if (null != info)
            {
                setTextOrDefault(nicknameView, info.m_strNickname, "-");
                byImg = info.m_byImgBase64;
                resourceId = host.getAvatarResId(info.m_strAccount);
            }
            else
            {
                nicknameView.setText("-");
            }

            loadHtml(story.content);
            if (shareText != null && urlButton.getVisibility() != View.VISIBLE) {
                shareButton.setVisibility(View.VISIBLE);
                urlButton.setVisibility(View.GONE);
            }
            // Avatar priority: decoded image bytes, then the host's resource id, then the bundled
            // default drawable.
            if (byImg != null && byImg.length > 0)
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(byImg, 0, byImg.length);
                avatarView.setImageBitmap(bitmap);
            }
            else
            {
                if (-1 != resourceId)
                    avatarView.setImageResource(resourceId);
                else
                    avatarView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.drawableNormalAvatar));
            }

            progressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    @Override
    public void refreshView()
    {

    }

    public interface StoryRefreshListener
    {
        void onStoryUpdated();
    }

    private StoryRefreshListener refreshListener = new StoryRefreshListener() {

        @Override
        public void onStoryUpdated()
        {
            showStory();
        }
    };

    public StoryRefreshListener getRefreshListener()
    {
        return this.refreshListener;
    }

    @Override
    protected void onDataReady()
    {
        // A story is fetched only once. If the host returns null, the empty view is shown and
        // story stays null, so the next onDataReady call tries again.
        if (null != story) return;
        if (null != host)
        {
            story = host.getData();
            shareText = host.getShareText();
            if (null == story)
            {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            showStory();
        }
    }

    @Override
    protected void onQuoteDisconnected()
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.layoutBulletinStory;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View parentView)
    {
        emptyView = parentView.findViewById(R.id.viewEmptyView);
        titleView = parentView.findViewById(R.id.viewBulletinStoryText);
        progressBar = parentView.findViewById(R.id.viewBulletinProgressBar);

        avatarView = parentView.findViewById(R.id.viewBulletinAvatar);
        nicknameView = parentView.findViewById(R.id.viewBulletinNickname);
        accountView = parentView.findViewById(R.id.viewBulletinAccount);

        timeView = parentView.findViewById(R.id.viewBulletinTime);

        urlButton = parentView.findViewById(R.id.viewUrlButton);
        // Both buttons start hidden; loadHtml and showStory decide which one appears.
        urlButton.setVisibility(View.GONE);

        shareButton = parentView.findViewById(R.id.viewShareButton);
        shareButton.setVisibility(View.GONE);

        webView = parentView.findViewById(R.id.viewBulletinDataView);
        setupWebView();
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentMgr, View parentView)
    {

    }

    @Override
    protected void setupListeners(View parentView)
    {
        urlButton.setOnClickListener(shareClickListener);
        shareButton.setOnClickListener(shareClickListener);
    }

    @Override
    protected void applyTheme(View parentView, ScreenAdapter adapter)
    {
        adapter.adaptView(emptyView);
        adapter.adaptView(progressBar);
        adapter.adaptTextView(titleView);
        adapter.adaptView(parentView.findViewById(R.id.viewLine0));
        adapter.adaptView(parentView.findViewById(R.id.viewLine1));
        adapter.adaptView(parentView.findViewById(R.id.viewLine1p0));
        adapter.adaptView(parentView.findViewById(R.id.viewLine3));

        adapter.adaptView(avatarView);
        adapter.adaptTextView(nicknameView);
        adapter.adaptTextView(accountView);
        adapter.adaptTextView(timeView);

        adapter.adaptView(webView);

        adapter.adaptView(urlButton);
        TextView urlButtonText = (TextView) parentView.findViewById(R.id.viewUrlButtonText);
        adapter.adaptTextView(urlButtonText);
        adapter.adaptView(parentView.findViewById(R.id.viewUrlButtonImage));

        adapter.adaptView(shareButton);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        Fragment fragment = getParentFragment();
        // The parent fragment is checked first and the context second, so an activity that
        // implements StoryHost replaces the parent as host.
        if (fragment instanceof StoryHost)
        {
            host = (StoryHost) fragment;
        }

        if (context instanceof StoryHost)
        {
            host = (StoryHost) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared so that showStory and onDataReady skip the host lookups after detach.
        host = null;
    }


    private void setupWebView()
    {
        // JavaScript and multiple windows are on, so onCreateWindow gets called. Zoom works by
        // gesture with the on-screen controls hidden, and rendering uses a software layer.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void openUrl(String url)
    {
        // Empty URLs are ignored; if starting the activity fails, for example when no app can
        // handle the URL, the exception is logged instead of crashing the fragment.
        if (true == TextUtils.isEmpty(url)) return;
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception e)
        {
            DebugLog.logException("RDLog", e);
        }
    }

    private void loadHtml(String html)
    {
        if (null == webView) return;
        // Empty content is replaced by the empty-story string, in white text on a dark background;
        // other content is wrapped in html and body tags as it is.
        if (true == TextUtils.isEmpty(html))
        {
            String strEmptyMessage = getString(R.string.storyEmptyMessage);
            html = "<html><body style=\"background-color: #191919;\"><font color=\"white\"> " + strEmptyMessage + "</font></body></html>";
        }
        else
        {
            html = "<html><body>" + html + "</body></html>";
        }

        DebugLog.info("RDlog", "strHtml=" + html);
        try
        {
            url = story.url;
            if (!url.isEmpty()) {
                // Matches both "http" and "https"; any other non-empty URL leaves the buttons
                // unchanged, so showStory then shows the share button.
                if (url.startsWith("http")) {
                    shareButton.setVisibility(View.GONE);
                    urlButton.setVisibility(View.VISIBLE);
                }
            }
            // Relative references in the content resolve against the app's assets folder.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            JSHookAop.loadDataWithBaseURL(webView, "file:///android_asset/", html, "text/html", "utf-8", null);
            webView.requestFocus();
        }
        catch (Exception e)
        {
            DebugLog.logException("RDLog", e);
        }
    }

}
