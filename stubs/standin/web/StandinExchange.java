/*
 * Part of the web stand-in (see WebServer): one request and its answer, as the com.sun.net.httpserver
 * handlers see it. The request URI is absolute (scheme and host as the client asked for them); the answer
 * is kept whole and written with its length once the handler returns.
 */
package standin.web;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StandinExchange extends HttpExchange {
    private final String method;
    private final URI uri;
    private final String protocol;
    private final Headers requestHeaders;
    private final Headers responseHeaders = new Headers();
    private final InetSocketAddress remote;
    private final InetSocketAddress local;
    private final Map<String, Object> attributes = new HashMap<>();
    private InputStream requestBody;
    private OutputStream responseBody;
    private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
    private int code = -1;
    private long length;

    StandinExchange(String method, URI uri, String protocol, Headers requestHeaders, byte[] body,
                    InetSocketAddress remote, InetSocketAddress local) {
        this.method = method;
        this.uri = uri;
        this.protocol = protocol;
        this.requestHeaders = requestHeaders;
        this.requestBody = new ByteArrayInputStream(body);
        this.responseBody = answer;
        this.remote = remote;
        this.local = local;
    }

    /** A plain-text answer (the stand-in's own refusals). */
    void answer(int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        responseHeaders.set("Content-Type", "text/plain; charset=utf-8");
        sendResponseHeaders(code, b.length);
        answer.write(b);
    }

    void writeTo(OutputStream out, boolean close) throws IOException {
        if (code < 0) answer(500, "the handler sent no answer");
        byte[] body = length < 0 || method.equals("HEAD") || code == 204 || code == 304 ? new byte[0] : answer.toByteArray();
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code < 400 ? " OK" : " Error").append("\r\n");
        for (Map.Entry<String, List<String>> h : responseHeaders.entrySet()) {
            String name = h.getKey();
            if (name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Transfer-Encoding")
                    || name.equalsIgnoreCase("Connection")) continue;
            for (String v : h.getValue()) head.append(name).append(": ").append(v).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n");
        if (close) head.append("Connection: close\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
    }

    @Override public Headers getRequestHeaders() { return requestHeaders; }
    @Override public Headers getResponseHeaders() { return responseHeaders; }
    @Override public URI getRequestURI() { return uri; }
    @Override public String getRequestMethod() { return method; }
    @Override public HttpContext getHttpContext() { return null; }
    @Override public void close() { }
    @Override public InputStream getRequestBody() { return requestBody; }
    @Override public OutputStream getResponseBody() { return responseBody; }

    @Override public void sendResponseHeaders(int rCode, long responseLength) throws IOException {
        if (code >= 0) throw new IOException("headers already sent");
        code = rCode;
        length = responseLength;
    }

    @Override public InetSocketAddress getRemoteAddress() { return remote; }
    @Override public int getResponseCode() { return code; }
    @Override public InetSocketAddress getLocalAddress() { return local; }
    @Override public String getProtocol() { return protocol; }
    @Override public Object getAttribute(String name) { return attributes.get(name); }
    @Override public void setAttribute(String name, Object value) { attributes.put(name, value); }

    @Override public void setStreams(InputStream i, OutputStream o) {
        if (i != null) requestBody = i;
        if (o != null) responseBody = o;
    }

    @Override public HttpPrincipal getPrincipal() { return null; }
}
