package standin.quote;

/**
 * One request of the client as its request.PacketBuilder writes it and net.ixvevel.ConnectionFacade
 * frames it: the frame's type code is the service byte, its label the symbol (when the builder
 * passes one), and the payload the builder's bytes, which mostly start
 * {@code <category> <service> <function> ...}. Subscriptions (ConnectionFacade.sendUpdate /
 * sendQuery) carry no payload and sub type 1 (register) or 2 (release).
 *
 * A cursor reads the payload in order (integers little-endian unless named otherwise).
 */
final class Request {

    final int service;
    final int subType;
    final String label;
    final byte[] payload;
    int pos;

    Request(int service, int subType, String label, byte[] payload) {
        this.service = service;
        this.subType = subType;
        this.label = label;
        this.payload = payload;
    }

    /** Payload byte i (0 when the payload is shorter). */
    int at(int i) {
        return i < payload.length ? payload[i] & 0xff : 0;
    }

    /** The payload starts with these bytes. */
    boolean startsWith(int... bytes) {
        if (payload.length < bytes.length)
            return false;
        for (int i = 0; i < bytes.length; i++)
            if ((payload[i] & 0xff) != bytes[i])
                return false;
        return true;
    }

    Request seek(int at) {
        pos = at;
        return this;
    }

    boolean more() {
        return pos < payload.length;
    }

    int u8() {
        if (pos >= payload.length)
            throw new IllegalArgumentException("request ends at " + payload.length);
        return payload[pos++] & 0xff;
    }

    int u16() {
        return u8() | u8() << 8;
    }

    int u16be() {
        return u8() << 8 | u8();
    }

    long u32() {
        return (long) u16() | (long) u16() << 16;
    }

    /** A fixed-length BIG5 field (the client pads the user id to 16 bytes). */
    String fixed(int length) {
        if (pos + length > payload.length)
            throw new IllegalArgumentException("request ends at " + payload.length);
        String s = new String(payload, pos, length, Frames.BIG5);
        pos += length;
        return s;
    }

    /** BIG5 text up to the next 0 byte (the 0 is skipped). */
    String cstring() {
        int start = pos;
        while (pos < payload.length && payload[pos] != 0)
            pos++;
        String s = new String(payload, start, pos - start, Frames.BIG5);
        if (pos < payload.length)
            pos++;
        return s;
    }

    /** u8 length and that many bytes of text. */
    String pstring() {
        int n = u8();
        return fixed(n);
    }
}
