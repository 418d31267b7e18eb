/*
 * Sets every probability to 1 << 10, half of the 2048 scale used by RangeEncoder.
 */
package lzma;

public class ProbabilityUtil {
    public static void initProbs(short[] p) {
        for (int i = 0; i < p.length; i++) {
            p[i] = (1 << 10);
        }
    }
}
