/*
 * Adds to the base account result the function code of the request it answers, so a caller can
 * tell which send a reply belongs to.
 */
package app.send;

import app.base.BaseAccount;

/**
 * The answer to a SendMsgOnly request: the function code that was sent (5000 alert settings, 5001
 * token, 5002 news settings ...) and, on failure, the server's error.
 */
public class SendMessageResult extends BaseAccount {
    private int functionCode = 0;

    public int getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }
}
