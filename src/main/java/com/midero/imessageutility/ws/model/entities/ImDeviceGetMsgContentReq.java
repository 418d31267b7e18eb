package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImDeviceGetMsgContentReq {
    @QuoteItem
    public String AppId;            //"IM"
    @QuoteItem
    public String MachineNo;
    @QuoteItem
    public String UniqueId;
    @QuoteItem
    public String MessageID;
}
