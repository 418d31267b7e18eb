package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImGetBlockListResp {
    @QuoteItem
    public String UniqueId;

    @QuoteItem
    @SerializedName("List")
    public ArrayList<ImBlockEntity> alBlockList;
}
