/*
 * Plain Gson request body; each public field is sent under its own name as the JSON key.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetNewMsgOfficialReq {
    @Expose
    public String Guid;
    
    @Expose
    public String Phone;
    
    @Expose
    public String AppId;
    
    @Expose
    public String UniqueId;
}
