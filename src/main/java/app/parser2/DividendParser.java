/*
 * Maps a dividend JSON payload into a DividendResult: five header strings from result, plus one
 * FDCDividendItem with twelve string fields for each row of result.d1. Every value is read with
 * getString, so one missing key in the header or in any row discards everything, logs, and returns
 * null.
 */
package app.parser2;

import httpRequester.FDC.item.FDCDividendItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fdc.data.DividendResult;
import app.log.DebugLog;

//公司重大(股利)訊息
public class DividendParser {
    public static DividendResult parseDividend(String strJson) {
        DividendResult dividendInfo = new DividendResult();
        dividendInfo.items = new ArrayList<FDCDividendItem>();
        dividendInfo.items.clear();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");
            dividendInfo.code = jResult.getString("P");
            dividendInfo.market = jResult.getString("S");
            dividendInfo.titleNumber = jResult.getString("titleN");
            dividendInfo.title = jResult.getString("title");
            dividendInfo.titleShort = jResult.getString("titleS");

            // An empty d1 still yields a result, with items empty rather than null, because the
            // list is created before parsing starts.
            JSONArray jsonArray = jResult.getJSONArray("d1");
            int nCount = jsonArray.length();

            for (int i = 0; i < nCount; ++i) {
                FDCDividendItem dividendItem = new FDCDividendItem();
                JSONObject jObj = jsonArray.getJSONObject(i);
                dividendItem.v1On = jObj.getString("v1On");
                dividendItem.v2On = jObj.getString("v2On");
                dividendItem.v3On = jObj.getString("v3On");
                dividendItem.v4 = jObj.getString("v4");
                dividendItem.v5 = jObj.getString("v5");
                dividendItem.v6 = jObj.getString("v6");

                dividendItem.v7On = jObj.getString("v7On");
                dividendItem.v8 = jObj.getString("v8");
                dividendItem.v9 = jObj.getString("v9");
                dividendItem.v10 = jObj.getString("v10");
                dividendItem.v11 = jObj.getString("v11");
                dividendItem.v12 = jObj.getString("v12");
                dividendInfo.items.add(dividendItem);
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
            // market tags the log line, but it is still null when the failure happens before or at
            // the S key.
            DebugLog.error("RDLOG", String.format("[%s]ERR=%s", dividendInfo.market, e.toString()));
            return null;
        }
        return dividendInfo;
    }
}
