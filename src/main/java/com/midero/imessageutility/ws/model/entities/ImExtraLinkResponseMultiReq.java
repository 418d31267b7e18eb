/*
 * Gson data holder like ImExtraLinkResponseReq, but with ImSendResponseEntity items under the JSON
 * key List in place of the single case, info and response fields.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImExtraLinkResponseMultiReq {
    @Expose
    public String Guid;

    @Expose
    public String MachineNo;

    @Expose
    public String Account;

    @Expose
    public String MessageId;

    @Expose
    public String ChatId;

    @Expose
    @SerializedName("List")
    public ArrayList<ImSendResponseEntity> alResponseList;

    @Expose
    public String AppId;
}
