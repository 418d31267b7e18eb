package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImDeleteMsgReq {
    @QuoteItem
    public String UniqueId;

    @QuoteItem
    public String Guid;

    @QuoteItem
    public String Phone;           //本機號碼

    @QuoteItem
    public String AppId;

    @QuoteItem
    public String ViaAccount;     //個人訊息時代表對方phone,群組時代表群組帳號

    @QuoteItem
    public String ChatId;         //個人訊息ChatId是對方Phone,群組訊息ChatId是MessageID

    @QuoteItem
    public int DeleteSummary;     //是否刪除Summary
}
