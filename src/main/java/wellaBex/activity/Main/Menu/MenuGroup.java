/*
 * Models the side menu in three levels: a top-level group copied from a MenuEntry, its ordered
 * sections, and each section's ordered items. MenuRecyclerAdapter builds these, and
 * MenuExpandableAdapter reads them, using section ids as group ids and item ids as child ids.
 */
package wellaBex.activity.Main.Menu;

import java.util.ArrayList;

class MenuGroup {
    int id;
    String title;
    int iconId;
    int flags;
    ArrayList<MenuSection> sections;

    /**
     * A null source leaves every field at its default and sections null, so the add methods need a
     * group built from a non-null source.
     */
    MenuGroup(MenuEntry source){
        if (source == null)
            return;

        id = source.id;
        title = source.title;
        iconId = source.iconId;
        flags = source.flags;
        sections = new ArrayList<>();
    }

    public void addSection(MenuEntry entry, boolean foldType) {
        if (entry == null){
            return;
        }
        sections.add(new MenuSection(entry, foldType));
    }

    public void addSectionGroup(MenuSection section){
        if (section == null)
            return;
        sections.add(section);
    }

    static class MenuSection{
        int id;
        String title;
        ArrayList<MenuItem2> items;
        boolean selectable;


        MenuSection(MenuEntry item, boolean selectable){
            if (item == null)
                return;

            id = item.id;
            title = item.title;
            items = new ArrayList<>();
            this.selectable = selectable;
        }
        /**
         * Only the id and title are copied. Null entries are skipped, so a missing map key simply
         * drops the item.
         */
        public void addItem(MenuEntry item){
            if (item == null)
                return;
            items.add(new MenuItem2(item.id, item.title));
        }

        boolean hasItems(){
            return !items.isEmpty();
        }
    }
    static class MenuItem2 {
        int id;
        String label;

        MenuItem2(int id, String label) {
            this.id = id;
            this.label = label;
        }
    }
}
