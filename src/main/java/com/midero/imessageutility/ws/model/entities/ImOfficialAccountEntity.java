/*
 * Serializable Gson model of one official account, used as the list element in both
 * ImGetOfficialAccountResp and ImSearchOfficialAccountResp; ProfileVer and ImgVersion are ints,
 * and UpdateTime is a string.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ImOfficialAccountEntity implements Serializable {

    @Expose
    public String Account;
    @Expose
    public int ProfileVer;
    @Expose
    public String Nickname;
    @Expose
    public String IconUrlEx;
    @Expose
    public String Emotion;
    @Expose
    public int ImgVersion;
    @Expose
    public String UpdateTime;
}
