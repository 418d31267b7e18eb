/*
 * Holds two mode values, 0 and 1, and two three-element arrays of attribute identifiers.
 */
package app.res4;

/**
 * 樣式屬性 ID 常數集。
 * 儲存屬性陣列與其索引。
 */
public final class StyleableIds {

    public static final int MODE_PLAIN = 0;

    public static final int MODE_FANCY = 1;

    public static final int[] BUTTON_ATTRS = new int[]{2130968762, 2130969049, 2130969050};

    public static final int[] TEXT_ATTRS = new int[]{2130968715, 2130968805, 2130969368};
}
