/*
 * Serializable Gson data holder for one block entry: the account and target, int type and flag
 * fields, and strings for external email and notify times.
 */
package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

/**
 * 防火牆物件
 */
public class ImBlockEntity implements Serializable {
   @Expose
   public String Account;

   @Expose
   public String TargetName;

   @Expose
   public String Target;

   @Expose
   public String UpdateTimeStr;

   /**
    * Int fields stay 0 when the JSON omits them, since Gson leaves Java defaults.
    */
   @Expose
   public int AccountType;

   @Expose
   public int BlockType;


   @Expose
   public int SetLocation;    //0->不開放外部連線開啟,1->開放外部連線開啟

   @Expose
   public String Notations;    //開放條件說明

   @Expose
   public String ExtEmailTimeStr;    // UTC 啟用時間 yyyy/MM/dd HH:mm

   @Expose
   public String ExtEmail;    // 啟用電子郵件

   @Expose
   public String ExtNotifyTimeStr;    // UTC 啟動通知時間  yyyy/MM/dd HH:mm

   @Expose
   public String ExtNotify;    // 啟用通知補件內容

   @Expose
   public String Sound;

   @Expose
   public int SetDetail;

   @Expose
   public String ServiceId;

}
