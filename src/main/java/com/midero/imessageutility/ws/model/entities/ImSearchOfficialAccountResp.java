/*
 * Gson response with a Keyword and official accounts read from the JSON key List; unlike
 * ImGetOfficialAccountResp, the list has no initializer and is null when absent.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImSearchOfficialAccountResp {

    @Expose
    public String Keyword;
    
    @SerializedName("List") 
    @Expose
    public ArrayList<ImOfficialAccountEntity> alSearchOfficialAccountList;
}
