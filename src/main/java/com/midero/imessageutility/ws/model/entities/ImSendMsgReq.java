/*
 * Serializable Gson request body for one outgoing message, sent either on its own or as an element
 * of the List in ImSendMultiMsgReq.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ImSendMsgReq implements Serializable{

   @Expose
    public String Guid;
    @Expose
    public String AppId;
    @Expose
    public String UniqueId;
    
    @Expose
    public  boolean IsExpiry;

    
    @Expose
    public String Title;
    
    @Expose
    public String SayPhone;
    
    @Expose
    public String ToPhone;
    
    /**
     * ChatID is a String here, unlike the int ChatID in ImMsgEntity, so values must be converted
     * when moving between the two.
     */
    @Expose
    public String ChatID;
    
    @Expose
    public int MsgReceiverType;
    
    @Expose 
    public String Content;
    
    @Expose
    public String DataTime;
    
    /**
     * ContentType, IsRead and GroupType are also sent as strings, while MsgReceiverType and
     * NotifyMode are ints.
     */
    @Expose
    public String ContentType;
    
    @Expose
    public String Funkey;
    @Expose
    public String FunBody;
    
    @Expose
    public String IsRead;
    @Expose
    public String IsReadContent;
    @Expose 
    public String GroupType;
    @Expose
    public String ExtraMsg;
    
    @Expose
    public String ExtraData;
    
    /**
     * Nested object that is written as a JSON object; its type must itself be Serializable for
     * Java serialization of this request to work.
     */
    @Expose
    public ImExtraLinksEntity ExtraLinks;
    @Expose
    public int NotifyMode;
    @Expose
    public String ExpiryTime;
    @Expose
    public String ProjectId; 
    	
    @Expose
    public String LinkApp;
    
    @Expose
    public String SubAccount;
    
    
}
