/*
 * Plain holder for a lookup entry's key, title and detail text.
 */
package app.config.parser;

public class LookupItem {
    public String key;
    public String title;
    public String detail;

    public LookupItem() {
    }
}
