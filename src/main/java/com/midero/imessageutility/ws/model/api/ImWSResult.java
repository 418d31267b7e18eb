/*
 * Holds a reply's errCode, errMsg and raw text, each starting as an empty string.
 */
package com.midero.imessageutility.ws.model.api;

public class ImWSResult {
    public String errCode;
    public String errMsg;
    public String rawResponse;
    public ImWSResult() {
        errCode = "";
        errMsg = "";
        rawResponse = "";
    }
}
