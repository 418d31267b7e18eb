/*
 * Gson request body with both an Account and a separate ProfileAccount, plus Guid, AppId and
 * UniqueId.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetProfileExReq {

    @Expose
    public String Guid;
    
    @Expose
    public String Account;
    
    @Expose
    public String ProfileAccount;
    
    @Expose
    public String AppId;
    
    @Expose
    public String UniqueId;
}
