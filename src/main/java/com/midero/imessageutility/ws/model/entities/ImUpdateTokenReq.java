/*
 * Gson request body that pairs a Token with a MachineNo for an Account, plus Guid, AppId and
 * UniqueId.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImUpdateTokenReq {

    @Expose
    public String Token;

    @Expose
    public String MachineNo;
    
    @Expose
    public String Account;

    @Expose
    public String Guid;
    
    @Expose
    public String AppId;
    
    @Expose
    public String UniqueId;
    
    
}
