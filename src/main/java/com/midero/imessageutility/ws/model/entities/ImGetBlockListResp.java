/*
 * Gson data holder with an id and ImBlockEntity items mapped to the JSON key List.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetBlockListResp {
    @Expose
    public String UniqueId;

    @Expose
    @SerializedName("List")
    public ArrayList<ImBlockEntity> alBlockList;
}
