// Stand-in for jsbridge's CallBackFunction (jsbridge is served by no registry reachable here).
package com.github.lzyzsd.jsbridge;

/** Receives the answer to a call across the bridge. */
public interface CallBackFunction {
    void onCallBack(String data);
}
