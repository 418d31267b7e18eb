package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;

public class ImExtraLinksEntity {
    @QuoteItem
    public int RepeatType = 0;      // 0->永久顯示, 1->單次顯示
    @QuoteItem
    public String BeginTime = "";   // yyyy/MM/dd_HHMMss
    @QuoteItem
    public String EndTime = "";     // yyyy/MM/dd_HHMMss
    @QuoteItem
    public boolean AnnounceAfterVoting;    // default "0"
    @QuoteItem
    public int AnnounceType;               // default "0"
    @QuoteItem
    public ArrayList<ImLinksEntity> Links = null;     //"link": [Link物件, Link物件.....]

    public ImExtraLinksEntity(){}

}
