package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImGetMsgResp {
    @QuoteItem
    public String MessageID;

    @QuoteItem
    public String ChatID;

    @QuoteItem
    public String CustPhone;

    @QuoteItem
    public String MemberCount;

    @QuoteItem
    @SerializedName("Chats")
    public ArrayList<ImChatsEntity> alChatsList;

    @QuoteItem
    public String UniqueId;
}
