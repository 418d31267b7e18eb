/*
 * Parses a JSON payload into an EtfData with five header strings, a list of nine-field records
 * from result.d1, and a list of three-field records from result.d3. Row fields go through
 * readOptionalString, so absent, null or empty values all become empty strings. The header keys
 * and both arrays are required. A JSONException logs the raw input and returns the object as
 * filled so far.
 */
package app.parser2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import groups.EtfData;
import groups.EtfRecord;

public class NewsDetailParser {
    /**
     * Returns the value for key, or an empty string when the key is absent, JSON null, empty, or
     * not readable as a string. It never throws, so one odd field does not abort a row.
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

    public static EtfData parseNewsDetail(String strJson) {
        EtfData etfInfo = new EtfData();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");

            etfInfo.code = jResult.getString("P");
            etfInfo.market = jResult.getString("S");
            etfInfo.titleNumber = jResult.getString("titleN");
            etfInfo.title = jResult.getString("title");
            etfInfo.titleShort = jResult.getString("titleS");

            JSONArray jArr1 = jResult.getJSONArray("d1");
            JSONArray jArr2 = jResult.getJSONArray("d3");

            // Both lists are attached to etfInfo only at the end. An error while reading d3
            // therefore leaves both items and extraItems unset, even if d1 parsed fully.
            ArrayList<EtfRecord> arrayList = null;
            ArrayList<EtfRecord> extraArrayList = null;
            if (null != jArr1) {
                arrayList = new ArrayList<>();
            }

            for (int i = 0; i < jArr1.length(); ++i) {
                JSONObject jRow = jArr1.getJSONObject(i);
                EtfRecord etfItem = new EtfRecord();
                etfItem.field1 = readOptionalString(jRow, "v1On");
                etfItem.field2 = readOptionalString(jRow, "v2");
                etfItem.field3 = readOptionalString(jRow, "v3");
                etfItem.field4 = readOptionalString(jRow, "v4");
                etfItem.field5 = readOptionalString(jRow, "v5");
                etfItem.field6 = readOptionalString(jRow, "v6");
                etfItem.field7 = readOptionalString(jRow, "v7");
                etfItem.field8 = readOptionalString(jRow, "v8");
                etfItem.field9 = readOptionalString(jRow, "v9");
                arrayList.add(etfItem);
            }

            if (null != jArr2) {
                extraArrayList = new ArrayList<>();
            }

            for (int i = 0; i < jArr2.length(); ++i) {
                // Records built from d3 fill only the extraField members; their other fields keep
                // the defaults of EtfRecord.
                EtfRecord etfItem = new EtfRecord();
                JSONObject jRow = jArr2.getJSONObject(i);
                etfItem.extraField1 = readOptionalString(jRow, "v1On");
                etfItem.extraField2 = readOptionalString(jRow, "v2");
                etfItem.extraField3 = readOptionalString(jRow, "v3");
                extraArrayList.add(etfItem);
            }
            etfInfo.items = arrayList;
            etfInfo.extraItems = extraArrayList;
        } catch (JSONException e) {
            DebugLog.logException("RDLog:", e);
            DebugLog.error("RDLOG", "異常狀況，收到內容：" + strJson);
        }
        return etfInfo;
    }

}
