/*
 * Gson request body that carries Phone rather than Account and an int ProfileVer, and has no
 * UniqueId field.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetProfileReq {
    @Expose
    public String Guid;
    
    @Expose
    public String Phone;
    
    @Expose
    public String ProfileAccount;
    
    @Expose
    public int ProfileVer;
    
    @Expose
    public String AppId;
}
