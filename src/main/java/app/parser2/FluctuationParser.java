/*
 * Reads a JSON payload into an AiFluctuationResult and splits the rows of result.d1 into two lists
 * by their integer v3 field. Header and row fields use opt getters, so absent keys become empty
 * strings, 0 or NaN instead of errors. The method returns null only when the result object or the
 * d1 array is missing, or when a row is malformed.
 */
package app.parser2;

import httpRequester.FDC.item.FDCAiFluctuationItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fdc.data.AiFluctuationResult;
import app.log.DebugLog;

public class FluctuationParser {
    public static AiFluctuationResult parseFluctuation(String strJson) {
        AiFluctuationResult fdcInfo = new AiFluctuationResult();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");
            if (null != jResult) {
                fdcInfo.title = jResult.optString("P");
                fdcInfo.subtitle = jResult.optString("S");
                fdcInfo.description = jResult.optString("V");

                JSONArray jArr = jResult.getJSONArray("d1");
                // With an empty d1 the result comes back with its header fields set, but items and
                // extraItems are left null.
                if (null == jArr || 0 == jArr.length()) {
                    return fdcInfo;
                }

                int nLen = jArr.length();

                fdcInfo.items = new ArrayList<>();
                fdcInfo.extraItems = new ArrayList<>();

                for (int i = 0; i < nLen; ++i) {
                    JSONObject jRow = jArr.getJSONObject(i);
                    FDCAiFluctuationItem item = new FDCAiFluctuationItem();
                    item.v1 = jRow.optString("v1");
                    item.v2 = jRow.optString("v2");
                    item.v3 = jRow.optInt("v3");
                    item.v4 = jRow.optString("v4");
                    item.v5 = jRow.optString("v5");
                    item.v6 = jRow.optDouble("v6");

                    // Rows with v3 equal to 1 go to items. Every other value goes to extraItems,
                    // including the 0 that a missing v3 produces.
                    if (1 == item.v3) {
                        fdcInfo.items.add(item);
                    } else {
                        fdcInfo.extraItems.add(item);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
            DebugLog.error("RDLOG", String.format("[%s]ERR=%s", fdcInfo.subtitle, e.toString()));
            return null;
        }
        return fdcInfo;
    }
}
