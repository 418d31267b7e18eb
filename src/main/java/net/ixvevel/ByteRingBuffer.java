package net.ixvevel;

import app.log.DebugLog;

/**
 * Ring buffer of bytes.
 */
public class ByteRingBuffer {
    private static int DEFAULT_CAPACITY = 16384; // 16k

    int tail;
    int head;
    long capacity;
    byte buffer[];

    public ByteRingBuffer() {
        capacity = DEFAULT_CAPACITY;
        buffer = new byte[(int) capacity];
        tail = 0;
        head = 0;
        capacity = DEFAULT_CAPACITY;
    }

    /**
     * Returns the next byte as 0..255, so -1 can mean empty without clashing with data.
     */
    private int readByte() {
        synchronized (this) {
            if (head != tail) {
                int v = buffer[head] & 0xff;
                ++head;
                if (head >= capacity) {
                    head = 0;
                }
                return v;
            }
            return -1;
        }
    }

    public long freeSpace() {
        synchronized (this) {
            if (tail >= head) {
                // Free bytes are capacity minus queued bytes; e.g. head 100 and tail 300 leave
                // 16384 - 200 = 16184.
                return capacity - (tail - head);
            } else {
                return head - tail;
            }
        }
    }

    public int read(byte[] b, int len) {
        synchronized (this) {
            int i;

            for (i = 0; i < len; i++) {
                byte v;
                int data = readByte();
                if (data == -1) {
                    break;
                }
                v = (byte) data;
                b[i] = v;
            }
            return i;
        }
    }

    public int write(byte[] b, int len) {
        // Returns -2 unless strictly more than len bytes are free; e.g. 10 free bytes and len 10
        // is refused.
        if (freeSpace() <= len) {
            DebugLog.error("RDLOG", "[Queue][write]Bufer full " + freeSpace() + " " + len);
            return -2;
        }

        synchronized(this) {
            // Uses one arraycopy only when the whole write fits before the end of the array;
            // otherwise it copies byte by byte and wraps tail.
            if ((capacity - tail) > len) {
                System.arraycopy(b, 0, buffer, tail, len);
                tail += len;
            } else {
                for (int i = 0; i < len; i++) {
                    buffer[tail] = b[i];
                    ++tail;
                    if (tail >= capacity)
                        tail = 0;
                }
            }
            return len;
        }
    }
}
