/*
 * Parses a JSON payload into a GroupInfo with three header strings and a list of key/value pairs
 * taken from v1 and v2 of each result.d1 row. On a JSONException it logs the raw input and returns
 * the object as filled so far, never null.
 */
package app.parser2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import groups.GroupInfo;
import groups.NameValue;

public class NameListParser {
    public static GroupInfo parseNameList(String strJson) {
        GroupInfo groupInfo = new GroupInfo();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");
            groupInfo.name = jResult.getString("P");
            groupInfo.code = jResult.getString("S");
            groupInfo.remark = jResult.getString("name");
            ArrayList<NameValue> arrayList = new ArrayList<>();
            JSONArray jArr1 = jResult.getJSONArray("d1");
            for (int i = 0; i < jArr1.length(); ++i) {
                JSONObject jRow = jArr1.getJSONObject(i);
                NameValue d1data = new NameValue();
                d1data.key = jRow.getString("v1");
                d1data.value = jRow.getString("v2");
                arrayList.add(d1data);
            }
            // The list is attached only after all rows have parsed, so a bad row leaves items
            // unset while the header fields stay filled.
            groupInfo.items = arrayList;
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
            DebugLog.error("RDLOG", "異常狀況，收到內容：" + strJson);
        }
        return groupInfo;
    }
}
