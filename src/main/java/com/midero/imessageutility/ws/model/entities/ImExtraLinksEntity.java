/*
 * Gson data holder of link settings whose field initializers set defaults: RepeatType 0, empty
 * time strings and a null Links list.
 */
package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;

public class ImExtraLinksEntity {
    @Expose
    public int RepeatType = 0;      // 0->永久顯示, 1->單次顯示
    @Expose
    public String BeginTime = "";   // yyyy/MM/dd_HHMMss
    @Expose
    public String EndTime = "";     // yyyy/MM/dd_HHMMss
    @Expose
    public boolean AnnounceAfterVoting;    // default "0"
    @Expose
    public int AnnounceType;               // default "0"
    @Expose
    public ArrayList<ImLinksEntity> Links = null;     //"link": [Link物件, Link物件.....]

    /**
     * Gson uses this no-argument constructor, so the initializers still hold for keys missing from
     * the JSON.
     */
    public ImExtraLinksEntity(){}

}
