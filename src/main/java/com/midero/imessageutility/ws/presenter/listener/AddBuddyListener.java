/*
 * Receives the outcome of an add request: success carries the code, the message and a list of
 * ImBuddyEntity; failure carries only the code and message.
 */
package com.midero.imessageutility.ws.presenter.listener;

import com.midero.imessageutility.ws.model.entities.ImBuddyEntity;

import java.util.ArrayList;

public interface AddBuddyListener {

    void onSuccess(String responseCode, String responseMessage, ArrayList<ImBuddyEntity> buddies);

    void onError(String responseCode, String responseMessage);
}
