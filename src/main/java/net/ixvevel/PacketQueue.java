package net.ixvevel;

import app.log.DebugLog;

import java.io.ByteArrayOutputStream;

/**
 * Fixed-size ring queue of ByteChunks.
 */
class PacketQueue {
    private static int DEFAULT_CAPACITY = 200;

    ByteChunk slots[];
    long capacity;
    int tail;
    int head;

    public PacketQueue() {
        capacity = DEFAULT_CAPACITY;
        slots = new ByteChunk[(int) capacity];
        tail = 0;
        head = 0;
        capacity = DEFAULT_CAPACITY;
    }

    public long freeSpace() {
        synchronized (this) {
            // E.g. an empty queue has 200 - 1 - 0 = 199 free; head 5 and tail 2 leave 5 - 2 - 1 =
            // 2 free.
            if (tail >= head)
                return (capacity - 1 - (tail - head));
            else
                return (head - tail - 1);
        }
    }

    /**
     * Counts queued chunks; PacketParser compares this count with a sub-packet's sequence number.
     */
    public long usedSpace() {
        synchronized (this) {
            if (tail >= head)
                return (tail - head);
            else
                return (capacity - (head - tail));
        }
    }

    public int poll(ByteChunk v) {
        ByteChunk vr = null;
        synchronized (this) {
            if (tail != head) {
                vr = slots[head];
                slots[head] = null;
                ++head;
                if (head >= capacity)
                    head = 0;
                // The caller's chunk receives a copy and the slot is nulled; a zero-length chunk
                // also returns 0, like an empty queue.
                v.copyFrom(vr);
                return v.data.length;
            }
            return 0;
        }
    }

    /**
     * Resets the indices only; old slot references stay until they are overwritten.
     */
    public void clear() {
        synchronized (this) {
            head = 0;
            tail = 0;
        }
    }

    public int offer(ByteArrayOutputStream baos, int flags) {
        ByteChunk v = new ByteChunk(baos, flags);
        synchronized (this) {
            if (freeSpace() == 0) {
                DebugLog.error("RDLOG", "[PacketQueue][write]PacketBufer full " + freeSpace()
                        + " " + v.data.length);
                return -2;
            }
            slots[tail] = null;
            slots[tail] = v;
            ++tail;
            if (tail >= capacity)
                tail = 0;
        }
        return v.data.length;
    }

    int offerBytes(byte range[], int offset, int len, int flags) {
        synchronized (this) {
            if (freeSpace() == 0) {
                DebugLog.error("RDLOG", "[PacketQueue][write]PacketBufer full " + freeSpace()
                        + " " + len);
                return -2;
            }
            ByteChunk chunk = new ByteChunk(range, offset, len, flags);
            synchronized (this) {
                slots[tail] = null;
                slots[tail] = chunk;
                ++tail;
                if (tail >= capacity)
                    tail = 0;
            }
            return len;
        }
    }
}
