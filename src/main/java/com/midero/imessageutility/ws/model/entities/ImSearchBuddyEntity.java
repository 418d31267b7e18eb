/*
 * Serializable Gson model of one buddy search hit: Account, Nickname, Description, an icon URL,
 * and int ProfileVer, ImgVersion and Install values.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ImSearchBuddyEntity implements Serializable {

    @Expose
    public String Account;
    @Expose
    public String Nickname;
    @Expose
    public String Description;
    @Expose
    public int ProfileVer;
    @Expose
    public String IconUrlEx;
    @Expose
    public int ImgVersion;
    @Expose
    public int Install;
}
