/*
 * Gson response with a UniqueId and official accounts read from the JSON key List; the empty
 * ArrayList initializer only holds when the JSON has no List key.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetOfficialAccountResp {

    @Expose
    public String UniqueId;
    
    @SerializedName("List")
    @Expose
    public ArrayList<ImOfficialAccountEntity> alOfficialAccountList = new ArrayList<ImOfficialAccountEntity>();
}
