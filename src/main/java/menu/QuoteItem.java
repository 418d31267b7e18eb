/*
 * A mutable bar entry holding an icon resource, a label and a menu id; the constructor only stores
 * them.
 */
package menu;

/**
 * One item of the main screen's bottom bar: its icon, its label and the menu id it opens.
 */
public class QuoteItem {
    public int iconResId;
    public String title;
    public int id;

    public QuoteItem(int iconResId, String title, int id) {
        this.iconResId = iconResId;
        this.title = title;
        this.id = id;
    }
}
