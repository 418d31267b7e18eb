/*
 * Gson data holder with an id and ImNewMsgBuddyEntity items mapped to the JSON key ChatBuddys.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetNewMsgBuddyResp {
    @Expose
    public String UniqueId;

    @Expose
    @SerializedName("ChatBuddys")
    public ArrayList<ImNewMsgBuddyEntity> alNewMsgBuddyList;
}
