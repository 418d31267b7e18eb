/*
 * Codes numBits-bit symbols through a binary tree of adaptive probabilities. The node index m
 * starts at 1 and each bit moves it to 2m + bit, so slot 0 is never touched and 1 << numBits slots
 * are enough. encode and getPrice take bits from most significant down; the reverse variants take
 * them from least significant up. The price methods only sum table costs without changing any
 * probability, and init must run first to set every slot to the midpoint.
 */
package lzma;

public class BitTreeEncoder {
    short[] probs;
    int numBits;

    public BitTreeEncoder(int numBits) {
        this.numBits = numBits;
        probs = new short[1 << numBits];
    }

    /**
     * Same as reverseEncode but on a caller-supplied array starting at offset, so several trees
     * can share one array.
     */
    public static void reverseEncodeArray(short[] probs, int offset, RangeEncoder rangeEncoder, int numBits, int symbol) throws java.io.IOException {
        int m = 1;
        for (int i = 0; i < numBits; i++) {
            int bit = symbol & 1;
            rangeEncoder.encodeBit(probs, offset + m, bit);
            m = (m << 1) | bit;
            symbol >>= 1;
        }
    }

    public static int reverseGetPriceArray(short[] probs, int offset, int numBits, int symbol) {
        int price = 0;
        int m = 1;
        for (int i = numBits; i != 0; i--) {
            int bit = symbol & 1;
            symbol >>>= 1;
            price += RangeEncoder.getBitPrice(probs[offset + m], bit);
            m = (m << 1) | bit;
        }
        return price;
    }

    /**
     * E.g. numBits 3 and symbol 5 (binary 101) encode bits 1, 0, 1 at nodes 1, 3 and 6.
     */
    public void encode(RangeEncoder rangeEncoder, int symbol) throws java.io.IOException {
        int m = 1;
        for (int i = numBits; i != 0; ) {
            i--;
            int bit = (symbol >>> i) & 1;
            rangeEncoder.encodeBit(probs, m, bit);
            m = (m << 1) | bit;
        }
    }

    public int getPrice(int symbol) {
        int price = 0;
        int m = 1;
        for (int i = numBits; i != 0; ) {
            i--;
            int bit = (symbol >>> i) & 1;
            price += RangeEncoder.getBitPrice(probs[m], bit);
            // m << 1 has a zero low bit, so + bit gives the same result as the | used in the other
            // methods.
            m = (m << 1) + bit;
        }
        return price;
    }

    public void init() {
        ProbabilityUtil.initProbs(probs);
    }

    /**
     * Starting from the low bit, e.g. symbol 6 (binary 110) with 3 bits encodes bits 0, 1, 1 at
     * nodes 1, 2 and 5.
     */
    public void reverseEncode(RangeEncoder rangeEncoder, int symbol) throws java.io.IOException {
        int m = 1;
        for (int i = 0; i < numBits; i++) {
            int bit = symbol & 1;
            rangeEncoder.encodeBit(probs, m, bit);
            m = (m << 1) | bit;
            symbol >>= 1;
        }
    }

    public int reverseGetPrice(int symbol) {
        int price = 0;
        int m = 1;
        for (int i = numBits; i != 0; i--) {
            int bit = symbol & 1;
            symbol >>>= 1;
            price += RangeEncoder.getBitPrice(probs[m], bit);
            m = (m << 1) | bit;
        }
        return price;
    }
}
