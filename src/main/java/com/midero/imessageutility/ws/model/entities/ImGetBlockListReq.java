/*
 * Gson data holder of ids and an account, with an int BlockType that is 0 when unset.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetBlockListReq {
    @Expose
    public String UniqueId;

    @Expose
    public String AppId;

    @Expose
    public String Account;

    @Expose
    public int BlockType;

    @Expose
    public String Guid;
}
