/*
 * Holds one fixed layout resource id, set once in a static block.
 */
package app.res3;

public final class LayoutResIds {
    public static final int layoutResId;

    static {
        layoutResId = 2131231887;
    }

}
