/*
 * Gson data holder with message and chat ids, a receiver count as a string, and
 * ImLinkResponseEntity items mapped to the JSON key List.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImExtraLinkResponseResp {
    @Expose
    public String MessageId;

    @Expose
    public String ChatId;

    @Expose
    public String ReceiverCount;
    @Expose
    @SerializedName("List")
    public ArrayList<ImLinkResponseEntity> alLinkResponseList;
}
