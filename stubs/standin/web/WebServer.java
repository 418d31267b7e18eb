/*
 * Stands in for the app's web services (the HTTP and HTTPS hosts the app calls: version check, member
 * login, cloud sync, news and data feed, reports, info service, push messages, IM web service, AI
 * assistant), which can't be had here. It is an HTTP proxy on 127.0.0.1:PORT: plain HTTP comes with an
 * absolute URI; HTTPS comes as CONNECT host:port, answered by speaking TLS itself with a certificate for
 * the host asked for, signed by a CA made at start and written into the trust store file. Host names
 * are learnt from each request at run time and never kept anywhere: requests are routed by path only
 * (see routes). A host given as a numeric address is not stood in for: such a request fails (502).
 * Every answer is computed from the data directory by the handlers.
 *
 *   java -cp target/classes standin.web.WebServer DATA_DIR PORT TRUSTSTORE_OUT
 */
package standin.web;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpHandler;

import javax.net.ssl.SSLSocket;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebServer {
    /**
     * The routes: path prefix -> handler, one line a handler. A prefix matches the request path from its
     * start or after leading folders (a service's base folder), so "/api/Login" answers "/X/api/Login";
     * the match nearest the start of the path wins, then the longest prefix.
     */
    static Map<String, HttpHandler> routes(Path data, Path work) throws IOException {
        Map<String, HttpHandler> routes = new LinkedHashMap<>();
        Sessions sessions = new Sessions();
        routes.put("/webService/getAppInfo.", new AppInfoHandler(data));
        routes.put("/api/Login", new LoginHandler(data, work, sessions));
        routes.put("/api/upload", new CloudHandler(data, work, sessions, CloudHandler.UPLOAD));
        routes.put("/api/download", new InfoHandler(data, new CloudHandler(data, work, sessions, CloudHandler.DOWNLOAD)));
        routes.put("/api/delete", new CloudHandler(data, work, sessions, CloudHandler.DELETE));
        routes.put("/iwowGetFile", new LegacySyncHandler(data));
        routes.put("/p/", new FeedHandler(data));
        routes.put("/eStock/", new ReportHandler(data));
        routes.put("/webService/USStockADR.", new ReportHandler(data));
        routes.put("/ipad/GetInfo.", new InfoHandler(data));
        routes.put("/service/AinewsServiceS.", new InfoHandler(data));
        routes.put("/CustMsgService/", new PushHandler(data, work));
        routes.put("/AppService/PacketTransfer", new ImHandler(data));
        routes.put("/api_viki/", new VikiHandler(data));
        routes.put("/bigdata/", new BigDataHandler(data));
        return routes;
    }

    private final Map<String, HttpHandler> routes;
    private final Certificates certificates;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "web stand-in");
        t.setDaemon(true);
        return t;
    });

    /** Starts the stand-in on 127.0.0.1:port (0: any free port); the trust store is written before it returns. */
    public static WebServer start(Path data, int port, Path trustStoreOut) throws IOException {
        Path parent = trustStoreOut.toAbsolutePath().getParent();
        return new WebServer(data, parent.resolve("web-standin-work"), port, trustStoreOut);
    }

    private WebServer(Path data, Path work, int port, Path trustStoreOut) throws IOException {
        this.routes = routes(data, work);
        this.certificates = new Certificates(trustStoreOut);
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::accept);
    }

    public int port() { return socket.getLocalPort(); }

    public void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: WebServer DATA_DIR PORT TRUSTSTORE_OUT");
            System.exit(2);
        }
        WebServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]), Paths.get(args[2]));
        System.out.println("web stand-in listening on 127.0.0.1:" + server.port());
        System.out.flush();
        try {
            Thread.currentThread().join(); // runs until killed
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> connection(client));
            } catch (IOException e) {
                if (!socket.isClosed()) System.err.println("web stand-in: " + e);
            }
        }
    }

    private void connection(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(300_000);    // an idle kept-alive connection is let go after five minutes
            serve(s, new BufferedInputStream(s.getInputStream()), new BufferedOutputStream(s.getOutputStream()), "http", null);
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Answers the requests of one connection (or one TLS tunnel, scheme https, for the host it was opened to). */
    private void serve(Socket s, InputStream in, OutputStream out, String scheme, String tunnelHost) throws IOException {
        while (true) {
            String line = readLine(in, StandardCharsets.UTF_8);
            if (line == null) return;
            if (line.isEmpty()) continue;
            String[] parts = line.split(" ");
            if (parts.length < 3) return;
            String method = parts[0].toUpperCase(Locale.ROOT);
            String target = line.substring(parts[0].length() + 1, line.lastIndexOf(' '));
            String protocol = parts[parts.length - 1];
            Headers headers = new Headers();
            for (String h; (h = readLine(in, StandardCharsets.ISO_8859_1)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.add(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            if (method.equals("CONNECT") && tunnelHost == null) {
                String host = hostOf(target);
                if (isNumeric(host)) {
                    writeStatus(out, 502, "not stood in for", true);
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) certificates.contextFor(host).getSocketFactory()
                        .createSocket(s, host, s.getPort(), false);
                tls.setUseClientMode(false);
                serve(tls, new BufferedInputStream(tls.getInputStream()), new BufferedOutputStream(tls.getOutputStream()), "https", host);
                return;
            }
            URI uri = requestUri(scheme, tunnelHost, target, headers.getFirst("Host"));
            if (uri == null || uri.getHost() == null || isNumeric(uri.getHost())) {
                drainBody(in, out, headers);
                writeStatus(out, uri == null ? 400 : 502, uri == null ? "bad request" : "not stood in for", false);
                continue;
            }
            byte[] body = drainBody(in, out, headers);
            boolean close = "close".equalsIgnoreCase(headers.getFirst("Connection"))
                    || (protocol.equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(headers.getFirst("Connection")));
            StandinExchange exchange = new StandinExchange(method, uri, protocol, headers, body,
                    (InetSocketAddress) s.getRemoteSocketAddress(), (InetSocketAddress) s.getLocalSocketAddress());
            HttpHandler handler = route(uri.getRawPath());
            System.out.println(method + " " + uri.getRawPath());
            try {
                if (handler == null) exchange.answer(404, "no service at " + uri.getRawPath());
                else handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.answer(500, String.valueOf(e));
            }
            exchange.writeTo(out, close);
            out.flush();
            if (close) return;
        }
    }

    HttpHandler route(String path) {
        if (path == null) return null;
        HttpHandler best = null;
        int bestAt = Integer.MAX_VALUE, bestLength = -1;
        for (Map.Entry<String, HttpHandler> r : routes.entrySet()) {
            String prefix = r.getKey();
            for (int at = path.indexOf('/'); at >= 0 && at <= bestAt; at = path.indexOf('/', at + 1)) {
                if (path.startsWith(prefix, at)) {
                    if (at < bestAt || prefix.length() > bestLength) {
                        best = r.getValue();
                        bestAt = at;
                        bestLength = prefix.length();
                    }
                    break;
                }
            }
        }
        return best;
    }

    private static URI requestUri(String scheme, String tunnelHost, String target, String hostHeader) {
        try {
            URI uri = new URI(escape(target));
            if (uri.isAbsolute()) return uri;
            String host = tunnelHost != null ? tunnelHost : hostHeader == null ? null : hostOf(hostHeader);
            if (host == null) return null;
            return new URI(scheme + "://" + host + (target.startsWith("/") ? "" : "/") + escape(target));
        } catch (Exception e) {
            return null;
        }
    }

    /** Percent-encodes what a URI may not hold as is (spaces, non-ASCII ...), as a device's client would. */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            int c = x & 0xff;
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) b.append((char) c);
            else b.append(String.format("%%%02X", c));
        }
        return b.toString();
    }

    private static String hostOf(String authority) {
        String a = authority.trim();
        if (a.startsWith("[")) return a.substring(1, Math.max(1, a.indexOf(']')));
        int colon = a.lastIndexOf(':');
        return (colon >= 0 ? a.substring(0, colon) : a).toLowerCase(Locale.ROOT);
    }

    private static boolean isNumeric(String host) {
        return host.contains(":") || host.matches("[0-9.]+");
    }

    private static byte[] drainBody(InputStream in, OutputStream out, Headers headers) throws IOException {
        if ("100-continue".equalsIgnoreCase(headers.getFirst("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String te = headers.getFirst("Transfer-Encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in, StandardCharsets.ISO_8859_1);
                if (size == null) throw new IOException("body cut short");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (true) {
                        String trailer = readLine(in, StandardCharsets.ISO_8859_1);
                        if (trailer == null || trailer.isEmpty()) break;
                    }
                    return body.toByteArray();
                }
                body.write(in.readNBytes(n));
                readLine(in, StandardCharsets.ISO_8859_1);
            }
        }
        String length = headers.getFirst("Content-Length");
        if (length == null) return new byte[0];
        byte[] body = in.readNBytes(Integer.parseInt(length.trim()));
        if (body.length < Integer.parseInt(length.trim())) throw new IOException("body cut short");
        return body;
    }

    private static void writeStatus(OutputStream out, int code, String text, boolean close) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + code + " " + text + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + body.length + (close ? "\r\nConnection: close" : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** One line without its CR LF, or null at the end of the stream. */
    private static String readLine(InputStream in, java.nio.charset.Charset charset) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') line.write(c);
        if (c < 0 && line.size() == 0) return null;
        byte[] b = line.toByteArray();
        int n = b.length > 0 && b[b.length - 1] == '\r' ? b.length - 1 : b.length;
        return new String(b, 0, n, charset);
    }
}
