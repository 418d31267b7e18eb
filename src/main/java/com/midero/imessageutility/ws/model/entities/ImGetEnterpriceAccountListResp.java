package com.midero.imessageutility.ws.model.entities;

import java.util.ArrayList;

import meta.annotation.QuoteItem;
import meta.annotation.SerializedName;

public class ImGetEnterpriceAccountListResp {
    @QuoteItem
    @SerializedName("Users")
    public ArrayList<ImUsersInfoEntity> alUsersInfoList;

    @QuoteItem
    public String UniqueId;
}
