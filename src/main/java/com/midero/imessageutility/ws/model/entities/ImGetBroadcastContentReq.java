package com.midero.imessageutility.ws.model.entities;

import meta.annotation.QuoteItem;

public class ImGetBroadcastContentReq {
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
    public int ChatWay;                     //1->sms 2->im 4->fax 8->mail

    @QuoteItem
    public String BeginTime;

    @QuoteItem
    public String EndTime;

    @QuoteItem
    public int MaxCount;

    @QuoteItem
    public int Dir;                         //0->歷史訊息 1->最舊訊息
}
