/*
 * Serializable Gson data holder for one buddy: phone, account and names as strings, plus int
 * image, install and profile version fields.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ImBuddyEntity  implements Serializable {
    @Expose
    public String Phone;

    @Expose
    public String Account;

    @Expose
    public String Nickname;

    @Expose
    public String Name;

    @Expose
    public String CompName;

    @Expose
    public String OrganName;

    @Expose
    public int ImgVersion;

    @Expose
    public int Install;

    @Expose
    public int ProfileVer;

    @Expose
    public String IconUrlEx;
}
