/*
 * A WebView that is configured only once setupWebView is called. That call installs a Chrome
 * client that forwards JavaScript alerts to the WebViewCallback, a WebViewClient that shows a
 * progress dialog while a page loads, and the settings that JavaScript and DOM storage need. The
 * anonymous clients share the loadingDialog, loading, currentUrl and lastAlertMessage fields with
 * the outer view. setCallback has to be called before the first page finishes, because
 * onPageFinished calls the callback without a null check.
 */
package melreRen.ui.component;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.log.DebugLog;

public class CustomWebView extends WebView
{
    private WebViewCallback callback                = null;
    private ProgressDialog loadingDialog            = null;
    /**
     * Holds the URL of the most recently finished page.
     */
    private String currentUrl                       = "http://";
    /**
     * True from onPageStarted until onPageFinished or onReceivedError.
     */
    private boolean loading                         = false;
    private String lastAlertMessage                 = "";
    private Context context                         = null;

    public interface WebViewCallback {
        void onPageLoaded(String url);
        void onJsAlert2(String message);
        boolean shouldBlockSslError();
    }

    public CustomWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
    }

    public void onUrlChanged(String url)  {
    }

    @SuppressLint({ "SetJavaScriptEnabled", "ShowToast" })
    public void setupWebView()
    {
        this.setScrollbarFadingEnabled(false);

        WebChromeClient chromClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // confirm() closes the page's alert at once, so the script does not wait for the
                // user. Returning true tells the WebView the alert was handled here, so it shows
                // no dialog of its own.
                lastAlertMessage = message;
                if(callback!=null)
                    callback.onJsAlert2(lastAlertMessage);
                result.confirm();
                return true;
            }
        };
        this.setWebChromeClient(chromClient);

        WebViewClient cilent = new WebViewClient() {

            // The field is cleared even when dismiss throws, so the next showLoadingDialog can
            // create a new dialog.
            private void dismissLoadingDialog() {
                if(loadingDialog!=null) {
                    if(loadingDialog.isShowing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            DebugLog.logException("RDLog:", e);
                        }
                    }
                    loadingDialog = null;
                }
            }

            private void showLoadingDialog() {
                // A dialog is created only if none is open. A failure, such as a context that
                // cannot host a dialog, is logged and leaves the field null.
                if(loadingDialog==null) {
                    try {
                        // The last two arguments make the dialog not indeterminate and cancelable,
                        // so the user can close it with back.
                        loadingDialog = ProgressDialog.show(context, "請稍候", "網頁載入中...", false, true);
                    } catch (Exception e) {
                        DebugLog.logException("RDLog:", e);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageLoaded(url);

                if(!currentUrl.equals(url)) {
                    currentUrl = url;
                }

                dismissLoadingDialog();
                loading = false;

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading = true;
                // Dismissing first closes any dialog left from a load that did not finish before a
                // new one is shown.
                dismissLoadingDialog();
                showLoadingDialog();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismissLoadingDialog();
                DebugLog.error("RDLOG","wv error code:"+errorCode+ "\nMsg:"+description);
                // The error path closes the dialog but does not call onPageLoaded.
                Toast.makeText(context, "錯誤:"+description, Toast.LENGTH_SHORT).show();

                loading = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DebugLog.error("RDLOG","網頁無有效憑證 ERR:" +error.getPrimaryError());

                Toast.makeText(getContext(), "網頁無有效憑證 ERR:" +error.getPrimaryError(), Toast.LENGTH_LONG).show();

                // The WebViewClient default cancels the load, so pages with an invalid certificate
                // are not shown. The toast only reports the primary error code.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    if (url.startsWith("market://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // Other URLs get the default result, which lets the WebView load them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        this.setWebViewClient(cilent);

            /* 相關設定 */
        WebSettings webviewSet = getSettings();
        webviewSet.setBuiltInZoomControls(false);  // 不支援縮放
        // JavaScript must be on for pages to raise the alerts handled by onJsAlert above.
        webviewSet.setJavaScriptEnabled(true);     //支援JS語法
        webviewSet.setJavaScriptCanOpenWindowsAutomatically(true);
        webviewSet.setSaveFormData(false); // 儲存表單
        webviewSet.setSavePassword(false); // 儲存密碼

        // Lets pages use localStorage and sessionStorage.
        webviewSet.setDomStorageEnabled(true);

        // With the wide viewport off and overview mode on, the page is laid out to the view's own
        // width.
        webviewSet.setUseWideViewPort(false);
        webviewSet.setLoadWithOverviewMode(true);

        webviewSet.setCacheMode(WebSettings.LOAD_DEFAULT);

        webviewSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

}
