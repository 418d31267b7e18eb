/*
 * Holds a column type and an ordered list of ColumnBase items, and converts both to and from a
 * JSON object keyed "ColType" and "ColItems". Reading fetches ColItems with getString and parses
 * that text again as an array, and each element becomes a ColumnBase.
 */
package app.columns;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ColumnData {
    private int colType = 0;
    private ArrayList<ColumnBase> colItems = new ArrayList<>();

    public ColumnData(){
        this.colType = 0;
    }

    public ColumnData(JSONObject jsonObject){
        this.colType = 0;

        // On a JSONException parsing stops: items added before the failure stay, and colType keeps
        // whatever was read, or 0 if ColType itself failed.
        try {
            this.colType = jsonObject.getInt("ColType");
            String colItemsStr = jsonObject.getString("ColItems");
            JSONArray jsonList = new JSONArray(colItemsStr);
            this.colItems.clear();

            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jsonObj = jsonList.getJSONObject(i);
                ColumnBase newCol = new ColumnBase(jsonObj);
                this.colItems.add(newCol);
            }
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        }
    }

    JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ColType", this.colType);
            JSONArray jsonList = new JSONArray();
            for (ColumnBase itemCol : this.colItems){
                JSONObject jsonObj =itemCol.toJson();
                jsonList.put(jsonObj);
            }
            jsonObject.put("ColItems", jsonList);
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
        }
        return jsonObject;
    }
    /**
     * Returns the live list, so changes the caller makes alter this object.
     */
    public ArrayList<ColumnBase> getColItems() {
        return colItems;
    }
    public void setColItems(ArrayList<ColumnBase> items) {
        // The list is cleared first, so a null argument leaves it empty rather than unchanged.
        this.colItems.clear();

        if (items == null){
            return;
        }
        this.colItems.addAll(items);
    }
}
