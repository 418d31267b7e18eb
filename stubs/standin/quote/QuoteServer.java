package standin.quote;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stands in for the quote service the app connects to (the NM name server and the PS packet
 * server of its net.ixvevel engine), on this machine only. One listener answers both: the NM query
 * is answered with the PS host the client asked for, so the client's PS session (port 2343, fixed
 * in the client) comes to the same listener.
 *
 * Every reply is computed from the data file given on the command line (see QuoteBook for its
 * format); the file is read again when it changes, and registered symbols get their new quote.
 *
 * <pre>java -cp target/classes standin.quote.QuoteServer DATA_FILE [PORT]</pre>
 * (PORT 2343 by default; prints "quote stand-in listening on 127.0.0.1:PORT" when ready.)
 */
public final class QuoteServer {

    public static final int DEFAULT_PORT = 2343;

    private final Path dataFile;
    private final ServerSocket listener;
    private final List<Replies> replies;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private volatile QuoteBook book;
    private volatile boolean running = true;
    private long stamp;

    /** Reads the data file and binds host:port (port 0 picks a free one). */
    public QuoteServer(Path dataFile, String host, int port) throws IOException {
        this.dataFile = dataFile;
        this.book = QuoteBook.load(dataFile);
        this.stamp = stamp(dataFile);
        this.replies = findReplies();
        this.listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName(host), port));
    }

    public int port() {
        return listener.getLocalPort();
    }

    QuoteBook book() {
        return book;
    }

    /** Accepts connections on daemon threads and watches the data file until stop(). */
    public QuoteServer start() {
        Thread accept = new Thread(this::acceptLoop, "quote stand-in");
        accept.setDaemon(true);
        accept.start();
        Thread watch = new Thread(this::watchLoop, "quote stand-in data file");
        watch.setDaemon(true);
        watch.start();
        return this;
    }

    public void stop() {
        running = false;
        try {
            listener.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Session s : sessions)
            s.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = listener.accept();
                s.setTcpNoDelay(true);
                Session session = new Session(this, s, replies);
                sessions.add(session);
                Thread t = new Thread(session, "quote stand-in session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running)
                    log("accept failed: " + e);
            }
        }
    }

    private void watchLoop() {
        while (running) {
            try {
                Thread.sleep(500);
                if (!running)
                    return;
                long now = stamp(dataFile);
                if (now != stamp) {
                    stamp = now;
                    reload();
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException | IllegalArgumentException e) {
                log("data file not read again: " + e.getMessage());
            }
        }
    }

    /** Reads the data file again and lets every session push what changed. */
    void reload() throws IOException {
        QuoteBook previous = book;
        book = QuoteBook.load(dataFile);
        for (Session s : sessions)
            s.reloaded(previous);
    }

    void closed(Session session) {
        sessions.remove(session);
    }

    void log(String line) {
        System.err.println("quote stand-in: " + line);
    }

    private static long stamp(Path file) throws IOException {
        return Files.getLastModifiedTime(file).toMillis() * 31 + Files.size(file);
    }

    /** The Replies classes of this package (classes named *Replies), in name order. */
    private static List<Replies> findReplies() throws IOException {
        List<String> names = new ArrayList<>();
        String pkg = QuoteServer.class.getPackage().getName();
        URL self = QuoteServer.class.getResource("QuoteServer.class");
        if (self == null)
            throw new IOException("cannot find the classes of " + pkg);
        if (self.getProtocol().equals("jar")) {
            String dir = pkg.replace('.', '/') + "/";
            try (JarFile jar = ((JarURLConnection) self.openConnection()).getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String e = entries.nextElement().getName();
                    if (e.startsWith(dir) && e.indexOf('/', dir.length()) < 0)
                        names.add(e.substring(dir.length()));
                }
            }
        } else {
            try {
                String[] files = new File(self.toURI()).getParentFile().list();
                if (files != null)
                    names.addAll(Arrays.asList(files));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        names.removeIf(n -> !n.endsWith("Replies.class") || n.contains("$"));
        Collections.sort(names);
        List<Replies> found = new ArrayList<>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(pkg + "." + n.substring(0, n.length() - ".class".length()));
                if (Replies.class.isAssignableFrom(c) && !c.isInterface()) {
                    Constructor<?> k = c.getDeclaredConstructor();
                    k.setAccessible(true);
                    found.add((Replies) k.newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IOException("cannot make " + n + ": " + e, e);
            }
        }
        return found;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java -cp target/classes standin.quote.QuoteServer DATA_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        QuoteServer server = new QuoteServer(Paths.get(args[0]), "127.0.0.1", port);
        server.start();
        System.out.println("quote stand-in listening on 127.0.0.1:" + server.port());
        System.out.flush();
        Thread.currentThread().join();
    }
}
