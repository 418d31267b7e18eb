/*
 * Receives the outcome of a request. Success also delivers a list of ImChatsEntity; an error
 * delivers only the response code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImChatsEntity;

import java.util.ArrayList;

public interface GetBroadcastListListener {

    void onSuccess(String responseCode, String responseMessage, ArrayList<ImChatsEntity> chatList);

    void onError(String responseCode, String responseMessage);
}
