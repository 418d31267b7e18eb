/*
 * Receives the outcome of an asynchronous request as a response code and message, for both success
 * and error.
 */
package com.midero.imessageutility.ws.presenter.listener;

public interface ExtraLinkResponseListener {

    void onSuccess(String responseCode, String responseMessage);
    void onError(String responseCode, String responseMessage);
}
