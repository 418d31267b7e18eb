/*
 * Serializable Gson model of one chat entry in a new-message list, holding counters, the latest
 * message's details and sender fields, each keyed by its own name.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ImNewMsgBuddyEntity implements Serializable{

    @Expose
    public int Block;

    @Expose
    public int GmemberCount;
    @Expose
    public int GoodCount;
    @Expose
    public int GroupType;
    @Expose
    public int LatestChatId;
    @Expose
    public int LatestContentType;
    
    @Expose
    public int ProfileVer;
    @Expose
    public int ResponseCount;
    @Expose
    public String SayNickname;
    @Expose
    public String SayPhone;
    @Expose
    public String Title;
    /**
     * UnreadCount, LatestMsg and SendTime have initializers, so they read 0 or empty when absent
     * from the JSON, while the other fields fall back to 0 or null.
     */
    @Expose
    public int UnreadCount = 0;

    @Expose
    public String LatestMsg = "";
    
    @Expose
    public String SendTime = "";
}
