/*
 * Gson data holder that identifies a conversation by local phone, ViaAccount and ChatId, with an
 * int DeleteSummary flag that is 0 when unset.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImDeleteMsgReq {
    @Expose
    public String UniqueId;

    @Expose
    public String Guid;

    @Expose
    public String Phone;           //本機號碼

    @Expose
    public String AppId;

    @Expose
    public String ViaAccount;     //個人訊息時代表對方phone,群組時代表群組帳號

    @Expose
    public String ChatId;         //個人訊息ChatId是對方Phone,群組訊息ChatId是MessageID

    @Expose
    public int DeleteSummary;     //是否刪除Summary
}
