/*
 * Gson data holder with an id and ImUsersInfoEntity items mapped to the JSON key Users.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetEnterpriceAccountListResp {
    @Expose
    @SerializedName("Users")
    public ArrayList<ImUsersInfoEntity> alUsersInfoList;

    @Expose
    public String UniqueId;
}
