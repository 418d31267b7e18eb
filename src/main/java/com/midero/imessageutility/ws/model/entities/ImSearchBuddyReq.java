/*
 * Gson request body that sends a Keyword together with Guid, Account, AppId and UniqueId.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImSearchBuddyReq {

    @Expose
    public String Guid;
    
    @Expose
    public String Account;
    
    @Expose
    public String Keyword;
    
    @Expose
    public String AppId;

    @Expose
    public String UniqueId;
}
