// Stand-in for jsbridge's BridgeHandler (jsbridge is served by no registry reachable here).
package com.github.lzyzsd.jsbridge;

/** Handles a call the page makes to a named native handler; answers through {@code function}. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
