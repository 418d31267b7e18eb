/*
 * Gson data holder with an account, a Guid and a buddy list mapped to the JSON key Buddies, which
 * is spelled differently from the Buddys key elsewhere.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImDeleteBuddiesReq {
    @Expose
    public String Account;

    @Expose
    public String Guid;

    @Expose
    @SerializedName("Buddies")
    public ArrayList<ImBuddyEntity> alBuddyList;
}
