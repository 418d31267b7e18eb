/*
 * Holds two fixed int constants that callers reference by name.
 */
package app.res2;

public final class StyleIds {
    public static final int styleIdA = 2131886849;
    public static final int styleIdB = 2131886946;
}
