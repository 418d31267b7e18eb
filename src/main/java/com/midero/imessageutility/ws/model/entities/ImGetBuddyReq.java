/*
 * Gson data holder of three strings: Guid, AppId and Phone.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetBuddyReq {
    @Expose
    public String Guid;

    @Expose
    public String AppId;

    @Expose
    public String Phone;
}
