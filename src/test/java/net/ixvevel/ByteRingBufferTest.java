/*
 * Checks ByteRingBuffer's count returns. A write that wraps past the end of the storage still
 * reads back in order, an empty buffer reads 0 bytes, and a 16384-byte write is refused with -2.
 */
package net.ixvevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteRingBufferTest {

    @Test
    public void keepsByteOrderAcrossTheWrap() {
        ByteRingBuffer ring = new ByteRingBuffer();
        byte[] chunk = new byte[10000];
        for (int i = 0; i < chunk.length; i++) chunk[i] = (byte) i;
        byte[] out = new byte[10000];
        assertEquals(10000, ring.write(chunk, chunk.length));
        assertEquals(10000, ring.read(out, out.length));
        // the second chunk runs past the end of the 16k buffer and goes on at its start
        assertEquals(10000, ring.write(chunk, chunk.length));
        assertEquals(10000, ring.read(out, out.length));
        assertArrayEquals(chunk, out);
        assertEquals(0, ring.read(out, 1));
    }

    @Test
    public void refusesWhatDoesNotFit() {
        ByteRingBuffer ring = new ByteRingBuffer();
        assertEquals(-2, ring.write(new byte[16384], 16384));
    }
}
