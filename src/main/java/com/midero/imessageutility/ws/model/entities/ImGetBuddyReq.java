package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImGetBuddyReq {
    @QuoteItem
    public String Guid;

    @QuoteItem
    public String AppId;

    @QuoteItem
    public String Phone;
}
