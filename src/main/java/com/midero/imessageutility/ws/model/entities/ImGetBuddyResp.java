/*
 * Gson data holder with a phone and ImBuddyEntity items mapped to the JSON key Customers.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetBuddyResp {
    @Expose
    public String CustPhone;

    @Expose
    @SerializedName("Customers")
    public ArrayList<ImBuddyEntity> alBuddyList;
}
