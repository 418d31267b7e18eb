package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImGetBlockListReq {
    @QuoteItem
    public String UniqueId;

    @QuoteItem
    public String AppId;

    @QuoteItem
    public String Account;

    @QuoteItem
    public int BlockType;

    @QuoteItem
    public String Guid;
}
