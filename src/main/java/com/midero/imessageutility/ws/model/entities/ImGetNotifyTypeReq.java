/*
 * Gson request body carrying Guid, Account, AppId and UniqueId, with each field name used as its
 * JSON key.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetNotifyTypeReq {

    @Expose
    public String Guid;
    
    @Expose
    public String Account;
    
    @Expose
    public String AppId;
    
    @Expose
    public String UniqueId;
}
