/*
 * Plain mutable holder for one menu row; the constructor stores its four arguments unchanged and
 * nothing here checks them.
 */
package wellaBex.activity.Main.Menu;

/**
 * One row of the side menu, keyed by its menu id in MainMenuView's shared map. iconId is the icon
 * drawn normally; flags holds the drawable a selected page strip shows instead (MenuGroup and
 * MenuRecyclerAdapter read it that way).
 */
class MenuEntry {
    /** No drawable: setImageResource(0) leaves the icon empty. */
    static final int DEFAULT_ICON = 0;

    int id;
    String title;
    int iconId;
    int flags;

    MenuEntry(int id, String title, int iconId, int flags) {
        this.id = id;
        this.title = title;
        this.iconId = iconId;
        this.flags = flags;
    }
}
