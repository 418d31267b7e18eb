/*
 * Holds three fixed integer resource ids, for width, height and scale, set once in a static block.
 */
package app.res3;

public final class DimenResIds {
    public static final int widthResId;
    public static final int heightResId;
    public static final int scaleResId;

    static {
        widthResId = 2131821864;
        heightResId = 2131821865;
        scaleResId = 2131821867;
    }

}
