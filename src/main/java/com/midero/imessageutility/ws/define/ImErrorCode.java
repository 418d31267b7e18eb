/*
 * Checks that required configuration values are present and turns an error code plus a parameter
 * name into a localized message from string resources. An empty string means no error throughout:
 * each check returns it when nothing is missing, and getErrorMsg returns it for an empty or
 * unrecognized code or parameter. The checks report only the first missing value, in a fixed
 * order.
 */
package com.midero.imessageutility.ws.define;

import android.text.TextUtils;

import com.midero.wellaBex.R;
import com.midero.imessageutility.define.ImLibConfig;

public class ImErrorCode {

    /**
     * Empty strings serve as both the no-error message and the no-error code, and callers compare
     * against them rather than against null.
     */
    public static final String ERROR_MSG_NORMAL = "";
    public static final String ERROR_CODE_NORMAL = "";

    public static final String ERROR_CODE_DOMAIN_EMPTY = "A0001";
    public static final String ERROR_CODE_LACK_PARAM = "A0002";

    public static final String ERROR_CODE_PARAM_APP_ID = "AppId";
    public static final String ERROR_CODE_PARAM_APP_VERSION = "AppVersion";
    public static final String ERROR_CODE_PARAM_ACCOUNT = "Account";
    public static final String ERROR_CODE_PARAM_GUID = "Guid";
    public static final String ERROR_CODE_PARAM_TOKEN = "Token";
    public static final String ERROR_CODE_PARAM_DEVICE_ID = "DeviceId";

    /**
     * Checks AppId, AppVersion, Account, Guid and then DeviceId. For example, with AppId set and
     * AppVersion empty it stops at AppVersion and returns the lack-parameter message filled with
     * the app-version label.
     */
    public static String checkLoginParameter() {
        String errorCode = "";
        String param = "";
        if (TextUtils.isEmpty(ImLibConfig.getInstance().getAppId())) {
            errorCode = ERROR_CODE_LACK_PARAM;
            param = ERROR_CODE_PARAM_APP_ID;
        } else if (TextUtils.isEmpty(ImLibConfig.getInstance().getAppVersion())) {
            errorCode = ERROR_CODE_LACK_PARAM;
            param = ERROR_CODE_PARAM_APP_VERSION;
        } else if (TextUtils.isEmpty(ImLibConfig.getInstance().getUserAccount())) {
            errorCode = ERROR_CODE_LACK_PARAM;
            param = ERROR_CODE_PARAM_ACCOUNT;
        } else if (TextUtils.isEmpty(ImLibConfig.getInstance().getGuid())) {
            errorCode = ERROR_CODE_LACK_PARAM;
            param = ERROR_CODE_PARAM_GUID;
        } else if (TextUtils.isEmpty(ImLibConfig.getInstance().getDeviceId())) {
            errorCode = ERROR_CODE_LACK_PARAM;
            param = ERROR_CODE_PARAM_DEVICE_ID;
        }

        // errorCode stays empty only when every check passed, and then it matches
        // ERROR_CODE_NORMAL.
        if (!ERROR_CODE_NORMAL.equals(errorCode)) {
            return getErrorMsg(errorCode, param);
        }

        return ERROR_MSG_NORMAL;
    }


    public static String checkToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return getErrorMsg(ERROR_CODE_LACK_PARAM, ERROR_CODE_PARAM_TOKEN);
        }

        return ERROR_MSG_NORMAL;
    }

    /**
     * Works like the login check but without Account and Guid, so only AppId, AppVersion and
     * DeviceId are required.
     */
    public static String checkUnLoginParameter() {
        String errorCode = "";
        String param = "";
        if (TextUtils.isEmpty(ImLibConfig.getInstance().getAppId())) {
            errorCode = ERROR_CODE_LACK_PARAM;
            param = ERROR_CODE_PARAM_APP_ID;
        } else if (TextUtils.isEmpty(ImLibConfig.getInstance().getAppVersion())) {
            errorCode = ERROR_CODE_LACK_PARAM;
            param = ERROR_CODE_PARAM_APP_VERSION;
        } else if (TextUtils.isEmpty(ImLibConfig.getInstance().getDeviceId())) {
            errorCode = ERROR_CODE_LACK_PARAM;
            param = ERROR_CODE_PARAM_DEVICE_ID;
        }

        if (!ERROR_CODE_NORMAL.equals(errorCode)) {
            return getErrorMsg(errorCode, param);
        }

        return ERROR_MSG_NORMAL;
    }

    /**
     * Any non-empty code needs ImLibConfig's context to look up strings. A lack-parameter code
     * with an empty param returns the template unformatted, and with a known param the template is
     * formatted with that parameter's label string.
     */
    public static String getErrorMsg(String errorCode, String param) {
        if (TextUtils.isEmpty(errorCode)) {
            return ERROR_MSG_NORMAL;
        }
        if (TextUtils.equals(ERROR_CODE_DOMAIN_EMPTY, errorCode)) {
            return ImLibConfig.getContext().getString(R.string.error_msg_domain_empty);
        } else if (TextUtils.equals(ERROR_CODE_LACK_PARAM, errorCode)) {
            if (TextUtils.isEmpty(param)) {
                return ImLibConfig.getContext().getString(R.string.error_msg_lack_param);
            } else if (TextUtils.equals(ERROR_CODE_PARAM_APP_ID, param)) {
                return String.format(ImLibConfig.getContext().getString(R.string.error_msg_lack_param), ImLibConfig.getContext().getString(R.string.error_msg_app_id));
            } else if (TextUtils.equals(ERROR_CODE_PARAM_APP_VERSION, param)) {
                return String.format(ImLibConfig.getContext().getString(R.string.error_msg_lack_param), ImLibConfig.getContext().getString(R.string.error_msg_app_version));
            } else if (TextUtils.equals(ERROR_CODE_PARAM_ACCOUNT, param)) {
                return String.format(ImLibConfig.getContext().getString(R.string.error_msg_lack_param), ImLibConfig.getContext().getString(R.string.error_msg_account));
            } else if (TextUtils.equals(ERROR_CODE_PARAM_GUID, param)) {
                return String.format(ImLibConfig.getContext().getString(R.string.error_msg_lack_param), ImLibConfig.getContext().getString(R.string.error_msg_guid));
            } else if (TextUtils.equals(ERROR_CODE_PARAM_DEVICE_ID, param)) {
                return String.format(ImLibConfig.getContext().getString(R.string.error_msg_lack_param), ImLibConfig.getContext().getString(R.string.error_msg_device_id));
            } else if (TextUtils.equals(ERROR_CODE_PARAM_TOKEN, param)) {
                return String.format(ImLibConfig.getContext().getString(R.string.error_msg_lack_param), ImLibConfig.getContext().getString(R.string.error_msg_token));
            }
        }
        // Unknown codes, and lack-parameter codes with an unrecognized param, fall through to the
        // empty no-error message.
        return ERROR_MSG_NORMAL;
    }
}
