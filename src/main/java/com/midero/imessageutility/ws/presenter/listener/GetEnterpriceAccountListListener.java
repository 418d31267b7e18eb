/*
 * Receives the outcome of a request. Success also delivers a list of ImUsersInfoEntity; an error
 * delivers only the response code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

public interface GetEnterpriceAccountListListener {

    void onSuccess(String responseCode, String responseMessage, ArrayList<ImUsersInfoEntity> imGroupManagementEntities);

    void onError(String responseCode, String responseMessage);
}
