/*
 * Holds a column's colIndex and colNo1, converts them to and from a JSON object under the keys
 * ColIndex and ColNo1, and treats two instances as equal when their colNo1 values match.
 */
package app.columns;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ColumnBase {
    protected int colIndex;
    protected int colNo1;

    public ColumnBase(int colIndex, int colNo1) {
        this.colIndex = colIndex;
        this.colNo1 = colNo1;
    }

    /**
     * If either key is missing or not an int, both fields fall back to colIndex 0 and colNo1 -2,
     * even when ColIndex was already read.
     */
    public ColumnBase(JSONObject json) {
        try {
            this.colIndex = json.getInt("ColIndex");
            this.colNo1 = json.getInt("ColNo1");
        }
        catch (JSONException jSONException) {
            this.colIndex = 0;
            this.colNo1 = -2;
            DebugLog.logException("RDLog:", jSONException);
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ColIndex", this.colIndex);
            jsonObject.put("ColNo1", this.colNo1);
        }
        catch (JSONException jSONException) {
            DebugLog.logException("RDLog:", jSONException);
        }
        return jsonObject;
    }

    public int getColNo1() {
        return this.colNo1;
    }

    /**
     * The argument is cast without a type check, so it has to be a ColumnBase; when colNo1 differs
     * the result falls back to Object identity.
     */
    @Override
    public boolean equals(Object object) {
        ColumnBase columnBase = (ColumnBase)object;
        if (this.colNo1 == columnBase.getColNo1()) {
            return true;
        }
        return super.equals(object);
    }
}
