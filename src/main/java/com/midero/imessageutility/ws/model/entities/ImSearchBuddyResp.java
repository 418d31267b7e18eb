/*
 * Gson response holding only a list of buddy search hits, read from the JSON key Items.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImSearchBuddyResp {

    @SerializedName("Items")
    @Expose
    public ArrayList<ImSearchBuddyEntity> alSearchBuddyList;
}
