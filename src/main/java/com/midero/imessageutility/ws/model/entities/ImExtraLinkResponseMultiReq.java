package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImExtraLinkResponseMultiReq {
    @QuoteItem
    public String Guid;

    @QuoteItem
    public String MachineNo;

    @QuoteItem
    public String Account;

    @QuoteItem
    public String MessageId;

    @QuoteItem
    public String ChatId;

    @QuoteItem
    @SerializedName("List")
    public ArrayList<ImSendResponseEntity> alResponseList;

    @QuoteItem
    public String AppId;
}
