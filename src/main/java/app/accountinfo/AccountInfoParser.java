/*
 * Builds an AccountInfoResult from a JSON object in one of three ways. A missing object gets the
 * network error text. An object with a non-empty "errCode" gets the server error text plus the
 * server's detail. Any other object has its chat fields copied over, with empty strings for absent
 * keys. Only the two error paths set a message, so a caller can test hasMessage or isShowMessage
 * to tell failure from success.
 */
package app.accountinfo;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.constants.ImUtils;

/**
 * Reads the content of one pushed message (a chat, as DeviceGetMsgContent and GetBroadcastContent
 * answer it) into an AccountInfoResult: its sender, its text and the payload the app acts on.
 */
public class AccountInfoParser {

    /**
     * The result of a request that got no answer: no account, and the network error text shown.
     */
    public static AccountInfoResult createDefault(Context context) {
        AccountInfoResult result = new AccountInfoResult();
        result.message = ImUtils.getNetworkErrorText(context);
        // showMessage follows the text itself, so if ImUtils gives an empty text the result
        // carries no message to show.
        result.showMessage = !TextUtils.isEmpty(result.message);
        return result;
    }

    /**
     * Null JSON gives the default result. A server error shows the server error text (with the
     * server's own text); otherwise the chat's fields are taken over: ViaAccount (the sender whose
     * profile is refreshed), Title, ToPhone, DataTime, Content (also the payload: the JSON with
     * "Symbols" and "Tab"), LinkApp and ExtraData.
     */
    public static AccountInfoResult parse(JSONObject object, Context context) {
        if (object == null) {
            return createDefault(context);
        }
        AccountInfoResult result = new AccountInfoResult();
        // The empty-string default means an absent key and an empty code both count as success and
        // fall through to the field copy.
        String errorCode = object.optString("errCode", "");
        if (!TextUtils.isEmpty(errorCode)) {
            // "errMsg" wins whenever the key is present, even with an empty value; "Result" is
            // read only when "errMsg" is absent.
            String detail = object.has("errMsg") ? object.optString("errMsg", "") : object.optString("Result", "");
            String text = ImUtils.getServerErrorText(context);
            // With server text "A" and detail "B" the message becomes "A，B", joined by a
            // full-width comma; an empty detail leaves just "A".
            result.message = TextUtils.isEmpty(detail) ? text : String.format("%s，%s", text, detail);
            result.showMessage = !TextUtils.isEmpty(result.message);
            return result;
        }
        result.accountId = object.optString("ViaAccount", "");
        result.accountName = object.optString("Title", "");
        result.userAccount = object.optString("ToPhone", "");
        result.time = object.optString("DataTime", "");
        result.content = object.optString("Content", "");
        result.url = object.optString("LinkApp", "");
        // The payload is the same string as content, so a caller that parses the payload reads the
        // Content text.
        result.payload = result.content;
        // Absent "ExtraData" leaves null, so a caller can tell a missing key from one that is
        // present but empty.
        result.extraJson = object.has("ExtraData") ? object.optString("ExtraData") : null;
        return result;
    }
}
