/*
 * Reads result.S into name, result.V into code, and the v1 and v2 strings of the first d1 row into
 * the title and spec of a FluctuationParser. Every one of these keys is required; any failure is
 * logged and the method returns null.
 */
package app.parser2;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fdc.data.FluctuationParser;
import app.log.DebugLog;

public class StockFocusParser {

    public static FluctuationParser parseFocusIngredient(String data) {
        FluctuationParser result = new FluctuationParser();
        try {
            // The whole raw input is logged before parsing, so malformed input appears next to the
            // error logged below.
            DebugLog.debug("RDTest", data);
            JSONObject jResult = new JSONObject(data);
            JSONObject jObj = jResult.getJSONObject("result");

            // code, name
            result.name = jObj.getString("S");
            result.code = jObj.getString("V");

            // title, spec
            JSONArray jArrD1 = jObj.getJSONArray("d1");

            JSONObject jObjD1 = jArrD1.getJSONObject(0);
            result.title = jObjD1.getString("v1");
            result.spec = jObjD1.getString("v2");

        } catch (Exception e) {
            DebugLog.error("RDTest",
                    "[StockFocusIngredientParser][parserStockFocusIngredient]="
                            + e);
            return null;
        }
        return result;
    }
}
