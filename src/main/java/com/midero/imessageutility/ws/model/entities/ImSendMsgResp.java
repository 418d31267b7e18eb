/*
 * Gson response in which ChatID, MessageID, CustPhone, MemberCount and UniqueId all arrive as
 * strings, plus a chat list read from the JSON key Chats.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImSendMsgResp {

    @Expose
    public  String ChatID;
    @Expose
    public  String MessageID;
    @Expose
    public  String CustPhone;
    @Expose
    public  String MemberCount;
    @Expose
    public  String UniqueId;
    
    @Expose
    @SerializedName("Chats")
    public ArrayList<ImChatsEntity> alChatsList;
}
