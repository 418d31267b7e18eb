/*
 * Gson response that mirrors the request's Users list: a UniqueId plus ImUsersInfoEntity objects
 * read from the JSON key Users.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetUsersInfoResp {

    @Expose
    public String UniqueId;
    
    @Expose
    @SerializedName("Users")
    public ArrayList<ImUsersInfoEntity> alUsersInfoList;
}
