/*
 * Chooses the Random implementation. FallbackRandom is used when the platform SDK level, read by
 * reflection, is 34 or higher or cannot be read; otherwise RandomBase's default is used.
 */
package random;

import kotlin.random.Random;

import platform.RandomBase;
import sdkrandom.FallbackRandom;

public class AndroidRandomFactory extends RandomBase {

    private final boolean isSdkAtLeast(int apiLevel) {
        Integer sdkInt = SdkVersion.sdkInt;
        // A null level counts as meeting any threshold, so where android.os.Build is absent
        // FallbackRandom is chosen.
        return sdkInt == null || sdkInt.intValue() >= apiLevel;
    }

    @Override
    public Random createRandom() {
        return isSdkAtLeast(34) ? new FallbackRandom() : super.createRandom();
    }

    /** 以反射讀取 Android 的 SDK 版本，讀不到或不大於 0 時為 null */
    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer sdkInt;

        static {
            Integer value;
            try {
                Object field = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (field instanceof Integer) {
                    value = (Integer) field;
                } else {
                    value = null;
                }
            } catch (Throwable e) {
                value = null;
            }
            // A missing field, a non-Integer value or a level of 0 or less all become null.
            sdkInt = value != null && value.intValue() > 0 ? value : null;
        }
    }
}
