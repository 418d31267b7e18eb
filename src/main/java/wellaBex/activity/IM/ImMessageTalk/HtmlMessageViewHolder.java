/*
 * Shows one HTML chat message from the other party in a rounded WebView, with a date header, a
 * send-time label and a progress bar that is visible while the page loads. The constructor looks
 * up the child views, sets up the WebView and installs a WebViewClient. That client toggles the
 * progress bar, turns image loading on once a page has finished, and sends every clicked link to
 * an external app instead of loading it inline. The adapter fills the views and loads the page.
 */
package wellaBex.activity.IM.ImMessageTalk;

import wellaBex.activity.WebView.CornersWebView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midero.wellaBex.R;

public class HtmlMessageViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Needed only to start the external viewer when a link in the message is tapped.
     */
    private Activity activity = null;

    LinearLayout dateLayout = null;
    TextView dateText = null;
    CornersWebView webView = null;
    ProgressBar progressBar = null;
    TextView sendTimeText = null;

    public HtmlMessageViewHolder(@NonNull View itemView, Activity activity)
    {
        super(itemView);

        this.activity =  activity;
        dateLayout = itemView.findViewById(R.id.lldate);
        dateText = itemView.findViewById(R.id.tvDate);
        webView = itemView.findViewById(R.id.wvContent);
        progressBar = itemView.findViewById(R.id.pbWebService);
        sendTimeText = itemView.findViewById(R.id.tvSendTime);

        //WebView設定
        webView.getSettings().setSupportZoom(false); //隱藏縮放功能
        webView.getSettings().setBuiltInZoomControls(false); //隱藏縮放控制項
        webView.getSettings().setJavaScriptEnabled(true);//支援網頁JavaScript
        // Images stay off during the first load so the text shows sooner; onPageFinished switches
        // them on and nothing switches them off again, so later binds of this recycled holder load
        // images at once.
        webView.getSettings().setLoadsImagesAutomatically(false); //頁面載入完成前不自動加載圖片資源
        webView.getSettings().setDisplayZoomControls(false); //隱藏縮放控制
        webView.getSettings().setSupportMultipleWindows(false); //關閉多頁視窗顯示模式
        webView.getSettings().setUseWideViewPort(true); //使用任何縮放比例全螢幕顯示
        webView.getSettings().setLoadWithOverviewMode(true); //使用任何縮放比例全螢幕顯示

        // The webViewClient field initializer runs after super() and before this body, so the
        // field is already set here. Its callbacks read progressBar and webView only when the page
        // loads, and both are assigned by then.
        webView.setWebViewClient(webViewClient);
    }

    private WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            //開啟progress bar.
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The check makes the switch happen only once per WebView, on the first page that
            // finishes.
            if(!webView.getSettings().getLoadsImagesAutomatically()) //自動加載圖片資源
            { webView.getSettings().setLoadsImagesAutomatically(true); }

            //關閉progress bar.
            progressBar.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Every navigation request becomes an ACTION_VIEW intent. Returning true stops the
            // WebView from loading the URL itself. If startActivity throws, for example because no
            // app handles the URL, false is returned and the WebView loads the link inline.
            String url = request.getUrl().toString();
            try {
                Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
            catch (Exception e)
            { return false; }
        }


        // Older-platform overload with the same behaviour, so links open externally on API levels
        // that only call the String variant.
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            //點擊超連結時以外部程式開啟
            try {
                Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
            catch (Exception e)
            { return false; }
        }

    };
}
