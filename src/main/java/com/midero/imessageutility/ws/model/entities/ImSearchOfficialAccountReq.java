/*
 * Gson request body like ImGetOfficialAccountReq, but with a Keyword in place of Recommend;
 * IncludeBuddy and IncludeBlock are sent as ints.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImSearchOfficialAccountReq {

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
    public String Keyword;
    
    @Expose
    public String UniqueId;
    
    @Expose
    public String UpdateTime;
}
