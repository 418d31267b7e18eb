/*
 * Gson data holder with a Guid, a phone and a buddy list mapped to the JSON key Buddys.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImAddBuddyReq {
    @Expose
    public String Guid;

    @Expose
    public String CustPhone;

    @Expose
    @SerializedName("Buddys")
    public ArrayList<ImBuddyEntity> alBuddyList;
}
