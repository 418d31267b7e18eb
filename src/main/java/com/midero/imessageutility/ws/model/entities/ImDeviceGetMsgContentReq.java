/*
 * Gson data holder that asks for one message's content by machine number and MessageID.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImDeviceGetMsgContentReq {
    @Expose
    public String AppId;            //"IM"
    @Expose
    public String MachineNo;
    @Expose
    public String UniqueId;
    @Expose
    public String MessageID;
}
