/*
 * Receives the outcome of a request. Success also delivers one ImUsersInfoEntity; an error
 * delivers only the code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

public interface GetProfileListener {

    void onSuccess(String responseCode, String responseMessage, ImUsersInfoEntity imUsersInfoEntity);

    void onError(String responseCode, String responseMessage);
}
