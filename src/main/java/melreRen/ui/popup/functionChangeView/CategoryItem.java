/*
 * An immutable popup entry whose id is copied into four fields, so callers can read it under
 * whichever name they use. Changing a value means building a new item.
 */
package melreRen.ui.popup.functionChangeView;

/**
 * One entry of the function-change popup: the action id it runs, its title and a code. The
 * screens name the action id id, actionId, action or functionId; all hold the same value.
 */
public class CategoryItem {
    public final int id;
    public final int actionId;
    public final int action;
    public final int functionId;
    public final String name;
    public final int code;

    public CategoryItem(int id, String name, int code) {
        this.id = id;
        this.actionId = id;
        this.action = id;
        this.functionId = id;
        this.name = name;
        this.code = code;
    }
}
