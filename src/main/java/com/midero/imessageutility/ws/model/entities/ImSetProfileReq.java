/*
 * Gson request body carrying Phone, ProfileAccount, Nickname, Emotion, an int StateEx, and image
 * data as the ImgFileId and Img strings; it has no UniqueId.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImSetProfileReq {
    @Expose
    public String Guid;
    
    @Expose
    public String Phone;

    @Expose
    public String ProfileAccount;
    
    @Expose
    public String Nickname;
    
    @Expose
    public String AppId;
    
    @Expose
    public String ImgFileId;
    
    @Expose
    public String Img;
    
    @Expose
    public String Emotion;
    
    @Expose
    public int StateEx;
}
