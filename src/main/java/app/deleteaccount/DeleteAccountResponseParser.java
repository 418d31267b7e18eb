/*
 * Turns a JSON response body into a DeleteAccountResult as soon as it is constructed. Text that is
 * not a JSON object, including an empty string, makes the constructor throw JSONException.
 */
package app.deleteaccount;

import wellaBex.object.MLink.MLinkDeleteAccount.MLinkDeleteAccountResEnumType;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountResponseParser {
    private DeleteAccountResult result = null;
    private String json;

    public DeleteAccountResponseParser(String json) throws JSONException {
        this.json = json;
        this.result = new DeleteAccountResult();
        this.parseJson();
    }

    private void parseJson() throws JSONException {
        JSONObject jsonObj = new JSONObject(this.json);
        MLinkDeleteAccountResEnumType[] keys = MLinkDeleteAccountResEnumType.values();
        int count = keys.length;

        for(int i = 0; i < count; ++i) {
            MLinkDeleteAccountResEnumType key = keys[i];
            // Stores an entry for every enum key. optString yields an empty string when the key is
            // missing from the JSON, so the result holds each key even on a partial response.
            String v = jsonObj.optString(key.toString());
            this.result.putValue(key, v);
        }

    }

    public DeleteAccountResult getResult() {
        return this.result;
    }
}
