/*
 * Gson request body with a SyncAccount and a list of ImBlockEntity items under the JSON key List,
 * plus Guid, Account, AppId and UniqueId.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImSetBlockReq {

    @Expose
    public String Guid;
    
    @Expose
    public String Account;
    
    @Expose
    public String AppId;
    
    @Expose
    public String SyncAccount;
    
    @Expose
    @SerializedName("List")
    public ArrayList<ImBlockEntity> alBlockList;
    
    @Expose
    public String UniqueId;
}
