package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImGetMsgReq {
    @QuoteItem
    public String Guid;

    @QuoteItem
    public String UniqueId;

    @QuoteItem
    public String ChatID;

    @QuoteItem
    public String SayPhone;

    @QuoteItem
    public String ToPhone;

    @QuoteItem
    public String AppId;

    @QuoteItem
    public String BeginTime;

    @QuoteItem
    public String EndTime;

    @QuoteItem
    public int MaxCount;

    @QuoteItem
    public int Dir;

    @QuoteItem
    public int ChatWay;
}
