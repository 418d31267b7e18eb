/*
 * Gson request body that sends the same NightSilent, BeginTime and EndTime fields that
 * ImGetNightSilentResp returns, plus Guid, Account, AppId and UniqueId.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImSetNightSilentReq {

    @Expose
    public String Guid;
    
    @Expose
    public String Account;
    
    @Expose
    public String AppId;
    
    @Expose
    public int NightSilent;
    
    @Expose
    public String BeginTime;
    
    @Expose
    public String EndTime;
    
    @Expose
    public String UniqueId;
}
