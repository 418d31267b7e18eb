/*
 * Maps web-service result codes to a success check and to user-facing messages. Codes are strings,
 * and the 999x values and "404" name local failure cases such as no network, a timeout, or a
 * response or part of one that is missing or cannot be parsed. Three of the messages come from
 * Android string resources through the context that ImLibConfig holds, so that context must be set
 * before getResultMessage meets those codes. The other messages are fixed English text.
 */
package com.midero.imessageutility.ws.define;

import android.content.Context;
import android.text.TextUtils;

import com.midero.wellaBex.R;
import com.midero.imessageutility.define.ImLibConfig;

public class ImWSResultCode {
    public static final String NO_INTERNET_CONNECTION = "9998";
    public static final String HTTP_RESPONSE_TIME_OUT = "9999";
    public static final String HTTP_CONNECTION_ERROR = "404";
    public static final String HTTP_RESPONSE_CAN_NOT_PARSE = "9997";
    public static final String HTTP_RESPONSE_NULL = "9996";
    public static final String HTTP_RESPONSE_CODE_NULL = "9995";
    public static final String HTTP_RESPONSE_MSG_NULL = "9994";
    public static final String HTTP_RESPONSE_DATA_NULL = "9993";

    /**
     * 如果Web Service 未成功執行，回傳 false
     *
     * @param strCode
     * @return boolean
     */
    public static Boolean IsSuccess(String strCode) {
        // Only a null or empty code counts as success here. Any non-empty code, including one such
        // as "0", makes this return false.
        if (TextUtils.isEmpty(strCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Web Service 回應失敗的訊息
     *
     * @param strCode
     * @return String
     */
    public static String getResultMessage(String strCode) {
        // Each constant is the receiver of equals, so a null code throws nothing and falls through
        // to the generic message at the end.
        if (NO_INTERNET_CONNECTION.equals(strCode)) {
            return ImLibConfig.getContext().getString(R.string.alert_without_network);
        } else if (HTTP_RESPONSE_CAN_NOT_PARSE.equals(strCode)) {
            return "WebService response can not parse!";
        } else if (HTTP_RESPONSE_NULL.equals(strCode)) {
            return "WebService response is null!";
        } else if (HTTP_RESPONSE_CODE_NULL.equals(strCode)) {
            return "WebService return code is null!";
        } else if (HTTP_RESPONSE_MSG_NULL.equals(strCode)) {
            return "WebService return messeage is null!";
        } else if (HTTP_RESPONSE_DATA_NULL.equals(strCode)) {
            return "WebService return data is null!";
        } else if (HTTP_RESPONSE_TIME_OUT.equals(strCode)) {
            return ImLibConfig.getContext().getString(R.string.alert_connection_timeout);
        } else if (HTTP_CONNECTION_ERROR.equals(strCode)) {
            return ImLibConfig.getContext().getString(R.string.alert_connection_error);
        } else {
            return "Connect to Service Error !";
        }
    }
}
