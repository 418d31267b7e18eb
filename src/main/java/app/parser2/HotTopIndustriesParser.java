/*
 * Parses a JSON text whose "result" object holds header strings under P, S and V and an item array
 * under d1. It fills a HotTopIndustriesResult with a title, subtitle, description and a list of
 * items, each holding an index code and a name. Any exception during parsing is logged, and the
 * method then returns null rather than a partial result.
 */
package app.parser2;

import httpRequester.FDC.item.FDCHotTopIndustriesItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fdc.data.HotTopIndustriesResult;
import app.log.DebugLog;

public class HotTopIndustriesParser {
    public static HotTopIndustriesResult parseHotTopIndustries(String data) {
        HotTopIndustriesResult results = new HotTopIndustriesResult();
        ArrayList<FDCHotTopIndustriesItem> arrTopIndustriesItem = new ArrayList<FDCHotTopIndustriesItem>();
        try {
            JSONObject jObj = new JSONObject(data);

            JSONObject jObjResult = jObj.getJSONObject("result");

            if (jObjResult != null) {
                // optString yields an empty string for a missing key, so absent header fields do
                // not stop the parse.
                results.title = jObjResult.optString("P");
                results.subtitle = jObjResult.optString("S");
                results.description = jObjResult.optString("V");
                JSONArray jArr = jObjResult.getJSONArray("d1");
                if (null == jArr || jArr.length() == 0) {
                    // An empty d1 returns the headers already set and leaves items unassigned.
                    return results;
                }

                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObjItem = jArr.getJSONObject(i);
                    FDCHotTopIndustriesItem item = new FDCHotTopIndustriesItem();
                    item.strIdxCode = jObjItem.optString("idxCode");
                    item.strName = jObjItem.optString("name");
                    arrTopIndustriesItem.add(item);
                }

                // items is assigned only after every element has been read; a bad element jumps to
                // the catch and the whole result is discarded.
                results.items = arrTopIndustriesItem;
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
            DebugLog.error(
                    "RDLOG",
                    String.format("[%s]ERR=%s", results.subtitle, e.toString()));
            return null;
        }
        return results;
    }
}
