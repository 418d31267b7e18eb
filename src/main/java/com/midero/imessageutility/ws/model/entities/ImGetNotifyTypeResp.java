/*
 * Gson response with a UniqueId and an int NotifyType, which reads 0 when absent.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetNotifyTypeResp {

    @Expose
    public String UniqueId;
    
    @Expose
    public int NotifyType;
}
