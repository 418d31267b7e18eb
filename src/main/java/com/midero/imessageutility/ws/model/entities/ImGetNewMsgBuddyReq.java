package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImGetNewMsgBuddyReq {
    @QuoteItem
    public String UniqueId;

    @QuoteItem
    public String Guid;

    @QuoteItem
    public String Phone;          //該使用者手機號碼

    @QuoteItem
    public String AppId;

    @QuoteItem
    @SerializedName("GroupTypes")
    public ArrayList<String> alGroupTypeList;         //群組功能類別 (1->Msg  16->Status  32->Mail ...)
}
