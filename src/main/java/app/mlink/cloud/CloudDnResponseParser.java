/*
 * Parses a JSON response body into a DownloadData, storing one string per response enum constant
 * and URL-decoding the DATA field as UTF-8. Parsing runs in the constructor, so malformed JSON
 * throws from it and getResult is ready at once.
 */
package app.mlink.cloud;

import wellaBex.object.MLink.MLinkCloudDownload.MLinkCloudDnResEnumType;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class CloudDnResponseParser {
    private String body = null;
    private DownloadData result = null;

    public CloudDnResponseParser(String rawBody) throws JSONException {
        body = rawBody;
        result = new DownloadData();
        parse();
    }

    private void parse() throws JSONException {
        JSONObject jObj = new JSONObject(body);
        for(MLinkCloudDnResEnumType resType : MLinkCloudDnResEnumType.values()) {
            // optString gives "" for a missing key, so every constant gets a value.
            String val = jObj.optString(resType.toString());
            if(MLinkCloudDnResEnumType.DATA == resType) {
                try {
                    // Turns "+" into spaces; a malformed % sequence throws
                    // IllegalArgumentException out of the constructor, while an encoding failure
                    // keeps the raw text.
                    val = URLDecoder.decode(val, "UTF-8");
                    if (!val.isEmpty()) {
                        Log.e("20231030", "自選: " + val);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e("20231030", "雲端自選資料decode失敗: " + e.toString());
                    DebugLog.error("RD", "雲端自選資料decode失敗");
                    DebugLog.logException("RDLog", e);
                }
            }

            result.setValue(resType, val);
        }
    }

    public DownloadData getResult() {
        return result;
    }
}
