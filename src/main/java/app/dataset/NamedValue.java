/*
 * Bare key-value record with a byte tag whose meaning is set by its users.
 */
package app.dataset;

public class NamedValue {
    public String key;
    public String value;
    public byte kind;
}
