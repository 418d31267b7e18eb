/*
 * Gson data holder of message-list query fields: machine, account and time range as strings, plus
 * int IncludeContent, MaxCount and Dir, which are 0 if unset.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImDeviceGetMsgListReq {
    @Expose
    public String MachineNo;

    @Expose
    public String ViaAccount;

    @Expose
    public String MessageID;

    @Expose
    public String AppId;

    @Expose
    public String AppVersion;

    @Expose
    public String BeginTime;

    @Expose
    public String EndTime;

    @Expose
    public int IncludeContent;            //是否包含原始內文

    @Expose
    public String GroupType;

    @Expose
    public String UniqueId;

    @Expose
    public int MaxCount;

    @Expose
    public int Dir;

}
