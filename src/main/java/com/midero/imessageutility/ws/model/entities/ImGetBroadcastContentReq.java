/*
 * Gson data holder for a broadcast query: sender and receiver phones, app, time range strings, and
 * int ChatWay, MaxCount and Dir.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetBroadcastContentReq {
    @Expose
    public String Guid;

    @Expose
    public String UniqueId;

    @Expose
    public String ChatID;               //目前沒在使用

    @Expose
    public String SayPhone;              //發訊端電話號碼

    @Expose
    public String ToPhone;               //same as sayPhone

    @Expose
    public String AppId;

    @Expose
    public int ChatWay;                     //1->sms 2->im 4->fax 8->mail

    @Expose
    public String BeginTime;

    @Expose
    public String EndTime;

    /**
     * MaxCount and Dir are 0 when unset.
     */
    @Expose
    public int MaxCount;

    @Expose
    public int Dir;                         //0->歷史訊息 1->最舊訊息
}
