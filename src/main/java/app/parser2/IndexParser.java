/*
 * Parses an index JSON payload into an IndexResult with three header strings, a list of
 * three-value rows from result.d1, and three footer strings from result.f1. Only JSONException is
 * caught. In that case the raw input is logged and the partly filled result is returned rather
 * than null.
 */
package app.parser2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import groups.IndexResult;
import groups.TripleInfo;

public class IndexParser {
    public static IndexResult parseIndex(String strJson) {
        IndexResult indexInfo = new IndexResult();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");
            ArrayList<TripleInfo> arrayList = new ArrayList<>();

            indexInfo.code = jResult.getString("P");
            indexInfo.market = jResult.getString("S");
            indexInfo.name = jResult.getString("name");

            JSONArray jArr1 = jResult.getJSONArray("d1");
            for (int i = 0; i < jArr1.length(); ++i) {
                JSONObject jRow = jArr1.getJSONObject(i);
                TripleInfo item = new TripleInfo();
                item.first = jRow.getString("v1");
                item.second = jRow.getString("v2");
                item.third = jRow.getString("v3");
                arrayList.add(item);
            }
            // items is assigned only after every d1 row succeeds, so a failure inside d1 leaves it
            // unset.
            indexInfo.items = arrayList;

            JSONArray jArr2 = jResult.getJSONArray("f1");
            // Each f1 row overwrites the footer fields, so only the last row's values remain. An
            // empty f1 leaves them unset.
            for (int i = 0; i < jArr2.length(); ++i) {
                JSONObject jRow = jArr2.getJSONObject(i);
                indexInfo.footerFirst = jRow.getString("v1");
                indexInfo.footerSecond = jRow.getString("v2");
                indexInfo.footerThird = jRow.getString("v3");
            }
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
            DebugLog.error("RDLOG", "異常狀況，收到內容：" + strJson);
        }
        return indexInfo;
    }
}
