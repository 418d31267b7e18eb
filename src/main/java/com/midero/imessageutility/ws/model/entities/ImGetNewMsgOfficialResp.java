/*
 * Gson response holding a UniqueId and a buddy list read from the JSON key ChatBuddys; the list
 * stays null if that key is absent.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetNewMsgOfficialResp {

    @Expose
    public String UniqueId;
    
    @SerializedName("ChatBuddys")
    @Expose
    public ArrayList<ImNewMsgBuddyEntity> alNewMsgBuddyList;
}
