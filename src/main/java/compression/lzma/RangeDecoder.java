/*
 * Decodes bits from a range-coded byte stream: setInput supplies the stream and init must run
 * before any decoding. After that, decodeBit reads adaptive-probability bits and decodeDirectBits
 * reads equiprobable ones, both refilling one byte at a time.
 */
package compression.lzma;

import java.io.IOException;
import java.io.InputStream;

public class RangeDecoder {
    int range;
    int code;
    InputStream input;

    /**
     * Probabilities are 11-bit fixed point out of 2048, so 1024 means an even chance.
     */
    public static void initProbs(short[] array) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = 1 << 10;
        }
    }

    public int decodeBit(short[] array, int n) throws IOException {
        short prob = array[n];
        int bound = ((range >>> 11) * prob);
        // unsigned comparison of code against bound
        if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
            range = bound;
            // Moves prob a thirty-second of the way toward 2048 after a 0, and toward 0 after a 1;
            // from 1024 this gives 1056 or 992.
            array[n] = (short) (prob + (((1 << 11) - prob) >>> 5));
            // Renormalises when the top byte of range is empty by shifting in the next input byte.
            if ((range & 0xFF000000) == 0) {
                code = (code << 8) | input.read();
                range <<= 8;
            }
            return 0;
        } else {
            range -= bound;
            code -= bound;
            array[n] = (short) (prob - (prob >>> 5));
            if ((range & 0xFF000000) == 0) {
                code = (code << 8) | input.read();
                range <<= 8;
            }
            return 1;
        }
    }

    public final int decodeDirectBits(int bitsLeft) throws IOException {
        int result = 0;

        while (bitsLeft != 0) {
            range >>>= 1;
            // Halves range and takes the sign of code - range: when code is at least range, range
            // is subtracted from code and a 1 is appended to result.
            int bit = (code - range >>> 31);
            code -= range & (bit - 1);
            result = (result << 1) | (1 - bit);
            if ((range & 0xFF000000) == 0) {
                code = (code << 8) | input.read();
                range <<= 8;
            }
            --bitsLeft;
        }

        return result;
    }

    public final void init() throws IOException {
        code = 0;
        // -1 is 0xFFFFFFFF as an unsigned range; of the five bytes read, the first is shifted out
        // of the 32-bit code.
        range = -1;
        for (int i = 0; i < 5; ++i) {
            code = (code << 8) | input.read();
        }
    }

    public final void releaseInput() {
        input = null;
    }

    public final void setInput(InputStream st) {
        input = st;
    }
}
