/*
 * Serializable Gson data holder for one chat message: ids, phones, content and flags, with
 * ExtraLinks nested as an ImExtraLinksEntity object.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ImChatsEntity implements Serializable {
    @Expose
    public String ChatID;

    @Expose
    public String MessageID;

    @Expose
    public String ToPhone;

    @Expose
    public String ViaAccount;

    @Expose
    public String SubAccount;

    @Expose
    public String SayPhone;

    @Expose
    public String GroupType;

    @Expose
    public String Title;

    @Expose
    public String ContentType;

    @Expose
    public String ExtraMsg;

    @Expose
    public String IsRead;

    /**
     * ReceiverCount is a string while ReadCount is an int, so code comparing the two must convert
     * one of them.
     */
    @Expose
    public String ReceiverCount;

    @Expose
    public int ReadCount;

    @Expose
    public String IsReadContent;

    @Expose
    public String Content;

    @Expose
    public String ProjectId;

    @Expose
    public String LinkApp;

    /**
     * Keys absent from the JSON leave Java defaults: null strings, 0 for ints and false here.
     */
    @Expose
    public boolean IsExpiry;

    @Expose
    public String ExpiryTime;

    @Expose
    public String Funkey;

    @Expose
    public String FunBody;

    @Expose
    public String DataTime;

    @Expose
    public int MsgReceiverType;  //訊息接收者類型

    @Expose
    public int NotifyMode;  //通知模式

    @Expose
    public ImExtraLinksEntity ExtraLinks;  //extra link

    @Expose
    public String ExtraData;  //記錄使用者資料
}
