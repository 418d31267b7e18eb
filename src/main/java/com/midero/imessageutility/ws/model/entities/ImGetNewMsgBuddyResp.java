package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImGetNewMsgBuddyResp {
    @QuoteItem
    public String UniqueId;

    @QuoteItem
    @SerializedName("ChatBuddys")
    public ArrayList<ImNewMsgBuddyEntity> alNewMsgBuddyList;
}
