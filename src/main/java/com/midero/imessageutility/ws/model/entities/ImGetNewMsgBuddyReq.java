/*
 * Gson data holder with ids, a phone, an app and group types as a list of strings mapped to the
 * JSON key GroupTypes.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetNewMsgBuddyReq {
    @Expose
    public String UniqueId;

    @Expose
    public String Guid;

    @Expose
    public String Phone;          //該使用者手機號碼

    @Expose
    public String AppId;

    @Expose
    @SerializedName("GroupTypes")
    public ArrayList<String> alGroupTypeList;         //群組功能類別 (1->Msg  16->Status  32->Mail ...)
}
