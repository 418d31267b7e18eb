package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImDeleteBuddiesReq {
    @QuoteItem
    public String Account;

    @QuoteItem
    public String Guid;

    @QuoteItem
    @SerializedName("Buddies")
    public ArrayList<ImBuddyEntity> alBuddyList;
}
