/*
 * Receives the outcome of an asynchronous request as a response code and message, on success or on
 * error.
 */
package com.midero.imessageutility.ws.presenter.listener;

public interface SetNotifyTypeListener {

    void onSuccess(String responseCode, String responseMessage);
    void onError(String responseCode, String responseMessage);
}
