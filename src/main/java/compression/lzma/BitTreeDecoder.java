/*
 * Decodes fixed-width numbers from a RangeDecoder by walking a binary tree of adaptive bit
 * probabilities, most significant bit first with decode or least significant first with the
 * reverse methods.
 */
package compression.lzma;

import java.io.IOException;

public class BitTreeDecoder {
    short[] probs;
    int numBits;

    public BitTreeDecoder(int ds) {
        this.numBits = ds;
        // Index 0 is never used because tree nodes are numbered from 1.
        this.probs = new short[1 << ds];
    }

    /**
     * Same walk as decodeReverse on a slice of a shared array starting at sProbs; with n 3 and
     * bits 1, 0, 1 the result is 1 + 0*2 + 1*4 = 5.
     */
    public static int reverseDecode(short[] array, int sProbs, RangeDecoder rangeDecoder, int n) throws IOException {
        int result = 0;
        int tempIndex = 1;

        for (int i = 0; i < n; ++i) {
            int bit = rangeDecoder.decodeBit(array, sProbs + tempIndex);
            tempIndex = (tempIndex << 1) + bit;
            result |= bit << i;
        }

        return result;
    }

    /**
     * Starts at node 1 and appends each bit, so m ends with a leading 1 that the subtraction
     * removes; with 3 bits 1, 0, 1, m goes 1, 3, 6, 13 and 13 - 8 gives 5.
     */
    public int decode(RangeDecoder rangeDecoder) throws IOException {
        int n = numBits;

        int m = 1;
        while (n != 0) {
            int bit = rangeDecoder.decodeBit(probs, m);
            m = (m << 1) + bit;
            --n;
        }

        return m - (1 << numBits);
    }

    public void reset() {
        RangeDecoder.initProbs(probs);
    }

    public int decodeReverse(RangeDecoder rangeDecoder) throws IOException {
        int result = 0;
        int i = 1;

        for (int curBitIndex = 0; curBitIndex < numBits; curBitIndex++) {
            int bit = rangeDecoder.decodeBit(probs, i);
            i = (i << 1) + bit;
            result |= bit << curBitIndex;
        }

        return result;
    }
}
