/*
 * Copies the server's error code and detail from a JSON answer into a BaseAccount. fillBase,
 * parseInto and parseBase only call parse, so all four behave alike.
 */
package app.base;

import org.json.JSONObject;

/** Fills the shared part of a push (IM) server answer from its JSON ("errCode", "errMsg"). */
public class BaseAccountHelper {

    public static void parse(JSONObject object, BaseAccount account) {
        // A null object or account leaves the account as it was; this call sets no error.
        if (object == null || account == null) return;
        account.setErrorCode(object.optString("errCode", ""));
        // "errMsg" is used whenever present, even if empty, and "Result" only when "errMsg" is
        // missing; both default to an empty string.
        account.setErrorDetail(object.has("errMsg") ? object.optString("errMsg", "") : object.optString("Result", ""));
    }

    public static void fillBase(JSONObject object, BaseAccount account) {
        parse(object, account);
    }

    public static void parseInto(JSONObject object, BaseAccount account) {
        parse(object, account);
    }

    public static void parseBase(JSONObject object, BaseAccount account) {
        parse(object, account);
    }
}
