package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImAddBuddyReq {
    @QuoteItem
    public String Guid;

    @QuoteItem
    public String CustPhone;

    @QuoteItem
    @SerializedName("Buddys")
    public ArrayList<ImBuddyEntity> alBuddyList;
}
