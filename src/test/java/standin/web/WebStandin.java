/*
 * Starts a WebServer on a free port over a "web" data folder and points the whole JVM at it. Both
 * the HTTP and HTTPS proxy properties and the default TLS trust are redirected, so later
 * connections in the test reach that server. The constructor saves every value it replaces before
 * changing it, and close stops the server and puts those values back. write and addAccount add
 * files to the served folder while the server runs.
 */
package standin.web;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The web stand-in started in the test's JVM on a data folder the test writes, and the JVM pointed at it
 * as a run's settings point the app at it (proxy properties, trust of its certificates) until close.
 */
public final class WebStandin implements Closeable {
    /**
     * These are the proxy properties saved before the constructor overrides them and restored by
     * close; a saved null means the property was unset.
     */
    private static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    public final Path data;
    private final WebServer server;
    private final Map<String, String> oldProperties = new HashMap<>();
    private final SSLContext oldContext;
    private final SSLSocketFactory oldFactory;

    public WebStandin(Path folder) throws Exception {
        data = Files.createDirectories(folder.resolve("web"));
        Path trust = folder.resolve("run/trust.p12");
        // Port 0 lets the server pick any free port, which is read back through port(). The trust
        // store loaded below is read from this same path once start returns.
        server = WebServer.start(data, 0, trust);
        // Saving happens before any setProperty below, so close restores what was there before
        // this instance existed.
        for (String p : PROXY) oldProperties.put(p, System.getProperty(p));
        String port = String.valueOf(server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);

        // Trust comes only from this PKCS12 store, so TLS connections that use the defaults accept
        // the certificates this server presents.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trust)) {
            store.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        // The previous defaults are captured before being replaced so that close can reinstate
        // them. Both are set because HttpsURLConnection keeps its own default factory apart from
        // SSLContext's default.
        oldContext = SSLContext.getDefault();
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    public void write(String name, String text) throws IOException {
        Path file = data.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes("UTF-8"));
    }

    /** Adds a member account whose password the login sends as sentPassword. */
    public void addAccount(String account, String userId, String sentPassword, String name) throws IOException {
        // Each line holds the account, the user id, the fixed salt, the LoginHandler.sha256 value
        // of the salt joined to the sent password, and then the name. Lines are appended, so
        // adding one account twice leaves two lines.
        String line = account + " " + userId + " s4lt " + LoginHandler.sha256("s4lt" + sentPassword) + " " + name + "\n";
        Files.write(Files.createDirectories(data).resolve("accounts.txt"), line.getBytes("UTF-8"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    @Override public void close() throws IOException {
        server.stop();
        for (String p : PROXY) {
            // A property that was unset before is cleared rather than set to null, because
            // System.setProperty rejects a null value.
            if (oldProperties.get(p) == null) System.clearProperty(p);
            else System.setProperty(p, oldProperties.get(p));
        }
        SSLContext.setDefault(oldContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
    }
}
