/*
 * Returns the toString of nc.d_2.x, or null when loading that class throws NoClassDefFoundError.
 */
package app.libinfo;

public final class SdkVersion {
    public static String version() {
        try {
            return nc.d_2.x.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
