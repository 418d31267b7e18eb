/*
 * Gson data holder of three strings; HaveImg is sent as text, not as a number.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetEnterpriceAccountListReq {
    @Expose
    public String AppId;

    @Expose
    public String UniqueId;

    @Expose
    public String HaveImg;  //0->return no img 1->return img
}
