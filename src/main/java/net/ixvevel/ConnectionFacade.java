/*
 * Wraps a ConnectionManager with the settings and calls the quote engine uses. configure or
 * configureTls only stores the settings; connect then opens the NM and PS sockets. The send
 * methods frame a request with encodeFrames and queue it for the PS send thread. receiveResponse
 * polls the manager's parser for at most one packet per call and reports the connection state as
 * integer codes.
 */
package net.ixvevel;

import app.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import netutil.DataListener;

/**
 * The quote engine behind netutil.EngineFacade: keeps the connection settings, opens the NM and
 * PS sockets through ConnectionManager, frames outgoing requests and hands received packets out.
 *
 * Outgoing frames are what PacketParser reads: an 8-byte header (0x99, flags, u16 checksum,
 * u32 body length, little-endian) and a body of u16 command, u8 typeCode, u8 subType, pstring
 * label, u32 payload length and the payload. A body larger than one packet goes out as 0x11
 * sub-packets, each led by its u16 ticket, the last one flagged 0x04.
 */
public class ConnectionFacade {

    /**
     * Largest body sent in one 0x99 frame. Larger bodies are split into 0x11 sub-packets, each
     * carrying MAX_BODY - 2 body bytes plus a 2-byte ticket, so no frame body exceeds MAX_BODY.
     */
    static final int MAX_BODY = 0x11800;

    /**
     * The NM host, from the app's settings (BrokerConfig KEY_QuoteHost); the host a connect site
     * names in the code is not used, so a run reaches only the host it sets (none when unset).
     */
    private static String hostOverride = "";

    private final ConnectionManager manager;
    private String nodeName = "";
    private String nmHost = "";
    private int nmPort = 0;
    private String psName = "";
    private int psPort1 = 0;
    private int psPort2 = 0;
    private boolean secure = false;
    /**
     * Reused by every receiveResponse call to hold the raw bytes polled from the parser.
     */
    private final ByteChunk chunk = new ByteChunk();

    public ConnectionFacade() {
        manager = new ConnectionManager(null);
    }

    public static void setHostOverride(String host) {
        hostOverride = host == null ? "" : host;
    }

    /**
     * Stores where to connect; connect() opens the sockets.
     */
    public int configure(String nodeName, String nmHost, int nmPort, String psName, int psPort1, int psPort2) {
        // Plain connection: the same as configureTls with isSecure false. It always returns 0.
        return configureTls(nodeName, nmHost, nmPort, psName, psPort1, psPort2, false);
    }

    public int configureTls(String nodeName, String nmHost, int nmPort, String psName,
                            int psPort1, int psPort2, boolean isSecure) {
        this.nodeName = nodeName == null ? "" : nodeName;
        // The nmHost argument is ignored and the static override is always used, so
        // setHostOverride must run before configure for its value to take effect.
        this.nmHost = hostOverride;
        this.nmPort = nmPort;
        this.psName = psName == null ? "" : psName;
        this.psPort1 = psPort1;
        this.psPort2 = psPort2;
        this.secure = isSecure;
        return 0;
    }

    /**
     * @return true when the PS connection is up (opening it first if needed)
     */
    public boolean connect() {
        // Without a host, no socket is attempted and false is returned at once.
        if (nmHost.length() == 0) {
            DebugLog.debug("RDLog", "no quote host set");
            return false;
        }
        return manager.open(nmHost, nmPort, nodeName, psName, psPort1, psPort2, secure);
    }

    public void close() {
        manager.close();
    }

    /**
     * @return 0 not connected, 1 connecting, 2 connected
     */
    public int getStatus() {
        // Maps manager states to codes: state 5 (PS up) gives 2; states 1, 2 and 4 (connecting NM,
        // NM up, connecting PS) give 1; states 0 (idle) and 3 (dropped) give 0.
        int state = manager.state;
        if (state == 5)
            return 2;
        if (state == 1 || state == 2 || state == 4)
            return 1;
        return 0;
    }

    /**
     * Takes the next received packet into wb.
     *
     * @return 8 when the connection dropped, 3 when not connected, otherwise 0 (wb.payloadLength
     *         is 0 when nothing has arrived)
     */
    public int receiveResponse(PacketBuffer wb) {
        int state = manager.state;
        // A dropped connection returns 8, apart from the 3 for a connection that is closed or
        // still connecting, so a caller can tell a drop from not yet connected.
        if (state == 3)
            return 8;
        if (state != 5)
            return 3;
        // Cleared first so that a poll that yields nothing leaves 0 as the no-packet signal.
        wb.payloadLength = 0;
        // wb is filled only when the poll returns a positive count, and at most one packet is
        // parsed per call.
        if (manager.responder.pollChunk(chunk, 0) > 0) {
            manager.responder.parsePacket(chunk, wb);
        }
        return 0;
    }

    public int sendPacket(byte service, String symbol, byte[] data, int length,
                          boolean isFirstBatch, boolean isLastBatch) {
        // The first batch is sent with command 10000 and later batches with 10003. isLastBatch is
        // passed as the compress flag of encodeFrames.
        return manager.write(encodeFrames(isFirstBatch ? 10000 : 10003, service, (byte) 0, symbol,
                data, length, isLastBatch));
    }

    /** Registers a symbol for pushed updates. */
    public int sendUpdate(byte service, String symbol) {
        // Subtype 1 with command 10000 and no payload.
        return manager.write(encodeFrames(10000, service, (byte) 1, symbol, null, 0, false));
    }

    /** Releases a symbol registered by sendUpdate (MarketSymbolManager routes it when it drops one). */
    public int sendQuery(byte service, String symbol) {
        // Subtype 2 with the same command and no payload.
        return manager.write(encodeFrames(10000, service, (byte) 2, symbol, null, 0, false));
    }

    public void setListener(DataListener listener) {
        manager.setListener(listener);
    }

    public int getNmPort() {
        return nmPort;
    }

    public int getPsPort() {
        return manager.psPort;
    }

    public String getNmHost() {
        return nmHost;
    }

    public String getGroupName() {
        return nodeName;
    }

    public String getPsHost() {
        return manager.psHost;
    }

    public String getRealIp() {
        java.net.Socket s = manager.psSocket;
        // Reports the local address of the PS socket, or "-" before it is connected.
        if (s == null || s.getLocalAddress() == null)
            return "-";
        return s.getLocalAddress().getHostAddress();
    }

    /**
     * Frames one request. With compress, the payload is sent as u32 size plus zlib data and the
     * header flag 0x01 is set.
     */
    public static byte[] encodeFrames(int command, byte typeCode, byte subType, String label,
                                      byte[] data, int length, boolean compress) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        PacketUtils.writeShort(body, command);
        body.write(typeCode);
        body.write(subType);
        byte[] lb = new byte[0];
        try {
            // Labels are encoded in BIG5; if that encoding is missing, the label is sent empty.
            lb = label == null ? lb : label.getBytes("BIG5");
        } catch (java.io.UnsupportedEncodingException e) {
            DebugLog.logException("RDLog", e);
        }
        // The label's byte count goes in one byte ahead of the label bytes, forming the pstring of
        // the frame layout.
        body.write(lb.length);
        body.write(lb, 0, lb.length);
        int flags = 0;
        byte[] payload = data == null ? new byte[0] : data;
        // With null data the payload is empty whatever length says. Otherwise length bytes of data
        // are sent, so data must hold at least that many.
        int payloadLength = data == null ? 0 : length;
        // Empty payloads are never compressed, so flag 0x01 appears only with data.
        if (compress && payloadLength > 0) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            // The uncompressed size goes first, then the zlib stream. For example, 10000 bytes of
            // data become 4 size bytes plus the deflated bytes, and payloadLength becomes that
            // total.
            PacketUtils.writeInt(z, payloadLength);
            Deflater deflater = new Deflater();
            deflater.setInput(payload, 0, payloadLength);
            deflater.finish();
            byte[] buf = new byte[4096];
            // Each deflate call fills at most 4096 bytes, so the loop drains the deflater until
            // all the finished output has been written.
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                z.write(buf, 0, n);
            }
            deflater.end();
            payload = z.toByteArray();
            payloadLength = payload.length;
            flags |= 0x01;
        }
        PacketUtils.writeInt(body, payloadLength);
        body.write(payload, 0, payloadLength);
        byte[] b = body.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Worked split: a body of 0x11801 bytes exceeds MAX_BODY. With a piece size of 0x117FE, it
        // goes out as two sub-packets of 0x117FE and 3 bytes, with tickets 0 and 1, and the second
        // is flagged 0x04.
        if (b.length <= MAX_BODY) {
            writeFrame(out, 0x99, flags, b, 0, b.length, -1);
        } else {
            int piece = MAX_BODY - 2;
            int ticket = 0;
            for (int pos = 0; pos < b.length; pos += piece, ticket++) {
                int n = Math.min(piece, b.length - pos);
                boolean last = pos + n >= b.length;
                writeFrame(out, 0x11, flags | (last ? 0x04 : 0), b, pos, n, ticket);
            }
        }
        return out.toByteArray();
    }

    private static void writeFrame(ByteArrayOutputStream out, int kind, int flags,
                                   byte[] b, int pos, int n, int ticket) {
        byte[] body;
        // A negative ticket means a whole 0x99 frame, and the body is copied as is. Otherwise the
        // ticket goes in front, low byte first.
        if (ticket < 0) {
            body = new byte[n];
            System.arraycopy(b, pos, body, 0, n);
        } else {
            body = new byte[n + 2];
            body[0] = (byte) (ticket & 0xff);
            body[1] = (byte) ((ticket >> 8) & 0xff);
            System.arraycopy(b, pos, body, 2, n);
        }
        // For sub-packets the checksum covers only the body bytes after the ticket.
        int cs = ticket < 0 ? (int) PacketUtils.checksum(body, 0, body.length)
                : (int) PacketUtils.checksum(body, 2, body.length - 2);
        // Header: a kind byte, a flags byte, the u16 checksum and the u32 length of the body as
        // written, ticket included.
        out.write(kind);
        out.write(flags);
        PacketUtils.writeShort(out, cs);
        PacketUtils.writeInt(out, body.length);
        out.write(body, 0, body.length);
    }
}
