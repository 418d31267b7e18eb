package standin.quote;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The reply bodies of the quote stand-in as the app's PacketDecoder reads them (stands in for the
 * quote service's reply encoding): u8 type, u8 service, pstring key, then the type's fields;
 * integers little-endian, strings BIG5 with a u8 length. A table is what RecordParser.parseRows
 * reads: per column u8 code, u8 scale, u16 field id; then per row and column a cell, either
 * selector 4 and an i32, or (a value beyond an i32) selector 6 and a field record. Also reads the
 * requests the app's PacketBuilder writes.
 */
final class Replies {

    static final Charset BIG5 = Charset.forName("BIG5");
    /** Table scales: whole numbers, hundredths (the book's prices). */
    static final int WHOLE = 21, HUNDREDTHS = 25;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Replies(int type, int service, String key) {
        u8(type).u8(service).text(key);
    }

    Replies u8(int v) {
        out.write(v);
        return this;
    }

    Replies u16(int v) {
        return u8(v).u8(v >> 8);
    }

    Replies i32(long v) {
        return u16((int) v).u16((int) (v >> 16));
    }

    Replies text(String s) {
        byte[] b = s.getBytes(BIG5);
        u8(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    /** A table's header: a column per field id, each with its scale. */
    Replies columns(int[] fields, int[] scales) {
        for (int i = 0; i < fields.length; i++)
            u8(4).u8(scales[i]).u16(fields[i]);
        return this;
    }

    /** One cell of a row (its column's field and scale are needed for a value beyond an i32). */
    Replies cell(long value, int field, int scale) {
        if (value == (int) value)
            return u8(4).i32(value);
        // a field record: field id across bits 7-6 and 2-0 of byte 0 and byte 1, the value's byte
        // count in bits 5-3, the scale (negative values: the next code), the value big-endian
        int n = 0;
        for (long v = Math.abs(value); v != 0; v >>>= 8) n++;
        u8(6).u8((field >> 11) << 6 | n << 3 | (field >> 8) & 7).u8(field & 0xff);
        u8(value < 0 ? scale + 1 : scale);
        for (int i = n - 1; i >= 0; i--) u8((int) (Math.abs(value) >> (8 * i)));
        return this;
    }

    byte[] bytes() {
        return out.toByteArray();
    }

    /** A request as PacketBuilder writes it (integers little-endian, strings BIG5). */
    static final class Request {
        final byte[] data;
        int pos;

        Request(byte[] data, int pos) {
            this.data = data;
            this.pos = pos;
        }

        int u8() {
            return data[pos++] & 0xff;
        }

        int u16() {
            return u8() | u8() << 8;
        }

        /** A u16 written high byte first. */
        int u16be() {
            return u8() << 8 | u8();
        }

        Request skip(int n) {
            pos += n;
            return this;
        }

        /** A BIG5 string ended by a 0 byte. */
        String string() {
            int start = pos;
            while (data[pos] != 0) pos++;
            return new String(data, start, pos++ - start, BIG5);
        }

        /** A BIG5 string of n bytes. */
        String string(int n) {
            pos += n;
            return new String(data, pos - n, n, BIG5);
        }
    }
}
