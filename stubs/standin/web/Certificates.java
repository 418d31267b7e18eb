/*
 * Part of the web stand-in (see WebServer): the certificates its TLS speaks with. At start it makes a CA
 * and one server key with the JDK's keytool (in a fresh temporary folder) and writes the CA's certificate
 * into the trust store file (PKCS12, password "changeit"); for each host a client opens a tunnel to, the
 * CA signs a certificate naming that host.
 */
package standin.web;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Certificates {
    private static final String PASSWORD = "changeit";
    private final Path dir;
    private final Certificate ca;
    private final PrivateKey serverKey;
    private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

    Certificates(Path trustStoreOut) throws IOException {
        dir = Files.createTempDirectory("web-standin-ca");
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                "-startdate", "-1d", "-dname", "CN=web stand-in CA", "-ext", "bc:c", "-keystore", file("ca.p12"));
        keytool("-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=web stand-in", "-keystore", file("server.p12"));
        keytool("-certreq", "-alias", "server", "-keystore", file("server.p12"), "-file", file("server.csr"));
        try {
            ca = load("ca.p12").getCertificate("ca");
            serverKey = (PrivateKey) load("server.p12").getKey("server", PASSWORD.toCharArray());
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("web-standin-ca", ca);
            Path parent = trustStoreOut.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            try (OutputStream out = Files.newOutputStream(trustStoreOut)) {
                trust.store(out, PASSWORD.toCharArray());
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** A TLS context whose certificate names host (made on first use). */
    SSLContext contextFor(String host) throws IOException {
        try {
            return contexts.computeIfAbsent(host, h -> {
                try {
                    return make(h);
                } catch (IOException | GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (IllegalStateException e) {
            throw new IOException(e.getCause());
        }
    }

    private SSLContext make(String host) throws IOException, GeneralSecurityException {
        Path cert = dir.resolve(host.replaceAll("[^A-Za-z0-9.-]", "_") + ".crt");
        keytool("-gencert", "-alias", "ca", "-keystore", file("ca.p12"), "-infile", file("server.csr"),
                "-outfile", cert.toString(), "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                "-startdate", "-1d", "-validity", "365");
        Certificate signed;
        try (InputStream in = Files.newInputStream(cert)) {
            signed = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", serverKey, PASSWORD.toCharArray(), new Certificate[]{signed, ca});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private KeyStore load(String name) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve(name))) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private String file(String name) { return dir.resolve(name).toString(); }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD, "-noprompt"));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = p.getInputStream().readAllBytes();
        try {
            if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + ": " + new String(output));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
