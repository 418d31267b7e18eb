package com.midero.imessageutility.ws.model.entities;

import java.io.Serializable;

import meta.annotation.QuoteItem;

/**
 * 防火牆物件
 */
public class ImBlockEntity implements Serializable {
   @QuoteItem
   public String Account;

   @QuoteItem
   public String TargetName;

   @QuoteItem
   public String Target;

   @QuoteItem
   public String UpdateTimeStr;

   @QuoteItem
   public int AccountType;

   @QuoteItem
   public int BlockType;


   @QuoteItem
   public int SetLocation;    //0->不開放外部連線開啟,1->開放外部連線開啟

   @QuoteItem
   public String Notations;    //開放條件說明

   @QuoteItem
   public String ExtEmailTimeStr;    // UTC 啟用時間 yyyy/MM/dd HH:mm

   @QuoteItem
   public String ExtEmail;    // 啟用電子郵件

   @QuoteItem
   public String ExtNotifyTimeStr;    // UTC 啟動通知時間  yyyy/MM/dd HH:mm

   @QuoteItem
   public String ExtNotify;    // 啟用通知補件內容

   @QuoteItem
   public String Sound;

   @QuoteItem
   public int SetDetail;

   @QuoteItem
   public String ServiceId;

}
