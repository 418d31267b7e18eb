/*
 * Gson data holder with a phone, a member count as a string, and a chat list mapped to the JSON
 * key Chats.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImDeviceGetMsgListResp {
    @Expose
    public String CustPhone;

    @Expose
    public String MemberCount;

    @Expose
    @SerializedName("Chats")
    public ArrayList<ImChatsEntity> alChatsList;

    @Expose
    public String UniqueId;
}
