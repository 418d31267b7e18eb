/*
 * Serializable Gson data holder with user and app strings and ImExtraLinkKeyEntity items mapped to
 * the JSON key Keys.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetExtraLinkResultListReq implements Serializable{
    @Expose
    public String Guid;

    @Expose
    public String UniqueId;

    @Expose
    @SerializedName("Keys")
    public ArrayList<ImExtraLinkKeyEntity> alLinksList;

    @Expose
    public String AppId;

    @Expose
    public String Account;
}
