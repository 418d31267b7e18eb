/*
 * Builds reply frames for tests by appending bytes to itself through chained writers, then decodes
 * them with a PacketDecoder. The constructor writes type, service and a BIG5 key; callers append
 * the type's fields in the order the decoder reads them, and decodeWith or deliver feeds it the
 * whole buffer. Nothing checks a layout, so a wrong field order shows only as a wrong decode.
 */
package app.market;

import com.midero.aBkManager.dataobj.SymbolObj;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.function.Consumer;

import request.Packet;

/**
 * A reply payload written as the quote stand-in writes it (standin.quote.Replies): u8 type, u8
 * service, pstring key (BIG5), then the type's fields, integers little-endian.
 */
public final class ReplyFrame extends ByteArrayOutputStream {

    public ReplyFrame(int type, int service, String key) {
        u8(type).u8(service).text(key);
    }

    public ReplyFrame u8(int v) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so u8(300) writes 44 and u8(-1)
        // writes 255.
        write(v);
        return this;
    }

    public ReplyFrame u16(int v) {
        // Low byte first: u16(0x1234) writes 0x34, then 0x12.
        return u8(v).u8(v >> 8);
    }

    public ReplyFrame i32(int v) {
        // Two u16 calls, low half first: i32(20240315), which is 0x0134D7BB, writes BB D7 34 01.
        return u16(v).u16(v >> 16);
    }

    public ReplyFrame text(String s) {
        byte[] b = s.getBytes(Charset.forName("BIG5"));
        // One length byte, then the encoded bytes; the length counts bytes, not characters, so a
        // three-character BIG5 name has length 6.
        write(b.length);
        write(b, 0, b.length);
        return this;
    }

    /** symbols: u16 n, then per symbol u8 service, id, name. */
    public ReplyFrame symbols(String... idNamePairs) {
        u16(idNamePairs.length / 2);
        // Every symbol is written with service 16, and with no arguments only the count 0 is
        // written.
        for (int i = 0; i < idNamePairs.length; i += 2) u8(16).text(idNamePairs[i]).text(idNamePairs[i + 1]);
        return this;
    }

    /** A table header: per field u8 code 4, u8 scale (21 whole, 25 hundredths), u16 field id. */
    public ReplyFrame columns(int scale, int... fields) {
        // Fields 143, 144, 404 and 413 always get scale 21, whatever scale is passed.
        for (int f : fields) u8(4).u8(f == 143 || f == 144 || f == 404 || f == 413 ? 21 : scale).u16(f);
        return this;
    }

    /** A table row: per cell selector 4 and an i32. */
    public ReplyFrame row(int... cells) {
        for (int c : cells) u8(4).i32(c);
        return this;
    }

    void decodeWith(PacketDecoder decoder) {
        // The whole buffer is passed with its current size and is not reset, so one frame can be
        // decoded more than once.
        decoder.processPacket(toByteArray(), size());
    }

    /** Decodes the reply as the quote client does, handing the packet on as the client's loop does. */
    public void deliver(Consumer<Packet> to) {
        // A fresh decoder per call, whose listener ignores symbol lists and passes each result
        // packet to the consumer.
        decodeWith(new PacketDecoder(new SymbolListener() {
            public void onSymbols(SymbolObj[] symbols) {}
            public void onResult(Packet packet) { to.accept(packet); }
        }, false));
    }
}
