/*
 * Stores the four values it is constructed with and returns them unchanged through its accessors.
 * Nothing is checked or copied.
 */
package com.midero.imessageutility.ws.cores.object;

import java.util.Map;

/**
 * One web-service request: the url, the HTTP method, extra request headers (may be null) and the
 * body text.
 */
public class ImWSRequest {
    private String m_strUrl;
    private ImEMethod m_method;
    private String m_strBody;
    /**
     * Protected, unlike the other fields, so a subclass can reach the header map directly.
     */
    protected Map<String, String> m_mapHeaders;

    public ImWSRequest(String url, ImEMethod method, Map<String, String> headers, String body) {
        m_strUrl = url;
        m_method = method;
        m_mapHeaders = headers;
        m_strBody = body;
    }

    public String url() {
        return m_strUrl;
    }

    public ImEMethod method() {
        return m_method;
    }

    public Map<String, String> headers() {
        return m_mapHeaders;
    }

    public String body() {
        return m_strBody;
    }
}
