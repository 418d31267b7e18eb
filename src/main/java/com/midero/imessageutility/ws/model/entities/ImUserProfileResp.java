/*
 * Gson response for one user profile, with its contact fields, names, image data and icon URL as
 * strings, and ProfileVer, Install, ImgVersion and StateEx as ints.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImUserProfileResp {

    /**
     * Same int type as the ProfileVer that ImGetProfileReq sends.
     */
    @Expose
    public int ProfileVer;
    
    @Expose
    public String Phone;

    @Expose
    public String OrganName;
    
    @Expose
    public String Nickname;
    
    @Expose
    public String Emotion;
    
    /**
     * The image can arrive as a file id, as an Img string, or both; either one is null when the
     * JSON leaves it out.
     */
    @Expose
    public String ImgFileId;
    
    @Expose
    public String Img;
    
    @Expose
    public String CompName;
    
    @Expose
    public String Name;
    
    @Expose
    public String OfficePhone;
    
    @Expose
    public String CellPhone;
    
    @Expose
    public String Email;
    
    @Expose
    public String AppId;

    @Expose
    public int Install;
    
    @Expose
    public String IconUrlEx;
    
    @Expose
    public String ProfileAccount;
    
    @Expose
    public int ImgVersion;
    
    @Expose
    public int StateEx;
    
}
