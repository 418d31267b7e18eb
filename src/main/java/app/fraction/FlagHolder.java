/*
 * Mutable holder of one public boolean flag, false until set.
 */
package app.fraction;

public class FlagHolder {
    public boolean enabled = false;
}
