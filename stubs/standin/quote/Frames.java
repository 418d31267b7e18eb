package standin.quote;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The quote protocol's framing, as the client's net.ixvevel.PacketParser reads it and its
 * ConnectionFacade.encodeFrames writes it: an 8-byte header (0x99 or 0x11 for a piece of a split
 * frame, flags 0x01 zlib / 0x04 last piece, u16 checksum, u32 body length, little-endian) and a
 * body of u16 command, u8 type code, u8 sub type, pstring label, u32 payload length, payload.
 */
final class Frames {

    static final Charset BIG5 = Charset.forName("BIG5");
    static final int MAX_BODY = 0x11800;

    /** One received frame. */
    static final class Frame {
        int command;
        int typeCode;
        int subType;
        String label = "";
        byte[] payload = new byte[0];
    }

    private Frames() {
    }

    /** Reads the next whole frame (joining split pieces); null at the end of the stream. */
    static Frame read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        int flags;
        while (true) {
            byte[] head = new byte[8];
            try {
                in.readFully(head);
            } catch (java.io.EOFException e) {
                return null;
            }
            int kind = head[0] & 0xff;
            flags = head[1] & 0xff;
            int length = (head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24;
            if ((kind != 0x99 && kind != 0x11) || length < 0 || length > MAX_BODY)
                throw new IOException("bad frame header");
            byte[] body = new byte[length];
            in.readFully(body);
            int from = kind == 0x11 ? 2 : 0;
            int checksum = (head[2] & 0xff) | (head[3] & 0xff) << 8;
            if (checksum != checksum(body, from, length - from))
                throw new IOException("bad frame checksum");
            joined.write(body, from, length - from);
            if (kind == 0x99 || (flags & 0x04) != 0)
                break;
        }
        byte[] b = joined.toByteArray();
        Frame f = new Frame();
        int pos = 0;
        f.command = u16(b, pos);
        pos += 2;
        if (f.command == 10002)
            pos += 2;
        if (f.command == 10009)
            return f;
        f.typeCode = b[pos++] & 0xff;
        f.subType = b[pos++] & 0xff;
        int labelLength = b[pos++] & 0xff;
        f.label = new String(b, pos, labelLength, BIG5);
        pos += labelLength;
        if (f.command == 10002)
            pos += 1 + (b[pos] & 0xff);
        int payloadLength = u16(b, pos) | u16(b, pos + 2) << 16;
        pos += 4;
        byte[] payload = new byte[Math.min(payloadLength, b.length - pos)];
        System.arraycopy(b, pos, payload, 0, payload.length);
        f.payload = (flags & 0x01) != 0 ? inflate(payload) : payload;
        return f;
    }

    /** Frames a reply: command 10000, the type code and label, the payload. */
    static byte[] encode(int typeCode, String label, byte[] payload) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        le(body, 10000, 2);
        body.write(typeCode);
        body.write(0);
        byte[] lb = label.getBytes(BIG5);
        body.write(lb.length);
        body.write(lb, 0, lb.length);
        le(body, payload.length, 4);
        body.write(payload, 0, payload.length);
        byte[] b = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (b.length <= MAX_BODY) {
            head(out, 0x99, 0, checksum(b, 0, b.length), b.length);
            out.write(b, 0, b.length);
        } else {
            int piece = MAX_BODY - 2;
            int ticket = 0;
            for (int pos = 0; pos < b.length; pos += piece, ticket++) {
                int n = Math.min(piece, b.length - pos);
                head(out, 0x11, pos + n >= b.length ? 0x04 : 0, checksum(b, pos, n), n + 2);
                le(out, ticket, 2);
                out.write(b, pos, n);
            }
        }
        return out.toByteArray();
    }

    private static void head(ByteArrayOutputStream out, int kind, int flags, int checksum, int length) {
        out.write(kind);
        out.write(flags);
        le(out, checksum, 2);
        le(out, length, 4);
    }

    /** The folded complement of the little-endian 16-bit words (an odd last byte added as is). */
    static int checksum(byte[] b, int from, int length) {
        long sum = 0;
        int i = 0;
        for (; i + 1 < length; i += 2)
            sum += (b[from + i] & 0xff) | (b[from + i + 1] & 0xff) << 8;
        if (i < length)
            sum += b[from + i] & 0xff;
        sum = (sum >> 16) + (sum & 0xffff);
        return (int) (~(sum + (sum >> 16)) & 0xffff);
    }

    private static byte[] inflate(byte[] payload) throws IOException {
        // u32 size, then the zlib stream
        Inflater inflater = new Inflater();
        inflater.setInput(payload, 4, Math.max(0, payload.length - 4));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    static int u16(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }

    static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write((int) (value >> (8 * i)) & 0xff);
    }
}
