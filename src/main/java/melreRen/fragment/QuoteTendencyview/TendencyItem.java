/*
 * A mutable record: an integer value, a label and a selection flag.
 */
package melreRen.fragment.QuoteTendencyview;

public class TendencyItem {
    public int value = 0;
    public String label = "";
    public boolean selected = false;
 }
