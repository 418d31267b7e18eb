/*
 * Gson response with a UniqueId and one ImProfileExEntity object read from the JSON key Data.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImGetProfileExResp {

    @Expose
    public String UniqueId;
    
    @SerializedName("Data")
    @Expose
    public ImProfileExEntity profileEx;
}
