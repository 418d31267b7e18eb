package melreRen.ui.component.BottomMenu;

/**
 * One entry of the bottom menu: its icon, its title and the menu id it opens.
 */
public class QuoteItem {
    public final int iconResId;
    public final String title;
    public final int id;

    public QuoteItem(int iconResId, String title, int id) {
        this.iconResId = iconResId;
        this.title = title;
        this.id = id;
    }
}
