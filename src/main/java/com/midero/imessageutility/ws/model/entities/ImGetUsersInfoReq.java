/*
 * Gson request body with Guid, Account, AppId, UniqueId and a HaveImg string; the users to look up
 * are sent as ImUsersInfoEntity objects under the JSON key Users.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetUsersInfoReq {

    @Expose
    public String Guid;
    
    @Expose
    public String Account;
    
    @Expose
    public String HaveImg;
    
    @Expose
    public String AppId;
    
    @Expose
    @SerializedName("Users")
    public ArrayList<ImUsersInfoEntity> alUsersInfoList;
    
    @Expose
    public String UniqueId;
}
