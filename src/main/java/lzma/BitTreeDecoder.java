/*
 * Holds the bit count and a probability array with 2^numBits slots for a bit-tree decoder.
 */
package lzma;

public class BitTreeDecoder {
    short[] probs;
    int numBits;

    public BitTreeDecoder(int numBits) {
        this.numBits = numBits;
        probs = new short[1 << numBits];
    }
};
