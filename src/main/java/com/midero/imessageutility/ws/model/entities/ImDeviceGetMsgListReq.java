package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImDeviceGetMsgListReq {
    @QuoteItem
    public String MachineNo;

    @QuoteItem
    public String ViaAccount;

    @QuoteItem
    public String MessageID;

    @QuoteItem
    public String AppId;

    @QuoteItem
    public String AppVersion;

    @QuoteItem
    public String BeginTime;

    @QuoteItem
    public String EndTime;

    @QuoteItem
    public int IncludeContent;            //是否包含原始內文

    @QuoteItem
    public String GroupType;

    @QuoteItem
    public String UniqueId;

    @QuoteItem
    public int MaxCount;

    @QuoteItem
    public int Dir;

}
