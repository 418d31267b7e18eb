/*
 * Offers static helpers for arithmetic, clamping, progressions, ranges and random picks. Each one
 * passes its arguments unchanged to the same-named static method of AppSettings, which this class
 * extends, and returns that result. The class adds no logic of its own, so any behaviour change
 * belongs in AppSettings.
 */
package app.range;

import kotlin.random.Random;

public final class RandomRangeKt extends AppSettings {

    public RandomRangeKt() {
    }

    public static int addInt(int a, int b) {
        return AppSettings.addInt(a, b);
    }

    public static long addLong(long a, long b) {
        return AppSettings.addLong(a, b);
    }


    public static int subtractInt(int a, int b) {
        return AppSettings.subtractInt(a, b);
    }

    public static long subtractLong(long a, long b) {
        return AppSettings.subtractLong(a, b);
    }

    /**
     * The value comes first, followed by the lower and upper bounds, in the order AppSettings
     * receives them.
     */
    public static int clampInt(int range, int minValue, int maxValue) {
        return AppSettings.clampInt(range, minValue, maxValue);
    }

    public static long clampLong(long range, long minimumValue, long maximumValue) {
        return AppSettings.clampLong(range, minimumValue, maximumValue);
    }

    public static IntProgression intProgressionOf(int start, int endInclusive) {
        return AppSettings.intProgressionOf(start, endInclusive);
    }

    /**
     * The caller supplies the random source, so a seeded Random gives repeatable picks.
     */
    public static int nextIntFrom(IntRange range, Random random) {
        return AppSettings.nextIntFrom(range, random);
    }

    public static IntRange intRangeOf(int start, int endInclusive) {
        return AppSettings.intRangeOf(start, endInclusive);
    }
}
