/*
 * Parses a JSON payload into a single ReportDetail: five required header strings from result and
 * thirty-five optional string fields from the rows of result.d1. It keeps no collection, so each
 * d1 row writes into the same object. A JSONException from the header or the array lookup logs the
 * raw input and returns the object as filled so far, never null.
 */
package app.parser2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import groups.ReportDetail;

public class ReportDetailParser {
    /**
     * Gives an empty string when the key is missing, JSON null, empty or not readable as a string,
     * and the stored value otherwise. The exception is swallowed, so a bad field never stops the
     * row.
     */
    private static String readOptionalString(JSONObject jObj, String key) {
        if (!jObj.has(key)) {
            return "";
        }
        if (true == jObj.isNull(key)) {
            return "";
        }
        try {
            if (true == jObj.getString(key).isEmpty()) {
                return "";
            }
            return jObj.getString(key);
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
            return "";
        }
    }

    public static ReportDetail parseReportDetail(String strJson) {
        ReportDetail reportInfo = new ReportDetail();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");
            // These five header keys use getString and are required. A missing one stops parsing
            // before any d1 field is read.
            reportInfo.code = jResult.getString("P");
            reportInfo.market = jResult.getString("S");
            reportInfo.titleNumber = jResult.getString("titleN");
            reportInfo.title = jResult.getString("title");
            reportInfo.titleShort = jResult.getString("titleS");
            JSONArray jArr1 = jResult.getJSONArray("d1");
            // Every row overwrites field1 to field35, so with several rows only the last row's
            // values survive. An empty d1 leaves all thirty-five fields unset.
            for (int i = 0; i < jArr1.length(); ++i) {
                JSONObject jRow = jArr1.getJSONObject(i);
                // Keys do not follow a uniform suffix: fields 1, 7, 24, 26, 27 and 30 read the
                // "On" form of their key. When editing, keep the mapping key for key.
                reportInfo.field1 = readOptionalString(jRow, "v1On");
                reportInfo.field2 = readOptionalString(jRow, "v2");
                reportInfo.field3 = readOptionalString(jRow, "v3");
                reportInfo.field4 = readOptionalString(jRow, "v4");
                reportInfo.field5 = readOptionalString(jRow, "v5");
                reportInfo.field6 = readOptionalString(jRow, "v6");
                reportInfo.field7 = readOptionalString(jRow, "v7On");
                reportInfo.field8 = readOptionalString(jRow, "v8");
                reportInfo.field9 = readOptionalString(jRow, "v9");
                reportInfo.field10 = readOptionalString(jRow, "v10");
                reportInfo.field11 = readOptionalString(jRow, "v11");
                reportInfo.field12 = readOptionalString(jRow, "v12");
                reportInfo.field13 = readOptionalString(jRow, "v13");
                reportInfo.field14 = readOptionalString(jRow, "v14");
                reportInfo.field15 = readOptionalString(jRow, "v15");
                reportInfo.field16 = readOptionalString(jRow, "v16");
                reportInfo.field17 = readOptionalString(jRow, "v17");
                reportInfo.field18 = readOptionalString(jRow, "v18");
                reportInfo.field19 = readOptionalString(jRow, "v19");
                reportInfo.field20 = readOptionalString(jRow, "v20");
                reportInfo.field21 = readOptionalString(jRow, "v21");
                reportInfo.field22 = readOptionalString(jRow, "v22");
                reportInfo.field23 = readOptionalString(jRow, "v23");
                reportInfo.field24 = readOptionalString(jRow, "v24On");
                reportInfo.field25 = readOptionalString(jRow, "v25");
                reportInfo.field26 = readOptionalString(jRow, "v26On");
                reportInfo.field27 = readOptionalString(jRow, "v27On");
                reportInfo.field28 = readOptionalString(jRow, "v28");
                reportInfo.field29 = readOptionalString(jRow, "v29");
                reportInfo.field30 = readOptionalString(jRow, "v30On");
                reportInfo.field31 = readOptionalString(jRow, "v31");
                reportInfo.field32 = readOptionalString(jRow, "v32");
                reportInfo.field33 = readOptionalString(jRow, "v33");
                reportInfo.field34 = readOptionalString(jRow, "v34");
                reportInfo.field35 = readOptionalString(jRow, "v35");
            }
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
            DebugLog.error("RDLOG", "異常狀況，收到內容：" + strJson);
        }
        return reportInfo;
    }
}
