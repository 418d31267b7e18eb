package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImGetExtraLinkResultListReq implements Serializable{
    @QuoteItem
    public String Guid;

    @QuoteItem
    public String UniqueId;

    @QuoteItem
    @SerializedName("Keys")
    public ArrayList<ImExtraLinkKeyEntity> alLinksList;

    @QuoteItem
    public String AppId;

    @QuoteItem
    public String Account;
}
