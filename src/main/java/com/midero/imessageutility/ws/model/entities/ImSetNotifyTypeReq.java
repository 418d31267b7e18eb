/*
 * Gson request body that sends an int NotifyType, the same field ImGetNotifyTypeResp returns,
 * along with SyncAccount, Guid, Account, AppId and UniqueId.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImSetNotifyTypeReq {

    @Expose
    public String Guid;
    
    @Expose
    public String Account;
    
    @Expose
    public int NotifyType;
    
    @Expose
    public String AppId;
    
    @Expose
    public String SyncAccount;
    
    @Expose
    public String UniqueId;
}
