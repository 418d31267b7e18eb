/*
 * Gson request body with a Token and MachineNo plus device details such as Model, DeviceVersion,
 * AppVersion, CodeName and TradeMark; unlike ImUpdateTokenReq, it has no Guid or UniqueId.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImUpdateTokenYReq {

    @Expose
    public String Account;
    
    @Expose
    public String Token;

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
    public String AppId;
}
