/*
 * Turns a JSON response into a BrokerOverBsRankResult with a title, subtitle, description and two
 * lists of four-string rows. The page argument picks which pair of arrays and which description
 * key under "result" are read, so one method serves several page variants of the same payload. A
 * parse failure or a missing key logs the exception and returns null instead of a partial result.
 */
package app.parser2;

import httpRequester.FDC.item.FDCBrokerOverBSRankItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fdc.data.BrokerOverBsRankResult;
import app.log.DebugLog;

public class BrokerRankParser {
    public static BrokerOverBsRankResult parseBrokerRank(String strJson, int page) {
        BrokerOverBsRankResult fdcInfo = new BrokerOverBsRankResult();
        fdcInfo.items = new ArrayList<FDCBrokerOverBSRankItem>();
        fdcInfo.items.clear();
        fdcInfo.extraItems = new ArrayList<FDCBrokerOverBSRankItem>();
        fdcInfo.extraItems.clear();
        // The page is recorded as given, even when it matches none of the special values below and
        // the default keys are used.
        fdcInfo.page = page;
        try {
            String strKey1 = "d1";
            String strKey2 = "d2";
            String strKey3 = "ymdOn";

            // Example: page 20 reads arrays d7 and d8 and takes the description from ymd20On,
            // while page 1 or any other unlisted value keeps d1, d2 and ymdOn.
            if (20 == page) {
                strKey1 = "d7";
                strKey2 = "d8";
                strKey3 = "ymd20On";
            } else if (30 == page) {
                strKey1 = "d5";
                strKey2 = "d6";
                strKey3 = "ymd30On";
            } else if (5 == page) {
                strKey1 = "d3";
                strKey2 = "d4";
                strKey3 = "ymd5On";
            }

            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");
            fdcInfo.title = jResult.getString("P");
            fdcInfo.subtitle = jResult.getString("S");
            fdcInfo.description = jResult.getString(strKey3);

            // Rows from the first selected array go to items and rows from the second go to
            // extraItems. Both loops use getString, so a row without any one of v1 to v4 aborts
            // the whole parse.
            JSONArray jArr1 = jResult.getJSONArray(strKey1);
            int nLen1 = jArr1.length();
            for (int i = 0; i < nLen1; ++i) {
                FDCBrokerOverBSRankItem fdcItem = new FDCBrokerOverBSRankItem();
                JSONObject jRow = jArr1.getJSONObject(i);
                fdcItem.v1 = jRow.getString("v1");
                fdcItem.v2 = jRow.getString("v2");
                fdcItem.v3 = jRow.getString("v3");
                fdcItem.v4 = jRow.getString("v4");
                fdcInfo.items.add(fdcItem);
            }

            JSONArray jArr2 = jResult.getJSONArray(strKey2);
            int nLen2 = jArr2.length();
            for (int i = 0; i < nLen2; ++i) {
                FDCBrokerOverBSRankItem fdcItem = new FDCBrokerOverBSRankItem();
                JSONObject jRow = jArr2.getJSONObject(i);
                fdcItem.v1 = jRow.getString("v1");
                fdcItem.v2 = jRow.getString("v2");
                fdcItem.v3 = jRow.getString("v3");
                fdcItem.v4 = jRow.getString("v4");
                fdcInfo.extraItems.add(fdcItem);
            }

        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
            DebugLog.error("RDLOG", "ERR=" + e.toString());
            return null;
        }
        return fdcInfo;
    }
}
