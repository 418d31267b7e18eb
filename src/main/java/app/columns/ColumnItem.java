/*
 * Extends the ColumnBase pair with colNo2, reading and writing all three numbers under ColIndex,
 * ColNo1 and ColNo2.
 */
package app.columns;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ColumnItem extends ColumnBase {
    protected int colNo2;

    public ColumnItem(int colIndex, int colNo1, int colNo2) {
        super(colIndex, colNo1);
        this.colNo2 = colNo2;
    }

    public ColumnItem(JSONObject json) {
        super(json);
        try {
            // Runs after the ColumnBase constructor, so a missing ColNo2 only sets colNo2 to -2
            // and leaves the two base fields as read.
            this.colNo2 = json.getInt("ColNo2");
        }
        catch (JSONException jSONException) {
            this.colNo2 = -2;
            DebugLog.logException("RDLog:", jSONException);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ColIndex", this.colIndex);
            jsonObject.put("ColNo1", this.colNo1);
            jsonObject.put("ColNo2", this.colNo2);
        }
        catch (JSONException jSONException) {
            DebugLog.logException("RDLog:", jSONException);
        }
        return jsonObject;
    }

    public int getColNo2() {
        return this.colNo2;
    }
    /**
     * When either number differs this defers to ColumnBase.equals, which still reports equality
     * when colNo1 alone matches.
     */
    @Override
    public boolean equals(Object object) {
        ColumnItem columnItem = (ColumnItem)object;
        if (this.colNo1 == columnItem.getColNo1() && this.colNo2 == columnItem.getColNo2()) {
            return true;
        }

        return super.equals(object);
    }
}
