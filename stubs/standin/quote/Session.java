package standin.quote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One client connection. The first frame tells its kind: the NM query (type code 0x4E), answered
 * with the PS host (an empty label: the client then opens its PS session on the host it asked),
 * or a PS session, whose requests go to the Replies classes.
 */
final class Session implements Runnable {

    static final int NM_TYPE = 0x4E;

    private final QuoteServer server;
    private final Socket socket;
    private final OutputStream out;
    private final List<Replies> replies;

    /** The user id of the login this session answered, null before. */
    String userId;
    /** Whether the login was admitted (granted or trial): the session then answers data requests. */
    boolean admitted;
    /** The symbol-file sections the client is still to fetch (61) before push 57 tells it the data is ready. */
    int sectionsToSend;
    /** "service symbol" of the symbols registered for pushed quote updates. */
    final Set<String> subscriptions = new LinkedHashSet<>();

    Session(QuoteServer server, Socket socket, List<Replies> replies) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.replies = replies;
    }

    /** The client's address. */
    java.net.InetAddress remoteAddress() {
        return socket.getInetAddress();
    }

    QuoteBook book() {
        return server.book();
    }

    /** Sends a reply payload framed under its service and key. */
    void send(Payload payload) throws IOException {
        byte[] frame = Frames.encode(payload.service, payload.key, payload.toByteArray());
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    @Override
    public void run() {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            Frames.Frame f;
            while ((f = Frames.read(in)) != null) {
                if (isNmQuery(f)) {
                    // the PS host is the one the client asked (an empty label)
                    byte[] frame = Frames.encode(NM_TYPE, "", new byte[0]);
                    synchronized (out) {
                        out.write(frame);
                        out.flush();
                    }
                    continue;
                }
                dispatch(new Request(f.typeCode, f.subType, f.label, f.payload));
            }
        } catch (IOException e) {
            // the client closed or broke the connection
        } catch (RuntimeException e) {
            server.log("session ended on a request it could not read: " + e);
        } finally {
            server.closed(this);
        }
    }

    /**
     * The NM query: type code 0x4E, sub type 0, the PS name as label and the node name as payload
     * (text, where a PS request starts with its category byte, 0x80 and up, or 0).
     */
    private boolean isNmQuery(Frames.Frame f) {
        return f.typeCode == NM_TYPE && f.subType == 0 && userId == null
                && (f.payload.length == 0 || (f.payload[0] > 0 && (f.payload[0] & 0xff) < 0x80));
    }

    void dispatch(Request request) throws IOException {
        for (Replies r : replies) {
            request.seek(0);
            if (r.answer(request, this))
                return;
        }
        server.log("unanswered request: service " + request.service + " sub type " + request.subType
                + " label '" + request.label + "' " + hex(request.payload));
    }

    void reloaded(QuoteBook previous) {
        try {
            for (Replies r : replies)
                r.reloaded(this, previous);
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(b.length, 48); i++)
            sb.append(String.format("%02X ", b[i] & 0xff));
        return sb.toString().trim();
    }
}
