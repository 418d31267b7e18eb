/*
 * Turns the server's JSON answer to a send request into a SendMessageResult. A missing answer
 * becomes a network-error result. Otherwise the fields are read, and on error a user-facing
 * message is built from the error code and the server's detail text.
 */
package app.send;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.base.BaseAccountHelper;
import app.constants.ImUtils;

/**
 * Reads the answer to a SendMsgOnly request.
 */
public class SendMessageParser extends BaseAccountHelper {

    /**
     * The result of a request that got no answer: an error for the function code, with the
     * network error text.
     */
    public static SendMessageResult createDefault(int functionCode, Context context) {
        SendMessageResult result = new SendMessageResult();
        result.setFunctionCode(functionCode);
        result.setAppId(ImUtils.APP_ID);
        // The error code is the function code as text, so a missing answer to a 5001 request
        // reports the code "5001".
        result.setErrorCode(String.valueOf(functionCode));
        result.setMessage(ImUtils.getNetworkErrorText(context));
        return result;
    }

    /**
     * Null JSON gives the default result. A server error code gets its text from
     * ImUtils.getErrorMessage, followed by the server's own text when it sent one.
     */
    public static SendMessageResult parse(JSONObject object, int functionCode, Context context) {
        if (object == null) {
            return createDefault(functionCode, context);
        }
        SendMessageResult result = new SendMessageResult();
        result.setFunctionCode(functionCode);
        parse(object, result);
        if (result.hasError()) {
            String text;
            // A code that is not a number, null included, makes parseInt throw, so the message
            // falls back to the generic server error text.
            try {
                text = ImUtils.getErrorMessage(context, Integer.parseInt(result.getErrorCode()));
            } catch (NumberFormatException e) {
                text = ImUtils.getServerErrorText(context);
            }
            // Example: code 12 with the detail "timeout" gives the text for 12, then a full-width
            // comma, then "timeout". With an empty detail only the looked-up text is kept.
            result.setMessage(TextUtils.isEmpty(result.getErrorDetail()) ? text : String.format("%s，%s", text, result.getErrorDetail()));
        }
        return result;
    }
}
