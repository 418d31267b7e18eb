/*
 * Three NamedValue lists, each created empty so callers can add without a null check.
 */
package app.dataset;

import java.util.ArrayList;

public class ItemLists {
    public ArrayList<NamedValue> primary = new ArrayList<NamedValue>();
    public ArrayList<NamedValue> secondary = new ArrayList<NamedValue>();
    public ArrayList<NamedValue> tertiary = new ArrayList<NamedValue>();
}
