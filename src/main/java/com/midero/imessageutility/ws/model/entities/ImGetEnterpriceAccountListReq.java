package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImGetEnterpriceAccountListReq {
    @QuoteItem
    public String AppId;

    @QuoteItem
    public String UniqueId;

    @QuoteItem
    public String HaveImg;  //0->return no img 1->return img
}
