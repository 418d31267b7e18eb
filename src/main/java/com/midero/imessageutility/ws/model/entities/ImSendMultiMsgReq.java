/*
 * Serializable Gson batch request that sends Guid, Account, AppId and UniqueId once, with each
 * message as an ImSendMsgReq under the JSON key List.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImSendMultiMsgReq implements Serializable{
    @Expose
    public String Guid;
    @Expose
    public String Account;
    @Expose
    public String AppId;
    @Expose
    public String UniqueId;
    
    @Expose
    @SerializedName("List")
    public ArrayList<ImSendMsgReq> alSendMsgList;
 
   
}
