package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import meta.annotation.QuoteItem;

public class ImChatsEntity implements Serializable {
    @QuoteItem
    public String ChatID;

    @QuoteItem
    public String MessageID;

    @QuoteItem
    public String ToPhone;

    @QuoteItem
    public String ViaAccount;

    @QuoteItem
    public String SubAccount;

    @QuoteItem
    public String SayPhone;

    @QuoteItem
    public String GroupType;

    @QuoteItem
    public String Title;

    @QuoteItem
    public String ContentType;

    @QuoteItem
    public String ExtraMsg;

    @QuoteItem
    public String IsRead;

    @QuoteItem
    public String ReceiverCount;

    @QuoteItem
    public int ReadCount;

    @QuoteItem
    public String IsReadContent;

    @QuoteItem
    public String Content;

    @QuoteItem
    public String ProjectId;

    @QuoteItem
    public String LinkApp;

    @QuoteItem
    public boolean IsExpiry;

    @QuoteItem
    public String ExpiryTime;

    @QuoteItem
    public String Funkey;

    @QuoteItem
    public String FunBody;

    @QuoteItem
    public String DataTime;

    @QuoteItem
    public int MsgReceiverType;  //訊息接收者類型

    @QuoteItem
    public int NotifyMode;  //通知模式

    @QuoteItem
    public ImExtraLinksEntity ExtraLinks;  //extra link

    @QuoteItem
    public String ExtraData;  //記錄使用者資料
}
