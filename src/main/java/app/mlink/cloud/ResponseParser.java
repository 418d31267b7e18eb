/*
 * Parses the raw body once per parse call into a fresh ApiResponse, filling one value for every
 * enum type.
 */
package app.mlink.cloud;

import wellaBex.object.MLink.MLinkCloudUpload.MLinkCloudUpResEnumType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud upload response parser (json -> ApiResponse).
 */
public class ResponseParser {
    private String body = null;

    public ResponseParser(String rawBody) {
        body = rawBody;
    }

    /**
     * An empty or malformed body throws JSONException. Every enum type gets a value, and keys
     * missing from the JSON become "" through optString.
     */
    public ApiResponse parse() throws JSONException {
        JSONObject jObj = new JSONObject(body);
        ApiResponse result = new ApiResponse();
        for (MLinkCloudUpResEnumType resType : MLinkCloudUpResEnumType.values()) {
            // The JSON key is each constant's toString text, so a constant whose text matches no
            // key reads as "".
            result.setValue(resType, jObj.optString(resType.toString()));
        }
        return result;
    }
}
