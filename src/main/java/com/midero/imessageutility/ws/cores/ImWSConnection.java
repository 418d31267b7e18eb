/*
 * Supplies the timeout and header hooks of HttpRequestTask. The getters return whatever the
 * setters last stored, starting from the ImWSConfig defaults.
 */
package com.midero.imessageutility.ws.cores;

import com.midero.imessageutility.ws.define.ImWSConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP task the web-service models send their requests with: timeouts set by the model, and a
 * JSON content type on every request.
 */
public class ImWSConnection extends HttpRequestTask {
    private int connectTimeout = ImWSConfig.DEF_CONNECTION_TIME_OUT;
    private int readTimeout = ImWSConfig.DEF_READ_TIME_OUT;

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    @Override
    protected int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    protected int getReadTimeout() {
        return readTimeout;
    }

    @Override
    protected Map<String, String> getExtraHeaders() {
        // A new map is built on each call, so changes to one returned map never reach later
        // requests. It holds only the JSON content type.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(ImWSConfig.DEF_CONTENT_TYPE_KEY, ImWSConfig.DEF_CONTENT_TYPE_JSON);
        return headers;
    }
}
