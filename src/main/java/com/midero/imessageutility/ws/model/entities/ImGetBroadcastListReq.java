package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImGetBroadcastListReq {
    @QuoteItem
    public String Guid;

    @QuoteItem
    public String UniqueId;

    @QuoteItem
    public String ChatID;               //目前沒在使用

    @QuoteItem
    public String SayPhone;              //發訊端電話號碼

    @QuoteItem
    public String ToPhone;               //same as sayPhone

    @QuoteItem
    public String AppId;

    @QuoteItem
    public String AppVersion;

    @QuoteItem
    public String BeginTime;

    @QuoteItem
    public String EndTime;

    @QuoteItem
    public String GroupType;             //(0~255)

    @QuoteItem
    public String SayPhoneExcept;        // 排除的發訊端電話號碼，以逗號分隔

    @QuoteItem
    public int MaxCount;

    @QuoteItem
    public int Dir;
}
