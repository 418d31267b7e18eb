/*
 * Receives the outcome: the body and status on success, or the response, code and cause on
 * failure.
 */
package com.midero.imessageutility.ws.cores.object;

public interface ImWSResponseCallback {

    void onSuccess(String responseBody, int responseCode);

    void onError(ImWSResponse response, int code, Exception e);
}
