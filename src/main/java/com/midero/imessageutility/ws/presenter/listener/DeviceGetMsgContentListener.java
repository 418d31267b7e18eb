/*
 * Receives the outcome of a request. Success also delivers a single ImChatsEntity; an error
 * delivers only the code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImChatsEntity;

public interface DeviceGetMsgContentListener {

    void onSuccess(String responseCode, String responseMessage, ImChatsEntity chatsEntity);

    void onError(String responseCode, String responseMessage);
}
