/*
 * Holds the fields every server answer shares, filled by BaseAccountHelper from JSON and by the
 * app with the message it shows. An answer counts as an error exactly when its stored error code
 * is non-empty. Several accessors are aliases of one field: getReason and getViaAccount return the
 * error detail, getErrorMessage returns the message, setTitle sets the message and setCode sets
 * the app id. A change through one alias is therefore seen through all of them.
 */
package app.base;

import android.text.TextUtils;

/**
 * The part every push (IM) server answer shares: the error code and text the server sent (an empty
 * code is success, as in ImWSResultCode.IsSuccess), the app id it is for, and the message the app
 * shows for it.
 */
public class BaseAccount {
    private String appId = "";
    private String errorCode = "";
    private String errorDetail = "";
    private String message = "";
    private boolean showMessage = false;

    public boolean hasError() {
        return !TextUtils.isEmpty(errorCode);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        // Null becomes "" so hasError and callers never meet a null code.
        this.errorCode = (errorCode == null) ? "" : errorCode;
    }

    /** The server's own text for the error. */
    public String getErrorDetail() {
        return errorDetail;
    }

    public String getReason() {
        return errorDetail;
    }

    public String getViaAccount() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = (errorDetail == null) ? "" : errorDetail;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        // Unlike the other setters, this one stores null as given.
        this.appId = appId;
    }

    public void setCode(String appId) {
        setAppId(appId);
    }

    /** The text shown for this answer. */
    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        // Setting the text also sets the flag, so an empty or null message clears it.
        this.showMessage = !TextUtils.isEmpty(message);
    }

    public void setTitle(String message) {
        setMessage(message);
    }

    /** The message is shown for an error answer: the parsers fill it (the server-error text) for every answer. */
    public boolean isShowMessage() {
        // Both conditions are needed: a message set on a successful answer (empty code) is never
        // reported as one to show.
        return showMessage && hasError();
    }
}
