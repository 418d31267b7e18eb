/*
 * Serializable Gson model of one user's info, used as the Users list element in both
 * ImGetUsersInfoReq and ImGetUsersInfoResp.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ImUsersInfoEntity implements Serializable{

    /**
     * Every field starts as empty text or 0, so a partly filled JSON object still leaves no null
     * fields unless the JSON sends an explicit null.
     */
    @Expose
    public String Account = "";
    @Expose
    public int ProfileVer = 0;
    @Expose
    public String Nickname = "";
    @Expose
    public String IconUrlEx = "";
    @Expose
    public String ImgBase64 = "";
    @Expose
    public int ImgVersion = 0;
    @Expose
    public int BlockType = 0;
    @Expose
    public int IsDelete = 0;
    
    @Expose
    public int StateEx = 0;
    @Expose
    public String Emotion = "";
    @Expose
    public String CellPhone = "";
    @Expose
    public String OfficePhone = "";
    @Expose
    public String Email = "";
    
    @Expose
    public String ProfileAccount = "";
}
