/*
 * Holds two item ids as fixed integer literals, not resource references.
 */
package app.ui;

public final class ItemIds {
    public static final int firstId = 2131166479;
    public static final int secondId = 2131166481;
}
