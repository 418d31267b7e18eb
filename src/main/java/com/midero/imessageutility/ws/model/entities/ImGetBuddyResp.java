package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImGetBuddyResp {
    @QuoteItem
    public String CustPhone;

    @QuoteItem
    @SerializedName("Customers")
    public ArrayList<ImBuddyEntity> alBuddyList;
}
