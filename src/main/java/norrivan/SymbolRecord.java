/*
 * Wraps one JSON object from a group file and reads its symbol id, name, market id and timestamp
 * by key; a missing key is logged and gives -1 for the market id or null for the strings.
 */
package norrivan;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class SymbolRecord {
    private JSONObject json;

    public SymbolRecord(JSONObject jsonObj) {
        json = jsonObj;
    }

    /**
     * The -1 fallback is what saveGroups uses to drop records that have no market.
     */
    public int getMarketId() {
        try {
            return json.getInt("marketId");
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return -1;
        }
    }

    public String getSymName() {
        try {
            return json.getString("symName");
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return null;
        }
    }

    public String getSymId() {
        try {
            return json.getString("symId");
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return null;
        }
    }

    public String getTimeStamp() {
        try {
            return json.getString("timeStamp");
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
            return null;
        }
    }

    /**
     * Records match when their symbol ids are equal ignoring case and their market ids are equal;
     * otherwise, or when a key is missing, it falls back to identity comparison.
     */
    @Override
    public boolean equals(Object thatObject) {
        SymbolRecord that = (SymbolRecord) thatObject;

        try {
            String symId = json.getString("symId");
            int marketId = json.getInt("marketId");
            if (symId.equalsIgnoreCase(that.getSymId()) &&
                    marketId == that.getMarketId()) {
                return true;
            }
        } catch (JSONException e) {
            DebugLog.logException("RDLog", e);
        }
        return super.equals(thatObject);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
