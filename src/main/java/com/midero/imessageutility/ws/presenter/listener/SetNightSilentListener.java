/*
 * Receives the outcome of an asynchronous request as a response code and message, whether it
 * succeeds or fails.
 */
package com.midero.imessageutility.ws.presenter.listener;

public interface SetNightSilentListener {

    void onSuccess(String responseCode, String responseMessage);

    void onError(String responseCode, String responseMessage);
}
