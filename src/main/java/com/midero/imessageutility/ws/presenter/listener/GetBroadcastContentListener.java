/*
 * Receives the outcome of a request. Success also delivers one ImChatsEntity; an error delivers
 * only the response code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImChatsEntity;

public interface GetBroadcastContentListener {

    void onSuccess(String responseCode, String responseMessage, ImChatsEntity chatsEntity);

    void onError(String responseCode, String responseMessage);
}
