/*
 * Gson request body for official accounts; IncludeBuddy, IncludeBlock and Recommend are sent as
 * ints, not booleans, and UpdateTime as a string.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetOfficialAccountReq {

    @Expose
    public String Guid;
    
    @Expose
    public String Account;
    
    @Expose
    public String AppId;
    
    @Expose
    public int IncludeBuddy;
    
    @Expose
    public int IncludeBlock;
    
    @Expose
    public int Recommend;
    
    @Expose
    public String UniqueId;
    
    @Expose
    public String UpdateTime;
}
