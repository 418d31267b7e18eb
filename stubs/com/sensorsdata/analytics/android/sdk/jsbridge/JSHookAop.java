// Stand-in for SensorsData Analytics SDK's JSHookAop web-view hooks (the SDK is served by no registry): they record nothing.
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.view.View;

/**
 * Hooks the analytics plugin places beside WebView loads. The callers load the page themselves;
 * these only observe the call, so the stand-in does nothing.
 */
public class JSHookAop {
    private JSHookAop() {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void postUrl(View webView, String url, byte[] postData) {
    }

    public static void loadData(View webView, String data, String mimeType, String encoding) {
    }

    public static void loadDataWithBaseURL(View webView, String baseUrl, String data, String mimeType,
                                           String encoding, String historyUrl) {
    }
}
