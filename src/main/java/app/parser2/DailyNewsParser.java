/*
 * Converts a daily news JSON payload into a DailyNewsResult with one FDCDailyNewsItem per entry in
 * result.d1. The payload is parsed twice: hasMainStock checks only the first row to log which of
 * two formats arrived, and parseDailyNews then does the real work. For each row it copies the
 * fixed fields and derives a symbol and service id from a stock field. A missing required field
 * makes the whole method return null.
 */
package app.parser2;

import httpRequester.FDC.item.FDCDailyNewsItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fdc.data.DailyNewsResult;
import app.log.DebugLog;

//每日財經新聞
public class DailyNewsParser {
    /**
     * Returns true only when the first d1 row has a mainstock key. An empty d1 array, missing keys
     * or bad JSON are caught and give false, so this check never stops parsing.
     */
    private static boolean hasMainStock(String strJson) {
        boolean bRet = false;
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");
            JSONArray jArr = jResult.getJSONArray("d1");
            JSONObject jRow = jArr.getJSONObject(0);
            bRet = jRow.has("mainstock");
        } catch (JSONException e) {
            DebugLog.error("RDTest", e.toString());
            DebugLog.logException("RDLog:", e);
        }
        return bRet;
    }

    public static DailyNewsResult parseDailyNews(String strJson) {
        if (true == hasMainStock(strJson)) {
            DebugLog.info("RDTest", "新版多關聯股測試");
        } else {
            DebugLog.info("RDTest", "舊版財訊新聞格式");
        }

        DailyNewsResult dailyNewsInfo = new DailyNewsResult();
        dailyNewsInfo.items = new ArrayList<FDCDailyNewsItem>();
        dailyNewsInfo.items.clear();
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jResult = jsonObject.getJSONObject("result");
            JSONArray jsonArray = jResult.getJSONArray("d1");
            int nCount = jsonArray.length();

            for (int i = 0; i < nCount; ++i) {
                FDCDailyNewsItem dailyNewsItem = new FDCDailyNewsItem();
                JSONObject jObj = jsonArray.getJSONObject(i);
                dailyNewsItem.strDate = jObj.getString("ymd");
                dailyNewsItem.strSrc = jObj.getString("src");
                dailyNewsItem.nSeqId = jObj.getInt("sn");
                dailyNewsItem.lDatetime = jObj.getLong("datetime");
                dailyNewsItem.strHeadLine = jObj.getString("headline");
                dailyNewsItem.strStory = jObj.getString("story");
                // mainstock is preferred, but an absent or empty value falls back to stockcode.
                // stockcode is read with getString, so it must exist or the whole parse aborts.
                String strStock = "";
                if (jObj.has("mainstock")) {
                    strStock = jObj.getString("mainstock");
                }
                if (true == strStock.isEmpty()) {
                    strStock = jObj.getString("stockcode");
                }
                if (strStock.length() > 0) {
                    // Only the first code of a comma-separated list is kept, so "AAA.TW,BBB.TW"
                    // becomes "AAA.TW".
                    if (strStock.contains(",")) {
                        ArrayList<String> stringArrayList = new ArrayList<String>(Arrays.asList(strStock.split(",")));
                        int nStockList = stringArrayList.size();
                        if (nStockList > 0) {
                            strStock = stringArrayList.get(0);
                            DebugLog.debug("RDLog", "stock list size:" + nStockList);
                        }
                    }
                    // The symbol is the text before the first dot, so "AAA.TW" gives "AAA". A code
                    // without a dot leaves strSymbol and byServId unset.
                    int iIndex = strStock.indexOf(".");
                    if (iIndex != -1) {

                        if (strStock.contains(",")) {
                            DebugLog.info("RDTest", "[" + i + "] [" + dailyNewsItem.lDatetime + "]  stock=" + strStock);
                            DebugLog.info("RDTest", "item.strHeadLine=" + dailyNewsItem.strHeadLine);
                        }
                        dailyNewsItem.strSymbol = strStock.substring(0, iIndex);

                        if (strStock.contains("TW")) {
                            dailyNewsItem.byServId = (byte) 16;
                        }

                        // This check runs after the TW check, so a matching headline replaces the
                        // value 16 with 122.
                        if (dailyNewsItem.strHeadLine.contains("興櫃")) {
                            dailyNewsItem.byServId = (byte) 122;
                        }
                    }
                }

                // ver and tv are read with getInt, so a missing or non-numeric value aborts the
                // whole parse.
                dailyNewsItem.nVersion = jObj.getInt("ver");
                dailyNewsItem.nCateId = jObj.getInt("tv");
                // categoryId ends up holding the last row's tv value.
                dailyNewsInfo.categoryId = dailyNewsItem.nCateId;
                dailyNewsInfo.items.add(dailyNewsItem);
            }
        } catch (Exception e) {
            DebugLog.logException("RDLog:", e);
            return null;
        }
        return dailyNewsInfo;
    }
}
