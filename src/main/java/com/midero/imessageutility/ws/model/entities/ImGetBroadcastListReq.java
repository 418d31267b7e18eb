/*
 * Gson data holder with the same fields as ImGetBroadcastContentReq, except that AppVersion,
 * GroupType and SayPhoneExcept take the place of ChatWay.
 */
package com.midero.imessageutility.ws.model.entities;

import com.google.gson.annotations.Expose;

public class ImGetBroadcastListReq {
    @Expose
    public String Guid;

    @Expose
    public String UniqueId;

    @Expose
    public String ChatID;               //目前沒在使用

    @Expose
    public String SayPhone;              //發訊端電話號碼

    @Expose
    public String ToPhone;               //same as sayPhone

    @Expose
    public String AppId;

    @Expose
    public String AppVersion;

    @Expose
    public String BeginTime;

    @Expose
    public String EndTime;

    /**
     * GroupType is sent as a string even though the noted range is numeric.
     */
    @Expose
    public String GroupType;             //(0~255)

    @Expose
    public String SayPhoneExcept;        // 排除的發訊端電話號碼，以逗號分隔

    @Expose
    public int MaxCount;

    @Expose
    public int Dir;
}
