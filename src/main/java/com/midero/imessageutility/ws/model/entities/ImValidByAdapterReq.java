/*
 * Gson request body with a Phone and Password, a Token, an AppId, and the same device fields as
 * ImUpdateTokenYReq, all sent as strings.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImValidByAdapterReq {

    @Expose
    public String Phone;
    @Expose
    public String Password;

    @Expose
    public String MachineNo;
    @Expose
    public String Model;
    @Expose
    public String DeviceVersion;
    @Expose
    public String AppVersion;
    @Expose
    public String CodeName;
    @Expose
    public String TradeMark;
    @Expose
    public String Token;
    @Expose
    public String AppId;
}
