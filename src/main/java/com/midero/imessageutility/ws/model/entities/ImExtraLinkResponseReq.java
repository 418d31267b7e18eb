package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImExtraLinkResponseReq {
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
    public String CaseId;

    @QuoteItem
    public String Info;

    @QuoteItem
    public String Response;

    @QuoteItem
    public String AppId;
}
