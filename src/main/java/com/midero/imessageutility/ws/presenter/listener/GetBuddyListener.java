/*
 * Receives the outcome of a request. Success also delivers a list of ImBuddyEntity; an error
 * delivers only the code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;

import java.util.ArrayList;

public interface GetBuddyListener {

    void onSuccess(String responseCode, String responseMessage, ArrayList<ImBuddyEntity> buddies);

    void onError(String responseCode, String responseMessage);
}
