/*
 * Builds packets by hand in the layout PacketParser reads, feeds them in whole or in pieces, and
 * reads them back with pollChunk and parsePacket. A packet is a body wrapped in one or more
 * frames, each with an eight-byte header of kind, flags, checksum and body length. The last test
 * makes its frames with ConnectionFacade.encodeFrames instead, so writer and reader are checked
 * against each other.
 */
package net.ixvevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import org.junit.Test;

public class PacketFramingTest {

    /** body: u16 command 10000, type, subType, pstring label, u32 length, payload */
    private static byte[] body(int type, String label, byte[] payload) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PacketUtils.writeShort(b, 10000);
        b.write(type);
        b.write(0);
        b.write(label.length());
        b.write(label.getBytes(), 0, label.length());
        PacketUtils.writeInt(b, payload.length);
        b.write(payload, 0, payload.length);
        return b.toByteArray();
    }

    /**
     * The header is kind, flags, the u16 checksum and the u32 body length, 8 bytes ahead of the
     * body; the caller supplies the checksum so a wrong one can be tested.
     */
    private static byte[] frame(int kind, int flags, byte[] body, int checksum) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(kind);
        b.write(flags);
        PacketUtils.writeShort(b, checksum);
        PacketUtils.writeInt(b, body.length);
        b.write(body, 0, body.length);
        return b.toByteArray();
    }

    private static PacketBuffer readOne(PacketParser parser) {
        ByteChunk chunk = new ByteChunk();
        // A positive result means a chunk was taken; otherwise the test fails here, before
        // parsePacket fills the buffer.
        assertEquals(true, parser.pollChunk(chunk, 0) > 0);
        PacketBuffer packet = new PacketBuffer();
        parser.parsePacket(chunk, packet);
        return packet;
    }

    @Test
    public void checksumIsTheFoldedComplementOfTheLittleEndianWords() {
        // 0x0201 + 0x03 = 0x0204, complemented 0xFDFB
        assertEquals(0xFDFB, PacketUtils.checksum(new byte[] {1, 2, 3}, 0, 3));
    }

    @Test
    public void readsAFrameFedInPiecesAndRejectsABadChecksum() {
        byte[] body = body(7, "2330", new byte[] {9, 8, 7});
        byte[] good = frame(0x99, 0, body, (int) PacketUtils.checksum(body, 0, body.length));
        PacketParser parser = new PacketParser();
        // The first 5 bytes stop inside the 8-byte header; feed still takes all 5 and the rest
        // completes the frame.
        assertEquals(5, parser.feed(good, 5));
        byte[] rest = new byte[good.length - 5];
        System.arraycopy(good, 5, rest, 0, rest.length);
        assertEquals(rest.length, parser.feed(rest, rest.length));
        PacketBuffer p = readOne(parser);
        assertEquals(7, p.typeCode);
        assertEquals("2330", p.label);
        assertEquals(3, p.payloadLength);
        // The payload is {9, 8, 7}, so index 1 is 8.
        assertEquals(8, p.data[1]);

        byte[] bad = frame(0x99, 0, body, 0x1234);
        // A wrong checksum makes feed return -1 for the whole frame instead of a byte count.
        assertEquals(-1, new PacketParser().feed(bad, bad.length));
    }

    @Test
    public void joinsSubPacketsAndInflatesZlib() throws Exception {
        byte[] raw = new byte[3000];
        // i % 13 repeats, so the data deflates well; the payload is the u32 inflated length
        // followed by the zlib stream.
        for (int i = 0; i < raw.length; i++) raw[i] = (byte) (i % 13);
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[4000];
        int zn = d.deflate(z);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        PacketUtils.writeInt(payload, raw.length);
        payload.write(z, 0, zn);
        byte[] body = body(3, "X", payload.toByteArray());

        // two 0x11 pieces, each led by its ticket; the checksum skips the ticket
        int half = body.length / 2;
        PacketParser parser = new PacketParser();
        for (int t = 0; t < 2; t++) {
            int from = t == 0 ? 0 : half, to = t == 0 ? half : body.length;
            // Each piece is two ticket bytes, the piece number and 0, then half the body. Both
            // frames carry flag 0x01, and only the second adds 0x04.
            byte[] piece = new byte[to - from + 2];
            piece[0] = (byte) t;
            System.arraycopy(body, from, piece, 2, to - from);
            byte[] f = frame(0x11, 0x01 | (t == 1 ? 0x04 : 0), piece,
                    (int) PacketUtils.checksum(piece, 2, piece.length - 2));
            assertEquals(f.length, parser.feed(f, f.length));
        }
        PacketBuffer p = readOne(parser);
        // The joined, inflated payload is the 3000 raw bytes, matching the length written before
        // the zlib stream.
        assertEquals(raw.length, p.payloadLength);
        byte[] got = new byte[raw.length];
        System.arraycopy(p.data, 0, got, 0, raw.length);
        assertArrayEquals(raw, got);
    }

    @Test
    public void framesWrittenByTheOutboundCodeReadBack() {
        // 72180 bytes, more than either length passed below, so only the first 70000 or 60000 are
        // sent; i * 7 makes the bytes vary with position.
        byte[] big = new byte[0x11800 + 500];
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 7);
        PacketParser parser = new PacketParser();
        byte[] split = ConnectionFacade.encodeFrames(10000, (byte) 0xE0, (byte) 0, "", big, 70000, false);
        byte[] zipped = ConnectionFacade.encodeFrames(10003, (byte) 0x10, (byte) 2, "2330", big, 60000, true);
        // Both encoded outputs are fed back to back, and the parser yields the two packets in that
        // order.
        assertEquals(split.length, parser.feed(split, split.length));
        assertEquals(zipped.length, parser.feed(zipped, zipped.length));

        PacketBuffer p = readOne(parser);
        assertEquals(0xE0, p.typeCode);
        assertEquals(70000, p.payloadLength);
        // Index 69999 is the last payload byte, so the whole length came through.
        assertEquals(big[69999], p.data[69999]);
        p = readOne(parser);
        assertEquals(0x10, p.typeCode);
        assertEquals(2, p.subType);
        assertEquals("2330", p.label);
        assertEquals(60000, p.payloadLength);
        assertEquals(big[59999], p.data[59999]);
    }
}
