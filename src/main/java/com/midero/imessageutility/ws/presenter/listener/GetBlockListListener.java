/*
 * Receives the outcome of a request. Success also delivers a list of ImBlockEntity; an error
 * delivers only the code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImBlockEntity;

import java.util.ArrayList;

public interface GetBlockListListener {

    void onSuccess(String responseCode, String responseMessage, ArrayList<ImBlockEntity> blockList);

    void onError(String responseCode, String responseMessage);
}
