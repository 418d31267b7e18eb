/*
 * Hosts a web page in a bridge-enabled WebView and carries out requests the page sends through the
 * "jstoapp" handler: dialing a number, opening map searches or URLs, and adding symbols to
 * portfolios. initViews must run first, because it binds the WebView and the activity-scoped
 * ZoneViewModel, which supplies both the page URL and the init data pushed to the page via
 * "apptojs" once loading finishes. Portfolio requests go to PortfolioAddActivity through
 * portfolioLauncher. When that activity returns result code 2 with a non-negative count,
 * confirming a dialog calls the JavaScript function whose name was stored in jsCallback. Phone
 * calls pass through a CALL_PHONE permission check, with phoneNumber holding the digits between
 * the request and the permission result.
 */
package wellaBex.activity.OpenSecuritiesZone;

import wellaBex.activity.BaseFragment;
import wellaBex.activity.OpenSecuritiesZone.data.AddToPortfoliosData;
import wellaBex.activity.PortfolioAdd.PortfolioAddActivity;
import wellaBex.ui.dialog.MessageDialog;
import app.AppSettings;
import app.log.DebugLog;
import signature.SignatureCallback;
import app.signature.SignatureManager;
import layout.ScreenAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.midero.wellaBex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import zone.ZoneViewModel;
import zone.ServiceTypes;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * Passed to BaseOrderRequestJSBridge both as its error listener and as its request callback, so
 * page requests arrive at the override methods below.
 */
public class OpenSecuritiesZoneFragment extends BaseFragment implements  BaseOrderRequestJSBridge.OnErrorListener, BaseOrderRequestJSBridge.BridgeCallback {
    private BridgeWebView webView;
    private MessageDialog dialog;
    private Boolean hasError = false;
    /**
     * Null means no progress dialog is shown; showProgressDialog only creates one while this is
     * null and dismissProgressDialog resets it, so at most one exists at a time.
     */
    private ProgressDialog progressDialog = null;
    private ZoneViewModel viewModel;
    /**
     * Stays empty until callPhone2 runs, so the call button pressed before any page request builds
     * the URI "tel:" with no digits.
     */
    private String phoneNumber = "";
    private boolean pageLoaded = false;
    /**
     * Name of the page's JavaScript function, stored by addToPortfolios2 and invoked as "name()"
     * when the count dialog is confirmed.
     */
    private String jsCallback = "";

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered while the fragment is being created; the grant result goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult);

    private ActivityResultLauncher<Intent> portfolioLauncher = registerForActivityResult(
            new StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only result code 2 is handled; RESULT_OK, RESULT_CANCELED and any other code
                    // are ignored.
                    if (result.getResultCode() == 2) {
                        if (result.getData() == null) return;
                        // The default of -1 makes a missing count fall into the early return
                        // below.
                        int count = result.getData().getExtras().getInt("BUNDLE_DATA_OpenSecuritiesZone_ActivityResult", -1);
                        if(count < 0) return;
                        // The title shows count + 1, so a returned count of 3 is formatted into
                        // the string resource as "4".
                        showDialog(new MessageDialog.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                // With jsCallback "onAdded", this evaluates "onAdded()" in the
                                // page.
                                String js = String.format("%s()", jsCallback);
                                callJsFunction(js);
                            }
                            @Override
                            public void onCancel() {
                            }
                        }, String.format(getString(R.string.mbkapp_string_open_securities_dialog_title_format), String.valueOf(count+1)));
                    }
                }
            });

    /**
     * A failing dismiss is logged rather than thrown. The field is always cleared afterwards, so
     * the next showProgressDialog creates a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    DebugLog.logException("RDLog:", e);
                }
            }
            progressDialog = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Reset here and set to true only in onPageFinished.
        pageLoaded = false;
        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true); //Enabled JS

        websettings.setJavaScriptEnabled(true); //Enabled JS
        websettings.setBuiltInZoomControls(false);
        webView.setScrollbarFadingEnabled(false);
        websettings.setSaveFormData(false);
        websettings.setSavePassword(false);
        websettings.setDomStorageEnabled(true);
        websettings.setUseWideViewPort(false);
        websettings.setLoadWithOverviewMode(true);
        // Always fetches the page from the network instead of reusing cached copies.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setDatabaseEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Logs every page console message at error level; returning true marks the message
                // as handled.
                Log.e(" onConsoleMsg", consoleMessage.message());
                return true;
            }
        });
        // The bridge client is bound to this WebView, and each override calls super so the
        // bridge's own page handling still runs.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                // Once the page has loaded, the view model builds the init data from app settings
                // and pushes it to the page's "apptojs" handler; the page's reply is ignored.
                String data = viewModel.buildInitParams(AppSettings.getInstance2(getContext()));
                pageLoaded = true;
                webView.callHandler("apptojs", data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String s) {

                    }
                });
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Dismissing first clears the field, so each page start, including a redirect,
                // shows a new progress dialog instead of finding a stale one.
                dismissProgressDialog();
                showProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismissProgressDialog();
                DebugLog.error("RDLOG", "wv error code:" + errorCode + "\nMsg:" + description);
                Toast.makeText(getContext(), "錯誤:" + description, Toast.LENGTH_SHORT).show();
                hasError = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DebugLog.error("RDLOG", "網頁無有效憑證 ERR:" + error.getPrimaryError());
                Toast.makeText(getContext(), "網頁無有效憑證 ERR:" + error.getPrimaryError(), Toast.LENGTH_LONG).show();
                // Outside dev mode the certificate error cancels the load; in dev mode the
                // decision is left to the superclass.
                if (!AppSettings.getInstance2(getContext()).isDevMode()) {
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        // The bridge is registered under "jstoapp" before the URL loads, so the handler is already
        // in place when the page runs.
        BaseOrderRequestJSBridge jsBridge = new BaseOrderRequestJSBridge(requireContext(), this, this);
        this.webView.registerHandler("jstoapp", jsBridge);
        String url = viewModel.buildUrl(AppSettings.getInstance2(requireContext()));
        webView.loadUrl(url);
        // Hands the same WebView and URL to the analytics SDK's JavaScript hook after the real
        // load has started.
        JSHookAop.loadUrl(webView, url);
    }


    public static OpenSecuritiesZoneFragment newInstance() {
        return new OpenSecuritiesZoneFragment();
    }


    @Override
    public void onError() {

    }

    @Override
    public void callPhone2(String phone) {
        // Drops every non-digit character, for example "(02) 1234-5678" becomes "0212345678" and
        // "+886 2" becomes "8862".
        phoneNumber = phone.replaceAll("[^0-9]", "");
        callPhoneWithPermission();
    }

    /**
     * A denial shows a notice whose buttons do nothing, so the call is not retried.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            callPhone3();
        } else {
            showDialog(new DialogCallback(this), "請允許電話權限，才能撥打電話");
        }
    }

    private void openGoogleMap(String lngLat) {
        // lngLat is appended as given, so any reserved characters must already be percent-encoded,
        // as openNavigation2 does.
        String url = "https://www.google.com/maps/search/?api=1&query=" + lngLat;
        Log.e("OpenSecuritiesZone", "openMapByGeos: " + url);
        openUrl(url);
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            try {
                // Not indeterminate and cancelable by the user. If creation throws, the exception
                // is logged and the field stays null.
                progressDialog = ProgressDialog.show(getContext(), "請稍候", "網頁載入中...", false, true);
            } catch (Exception e) {
                DebugLog.logException("RDLog:", e);
            }
        }
    }


    private void showDialog(MessageDialog.ButtonListener callback, String msg) {
        // Each call replaces the stored dialog reference; a previously shown dialog is not
        // dismissed here.
        dialog = new MessageDialog(requireContext(), callback);
        dialog.setTitle("通知");
        dialog.setContent(msg);
        dialog.setConfirmText("確定");
        dialog.show();
    }

    public void updateView(byte action, String param1, ArrayList<Integer> param2) {
        logUpdateView(action, param1, param2);
    }

    @Override
    public void onRequestStart() {

    }

    public void onSymbolsLoaded(byte action, String param1, ArrayList<Integer> param2) {

    }

    @Override
    public void openNavigation2(String geos) {
        // Percent-encodes the separators for the map query: "|" becomes %7C, ASCII and full-width
        // commas become %2C, and spaces become %20. For example, "25.03, 121.56" becomes
        // "25.03%2C%20121.56".
        geos = geos.replace("|", "%7C");
        geos = geos.replace(",", "%2C");
        geos = geos.replace("，", "%2C");
        geos = geos.replace(" ", "%20");
        openGoogleMap(geos);
    }

    public void callJsFunction(String js) {
        // Posted to the view's thread because evaluateJavascript must run on the UI thread, while
        // bridge callbacks may arrive from elsewhere; the script's return value is ignored.
        webView.post(new Runnable() {
            @Override
            public void run() {
                Log.e("OpenSecuritiesZone", "vCallJsFunc run: " + js);
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //NoOp
                    }
                });
            }
        });
    }

    private void logUpdateView(byte action, String param1, ArrayList<Integer> param2) {
        Log.e("SymbolAddFragment", "Zone >>>>>> updateView: " + param1);
    }

    @Override
    public void openUrl(String url) {
        // The URL goes to whichever installed app handles ACTION_VIEW for it, such as a browser or
        // a maps app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void onDataReady() {

    }

    @Override
    protected void onQuoteDisconnected() {
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        webView = rootView.findViewById(R.id.open_securities_webview);
        // Shared with other fragments of the same activity. It must be assigned before
        // initWebView, which reads it to build the URL and the init data.
        viewModel = new ViewModelProvider(requireActivity()).get(ZoneViewModel.class);
        initWebView();

        TextView call = rootView.findViewById(R.id.open_securities_call);
        TextView map = rootView.findViewById(R.id.open_securities_map);
        TextView addPortfolios = rootView.findViewById(R.id.open_securities_add_portfolio);
        addPortfolios.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Builds a fixed four-symbol list for market "TW" and sends it through the same
                // path as a page request, with "test" as the callback name.
                List<String> symbols = new ArrayList<String>();
                symbols.add("2330");
                symbols.add("6214");
                symbols.add("1101");
                symbols.add("1532");
                AddToPortfoliosData param = new AddToPortfoliosData("", "", "TW", new AddToPortfoliosData.Data(symbols));
                addToPortfolios2("test", param);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dials whatever digits callPhone2 stored last.
                callPhoneWithPermission();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Passes a fixed query straight to openGoogleMap, skipping the encoding that
                // openNavigation2 applies.
                openGoogleMap("40.007744");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initChildFragments(FragmentManager fragmentManager, View rootView) {

    }

    @Override
    protected void setupListeners(View rootView) {

    }

    @Override
    protected void applyTheme(View rootView, ScreenAdapter screenAdapter) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mbkapp_layout_fragment_open_securities_zone;
    }

    @Override
    public void addToPortfolios2(String callback, AddToPortfoliosData data) {
        // Stored before branching, so the result handler has the name even when the launch happens
        // later from the signature dialog.
        jsCallback = callback;
        if (data.getService().equals(ServiceTypes.PORTFOLIO)) {
            // Builds today's date as eight yyyyMMdd digits in GMT+08, independent of the device
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            TimeZone gmt8 = TimeZone.getTimeZone("GMT+08");
            sdf.setTimeZone(gmt8);
            Date date = new Date();
            String today = sdf.format(date);
            boolean isSignatureStatus = AppSettings.getInstance2(getContext()).isSignatureStatus();
            boolean isSawSignatureDialog = AppSettings.getInstance2(getContext()).isSawSignatureDialog(today);
            int minVersionDate = AppSettings.getInstance2(getContext()).getMinVersionDate();
            // Compared as an integer, which works because yyyyMMdd digits sort the same way
            // numerically as chronologically.
            boolean isMinVersionDate = Integer.parseInt(today) > minVersionDate;
            boolean isTrialAccount = AppSettings.getInstance2(getContext()).isTrialAccount();
            // Only PORTFOLIO requests can be gated. The signature dialog appears when the user has
            // not signed and either has not seen it today or today is past the minimum version
            // date. An unsigned user who saw it today, before that date, goes straight to the
            // launch below.
            if (!isSignatureStatus && (!isSawSignatureDialog || isMinVersionDate)) {
                SignatureManager.showSignDialog(requireContext(), isMinVersionDate, isTrialAccount, new SignatureCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(requireActivity(), PortfolioAddActivity.class);
                        intent.putExtra("啟始進入點", 2);
                        intent.putExtra("BUNDLE_DATA_OpenSecuritiesZone", data);
                        // The activity is launched only on confirm; cancel launches nothing.
                        portfolioLauncher.launch(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Prevents the direct launch below from also running after the dialog is shown.
                return;
            }
        }

        // Entry-point extra 2 and the request data go to PortfolioAddActivity; the result comes
        // back through portfolioLauncher.
        Intent intent = new Intent(requireActivity(), PortfolioAddActivity.class);
        intent.putExtra("啟始進入點", 2);
        intent.putExtra("BUNDLE_DATA_OpenSecuritiesZone", data);
        portfolioLauncher.launch(intent);
    }

    private void callPhoneWithPermission(){
        // If the permission is already granted, the call is placed at once; otherwise the request
        // goes out and its result continues in onPermissionResult.
        if (ContextCompat.checkSelfPermission (
                requireContext(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callPhone3();
        } else {
            permissionLauncher.launch(Manifest.permission.CALL_PHONE);
        }
    }

    private void callPhone3() {
        Log.e("OpenSecuritiesZone", "callPhone: "+ phoneNumber);
        String tel = "tel:" + phoneNumber;
        // ACTION_CALL dials immediately without the dialer's confirmation, which is why CALL_PHONE
        // must be granted first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(tel));
        requireActivity().startActivity(intent);
    }
}
