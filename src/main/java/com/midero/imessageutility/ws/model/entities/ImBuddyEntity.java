package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import meta.annotation.QuoteItem;

public class ImBuddyEntity  implements Serializable {
    @QuoteItem
    public String Phone;

    @QuoteItem
    public String Account;

    @QuoteItem
    public String Nickname;

    @QuoteItem
    public String Name;

    @QuoteItem
    public String CompName;

    @QuoteItem
    public String OrganName;

    @QuoteItem
    public int ImgVersion;

    @QuoteItem
    public int Install;

    @QuoteItem
    public int ProfileVer;

    @QuoteItem
    public String IconUrlEx;
}
