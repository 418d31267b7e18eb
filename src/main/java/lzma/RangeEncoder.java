/*
 * Binary range coder. encodeBit splits range in proportion to an 11-bit probability (scale 2048)
 * and moves that probability 1/32 of the way toward the bit it saw. encodeDirectBits halves range
 * once per bit without a probability. low keeps pending bits with the carry in bit 32; shiftLow
 * writes bytes, holding one byte plus a run of 0xFF bytes back until it knows whether a carry will
 * reach them. The expected order is setStream, reset, encode calls, flushLow and then flushStream;
 * the static price table gives approximate bit costs for choosing between encodings.
 */
package lzma;

import java.io.OutputStream;

public class RangeEncoder {
    private static int[] priceTable = new int[1 << 9];
    int range;
    long low;
    OutputStream out;
    long outputBytes;
    int cacheSize;
    int cache;

    static {
        // Entries j in [2^(8−i), 2^(9−i)) get i·64 plus a term that shrinks linearly across the
        // interval, approximating the cost in 1/64-bit units; e.g. j = 256 (probability 1024/2048)
        // gets 64, one bit. Entry 0 stays 0.
        for (int i = 8; i >= 0; i--) {
            int start = 1 << (9 - i - 1);
            int end = 1 << (9 - i);
            for (int j = start; j < end; j++)
                priceTable[j] = (i << 6) + ((end - j) << 6 >>> (9 - i - 1));
        }
    }

    public static int getBitPrice(int prob, int bit) {
        // For bit 0 the index is prob >>> 2; for bit 1, (prob − 1) ^ −1 equals −prob, and masking
        // with 2047 gives 2048 − prob, so the cost comes from the probability of a one.
        return priceTable[(((prob - bit) ^ (-bit)) & (2048 - 1)) >>> 2];
    }

    public static int getPriceOfZero(int prob) {
        return priceTable[prob >>> 2];
    }

    public static int getPriceOfOne(int prob) {
        return priceTable[(2048 - prob) >>> 2];
    }

    public static void initProbs(short[] p) {
        for (int i = 0; i < p.length; i++) {
            p[i] = (1 << 10);
        }
    }

    public void encodeBit(short[] p, int index, int bit) throws java.io.IOException {
        int prob = p[index];
        // The lower newBound part of the range stands for bit 0 and the rest for bit 1.
        int newBound = (range >>> 11) * prob;
        if (bit == 0) {
            range = newBound;
            // E.g. prob 1024 becomes 1056 after a 0, and 992 after a 1 below.
            p[index] = (short) (prob + ((2048 - prob) >>> 5));
        } else {
            // The unsigned mask keeps newBound from being sign-extended when its top bit is set.
            low += newBound & 0xFFFFFFFFL;
            range -= newBound;
            p[index] = (short) (prob - (prob >>> 5));
        }
        // Once the top byte of range is zero, one byte is moved out of low so range regains
        // precision.
        if ((range & 0xFF000000) == 0) {
            range <<= 8;
            shiftLow();
        }
    }

    public void encodeDirectBits(int v, int numTotalBits) throws java.io.IOException {
        for (int i = numTotalBits - 1; i >= 0; i--) {
            range >>>= 1;
            if (((v >>> i) & 1) == 1)
                low += range;
            if ((range & 0xFF000000) == 0) {
                range <<= 8;
                shiftLow();
            }
        }
    }

    public void flushLow() throws java.io.IOException {
        for (int i = 0; i < 5; i++)
            shiftLow();
    }

    public void flushStream() throws java.io.IOException {
        out.flush();
    }

    public long getProcessedSize() {
        // Counts written bytes, the bytes still held back, and 4 more that flushing will produce.
        return cacheSize + outputBytes + 4;
    }

    public void reset() {
        outputBytes = 0;
        low = 0;
        // -1 is 0xFFFFFFFF, the full unsigned range.
        range = -1;
        cacheSize = 1;
        cache = 0;
    }

    public void releaseStream() {
      out = null;
    }
    
    public void setStream(OutputStream stream) {
      out = stream;
    }

    public void shiftLow() throws java.io.IOException {
        int highWord = (int) (low >>> 32);
        // Bytes are written once a carry has arrived (highWord 1) or can no longer arrive (low
        // below 0xFF000000); otherwise the top byte is 0xFF and is held back by growing cacheSize.
        if (highWord != 0 || low < 0xFF000000L) {
            outputBytes += cacheSize;
            int newtmp = cache;
            do {
                // The held byte and the 0xFF run after it each get the carry added;
                // OutputStream.write keeps only the low 8 bits, so 0xFF + 1 is written as 0x00.
                out.write(newtmp + highWord);
                newtmp = 0xFF;
            } while (--cacheSize != 0);
            cache = ((int) low) >>> 24;
        }
        cacheSize++;
        // Only the low 24 bits stay, shifted up to make room for the next byte.
        low = (low & 0x00FFFFFFL) << 8;
    }
}
