package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImExtraLinkResponseResp {
    @QuoteItem
    public String MessageId;

    @QuoteItem
    public String ChatId;

    @QuoteItem
    public String ReceiverCount;
    @QuoteItem
    @SerializedName("List")
    public ArrayList<ImLinkResponseEntity> alLinkResponseList;
}
