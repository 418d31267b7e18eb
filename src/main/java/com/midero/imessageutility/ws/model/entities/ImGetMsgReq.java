/*
 * Gson data holder for a message query by chat, phones and time range, with int MaxCount, Dir and
 * ChatWay that are 0 when unset.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetMsgReq {
    @Expose
    public String Guid;

    @Expose
    public String UniqueId;

    @Expose
    public String ChatID;

    @Expose
    public String SayPhone;

    @Expose
    public String ToPhone;

    @Expose
    public String AppId;

    @Expose
    public String BeginTime;

    @Expose
    public String EndTime;

    @Expose
    public int MaxCount;

    @Expose
    public int Dir;

    @Expose
    public int ChatWay;
}
