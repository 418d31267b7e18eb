/*
 * Gson data holder of nine strings that identify a user, machine, message, chat and case, plus the
 * Info and Response text.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImExtraLinkResponseReq {
    @Expose
    public String Guid;

    @Expose
    public String MachineNo;

    @Expose
    public String Account;

    @Expose
    public String MessageId;

    @Expose
    public String ChatId;

    @Expose
    public String CaseId;

    @Expose
    public String Info;

    @Expose
    public String Response;

    @Expose
    public String AppId;
}
