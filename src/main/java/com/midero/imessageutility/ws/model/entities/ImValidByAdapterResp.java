/*
 * Gson response carrying a Phone and a Guid, both as strings.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImValidByAdapterResp {

    @Expose
    public String Phone;
    
    @Expose
    public String Guid;
}
