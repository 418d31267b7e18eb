package standin.quote;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds a reply payload as the client's app.market.PacketDecoder reads it: u8 reply type,
 * u8 service, pstring key, then the reply's own fields (integers little-endian, strings BIG5).
 * The quote field records are those app.fraction.RecordParser.parseSingle reads.
 */
final class Payload {

    /** RecordParser value types: a number divided by 100 (two decimals), a whole number, BIG5 text. */
    static final int HUNDREDTHS = 25;
    static final int WHOLE = 21;
    static final int TEXT = 53;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final int type;
    final int service;
    final String key;

    Payload(int type, int service, String key) {
        this.type = type;
        this.service = service;
        this.key = key;
        u8(type);
        u8(service);
        pstring(key);
    }

    Payload u8(int v) {
        out.write(v & 0xff);
        return this;
    }

    Payload u16(int v) {
        Frames.le(out, v, 2);
        return this;
    }

    Payload i32(long v) {
        Frames.le(out, v, 4);
        return this;
    }

    Payload bytes(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    /** u8 length and the BIG5 bytes (at most 255). */
    Payload pstring(String s) {
        byte[] b = s.getBytes(Frames.BIG5);
        int n = Math.min(255, b.length);
        out.write(n);
        out.write(b, 0, n);
        return this;
    }

    /** u32 length and UTF-8 bytes. */
    Payload utf8Block(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        i32(b.length);
        return bytes(b);
    }

    /**
     * A quote field record: byte0 = field bits 12-11 (denominator code) << 6 | value length << 3 |
     * field bits 10-8, byte1 = field bits 7-0, byte2 = the value type, then the value big-endian in
     * as few bytes as it needs. A value of 0 is not written (the client reads a zero price or volume
     * as unset).
     */
    Payload record(int field, int valueType, long value) {
        if (value <= 0)
            return this;
        int n = 0;
        for (long v = value; v != 0; v >>>= 8) n++;
        out.write(((field >> 11) & 3) << 6 | n << 3 | ((field >> 8) & 7));
        out.write(field & 0xff);
        out.write(valueType);
        for (int i = n - 1; i >= 0; i--)
            out.write((int) (value >> (8 * i)) & 0xff);
        return this;
    }

    /** A text field record: the record header with type 53, u8 length, the BIG5 text. */
    Payload textRecord(int field, String text) {
        byte[] b = text.getBytes(Frames.BIG5);
        out.write(((field >> 11) & 3) << 6 | ((field >> 8) & 7));
        out.write(field & 0xff);
        out.write(TEXT);
        if (b.length < 256 && b.length > 0) {
            out.write(b.length);
        } else {
            out.write(0);
            Frames.le(out, b.length, 4);
        }
        out.write(b, 0, b.length);
        return this;
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
