/*
 * Receives the outcome of a request. Success also delivers two tag strings, a list of
 * ImLinkResponseEntity and a login string; an error delivers only the code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImLinkResponseEntity;

import java.util.ArrayList;

public interface ExtraLinkResponseMultiListener {
    void onSuccess(String responseCode, String responseMessage, String tagLogin, String tagTest, ArrayList<ImLinkResponseEntity> linkResponseEntities, String login);
    void onError(String responseCode, String responseMessage);
}
