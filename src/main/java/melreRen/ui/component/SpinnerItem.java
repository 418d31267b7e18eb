/*
 * A plain mutable pair of an id and its display text; nothing here checks either value.
 */
package melreRen.ui.component;

/**
 * One entry of a TitleSpinner: the id the selection reports and the text it shows.
 */
public class SpinnerItem {

    public int id;
    public String text;

    public SpinnerItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
