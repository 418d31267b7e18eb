/*
 * Holds a column type and an ordered list of ColumnItem entries, rebuilt from a JSON object whose
 * ColItems key holds the item array and written back by toJson. ColumnStore owns one instance, and
 * ColumnStorage swaps its contents through replaceItems before writing.
 */
package app.columns;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ColumnGroup {
    private int colType;
    private ArrayList<ColumnItem> items;

    public ColumnGroup() {
        this.colType = 1;
        this.items = new ArrayList<ColumnItem>();
    }

    public ColumnGroup(JSONObject json) {
        this.colType = 1;
        this.items = new ArrayList<ColumnItem>();
        try {
            this.colType = json.getInt("ColType");
            // ColItems is read as a string and parsed; if any step throws, colType and the items
            // parsed before the failure are kept.
            JSONArray itemArray = new JSONArray(json.getString("ColItems"));
            this.items.clear();
            for (int i = 0; i < itemArray.length(); ++i) {
                JSONObject itemJson = itemArray.getJSONObject(i);
                this.items.add(new ColumnItem(itemJson));
            }
        }
        catch (JSONException jSONException) {
            DebugLog.logException("RDLog:", jSONException);
        }
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ColType", this.colType);
            JSONArray itemArray = new JSONArray();
            for (ColumnItem columnItem : this.items) {
                itemArray.put(columnItem.toJson());
            }
            json.put("ColItems", itemArray);
        }
        catch (JSONException jSONException) {
            DebugLog.logException("RDLog:", jSONException);
        }
        return json;
    }

    /**
     * Returns the live list, so changes made by callers show up in the next toJson.
     */
    public ArrayList<ColumnItem> getItems() {
        return this.items;
    }

    /**
     * A null list leaves the group empty rather than unchanged.
     */
    public void replaceItems(ArrayList<ColumnItem> list) {
        this.items.clear();
        if (list == null) {
            return;
        }
        this.items.addAll(list);
    }
}
