/*
 * Holds one integer key and string value pair of a log record.
 */
package app.log2;

public class LogItem {
    public int key = 0;
    public String value = null;

    public LogItem(int k, String v) {
        key = k;
        value = v;
    }
}
