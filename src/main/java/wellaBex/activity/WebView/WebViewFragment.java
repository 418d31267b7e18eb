/*
 * Hosts a web page whose URL comes from a UrlProvider when one is set and returns a non-empty
 * string, or else from the URL argument. onDataReady loads the page unless the on-new-intent
 * argument flag is set; that flag is cleared once read. It also does not load when a reload is
 * pending after a disconnect and the reload-URL argument is unset. onDataReady also registers a
 * clipboard listener that offers to open the copied text in a browser, and onQuoteDisconnected
 * removes it. JS alerts with command keywords are parsed to open the stock overview or the
 * promotion screen; other alerts become toasts.
 */
package wellaBex.activity.WebView;

import wellaBex.activity.StockOverview.StockOverviewActivity;
import wellaBex.activity.WebView.NewYearPromotion.NewYearPromotionActivity;
import wellaBex.ui.dialog.WarnDialog;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.AppSettings;
import app.log.DebugLog;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the web page given by the URL provider or the fragment arguments.
 */
public class WebViewFragment extends MBkUIFragment {

    /**
     * Lets a host supply the URL at load time; it takes precedence over the argument only when it
     * returns a non-empty string.
     */
    public interface UrlProvider{
        String getUrl();
    }

    private UrlProvider urlProvider = null;

    /**
     * Bound in initViews; loadPage does nothing while it is null.
     */
    protected CustomWebView webView = null;

    /**
     * Set by onQuoteDisconnected; while true, onDataReady loads only if the reload-URL argument is
     * set. This class only ever sets it to true.
     */
    protected boolean reloadPending = false;

    /**
     * Non-null while a clipboard dialog is open, which stops a second dialog from opening until
     * confirm or cancel clears it.
     */
    private WarnDialog clipDialog = null;
    private ClipboardManager clipboard = null;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = null;

    protected CustomWebView.WebViewCallback webListener = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String url) {
        }

        @Override
        public void onJsAlert2(String message) {
            if (message != null) {
                // A message naming cmd, Service and Symbol is treated as a JSON command; newlines
                // are stripped before parsing, and malformed JSON or missing keys are logged and
                // ignored.
                if (message.contains("cmd") && message.contains("Service") && message.contains("Symbol")) {
                    String url = message.replace("\n", "");
                    String serviceID;
                    String symbolId;

                    try {
                        JSONObject obj = new JSONObject(url);
                        serviceID = obj.getString("Service");
                        symbolId = obj.getString("Symbol");
                        // 跳轉
                        Intent intent = new Intent(getContext(), StockOverviewActivity.class);
                        intent.putExtra("啟始進入點", 12);
                        // The service ID is sent as bytes in the default charset and the symbol ID
                        // as a string, together with entry-point value 12.
                        intent.putExtra("當前商品ServiceID", serviceID.getBytes());
                        intent.putExtra("當前商品SymbolID", symbolId);
                        startActivity(intent);
                    } catch (JSONException e) {
                        DebugLog.error("WebViewFragment", e.toString());
                    }

                } else if (message.contains("cmd") && message.contains("game")){
                    // A message naming cmd and game opens the promotion screen only for non-trial
                    // accounts whose promotion flag for today is set, and only on one fixed date.
                    if (!AppSettings.getInstance2(getContext()).isTrialAccount())
                    {
                        String todaysDate = AppSettings.getInstance2(getContext()).getTodaysDate();
                        boolean flag = AppSettings.getInstance2(getContext()).getTodaysPromotion(todaysDate);
                        if (flag && todaysDate.equals("20220130"))
                        {
                            Intent intentNewYearPromotion = new Intent(getContext(), NewYearPromotionActivity.class);
                            startActivity(intentNewYearPromotion);
                        }
                    }
                }
                else if (getActivity() != null) {
                    // Any other message is shown as a long toast, only while the fragment is
                    // attached to an activity.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public boolean shouldBlockSslError() {
            // Gives CustomWebView the dev-mode setting as its answer on an SSL error.
            return AppSettings.getInstance2(getActivity()).isDevMode();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_webview;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        webView = (CustomWebView)view.findViewById(R.id.wv1);
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View parentView) {
        //no need
    }

    @Override
    protected void setupListeners(View parentView) {
        //no need
    }

    @Override
    protected void applyTheme(View parentView, ScreenAdapter screenAdapter) {
        //no need
    }

    @Override
    public void onPageRefresh() {
    }

    @Override
    protected void onDataReady() {
        // When the on-new-intent flag is set, this call skips both loading and clipboard
        // registration; consumeReloadFlag clears the flag, so the next call proceeds.
        if(true == consumeReloadFlag()) {
            return;
        }
        // Loads when the reload-URL argument is set or when no reload is pending; after a
        // disconnect without that argument, the current page is left as it is.
        if (!shouldReloadUrl() && !reloadPending || shouldReloadUrl()) {
            loadPage();
        }

        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Only the first clip item's text is used; clips without text return early.
                CharSequence clipText = clipboard.getPrimaryClip().getItemAt(0).getText();
                if (clipText == null) {
                    return;
                }
                String pasteData = clipText.toString();
                String newpasteData;
                // Keeps the part after the first full-width colon and before the first full-width
                // comma. Example: "x：y，z" gives start 1, end 3 and "y". With no comma, indexOf
                // returns -1, so end becomes the length and everything after the colon is kept.
                if (pasteData.contains("：")) {
                    int start = pasteData.indexOf("：");
                    int end = pasteData.indexOf("，");
                    if (end <= start) {
                        end = pasteData.length();
                    }
                    newpasteData = pasteData.substring(start + 1, end);
                }
                else{
                    newpasteData = pasteData;
                }

                // The dialog shows the full clip text, but confirming opens the trimmed text as a
                // URI.
                if (clipDialog == null) {
                    clipDialog = new WarnDialog(getContext(), new WarnDialog.WarnDialogListener() {
                        @Override
                        public void onConfirm() {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newpasteData));
                            try {
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException e) {
                                DebugLog.error("WebViewFragment", e.toString());
                            }
                            // Cleared on either button, so the next clipboard change can open a
                            // new dialog.
                            clipDialog = null;
                        }

                        @Override
                        public void onCancel() {
                            clipDialog = null;
                        }
                    });
                    clipDialog.setCancelText("關閉");
                    clipDialog.setConfirmText("前往");
                    clipDialog.setContent(pasteData);
                    clipDialog.setHeadingText("中獎資訊");
                    clipDialog.show();
                }
            }
        };
        clipboard.removePrimaryClipChangedListener(clipListener);
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    protected void onQuoteDisconnected() {
        reloadPending = true;
        // Removes the listener only if onDataReady registered one.
        if (clipboard != null && clipListener != null)
            clipboard.removePrimaryClipChangedListener(clipListener);
    }

    /**
     * Returns an empty string when there are no arguments or no URL entry, so loadPage never
     * passes null to loadUrl.
     */
    protected String getUrlArgument() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return "";
        }

        String url = getArguments().getString("網址");
        return url != null ? url : "";
    }

    public void setUrlProvider(UrlProvider provider) {
        urlProvider = provider;
    }

    /**
     * Reconfigures the web view on every call, so each reload also reinstalls the callback and key
     * listener before loading.
     */
    protected void loadPage() {
        if(webView != null){
            webView.setupWebView();
            // 拿掉捲軸
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            // set callback
            webView.setCallback(webListener);
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back on key-down goes back in the page history first and passes the key to
                    // the activity only when there is no history; the back key is consumed either
                    // way, and other keys fall through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                getActivity().onKeyDown(keyCode, event);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });

            // A non-empty provider URL wins; otherwise the argument URL is loaded, even when it is
            // empty.
            if(urlProvider != null && !TextUtils.isEmpty(urlProvider.getUrl())){
                String url = urlProvider.getUrl();
                webView.loadUrl(url);
                JSHookAop.loadUrl(webView, url);
            } else {
                String url = getUrlArgument();
                webView.loadUrl(url);
                JSHookAop.loadUrl(webView, url);
            }

        }
    }

    private boolean shouldReloadUrl() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }

        // Defaults to false when the key is absent.
        boolean bReloadUrl = getArguments().getBoolean("BUNDLE_KEY_WEBVIEW_RELOAD_WEB_URL", false);

        return bReloadUrl ;
    }

    /**
     * Read-and-clear: returns the on-new-intent flag and writes false back into the arguments, so
     * it is true for at most one call per setting.
     */
    private boolean consumeReloadFlag() {
        if (getArguments() == null) {
            return false;
        }

        boolean bOnNewIntent = getArguments().getBoolean("BUNDLE_KEY_WEBVIEW_ACTIVITY_ON_NEWINTENT", false);

        getArguments().putBoolean("BUNDLE_KEY_WEBVIEW_ACTIVITY_ON_NEWINTENT", false);

        return bOnNewIntent;
    }
}
