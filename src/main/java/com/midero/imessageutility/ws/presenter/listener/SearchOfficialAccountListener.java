/*
 * Receives the outcome of a request. Success also delivers a list of ImOfficialAccountEntity; an
 * error delivers only the response code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImOfficialAccountEntity;

import java.util.ArrayList;

public interface SearchOfficialAccountListener {

    void onSuccess(String responseCode, String responseMessage, ArrayList<ImOfficialAccountEntity> accountEntities);

    void onError(String responseCode, String responseMessage);
}
