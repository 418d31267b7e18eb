/*
 * Receives the outcome of a request. Success also carries an adapterData string; an error carries
 * only the code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

public interface ValidByAdapterListener {

    void onSuccess(String responseCode, String responseMessage, String adapterData);
    void onError(String responseCode, String responseMessage);
}
