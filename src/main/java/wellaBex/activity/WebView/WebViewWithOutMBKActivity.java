/*
 * Shows a web page in its own activity. onCreate sets the layout, builds a custom toolbar, titles
 * it from the "Enter_Point" extra and then loads the URL from the URL extra into a CustomWebView.
 * Back and the toolbar up arrow go back in the web history before leaving, while a close button
 * finishes the activity directly. JS alerts become toasts, the web view is resumed in onResume,
 * and it is stopped and paused in onDestroy.
 */
package wellaBex.activity.WebView;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.AppSettings;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import layout.ScreenAdapter;

import melreRen.ui.component.CustomWebView;

public class WebViewWithOutMBKActivity extends AppCompatActivity {

    /**
     * Read from the intent in initData; an absent extra leaves it empty.
     */
    protected String url = "";
    /**
     * Always empty here; it is passed to CustomWebView.onUrlChanged in setupWebView.
     */
    protected String userAgent = "";
    private CustomWebView webView = null;
    private ImageView closeButton = null;
    private ProgressDialog progressDialog = null;

    protected Toolbar       toolbar       = null;
    private   View          toolbarContent   = null;
    protected TextView      titleView        = null;

    private CustomWebView.WebViewCallback webListener = new CustomWebView.WebViewCallback() {
        @Override
        public void onPageLoaded(String url) {
        }

        @Override
        public void onJsAlert2(String message) {
            Toast.makeText(WebViewWithOutMBKActivity.this,
                    message, android.widget.Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean shouldBlockSslError() {
            return AppSettings.getInstance2(WebViewWithOutMBKActivity.this).isDevMode();
        }
    };

    /**
     * Must run after setContentView because bindViews looks up views in the layout; setupWebView
     * then loads the URL read here.
     */
    private void initData(){
        url = getIntentString("網址");
        userAgent = "";
        bindViews();
        setupWebView();
    }

    private int getLayoutId() {
        return R.layout.mbkapp_layout_activity_webview;
    }

    private void initContent() {
        setTitle(getIntentString("Enter_Point"));
        initData();
    }

    private void setupToolbar(){
        // toolbar
        toolbar = findViewById(R.id.toolbar);

        // When the layout has no toolbar, this is skipped and titleView stays null, so setTitle
        // does nothing.
        if(toolbar != null) {
            toolbarContent = LayoutInflater.from(this).inflate(R.layout.mbkapp_layout_toolbar_style_base, null);
            setSupportActionBar(toolbar);
            toolbar.addView(toolbarContent);
            // The title view of the inflated layout replaces the action bar's own title, which is
            // hidden; the up arrow is handled by onSupportNavigateUp.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            titleView = (TextView) toolbarContent.findViewById(R.id.toolbar_title);
            ScreenAdapter.getInstance(this).adaptView(toolbar);
            toolbar.setMinimumHeight(toolbar.getHeight());

            if (titleView != null) {
                ScreenAdapter.getInstance(this).adaptTextView(titleView);
            }
        }
    }

    private void bindViews(){
        webView =  findViewById(R.id.wv1);
        closeButton = findViewById(R.id.ivClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Finishes directly without going back in the web history, then reports the click
                // to the analytics tracker.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void setupWebView(){
        if(webView != null) {
            webView.onResume();
            webView.setupWebView();
            // 拿掉捲軸
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.onUrlChanged(userAgent);
            // set callback
            webView.setCallback(webListener);
            webView.setBackgroundColor(getResources().getColor(R.color.mbkui_color_Black));

            // Local copies pass the same view and URL to both loadUrl and the analytics JS hook.
            WebView webView = this.webView;
            String url = this.url;
            webView.loadUrl(url);
            JSHookAop.loadUrl(webView, url);
        }
    }

    /**
     * Overload taking a String: it sets the custom toolbar title and does nothing when there is no
     * title view.
     */
    public void setTitle(String string){
        if(titleView != null){
            titleView.setText(string);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back in the web view's history first; only when there is none does the activity
        // handle back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // The toolbar is set up before the content and title, so setTitle finds the title
        // view here and the entry title is shown.
        setupToolbar();

        initContent();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(webView != null) {
            // Stops any load in progress and pauses the web view while the activity is destroyed.
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        // Resumes the web view before the activity's own onResume.
        if(null != webView)
            webView.onResume();
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Uses the same logic as back, and returning true marks up navigation as handled.
        onBackPressed();
        return true;
    }


    /**
     * Returns an empty string when the intent has no extras or the key is missing, so callers
     * never get null.
     */
    protected String getIntentString(String key){
        Bundle arguments = getIntent().getExtras();
        if(arguments == null){
            return "";
        }

        String url = arguments.getString(key);
        return url != null ? url : "";
    }

}
