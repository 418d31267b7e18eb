/*
 * Shows a title bar above an embedded web page that loads one fixed page, and hands every link the
 * page follows to MainActivity instead of opening it in place. initViews binds the title-bar views
 * and the web view, then calls setupWebView to configure and load it. setupListeners and
 * applyTheme use the views bound there, so both must run after initViews. The more button opens
 * MainActivity with a fixed direct code, and the info button shows a dialog with a fixed
 * description.
 */
package wellaBex.activity.Main.HomePage;

import wellaBex.activity.Main.MainActivity;
import wellaBex.ui.dialog.WarnNewDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomWebView;

import me.drakeet.support.toast.ToastCompat;

public class LazyPacketUSAFragment extends MBkUIFragment
        implements View.OnClickListener {

    private View titleBar = null;
    private ImageView titleImage = null;
    private ImageView moreButton = null;
    private ImageView infoButton = null;
    private CustomWebView webView = null;
    /**
     * Passed to the web view in setupWebView: page-load events are ignored, a script alert's text
     * is shown as a long toast, and the SSL-error query is answered true on every call.
     */
    private CustomWebView.WebViewCallback webEventListener = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String url) {
        }

        @Override
        public void onJsAlert2(String msg) {
            ToastCompat.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            return true;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        if (webView != null) {
            webView.setCallback(webEventListener);
            // Intercepts every URL navigation. Returning true keeps this WebView on its current
            // page while MainActivity receives the URL under "LazyUrl". With
            // FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task has the activities
            // above it cleared and receives this intent.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // 開一個新Activity打開網頁
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("BUNDLE_Direct", 774);
                    intent.putExtra("LazyUrl", url);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
            });
            // JavaScript and DOM storage are enabled for the page's scripts, form-data and
            // password saving are off, and the wide viewport is off while overview mode is on.
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(true); // 縮放至螢幕的大小
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // These steps are outside the null check, so they require initViews to have found
        // webviewContent.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.BLACK);
        // A software layer turns off hardware acceleration for this view only.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String url = "https://content.example/iwow/iwowpass/iwowpass_mainpage_index.html";
        webView.loadUrl(url);
        // Hands the same WebView and URL to the analytics JS-bridge hook after the load call.
        JSHookAop.loadUrl(webView, url);
    }

    @Override
    protected void onDataReady() {
    }

    @Override
    protected void onQuoteDisconnected() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkui_layout_fragment_lazy_packet_usa;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        // The buttons and title image are looked up inside the title bar, not the whole fragment
        // view, so their ids resolve within that layout.
        titleBar = v.findViewById(R.id.TitleBar_Lazy_Packet);
        moreButton = titleBar.findViewById(R.id.image_more);
        infoButton = titleBar.findViewById(R.id.image_dialog_info);

        titleImage = titleBar.findViewById(R.id.image_title);
        titleImage.setImageResource(R.drawable.mbkapp_home_page_title_lazy_packet);

        webView = v.findViewById(R.id.webviewContent);
        // WebView項目
        setupWebView();
    }

    @Override
    protected void initChildFragments(FragmentManager childFragmentManager, View v) {
    }

    @Override
    protected void setupListeners(View v) {
        moreButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
    }

    @Override
    protected void applyTheme(View v, ScreenAdapter screenAdapter) {
        // The screenAdapter parameter is ignored, and each view is scaled by an adapter built from
        // the context.
        ScreenAdapter adapter = ScaledScreenAdapter.getScaledInstance(getContext());
        adapter.adaptView(titleBar);
        adapter.adaptView(titleImage);
        adapter.adaptView(moreButton);
        adapter.adaptView(infoButton);
        adapter.adaptView(webView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Compares against the bound buttons' ids, so views it does not recognise do nothing
        // except the tracking call that follows, which runs for every click.
        int viewId = v.getId();

        if (viewId == moreButton.getId()) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("BUNDLE_Direct", 773);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (viewId == infoButton.getId()) {
            String title = "美股懶人包";
            String content = "整理關於新手開始投資美股需要知道的入門知識，交易方式有、特殊機制、重要日子、如何選股、投資策略等基礎大補帖，另外也會介紹美股的亮點公司有哪些，用短短幾張圖幫助您入門美股股市！";
            showInfoDialog(title, content);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected final void showInfoDialog(String header, String content) {
        // Both listener callbacks are empty, so confirming or cancelling has no further effect in
        // this fragment.
        WarnNewDialog dialog = new WarnNewDialog(
                getContext(),
                new WarnNewDialog.WarnNewDialogListener() {
                    @Override
                    public void onConfirm() {
                    }
                    @Override
                    public void onCancel() {
                    }
                },
                true);
        dialog.setHeadingText(header);
        dialog.setContent(content);
        dialog.setConfirmText(getString(R.string.mbkui_string_fragment_ta_setting_warn_ok));
        dialog.show();
    }
}
