/*
 * Receives the outcome of a request. Success also carries an int type; an error carries only the
 * code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

public interface GetNotifyTypeListener {

    void onSuccess(String responseCode, String responseMessage, int type);

    void onError(String responseCode, String responseMessage);
}
