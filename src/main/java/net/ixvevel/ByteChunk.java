/*
 * Holds one byte array and its flag bits as a unit moved through the packet queues. Every
 * constructor and copyFrom allocate a fresh array and copy into it, so a chunk never shares
 * storage with its source.
 */
package net.ixvevel;

import java.io.ByteArrayOutputStream;

/**
 * A ByteChunk is a piece of data that can be transferred into PS.
 */
public class ByteChunk {

    public byte data[];
    public int flags; // See 'PacketBuffer.flags' for documentation of flags.

    public ByteChunk() {
        data = new byte[0];
        flags = 0;
    }

    public ByteChunk(ByteArrayOutputStream baos, int f) {
        data = baos.toByteArray();
        flags = f;
    }

    public ByteChunk(byte ba[], int start, int len, int f) {
        data = new byte[len];
        System.arraycopy(ba, start, data, 0, len);
        flags = f;
    }

    public void copyFrom(ByteChunk bc) {
        data = new byte[bc.data.length];
        System.arraycopy(bc.data, 0, data, 0, bc.data.length);
        flags = bc.flags;
    }

    public void clear() {
        data = new byte[0];
        flags = 0;
    }

    /**
     * Number of data bytes; an empty or cleared chunk reports 0.
     */
    public int size() {
        return data.length;
    }
}
