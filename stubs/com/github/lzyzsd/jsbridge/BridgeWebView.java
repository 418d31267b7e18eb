// Stand-in for jsbridge's BridgeWebView (jsbridge is served by no registry reachable here): a working two-way bridge of its own making.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a message bridge to its page. The page sees {@code window.WebViewJavascriptBridge}
 * with {@code callHandler(name, data, callback)}, {@code registerHandler(name, handler)},
 * {@code send(data, callback)} and {@code init(handler)}, and a "WebViewJavascriptBridgeReady"
 * document event once it is there. Native code registers handlers by name and calls the page's.
 * Messages are JSON objects; native calls made before the page has finished loading wait and
 * are delivered when it has (this needs a {@link BridgeWebViewClient}).
 */
public class BridgeWebView extends WebView {
    private static final String NATIVE_NAME = "BridgeWebViewNative";
    private static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=0,defaultHandler=null,nat=window." + NATIVE_NAME + ";"
            + "function callHandler(name,data,cb){var id=null;if(cb){id='js_cb_'+(uid++)+'_'+Date.now();callbacks[id]=cb;}"
            + "nat.send(JSON.stringify({handlerName:name,data:data,callbackId:id}));}"
            + "function send(data,cb){callHandler(null,data,cb);}"
            + "function registerHandler(name,h){handlers[name]=h;}"
            + "function init(h){defaultHandler=h;}"
            + "function _handleMessageFromNative(json){var m=JSON.parse(json);"
            + "if(m.responseId){var c=callbacks[m.responseId];if(c){delete callbacks[m.responseId];c(m.responseData);}return;}"
            + "var respond=function(d){if(m.callbackId){nat.send(JSON.stringify({responseId:m.callbackId,responseData:d}));}};"
            + "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,respond);}}"
            + "window.WebViewJavascriptBridge={init:init,send:send,registerHandler:registerHandler,"
            + "callHandler:callHandler,_handleMessageFromNative:_handleMessageFromNative};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> startupMessages = new ArrayList<>();
    private BridgeHandler defaultHandler;
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeEndpoint(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Handles the page's calls to {@code name}. */
    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    /** Calls the page's handler {@code name} with {@code data}; its answer goes to {@code callback}. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", data);
            if (callback != null) {
                String id = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        queueMessage(message.toString());
    }

    private void queueMessage(String json) {
        if (startupMessages != null) {
            startupMessages.add(json);
        } else {
            dispatchMessage(json);
        }
    }

    private void dispatchMessage(String json) {
        evaluateJavascript("window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(json) + ");", null);
    }

    void onBridgePageStarted() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    void onBridgePageFinished() {
        // The page side of the bridge is this inline script, not the bundled
        // WebViewJavascriptBridge.js asset that jsbridge loads.
        evaluateJavascript(PAGE_SCRIPT, null);
        List<String> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (String json : waiting) {
                dispatchMessage(json);
            }
        }
    }

    private void handleMessageFromPage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null && !responseId.isEmpty()) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(message.isNull("responseData") ? null : message.optString("responseData"));
            }
            return;
        }
        final String callbackId = message.isNull("callbackId") ? null : message.optString("callbackId", null);
        CallBackFunction respond = data -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                response.put("responseData", data);
            } catch (JSONException e) {
                return;
            }
            queueMessage(response.toString());
        };
        String name = message.isNull("handlerName") ? null : message.optString("handlerName", null);
        BridgeHandler handler = name != null ? handlers.get(name) : defaultHandler;
        if (handler != null) {
            handler.handler(message.isNull("data") ? null : message.optString("data"), respond);
        }
    }

    /** The page's way in; its calls arrive on a WebView thread and are handled on the main thread. */
    private final class NativeEndpoint {
        @JavascriptInterface
        public void send(String json) {
            mainHandler.post(() -> handleMessageFromPage(json));
        }
    }
}
