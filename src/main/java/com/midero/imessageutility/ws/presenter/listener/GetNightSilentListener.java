/*
 * Receives the outcome of a request. Success also carries an int status plus start and end time
 * strings.
 */
package com.midero.imessageutility.ws.presenter.listener;

public interface GetNightSilentListener {

    void onSuccess(String responseCode, String responseMessage, int status, String sStartTime, String sEndTime);

    void onError(String responseCode, String responseMessage);
}
