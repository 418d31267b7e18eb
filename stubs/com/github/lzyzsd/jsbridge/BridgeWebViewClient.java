// Stand-in for jsbridge's BridgeWebViewClient (jsbridge is served by no registry reachable here).
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client a {@link BridgeWebView} needs: when a page starts the bridge is down, when it has
 * finished the page's side of the bridge is put in and the calls made meanwhile are delivered.
 * Subclasses that override these methods must call super.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    /**
     * Unlike jsbridge's client, this one does not intercept URL loading, as messages travel
     * through the JavaScript interface instead.
     */
    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.onBridgePageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onBridgePageFinished();
    }
}
