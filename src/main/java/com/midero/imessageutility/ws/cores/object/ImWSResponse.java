/*
 * Holds a completed HTTP response as an ImWSRequest whose body is the response body, adding the
 * status code and the raw multi-valued header map. headers() flattens that map into single strings
 * and caches the result in the inherited m_mapHeaders.
 */
package com.midero.imessageutility.ws.cores.object;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImWSResponse extends ImWSRequest {
    private Map<String, List<String>> m_headers;
    private int m_iCode;

    public ImWSResponse(String url, ImEMethod method, Map<String, List<String>> headers, String body, int code) {
        super(url, method, null, body);
        m_headers = headers;
        m_iCode = code;
    }

    public int code() {
        return m_iCode;
    }

    public Map<String, List<String>> getHeaders() {
        return m_headers;
    }

    @Override
    public Map<String, String> headers() {
        // The map is built once and then reused. Each key's values are joined with commas, so the
        // values a=1 and b=2 become a=1,b=2.
        if (m_mapHeaders == null) {
            m_mapHeaders = new HashMap<String, String>();
            for (String key : m_headers.keySet()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < m_headers.get(key).size(); i++) {
                    sb.append(m_headers.get(key).get(i));
                    sb.append(",");
                }
                sb.setLength(sb.length() - 1);
                m_mapHeaders.put(key, sb.toString());
            }
        }
        return m_mapHeaders;
    }
}
