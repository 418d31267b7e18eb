/*
 * Turns the result.d1 array of a JSON text into a list of news references holding symbol, src and
 * sn. An empty d1 gives an empty list. A missing result, d1 or key, or a non-object element,
 * throws JSONException; it is printed and the method returns null.
 */
package app.parser2;

import httpRequester.FDC.item.FDCNewsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListParser {

    public static List<FDCNewsItem> parseNewsList(String data) {
        List<FDCNewsItem> result = null;
        try {
            JSONObject jObj = new JSONObject(data);
            // result
            JSONObject jResult = jObj.getJSONObject("result");
            // d1
            JSONArray jArrd1 = jResult.getJSONArray("d1");
            result = new ArrayList<FDCNewsItem>();
            for (int i = 0; i < jArrd1.length(); i++) {
                JSONObject jdata = jArrd1.getJSONObject(i);
                // All three keys are required per element; one missing key discards the whole
                // list, not just that item.
                String symbol = jdata.getString("symbol");
                String src = jdata.getString("src");
                String sn = jdata.getString("sn");
                FDCNewsItem item = new FDCNewsItem();
                item.symbol = symbol;
                item.sn = sn;
                item.src = src;
                result.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
